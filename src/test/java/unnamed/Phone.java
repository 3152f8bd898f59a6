package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.App;

/**
 * Plays the game as a phone would: starts app.App in MicroEmulator's Headless host, gives the
 * canvas the device's key codes and reads the text that a frame shows.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

	static MainCanvas canvas;

	/**
	 * Starts the MIDlet once per test JVM, on the emulator's own device or the one that the
	 * arguments give, and waits for the main menu.
	 */
	static void start (String... device)
	{
		String[] args = { "--rms", "memory", "--appclassloader", "system", "app.App" };
		if (device.length > 0)
			args = (String.join (" ", device) + " " + String.join (" ", args)).split (" ");
		if (App.mainMenu == null)
			Headless.main (args);
		until ("main menu", () -> App.mainMenu != null && App.mainMenu.state == 2);
		canvas = GameUtil.canvas;
	}

	/** Frames every 10 ms instead of 50, for the long matches. */
	static void fast()
	{
		canvas.frameDelay = 10;
	}

	/** Waits up to 15 s until the condition holds, read between two frames of the loop. */
	static void until (String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			if (canvas == null ? condition.getAsBoolean() : holds (condition))
				return;
			try
			{
				Thread.sleep (1);
			}
			catch (InterruptedException e)
			{
			}
		}
		fail ("no " + what);
	}

	private static boolean holds (BooleanSupplier condition)
	{
		synchronized (canvas)
		{
			return condition.getAsBoolean();
		}
	}

	/** A key pressed and let go; the loop hands it to the scene on its next frame. */
	static void key (int... codes)
	{
		for (int code : codes)
		{
			canvas.keyPressed (code);
			canvas.keyReleased (code);
		}
	}

	/** A key held down until the condition holds, for what reads the held keys. */
	static void hold (int code, String what, BooleanSupplier condition)
	{
		canvas.keyPressed (code);
		until (what, condition);
		canvas.keyReleased (code);
	}

	/** One arrow on the main menu: the item that the menu then shows. */
	static String menuStep (int code)
	{
		final MenuScreen m = App.mainMenu;
		final int from = m.selected;
		until ("menu at rest", () -> m.targetY == m.selectedY);
		hold (code, "menu moving", () -> m.selected != from);
		until ("menu at rest", () -> m.targetY == m.selectedY);
		return screen().split ("\n")[0];
	}

	/** Moves the main menu's cursor down to the item. */
	static void menuItem (int item)
	{
		while (App.mainMenu.selected != item)
			menuStep (DOWN);
	}

	/** Back to the main menu from a match. */
	static void toMenu()
	{
		if (App.game.visible)
			key (BACK);
		until ("main menu", () -> App.mainMenu.visible && App.mainMenu.state == 2);
	}

	/** Quick game, one player: the game (0-2) from its menu, then the level (0-4). */
	static void practice (int game, int level)
	{
		final Game g = App.game;
		toMenu();
		menuItem (1);
		key (FIRE);
		until ("players menu", () -> App.mainMenu.selected == 11);
		key (FIRE);
		until ("game menu", () -> App.mainMenu.selected == 16);
		menuItem (16 + game);
		key (FIRE);
		until ("level choice", () -> g.state == 1);
		while (g.board.selectedIndex != level)
		{
			final int from = g.board.selectedIndex;
			key (from < level ? RIGHT : LEFT);
			until ("next level", () -> g.board.selectedIndex != from && g.board.slideOffset == 0);
		}
		key (OK);
		until ("match", () -> g.state == 2);
	}

	/** New game from the main menu, at the rival given (0-4), up to the rival's intro. */
	static void newGame (int level)
	{
		final Game g = App.game;
		toMenu();
		menuItem (0);
		key (FIRE);
		until ("intro", () -> g.state == 0);
		between (() -> g.level = (byte) level);
		key (OK);
		until ("rival's intro", () -> g.state == 8);
	}

	/** From the rival's intro, a three in a row match lost: the rival wins the third round. */
	static void loseMatch()
	{
		final Game g = App.game;
		key (FIRE);
		until ("match", () -> g.state == 2);
		key (FIRE);
		round (() -> {
			TicTacToe t = (TicTacToe) g.stage;
			t.board = new byte[][] { { 2, 2, 0 }, { 1, 1, 2 }, { 2, 1, 0 } };
			t.cursor[0] = 8;
			g.scores[1] = 2;
		});
		key (FIRE);
		roundOver();
		key (FIRE);
		until ("result", () -> g.state == 6 && g.slideY == 0);
	}

	/** A new round set up by the code given, with player 1 to open it. */
	static void round (Runnable position)
	{
		final Game g = App.game;
		until ("new round", () -> g.state == 3);
		between (() -> {
			position.run();
			g.turn = 0;
		});
		until ("player 1's turn", () -> g.state == 4 && g.turn == 0);
	}

	/** Waits for the end of the round, until the text panel has come down to tell it. */
	static void roundOver()
	{
		final Game g = App.game;
		until ("end of the round", () -> g.state == 5 && g.waiting && g.slideY == 0);
	}

	/**
	 * Draughts pieces, each {player, column, row}, or with its kind after them; the other pieces
	 * are off the board.
	 */
	static void place (ExpertStage s, int[]... pieces)
	{
		for (int p = 0; p < 2; p++)
			for (int i = 0; i < 8; i++)
			{
				s.board[s.piecePositions[p][i][1]][s.piecePositions[p][i][0]] = 0;
				s.pieceStates[p][i] = 3;
			}
		int[] count = new int[2];
		for (int[] q : pieces)
		{
			int i = count[q[0]]++;
			s.piecePositions[q[0]][i][0] = (byte) q[1];
			s.piecePositions[q[0]][i][1] = (byte) q[2];
			s.pieceStates[q[0]][i] = 0;
			if (q.length > 3)
				s.pieceKinds[q[0]][i] = (byte) q[3];
			s.board[q[2]][q[1]] = (byte) (q[0] + 1);
		}
	}

	/** Runs code between two frames, as a position set up on the board. */
	static void between (Runnable code)
	{
		synchronized (canvas)
		{
			code.run();
		}
	}

	/** The text that the current scene draws in one frame, line by line. */
	static String screen()
	{
		Image image = Image.createImage (canvas.getWidth(), canvas.getHeight());
		Reader reader = new Reader (image.getGraphics());
		synchronized (canvas)
		{
			if (App.game.visible)
				App.game.render (reader);
			else
				App.mainMenu.render (reader);
		}
		return reader.text.toString();
	}

	/** Waits until a frame shows the text. */
	static void untilShown (final String text)
	{
		until ("\"" + text + "\" shown", () -> screen().replace ('\n', ' ').contains (text));
	}

	/** Fails unless the current frame shows the text, in one line or wrapped over several. */
	static void assertShows (String text)
	{
		String shown = screen();
		if (!shown.replace ('\n', ' ').contains (text))
			fail ("\"" + text + "\" not in \"" + shown + "\"");
	}

	/**
	 * Draws for real and tells each glyph of the game's font by the cell of the font image that
	 * the glyph's clip shows.
	 */
	private static final class Reader extends Graphics
	{
		final Graphics g;
		final StringBuffer text = new StringBuffer();
		int cellX, cellY, cellW, lastX, lastY;

		Reader (Graphics g)
		{
			this.g = g;
		}

		public void clipRect (int x, int y, int w, int h)
		{
			cellX = x;
			cellY = y;
			cellW = w;
			g.clipRect (x, y, w, h);
		}

		public void drawImage (Image img, int x, int y, int anchor)
		{
			BitmapFont f = App.font;
			if (img == f.image)
				for (int c = 32; c < 256; c++)
				{
					int m = f.glyphIndex[c];
					if (f.glyphMetrics[m] == cellX - x && f.glyphMetrics[m + 1] == cellY - y && f.glyphMetrics[m + 2] == cellW)
					{
						int top = cellY - f.glyphMetrics[m + 4];
						if (text.length() > 0 && (cellX < lastX || Math.abs (top - lastY) > 2))
							text.append ('\n');
						text.append ((char) c);
						lastX = cellX;
						lastY = top;
						break;
					}
				}
			g.drawImage (img, x, y, anchor);
		}

		public void drawRegion (Image img, int sx, int sy, int w, int h, int t, int x, int y, int a)
		{
			g.drawRegion (img, sx, sy, w, h, t, x, y, a);
		}

		public void fillRect (int x, int y, int w, int h)
		{
			g.fillRect (x, y, w, h);
		}

		public void setColor (int rgb)
		{
			g.setColor (rgb);
		}

		public void setClip (int x, int y, int w, int h)
		{
			g.setClip (x, y, w, h);
		}

		public int getClipX()
		{
			return g.getClipX();
		}

		public int getClipY()
		{
			return g.getClipY();
		}

		public int getClipWidth()
		{
			return g.getClipWidth();
		}

		public int getClipHeight()
		{
			return g.getClipHeight();
		}

		public void translate (int x, int y)
		{
			g.translate (x, y);
		}
	}
}
