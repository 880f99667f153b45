/*
 * Wraps a Board built either from an int array or from level bytes, then moves its cursor to the
 * first hidden cell. Digit input is forwarded to the board.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelLabel extends BitUtil {
	public LevelLabel(AppContext context, Sprite sprite,
			int[] values, int length) {
		super(context);
		board = new Board(context, sprite);
		board.importState(values, length);
		((Board) board).moveToFirstHidden();
	}

	public LevelLabel(AppContext context, Sprite sprite, byte[] data) {
		super(context);
		board = new Board(context, sprite);
		board.loadLevel(data);
		((Board) board).moveToFirstHidden();
	}

	public final void enterDigit(int mark) {
		board.toggleFlag(mark);
	}

	public final void selectDigit(int symbol) {
		board.applyValue(symbol);
	}

	public final void paintOverlay(Graphics graphics) {
		int originX = ((Board) board).originX;
		int originY = ((Board) board).originY;
		paintAt(graphics, 96 + originX, originY - 15);
	}

	public final void paintLabel(Graphics graphics, int type, int levelIndex) {
		int x = GameUtil.getLeftX();
		// Example: an X 9 px wide lifts the label 36/3 = 12 px above the base line. The level
		// number is shown 1-based, so index 0 reads 1.
		int y = GameUtil.getBaseY() - (textRenderer.charWidth('X') << 2) / 3;
		String levelMsg = SudokuMIDlet.getString(type + 29)
				+ " " + (levelIndex + 1);
		textRenderer.drawString(graphics, levelMsg, x, y, 0, 0);
	}

}
