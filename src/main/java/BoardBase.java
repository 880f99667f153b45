/*
 * Runs a board that is a grid of tiles of cells: it keeps a four-level cell array with a parallel
 * base array, a cursor, sprite sheets, a short undo history and fill counters. Input moves the
 * cursor with wrap-around, and applyValue writes the low byte of the cell under the cursor and
 * records the old value. Then recount, or the PlayField recheck, refreshes the conflict bits and
 * filledCount, and complete turns true once filledCount reaches totalCells. advance reveals and
 * locks cells from cellBase. loadLevel, exportState and importState all flatten the grid in the
 * same row-major order. Subclasses supply isValid and the painting, and the constructor must have
 * loaded the images before any draw call.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A common base class for all the boards that are grids of tiles of cells.
 */
public abstract class BoardBase implements Drawable
{
    // cells are addressed as [tile row][tile column][row in tile][column
    // in tile]. The layout of each cell value is as follows:
    // low byte: current value, 0 means empty
    // bits 20 to 27: value compared against the entered one
    // bit 0x20000000: the current value conflicts with the board
    // bit 0x40000000: locked cell (cannot be modified)

    public int[][][][] cells;
    /**
     * Holds the values cells are revealed from and checked against. loadLevel fills it with each
     * level byte minus its 0x40 bit, so it never carries the lock bit.
     */
    public int[][][][] cellBase;

    public int tilesAcross;
    public int tilesDown; // size of grid in tiles
    public int subCols;
    public int subRows;  //size of tile in cells

    /**
     * These totals are derived once in the constructor; totalCells is reset to 0 for a restored
     * board and then counted again by loadLevel.
     */
    public int totalCols;
    public int totalRows;
    public int totalCells;
    /**
     * recount rebuilds this from scratch for boards that aren't play fields, while applyValue only
     * decrements it on a PlayField.
     */
    public int filledCount;
    /**
     * Set only when filledCount equals totalCells; nothing here clears it again.
     */
    public boolean complete;

    /**
     * applyValue sets this, and tick clears it when an animation run ends.
     */
    public boolean modified = false;
    /**
     * Animation counter that tick moves between 0 and 4; applyValue seeds it with 4 after a clear
     * and with 0 otherwise.
     */
    protected int animStep = 0;
    protected boolean animating = false;

    /**
     * The cursor is kept in whole-grid coordinates, and every method splits it with / and % into
     * tile and in-tile indices.
     */
    protected int cursorCol;
    protected int cursorRow;
    protected boolean needsRedraw = true;

    protected Sprite digitSprites;
    private Sprite digitSpritesAlt;
    protected Sprite digitSpritesBright;
    protected Sprite tileSprites;
    protected Sprite markerSprites;
    private Sprite blockSprites;
    private Sprite blockSpritesAlt;

    protected Image backgroundImage;
    protected Image buttonImage;
    protected Image buttonPressedImage;
    private Image markerImage;
    protected Image digitImage;
    private Image digitImageAlt;
    protected Image digitImageBright;

    protected int blockSize;

    /**
     * Taken from Config's isCandidatesShown value once, when the board is built.
     */
    public boolean candidatesShown =
            Config.getInstance().isCandidatesShown();
    public boolean hintsEnabled = false;

    /**
     * Each entry is an int[6] of {tile row, tile column, row, column, previous cell value,
     * previous filledCount}; applyValue keeps at most ten.
     */
    private Vector moveHistory;
    /**
     * Incremented by toggleFlag when a flag is set; no method here decrements it.
     */
    public int flagCount = 0;
    public int errorCount = 0;

    protected AppContext charMetrics;

    protected int level;
    private boolean animPending;
    /**
     * Set by the package constructor; it makes loadLevel rebuild totalCells from the non-zero base
     * cells.
     */
    private boolean restored;

    public int state;
    /**
     * Orientation of the paintSquare sweep: 1 rotates it by 180 degrees, 2 flips the rows, 3 the
     * columns, anything else leaves it as is.
     */
    public int transform;
    // cursor position of the last edited cell
    protected int lastEditCol;
    /**
     * lastEditCol and lastEditRow copy the cursor on each accepted applyValue.
     */
    protected int lastEditRow;

