/*
 * Plays quick games through the emulated phone, started once for the class. One test plays a
 * one-player four in a row at level 3 and wins two rounds of free play. The other plays a
 * two-player three in a row in which both turns come from the keys. threeOfMine sets up a winning
 * drop, and pieces counts one player's pieces on the board.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class QuickGameTest
{
	@BeforeClass
	public static void startPhone()
	{
		start();
	}

	private static void threeOfMine (ConnectGameScreen s)
	{
		s.board = new byte[7][6];
		// Player 1 has three on row 0 at columns 0 to 2, and the pending drop at column 3, row 0
		// makes the fourth, so one FIRE wins the round.
		s.board[0][0] = s.board[1][0] = s.board[2][0] = 1;
		s.selectedColumn = 3;
		s.dropRow = 0;
	}

	private static int pieces (ConnectGameScreen s, int player)
	{
		int n = 0;
		for (byte[] column : s.board)
			for (byte p : column)
				n += p == player ? 1 : 0;
		return n;
	}

	@Test
	public void onePlayerPlaysTheChosenGameAndLevelRoundAfterRound()
	{
		fast();
		final Game g = App.game;
		practice (1, 3);
		until ("panel down", () -> g.slideY == 0);
		assertShows ("Free play: as many rounds as you like.");
		assertEquals (3, g.hud.rivalIndex);
		key (FIRE);
		final ConnectGameScreen s = (ConnectGameScreen) g.stage;
		round (() -> threeOfMine (s));
		assertEquals (3, s.difficulty);
		key (FIRE);
		roundOver();
		key (FIRE);

		// the computer answers a move, and a second win does not end the free play
		round (() -> {});
		key (FIRE);
		// The player's FIRE drops one piece, so the computer has answered once player 2 has one
		// piece and the turn is back with player 1.
		until ("computer's move", () -> pieces (s, 2) == 1 && g.state == 4 && g.turn == 0);
		assertEquals (1, pieces (s, 1));
		between (() -> threeOfMine (s));
		key (FIRE);
		roundOver();
		key (FIRE);
		until ("third round", () -> g.state == 3);
		assertEquals (2, g.scores[0]);
		assertShows ("You 2");
	}

	@Test
	public void twoPlayersTakeTurnsWithTheKeys()
	{
		// Sets frames to the game's own rate, since the shared canvas may still carry the shorter
		// delay set by fast().
		canvas.frameDelay = 1000 / App.FPS;
		final Game g = App.game;
		toMenu();
		menuItem (1);
		key (FIRE);
		until ("players menu", () -> App.mainMenu.selected == 11);
		menuItem (12);
		key (FIRE);
		until ("game menu", () -> App.mainMenu.selected == 16);
		menuItem (19);
		assertEquals ("Back", screen().split ("\n")[0]);
		assertEquals ("Three in a row", menuStep (DOWN));
		key (FIRE);
		until ("match", () -> g.state == 2);
		key (FIRE);

		// as on a first start, no rival's portrait has been loaded: the panel shows the whole
		// score line, not covered by its left end, and the soft-key labels
		until ("score line", () -> g.state == 3 && g.slideY == 0);
		// A new, empty SpriteSheet puts the panel as it is on a first start, with no rival's
		// portrait loaded.
		between (() -> g.hud.sprite = new SpriteSheet());
		assertShows ("Player 1: 0   Player 2:0 OKMenu");
		final Image frame = Image.createImage (canvas.getWidth(), canvas.getHeight());
		final int[] drawn = new int[46 * 33], leftEnd = new int[46 * 33];
		between (() -> g.render (frame.getGraphics()));
		frame.getRGB (drawn, 0, 46, 0, 0, 46, 33);
		// The frame's 46 by 33 top-left corner must differ from the left end of the marker image,
		// so the score line is not covered there.
		g.markerImages[1].getRGB (leftEnd, 0, 46, 0, 0, 46, 33);
		assertFalse (Arrays.equals (drawn, leftEnd));

		until ("player 1's turn", () -> g.state == 4 && g.turn == 0);
		assertShows ("Player 1");
		final TicTacToe t = (TicTacToe) g.stage;
		key (FIRE);
		until ("player 2's turn", () -> g.state == 4 && g.turn == 1);
		assertShows ("Player 2");
		key (RIGHT, FIRE);
		until ("player 1's turn again", () -> g.state == 4 && g.turn == 0);
		assertEquals ("120000000", "" + t.board[0][0] + t.board[0][1] + t.board[0][2] + t.board[1][0] + t.board[1][1] + t.board[1][2] + t.board[2][0] + t.board[2][1] + t.board[2][2]);
	}
}
