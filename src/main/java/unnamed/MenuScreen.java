package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Scene
{
	// byte state:
	// 0 = load splash logo
	// 1 = title
	// 2 = main menu
	// 3 = help / about text
	// 4 = auto-scrolling text
	// 5 = splash logo
	// 6 = copyright
	// 100 = loading
	//
	
	public byte state = 0;
	
	public byte nextState; // state entered after loading
	
	// UI -------------------------------------------------------------------------
	//
	public Image menuImage;
	
	/**
	 * Indexed directly by selected; entries 8 and 9 are never selectable and serve as the on/off
	 * suffix appended to item 3.
	 */
	public String [] menuItems;
	
	public byte selected = 0;
	/**
	 * Only gate input: render never reads them, and keys are taken only once update has eased
	 * selectedY onto targetY.
	 */
	public int selectedY, targetY;

	/**
	 * The window of item indexes the cursor cycles through: 0..6 for the main menu, 11..13 after
	 * item 1 or 19, 16..19 after item 11 or 12.
	 */
	public byte firstItem, 
				itemCount;
	
	// Copyright screen timer
	//
	public long startTime;
	
	// Menu screen
	//
	public boolean dirty;
	
	/**
	 * Counts update calls; render uses tick & 3 to swing the arrows 0 to 3 pixels.
	 */
	public int tick;
	public int arrowLeftX, arrowRightX;
	
	// Text screens
	//
	public int scrollY; // pixel-based scroll offset
	/**
	 * Kept within -3..3 by update and decays back to zero by one per frame when no scroll key is
	 * held.
	 */
	public int scrollSpeed;
	
	// Title / copyright image
	//
	public Image screenImage;
	
	// Logo
	//
	public Image splashImage;
	public int splashFrames;
	
	private void loadSplash()
	{
		try
		{
			splashImage = Image.createImage ("/m.png");
		}
		catch (Exception e)
		{
		}
		// Counts update calls for two seconds; e.g. a 50 ms frame delay gives 2 * 20 = 40.
		splashFrames = (int) (2L * (1000L / GameUtil.canvas.frameDelay)); // 2 seconds worth of frames
	}
	
	private void releaseSplash()
	{
		splashImage = null;
	}
	
	/**
	 * The decrement runs on every call, even when a key ends the splash early.
	 */
	private boolean splashDone()
	{
		return (--splashFrames == 0) || (GameUtil.canvas.keyState != 0);
	}

	private void drawSplash (Graphics g)
	{
		g.setColor (0xff6600);
		g.fillRect (0, 0, GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
		g.drawImage (splashImage, (GameUtil.canvas.getWidth() - splashImage.getWidth()) >> 1,
					 (GameUtil.canvas.getHeight() - splashImage.getHeight()) >> 1,
					 0);
	}

	/**
	 * If a game is running, item 2 (resume) is preselected; otherwise the previous selection is
	 * kept in the main window 0..6.
	 */
	public final boolean enter()
	{
		System.gc();
		tick = 0;
		
		// The flags passed select the soft-key labels that App.drawCommands shows.
		App.setCommands (App.SK_OK);
		
		if (App.game.running)
		{
			selected = 2;
		}
		
		setSelection (0, 7, selected);	
		
		GameUtil.canvas.keyState = 0;
		if (state == 2)
		{
			//start music
			App.playMusic (App.MUSIC_MAIN, 1);
			
		}
		dirty = true;
		
		App.bLoading = false;
		return true;
	}
	
	public final void onResume()
	{
		showMenu();
	}

	public final void show()
	{
		super.show();
		menuImage = GameUtil.loadImage ("/menu.png");
		menuItems = App.loadLines ("/menu.txt", null, 0, null);
	}
	
	public final void hide()
	{
		super.hide();
		screenImage = null;
		// Each item reference is dropped before the array itself, and then a collection is
		// requested.
		if (menuItems != null)
		{
			for (int f = 0; f < menuItems.length; f ++)
				menuItems[f] = null;
		}
		menuItems = null;
		System.gc();
	}
	
	public final void setMusicEnabled (boolean b)
	{
		if (b)
		{
			App.playMusic (App.MUSIC_MAIN, 1);
			dirty = true;
		}
		else
			App.stopMusic();
		// muted is kept as the inverse of the enabled flag whichever branch ran.
		GameUtil.canvas.muted = !b;
	}
	
	public final void onKey (int k)
	{
		switch (state)
		{
			case 1: // title
				if (GameUtil.canvas.keyState != 0)
				{
					GameUtil.canvas.keyState = 0;
					dirty = true;
					showMenu();
					state = 2;
				}
				break;
			
			case 2: // main menu
				// Keys are ignored while the cursor is still moving.
				if (targetY == selectedY)
				{
					if (k == GameUtil.canvas.keyCodes [14])
					{
						// This key only acts in the 11..13 window, returning to the main menu with
						// item 1 selected.
						if(firstItem == 11)
						{
							setSelection (0, 7, 1);
							App.setCommands (App.SK_OK);
							break;
						}
					}
					else if ((k == GameUtil.canvas.keyCodes [13]) ||
						 (k == GameUtil.canvas.keyCodes [12]) ||
						 (k == GameUtil.canvas.keyCodes [4]))
					{
						switch (selected)
						{
							case 11:
							case 12:
								// Item 11 gives mode 1 and item 12 gives mode 2; e.g. 12 - 11 + 1
								// = 2.
								App.game.mode = (byte) (selected - 11 + 1);
								setSelection (16, 4, 16);
								App.setCommands (App.SK_OK | App.SK_BACK);
								break;
							case 13:
								setSelection (0, 7, 0);
								App.setCommands (App.SK_OK);
								break;
							case 16:
							case 17:
							case 18:
								App.game.tutorial = true;
								state = 2;
								GameUtil.canvas.keyState = 0;
								// Items 16 to 18 map to games 0 to 2.
								App.game.gameIndex = (byte) (selected - 16);
								System.out.println(App.game.gameIndex);
								setSelection (0, 7, 0);
								// Mode 1 goes to game state 1 without starting game music; any
								// other mode starts music and goes to state 2.
								if(App.game.mode == 1)
									App.game.setState ((byte) 1);
								else
								{
									App.playMusic (App.MUSIC_GAME, 1);
									App.game.setState ((byte) 2);
								}
								break;
							case 0: // new game
								App.game.setState ((byte) 0);
								break;
							case 19:
							case 1:
								setSelection (11,3,  11);
								dirty = true;
								App.setCommands (App.SK_OK | App.SK_BACK);
								break;
							case 2: // resume
								// Does nothing when no game is running.
								if (App.game.running)
								{
									App.playMusic (App.MUSIC_GAME, 1);
									GameUtil.canvas.setScene (App.game);
									if (App.restoreGame)
									{
										App.game.setState ((byte) 2);
										App.restoreGame = false;
									}
									App.setCommands (App.SK_OK | App.SK_MENU);
									// HUD states 4 and 5 are put back to 1 on resuming.
									if (App.game.hud.state == 4 || App.game.hud.state == 5)
									{
										App.game.hud.state = 1;
									}
								}
								break;
							case 3: // music
								App.bSound = !App.bSound;
								if (App.bSound)
									App.playMusic (App.MUSIC_MAIN, 1);
								else
									App.stopMusic();
								break;
							case 4:					
								// Help
								//						
								System.gc();
								// Lines are wrapped to the screen width minus App.margen; help
								// starts at the top with no scroll speed.
								App.LINES_init (App.loadLines ("/help.txt", App.font, GameUtil.canvas.getWidth() - App.margen, null),
												GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
								GameUtil.canvas.keyState = 0;
								// Initialize drawing area
								//
								scrollSpeed = 0;
								scrollY = 0;
								dirty = true;
								App.setCommands (App.SK_BACK);
								state = 3;
								break;

							case 5:
								// About
								//
								System.gc();
								App.LINES_init (App.loadLines ("/about.txt", App.font, GameUtil.canvas.getWidth() - App.margen, null),
												GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
								GameUtil.canvas.keyState = 0;
								// Initialize drawing area
								//
								scrollY = GameUtil.canvas.getHeight();
								dirty = true;
								App.setCommands (App.SK_BACK);
								state = 4;
								break;
							case 6: // Release
								release();
								break;
						}
						// Cleared so update's cursor checks and the title's any-key test do not
						// act on this press again.
						GameUtil.canvas.keyState = 0;
					}
				}
				break;
				
			case 3:
			case 4:
				// Terminate text screen
				//
				if ((k == GameUtil.canvas.keyCodes [13]) ||
					 (k == GameUtil.canvas.keyCodes [12]) ||
					 (k == GameUtil.canvas.keyCodes [14]))
				{
					GameUtil.canvas.keyState = 0;
					dirty = true;
					App.LINES_done();
					state = 2;
					App.setCommands (App.SK_OK);
				}
				break;
			case 100:
				App.bLoading = true;
				state = nextState;
				break;
		}
	}
	
	private void release()
	{
		App.stopMusic();
		try
		{
			App.saveStatus();
		}
		catch (Exception e)	{ }
		screenImage = GameUtil.loadImage ("/copy.png");
		startTime = 	System.currentTimeMillis();
		state = 6; // copyright screen
		if (screenImage == null)
			GameUtil.exit();
	}
	
	/**
	 * Both Y values are set equal so the cursor is settled at once; e.g. lineHeight 12 and current
	 * 2 give 2 * 12 + 6 = 30.
	 */
	private void setSelection (int index, int count, int current)
	{
		firstItem = (byte) index;
		itemCount = (byte) count;
		selected = (byte) current;
		targetY = selectedY = (current * App.font.lineHeight) +
				(App.font.lineHeight >> 1);
	}
	
	private static void drawCentered (Image image, Graphics g)
	{
		g.drawImage (image, (GameUtil.canvas.getWidth() - image.getWidth()) >> 1,
					 (GameUtil.canvas.getHeight() - image.getHeight()) >> 1,
					 0);		
	}
		
	private static void drawText (Graphics g, String s, int x, int y, BitmapFont font)
	{
		// Set up clipping
		//
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Draw text, each glyph jittered by a random offset
		//
		boolean accent = false;
		for (int i = 0, len = s.length(); len != 0; i++, len--)
		{
			char c;
			if ((c = s.charAt (i)) != '\u00b4') // acute accent marks the next character
			{
                            int cx = x + (App.getRandom (2));
                            int cy = y + (App.getRandom (2));
				short glyph = font.glyphIndex [c];
		        // The saved clip is restored before each clipRect, since clipRect can only narrow
		        // the area.
		        g.setClip (clipX, clipY, clipW, clipH);
		        g.clipRect (cx, cy+font.glyphMetrics [glyph + 4],
					font.glyphMetrics [glyph + 2], font.glyphMetrics [glyph + 3]);
		       g.drawImage (font.image, cx-font.glyphMetrics [glyph + 0],
					 cy+font.glyphMetrics [glyph + 4]-
					 font.glyphMetrics [glyph + 1],
					 0);
				if (accent)
				{
					// Draw the accent glyph over the current one
					//
					int ex, ey;
					ex = cx+font.glyphMetrics [glyph + 5]-
					font.glyphMetrics [font.acuteGlyph + 5];
					ey = cy+font.glyphMetrics [font.acuteGlyph + 4];
			        g.setClip (clipX, clipY, clipW, clipH);
			        g.clipRect (ex, ey,
						font.glyphMetrics [font.acuteGlyph + 2],
						font.glyphMetrics [font.acuteGlyph + 3]);
					g.drawImage (font.image, ex-font.glyphMetrics [font.acuteGlyph + 0],
							     ey-font.glyphMetrics [font.acuteGlyph + 1],
							     0);
					accent = false;
				}
				x += font.glyphMetrics [glyph + 5];
			}
			else
				accent = true;
		}
		g.setClip (clipX, clipY, clipW, clipH);
	}
	
	public final void render (Graphics g)
	{
		if(App.bLoading)
		{
			App.loadingScreen(g);
			return;
		}
		int displayW = GameUtil.canvas.getWidth();
		int displayH = GameUtil.canvas.getHeight();
		
		g.setClip (0, 0, displayW, displayH);
		
		switch (state)
		{
			case 1:
				g.setColor (App.BG_COLOR);
				g.fillRect (0, 0, displayW, displayH);
				drawTitle (g);
				break;
			case 2:
				g.setColor (App.BG_COLOR);
				if (dirty)
					g.fillRect (0, 0, displayW, displayH);
				else
					g.fillRect (0, 65, displayW, displayH - 65);
				drawTitle (g);
				
				// Centres one line in the area below the title band at row 65; e.g. displayH 208
				// and lineHeight 12 give (65 + 208 - 12) >> 1 = 130.
				int baseline = ((65 + displayH) - App.font.lineHeight) >> 1;
		
			
				String text = menuItems [selected];
				if (selected == 3)
					text += (App.bSound ? menuItems [8] : menuItems [9]);
				int textW = App.font.textWidth (text);
				drawText (g, text, (displayW - textW) >> 1, baseline, App.font);
				
				int arrw = textW >> 1;
				// Each arrow sits half the text width plus 5 to 8 pixels from centre; e.g. textW
				// 60 and tick 6 give 30 + 5 + 2 = 37.
				arrowLeftX = (displayW >> 1) -
						(5 + arrw + (tick & 3));
				arrowRightX = (displayW >> 1) +
						(5 + arrw + (tick & 3));
				// menuImage holds two 14-pixel bands: drawn at baseline, the left arrow shows its
				// top band, and drawn at baseline - 14 the right arrow shows its lower band.
				g.setClip (0, baseline, displayW, 14);
				g.drawImage (menuImage, arrowLeftX, baseline, 
						Graphics.TOP | Graphics.RIGHT);
				g.drawImage (menuImage, arrowRightX, baseline-14, 0);
			
				break;
			case 3:
			case 4:
				App.LINES_draw (g, 0, 0, this.scrollY, App.BG_COLOR);
				break;
				
			// States 5 and 6 return early, so soft keys are not drawn and dirty is not reset.
			case 5: // splash logo
				drawSplash (g);
				return;
			case 6: // copyright notice
				g.setColor (0);
				g.fillRect (0, 0, GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
				if (screenImage != null)
					drawCentered (screenImage, g);
				return;
			}
		g.setClip (0, 0, GameUtil.canvas.getWidth(), GameUtil.canvas.getHeight());
		App.drawCommands (g);
		dirty = false;
	}
	
	public final void update()
	{
		switch (state)
		{
			case 0:
				loadSplash();	// splash logo
				state = 5;
				break;
			case 1:
				if (isReady())
					showMenu();
				break;
			case 2:
				// Move cursor
				selectedY = App.toValue (selectedY, targetY, 3);
				if (targetY == selectedY)
				{
					if((GameUtil.canvas.keyState & App.KEY_U) != 0 ||
							(GameUtil.canvas.keyState & App.KEY_L) != 0)
					{
						// Wrapping changes selected but targetY still moves one line, so these Y
						// values do not track the item index.
						if (--selected < firstItem)
							selected = (byte) (firstItem + itemCount - 1);
						targetY -= App.font.lineHeight;
					}
					else if((GameUtil.canvas.keyState & App.KEY_D) != 0 ||
							(GameUtil.canvas.keyState & App.KEY_R) != 0)
					{
						if (++selected >= (firstItem + itemCount))
							selected = firstItem;
						targetY += App.font.lineHeight;
					}
				}
				break;
				
			case 3:
				// Manual scrolling
				//
				if ((GameUtil.canvas.keyState & App.KEY_D) != 0 && (scrollSpeed > -3))
					--scrollSpeed;
				else if ((GameUtil.canvas.keyState & App.KEY_U) != 0 && (scrollSpeed < 3))
					++scrollSpeed;
				else
					scrollSpeed -= App.sgn (scrollSpeed);				
				scrollY += scrollSpeed;
				// Scrolling is clamped so the text never leaves a gap; e.g. 30 lines of 12 on a
				// 208-pixel screen give a range of -152..0.
				int height = App.LINES_num * App.font.lineHeight;
				scrollY = App.limit (scrollY,
					(height <= GameUtil.canvas.getHeight()) ? 0 :
					-(height - GameUtil.canvas.getHeight()), 0);
				break;
			case 4:
				// Stops once only the last four lines remain; e.g. 20 lines of 12 stop at -192.
				if (scrollY > -(App.LINES_num - 4) * App.font.lineHeight)
					scrollY--;
				break;
			case 5: // splash logo
				if (splashDone())
				{
					releaseSplash();
					GameUtil.canvas.keyState = 0;
					state = 1;
					App.playMusic (App.MUSIC_MAIN, 1);
					loadTitleImage();
				}
				break;
			case 6: // copyright notice
				if (System.currentTimeMillis() - startTime > 2000L)
					GameUtil.exit();
				break;
			default:
				break;
		}
		++tick;
	}
	
	private void loadTitleImage()
	{
		screenImage = GameUtil.loadImage ("/portada.png");
	}
	
	// Check initialization phase is done
	//
	private static boolean isReady()
	{
		return true;
	}
	
	private void drawTitle (Graphics g)
	{
		// The title is drawn top-centred at y 2, and a missing image is reloaded for the next
		// frame.
		if (screenImage != null)
			g.drawImage (screenImage, GameUtil.canvas.getWidth() >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		else
			loadTitleImage();
	}

	private void showMenu()
	{
		state = 2;
	}
}
