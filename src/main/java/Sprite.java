import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one image, drawn at the sprite position. Frames come either from a grid of equal
 * cells, numbered row-major, or from a frame table (.ssd): a u16 frame count, then per frame the
 * s16 values x, y, w, h, offX, offY (source rect in the image and draw offset). getWidth and
 * getHeight give the size of the current frame.
 */
public class Sprite extends Bounds {

	private Image image;
	private int frame;
	private int cols;
	private int[] table;

	public Sprite(Image image, int frameW, int frameH) {
		this.image = image;
		width = frameW;
		height = frameH;
		cols = image.getWidth() / frameW;
	}

	public Sprite(Image image, InputStream in) throws IOException {
		this.image = image;
		DataInputStream dis = new DataInputStream(in);
		int count = dis.readUnsignedShort();
		table = new int[count * 6];
		for (int i = 0; i < table.length; i++) {
			table[i] = dis.readShort();
		}
		dis.close();
		setFrame(0);
	}

	public final void setFrame(int f) {
		frame = f;
		if (table != null) {
			width = table[f * 6 + 2];
			height = table[f * 6 + 3];
		}
	}

	public final int getFrameWidth() {
		return width;
	}

	public final int getOffsetX() {
		return table == null ? 0 : table[frame * 6 + 4];
	}

	public final int getOffsetY() {
		return table == null ? 0 : table[frame * 6 + 5];
	}

	public final void paint(Graphics g) {
		if (table == null) {
			Draw.drawRegion(g, image, (frame % cols) * width, (frame / cols) * height, width, height,
					x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			int i = frame * 6;
			Draw.drawRegion(g, image, table[i], table[i + 1], width, height,
					x + table[i + 4], y + table[i + 5], Graphics.TOP | Graphics.LEFT);
		}
	}
}
