import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Puzzle screen driven by a phase counter: 0 is the intro with a scrolling message, 1 plays the
 * board's reveal sequence, 2 is play, 3 shows the result and records statistics, and 4 releases
 * resources and leaves the screen. draw and update advance the phase; onKeyPressed only sets
 * flags and pending keys for update to act on.
 */
public final class GameScreen implements GameState, Runnable, Screen
{
    public static boolean ready;
    private int touchX;
    private int touchY;
    private boolean pendingAdvance;
    /**
     * Static, so it survives this instance. It is set whenever the screen is hidden or exit
     * begins, and each entry to phase 1 clears it.
     */
    public static boolean paused;
    private boolean exitRequested;
    private boolean loading;
    private String message;
    private boolean saveRequested;
    private boolean animationTick;
    private int animationTimer;
    private int phase;
    private boolean resumedFromSave;
    private AppContext textRenderer;
    private Image cellsImage;
    private Image overlayImage;
    private Image hintIcon;
    /**
     * Second array of the save record. It is filled from the board's exportHistory when saving, and
     * fed back through importHistory after a resume.
     */
    private int[] savedBoard;
    private int cellCount;
    private int saveSlot;
    public int gameType;
    private int levelIndex;
    private int subLevelIndex;
    private BitUtil gameBoard;
    private Sprite numberPad;
    private int frameCounter;
    private int cycleLength;
    private boolean initialized;
    private boolean boardDrawn;
    private boolean hintShown;
    private boolean timeWarningShown;
    private int elapsedTime;
    private boolean animating;
    private boolean advanceFrame;
    private int nextShuffleTime;
    private int idleTimer;
    private int cursorTimer;
    private int repeatTimer;
    private int pendingKey;
    private int keyHeldTime;
    private int savedScore;
    private int savedHintCount;
    private int savedErrorCount;
    private int savedMoveCount;
    private int savedTimeLimit;
    private int savedSeed;
    private int savedSubtype;
    private int savedMode;
    private int savedStatus;
    private boolean statsWritten;
    private boolean sequenceDone;
    private int frameIndex;
    private boolean drewFirstFrame;
    private int idleFrames;
    private boolean released;
    private boolean rendering;
    private int totalElapsed;
    private int messageX;
    private int messageWidth;
    private int messageOffset;
    private Image backgroundImage;
    private boolean touchFlag;
    private boolean timerStarted;
    private static boolean soundMuted;
    private boolean statsSaved;
    private boolean statsInitialized;
    private boolean statsUpdated;
    
    /**
     * Fresh-start entry point. It resets the GameUtil session counters, which the resume path
     * through the six-argument constructor leaves untouched.
     */
    public GameScreen(final boolean b, final int n, final int saveSlot, final int n2, final int n3) {
        this(b, n, saveSlot, n2, n3, false);
        GameUtil.sessionCount = 0;
        GameUtil.sessionState = 0;
    }
    
