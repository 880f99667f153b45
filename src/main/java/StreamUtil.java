import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers that read or skip an exact number of bytes; running out of data throws
 * EOFException.
 */
public final class StreamUtil {

	public static void readFully(InputStream in, byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				throw new EOFException();
			}
			n += r;
		}
	}

	public static void skip(InputStream in, long n) throws IOException {
		while (n > 0) {
			long s = in.skip(n);
			if (s <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				s = 1;
			}
			n -= s;
		}
	}
}
