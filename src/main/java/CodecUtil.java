/**
 * Util class takes care for coding input and output.
 */

public final class CodecUtil {

    /**
     * Calculate crc32 code for array of bytes.
     *
     * @param bytes source buffer
     * @param offset start of data
     * @param length length of data
     * @return crc32 value
     */

    public static final int crc32(byte[] bytes, int offset, int length) {
	// Starts from all ones and inverts at the end, the reflected CRC-32 convention with polynomial
	// 0xedb88320; an empty range returns 0.
	int crc = 0xffffffff;
	for (int i = 0; i < length; i++) {
	    int octet = bytes[offset + i] & 0xff;

	    int term = (crc ^ octet) & 0xff;

	    for (int bit = 0; bit < 8; bit++) {
		if ((term&1) != 0) {
		    term = (term >>> 1) ^ 0xedb88320;
		} else {
		    term = term >>> 1;
		}
	    }

	    // Unsigned shift keeps the high byte clear before the table-free term is xored in.
	    crc = (crc >>> 8) ^ term;
	}

	return ~crc;
    }

    /**
     * Decode *URL encoded* string.
     *
     * @param str source string
     * @return decoded string value
     */

    public static String urlDecode(String str) {
	StringBuffer decoded = new StringBuffer(str.length());

	for (int i=0; i < str.length(); i++) {
	    switch (str.charAt(i)) {
	    case '+':
		decoded.append(' ');
		break;
	    case '%':
		// A '%' needs two following characters; "%4" at the end throws rather than reading past
		// the string.
		if (i < str.length()-2) {
		    // Each escape becomes one char, so multibyte UTF-8 sequences decode as separate chars.
		    decoded.append((char)Integer.parseInt(str.substring(i+1, i+2+1), 16));
    	    	    i += 2;
    	        } else {
    		    throw new IllegalArgumentException("input string not valid URL encoded");
    	        }
		break;
	    default:
		decoded.append(str.charAt(i));
		break;
	    }
	}

	return decoded.toString();
    }


}
