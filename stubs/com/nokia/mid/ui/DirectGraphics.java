/*
 * Stand-in for the Nokia UI API's DirectGraphics: drawImage with its horizontal and vertical
 * flips, drawn through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 0x4000;

	private final Graphics g;

	DirectGraphics (Graphics g)
	{
		this.g = g;
	}

	public void drawImage (Image img, int x, int y, int anchor, int manipulation)
	{
		int transform = Sprite.TRANS_NONE;
		boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean v = (manipulation & FLIP_VERTICAL) != 0;
		if (h && v)
			transform = Sprite.TRANS_ROT180;
		else if (h)
			transform = Sprite.TRANS_MIRROR;
		else if (v)
			transform = Sprite.TRANS_MIRROR_ROT180;
		g.drawRegion (img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
