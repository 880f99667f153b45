import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer over a MIDP Font. With a TOP (or 0) anchor y is the baseline; VCENTER centres the
 * line on y. colorIndex picks the text colour (0 = white, 1 = the blue of a focused item).
 */
public final class AppContext {

	private static final int[] COLORS = { 0xFFFFFF, 0x2F85CC };

	private Font font;

	AppContext(Font font) {
		this.font = font;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor, int colorIndex) {
		if ((anchor & Graphics.VCENTER) != 0) {
			y += font.getBaselinePosition() - font.getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.BASELINE;
		} else if ((anchor & Graphics.BOTTOM) == 0) {
			anchor = (anchor & ~Graphics.TOP) | Graphics.BASELINE;
		}
		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.setFont(font);
		g.setColor(COLORS[colorIndex]);
		g.drawString(s, x, y, anchor);
	}

	public final int measureText(String s) {
		return font.stringWidth(s);
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	public final int getFontHeight() {
		return font.getHeight();
	}

	public final int ascent() {
		return font.getBaselinePosition();
	}

	public final int descent() {
		return font.getHeight() - font.getBaselinePosition();
	}
}
