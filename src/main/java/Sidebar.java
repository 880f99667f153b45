import javax.microedition.lcdui.Graphics;

/**
 * Sidebar panel, paint sidebar background from top (eq. bottom) to bottom edges.
 */

public final class Sidebar extends Panel {

    protected Sidebar(Listener owner) {
	super(owner);
    }

    /**
     * Paints the sidebar on screen.
     *
     * @param gr graphic context
     * @param offsetY y offset
     */

    public final void paint(Graphics gr, int offsetY) {
	// Draws a top strip 16 high and a strip 32 high starting one pixel above offsetY, both a third
	// of the width wide from the middle.
	Draw.fillRect(gr, bounds.width/2, 0, bounds.width/3, 16, 0xffffff);
        Draw.fillRect(gr, bounds.width/2, offsetY-1, bounds.width/3, 32, 0xffffff);
    }

    public final Rect layout(int width, int height, int dx, int dy) {
	super.layout(width, height, dx, dy);

	// Width is forced to 15 whatever was passed; the rects built next are discarded.
	bounds.width = 15;
	new Rect(0, 0, 15, 10);
	new Rect(0, bounds.height-10, 15, 10);

	return bounds;
    }


}
