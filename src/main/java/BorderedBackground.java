/*
 * Paints a background as an optional full fill plus coloured edge strips, chosen by bits in
 * edgeMask and coloured from stripeColors in order. The last colour fills the whole area when
 * there is no fallback, and getKind defers to the fallback when one exists.
 */
import javax.microedition.lcdui.Graphics;

public final class BorderedBackground extends Background {

    private int[] stripeColors = null;
    private int[] unusedColors = null;
    private int edgeMask = 0;
    private int edgeWidth = 0;

    public BorderedBackground(Background fallback, int[] colors, int edges, int width) {
        super(fallback);
        edgeMask = edges;
        edgeWidth = width;
        // An empty colours array is replaced by a one-element array holding 16711935; any
        // non-empty array is kept as given.
        if (1 <= colors.length) {
            stripeColors = colors;
        } else {
            stripeColors = new int[1];
            int copyLen = 0;
            for (int i = 0; i < colors.length; i++) {
                stripeColors[i] = colors[i];
                copyLen++;
            }
            for (int i = copyLen; i < stripeColors.length; i++) {
                stripeColors[i] = 16711935;
            }
        }
    }

    public final int getKind() {
        if (fallback != null) {
            return fallback.getKind();
        }
        return 2;
    }

    public final void paintFrame(Graphics g, int x, int y, int width, int height, int progress, boolean focused) {
        super.paintFrame(g, x, y, width, height, progress, focused);
        if (fallback == null) {
            if (stripeColors[stripeColors.length - 1] >= 0) {
                g.setColor(stripeColors[stripeColors.length - 1]);
                g.fillRect(x, y, width, height);
            }
        }
        int clrUsed = 0;
        boolean top = false;
        boolean bottom = false;
        // Edges are drawn in the order top (16), bottom (32), left (4), right (8). Each drawn edge
        // takes the next colour, and a negative colour skips that edge without using up its slot.
        if (((edgeMask & Graphics.TOP) != 0) && (stripeColors[0] >= 0)) {
            clrUsed++;
            g.setColor(stripeColors[0]);
            g.fillRect(x, y, width, edgeWidth);
            top = true;
        }
        if (((edgeMask & Graphics.BOTTOM) != 0) && (stripeColors[clrUsed] >= 0)) {
            g.setColor(stripeColors[clrUsed++]);
            g.fillRect(x, y + (height - edgeWidth), width, edgeWidth);
            bottom = true;
        }
        if (((edgeMask & Graphics.LEFT) != 0) && (stripeColors[clrUsed] >= 0)) {
            g.setColor(stripeColors[clrUsed++]);
            // When a top or bottom strip exists, the side is drawn as one-pixel columns that
            // shorten by one per step, leaving a diagonal corner. Example with top only and
            // edgeWidth 3: columns start at y+1, y+2 and y+3 with heights height-1, height-2 and
            // height-3.
            if (top || bottom) {
                for (int row = 0; row < edgeWidth; row++) {
                    g.fillRect(x + row, y + row * (top ? 1 : 0) + (top ? 1 : 0), 1, height - row * ((bottom ? 1 : 0) + (top ? 1 : 0)) - 1);
                }
            } else {
                g.fillRect(x, y, edgeWidth, height);
            }
        }
        if (((edgeMask & Graphics.RIGHT) != 0) && (stripeColors[clrUsed] >= 0)) {
            g.setColor(stripeColors[clrUsed]);
            if (top || bottom) {
                for (int col = 0; col < edgeWidth; col++) {
                    g.fillRect(x + width - col - 1, y + col * (top ? 1 : 0), 1, height - col * ((bottom ? 1 : 0) + (top ? 1 : 0)) - (bottom ? 1 : 0));
                }
            } else {
                g.fillRect(x + width - edgeWidth, y, edgeWidth, height);
            }
        }
    }
}
