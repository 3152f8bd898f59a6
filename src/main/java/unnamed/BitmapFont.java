/*
 * Draws strings with a bitmap font packed into one image plus a per-glyph metrics table, both read
 * from a single resource by the constructor. glyphIndex maps a character code to the start of that
 * glyph's six bytes in glyphMetrics: source x, source y, width, height, vertical offset and
 * advance. drawText clips to each glyph's rectangle and paints the whole font image shifted so
 * that glyph lands in place. It treats five accent characters as overlays on the following glyph,
 * and textWidth measures text the same way for alignment.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

    /**
     * Uses the advance of the character's low byte; a code with no glyph maps to offset 0, which
     * is the first glyph read.
     */
    public final int charAdvance(char c)
    {
       return glyphMetrics[glyphIndex[c & 255] + 5];
    }

    public final int textWidth(String text)
    {
       int initialTextWidth = 0;
       int i = 0;
       int j = text.length();
       for(i = 0; j != 0; --j)
       {
          short charIndex = glyphIndex[text.charAt(i++) & 255];
          // Accents add no width, as drawText draws them over the next glyph without advancing.
          if(charIndex != acuteGlyph && charIndex != diaeresisGlyph && charIndex != graveGlyph && charIndex != circumflexGlyph && charIndex != tildeGlyph)
          {
             // The last character adds only its drawn width, not its advance, so trailing spacing
             // is left out: for "AB" with both advances 7 and B's width 6, the result is 13.
             initialTextWidth += j > 1 ? glyphMetrics[charIndex + 5] : glyphMetrics[charIndex + 2];
          }
       }

       return initialTextWidth;
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor)
    {
       int clipX = 0;
       int clipY = 0;
       int clipW = 0;
       int clipH = 0;
       int accent = 0;
       // The low nibble of anchor is multiplied by half the width, so 1 centers on x and 2
       // right-aligns; a width of 40 with anchor 17 and x 64 gives x 44.
       if((anchor & 15) != 0)
       {
          x -= (this.textWidth(text) >> 1) * (anchor & 15);
       }

       // The high nibble is multiplied by half of lineHeight, so 16 centers the text on y and 32
       // shifts it up a full line.
       if((anchor & 240) != 0)
       {
          y -= (lineHeight >> 1) * (anchor >> 4 & 15);
       }

       // The caller's clip is saved so that each glyph can intersect it anew, and it is restored
       // at the end.
       clipX = g.getClipX();
       clipY = g.getClipY();
       clipW = g.getClipWidth();
       clipH = g.getClipHeight();
       int stopIdx = text.length();
       for(int idx = 0; stopIdx != 0; --stopIdx)
       {
          short glyph;
          char ch = text.charAt(idx++);
          // Accent characters are remembered and drawn over the next glyph
          switch(ch)
          {
          case '¨':
             accent = diaeresisGlyph;
             break;
          case '`':
             accent = graveGlyph;
             break;
          case '^':
             accent = circumflexGlyph;
             break;
          case '´':
             accent = acuteGlyph;
             break;
          case '~':
             accent = tildeGlyph;
             break;
          default:
             glyph = glyphIndex[ch];
             g.setClip(clipX, clipY, clipW, clipH);
             g.clipRect(x, y + glyphMetrics[glyph + 4], glyphMetrics[glyph + 2], glyphMetrics[glyph + 3]);
             // Subtracting the glyph's source x and y shifts the full image so the glyph's cell
             // lands at (x, y + vertical offset).
             g.drawImage(this.image, x - glyphMetrics[glyph + 0], y + glyphMetrics[glyph + 4] - glyphMetrics[glyph + 1], 0);
             if(accent != 0)
             {
                // The accent is aligned to the right end of the base glyph's advance and placed at
                // its own vertical offset from y.
                int accentX = x + glyphMetrics[glyph + 5] - glyphMetrics[accent + 5];
                int accentY = y + glyphMetrics[accent + 4];
                g.setClip(clipX, clipY, clipW, clipH);
                g.clipRect(accentX, accentY, glyphMetrics[accent + 2], glyphMetrics[accent + 3]);
                g.drawImage(this.image, accentX - glyphMetrics[accent + 0], accentY - glyphMetrics[accent + 1], 0);
                accent = 0;
             }
             
             // Only base glyphs advance x, so an accent at the very end of the text is never
             // drawn.
             x += glyphMetrics[glyph + 5];
          }
          
       }

       g.setClip(clipX, clipY, clipW, clipH);
    }

    public Image image;
      public byte[] glyphMetrics;
      public short[] glyphIndex;
      public int acuteGlyph;
      public int diaeresisGlyph;
      public int graveGlyph;
      public int circumflexGlyph;
      public int tildeGlyph;
      public int lineHeight;
      
    public BitmapFont(String baseFileName)
    {
       // Any read failure is swallowed and leaves the later fields unset, for example a null
       // image.
       try
       {
          int imgsize = 0;
          // The stream holds one skipped byte, an int image length, the image bytes and a count
          // byte. After that, each glyph is a character code followed by its six metric bytes.
          DataInputStream data = new DataInputStream(this.getClass().getResourceAsStream(baseFileName));
          data.readByte();
          byte[] imgData = new byte[imgsize = data.readInt()];
          GameUtil.readFully(data, imgData, 0, imgsize);
          this.image = Image.createImage(imgData, 0, imgsize);
          // Glyph table: six bytes of metrics per glyph
          imgsize = (data.readByte() & 255) + 1;
          this.glyphMetrics = new byte[imgsize * 6];
          this.glyphIndex = new short[256];
          lineHeight = 0;

          for(int i = 0; i < imgsize; ++i)
          {
             int offset = i * 6;
             int idx = data.readByte() & 255;
             this.glyphMetrics[offset + 0] = data.readByte();
             this.glyphMetrics[offset + 1] = data.readByte();
             this.glyphMetrics[offset + 2] = data.readByte();
             this.glyphMetrics[offset + 3] = data.readByte();
             // lineHeight ends as the tallest glyph height; metrics are signed bytes, so every
             // value lies within -128 to 127.
             if(this.glyphMetrics[offset + 3] > lineHeight)
             {
                lineHeight = this.glyphMetrics[offset + 3];
             }

             this.glyphMetrics[offset + 4] = data.readByte();
             this.glyphMetrics[offset + 5] = data.readByte();
             // Offsets reach at most 255 * 6 = 1530, which fits in a short.
             this.glyphIndex[idx] = (short)offset;
          }

          data.close();
          // The accent glyph offsets are looked up by their Latin-1 codes, which are the same
          // characters drawText's switch recognizes.
          this.acuteGlyph = this.glyphIndex[180];
          this.diaeresisGlyph = this.glyphIndex[168];
          this.graveGlyph = this.glyphIndex[96];
          this.circumflexGlyph = this.glyphIndex[94];
          this.tildeGlyph = this.glyphIndex[126];
       }
       catch(Exception exception)
       {
       }

    }

 }
