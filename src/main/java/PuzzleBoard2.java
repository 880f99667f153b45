/*
 * Draws and checks a grid of numbered cells split into blocks, where neighbouring cells inside a
 * block must keep the same order as the matching entries of cellBase. Cells are indexed
 * [blockRow][blockCol][cellRow][cellCol]. The low byte holds the placed value (0 is empty), bits
 * 0x40000000 and 0x20000000 choose the tile style, and BitUtil.extractBits yields a mask of
 * candidate digits. paintGrid draws every cell and then every wall mark, paintHud draws the cursor
 * overlay, and paintSquare redraws one region, optionally mirrored. The constructor loads the wall
 * sprite sheet and releaseImages drops it, so no painting may follow releaseImages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard2 extends BoardBase {

    /**
     * Extra pixels added once for each block border crossed, horizontally and vertically; cellGap
     * is added to blockSize for every single cell step.
     */
    private int blockGapX = 4;
    private int blockGapY = 4;
    private int cellGap = 2;
    /**
     * Top-left pixel of the grid; the constructor adds the GameUtil screen offsets, so after
     * construction these are final screen positions.
     */
    private int originY = 17;
    private int originX = 7;
    private Image wallImage;
    /**
     * Sprite cut from image 24 into four frames of width imageWidth/4; drawWallEdges picks
     * frames 0 to 3 to mark the order between neighbouring cells.
     */
    private Sprite wallPainter;

    PuzzleBoard2(AppContext context) {
        super(2, 4, 4, 2, false, true);
        charMetrics = context;
        originX += GameUtil.getOffsetX();
        originY += GameUtil.getOffsetY();
        // paintSquare takes gridIndex modulo this value and treats indexes from 8 to 15 as
        // mirrored copies of regions 0 to 7.
        level = 8;
        wallImage = GameUtil.loadImage(24);
        wallPainter = new Sprite(wallImage, wallImage.getWidth() / 4, wallImage.getHeight());
    }

    /**
     * Must be the last call before painting stops, because drawWallEdges dereferences wallPainter
     * whenever the game is not paused.
     */
    public final void releaseImages() {
        GameUtil.releaseImage(24);
        wallImage = null;
        wallPainter = null;
        super.releaseImages();
    }

        /**
         * Returns false if value repeats in the block, in the whole row cellRow across the block
         * row, or in the whole column cellCol across the block column; the cell itself is skipped,
         * so its stored value may already equal value. Passing 0 matches every other empty peer.
         */
        public final boolean isValid(int blockRow, int blockCol, int cellRow, int cellCol, int value) {
            boolean valid = true;

        for (int row = 0; row < subRows; row++) {
            for (int col = 0; col < subCols; col++) {
                if (((cells[blockRow][blockCol][row][col] & 0xFF) == value) && 
                (!((cellRow == row) && (cellCol == col)))) {
                    valid = false;
                }
            }
        }
        // Walks row cellRow through each of the tilesAcross blocks in block row blockRow, skipping
        // only the cell's own position.
        for (int blockIndex = 0; blockIndex < tilesAcross; blockIndex++) {
            for (int col = 0; col < subCols; col++) {
                if (((cells[blockRow][blockIndex][cellRow][col] & 0xFF) == value) && 
                (!((blockCol == blockIndex) && (cellCol == col)))) {
                    valid = false;
                }
            }
        }
        // Walks column cellCol through each of the tilesDown blocks in block column blockCol.
        for (int blockIndex = 0; blockIndex < tilesDown; blockIndex++) {
            for (int row = 0; row < subRows; row++) {
                if (((cells[blockIndex][blockCol][row][cellCol] & 0xFF) == value) && 
                (!((blockRow == blockIndex) && (cellRow == row)))) {
                    valid = false;
                }
            }
        }
        // The order tests read the stored cell, not the value parameter, so value must already be
        // written to cells. Example: base 3 next to base 5 needs cell < neighbour, so cell 4
        // beside 2 fails. Equal values, equal bases and an empty cell on either side never fail.
        if (cellCol < subCols - 1) {
            int cellValue = cells[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourValue = cells[blockRow][blockCol][cellRow][cellCol + 1] & 0xFF;
            int baseValue = cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourBase = cellBase[blockRow][blockCol][cellRow][cellCol + 1] & 0xFF;
            if ((cellValue != 0) && (neighbourValue != 0)) {
                if (((cellValue < neighbourValue) && (baseValue > neighbourBase)) 
                || ((cellValue > neighbourValue) && (baseValue < neighbourBase))) {
                    valid = false;
                }
            }
        }
        if (cellRow < subRows - 1) {
            int cellValue = cells[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourValue = cells[blockRow][blockCol][cellRow + 1][cellCol] & 0xFF;
            int baseValue = cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourBase = cellBase[blockRow][blockCol][cellRow + 1][cellCol] & 0xFF;
            if ((cellValue != 0) && (neighbourValue != 0)) {
                if (((cellValue < neighbourValue) && (baseValue > neighbourBase)) 
                || ((cellValue > neighbourValue) && (baseValue < neighbourBase))) {
                    valid = false;
                }
            }
        }
        // The left and upper tests repeat the rule, so all four neighbours are checked, but only
        // inside the same block; cells across a block border are never compared.
        if (cellCol > 0) {
            int cellValue = cells[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourValue = cells[blockRow][blockCol][cellRow][cellCol - 1] & 0xFF;
            int baseValue = cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourBase = cellBase[blockRow][blockCol][cellRow][cellCol - 1] & 0xFF;
            if ((cellValue != 0) && (neighbourValue != 0)) {
                if (((cellValue < neighbourValue) && (baseValue > neighbourBase)) 
                || ((cellValue > neighbourValue) && (baseValue < neighbourBase))) {
                    valid = false;
                }
            }
        }
        if (cellRow > 0) {
            int cellValue = cells[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourValue = cells[blockRow][blockCol][cellRow - 1][cellCol] & 0xFF;
            int baseValue = cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
            int neighbourBase = cellBase[blockRow][blockCol][cellRow - 1][cellCol] & 0xFF;
            if ((cellValue != 0) && (neighbourValue != 0)) {
                if (((cellValue < neighbourValue) && (baseValue > neighbourBase)) 
                || ((cellValue > neighbourValue) && (baseValue < neighbourBase))) {
                    valid = false;
                }
            }
        }
            return valid;
        }

    /**
     * The background is drawn first, then every tile, then every wall mark in a separate second
     * pass, so no tile is painted over a wall mark.
     */
    public final void paintGrid(Graphics graphics) {
        Draw.drawRegion(graphics, backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0, 0);
        int baseX;
        int baseY;
        for (int blockRow = 0; blockRow < tilesDown; blockRow++) {
            for (int cellRow = 0; cellRow < subRows; cellRow++) {
                for (int blockCol = 0; blockCol < tilesAcross; blockCol++) {
                    for (int cellCol = 0; cellCol < subCols; cellCol++) {
                        int gridCol = blockCol * subCols + cellCol;
                        int gridRow = blockRow * subRows + cellRow;
                        // Example with subCols 2: blockCol 1, cellCol 0 gives gridCol 2 and baseX
                        // = originX + 2*(blockSize+2) + 4.
                        baseX = originX + gridCol * (blockSize + cellGap) + (blockCol * blockGapX);
                        baseY = originY + gridRow * (blockSize + cellGap) + (blockRow * blockGapY);
                        if (!GameScreen.paused) {
                            if ((cells[blockRow][blockCol][cellRow][cellCol] & 255) != 0) {
                                // Both flag bits give style 4, only 0x40000000 gives 2, only
                                // 0x20000000 gives 3, and neither gives 0; the frame is value-1.
                                if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x40000000) == 0x40000000) {
                                    if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                                        drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 255) - 1, 4);
                                    } else {
                                        drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 255) - 1, 2);
                                    }
                                } else if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                                    drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 255) - 1, 3);
                                } else {
                                    drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 255) - 1, 0);
                                }
                            } else {
                                // An empty cell gets frame 35, then one 2x3 rectangle per set mask
                                // bit. Bits are read from bit 0 along a row, then the next row.
                                // With subCols 2, bit 3 is row 1, col 1, drawn at baseX+5,
                                // baseY+9.
                                drawBlock(graphics, baseX, baseY, 35, 0);
                                graphics.setColor(16758539);
                                int mask;
                                if ((mask = BitUtil.extractBits(cells[blockRow][blockCol][cellRow][cellCol])) != 0) {
                                    for (int row = 0; row < subRows; row++) {
                                        for (int col = 0; col < subCols; col++) {
                                            if ((mask & 1) != 0) {
                                                graphics.fillRect(baseX + 2 + col * 3, baseY + 3 + row * 6, 2, 3);
                                            }
                                            mask >>= 1;
                                        }
                                    }
                                }
                            }
                        } else {
                            // While paused every cell shows frame 35, hiding values and candidate
                            // marks alike.
                            drawBlock(graphics, baseX, baseY, 35, 0);
                        }
                    }
                }
            }
        }
        for (int blockRow = 0; blockRow < tilesDown; blockRow++) {
            for (int cellRow = 0; cellRow < subRows; cellRow++) {
                for (int blockCol = 0; blockCol < tilesAcross; blockCol++) {
                    for (int cellCol = 0; cellCol < subCols; cellCol++) {
                        int gridCol = blockCol * subCols + cellCol;
                        int gridRow = blockRow * subRows + cellRow;
                        baseX = originX + gridCol * (blockSize + cellGap) + (blockCol * blockGapX);
                        baseY = originY + gridRow * (blockSize + cellGap) + (blockRow * blockGapY);
                        drawWallEdges(graphics, blockRow, blockCol, cellRow, cellCol, baseX, baseY);
                    }
                }
            }
        }
    }

    /**
     * Draws only the right and bottom marks of a cell, so each inner border inside a block is
     * drawn once, by its left or upper cell. The right mark is frame 2, one pixel further left,
     * when this base is less than the right neighbour's, otherwise frame 0. The bottom mark is
     * frame 1 when this base is greater than the one below, otherwise frame 3, one pixel higher.
     * Equal bases take the otherwise branch.
     */
    private void drawWallEdges(Graphics graphics, int blockRow, int blockCol, int cellRow, int cellCol, int baseX, int baseY) {
        if (GameScreen.paused) {
            return;
        }
        if (cellCol < subCols - 1) {
            if (cellBase[blockRow][blockCol][cellRow][cellCol] < cellBase[blockRow][blockCol][cellRow][cellCol + 1]) {
                wallPainter.setPosition(baseX + 13 - 2, baseY + 3);
                wallPainter.setFrame(2);
                wallPainter.paint(graphics);
            } else {
                wallPainter.setPosition(baseX + 13 - 1, baseY + 3);
                wallPainter.setFrame(0);
                wallPainter.paint(graphics);
            }
        }
        if (cellRow < subRows - 1) {
            if (cellBase[blockRow][blockCol][cellRow][cellCol] > cellBase[blockRow][blockCol][cellRow + 1][cellCol]) {
                wallPainter.setPosition(baseX + 3, baseY + 13 - 1);
                wallPainter.setFrame(1);
                wallPainter.paint(graphics);
            } else {
                wallPainter.setPosition(baseX + 3, baseY + 13 - 2);
                wallPainter.setFrame(3);
                wallPainter.paint(graphics);
            }
        }
    }

    /**
     * Works only when needsRedraw is set. The cursor is in whole-grid cell units and / and % split
     * it into block and cell. Example with subRows 2: cursorRow 5 gives blockRow 2, cellRow 1.
     */
    public final void paintHud(Graphics graphics) {
        if (needsRedraw) {
            int baseX = originX + cursorCol * (blockSize + cellGap) + ((cursorCol / tilesDown) * blockGapX);
            int baseY = originY + cursorRow * (blockSize + cellGap) + ((cursorRow / tilesAcross) * blockGapY);
            int blockRow = cursorRow / subRows;
            int blockCol = cursorCol / subCols;
            int cellRow = cursorRow % subRows;
            int cellCol = cursorCol % subCols;
            // An empty cursor cell with candidatesShown draws the button image and candidate
            // digits, frame digit-1 with digit = row*subCols+col+1, and then returns, so the
            // marker, walls and highlight are skipped.
            if (((cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) == 0) 
            && (candidatesShown)) {
                graphics.setColor(16711680);
                Draw.drawRegion(graphics, buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight(), baseX + 7, baseY + 7, Graphics.HCENTER | Graphics.VCENTER);
                int mask = BitUtil.extractBits(cells[blockRow][blockCol][cellRow][cellCol]);
                if (mask != 0) {
                    for (int row = 0; row < subRows; row++) {
                        for (int col = 0; col < subCols; col++) {
                            if ((mask & 1) != 0) {
                                int digit = row * subCols + col + 1;
                                tileSprites.setPosition(baseX - 6 + (col * 5), baseY - 2 + (row * 10));
                                tileSprites.setFrame(digit - 1);
                                tileSprites.paint(graphics);
                            }
                            mask >>= 1;
                        }
                    }
                }
                return;
            }
            // The marker sits 2 pixels up and left of the cell and covers borders owned by the
            // cells above and left of it, so their wall marks are redrawn too, but only when those
            // cells are in the same block.
            markerSprites.setPosition(baseX - 2, baseY - 2);
            markerSprites.setFrame(0);
            markerSprites.paint(graphics);
            drawWallEdges(graphics, blockRow, blockCol, cellRow, cellCol, baseX, baseY);
            if (cursorRow % subRows > 0) {
                drawWallEdges(graphics, blockRow, blockCol, cellRow - 1, cellCol, baseX, baseY - (blockSize + cellGap));
            }
            if (cellCol > 0) {
                drawWallEdges(graphics, blockRow, blockCol, cellRow, cellCol - 1, baseX - (blockSize + cellGap), baseY);
            }
            if (animating) {
                // The cell step and the block-gap term both use lastEditRow and lastEditCol.
                int highlightX = originX + lastEditCol * (blockSize + cellGap) + ((lastEditCol / tilesDown) * blockGapX);
                int highlightY = originY + lastEditRow * (blockSize + cellGap) + ((lastEditRow / tilesAcross) * blockGapY);
                drawHighlight(graphics, animStep, highlightX, highlightY);
            }
        }

    }

    /**
     * Draws one region's cells, found with buildCoords, as [blockRow, blockCol, cellRow, cellCol].
     * With level 8, gridIndex 10 gives mappedIndex 2, then mirror, and region 8-1-2 = 5 is drawn
     * with every coordinate reflected through the grid centre.
     */
    public final void paintSquare(Graphics graphics, int gridIndex, boolean highlight, boolean masked, int gameType) {
        int mappedIndex = gridIndex % level;
        int mirror = 0;
        if (gridIndex >= level) {
            mirror = 1;
            mappedIndex = level - 1 - mappedIndex;
        }
        int[][] regionCells = buildCoords(mappedIndex);
        for (int idx = 0; idx < regionCells.length; idx++) {
            int blockCol = (mirror != 0) ? (tilesAcross - regionCells[idx][1] - 1) : regionCells[idx][1];
            int blockRow = (mirror != 0) ? (tilesDown - regionCells[idx][0] - 1) : regionCells[idx][0];
            int cellCol = (mirror != 0) ? (subCols - regionCells[idx][3] - 1) : regionCells[idx][3];
            int cellRow = (mirror != 0) ? (subRows - regionCells[idx][2] - 1) : regionCells[idx][2];
            // transform 1 reflects both axes. Case 2 reflects rows only, case 3 columns only. Any
            // other value leaves the cell unchanged.
            switch (transform) {
                case 1: 
                    blockCol = tilesAcross - blockCol - 1;
                    blockRow = tilesDown - blockRow - 1;
                    cellCol = subCols - cellCol - 1;
                    cellRow = subRows - cellRow - 1;
                    break;
                case 2: 
                    blockRow = tilesDown - blockRow - 1;
                    cellRow = subRows - cellRow - 1;
                    break;
                case 3: 
                    blockCol = tilesAcross - blockCol - 1;
                    cellCol = subCols - cellCol - 1;
                    break;
                default:
                    break;
            }
            int gridCol = blockCol * subCols + cellCol;
            int gridRow = blockRow * subRows + cellRow;
            int baseX = originX + gridCol * (blockSize + cellGap) + (blockCol * blockGapX);
            int baseY = originY + gridRow * (blockSize + cellGap) + (blockRow * blockGapY);
            // highlight swaps style 2 for 7, 3 for 8, 0 for 5, and the double-flag style 4 for 9.
            // masked draws frame 35 whatever the cell holds.
            if (!masked) {
                if ((cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) != 0) {
                    if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x40000000) == 0x40000000) {
                        if (highlight) {
                            if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                                drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 9);
                            } else {
                                drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 7);
                            }
                        } else if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                            drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 4);
                        } else {
                            drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 2);
                        }
                    } else if ((cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                        if (highlight) {
                            drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 8);
                        } else {
                            drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 3);
                        }
                    } else if (highlight) {
                        drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 5);
                    } else {
                        drawBlock(graphics, baseX, baseY, (cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1, 0);
                    }
                } else if (highlight) {
                    drawBlock(graphics, baseX, baseY, 35, 5);
                } else {
                    drawBlock(graphics, baseX, baseY, 35, 0);
                }
            } else {
                drawBlock(graphics, baseX, baseY, 35, 0);
            }
        }
    }
}
