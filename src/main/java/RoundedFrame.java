/*
 * Paints the base background and, when focused, a white rounded box with a blue triangle near its
 * right edge.
 */
import javax.microedition.lcdui.Graphics;

public final class RoundedFrame extends Background {
	public RoundedFrame(Background base) {
		super(null);
	}

	public final void paintFrame(Graphics graphics, int x, int y, int width,
			int height, int progress,
			boolean focused) {
		super.paintFrame(graphics, x, y, width, height, progress,
				focused);
		if (!focused) {
			return;
		} else {
			// Rows are 3 + (height - 6) + 3, so the box is 2 px shorter than the area. For
			// example, 20 px gives 18 rows and the triangle at y + 8.
			height -= 2;

			graphics.setColor(0x00FFFFFF);
			graphics.drawLine(x + 3, y, x + width - 4, y++);
			graphics.drawLine(x + 1, y, x + width - 2, y++);
			graphics.drawLine(x + 1, y, x + width - 2, y++);
			graphics.fillRect(x, y, width, height - 6);
			y += height - 6;
			graphics.drawLine(x + 1, y, x + width - 2, y++);
			graphics.drawLine(x + 1, y, x + width - 2, y++);
			graphics.drawLine(x + 3, y, x + width - 4, y++);

			int triX = x + (width - 6);
			int triY = y - 1 - (height/2) ;
			Draw.drawTriangle(graphics, triX, triY,  height / 3, 8,  0x002F85CC);
			return;
		}
	}
}
