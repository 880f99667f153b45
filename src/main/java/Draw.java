import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers. drawRegion clamps the source rect to the image and skips empty areas.
 */
public final class Draw {

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int anchor) {
		if (sx < 0) {
			w += sx;
			dx -= sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			dy -= sy;
			sy = 0;
		}
		if (sx + w > img.getWidth()) {
			w = img.getWidth() - sx;
		}
		if (sy + h > img.getHeight()) {
			h = img.getHeight() - sy;
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, 0, dx, dy, anchor);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	public static void drawRectColor(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.drawRect(x, y, w, h);
	}

	/**
	 * Filled triangle centred on x,y; dir is the Graphics constant it points to (LEFT 4, RIGHT 8,
	 * TOP 16, BOTTOM 32).
	 */
	public static void drawTriangle(Graphics g, int x, int y, int size, int dir, int rgb) {
		int s = size / 2;
		g.setColor(rgb);
		switch (dir) {
		case Graphics.LEFT:
			g.fillTriangle(x - s, y, x + s, y - s, x + s, y + s);
			break;
		case Graphics.TOP:
			g.fillTriangle(x, y - s, x - s, y + s, x + s, y + s);
			break;
		case Graphics.BOTTOM:
			g.fillTriangle(x, y + s, x - s, y - s, x + s, y - s);
			break;
		default:
			g.fillTriangle(x + s, y, x - s, y - s, x - s, y + s);
			break;
		}
	}
}
