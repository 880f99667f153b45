import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each puzzle type played from its real level pack to the end through GameScreen's keys. */
public class PlayTest {

	@BeforeClass
	public static void up() throws Exception {
		Phone.start();
	}

	/** The level's cells: given (bit 0x40) and solution, in the format of the type's board. */
	static byte[] cells(int type, int level) {
		byte[] d = ((DataTable) LevelRegistry.allLevels.elementAt(type)).getEntry(level).data;
		LevelEntry e = ((DataTable) LevelRegistry.allLevels.elementAt(type)).getEntry(level);
		int n = e.width * e.height;
		byte[] c = new byte[n];
		System.arraycopy(d, type == 7 ? 1 + d[0] : 0, c, 0, n);
		return c;
	}

	/** Moves the cursor by arrow keys to (r, c); rows and columns are cycled by the wrapping moves. */
	static void go(byte[] cells, int w, int r, int c) throws Exception {
		BoardBase b = Phone.board();
		for (int i = 0, down = 0; i < 400 && (b.cursorRow != r || b.cursorCol != c); i++) {
			int base = cells[b.cursorRow * w + c] & ~0x40;
			boolean right = b.cursorRow == r || (b.cursorCol != c && base < 10 && down < 12);
			down = right ? 0 : down + 1;
			Phone.press(Phone.code(right ? Canvas.RIGHT : Canvas.DOWN));
		}
		assertEquals(r * w + c, b.cursorRow * w + b.cursorCol);
	}

	/** Enters every missing solution of the level: a held digit, or FIRE to fill on type 8. */
	static void solve(int type, int level) throws Exception {
		byte[] c = cells(type, level);
		int w = ((DataTable) LevelRegistry.allLevels.elementAt(type)).getEntry(level).width;
		for (int i = 0; i < c.length; i++) {
			if ((c[i] & 0x40) == 0 && c[i] > 0 && c[i] < 10) {
				go(c, w, i / w, i % w);
				if (type == 8) {
					Phone.press(-5);
				} else {
					Phone.hold(Canvas.KEY_NUM0 + c[i]);
				}
			}
		}
	}

	@Test
	public void everyTypePlaysToTheEndAndIsRecorded() throws Exception {
		for (int t = 0; t < 9; t++) {
			Phone.play(t, 0);
			assertEquals(t, Phone.game().gameType);
			solve(t, 0);
			assertTrue("type " + t + " complete", Phone.board().complete || Phone.phase() > 2);
			Phone.until(() -> Phone.form() != null && Phone.form().getType() == 8);
			assertEquals("type " + t + " flags", 7, Phone.stats()[t][0]);
			assertEquals(7, ((DataTable) LevelRegistry.allLevels.elementAt(t)).getEntry(0).flags);
		}
	}

	/** A reveal and a clock past 20 minutes leave only "attempted"; the other entries are copied. */
	@Test
	public void statisticsFlagsFollowClockAndAssists() throws Exception {
		int[][] before = Phone.stats();
		Phone.play(1, 1);
		Phone.frame(1200001);
		byte[] c = cells(1, 1);
		int i = 0;
		while ((c[i] & 0x40) != 0) {
			i++;
		}
		go(c, 6, i / 6, i % 6);
		Phone.press(-6);
		assertEquals(1, ((BitUtil) Phone.get(Phone.game(), "gameBoard")).revealCount);
		solve(1, 1);
		Phone.until(() -> Phone.form() != null && Phone.form().getType() == 8);
		int[][] after = Phone.stats();
		before[1][1] |= 1;
		for (int k = 0; k < 9; k++) {
			org.junit.Assert.assertArrayEquals(before[k], after[k]);
		}
	}
}
