/*
 * Fills a rectangle by repeating the image region clipRect, which covers the whole image. Tiles
 * are aligned to the screen origin, not to x and y, so neighbouring areas join without seams.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBackground extends Background {

    private Image image = null;
    private Rect clipRect = null;

    public TiledBackground(Background fallback, Image image, Rect bounds) {
        super(null);
        this.image = image;
        clipRect = null;
        if (clipRect == null) {
            clipRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        }
        clipRect = clipRect.intersection(0, 0, image.getWidth(), image.getHeight(), true);
    }

    public final int getKind() {
        return 2;
    }

    public final void paintFrame(Graphics g, int x, int y, int width, int height, int progress, boolean focused) {
        // Rounds up: with a tile width of 16, a width of 40 needs 3 tiles.
        int tilesX = (width % clipRect.width != 0) ? (width / clipRect.width + 1) : (width / clipRect.width);
        int tilesY = (height % clipRect.height != 0) ? (height / clipRect.height + 1) : (height / clipRect.height);
        // Phase of the absolute screen position within a tile, made 0 or negative. Java's % keeps
        // the sign, so -5 stays -5, while 5 becomes 5-16 = -11. One more tile is added if the
        // shift leaves the far end short.
        int offsetX = -x - g.getTranslateX();
        int offsetY = -y - g.getTranslateY();
        if (offsetX != 0) {
            offsetX %= clipRect.width;
            if (offsetX > 0) {
                offsetX -= clipRect.width;
            }
            if ((offsetX + tilesX * clipRect.width) < width) {
                tilesX++;
            }
        }
        if (offsetY != 0) {
            offsetY %= clipRect.height;
            if (offsetY > 0) {
                offsetY -= clipRect.height;
            }
            if ((offsetY + tilesY * clipRect.height) < height) {
                tilesY++;
            }
        }
        for (int row = 0, srcY = 0, dstY = 0, dstH = 0; row < tilesY; row++) {
            srcY = clipRect.y;
            dstH = clipRect.height;
            dstY = y + clipRect.height * row + offsetY;
            // The first tile starts -offset pixels into the image, and the last is cut to what
            // remains. Example: width 40, tile 16, offset -5 gives widths 11, 16 and 13.
            if (row == 0) {
                srcY -= offsetY;
                dstH += offsetY;
                dstY -= offsetY;
            }
            if (row == tilesY - 1) {
                dstH = height - (dstY - y);
            }
            for (int col = 0, srcX = 0, dstX = 0, dstW = 0; col < tilesX; col++) {
                srcX = clipRect.x;
                dstW = clipRect.width;
                dstX = x + clipRect.width * col + offsetX;
                if (col == 0) {
                    srcX -= offsetX;
                    dstW += offsetX;
                    dstX -= offsetX;
                }
                if (col == tilesX - 1) {
                    dstW = width - (dstX - x);
                }
                Draw.drawRegion(g, image, srcX, srcY, dstW, dstH, dstX, dstY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
