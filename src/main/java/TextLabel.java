/*
 * Shows text wrapped to a width. layoutItems must run before paint, because it builds lines,
 * area, textX and the anchor that paint uses. Focus changes pick state 2 or 3 by background
 * kind, and each draw resets the state to 0.
 */
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {

    private String text = null;
    private String[] lines = null;
    private int textX = 0;
    public AppContext font = null;
    private int alignment = 0;
    public boolean autoSize = false;

    public TextLabel(int id, int type, String text, AppContext font, int alignment) {
        super(id, type);
        this.text = text;
        if (this.text == null) {
            // Null text is rejected at construction, since layoutText always wraps it.
            throw new NullPointerException("Text == null");
        }
        this.font = font;
        this.alignment = alignment;
    }

    public final void setSelected(boolean focused) {
        super.setSelected(focused);
        if (hasFocus) {
            if (background != null && background.getKind() == 2) {
                requestRepaint(2);
            } else {
                requestRepaint(3);
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (area.clipTo(g, null, true)) {
            // The first baseline is padding.top plus the font ascent, and each later line moves
            // down by the font height.
            int posY = padding.top + font.ascent();
            for (int i = 0; i < lines.length; i++) {
                font.drawString(g, lines[i], textX, posY, alignment, hasFocus ? 1 : 0);
                posY += font.getFontHeight();
            }
        }
        requestRepaint(0);
    }

    public void layoutItems(int width, int height) {
        lines = TextWrap.wrap(font, text, new int[]{0, 0, width - padding.left - padding.right, 0, 0}, 0);
        bounds.width = width;
        bounds.height = lines.length * font.getFontHeight() +  font.ascent() - font.descent() + padding.top + padding.bottom;
        area = padding.inset(0, 0, bounds.width, bounds.height);
        // The standard anchors TOP|LEFT (20), TOP|HCENTER (17) and TOP|RIGHT (24) keep their
        // horizontal bit, so calling layoutItems again picks the same branch.
        if ((alignment & Graphics.LEFT) != 0) {
            textX = area.x;
            alignment = Graphics.TOP | Graphics.LEFT;
        } else if ((alignment & Graphics.HCENTER) != 0) {
            textX = area.x + (area.width / 2);
            alignment = Graphics.TOP | Graphics.HCENTER;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            textX = area.x + area.width - 1;
            alignment = Graphics.TOP | Graphics.RIGHT;
        }
    }
}
