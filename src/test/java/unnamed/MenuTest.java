/*
 * Checks the main menu through the emulated phone, started once for the class: the order and wrap
 * of its seven items, the sound switch, the help and about texts with their scrolling, and the
 * return to the list after the canvas is hidden.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.App;

/** The main menu and the screens it opens; each test starts and ends on the menu. */
public class MenuTest
{
	private static MenuScreen m;

	@BeforeClass
	public static void startPhone()
	{
		start();
		m = App.mainMenu;
	}

	@Test
	public void arrowsMoveThroughSevenItemsAndWrap()
	{
		menuItem (0);
		String seen = "";
		for (int i = 0; i < 7; i++)
			seen += menuStep (DOWN) + "|";
		// Starting on item 0, seven steps down pass the other six items and wrap back to New game,
		// and one step up from there wraps to Exit.
		assertEquals ("Quick game|Resume|Sound: on|Help|About|Exit|New game|", seen);
		assertEquals ("Exit", menuStep (UP));
	}

	@Test
	public void soundSwitchFlipsAndShows()
	{
		App.bSound = true;
		menuItem (3);
		key (FIRE);
		until ("sound off", () -> !App.bSound);
		assertTrue (screen().startsWith ("Sound: off"));
		key (FIRE);
		until ("sound on", () -> App.bSound);
		assertTrue (screen().startsWith ("Sound: on"));
	}

	/** Whether the scrolling text's image, once drawn, holds anything beside its background. */
	private static boolean inked()
	{
		screen();
		int w = App.LINES_width, h = App.LINES_height;
		int[] pixels = new int[w * h];
		// Every pixel is compared with the first one, taken as the background, so an image of one
		// colour gives false.
		App.LINES_img.getRGB (pixels, 0, w, 0, 0, w, h);
		for (int p : pixels)
			if (p != pixels[0])
				return true;
		return false;
	}

	@Test
	public void helpScrollsAndAboutRisesThenBack()
	{
		menuItem (4);
		key (FIRE);
		until ("help", () -> m.state == 3);
		assertEquals ("HOW TO PLAY", App.LINES_lines[0]);
		assertTrue (inked());
		hold (DOWN, "help scrolled down", () -> m.scrollY < -30);
		hold (UP, "help scrolled back", () -> m.scrollY == 0);
		key (BACK);
		until ("menu after help", () -> m.state == 2);

		menuItem (5);
		key (FIRE);
		until ("about", () -> m.state == 4);
		assertEquals ("THREE IN ONE", App.LINES_lines[0]);
		// The about text starts below the screen and scrolls up, so scrollY falls below the height
		// less 30 once it has risen.
		until ("about risen from the bottom", () -> m.scrollY < canvas.getHeight() - 30 && inked());
		key (BACK);
		until ("menu after about", () -> m.state == 2 && App.LINES_num == 0);
		assertEquals ("About", screen().split ("\n")[0]);
	}

	@Test
	public void hiddenAndShownAgainTheMenuShowsItsList()
	{
		menuItem (4);
		key (FIRE);
		until ("help", () -> m.state == 3);
		Display display = Display.getDisplay (MIDletBridge.getCurrentMIDlet());
		// Showing another Displayable hides the canvas, and the test takes muted as the sign that
		// the canvas was hidden.
		display.setCurrent (new Form ("call"));
		until ("canvas hidden", () -> canvas.muted);
		display.setCurrent (canvas);
		until ("menu list", () -> m.state == 2);
		assertFalse (canvas.muted);
		assertEquals ("Help", screen().split ("\n")[0]);
	}
}
