import java.util.Vector;

/**
 * Splits a text into lines no wider than p[2], breaking at '\n' and spaces and cutting words that
 * do not fit on a line. Always returns at least one line.
 */
public final class TextWrap {

	public static String[] wrap(AppContext font, String text, int[] p, int k) {
		Vector lines = new Vector();
		int s = 0;
		int sp = -1;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(s, i));
				s = i + 1;
				sp = -1;
				w = 0;
				continue;
			}
			w += font.charWidth(c);
			if (w > p[2] && i > s) {
				if (sp > s) {
					lines.addElement(text.substring(s, sp));
					s = sp + 1;
				} else {
					lines.addElement(text.substring(s, i));
					s = i;
				}
				sp = -1;
				w = font.measureText(text.substring(s, i + 1));
			}
			if (c == ' ') {
				sp = i;
			}
		}
		lines.addElement(text.substring(s));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
