package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

import app.App;

public class ThreeInARowTest
{
	static TicTacToe board (String cells)
	{
		TicTacToe t = new TicTacToe();
		for (int c = 0; c < 9; c++)
			t.board[c / 3][c % 3] = (byte) (cells.charAt (c) - '0');
		return t;
	}

	private static void position (String cells, int cursor, int movesLeft)
	{
		TicTacToe t = (TicTacToe) App.game.stage;
		t.board = board (cells).board;
		t.cursor[0] = (byte) cursor;
		t.movesLeft = (byte) movesLeft;
	}

	@Test
	public void practiceAtLevelOne()
	{
		start();
		fast();
		final Game g = App.game;
		practice (0, 1);

		// the computer takes the cell that completes its line
		round (() -> position ("000000220", 0, 9));
		key (FIRE);
		roundOver();
		assertEquals (2, ((TicTacToe) g.stage).board[2][2]);
		assertShows ("The rival won the round.");
		key (FIRE);

		// a line of three wins
		round (() -> position ("110000000", 0, 9));
		key (RIGHT, RIGHT, FIRE);
		roundOver();
		assertEquals (1, g.scores[0]);
		assertShows ("You won the round!");
		key (FIRE);

		// a full board with no line is a draw
		round (() -> position ("121122210", 2, 1));
		key (DOWN, DOWN, FIRE);
		roundOver();
		assertEquals (1, ((TicTacToe) g.stage).board[2][2]);
		assertShows ("A draw.");
		assertEquals ("1:1", g.scores[0] + ":" + g.scores[1]);
	}

	@Test
	public void everyLineWinsForItsPlayer()
	{
		String[] lines = { "111000000", "000111000", "000000111", "100100100", "010010010", "001001001", "100010001", "001010100" };
		for (String line : lines)
			for (int p = 1; p <= 2; p++)
			{
				TicTacToe t = board (line.replace ('1', (char) ('0' + p)));
				assertTrue (line, t.confirmMove());
				assertEquals (line, p, t.winner);
			}
		TicTacToe full = board ("121122211");
		assertFalse (full.confirmMove());
		assertEquals (0, full.winner);
	}

	@Test
	public void computerTakesAWinFromLevelOneAndBlocksFromLevelTwo()
	{
		// its own line comes before blocking the player's
		for (int level = 1; level <= 2; level++)
		{
			TicTacToe t = board ("110220000");
			t.difficulty = (byte) level;
			t.computerMove();
			assertEquals (2, t.board[1][2]);
		}
		TicTacToe t = board ("110020000");
		t.difficulty = 2;
		t.computerMove();
		assertEquals (2, t.board[0][2]);
	}

	@Test
	public void computerFollowsItsOpeningLineAndFromLevelFourAnswersThePlayers()
	{
		// a random move hits one of these cells now and then too, so each case is played many times
		for (int n = 0; n < 30; n++)
		{
			// opened at 6 on the line 6-7-4, after the player's 0 it goes on with a line from 6
			TicTacToe t = board ("000000000");
			t.difficulty = 3;
			t.opening = 16;
			t.computerMove();
			t.counter = 1;
			t.onFire (0);
			t.counter = 2;
			t.computerMove();
			assertEquals (6, t.moves[1][0]);
			assertTrue ("" + t.moves[1][1], "2874".indexOf ('0' + t.moves[1][1]) >= 0);

			// the player opens at 0, the computer takes the next cell of a line from 0
			t = board ("000000000");
			t.difficulty = 4;
			t.onFire (0);
			t.counter = 1;
			t.computerMove();
			assertTrue ("" + t.moves[1][0], "12468".indexOf ('0' + t.moves[1][0]) >= 0);
		}
	}
}
