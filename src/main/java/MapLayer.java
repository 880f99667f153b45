import javax.microedition.lcdui.Graphics;

/**
 * Class supporting tile board visualization.
 */

public final class MapLayer extends PieceBoard {
    // Array of tile to symbol relations.

    public int[] tileTypes = new int[9];

    // Letter sets, one group of 9 per level.

    private int[][] letterSets;
    private int letterSetCount;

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

	// The letter sets follow the cell bytes as groups of 9 values, and totalCols*totalCols is used as
	// the cell count, so the layout assumes a square grid.
	letterSetCount = (binData.length - totalCols * totalCols) / 9;
	letterSets = new int[letterSetCount][9];

	for (int i=0; i<letterSetCount; i++) {
	    for (int j=0; j<9; j++) {
	        letterSets[i][j] = binData[totalCols*totalCols+i*9+j];
	    }
	}

	// The last level read from Config must be below letterSetCount, or the index goes out of bounds.
	setTypeIndexes(letterSets[Config.getInstance().getLastLevel()]);
    }

    /**
     * Load game data as int array.
     *
     * @param gameData binary board definition vector
     */

    public final void importState(int[] gameData, int length) {
	int boardSize = totalCols * totalRows;

	for (int i=0; i<boardSize; i++) {
	    cells[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols] = gameData[i];
	    cellBase[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols] = gameData[boardSize+i];
	}

	// Int data stores cells then cellBase, two board sizes, before the letter sets.
	letterSetCount = (gameData.length - (boardSize<<1)) / 9;
	letterSets = new int[letterSetCount][9];

	for (int i=0; i<letterSetCount; i++) {
	    for (int j=0; j<9; j++) {
	        letterSets[i][j] = gameData[(totalCols*totalCols<<1)+i*9+j];
	    }
	}

	setTypeIndexes(letterSets[Config.getInstance().getLastLevel()]);
    }


    /**
     * Save actual board contents.
     *
     * @return gameData board data
     */

    public final int[] exportState() {
	// Layout written matches importState: cells, then cellBase, then letterSetCount groups of 9.
	int size = totalCols * totalRows << 1;
	int[] gameData = new int[size + letterSetCount*9];
 
 	// Copy board contents to data.

	for (int i=0; i<size/2; i++) {
	    gameData[i] = cells[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols];
	    gameData[size/2+i] = cellBase[i/(totalCols*subRows)][i%totalCols/subCols][i%(totalCols*subRows)/totalCols][i%totalCols%subCols];
	}

	for (int i=0; i<letterSetCount; i++) {
	    for (int j=0; j<9; j++) {
	        gameData[size+i*9+j] = letterSets[i][j];
	    }
	}

	return gameData;
	
    }

    public final void setTypeIndexes(int[] letters) {
	// Fill tileTypes array.

	for (int i=0; i<letters.length; i++)
	    tileTypes[i] = letters[i] + 9 - 'A';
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

	for (int blockRow=0; blockRow<tilesDown; blockRow++) {
	    for (int cellRow=0; cellRow<subRows; cellRow++) {
		for (int blockCol=0; blockCol<tilesAcross; blockCol++) {
		    for (int cellCol=0; cellCol<subCols; cellCol++) {
			int boardCol = blockCol*subCols+cellCol;
			int boardRow = blockRow*subRows+cellRow;
			int x = originX+boardCol*(blockSize+spacing)+blockCol*gap;
			int y = originY+boardRow*(blockSize+spacing)+blockRow*gap;
			int pattern = 0;
  
			if (!GameScreen.paused) {
			    // Low byte is the symbol, 0 meaning empty; bit 0x40000000 is the flag and bit
			    // 0x20000000 picks the alternate style.
			    if ((cells[blockRow][blockCol][cellRow][cellCol]&0xff) != 0) {
				if ((cells[blockRow][blockCol][cellRow][cellCol]&0x40000000) == 0x40000000) {
				    if ((cells[blockRow][blockCol][cellRow][cellCol]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, tileTypes[(cells[blockRow][blockCol][cellRow][cellCol]&0xff)-1],
                                                 4);
				    } else {
					drawBlock(gr, x, y, tileTypes[(cells[blockRow][blockCol][cellRow][cellCol]&0xff)-1],
                                                 2);
				    }
				} else {
				    if ((cells[blockRow][blockCol][cellRow][cellCol]&0x20000000) == 0x20000000) {
					drawBlock(gr, x, y, tileTypes[(cells[blockRow][blockCol][cellRow][cellCol]&0xff)-1],
                                                 3);
				    } else {
					drawBlock(gr, x, y, tileTypes[(cells[blockRow][blockCol][cellRow][cellCol]&0xff)-1],
                                                 0);
				    }
				}
			    } else {
				drawBlock(gr, x, y, 35, 0);

				gr.setColor(0xFFB70B);
				pattern = BitUtil.extractBits(cells[blockRow][blockCol][cellRow][cellCol]);

				if (pattern != 0) {
				    // The pattern is read low bit first as a 3 by 3 grid of 3 pixel dots on a 4
				    // pixel pitch.
				    for (int dotRow=0; dotRow<3; dotRow++) {
					for (int dotCol=0; dotCol<3; dotCol++) {
					    if ((pattern&1) != 0)
						gr.fillRect(x+2+(dotCol<<2), y+2+(dotRow<<2), 3, 3);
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
