/**
 * Base class for board paint helpers.
 */

public class BoardView extends BitUtil {

    /**
     * This form creates no board, so enterDigit and selectDigit need one assigned by another path.
     */
    public BoardView(AppContext context, boolean copy) {
        super(context);
    }

    public BoardView(AppContext context, int[] levelValues,
		     int length, boolean copy) {
	super(context);

	// The copy flag is not used by any constructor.
	board = new PieceBoard(context, false);
	board.importState(levelValues, length);
    }

    public BoardView(AppContext context, byte[] levelData, boolean copy) {
	super(context);

	board = new PieceBoard(context, false);
	board.loadLevel(levelData);
    }

    /**
     * Toggle pencil mark on the cursor cell.
     * @param mark mark number
     */
    public final void enterDigit(int mark) {
	board.toggleFlag(mark);
    }

    /**
     * Place symbol on the cursor cell; 0 clears it.
     * @param symbol symbol id
     */
    public final void selectDigit(int symbol) {
	board.applyValue(symbol);
    }
}
