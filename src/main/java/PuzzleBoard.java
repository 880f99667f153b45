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

	this.context = context;
	originX += GameUtil.getOffsetX();
	originY += GameUtil.getOffsetY();
	sequenceLength = 6;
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
    
    public final boolean isSolo(final int row, final int col,
				final int y, final int x,
				final int n) {
	boolean solo = true;

	// Check block.

	for (int j=0; j<blockHeight; j++) {
	    for (int i=0; i<blockWidth; i++) {
		// A cell never collides with itself, so the own position is excluded in each of the three
		// scans.
		if ((cells[row][col][j][i]&0xff) == n && !(y == j && x == i)) {
		    solo = false;
		}
	    }
	}

	// This scans the whole board row y across every block column, then the whole column x across
	// every block row.
	for (int i=0; i<blockCols; i++) {
	    for (int j=0; j<blockWidth; j++) {
		if ((cells[row][i][y][j]&0xff) == n && !(col == i && x == j)) {
		    solo = false;
		}
	    }
	}

	for (int i=0; i<blockRows; i++) {
	    for (int j=0; j<blockHeight; j++) {
		if ((cells[i][col][j][x]&0xff) == n && !(row == i && y == j)) {
		    solo = false;
		}
	    }
	}

	// If current value colides with other then which one?

	if (!solo) {
	    // A conflict is counted only when the checked cell is the one under the cursor.
	    int curRow = cursorY/blockHeight;
	    int curCol = cursorX/blockWidth;
	    int curY = cursorY%blockHeight;
	    int curX = cursorX%blockWidth;

	    if (curRow == row && curCol == col && curY == y && curX == x)
		conflicts += 1;
	}

	return solo;
    }

    /**
     * Paint the board.
     *
     * @param gr graphics context
     */

    public final void paint(final Graphics gr) {
	Draw.drawImage(gr, background, 0, 0,
                       background.getWidth(), background.getHeight(),
                       0, 0, 0);

	for (int m=0; m<blockRows; m++) {
	    for (int j=0; j<blockHeight; j++) {
		for (int k=0; k<blockCols; k++) {
		    for (int i=0; i<blockWidth; i++) {
			int x1 = k*blockWidth+i;
			int y1 = m*blockHeight+j;
			// Cells are spaced by cellSize plus gap, with an extra offsetStep between blocks.
			int x = originX+x1*(cellSize+gap)+k*offsetStep;
			int y = originY+y1*(cellSize+gap)+m*offsetStep;
			int pattern = 0;
  
			if (!GameScreen.paused) {
			    if ((cells[m][k][j][i]&0xff) != 0) {
				if ((cells[m][k][j][i]&0x40000000) == 0x40000000) {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawCell(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 4);
				    } else {
					drawCell(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 2);
				    }
				} else {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawCell(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 3);
				    } else {
					drawCell(gr, x, y, (cells[m][k][j][i]&0xff)-1,
						 0);
				    }
				}
			    } else {
				drawCell(gr, x, y, 35, 0);

				gr.setColor(0xFFB70B);
				pattern = BitUtil.getPattern(cells[m][k][j][i]);

				if (pattern != 0) {
				    // The hint pattern here is 2 rows of 3 dots, six bits, matching
				    // sequenceLength.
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
			    drawCell(gr, x, y, 35, 0);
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

    public final void paintCursor(final Graphics gr) {
	if (visible) {
	    // Block offsets divide cursorX by blockRows and cursorY by blockCols, which counts blocks
	    // only when those equal blockWidth and blockHeight.
	    int x = originX+cursorX*(cellSize+gap)+cursorX/blockRows*offsetStep;
	    int y = originY+cursorY*(cellSize+gap)+cursorY/blockCols*offsetStep;

	    int curRow = cursorY/blockHeight;
	    int curCol = cursorX/blockWidth;
	    int curY = cursorY%blockHeight;
	    int curX = cursorX%blockWidth;

	    // Show hint help if position is empty.

	    if ((cells[curRow][curCol][curY][curX]&0xff) == 0 && showHint) {
		int offX = 0;
		int offY = 0;
		int shift = 0;
		int pattern = 0;

		gr.setColor(0xFF0000);
		Draw.drawImage(gr, hintMark, 0, 0,
			       hintMark.getWidth(), hintMark.getHeight(),
			       x+7, y+7, Graphics.HCENTER|Graphics.VCENTER);

		pattern = BitUtil.getPattern(cells[curRow][curCol][curY][curX]);
		if (pattern != 0) {
		    for (int m=0; m<2; m++) {
			for (int n=0; n<3; n++) {
			    if ((pattern&1) != 0) {
				offX = x-4+(n<<3);
				offY = y-2+m*11;
				// shift runs 1 to 6 for the six pattern bits, and the icon frame is shift minus 1.
				shift = m*blockWidth+n+1;

				hintIcon.setPosition(offX, offY);
				hintIcon.setFrame(shift-1);
				hintIcon.paint(gr);
			    }
			    pattern >>= 1;
			}
		    }
		}
	    } else {
		cursorFrame.setPosition(x-2, y-2);
		cursorFrame.setFrame(0);
		cursorFrame.paint(gr);

		// Paint hint if exist.

		if (hasHintTarget) {
		    // The hint position uses the cursor's block offsets, not those of hintX and hintY.
		    x = originX+hintX*(cellSize+gap)+cursorX/blockRows*offsetStep;
		    y = originY+hintY*(cellSize+gap)+cursorY/blockCols*offsetStep;

		    drawHintAt(gr, hintIndex, x, y);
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
     * @param sesh paint all cells as empty
     * @param mode not used
     */

    public final void paintSequence(final Graphics gr, int index,
				    final boolean dim, final boolean sesh,
				    final int mode) {
	// Indexes past sequenceLength play the order backwards with the board flipped, e.g. index 7
	// with length 6 gives n = 6-1-1 = 4.
	int n = index%sequenceLength;
	int flip = 0;

	if (index >= sequenceLength) {
	    flip = 1;
	    n = sequenceLength-1-n;
	}

	// Get node sequence.

	int i = 0;
	// Draws n+1 cells, moving down one row per step as the column index counts down.
	do {
	    int j = i/blockHeight;
	    int k = n/blockWidth;
	    int a = i%blockHeight;
	    int b = n%blockWidth;

	    int x1 = (flip == 1 ? blockCols-k-1 : k);
	    int y1 = (flip == 1 ? blockRows-j-1 : j);

	    int x2 = (flip == 1 ? blockWidth-b-1 : b);
	    int y2 = (flip == 1 ? blockHeight-a-1 : a);

	    // Mirror according to board symmetry.

	    if (symmetry == 1) {
		x1 = blockCols-x1-1;
		y1 = blockRows-y1-1;

		x2 = blockWidth-x2-1;
		y2 = blockHeight-y2-1;
	    } else if (symmetry == 2) {
		y1 = blockRows-y1-1;
		y2 = blockHeight-y2-1;
	    } else if (symmetry == 3) {
		x1 = blockCols-x1-1;
		x2 = blockWidth-x2-1;
	    }

	    int x = x1*blockWidth+x2;
	    int y = y1*blockHeight+y2;

	    int fillX = originX+x*(cellSize+gap)+x1*offsetStep;
	    int fillY = originY+y*(cellSize+gap)+y1*offsetStep;

	    if (!sesh) {
		if ((cells[y1][x1][y2][x2]&0xff) != 0) {
		    if ((cells[y1][x1][y2][x2]&0x40000000) == 0x40000000) {
			// Dim variants use styles 5, 7, 8 and 9 in place of 0, 2, 3 and 4.
			if (dim) {
			    if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 9);
			    } else {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 7);
			    }
			} else {
			    if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 4);
			    } else {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 2);
			    }
			}
		    } else {
			if ((cells[y1][x1][y2][x2]&0x20000000) == 0x20000000) {
			    if (dim) {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 8);
			    } else {
			        drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 3);
			    }
			} else {
			    if (dim) {
				drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 5);
			    } else {
			        drawCell(gr, fillX, fillY, (cells[y1][x1][y2][x2]&0xff)-1,
					 0);
			    }
			}
		    }
		} else {
		    if (dim) {
			drawCell(gr, fillX, fillY, 35, 5);
		    } else {
			drawCell(gr, fillX, fillY, 35, 0);
		    }
		}
	    } else {
		drawCell(gr, fillX, fillY, 35, 0);
	    }

	    i++;
	} while (--n >= 0);
    }

}
