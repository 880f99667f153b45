import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: starts the shell (config, sounds, canvas, texts, level packs, statistics), builds
 * the forms of the menus and the game canvas, and is the one listener of every form.
 */
public final class SudokuMIDlet extends MIDlet implements Listener {

	public static SudokuMIDlet current = null;
	public static long startMemory = 0;
	public static long loadedMemory = 0;
	/** The board's assist counters, copied by GameScreen when a puzzle ends. */
	public static int errorCount = 0;
	public static int revealCount = 0;
	public static int flagCount = 0;
	public static int cellHeight = 0;
	public static int titleText = 0;

	private static String[] texts = null;
	private static int[] sounds = new int[3];
	private static AppContext textRenderer = null;

	/**
	 * Form types. Each menu form has its type as id; the two splash forms have id -2, so they
	 * advance by themselves.
	 */
	private static final int FORM_OVERLAY = 0;
	private static final int FORM_LOGO = 1;
	private static final int FORM_MENU = 6;
	private static final int FORM_TYPES = 7;
	private static final int FORM_LEVELS = 8;
	private static final int FORM_OPTIONS = 9;
	private static final int FORM_LANGUAGE = 10;
	private static final int FORM_LINK_A = 61;
	private static final int FORM_LINK_B = 62;
	private static final int CANVAS_NEW = 0;
	private static final int CANVAS_RESUME = 1;
	/** Soft-key actions of the menu forms, sent with the form id. */
	private static final int ACT_SELECT = 1;
	private static final int ACT_BACK = 2;
	private static final int BACKGROUND = 0x2F85CC;
	/** Menu items have no top and bottom padding, so the nine puzzle types fit on one form. */
	private static final Padding ITEM_PADDING = new Padding(0, 0, 4, 4);

	private boolean started = false;
	private int language = 0;
	/** Pack (= puzzle type) of the level list, and the level chosen in it. */
	private int pack = 0;
	private int level = 0;
	/** Id of the item the next form focuses, -1 for its first item. */
	private int focusId = -1;

	public static String getString(int id) {
		String s = null;
		if (texts != null && id < texts.length) {
			s = texts[id];
		}
		return s == null ? "" : s;
	}

	public static void playSound(int sound) {
		if (Config.getInstance().isSoundOn()) {
			SoundPlayer.play(sounds[sound], 1);
		}
	}

	private static long usedMemory() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	protected void startApp() throws MIDletStateChangeException {
		if (started) {
			Display.getDisplay(this).setCurrent(MainCanvas.instance);
			return;
		}
		started = true;
		current = this;
		startMemory = usedMemory();
		Config.getInstance();
		Config.linkA = getAppProperty("Link-A");
		Config.linkB = getAppProperty("Link-B");
		new SoundPlayer();
		for (int i = 0; i < 3; i++) {
			sounds[i] = SoundPlayer.load("/snd" + i + ".mid", (byte) 4);
		}
		new MainCanvas();
		MainCanvas.instance.loadLanguages();
		String locale = System.getProperty("microedition.locale");
		for (int i = 0; locale != null && i < MainCanvas.langKeys.length; i++) {
			if (locale.startsWith(MainCanvas.langKeys[i])) {
				language = i;
			}
		}
		texts = MainCanvas.instance.readText(language);
		// One pack per puzzle type; the pack index is the type.
		for (int i = 0; i < 9; i++) {
			LevelRegistry.allLevels.addElement(new DataTable(new DataInputStream(
					getClass().getResourceAsStream("/levels" + i + ".dat"))));
		}
		GameUtil.levels = (DataTable) LevelRegistry.allLevels.elementAt(GameUtil.selectedPack);
		loadStatistics();
		textRenderer = GameUtil.createContext(0);
		Widget.defaultPadding = new Padding(2, 2, 4, 4);
		GameScreen2.init(textRenderer, Widget.defaultPadding);
		BaseScreen.setMidlet(this);
		BaseScreen.switchToForm(FORM_OVERLAY, 0x1);
		MainCanvas.instance.start(this);
		loadedMemory = usedMemory();
	}

