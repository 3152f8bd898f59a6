/*
 * Starts the MIDlet directly so that the splash, state 5, is seen before start() waits for the
 * menu, whose first line is New game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.app.Headless;

import app.App;

public class StartTest
{
	@Test
	public void splashThenMainMenu()
	{
		Headless.main (new String[] { "--rms", "memory", "--appclassloader", "system", "app.App" });
		until ("splash", () -> App.mainMenu != null && App.mainMenu.state == 5);
		start();
		assertEquals ("New game", screen().split ("\n")[0]);
	}
}
