import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts SudokuMIDlet once in MicroEmulator 2.0.4 (headless, default 176x220 device, memory record
 * stores), lets MainCanvas's own loop run it to the main menu, then parks the loop (hideNotify) and
 * drives the screens frame by frame as the loop does: update, draw, then the queued screen swap.
 */
final class Phone {
	/** Form types seen while the real loop ran from startApp to the idle main menu. */
	static List<Integer> seen = new ArrayList<Integer>();
	static Graphics g;

	static synchronized void start() throws Exception {
		if (g != null) {
			return;
		}
		Headless h = new Headless();
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emu = (Common) f.get(h);
		emu.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"SudokuMIDlet")), new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emu.initMIDlet(true);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			BaseScreen b = BaseScreen.current;
			if (b != null && (seen.isEmpty() || seen.get(seen.size() - 1) != b.getType())) {
				seen.add(b.getType());
			}
			if (b != null && b.getType() == 6 && b.state == 0) {
				break;
			}
			Thread.sleep(20);
		}
		MainCanvas.instance.hideNotify();
		Thread.sleep(300);
		g = Image.createImage(176, 220).getGraphics();
	}

	/** One loop frame: update with the clamped and the raw time, draw, then the pending swap. */
	static void frame(long raw) throws Exception {
		Screen s = MainCanvas.currentScreen;
		s.update(Math.min(raw, 125), raw);
		s.draw(g);
		Field f = MainCanvas.class.getDeclaredField("pendingScreen");
		f.setAccessible(true);
		Screen next = (Screen) f.get(MainCanvas.instance);
		if (next != null) {
			s.onExit();
			next.onEnter();
			MainCanvas.currentScreen = next;
			f.set(MainCanvas.instance, null);
		}
		Thread.sleep(1);
	}

	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			frame(40);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("screen never reached the expected state");
		}
	}

	/** A short press: the key goes down, one frame, the key comes up, one frame. */
	static void press(int key) throws Exception {
		MainCanvas.instance.keyPressed(key);
		frame(40);
		MainCanvas.instance.keyReleased(key);
		frame(40);
	}

	/** A press held for 900 ms: the long-press action of GameScreen. */
	static void hold(int key) throws Exception {
		MainCanvas.instance.keyPressed(key);
		frame(900);
		MainCanvas.instance.keyReleased(key);
		frame(40);
	}

	static int code(int gameAction) {
		return MainCanvas.instance.getKeyCode(gameAction);
	}

	static BaseScreen form() {
		return MainCanvas.currentScreen instanceof BaseScreen ? (BaseScreen) MainCanvas.currentScreen : null;
	}

	/** Waits for an idle form of the type, focuses the item with the id by keys and selects it. */
	static void choose(final int type, int id) throws Exception {
		until(() -> form() != null && form().getType() == type && form().state == 0);
		for (int i = 0; i < 40 && form().getItem(form().focusIndex).id != id; i++) {
			press(code(i < 20 ? Canvas.UP : Canvas.DOWN));
		}
		press(-6);
	}

	/** Back to an idle main menu, the way a game that was left returns to it. */
	static void menu() throws Exception {
		if (form() == null || form().getType() != 6) {
			SudokuMIDlet.current.handleKey(6, -1);
		}
		until(() -> form() != null && form().getType() == 6 && form().state == 0);
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static GameScreen game() {
		return (GameScreen) MainCanvas.currentScreen;
	}

	static BoardBase board() {
		return ((BitUtil) get(game(), "gameBoard")).board;
	}

	static int phase() {
		return MainCanvas.currentScreen instanceof GameScreen ? (Integer) get(game(), "phase") : -1;
	}

	/** From the main menu: New game, the type, the level; then past the intro into play. */
	static void play(int type, int level) throws Exception {
		menu();
		choose(6, 12);
		choose(7, type);
		choose(8, level);
		until(() -> MainCanvas.currentScreen instanceof GameScreen);
		until(() -> get(game(), "gameBoard") != null);
		press(-6);
		until(() -> phase() == 2);
	}

	/** The flags of "iSudokuStat": [pack][level]. */
	static int[][] stats() throws Exception {
		DataInputStream in = SaveStore.openRead("iSudokuStat");
		int[][] s = new int[in.readInt()][];
		for (int k = 0; k < s.length; k++) {
			s[k] = new int[in.readInt()];
			for (int l = 0; l < s[k].length; l++) {
				s[k][l] = in.readInt();
			}
		}
		return s;
	}
}