    public GameScreen(final boolean resumedFromSave, final int gameType, final int saveSlot, final int levelIndex, final int subLevelIndex, final boolean b) {
        this.touchX = 0;
        this.touchY = 0;
        this.pendingAdvance = false;
        this.exitRequested = false;
        this.loading = true;
        this.saveRequested = false;
        this.animationTick = false;
        this.animationTimer = 0;
        this.phase = 0;
        this.resumedFromSave = false;
        this.cellCount = 0;
        this.frameIndex = 0;
        this.frameCounter = 0;
        this.cycleLength = 8;
        this.initialized = false;
        this.boardDrawn = false;
        this.hintShown = false;
        this.timeWarningShown = false;
        this.elapsedTime = 0;
        this.animating = false;
        this.advanceFrame = false;
        this.nextShuffleTime = 0;
        this.idleTimer = 0;
        this.cursorTimer = 0;
        this.repeatTimer = 0;
        this.drewFirstFrame = false;
        this.idleFrames = 0;
        this.messageX = 0;
        this.timerStarted = false;
        this.resumedFromSave = resumedFromSave;
        this.saveSlot = saveSlot;
        this.gameType = gameType;
        this.levelIndex = levelIndex;
        this.subLevelIndex = subLevelIndex;
        // When resuming (or when b forces it), the slot, type and level indices are taken from the
        // first four ints of the save record. The arguments are then overruled. If the read fails
        // part way, the remaining fields keep their argument values.
        if (b || resumedFromSave) {
            final DataInputStream openRead = SaveStore.openRead("SAVE_GAME");
            try {
                this.saveSlot = openRead.readInt();
                this.gameType = openRead.readInt();
                this.levelIndex = openRead.readInt();
                this.subLevelIndex = openRead.readInt();
                openRead.close();
            }
            catch (IOException ex) {}
        }
        new StringBuffer().append("Heap: ").append(SudokuMIDlet.startMemory).append(" ").append(SudokuMIDlet.loadedMemory);
        new StringBuffer().append("Heap: ").append(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }
    
    /**
     * Reads the save record in exactly the order update writes it. Any change to one side must be
     * mirrored in the other. Fields are stored in saved* members and applied in run once the board
     * exists. If the read fails, this returns null and run starts the level afresh.
     */
    private int[] loadBoard() {
        final DataInputStream openRead = SaveStore.openRead("SAVE_GAME");
        int[] array = null;
        try {
            this.saveSlot = openRead.readInt();
            this.gameType = openRead.readInt();
            this.levelIndex = openRead.readInt();
            this.subLevelIndex = openRead.readInt();
            this.savedHintCount = openRead.readInt();
            this.savedScore = openRead.readInt();
            // The board's completed flag is written at this point and skipped here. The flag is
            // not restored.
            openRead.readBoolean();
            this.savedErrorCount = openRead.readInt();
            this.savedMoveCount = openRead.readInt();
            // The order is the writer's: flagCount, revealCount, subtype, cellHeight, status. The
            // members receiving them have other names, but run writes each one back to the same
            // field it came from.
            this.savedTimeLimit = openRead.readInt();
            this.savedMode = openRead.readInt();
            this.savedSubtype = openRead.readInt();
            this.savedSeed = openRead.readInt();
            this.savedStatus = openRead.readInt();
            // Two length-prefixed int arrays follow. The first becomes the board contents passed
            // to the constructor in run, and the second is kept for importHistory. cellCount ends up
            // holding the second length.
            array = new int[this.cellCount = openRead.readInt()];
            for (int i = 0; i < this.cellCount; ++i) {
                array[i] = openRead.readInt();
            }
            this.savedBoard = new int[this.cellCount = openRead.readInt()];
            for (int j = 0; j < this.cellCount; ++j) {
                this.savedBoard[j] = openRead.readInt();
            }
            openRead.close();
        }
        catch (IOException ex) {
            array = null;
        }
        // Hints stay disabled while a resumed game is in progress. The exit path enables them
        // again only when it writes a new save.
        Config.getInstance().setHasSavedGame(false);
        return array;
    }
    
    public final void onExit() {
        this.releaseResources();
        SudokuMIDlet.playSound(0);
    }
    
    /**
     * Draws the hint icon, then one row of 8x8 squares at a 9 px pitch. There are revealCount filled
     * squares, then outlines up to the capacity: 5, or 3 for ShuffleBoard. Example: capacity 5
     * with revealCount 2 gives 2 filled and 3 outlined. A revealCount at or above capacity draws no
     * outlines.
     */
    private void drawLivesBar(final Graphics graphics) {
        int n = 5;
        if (this.gameBoard instanceof ShuffleBoard) {
            n = 3;
        }
        int n3;
        int n4;
        // Placement depends on the board kind. A LevelLabel board puts the bar 15 px above its
        // grid origin. ImageDataPanel uses a fixed offset from the HUD corner. Other boards place it
        // right of the icon at the HUD top.
        if (this.gameBoard instanceof LevelLabel) {
            n3 = ((Board)this.gameBoard.board).originX;
            n4 = ((Board)this.gameBoard.board).originY - 15;
        }
        else if (this.gameBoard instanceof ImageDataPanel) {
            n3 = GameUtil.getHudLeft() + 43;
            n4 = GameUtil.getHudTop() - 16;
        }
        else {
            n3 = GameUtil.getHudLeft() + this.hintIcon.getWidth();
            n4 = GameUtil.getHudTop();
        }
        final int n5 = n4 + 2;
        graphics.drawImage(this.hintIcon, n3, n5, 20);
        final int n6 = n3 + 10;
        // Centres the 8 px squares vertically in a HUD item. Example: hudItemHeight 21 gives
        // (21-7)/2 = 7 px below the icon top.
        final int n7 = n5 + (GameUtil.hudItemHeight - 7) / 2;
        graphics.setColor(16777215);
        int n8 = n6;
        for (int i = 0; i < this.gameBoard.revealCount; ++i) {
            graphics.fillRect(n8, n7, 8, 8);
            n8 += 9;
        }
        int n9 = n - this.gameBoard.revealCount;
        while (n9 > 0) {
            graphics.drawRect(n8, n7, 7, 7);
            n8 += 9;
            --n9;
        }
    }
    
    /**
     * Draws the current phase. Some transitions happen here rather than in update, namely 0 to 1,
     * 1 to 2, 3 to 4 and the end of reveal animations, so a phase can change mid-frame. The
     * rendering flag lets the exit path yield to a paint in progress.
     */
    public final void draw(final Graphics graphics) {
        this.rendering = true;
        // After releaseResources the board is gone, and nothing can be painted.
        if (this.gameBoard == null && this.released) {
            return;
        }
        switch (this.phase) {
            case 0: {
                // One-time intro setup. A random string id 100..109 is picked, and it starts just
                // off the right edge so update can scroll it leftwards 2 px per tick.
                if (!this.initialized) {
                    this.messageOffset = 100 + RandomUtil.nextInt(10);
                    this.messageX = MainCanvas.instance.getWidth();
                    this.messageWidth = this.textRenderer.measureText(SudokuMIDlet.getString(this.messageOffset));
                    this.initialized = true;
                }
                Draw.drawRegion(graphics, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, 0);
                // The message baseline sits below the pad, four sprite heights down from boardY.
                this.textRenderer.drawString(graphics, SudokuMIDlet.getString(this.messageOffset), this.messageX, GameUtil.boardY + (this.cellsImage.getHeight() << 2), 20, 0);
                final boolean animationTick = this.animationTick;
                final Graphics graphics2 = graphics;
                final GameScreen gameScreen = this;
                int frameCounter = this.frameCounter;
                final int boardY = GameUtil.boardY;
                // top row of the animated pad, drawn right to left
                for (int i = 2; i >= 0; --i) {
                    final int x = GameUtil.boardX + i * gameScreen.cellsImage.getWidth() / 8;
                    gameScreen.numberPad.setPosition(x, boardY);
                    gameScreen.numberPad.setFrame(frameCounter++ % gameScreen.cycleLength);
                    gameScreen.numberPad.paint(graphics2);
                }
                final int middleX = GameUtil.boardX;
                final int middleY = boardY + gameScreen.numberPad.getHeight();
                gameScreen.numberPad.setPosition(middleX, middleY);
                gameScreen.numberPad.setFrame(frameCounter++ % gameScreen.cycleLength);
                gameScreen.numberPad.paint(graphics2);
                final int bottomY = middleY + gameScreen.numberPad.getHeight();
                for (int j = 0; j < 3; ++j) {
                    final int x = GameUtil.boardX + j * gameScreen.cellsImage.getWidth() / 8;
                    gameScreen.numberPad.setPosition(x, bottomY);
                    gameScreen.numberPad.setFrame(frameCounter++ % gameScreen.cycleLength);
                    gameScreen.numberPad.paint(graphics2);
                }
                final int n2 = GameUtil.boardX + 2 * gameScreen.cellsImage.getWidth() / 8;
                final int numberPad2 = GameUtil.boardY + gameScreen.numberPad.getHeight();
                gameScreen.numberPad.setPosition(n2, numberPad2);
                gameScreen.numberPad.setFrame(frameCounter % gameScreen.cycleLength);
                gameScreen.numberPad.paint(graphics2);
                // The ring's starting frame moves only on an animation tick. That is about every
                // 100 ms of accumulated update time, not every paint.
                if (animationTick) {
                    ++gameScreen.frameCounter;
                }
                if (this.animationTick) {
                    this.animationTick = false;
                }
                this.statsWritten = false;
                if (this.gameBoard != null && ((BitUtil)this.gameBoard).board != null) {
                    // Leaving the intro needs either a key press (touchFlag) or the message fully
                    // scrolled off the left edge, and in both cases more than 1200 ms spent in
                    // phase 0. It also waits until the worker thread in run has built the board.
                    if ((this.touchFlag || this.messageX < -this.messageWidth) && this.totalElapsed > 1200) {
                        ++this.phase;
                        MainCanvas.instance.addCommand(new Command("", 4, 0));
                        MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(6), 3, 0));
                    }
                    final Padding padding = GameUtil.getPadding();
                    this.textRenderer.drawString(graphics, SudokuMIDlet.getString(2), padding.left, MainCanvas.instance.getHeight(), 36, 0);
                    break;
                }
                break;
            }
            case 1: {
                // Entering phase 1 always clears the pause flag. Resumed games and type 8 skip the
                // reveal and go straight to play.
                GameUtil.releaseImage(2);
                GameScreen.paused = false;
                if (this.resumedFromSave || this.gameType == 8) {
                    ++this.phase;
                    break;
                }
                if (!this.boardDrawn) {
                    this.boardDrawn = true;
                    this.animating = true;
                    ((BitUtil)this.gameBoard).board.paintGrid(graphics);
                }
                // The reveal sequence has frame indices 0..2L-1, where L is getSequenceLength, and
                // index L-1 is always skipped. Example: L=4 plays 0,1,2,4,5,6,7. One frame is
                // drawn per advanceFrame, which update raises, and the sequence is finished once
                // index 2L-1 has been drawn.
                if (!this.sequenceDone) {
                    if (this.advanceFrame) {
                        if (this.frameIndex == ((BitUtil)this.gameBoard).board.getLevel() - 1) {
                            ++this.frameIndex;
                        }
                        ((BitUtil)this.gameBoard).board.paintSquare(graphics, this.frameIndex, false, true, this.gameType);
                        if (this.frameIndex == (((BitUtil)this.gameBoard).board.getLevel() << 1) - 1) {
                            this.frameIndex = 0;
                            this.sequenceDone = true;
                        }
                        else {
                            ++this.frameIndex;
                        }
                        this.advanceFrame = false;
                    }
                }
                else {
                    this.gameBoard.paintBoard(graphics);
                    if (this.animating) {
                        if (this.advanceFrame) {
                            ++this.frameIndex;
                        }
                        if (this.frameIndex == ((BitUtil)this.gameBoard).board.getLevel() - 1) {
                            ++this.frameIndex;
                        }
                        // Once the sequence has finished, the remaining count n3 drives a second
                        // pass. The move to play happens only when exactly one frame remains. At
                        // that point the idle timers are primed, so the first idle shuffle follows
                        // after about 15 s of further accumulation (45000 to over 60000 ms).
                        final int n3 = (((BitUtil)this.gameBoard).board.getLevel() << 1) - this.frameIndex;
                        for (int k = 0; k < n3; ++k) {
                            ((BitUtil)this.gameBoard).board.paintSquare(graphics, k, false, true, this.gameType);
                            if (n3 == 1) {
                                this.frameIndex = 0;
                                this.animating = false;
                                ++this.phase;
                                this.idleTimer = 45000;
                                this.nextShuffleTime = 60000;
                            }
                        }
                        this.advanceFrame = false;
                    }
                }
                this.gameBoard.paintLabel(graphics, this.gameType, this.levelIndex);
                break;
            }
            case 2: {
                if (!this.statsInitialized) {
                    this.statsInitialized = true;
                    this.statsSaved = false;
                    GameScreen.soundMuted = false;
                }
                // A resumed game draws nothing until run has rebuilt the board and cleared
                // loading. This keeps the board from being painted before the saved state is
                // applied.
                if (this.resumedFromSave && this.loading) {
                    return;
                }
                this.gameBoard.paintBoard(graphics);
                if (!GameScreen.paused && this.animating) {
                    if (this.advanceFrame) {
                        ++this.frameIndex;
                    }
                    ((BitUtil)this.gameBoard).board.paintSquare(graphics, this.frameIndex, true, false, this.gameType);
                    // Same frame numbering as the reveal: index L-1 is stepped over. Two
                    // consecutive frames are painted while the animation runs, and it stops when
                    // frameIndex+1 reaches 2L.
                    if (this.frameIndex == ((BitUtil)this.gameBoard).board.getLevel() - 1) {
                        ++this.frameIndex;
                    }
                    if (this.frameIndex + 1 < (((BitUtil)this.gameBoard).board.getLevel() << 1)) {
                        ((BitUtil)this.gameBoard).board.paintSquare(graphics, this.frameIndex + 1, true, false, this.gameType);
                    }
                    else {
                        this.frameIndex = 0;
                        this.animating = false;
                    }
                    this.advanceFrame = false;
                }
                this.gameBoard.paintSelection(graphics);
                this.gameBoard.paintLabel(graphics, this.gameType, this.levelIndex);
                this.drawLivesBar(graphics);
                if (!GameScreen.paused) {
                    this.gameBoard.paintOverlay(graphics);
                }
                final Graphics graphics3 = graphics;
                final GameScreen gameScreen2 = this;
                graphics3.setColor(16777215);
                // Marker drawn around the last touch position as a 4x32 white outline.
                Draw.drawRectColor(graphics3, gameScreen2.touchX - 8, gameScreen2.touchY - 4, 4, 32, 16777215);
                break;
            }
            case 3: {
                // Result phase. On the second frame in this phase (drewFirstFrame is set after the
                // check), the board's counters are copied into SudokuMIDlet once. update reads
                // those copies to decide the statistic flags, so the statsUpdated flag gates that
                // write.
                if (!this.statsUpdated && this.drewFirstFrame) {
                    this.gameBoard.paintBoard(graphics);
                    this.animating = true;
                    SudokuMIDlet.errorCount = ((BitUtil)this.gameBoard).board.errorCount;
                    SudokuMIDlet.revealCount = this.gameBoard.revealCount;
                    SudokuMIDlet.flagCount = ((BitUtil)this.gameBoard).board.flagCount;
                    SudokuMIDlet.titleText = this.gameBoard.titleText;
                    SudokuMIDlet.cellHeight = this.gameBoard.cellHeight;
                    this.statsUpdated = true;
                }
                this.drewFirstFrame = true;
                if (this.animating) {
                    if (this.advanceFrame) {
                        ++this.frameIndex;
                    }
                    ((BitUtil)this.gameBoard).board.paintSquare(graphics, this.frameIndex, false, true, this.gameType);
                    if (this.frameIndex == ((BitUtil)this.gameBoard).board.getLevel() - 1) {
                        ++this.frameIndex;
                    }
                    if (this.frameIndex + 1 < (((BitUtil)this.gameBoard).board.getLevel() << 1)) {
                        ((BitUtil)this.gameBoard).board.paintSquare(graphics, this.frameIndex + 1, false, true, this.gameType);
                    }
                    else {
                        this.frameIndex = 0;
                        this.animating = false;
                    }
                    this.advanceFrame = false;
                }
                this.gameBoard.paintLabel(graphics, this.gameType, this.levelIndex);
                if (this.gameBoard instanceof ImageDataPanel) {
                    // The result overlay is centred (anchor 3) on half the touch coordinates.
                    // ImageDataPanel adds a fixed 21,20 offset, which the pause bubble below uses as
                    // well.
                    graphics.drawImage(this.overlayImage, 0 + this.touchX / 2 + 21, 0 + this.touchY / 2 + 20, 3);
                }
                else {
                    graphics.drawImage(this.overlayImage, 0 + this.touchX / 2, 0 + this.touchY / 2, 3);
                }
                // timeWarningShown is set by update after more than 1500 ms in phase 3. It ends
                // the result display.
                if (this.timeWarningShown) {
                    ++this.phase;
                    break;
                }
                break;
            }
            default:
                break;
        }
        // Pause bubble, drawn only during play. It is 8/5 of the message width and two 'A' widths
        // high, and its rounded corners come from three shortened lines at the top and bottom.
        // Example: a message 50 px wide gives an 80 px bubble.
        if (GameScreen.paused && this.phase == 2 && this.gameBoard != null) {
            this.message = SudokuMIDlet.getString(80);
            final int n4 = (this.textRenderer.measureText(this.message) << 3) / 5;
            final int n5 = this.textRenderer.charWidth('A') << 1;
            int n6;
            int n7;
            if (this.gameBoard instanceof ImageDataPanel) {
                n6 = this.touchX / 2 + 21 - n4 / 2;
                n7 = this.touchY / 2 + 20 - n5 / 2;
            }
            else {
                n6 = this.touchX / 2 - n4 / 2;
                n7 = this.touchY / 2 - n5 / 2;
            }
            this.hintShown = false;
            graphics.setColor(3114444);
            graphics.drawLine(n6 + 3, n7, n6 + n4 - 4, n7++);
            graphics.drawLine(n6 + 1, n7, n6 + n4 - 2, n7++);
            graphics.drawLine(n6 + 1, n7, n6 + n4 - 2, n7++);
            graphics.fillRect(n6, n7, n4, n5 - 6);
            int drawLine = n7 + (n5 - 6);
            graphics.drawLine(n6 + 1, drawLine, n6 + n4 - 2, drawLine++);
            graphics.drawLine(n6 + 1, drawLine, n6 + n4 - 2, drawLine++);
            graphics.drawLine(n6 + 3, drawLine, n6 + n4 - 4, drawLine);
            if (this.gameBoard instanceof ImageDataPanel) {
                this.textRenderer.drawString(graphics, this.message, this.touchX / 2 + 21, this.touchY / 2 + 20, 3, 0);
            }
            else {
                // Non-ImageDataPanel boards show a fixed label instead of the localised string. The
                // bubble is still sized from that string.
                this.textRenderer.drawString(graphics, "PAUSE", this.touchX / 2, this.touchY / 2, 3, 0);
            }
        }
        this.rendering = false;
    }
    
    /**
     * Per-tick logic. n is added to the intro, result, idle and repeat timers and to the animation
     * step; n2 is added to the key-hold time and the play clock. On exit it either writes the save
     * record or skips it, then leaves the screen.
     */
    public final void update(final long n, final long n2) {
        if (this.exitRequested) {
            GameScreen.paused = true;
            // saveRequested is raised when a hint finishes the puzzle, so the game ends without a
            // save being written and hints are left disabled.
            if (this.saveRequested) {
                this.saveRequested = false;
                Config.getInstance().setHasSavedGame(false);
            }
            else {
                final GameScreen gameScreen = this;
                Config.getInstance().setHasSavedGame(true);
                // The write order here defines the record that the constructor and loadBoard read
                // back. That is: four ints of identity, hintCount, clock, completed, errorCount,
                // moveCount, flagCount, revealCount, subtype, cellHeight, status, then two
                // length-prefixed int arrays.
                final DataOutputStream openWrite = SaveStore.openWrite("SAVE_GAME");
                try {
                    openWrite.writeInt(gameScreen.saveSlot);
                    openWrite.writeInt(gameScreen.gameType);
                    openWrite.writeInt(gameScreen.levelIndex);
                    openWrite.writeInt(gameScreen.subLevelIndex);
                    final int[] saveState = ((BitUtil)gameScreen.gameBoard).board.exportState();
                    final int length = saveState.length;
                    gameScreen.savedBoard = ((BitUtil)gameScreen.gameBoard).board.exportHistory();
                    final int length2 = gameScreen.savedBoard.length;
                    openWrite.writeInt(((BoardBase)gameScreen.gameBoard.board).totalCells);
                    openWrite.writeInt(BitUtil.elapsedTime);
                    openWrite.writeBoolean(((BitUtil)gameScreen.gameBoard).board.complete);
                    openWrite.writeInt(((BitUtil)gameScreen.gameBoard).board.cursorCol);
                    openWrite.writeInt(((BitUtil)gameScreen.gameBoard).board.cursorRow);
                    openWrite.writeInt(((BitUtil)gameScreen.gameBoard).board.flagCount);
                    openWrite.writeInt(gameScreen.gameBoard.revealCount);
                    openWrite.writeInt(((BitUtil)gameScreen.gameBoard).board.errorCount);
                    openWrite.writeInt(gameScreen.gameBoard.cellHeight);
                    openWrite.writeInt(((BoardBase)gameScreen.gameBoard.board).state);
                    openWrite.writeInt(length);
                    for (int i = 0; i < length; ++i) {
                        openWrite.writeInt(saveState[i]);
                    }
                    openWrite.writeInt(length2);
                    for (int j = 0; j < length2; ++j) {
                        openWrite.writeInt(gameScreen.savedBoard[j]);
                    }
                    openWrite.close();
                }
                catch (IOException ex) {}
            }
            // A paint in progress may still be using the board. The code yields once before
            // releasing it.
            if (this.rendering) {
                Thread.yield();
            }
            this.releaseResources();
            SudokuMIDlet.current.handleKey(6, -1);
        }
        else {
            if (this.phase == 0) {
                // The intro clock only runs in phase 0. The 100 ms threshold sets the ring's
                // animation rate.
                this.animationTimer += (int)n;
                this.totalElapsed += (int)n;
                if (this.animationTimer > 100) {
                    this.animationTick = true;
                    this.animationTimer = 0;
                }
                this.messageX -= 2;
            }
            if (this.phase == 3) {
                // Runs once per result phase, only after draw has copied the board counters. Bit
                // 1 means attempted. It becomes 3 (attempted and solved) when the play clock is
                // under 1,200,000 ms, i.e. 20 minutes. Bit 4 is added when all the copied
                // hint/assist counters are zero.
                if (!this.statsWritten && this.statsUpdated) {
                    // flags merged into the level's record in the statistics store
                    int n3 = 1;
                    ((LevelEntry)GameUtil.levels.entries.elementAt(this.saveSlot)).markAttempted();
                    if (BitUtil.elapsedTime < 1200000) {
                        n3 = 3;
                        ((LevelEntry)GameUtil.levels.entries.elementAt(this.saveSlot)).markSolved();
                    }
                    if (SudokuMIDlet.errorCount == 0 && SudokuMIDlet.revealCount == 0 && SudokuMIDlet.cellHeight == 0 && (SudokuMIDlet.flagCount == 0 || this.gameType == 8)) {
                        n3 |= 0x4;
                        ((LevelEntry)GameUtil.levels.entries.elementAt(this.saveSlot)).markUnaided();
                    }
                    final int saveSlot = this.saveSlot;
                    final int subLevelIndex = this.subLevelIndex;
                    final int n7 = n3;
                    int i = subLevelIndex;
                    final int j = saveSlot;
                    // The statistics store is rewritten in a single pass: read the old record and
                    // write the new one alongside. It is laid out as a count of sublevels, then
                    // for each one an entry count followed by that many ints. Only entry saveSlot
                    // of sublevel subLevelIndex is changed, by ORing in the new flags; all other
                    // ints are copied as is.
                    final DataInputStream openRead = SaveStore.openRead("iSudokuStat");
                    final DataOutputStream openWrite2 = SaveStore.openWrite("iSudokuStat");
                    try {
                        final int int1 = openRead.readInt();
                        openWrite2.writeInt(int1);
                        for (int k = 0; k < int1; ++k) {
                            final int int2 = openRead.readInt();
                            openWrite2.writeInt(int2);
                            if (k != i) {
                                // Untouched sublevels are copied as raw bytes, four per int.
                                // Example: 9 entries means 36 bytes.
                                final byte[] array = new byte[int2 << 2];
                                StreamUtil.readFully(openRead, array);
                                openWrite2.write(array);
                            }
                            else {
                                for (int l = 0; l < int2; ++l) {
                                    int n8 = openRead.readInt();
                                    if (l == j) {
                                        n8 |= n7;
                                    }
                                    openWrite2.writeInt(n8);
                                }
                            }
                        }
                        openWrite2.close();
                        openRead.close();
                    }
                    catch (IOException ex) {}
                    // Mirrors the flags into the in-memory level list so the menu shows them
                    // without rereading the store.
                    final DataTable levelList = (DataTable)LevelRegistry.allLevels.elementAt(i);
                    final LevelEntry levelEntry2 = levelList.getEntry(j);
                    if ((n7 & 0x1) != 0x0) {
                        levelEntry2.markAttempted();
                    }
                    if ((n7 & 0x2) != 0x0) {
                        levelEntry2.markSolved();
                    }
                    if ((n7 & 0x4) != 0x0) {
                        levelEntry2.markUnaided();
                    }
                    GameUtil.selectedPack = this.subLevelIndex;
                    this.statsWritten = true;
                }
                this.elapsedTime += (int)n;
                if (!this.timerStarted) {
                    SudokuMIDlet.playSound(2);
                    this.timerStarted = true;
                }
                // 1.5 s after entering the result phase, draw moves on to phase 4.
                if (this.elapsedTime > 1500) {
                    this.timeWarningShown = true;
                }
            }
            // A key pressed outside play advances the phase by one on the next tick. This is
            // ignored during the intro, which has its own exit rule. It is dropped when draw has
            // moved the phase on meanwhile, and the result is only left once its stats are written.
            if (this.pendingAdvance && this.phase != 0) {
                this.pendingAdvance = false;
                if (this.phase == 1 || this.phase == 3 && this.statsWritten) {
                    ++this.phase;
                }
            }
            else {
                // Idle shuffle. After the threshold, the animation restarts and the next threshold
                // is drawn from 60..120 s. transform is rerolled in 0..3 up to six times until it
                // differs from the old value, so it can stay the same if all six draws match it.
                if (this.idleTimer > this.nextShuffleTime && this.gameBoard != null && ((BitUtil)this.gameBoard).board != null) {
                    this.animating = true;
                    this.idleTimer = 0;
                    this.nextShuffleTime = 60000 + RandomUtil.nextInt(60000);
                    int n10 = ((BitUtil)this.gameBoard).board.transform;
                    int m = 5;
                    while (m >= 0) {
                        if (((BitUtil)this.gameBoard).board.transform != n10) {
                            break;
                        }
                        ((BitUtil)this.gameBoard).board.transform = RandomUtil.nextInt(4);
                        --m;
                    }
                }
                else {
                    this.idleTimer += (int)n;
                }
                if (this.animating) {
                    // cursorTimer is reset to 0 every time, so each tick while animating requests
                    // a new frame from draw.
                    if (this.cursorTimer >= 0) {
                        this.advanceFrame = true;
                        this.cursorTimer = 0;
                    }
                    else {
                        this.cursorTimer += (int)n;
                    }
                }
                // Boards that advance on their own are ticked on every other update: the timer
                // must exceed 1 first. Otherwise the timer is kept at zero so a later auto-advance
                // starts fresh.
                if (this.gameBoard != null && ((BitUtil)this.gameBoard).board != null && ((BitUtil)this.gameBoard).board.modified) {
                    if (this.repeatTimer <= 1) {
                        this.repeatTimer += (int)n;
                    }
                    else {
                        ((BitUtil)this.gameBoard).board.tick();
                        this.repeatTimer = 0;
                    }
                }
                else {
                    this.repeatTimer = 0;
                }
                // Deferred key handling for keys that have both a tap and a hold meaning. Held
                // past 800 ms during play, the key fires its long-press action once. Released (its
                // bit gone from getKeyStates), it fires the short-press action. pendingKey is
                // cleared either way, so each press acts only once.
                if (this.pendingKey != 0) {
                    final int getKeyStates = MainCanvas.instance.getKeyStates();
                    if ((getKeyStates & this.pendingKey) != 0x0) {
                        this.keyHeldTime += (int)n2;
                        if (this.keyHeldTime > 800 && this.phase == 2) {
                            final int pendingKey2 = this.pendingKey;
                            final GameScreen gameScreen2 = this;
                            if (!GameScreen.paused) {
                                // On ImageDataPanel only the listed keys have a long-press action.
                                if (!(gameScreen2.gameBoard instanceof ImageDataPanel) || pendingKey2 == 2 || pendingKey2 == 4 || pendingKey2 == 32 || pendingKey2 == 64 || pendingKey2 == 256 || pendingKey2 == 67108864 || pendingKey2 == 134217728) {
                                    // A long press of a digit key selects that digit instead of
                                    // entering it. The 0 key also jumps to the first hidden cell.
                                    if (pendingKey2 == 33554432) {
                                        gameScreen2.gameBoard.selectDigit(0);
                                        gameScreen2.gameBoard.moveToFirstHidden();
                                    }
                                    else if (pendingKey2 == 65536) {
                                        gameScreen2.gameBoard.selectDigit(1);
                                    }
                                    else if (pendingKey2 == 131072) {
                                        gameScreen2.gameBoard.selectDigit(2);
                                    }
                                    else if (pendingKey2 == 262144) {
                                        gameScreen2.gameBoard.selectDigit(3);
                                    }
                                    else if (pendingKey2 == 524288) {
                                        gameScreen2.gameBoard.selectDigit(4);
                                    }
                                    else if (pendingKey2 == 1048576) {
                                        gameScreen2.gameBoard.selectDigit(5);
                                    }
                                    else if (pendingKey2 == 2097152) {
                                        gameScreen2.gameBoard.selectDigit(6);
                                    }
                                    else if (pendingKey2 == 4194304) {
                                        gameScreen2.gameBoard.selectDigit(7);
                                    }
                                    else if (pendingKey2 == 8388608) {
                                        gameScreen2.gameBoard.selectDigit(8);
                                    }
                                    else if (pendingKey2 == 16777216) {
                                        gameScreen2.gameBoard.selectDigit(9);
                                    }
                                    else if (pendingKey2 == 2) {
                                        gameScreen2.gameBoard.moveUp();
                                    }
                                    else if (pendingKey2 == 64) {
                                        gameScreen2.gameBoard.moveDown();
                                    }
                                    else if (pendingKey2 == 4) {
                                        gameScreen2.gameBoard.moveLeft();
                                    }
                                    else if (pendingKey2 == 32) {
                                        gameScreen2.gameBoard.moveRight();
                                    }
                                    else if (pendingKey2 == 67108864) {
                                        gameScreen2.gameBoard.reveal(false);
                                    }
                                    else if (pendingKey2 == 134217728) {
                                        gameScreen2.gameBoard.undo();
                                    }
                                    else if (pendingKey2 == 256) {
                                        gameScreen2.gameBoard.selectDigit(1);
                                    }
                                }
                            }
                            this.pendingKey = 0;
                            this.keyHeldTime = 0;
                        }
                    }
                    else if (getKeyStates != 4 && this.phase == 2) {
                        final int pendingKey3 = this.pendingKey;
                        final GameScreen gameScreen3 = this;
                        // Only the pause key works while paused. On ImageDataPanel, digit keys 2, 4, 6
                        // and 8 move the cursor and 5 selects, as on a keypad.
                        if (!GameScreen.paused || pendingKey3 == 67108864) {
                            if (!(gameScreen3.gameBoard instanceof ImageDataPanel) || pendingKey3 == 2 || pendingKey3 == 4 || pendingKey3 == 32 || pendingKey3 == 64 || pendingKey3 == 256 || pendingKey3 == 131072 || pendingKey3 == 524288 || pendingKey3 == 1048576 || pendingKey3 == 2097152 || pendingKey3 == 8388608 || pendingKey3 == 67108864 || pendingKey3 == 134217728) {
                                if (pendingKey3 == 256) {
                                    gameScreen3.gameBoard.selectDigit(1);
                                }
                                else if (pendingKey3 == 33554432) {
                                    gameScreen3.gameBoard.moveToFirstHidden();
                                }
                                else if (pendingKey3 == 65536) {
                                    gameScreen3.gameBoard.enterDigit(1);
                                }
                                else if (pendingKey3 == 131072) {
                                    if (gameScreen3.gameBoard instanceof ImageDataPanel) {
                                        gameScreen3.gameBoard.moveUp();
                                    }
                                    else {
                                        gameScreen3.gameBoard.enterDigit(2);
                                    }
                                }
                                else if (pendingKey3 == 262144) {
                                    gameScreen3.gameBoard.enterDigit(3);
                                }
                                else if (pendingKey3 == 524288) {
                                    if (gameScreen3.gameBoard instanceof ImageDataPanel) {
                                        gameScreen3.gameBoard.moveLeft();
                                    }
                                    else {
                                        gameScreen3.gameBoard.enterDigit(4);
                                    }
                                }
                                else if (pendingKey3 == 1048576) {
                                    if (gameScreen3.gameBoard instanceof ImageDataPanel) {
                                        gameScreen3.gameBoard.selectDigit(1);
                                    }
                                    else {
                                        gameScreen3.gameBoard.enterDigit(5);
                                    }
                                }
                                else if (pendingKey3 == 2097152) {
                                    if (gameScreen3.gameBoard instanceof ImageDataPanel) {
                                        gameScreen3.gameBoard.moveRight();
                                    }
                                    else {
                                        gameScreen3.gameBoard.enterDigit(6);
                                    }
                                }
                                else if (pendingKey3 == 4194304) {
                                    gameScreen3.gameBoard.enterDigit(7);
                                }
                                else if (pendingKey3 == 8388608) {
                                    if (gameScreen3.gameBoard instanceof ImageDataPanel) {
                                        gameScreen3.gameBoard.moveDown();
                                    }
                                    else {
                                        gameScreen3.gameBoard.enterDigit(8);
                                    }
                                }
                                else if (pendingKey3 == 16777216) {
                                    gameScreen3.gameBoard.enterDigit(9);
                                }
                                else if (pendingKey3 == 2) {
                                    gameScreen3.gameBoard.moveUp();
                                }
                                else if (pendingKey3 == 64) {
                                    gameScreen3.gameBoard.moveDown();
                                }
                                else if (pendingKey3 == 4) {
                                    gameScreen3.gameBoard.moveLeft();
                                }
                                else if (pendingKey3 == 32) {
                                    gameScreen3.gameBoard.moveRight();
                                }
                                else if (pendingKey3 == 67108864) {
                                    // Pause can only be toggled during reveal and play, never
                                    // during the intro or result.
                                    if (gameScreen3.phase != 0 && gameScreen3.phase != 3) {
                                        GameScreen.paused = !GameScreen.paused;
                                        if (GameScreen.paused) {
                                            gameScreen3.hintShown = false;
                                        }
                                    }
                                }
                                else if (pendingKey3 == 134217728) {
                                    gameScreen3.gameBoard.undo();
                                }
                            }
                        }
                        this.pendingKey = 0;
                        this.keyHeldTime = 0;
                    }
                }
            }
            if (this.gameBoard != null && ((BitUtil)this.gameBoard).board != null) {
                // When a hint completes the board, the code waits more than 5 ticks so its result
                // is visible, then ends play. It also marks the exit as one that skips saving.
                if (((BitUtil)this.gameBoard).board.complete) {
                    if (this.idleFrames > 5) {
                        ++this.phase;
                        ((BitUtil)this.gameBoard).board.complete = false;
                        this.saveRequested = true;
                    }
                    else {
                        ++this.idleFrames;
                    }
                }
                // The play clock, which is saved, restored and used for the solved threshold, runs
                // only in phase 2 while unpaused.
                if (!GameScreen.paused && this.phase == 2) {
                    BitUtil.elapsedTime += (int)n2;
                }
            }
            // Final phase: release everything and hand control back with key code 25.
            if (this.phase == 4) {
                this.releaseResources();
                SudokuMIDlet.current.handleKey(25, -1);
            }
        }
    }
    
    /**
     * Guarded by released so it runs only once; the exit path and phase 4 can both reach it. After
     * this gameBoard is null, and draw returns early.
     */
    private void releaseResources() {
        if (!this.released) {
            this.gameBoard.release();
            this.gameBoard = null;
            GameUtil.releaseImage(16);
            this.cellsImage = null;
            this.numberPad = null;
            this.overlayImage = null;
            GameUtil.releaseImage(49);
            this.hintIcon = null;
            System.gc();
            this.released = true;
        }
    }
    
    public final void onHide() {
        GameScreen.paused = true;
        this.hintShown = false;
    }
    
    /**
     * Loads the images, centres the 3x3 pad on screen (origin 1.5 sprite widths left of and above
     * centre), then builds the board on a new thread. draw and update check for a null board
     * until run has finished.
     */
    public final void onEnter() {
        ImageCache.clear();
        this.textRenderer = GameUtil.createContext(0);
        this.backgroundImage = GameUtil.loadImage(2);
        this.cellsImage = GameUtil.loadImage(16);
        // The cells image is a strip of 8 frames side by side, so each frame is one eighth of its
        // width.
        this.numberPad = new Sprite(this.cellsImage, this.cellsImage.getWidth() / 8, this.cellsImage.getHeight());
        this.numberPad.setFrame(0);
        this.overlayImage = GameUtil.loadImage(43);
        this.hintIcon = GameUtil.loadImage(49);
        GameUtil.boardX = MainCanvas.instance.getWidth() / 2 - 3 * this.numberPad.getWidth() / 2;
        GameUtil.boardY = MainCanvas.instance.getHeight() / 2 - 3 * this.numberPad.getWidth() / 2;
        SudokuMIDlet.playSound(1);
        MainCanvas.extraKeyStates = 0;
        new Thread(this).start();
    }
    
    /**
     * Runs on its own thread. It builds the board for gameType from the save record or from the
     * level entry, and on resume applies the saved counters to it. loading is cleared last,
     * so play rendering starts only after all saved fields are in place.
     */
    public final void run() {
        Config.getInstance().setHasSavedGame(false);
        this.drewFirstFrame = false;
        final int[] loadBoard = this.resumedFromSave ? this.loadBoard() : null;
        if (loadBoard != null) {
            switch (this.gameType) {
                case 0: {
                    this.gameBoard = new BoardView(this.textRenderer, loadBoard, loadBoard.length, false);
                    break;
                }
                case 1: {
                    this.gameBoard = new ShuffleBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 2: {
                    this.gameBoard = new NumberBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 3: {
                    this.gameBoard = new CrossBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 4: {
                    this.gameBoard = new BinaryBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 5: {
                    this.gameBoard = new LetterRowBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 6: {
                    this.gameBoard = new LetterBoard(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                case 7: {
                    this.gameBoard = new LevelLabel(this.textRenderer, this.numberPad, loadBoard, loadBoard.length);
                    break;
                }
                case 8: {
                    this.gameBoard = new ImageDataPanel(this.textRenderer, loadBoard, loadBoard.length);
                    break;
                }
                default: {
                    new IllegalArgumentException("getCanvas() invalid SudokuType");
                    break;
                }
            }
            MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(2), 4, 0));
            // The saved clock goes back into the shared static, so play time continues from where
            // it stopped.
            BitUtil.elapsedTime = this.savedScore;
            ((BoardBase)this.gameBoard.board).totalCells = this.savedHintCount;
            ((BitUtil)this.gameBoard).board.importHistory(this.savedBoard);
            ((BitUtil)this.gameBoard).board.cursorCol = this.savedErrorCount;
            ((BitUtil)this.gameBoard).board.cursorRow = this.savedMoveCount;
            ((BitUtil)this.gameBoard).board.errorCount = this.savedSubtype;
            ((BitUtil)this.gameBoard).board.flagCount = this.savedTimeLimit;
            this.gameBoard.cellHeight = this.savedSeed;
            this.gameBoard.revealCount = this.savedMode;
            ((BoardBase)this.gameBoard.board).state = this.savedStatus;
        }
        else {
            // A fresh game takes its type from the level entry, overriding the constructor
            // argument.
            final LevelEntry index = GameUtil.levels.getEntry(this.saveSlot);
            final LevelEntry levelEntry = index;
            this.gameType = index.type;
            final LevelEntry levelEntry2 = index;
            switch (index.type) {
                case 0: {
                    final AppContext textRenderer = this.textRenderer;
                    final LevelEntry levelEntry3 = index;
                    this.gameBoard = new BoardView(textRenderer, index.data, false);
                    break;
                }
                case 1: {
                    final AppContext textRenderer2 = this.textRenderer;
                    final LevelEntry levelEntry4 = index;
                    this.gameBoard = new ShuffleBoard(textRenderer2, index.data);
                    break;
                }
                case 2: {
                    final AppContext textRenderer3 = this.textRenderer;
                    final LevelEntry levelEntry5 = index;
                    this.gameBoard = new NumberBoard(textRenderer3, index.data);
                    break;
                }
                case 3: {
                    final AppContext textRenderer4 = this.textRenderer;
                    final LevelEntry levelEntry6 = index;
                    this.gameBoard = new CrossBoard(textRenderer4, index.data);
                    break;
                }
                case 4: {
                    final AppContext textRenderer5 = this.textRenderer;
                    final LevelEntry levelEntry7 = index;
                    this.gameBoard = new BinaryBoard(textRenderer5, index.data);
                    break;
                }
                case 5: {
                    final AppContext textRenderer6 = this.textRenderer;
                    final LevelEntry levelEntry8 = index;
                    this.gameBoard = new LetterRowBoard(textRenderer6, index.data);
                    break;
                }
                case 6: {
                    final AppContext textRenderer7 = this.textRenderer;
                    final LevelEntry levelEntry9 = index;
                    this.gameBoard = new LetterBoard(textRenderer7, index.data);
                    break;
                }
                case 7: {
                    final AppContext textRenderer8 = this.textRenderer;
                    final Sprite sprite = this.numberPad;
                    final LevelEntry levelEntry10 = index;
                    this.gameBoard = new LevelLabel(textRenderer8, sprite, index.data);
                    break;
                }
                case 8: {
                    final AppContext textRenderer9 = this.textRenderer;
                    final LevelEntry levelEntry11 = index;
                    this.gameBoard = new ImageDataPanel(textRenderer9, index.data);
                    break;
                }
                default: {
                    new IllegalArgumentException("getCanvas() invalid SudokuType");
                    break;
                }
            }
            MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(2), 4, 0));
        }
        if (this.resumedFromSave) {
            this.loading = false;
        }
    }
    
    public final boolean isAnimated() {
        return true;
    }
    
    public final void setSize(final int touchX, final int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
    }
    
    public final void onShow() {
    }
    
    /**
     * Tap-and-hold keys (digits, 0 and the pause key) are only recorded here for update to
     * resolve. Cursor moves, hint and mark act immediately unless paused. During the intro, only
     * the keys listed there set touchFlag.
     */
    public final void onKeyPressed(final int n, final int n2) {
        final int extraKeyStates = MainCanvas.extraKeyStates;
        if (this.phase == 0) {
            if ((n & 0x2000) != 0x0 || (extraKeyStates & 0x100) != 0x0 || (extraKeyStates & 0x100000) != 0x0) {
                this.touchFlag = true;
            }
        }
        else if ((extraKeyStates & 0x2000000) != 0x0) {
            this.pendingKey = 33554432;
        }
        else if ((extraKeyStates & 0x10000) != 0x0) {
            this.pendingKey = 65536;
        }
        else if ((extraKeyStates & 0x20000) != 0x0) {
            this.pendingKey = 131072;
        }
        else if ((extraKeyStates & 0x40000) != 0x0) {
            this.pendingKey = 262144;
        }
        else if ((extraKeyStates & 0x80000) != 0x0) {
            this.pendingKey = 524288;
        }
        else if ((extraKeyStates & 0x100000) != 0x0) {
            this.pendingKey = 1048576;
        }
        else if ((extraKeyStates & 0x200000) != 0x0) {
            this.pendingKey = 2097152;
        }
        else if ((extraKeyStates & 0x400000) != 0x0) {
            this.pendingKey = 4194304;
        }
        else if ((extraKeyStates & 0x800000) != 0x0) {
            this.pendingKey = 8388608;
        }
        else if ((extraKeyStates & 0x1000000) != 0x0) {
            this.pendingKey = 16777216;
        }
        else if ((extraKeyStates & 0x100) != 0x0 && this.phase == 2) {
            if (this.gameBoard instanceof ImageDataPanel && !GameScreen.paused) {
                this.gameBoard.selectDigit(1);
            }
            else if (!GameScreen.paused) {
                this.gameBoard.toggleCandidates();
            }
        }
        else if ((extraKeyStates & 0x2) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveUp();
            }
        }
        else if ((extraKeyStates & 0x40) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveDown();
            }
        }
        else if ((extraKeyStates & 0x4) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveLeft();
            }
        }
        else if ((extraKeyStates & 0x20) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveRight();
            }
        }
        else if ((extraKeyStates & 0x4000000) != 0x0) {
            this.pendingKey = 67108864;
        }
        else if ((extraKeyStates & 0x8000000) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.undo();
            }
        }
        else if ((n & 0x2000) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.reveal(false);
            }
        }
        else if ((n & 0x4000) != 0x0) {
            // Exit is refused during the intro and the result display.
            if (this.phase != 0 && this.phase != 3) {
                this.exitRequested = true;
            }
        }
        else if (this.phase != 2) {
            this.pendingAdvance = true;
        }
    }
}
