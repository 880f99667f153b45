import javax.microedition.lcdui.Graphics;

/**
 * Base of the puzzle controllers: holds the board and passes GameScreen's key and paint calls to
 * it. It also keeps the static helpers for the marks field of a cell (bits 8 to 16, mark f at bit
 * 8+f-1) and the static play clock in ms, which is zeroed whenever a controller is built.
 */
public abstract class BitUtil {

    public static int elapsedTime;

    public BoardBase board;
    public AppContext textRenderer;
    /** Reveals used so far, shown as the filled squares of the reveal bar. */
    public int revealCount;
    public int cellHeight;
    public int titleText;

    public BitUtil(AppContext textRenderer) {
        this.textRenderer = textRenderer;
        elapsedTime = 0;
    }

    /** The marks field of a cell, bit k standing for mark k+1. */
    public static short extractBits(int cell) {
        return (short) ((cell >> 8) & 0x1FF);
    }

    /** Replaces the marks field of a cell and keeps every other bit. */
    public static int insertBits(int cell, short marks) {
        return (cell & ~0x1FF00) | ((marks & 0x1FF) << 8);
    }

    /** Short digit press: toggles pencil mark d. */
    public abstract void enterDigit(int d);

    /** Long digit press: places d, 0 clears. */
    public abstract void selectDigit(int d);

    public void paintBoard(Graphics g) {
        board.paintGrid(g);
    }

    public void paintSelection(Graphics g) {
        board.paintHud(g);
    }

    public void paintLabel(Graphics g, int type, int level) {
        textRenderer.drawString(g, SudokuMIDlet.getString(29 + type) + " " + (level + 1),
                GameUtil.getLeftX(), GameUtil.getBaseY(), 0, 0);
    }

    public void paintOverlay(Graphics g) {
        paintAt(g, GameUtil.getHudLeft() + 96, GameUtil.getHudTop());
    }

    /** Draws the play clock as minutes:seconds. */
    public void paintAt(Graphics g, int x, int y) {
        int s = elapsedTime / 1000;
        textRenderer.drawString(g, s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    /** Cursor help: shows the marks of an empty cell at the cursor. */
    public void toggleCandidates() {
        board.candidatesShown = !board.candidatesShown;
    }

    public void moveUp() {
        board.moveUp();
    }

    public void moveDown() {
        board.moveDown();
    }

    public void moveLeft() {
        board.moveLeft();
    }

    public void moveRight() {
        board.moveRight();
    }

    /** Puts the cursor on the first empty unlocked cell; a Board has its own rule. */
    public void moveToFirstHidden() {
        if (board instanceof Board) {
            ((Board) board).moveToFirstHidden();
            return;
        }
        for (int r = 0; r < board.totalRows; r++) {
            for (int c = 0; c < board.totalCols; c++) {
                if ((board.cells[r / board.subRows][c / board.subCols][r % board.subRows][c % board.subCols] & 0x400000FF) == 0) {
                    board.cursorRow = r;
                    board.cursorCol = c;
                    return;
                }
            }
        }
    }

    /** Reveals a cell while fewer than 5 reveals (3 on ShuffleBoard) are used. */
    public void reveal(boolean instantly) {
        if (revealCount < (this instanceof ShuffleBoard ? 3 : 5) && board.advance(instantly)) {
            revealCount++;
        }
    }

    public void undo() {
        board.undo();
    }

    public void release() {
        board.releaseImages();
    }
}
