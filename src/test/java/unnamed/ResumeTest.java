/*
 * Leaves a level 0 three in a row practice for the menu right after the player's first move, then
 * resumes it and checks that the same stage goes on with the computer's answer and seven moves
 * left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Phone.*;

import org.junit.Test;

import app.App;

public class ResumeTest
{
	@Test
	public void backToTheMenuThenResumeGoesOnWithTheMatch()
	{
		start();
		fast();
		final Game g = App.game;
		practice (0, 0);
		key (FIRE);
		round (() -> {});
		final TicTacToe t = (TicTacToe) g.stage;
		key (FIRE);
		until ("move made", () -> g.state == 5);
		key (BACK);
		until ("main menu", () -> App.mainMenu.visible);
		assertEquals ("Resume", screen().split ("\n")[0]);
		key (FIRE);
		until ("match again", () -> g.visible);
		assertSame (t, g.stage);
		until ("computer's move", () -> g.state == 4 && g.turn == 0);
		assertEquals (1, t.board[0][0]);
		assertEquals (7, t.movesLeft);
	}
}
