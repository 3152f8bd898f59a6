/*
 * Runs a draughts game on an 8 by 8 grid held inside a 12 by 12 array whose two-cell border is
 * marked -1, so look-ups up to two cells diagonally from any playing cell stay inside the array. A
 * turn passes through mode values: canLeave finds which pieces can move or capture, moveSelection
 * and onFire let the human pick a piece and build a path checked against the moves from
 * generateMoves, and computerMove picks the other side's piece and path by score. beginAnimation and
 * drawPiece then slide the piece leg by leg during paint, removing jumped pieces as they are
 * crossed. endMove and the mode 4 branch of paint close the turn. Board cells, paths and move
 * lists share the packed cell index row * 11 + column.
 */
package unnamed;

import app.App;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExpertStage extends BaseScreen {
   /**
    * Diagonal unit steps indexed 0 to 3; directions i and 3 - i are opposite, which generateMoves
    * uses to stop a king from turning straight back.
    */
   public byte[] dirX = new byte[]{-1, 1, -1, 1};
   public byte[] dirY = new byte[]{-1, -1, 1, 1};
   /**
    * Indexed by the packed cell where a move ends; scoreMove multiplies the entry by 100 for men
    * and by 2 for kings.
    */
   public byte[] scoreTable = new byte[]{
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 5, 0, 5, 0, 5, 0, 0, 0, 6, 0, -1, 0, -1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 2, 0, 2, 0, 6, 0, 0, 0, 6, 0, 1, 0, 1, 0, 2, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 6, 0, 0, 0, 7, 0, 3, 0, 3, 0, 4, 0, 0, 0, 0, 0, 5, 0, 5, 0, 5, 0, 8, 0, 0, 0, 10, 0, 10, 0, 10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
   };
   /**
    * Turn phase: 0 idle, 1 choosing a piece, 2 building a path, 3 sliding the piece, 4 waiting out
    * the end of the move before paint calls App.game.setState(5).
    */
   public byte mode;
   /**
    * Index into path of the leg now being slid; pathEnd is the last filled index of path.
    */
   public byte pathIndex;
   public byte pathEnd;
   public byte cursorX;
   public byte cursorY;
   /**
    * Packed cell under the cursor, refreshed after every cursor move.
    */
   public byte cursorCell;
   /**
    * True when the cursor cell is the next cell of at least one move still enabled in moveMask.
    */
   public boolean stepValid;
   /**
    * Entries 0 and 1 are the cursor for each player, 2 the cursor when no valid choice is under
    * it, and 3 the marker drawn on path cells.
    */
   public Image[] selectorImages;
   /**
    * Cells of the move being built or played, with path[0] the start cell; generateMoves
    * reallocates it to the length of its longest move.
    */
   public byte[] path;
   /**
    * Index of the chosen piece of the current player, or -1 while the cursor is on no piece that
    * can move.
    */
   public byte selectedPiece;
   /**
    * One entry per legal move of the selected piece, each laid out as generateMoves describes.
    */
   public byte[][][] candidateMoves;
   /**
    * Bit i keeps candidateMoves[i] open; generateMoves sets every bit and updateMoveMask clears
    * bits as the built path leaves a move.
    */
   public int moveMask;
   /**
    * Indexed [row][col]: -1 outside the playing area, 0 empty, and player + 1 where a piece of
    * that player stands.
    */
   public byte[][] board;
   /**
    * Indexed [player][piece], holding {column, row} in board coordinates 2 to 9.
    */
   public byte[][][] piecePositions;
   /**
    * 1 and 2 are the men of players 0 and 1; 3 + player is a king, set on promotion.
    */
   public byte[][] pieceKinds;
   /**
    * 0 resting, 1 hidden during the first half of each blink cycle, 2 sliding, 3 removed from
    * play.
    */
   public byte[][] pieceStates;
   /**
    * Indexed by piece of player 1: [0] counts down the frames of an idle overlay, [1] is the
    * sprite frame drawn over the man.
    */
   public byte[][] idleTimers;
   /**
    * 0 or 10, added to a king's sprite frame; beginAnimation picks it from whether the last leg
    * went to higher or lower rows.
    */
   public byte[][] spriteOffsets;
   /**
    * Promotion marks: 1 on the dark cells of row 2 and 2 on those of row 9; a piece of player p
    * that ends a move on mark p + 1 becomes a king.
    */
   public byte[][] promotionMarks;
   public boolean isKing;
   /**
    * Pixel offset of the sliding piece from its stored cell; animTargetX and animTargetY hold the
    * full offset of the leg, 14 pixels per cell.
    */
   public short animX;
   public short animY;
   public short animTargetX;
   public short animTargetY;
   public byte animStepX;
   public byte animStepY;
   /**
    * -1 when no effect is showing; 0 to 5 draws frames 10, 10, 11, 11, 12, 12 at targetX, targetY.
    */
   public byte animFrame;
   public byte targetX;
   public byte targetY;
   public byte waitTimer;
   /**
    * Set once a leg captures (a man's leg spanning more than one column, or findLanding taking a
    * piece); endMove reads it to judge whether a capture was made.
    */
   public boolean longJump;
   /**
    * Bit i is set by canLeave when piece i has any move (movablePieces) or a move with a capture
    * (capturingPieces).
    */
   public byte movablePieces;
   public byte capturingPieces;
   /**
    * Counts pieces of each player taken out of play; removeCaptured raises it and confirmMove
    * compares it with 8 and 7.
    */
   public byte[] piecesTaken;
   /**
    * Piece each player last moved, where canLeave puts the cursor at the start of the next turn.
    */
   public byte[] lastPieces;
   /**
    * Screen position of the centre-top of cell (2, 2); every cell is 14 pixels on a side.
    */
   public int boardTop;
   public int boardLeft;
   /**
    * Runs 0 to 16 and wraps, giving a 17-frame blink cycle; values above frameCycle / 2 (8) are
    * the hidden half.
    */
   public byte frameCounter;
   public byte frameCycle = 16;

   /**
    * Builds the starting position at once, so the screen is usable before any turn begins.
    */
   public ExpertStage() {
      this.tabIndex = 2;
      this.onEnter();
   }

   @Override
   public void loadAssets() {
      super.loadAssets();
      this.imageY = 0;
      this.selectorImages = new Image[4];
      this.selectorImages[0] = GameUtil.loadImage("/selector1b.png");
      this.selectorImages[1] = GameUtil.loadImage("/selector1a.png");
      this.selectorImages[2] = GameUtil.loadImage("/selector1c.png");
      this.selectorImages[3] = GameUtil.loadImage("/selector1.png");
      this.boardTop = this.imageY + 17;
      // Cells are drawn centred at boardLeft + (col - 2) * 14, so columns 2 and 9 sit at boardLeft
      // and boardLeft + 98; subtracting 49 puts their midpoint on the screen centre.
      this.boardLeft = (GameUtil.canvas.getWidth() >> 1) - 49;
   }

   @Override
   public void release() {
      // Frees the selector images after the base class release; the array itself stays, so
      // loadAssets must run again before paint.
      super.release();

      for (int i = 0; i < this.selectorImages.length; i++) {
         this.selectorImages[i] = null;
      }

      System.gc();
   }

   @Override
   public void paint(Graphics g) {
      // Draws the overlay for the current mode and then all pieces; drawPiece advances the slide
      // and closes the move, so game progress depends on paint being called every frame.
      super.paint(g);
      switch (this.mode) {
         case 1:
            if (!this.inputLocked || this.playerIndex == 0) {
               // Cursor image: the current player's image when the cursor is on a movable piece,
               // image 2 otherwise.
               byte selectorIndex = this.selectedPiece >= 0 ? this.playerIndex : 2;
               // Anchor 17 is Graphics.HCENTER | Graphics.TOP; the -7 lifts the selector half a
               // cell above the cell's top edge.
               g.drawImage(this.selectorImages[selectorIndex], this.boardLeft + (this.cursorX - 2) * 14, this.boardTop + (this.cursorY - 2) * 14 - 7, 17);
            }
            break;
         case 2:
            // Same choice as in mode 1, but judged by whether the cursor cell is a valid next step
            // of the path.
            byte selectorIndex = this.stepValid ? this.playerIndex : 2;
            g.drawImage(this.selectorImages[selectorIndex], this.boardLeft + (this.cursorX - 2) * 14, this.boardTop + (this.cursorY - 2) * 14 - 7, 17);
            int i = 0;

            // Marks every cell placed so far, path[0] included, so the start cell is marked too.
            while (i <= this.pathEnd) {
               int rowOffset = rowOf(this.path[i]) - 2;
               int colOffset = columnOf(this.path[i]) - 2;
               g.drawImage(this.selectorImages[3], this.boardLeft + colOffset * 14, this.boardTop + rowOffset * 14 - 7, 17);
               i++;
            }
            break;
         case 3:
            // Plays the capture effect started by findLanding while the piece slides; each paint
            // advances it one step.
            if (this.animFrame >= 0) {
               this.sprites[0]
                  .draw(g, 10 + (this.animFrame >> 1), this.boardLeft + (this.targetX - 2) * 14, this.boardTop + (this.targetY - 2) * 14, 0);
               if (++this.animFrame > 5) {
                  this.animFrame = -1;
               }
            }
            break;
         case 4:
            // Holds mode 4 for waitTimer frames (20 from endMove, 30 after an effect) before
            // anything else happens.
            if (--this.waitTimer >= 0) {
               break;
            }

            // An effect queued by endMove removes the moving side's own piece at targetX, targetY
            // on its first frame, since removeCaptured receives playerIndex here.
            if (this.animFrame == 0) {
               this.removeCaptured(this.playerIndex, this.targetX, this.targetY);
            }

            // With no effect left, the turn ends and the game state is handed back to App.game.
            if (this.animFrame < 0) {
               App.game.setState((byte)5);
               this.mode = 0;
            } else {
               this.sprites[0]
                  .draw(g, 10 + (this.animFrame >> 1), this.boardLeft + (this.targetX - 2) * 14, this.boardTop + (this.targetY - 2) * 14, 0);
               if (++this.animFrame > 5) {
                  // Once frame 5 has played, a second 30-frame wait runs before the next paint
                  // reaches the hand-over above.
                  this.animFrame = -1;
                  this.waitTimer = 30;
               }
            }
      }

      this.drawPieces(g);
      // Advanced after pieces are drawn so the blink in drawPieces and drawPiece uses one value
      // per frame.
      if (++this.frameCounter > this.frameCycle) {
         this.frameCounter = 0;
      }
   }

   public void onEnter() {
      // Rebuilds every board array, so calling it again resets the game to the starting position.
      this.movesLeft = 1;
      this.promotionMarks = new byte[12][12];
      this.piecePositions = new byte[2][8][2];
      this.pieceStates = new byte[2][8];
      this.board = new byte[12][12];
      this.piecesTaken = new byte[2];
      this.lastPieces = new byte[2];
      this.idleTimers = new byte[8][2];
      this.animFrame = -1;
      byte playerPieceIndex = 0;
      byte enemyPieceIndex = 0;

      for (byte row = 0; row < 12; row++) {
         for (byte col = 0; col < 12; col++) {
            // The two-cell border is marked -1 in board and promotionMarks; move generation stops
            // at -1 and relies on it to stay in bounds.
            if (row < 2 || row > 9 || col < 2 || col > 9) {
               this.promotionMarks[row][col] = -1;
               this.board[row][col] = -1;
            } else {
               this.board[row][col] = 0;
            }

            // Cells whose row and column have the same parity are light and unplayable; only cells
            // with an odd row + column hold pieces.
            if (isEvenIndex(row) && isEvenIndex(col) || !isEvenIndex(row) && !isEvenIndex(col)) {
               this.promotionMarks[row][col] = -1;
            } else {
               // Player 1 fills the dark cells of rows 2 and 3 in reading order, giving 4 + 4 = 8
               // pieces; player 0 does the same on rows 8 and 9.
               if ((row == 2 || row == 3) && col > 1 && col < 10) {
                  this.piecePositions[1][enemyPieceIndex][0] = col;
                  this.piecePositions[1][enemyPieceIndex++][1] = row;
                  if (row == 2) {
                     this.promotionMarks[row][col] = 1;
                  }
               }

               if ((row == 8 || row == 9) && col > 1 && col < 10) {
                  this.piecePositions[0][playerPieceIndex][0] = col;
                  this.piecePositions[0][playerPieceIndex++][1] = row;
                  if (row == 9) {
                     this.promotionMarks[row][col] = 2;
                  }
               }
            }
         }
      }

      this.pieceKinds = new byte[2][8];
      this.spriteOffsets = new byte[2][8];

      for (int i = 0; i < 8; i++) {
         // Writes each piece's marker into board; men of both sides start with kinds 1 and 2.
         this.setOccupied(true, 0, i);
         this.setOccupied(true, 1, i);
         this.pieceKinds[0][i] = 1;
         this.pieceKinds[1][i] = 2;
         this.spriteOffsets[0][i] = 10;
         this.spriteOffsets[1][i] = 0;
      }
   }

   /**
    * Returns the index of the live piece of the player on the given cell, or -1; removed pieces
    * keep their last position, so state 3 is skipped.
    */
   private byte findPiece(int player, int col, int row) {
      for (byte i = 0; i < 8; i++) {
         if (this.piecePositions[player][i][0] == col && this.piecePositions[player][i][1] == row && this.pieceStates[player][i] != 3) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public void moveSelection(int horizontal, int vertical) {
      switch (this.mode) {
         case 1:
            this.cursorX += horizontal;
            this.cursorY += vertical;
            if (this.cursorX > 9) {
               this.cursorX = 2;
            }

            if (this.cursorX < 2) {
               this.cursorX = 9;
            }

            if (this.cursorY > 9) {
               this.cursorY = 2;
            }

            if (this.cursorY < 2) {
               this.cursorY = 9;
            }

            // Selecting works only on a piece with at least one move; otherwise selectedPiece is
            // -1 and onFire ignores the press.
            this.selectedPiece = this.findPiece(this.playerIndex, this.cursorX, this.cursorY);
            if (this.selectedPiece >= 0) {
               this.clearMoves();
               // generateMoves also reallocates path and reopens every move in moveMask, so moving
               // the cursor in mode 1 throws away any earlier path state.
               this.candidateMoves = this.generateMoves(this.playerIndex, this.selectedPiece);
               if (this.candidateMoves == null || this.candidateMoves.length == 0) {
                  this.selectedPiece = -1;
               }
            }
            break;
         case 2:
            this.cursorX += horizontal;
            if (this.cursorX > 9) {
               this.cursorX = 2;
            }

            if (this.cursorX < 2) {
               this.cursorX = 9;
            }

            this.cursorY += vertical;
            if (this.cursorY > 9) {
               this.cursorY = 2;
            }

            if (this.cursorY < 2) {
               this.cursorY = 9;
            }

            // Tests the index after pathEnd, so the cursor is valid only on the next cell of an
            // open move.
            this.stepValid = this.hasMoveTo(this.pathEnd + 1, cellIndex(this.cursorX, this.cursorY));
      }

      this.cursorCell = cellIndex(this.cursorX, this.cursorY);
   }

   private void clearMoves() {
      // Drops each move before the array so the old lists can be collected before new ones are
      // built.
      if (this.candidateMoves != null) {
         for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
            this.candidateMoves[i] = null;
         }
      }

      this.candidateMoves = null;
   }

   private static boolean isEvenIndex(int i) {
      return (i & 1) == 0;
   }

   private void endSelection() {
      // Cancelling in mode 2 goes through canLeave, which starts the turn again in mode 1 with all
      // moves regenerated.
      if (this.mode == 2) {
         this.canLeave();
      }
   }

   @Override
   public boolean onFire(int player) {
      switch (this.mode) {
         case 1:
            if (this.selectedPiece >= 0) {
               this.mode = 2;
               this.cursorX = this.piecePositions[this.playerIndex][this.selectedPiece][0];
               this.cursorY = this.piecePositions[this.playerIndex][this.selectedPiece][1];
               this.lastPieces[this.playerIndex] = this.selectedPiece;
               this.isKing = this.pieceKinds[this.playerIndex][this.selectedPiece] == 3 || this.pieceKinds[this.playerIndex][this.selectedPiece] == 4;
               // path here was allocated by the generateMoves call made when the cursor reached
               // this piece, so its length fits the longest move.
               this.path[0] = cellIndex(this.cursorX, this.cursorY);
               this.pathEnd = 0;
            }
            break;
         case 2:
            // Fire on the start cell cancels the path.
            if (this.cursorCell == this.path[0]) {
               this.endSelection();
            } else if (this.isOnPath(this.cursorCell)) {
               this.pathIndex = 0;
               this.beginAnimation();
            } else if (this.stepValid) {
               if (this.pathEnd > 0 || this.cursorCell != this.path[0]) {
                  // Appends the cell and closes every move whose cell at that index differs,
                  // narrowing the choices for the next step.
                  this.path[++this.pathEnd] = this.cursorCell;
                  this.updateMoveMask(this.pathEnd, this.cursorCell);
               }
            } else if (this.pathEnd > 0) {
               this.pathIndex = 0;
               this.beginAnimation();
            }
      }

      return false;
   }

   private boolean isOnPath(int cell) {
      // Index 0 is skipped so that the start cell counts as a cancel in onFire, not as a path
      // cell.
      for (int i = this.path.length - 1; i > 0; i--) {
         if (this.path[i] == cell) {
            return true;
         }
      }

      return false;
   }

   // Cells are packed as row * 11 + column.
   private static byte columnOf(int cell) {
      // Row 8, column 5 packs to 8 * 11 + 5 = 93, and 93 % 11 gives back 5.
      return (byte)(cell % 11);
   }

   private static byte rowOf(int cell) {
      // For 93 this gives 93 / 11 = 8.
      return (byte)(cell / 11);
   }

   private static byte cellIndex(int col, int row) {
      // Playing cells span 2 * 11 + 2 = 24 to 9 * 11 + 9 = 108, so every packed cell fits in a
      // byte and is never 0.
      return (byte)(row * 11 + col);
   }

   @Override
   public boolean confirmMove() {
      // When either side has lost all 8 pieces, winner is set from the current player and the game
      // ends; with both sides down 7 pieces, winner becomes 3 and the game ends in a draw.
      if (this.piecesTaken[0] == 8 || this.piecesTaken[1] == 8) {
         this.winner = (byte)(this.playerIndex == 0 ? 1 : 2);
         return true;
      } else {
         if (this.piecesTaken[0] == 7 && this.piecesTaken[1] == 7) {
            this.winner = 3;
            return true;
         }

         return false;
      }
   }

   // Each move holds the visited cells in [0], the captured cells in [1]
   // and, for kings, the allowed direction bits in [2][0].
   private byte[][][] generateMoves(int player, int pieceIdx) {
      // Player 0 moves toward lower rows (startY - 1) and player 1 toward higher rows; forward2 is
      // the row offset of a jump's landing cell.
      byte opponentMarker = (byte)(player == 0 ? 2 : 1);
      byte ownMarker = (byte)(player + 1);
      byte forward = (byte)(player == 0 ? 1 : -1);
      byte forward2 = (byte)(forward << 1);
      // A removed piece has no moves, and null here is treated like an empty result by callers.
      if (this.pieceStates[player][pieceIdx] == 3) {
         return null;
      } else {
         byte startX = this.piecePositions[player][pieceIdx][0];
         byte startY = this.piecePositions[player][pieceIdx][1];
         Vector results = new Vector();
         Vector frontier = new Vector();
         boolean king = this.pieceKinds[player][pieceIdx] == 3 || this.pieceKinds[player][pieceIdx] == 4;
         byte[][] root;
         if (!king) {
            root = new byte[3][1];
            root[0][0] = cellIndex(startX, startY);
            root[1][0] = 0;
         } else {
            root = new byte[3][1];
            root[0][0] = cellIndex(startX, startY);
            root[1][0] = 0;
            // 15 opens all four directions of dirX and dirY for the first king step.
            root[2][0] = 15;
         }

         byte[][] current = null;
         frontier.addElement(root);
         int dir = 0;

         // Breadth-first search over partial paths: element 0 is expanded, its extensions are
         // queued, and finished paths go to results.
         while (frontier.size() > 0) {
            current = (byte[][])frontier.elementAt(0);
            byte lastIdx = (byte)(current[0].length - 1);
            byte curCell = current[0][lastIdx];
            startY = rowOf(curCell);
            startX = columnOf(curCell);
            if (!king) {
               // A man makes a plain step only from the start cell (lastIdx 0); otherwise it jumps
               // an opponent when the cell beyond is empty, or a path that already jumped is
               // stored as finished.
               if (this.board[startY - forward][startX + 1] == 0 && lastIdx == 0) {
                  results.addElement(extendPath(current, cellIndex(startX + 1, startY - forward), 0));
               } else if (this.board[startY - forward][startX + 1] == opponentMarker && this.board[startY - forward2][startX + 2] == 0) {
                  frontier.addElement(
                     extendPath(current, cellIndex(startX + 2, startY - forward2), cellIndex(startX + 1, startY - forward))
                  );
               } else if (current[0].length > 1) {
                  results.addElement(current);
               }

               if (this.board[startY - forward][startX - 1] == 0 && lastIdx == 0) {
                  results.addElement(extendPath(current, cellIndex(startX - 1, startY - forward), 0));
               } else if (this.board[startY - forward][startX - 1] == opponentMarker && this.board[startY - forward2][startX - 2] == 0) {
                  frontier.addElement(
                     extendPath(current, cellIndex(startX - 2, startY - forward2), cellIndex(startX - 1, startY - forward))
                  );
               } else if (current[0].length > 1) {
                  results.addElement(current);
               }

               frontier.removeElementAt(0);
            } else {
               // A king walks each open direction ray by ray; step is 0 before any capture on the
               // ray, 1 after one, and 2 to stop.
               for (int i = 0; i < 4; i++) {
                  if ((current[2][0] & 1 << i) != 0) {
                     byte stepX = this.dirX[i];
                     byte stepY = this.dirY[i];
                     int step = 0;
                     // A jump below marks current in place; the mark is undone once the ray ends.
                     byte captured = current[1][lastIdx];

                     while (step < 2) {
                        byte landK = cellIndex(startX + stepX, startY + stepY);
                        byte occupant;
                        // From the start cell every empty cell along the ray is a plain move;
                        // after a jump, empty cells before an opponent are passed over without
                        // being recorded.
                        if ((occupant = this.board[startY + stepY][startX + stepX]) == 0 && step == 0 && lastIdx == 0) {
                           results.addElement(extendPath(current, landK, 0));
                        } else if (occupant == 0 && step == 1) {
                           // After a capture, each empty cell beyond it is a separate landing
                           // choice queued for further jumps.
                           byte[][] branch = extendPath(current, landK, 0);
                           // Clears the bit of the direction straight back: for i = 0 it clears
                           // bit 3, giving 15 ^ 8 = 7.
                           branch[2][0] = (byte)(15 ^ 1 << 3 - i);
                           frontier.addElement(branch);
                        } else if (occupant == ownMarker || occupant == -1) {
                           if (lastIdx > 0) {
                              results.addElement(current);
                           }
                           break;
                        }

                        if (occupant == opponentMarker) {
                           stepY += this.dirY[i];
                           stepX += this.dirX[i];
                           // Only the first opponent met before any landing may be jumped, and
                           // only over an empty cell; otherwise the ray stops.
                           if (this.board[startY + stepY][startX + stepX] == 0 && step <= 0) {
                              // An opponent already listed in this path's captures cannot be taken
                              // twice, so the path is stored as it stands.
                              if (App.isOnArray(current[1], landK)) {
                                 results.addElement(current);
                                 step = 2;
                              } else {
                                 // Records the jumped cell on the current path, for the further
                                 // landings queued on this ray, as well as on the new branch entry.
                                 current[1][lastIdx] = landK;
                                 byte[][] branch = extendPath(current, cellIndex(startX + stepX, startY + stepY), landK);
                                 branch[2][0] = (byte)(15 ^ 1 << 3 - i);
                                 frontier.addElement(branch);
                                 step = 1;
                              }
                           } else {
                              step = 2;
                           }
                        }

                        stepY += this.dirY[i];
                        stepX += this.dirX[i];
                     }

                     current[1][lastIdx] = captured;
                  }
               }

               frontier.removeElementAt(0);
            }
         }

         byte[][][] moves = new byte[results.size()][3][];
         results.copyInto(moves);
         // All moves start open; the human path narrows this through updateMoveMask, and computerMove
         // sets one bit directly.
         this.moveMask = -1;
         int longest = 0;

         for (dir = 0; dir < moves.length; dir++) {
            if (moves[dir][0] != null && moves[dir][0].length > longest) {
               longest = moves[dir][0].length;
            }
         }

         frontier.removeAllElements();
         results.removeAllElements();
         // Sized to the longest move so any path built in mode 2 fits.
         this.path = new byte[longest];
         return moves;
      }
   }

   private static byte[][] extendPath(byte[][] move, int cell, int marker) {
      // Returns a new move one entry longer, with the cell and its captured marker appended; the
      // input is left unchanged. Only [2][0] is read later, and generateMoves sets it on king
      // branches after extending.
      byte len = (byte)move[0].length;
      byte[][] newMove = new byte[3][len + 1];

      for (int i = 0; i < len; i++) {
         newMove[0][i] = move[0][i];
         newMove[1][i] = move[1][i];
      }

      newMove[0][len] = (byte)cell;
      newMove[1][len] = (byte)marker;
      newMove[2][len] = move[2][0];
      return newMove;
   }

   private void updateMoveMask(int lvlLen, int cell) {
      // Closes move i when it has a cell at index lvlLen that differs from cell; moves too short
      // to reach lvlLen stay open.
      for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
         if ((this.moveMask & 1 << i) != 0) {
            byte[] singleTrack = this.candidateMoves[i][0];
            if (singleTrack.length > lvlLen && singleTrack[lvlLen] != cell) {
               // XOR with the masked bit clears bit i and leaves the other bits alone.
               this.moveMask ^= this.moveMask & 1 << i;
            }
         }
      }
   }

   private boolean hasMoveTo(int lvlLen, int cell) {
      // True when some open move has cell at index lvlLen.
      for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
         if ((this.moveMask & 1 << i) != 0 && lvlLen < this.candidateMoves[i][0].length && this.candidateMoves[i][0][lvlLen] == cell) {
            return true;
         }
      }

      return false;
   }

   private boolean canContinue(int lvlLen) {
      // True when some open move has a cell past index lvlLen + 1; at lvlLen 2 a move of 4 cells
      // qualifies because 3 < 4.
      for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
         if ((this.moveMask & 1 << i) != 0 && lvlLen + 1 < this.candidateMoves[i][0].length) {
            return true;
         }
      }

      return false;
   }

   private void drawPieces(Graphics g) {
      // Player 1 is drawn first so player 0 pieces appear above it; the selected piece of the side
      // to move is skipped in the hidden half of the blink cycle while choosing.
      for (int i = 0; i < 8; i++) {
         if (this.frameCounter <= this.frameCycle >> 1 || (this.mode != 1 && this.mode != 2) || this.playerIndex != 1 || this.selectedPiece != i || this.inputLocked) {
            this.drawPiece(g, 1, i);
         }
      }

      for (int i = 0; i < 8; i++) {
         if (this.frameCounter <= this.frameCycle >> 1 || (this.mode != 1 && this.mode != 2) || this.playerIndex != 0 || this.selectedPiece != i) {
            this.drawPiece(g, 0, i);
         }
      }
   }

   private void drawPiece(Graphics g, int player, int pieceIdx) {
      // Screen position of the piece's cell; a sliding piece adds its animation offset below.
      byte curX = (byte)(this.piecePositions[player][pieceIdx][0] - 2);
      byte curY = (byte)(this.piecePositions[player][pieceIdx][1] - 2);
      int px = this.boardLeft + 14 * curX;
      int py = this.boardTop + 14 * curY;
      switch (this.pieceStates[player][pieceIdx]) {
         case 1:
            // State 1 hides the piece during the first half of the blink cycle.
            if (this.frameCounter <= this.frameCycle >> 1) {
               return;
            }
            break;
         case 2:
            // The offset is drawn before stepping, so a one-cell leg with target 14 is drawn at 0,
            // 3, 6, 9 and 12 and stops once the offset reaches 15.
            px += this.animX;
            py += this.animY;
            this.animX += this.animStepX;
            this.animY += this.animStepY;
            // An axis stops once its offset reaches or passes the target, and a zero target stops
            // on the first frame.
            if ((this.animStepX <= 0 || this.animX < this.animTargetX) && (this.animStepX >= 0 || this.animX > this.animTargetX)) {
               if (this.animStepX < 0 && this.animX <= this.animTargetX) {
                  this.animStepX = 0;
               }
            } else {
               this.animStepX = 0;
            }

            if ((this.animStepY <= 0 || this.animY < this.animTargetY) && (this.animStepY >= 0 || this.animY > this.animTargetY)) {
               if (this.animStepY < 0 && this.animY <= this.animTargetY) {
                  this.animStepY = 0;
               }
            } else {
               this.animStepY = 0;
            }

            if (this.animStepX == 0 && this.animStepY == 0) {
               // The sliding piece is always the selected piece, so the move is committed through
               // selectedPiece, and board is cleared and rewritten around the position change.
               this.setOccupied(false, this.playerIndex, this.selectedPiece);
               this.piecePositions[this.playerIndex][this.selectedPiece][0] = columnOf(this.path[this.pathIndex]);
               this.piecePositions[this.playerIndex][this.selectedPiece][1] = rowOf(this.path[this.pathIndex]);
               this.setOccupied(true, this.playerIndex, this.selectedPiece);
               // More legs remain, so the next one starts from the cell just reached.
               if (this.pathIndex < this.pathEnd) {
                  this.pathIndex++;
                  this.beginAnimation();
                  break;
               }

               // Promotion is checked only at the final cell of the path.
               if (this.promotionMarks[this.piecePositions[this.playerIndex][this.selectedPiece][1]][this.piecePositions[this.playerIndex][this.selectedPiece][0]]
                  == this.playerIndex + 1) {
                  this.pieceKinds[this.playerIndex][this.selectedPiece] = (byte)(3 + this.playerIndex);
               }

               this.pieceStates[this.playerIndex][this.selectedPiece] = 0;
               this.endMove();
            }
            break;
         case 3:
            return;
      }

      boolean isKing = this.pieceKinds[player][pieceIdx] >= 3;
      if (!isKing) {
         this.sprites[0].draw(g, this.pieceKinds[player][pieceIdx], px, py, 0);
         if (player == 1) {
            // While the countdown is positive, the overlay frame chosen earlier is drawn over the
            // man.
            if (--this.idleTimers[pieceIdx][0] > 0) {
               this.sprites[0].draw(g, this.idleTimers[pieceIdx][1], px, py, 0);
               return;
            }

            // Rolls 5 to 8 start a 10-frame overlay using that value as the sprite frame; the
            // countdown is pre-decremented, so the overlay shows on the next 9 frames.
            int rand = App.getRandom(1500);
            switch (rand) {
               case 5:
               case 6:
               case 7:
               case 8:
                  this.idleTimers[pieceIdx][1] = (byte)rand;
                  this.idleTimers[pieceIdx][0] = 10;
                  return;
               default:
                  // Resets the countdown to 0 so the next pre-decrement does not keep lowering it
                  // and the roll happens again each frame.
                  this.idleTimers[pieceIdx][0] = 0;
            }
         }
      } else {
         // King frames are the kind plus the facing offset, so kind 3 draws frame 3 or 13.
         this.sprites[0].draw(g, this.pieceKinds[player][pieceIdx] + this.spriteOffsets[player][pieceIdx], px, py, 0);
      }
   }

   private void endMove() {
      // Delay before mode 4 acts, counted down in paint.
      this.waitTimer = 20;
      byte piecePosX = this.piecePositions[this.playerIndex][this.selectedPiece][0];
      byte piecePosY = this.piecePositions[this.playerIndex][this.selectedPiece][1];
      // If the moved piece could capture, it is marked for removal when it made no long leg, or
      // when an open move still reaches past the index where it stopped.
      if ((this.capturingPieces & 1 << this.selectedPiece) != 0) {
         if (!this.longJump || this.canContinue(this.pathIndex)) {
            this.animFrame = 0;
            this.targetX = piecePosX;
            this.targetY = piecePosY;
         }
      } else {
         // If the moved piece could not capture but another piece could, the first such piece is
         // marked for removal instead.
         for (byte i = 0; i < 8; i++) {
            if ((this.capturingPieces & 1 << i) != 0) {
               this.selectedPiece = i;
               this.longJump = true;
               this.targetX = this.piecePositions[this.playerIndex][this.selectedPiece][0];
               this.targetY = this.piecePositions[this.playerIndex][this.selectedPiece][1];
               this.animFrame = 0;
               break;
            }
         }
      }

      this.mode = 4;
   }

   @Override
   public boolean canLeave() {
      this.mode = 1;
      this.pathIndex = 0;
      this.pathEnd = 0;
      this.selectedPiece = this.lastPieces[this.playerIndex];
      this.cursorX = this.piecePositions[this.playerIndex][this.selectedPiece][0];
      this.cursorY = this.piecePositions[this.playerIndex][this.selectedPiece][1];
      this.movablePieces = 0;
      this.capturingPieces = 0;

      for (int i = 0; i < 8; i++) {
         if (this.pieceStates[this.playerIndex][i] != 3) {
            this.clearMoves();
            this.candidateMoves = this.generateMoves(this.playerIndex, i);
            if (this.candidateMoves != null && this.candidateMoves.length > 0) {
               this.movablePieces = (byte)(this.movablePieces | 1 << i);

               for (int j = this.candidateMoves.length - 1; j >= 0; j--) {
                  for (int k = this.candidateMoves[j][1].length - 1; k >= 0; k--) {
                     // Any nonzero captured marker means the move takes a piece; playing cells
                     // pack to at least 24, so a real capture is never 0.
                     if (this.candidateMoves[j][1][k] != 0) {
                        this.capturingPieces = (byte)(this.capturingPieces | 1 << i);
                        break;
                     }
                  }
               }
            }
         }
      }

      // With no movable piece the turn is over and movesLeft drops to 0.
      if (this.movablePieces == 0) {
         this.movesLeft = 0;
         this.mode = 0;
         this.selectedPiece = 0;
         if (this.pieceStates[this.playerIndex][this.selectedPiece] != 3) {
            this.pieceStates[this.playerIndex][this.selectedPiece] = 0;
         }

         return false;
      } else {
         // Walks forward from the last piece moved, wrapping after 7, to the first movable one;
         // the loop ends because movablePieces is nonzero.
         while ((this.movablePieces & 1 << this.selectedPiece) == 0) {
            if (++this.selectedPiece > 7) {
               this.selectedPiece = 0;
            }

            this.cursorX = this.piecePositions[this.playerIndex][this.selectedPiece][0];
            this.cursorY = this.piecePositions[this.playerIndex][this.selectedPiece][1];
         }

         this.clearMoves();
         this.candidateMoves = this.generateMoves(this.playerIndex, this.selectedPiece);
         this.longJump = false;
         return true;
      }
   }

   private void beginAnimation() {
      // Starts one leg of the slide toward path[pathIndex], measured from the piece's stored cell.
      this.mode = 3;
      byte colDelta = (byte)(columnOf(this.path[this.pathIndex]) - this.piecePositions[this.playerIndex][this.selectedPiece][0]);
      byte rowOffset = (byte)(rowOf(this.path[this.pathIndex]) - this.piecePositions[this.playerIndex][this.selectedPiece][1]);
      this.animTargetX = (short)(14 * colDelta);
      this.animTargetY = (short)(14 * rowOffset);
      this.animX = 0;
      this.animY = 0;
      // A man's leg spanning more than one column is a jump; a king's may be a plain long move,
      // so findLanding marks a king's capture.
      if (!this.isKing && (colDelta > 1 || colDelta < -1)) {
         this.longJump = true;
      }

      this.pieceStates[this.playerIndex][this.selectedPiece] = 2;
      // A zero offset takes the negative step and stops on the first frame, as drawPiece shows.
      if (this.animTargetX > 0) {
         this.animStepX = 3;
      } else {
         this.animStepX = -3;
      }

      if (this.animTargetY > 0) {
         this.animStepY = 3;
      } else {
         this.animStepY = -3;
      }

      // A jumped piece is removed when its leg starts, not when the slide ends.
      this.findLanding(colDelta, rowOffset);
      // Kings moving to higher rows use offset 10 for player 0 and 0 for player 1, and the reverse
      // for lower rows.
      if (rowOffset > 0) {
         this.spriteOffsets[this.playerIndex][this.selectedPiece] = (byte)(this.playerIndex == 0 ? 10 : 0);
      } else {
         this.spriteOffsets[this.playerIndex][this.selectedPiece] = (byte)(this.playerIndex == 0 ? 0 : 10);
      }
   }

   private void findLanding(int colDelta, int rowDelta) {
      // Walks the leg's diagonal one cell at a time, |colDelta| cells in all, and stops at the
      // first opponent piece, which it removes and where it starts the capture effect.
      byte curCol = this.piecePositions[this.playerIndex][this.selectedPiece][0];
      byte curRow = this.piecePositions[this.playerIndex][this.selectedPiece][1];
      byte colStep = (byte)(colDelta > 0 ? 1 : -1);
      byte rowStep = (byte)(rowDelta > 0 ? 1 : -1);
      byte opponentMarker = (byte)(this.playerIndex == 0 ? 2 : 1);

      while (colDelta != 0) {
         curCol += colStep;
         curRow += rowStep;
         if (this.board[curRow][curCol] == opponentMarker) {
            this.animFrame = 0;
            this.targetX = curCol;
            this.targetY = curRow;
            this.longJump = true;
            this.removeCaptured(opponentMarker - 1, curCol, curRow);
            return;
         }

         if (colDelta > 0) {
            colDelta--;
         } else {
            colDelta++;
         }
      }
   }

   private void removeCaptured(int player, int col, int row) {
      // Every live piece of the player on that cell is removed, counted in piecesTaken and cleared
      // from board; a removed piece keeps its last position.
      for (int i = 0; i < 8; i++) {
         if (this.piecePositions[player][i][0] == col && this.piecePositions[player][i][1] == row && this.pieceStates[player][i] != 3) {
            this.piecesTaken[player]++;
            this.pieceStates[player][i] = 3;
            this.setOccupied(false, player, i);
         }
      }
   }

   private void setOccupied(boolean occupied, int player, int pieceIdx) {
      // Writes player + 1 or 0 at the piece's stored cell, so it must be called before a position
      // changes and again after.
      this.board[this.piecePositions[player][pieceIdx][1]][this.piecePositions[player][pieceIdx][0]] = (byte)(occupied ? player + 1 : 0);
   }

   private int bestMoveIndex(boolean king, int pieceIdx) {
      // Starts from score 0 and index 0, so when no move scores above 0 the first move is
      // returned; ties keep the one found first while walking down from the last index.
      int bestScore = 0;
      int best = 0;

      for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
         int score = this.scoreMove(this.candidateMoves[i], king, pieceIdx);
         if (score > bestScore) {
            bestScore = score;
            best = i;
         }
      }

      return best;
   }

   private int scoreMove(byte[][] move, boolean king, int pieceIdx) {
      // 2000 per capture, plus the end-cell table entry from difficulty 1; for example a man
      // taking two pieces and ending on an entry of 5 scores 4000 + 500 = 4500.
      int score = 0;
      int last = move[1].length - 1;

      for (int i = last; i >= 0; i--) {
         if (move[1][i] != 0) {
            score += 2000;
         }
      }

      if (this.difficulty >= 1) {
         score = score + (king ? 2 * this.scoreTable[move[0][last]] : 100 * this.scoreTable[move[0][last]]);
      }

      // isUnsafeMove returns isCapturable for the landing cell, so 1000 is taken off when that check
      // is true.
      if (this.difficulty >= 2 && this.isUnsafeMove(move[0][0], move[0][last], pieceIdx)) {
         score -= 1000;
      }

      return score;
   }

   private boolean threatensPiece(int col, int row, int pieceIdx) {
      boolean threatened = false;
      // Lifts the player 1 piece from board for the check and puts it back afterwards.
      this.setOccupied(false, 1, pieceIdx);

      for (int i = 0; i < 4; i++) {
         if (this.board[row + this.dirY[i]][col + this.dirX[i]] == 2 && this.isCapturable(col + this.dirX[i], row + this.dirY[i])) {
            threatened = true;
         }
      }

      this.setOccupied(true, 1, pieceIdx);
      return threatened;
   }

   private boolean isCapturable(int col, int row) {
      // For each diagonal from a playing cell, empty or holding the player 1 piece in question,
      // finds the first piece on that ray and reports whether a player 0 piece there meets the
      // conditions below.
      for (int i = 0; i < 4; i++) {
         byte offsetX = 0;
         byte offsetY = 0;
         if (this.board[row][col] != -1) {
            byte steps = 0;
            byte occupant;

            // Walk diagonally until the first non-empty cell.
            do {
               offsetX += this.dirX[i];
               offsetY += this.dirY[i];
               occupant = this.board[row + offsetY][col + offsetX];
               steps++;
            } while (occupant == 0);

            // Directions 2 and 3 look toward higher rows, where an adjacent player 0 man, which
            // moves toward lower rows, would stand.
            if (steps == 1 && occupant == 1 && i > 1) {
               return true;
            }

            // A player 0 piece further along the ray counts only if it is a king (kind 3).
            if (steps > 1 && occupant == 1 && this.pieceKinds[0][this.findPiece(0, col + offsetX, row + offsetY)] == 3) {
               return true;
            }
         }
      }

      return false;
   }

   private int longestMoveIndex() {
      // Returns the index of the move with the most cells, or -1 when there are none; computerMove uses
      // it only to test for -1.
      if (this.candidateMoves != null && this.candidateMoves.length != 0) {
         int longest = 0;
         int index = -1;

         for (int i = this.candidateMoves.length - 1; i >= 0; i--) {
            if (this.candidateMoves[i][0].length > longest) {
               longest = this.candidateMoves[i][0].length;
               index = i;
            }
         }

         return index;
      } else {
         return -1;
      }
   }

   @Override
   public void computerMove() {
      int[] moveScores = new int[8];
      int bestScore = -20000;

      for (int i = 0; i < 8; i++) {
         this.isKing = this.pieceKinds[this.playerIndex][i] == 3 || this.pieceKinds[this.playerIndex][i] == 4;
         if (this.pieceStates[1][i] == 3) {
            moveScores[i] = -10000;
         } else {
            this.clearMoves();
            this.candidateMoves = this.generateMoves(this.playerIndex, i);
            int longestIndex = this.longestMoveIndex();
            if (longestIndex >= 0) {
               moveScores[i] = moveScores[i] + this.scoreMove(this.candidateMoves[this.bestMoveIndex(this.isKing, i)], this.isKing, i);
               if (this.difficulty >= 3 && this.isCapturable(this.piecePositions[this.playerIndex][i][0], this.piecePositions[this.playerIndex][i][1])) {
                  moveScores[i] += 1000;
               }

               if (this.difficulty == 4 && this.threatensPiece(this.piecePositions[this.playerIndex][i][0], this.piecePositions[this.playerIndex][i][1], i)) {
                  moveScores[i] += 1000;
               }

               // While counter is below 4, every movable piece scores 1000, so the choice among
               // them is random.
               if (this.counter < 4) {
                  moveScores[i] = 1000;
                  bestScore = 1000;
               }
            } else {
               moveScores[i] = -10000;
            }
         }

         if (bestScore < moveScores[i]) {
            bestScore = moveScores[i];
         }
      }

      // Every piece scored -10000, meaning none can move, so the turn and the game state end here.
      if (bestScore < -9000) {
         this.movesLeft = 0;
         this.mode = 0;
         App.game.setState((byte)5);
      } else {
         // Random start, then scan forward with wrap to the first piece reaching bestScore; one
         // always exists, so the loop ends.
         int index = App.getRandom(8);

         while (moveScores[index] < bestScore) {
            if (++index > 7) {
               index = 0;
            }
         }

         this.selectedPiece = (byte)index;
         this.isKing = this.pieceKinds[this.playerIndex][this.selectedPiece] == 3 || this.pieceKinds[this.playerIndex][this.selectedPiece] == 4;
         this.candidateMoves = this.generateMoves(this.playerIndex, this.selectedPiece);
         index = this.bestMoveIndex(this.isKing, this.selectedPiece);
         this.path = this.candidateMoves[index][0];
         // Index 1 skips the start cell, unlike the human path, which starts at 0.
         this.pathIndex = 1;
         this.pathEnd = (byte)(this.path.length - 1);
         // Opens only the chosen move, which canContinue reads in endMove.
         this.moveMask = 1 << index;
         this.beginAnimation();
      }
   }

   private boolean isUnsafeMove(int startCell, int endCell, int pieceIdx) {
      // Lifts the player 1 piece, tests the landing cell with isCapturable, and restores the
      // piece; the result is that test's answer.
      byte col = columnOf(endCell);
      byte row = rowOf(endCell);
      this.setOccupied(false, 1, pieceIdx);
      boolean unsafe = this.isCapturable(col, row);
      this.setOccupied(true, 1, pieceIdx);
      return unsafe;
   }
}
