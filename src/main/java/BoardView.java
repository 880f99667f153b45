/**
 * Base class for board paint helpers.
 */

public class BoardView extends BitUtil {

    /**
     * This form creates no board, so setFrame and select need one assigned by another path.
     */
    public BoardView(AppContext context, boolean copy) {
        super(context);
    }

    public BoardView(AppContext context, int[] gameData,
		     int frame, boolean copy) {
	super(context);

	// The copy flag is not used by any constructor.
	board = new PieceBoard(context, false);
	board.loadInts(gameData, frame);
    }

    public BoardView(AppContext context, byte[] binData, boolean copy) {
	super(context);

	board = new PieceBoard(context, false);
	board.loadBytes(binData);
    }

    /**
     * Set visual frame for board.
     * @param frame frame number
     */
    public final void setFrame(int frame) {
	board.setFrame(frame);
    }

    /**
     * Select reference piece by symbol id.
     * @param n symbol id
     */
    public final void select(int n) {
	board.select(n);
    }
}
