/*
 * Drives the shell through the one emulator that Phone starts. It checks the startup sequence and
 * the size of the stats record, saving and Continue for three puzzle types, the option and
 * language records, the key-code-to-action-bit mapping, the timing of form switches, and
 * BorderedBackground's strips. All tests share one running MIDlet, so several first return to an
 * idle main menu with Phone.menu(). Records are read back directly through SaveStore to check what
 * the screens wrote.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet's own jobs: start, Continue, options, language; and the shell rules under them. */
public class ShellTest {

	@BeforeClass
	public static void up() throws Exception {
		Phone.start();
	}

	@Test
	public void startShowsBothSplashesThenTheMainMenu() throws Exception {
		// Phone.seen lists the form types seen from startApp to the idle menu: 0 and 1 are the two
		// splashes, and 6 is the main menu.
		assertEquals(Arrays.asList(0, 1, 6), Phone.seen);
		int[][] s = Phone.stats();
		assertEquals(9, s.length);
		for (int k = 0; k < 9; k++) {
			// The stats record holds nine arrays, one per type, and each is as long as that type's
			// level table.
			assertEquals(((DataTable) LevelRegistry.allLevels.elementAt(k)).entries.size(), s[k].length);
		}
	}

	/** Types 0, 7 and 8: leave mid-game (right soft), then Continue from the menu. */
	@Test
	public void continueRestoresBoardMovesClockAndCounters() throws Exception {
		int[] types = { 0, 7, 8 };
		for (int k = 0; k < types.length; k++) {
			int t = types[k];
			Phone.play(t, 1);
			byte[] c = PlayTest.cells(t, 1);
			// Board widths turn a cell index into a row and a column: 9 for type 0, and 10 for
			// types 7 and 8, whose grids hold 100 cells.
			int w = t == 0 ? 9 : 10;
			int placed = 0;
			for (int i = 0; i < c.length && placed < 3; i++) {
				if ((c[i] & 0x40) == 0 && c[i] > 0 && c[i] < 10) {
					PlayTest.go(c, w, i / w, i % w);
					// Each of the first three open cells gets key 1 first. The first cell is then
					// revealed with the left soft key. The others are set to a wrong digit,
					// because (c % 9) + 1 never equals c for 1 to 9 (9 gives 1), or filled with
					// FIRE on type 8.
					Phone.press(Canvas.KEY_NUM1);
					if (placed == 0) {
						Phone.press(-6);
					} else if (t == 8) {
						Phone.press(-5);
					} else {
						Phone.hold(Canvas.KEY_NUM0 + (c[i] % 9) + 1);
					}
					placed++;
				}
			}
			// Runs one frame with a raw time of 5000 ms before the snapshot is taken.
			Phone.frame(5000);
			BitUtil ctl = (BitUtil) Phone.get(Phone.game(), "gameBoard");
			BoardBase b = ctl.board;
			int[] state = b.exportState();
			int[] moves = b.exportHistory();
			int clock = BitUtil.elapsedTime;
			int[] counters = { ctl.revealCount, b.flagCount, b.errorCount, b.cursorRow, b.cursorCol };
			// The undo test gives 60 history ints for ten moves, so each move takes 6 ints. Here
			// 12 means two recorded moves, and one STAR undo below leaves 6.
			assertEquals(12, moves.length);
			assertEquals(1, ctl.revealCount);

			// The right soft key leaves the game, and the save must exist once the menu is back.
			Phone.press(-7);
			Phone.until(() -> Phone.form() != null && Phone.form().getType() == 6);
			assertTrue(Config.getInstance().hasSavedGame());
			// Item 11 of the main menu continues the game. Phase 0 is the intro, which the left
			// soft key passes, and play is ready at phase 2 once loading has ended.
			Phone.choose(6, 11);
			Phone.until(() -> Phone.phase() == 0 && Phone.get(Phone.game(), "gameBoard") != null);
			Phone.press(-6);
			Phone.until(() -> Phone.phase() == 2 && !((Boolean) Phone.get(Phone.game(), "loading")));
			ctl = (BitUtil) Phone.get(Phone.game(), "gameBoard");
			b = ctl.board;
			assertEquals(t, Phone.game().gameType);
			assertArrayEquals(state, b.exportState());
			assertArrayEquals(moves, b.exportHistory());
			// The clock may grow by the frames run after the restore, but by less than a second.
			assertTrue(BitUtil.elapsedTime >= clock && BitUtil.elapsedTime < clock + 1000);
			assertArrayEquals(counters, new int[] { ctl.revealCount, b.flagCount, b.errorCount, b.cursorRow, b.cursorCol });
			Phone.press(Canvas.KEY_STAR);
			assertEquals(6, b.exportHistory().length);
			Phone.press(-7);
			Phone.menu();
		}
		// A save cut short after its four identity ints starts that level afresh.
		DataInputStream in = SaveStore.openRead("SAVE_GAME");
		// Opening a write replaces the record with only the four identity ints, and close()
		// commits it.
		DataOutputStream out = SaveStore.openWrite("SAVE_GAME");
		for (int i = 0; i < 4; i++) {
			out.writeInt(in.readInt());
		}
		out.close();
		Phone.choose(6, 11);
		Phone.until(() -> Phone.phase() == 0 && Phone.get(Phone.game(), "gameBoard") != null);
		assertEquals(8, Phone.game().gameType);
		// An empty history shows that the level started afresh instead of failing on the short
		// record.
		assertEquals(0, Phone.board().exportHistory().length);
		Phone.menu();
	}

