/*
 * A plain data holder with public fields for one frame's id, size, anchor, source image and
 * position, a shared flag and nested short lists.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameData
{

    public FrameData()
    {
    }

    public short id;
    public short width;
    public short height;
    public short anchorX;
    public short anchorY;
    public Image sheet;
    public boolean shared;
    public short sourceX;
    public short sourceY;
    public short[][] frameLists;
 }
