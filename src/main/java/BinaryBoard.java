import javax.microedition.lcdui.Graphics;

/**
 * Controller of puzzle type 4: a 9x9 PieceBoard painted in mode 4, both diagonals shaded.
 */
public final class BinaryBoard extends BoardView {

    public BinaryBoard(AppContext context, int[] levelValues, int length) {
        super(context, levelValues, length, true);
    }

    public BinaryBoard(AppContext context, byte[] levelData) {
        super(context, levelData, true);
    }

    public void paintBoard(Graphics g) {
        ((PieceBoard) board).paintBoard(g, true, 4);
    }

    public void paintSelection(Graphics g) {
        ((PieceBoard) board).paintHint(g, 4);
    }
}
