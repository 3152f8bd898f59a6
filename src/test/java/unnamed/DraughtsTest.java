package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

import app.App;

public class DraughtsTest
{
	// a man one step from its own far row, where it has no move
	private static final int[] BLOCKED = { 1, 8, 9 };

	@Test
	public void practiceRounds()
	{
		start();
		fast();
		final Game g = App.game;
		practice (2, 2);
		final ExpertStage s = (ExpertStage) g.stage;

		// a man steps forward; then the rival has no move left, which ends the round
		round (() -> place (s, new int[] { 0, 3, 8 }, BLOCKED));
		key (FIRE, UP, LEFT, FIRE, FIRE);
		until ("step", () -> s.board[7][2] == 1 && s.board[8][3] == 0);
		roundOver();
		assertEquals (0, s.movesLeft);
		assertShows ("A draw.");
		key (FIRE);

		// a capture removes the piece jumped, and the man reaching the far row becomes a king
		round (() -> place (s, new int[] { 0, 5, 4 }, new int[] { 1, 4, 3 }, BLOCKED));
		key (FIRE, UP, LEFT, UP, LEFT, FIRE, FIRE);
		until ("capture", () -> s.board[2][3] == 1);
		assertEquals (3, s.pieceStates[1][0]);
		assertEquals (0, s.board[3][4]);
		assertEquals (3, s.pieceKinds[0][0]);
		roundOver();
		key (FIRE);

		// one piece each is a draw
		round (() -> {
			place (s, new int[] { 0, 3, 8 }, BLOCKED);
			s.piecesTaken[0] = s.piecesTaken[1] = 7;
		});
		key (FIRE, UP, RIGHT, FIRE, FIRE);
		roundOver();
		assertEquals (3, s.winner);
		assertEquals (0, g.turn);
		assertShows ("A draw.");
	}

	private static ExpertStage rival (int level, int[]... pieces)
	{
		ExpertStage s = new ExpertStage();
		place (s, pieces);
		s.playerIndex = 1;
		s.difficulty = (byte) level;
		s.counter = 4;
		s.computerMove();
		return s;
	}

	@Test
	public void computerCapturesAndFromLevelTwoKeepsOutOfReach()
	{
		ExpertStage s = rival (0, new int[] { 1, 8, 3 }, new int[] { 1, 4, 3 }, new int[] { 0, 5, 4 });
		assertEquals (3, s.pieceStates[0][0]);
		assertEquals (0, s.board[4][5]);

		// the right step scores more but lands where a man can take it
		int[] man = { 1, 7, 6 }, player = { 0, 9, 8 };
		assertEquals (8, rival (1, man, player).path[1] % 11);
		assertEquals (6, rival (2, man, player).path[1] % 11);
	}

	@Test
	public void computerFromLevelThreeMovesAManUnderThreatAndAtFourOneThatGuardsAnother()
	{
		// the man at 5,4 has the player's man beside it, and only a poor step, to 4,5
		int[] threatened = { 1, 5, 4 }, other = { 1, 2, 7 }, beside = { 0, 6, 5 }, behind = { 0, 7, 6 };
		assertEquals (5 * 11 + 4, rival (3, threatened, other, beside, behind).path[1]);

		// the man at 3,4 shields the one at 2,3 from the player's king at 5,6; the man at 7,8,
		// beside a man of the player's, has a better step
		int[] guard = { 1, 3, 4 }, guarded = { 1, 2, 3 }, near = { 1, 7, 8 };
		int[] king = { 0, 5, 6, 3 }, man = { 0, 8, 9 };
		assertEquals (5 * 11 + 2, rival (4, guard, guarded, near, king, man).path[1]);
	}
}
