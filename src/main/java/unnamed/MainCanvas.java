package unnamed;

import app.App;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one full-screen canvas. Its loop hands the queued keys to the current scene, updates
 * it and repaints it once a frame, so scenes change only between one scene's update and render.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	public Thread thread;
	public int frameDelay;

	/**
	 * Codes the scenes compare onKey's argument with: 0-7 keypad 1 to 8, 8 up, 9 down, 10 left,
	 * 11 right, 12 select, 13 left soft key, 14 right soft key.
	 */
	public int[] keyCodes = { KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8,
			-1, -2, -3, -4, -5, -6, -7 };

	// App.KEY_* bit held while the key with the same index in keyCodes is down
	private static final int[] KEY_BITS = { 0, 0, 0, 0, App.KEY_FIRE, 0, 0, 0,
			App.KEY_U, App.KEY_D, App.KEY_L, App.KEY_R, App.KEY_FIRE, App.KEY_OK, App.KEY_CANCEL };

	public int keyState;
	public boolean muted;

	private Scene scene;
	private boolean running;
	private boolean hidden;

	// Keys pressed since the last frame, handed to the scene on the loop thread
	private int[] keys = new int[16];
	private int keyCount;

	public MainCanvas()
	{
		setFullScreenMode (true);
	}

	public synchronized void setScene (Scene s)
	{
		if (scene != null)
			scene.hide();
		s.show();
		s.enter();
		scene = s;
	}

	public void setRunning (boolean b)
	{
		running = b;
		if (b && (thread == null || !thread.isAlive()))
		{
			thread = new Thread (this);
			thread.start();
		}
	}

	public void run()
	{
		while (running)
		{
			synchronized (this)
			{
				if (scene != null)
				{
					synchronized (keys)
					{
						for (int n = 0; n < keyCount; n++)
							scene.onKey (keys[n]);
						keyCount = 0;
					}
					scene.update();
				}
			}
			// Exit stops the loop from update; the ended MIDlet's display paints no more
			if (!running)
				break;
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep (frameDelay);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected synchronized void paint (Graphics g)
	{
		if (scene != null)
			scene.render (g);
	}

	protected void keyPressed (int code)
	{
		for (int i = 0; i < keyCodes.length; i++)
			if (keyCodes[i] == code)
				keyState |= KEY_BITS[i];
		synchronized (keys)
		{
			if (keyCount < keys.length)
				keys[keyCount++] = code;
		}
	}

	protected void keyReleased (int code)
	{
		for (int i = 0; i < keyCodes.length; i++)
			if (keyCodes[i] == code)
				keyState &= ~KEY_BITS[i];
	}

	protected void hideNotify()
	{
		hidden = true;
		if (scene != null)
			scene.setMusicEnabled (false);
	}

	protected void showNotify()
	{
		if (hidden && scene != null)
		{
			hidden = false;
			scene.setMusicEnabled (App.bSound);
			scene.onResume();
		}
	}
}
