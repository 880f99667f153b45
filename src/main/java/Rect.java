import javax.microedition.lcdui.Graphics;

/**
 * Rect class - class for holding the rectangle coordinates. Some math
 * functionality exist as some of program part needs that.
 */
public final class Rect {

    /**
     * x coordinate.
     */
    public int x = 0;

    /**
     * y coordinate.
     */
    public int y = 0;

    /**
     * Width.
     */
    public int width = 0;

    /**
     * Height.
     */
    public int height = 0;


    public Rect() { }

    public Rect(final int x, final int y, final int width, final int height) {
	// Negative sizes are normalised: Rect(10, 0, -4, 2) becomes x=6, width=4, so width and height
	// are never negative here.
	if (width > 0) {
    	    this.x = x;
    	    this.width = width;
	} else {
    	    this.x = x + width;
    	    this.width = -width;
	}

	if (height > 0) {
    	    this.y = y;
    	    this.height = height;
	} else {
    	    this.y = y + height;
    	    this.height = -height;
	}
    }

    public Rect(final Rect r) {
	this(r.x, r.y, r.width, r.height);
    }


    /**
     * Check if rectangle intersects with another.
     *
     * @param x x position
     * @param y y position
     * @param width width
     * @param height height
     * @param relative relative to this rect
     * @return true if intersection exist
     */

    public final boolean intersects(final int x, final int y,
				    final int width, final int height,
				    final boolean relative) {		
	// With relative false, this rect is treated as if placed at the origin, so the arguments are
	// taken in its local space.
	if ((relative && (this.x < x + width && this.x + this.width > x &&
			  this.y < y + height && this.y + this.height > y)) ||
	    (!relative && (0 < x + width && 0 + this.width > x &&
			   0 < y + height && 0 + this.height > y))) {
	    return true;
	}

	return false;
    }

    /**
     * Check if rectangle intersects with another.
     *
     * @param rect rectangle coordinate
     * @param relative relative to this rect
     * @return true if intersection exist
     */

    public final boolean intersects(final Rect rect, final boolean relative) {
	return intersects(rect.x, rect.y, rect.width, rect.height, relative);
    }


    /**
     * Calculate intersection rect from given coordinates.
     *
     * @param x x position
     * @param y y position
     * @param width width
     * @param height height
     * @param relative relative to this rect
     * @return intersection rectangle
     */

    public final Rect intersection(final int x, final int y,
                                   final int width, final int height,
				   final boolean relative) {
	// In non-relative mode the result is in local coordinates of this rect with its origin at 0,0.
	final int x1 = relative ? this.x : 0;
	final int y1 = relative ? this.y : 0;
	int x2 = x;
	int y2 = y;
	int w = 0;
	int h = 0;

	// Left and top edges.

	if (x2 < x1) {
    	    x2 = x1;
	}

	if (y2 < y1) {
    	    y2 = y1;
	}

	// Now compute the visible width and height.

	if (x1 + this.width < x + width) {
    	    w = x1 + this.width - x2;
	} else {
    	    w = x + width - x2;
	}

	if (y1 + this.height < y + height) {
    	    h = y1 + this.height - y2;
	} else {
    	    h = y + height - y2;
	}

	// Touching or disjoint rects give no intersection and return null, so callers must check.
	if (w > 0 && h > 0) {
    	    return new Rect(x2, y2, w, h);
	} else {
    	    return null;
	}
    }

    /**
     * Calculate intersection rect from given rect.
     *
     * @param rect rectangle coordinates
     * @param relative relative to this rect
     * @return intersection rectangle
     */

    public final Rect intersection(final Rect rect, final boolean relative) {
	return intersection(rect.x, rect.y, rect.width, rect.height, relative);
    }


    /**
     * Check if rectangle contains given coordinates.
     *
     * @param x x position
     * @param y y position
     * @param width width
     * @param height height
     * @param relative relative to this rect
     * @return true if this rect contains given coordinates
     */

    public final boolean contains(final int x, final int y,
				  final int width, final int height,
				  final boolean relative) {
	// Edges may coincide; a rect equal to this one counts as contained.
	if ((relative && (this.x <= x && this.x + this.width >= x + width &&
			  this.y <= y && this.y + this.height >= y + height)) ||
	    (!relative && (0 <= x && 0 + this.width >= x + width &&
			   0 <= y && 0 + this.height >= y + height))) {
	    return true;
	}

	return false;
    }


    /**
     * Get rect from graphics clip.
     *
     * @param gr graphics context
     * @return clip in rect
     */

    public final static Rect fromClip(final Graphics gr) {
	return new Rect(gr.getClipX(), gr.getClipY(),
			gr.getClipWidth(), gr.getClipHeight());
    }

    /**
     * Set clip from rect to graphics
     *
     * @param gr graphics context
     */

    public final void setClip(final Graphics gr) {
	gr.setClip(x, y, width, height);
    }


    /**
     * Set clip toi graphics clip.
     *
     * @param gr grahics context
     * @param clip offset clip or NULL if graphics clip
     * @param relative relative to clip
     * @return false is no intersection between two rectangles
     */

    public final boolean clipTo(final Graphics gr, final Rect clip,
				final boolean relative) {
	int clipX = 0;
	int clipY = 0;
	int clipW = 0;
	int clipH = 0;

	// A null clip means clip against whatever clip the graphics context already holds.
	if (clip != null) {
    	    clipX = clip.x;
    	    clipY = clip.y;
    	    clipW = clip.width;
    	    clipH = clip.height;
	} else {
    	    clipX = gr.getClipX();
    	    clipY = gr.getClipY();
    	    clipW = gr.getClipWidth();
    	    clipH = gr.getClipHeight();
	}
	
	int x = this.x;
	int y = this.y;
	int w = 0;
	int h = 0;

	// Left and top edges.

	if (x < clipX) {
    	    x = clipX;
	}

	if (y < clipY) {
    	    y = clipY;
	}

	// Now compute the visible width and height.

	if (this.x + this.width < clipX + clipW) {
    	    w = this.x + this.width - x;
	} else {
    	    w = clipX + clipW - x;
	}

	if (this.y + this.height < clipY + clipH) {
    	    h = this.y + this.height - y;
	} else {
    	    h = clipY + clipH - y;
	}

	// The graphics clip is left unchanged when there is no overlap.
	if (w > 0 && h > 0) {
    	    gr.setClip(x, y, w, h);
	    return true;
	} else {
    	    return false;
	}
    }


}