    /**
     * Paints the background starting from the top-left corner of the display,
     * wiping out whatever was there before.
     */
    public final void paintBackground(Graphics g) {
        // Copies the whole background image to the origin, so every earlier pixel in that area is
        // overwritten.
        Draw.drawRegion(g, backgroundImage,
                0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(),
                0, 0, 0);
    }

    /**
     * Draws a small block at the specified coordinates, from the specified
     * palette and using the specified colour.
     */
    protected final void drawBlock(Graphics g, int x, int y, int colour, int palette) {

        // Palettes 5 and up select the alternative block sheet and are shifted back into 0–4; for
        // example palette 7 becomes alternative palette 2.
        boolean isAlt = false;
        if (palette > 4) {
            isAlt = true;
            palette -= 5;
        }

        // Each palette spans 36 frames, and frame 35 of a palette is painted first as an underlay.
        // The frame for colour is then painted on top unless it is that same frame; for example
        // palette 2 with colour 3 paints frame 107 and then frame 75.
        int underlayFrame = palette * 36 + 35;
        int frame = palette * 36 + colour;

        if (isAlt) {
            blockSpritesAlt.setFrame(underlayFrame);
            blockSpritesAlt.setPosition(x, y);
            blockSpritesAlt.paint(g);
            if (underlayFrame != frame) {
                blockSpritesAlt.setFrame(frame);
                blockSpritesAlt.setPosition(x, y);
                blockSpritesAlt.paint(g);
            }
        } else {
            blockSprites.setFrame(underlayFrame);
            blockSprites.setPosition(x, y);
            blockSprites.paint(g);
            if (underlayFrame != frame) {
                blockSprites.setFrame(frame);
                blockSprites.setPosition(x, y);
                blockSprites.paint(g);
            }
        }

    }

    /**
     * Releases every image and sprite held by the board.
     */
    public void releaseImages() {
        // Every field reference is dropped and GameUtil.releaseImage is called for a set of
        // resource ids. Only the constructor loads these, so the board can't paint again
        // afterwards.
        backgroundImage = null;
        GameUtil.releaseImage(17);
        buttonImage = null;
        GameUtil.releaseImage(18);
        buttonPressedImage = null;
        GameUtil.releaseImage(21);
        markerImage = null;
        GameUtil.releaseImage(31);
        digitImage = null;
        GameUtil.releaseImage(32);
        digitImageAlt = null;
        GameUtil.releaseImage(61);
        digitImageBright = null;
        digitSprites = null;
        digitSpritesAlt = null;
        digitSpritesBright = null;
        tileSprites = null;
        markerSprites = null;
        blockSpritesAlt = null;
        GameUtil.releaseImage(52);
        blockSprites = null;
        GameUtil.releaseImage(42);
        GameUtil.releaseImage(22);
        GameUtil.releaseImage(43);
    }

    /**
     * For a restored board totalCells starts at 0, so that loadLevel counts only the cells whose
     * base value is non-zero.
     */
    BoardBase(int tilesAcross, int tilesDown, int subCols, int subRows,
              boolean restored, boolean isPlayField) {
        this(tilesAcross, tilesDown, subCols, subRows, isPlayField);
        if (restored) {
            this.restored = restored;
            this.totalCells = 0;
        }
    }