	/**
	 * Reads a boolean sound flag, skips one int, then reads the volume. It returns the flag
	 * followed by a one-hot of volumes 0 to 5.
	 */
	static boolean[] config() throws Exception {
		DataInputStream in = SaveStore.openRead("ConfigStore");
		boolean sound = in.readBoolean();
		in.readInt();
		int volume = in.readInt();
		return new boolean[] { sound, volume == 0, volume == 1, volume == 2, volume == 3, volume == 4, volume == 5 };
	}

	@Test
	public void optionsAreSavedInConfigStore() throws Exception {
		Phone.menu();
		Phone.choose(6, 13);
		boolean[] before = config();
		// Item 22 toggles the sound and item 24 steps the volume, so volume v becomes (v + 1) % 6.
		// The one-hot therefore shifts by one place, and volume 5 wraps to 0.
		Phone.choose(9, 22);
		Phone.choose(9, 24);
		boolean[] after = config();
		assertEquals(!before[0], after[0]);
		for (int v = 0; v < 6; v++) {
			assertEquals(before[1 + v], after[1 + (v + 1) % 6]);
		}
		// Toggling a second time must restore the original sound flag.
		Phone.choose(9, 22);
		assertEquals(before[0], config()[0]);
	}

	@Test
	public void languageSwitchReadsTheOtherTexts() throws Exception {
		// Text 12 differs between languages 0 and 1, so it shows which table getString is using.
		String[] de = MainCanvas.instance.readText(1);
		assertNotEquals(de[12], MainCanvas.instance.readText(0)[12]);
		Phone.menu();
		Phone.choose(6, 14);
		// Item 1 of form 10 picks language 1. The menu is rebuilt, and the test waits for it to
		// settle before switching back to 0.
		Phone.choose(10, 1);
		Phone.until(() -> Phone.form().getType() == 6);
		assertEquals(de[12], SudokuMIDlet.getString(12));
		Phone.until(() -> Phone.form().state == 0);
		Phone.choose(6, 14);
		Phone.choose(10, 0);
		assertEquals(MainCanvas.instance.readText(0)[12], SudokuMIDlet.getString(12));
	}

	/** The header holds key, name, hint and note per language; each text record splits on '}'. */
	@Test
	public void langDatHeaderAndTexts() {
		MainCanvas.instance.loadLanguages();
		assertEquals("en", MainCanvas.langKeys[0]);
		assertEquals(MainCanvas.langKeys.length, MainCanvas.langNotes.length);
		for (int i = 0; i < MainCanvas.langKeys.length; i++) {
			assertTrue(MainCanvas.langTexts[i].length() > 0);
			String[] t = MainCanvas.instance.readText(i);
			assertTrue(t.length >= 110);
			// Entry 0 of each text record is empty, and entries 29 to 37 must be present and
			// non-empty.
			assertEquals("", t[0]);
			for (int k = 29; k <= 37; k++) {
				assertTrue(t[k].length() > 0);
			}
		}
	}

