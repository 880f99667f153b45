/**
 * Holds four margins that the four-argument constructor makes non-negative; that constructor takes
 * top, bottom, left, right in that order. inset returns a Rect at (left, top) shrunk by both
 * margins, so width 100 with margins 5 and 3 gives 92.
 */
public final class Padding {
	public int left = 0;

	public int right = 0;

	public int top = 0;

	public int bottom = 0;

	public Padding() {
	}

	public Padding(int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
		this.left = leftOffset;
		this.right = rightOffset;
		this.top = topOffset;
		this.bottom = bottomOffset;
		if (this.left < 0) {
			this.left = -this.left;
		}

		if (this.right < 0) {
			this.right = -this.right;
		}

		if (this.top < 0) {
			this.top = -this.top;
		}

		if (this.bottom < 0) {
			this.bottom = -this.bottom;
		}

	}

	public final Rect inset(int x, int y, int width, int height) {
		return new Rect(0 + this.left, 0 + this.top, width - this.left - this.right, height - this.top - this.bottom);
	}
}
