package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.App;

public class SaveTest
{
	@BeforeClass
	public static void startPhone()
	{
		start();
		fast();
	}

	@Test
	public void soundAndTheGameUnderWayAreRestoredAtTheNextStart() throws Exception
	{
		toMenu();
		menuItem (3);
		key (FIRE);
		until ("sound off", () -> !App.bSound);
		// a match lost, then a quick game begun: the loss is not kept with it
		newGame (0);
		loseMatch();
		key (FIRE);
		until ("main menu", () -> App.mainMenu.visible);
		practice (1, 3);

		// the phone closes the game and starts it again: the statics are as a new process has them
		App app = (App) MIDletBridge.getCurrentMIDlet();
		app.destroyApp (true);
		GameUtil.canvas = null;
		App.bSound = true;
		app.startApp();
		canvas = GameUtil.canvas;
		start();

		final Game g = App.game;
		assertFalse (App.bSound);
		assertTrue (g.running);
		assertEquals ("Resume", screen().split ("\n")[0]);
		key (FIRE);
		until ("rival's match", () -> g.state == 2);
		key (FIRE);
		until ("round", () -> g.state == 4);
		assertEquals (3, g.hud.rivalIndex);
		assertTrue (g.stage instanceof TicTacToe);
		assertEquals (3, g.stage.difficulty);
		assertFalse (g.tutorial);
	}

	@Test
	public void theRecordKeepsSoundRunningLostAndRival()
	{
		final Game g = App.game;
		between (() -> {
			App.bSound = false;
			g.running = true;
			g.exitFlag = false;
			g.level = 2;
			App.saveStatus();
			assertArrayEquals (new byte[] { 1, 1, 0, 2 }, GameUtil.readRecords ("TRESENUNO")[0]);

			// a lost game is not restored
			GameUtil.writeRecords ("TRESENUNO", new byte[][] { { 0, 1, 1, 4 } });
			g.state = 7;
			App.loadStatus();
			assertTrue (App.bSound);
			assertFalse (g.running);
			assertEquals (7, g.state);
			g.exitFlag = false;
		});
	}
}
