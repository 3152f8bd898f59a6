/*
 * Base for screens: enter sets up, show and hide toggle visible, update and render run each frame,
 * and the resume, music and key hooks do nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Show-able game screen
//
public abstract class Scene
{
	public boolean visible = false;
	
	// Set up
	//
	public abstract boolean enter();
	
	public void onResume()
	{
	}
	
	// Callbacks
	//
	public void show()
	{
		visible = true;
	}
	
	public void hide()
	{
		visible = false;
	}
	
	public void setMusicEnabled (boolean b)
	{
	}
	
	public void onKey (int k)
	{
	}
	
	// Game logic
	//
	public abstract void update();
	
	// Render
	//
	public abstract void render (final Graphics g);
}
