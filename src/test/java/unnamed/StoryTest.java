/*
 * Plays the story mode through the emulated phone, started once for the class with fast frames. It
 * covers the first rival's intro and opening match, a lost match that ends the game, and won
 * matches across all three games for the last two rivals, up to the ending. winMatch sets up one
 * winning position for each round that the match needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

public class StoryTest
{
	private static Game g;

	@BeforeClass
	public static void startPhone()
	{
		start();
		fast();
		g = App.game;
	}

	@Test
	public void newGameSkipsTheIntroToTheFirstRivalsThreeInARow()
	{
		newGame (0);
		until ("panel down", () -> g.slideY == 0);
		assertEquals (0, g.hud.rivalIndex);
		assertShows ("Hi, I'm Pip! I just learned the rules.");
		key (FIRE);
		until ("match", () -> g.state == 2);
		assertShows ("Three in a row: first to win 3 rounds.");
		key (FIRE);
		untilShown ("Your turn: you open the round.");
		assertTrue (g.stage instanceof TicTacToe);
		assertEquals (0, g.stage.difficulty);
	}

	@Test
	public void aLostMatchEndsTheGame()
	{
		newGame (0);
		loseMatch();
		assertShows ("Match lost. Game over.");
		key (FIRE);
		until ("main menu", () -> App.mainMenu.visible);
		assertFalse (g.running);
	}

	/** Wins the rounds of the match under way, and goes on from its result. */
	private static void winMatch (final int game)
	{
		for (int won = 0; won < g.targets[game]; won++)
		{
			round (() -> {
				// Each position is one move from a win: two in a row with the cursor on the third
				// square, three on row 0 for the drop, or a capture of the rival's last piece left
				// on the board.
				if (game == 0)
				{
					TicTacToe t = (TicTacToe) g.stage;
					t.board[0][0] = t.board[0][1] = 1;
					t.cursor[0] = 2;
				}
				else if (game == 1)
				{
					ConnectGameScreen c = (ConnectGameScreen) g.stage;
					c.board[0][0] = c.board[1][0] = c.board[2][0] = 1;
				}
				else
				{
					ExpertStage e = (ExpertStage) g.stage;
					place (e, new int[] { 0, 5, 4 }, new int[] { 1, 4, 3 });
					e.piecesTaken[1] = 7;
				}
			});
			// The stage's difficulty follows the rival chosen in newGame.
			assertEquals (g.level, g.stage.difficulty);
			if (game < 2)
				key (FIRE);
			else
				key (FIRE, UP, LEFT, UP, LEFT, FIRE, FIRE);
			roundOver();
			key (FIRE);
		}
		until ("result", () -> g.state == 6 && g.slideY == 0);
		// Once the result shows, gameIndex has already moved on to the next game.
		assertEquals (game + 1, g.gameIndex);
		assertShows (game == 0 ? "Three in a row won! Now: four in a row." : game == 1 ? "Four in a row won! Now: draughts." : "Draughts won! On to the next rival.");
		key (FIRE);
	}

	@Test
	public void wonMatchesGoOnToTheNextGameTheNextRivalAndTheEnd()
	{
		newGame (3);
		assertEquals (3, g.hud.rivalIndex);
		for (int rival = 3; rival <= 4; rival++)
		{
			key (FIRE);
			until ("match", () -> g.state == 2);
			key (FIRE);
			winMatch (0);
			until ("four in a row", () -> g.state == 2 && g.stage instanceof ConnectGameScreen);
			key (FIRE);
			winMatch (1);
			until ("draughts", () -> g.state == 2 && g.stage instanceof ExpertStage);
			key (FIRE);
			winMatch (2);
			if (rival == 3)
			{
				until ("next rival", () -> g.state == 8);
				assertEquals (4, g.hud.rivalIndex);
			}
		}
		// After the last rival's draughts the board shows the ending text scrolling up; textY
		// below 100 means it is on screen.
		until ("ending", () -> g.board.state == 6 && g.board.textY < 100);
		assertShows ("CONGRATULATIONS!");
		until ("main menu", () -> App.mainMenu.visible);
		assertFalse (g.running);
	}
}
