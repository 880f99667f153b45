/*
 * Draws and checks a 9x9 number grid stored as a 3x3 arrangement of 3x3 blocks, indexed
 * [blockRow][blockCol][cellRow][cellCol]. Each cells entry holds the placed digit in its low byte,
 * candidate marks that BitUtil.extractBits pulls out, and two flag bits, 0x40000000 and
 * 0x20000000, that choose the drawBlock style; cellBase drives parity shading and arrows. isValid
 * scans a cell's block, row and column and counts a conflict found at the board-wide cursor, which
 * paintHint also uses to place its marker or candidate panel. paintBoard draws the whole grid in
 * one pass, while paintSquare draws a single anti-diagonal so a caller can sweep the board over
 * successive indexes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PieceBoard extends BoardBase {
  //================================================================================================================================//
  /** Size  */  
  //================================================================================================================================//
  /** 网格间距 */
  protected int gap = 4;
  //================================================================================================================================//
  /** 单元格间距 */
  protected int spacing = 2;
  //================================================================================================================================//
  /** 顶部偏移 */
  protected int originY = 17;
  //================================================================================================================================//
  /** 左侧偏移 */
  protected int originX = 6;
  //================================================================================================================================//
  /** Layout and state  */
  //================================================================================================================================//
  /** 箭头动画  */
  private Image arrowImage;
  //================================================================================================================================//
  /** 箭头  */
  private Sprite arrowSprite;
  /**
  * PieceBoard constructor.
  */
  PieceBoard(AppContext context, boolean isPlayField) {
    // Three rows and three columns of 3x3 blocks give the 9x9 grid; the last two arguments are
    // restored = false and the isPlayField flag passed in.
    super(3, 3, 3, 3, false, isPlayField);
    this.charMetrics = context;
    // paintSquare reads level as the number of anti-diagonal starting columns per sweep direction,
    // so indexes 0..8 run forward and 9..17 run mirrored.
    this.level = 9;
    // Screen offsets from GameUtil are added once per instance on top of the field defaults, and
    // every pixel formula in the class then adds originX and originY.
    this.originX += GameUtil.getOffsetX();
    this.originY += GameUtil.getOffsetY();
    this.arrowImage = GameUtil.loadImage(23);
    // Frames are half the image width and its full height; paintBoard selects frames 0 and 1, so
    // the image must hold two frames side by side.
    this.arrowSprite = new Sprite(this.arrowImage, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight());
  }
  //================================================================================================================================//
  /** Resource release */
  //================================================================================================================================//
  /** Release resources */
  public final void releaseImages() {
    // Base images are released first, then image 23 loaded in the constructor; paintBoard with
    // drawMode 2 must not run after this, since arrowSprite is left null.
    super.releaseImages();
    GameUtil.releaseImage(23);
    arrowSprite = null;
  }
  //================================================================================================================================//
  /** Validation and painting  */
  //================================================================================================================================//
  /** Rule validation */
  public boolean isValid(int blockRow, int blockCol, int cellRow, int cellCol, int number) {
    // The flag is cleared on any conflict but the scans never stop early, so all three run on
    // every call. Flag bits are masked off with 0xFF so only digits are compared, and each scan
    // skips the checked cell, so a digit already placed there does not conflict with itself. A
    // number of 0 matches empty cells, so it returns false when another empty cell shares the
    // block, row or column.
    boolean valid = true;
    // Check block
    for (int row = 0; row < subRows; row++) {
      for (int col = 0; col < subCols; col++) {
        int value = this.cells[blockRow][blockCol][row][col] & 0xFF;
        if (value == number && !(cellRow == row && cellCol == col)) {
          valid = false;
        }
      }
    }
    // Check row
    for (int tile = 0; tile < tilesAcross; tile++) {
      for (int col = 0; col < subCols; col++) {
        // The outer loop walks the block columns across the same block row, scanning the whole
        // board row cellRow.
        int value = this.cells[blockRow][tile][cellRow][col] & 0xFF;
        if (value == number && !(blockCol == tile && cellCol == col)) {
          valid = false;
        }
      }
    }
    // Check column
    for (int tile = 0; tile < tilesDown; tile++) {
      for (int row = 0; row < subRows; row++) {
        // The outer loop walks the block rows, scanning the whole board column cellCol.
        int value = this.cells[tile][blockCol][row][cellCol] & 0xFF;
        if (value == number && !(blockRow == tile && cellRow == row)) {
          valid = false;
        }
      }
    }
    // A conflict on the cell under the cursor is counted; cursorRow and cursorCol are
    // board-wide row and column, 0..8, split into block and cell parts.
    if (!valid) {
      // Example: cursorRow 4 and cursorCol 7 give block (1, 2) and cell (1, 1). The count grows on
      // every call that finds a conflict there, so checking the same cell twice adds two.
      int cursorBlockRow = this.cursorRow / this.subRows;
      int cursorBlockCol = this.cursorCol  / this.subCols;
      int cursorCellRow = this.cursorRow % this.subRows;
      int cursorCellCol = this.cursorCol % this.subCols;
      if (cursorBlockRow == blockRow && cursorBlockCol == blockCol && cursorCellCol == cellCol && cursorCellRow == cellRow) {
        this.errorCount++;
      }
    }
    return valid;
  }
  /** Paint standard board */
  public void paintGrid(Graphics g) {
    // drawMode 0 draws no arrows and no parity or diagonal shading.
    this.paintBoard(g, true, 0);
  }
  /** Draw board */
  public final void paintBoard(Graphics g, boolean highlight, int drawMode) {
    // The background goes first so every cell is drawn over it.
    Draw.drawRegion(g, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, 0, 0);
    // Loops nest by board row first, so cells are drawn left to right along each of the nine
    // screen rows in turn.
    for (int blockRow = 0; blockRow < this.tilesDown; blockRow++) {
      for (int cellRow = 0; cellRow < this.subRows; cellRow++) {
        for (int blockCol = 0; blockCol < this.tilesAcross; blockCol++) {
          for (int cellCol = 0; cellCol < this.subCols; cellCol++) {
            // Worked example: blockCol=1, cellCol=2 gives (3+2)*(blockSize+2) + 1*4 + originX, so each
            // block boundary adds one extra gap.
            int x = (blockCol * this.subCols + cellCol) * (this.blockSize + this.spacing) + blockCol * this.gap + this.originX;
            // Rows use the same formula as columns, with one extra gap per block row crossed.
            int y = (blockRow * this.subRows + cellRow) * (this.blockSize + this.spacing) + blockRow * this.gap + this.originY;
            // While paused, every cell is drawn as the blank frame 35 in style 0, hiding digits
            // and candidates.
            if (!GameScreen.paused) {
              // Arrows are drawn before this cell's tile, and only the lower and right neighbours
              // are tested, so each adjacent pair is checked once.
              if (drawMode == 2) {
                // Arrow
                if (cellRow < this.subRows - 1) {
                  // Arrows mark pairs of vertically adjacent cells inside a block whose cellBase
                  // differ by exactly one; frame 0 points down, frame 1 points right.
                  int state0 = this.cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
                  int state1 = this.cellBase[blockRow][blockCol][cellRow + 1][cellCol] & 0xFF;
                  if (state0 + 1 == state1 || state1 + 1 == state0) {
                    this.arrowSprite.setPosition(x + 2, y + 12);
            this.arrowSprite.setFrame(0);
                     arrowSprite.paint(g);
                  }
                }
                if (cellCol < this.subCols - 1) {
                  int state0 = this.cellBase[blockRow][blockCol][cellRow][cellCol] & 0xFF;
                  int state1 = this.cellBase[blockRow][blockCol][cellRow][cellCol + 1] & 0xFF;
                  if (state0 + 1 == state1 || state1 + 1 == state0) {
                    this.arrowSprite.setPosition(x + 7, y + 2);
            this.arrowSprite.setFrame(1);
                     arrowSprite.paint(g);
                  }
                }
              }
              // Digit d is drawn as frame d - 1. Style: both flags give 4, 0x40000000 alone gives
              // 2, 0x20000000 alone gives 3, and neither gives 1 for a shaded cell or 0 otherwise.
              if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) != 0) {
                if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x40000000) == 0x40000000) {
                  if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                    this.drawBlock(g, x, y, (this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1,  4);
                  } else {
                    this.drawBlock(g, x, y, (this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1,  2);
                  }
                } else {
                  // Shading means an odd cellBase in mode 3, or a cell on either board diagonal in
                  // mode 4. The anti-diagonal test uses subCols - 1 for both sums, which fits only
                  // because the board is 3 blocks of 3; block (0, 2) cell (0, 2) is board cell (0,
                  // 8).
                  if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                    this.drawBlock(g, x, y, (this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1,  3);
                  } else if ((drawMode == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
                    (drawMode == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
                    this.drawBlock(g, x, y, (this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1,  1);
                  } else {
                    this.drawBlock(g, x, y, (this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) - 1,  0);
                  }
                }
              } else {
                if ((drawMode == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
                  (drawMode == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
                  // An empty cell shows the blank frame 35, shaded by the same mode 3 and 4 rules.
                  this.drawBlock(g, x, y, 35,  1);
                } else {
                  this.drawBlock(g, x, y, 35,  0);
                }
                // Candidate marks
                g.setColor(0xFFB70B);
                // Candidate marks are drawn only for empty cells; bit i * 3 + j of the extracted
                // mask puts a 3 by 3 pixel dot at row i, column j.
                int value = BitUtil.extractBits(this.cells[blockRow][blockCol][cellRow][cellCol]);
                if (value != 0) {
                  for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                       int item = 1 << ((i * 3) + j);
                       if ((value & item) != 0) {
                         // Dots sit at a 4-pixel pitch from (x + 2, y + 2); bit 4, with i = 1 and
                         // j = 1, lands at (x + 6, y + 6).
                         g.fillRect(x + 2 + (j << 2), y + 2 + (i << 2), 3, 3);
                       }
                    }
                  }
                }
              }
            } else {
              this.drawBlock(g, x, y, 35,  0);
            }
          }
        }
      }
    }
  }
  /** Paint selection */
  public void paintHud(Graphics g) {
    // With drawMode 0 the candidate panel never uses the pressed button image.
    this.paintHint(g,  0);
  }
  //================================================================================================================================//
  /** Draw board  */
  //================================================================================================================================//
  /** Draw the cells on one anti-diagonal of the board */
  public final void paintSquare(Graphics g, int index, boolean highlight, boolean masked, int gameType) {
    // Indexes 0..level-1 sweep anti-diagonals forward; indexes from level up
    // sweep them mirrored from the opposite corner, in reverse order.
    int step = index % this.level;
    // Example: index 2 draws (0, 2), (1, 1), (2, 0). Index 9 gives step 8, the diagonal row + col
    // = 8 mirrored onto itself, the same cells as index 8; index 10 gives step 7, mirrored to row
    // + col = 9, up to index 17 at (8, 8). Indexes 0..17 thus cover all 17 anti-diagonals, with
    // diagonal 8 drawn twice.
    boolean backward = false;
    if (index >= this.level) {
      backward = true;
      step = this.level - 1 - step;
    }
    // The line grows while the column shrinks
    int column = step;
    int line = 0;
    do {
      // line is the board row and column the board column, each split into block and cell parts.
      int blockRow = line / this.subRows;
      int blockCol = column / this.subCols;
      int cellRow = line % this.subRows;
      int cellCol = column % this.subCols;
            // Mirroring block and cell parts separately equals 8 - row and 8 - col on the whole
            // board.
            if (backward) {
              blockCol = this.tilesAcross - blockCol - 1;
              blockRow = this.tilesDown - blockRow - 1;
              cellCol = this.subCols - cellCol - 1;
              cellRow = this.subRows - cellRow - 1;
            }
      // transform from the base adds a further flip after the backward mirror: 1 turns the board
      // half around, 2 flips rows, 3 flips columns. With backward set, transform 1 undoes the
      // mirror and the forward cells are drawn.
      switch(transform) {
        case 1: blockCol = this.tilesAcross - blockCol - 1; blockRow = this.tilesDown - blockRow - 1; cellCol = this.subCols - cellCol - 1; cellRow = this.subRows - cellRow - 1; break;
        case 2: blockRow = this.tilesDown - blockRow - 1; cellRow = this.subRows - cellRow - 1; break;
        case 3: blockCol = this.tilesAcross - blockCol - 1; cellCol = this.subCols - cellCol - 1; break;
      }
      int boardCol = blockCol * this.subCols + cellCol;
      int boardRow = blockRow * this.subRows + cellRow;
      // Pixel positions use the same spacing and block gaps as paintBoard, so a square lines up
      // with the full board.
      int drawX = boardCol * (this.blockSize + this.spacing) + blockCol * this.gap + this.originX;
      int drawY = boardRow * (this.blockSize + this.spacing) + blockRow * this.gap + this.originY;
      // A masked square draws only the blank frame 35 in style 0, hiding its contents.
      if (!masked) {
        int value = this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF;
        // Custom tile
        if ( gameType == 6 && value > 0) {
          // Game type 6 only works when this object is a MapLayer; the cast fails otherwise. The +1
          // offsets the value - 1 below, so the frame is the tile type itself, as in MapLayer.
          value = ((MapLayer) this).tileTypes[value - 1] + 1;
        }
        // With highlight on, flag combinations map to styles 9, 7 and 8, and plain cells to 6 when
        // shaded or 5 otherwise; without it they fall back to the paintBoard styles 4, 2, 3, 1 and
        // 0.
        if (value != 0) {
          if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x40000000) == 0x40000000) {
            if (highlight) {
              if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                this.drawBlock(g, drawX, drawY, value - 1,  9);
              } else {
                this.drawBlock(g, drawX, drawY, value - 1,  7);
              }
            } else {
              if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
                this.drawBlock(g, drawX, drawY, value - 1,  4);
              } else {
                this.drawBlock(g, drawX, drawY, value - 1,  2);
              }
            }
          } else {
            if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0x20000000) == 0x20000000) {
              if (highlight) {
                this.drawBlock(g, drawX, drawY, value - 1,  8);
              } else {
                this.drawBlock(g, drawX, drawY, value - 1,  3);
              }
            } else if (highlight) {
              if ((gameType == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
                (gameType == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
                this.drawBlock(g, drawX, drawY, value - 1,  6);
              } else {
                this.drawBlock(g, drawX, drawY, value - 1,  5);
              }
            } else {
              if ((gameType == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
                (gameType == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
                this.drawBlock(g, drawX, drawY, value - 1,  1);
              } else {
                this.drawBlock(g, drawX, drawY, value - 1,  0);
              }
            }
          }
        } else {
          // Empty cells take the blank frame 35 with the same highlight and shading choice; no
          // candidate marks are drawn here.
          if (highlight) {
            if ((gameType == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
              (gameType == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
              this.drawBlock(g, drawX, drawY, 35,  6);
            } else {
              this.drawBlock(g, drawX, drawY, 35,  5);
            }
          } else {
            if ((gameType == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
              (gameType == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
              this.drawBlock(g, drawX, drawY, 35,  1);
            } else {
              this.drawBlock(g, drawX, drawY, 35,  0);
            }
          }
        }
      } else {
        this.drawBlock(g, drawX, drawY, 35,  0);
      }
      // The do-while draws at least one cell and runs step + 1 times, stopping once column falls
      // below 0.
      line++;
    } while (--column >= 0);
  }
  /** Draw selection */
  public final void paintHint(Graphics g, int drawMode) {
    // Nothing is drawn unless needsRedraw is set.
    if (this.needsRedraw) {
      // cursorCol is the board column and cursorRow the board row, 0..8; dividing by 3 adds
      // one gap per block crossed.
      int x = this.cursorCol * (this.blockSize + this.spacing) + this.cursorCol / this.tilesAcross * this.gap + this.originX;
      int y = this.cursorRow * (this.blockSize + this.spacing) + this.cursorRow / this.tilesDown * this.gap + this.originY;
      int blockRow = this.cursorRow / this.subRows;
      int blockCol = this.cursorCol  / this.subCols;
      int cellRow = this.cursorRow % this.subRows;
      int cellCol = this.cursorCol % this.subCols;
      // Hint
      if ((this.cells[blockRow][blockCol][cellRow][cellCol] & 0xFF) == 0 && this.candidatesShown) {
        // On an empty cell with candidates shown the cursor becomes a candidate panel: a button
        // centred at (x + 7, y + 7), the pressed image when the cell is shaded by mode 3 or 4,
        // then one tile per set candidate bit.
        if ((drawMode == 3 && this.cellBase[blockRow][blockCol][cellRow][cellCol] % 2 != 0) ||
          (drawMode == 4 && ((blockRow == blockCol && cellRow == cellCol) || (blockRow + blockCol == this.subCols - 1 && cellRow + cellCol == this.subCols - 1)))) {
          Draw.drawRegion(g, this.buttonPressedImage, 0, 0, this.buttonPressedImage.getWidth(), this.buttonPressedImage.getHeight(), x + 7, y + 7, Graphics.VCENTER | Graphics.HCENTER);
        } else {
          Draw.drawRegion(g, this.buttonImage, 0, 0, this.buttonImage.getWidth(), this.buttonImage.getHeight(), x + 7, y + 7, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.setColor(0xFF0000);
        int value = BitUtil.extractBits(this.cells[blockRow][blockCol][cellRow][cellCol]);
        if (value != 0) {
          for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
               int item = 1 << ((i * 3) + j);
               if ((value & item) != 0) {
                 // Candidate bit (i, j) maps to digit j + 3i + 1, so subCols must be 3 for this
                 // to match the bit layout.
                 int index = j + i * this.subCols + 1;
                 // On a MapLayer the digit is swapped for its tile type plus one, matching game
                 // type 6 in paintSquare.
                 if (this instanceof MapLayer) {
                   index = ((MapLayer) this).tileTypes[index - 1] + 1;
                 }
                 // Tiles sit at an 8-pixel pitch from (x - 4, y - 4); i = 1, j = 2 lands at (x +
                 // 12, y + 4).
                 this.tileSprites.setPosition(x - 4 + (j << 3), y - 4 + (i << 3));
                 this.tileSprites.setFrame(index - 1);
                 this.tileSprites.paint(g);
               }
            }
          }
        }
      } else {
        // Selection
        this.markerSprites.setPosition(x - 2, y - 2);
        // A filled cell, or any cell while candidates are hidden, gets marker frame 0 placed 2
        // pixels up and left of the cell.
        this.markerSprites.setFrame( 0);
         markerSprites.paint(g);
        // Feedback
        if (animating) {
          // The feedback symbol uses lastEditCol and lastEditRow for the cell and for its block gap.
          x = this.lastEditCol * (this.blockSize + this.spacing) + this.lastEditCol / this.tilesAcross * this.gap + this.originX;
          y = this.lastEditRow * (this.blockSize + this.spacing) + this.lastEditRow / this.tilesDown * this.gap + this.originY;
          // The feedback is drawn at the last edited cell, not at the cursor, with animStep passed
          // through.
          this.drawHighlight(g, this.animStep, x, y);
        }
      }
    }
  }
}
