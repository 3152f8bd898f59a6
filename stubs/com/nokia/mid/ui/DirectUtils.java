/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: only the call
 * that SpriteSheet.draw makes, drawn with MIDP 2.0's own Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics (Graphics g)
	{
		return new DirectGraphics (g);
	}
}
