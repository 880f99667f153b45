import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The boards' own rules: conflicts, completion, reveal, undo; and the record store they save to. */
public class BoardRulesTest {
	static AppContext ctx;

	@BeforeClass
	public static void up() throws Exception {
		Phone.start();
		ctx = GameUtil.createContext(0);
		GameScreen.ready = false;
	}

	/** A solved n x n grid with blocks bw wide and bh tall; cells in keep are givens. */
	static byte[] grid(int n, int bw, int bh, int keep) {
		byte[] d = new byte[n * n];
		for (int r = 0; r < n; r++) {
			for (int c = 0; c < n; c++) {
				d[r * n + c] = (byte) ((bw * (r % bh) + r / bh + c) % n + 1 | (r * n + c < keep ? 0x40 : 0));
			}
		}
		return d;
	}

	static boolean put(BoardBase b, int r, int c, int v) {
		b.cursorRow = r;
		b.cursorCol = c;
		return b.applyValue(v);
	}

	static int cell(BoardBase b, int r, int c) {
		return b.cells[r / b.subRows][c / b.subCols][r % b.subRows][c % b.subCols];
	}

	static boolean bad(BoardBase b, int r, int c) {
		return (cell(b, r, c) & 0x20000000) != 0;
	}

	/** Types 0, 2, 3, 4 and 6: a repeat in row, column or 3x3 block conflicts; full and valid completes. */
	@Test
	public void pieceBoardConflictsAndCompletion() {
		BoardBase b = new BoardView(ctx, new byte[81], false).board;
		put(b, 0, 0, 5);
		put(b, 0, 8, 5);
		assertTrue(bad(b, 0, 0) && bad(b, 0, 8));
		put(b, 0, 8, 4);
		assertFalse(bad(b, 0, 0) || bad(b, 0, 8));
		put(b, 8, 0, 5);
		assertTrue(bad(b, 8, 0));
		put(b, 8, 0, 0);
		put(b, 2, 2, 5);
		assertTrue(bad(b, 2, 2));
		assertEquals(1, b.filledCount);
		b = new BoardView(ctx, grid(9, 3, 3, 80), false).board;
		put(b, 8, 8, 9);
		assertFalse(b.complete);
		put(b, 8, 8, 8);
		assertTrue(b.complete);
	}

	/** Type 1: 6x6 with blocks 3 wide and 2 tall. */
	@Test
	public void puzzleBoardBlocksAreThreeByTwo() {
		BoardBase b = new ShuffleBoard(ctx, new byte[36]).board;
		put(b, 0, 0, 1);
		put(b, 1, 2, 1);
		assertTrue(bad(b, 1, 2));
		put(b, 1, 2, 0);
		put(b, 2, 1, 1);
		assertFalse(bad(b, 2, 1));
		put(b, 0, 3, 1);
		assertTrue(bad(b, 0, 3));
		// The edit marker stays on the edited cell when the cursor moves into the next block.
		b.cursorRow = 0;
		b.cursorCol = 2;
		b.tick();
		final int[] at = new int[1];
		Graphics g = new Graphics() {
			public void drawRect(int x, int y, int w, int h) {
				at[0] = x;
			}
		};
		b.paintHud(g);
		int x = at[0];
		b.cursorCol = 3;
		b.paintHud(g);
		assertEquals(x, at[0]);
	}

	/** Type 5: inside a 4x2 block neighbours keep their solutions' order; across blocks they don't. */
	@Test
	public void puzzleBoard2OrderMarks() {
		byte[] d = grid(8, 4, 2, 0);
		BoardBase b = new LetterRowBoard(ctx, d).board;
		assertTrue(d[0] < d[1]);
		put(b, 0, 0, 5);
		put(b, 0, 1, 3);
		assertTrue(bad(b, 0, 1) && bad(b, 0, 0));
		put(b, 0, 1, 6);
		assertFalse(bad(b, 0, 1) || bad(b, 0, 0));
		assertTrue(d[3] < d[4]);
		put(b, 0, 3, 8);
		put(b, 0, 4, 7);
		assertFalse(bad(b, 0, 3) || bad(b, 0, 4));
	}

