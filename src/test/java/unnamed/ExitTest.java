package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.App;

public class ExitTest
{
	@Test
	public void exitSavesTheGameAndSoundShowsTheCopyrightAndEnds()
	{
		start();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		practice (2, 4);
		toMenu();
		menuItem (3);
		key (FIRE);
		until ("sound off", () -> !App.bSound);
		menuItem (6);
		key (FIRE);
		until ("copyright", () -> App.mainMenu.state == 6);
		assertNotNull (App.mainMenu.screenImage);
		// The last byte, 4, is the level picked by practice (2, 4).
		assertArrayEquals (new byte[] { 1, 1, 0, 4 }, GameUtil.readRecords ("TRESENUNO")[0]);
		until ("loop stopped", () -> !canvas.thread.isAlive());
		assertNotSame (midlet, MIDletBridge.getCurrentMIDlet());
	}
}
