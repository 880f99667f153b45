import java.util.Random;

/**
 * One shared random source.
 */
public final class RandomUtil {

	private static Random random = new Random();

	/** A value in [0, n). */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}
}
