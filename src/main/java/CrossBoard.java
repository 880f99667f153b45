import javax.microedition.lcdui.Graphics;

/**
 * Controller of puzzle type 3: a 9x9 PieceBoard painted in mode 3, cells with an odd solution shaded.
 */
public final class CrossBoard extends BoardView {

    public CrossBoard(AppContext context, int[] levelValues, int length) {
        super(context, levelValues, length, true);
    }

    public CrossBoard(AppContext context, byte[] levelData) {
        super(context, levelData, true);
    }

    public void paintBoard(Graphics g) {
        ((PieceBoard) board).paintBoard(g, true, 3);
    }

    public void paintSelection(Graphics g) {
        ((PieceBoard) board).paintHint(g, 3);
    }
}