    private BoardBase(int tilesAcross, int tilesDown, int subCols,
                      int subRows, boolean isPlayField) {
        // A garbage collection is requested before the loads and again after the block sheets.
        System.gc();

        this.tilesAcross = tilesAcross;
        this.tilesDown = tilesDown;
        this.subCols = subCols;
        this.subRows = subRows;
        totalCols = tilesAcross * subCols;
        totalRows = tilesDown * subRows;
        totalCells = totalRows * totalCols;
        filledCount = 0;
        complete = false;
        moveHistory = new Vector();

        // The first matching instanceof decides which background is loaded; any other subclass
        // gets the plain image from loadImage.
        if (this instanceof PieceBoard) {
            backgroundImage = GameUtil.loadBackground(0);
        } else if (this instanceof PuzzleBoard) {
            backgroundImage = GameUtil.loadBackground(1);
        } else if (this instanceof PuzzleBoard2) {
            backgroundImage = GameUtil.loadBackground(5);
        } else if (this instanceof Board) {
            backgroundImage = GameUtil.loadBackground(7);
        } else if (this instanceof PlayField) {
            backgroundImage = GameUtil.loadBackground(8);
        } else {
            backgroundImage = GameUtil.loadImage(33);
        }

        // Both block sheets read their frame layout from the same /blocks.ssd stream, over the
        // primary and the alternative image.
        try {
            Image blockImage = GameUtil.loadImage(52);
            blockSprites = new Sprite(blockImage,
                    this.getClass().getResourceAsStream("/blocks.ssd"));

            blockImage = GameUtil.loadImageAlt(52);
            blockSpritesAlt = new Sprite(blockImage,
                    this.getClass().getResourceAsStream("/blocks.ssd"));
        } catch (IOException e) {}
        System.gc();

        if (!isPlayField) {
            GameUtil.loadImage(4);
        }
        buttonImage = GameUtil.loadImage(17);
        buttonPressedImage = GameUtil.loadImage(18);

        markerImage = GameUtil.loadImage(21);

        Image tileImage = GameUtil.loadImage(42);
        digitImage = GameUtil.loadImage(31);
        digitImageAlt = GameUtil.loadImage(32);
        digitImageBright = GameUtil.loadImage(61);

        // The tile sheet is cut into 35 equal frames, each digit sheet into 10 frames (one per
        // digit 0–9), and the marker sheet into 2.
        tileSprites = new Sprite(tileImage, tileImage.getWidth() / 35, tileImage.getHeight());
        digitSprites = new Sprite(digitImage,digitImage.getWidth() / 10,
                digitImage.getHeight());
        digitSpritesAlt = new Sprite(digitImageAlt,digitImageAlt.getWidth() / 10,
                digitImageAlt.getHeight());
        digitSpritesBright = new Sprite(digitImageBright,
                digitImageBright.getWidth() / 10, digitImageBright.getHeight());
        markerSprites = new Sprite(markerImage,markerImage.getWidth() / 2,
                markerImage.getHeight());

        Config.getInstance();

        // pre-frame the blockSprites
        blockSprites.setFrame(35);

        // blockSize is the width of one block frame; drawHighlight scales its border from it.
        blockSize = blockSprites.getFrameWidth();

        // Both arrays are indexed [tile row][tile column][row in tile][column in tile] and start
        // as all zeros, which means every cell is empty.
        cells = new int[tilesDown][tilesAcross][subRows][subCols];
        cellBase = new int[tilesDown][tilesAcross][subRows][subCols];

    }

    /**
     * Draws a border around a highlighted cell.
     */
    protected final void drawHighlight(Graphics g, int borderWidth,
                                       int startX, int startY) {

        // The border grows with blockSize; for example borderWidth 2 with blockSize 16 gives delta
        // 4, which draws a 24-pixel square starting 4 pixels up and left of the cell.
        int delta = borderWidth * blockSize / 8;

        g.drawRect(startX - delta, startY - delta,
                blockSize + (delta << 1), blockSize + (delta << 1));

    }

    /**
     * Draws a one- or two-digit number; big selects the primary digit
     * sprites instead of the alternative ones.
     */
    protected final void drawNumber(Graphics g, int n, int x, int y,
                                    boolean big) {

        // Always uses the plain style, never the bright one.
        drawNumberStyled(g, n, x, y, big, false);

    }