	/**
	 * Applies the flags of "iSudokuStat" (int L; L x {int n; n x int flags}) to the levels, or
	 * creates it with every flag 0 when it is missing.
	 */
	private void loadStatistics() {
		DataInputStream in = SaveStore.openRead("iSudokuStat");
		try {
			int count = in.readInt();
			for (int k = 0; k < count; k++) {
				DataTable table = (DataTable) LevelRegistry.allLevels.elementAt(k);
				int n = in.readInt();
				for (int l = 0; l < n; l++) {
					int flags = in.readInt();
					LevelEntry entry = table.getEntry(l);
					if ((flags & 1) != 0) {
						entry.markAttempted();
					}
					if ((flags & 2) != 0) {
						entry.markSolved();
					}
					if ((flags & 4) != 0) {
						entry.markUnaided();
					}
				}
			}
			in.close();
		} catch (IOException e) {
			DataOutputStream out = SaveStore.openWrite("iSudokuStat");
			try {
				out.writeInt(LevelRegistry.allLevels.size());
				for (int k = 0; k < LevelRegistry.allLevels.size(); k++) {
					int n = ((DataTable) LevelRegistry.allLevels.elementAt(k)).entries.size();
					out.writeInt(n);
					for (int l = 0; l < n; l++) {
						out.writeInt(0);
					}
				}
				out.close();
			} catch (IOException e2) {
			}
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		Config.getInstance().save();
		SoundPlayer.stopAll();
		MainCanvas.running = false;
		notifyDestroyed();
	}

	public BaseScreen createForm(int type) {
		GameScreen2 form = new GameScreen2(type == FORM_OVERLAY || type == FORM_LOGO ? -2 : type, type,
				new BorderedBackground(null, new int[] { BACKGROUND }, 0, 0));
		form.listener = this;
		Config config = Config.getInstance();
		switch (type) {
		case FORM_OVERLAY:
			form.showOverlay(GameUtil.loadImage(1), 100);
			return form;
		case FORM_LOGO:
			form.showImage(GameUtil.loadImage(0), 6);
			return form;
		case FORM_MENU:
			addLabel(form, getString(10), -1, 0);
			if (config.hasSavedGame()) {
				addLabel(form, getString(11), 11, 0);
			}
			for (int i = 12; i <= 17; i++) {
				addLabel(form, getString(i), i, 0);
			}
			form.setActions(-1, ACT_SELECT, getString(18), 2147483646, -1, ACT_BACK, getString(17), 2147483646);
			break;
		case FORM_TYPES:
			for (int i = 0; i < 9; i++) {
				addLabel(form, getString(29 + i), i, 0);
			}
			form.setActions(-1, ACT_SELECT, getString(18), 2147483646, -1, ACT_BACK, getString(19), 2147483646);
			break;
		case FORM_LEVELS:
			addLabel(form, getString(29 + pack), -1, 0);
			DataTable table = (DataTable) LevelRegistry.allLevels.elementAt(pack);
			for (int i = 0; i < table.entries.size(); i++) {
				int flags = table.getEntry(i).flags;
				addLabel(form, getString(21) + " " + (i + 1) + ((flags & 1) != 0 ? " +" : "")
						+ ((flags & 2) != 0 ? " *" : "") + ((flags & 4) != 0 ? " !" : ""), i, 0);
			}
			addLabel(form, getString(27), -1, 2);
			form.setActions(-1, ACT_SELECT, getString(18), 2147483646, -1, ACT_BACK, getString(19), 2147483646);
			break;
		case FORM_OPTIONS:
			addLabel(form, getString(13), -1, 0);
			addLabel(form, getString(config.isSoundOn() ? 22 : 23), 22, 0);
			addLabel(form, getString(24) + config.getVolume(), 24, 0);
			addLabel(form, getString(config.isCandidatesShown() ? 25 : 26), 25, 0);
			form.setActions(-1, ACT_SELECT, getString(18), 2147483646, -1, ACT_BACK, getString(19), 2147483646);
			break;
		case FORM_LANGUAGE:
			addLabel(form, getString(14), -1, 0);
			for (int i = 0; i < MainCanvas.langTexts.length; i++) {
				addLabel(form, MainCanvas.langTexts[i], i, 0);
			}
			form.setActions(-1, ACT_SELECT, getString(18), 2147483646, -1, ACT_BACK, getString(19), 2147483646);
			break;
		case FORM_LINK_A:
		case FORM_LINK_B:
			// FIRE, 5 or the left soft key opens Config.linkA / linkB (GameScreen2 does it).
			addLabel(form, getString(type == FORM_LINK_A ? 15 : 16), -1, 0);
			addLabel(form, getString(type == FORM_LINK_A ? 40 : 41), -1, 1);
			form.setActions(-1, -1, getString(2), -1, -1, ACT_BACK, getString(19), 2147483646);
			break;
		}
		form.layoutItems(MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight());
		for (int i = 0; i < form.items.size(); i++) {
			if (form.getItem(i).focusable && form.getItem(i).id == focusId) {
				form.setFocus(i);
			}
		}
		focusId = -1;
		return form;
	}

	/**
	 * Adds a centred text line; a line with an id >= 0 is a focusable menu item with that id.
	 */
	private void addLabel(GameScreen2 form, String s, int id, int layoutMode) {
		TextLabel label = new TextLabel(id, 0, s, textRenderer, Graphics.HCENTER);
		label.layoutMode = layoutMode;
		if (id >= 0) {
			label.focusable = true;
			label.padding = ITEM_PADDING;
			label.background = new RoundedFrame(null);
		}
		form.add(label);
	}

	public Screen createCanvas(int type) {
		if (type == CANVAS_RESUME) {
			return new GameScreen(true, 0, 0, 0, 0, false);
		}
		return new GameScreen(false, pack, level, level, pack);
	}

	public void handleEvent(Widget widget) {
		handleKey(((ActionItem) widget).arg, BaseScreen.current.id);
	}

	public void handleSelection(Widget item, Widget prevItem) {
	}

	public void handleCommand(Widget widget) {
	}

	public void handleKey(int action, int id) {
		Config config = Config.getInstance();
		if (action == 100) {
			BaseScreen.switchToForm(FORM_LOGO, 0x1);
			return;
		}
		if (action == 6) {
			// Also sent by a game that was left and saved: the config holds the saved-game flag.
			config.save();
			BaseScreen.switchToForm(FORM_MENU, 0x1);
			return;
		}
		if (action == 25) {
			config.save();
			pack = GameUtil.selectedPack;
			focusId = level;
			BaseScreen.switchToForm(FORM_LEVELS, 0x1);
			return;
		}
		if (action == ACT_BACK) {
			if (id == FORM_MENU) {
				exit();
			} else if (id == FORM_LEVELS) {
				focusId = pack;
				BaseScreen.switchToForm(FORM_TYPES, 0x1);
			} else {
				BaseScreen.switchToForm(FORM_MENU, 0x1);
			}
			return;
		}
		if (action != ACT_SELECT) {
			return;
		}
		BaseScreen form = BaseScreen.current;
		int item = form.getItem(form.focusIndex).id;
		switch (id) {
		case FORM_MENU:
			if (item == 11) {
				// The saved game's pack is the 4th int of SAVE_GAME.
				DataInputStream in = SaveStore.openRead("SAVE_GAME");
				try {
					in.readInt();
					in.readInt();
					in.readInt();
					GameUtil.levels = (DataTable) LevelRegistry.allLevels.elementAt(in.readInt());
					in.close();
				} catch (IOException e) {
				}
				BaseScreen.switchToCanvas(CANVAS_RESUME, 0x6);
			} else if (item == 12) {
				BaseScreen.switchToForm(FORM_TYPES, 0x1);
			} else if (item == 13) {
				BaseScreen.switchToForm(FORM_OPTIONS, 0x1);
			} else if (item == 14) {
				focusId = language;
				BaseScreen.switchToForm(FORM_LANGUAGE, 0x1);
			} else if (item == 15) {
				BaseScreen.switchToForm(FORM_LINK_A, 0x1);
			} else if (item == 16) {
				BaseScreen.switchToForm(FORM_LINK_B, 0x1);
			} else {
				exit();
			}
			break;
		case FORM_TYPES:
			pack = item;
			BaseScreen.switchToForm(FORM_LEVELS, 0x1);
			break;
		case FORM_LEVELS:
			level = item;
			GameUtil.levels = (DataTable) LevelRegistry.allLevels.elementAt(pack);
			GameUtil.selectedPack = pack;
			config.setLastLevel(level);
			BaseScreen.switchToCanvas(CANVAS_NEW, 0x6);
			break;
		case FORM_OPTIONS:
			if (item == 22) {
				config.setSoundOn(!config.isSoundOn());
				if (!config.isSoundOn()) {
					SoundPlayer.stopAll();
				}
			} else if (item == 24) {
				config.setVolume((config.getVolume() + 1) % 6);
				SoundPlayer.setVolume(config.getVolume());
			} else {
				config.setCandidatesShown(!config.isCandidatesShown());
			}
			config.save();
			// The form is built again to show the new value, with the same item focused.
			focusId = item;
			BaseScreen.switchToForm(FORM_OPTIONS, 0);
			break;
		case FORM_LANGUAGE:
			language = item;
			texts = MainCanvas.instance.readText(language);
			BaseScreen.switchToForm(FORM_MENU, 0x1);
			break;
		}
	}

	private void exit() {
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}
	}
}
