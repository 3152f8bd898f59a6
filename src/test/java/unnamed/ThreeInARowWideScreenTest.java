package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.App;

/** Three in a row on a phone whose screen is wider than the emulator's own. */
public class ThreeInARowWideScreenTest
{
	/** The pixels that the stage draws for the cells given, with no cursor. */
	private static int[] drawn (TicTacToe t, String cells)
	{
		int w = canvas.getWidth(), h = canvas.getHeight();
		Image image = Image.createImage (w, h);
		between (() -> {
			t.board = ThreeInARowTest.board (cells).board;
			t.waiting = false;
			t.paint (image.getGraphics());
		});
		int[] pixels = new int[w * h];
		image.getRGB (pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	@Test
	public void theBoardIsDrawnOnAScreen360PixelsWide()
	{
		start ("--resizableDevice", "360", "640");
		practice (0, 0);
		TicTacToe t = (TicTacToe) App.game.stage;
		assertFalse ("a piece in the middle cell shows", Arrays.equals (drawn (t, "000000000"), drawn (t, "000010000")));
	}
}
