import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Puzzle screen driven by a phase counter: 0 is the intro with a scrolling message, 1 plays the
 * board's reveal sequence, 2 is play, 3 shows the result and records statistics, and 4 releases
 * resources and leaves the screen. draw and update advance the phase; onKeyPressed only sets
 * flags and pending keys for update to act on.
 */
public final class GameScreen implements GameState, Runnable, Screen
{
    public static boolean ready;
    private int screenWidth;
    private int screenHeight;
    private boolean pendingAdvance;
    /**
     * Static, so it survives this instance. It is set whenever the screen is hidden or exit
     * begins, and each entry to phase 1 clears it.
     */
    public static boolean paused;
    private boolean exitRequested;
    private boolean loading;
    private String message;
    private boolean skipSave;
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
    private int[] savedHistory;
    private int arrayLength;
    private int entryIndex;
    public int gameType;
    private int levelIndex;
    private int packIndex;
    private BitUtil gameBoard;
    private Sprite numberPad;
    private int frameCounter;
    private int cycleLength;
    private boolean initialized;
    private boolean boardDrawn;
    private boolean hintShown;
    private boolean resultDone;
    private int resultTime;
    private boolean animating;
    private boolean advanceFrame;
    private int nextShuffleTime;
    private int idleTimer;
    private int frameTimer;
    private int tickTimer;
    private int pendingKey;
    private int keyHeldTime;
    private int savedElapsedTime;
    private int savedTotalCells;
    private int savedCursorCol;
    private int savedCursorRow;
    private int savedFlagCount;
    private int savedCellHeight;
    private int savedErrorCount;
    private int savedRevealCount;
    private int savedState;
    private boolean statsWritten;
    private boolean sequenceDone;
    private int frameIndex;
    private boolean drewFirstFrame;
    private int completeTicks;
    private boolean released;
    private boolean rendering;
    private int introElapsed;
    private int messageX;
    private int messageWidth;
    private int messageId;
    private Image backgroundImage;
    private boolean skipIntro;
    private boolean resultSoundPlayed;
    private static boolean soundMuted;
    private boolean statsSaved;
    private boolean statsInitialized;
    private boolean statsUpdated;
    
    /**
     * Fresh-start entry point. It resets the GameUtil session counters, which the resume path
     * through the six-argument constructor leaves untouched.
     */
    public GameScreen(final boolean resumedFromSave, final int gameType, final int entryIndex, final int levelIndex, final int packIndex) {
        this(resumedFromSave, gameType, entryIndex, levelIndex, packIndex, false);
        GameUtil.sessionCount = 0;
        GameUtil.sessionState = 0;
    }
    
