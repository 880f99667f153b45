import javax.microedition.lcdui.Graphics;

/**
 * Controller of puzzle type 2: a 9x9 PieceBoard painted in mode 2, marks between block neighbours whose
 * solutions differ by 1.
 */
public final class NumberBoard extends BoardView {

    public NumberBoard(AppContext context, int[] levelValues, int length) {
        super(context, levelValues, length, true);
    }

    public NumberBoard(AppContext context, byte[] levelData) {
        super(context, levelData, true);
    }

    public void paintBoard(Graphics g) {
        ((PieceBoard) board).paintBoard(g, true, 2);
    }

    public void paintSelection(Graphics g) {
        ((PieceBoard) board).paintHint(g, 2);
    }
}