	/** Type 7: a run may not repeat a digit nor pass its clue; the full sums complete the board. */
	@Test
	public void boardSumClues() {
		byte[] d = new byte[103];
		d[0] = 2;
		d[1] = 3;
		d[2] = 7;
		for (int i = 3; i < 103; i++) {
			d[i] = 10;
		}
		d[3] = 11;
		d[4] = 1;
		d[5] = 2;
		d[13] = 3;
		d[23] = 4;
		javax.microedition.lcdui.Image img = GameUtil.loadImage(16);
		BoardBase b = new LevelLabel(ctx, new Sprite(img, img.getWidth() / 8, img.getHeight()), d).board;
		assertEquals(4, b.totalCells);
		assertEquals(1, b.cursorCol);
		put(b, 0, 1, 2);
		put(b, 0, 2, 2);
		assertTrue(bad(b, 0, 2));
		put(b, 0, 1, 1);
		put(b, 1, 0, 8);
		assertTrue(bad(b, 1, 0));
		put(b, 2, 0, 4);
		put(b, 1, 0, 2);
		assertTrue(bad(b, 1, 0));
		assertFalse(b.complete);
		put(b, 1, 0, 3);
		assertTrue(b.complete);
		// transform 1 turns the sweep by 180 degrees; 2 flips its rows only.
		final StringBuffer[] at = { new StringBuffer(), new StringBuffer() };
		for (int k = 0; k < 2; k++) {
			final StringBuffer s = at[k];
			b.transform = k + 1;
			b.paintSquare(new Graphics() {
				public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int dx, int dy, int a) {
					s.append(dx).append(',').append(dy).append(' ');
				}
			}, 3, false, true, 7);
		}
		assertNotEquals(at[0].toString(), at[1].toString());
	}

	/** Type 8: filling a cell to leave empty is wrong and holds completion back until cleared. */
	@Test
	public void playFieldFillRule() {
		byte[] d = new byte[100];
		d[0] = 1;
		d[11] = 1;
		BoardBase b = new ImageDataPanel(ctx, d).board;
		assertEquals(2, b.totalCells);
		put(b, 0, 0, 1);
		put(b, 0, 1, 1);
		assertTrue(bad(b, 0, 1));
		put(b, 1, 1, 1);
		assertFalse(b.complete);
		put(b, 0, 1, 0);
		assertTrue(b.complete);
	}

	/** Reveals stop at 5, at 3 on type 1; type 8 locks an empty cell with mark 1 and refuses it again. */
	@Test
	public void revealCapsAndTypeEightMark() {
		BitUtil[] v = { new BoardView(ctx, grid(9, 3, 3, 0), false), new ShuffleBoard(ctx, grid(6, 3, 2, 0)) };
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < 6; i++) {
				v[k].board.cursorCol = i;
				v[k].reveal(false);
			}
			assertEquals(k == 0 ? 5 : 3, v[k].revealCount);
			assertEquals(0x40000001, cell(v[k].board, 0, 0));
			assertEquals(0, cell(v[k].board, 0, 5));
		}
		BitUtil p = new ImageDataPanel(ctx, new byte[100]);
		p.reveal(false);
		assertEquals(0x40000000 | 0x100, cell(p.board, 0, 0));
		p.reveal(false);
		assertEquals(1, p.revealCount);
	}

	/** Undo puts back the last move, skips a cell revealed since, and keeps ten moves at most. */
	@Test
	public void undo() {
		BitUtil v = new BoardView(ctx, grid(9, 3, 3, 0), false);
		BoardBase b = v.board;
		put(b, 0, 0, 1);
		put(b, 0, 1, 1);
		put(b, 0, 2, 7);
		v.reveal(false);
		assertTrue(bad(b, 0, 1));
		v.undo();
		assertEquals(0x40000003, cell(b, 0, 2));
		assertEquals(0, cell(b, 0, 1));
		assertFalse(bad(b, 0, 0));
		for (int i = 0; i < 12; i++) {
			put(b, 1, i % 9, 0);
		}
		assertEquals(60, b.exportHistory().length);
	}

	/** A record is stored only on close(); a missing store reads as empty. */
	@Test
	public void saveStoreCommitsOnClose() throws Exception {
		DataOutputStream out = SaveStore.openWrite("T");
		out.writeInt(7);
		try {
			SaveStore.openRead("T").readInt();
			throw new AssertionError("read before close");
		} catch (EOFException e) {
		}
		out.close();
		assertEquals(7, SaveStore.openRead("T").readInt());
		out = SaveStore.openWrite("T");
		out.writeInt(8);
		out.close();
		assertArrayEquals(new int[] { 8 }, new int[] { SaveStore.openRead("T").readInt() });
	}
}
