/*
 * Keeps decoded images in one static Hashtable under boxed int keys, shared by all callers, until
 * they are removed or clear() runs.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The id to Image table behind GameUtil's image loading.
 */
public final class ImageCache {

	private static Hashtable images = new Hashtable();

	static Image get(int key) {
		return (Image) images.get(new Integer(key));
	}

	static void put(int key, Image img) {
		images.put(new Integer(key), img);
	}

	static void remove(int key) {
		images.remove(new Integer(key));
	}

	public static void clear() {
		images.clear();
	}
}
