/*
 * Serves as the MIDlet entry point and holds the game's shared static state and helpers. startApp
 * builds everything once, in this order: the font, the canvas through GameUtil.init, the softkey
 * labels, the menu and the game. It then restores saved status and shows the menu, and saveStatus
 * writes the same four-byte record that loadStatus reads. loadLines turns a text resource or a
 * string into lines, wrapping them by pixel width when a font is given, and supplies the softkey
 * labels, the rival texts and the scrolling text panel. The LINES_ functions make up that panel
 * and are meant to be called as LINES_init, then LINES_draw repeatedly, then LINES_done.
 */
package app;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BitmapFont;
import unnamed.Game;
import unnamed.GameUtil;
import unnamed.MenuScreen;

public class App extends MIDlet {
	
	// Modifiers
	public static final int	KEY_U		= 257;
	public static final int	KEY_D		= 514;
	public static final int	KEY_L		= 1028;
	public static final int	KEY_R		= 2056;
	public static final int	KEY_FIRE	= 4112;
	public static final int	KEY_OK		= 12304;
	public static final int	KEY_CANCEL	= 16384;
	
	public static final int     FPS         = 20;
	public static boolean               bSound      = true;

        // Game control modes
        public static final byte       CTRL_MODE_NORMAL   = 0;
        public static final byte       CTRL_MODE_ADVANCED = 1;
        public static final byte       CTRL_MODE_EXPERT   = 2;

        /**
         * Current control mode, one of the CTRL_MODE_ values; it starts at normal.
         */
        public static byte             ctrlMode   = CTRL_MODE_NORMAL;
	
	// variables comunes
	public static final int BG_COLOR = 0x352F81;
	public static MenuScreen mainMenu;
	public static Game game;
	public static BitmapFont font;
	public static String[] texts;
	public static BitmapFont micro;
	// vars para el flag
	public static boolean restoreGame=false;
	
	/**
	 * Seeded from the clock so each run gives different numbers; both getRandom forms draw from
	 * it.
	 */
	public static Random rand = new Random(System.currentTimeMillis());
        
        // Music
        public static final String MUSIC_MAIN   = "/title";
        public static final String MUSIC_GAME   = "/ingame";

        public static Object music = null;

        public static boolean bLoading = false;

        // Softkey actions
        public static final byte SK_OK       = 1 << 0;
        public static final byte SK_BACK     = 1 << 1;
        public static final byte SK_SKIP     = 1 << 2;
        public static final byte SK_MENU     = 1 << 3;

        /**
         * Bit mask of SK_ flags, set by setCommands and read by drawCommands to decide which
         * softkey labels appear.
         */
        public static int comandos;
        /**
         * Softkey labels, one per line of /commands.txt, read by drawCommands as 0 OK, 1 back, 2
         * skip and 3 menu.
         */
        public static String[] commands;


        public static final void playMusic(String filename, int index)
        {
        }

        public static final void stopMusic()
        {
        }

