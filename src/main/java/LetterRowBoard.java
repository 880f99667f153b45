/**
 * Controller of puzzle type 5: an 8x8 PuzzleBoard2 with 4x2 blocks.
 */
public final class LetterRowBoard extends BoardView {

    public LetterRowBoard(AppContext context, int[] levelValues, int length) {
        super(context, true);
        board = new PuzzleBoard2(context);
        board.importState(levelValues, length);
    }

    public LetterRowBoard(AppContext context, byte[] levelData) {
        super(context, true);
        board = new PuzzleBoard2(context);
        board.loadLevel(levelData);
    }
}
