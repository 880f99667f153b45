/**
 * Controller of puzzle type 1: a 6x6 PuzzleBoard with 3x2 blocks. Its reveal bar holds 3 reveals.
 */
public final class ShuffleBoard extends BoardView {

    public ShuffleBoard(AppContext context, int[] levelValues, int length) {
        super(context, true);
        board = new PuzzleBoard(context);
        board.importState(levelValues, length);
    }

    public ShuffleBoard(AppContext context, byte[] levelData) {
        super(context, true);
        board = new PuzzleBoard(context);
        board.loadLevel(levelData);
    }
}
