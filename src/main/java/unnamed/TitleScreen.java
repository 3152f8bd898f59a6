/*
 * Runs the title, level-select, level-advance and ending screens as one state machine, drawn over
 * a strip of level pictures 128 px wide. In state 0 the pictures pan while the first text line
 * scrolls as a marquee; states 1 and 2 show the current level, and state 3 slides between five
 * levels. State 4 advances the level, state 5 pans to its picture and state 6 scrolls the ending
 * text. loadAssets must run before enter, which reads the sprite's first frame; update moves
 * positions each tick, paint draws them and can itself change state, and handleKey reacts to keys.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;

public final class TitleScreen
{

    public TitleScreen()
    {
       // scrollBase is already 512 when this body runs, and enter sets scrollX again.
       this.scrollX = this.scrollBase;
    }

    public final void loadAssets()
    {
       try
       {
          menuSprite = new SpriteSheet().load("/interfase.s");
       }
       catch(Exception exception)
       {
       }

       try
       {
          lines = App.loadLines("/interfase.txt", null, 0, null);
          // charOffsets[i] is the summed advance of the first i characters, so advances 5 and 6
          // give 0, 5 and 11; this needs App.font to be loaded.
          this.charOffsets = new short[this.lines[0].length()];
          short counter = 1;
          int len = this.charOffsets.length;
          while(counter < len)
          {
             this.charOffsets[counter] = (short)(App.font.charAdvance(this.lines[0].charAt(counter - 1)) + this.charOffsets[counter - 1]);
             ++counter;
          }
       }
       catch(Exception exception)
       {
          exception.printStackTrace();
       }
    }

    public final void release()
    {
       if(this.lines != null)
       {
          int lineIdx = this.lines.length - 1;
          while(lineIdx >= 0)
          {
             this.lines[0] = null;
             --lineIdx;
          }
       }

       this.lines = null;
       if(this.endLines != null)
       {
          int lineIdx = this.endLines.length - 1;
          while(lineIdx >= 0)
          {
             this.endLines[0] = null;
             --lineIdx;
          }
       }

       this.endLines = null;
       // menuSprite stays null when its load failed, hence the check.
       if(this.menuSprite != null)
       {
           this.menuSprite.unload();
       }

       this.menuSprite = null;
    }

    public final boolean enter()
    {
       this.font = App.font;
       this.titleY = 104;
       // headerHeight is titleY minus frame 0's height plus one; paint fills that band above the
       // strip every frame.
       this.headerHeight = this.titleY - this.menuSprite.frames[0].height + 1;
       this.textY = this.titleY + this.font.lineHeight;
       // The marquee starts just beyond the right edge of the screen.
       this.textX = GameUtil.canvas.getWidth();
       this.textIndex = 0;
       this.shownMask = 0;
       // The intro starts at picture 4 (scrollX 512) and update pans it back toward 0; level
       // select opens on picture 2, and the other states open on the current level.
       switch(this.state)
       {
       case 0:
          this.selectedIndex = 4;
          break;
       case 3:
          this.selectedIndex = 2;
          break;
       case 4:
          this.selectedIndex = App.game.level;
          break;
       default:
          this.selectedIndex = App.game.level;
       }

       // Each picture is 128 px wide, so scrollX = 128 * index puts that picture at the left edge.
       this.scrollX = 128 * this.selectedIndex;
       this.repaintNeeded = true;
       return true;
    }

    public final void update()
    {
       switch(this.state)
       {
          case 0:
             // Pans 2 px per tick, so going from 512 to 0 takes 256 ticks.
             this.scrollX -= 2;
             if(this.scrollX < 0)
             {
                this.scrollX = 0;
             }
             
             this.textX -= 3;
             // textIndex passes the end once drawScrollingText has moved every character off the
             // left edge.
             if(this.textIndex >= this.lines[0].length())
             {
                this.state = 1;
                App.playMusic(App.MUSIC_GAME, 1);
             }
             break;
          case 3:
             // Slides 32 px per tick toward the new picture, so an offset of 128 takes four ticks
             // (96, 64, 32, 0). If the offset passes zero, scrollX snaps to the selected picture.
             if(this.slideOffset > 0)
             {
                this.scrollX += 32;
                this.slideOffset = (short)(this.slideOffset - 32);
                if(this.slideOffset < 0)
                {
                   this.slideOffset = 0;
                   this.scrollX = this.selectedIndex * 128;
                }
             }
             else if(this.slideOffset < 0)
             {
                this.scrollX -= 32;
                this.slideOffset = (short)(this.slideOffset + 32);
                if(this.slideOffset > 0)
                {
                   this.slideOffset = 0;
                   this.scrollX = this.selectedIndex * 128;
                }
             }
             break;
          case 5:
             // Pans 4 px per tick, which is 32 ticks for one picture, and then shows the level
             // label again in state 1.
             if(this.scrollX < 128 * this.selectedIndex)
             {
                this.scrollX += 4;
             }
             else
             { 
                this.scrollX = 128 * this.selectedIndex;
                this.blinkTimer = 0;
                this.state = 1;
             }
          default:
       }

    }

    public final void handleKey(int key)
    {
       // Keys are compared against entries of GameUtil.canvas.keyCodes.
       if(key == GameUtil.canvas.keyCodes[13])
       {
          switch(this.state)
          {
             case 0:
                // Skipping the intro jumps straight to the current level's picture.
                this.scrollX = 128 * App.game.level;
                this.state = 1;
                App.playMusic(App.MUSIC_GAME, 1);
                break;
             case 1:
                App.game.setState((byte)8);
                break;
             case 2:
                break;
             case 3:
                // Confirming a level releases this screen's assets before starting the level with
                // App.game.setState(2).
                this.release();
                App.game.level = selectedIndex;
                App.game.hud.select(selectedIndex);
                App.playMusic(App.MUSIC_GAME, 1);
                App.game.setState((byte)2);
                break;
             case 4:
                break;
             case 5:
             default:
          }
       }

       // Selection keys work only in level select and only after the previous slide has finished;
       // the guards keep selectedIndex within 0 to 4.
       if(this.state == 3 && this.slideOffset == 0)
       {
          if(key == GameUtil.canvas.keyCodes[11] && this.selectedIndex < 4)
          {
             // keyCodes[11] moves to the next level and keyCodes[10] to the previous one;
             // slideOffset holds the pixels that update still has to scroll.
             this.slideOffset = 128;
             ++this.selectedIndex;
             this.selectedIndex = (byte)(this.selectedIndex % 5);
          }
          else if(key == GameUtil.canvas.keyCodes[10] && this.selectedIndex > 0)
          {
             this.slideOffset = -128;
             --this.selectedIndex;
             if(this.selectedIndex < 0)
             {
                this.selectedIndex = (byte)(this.selectedIndex + 5);
             }
          }
       }

    }

    public final void paint(Graphics g)
    {
       g.setClip(0, 0, GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
       // The area above titleY is filled once after enter, while the area below it is cleared to
       // black every frame.
       if(this.repaintNeeded)
       {
          g.setColor(42731);
          g.fillRect(0, 0, GameUtil.canvas.getWidth(), this.titleY);
          this.repaintNeeded = false;
       }

       g.setColor(0);
       g.fillRect(0, this.titleY, GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight() - this.titleY);
       g.setColor(42731);
       g.fillRect(0, 0, GameUtil.canvas.getWidth(), this.headerHeight);
       // For scrollX 300, posX is -44 and frameIdx is 2, so pictures 2, 3 and so on are drawn at
       // -44, 84 and onward until the screen is covered.
       int posX = -(this.scrollX % 128);
       int frameIdx = this.scrollX / 128;

       while(posX < GameUtil.canvas.getWidth())
       {
          this.menuSprite.draw(g, 0, posX, this.titleY, 0);
          // Picture frame 1 + index is drawn over base frame 0 unless that index's bit is set in
          // shownMask.
          if((this.shownMask & 1 << frameIdx) == 0)
          {
              this.menuSprite.draw(g, 1 + frameIdx, posX, this.titleY, 0);
          }

          posX += 128;
          ++frameIdx;
       }

       switch(this.state)
       {
          case 0:
             this.drawScrollingText(g);
             break;
          case 1:
             --this.blinkTimer;
             if(this.blinkTimer < 0)
             {
                this.blinkTimer = 16;
             }

             // The label is drawn when blinkTimer is 8 to 16, and state then moves to 2 in the
             // same call; paint draws no text in state 2.
             if(this.blinkTimer >> 3 > 0)
             {
            	 // Anchor 17 in BitmapFont centers the label both horizontally and vertically on
            	 // textY.
            	 this.font.drawText(g, new StringBuffer().append(this.lines[1]).append(" ").append(App.game.level + 1).toString(), GameUtil.canvas.getWidth() >> 1, this.textY, 17);
             }
             this.state = 2;
             break; 
          case 3:
             String menuText = this.lines[3 + this.selectedIndex];
             // The arrows show which directions have more levels: " >" below level 4 and "< "
             // above level 0.
             if(this.selectedIndex < 4)
             {
                menuText = new StringBuffer().append(menuText).append(" >").toString();
             }

             if(this.selectedIndex > 0)
             {
                menuText = new StringBuffer().append("< ").append(menuText).toString();
             }

             this.font.drawText(g, menuText, GameUtil.canvas.getWidth() >> 1, this.textY, 17);
             break;
          case 4:
             // Below level 5, state 5 pans to the next picture; after the fifth level, the ending
             // text is loaded, wrapped to the screen width minus 20, and starts just below the
             // screen.
             ++App.game.level;
             if(App.game.level < 5)
             {
                this.state = 5;
                ++this.selectedIndex;
             }
             else
             {
                this.state = 6;
                this.endLines = App.loadLines("/end.txt", this.font, GameUtil.canvas.getWidth() - 20, null);
                this.textY = GameUtil.canvas.getHeight();
             }
             break;
          case 6:
             int startLine = 0;
             int startY;
             if(this.textY < 0)
             {
            	// Lines already scrolled above the top are skipped: with lineHeight 12 and textY
            	// -30, startLine is 2 and startY is -6, because Java's remainder keeps the sign.
            	startY = this.textY % this.font.lineHeight;
                startLine = -this.textY / this.font.lineHeight;
             }
             else
             {
            	startY = this.textY;
             }

             for(int y = startY; y < GameUtil.canvas.getHeight() && startLine < this.endLines.length; y += this.font.lineHeight)
             {
                this.font.drawText(g, this.endLines[startLine++], GameUtil.canvas.getWidth() >> 1, y, 1);
             }

            this.textY -= 2;
             // The text scrolls 2 px per paint and ends with App.game.setState(10) once textY
             // drops below -(lineHeight * (lines - 1)); ten lines of 12 px finish below -108.
             if(this.textY < -(this.font.lineHeight * (this.endLines.length - 1)))
             {
            	App.game.setState((byte)10);
             }
          default:
       }

    }

    /**
     * Draws the marquee from textIndex at textX until it reaches the screen edge or the end of the
     * text.
     */
    private void drawScrollingText(Graphics g)
    {
       int curX = this.textX;
       int maxX = GameUtil.canvas.getWidth();
       String lineBuffer = "";

       for(int lineIndex = this.textIndex; curX < maxX && lineIndex < this.lines[0].length(); ++lineIndex)
       {
          char ch = this.lines[0].charAt(lineIndex);
          switch(ch)
          {
          case '¨':
          case '`':
          case '^':
          case '´':
          case '~':
             // Accent characters are buffered and passed along with the next character so
             // BitmapFont.drawText overlays them on it.
             lineBuffer = new StringBuffer().append(lineBuffer).append(ch).toString();
             break;
          default:
             String segment = new StringBuffer().append(lineBuffer).append(ch).toString();
             this.font.drawText(g, segment, curX, this.textY, 16);
             // Only the base character advances x.
             curX += this.font.charAdvance(ch);
             lineBuffer = "";
             // Skip characters that have scrolled off the left edge
             if(curX < 0)
             {
                // Once a character's right edge lies left of 0, the next paint starts after it at
                // the same x.
                this.textIndex = lineIndex + 1;
                this.textX = curX;
             }
          }
       }

    }

    public SpriteSheet menuSprite;
    /**
     * Pixel scroll of the picture strip, 128 px per picture.
     */
    public int scrollX;
    public int scrollBase = 512;
    public int titleY;
    public int textX;
    public int textY;
    public int textIndex;
    public int headerHeight;
    public int shownMask;
    public String[] lines;
      public String[] endLines;
      public byte selectedIndex;
      /**
       * 0 is intro, 1 and 2 show the level, 3 is level select, 4 advances the level, 5 pans and 6
       * is the ending.
       */
      public byte state = 0;
      public boolean repaintNeeded = true;
      public BitmapFont font;
      public short[] charOffsets;
      /**
       * Pixels still to slide in level select: positive moves right and negative moves left.
       */
      public short slideOffset;
      public byte blinkTimer;
   
}
