import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Basic image control class.
 */

public final class ImageBox extends Widget {
    private Rect destRect;
    private Rect srcRect;
    private Rect spare;
    private Rect pad;
    private int align = 0;
    private Image image = null;


    public ImageBox(final int width, final int height,
                    final Image image, final Rect rect, int align) {
        super(-1, -1);

        this.destRect = null;
        this.srcRect = null;
        this.spare = null;
        this.pad = null;

	this.image = image;
	this.align = align;

	// The given rect is clipped to the image bounds to form the source area.
	srcRect = rect.intersection(new Rect(0, 0, image.getWidth(), image.getHeight()),
	                            true);

        // If rect does not intersect the image use the full image.

        if (srcRect == null)
	    srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
    }

    public final void setSelected(final boolean active) {
	super.setSelected(active);

	// Uses hasFocus rather than the active argument to request a repaint.
	if (hasFocus)
	    requestRepaint(2);
    }

    public final void paint(final Graphics gr) {
	super.paint(gr);
	
	// Clips to area in the current clip; nothing is drawn when they do not overlap.
	if (area.clipTo(gr, null, true)) {
	    Draw.drawRegion(gr, image, srcRect.x, srcRect.y, srcRect.width, srcRect.height,
                           destRect.x, destRect.y, Graphics.TOP|Graphics.LEFT);
	}
    }

    public final void layoutItems(final int width, final int height) {
	// layoutItems must run before paint, since destRect stays null until it does.
	destRect = new Rect(srcRect);
        int padw = padding.left + padding.right;
        int padh = padding.top + padding.bottom;
        int adjw = padw + destRect.width;
        int adjh = padh + destRect.height;
        
        // Borders and padding are included in every size you pass in.

        if (adjw >= width && width != 0)
            bounds.width = width;
        else
            bounds.width = adjw;

	if (adjh >= height && height != 0)
            bounds.height = height;
        else
            bounds.height = adjh;

        // Calculate padding and apply child alignment. 

        area = padding.inset(0, 0, bounds.width, bounds.height);

	// Apply alignment requests.

	if (align == 0)			// Default align is Graphics.LEFT.
	    destRect.x = padding.left;
	else if ((align&Graphics.LEFT) != 0)
	    destRect.x = padding.left;
	else if ((align&Graphics.HCENTER) != 0)
	    destRect.x = (bounds.width-destRect.width)/2;
	else if ((align&Graphics.RIGHT) != 0)
	    destRect.x = bounds.width-padding.right-destRect.width;

	if (align == 0)			// Default align is Graphics.TOP.
	    destRect.y = padding.top;
	else if ((align&Graphics.TOP) != 0)
	    destRect.y = padding.top;
	else if ((align&Graphics.VCENTER) != 0)
	    destRect.y = (bounds.height-destRect.height)/2;
	else if ((align&Graphics.BOTTOM) != 0)
	    destRect.y = bounds.height-padding.bottom-destRect.height;
    }

}