    public GameScreen(final boolean resumedFromSave, final int gameType, final int entryIndex, final int levelIndex, final int packIndex, final boolean readSaveHeader) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.pendingAdvance = false;
        this.exitRequested = false;
        this.loading = true;
        this.skipSave = false;
        this.animationTick = false;
        this.animationTimer = 0;
        this.phase = 0;
        this.resumedFromSave = false;
        this.arrayLength = 0;
        this.frameIndex = 0;
        this.frameCounter = 0;
        this.cycleLength = 8;
        this.initialized = false;
        this.boardDrawn = false;
        this.hintShown = false;
        this.resultDone = false;
        this.resultTime = 0;
        this.animating = false;
        this.advanceFrame = false;
        this.nextShuffleTime = 0;
        this.idleTimer = 0;
        this.frameTimer = 0;
        this.tickTimer = 0;
        this.drewFirstFrame = false;
        this.completeTicks = 0;
        this.messageX = 0;
        this.resultSoundPlayed = false;
        this.resumedFromSave = resumedFromSave;
        this.entryIndex = entryIndex;
        this.gameType = gameType;
        this.levelIndex = levelIndex;
        this.packIndex = packIndex;
        // When resuming (or when readSaveHeader forces it), the entry, type and level indices are taken from the
        // first four ints of the save record. The arguments are then overruled. If the read fails
        // part way, the remaining fields keep their argument values.
        if (readSaveHeader || resumedFromSave) {
            final DataInputStream in = SaveStore.openRead("SAVE_GAME");
            try {
                this.entryIndex = in.readInt();
                this.gameType = in.readInt();
                this.levelIndex = in.readInt();
                this.packIndex = in.readInt();
                in.close();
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
        final DataInputStream in = SaveStore.openRead("SAVE_GAME");
        int[] boardState = null;
        try {
            this.entryIndex = in.readInt();
            this.gameType = in.readInt();
            this.levelIndex = in.readInt();
            this.packIndex = in.readInt();
            this.savedTotalCells = in.readInt();
            this.savedElapsedTime = in.readInt();
            // The board's completed flag is written at this point and skipped here. The flag is
            // not restored.
            in.readBoolean();
            this.savedCursorCol = in.readInt();
            this.savedCursorRow = in.readInt();
            // The order is the writer's: flagCount, revealCount, errorCount, cellHeight, state. run
            // writes each one back to the same field it came from.
            this.savedFlagCount = in.readInt();
            this.savedRevealCount = in.readInt();
            this.savedErrorCount = in.readInt();
            this.savedCellHeight = in.readInt();
            this.savedState = in.readInt();
            // Two length-prefixed int arrays follow. The first becomes the board contents passed
            // to the constructor in run, and the second is kept for importHistory. arrayLength ends up
            // holding the second length.
            boardState = new int[this.arrayLength = in.readInt()];
            for (int i = 0; i < this.arrayLength; ++i) {
                boardState[i] = in.readInt();
            }
            this.savedHistory = new int[this.arrayLength = in.readInt()];
            for (int j = 0; j < this.arrayLength; ++j) {
                this.savedHistory[j] = in.readInt();
            }
            in.close();
        }
        catch (IOException ex) {
            boardState = null;
        }
        // The saved-game flag stays cleared while a resumed game is in progress. The exit path
        // sets it again only when it writes a new save.
        Config.getInstance().setHasSavedGame(false);
        return boardState;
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
    private void drawRevealBar(final Graphics graphics) {
        int capacity = 5;
        if (this.gameBoard instanceof ShuffleBoard) {
            capacity = 3;
        }
        int x;
        int y;
        // Placement depends on the board kind. A LevelLabel board puts the bar 15 px above its
        // grid origin. ImageDataPanel uses a fixed offset from the HUD corner. Other boards place it
        // right of the icon at the HUD top.
        if (this.gameBoard instanceof LevelLabel) {
            x = ((Board)this.gameBoard.board).originX;
            y = ((Board)this.gameBoard.board).originY - 15;
        }
        else if (this.gameBoard instanceof ImageDataPanel) {
            x = GameUtil.getHudLeft() + 43;
            y = GameUtil.getHudTop() - 16;
        }
        else {
            x = GameUtil.getHudLeft() + this.hintIcon.getWidth();
            y = GameUtil.getHudTop();
        }
        final int iconY = y + 2;
        graphics.drawImage(this.hintIcon, x, iconY, Graphics.TOP | Graphics.LEFT);
        final int squaresX = x + 10;
        // Centres the 8 px squares vertically in a HUD item. Example: hudItemHeight 21 gives
        // (21-7)/2 = 7 px below the icon top.
        final int squareY = iconY + (GameUtil.hudItemHeight - 7) / 2;
        graphics.setColor(16777215);
        int squareX = squaresX;
        for (int i = 0; i < this.gameBoard.revealCount; ++i) {
            graphics.fillRect(squareX, squareY, 8, 8);
            squareX += 9;
        }
        int outlines = capacity - this.gameBoard.revealCount;
        while (outlines > 0) {
            graphics.drawRect(squareX, squareY, 7, 7);
            squareX += 9;
            --outlines;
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
                    this.messageId = 100 + RandomUtil.nextInt(10);
                    this.messageX = MainCanvas.instance.getWidth();
                    this.messageWidth = this.textRenderer.measureText(SudokuMIDlet.getString(this.messageId));
                    this.initialized = true;
                }
                Draw.drawRegion(graphics, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, 0);
                // The message baseline sits below the pad, four sprite heights down from boardY.
                this.textRenderer.drawString(graphics, SudokuMIDlet.getString(this.messageId), this.messageX, GameUtil.boardY + (this.cellsImage.getHeight() << 2), Graphics.TOP | Graphics.LEFT, 0);
                final boolean animationTick = this.animationTick;
                int frameCounter = this.frameCounter;
                final int boardY = GameUtil.boardY;
                // top row of the animated pad, drawn right to left
                for (int i = 2; i >= 0; --i) {
                    final int x = GameUtil.boardX + i * this.cellsImage.getWidth() / 8;
                    this.numberPad.setPosition(x, boardY);
                    this.numberPad.setFrame(frameCounter++ % this.cycleLength);
                    this.numberPad.paint(graphics);
                }
                final int middleX = GameUtil.boardX;
                final int middleY = boardY + this.numberPad.getHeight();
                this.numberPad.setPosition(middleX, middleY);
                this.numberPad.setFrame(frameCounter++ % this.cycleLength);
                this.numberPad.paint(graphics);
                final int bottomY = middleY + this.numberPad.getHeight();
                for (int j = 0; j < 3; ++j) {
                    final int x = GameUtil.boardX + j * this.cellsImage.getWidth() / 8;
                    this.numberPad.setPosition(x, bottomY);
                    this.numberPad.setFrame(frameCounter++ % this.cycleLength);
                    this.numberPad.paint(graphics);
                }
                final int rightX = GameUtil.boardX + 2 * this.cellsImage.getWidth() / 8;
                final int rightY = GameUtil.boardY + this.numberPad.getHeight();
                this.numberPad.setPosition(rightX, rightY);
                this.numberPad.setFrame(frameCounter % this.cycleLength);
                this.numberPad.paint(graphics);
                // The ring's starting frame moves only on an animation tick. That is about every
                // 100 ms of accumulated update time, not every paint.
                if (animationTick) {
                    ++this.frameCounter;
                }
                if (this.animationTick) {
                    this.animationTick = false;
                }
                this.statsWritten = false;
                if (this.gameBoard != null && this.gameBoard.board != null) {
                    // Leaving the intro needs either a key press (skipIntro) or the message fully
                    // scrolled off the left edge, and in both cases more than 1200 ms spent in
                    // phase 0. It also waits until the worker thread in run has built the board.
                    if ((this.skipIntro || this.messageX < -this.messageWidth) && this.introElapsed > 1200) {
                        ++this.phase;
                        MainCanvas.instance.addCommand(new Command("", Command.OK, 0));
                        MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(6), Command.CANCEL, 0));
                    }
                    final Padding padding = GameUtil.getPadding();
                    this.textRenderer.drawString(graphics, SudokuMIDlet.getString(2), padding.left, MainCanvas.instance.getHeight(), Graphics.BOTTOM | Graphics.LEFT, 0);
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
                    this.gameBoard.board.paintGrid(graphics);
                }
                // The reveal sequence has frame indices 0..2L-1, where L is getLevel, and
                // index L-1 is always skipped. Example: L=4 plays 0,1,2,4,5,6,7. One frame is
                // drawn per advanceFrame, which update raises, and the sequence is finished once
                // index 2L-1 has been drawn.
                if (!this.sequenceDone) {
                    if (this.advanceFrame) {
                        if (this.frameIndex == this.gameBoard.board.getLevel() - 1) {
                            ++this.frameIndex;
                        }
                        this.gameBoard.board.paintSquare(graphics, this.frameIndex, false, true, this.gameType);
                        if (this.frameIndex == (this.gameBoard.board.getLevel() << 1) - 1) {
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
                        if (this.frameIndex == this.gameBoard.board.getLevel() - 1) {
                            ++this.frameIndex;
                        }
                        // Once the sequence has finished, the remaining count drives a second
                        // pass. The move to play happens only when exactly one frame remains. At
                        // that point the idle timers are primed, so the first idle shuffle follows
                        // after about 15 s of further accumulation (45000 to over 60000 ms).
                        final int remaining = (this.gameBoard.board.getLevel() << 1) - this.frameIndex;
                        for (int k = 0; k < remaining; ++k) {
                            this.gameBoard.board.paintSquare(graphics, k, false, true, this.gameType);
                            if (remaining == 1) {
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
                    this.gameBoard.board.paintSquare(graphics, this.frameIndex, true, false, this.gameType);
                    // Same frame numbering as the reveal: index L-1 is stepped over. Two
                    // consecutive frames are painted while the animation runs, and it stops when
                    // frameIndex+1 reaches 2L.
                    if (this.frameIndex == this.gameBoard.board.getLevel() - 1) {
                        ++this.frameIndex;
                    }
                    if (this.frameIndex + 1 < (this.gameBoard.board.getLevel() << 1)) {
                        this.gameBoard.board.paintSquare(graphics, this.frameIndex + 1, true, false, this.gameType);
                    }
                    else {
                        this.frameIndex = 0;
                        this.animating = false;
                    }
                    this.advanceFrame = false;
                }
                this.gameBoard.paintSelection(graphics);
                this.gameBoard.paintLabel(graphics, this.gameType, this.levelIndex);
                this.drawRevealBar(graphics);
                if (!GameScreen.paused) {
                    this.gameBoard.paintOverlay(graphics);
                }
                graphics.setColor(16777215);
                // Marker drawn near the bottom-right screen corner as a 4x32 white outline.
                Draw.drawRectColor(graphics, this.screenWidth - 8, this.screenHeight - 4, 4, 32, 16777215);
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
                    SudokuMIDlet.errorCount = this.gameBoard.board.errorCount;
                    SudokuMIDlet.revealCount = this.gameBoard.revealCount;
                    SudokuMIDlet.flagCount = this.gameBoard.board.flagCount;
                    SudokuMIDlet.titleText = this.gameBoard.titleText;
                    SudokuMIDlet.cellHeight = this.gameBoard.cellHeight;
                    this.statsUpdated = true;
                }
                this.drewFirstFrame = true;
                if (this.animating) {
                    if (this.advanceFrame) {
                        ++this.frameIndex;
                    }
                    this.gameBoard.board.paintSquare(graphics, this.frameIndex, false, true, this.gameType);
                    if (this.frameIndex == this.gameBoard.board.getLevel() - 1) {
                        ++this.frameIndex;
                    }
                    if (this.frameIndex + 1 < (this.gameBoard.board.getLevel() << 1)) {
                        this.gameBoard.board.paintSquare(graphics, this.frameIndex + 1, false, true, this.gameType);
                    }
                    else {
                        this.frameIndex = 0;
                        this.animating = false;
                    }
                    this.advanceFrame = false;
                }
                this.gameBoard.paintLabel(graphics, this.gameType, this.levelIndex);
                if (this.gameBoard instanceof ImageDataPanel) {
                    // The result overlay is centred on the middle of the screen.
                    // ImageDataPanel adds a fixed 21,20 offset, which the pause bubble below uses as
                    // well.
                    graphics.drawImage(this.overlayImage, 0 + this.screenWidth / 2 + 21, 0 + this.screenHeight / 2 + 20, Graphics.VCENTER | Graphics.HCENTER);
                }
                else {
                    graphics.drawImage(this.overlayImage, 0 + this.screenWidth / 2, 0 + this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                // resultDone is set by update after more than 1500 ms in phase 3. It ends
                // the result display.
                if (this.resultDone) {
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
            final int bubbleWidth = (this.textRenderer.measureText(this.message) << 3) / 5;
            final int bubbleHeight = this.textRenderer.charWidth('A') << 1;
            int bubbleX;
            int bubbleY;
            if (this.gameBoard instanceof ImageDataPanel) {
                bubbleX = this.screenWidth / 2 + 21 - bubbleWidth / 2;
                bubbleY = this.screenHeight / 2 + 20 - bubbleHeight / 2;
            }
            else {
                bubbleX = this.screenWidth / 2 - bubbleWidth / 2;
                bubbleY = this.screenHeight / 2 - bubbleHeight / 2;
            }
            this.hintShown = false;
            graphics.setColor(3114444);
            graphics.drawLine(bubbleX + 3, bubbleY, bubbleX + bubbleWidth - 4, bubbleY++);
            graphics.drawLine(bubbleX + 1, bubbleY, bubbleX + bubbleWidth - 2, bubbleY++);
            graphics.drawLine(bubbleX + 1, bubbleY, bubbleX + bubbleWidth - 2, bubbleY++);
            graphics.fillRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight - 6);
            int lineY = bubbleY + (bubbleHeight - 6);
            graphics.drawLine(bubbleX + 1, lineY, bubbleX + bubbleWidth - 2, lineY++);
            graphics.drawLine(bubbleX + 1, lineY, bubbleX + bubbleWidth - 2, lineY++);
            graphics.drawLine(bubbleX + 3, lineY, bubbleX + bubbleWidth - 4, lineY);
            if (this.gameBoard instanceof ImageDataPanel) {
                this.textRenderer.drawString(graphics, this.message, this.screenWidth / 2 + 21, this.screenHeight / 2 + 20, Graphics.VCENTER | Graphics.HCENTER, 0);
            }
            else {
                // Non-ImageDataPanel boards show a fixed label instead of the localised string. The
                // bubble is still sized from that string.
                this.textRenderer.drawString(graphics, "PAUSE", this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER, 0);
            }
        }
        this.rendering = false;
    }
    
    /**
     * Per-tick logic. frameMs is added to the intro, result, idle and tick timers and to the animation
     * step; rawMs is added to the key-hold time and the play clock. On exit it either writes the save
     * record or skips it, then leaves the screen.
     */
    public final void update(final long frameMs, final long rawMs) {
        if (this.exitRequested) {
            GameScreen.paused = true;
            // skipSave is raised when the puzzle is finished, so the game ends without a
            // save being written and the saved-game flag is left cleared.
            if (this.skipSave) {
                this.skipSave = false;
                Config.getInstance().setHasSavedGame(false);
            }
            else {
                Config.getInstance().setHasSavedGame(true);
                // The write order here defines the record that the constructor and loadBoard read
                // back. That is: four ints of identity, totalCells, clock, completed, cursorCol,
                // cursorRow, flagCount, revealCount, errorCount, cellHeight, state, then two
                // length-prefixed int arrays.
                final DataOutputStream out = SaveStore.openWrite("SAVE_GAME");
                try {
                    out.writeInt(this.entryIndex);
                    out.writeInt(this.gameType);
                    out.writeInt(this.levelIndex);
                    out.writeInt(this.packIndex);
                    final int[] boardState = this.gameBoard.board.exportState();
                    final int stateLength = boardState.length;
                    this.savedHistory = this.gameBoard.board.exportHistory();
                    final int historyLength = this.savedHistory.length;
                    out.writeInt(this.gameBoard.board.totalCells);
                    out.writeInt(BitUtil.elapsedTime);
                    out.writeBoolean(this.gameBoard.board.complete);
                    out.writeInt(this.gameBoard.board.cursorCol);
                    out.writeInt(this.gameBoard.board.cursorRow);
                    out.writeInt(this.gameBoard.board.flagCount);
                    out.writeInt(this.gameBoard.revealCount);
                    out.writeInt(this.gameBoard.board.errorCount);
                    out.writeInt(this.gameBoard.cellHeight);
                    out.writeInt(this.gameBoard.board.state);
                    out.writeInt(stateLength);
                    for (int i = 0; i < stateLength; ++i) {
                        out.writeInt(boardState[i]);
                    }
                    out.writeInt(historyLength);
                    for (int j = 0; j < historyLength; ++j) {
                        out.writeInt(this.savedHistory[j]);
                    }
                    out.close();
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
                this.animationTimer += (int)frameMs;
                this.introElapsed += (int)frameMs;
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
                    int flags = 1;
                    ((LevelEntry)GameUtil.levels.entries.elementAt(this.entryIndex)).markAttempted();
                    if (BitUtil.elapsedTime < 1200000) {
                        flags = 3;
                        ((LevelEntry)GameUtil.levels.entries.elementAt(this.entryIndex)).markSolved();
                    }
                    if (SudokuMIDlet.errorCount == 0 && SudokuMIDlet.revealCount == 0 && SudokuMIDlet.cellHeight == 0 && (SudokuMIDlet.flagCount == 0 || this.gameType == 8)) {
                        flags |= 0x4;
                        ((LevelEntry)GameUtil.levels.entries.elementAt(this.entryIndex)).markUnaided();
                    }
                    final int entryIndex = this.entryIndex;
                    final int packIndex = this.packIndex;
                    // The statistics store is rewritten in a single pass: read the old record and
                    // write the new one alongside. It is laid out as a count of packs, then
                    // for each one an entry count followed by that many ints. Only entry entryIndex
                    // of pack packIndex is changed, by ORing in the new flags; all other
                    // ints are copied as is.
                    final DataInputStream statsIn = SaveStore.openRead("iSudokuStat");
                    final DataOutputStream statsOut = SaveStore.openWrite("iSudokuStat");
                    try {
                        final int packCount = statsIn.readInt();
                        statsOut.writeInt(packCount);
                        for (int k = 0; k < packCount; ++k) {
                            final int entryCount = statsIn.readInt();
                            statsOut.writeInt(entryCount);
                            if (k != packIndex) {
                                // Untouched packs are copied as raw bytes, four per int.
                                // Example: 9 entries means 36 bytes.
                                final byte[] bytes = new byte[entryCount << 2];
                                StreamUtil.readFully(statsIn, bytes);
                                statsOut.write(bytes);
                            }
                            else {
                                for (int l = 0; l < entryCount; ++l) {
                                    int entryFlags = statsIn.readInt();
                                    if (l == entryIndex) {
                                        entryFlags |= flags;
                                    }
                                    statsOut.writeInt(entryFlags);
                                }
                            }
                        }
                        statsOut.close();
                        statsIn.close();
                    }
                    catch (IOException ex) {}
                    // Mirrors the flags into the in-memory level list so the menu shows them
                    // without rereading the store.
                    final DataTable levelList = (DataTable)LevelRegistry.allLevels.elementAt(packIndex);
                    final LevelEntry levelEntry = levelList.getEntry(entryIndex);
                    if ((flags & 0x1) != 0x0) {
                        levelEntry.markAttempted();
                    }
                    if ((flags & 0x2) != 0x0) {
                        levelEntry.markSolved();
                    }
                    if ((flags & 0x4) != 0x0) {
                        levelEntry.markUnaided();
                    }
                    GameUtil.selectedPack = this.packIndex;
                    this.statsWritten = true;
                }
                this.resultTime += (int)frameMs;
                if (!this.resultSoundPlayed) {
                    SudokuMIDlet.playSound(2);
                    this.resultSoundPlayed = true;
                }
                // 1.5 s after entering the result phase, draw moves on to phase 4.
                if (this.resultTime > 1500) {
                    this.resultDone = true;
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
                if (this.idleTimer > this.nextShuffleTime && this.gameBoard != null && this.gameBoard.board != null) {
                    this.animating = true;
                    this.idleTimer = 0;
                    this.nextShuffleTime = 60000 + RandomUtil.nextInt(60000);
                    int oldTransform = this.gameBoard.board.transform;
                    int tries = 5;
                    while (tries >= 0) {
                        if (this.gameBoard.board.transform != oldTransform) {
                            break;
                        }
                        this.gameBoard.board.transform = RandomUtil.nextInt(4);
                        --tries;
                    }
                }
                else {
                    this.idleTimer += (int)frameMs;
                }
                if (this.animating) {
                    // frameTimer is reset to 0 every time, so each tick while animating requests
                    // a new frame from draw.
                    if (this.frameTimer >= 0) {
                        this.advanceFrame = true;
                        this.frameTimer = 0;
                    }
                    else {
                        this.frameTimer += (int)frameMs;
                    }
                }
                // Boards that advance on their own are ticked on every other update: the timer
                // must exceed 1 first. Otherwise the timer is kept at zero so a later auto-advance
                // starts fresh.
                if (this.gameBoard != null && this.gameBoard.board != null && this.gameBoard.board.modified) {
                    if (this.tickTimer <= 1) {
                        this.tickTimer += (int)frameMs;
                    }
                    else {
                        this.gameBoard.board.tick();
                        this.tickTimer = 0;
                    }
                }
                else {
                    this.tickTimer = 0;
                }
                // Deferred key handling for keys that have both a tap and a hold meaning. Held
                // past 800 ms during play, the key fires its long-press action once. Released (its
                // bit gone from keyStates), it fires the short-press action. pendingKey is
                // cleared either way, so each press acts only once.
                if (this.pendingKey != 0) {
                    final int keyStates = MainCanvas.instance.getKeyStates();
                    if ((keyStates & this.pendingKey) != 0x0) {
                        this.keyHeldTime += (int)rawMs;
                        if (this.keyHeldTime > 800 && this.phase == 2) {
                            final int heldKey = this.pendingKey;
                            if (!GameScreen.paused) {
                                // On ImageDataPanel only the listed keys have a long-press action.
                                if (!(this.gameBoard instanceof ImageDataPanel) || heldKey == 2 || heldKey == 4 || heldKey == 32 || heldKey == 64 || heldKey == 256 || heldKey == 67108864 || heldKey == 134217728) {
                                    // A long press of a digit key selects that digit instead of
                                    // entering it. The 0 key also jumps to the first hidden cell.
                                    if (heldKey == 33554432) {
                                        this.gameBoard.selectDigit(0);
                                        this.gameBoard.moveToFirstHidden();
                                    }
                                    else if (heldKey == 65536) {
                                        this.gameBoard.selectDigit(1);
                                    }
                                    else if (heldKey == 131072) {
                                        this.gameBoard.selectDigit(2);
                                    }
                                    else if (heldKey == 262144) {
                                        this.gameBoard.selectDigit(3);
                                    }
                                    else if (heldKey == 524288) {
                                        this.gameBoard.selectDigit(4);
                                    }
                                    else if (heldKey == 1048576) {
                                        this.gameBoard.selectDigit(5);
                                    }
                                    else if (heldKey == 2097152) {
                                        this.gameBoard.selectDigit(6);
                                    }
                                    else if (heldKey == 4194304) {
                                        this.gameBoard.selectDigit(7);
                                    }
                                    else if (heldKey == 8388608) {
                                        this.gameBoard.selectDigit(8);
                                    }
                                    else if (heldKey == 16777216) {
                                        this.gameBoard.selectDigit(9);
                                    }
                                    else if (heldKey == 2) {
                                        this.gameBoard.moveUp();
                                    }
                                    else if (heldKey == 64) {
                                        this.gameBoard.moveDown();
                                    }
                                    else if (heldKey == 4) {
                                        this.gameBoard.moveLeft();
                                    }
                                    else if (heldKey == 32) {
                                        this.gameBoard.moveRight();
                                    }
                                    else if (heldKey == 67108864) {
                                        this.gameBoard.reveal(false);
                                    }
                                    else if (heldKey == 134217728) {
                                        this.gameBoard.undo();
                                    }
                                    else if (heldKey == 256) {
                                        this.gameBoard.selectDigit(1);
                                    }
                                }
                            }
                            this.pendingKey = 0;
                            this.keyHeldTime = 0;
                        }
                    }
                    else if (keyStates != 4 && this.phase == 2) {
                        final int tappedKey = this.pendingKey;
                        // Only the pause key works while paused. On ImageDataPanel, digit keys 2, 4, 6
                        // and 8 move the cursor and 5 selects, as on a keypad.
                        if (!GameScreen.paused || tappedKey == 67108864) {
                            if (!(this.gameBoard instanceof ImageDataPanel) || tappedKey == 2 || tappedKey == 4 || tappedKey == 32 || tappedKey == 64 || tappedKey == 256 || tappedKey == 131072 || tappedKey == 524288 || tappedKey == 1048576 || tappedKey == 2097152 || tappedKey == 8388608 || tappedKey == 67108864 || tappedKey == 134217728) {
                                if (tappedKey == 256) {
                                    this.gameBoard.selectDigit(1);
                                }
                                else if (tappedKey == 33554432) {
                                    this.gameBoard.moveToFirstHidden();
                                }
                                else if (tappedKey == 65536) {
                                    this.gameBoard.enterDigit(1);
                                }
                                else if (tappedKey == 131072) {
                                    if (this.gameBoard instanceof ImageDataPanel) {
                                        this.gameBoard.moveUp();
                                    }
                                    else {
                                        this.gameBoard.enterDigit(2);
                                    }
                                }
                                else if (tappedKey == 262144) {
                                    this.gameBoard.enterDigit(3);
                                }
                                else if (tappedKey == 524288) {
                                    if (this.gameBoard instanceof ImageDataPanel) {
                                        this.gameBoard.moveLeft();
                                    }
                                    else {
                                        this.gameBoard.enterDigit(4);
                                    }
                                }
                                else if (tappedKey == 1048576) {
                                    if (this.gameBoard instanceof ImageDataPanel) {
                                        this.gameBoard.selectDigit(1);
                                    }
                                    else {
                                        this.gameBoard.enterDigit(5);
                                    }
                                }
                                else if (tappedKey == 2097152) {
                                    if (this.gameBoard instanceof ImageDataPanel) {
                                        this.gameBoard.moveRight();
                                    }
                                    else {
                                        this.gameBoard.enterDigit(6);
                                    }
                                }
                                else if (tappedKey == 4194304) {
                                    this.gameBoard.enterDigit(7);
                                }
                                else if (tappedKey == 8388608) {
                                    if (this.gameBoard instanceof ImageDataPanel) {
                                        this.gameBoard.moveDown();
                                    }
                                    else {
                                        this.gameBoard.enterDigit(8);
                                    }
                                }
                                else if (tappedKey == 16777216) {
                                    this.gameBoard.enterDigit(9);
                                }
                                else if (tappedKey == 2) {
                                    this.gameBoard.moveUp();
                                }
                                else if (tappedKey == 64) {
                                    this.gameBoard.moveDown();
                                }
                                else if (tappedKey == 4) {
                                    this.gameBoard.moveLeft();
                                }
                                else if (tappedKey == 32) {
                                    this.gameBoard.moveRight();
                                }
                                else if (tappedKey == 67108864) {
                                    // Pause can only be toggled during reveal and play, never
                                    // during the intro or result.
                                    if (this.phase != 0 && this.phase != 3) {
                                        GameScreen.paused = !GameScreen.paused;
                                        if (GameScreen.paused) {
                                            this.hintShown = false;
                                        }
                                    }
                                }
                                else if (tappedKey == 134217728) {
                                    this.gameBoard.undo();
                                }
                            }
                        }
                        this.pendingKey = 0;
                        this.keyHeldTime = 0;
                    }
                }
            }
            if (this.gameBoard != null && this.gameBoard.board != null) {
                // When a move completes the board, the code waits more than 5 ticks so its result
                // is visible, then ends play. It also marks the exit as one that skips saving.
                if (this.gameBoard.board.complete) {
                    if (this.completeTicks > 5) {
                        ++this.phase;
                        this.gameBoard.board.complete = false;
                        this.skipSave = true;
                    }
                    else {
                        ++this.completeTicks;
                    }
                }
                // The play clock, which is saved, restored and used for the solved threshold, runs
                // only in phase 2 while unpaused.
                if (!GameScreen.paused && this.phase == 2) {
                    BitUtil.elapsedTime += (int)rawMs;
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
        final int[] boardState = this.resumedFromSave ? this.loadBoard() : null;
        if (boardState != null) {
            switch (this.gameType) {
                case 0: {
                    this.gameBoard = new BoardView(this.textRenderer, boardState, boardState.length, false);
                    break;
                }
                case 1: {
                    this.gameBoard = new ShuffleBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 2: {
                    this.gameBoard = new NumberBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 3: {
                    this.gameBoard = new CrossBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 4: {
                    this.gameBoard = new BinaryBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 5: {
                    this.gameBoard = new LetterRowBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 6: {
                    this.gameBoard = new LetterBoard(this.textRenderer, boardState, boardState.length);
                    break;
                }
                case 7: {
                    this.gameBoard = new LevelLabel(this.textRenderer, this.numberPad, boardState, boardState.length);
                    break;
                }
                case 8: {
                    this.gameBoard = new ImageDataPanel(this.textRenderer, boardState, boardState.length);
                    break;
                }
                default: {
                    new IllegalArgumentException("getCanvas() invalid SudokuType");
                    break;
                }
            }
            MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(2), Command.OK, 0));
            // The saved clock goes back into the shared static, so play time continues from where
            // it stopped.
            BitUtil.elapsedTime = this.savedElapsedTime;
            this.gameBoard.board.totalCells = this.savedTotalCells;
            this.gameBoard.board.importHistory(this.savedHistory);
            this.gameBoard.board.cursorCol = this.savedCursorCol;
            this.gameBoard.board.cursorRow = this.savedCursorRow;
            this.gameBoard.board.errorCount = this.savedErrorCount;
            this.gameBoard.board.flagCount = this.savedFlagCount;
            this.gameBoard.cellHeight = this.savedCellHeight;
            this.gameBoard.revealCount = this.savedRevealCount;
            this.gameBoard.board.state = this.savedState;
        }
        else {
            // A fresh game takes its type from the level entry, overriding the constructor
            // argument.
            final LevelEntry levelEntry = GameUtil.levels.getEntry(this.entryIndex);
            this.gameType = levelEntry.type;
            switch (levelEntry.type) {
                case 0: {
                    this.gameBoard = new BoardView(this.textRenderer, levelEntry.data, false);
                    break;
                }
                case 1: {
                    this.gameBoard = new ShuffleBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 2: {
                    this.gameBoard = new NumberBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 3: {
                    this.gameBoard = new CrossBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 4: {
                    this.gameBoard = new BinaryBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 5: {
                    this.gameBoard = new LetterRowBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 6: {
                    this.gameBoard = new LetterBoard(this.textRenderer, levelEntry.data);
                    break;
                }
                case 7: {
                    this.gameBoard = new LevelLabel(this.textRenderer, this.numberPad, levelEntry.data);
                    break;
                }
                case 8: {
                    this.gameBoard = new ImageDataPanel(this.textRenderer, levelEntry.data);
                    break;
                }
                default: {
                    new IllegalArgumentException("getCanvas() invalid SudokuType");
                    break;
                }
            }
            MainCanvas.instance.addCommand(new Command(SudokuMIDlet.getString(2), Command.OK, 0));
        }
        if (this.resumedFromSave) {
            this.loading = false;
        }
    }
    
    public final boolean isAnimated() {
        return true;
    }
    
    public final void setSize(final int screenWidth, final int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
    
    public final void onShow() {
    }
    
    /**
     * Tap-and-hold keys (digits, 0 and the pause key) are only recorded here for update to
     * resolve. Cursor moves, hint and mark act immediately unless paused. During the intro, only
     * the keys listed there set skipIntro.
     */
    public final void onKeyPressed(final int keyBits, final int keyCode) {
        final int extraKeyStates = MainCanvas.extraKeyStates;
        if (this.phase == 0) {
            if ((keyBits & 0x2000) != 0x0 || (extraKeyStates & GameCanvas.FIRE_PRESSED) != 0x0 || (extraKeyStates & 0x100000) != 0x0) {
                this.skipIntro = true;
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
        else if ((extraKeyStates & GameCanvas.FIRE_PRESSED) != 0x0 && this.phase == 2) {
            if (this.gameBoard instanceof ImageDataPanel && !GameScreen.paused) {
                this.gameBoard.selectDigit(1);
            }
            else if (!GameScreen.paused) {
                this.gameBoard.toggleCandidates();
            }
        }
        else if ((extraKeyStates & GameCanvas.UP_PRESSED) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveUp();
            }
        }
        else if ((extraKeyStates & GameCanvas.DOWN_PRESSED) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveDown();
            }
        }
        else if ((extraKeyStates & GameCanvas.LEFT_PRESSED) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.moveLeft();
            }
        }
        else if ((extraKeyStates & GameCanvas.RIGHT_PRESSED) != 0x0) {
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
        else if ((keyBits & 0x2000) != 0x0) {
            if (!GameScreen.paused) {
                this.gameBoard.reveal(false);
            }
        }
        else if ((keyBits & 0x4000) != 0x0) {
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
