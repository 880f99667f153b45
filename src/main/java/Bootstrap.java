import javax.microedition.lcdui.Font;

/**
 * Sets GameUtil's screen metrics from the canvas size. The boards are laid out for a 162x220 area
 * (a 9x9 board 150 px wide at x 6, y 17), which the offsets centre on the real screen; the caption
 * sits above the board, the HUD below it, and the play area of the 10x10 board is the whole screen.
 */
public final class Bootstrap {

	Bootstrap() {
		int w = MainCanvas.instance.getWidth();
		int h = MainCanvas.instance.getHeight();
		Font font = Font.getDefaultFont();
		GameUtil.screenWidth = w;
		GameUtil.screenHeight = h;
		GameUtil.offsetX = (w - 162) / 2;
		GameUtil.offsetY = (h - 220) / 2;
		GameUtil.leftMargin = 0;
		GameUtil.topMargin = 0;
		GameUtil.hudLeft = GameUtil.offsetX + 6;
		GameUtil.hudTop = GameUtil.offsetY + 172;
		GameUtil.hudItemHeight = 12;
		GameUtil.leftX = GameUtil.offsetX + 6;
		// The caption's baseline, just above the 9x9 boards; LevelLabel raises its own above it.
		GameUtil.baseY = GameUtil.offsetY + font.getBaselinePosition() + 7;
	}
}
