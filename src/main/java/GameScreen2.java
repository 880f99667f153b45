/*
 * A form with a two-label soft-key bar along the bottom, an optional sliding sprite or image
 * overlay, and a vertical layout of child widgets. init must run first: it supplies the renderer
 * and padding and fixes barHeight, which layoutItems and paintBottomBar use. handleKeyEvent routes
 * a key through a type-specific key sequence, the link-opening types, the focused child, the soft
 * keys, and then focus movement. Painting and tick follow BaseScreen's state and progress, so
 * content, bar and overlay slide with each transition.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameScreen2 extends BaseScreen implements Overlay {
	private static AppContext renderer = null;
	private String leftText;
	private String rightText;
	private int leftCode;
	private int leftArg;
	/**
	 * The left soft key sends an ActionItem from leftCode and leftArg to handleEvent when this is
	 * 2147483647. It calls handleKey with leftArg when this is 2147483646. When it is 2147483644,
	 * the focused child sees the key first.
	 */
	private int leftCmd;
	/**
	 * Starts at 8192, the same bit 0x2000 that the focused-child check tests.
	 */
	private int leftKeyBit;
	private int rightCode;
	private int rightArg;
	private int rightCmd;
	private static int barHeight = 0;
	private static Padding theme = Widget.defaultPadding;
	private Background frame;
	private boolean transitioning;
	private boolean overlayShown;
	private boolean imageShown;
	private Sprite overlayAnim;
	private Image overlayImage;
	private int elapsedMs;
	/**
	 * The soft key that fired last sets this, and paintBottomBar reads it to choose the slide
	 * direction.
	 */
	public static boolean slideFromRight = false;
	/**
	 * Expected key bits in order; cheatIndex is the position of the next one.
	 */
	private int[] cheatSequence;
	private int cheatIndex;

	public static void init(AppContext renderer, Padding padding) {
		GameScreen2.renderer = renderer;
		if (padding != null)
			theme = padding;
		// Example: font height 16 with top and bottom padding of 2 gives a 20 px bar.
		barHeight = renderer.getFontHeight() + theme.top + theme.bottom;
	}


	public GameScreen2(int width, int height, Background frame) {
		super(width, height);
		leftText = null;
		rightText = null;
		leftCode = -1;
		leftArg = -1;
		leftCmd = -1;
		leftKeyBit = 8192;
		rightCode = -1;
		rightArg = -1;
		rightCmd = -1;
		background = frame;
		transitioning = false;
		overlayShown = false;
		imageShown = false;
		overlayAnim = null;
		overlayImage = null;
		elapsedMs = 0;
		cheatSequence = new int[] { GameCanvas.GAME_A_PRESSED, GameCanvas.GAME_C_PRESSED, GameCanvas.GAME_A_PRESSED, GameCanvas.FIRE_PRESSED };
		cheatIndex = 0;
	}

	public static void clearCurrentBackground() {
		BaseScreen.current.background = null;
	}

	public final void setActions(int leftAction, int leftArg,
	String leftLabel,
			int leftCommand, int rightAction, int rightArg, String rightLabel,
			int rightCommand) {
		this.leftCode = leftAction;
		this.leftArg = leftArg;
		this.leftCmd = leftCommand;
		this.rightCode = rightAction;
		this.rightArg = rightArg;
		this.rightCmd = rightCommand;
		setLabels(leftLabel, rightLabel);
	}

	public final void setLabels(String leftLabel, String rightLabel) {
		leftText = leftLabel;
		rightText = rightLabel;
		requestRepaint(2);
	}

	public final int handleKeyEvent(int keyBits, int keyCode) {
	     
		Widget focused = null;
		// On type 6, each press that contains the next expected bit advances the index and is
		// consumed. The last one sets GameScreen.ready and returns 1. A wrong press resets the
		// index and continues below.
		if (getType() == 6) {
			if ((keyBits & cheatSequence[cheatIndex]) == cheatSequence[cheatIndex]) {
				cheatIndex++;
				if (cheatIndex >= cheatSequence.length) {
					GameScreen.ready = true;
					cheatIndex = 0;
					return 1;
				}
				return 0;
			}
			cheatIndex = 0;
		}

		// If openUrl reports success for a key in mask 0x102100, the midlet is destroyed, but the
		// key still goes through the checks below.
		if (getType() == 61 && (keyBits & 0x102100) != 0
				&& UrlLauncher.openUrl(Config.linkA, SudokuMIDlet.current)) {
			try {
				SudokuMIDlet.current.destroyApp(false);
			} catch (MIDletStateChangeException e) {
			}
		}
		if (getType() == 62 && (keyBits & 0x102100) != 0
				&& UrlLauncher.openUrl(Config.linkB, SudokuMIDlet.current)) {
			try {
				SudokuMIDlet.current.destroyApp(false);
			} catch (MIDletStateChangeException e) {
			}
		}

		// The focused child gets the key unless it is a soft key whose command is not 2147483644.
		// A return of 0 means the child used it.
		if (super.focusIndex != -1
				&& ((keyBits & 0x2000) == 0 || this.leftCmd == 2147483644)
				&& ((keyBits & 0x4000) == 0 || this.rightCmd == 2147483644)) {
			focused = getItem(super.focusIndex);
			int handledKey = focused.handleKeyEvent(keyBits, keyCode);
			if (handledKey == 0) {
				requestRepaint(focused
						.getPendingState());
				return 0;
			}
		}

		if (listener != null) {
			// A soft-key press is consumed here even when its command matches neither constant.
			if ((keyBits & this.leftKeyBit) != 0) {
				if (this.leftCmd == 2147483647) {
					listener.handleEvent(new ActionItem(leftCode,
							leftArg, null, null, 0));
				} else if (this.leftCmd == 2147483646) {
					slideFromRight = false;
					listener.handleKey(leftArg, super.id);
				}
				return 0;
			}
			if ((keyBits & 0x4000) != 0) {
				if (this.rightCmd == 2147483647) {
					listener.handleEvent(new ActionItem(rightCode,
							rightArg, null, null, 0));
				} else if (this.rightCmd == 2147483646) {
					slideFromRight = true;
					listener.handleKey(rightArg, super.id);
				}
				return 0;
			}
		}

		// If event was not consumed by applicable listener,
		// check whether there is a possibility to change focused item.
		int focusIdx = -1;
		// DOWN (bit 0x40) moves focus forward and UP (bit 2) moves it back. With no focusable
		// target the key falls through unhandled.
		if ((keyBits & GameCanvas.DOWN_PRESSED) != 0) {
			focusIdx = nextFocusable(0);
		} else if ((keyBits & GameCanvas.UP_PRESSED) != 0) {
			focusIdx = prevFocusable(0);
		}

		if (focusIdx != -1) {
			int prevIdx = super.focusIndex;
			setFocus(focusIdx);

			// inform listener on item state change
			if (listener != null) {
				Widget item = getItem(super.focusIndex);
				Widget prevItem = null;
				if (prevIdx != -1) {
					prevItem = getItem(prevIdx);
				}
				listener.handleSelection(item, prevItem);
			}
			return 0;
		}

		// -- event not handled
		return 1;
	}

	public final void paint(Graphics graphics) {
		int animX;
		if (overlayShown) {
			animX = bounds.width / 2;
			overlayAnim.setFrame(3);
			if (state == 1) {
				// While entering, progress 100 puts the sprite's centre half a sprite left of the
				// screen. Example: width 176, sprite 40 and progress 50 give 88 - 54 = 34. Frames
				// run from 0 to 3 as progress falls.
				animX -= (BaseScreen.progress * ((bounds.width + overlayAnim
						.getWidth()) / 2)) / 100;
				overlayAnim
						.setFrame((100 - BaseScreen.progress) / 26);
			} else if (state == 2) {
				animX += (BaseScreen.progress * ((bounds.width + overlayAnim
						.getWidth()) / 2)) / 100;
			}

			graphics.setColor(0x00FFFFFF);

			graphics.fillRect(0, 0, bounds.width, bounds.height);

			if (overlayAnim != null) {
				overlayAnim.setPosition(animX - overlayAnim.getWidth() / 2
						+ overlayAnim.getOffsetX(), (bounds.height - overlayAnim
						.getHeight())
						/ 2 + overlayAnim.getOffsetY());
				overlayAnim.paint(graphics);

			}
			return;
		} else if (imageShown) {
			animX = bounds.width / 2;
			if (state == 1) {
				animX -= (BaseScreen.progress * ((bounds.width + overlayImage
						.getWidth()) / 2)) / 100;
			} else if (state == 2) {
				animX += (BaseScreen.progress * ((bounds.width + overlayImage
						.getWidth()) / 2)) / 100;
			}

			graphics.setColor(0x00FFFFFF);

			graphics.fillRect(0, 0, bounds.width, bounds.height);

			if (overlayImage != null) {
				graphics.drawImage(overlayImage, animX - overlayImage.getWidth()
						/ 2, (bounds.height - overlayImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		// State 3 is BaseScreen's one-frame wait before a switch, painted as black with LOADING.
		// State 4 paints nothing.
		if (state == 3) {
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, bounds.width, bounds.height);
			renderer.drawString(graphics, "LOADING", bounds.width / 2,
					bounds.height / 2, Graphics.VCENTER | Graphics.HCENTER, 0);
			return;
		} else if (state == 0 || state == 1 || state == 2) {
			paintBottomBar(graphics);
			return;
		}
	}

	private void paintBottomBar(Graphics graphics) {
		int animState = getPendingState();
		if ((animState == 2 || animState == 3) && background != null) {
			background.paintFrame(graphics, 0, 0, bounds.width,
					bounds.height, BaseScreen.progress, hasFocus);
		}
		// Cubic ease on progress/4. At 50: 12*12*12/2 = 864, times width 176 over 6923 gives 21
		// px. At 100 it gives 198 px, past the width.
		int barSlideX = BaseScreen.progress / 4 * (BaseScreen.progress / 4) * (BaseScreen.progress / 4) / 2 * bounds.width / 6923;
		if (!slideFromRight) {
			barSlideX = -barSlideX;
		}
		// The flip on entering makes the new form arrive from the opposite side, so both forms
		// move the same way.
		if (state == 1) {
			barSlideX = -barSlideX;
		}
		
		graphics.translate(barSlideX, 0);
		super.paint(graphics);
		graphics.translate(-barSlideX, 0);
		// The bar is drawn only when the pending state is 2 or 3. It is clipped to the bottom
		// strip, and the clip and translation are restored afterwards.
		if (animState == 2 || animState == 3) {
			// The same cubic drops the bar by up to about 2.17*barHeight, e.g. 43 px at
			// barHeight 20, which pushes it out of its clip. The drop is taken back at the end.
			int barDropY = BaseScreen.progress / 4 * (BaseScreen.progress / 4) * (BaseScreen.progress / 4) / 2 * barHeight / 3600;
			graphics.translate(0, barDropY);
			Rect save = Rect.fromClip(graphics);
			graphics.setClip(bounds.x, bounds.y
					+ (bounds.height - barHeight), bounds.width,
					barHeight);
			if (background != null) {
				background.paintFrame(graphics, bounds.x, bounds.y
						+ bounds.height - barHeight, bounds.width,
						barHeight, 0, false);
			}
			if (leftText != null) {
				renderer.drawString(graphics, leftText, bounds.x
						+ theme.left, bounds.y
						+ bounds.height - barHeight + theme.top
						+ renderer.ascent(), Graphics.TOP | Graphics.LEFT, 0);
			}
			if (rightText != null) {
				renderer.drawString(graphics, rightText, bounds.x
						+ bounds.width - theme.right - 1, bounds.y
						+ bounds.height - barHeight + theme.top
						+ renderer.ascent(), Graphics.TOP | Graphics.RIGHT, 0);
			}
			save.setClip(graphics);
			graphics.translate(0, -barDropY);
		}
	}

	public final void onEnter() {
	}

	public final void onExit() {
	}

	public final boolean isAnimated() {
		return false;
	}

	/**
	 * The sprite is built with a quarter of the image height as its third argument, matching the
	 * four frames that paint selects. The left soft key becomes handleKey(100, id).
	 */
	public final void showOverlay(Image overlayImg, int action) {
		overlayShown = true;
		overlayAnim = new Sprite(overlayImg, overlayImg.getWidth(),
				overlayImg.getHeight() / 4);
		leftCode = -1;
		leftArg = 100;
		leftCmd = 2147483646;
	}

	/**
	 * The left soft key becomes handleKey(6, id).
	 */
	public final void showImage(Image img, int action) {
		overlayShown = false;
		imageShown = true;
		overlayImage = img;
		leftCode = -1;
		leftArg = 6;
		leftCmd = 2147483646;
	}

	public final void tick(long gameTime, long rawTime) {
		super.tick(gameTime, rawTime);
		if (state == 1 || state == 2) {
			requestRepaint(3);
		}
		// Only a screen with id -2 counts time: frame time while animating and raw time otherwise.
		// From 2000 ms on in state 0, it calls handleKey with leftArg, as the left soft key would.
		if (super.id != -2) {
			return;
		} else {
			if (state == 1 || state == 2) {
				elapsedMs += gameTime;
			} else {
				elapsedMs += rawTime;
			}
			if (elapsedMs >= 2000 && state == 0) {
				listener.handleKey(leftArg, super.id);
			}
			return;
		}
	}

	/**
	 * Mode-0 children stack from the top and trailing mode-2 children stack upward from the
	 * bottom. The first mode-1 child is centred in the gap between them. Focus goes to the first
	 * focusable child, and to the centred child only if no other qualifies.
	 */
	public final void layoutItems(int width, int height) {
		super.layoutItems(width, height);
		viewport.height -= barHeight;
		int centredIndex = -1;
		int stackY = 0;
		int bottomY = viewport.height;
		super.focusIndex = -1;

		for (int i = 0; i < items.size(); i++) {
			Widget child = getItem(i);

			if (child.getLayoutMode() == 1 && centredIndex < 0) {
				centredIndex = i;
				continue;
			}
			if (super.focusIndex == -1 && child.isFocusable()) {
				super.focusIndex = i;
				child.setSelected(true);
			}

			// bottomY is still the full viewport height here, so each child is offered everything
			// below the current stack.
			int freeH = bottomY - stackY;
			child.layoutItems(viewport.width, freeH);

			Rect rect = child.getBounds();

			if (child.getLayoutMode() == 0) {
				int leftX = (viewport.width - rect.width) / 2;
				child.setLocation(leftX, stackY);
				stackY += rect.height;
			}
		}

		// Stops at the first child from the end whose mode is not 2.
		for (int i = items.size() - 1; i >= 0; i--) {
			Widget child = getItem(i);
			Rect rect = child.getBounds();
			if (child.getLayoutMode() != 2) {
				break;
			}

			bottomY -= rect.height;
			int leftX = (viewport.width - rect.width) / 2;
			child.setLocation(leftX, bottomY);
		}

		if (centredIndex >= 0) {
			Widget child = getItem(centredIndex);
			int freeH = bottomY - stackY;
			child.layoutItems(viewport.width, freeH);

			Rect rect = child.getBounds();
			int leftX = (viewport.width - rect.width) / 2;
			// Example: the stack ends at 40 and bottom children take 30 of a 160 px viewport, so
			// freeH is 90 and a 50 px child lands at (90 - 50)/2 + 40 = 60.
			child.setLocation(leftX, (freeH - rect.height) / 2 + stackY);

			if (super.focusIndex == -1 && child.isFocusable()) {
				super.focusIndex = centredIndex;
				child.setSelected(true);
				dirty = true;
			}
		}

		requestRepaint(2);
	}
}