	static Field field(String name) throws Exception {
		Field f = BaseScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Key code: the bits the screen is given, and the held bits in extraKeyStates. */
	@Test
	public void keyCodesMapToActionBits() throws Exception {
		Phone.menu();
		// Each row gives the key code, the bits queued in pendingKeys[0] and the held value of
		// extraKeyStates. KEY_NUM1 queues 6, the UP bit 2 plus the LEFT bit 4, and holds 0x10000
		// above them. FIRE (-5) queues 256 like KEY_NUM5 but holds no extra bit.
		int[][] keys = { { Canvas.KEY_NUM1, 6, 0x10006 }, { Canvas.KEY_NUM3, 34, 0x40022 },
				{ Canvas.KEY_NUM7, 68, 0x400044 }, { Canvas.KEY_NUM9, 96, 0x1000060 }, { Canvas.KEY_NUM2, 2, 0x20002 },
				{ Canvas.KEY_NUM5, 256, 0x100100 }, { 'g', 256, 0x100100 }, { Canvas.KEY_NUM0, 1024, 0x2000400 },
				{ Canvas.KEY_POUND, 2048, 0x4000800 }, { Canvas.KEY_STAR, 512, 0x8000200 }, { -5, 256, 0x100 },
				{ -6, 8192, 0x2000 }, { -7, 16384, 0x4000 }, { -8, 32768, 0x8000 },
				{ Phone.code(Canvas.LEFT), 4, 0x4 }, { Phone.code(Canvas.DOWN), 64, 0x40 } };
		for (int i = 0; i < keys.length; i++) {
			MainCanvas.instance.keyPressed(keys[i][0]);
			assertEquals(keys[i][2], MainCanvas.extraKeyStates);
			assertEquals(keys[i][2], MainCanvas.instance.getKeyStates() & keys[i][2]);
			assertEquals(keys[i][1], ((int[]) field("pendingKeys").get(null))[0]);
			// Resets the queue count after each row, so the next key is again read from slot 0.
			field("pendingCount").set(null, -1);
			MainCanvas.instance.keyReleased(keys[i][0]);
			assertEquals(0, MainCanvas.extraKeyStates);
		}
	}

	/** 0x2 animates the old form out over 800 ms, 0x4 adds one loading frame, 0x1 animates in. */
	@Test
	public void switchFollowsItsFlags() throws Exception {
		Phone.menu();
		BaseScreen old = BaseScreen.current;
		// Flags 0x6 combine 0x2 (animate the old form out) with 0x4 (one loading frame).
		BaseScreen.switchToForm(9, 0x6);
		assertEquals(2, old.state);
		int frames = 0;
		while (old.state == 2) {
			Phone.frame(40);
			frames++;
		}
		// 800 ms at 40 ms per frame is 20 frames, with up to two frames allowed for the state
		// changes.
		assertTrue(frames >= 20 && frames <= 22);
		assertEquals(3, old.state);
		assertEquals(old, MainCanvas.currentScreen);
		// The loading frame runs first, then the queued swap brings in the new form.
		Phone.frame(40);
		Phone.frame(40);
		assertEquals(9, Phone.form().getType());
		assertEquals(0, Phone.form().state);
		assertEquals(0, Phone.g.getTranslateY());
		BaseScreen.switchToForm(6, 0x1);
		Phone.frame(40);
		assertEquals(6, Phone.form().getType());
		assertEquals(1, Phone.form().state);
		Phone.until(() -> Phone.form().state == 0);
		// From a game, a canvas is switched to at once, as there is no form to animate out.
		Phone.play(1, 0);
		Screen game = MainCanvas.currentScreen;
		// Switching to a canvas from a game gives a new GameScreen after a single frame.
		BaseScreen.switchToCanvas(0, 0x6);
		Phone.frame(40);
		assertTrue(MainCanvas.currentScreen != game && MainCanvas.currentScreen instanceof GameScreen);
		Phone.until(() -> Phone.get(Phone.game(), "gameBoard") != null);
		Phone.menu();
	}

	/** The edge mask and width draw their strips, and getKind defers to the fallback. */
	@Test
	public void borderedBackgroundEdgesAndFallback() {
		Image img = Image.createImage(4, 4);
		// Red and blue strips one pixel wide under edge mask 16: the top-left pixel must be red
		// and the bottom-right pixel blue.
		new BorderedBackground(null, new int[] { 0xFF0000, 0x0000FF }, 16, 1).paintFrame(img.getGraphics(), 0, 0, 4, 4, 0, false);
		int[] px = new int[16];
		img.getRGB(px, 0, 4, 0, 0, 4, 4);
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
		assertEquals(0x0000FF, px[15] & 0xFFFFFF);
		// With a zero mask and width, getKind must return 0, the kind given by the fallback
		// Background.
		assertEquals(0, new BorderedBackground(new Background(null) {
		}, px, 0, 0).getKind());
	}
}
