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

    public BoardView(AppContext context, int[] gameData,
		     int frame, boolean copy) {
	super(context);

	// The copy flag is not used by any constructor.
	board = new PieceBoard(context, false);
	board.importState(gameData, frame);
    }

    public BoardView(AppContext context, byte[] binData, boolean copy) {
	super(context);

	board = new PieceBoard(context, false);
	board.loadLevel(binData);
    }

    /**
     * Toggle pencil mark on the cursor cell.
     * @param frame mark number
     */
    public final void enterDigit(int frame) {
	board.toggleFlag(frame);
    }

    /**
     * Place symbol on the cursor cell; 0 clears it.
     * @param n symbol id
     */
    public final void selectDigit(int n) {
	board.applyValue(n);
    }
}
