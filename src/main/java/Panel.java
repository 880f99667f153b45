/*
 * Abstract base for panels: layout records the given width and height in the shared bounds rect,
 * which subclass paint methods then read.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base panel class for all panels.
 */

public abstract class Panel {
    public Rect bounds = new Rect();

    private Listener owner;

    public Panel(Listener owner) {
	new Rect();
	new Rect();
	new Rect();
	new Rect();
	new Rect();
	this.owner = owner;
    }

    public abstract void paint(Graphics gr, int offsetY);

    /**
     * dx and dy are ignored here; each call changes and returns the same bounds object rather than
     * a new one.
     */
    public Rect layout(int width, int height, int dx, int dy) {
	bounds.width = width;
	bounds.height = height;

	return bounds;
    }


}
