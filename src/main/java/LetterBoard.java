/**
 * Controller of puzzle type 6: a 9x9 MapLayer showing letters.
 */
public final class LetterBoard extends BoardView {

    public LetterBoard(AppContext context, int[] levelValues, int length) {
        super(context, true);
        board = new MapLayer(context);
        board.importState(levelValues, length);
    }

    public LetterBoard(AppContext context, byte[] levelData) {
        super(context, true);
        board = new MapLayer(context);
        board.loadLevel(levelData);
    }
}
