/*
 * The two-state fill puzzle of type 8: one 10x10 tile whose cellBase says which cells are to be
 * filled (non-zero) and which are to stay empty (zero). Each row and column shows how many of its
 * cells are to be filled, counted from cellBase. A filled cell holds value 1, a cell marked empty
 * holds mark 1. Filling a cell that is to stay empty sets its conflict bit. filledCount is the
 * number of rightly filled cells less the wrongly filled ones, so it reaches totalCells (the cells
 * to fill, counted by loadLevel on this restored board) only when the picture is right.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayField extends BoardBase {

    /**
     * Top-left pixel of the grid; the constructor adds the GameUtil screen offsets. The row clues
     * sit left of originX and the column clues above originY.
     */
    private int originX = 17;
    private int originY = 14;

    PlayField(AppContext context) {
        super(1, 1, 10, 10, true, true);
        charMetrics = context;
        level = 10;
        originX += GameUtil.getOffsetX();
        originY += GameUtil.getOffsetY();
    }

    /**
     * A filled cell is right when its base is non-zero; a wrong one under the cursor is counted.
     */
    public final boolean isValid(int tileRow, int tileCol, int row, int col, int value) {
        boolean valid = (cellBase[tileRow][tileCol][row][col] & 0xFF) != 0;
        if (!valid && row == cursorRow && col == cursorCol) {
            errorCount++;
        }
        return valid;
    }

    /**
     * Called by applyValue: rebuilds the conflict bits and filledCount over the whole grid, givens
     * and revealed cells included.
     */
    final void recheckCells() {
        filledCount = 0;
        for (int row = 0; row < subRows; row++) {
            for (int col = 0; col < subCols; col++) {
                cells[0][0][row][col] &= ~0x20000000;
                if ((cells[0][0][row][col] & 0xFF) != 0) {
                    if (isValid(0, 0, row, col, cells[0][0][row][col] & 0xFF)) {
                        filledCount++;
                    } else {
                        cells[0][0][row][col] |= 0x20000000;
                        filledCount--;
                    }
                }
            }
        }
    }

    /**
     * The recount inside advance counts the right cells only, so the check is made again here:
     * a wrong cell left elsewhere still holds completion back.
     */
    boolean advance(boolean instantly) {
        boolean revealed = super.advance(instantly);
        recheckCells();
        complete = totalCells == filledCount;
        return revealed;
    }

    public final void paintGrid(Graphics g) {
        Draw.drawRegion(g, backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0, 0);
        // Row i's clue is drawn left of the row, column i's above the column.
        for (int i = 0; i < subRows; i++) {
            int rowClue = 0;
            int colClue = 0;
            for (int j = 0; j < subCols; j++) {
                if ((cellBase[0][0][i][j] & 0xFF) != 0) rowClue++;
                if ((cellBase[0][0][j][i] & 0xFF) != 0) colClue++;
            }
            drawNumber(g, rowClue, originX - 6, originY + i * blockSize + 4, false);
            drawNumber(g, colClue, originX + i * blockSize + 5, originY - 8, false);
        }
        for (int row = 0; row < subRows; row++) {
            for (int col = 0; col < subCols; col++) {
                if (GameScreen.paused) {
                    drawBlock(g, originX + col * blockSize, originY + row * blockSize, 35, 0);
                } else {
                    paintCell(g, originX + col * blockSize, originY + row * blockSize, cells[0][0][row][col], false);
                }
            }
        }
    }

    /**
     * A filled cell takes style 0, 2 when locked, 3 when wrong, 4 when both, each plus 5 when
     * highlighted. An empty cell that is marked or locked shows a cross.
     */
    private void paintCell(Graphics g, int x, int y, int cell, boolean highlight) {
        int style = highlight ? 5 : 0;
        if ((cell & 0xFF) != 0) {
            if ((cell & 0x40000000) != 0) style += 2;
            if ((cell & 0x20000000) != 0) style += (cell & 0x40000000) != 0 ? 2 : 3;
            drawBlock(g, x, y, (cell & 0xFF) - 1, style);
        } else {
            drawBlock(g, x, y, 35, style);
            if (BitUtil.extractBits(cell) != 0 || (cell & 0x40000000) != 0) {
                g.setColor(0xFFB70B);
                g.drawLine(x + 4, y + 4, x + blockSize - 5, y + blockSize - 5);
                g.drawLine(x + blockSize - 5, y + 4, x + 4, y + blockSize - 5);
            }
        }
    }

    public final void paintHud(Graphics g) {
        if (needsRedraw) {
            markerSprites.setPosition(originX + cursorCol * blockSize - 2, originY + cursorRow * blockSize - 2);
            markerSprites.setFrame(0);
            markerSprites.paint(g);
            if (animating) {
                drawHighlight(g, animStep, originX + lastEditCol * blockSize, originY + lastEditRow * blockSize);
            }
        }
    }

    /**
     * Draws anti-diagonal index % level from the top-left corner, or from the bottom-right one for
     * indexes from level up; transform 1 rotates it by 180 degrees, 2 flips rows, 3 flips columns.
     */
    public final void paintSquare(Graphics g, int index, boolean highlight, boolean masked, int gameType) {
        int diagonal = index % level;
        boolean flipped = index >= level;
        if (flipped) {
            diagonal = level - 1 - diagonal;
        }
        int[][] coords = buildCoords(diagonal);
        for (int i = 0; i < coords.length; i++) {
            int row = flipped ? subRows - coords[i][2] - 1 : coords[i][2];
            int col = flipped ? subCols - coords[i][3] - 1 : coords[i][3];
            if (transform == 1 || transform == 2) row = subRows - row - 1;
            if (transform == 1 || transform == 3) col = subCols - col - 1;
            if (masked) {
                drawBlock(g, originX + col * blockSize, originY + row * blockSize, 35, 0);
            } else {
                paintCell(g, originX + col * blockSize, originY + row * blockSize, cells[0][0][row][col], highlight);
            }
        }
    }
}
