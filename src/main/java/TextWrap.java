import java.util.Vector;

/**
 * Splits a text into lines no wider than p[2], breaking at '\n' and spaces and cutting words that
 * do not fit on a line. Always returns at least one line.
 */
public final class TextWrap {

	public static String[] wrap(AppContext font, String text, int[] p, int k) {
		Vector lines = new Vector();
		int lineStart = 0;
		int lastSpace = -1;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(lineStart, i));
				lineStart = i + 1;
				lastSpace = -1;
				lineWidth = 0;
				continue;
			}
			lineWidth += font.charWidth(c);
			if (lineWidth > p[2] && i > lineStart) {
				if (lastSpace > lineStart) {
					lines.addElement(text.substring(lineStart, lastSpace));
					lineStart = lastSpace + 1;
				} else {
					lines.addElement(text.substring(lineStart, i));
					lineStart = i;
				}
				lastSpace = -1;
				lineWidth = font.measureText(text.substring(lineStart, i + 1));
			}
			if (c == ' ') {
				lastSpace = i;
			}
		}
		lines.addElement(text.substring(lineStart));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
