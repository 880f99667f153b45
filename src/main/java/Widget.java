import javax.microedition.lcdui.Graphics;

/**
 * Base of every form item: bounds is the outer rect in the parent's viewport, area the content
 * rect in local coordinates. Repaint states: 0 clean, 2 repaint itself, 3 repaint the parent
 * behind it too.
 */
public class Widget {
	public static Padding defaultPadding = new Padding();
	public int id;
	public int type;
	public int layoutMode = 0;
	public boolean focusable = false;
	public Rect bounds = new Rect();
	public Rect area = new Rect();
	public Padding padding = defaultPadding;
	public Background background = null;
	public boolean hasFocus = false;
	private int pendingState = 0;

	public Widget(int id, int type) {
		this.id = id;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setLocation(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}

	public void layoutItems(int width, int height) {
		bounds.width = width;
		bounds.height = height;
		area = padding.inset(0, 0, width, height);
	}

	/**
	 * Paints in local coordinates; the parent translates and clips.
	 */
	public void paint(Graphics g) {
		if (background != null) {
			background.paintFrame(g, 0, 0, bounds.width, bounds.height, 0, hasFocus);
		}
	}

	public void setSelected(boolean selected) {
		hasFocus = selected;
	}

	/**
	 * Returns 0 when the key is consumed, 1 when it is not handled.
	 */
	public int handleKeyEvent(int keyBits, int keyCode) {
		return 1;
	}

	/**
	 * 0 clears the pending state; any other state only raises it.
	 */
	public void requestRepaint(int state) {
		if (state == 0 || state > pendingState) {
			pendingState = state;
		}
	}

	public int getPendingState() {
		return pendingState;
	}
}
