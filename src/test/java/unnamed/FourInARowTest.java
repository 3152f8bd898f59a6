/*
 * Drives four in a row through the emulated phone and also calls ConnectGameScreen directly. board
 * builds a 7 by 6 grid from column strings. wins sets a pending drop and asks confirmMove for that
 * player's win. computerColumn reads the column that the computer picks at a given level.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

import app.App;

public class FourInARowTest
{
	/** Columns from the left, each a string of its pieces from the bottom up. */
	private static byte[][] board (String... columns)
	{
		// Indexed [column][row] with row 0 at the bottom; each digit is a player and 0 is empty,
		// so "12" puts player 1 on row 0 and player 2 on row 1.
		byte[][] b = new byte[7][6];
		for (int c = 0; c < columns.length; c++)
			for (int r = 0; r < columns[c].length(); r++)
				b[c][r] = (byte) (columns[c].charAt (r) - '0');
		return b;
	}

	@Test
	public void practiceAtLevelZero() throws InterruptedException
	{
		start();
		fast();
		final Game g = App.game;
		practice (1, 0);
		final ConnectGameScreen s = (ConnectGameScreen) g.stage;

		// the piece lands on the lowest free row, then the computer completes its four
		round (() -> s.board = board ("2", "2", "2", "", "", "22"));
		key (RIGHT, RIGHT, FIRE);
		until ("piece landed", () -> s.board[5][2] == 1);
		roundOver();
		assertEquals (2, s.board[3][0]);
		assertEquals (2, s.winner);
		assertShows ("The rival won the round.");
		key (FIRE);

		// a full column is refused, four in a line wins
		round (() -> s.board = board ("1", "1", "", "121212"));
		key (LEFT, RIGHT, FIRE);
		// A fixed wait, since a refused drop changes nothing to wait for; the checks then see the
		// player's turn still on and column 3 unchanged.
		Thread.sleep (300);
		assertEquals (4, g.state);
		assertArrayEquals (new byte[] { 1, 2, 1, 2, 1, 2 }, s.board[3]);
		key (LEFT, FIRE);
		roundOver();
		assertEquals (1, s.board[2][0]);
		assertShows ("You won the round!");
	}

	private static boolean wins (int player, int column, int row, String... columns)
	{
		ConnectGameScreen s = new ConnectGameScreen();
		s.board = board (columns);
		// playerIndex counts from 0, while the players and the board digits count from 1.
		s.playerIndex = (byte) (player - 1);
		s.selectedColumn = column;
		s.dropRow = row;
		return s.confirmMove() && s.winner == player;
	}

	@Test
	public void fourInALineWinsInEachDirection()
	{
		assertTrue ("across", wins (1, 2, 0, "", "1", "1", "1", "1"));
		assertTrue ("up", wins (2, 6, 3, "", "", "", "", "", "", "2222"));
		assertTrue ("rising", wins (1, 2, 2, "1", "21", "221", "2221"));
		assertTrue ("falling", wins (2, 3, 2, "", "", "1112", "112", "12", "2"));
		assertFalse ("three", wins (1, 2, 0, "", "1", "1", "1", "2"));
	}

	private static int computerColumn (int level, String... columns)
	{
		ConnectGameScreen s = new ConnectGameScreen();
		s.onEnter();
		s.board = board (columns);
		s.difficulty = (byte) level;
		s.canLeave();
		s.computerMove();
		return s.selectedColumn;
	}

	@Test
	public void computerCompletesItsFourAndBlocksFromLevelOne()
	{
		for (int level = 0; level <= 1; level++)
			assertEquals (0, computerColumn (level, "222", "", "", "", "1", "1", "1"));
		assertEquals (3, computerColumn (1, "2", "", "", "", "1", "1", "1"));
	}

	@Test
	public void computerPlaysTheOpenColumnThoughItGivesThePlayerAFour()
	{
		// column 0 is full and column 1, the only open one, lets player 1 complete row 2 above it
		assertEquals (1, computerColumn (2, "212121", "1", "121212", "211212", "121221", "212121", "121212"));
	}
}
