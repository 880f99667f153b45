/*
 * Draws and runs a grid of sum clues on the single block cells[0][0]. cellBase holds each square's
 * fixed state: below 10 is a playable cell, 10 is a wall, and above 10 is a clue cell that indexes
 * clueSums. cells holds the entered digit in its low byte, plus flag bits and candidate marks.
 * loadLevel or importState builds a board, exportState saves it in the layout importState reads,
 * and isValid checks a cell by summing its across and down runs back to their clues. The move
 * methods skip walls and clues and wrap at the edges, and the paint methods draw grid, cursor and
 * shapes from this state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board extends BoardBase {
	/**
	 * Supplied by the caller; frame 7 is painted for every wall, and releaseImages drops the
	 * reference.
	 */
	private Sprite wallSprite;

	/**
	 * Static, so each new Board replaces it and releaseImages clears it for all instances; its
	 * width sets cellSize.
	 */
	private static Image clueCellImage;

	/**
	 * Comes from the alternate loader; the sprite built from it cuts it into eight frames of equal
	 * width.
	 */
	private Image highlightWallImage;

	private static Image highlightClueCellImage;

	/**
	 * Painted instead of wallSprite, again with frame 7, when paintSquare draws a highlighted
	 * shape.
	 */
	private Sprite highlightWallSprite;

	/**
	 * Pixel corner of the top-left cell; each cell is drawn at origin plus cellSize times its
	 * column or row.
	 */
	public int originX;

	public int originY;

	/**
	 * One pixel wider than the clue image, leaving a one-pixel gap between neighbouring cells.
	 */
	private int cellSize;

	/**
	 * One [across, down] pair per clue cell, found by the cell's state minus 11; a zero entry
	 * means that direction has no clue.
	 */
	private int[][] clueSums;

	/**
	 * Drops the digit images the base class holds and loads this board's clue and highlight
	 * images; level 10 is the state from which cells stop being playable.
	 */
	public Board(AppContext appContext, Sprite wallSprite) {
		super(1, 1, 10, 10, true, true);
		GameUtil.releaseImage(31);
		GameUtil.releaseImage(61);
		this.digitSprites = null;
		this.digitSpritesBright = null;
		this.digitImage = null;
		this.digitImageBright = null;
		this.level = 10;
		this.wallSprite = wallSprite;
		this.highlightWallImage = GameUtil.loadImageAlt(16);
		this.highlightWallSprite = new Sprite(this.highlightWallImage, this.highlightWallImage.getWidth() / 8, this.highlightWallImage.getHeight());
		clueCellImage = GameUtil.loadImage(30);
		highlightClueCellImage = GameUtil.loadImageAlt(30);
		this.charMetrics = appContext;
		// With a 16-pixel clue image cellSize is 17, so ten cells span 170 pixels.
		this.cellSize = clueCellImage.getWidth() + 1;
		// Centres ten cells across; on a 240-pixel screen with cellSize 17 that is (240 - 170) / 2
		// + 1 = 36 pixels past the left margin.
		this.originX = GameUtil.getLeftMargin() + (GameUtil.getScreenWidth() - 10 * this.cellSize) / 2 + 1;
		// Puts the grid near the bottom: its lower edge ends cellSize / 4 + 1 pixels above the
		// bottom of the screen.
		this.originY = GameUtil.getTopMargin() + (GameUtil.getScreenHeight() - 10 * this.cellSize - 1) - this.cellSize / 4;
	}

	/**
	 * Frees image 30, which both clue images came from, clears the static references and also
	 * resets GameScreen.paused.
	 */
	public final void releaseImages() {
		super.releaseImages();
		GameUtil.releaseImage(30);
		clueCellImage = null;
		highlightClueCellImage = null;
		this.wallSprite = null;
		GameScreen.paused = false;
	}

	/**
	 * Restores a board in the layout exportState writes; values[0] counts clue ints, two per clue
	 * cell, and length marks the end of the cell data.
	 */
	public final void importState(int[] values, int length) {
		int clueLength = values[0];
		// Index j fills pair j / 2, column j % 2, so with four clue ints values[1..4] become [v1,
		// v2] and [v3, v4].
		this.clueSums = new int[clueLength / 2][2];
		for (int j = 0; j < clueLength; j++) {
			this.clueSums[j / 2][j % 2] = values[j + 1];
		}

		int cellStart = 1 + clueLength;

		// The remaining values split evenly into cells then states, so (length - cellStart) / 2 is the
		// cell count; with length 205 and cellStart 5 that is 100 cells.
		for (int k = 0; k < (length - cellStart) / 2; k++) {
			// For k 23 on a ten-wide grid this gives row 23 / 10 = 2 and column 23 % 10 = 3.
			int row = k / this.subRows;
			int col = k % this.subCols;
			this.cells[0][0][row][col] = values[cellStart + k];
			this.cellBase[0][0][row][col] = values[cellStart + (length - cellStart) / 2 + k];
		}

	}

	/**
	 * Builds a fresh level from packed bytes: bytes[0] is the clue int count, then the clue ints,
	 * then one byte per cell; it adds to filledCount and totalCells rather than resetting them.
	 */
	final void loadLevel(byte[] bytes) {
		// Same layout as importState, but each cell is one byte carrying both value and preset flag,
		// so no separate state half follows.
		int clueLength = bytes[0];
		this.clueSums = new int[clueLength / 2][2];
		for (int i = 0; i < clueLength; i++) {
			this.clueSums[i / 2][i % 2] = bytes[i + 1];
		}

		int cellStart = 1 + clueLength;

		// Bit 0x40 of each cell byte marks a preset cell
		for (int j = 0; j < this.totalCols * this.totalRows; j++) {
			// A preset byte such as 0x45 stores digit 5 with flag 0x40000000 set; a byte without
			// 0x40 leaves the cell empty, value 0.
			this.setCell(j / (this.totalCols * this.subRows), j % this.totalCols / this.subCols, j % (this.totalCols * this.subRows) / this.totalCols,
					j % this.totalCols % this.subCols, (bytes[cellStart + j] & 0x40) == 0 ? 0 : bytes[cellStart + j] & ~0x40 | 0x40000000);
			// The state is the byte with 0x40 cleared, so 0x45 gives state 5 and a wall byte of 10
			// gives state 10.
			this.cellBase[j / (this.totalCols * this.subRows)][j % this.totalCols / this.subCols][j % (this.totalCols * this.subRows) / this.totalCols][j % this.totalCols % this.subCols] = bytes[cellStart + j] & ~0x40;
			if ((bytes[cellStart + j] & 0x40) != 0) {
				this.filledCount++;
			}

			// Cells whose state is below level are playable and count toward the
			// unsolved total; 10 and above are walls or clue cells.
			if (this.cellBase[j / (this.totalCols * this.subRows)][j % this.totalCols / this.subCols][j % (this.totalCols * this.subRows) / this.totalCols][j % this.totalCols % this.subCols] < this.level) {
				this.totalCells++;
			}
		}

	}

	public final int[] exportState() {
		// The buffer holds a length word, the clue pairs flattened, then every cell value followed
		// by every state value; importState reads this same layout back.
		int[] values = new int[(this.totalCols * this.totalRows << 1) + (this.clueSums.length << 1) + 1];
		// Stores the number of clue ints, not pairs: two pairs give 4, which importState halves
		// back. With 100 cells and two pairs the buffer holds 200 + 4 + 1 entries.
		values[0] = this.clueSums.length << 1;

		for (int i = 0; i < this.clueSums.length << 1; i++) {
			values[i + 1] = this.clueSums[i / 2][i % 2];
		}

		int cellStart = 1 + (this.clueSums.length << 1);

		for (int k = 0; k < this.totalCols * this.totalRows; k++) {
			int row = k / this.subRows;
			int col = k % this.subCols;
			values[cellStart + k] = this.cells[0][0][row][col];
			// States start one full grid after the values, at cellStart plus the cell count.
			values[cellStart + this.totalCols * this.totalRows + k] = this.cellBase[0][0][row][col];
		}

		return values;
	}

	/**
	 * A cell fails if value repeats elsewhere in its across or down run, if a full run misses its
	 * clue, or if a partial run exceeds its clue. An empty cell always passes. A failure raises
	 * errorCount only when the checked cell is under the cursor.
	 */
	public final boolean isValid(int blockRow, int blockCol, int cellRow, int cellCol, int value) {
		boolean ok = true;
		// Only the low byte holds the digit; the higher bits are flags, so every test masks them
		// off.
		if ((this.cells[0][0][cellRow][cellCol] & 0xFF) == 0) {
			return true;
		}
		int col = cellCol;
		int row = cellRow;
		int sum = 0;
		int filledCount = 0;
		int totalCount = 0;

		// Horizontal run: find its right end, then walk back to the clue cell
		while (col < this.subCols && (this.cellBase[0][0][row][col] & 0xFF) < 10) {
			col++;
		}

		// The scan stops one past the run, on the first non-playable cell or past the last column,
		// so this steps back onto the run's last cell.
		col--;

		// Walks left until it reaches the cell heading the run; it also stops at column 0, and
		// that cell is then never counted.
		while (col > 0 && (this.cellBase[0][0][row][col] & 0xFF) < 10) {
			totalCount++;
			if ((this.cells[0][0][row][col] & 0xFF) != 0) {
				filledCount++;
				sum += this.cells[0][0][row][col] & 0xFF;
			}

			// The checked cell is excluded by its column, so only another cell holding value
			// counts as a repeat.
			if ((this.cells[0][0][row][col] & 0xFF) == value && col != cellCol) {
				ok = false;
			}

			col--;
		}

		// State values from 11 index clueSums, so state 11 is entry 0; column 0 of that entry is
		// the horizontal sum, and 0 means no clue.
		if ((this.cellBase[0][0][row][col] & 0xFF) > 10 && filledCount == totalCount && this.clueSums[(this.cellBase[0][0][row][col] & 0xFF) - 11][0] != 0
				&& this.clueSums[(this.cellBase[0][0][row][col] & 0xFF) - 11][0] != sum) {
			// Example: a clue of 10 with 3, 4 and 5 all filled sums to 12 and fails here; with 3,
			// 4 and an empty cell the sum 7 stays under 10 and passes the next test too.
			ok = false;
		} else if ((this.cellBase[0][0][row][col] & 0xFF) > 10 && this.clueSums[(this.cellBase[0][0][row][col] & 0xFF) - 11][0] != 0
				&& sum > this.clueSums[(this.cellBase[0][0][row][col] & 0xFF) - 11][0]) {
			ok = false;
		}

		// row still equals cellRow here, since the across pass only moved col.
		sum = 0;
		filledCount = 0;
		totalCount = 0;

		// Vertical run: find its bottom end, then walk back up to the clue cell
		while (row < this.subRows && (this.cellBase[0][0][row][cellCol] & 0xFF) < 10) {
			row++;
		}

		row--;

		while (row > 0 && (this.cellBase[0][0][row][cellCol] & 0xFF) < 10) {
			totalCount++;
			if ((this.cells[0][0][row][cellCol] & 0xFF) != 0) {
				filledCount++;
				sum += this.cells[0][0][row][cellCol] & 0xFF;
			}

			if ((this.cells[0][0][row][cellCol] & 0xFF) == value && row != cellRow) {
				ok = false;
			}

			row--;
		}

		// Same two tests as the across run, using column 1 of the clue pair for the down sum.
		if ((this.cellBase[0][0][row][cellCol] & 0xFF) > 10 && filledCount == totalCount && this.clueSums[(this.cellBase[0][0][row][cellCol] & 0xFF) - 11][1] != 0
				&& this.clueSums[(this.cellBase[0][0][row][cellCol] & 0xFF) - 11][1] != sum) {
			ok = false;
		} else if ((this.cellBase[0][0][row][cellCol] & 0xFF) > 10 && this.clueSums[(this.cellBase[0][0][row][cellCol] & 0xFF) - 11][1] != 0
				&& sum > this.clueSums[(this.cellBase[0][0][row][cellCol] & 0xFF) - 11][1]) {
			ok = false;
		}

		if (!ok) {
			// The cursor is split into block and in-block parts the same way as the arguments, so
			// the comparison lines up with them.
			int cursorBlockRow = this.cursorRow / this.subRows;
			int cursorBlockCol = this.cursorCol / this.subCols;
			int cursorCellRow = this.cursorRow % this.subRows;
			int cursorCellCol = this.cursorCol % this.subCols;
			if (cursorBlockRow == blockRow && cursorBlockCol == blockCol && cursorCellCol == cellCol && cursorCellRow == cellRow) {
				this.errorCount++;
			}
		}

		return ok;
	}

	public final void moveToFirstHidden() {
		boolean searching = true;

		for (int row = 0; searching && row < this.subRows; row++) {
			for (int col = 0; searching && col < this.subCols; col++) {
				// The cursor stops on the first cell, scanning row by row, whose state is non-zero
				// and below level; if none exists it stays put.
				if ((this.cellBase[0][0][row][col] & 0xFF) > 0 && this.cellBase[0][0][row][col] < this.level) {
					searching = false;
					this.cursorCol = col;
					this.cursorRow = row;
				}
			}
		}

	}

	/**
	 * Paints the background, then each cell by its state. Walls are painted even while paused.
	 * When the game is paused, every other cell is painted as a blank block, so no digits or clues
	 * show.
	 */
	public final void paintGrid(Graphics g) {
		Draw.drawRegion(g, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, 0);
		int baseY;

		for (int r = 0; r < this.subRows; r++) {
			for (int c = 0; c < this.subCols; c++) {
				int baseX = this.originX + this.cellSize * c;
				baseY = this.originY + this.cellSize * r;
				if ((this.cellBase[0][0][r][c] & 0xFF) == 10) {
					this.wallSprite.setPosition(baseX, baseY);
					this.wallSprite.setFrame(7);
					this.wallSprite.paint(g);
				} else if (!GameScreen.paused) {
					if ((this.cellBase[0][0][r][c] & 0xFF) > 10) {
						// The across sum is drawn near the upper right (offset 10, 2) and the down
						// sum near the lower left (offset 5, 8); a zero sum is skipped.
						g.drawImage(clueCellImage, baseX, baseY, 0);
						if (this.clueSums[(this.cellBase[0][0][r][c] & 0xFF) - 11][0] != 0) {
							this.drawNumber(g, this.clueSums[(this.cellBase[0][0][r][c] & 0xFF) - 11][0], 10 + baseX, 2 + baseY, false);
						}

						if (this.clueSums[(this.cellBase[0][0][r][c] & 0xFF) - 11][1] != 0) {
							this.drawNumber(g, this.clueSums[(this.cellBase[0][0][r][c] & 0xFF) - 11][1], 5 + baseX, 8 + baseY, false);
						}
					} else if ((this.cells[0][0][r][c] & 0xFF) == 0) {
						// Candidate dots come from the mask: bit n lights row n / 3, column n % 3
						// of a 3x3 grid of 3-pixel squares placed 4 pixels apart, so mask 0x101
						// lights top-left and bottom-right.
						this.drawBlock(g, baseX, baseY, 35, 0);
						g.setColor(16758539);
						int bitMask;
						if ((bitMask = BitUtil.extractBits(this.cells[0][0][r][c])) != 0) {
							for (int dotRow = 0; dotRow < 3; dotRow++) {
								for (int dotCol = 0; dotCol < 3; dotCol++) {
									if ((bitMask & 1) != 0) {
										g.fillRect(baseX + 2 + (dotCol << 2), baseY + 2 + (dotRow << 2), 3, 3);
									}

									bitMask >>= 1;
								}
							}
						}
					} else if ((this.cells[0][0][r][c] & 0x20000000) == 536870912 && (this.cells[0][0][r][c] & 0x40000000) == 1073741824) {
						// Frame is the digit minus one; style is 4 with both flags, 3 with only
						// 0x20000000, 2 with only 0x40000000 (the preset flag loadLevel sets),
						// else 0.
						this.drawBlock(g, baseX, baseY, (this.cells[0][0][r][c] & 0xFF) - 1, 4);
					} else if ((this.cells[0][0][r][c] & 0x20000000) == 536870912) {
						this.drawBlock(g, baseX, baseY, (this.cells[0][0][r][c] & 0xFF) - 1, 3);
					} else if ((this.cells[0][0][r][c] & 0x40000000) == 1073741824) {
						this.drawBlock(g, baseX, baseY, (this.cells[0][0][r][c] & 0xFF) - 1, 2);
					} else {
						this.drawBlock(g, baseX, baseY, (this.cells[0][0][r][c] & 0xFF) - 1, 0);
					}
				} else {
					this.drawBlock(g, baseX, baseY, 35, 0);
				}
			}
		}

	}

	/**
	 * Paints only while needsRedraw is set. An empty cell with candidates shown gets the button
	 * image centred on it and each set candidate as frame 0 to 8 on an 8-pixel grid. Every other
	 * case, including an empty cell with candidates hidden, gets marker frame 0, plus the
	 * highlight on the last edited cell while animating.
	 */
	public final void paintHud(Graphics g) {
		if (this.needsRedraw) {
			int baseX = this.originX + this.cursorCol * this.cellSize;
			int baseY = this.originY + this.cellSize * this.cursorRow;
			int blockRow = this.cursorRow / this.subRows;
			int blockCol = this.cursorCol / this.subCols;
			int cellRow = this.cursorRow % this.subRows;
			int cellCol = this.cursorCol % this.subCols;
			int mask;
			int editX;
			int editY;
			if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) == 0 && candidatesShown) {
				g.setColor(16711680);
				Draw.drawRegion(g, buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight(), baseX + 8, baseY + 8, Graphics.VCENTER | Graphics.HCENTER);
				if ((mask = BitUtil.extractBits(this.cells[blockRow][blockCol][cellRow][cellCol])) != 0) {
					for (int dotRow = 0; dotRow < 3; dotRow++) {
						for (int dotCol = 0; dotCol < 3; dotCol++) {
							if ((mask & 1) != 0) {
								this.tileSprites.setPosition(baseX - 3 + (dotCol << 3), baseY - 3 + (dotRow << 3));
								this.tileSprites.setFrame(dotRow * 3 + dotCol);
								this.tileSprites.paint(g);
							}

							mask >>= 1;
						}
					}
				}
			} else {
				markerSprites.setPosition(baseX - 2, baseY - 2);
				markerSprites.setFrame(0);
				markerSprites.paint(g);
				if (this.animating) {
					editX = this.originX + this.lastEditCol * this.cellSize;
					editY = this.originY + this.lastEditRow * this.cellSize;
					this.drawHighlight(g, this.animStep, editX, editY);
				}
			}
		}

	}

	/**
	 * Steps left past states 10 and up. Starting at column 0, or reaching it still on a
	 * non-playable cell, wraps to the right end and scans left. Example: with a clue at column 0
	 * and the cursor at column 1, the cursor lands on the clue, hits the edge and wraps.
	 */
	public final void moveLeft() {
		boolean atEdge = false;
		int row = this.cursorRow % this.subRows;
		if (this.cursorCol > 0) {
			this.cursorCol--;

			while (!atEdge && (this.cellBase[0][0][row][this.cursorCol % this.subCols] & 0xFF) >= 10) {
				if (this.cursorCol > 0) {
					this.cursorCol--;
				} else {
					atEdge = true;
				}
			}

			this.needsRedraw = true;
		} else {
			atEdge = true;
		}

		if (atEdge) {
			this.cursorCol = this.totalCols - 1;
			row = this.cursorRow % this.subRows;

			// Stops at column 0 even if that cell is not playable, so a row with no playable cell
			// leaves the cursor there.
			while ((this.cellBase[0][0][row][this.cursorCol % this.subCols] & 0xFF) >= 10 && this.cursorCol > 0) {
				this.cursorCol--;
			}

			this.needsRedraw = true;
		}

	}

	/**
	 * Mirror of moveLeft: steps right past walls and clues, and at the right edge wraps to column
	 * 0 and scans right.
	 */
	public final void moveRight() {
		boolean atEdge = false;
		int row = this.cursorRow % this.subRows;
		if (this.cursorCol < this.subCols - 1) {
			this.cursorCol++;

			while (!atEdge && (this.cellBase[0][0][row][this.cursorCol % this.subCols] & 0xFF) >= 10) {
				if (this.cursorCol < this.subCols - 1) {
					this.cursorCol++;
				} else {
					atEdge = true;
				}
			}

			this.needsRedraw = true;
		} else {
			atEdge = true;
		}

		if (atEdge) {
			this.cursorCol = 0;
			row = this.cursorRow % this.subRows;

			while ((this.cellBase[0][0][row][this.cursorCol % this.subCols] & 0xFF) >= 10 && this.cursorCol < this.subCols - 1) {
				this.cursorCol++;
			}

			this.needsRedraw = true;
		}

	}

	/**
	 * Same scheme along the column: steps up past walls and clues, and past row 0 wraps to the far
	 * end and scans upward.
	 */
	public final void moveUp() {
		boolean atEdge = false;
		int col = this.cursorCol % this.subCols;
		if (this.cursorRow > 0) {
			this.cursorRow--;

			while (!atEdge && (this.cellBase[0][0][this.cursorRow % this.subRows][col] & 0xFF) >= 10) {
				if (this.cursorRow > 0) {
					this.cursorRow--;
				} else {
					atEdge = true;
				}
			}

			this.needsRedraw = true;
		} else {
			atEdge = true;
		}

		if (atEdge) {
			this.cursorRow = this.totalCols - 1;
			col = this.cursorCol % this.subCols;

			while ((this.cellBase[0][0][this.cursorRow % this.subRows][col] & 0xFF) >= 10 && this.cursorRow > 0) {
				this.cursorRow--;
			}

			this.needsRedraw = true;
		}

	}

	/**
	 * Steps down past walls and clues; at the bottom edge wraps to row 0 and scans downward.
	 */
	public final void moveDown() {
		boolean atEdge = false;
		int col = this.cursorCol % this.subCols;
		if (this.cursorRow < this.subCols - 1) {
			this.cursorRow++;

			while (!atEdge && (this.cellBase[0][0][this.cursorRow % this.subRows][col] & 0xFF) >= 10) {
				if (this.cursorRow < this.subRows - 1) {
					this.cursorRow++;
				} else {
					atEdge = true;
				}
			}

			this.needsRedraw = true;
		} else {
			atEdge = true;
		}

		if (atEdge) {
			this.cursorRow = 0;
			col = this.cursorCol % this.subCols;

			while ((this.cellBase[0][0][this.cursorRow % this.subRows][col] & 0xFF) >= 10 && this.cursorRow < this.subRows - 1) {
				this.cursorRow++;
			}

			this.needsRedraw = true;
		}

	}

	/**
	 * Draws every cell of the shape buildCoords returns; only each entry's in-block column and row
	 * set the pixel position. Highlighted styles are the plain ones plus 5: 0 becomes 5, 2 becomes
	 * 7, 3 becomes 8 and 4 becomes 9.
	 */
	public final void paintSquare(Graphics g, int index, boolean highlight, boolean masked, int gameType) {
		// Indexes at or above level reuse the lower shapes mirrored; with a threshold of
		// 10, index 12 uses shape 7 flipped.
		int step = index % this.level;
		boolean flipped = false;
		if (index >= this.level) {
			flipped = true;
			step = this.level - 1 - step;
		}

		int[][] coords = buildCoords(step);

		for (int j = 0; j < coords.length; j++) {
			// Flipping mirrors both axes, a half turn; entry 2 is the column and entry 3 the row.
			int blockCol = flipped ? tilesAcross - coords[j][1] - 1 : coords[j][1];
			int blockRow = flipped ? tilesDown - coords[j][0] - 1 : coords[j][0];
			int cellCol = flipped ? this.subCols - coords[j][2] - 1 : coords[j][2];
			int cellRow = flipped ? this.subRows - coords[j][3] - 1 : coords[j][3];
			// transform 1 turns the shape another half turn, 2 mirrors it top to bottom and 3
			// mirrors it left to right; other values leave it as is. A flipped shape with
			// transform 1 ends where it started.
			switch (this.transform) {
				case 1:
					blockCol = tilesAcross - blockCol - 1;
					blockRow = tilesDown - blockRow - 1;
					cellCol = this.subCols - cellCol - 1;
					cellRow = this.subRows - cellRow - 1;
					break;
				case 2:
					blockRow = tilesDown - blockRow - 1;
					cellRow = this.subRows - cellRow - 1;
					break;
				case 3:
					blockCol = tilesAcross - blockCol - 1;
					cellCol = this.subCols - cellCol - 1;
			}

			int drawX = this.originX + this.cellSize * cellCol;
			int drawY = this.originY + this.cellSize * cellRow;
			// masked paints every cell of the shape as a block, regardless of its state.
			if (masked) {
				if (highlight) {
					this.highlightWallSprite.setPosition(drawX, drawY);
					this.highlightWallSprite.setFrame(7);
					this.highlightWallSprite.paint(g);
				} else {
					this.wallSprite.setPosition(drawX, drawY);
					this.wallSprite.setFrame(7);
					this.wallSprite.paint(g);
				}
			} else if ((this.cellBase[0][0][cellRow][cellCol] & 0xFF) == 10) {
				if (highlight) {
					this.highlightWallSprite.setPosition(drawX, drawY);
					this.highlightWallSprite.setFrame(7);
					this.highlightWallSprite.paint(g);
				} else {
					this.wallSprite.setPosition(drawX, drawY);
					this.wallSprite.setFrame(7);
					this.wallSprite.paint(g);
				}
			} else if ((this.cellBase[0][0][cellRow][cellCol] & 0xFF) > 10) {
				if (highlight) {
					g.drawImage(highlightClueCellImage, drawX, drawY, 0);
				} else {
					g.drawImage(clueCellImage, drawX, drawY, 0);
				}
			} else if ((this.cells[0][0][cellRow][cellCol] & 0xFF) == 0) {
				if (highlight) {
					this.drawBlock(g, drawX, drawY, 35, 5);
				} else {
					this.drawBlock(g, drawX, drawY, 35, 0);
				}
			} else if ((this.cells[0][0][cellRow][cellCol] & 0x20000000) == 536870912
					&& (this.cells[0][0][cellRow][cellCol] & 0x40000000) == 1073741824) {
				if (highlight) {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 9);
				} else {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 4);
				}
			} else if ((this.cells[0][0][cellRow][cellCol] & 0x20000000) == 536870912) {
				if (highlight) {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 8);
				} else {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 3);
				}
			} else if ((this.cells[0][0][cellRow][cellCol] & 0x40000000) == 1073741824) {
				if (highlight) {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 7);
				} else {
					this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 2);
				}
			} else if (highlight) {
				this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 5);
			} else {
				this.drawBlock(g, drawX, drawY, (this.cells[0][0][cellRow][cellCol] & 0xFF) - 1, 0);
			}
		}

	}
}