        /**
         * Clears the whole canvas to BG_COLOR and draws the word at the canvas centre (both sizes
         * halved by shift); it needs font loaded, which startApp does first.
         */
        public static final void loadingScreen(Graphics g) {
            final int clientWidth = GameUtil.canvas.getWidth();
            final int clientHeight = GameUtil.canvas.getHeight();
            g.setColor(BG_COLOR);
            g.fillRect(0, 0, clientWidth, clientHeight);
            font.drawText(g, "Loading", clientWidth >> 1, clientHeight >> 1, 17);
        }  
        public static int sgn(int nb) {
		if(nb < 0) {
			return -1;
		} else if(nb > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The bounds may be given in either order because they are swapped first; for example
	 * limit(15, 10, 0) becomes the range 0..10 and returns 10.
	 */
	public static int limit(int value, int minValue, int maxValue) {
		if(minValue > maxValue) {
			int temp = minValue;
			minValue = maxValue;
			maxValue = temp;
		}
		if(value < minValue) {
			value = minValue;
		}
		if(value > maxValue) {
			value = maxValue;
		}
		return value;
	}

	/**
	 * Steps value toward destValue by speed without overshooting; toValue(7, 10, 5) computes 12,
	 * which is past 10, so it returns 10.
	 */
	public static int toValue(int value, int destValue, int speed) {
		if(value != destValue) {
			if(value < destValue) {
				if((value += speed) > destValue) {
					value = destValue;
				}
			} else {
				if((value -= speed) < destValue) {
					value = destValue;
				}
			}
		}

		return value;
	}
	
	/**
	 * Masking off the sign bit makes nextInt non-negative before the modulo, so the result is
	 * 0..modulus-1; getRandom(24) gives 0..23.
	 */
	public static int getRandom(int modulus) {
		return (rand.nextInt() & Integer.MAX_VALUE) % modulus;
	}
	/**
	 * Both ends are included: getRandom(3, 5) is 3 plus a value from 0..2.
	 */
	public static int getRandom(int minValue, int maxValue) {
		return minValue + (rand.nextInt() & Integer.MAX_VALUE) % (maxValue - minValue + 1);
	}
	/**
	 * Restores the first record saved under "TRESENUNO", laid out as sound, running, exit flag and
	 * level; if nothing is stored, the current defaults stay. It needs game to exist already.
	 */
	public static void loadStatus() {
		byte[][] datos=null;
		byte[] audio;
		if ( (datos=GameUtil.readRecords("TRESENUNO"))!=null)
		{
		// supongo q PRIMERO es el audio..
			audio=datos[0];
			// A stored 0 means sound on, the inverse of how the other flags are stored.
			bSound= audio[0]==0;
			game.running=audio[1]==1;
			if (game.running)
			{
				game.exitFlag=(audio[2]==1);
				// A game saved with its exit flag set is not resumed: running is cleared and no
				// other field is restored.
				if (game.exitFlag) 
				{
					game.running=false;
					return;
				}

			// restaurando cosillas para un juego salvado...
				game.level=audio[3];
				game.setState((byte) 8);
				restoreGame=true;
				game.mode=1;
							
			}
			
				
		}
	}
	/**
	 * Writes one four-byte record in exactly the layout loadStatus reads back, with sound stored
	 * as 0 for on.
	 */
	public static void saveStatus() {
		byte[] audio = new byte[4];
		byte[][] p;
		audio[0]=(byte)(bSound?0:1);
		audio[1]=(byte)(game.running?1:0);
		audio[2]=(byte)(game.exitFlag?1:0);
		audio[3]=game.level;

		p=new byte[1][];
		p[0]=audio;
		GameUtil.writeRecords("TRESENUNO",p);
	}
	/**
	 * The null check on the canvas makes the setup run only on the first start, so a resume after
	 * pauseApp keeps the existing menu and game.
	 */
	public void startApp() throws MIDletStateChangeException {
		if(GameUtil.canvas == null) {
                        try {
                        // The font is loaded before GameUtil.init because the loading screen draws
                        // with it; any failure is swallowed, and micro simply shares the same
                        // font.
                        font    = new BitmapFont("/fnt.f"); // used by loading...
                        micro   = font;
                        } catch (Exception e) {}
			GameUtil.init(this);
                        // 1000/20 gives 50 ms per frame.
                        GameUtil.canvas.frameDelay = 1000/FPS;
                        initCommands ();
			mainMenu = new MenuScreen();
			game = new Game();
			// Runs after new Game() because it writes fields of game.
			loadStatus();
                        
                        GameUtil.canvas.setScene(mainMenu);
		}
	}

	public final void pauseApp() {}

	/**
	 * Stops the canvas loop, then waits for its thread to end before the MIDlet is destroyed;
	 * errors while waiting are ignored.
	 */
	public final void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
		GameUtil.canvas.setRunning(false);
		try {
			if(GameUtil.canvas.thread.isAlive()) {
				GameUtil.canvas.thread.join();
			}
		} catch(Exception e) {}
	}


// Txt stuff
    public static String[] loadLines(String filename, BitmapFont font,int charsPerLine,String str)
    {
        // Reads text from str when it is non-null, otherwise from the resource filename. A
        // resource whose first byte is 0xfe has one more byte skipped and is read as 16-bit chars;
        // any other resource is read one byte per char. With charsPerLine 0, lines break only at
        // '\n'; otherwise charsPerLine is a width compared against summed font.charAdvance values.
        // Input ends at end of file or, for str, when charAt runs past the end, and the pending
        // line is then added. The buffer holds at most 256 chars per line.
        char[] line = new char[256];
        int previousLinePos = 0;
        int linePos = 0;
        int lineWidth = 0;
        boolean getNewLine=false;
        DataInputStream stream = null;
        boolean unicode = false;

        Vector lines = new Vector ();
        String[] ret = null; 
        int l=0;   int i=0;
        InputStream file = null;
        if(filename != null) {
            file = GameUtil.canvas.getClass().getResourceAsStream (filename);
        }
        int c = ' ';
        if(file != null && str==null) {
            int byteRead;
            stream = new DataInputStream(file);
            try {
                byteRead=stream.readByte() & 0xff;

                if (byteRead == 0xfe) {
                    stream.readByte();
                    unicode = true;
                    c=stream.readChar();
                } else {
                    c = byteRead;
                }
            } catch (Exception e) {}
        }
        else
            c=str.charAt(i++);
        try {
            do {
                // a character that does not fit is processed again on the next line
                getNewLine=true;

            line[linePos] = (char) c;
            // previousLinePos remembers the last space or newline in the buffer, the point where a
            // too-wide line is wrapped.
            if( c == ' ' || c == '\n' ) {
                                    previousLinePos = linePos;
                            }
                            l = charsPerLine != 0 ? font.charAdvance((char) c) : 0;

                            // With advance 3 and width 10, "ab c" adds a, b and the space (width
                            // 9); then c would make 12, which is more than 10, so a break happens
                            // here.
                            if(c == '\n' || ((lineWidth + l) > charsPerLine)) {
                                    // True when wrapping is off, or when the current char is
                                    // itself the space or newline just recorded; the whole buffer
                                    // is then emitted.
                                    if(charsPerLine == 0 || previousLinePos >= linePos) {
                                            lines.addElement(new String(line, 0, linePos));
                                            linePos = 0;
                                            lineWidth = 0;
                                    } else {
                                            lineWidth = 0;
                                            // previousLinePos 0 means no break point after the
                                            // start of the line, so the word is cut at the width
                                            // instead.
                                            if(previousLinePos > 0) {
                                                    lines.addElement(new String(line, 0, previousLinePos));
                                                    int i2 = 0;
                                                    // Text after the break space moves to the start of
                                                    // the buffer and its width is recounted. In the "ab
                                                    // c" example, "ab" is emitted, nothing follows the
                                                    // space, linePos becomes 0, and c is then placed at
                                                    // position 0.
                                                    for(int i1 = ++previousLinePos; i1 < linePos; i1++) {
                                                        char chr = (line[i2] = line[i1]);
                                                            lineWidth += font.charAdvance(chr);
                                                            i2++;
                                                    }
                                                    linePos = i2;
                                            } else {
                                                    lines.addElement(new String(line, 0, linePos));
                                                    linePos=0;
                                            }
                                    }
                                    previousLinePos = 0;
                                    // Unless the break came from a newline, the current char is
                                    // not consumed and is processed again on the new line.
                                    getNewLine = c == '\n';

                            } else {
                                    linePos++;
                                    lineWidth += l;
                            }
                    if (getNewLine)
                    {
                        if (str==null)
                        {
                            if(unicode) {
                                        c = stream.readChar ();
                                } else {
                                        c = stream.readByte () & 0xff;
                                }
                        }
                        else
                            c=str.charAt(i++);
                    }

            } while(true);
         } catch (EOFException e) {
            // End of the resource: the unfinished last line is kept, even when empty.
            lines.addElement(new String(line, 0, linePos));
            String[] out = new String[lines.size()];
            lines.copyInto(out);
            ret = out;
         } catch (Exception e) {
             // For str, running past the end of the string lands here and the lines are kept; for
             // a resource, any other failure leaves ret null.
             if(str != null) {
                 lines.addElement(new String(line, 0, linePos));
                    String[] out = new String[lines.size()];
                    lines.copyInto(out);
                    ret = out;
            }
        }

        try {
            // On the str path stream is null, and the resulting exception from close is caught.
            stream.close ();
        } catch (Exception e) {}

        lines.removeAllElements ();
        return ret;

    }

    /**
     * Uses width 0 and a null font, which gives one label per line and never calls charAdvance.
     */
    public static void initCommands ()
    {
                commands=loadLines ("/commands.txt",null,0,null);

    }
    
    public static void setCommands (int mask)
    {
        comandos=mask;
    }

        /**
         * OK and skip labels are drawn at the bottom-left corner and back and menu labels at the
         * bottom-right, using the micro font; each appears only if its SK_ bit is set in comandos.
         */
        public static void drawCommands(Graphics g) {
            
            if((comandos & SK_OK) != 0) {
                micro.drawText (g, commands[0], 1,
                                GameUtil.canvas.getHeight(), 32);
            }
            if((comandos & SK_BACK) != 0) {
                micro.drawText (g, commands[1], GameUtil.canvas.getWidth()-1,
                                GameUtil.canvas.getHeight(), 34);
            }
            if((comandos & SK_SKIP) != 0) {                
                micro.drawText (g, commands[2], 1, GameUtil.canvas.getHeight(), 32);
            }
            if((comandos & SK_MENU) != 0) {
                micro.drawText (g, commands[3], GameUtil.canvas.getWidth()-1,
                                GameUtil.canvas.getHeight(), 34);
            }
        }


        /**
         * State of the scrolling text panel: the lines, each line's centred x, the view size, the
         * offset drawn last, and two offscreen images whose Graphics are swapped on each redraw.
         */
        public static short LINES_num=0;
        public static short[] LINES_x=null;
        public static String[] LINES_lines=null;
        public static int    LINES_width;
        public static int    LINES_height;
        public static int    LINES_y;
        public static Image  LINES_img=null;
        private static Graphics overGraphics=null;
        public static Image LINES_img2=null;
        private static Graphics      verDebajoGraphics=null;

        /**
         * Takes over the given array and centres each line in width: with width 120 and text 40
         * wide, x is 40.
         */
        public static void LINES_init (String[] lines,int width,int height)
        {

            // No real offset equals MAX_VALUE, so the first LINES_draw always renders.
            LINES_y=Integer.MAX_VALUE;
            LINES_width=width;
            LINES_height=height;
            LINES_lines=lines;
            LINES_num=(short)lines.length;
            // The x array is reused when it is long enough; only the first LINES_num entries are
            // meaningful.
            if ((LINES_x==null) || (LINES_x.length<lines.length))
                LINES_x=new short[LINES_num]; 
            for (int i=0;i<LINES_num;i++)
                LINES_x[i]=(short)((width-font.textWidth(LINES_lines[i]))>>1);
            
        }

        /**
         * Drops the lines and both images so they can be collected; the next LINES_draw after this
         * returns at once because LINES_num is 0.
         */
        public static void LINES_done ()
        {

            if (LINES_num!=0)
            {
                for (int i=0;i<LINES_num;i++)
                    LINES_lines[i]=null;
                LINES_lines=null;
                LINES_img2=null;
                LINES_img=null;
                verDebajoGraphics=null;
                overGraphics=null;
                LINES_num=0;

            }
        }

        /**
         * Redraws only when the content offset y2 changes, and then only the band of rows newly
         * exposed; the rest is copied from the previous frame. Offsets are usually 0 or negative,
         * since content row r shows at view row y2 + r. The finished image is then drawn at x, y.
         */
        public static void LINES_draw (Graphics g,int x,int y,int y2,int color)
        {


            if (LINES_num==0) return;
            if ((y2!=LINES_y))
            {
                if (LINES_img==null)
                    {
                        LINES_img=Image.createImage(LINES_width,LINES_height);
                        overGraphics=LINES_img.getGraphics();
                        LINES_img2=Image.createImage(LINES_width,LINES_height);
                        verDebajoGraphics=LINES_img2.getGraphics();
                    }
                // Band height, capped at the view height, so the first draw or a large jump
                // repaints everything.
                int h2=Math.min(Math.abs (LINES_y-y2),LINES_height);
                int pos_1,pos_2;

                // rows of the image uncovered by the scroll
                if (y2<LINES_y)
                    {
                      pos_2=-y2+LINES_height-1;
                      pos_1=pos_2-h2+1;
                    }
                else
                    {
                      // Scrolling down exposes rows at the top, starting at content row -y2.
                      pos_1=-y2;
                      pos_2=pos_1+h2-1;
                    }

                int l1=pos_1 / font.lineHeight;
                int l2=pos_2 / font.lineHeight;

                int l1p,l2p;
                l1p=l1;
                l1=App.limit (l1p,0,LINES_num-1);
                l2p=l2;
                l2=App.limit (l2p,0,LINES_num-1);
                // Dibujo toda la imagen pre-dibujada ya, para ahorrarme esfuerzo y tiempo de proceso
                verDebajoGraphics.drawImage (LINES_img,0,y2-LINES_y,0);
                LINES_y=y2;
                verDebajoGraphics.setColor(color);
                verDebajoGraphics.fillRect (0,y2+pos_1,LINES_width,pos_2-pos_1+1);
                
                int    offsetY=y2+(font.lineHeight*l1);

                for (;l1<=l2;l1++)
                {
                	font.drawText(verDebajoGraphics, LINES_lines[l1], LINES_x[l1], offsetY , 0);  
                    offsetY+=font.lineHeight;
                }
                // The back buffer becomes the shown image, and the old one becomes the next back
                // buffer.
                Image aux2=LINES_img;
                LINES_img=LINES_img2;
                LINES_img2=aux2;
                Graphics aux3 = overGraphics;
                overGraphics = verDebajoGraphics;
                verDebajoGraphics = aux3;
              
	        }
            g.drawImage(LINES_img,x,y,0);
       }

       /**
        * Scans from the end; since a byte is sign-extended, a key outside -128..127 never matches.
        */
       public static final boolean isOnArray
           (final byte[] a, final int key) {
           for (int i = a.length - 1; i >= 0; i--) {
               if (a[i] == key)
                   return true;
           }
           return false;
       }

       /**
        * margen is subtracted from the text box width when Rival wraps its texts.
        */
       public static final byte hMarcador = 33;
       public static final byte wEnemyBox = 46;
       public static final byte margen = 5;
}
