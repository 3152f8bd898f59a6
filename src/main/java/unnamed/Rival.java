/*
 * Represents one rival character: select loads its sprite frames and its text lines for the chosen
 * index, and say wraps one of those texts into the game's text box. For timed messages, tick
 * counts the timer down and then clears the box through say(1). paint draws the sprite only after
 * a change, driven by the dirty flag.
 */
package unnamed;

import app.App;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Rival {
    public byte rivalIndex;
    public byte state;
    public String[] texts;
    public byte timer;
    public boolean dirty;
    /**
     * One pair per rival index, passed as the two frame arguments of sprite.load; only indices
     * 0..4 have entries.
     */
    public byte[][] animations = { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 } };
    public SpriteSheet sprite;

    public Rival () {
        sprite = new SpriteSheet ();
    }

    public final void select (final int i) {
        rivalIndex = (byte)i;
        state = 1;
        loadResources ();
        dirty = true;
    }

    /**
     * Drops the previous sheet and runs the collector before loading the new one. A load error is
     * only printed, and the texts are still loaded, one per line of /texts<index>.txt.
     */
    private void loadResources () {
        try {
            if (sprite != null)
            {
                sprite.unload ();
                
            }
            System.gc ();
            sprite.load ("/rivales.s", animations[rivalIndex][0], animations[rivalIndex][1]);
        } catch (IOException e) {

            e.printStackTrace ();
        }
        dirty = true;

        texts = App.loadLines ("/texts" + rivalIndex + ".txt",null,0,null);
    }

    public final void paint (final Graphics g, final int x, final int y) {
        if (dirty) {
            dirty = false;
            sprite.draw (g, 0, x, y, 0);
        }
    }

    /**
     * After say(4) or say(5) sets 30, the text box is cleared on the 30th tick.
     */
    public final void tick () {
        if (timer > 0) {
            if (--timer == 0) {
                say ((byte)1);
            }
        }
    }

    /**
     * Picks 0..4 from the clock, so messages 4 and 5 show one of texts 1..5 or 6..10. Message 3
     * uses text 11 plus the game index, message 2 uses text 14, and message 1 clears the box.
     * Every text is wrapped to the box width minus margen.
     */
    public final void say (final byte message) {
        byte numText;
        if ((numText = (byte)(System.currentTimeMillis () % 5)) < 0) {
            numText = (byte)(-numText);
        }
        switch (message) {
            case 1:
                App.game.textBox.clear ();
                timer = 0;
                break;
            case 2:
                App.game.textBox.setLines (App.loadLines (null,App.game.textBox.font, App.game.textBox.width - App.margen, texts[14]));
                break;
            case 3:
                App.game.textBox.setLines (App.loadLines (null,App.game.textBox.font, App.game.textBox.width - App.margen, texts[11 + App.game.gameIndex]));
                break;
            case 4:
                timer = 30;
                App.game.textBox.setLines (App.loadLines (null,App.game.textBox.font, App.game.textBox.width - App.margen, texts[1 + numText]));
                break;
            case 5:
                App.game.textBox.setLines (App.loadLines (null,App.game.textBox.font, App.game.textBox.width - App.margen, texts[6 + numText]));
                timer = 30;
                break;
        }
        state = message;
        dirty = true;
    }
}
