package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers shared by the screens: the canvas, images, record store and stream reads.
 */
public final class GameUtil
{
	public static MainCanvas canvas;

	private static MIDlet midlet;

	public static void init (MIDlet m)
	{
		midlet = m;
		canvas = new MainCanvas();
		Display.getDisplay (m).setCurrent (canvas);
		canvas.setRunning (true);
	}

	/**
	 * Stops the loop and ends the MIDlet.
	 */
	public static void exit()
	{
		canvas.setRunning (false);
		midlet.notifyDestroyed();
	}

	public static Image loadImage (String name)
	{
		try
		{
			return Image.createImage (name);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void readFully (DataInputStream dis, byte[] b, int off, int len) throws IOException
	{
		dis.readFully (b, off, len);
	}

	/**
	 * Every record of the store in order, or null when there is none.
	 */
	public static byte[][] readRecords (String name)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore (name, false);
			// writeRecords makes the store anew, so its record ids run from 1
			byte[][] r = new byte[rs.getNumRecords()][];
			for (int i = 0; i < r.length; i++)
				r[i] = rs.getRecord (i + 1);
			return r.length > 0 ? r : null;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * The store then holds these records and no others.
	 */
	public static void writeRecords (String name, byte[][] records)
	{
		try
		{
			RecordStore.deleteRecordStore (name);
		}
		catch (Exception e)
		{
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore (name, true);
			for (int i = 0; i < records.length; i++)
				rs.addRecord (records[i], 0, records[i].length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
}
