import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Widget holding items laid out in its viewport, with one focused item and a listener.
 */
public class Container extends Widget {
	public Vector items = new Vector();
	public int focusIndex = -1;
	public Rect viewport = new Rect();
	public Listener listener = null;
	public boolean dirty = false;

	public Container(int id, int type) {
		super(id, type);
	}

	public void add(Widget w) {
		items.addElement(w);
	}

	public Widget getItem(int index) {
		return (Widget) items.elementAt(index);
	}

	public void layoutItems(int width, int height) {
		super.layoutItems(width, height);
		// A fresh rect each time, because subclasses shrink the viewport after this.
		viewport = new Rect(area);
	}

	/**
	 * Paints the items only, each translated to its place in the viewport and clipped to it; the
	 * clip is restored afterwards.
	 */
	public void paint(Graphics g) {
		Rect clip = Rect.fromClip(g);
		for (int i = 0; i < items.size(); i++) {
			Widget item = getItem(i);
			int dx = viewport.x + item.bounds.x;
			int dy = viewport.y + item.bounds.y;
			if (viewport.clipTo(g, null, true)) {
				g.translate(dx, dy);
				if (new Rect(0, 0, item.bounds.width, item.bounds.height).clipTo(g, null, true)) {
					item.paint(g);
				}
				g.translate(-dx, -dy);
			}
			clip.setClip(g);
			item.requestRepaint(0);
		}
	}

	/**
	 * Index of the first focusable item after the focused one, or -1.
	 */
	public int nextFocusable(int unused) {
		for (int i = focusIndex + 1; i < items.size(); i++) {
			if (getItem(i).isFocusable()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the last focusable item before the focused one, or -1.
	 */
	public int prevFocusable(int unused) {
		int start = (focusIndex == -1) ? items.size() : focusIndex;
		for (int i = start - 1; i >= 0; i--) {
			if (getItem(i).isFocusable()) {
				return i;
			}
		}
		return -1;
	}

	public void setFocus(int index) {
		if (focusIndex != -1) {
			getItem(focusIndex).setSelected(false);
		}
		focusIndex = index;
		getItem(index).setSelected(true);
		requestRepaint(3);
	}

	public void tick(long gameTime, long rawTime) {
	}

	public boolean dispatchCommand(Widget w) {
		if (listener != null) {
			listener.handleCommand(w);
			return true;
		}
		return false;
	}
}
