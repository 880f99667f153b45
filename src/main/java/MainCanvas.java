/*
 * A full-screen game canvas that runs one background thread as a frame loop, drives the current
 * Screen through update and draw, swaps screens between frames, loads localized strings from
 * /lang.dat, and folds raw key codes into one key-state bitmask. keyPressed and keyReleased set
 * and clear bits in extraKeyStates, which getKeyStates merges with the device state for screens
 * that poll. run computes a clamped frame delta, calls update, then asks for a paint and waits
 * until paint has cleared its flags, so each drawn frame matches exactly one paint call. setScreen
 * must run before start, because start and the loop dereference currentScreen; hideNotify and
 * showNotify pause and resume the loop.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends GameCanvas
        implements Runnable
{

    /**
     * Screen queued by setScreen while another is active; run swaps it in after the current frame,
     * calling onExit on the old screen and onEnter on this one.
     */
    private Screen pendingScreen = null;

    /**
     * Screen that receives update, draw and key events; null until the first setScreen and set
     * back to null when the loop ends.
     */
    public static Screen currentScreen = null;

    /**
     * Set by the constructor and cleared when run finishes.
     */
    public static MainCanvas instance = null;


    private static Display display = null;

    /**
     * Worker thread; start only creates one while this is null, and run clears it on exit.
     */
    private static Thread thread = null;

    /**
     * Loop condition of run; set false by the pause timeout or by any Throwable inside a frame.
     */
    public static boolean running = false;


    /**
     * Number of 500 ms sleeps spent while paused; showNotify and hideNotify reset it.
     */
    private static int idleCount = 0;

    /**
     * Set by hideNotify and cleared by showNotify; while set, the loop sleeps instead of advancing
     * frames.
     */
    private static boolean paused = false;

    /**
     * One slot per language, filled by loadLanguages from each group of four fields in key, text,
     * hint, note order.
     */
    public static String[] langKeys = null;

    public static String[] langTexts = null;
    public static String[] langHints = null;
    public static String[] langNotes = null;
    /**
     * Byte offsets into /lang.dat, one per language plus one extra; readText positions the stream
     * at textOffsets[language] before reading.
     */
    private static int[] textOffsets = null;

    /**
     * Key bits set by keyPressed and cleared by keyReleased. The low bits reuse the GameCanvas
     * *_PRESSED values (UP 0x2, LEFT 0x4, RIGHT 0x20, DOWN 0x40, FIRE 0x100, GAME_A-C
     * 0x200-0x800). Bits 0x2000-0x8000 are the negative codes, and bits from 0x10000 up mark which
     * keypad key produced a direction, so KEY_NUM2 gives 0x20000 plus UP 0x2.
     */
    public static int extraKeyStates = 0;


    // hides the fire and game A-D bits reported by the device
    private static int keyStateMask = ~(GAME_D_PRESSED | GAME_C_PRESSED | GAME_B_PRESSED | GAME_A_PRESSED | FIRE_PRESSED);


    /**
     * Start of the current one-second window counted by frameCount.
     */
    private static long fpsWindowStart = 0;


    private static long lastFrameTime = 0;


    /**
     * Frames painted since fpsWindowStart; paint increments it and run resets it once a second.
     */
    private static int frameCount = 0;

    /**
     * True while paint is drawing; the loop waits on it, and a paint arriving meanwhile returns at
     * once.
     */
    private boolean painting = false;

    /**
     * The first drawn frame re-reads the size and stays pending until a screen exists to draw.
     */
    private boolean firstPaint = true;

    /**
     * Set by the loop just before repaint; paint draws only when it is set and clears it, so any
     * later paint the platform starts takes the non-drawing path.
     */
    private boolean paintReady = false;

    /**
     * Set by the loop before repaint and cleared by every paint call; the loop spins until it is
     * clear.
     */
    private boolean repaintRequested = false;

    /**
     * Forces one drawn frame even for a non-animated screen; set by requestRepaint, showNotify and
     * paints the loop did not ask for.
     */
    private boolean redrawNeeded = false;

    private MIDlet midlet = null;

    /**
     * getWidth and getHeight only grow these values, while sizeChanged and the clip check in paint
     * may also shrink them.
     */
    private static int canvasWidth = 0;
    private static int canvasHeight = 0;

    /**
     * Tells run to pass the size to currentScreen.setSize at the start of the next frame.
     */
    private static boolean sizeDirty = true;


    /**
     * Time of the last -6 release made while the -7 bit (0x4000) was set; keyPressed ignores a -6
     * press within 150 ms of it.
     */
    private long leftSoftReleaseTime = 0;


    public MainCanvas() {
        // false leaves key events on, so keyPressed and keyReleased are still called.
        super(false);


        // Set before Bootstrap is constructed, so instance is already available during that
        // construction.
        instance = this;


        setFullScreenMode(true);


        new Bootstrap();
    }


    /**
     * Returns the largest width seen so far; a larger platform width updates the cache and marks
     * sizeDirty, a smaller one is ignored here.
     */
    public final int getWidth() {
        int w = super.getWidth();
        if (w > canvasWidth) {
            sizeDirty = true;
            canvasWidth = w;
        }
        return canvasWidth;
    }


    /**
     * Same rule as getWidth: only growth of the platform height is taken here.
     */
    public final int getHeight() {
        int h = super.getHeight();
        if (h > canvasHeight) {
            sizeDirty = true;
            canvasHeight = h;
        }
        return canvasHeight;
    }


    /**
     * Sizes the screen before use. The first screen enters at once; later ones are queued for the
     * loop, and a second call before the swap replaces the queued screen, which then gets no
     * onEnter.
     */
    public final void setScreen(Screen next) {
        next.setSize(getWidth(), getHeight());
        if (currentScreen == null) {
            currentScreen = next;
            next.onEnter();
            System.gc();
        } else {
            pendingScreen = next;
        }
    }


    /**
     * Shows the canvas and starts the loop thread once. currentScreen must already be set through
     * setScreen, since it is used below without a null check.
     */
    public final void start(MIDlet parent) {
        midlet = parent;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        // Because paintReady is still false, this paint takes the non-drawing path and sets
        // redrawNeeded, so the loop draws a static screen once.
        if (!currentScreen.isAnimated())
            this.repaint();
    }


    /**
     * Reads /lang.dat as a byte language count n, n+1 int offsets, then one UTF string of fields
     * ended by '}', four fields per language. Must run before readText, which uses textOffsets. An
     * IOException leaves the arrays as far as they were filled.
     */
    public final void loadLanguages() {
        InputStream is = getClass().getResourceAsStream("/lang.dat");
        try {
            DataInputStream dis = new DataInputStream(is);
            int langCount = 0;

            langCount = dis.readByte();
            langKeys = new String[langCount];
            langTexts = new String[langCount];
            langHints = new String[langCount];
            langNotes = new String[langCount];

            textOffsets = new int[langCount + 1];
            for (int i = 0; i < langCount + 1; i++) {
                textOffsets[i] = dis.readInt();
            }


            String s = dis.readUTF();
            int fieldEnd = 0;
            int fieldStart = 0;
            Vector fields = new Vector();
            // Splits on '}': for "a}b}c}d}" the cuts fall at 1, 3, 5 and 7, giving a, b, c, d, and
            // fieldStart ends at 8, the length, so nothing trails. Two adjacent '}' yield an empty
            // field.
            while (fieldEnd != -1) {
                fieldEnd = s.indexOf('}', fieldStart);
                if (fieldEnd >= 0) {
                    fields.addElement(s.substring(fieldStart, fieldEnd));
                    fieldStart = fieldEnd + 1;
                }
            }
            // Text after the last '}' becomes a final field when the string does not end with one.
            if (fieldStart != s.length()) {
                fields.addElement(s.substring(fieldStart, s.length()));
            }
            // Field i lands in language slot i/4, so fields 4 to 7 fill slot 1.
            for (int i = 0; i < fields.size(); i += 4) {
                langKeys[i / 4] = (String) fields.elementAt(i);
                langTexts[i / 4] = (String) fields.elementAt(i + 1);
                langHints[i / 4] = (String) fields.elementAt(i + 2);
                langNotes[i / 4] = (String) fields.elementAt(i + 3);
            }


        } catch (IOException ignore) {
            ;
        } finally {
            try {
                is.close();
            } catch (Throwable ignore) {
            }
        }
        System.gc();
    }


    /**
     * Reopens /lang.dat, passes textOffsets[language] to StreamUtil.skip from the start of the
     * stream, reads one UTF string and splits it on '}' the same way as loadLanguages, returning
     * every field in order. Any Throwable, including an out-of-range language, makes it return
     * null.
     */
    public final String[] readText(int language) {
        String s;
        String[] text = null;

        {
            String msg = "BFManager.readText(" + language + "), this language doesn't exist";
        }

        InputStream is = getClass().getResourceAsStream("/lang.dat");
        try {
            DataInputStream dis = new DataInputStream(is);

            StreamUtil.skip(dis, textOffsets[language]);
            s = dis.readUTF();
            int fieldEnd = 0;
            int fieldStart = 0;
            Vector fields = new Vector();
            while (fieldEnd != -1) {
                fieldEnd = s.indexOf('}', fieldStart);
                if (fieldEnd >= 0) {
                    fields.addElement(s.substring(fieldStart, fieldEnd));
                    fieldStart = fieldEnd + 1;
                }
            }
            if (fieldStart != s.length()) {
                fields.addElement(s.substring(fieldStart, s.length()));
            }
            text = new String[fields.size()];
            fields.copyInto(text);

        } catch (Throwable ex) {
            String msg = "BFManager.readText(" + language + ")";
        } finally {
            try {
                is.close();
            } catch (Throwable ignore) {
            }
        }
        System.gc();
        return text;
    }


    /**
     * Frame loop; each pass pushes any size change, updates the screen, draws if needed, then
     * either swaps in a queued screen or sleeps to pace the frame. When running turns false it
     * clears the static state and ends the MIDlet.
     */
    public final void run() {
        try {


            sizeDirty = true;
            lastFrameTime = System.currentTimeMillis();

            running = true;
            while (running) {
                try {


                    long currentTime = System.currentTimeMillis();
                    // The +1 keeps the delta above zero even when two frames share a millisecond;
                    // rawElapsed keeps the raw value while timeElapsed is clamped.
                    long timeElapsed = currentTime - lastFrameTime + 1;
                    long rawElapsed = timeElapsed;
                    // Frames 40 ms apart give 41; a 300 ms stall gives rawElapsed 301 but
                    // timeElapsed 125, and a clock that steps backwards also yields 125.
                    if (timeElapsed > 125 || timeElapsed < 0)
                        timeElapsed = 125;


                    lastFrameTime = currentTime;

                    // After more than one second the frame counter starts over, so frameCount
                    // holds the paints of the current second.
                    if (currentTime - fpsWindowStart > 1000) {
                        frameCount = 0;
                        fpsWindowStart = currentTime;
                    }


                    if (sizeDirty) {

                        {
                            String s = "BFManager: Size Has Changed. New Width = " + getWidth() + " new Height = " + getHeight();
                        }

                        currentScreen.setSize(getWidth(), getHeight());
                        sizeDirty = false;
                    }

                    currentScreen.update(timeElapsed, rawElapsed);


                    // Draws only when the screen animates or a redraw was asked for, and never
                    // while a swap is pending. repaint plus serviceRepaints asks for the paint,
                    // then the wait holds the loop until paint has cleared repaintRequested and
                    // painting.
                    if ((currentScreen.isAnimated() || redrawNeeded) && pendingScreen == null) {

                        redrawNeeded = false;
                        paintReady = true;
                        repaintRequested = true;
                        repaint();
                        serviceRepaints();

                        while ((repaintRequested || painting) && running) {

                            Thread.yield();

                            // While hidden, the wait sleeps in 500 ms steps instead of yielding.
                            while (paused && running) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception ignore) {
                                    ;
                                }
                                idleCount++;
                                // Paused for more than 600 sleeps of 500 ms (about five minutes)
                                // stops the loop, which then tears down and ends the MIDlet.
                                if (idleCount > 600) {
                                    running = false;
                                }
                            }
                        }
                    } else {
                        // Frames without drawing still honor pause, with the same five-minute
                        // limit.
                        while (paused && running) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception ignore) {
                                ;
                            }
                            idleCount++;
                            if (idleCount > 600) {
                                running = false;
                            }
                        }
                    }

                    // The swap runs after update and draw, so the old screen's frame is complete
                    // before onExit. A static new screen gets a paint with paintReady set, so it
                    // is drawn once directly.
                    if (pendingScreen != null) {
                        currentScreen.onExit();
                        pendingScreen.onEnter();

                        currentScreen = pendingScreen;
                        pendingScreen = null;

                        System.gc();

                        if (!currentScreen.isAnimated()) {
                            paintReady = true;
                            repaint();
                        }

                        Thread.yield();
                    } else {

                        // Paces frames to 40 ms: if the work took 15 ms the thread sleeps 25 ms;
                        // at 40 ms or more it only yields.
                        long elapsed = System.currentTimeMillis() - currentTime;

                        if (elapsed < 40) {
                            try {
                                Thread.sleep(40 - elapsed);
                            } catch (InterruptedException ex) {
                                ;
                            }
                        } else {
                            Thread.yield();
                        }
                    }
                } catch (Throwable t) {

                    // Any error in a frame ends the loop and thus the MIDlet.
                    running = false;

                }
            }
            // Teardown clears the shared static state so a new canvas and thread can be created,
            // then tells the platform the MIDlet is done.
            pendingScreen = null;
            currentScreen = null;
            instance = null;
            thread = null;
            System.gc();
            if (midlet != null) {
                midlet.notifyDestroyed();
                midlet = null;
            }

        } catch (Throwable t) {

        }
    }

    /**
     * Draws the current screen only for paints the loop asked for; every call clears
     * repaintRequested so the loop's wait can end.
     */
    public final void paint(Graphics g) {


        // A paint the loop did not ask for only refreshes the size from the clip and flags
        // redrawNeeded, so the loop redraws on its own thread instead.
        if (!paintReady) {
            repaintRequested = false;
            getWidth();
            getHeight();

            int clipHeight = g.getClipHeight();
            int clipWidth = g.getClipWidth();

            // The clip of a platform paint is taken as the real size, even if smaller than the
            // cached one.
            if (clipHeight != canvasHeight || clipWidth != canvasWidth) {
                canvasHeight = clipHeight;
                canvasWidth = clipWidth;
                sizeDirty = true;
            }

            redrawNeeded = true;
            return;
        }

        // A paint arriving during a draw or after the loop stopped is dropped.
        if (painting || !running) {

            repaintRequested = false;
            return;
        }

        painting = true;
        paintReady = false;
        repaintRequested = false;

        try {
            // Resets the clip to the full canvas so the screen always draws the whole frame.
            g.setClip(0, 0, canvasWidth, canvasHeight);
            if (!firstPaint) {
                currentScreen.draw(g);
            } else {
                getWidth();
                getHeight();

                // With no screen yet, nothing is drawn and firstPaint stays true for the next
                // paint.
                if (currentScreen != null) {


                    currentScreen.draw(g);
                    firstPaint = false;
                }
            }
        } catch (Throwable t) {
            String s = "BFManager.paint(), "
                    + (currentScreen != null ? currentScreen.getClass().toString() : "actualCanvas == null");
        }

        // Counted even when draw threw, since the catch above swallows the error.
        frameCount++;
        painting = false;
        return;
    }


    /**
     * The next frame draws even if the screen is not animated.
     */
    public final void requestRepaint() {
        redrawNeeded = true;
    }

    /**
     * Drops the device's fire and GAME_A-D bits and adds this class's own bits, so a keypad 5
     * press reports FIRE_PRESSED through extraKeyStates.
     */
    public final int getKeyStates() {
        int realState = super.getKeyStates() & keyStateMask;
        realState = realState | extraKeyStates;
        return realState;
    }


    /**
     * Maps the key to a direction, fire or extra bit, sets it in extraKeyStates and passes the
     * mask with the raw code to currentScreen.onKeyPressed. Errors are swallowed so key handling
     * never stops the canvas.
     */
    public final void keyPressed(int keyCode) {

        {
            String s = "BFManager.keyPressed, time: " + System.currentTimeMillis() + ": " + keyCode + "";
        }

        try {
            boolean handledByAction = false;

            // letter keys of QWERTY devices are mapped onto the numeric keypad
            switch (keyCode) {
                case 'b':
                    keyCode = KEY_NUM8;
                    break;
                case 'f':
                    keyCode = KEY_NUM4;
                    break;
                case 'g':
                    keyCode = KEY_NUM5;
                    break;
                case 'h':
                    keyCode = KEY_NUM6;
                    break;
                case 'j':
                    keyCode = KEY_STAR;
                    break;
                case 'm':
                    keyCode = KEY_NUM0;
                    break;
                case 'n':
                    keyCode = KEY_NUM9;
                    break;
                case 'r':
                    keyCode = KEY_NUM1;
                    break;
                case 't':
                    keyCode = KEY_NUM2;
                    break;
                case 'u':
                    keyCode = KEY_POUND;
                    break;
                case 'v':
                    keyCode = KEY_NUM7;
                    break;
                case 'z':
                    keyCode = KEY_NUM3;
                    break;
            }


            // The negative codes skip getGameAction and go straight to the fixed table below.
            if (keyCode != -6 && keyCode != -7 && keyCode != -5 && keyCode != -8) {
                int gameAction = 0;
                try {
                    // getGameAction throws IllegalArgumentException for an invalid code, which
                    // leaves gameAction at 0.
                    gameAction = getGameAction(keyCode);
                } catch (IllegalArgumentException e) {

                }

                // Directions and fire reported by the platform are handled here; the keypad digit
                // of that direction also sets its marker bit. Arrow up sets only 0x2, while
                // KEY_NUM2 mapped to UP sets 0x20002. GAME_A-D and unmapped keys fall through.
                if (gameAction != 0
                        && gameAction != GAME_A
                        && gameAction != GAME_B
                        && gameAction != GAME_C
                        && gameAction != GAME_D
                        ) {
                    handledByAction = true;

                    switch (gameAction) {
                        case UP:
                            extraKeyStates |= (keyCode == KEY_NUM2 ? 0x20002 : 0x2);
                            currentScreen.onKeyPressed(UP_PRESSED, keyCode);
                            break;
                        case LEFT:
                            extraKeyStates |= (keyCode == KEY_NUM4 ? 0x80004 : 0x4);
                            currentScreen.onKeyPressed(LEFT_PRESSED, keyCode);
                            break;
                        case RIGHT:
                            extraKeyStates |= (keyCode == KEY_NUM6 ? 0x200020 : 0x20);
                            currentScreen.onKeyPressed(RIGHT_PRESSED, keyCode);
                            break;
                        case DOWN:
                            extraKeyStates |= (keyCode == KEY_NUM8 ? 0x800040 : 0x40);
                            currentScreen.onKeyPressed(DOWN_PRESSED, keyCode);
                            break;
                        case FIRE:
                            extraKeyStates |= (keyCode == KEY_NUM5 ? 0x100100 : 0x100);
                            currentScreen.onKeyPressed(FIRE_PRESSED, keyCode);
                            break;
                    }
                }

            }


            if (handledByAction)
                return;

            // Fixed table for keys without a usable game action. Diagonals combine two directions
            // with a marker, as KEY_NUM1 sets 0x10006 = marker 0x10000 plus LEFT 0x4 plus UP 0x2.
            // Star, zero and pound add GAME_A 0x200, GAME_B 0x400 and GAME_C 0x800 to their
            // markers.
            switch (keyCode) {
                case -8:
                    extraKeyStates |= 0x8000;
                    currentScreen.onKeyPressed(32768, keyCode);
                    break;
                case -7:
                    extraKeyStates |= 0x4000;
                    currentScreen.onKeyPressed(16384, keyCode);
                    break;
                case -6:
                    // a press right after a release with the other soft key held is ignored
                    if (System.currentTimeMillis() - leftSoftReleaseTime >= 150) {
                        extraKeyStates |= 0x2000;
                        currentScreen.onKeyPressed(8192, keyCode);
                    }
                    break;
                case -5:
                    extraKeyStates |= 0x100;
                    currentScreen.onKeyPressed(FIRE_PRESSED, keyCode);
                    break;
                case KEY_POUND:
                    extraKeyStates |= 0x4000800;
                    currentScreen.onKeyPressed(GAME_C_PRESSED, keyCode);
                    break;
                case KEY_STAR:
                    extraKeyStates |= 0x8000200;
                    currentScreen.onKeyPressed(GAME_A_PRESSED, keyCode);
                    break;
                case KEY_NUM0:
                    extraKeyStates |= 0x2000400;
                    currentScreen.onKeyPressed(GAME_B_PRESSED, keyCode);
                    break;


                case KEY_NUM1:
                    extraKeyStates |= 0x10006;
                    currentScreen.onKeyPressed(UP_PRESSED | LEFT_PRESSED, keyCode);
                    break;
                case KEY_NUM2:
                    extraKeyStates |= 0x20002;
                    currentScreen.onKeyPressed(UP_PRESSED, keyCode);
                    break;
                case KEY_NUM3:
                    extraKeyStates |= 0x40022;
                    currentScreen.onKeyPressed(UP_PRESSED | RIGHT_PRESSED, keyCode);
                    break;
                case KEY_NUM4:
                    extraKeyStates |= 0x80004;
                    currentScreen.onKeyPressed(LEFT_PRESSED, keyCode);
                    break;
                case KEY_NUM5:
                    extraKeyStates |= 0x100100;
                    currentScreen.onKeyPressed(FIRE_PRESSED, keyCode);
                    break;
                case KEY_NUM6:
                    extraKeyStates |= 0x200020;
                    currentScreen.onKeyPressed(RIGHT_PRESSED, keyCode);
                    break;
                case KEY_NUM7:
                    extraKeyStates |= 0x400044;
                    currentScreen.onKeyPressed(LEFT_PRESSED | DOWN_PRESSED, keyCode);
                    break;
                case KEY_NUM8:
                    extraKeyStates |= 0x800040;
                    currentScreen.onKeyPressed(DOWN_PRESSED, keyCode);
                    break;
                case KEY_NUM9:
                    extraKeyStates |= 0x1000060;
                    currentScreen.onKeyPressed(RIGHT_PRESSED | DOWN_PRESSED, keyCode);
                    break;
                default:
                    // Other keys reach the screen with mask 0 and set no bit.
                    currentScreen.onKeyPressed(0, keyCode);
                    break;
            }


        } catch (Throwable ex) {
            String s = "BFManager.keyPressed(" + keyCode + ")";
        }

    }


    /**
     * Mirrors keyPressed: the same letter mapping and game-action test pick a mask, which is
     * cleared from extraKeyStates. The screen gets no release callback; it sees releases only
     * through getKeyStates.
     */
    public final void keyReleased(int keyCode) {

        {
            String s = "BFManager.keyReleased, time: " + System.currentTimeMillis() + ": " + keyCode;
        }

        try {

            boolean handledByAction = false;

            // letter keys of QWERTY devices are mapped onto the numeric keypad
            switch (keyCode) {
                case 'b':
                    keyCode = KEY_NUM8;
                    break;
                case 'f':
                    keyCode = KEY_NUM4;
                    break;
                case 'g':
                    keyCode = KEY_NUM5;
                    break;
                case 'h':
                    keyCode = KEY_NUM6;
                    break;
                case 'j':
                    keyCode = KEY_STAR;
                    break;
                case 'm':
                    keyCode = KEY_NUM0;
                    break;
                case 'n':
                    keyCode = KEY_NUM9;
                    break;
                case 'r':
                    keyCode = KEY_NUM1;
                    break;
                case 't':
                    keyCode = KEY_NUM2;
                    break;
                case 'u':
                    keyCode = KEY_POUND;
                    break;
                case 'v':
                    keyCode = KEY_NUM7;
                    break;
                case 'z':
                    keyCode = KEY_NUM3;
                    break;
            }


            if (keyCode != -6 && keyCode != -7 && keyCode != -5 && keyCode != -8) {
                int gameAction = 0;
                try {
                    gameAction = getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                    //eat
                }

                if (gameAction != 0
                        && gameAction != GAME_A
                        && gameAction != GAME_B
                        && gameAction != GAME_C
                        && gameAction != GAME_D
                        ) {
                    handledByAction = true;

                    switch (gameAction) {
                        case UP:
                            // Clears the same bits the press set, so releasing KEY_NUM2 removes
                            // both the marker 0x20000 and UP 0x2.
                            extraKeyStates &= (keyCode == KEY_NUM2 ? ~0x20002 : ~0x2);
                            break;
                        case LEFT:
                            extraKeyStates &= (keyCode == KEY_NUM4 ? ~0x80004 : ~0x4);
                            break;
                        case RIGHT:
                            extraKeyStates &= (keyCode == KEY_NUM6 ? ~0x200020 : ~0x20);
                            break;
                        case DOWN:
                            extraKeyStates &= (keyCode == KEY_NUM8 ? ~0x800040 : ~0x40);
                            break;
                        case FIRE:
                            extraKeyStates &= (keyCode == KEY_NUM5 ? ~0x100100 : ~0x100);
                            break;
                    }
                }
            }

            if (handledByAction)
                return;

            switch (keyCode) {
                case -8:
                    extraKeyStates &= ~0x8000;
                    break;
                case -7:
                    extraKeyStates &= ~0x4000;
                    break;
                case -6:
                    extraKeyStates &= ~0x2000;
                    // 1 << 14 is 0x4000, the -7 bit, so the time is recorded only when -7 is still
                    // held.
                    if ((extraKeyStates & 1 << 14) > 0) {
                        leftSoftReleaseTime = System.currentTimeMillis();
                    }

                    break;
                case -5:
                    extraKeyStates &= ~0x100;
                    break;
                case KEY_POUND:
                    extraKeyStates &= ~0x4000800;
                    break;
                case KEY_STAR:
                    extraKeyStates &= ~0x8000200;
                    break;
                case KEY_NUM0:
                    extraKeyStates &= ~0x2000400;
                    break;


                case KEY_NUM1:
                    extraKeyStates &= ~0x10006;
                    break;
                case KEY_NUM2:
                    extraKeyStates &= ~0x20002;
                    break;
                case KEY_NUM3:
                    extraKeyStates &= ~0x40022;
                    break;
                case KEY_NUM4:
                    extraKeyStates &= ~0x80004;
                    break;
                case KEY_NUM5:
                    extraKeyStates &= ~0x100100;
                    break;
                case KEY_NUM6:
                    extraKeyStates &= ~0x200020;
                    break;
                case KEY_NUM7:
                    extraKeyStates &= ~0x400044;
                    break;
                case KEY_NUM8:
                    extraKeyStates &= ~0x800040;
                    break;
                case KEY_NUM9:
                    extraKeyStates &= ~0x1000060;
                    break;
            }


        } catch (Throwable ex) {
            String s = "BFManager.keyReleased(" + keyCode + ")";
        }

    }

    public final void addCommand(Command cmd) {

        if (cmd.getCommandType() == Command.OK) {
            cmd.getLabel();
        } else if (cmd.getCommandType() == Command.CANCEL) {
            cmd.getLabel();
        }

    }

    public final void removeCommand(Command cmd) {
        if (cmd.getCommandType() != Command.OK) {
            cmd.getCommandType();
        }
    }


    public final void showNotify() {
        // Starts visible with no keys held, tells the screen it is shown, asks for a redraw and
        // lifts the pause.
        extraKeyStates = 0;

        if (currentScreen != null) {
            currentScreen.onShow();
            this.redrawNeeded = true;
        }


        idleCount = 0;
        paused = false;
    }


    /**
     * Clears held keys, tells the screen it is hidden and pauses the loop; if no showNotify
     * follows within 600 sleeps of 500 ms, the loop ends the MIDlet.
     */
    public final void hideNotify() {
        extraKeyStates = 0;
        if (currentScreen != null) {
            currentScreen.onHide();
        }


        idleCount = 0;
        paused = true;
    }


    /**
     * Unlike getWidth and getHeight, takes the new size exactly, so the canvas can shrink; the
     * loop passes it to the screen next frame.
     */
    protected final void sizeChanged(int w, int h) {


        canvasWidth = w;
        canvasHeight = h;
        sizeDirty = true;
    }

}
