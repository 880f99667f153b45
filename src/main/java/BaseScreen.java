/*
 * Drives transitions between screens. switchToForm or switchToCanvas stores the target in static
 * fields, then each update call moves the current form through a state machine: 0 active, 1
 * entering, 2 leaving, 3 one-frame wait, 4 switch now. In state 4, performSwitch builds the next
 * screen through the midlet and hands it to MainCanvas. Targets, progress and timing are static,
 * so all forms share a single transition at a time. setMidlet must run before the first switch.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Container implements Listener, Screen {

	private static SudokuMIDlet midlet = null;
	/**
	 * Transition state of this form, read by update on each frame. The constructor leaves it at 1,
	 * and performSwitch overwrites it before the form is handed to MainCanvas.
	 */
	public  int state = 1;
	public static BaseScreen current = null;
	private static int nextForm = -1;
	private static int nextCanvas = -1;
	private static int switchFlags = 0;
	/**
	 * draw sets this after painting, so elapsed time only builds up once a frame has been drawn.
	 * resetProgress clears it again.
	 */
	private static boolean animating = false;
	private static long elapsedMs = 0L;
	/**
	 * Percentage of the transition: it climbs from 0 to 100 while leaving (state 2) and falls from
	 * 100 to 0 while entering (state 1).
	 */
	public static int progress = 0;
	private static boolean waitedOnce = false;
	/**
	 * Set on the first frame that reaches the end value, so that value is ticked and painted once
	 * more before the state changes.
	 */
	private static boolean finished = false;
	private static int[] pendingKeys = new int[5];
	private static int[] pendingCodes = new int[5];
	/**
	 * Index of the last queued key, or -1 when the queue is empty. The arrays hold at most five
	 * presses.
	 */
	private static int pendingCount = -1;
	private boolean processing = false;
	private boolean shown = false;
	/**
	 * Only the latest command that arrives before the first setSize is kept here.
	 */
	private Widget pendingAction = null;

	public static void setMidlet(SudokuMIDlet m) {
		midlet = m;
	}

	public static final void switchToForm(int type, int flags) {
		nextForm = type;
		nextCanvas = -1;
		switchTo(flags);
	}

	public static final void switchToCanvas(int type, int flags) {
		nextForm = -1;
		nextCanvas = type;
		switchTo(flags);
	}

	private static final void switchTo(int flags) {
		switchFlags = flags;
		// The very first form, and any screen after a canvas, is created at once because there is
		// no current form to animate out.
		if (current == null) {
			performSwitch();
			return;
		}
		// Flag 0x2 plays the leaving animation, 0x4 skips it but waits one frame, and anything
		// else switches on the next update.
		if ((flags & 0x2) != 0) {
			resetProgress(2);
			current.state = 2;
		} else if ((flags & 0x4) != 0) {
			current.state = 3;
		} else {
			current.state = 4;
		}
	}
	
	public final void update(long gameTime, long rawTime) {
		
		if (state == 2) {
			if (animating) {
				elapsedMs += gameTime;
				// 16.16 fixed-point percentage of the 800 ms transition, rounded
				progress = (int) ((((elapsedMs * 100L) << 16) << 16) / (800L << 16) + 0x8000L) >> 16;
				// Example: at 400 ms the division yields 50<<16, and adding 0x8000 rounds it, so
				// progress is 50. The first update at 100 only sets finished; the next one moves
				// to state 3 or 4.
				if (progress >= 100 && finished) {
					progress = 100;
					if ((switchFlags & 0x4) != 0) {
						state = 3;
					} else {
						state = 4;
					}
				} else {
					if (progress >= 100) {
						progress = 100;
						finished = true;
					}
					pendingCount = -1;
					tick(gameTime, rawTime);
				}
			}
			requestRepaint(3);
		}

		// This is also reached in the same call that left state 2. The first pass asks for a
		// repaint and the second moves on to state 4.
		if (state == 3) {
			if (!waitedOnce) {
				requestRepaint(3);
				waitedOnce = true;
			} else {
				state = 4;
				waitedOnce = false;
			}
		}
		if (state == 4) {
			performSwitch();
		} else if (state == 1){
			if (animating) {
				elapsedMs += gameTime;
				// Example: 200 ms gives 100 - 25 = 75. At 800 ms it reaches 0, and later values go
				// negative.
				int newProgress = 100 - (int) ((100L * elapsedMs) / 800);
				// The first step from a positive value to zero or below is clamped to exactly 0,
				// so the resting frame is painted.
				if (progress > 0 && newProgress <= 0) {
					progress = 0;
				} else {
					progress = newProgress;
				}
				// Two more updates follow after 0: the first negative value sets finished, and the
				// next enters state 0, whose block below ticks in the same call.
				if (progress < 0 && finished) {
					progress = 0;
					pendingCount = -1;
					state = 0;
					requestRepaint(3);
				} else {
					if (progress < 0) {
						progress = 0;
						finished = true;
					}
					pendingCount = -1;
					tick(gameTime, rawTime);
				}
			}
			requestRepaint(3);
		}
		if (state == 0){
			if (pendingCount != -1) {
				for (int i = 0; i <= pendingCount; i++) {
					handleKeyEvent(pendingKeys[i], pendingCodes[i]);
				}
				pendingCount = -1;
			}
			tick(gameTime, rawTime);
		}
		if (getPendingState() != 0) {
			MainCanvas.instance.requestRepaint();
		}
	}

	private static void performSwitch() {
		if (nextCanvas == -1) {
			if (current != null) {
				current.requestRepaint(0);
				current.onExit();
				current = midlet.createForm(nextForm);
			} else {
				current = midlet.createForm(nextForm);
			}
			final StringBuffer sb = new StringBuffer().append(
					"Form.switchIt(): IAction.getForm(").append(nextForm).append(
					", .., ..) == null");
			// Flag 0x1 starts the new form entering with progress 100. Otherwise the form is
			// active at once with progress 0.
			if ((switchFlags & 0x1) != 0) {
				resetProgress(1);
				current.state = 1;
			} else {
				pendingCount = -1;
				progress = 0;
				current.state = 0;
				current.requestRepaint(3);
			}
			MainCanvas.instance.setScreen(current);
		} else {
			Screen screen = null;
			if (current != null) {
				// Here the canvas is built before the old form's onExit. current then becomes
				// null, so the next switchTo switches at once.
				screen = midlet.createCanvas(nextCanvas);
				current.onExit();
				current = null;
			} else {
				screen = midlet.createCanvas(nextCanvas);
			}
			final StringBuffer sb = new StringBuffer().append(
					"Form.switchIt(): IAction.getCanvas(").append(nextCanvas)
					.append(", ").append(", .., ..) == null");
			MainCanvas.instance.setScreen(screen);
		}
		System.gc(); // invoke the garbage collector after a screen switch
	}
	

	/**
	 * Bit 0x1 prepares an entering run and bit 0x2 a leaving one, and bit 0x1 wins if both are
	 * set. Either one restarts the clock and waits for the next draw.
	 */
	private static final void resetProgress(int flag) {
		if ((flag & 0x1) != 0) {
			elapsedMs = 0L;
			progress = 100;
			animating = false;
			finished = false;
			return;
		} else {
			if ((flag & 0x2) != 0) {
				elapsedMs = 0L;
				progress = 0;
				animating = false;
				finished = false;
				return;
			}
			return;
		}
	}

	public static final BaseScreen getCurrent() {
		return current;
	}

	public BaseScreen(int width, int height) {
		super(width, height);
		dirty = true;
		setSelected(true);
	}

	/**
	 * Presses are stored only in state 0. A sixth press before the next update is dropped.
	 */
	public final void onKeyPressed(int keyBits, int keyCode) {
		if (!processing && state == 0) {
			processing = true;
			if (pendingCount + 1 < 5) {
				pendingKeys[pendingCount + 1] = keyBits;
				pendingCodes[pendingCount + 1] = keyCode;
				pendingCount++;
			}
			processing = false;
			return;
		}
	}

	public final void setSize(int width, int height) {
		// Layout is redone only when the size changes, but shown is set and the parked command is
		// replayed on every call.
		if (bounds.width != width || bounds.height != height) {
			layoutItems(width, height);
			if (getPendingState() != 0) {
				MainCanvas.instance.requestRepaint();
			}
		}
		shown = true;
		if (pendingAction != null) {
			dispatchCommand(pendingAction);
			pendingAction = null;
		}
	}

	public final void draw(Graphics g) {
		paint(g);
		requestRepaint(0);
		animating = true;
	}

	public final void onShow() {
		requestRepaint(3);
	}

	public final void onHide() {
	}

	public final boolean dispatchCommand(Widget widget) {
		// Before the first setSize, the command is parked and false is returned.
		if (shown) {
			return super.dispatchCommand(widget);
		}
		pendingAction = widget;
		return false;
	}

	/**
	 * Each Listener callback on a form throws an Error, so a form must not be registered as the
	 * listener of its own widgets.
	 */
	public final void handleEvent(Widget widget) {
		throw new Error(
				"40 - on Nokia 6630 and Samsung D500. Form should not implement IActionListener. See Wiki");
	}

	public final void handleSelection(Widget item, Widget prevItem) {
		throw new Error(
				"40 - on Nokia 6630 and Samsung D500. Form should not implement IActionListener. See Wiki");
	}

	public final void handleCommand(Widget widget) {
		throw new Error(
				"40 - on Nokia 6630 and Samsung D500. Form should not implement IActionListener. See Wiki");
	}

	public final void handleKey(final int action, final int id) {
		throw new Error(
				"40 - on Nokia 6630 and Samsung D500. Form should not implement IActionListener. See Wiki");
	}

	public abstract void onEnter();

	public void onExit(){
	}

	public abstract boolean isAnimated();
}
