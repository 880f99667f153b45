import javax.microedition.lcdui.Graphics;

/**
 * Controller of puzzle type 3: a 9x9 PieceBoard painted in mode 3, cells with an odd solution shaded.
 */
public final class CrossBoard extends BoardView {

    public CrossBoard(AppContext context, int[] levelValues, int length) {
        super(context, true);
        board = new PieceBoard(context, false);
        board.importState(levelValues, length);
    }

    public CrossBoard(AppContext context, byte[] levelData) {
        super(context, true);
        board = new PieceBoard(context, false);
        board.loadLevel(levelData);
    }

    public void paintBoard(Graphics g) {
        ((PieceBoard) board).paintBoard(g, true, 3);
    }

    public void paintSelection(Graphics g) {
        ((PieceBoard) board).paintHint(g, 3);
    }
}
