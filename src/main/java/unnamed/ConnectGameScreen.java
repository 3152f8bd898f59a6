/*
 * Plays a connect-four game on a 7 by 6 board, animating each dropped piece and choosing the
 * computer's column by scoring every column. board[column][row] holds 0 for an empty cell or
 * playerIndex + 1, with row 0 at the bottom. phase drives the turn: canLeave sets 1 to accept
 * column moves, and onFire starts the fall in phase 2. paint then lands the piece, returns phase
 * to 0 and calls App.game.setState(5), and confirmMove checks for four in a line, setting phase 3
 * and winner on a win.
 */
package unnamed;

import app.App;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConnectGameScreen extends BaseScreen
{
   public ConnectGameScreen()
   {
      // tabIndex 1 makes BaseScreen.loadAssets load both player sheets, /fic1.s without and with
      // /fic1.pal.
      super.tabIndex = 1;
      this.selectedColumn = 3;
      this.random = new Random();
   }

   public void loadAssets()
   {
      super.loadAssets();
      // The board is laid out from the top of the screen, whatever y BaseScreen chose for the tab
      // image.
      this.imageY = 0;

      try
      {
         this.sprite = new SpriteSheet().load("/forzudo.s");
      }
      catch(IOException exception)
      {
      }
      
      this.selectorImages = new Image[2];
      this.selectorImages[0] = GameUtil.loadImage("/selector1a.png");
      this.selectorImages[1] = GameUtil.loadImage("/selector1b.png");
      this.selectorX = GameUtil.canvas.getWidth() >> 1;
      this.baseY = this.imageY;
      // With imageY 0, the board top sits at 26 and pieces start falling at 8; boardLeftX is one
      // pixel left of the screen middle.
      this.boardTopY = 26 + this.imageY;
      this.startY = (short)(this.imageY + 8);
      this.animFrame = 1;
      this.boardLeftX = (short)((GameUtil.canvas.getWidth() >> 1) - 1);
   }

   public void release()
   {
      super.release();

      for(int boardIdx = 0; boardIdx < this.selectorImages.length; boardIdx++)
      {
         this.selectorImages[boardIdx] = null;
      }

      this.sprite.unload();
      System.gc();
   }

   public final void paint(Graphics g)
   {
      super.paint(g);
      this.drawBoard(g);
      this.sprite.draw(g, 1, this.selectorX, this.baseY, 0);
      // The frame named by effectId is overlaid on base frame 1 for effectTimer paints.
      if(this.effectTimer > 0)
      {
    	  this.sprite.draw(g, this.effectId, this.selectorX, this.baseY, 0);
          this.effectTimer--;
      }

      // Columns are 15 px apart with column 3 at boardLeftX, so column 0 gives boardLeftX - 45,
      // the same x that drawBoard starts from.
      int xPos = this.boardLeftX + (this.selectedColumn - 3) * 15;
      // After 10 s without a drop, frame 4 plays for 25 paints and the timer restarts.
      if(System.currentTimeMillis() - this.lastEffectTime > 10000L)
      {
    	  this.effectId = 4;
    	  this.effectTimer = 25;
    	  this.lastEffectTime = System.currentTimeMillis();
      }

      switch(this.phase)
      {
      default:
         break;
      case 1:
         this.drawSpriteRow(g, xPos, this.selectedColumn);
         this.sprite.draw(g, 7, xPos, this.startY, 0);
         if(this.dropRow >= 0)
         {
            // Anchor 17 (HCENTER | TOP) centers the selector on the column, and subtracting half
            // its height puts its middle on the landing row's y.
            g.drawImage(this.selectorImages[super.playerIndex], xPos, this.boardTopY + (5 - this.dropRow) * 13 - (this.selectorImages[0].getHeight() >> 1), 17);
         }
         break;
      case 2:
         this.drawSpriteRow(g, xPos, this.selectedColumn);
         this.sprite.draw(g, 6, xPos, this.startY, 0);
         this.sprites[super.playerIndex].draw(g, this.animFrame, xPos, this.movingY, 0);
         // The piece falls 5 px per paint until it passes targetY.
         this.movingY += 5;
         // The falling piece has reached its slot
         if(this.movingY > this.targetY)
         {
            this.board[this.selectedColumn][this.dropRow] = (byte)(super.playerIndex + 1);
            --super.movesLeft;
            // movesLeft starts at 42, so effect 3 and a one-pixel baseY shift fire at 32, 22, 12
            // and 2, and effect 2 fires at 37, 27, 17 and 7. For example, the fifth drop leaves
            // 37, and 45 % 5 == 0.
            if((super.movesLeft + 8) % 10 == 0)
            {
               ++this.baseY;
               this.effectId = 3;
               this.effectTimer = 35;
            }
            else if((super.movesLeft + 8) % 5 == 0)
            {
               this.effectId = 2;
               this.effectTimer = 35;
            }

            this.phase = 0;
            App.game.setState((byte)5);
            // dropRow now names the next free cell above the landed piece, or -1 if the column is
            // full.
            this.dropRow = this.findFreeRow(this.selectedColumn);
            this.lastDropColumn = (byte)this.selectedColumn;
            this.flashTimer = 30;
         }
      }

      // Alternates frames 1 and 2 of the piece sheets on each paint.
      this.animFrame = this.animFrame == 1 ? (byte)2 : (byte)1;
   }

   /**
    * Draws frame 8 count + 1 times, stepping 14 px left from xPos; for column 2 it draws at xPos,
    * xPos - 14 and xPos - 28.
    */
   private void drawSpriteRow(Graphics g, int xPos, int count)
   {
      for(int idx = count; idx >= 0; --idx)
      {
          this.sprite.draw(g, 8, xPos, this.startY, 0);
         xPos -= 14;
      }

   }

   public final boolean canLeave()
   {
      // Opens the column-selection phase and always allows leaving.
      this.phase = 1;
      return true;
   }

   public final void onEnter()
   {
      this.board = new byte[7][6];
      this.flashTimer = 0;
      this.selectedColumn = 3;
      // 42 = 7 * 6, one move per cell.
      super.movesLeft = 42;
      this.lastEffectTime = System.currentTimeMillis();
      this.dropRow = 0;
   }

   public final void moveSelection(int horizontal, int vertical)
   {
      if(this.phase != 1)
      {
         return;
      }
      else if(super.inputLocked && super.playerIndex == 1)
      {
         return;
      }

      // Right or down moves one column right, and left or up moves one column left, clamped to 0
      // to 6; opposite signs cancel out.
      if(horizontal > 0 || vertical > 0)
      {
         ++this.selectedColumn;
         if(this.selectedColumn > 6)
         {
            this.selectedColumn = 6;
         }
      }

      if(horizontal < 0 || vertical < 0)
      {
         --this.selectedColumn;
         if(this.selectedColumn < 0)
         {
            this.selectedColumn = 0;
         }
      }

      // Recomputed so the selector and onFire use the landing row of the new column.
      this.dropRow = this.findFreeRow(this.selectedColumn);
   }

   /**
    * Returns false on every path; the drop starts only when phase is 1 and the column has room.
    */
   public final boolean onFire(int player)
   {
      if(this.phase != 1)
      {
         return false;
      }
      else if(this.dropRow == -1)
      {
         return false;
      }
      else
      {
         this.phase = 2;
         this.movingY = this.startY;
         // Row 0 lands at boardTopY + 65, and each higher row lands 13 px further up; the
         // idle-effect timer also restarts here.
         this.targetY = (short)(this.boardTopY + (5 - this.dropRow) * 13);
         this.lastEffectTime = System.currentTimeMillis();
         return false;
      }
   }

   /**
    * Pieces stack with no gaps, so the first empty cell from the bottom is the landing row; -1
    * marks a full column.
    */
   private byte findFreeRow(int column)
   {
      for(byte row = 0; row < 6; ++row)
      {
         if(this.board[column][row] == 0)
         {
            return row;
         }
      }

      return -1;
   }

   public final boolean confirmMove()
   {
      this.phase = 3;
      this.winner = 0;
      // Counts the current player's longest line through (selectedColumn, dropRow); a count of 4
      // or more is a win, and winner becomes playerIndex + 1.
      byte maxCount = this.countConnected(this.playerIndex + 1, this.selectedColumn, this.dropRow);
      if(maxCount >= 4)
      {
         this.flashTimer = 0;
         this.winner = this.playerIndex == 0 ? (byte)1 : (byte)2;
         return true;
      }
      else
      {
         this.phase = 0;
         return false;
      }
   }

   /**
    * Draws each column bottom-up from y = boardTopY + 65 and stops at the first empty cell; any
    * exception is swallowed.
    */
   private void drawBoard(Graphics g)
   {
      try
      {
         if(this.board == null)
         {
            return;
         }

         int baseX = this.boardLeftX - 45;
         int baseY = this.boardTopY + 65;

         int col;
         int idx = 0;
         for(col = 0; col < 7; ++col)
         {
            idx = 0;

            int localY;
            for(localY = baseY; idx < 6 && this.board[col][idx] != 0; localY -= 13)
            {
               this.sprites[this.board[col][idx] - 1].draw(g, this.animFrame, baseX, localY, 0);
               ++idx;
            }

            // flashTimer counts down once per paint here, redrawing the top piece of the last
            // column dropped into with frame 6 for 30 paints.
            if(col == this.lastDropColumn && this.flashTimer > 0)
            {
               --this.flashTimer;
               if(idx > 0)
               {
                  // localY has already stepped one row past the top piece, hence the + 13.
                  this.sprites[this.board[this.lastDropColumn][idx - 1] - 1].draw(g, 6, baseX, localY + 13, 0);
               }
            }

            baseX += 15;
         }

         // On a win every piece is redrawn, the winner's with frame 5 and the loser's with frame
         // 3; with winner 0, both use frame 4.
         if(this.phase == 3)
         {
            baseX = this.boardLeftX - 45;
            int redFrame = 4;
            int blueFrame = 4;
            switch(this.winner)
            {
            case 1:
               redFrame = 5;
               blueFrame = 3;
               break;
            case 2:
               redFrame = 3;
               blueFrame = 5;
            default:
               break;
            }

            for(col = 0; col < 7; ++col)
            {
               int localY = baseY;

               for(idx = 0; idx < 6 && this.board[col][idx] != 0; localY -= 13)
               {
                  if(this.board[col][idx] == 1)
                  {
                     this.sprites[0].draw(g, redFrame, baseX, localY, 0);
                  }
                  else
                  {
                     this.sprites[1].draw(g, blueFrame, baseX, localY, 0);
                  }

                  ++idx;
               }

               baseX += 15;
            }
         }
      }
      catch(Exception exception)
      {
      }

   }

   // Scores every column and plays the best one, picking at random among ties
   public final void computerMove()
   {
      int[] score = new int[7];
      // Full columns score -1000 and every open column more, so the best pick is always open.
      int highestScore = -1000;
      int opponentScore = 0;
      byte ties = 0;
      byte bestColumn = 0;

      for(int curCol = 0; curCol < 7; ++curCol)
      {
         // dropRow is overwritten for each column, so the chosen column's row is looked up again
         // before firing.
         this.dropRow = this.findFreeRow(curCol);
         score[curCol] = 0;
         if(this.dropRow < 0)
         {
            score[curCol] = -1000;
         }
         else
         {
            // Scores the line that piece value 2 would make here: four wins outright and scores
            // 10000, otherwise each piece is worth 100.
            opponentScore = this.countConnected(2, curCol, this.dropRow);
            if(opponentScore == 4)
            {
               score[curCol] = 10000;
            }
            else
            {
               score[curCol] = 100 * opponentScore;
            }

            // From difficulty 1 upward, blocking counts too: the line value 1 could make here adds
            // 3000 if it is four, otherwise 120 per piece. For example, own 3 and opponent 2 give
            // 540.
            if(this.difficulty > 0)
            {
               opponentScore = this.countConnected(1, curCol, this.dropRow);
               if(opponentScore == 4)
               {
                  score[curCol] += 3000;
               }
               else
               {
                  score[curCol] += 120 * opponentScore;
               }

               if(this.difficulty > 1)
               {
                  // From difficulty 2 upward, this cell is filled with value 2 and the cell above
                  // is checked for value 1: four there costs 1000 and three costs 50. The cell is
                  // cleared again afterwards.
                  if(this.dropRow < 5)
                  {
                     this.board[curCol][this.dropRow] = 2;
                     opponentScore = this.countConnected(1, curCol, this.dropRow + 1);
                     if(opponentScore == 4)
                     {
                        score[curCol] -= 1000;
                     }

                     if(opponentScore == 3)
                     {
                        score[curCol] -= 50;
                     }

                     this.board[curCol][this.dropRow] = 0;
                  }

                  // opponentScore holds the last count made, which is the cell-above count when
                  // dropRow < 5 and the blocking count otherwise.
                  if(this.difficulty > 2 && opponentScore == 2)
                  {
                     score[curCol] -= 20;
                  }
               }
            }
         }

         // A new highest score resets ties, so equal scores seen earlier no longer count.
         if(score[curCol] > highestScore)
         {
            highestScore = score[curCol];
            bestColumn = (byte)curCol;
            ties = 0;
         }
         else if(score[curCol] == highestScore)
         {
            // ties counts how many other columns tie the best score.
            ++ties;
         }
      }

      int randomDrop;
      if(ties == 0)
      {
         this.selectedColumn = bestColumn;
         this.dropRow = this.findFreeRow(this.selectedColumn);
         // onFire starts the drop only if phase is 1.
         this.onFire(bestColumn);
      }
      else
      {
         // ties + 1 columns tie; nextInt() can be negative, so the remainder is folded to
         // non-negative.
         randomDrop = this.random.nextInt() % (ties + 1);
         if(randomDrop < 0)
         {
        	 randomDrop = -randomDrop;
         }

         // Walks the tied columns in order and plays the one at position randomDrop; with three
         // tied columns and randomDrop 1, the second tied column is played.
         for(int col = 0; col < 7; ++col)
         {
            if(score[col] == highestScore)
            {
            	randomDrop--;
               if(randomDrop < 0)
               {
                  this.selectedColumn = col;
                  this.dropRow = this.findFreeRow(this.selectedColumn);
                  this.onFire(col);
                  return;
               }
            }
         }
      }

   }

   // Longest line through the cell if the player's piece were placed there
   private byte countConnected(int player, int column, int row)
   {
      int rowUp = row;
      int colDown = column;
      // The cell is written temporarily and restored before returning, so the board is unchanged
      // afterwards; row must be within 0 to 5.
      byte current = this.board[column][row];
      this.board[column][row] = (byte)player;

      byte max;
      // Horizontal: walks left to the start of the run, then counts rightward through it. The
      // count includes the cell itself, so the result is at least 1.
      for(max = 0; colDown > 0 && this.board[colDown - 1][rowUp] == player; --colDown)
      {
      }

      // With pieces at columns 1 and 2 of row 0, a query at column 3 row 0 walks back to column 1
      // and counts 3.
      while(colDown < 7 && this.board[colDown][rowUp] == player)
      {
         ++colDown;
         ++max;
      }

      // Vertical run in the same column; rowUp and colDown are reused here with column and row
      // swapped.
      int rowUp2 = 0;
      colDown = row;
      rowUp = column;

      for(rowUp2 = 0; colDown > 0 && this.board[rowUp][colDown - 1] == player; --colDown)
      {
      }

      while(colDown < 6 && this.board[rowUp][colDown] == player)
      {
         ++colDown;
         ++rowUp2;
      }

      if(rowUp2 > max)
      {
         max = (byte)rowUp2;
      }

      rowUp2 = 0;
      colDown = row;
      rowUp = column;

      // Diagonal where column and row rise together.
      for(rowUp2 = 0; colDown > 0 && rowUp > 0 && this.board[rowUp - 1][colDown - 1] == player; )
      {
         --colDown;
         --rowUp;
      }

      while(rowUp < 7 && colDown < 6 && this.board[rowUp][colDown] == player)
      {
         ++colDown;
         ++rowUp;
         ++rowUp2;
      }

      if(rowUp2 > max)
      {
         max = (byte)rowUp2;
      }

      rowUp2 = 0;
      colDown = column;

      // Other diagonal: walks up-left first, then counts down-right as the column rises and the
      // row falls.
      for(rowUp = row; colDown > 0 && rowUp < 5 && this.board[colDown - 1][rowUp + 1] == player; ++rowUp)
      {
         --colDown;
      }

      while(colDown < 7 && rowUp >= 0 && this.board[colDown][rowUp] == player)
      {
         ++rowUp2;
         ++colDown;
         --rowUp;
      }

      if(rowUp2 > max)
      {
         max = (byte)rowUp2;
      }

      this.board[column][row] = current;
      return max;
   }

    public int baseY;
    public short boardLeftX;
    public int boardTopY;
    public short startY;
    public short targetY;
      public int selectorX;
      public int selectedColumn;
      public SpriteSheet sprite;
      /**
       * Indexed [column][row], 7 by 6, with row 0 at the bottom.
       */
      public byte[][] board;
      /**
       * Landing row of the selected column, or -1 when the column is full.
       */
      public int dropRow;
      public Image[] selectorImages;
      /**
       * 0 is idle, 1 is selecting, 2 is a falling piece and 3 is a win on display.
       */
      public byte phase;
      public byte effectTimer;
      public byte effectId;
      public long lastEffectTime;
      public Random random;
      public byte animFrame;
      public short movingY;
      public byte lastDropColumn;
      public byte flashTimer;
   
}
