import javax.microedition.lcdui.Graphics;

/**
 * Class supporting tile board visualization.
 */

public final class PuzzleBoard extends BoardBase {

    private int gap = 2;

    private int originY = 17;
    private int originX = 7;
    private int offsetStep = 4;

    PuzzleBoard(AppContext context) {
	// The argument order for the block shape is set by BoardBase.
	super(2, 3, 3, 2, false, true);

	this.charMetrics = context;
	originX += GameUtil.getOffsetX();
	originY += GameUtil.getOffsetY();
	level = 6;
    }

    /**
     * Check for rule validity.
     *
     * @param row block row
     * @param col block column
     * @param y row
     * @param x column
     * @param n symbol id
     * @return true if rules applies
     */
    
    public final boolean isValid(final int row, final int col,
				final int y, final int x,
				final int n) {
	boolean solo = true;

	// Check block.

	for (int j=0; j<subRows; j++) {
	    for (int i=0; i<subCols; i++) {
		// A cell never collides with itself, so the own position is excluded in each of the three
		// scans.
		if ((cells[row][col][j][i]&0xff) == n && !(y == j && x == i)) {
		    solo = false;
		}
	    }
	}

	// This scans the whole board row y across every block column, then the whole column x across
	// every block row.
	for (int i=0; i<tilesAcross; i++) {
	    for (int j=0; j<subCols; j++) {
		if ((cells[row][i][y][j]&0xff) == n && !(col == i && x == j)) {
		    solo = false;
		}
	    }
	}

	for (int i=0; i<tilesDown; i++) {
	    for (int j=0; j<subRows; j++) {
		if ((cells[i][col][j][x]&0xff) == n && !(row == i && y == j)) {
		    solo = false;
		}
	    }
	}

	// If current value colides with other then which one?

	if (!solo) {
	    // A conflict is counted only when the checked cell is the one under the cursor.
	    int curRow = cursorRow/subRows;
	    int curCol = cursorCol/subCols;
	    int curY = cursorRow%subRows;
	    int curX = cursorCol%subCols;

	    if (curRow == row && curCol == col && curY == y && curX == x)
		errorCount += 1;
	}

	return solo;
    }

    /**
     * Paint the board.
     *
     * @param gr graphics context
     */

