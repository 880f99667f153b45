import javax.microedition.lcdui.Graphics;

public final class LevelLabel extends BitUtil {
	public LevelLabel(AppContext origState, Sprite puzzle,
			int[] values, int l) {
		super(origState);
		board = new Board(origState, puzzle);
		board.importState(values, l);
		((Board) board).moveToFirstHidden();
	}

	/**
	 * This builds the board from serialized bytes rather than an int array; both constructors move
	 * to the first hidden cell.
	 */
	public LevelLabel(AppContext origState, Sprite puzzle, byte[] data) {
		super(origState);
		board = new Board(origState, puzzle);
		board.loadLevel(data);
		((Board) board).moveToFirstHidden();
	}

	public final void enterDigit(int levelIdx) {
		board.toggleFlag(levelIdx);
	}

	public final void selectDigit(int alpha) {
		board.applyValue(alpha);
	}

	public final void paintOverlay(Graphics graphics) {
		int boardCol = ((Board) board).originX;
		int boardRow = ((Board) board).originY;
		paintAt(graphics, 96 + boardCol, boardRow - 15);
	}

	public final void paintLabel(Graphics graphics, int textIndex, int levelIndex) {
		int x = GameUtil.getLeftX();
		// The label is raised above the base line by four thirds of the width of 'X'.
		int y = GameUtil.getBaseY() - (textRenderer.charWidth('X') << 2) / 3;
		// The string id is offset by 29, and the level is shown 1-based.
		String levelMsg = SudokuMIDlet.getString(textIndex + 29)
				+ " " + (levelIndex + 1);
		textRenderer.drawString(graphics, levelMsg, x, y, 0, 0);
	}

}