    /**
     * Draw the number with or without style.
     */
    protected final void drawNumberStyled(Graphics g, int n, int x, int y,
                                          boolean big, boolean bright) {

        // slots holds the ones digit at index 0 and the tens digit at index 1, so only values from
        // 0 to 99 get one frame per digit.
        int glyphCount = 0;
        // the number of DIGITS in the number we're drawing
        int[] slots = new int[2];

        // Every style uses the alternative digit width plus one pixel as its advance.
        int digitAdvance = digitImageAlt.getWidth() / 10 + 1;

        if (n / 10 != 0) {
            slots[0] = n % 10;
            slots[1] = n / 10;
            glyphCount = 2;
        } else {
            slots[0] = n;
            glyphCount = 1;
        }

        // The tens digit goes digitAdvance to the left of x and the ones digit sits at x, so x is the
        // position of the rightmost digit; for 47, slot 1 (4) is drawn at x - digitAdvance and slot 0
        // (7) at x.
        for (int i = glyphCount - 1; i >= 0; i--) {
            if (big) {
                if (!bright) {
                    digitSprites.setPosition(x - i * digitAdvance, y);
                    digitSprites.setFrame(slots[i]);
                    digitSprites.paint(g);
                } else {
                    digitSpritesBright.setPosition(x - i * digitAdvance, y);
                    digitSpritesBright.setFrame(slots[i]);
                    digitSpritesBright.paint(g);
                }
            } else {
                digitSpritesAlt.setPosition(x - i * digitAdvance, y);
                digitSpritesAlt.setFrame(slots[i]);
                digitSpritesAlt.paint(g);
            }
        }
        
    }

    public final void setCell(int tileRow, int tileCol, int row, int col,
                              int value) {
        // tileRow and tileCol pick the tile and row and col the cell inside it, matching the
        // layout of the cells array.
        cells[tileRow][tileCol][row][col] = value;
    }

    /**
     * Called by recount with the tile row, tile column, row, column and low-byte value of a
     * non-empty cell; false marks that cell as conflicting.
     */
    public abstract boolean isValid(int tileRow, int tileCol, int row, int col, int value);

    /**
     * Attempts to apply the specified element to the square under the
     * cursor.
     *
     * @return Returns true if the element is above the level or matches
     * the value held in bits 20 to 27 of the cell.
     */
    public boolean applyValue(int element) {
        int tileRow = cursorRow / subRows;
        int tileCol = cursorCol / subCols;
        int row = cursorRow % subRows;
        int col = cursorCol % subCols;
        // A value above the level changes nothing and reports a match.
        if (element > level) {
            return true;
        }
        // Saved before any change so that the history entry records the count as it was.
        int previousFilled = filledCount;
        // Locked cells are left alone, but they are still rechecked and compared below.
        if ((cells[tileRow][tileCol][row][col] & 0x40000000) == 0) {
            int previous = cells[tileRow][tileCol][row][col];
            // On a PlayField, clearing a cell decrements filledCount unless the old value was
            // non-zero and either the base is 0 or the base equals the old value. For example
            // clearing 5 over base 3 decrements, while clearing 5 over base 5 does not.
            if ((previous == element
                    || cellBase[tileRow][tileCol][row][col] != element)
                    && (previous == element
                    || cellBase[tileRow][tileCol][row][col] != previous)
                    && this instanceof PlayField && element == 0) {
                filledCount--;
            }
            // Only the low byte is replaced, so the comparison, conflict and lock bits survive the
            // edit.
            cells[tileRow][tileCol][row][col] &= ~0xFF;
            cells[tileRow][tileCol][row][col] |= element;
            modified = true;
            lastEditCol = cursorCol;
            lastEditRow = cursorRow;
            // A clear starts the count-down run that tick plays when animPending is set; any other
            // value restarts the count-up run from 0.
            if (element == 0) {
                animStep = 4;
                animPending = true;
            } else {
                animStep = 0;
            }
            // only the last ten moves are kept for undo
            if (moveHistory.size() == 10) {
                moveHistory.removeElementAt(0);
            }
            moveHistory.addElement(new int[]{tileRow, tileCol, row, col,
                    previous, previousFilled});
        }
        // Other boards rebuild the conflict bits and filledCount over the whole grid, and a
        // PlayField does its own recheck instead.
        if (!(this instanceof PlayField)) {
            recount(element, tileRow, tileCol, row, col);
        } else {
            ((PlayField) this).recheckCells();
        }
        boolean matches = false;
        // 0xFF00000 masks bits 20 to 27, and the shift brings them down for comparison with the
        // element.
        if ((cells[tileRow][tileCol][row][col] & 0xFF00000) >> 20
                == element) {
            matches = true;
        }
        // complete is only ever set here, never cleared.
        if (totalCells == filledCount)
            complete = true;
        return matches;
    }

