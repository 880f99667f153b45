import javax.microedition.lcdui.Graphics;

/**
 * Class supporting tile board visualization.
 */

public final class MapLayer extends PieceBoard {
    // Array of tile to symbol relations.

    public int[] tileTypes = new int[9];

    // Tile frames.

    private int[][] frames;
    private int frameCount;

    MapLayer(AppContext context) {
	super(context, false);
    }

    /**
     * Load tile map data as byte sequence.
     *
     * @param binData binary board definition vector
     */

    final void loadLevel(byte[] binData) {
	// Cell i is row-major over the full grid and is split into block row, block column, row in
	// block and column in block.
	for (int i=0; i<totalCols*totalRows; i++) {
	    setCell(i/(totalCols*subRows), i%totalCols/subCols, i%(totalCols*subRows)/totalCols, i%totalCols%subCols,
		    (binData[i]&0x40) == 0 ? 0 : binData[i]&(~0x40)|0x40000000);
	    cellBase[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols] = binData[i]&(~0x40);

	    if ((binData[i]&0x40) != 0) {
		filledCount += 1;
	    }
	}

	// The frame table follows the cell bytes as groups of 9 values, and totalCols*totalCols is used as
	// the cell count, so the layout assumes a square grid.
	frameCount = (binData.length - totalCols * totalCols) / 9;
	frames = new int[frameCount][9];

	for (int i=0; i<frameCount; i++) {
	    for (int j=0; j<9; j++) {
	        frames[i][j] = binData[totalCols*totalCols+i*9+j];
	    }
	}

	// The last level read from Config must be below frameCount, or the index goes out of bounds.
	setTypeIndexes(frames[Config.getInstance().getLastLevel()]);
    }

    /**
     * Load game data as int array.
     *
     * @param gameData binary board definition vector
     */

    public final void importState(int[] gameData, int frame) {
	int boardSize = totalCols * totalRows;

	for (int i=0; i<boardSize; i++) {
	    cells[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols] = gameData[i];
	    cellBase[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols] = gameData[boardSize+i];
	}

	// Int data stores cells then cellBase, two board sizes, before the frame groups.
	frameCount = (gameData.length - (boardSize<<1)) / 9;
	frames = new int[frameCount][9];

	for (int i=0; i<frameCount; i++) {
	    for (int j=0; j<9; j++) {
	        frames[i][j] = gameData[(totalCols*totalCols<<1)+i*9+j];
	    }
	}

	setTypeIndexes(frames[Config.getInstance().getLastLevel()]);
    }


    /**
     * Save actual board contents.
     *
     * @return gameData board data
     */

    public final int[] exportState() {
	// Layout written matches importState: cells, then cellBase, then frameCount groups of 9.
	int size = totalCols * totalRows << 1;
	int[] gameData = new int[size + frameCount*9];
 
 	// Copy board contents to data.

	for (int i=0; i<size/2; i++) {
	    gameData[i] = cells[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols];
	    gameData[size/2+i] = cellBase[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols];
	}

	for (int i=0; i<frameCount; i++) {
	    for (int j=0; j<9; j++) {
	        gameData[size+i*9+j] = frames[i][j];
	    }
	}

	return gameData;
	
    }

    public final void setTypeIndexes(int[] frame) {
	// Fill tileTypes array.

	for (int i=0; i<frame.length; i++)
	    tileTypes[i] = frame[i] + 9 - (int) 'A';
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
			int x = originX+x1*(blockSize+spacing)+k*gap;
			int y = originY+y1*(blockSize+spacing)+m*gap;
			int pattern = 0;
  
			if (!GameScreen.paused) {
			    // Low byte is the symbol, 0 meaning empty; bit 0x40000000 is the flag and bit
			    // 0x20000000 picks the alternate style.
			    if ((cells[m][k][j][i]&0xff) != 0) {
				if ((cells[m][k][j][i]&0x40000000) == 0x40000000) {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, tileTypes[(cells[m][k][j][i]&0xff)-1],
                                                 4);
				    } else {
					drawBlock(gr, x, y, tileTypes[(cells[m][k][j][i]&0xff)-1],
                                                 2);
				    }
				} else {
				    if ((cells[m][k][j][i]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, tileTypes[(cells[m][k][j][i]&0xff)-1],
                                                 3);
				    } else {
					drawBlock(gr, x, y, tileTypes[(cells[m][k][j][i]&0xff)-1],
                                                 0);
				    }
				}
			    } else {
				drawBlock(gr, x, y, 35, 0);

				gr.setColor(0xFFB70B);
				pattern = BitUtil.extractBits(cells[m][k][j][i]);

				if (pattern != 0) {
				    // The pattern is read low bit first as a 3 by 3 grid of 3 pixel dots on a 4
				    // pixel pitch.
				    for (int a=0; a<3; a++) {
					for (int l=0; l<3; l++) {
					    if ((pattern&1) != 0)
						gr.fillRect(x+2+(l<<2), y+2+(a<<2), 3, 3);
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

    public final void paintHud(final Graphics gr) {
	super.paintHud(gr);
    }
}
