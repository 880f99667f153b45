/**
 * One level of a pack: game type, grid size, the level bytes, and the statistic flags (1 attempted,
 * 2 solved, 4 no assists).
 */
public class LevelEntry {

	int type;
	int width;
	int height;
	byte[] data;
	int flags;

	public final void markAttempted() {
		flags |= 1;
	}

	public final void markSolved() {
		flags |= 2;
	}

	public final void markUnaided() {
		flags |= 4;
	}
}
