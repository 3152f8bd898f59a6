package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Per-animation frame layout data taken from a sprite sheet image.
 */
public final class FrameData
{

    public FrameData()
    {
    }

    public short originX;
    public short originY;
    public short frameWidth;
    public short frameHeight;
    public short frameCount;
    public Image sheet;
    public boolean mirrored;
    public short startFrame;
    public short delay;
    public short[][] frames;
 }