    public final void paintGrid(final Graphics gr) {
	Draw.drawRegion(gr, backgroundImage, 0, 0,
                       backgroundImage.getWidth(), backgroundImage.getHeight(),
                       0, 0, 0);

	for (int m=0; m<tilesDown; m++) {
	    for (int j=0; j<subRows; j++) {
		for (int k=0; k<tilesAcross; k++) {
		    for (int i=0; i<subCols; i++) {
			int x1 = k*subCols+i;
			int y1 = m*subRows+j;
			// Cells are spaced by blockSize plus gap, with an extra offsetStep between blocks.
			int x = originX+x1*(blockSize+gap)+k*offsetStep;
			int y = originY+y1*(blockSize+gap)+m*offsetStep;
			int pattern = 0;
  
			if (!GameScreen.paused) {
			    if ((cells[m][k][j][i]&0xff) != 0) {
				if ((cells[m][k][j][i]&0x40000000) == 0x40000000) {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 4);
				    } else {
					drawBlock(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 2);
				    }
				} else {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 3);
				    } else {
					drawBlock(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 0);
				    }
				}
			    } else {
				drawBlock(gr, x, y, 35, 0);

				gr.setColor(0xFFB70B);
				pattern = BitUtil.extractBits(cells[m][k][j][i]);

				if (pattern != 0) {
				    // The hint pattern here is 2 rows of 3 dots, six bits, matching
				    // level.
				    for (int a=0; a<2; a++) {
					for (int l=0; l<3; l++) {
					    if ((pattern&1) != 0)
						gr.fillRect(x+2+(l<<2), y+2+2+a*5, 3, 3);
					    pattern >>= 1;
					}
				    }
				}
			    }
			} else /* paused */ {
			    drawBlock(gr, x, y, 35, 0);
			}
		    }
		}
	    }
	}
    }

    /**
     * Paint the user cursor.
     *
     * @param gr graphics context
     */

    public final void paintHud(final Graphics gr) {
	if (needsRedraw) {
	    // Block offsets divide cursorCol by tilesDown and cursorRow by tilesAcross, which counts blocks
	    // only when those equal subCols and subRows.
	    int x = originX+cursorCol*(blockSize+gap)+cursorCol/tilesDown*offsetStep;
	    int y = originY+cursorRow*(blockSize+gap)+cursorRow/tilesAcross*offsetStep;

	    int curRow = cursorRow/subRows;
	    int curCol = cursorCol/subCols;
	    int curY = cursorRow%subRows;
	    int curX = cursorCol%subCols;

	    // Show hint help if position is empty.

	    if ((cells[curRow][curCol][curY][curX]&0xff) == 0 && candidatesShown) {
		int offX = 0;
		int offY = 0;
		int digit = 0;
		int pattern = 0;

		gr.setColor(0xFF0000);
		Draw.drawRegion(gr, buttonImage, 0, 0,
			       buttonImage.getWidth(), buttonImage.getHeight(),
			       x+7, y+7, Graphics.HCENTER|Graphics.VCENTER);

		pattern = BitUtil.extractBits(cells[curRow][curCol][curY][curX]);
		if (pattern != 0) {
		    for (int m=0; m<2; m++) {
			for (int n=0; n<3; n++) {
			    if ((pattern&1) != 0) {
				offX = x-4+(n<<3);
				offY = y-2+m*11;
				// digit runs 1 to 6 for the six pattern bits, and the icon frame is digit minus 1.
				digit = m*subCols+n+1;

				tileSprites.setPosition(offX, offY);
				tileSprites.setFrame(digit-1);
				tileSprites.paint(gr);
			    }
			    pattern >>= 1;
			}
		    }
		}
	    } else {
		markerSprites.setPosition(x-2, y-2);
		markerSprites.setFrame(0);
		markerSprites.paint(gr);

		// Paint hint if exist.

		if (animating) {
		    // The hint position takes the block offsets of lastEditCol and lastEditRow, as the cursor does its own.
		    x = originX+lastEditCol*(blockSize+gap)+lastEditCol/tilesDown*offsetStep;
		    y = originY+lastEditRow*(blockSize+gap)+lastEditRow/tilesAcross*offsetStep;

		    drawHighlight(gr, animStep, x, y);
		}
	    }
	}
    }

    /**
     * Paint temp node pieces sequentially
     *
     * @param gr graphics context
     * @param index nodes already played
     * @param dim paint made as dim
     * @param masked paint all cells as empty
     * @param gameType not used
     */

    public final void paintSquare(final Graphics gr, int index,
				    final boolean dim, final boolean masked,
				    final int gameType) {
	// Indexes past level play the order backwards with the board flipped, e.g. index 7
	// with length 6 gives n = 6-1-1 = 4.
	int n = index%level;
	int flip = 0;

	if (index >= level) {
	    flip = 1;
	    n = level-1-n;
	}

	// Get node sequence.

	int i = 0;
	// Draws n+1 cells, moving down one row per step as the column index counts down.
	do {
	    int j = i/subRows;
	    int k = n/subCols;
	    int a = i%subRows;
	    int b = n%subCols;

	    int x1 = (flip == 1 ? tilesAcross-k-1 : k);
	    int y1 = (flip == 1 ? tilesDown-j-1 : j);

	    int x2 = (flip == 1 ? subCols-b-1 : b);
	    int y2 = (flip == 1 ? subRows-a-1 : a);

	    // Mirror according to board transform.

	    if (transform == 1) {
		x1 = tilesAcross-x1-1;
		y1 = tilesDown-y1-1;

		x2 = subCols-x2-1;
		y2 = subRows-y2-1;
	    } else if (transform == 2) {
		y1 = tilesDown-y1-1;
		y2 = subRows-y2-1;
	    } else if (transform == 3) {
		x1 = tilesAcross-x1-1;
		x2 = subCols-x2-1;
	    }

	    int x = x1*subCols+x2;
	    int y = y1*subRows+y2;

	    int fillX = originX+x*(blockSize+gap)+x1*offsetStep;
	    int fillY = originY+y*(blockSize+gap)+y1*offsetStep;

	    if (!masked) {
		if ((cells[y1][x1][y2][x2]&0xff) != 0) {
		    if ((cells[y1][x1][y2][x2]&0x40000000) == 0x40000000) {
			// Dim variants use styles 5, 7, 8 and 9 in place of 0, 2, 3 and 4.
			if (dim) {
			    if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 9);
			    } else {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 7);
			    }
			} else {
			    if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 4);
			    } else {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 2);
			    }
			}
		    } else {
			if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
			    if (dim) {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 8);
			    } else {
			        drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 3);
			    }
			} else {
			    if (dim) {
				drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 5);
			    } else {
			        drawBlock(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 0);
			    }
			}
		    }
		} else {
		    if (dim) {
			drawBlock(gr, fillX, fillY, 35, 5);
		    } else {
			drawBlock(gr, fillX, fillY, 35, 0);
		    }
		}
	    } else {
		drawBlock(gr, fillX, fillY, 35, 0);
	    }

	    i++;
	} while (--n >= 0);
    }

}
