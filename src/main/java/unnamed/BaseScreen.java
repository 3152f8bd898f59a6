/*
 * Base for game screens that show a centered tab image and two sprite sheets, with hook methods a
 * subclass overrides to react to input and turns. A screen sets tabIndex before loadAssets,
 * because the image and sprite file names are built from it. paint then draws the image and steps
 * a shared animation counter, and release drops what loadAssets loaded.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen
{

    public BaseScreen()
    {
       // ConnectGameScreen indexes these two sheets by player, 0 or 1.
       this.sprites = new SpriteSheet[2];
       this.sprites[0] = new SpriteSheet();
       this.sprites[1] = new SpriteSheet();
       this.animPeriod = 16;
    }

    public void loadAssets()
    {
       this.tabImage = GameUtil.loadImage(new StringBuffer().append("/tab").append(this.tabIndex).append(".png").toString());
       System.gc();
       // Half the spare width centers the image: a 176 px canvas and a 128 px image give x 24.
       this.imageX = (short)((GameUtil.canvas.getWidth() - this.tabImage.getWidth()) >> 1);
       this.imageY = App.hMarcador;

       try
       {
          this.sprites[0].load(new StringBuffer().append("/fic").append(this.tabIndex).append(".s").toString());
          // Only tabs 0 and 1 get a second sheet, which is the same sprite data loaded with the
          // matching .pal file.
          if(this.tabIndex < 2)
          {
             this.sprites[1].load(new StringBuffer().append("/fic").append(this.tabIndex).append(".s").toString(), new StringBuffer().append("/fic").append(this.tabIndex).append(".pal").toString(), -1, -1);
          }
       }
       catch(Exception exception)
       {
          // A missing file is only printed, and the sheets are left as they were.
          exception.printStackTrace();
       }

    }

    public void release()
    {
       this.tabImage = null;
       this.background = null;

       for(int spriteIndex = 0; spriteIndex < this.sprites.length; ++spriteIndex)
       {
          this.sprites[spriteIndex].unload();
       }

    }

    public void paint(Graphics g)
    {
       g.drawImage(this.tabImage, this.imageX, this.imageY, 0);
       // animCounter cycles from 0 to animPeriod - 1, one step per paint; with the default period
       // of 16 that is 0 to 15.
       ++this.animCounter;
       if(this.animCounter >= this.animPeriod)
       {
          this.animCounter = 0;
       }

    }

    public void onEnter()
    {
    }

    /**
     * By default canLeave allows leaving, onFire and confirmMove report false, and the other hooks
     * do nothing.
     */
    public boolean canLeave()
    {
       return true;
    }

    public void computerMove()
    {
    }

    public void moveSelection(int horizontal, int vertical)
    {
    }

    public boolean onFire(int player)
    {
       return false;
    }

    public boolean confirmMove()
    {
       return false;
    }

   
    public int counter;
    public byte difficulty;
      public SpriteSheet[] sprites;
      public short imageY;
      public byte tabIndex;
      public Image tabImage;
      public Image background;
      public boolean inputLocked;
      public byte movesLeft;
      public byte winner;
      public byte playerIndex;
      public boolean waiting;
      public short imageX;
      public byte animCounter;
      public byte animPeriod;
    
}
