package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

import app.App;

public class StartTest
{
	private static boolean reaches (int state, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			if (App.mainMenu != null && App.mainMenu.state == state)
				return true;
			Thread.sleep (5);
		}
		return false;
	}

	@Test
	public void splashThenMainMenu() throws Exception
	{
		Headless.main (new String[] { "--rms", "memory", "--appclassloader", "system", "app.App" });
		assertTrue ("splash", reaches (5, 5000));
		assertTrue ("main menu", reaches (2, 5000));
		assertEquals ("New game", App.mainMenu.menuItems[App.mainMenu.selected]);
	}
}