    private void recount(int value, int editTileRow, int editTileCol, int editRow, int editCol) {

        // Cells whose low byte is above border are skipped entirely: they keep their old conflict
        // bit and aren't counted. For a Board at level 9 the border is 8, so cells holding 9 are
        // ignored.
        final int border =
                this instanceof Board ? level - 1 : level;

        // Counted again from zero, so the result depends only on the current cells and never on
        // earlier counts.
        filledCount = 0;

        for (int tileRow = 0; tileRow < tilesDown; tileRow++) {
            for (int tileCol = 0; tileCol < tilesAcross; tileCol++) {
                for (int row = 0; row < subRows; row++) {
                    for (int col = 0; col < subCols; col++) {
                        if ((cells[tileRow][tileCol][row][col] & 0xFF) < border + 1) {
                            if ((cells[tileRow][tileCol][row][col] & 0xFF) != 0 &&
                                !isValid(tileRow, tileCol, row, col,
                                  cells[tileRow][tileCol][row][col] & 0xFF) ) {
                                // 0x20000000 marks the cell as conflicting with the board.
                                cells[tileRow][tileCol][row][col] |= 0x20000000;
                                // nothing further is done for the edited cell
                                if ((cells[tileRow][tileCol][row][col] & 0x40000000)
                                        != 0x40000000 && value != 0 && editTileCol == tileCol
                                        && editTileRow == tileRow && editCol == col && editRow == row
                                        && hintsEnabled) {
                                }
                            } else {
                                // The mask clears only the conflict bit, and only non-empty, valid
                                // cells add to filledCount.
                                cells[tileRow][tileCol][row][col] &= 0xDFFFFFFF;
                                if ((cells[tileRow][tileCol][row][col] & 0xFF) != 0)
                                    filledCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders the grid.
     */
    public abstract void paintGrid(Graphics g);

    /**
     * Renders the HUD.
     */
    public abstract void paintHud(Graphics g);

    /**
     * Restores the cells from the first half of the array and the base
     * values from the second half.
     */
    public void importState(int[] array, int length) {
        // length is the combined length of both halves, as exportState writes them. Index i walks
        // the whole grid row by row: for a 9x9 grid of 3x3 tiles, i = 40 is grid row 4, column 4,
        // which maps to tile [1][1] and cell [1][1].
        for (int i = 0; i < length / 2; i++) {
            cells[i / (totalCols * subRows)][(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols] = array[i];
            cellBase[i / (totalCols * subRows)][(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols] = array[length/2 + i];
        }
    }

    /**
     * The opposite of importHistory.
     */
    public final int[] exportHistory() {
        // Six ints are written per history entry, oldest first, in the same order as the entry
        // array.
        int[] history = new int[6 * moveHistory.size()];
        int i = 0;
        for (int j = 0; j < moveHistory.size(); j++) {
            final int[] entry = (int[])moveHistory.elementAt(j);
            for (int k = 0; k < entry.length; k++) {
                history[i++] = entry[k];
            }
        }
        return history;
    }

    /**
     * Entries are appended to any history already held, without the ten-entry limit. The length
     * must be a multiple of six, or the copy reads past the end of the array.
     */
    public final void importHistory(int[] history) {
        int i = 0;
        if (history.length == 0) return;
        do {
            int[] entry = new int[6];
            for (int j = 0; j < 6; j++) {
                entry[j] = history[i];
                i++;
            }
            moveHistory.addElement(entry);
        } while (i < history.length);
    }

    public int[] exportState() {
        // The multiplication is done before the shift, giving two halves of totalCols * totalRows
        // each: cells first, then cellBase.
        int[] dump = new int[totalCols * totalRows << 1];
        for (int i = 0; i < dump.length / 2; i++) {
            dump[i] =
                    cells[i / (totalCols * subRows)][(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols];
            dump[dump.length/2 + i] =
                    cellBase[i / (totalCols * subRows)][(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols];
        }
        return dump;
    }

    /**************************
     * DIRECTIONAL MOVEMENT
     *************************/

    public void moveLeft() {
        // Moving off the left edge wraps to the last column, and both branches request a redraw.
        if (cursorCol > 0) {
            cursorCol--;
            needsRedraw = true;
        } else {
            cursorCol = totalCols - 1;
            needsRedraw = true;
        }
    }

    public void moveRight() {
        // Moving off the right edge wraps to column 0.
        if (cursorCol < totalCols - 1) {
            cursorCol++;
            needsRedraw = true;
        } else {
            cursorCol = 0;
            needsRedraw = true;
        }
    }

    public void moveUp() {
        // Moving off the top edge wraps to the bottom row.
        if (cursorRow > 0) {
            cursorRow--;
            needsRedraw = true;
        } else {
            cursorRow = totalRows - 1;
            needsRedraw = true;
        }
    }

    public void moveDown() {
        // Moving off the bottom edge wraps to row 0.
        if (cursorRow < totalRows - 1) {
            cursorRow++;
            needsRedraw = true;
        } else {
            cursorRow = 0;
            needsRedraw = true;
        }
    }

    /**
     * Sets the non-core cells in a new level to 0, and sets the core
     * cells to their requisite values while setting the lock.
     */
    void loadLevel(byte[] data) {
        // data needs one byte per cell in row-major grid order, and bit 0x40 marks a given cell. A
        // byte 0x45 produces cell 5 with the lock bit and base 5, while a byte 0x07 produces an
        // empty cell with base 7.
        for (int i = 0; i < totalCols * totalRows; i++) {
            setCell(i / (totalCols * subRows), (i % totalCols) / subCols,
                    (i % (totalCols * subRows)) / totalCols,
                    (i % totalCols) % subCols,
                    (data[i] & 0x40) == 0 ? 0 : 
                        data[i] & (~0x40) | 0x40000000);
            cellBase[i / (totalCols * subRows)][(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols] = data[i] & (~0x40);
            // Givens count as filled, except on a PlayField.
            if ((data[i] & 0x40) != 0 && !(this instanceof PlayField)) {
                filledCount++;
            }
            // For a restored board only cells with a non-zero base add to totalCells, which was
            // reset to 0 in the constructor.
            if (restored && cellBase[i / (totalCols * subRows)]
                    [(i % totalCols) / subCols]
                    [(i % (totalCols * subRows)) / totalCols]
                    [(i % totalCols) % subCols] != 0) {
                totalCells++;
            }
        }
    }

    /**
     * An empty history leaves the board unchanged.
     */
    final void undo() {
        if (moveHistory.size() == 0) return;
        int[] entry = (int[])moveHistory.lastElement();
        moveHistory.removeElementAt(moveHistory.size() - 1);
        // A cell that has been locked since the move, for example one revealed by advance, is
        // skipped, and the call moves on recursively to the next older entry.
        if ((cells[entry[0]][entry[1]][entry[2]][entry[3]]
                & 0x40000000) == 0x40000000) undo();
        else {
            // The whole saved value is put back, flag bits included, and then the counts are
            // rebuilt.
            cells[entry[0]][entry[1]][entry[2]][entry[3]] = entry[4];
            recount(entry[4], entry[0], entry[1], entry[2], entry[3]);
        }
    }

    /**
     * Advances the cell animation by one step, counting down after a
     * cell was cleared and up otherwise.
     */
    public final void tick() {
        // After a clear, applyValue set animPending and animStep to 4, and the counter runs down
        // from there; once it reaches 1, the run ends and animating, modified and animPending are
        // cleared.
        if (animPending) {
            if (animStep == 1) {
                animating = false;
                animStep = 0;
                modified = false;
                animPending = false;
            } else animating = true;
            animStep--;
            return;
        }
        // Otherwise the counter climbs, keeping animating true until it reaches 4, and then the
        // run ends and modified is cleared.
        if (animStep == 4) {
            animating = false;
            animStep = 0;
            modified = false;
        } else animating = true;
        animStep++;
    }

    /**
     * Reveals one cell from its base value.<br />
     *
     * When instantly is FALSE, a cell is searched starting from a random
     * position: first an empty one, then a conflicting one, whose base
     * value lies within the level.
     *
     * When instantly is TRUE, the cell under the cursor is revealed.
     *
     * @param instantly Reveal the cell under the cursor.
     * @return Returns whether a cell was set
     */
    boolean advance(boolean instantly) {

        boolean madeProgress = false;

        // The reveal falls back to the cell under the cursor while GameScreen.ready is false.
        if (!instantly && !GameScreen.ready) instantly = true;
        if (!instantly) {
            int index = RandomUtil.nextInt(totalCols * totalRows - 1);
            // Only base values below border are revealed: at most level - 1 on a Board and at most
            // level on other boards.
            int border = level;
            if (!(this instanceof Board)) border++;
            int[] coord;
            int cellCount = totalCols * totalRows;
            int cycles = 0;
            // The scan begins at a random index and wraps modulo cellCount, so each cell is visited at
            // most once before the pass gives up.
            do {
                coord = new int[]{index / (totalCols * subRows),
                        (index % totalCols) / subCols,
                        (index % (totalCols * subRows)) / totalCols,
                        (index % totalCols) % subCols};

                if (((cells[coord[0]][coord[1]][coord[2]][coord[3]]
                        & 0xFF) == 0)
                 && ((cellBase[coord[0]][coord[1]][coord[2]]
                         [coord[3]] & 0xFF) != 0)
                 && ((cellBase[coord[0]][coord[1]][coord[2]][coord[3]]
                         & 0xFF) < border)) {
                    madeProgress = true;
                }
                cycles++;
                index++;
                index %= cellCount;

            } while (!madeProgress && cycles < cellCount);

            if (madeProgress) {

                // The revealed value is locked so that applyValue and undo can't change it later.
                cells[coord[0]][coord[1]][coord[2]][coord[3]] =
                        cellBase[coord[0]][coord[1]][coord[2]][coord[3]]
                        | 0x40000000;

                recount(cellBase[coord[0]][coord[1]][coord[2]][coord[3]],
                        coord[0], coord[1], coord[2], coord[3]);

            } else {

                // The second pass continues from where the first one stopped and looks for a cell
                // flagged as conflicting whose base is within border.
                cycles = 0;
                do {
                    coord = new int[]{index / (totalCols * subRows),
                            (index % totalCols) / subCols,
                            (index % (totalCols * subRows)) / totalCols,
                            (index % totalCols) % subCols};
                    if (((cells[coord[0]][coord[1]][coord[2]][coord[3]]
                            & 0x20000000)
                             != 0)
                    && ((cellBase[coord[0]][coord[1]][coord[2]][coord[3]]
                            & 0xFF) != 0)
                    && ((cellBase[coord[0]][coord[1]][coord[2]]
                            [coord[3]] & 0xFF) < border)) {
                        madeProgress = true;
                    }
                    cycles++;
                    index++;
                    index %= cellCount;

                } while (!madeProgress && cycles < cellCount);

                if (madeProgress) {

                    cells[coord[0]][coord[1]][coord[2]][coord[3]] =
                            cellBase[coord[0]][coord[1]][coord[2]][coord[3]]
                            | 0x40000000;
                    filledCount++;
                    recount(cellBase[coord[0]][coord[1]][coord[2]]
                            [coord[3]], coord[0], coord[1],
                            coord[2], coord[3]);
                    
                }

            }
        } else {
            // use the square under the cursor

            int[] coord = new int[]{cursorRow / subRows, cursorCol / subCols,
                    cursorRow % subRows, cursorCol % subCols};
            // A locked cell under the cursor can't be revealed, so the call returns false.
            if ((cells[coord[0]][coord[1]][coord[2]][coord[3]]
                    & 0x40000000) == 0x40000000) return false;
            else madeProgress = true;

            if (this instanceof PlayField) {
                int cell = cells[coord[0]][coord[1]][coord[2]][coord[3]];
                // On a PlayField, a cell whose extracted bits equal 1 is refused. If its base is
                // empty, it is locked with those bits set to 1 instead.
                if (BitUtil.extractBits(cell) == 1) {
                    return false;
                } else {
                    if ((cellBase[coord[0]][coord[1]][coord[2]][coord[3]]
                            & 0xFF) == 0) {
                        int markedEmpty = BitUtil.insertBits(0, (short)1);
                        cells[coord[0]][coord[1]][coord[2]][coord[3]] =
                                markedEmpty | 0x40000000;
                    } else {
                        // The base low byte is combined with the lock bit, since & binds tighter
                        // than |.
                        cells[coord[0]][coord[1]][coord[2]][coord[3]] =
                                cellBase[coord[0]][coord[1]][coord[2]]
                                        [coord[3]] & 0xFF | 0x40000000;
                    }

                }
            } else {
                cells[coord[0]][coord[1]][coord[2]][coord[3]] =
                        cellBase[coord[0]][coord[1]][coord[2]]
                                [coord[3]] & 0xFF | 0x40000000;
            }

            // The recount refreshes conflict bits and filledCount before the completion check
            // below.
            recount(cellBase[coord[0]][coord[1]][coord[2]]
                    [coord[3]] & 0xFF, coord[0], coord[1], coord[2], coord[3]);

        }

        if (totalCells == filledCount)
            complete = true;

        return madeProgress;

    }

    final void toggleFlag(int flagId) {
        // the value of the cell under the cursor
        int cell = cells[cursorRow/subRows][cursorCol/subCols]
                [cursorRow % subRows][cursorCol % subCols];
        // flagId is 1-based: flag 1 uses mask 1 and flag 3 uses mask 4.
        short marks = BitUtil.extractBits(cell);
        short bitMask = (short)(1 << (flagId - 1));

        // Setting a flag increments flagCount, but clearing one leaves it unchanged. The lock bit
        // isn't checked here, so locked cells can be flagged too.
        if ((marks & bitMask) == 0) {
            marks |= bitMask;
            flagCount++;
        } else marks &= ~bitMask;
        cell = BitUtil.insertBits(cell, marks);
        cells[cursorRow/subRows][cursorCol/subCols][cursorRow%subRows]
                [cursorCol%subCols] = cell;
    }

    public final int getLevel() {
        return level;
    }

    public abstract void paintSquare(Graphics g, int index,
            boolean highlight, boolean masked, int gameType);

    /**
     * Builds max + 1 coordinate entries, the first index counting up
     * and the second counting down.
     *
     * @param max The upper limit
     * @return The co-ordinate matrix
     */
    protected final int[][] buildCoords(int max) {
        // row climbs from 0 while col falls from max, giving max + 1 entries. With max 2 and 3x3
        // tiles the entries are {0,0,0,2}, {0,0,1,1} and {0,0,2,0}.
        int[][] coords = new int[max + 1][4];
        int col = max;
        int row = 0;
        do {
            coords[row][0] = row/subRows;
            coords[row][1] = col/subCols;
            coords[row][2] = row%subRows;
            coords[row][3] = col%subCols;
            row++;
        } while (--col >= 0);
        return coords;
    }

    public final int getCentreOffset() {

        // charMetrics isn't assigned here, so a subclass must set it before this call. For a
        // screen width of 240 and a '9' that is 8 wide, the offset is 116.
        int spareWidth = GameUtil.screenWidth - charMetrics.charWidth('9');
        return spareWidth / 2;

    }

}
