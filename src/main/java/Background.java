import javax.microedition.lcdui.Graphics;

/**
 * Paints the background or frame of a widget, over an optional fallback background.
 */
public abstract class Background {
	protected Background fallback = null;

	public Background(Background fallback) {
		this.fallback = fallback;
	}

	/**
	 * 2 means the whole rect is painted opaquely; 0 means the parent must paint behind it.
	 */
	public int getKind() {
		if (fallback != null) {
			return fallback.getKind();
		}
		return 0;
	}

	public void paintFrame(Graphics g, int x, int y, int width, int height, int progress, boolean focused) {
		if (fallback != null) {
			fallback.paintFrame(g, x, y, width, height, progress, focused);
		}
	}
}
