/*
 * Tests App.loadLines, which splits either a given string or a resource file into lines, wrapping
 * strings to a pixel width measured with the app's font. The emulator is started once before the
 * tests so that App.font is set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static unnamed.Phone.start;

import org.junit.BeforeClass;
import org.junit.Test;

import app.App;

/** App.loadLines, which lays out every text of the game. */
public class TextTest
{
	private static BitmapFont font;

	@BeforeClass
	public static void startPhone()
	{
		start();
		font = App.font;
	}

	/**
	 * Sums each character's advance, so a test can pass a limit that exactly fits a sample prefix.
	 */
	private static int width (String s)
	{
		int w = 0;
		for (int i = 0; i < s.length(); i++)
			w += font.charAdvance (s.charAt (i));
		return w;
	}

	@Test
	public void wrapsAtTheLastSpaceThatFits()
	{
		assertArrayEquals (new String[] { "one", "two", "three" }, App.loadLines (null, font, width ("one tw"), "one two three"));
		assertArrayEquals (new String[] { "one two", "three" }, App.loadLines (null, font, width ("one two thr"), "one two three"));
	}

	@Test
	public void cutsAWordLongerThanTheLine()
	{
		assertArrayEquals (new String[] { "abc", "def", "gh" }, App.loadLines (null, font, width ("abc"), "abcdefgh"));
	}

	@Test
	public void breaksAtEachNewline()
	{
		// With no font and a width of 0, only the newlines split the text, and the empty line
		// between two of them is kept.
		assertArrayEquals (new String[] { "a", "", "b c" }, App.loadLines (null, null, 0, "a\n\nb c"));
		assertArrayEquals (new String[] { "a", "b" }, App.loadLines (null, font, 1000, "a\nb"));
	}

	@Test
	public void readsByteAndUtf16Files()
	{
		// A resource path with null text reads the file, and a trailing empty entry is expected.
		assertArrayEquals (new String[] { "OK", "Back", "Skip", "Menu", "" }, App.loadLines ("/commands.txt", null, 0, null));
		assertArrayEquals (new String[] { "\u03a91", "\u03a92" }, App.loadLines ("/utf16.txt", null, 0, null));
	}
}
