/*
 * Loads images through one shared cache, where a plain image and its highlighted variant sit under
 * separate keys and are released together. Backgrounds bypass the cache, so each call decodes the
 * file again. The metric fields stay 0 until Bootstrap writes them, and the getters only read them
 * back.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shared game state: images cached by id (/img/<id>.png, highlighted variant /img/<id>a.png,
 * board backgrounds /img/bg<n>.png), the screen metrics set by Bootstrap, and the level list in
 * play.
 */
public final class GameUtil {

	static int offsetX;
	static int offsetY;
	static int leftMargin;
	static int topMargin;
	public static int screenWidth;
	static int screenHeight;
	static int hudLeft;
	static int hudTop;
	public static int hudItemHeight;
	static int leftX;
	static int baseY;
	public static int boardX;
	public static int boardY;
	public static DataTable levels;
	public static int selectedPack;
	public static int sessionCount;
	public static int sessionState;

	public static Image loadImage(int id) {
		return load(id, "/img/" + id + ".png");
	}

	public static Image loadImageAlt(int id) {
		// The key -1-id keeps a variant apart from the plain images: for any id from 0 up it is
		// negative, so id 0 maps to -1 and id 5 to -6.
		return load(-1 - id, "/img/" + id + "a.png");
	}

	private static Image load(int key, String name) {
		Image img = ImageCache.get(key);
		// A failed load returns null and caches nothing, so the next call tries the file again.
		if (img == null) {
			try {
				img = Image.createImage(name);
			} catch (IOException e) {
				return null;
			}
			ImageCache.put(key, img);
		}
		return img;
	}

	public static Image loadBackground(int n) {
		try {
			return Image.createImage("/img/bg" + n + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static void releaseImage(int id) {
		ImageCache.remove(id);
		ImageCache.remove(-1 - id);
	}

	public static int getOffsetX() {
		return offsetX;
	}

	public static int getOffsetY() {
		return offsetY;
	}

	public static int getLeftMargin() {
		return leftMargin;
	}

	public static int getTopMargin() {
		return topMargin;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static int getHudLeft() {
		return hudLeft;
	}

	public static int getHudTop() {
		return hudTop;
	}

	public static int getLeftX() {
		return leftX;
	}

	public static int getBaseY() {
		return baseY;
	}

	public static Padding getPadding() {
		return Widget.defaultPadding;
	}

	/** Text renderer; id 0 is the default font. */
	public static AppContext createContext(int id) {
		// The id is ignored, and each call builds a new renderer.
		return new AppContext(Font.getDefaultFont());
	}
}
