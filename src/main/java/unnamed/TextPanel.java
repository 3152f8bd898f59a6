/*
 * Draws a block of lines centred inside a clipped rectangle. setBounds and setFont must come
 * before setLines, since setLines takes width, height and lineHeight to place the block. For
 * example, height 100, three lines and lineHeight 12 give startY = 50 - 12 = 38. paint narrows the
 * clip to the rectangle, steps down by lineHeight for each line and then restores the caller's
 * clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public String [] lines;
	public BitmapFont font;
	public byte lineCount;

	// Height (including spacing)
	//
	public byte lineHeight;
	
	// Text position
	//
	public int startX; // centered
	public int startY; // vertically centered block

	public final void setBounds (int offsetX, int offsetY, int width, int height)
	{
		this.x = offsetX;
		this.y = offsetY;
		this.width = width;
		this.height = height;
	}
	
	public final void setLines (String [] ascii)
	{
		this.lines = ascii;
		// Determine text position
		//
		lineCount = (byte)(ascii.length);
		startX = width >> 1;
		startY = (height >> 1) - (((lineCount-1)*lineHeight) >> 1); 
	}
	
	public final void setFont (BitmapFont font)
	{
		this.font = font;
		// Adds two pixels of spacing between lines.
		lineHeight = (byte)(font.lineHeight + 2);
	}
	
	public final void clear()
	{
		lineCount = 0;
		if (lines == null)
			return;
		for (int l = 0; l < lineCount; l++)
		{
			lines [l] = null;
		}
		lines = null;
	}

	public final void paint (Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect (x, y, width, height);
		int cx = x + startX;
		int cy = y + startY;
		for (int l = 0; l < lineCount; l++)
		{
			font.drawText (g, lines [l], cx, cy, 17);
			cy += lineHeight;
		}
		g.setClip (clipX, clipY, clipW, clipH);
	}
}
