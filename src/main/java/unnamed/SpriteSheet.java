package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads a packed sprite file whose images are stored as raw PNG pieces, wrapped here into full PNG
 * streams before decoding.
 */
public final class SpriteSheet
{
	// Animation frames data
	//
	public FrameData [] frames;
	
	// PNG data stream
	//
	private byte [] buffer;
	private int pos;
	
	// CRC-32 table
	//
	private static int [] crcTable = new int [256];
	
	/**
	 * Builds the standard table-driven CRC-32 used by PNG, one entry per byte value with the
	 * reflected polynomial.
	 */
	static
	{
		for (int b = 0; b < 256; b++)
		{
			int c = b;
			int k = 8;
			while (--k >= 0)
			{
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c >>>= 1;
			}
			crcTable [b] = c;
		}
	}
	
	/**
	 * CRC-32 computation
	 */
	private final int crc (int offset, int len)
	{
		// Starts from all ones and inverts at the end, as PNG's CRC requires; bytes are masked to
		// 0..255 before indexing.
		int c = -1;
		while (--len >= 0)
		{
			c = crcTable [(c ^ buffer [offset++]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}

	/**
	 * Writes big-endian, the byte order PNG uses for lengths, sizes and CRCs.
	 */
	private final void writeInt (int offset, int v)
	{
		buffer [offset  ] = (byte)(v >>> 24);
		buffer [offset+1] = (byte)(v >>> 16);
		buffer [offset+2] = (byte)(v >>> 8);
		buffer [offset+3] = (byte)v;
	}
	
	/**
	 * Expects the chunk data already placed at pos+8; writes length, tag and CRC around it and
	 * moves pos past the whole chunk (12 bytes of framing plus data).
	 */
	private void writeChunk (String id, int size)
	{
		// Insert chunk length
		//
		writeInt (pos, size);
		// The chunk CRC includes the tag, and spans from 'tag' to the end of the chunk data
		//
		System.arraycopy (id.getBytes(), 0, buffer, pos+4, 4);
		// The CRC covers tag and data (size+4 bytes) and is stored right after the data.
		writeInt (pos+size+8, crc (pos+4, size+4));
		pos += size+12;
	}
	
	private Image createImage (int w, int h, byte [] cmPalette, int cmFrame, DataInputStream dis, int size)
	{
		// Reuse an existing buffer (if present, avoid to allocate a new one)
		//
		boolean ownBuffer = false;
		// A shared buffer set by load is reused across frames; only a buffer allocated here is
		// dropped afterwards.
		if (buffer == null)
		{
			ownBuffer = true;
			buffer = new byte [10 * 1024];
			pos = 0;
		}
		// Compose PNG header
		//
		writeInt (0, 0x89504e47); // 0x89,'P','N','G'
		writeInt (4, 0x0d0a1a0a); // 0x0d,0x0a,0x1a,0x0a
		
		// Chunks follow the 8-byte PNG signature.
		pos = 8;
		
		// [IHDR]
		writeInt (pos+8, w);
		writeInt (pos+12, h);
		// Bit depth 8, colour type 3 (indexed), then default compression, filter and interlace.
		buffer [pos+16] = 8;
		buffer [pos+17] = 3;
		buffer [pos+18] = 0;
		buffer [pos+19] = 0;
		buffer [pos+20] = 0;
		writeChunk ("IHDR", 13);
		
		// [PLTE]
		System.arraycopy (cmPalette, 0, buffer, pos+8, cmPalette.length);
		writeChunk ("PLTE", cmPalette.length);

		// [tRNS]
		if (cmFrame != -1)
		{
			// Every palette entry below cmFrame is opaque and entry cmFrame is fully transparent;
			// entries after it default to opaque in PNG.
			int i;
			for (i = 0; i < cmFrame; i++)
				buffer [pos+8 + i] = (byte)255;
			buffer [pos+8 + i] = 0;
			writeChunk ("tRNS", cmFrame + 1);
		}
		
		// [IDAT]
		//
		if ((pos+size+24) > buffer.length)
		{
			// Resize buffer,
			// preserving PNG header
			//
			byte [] oldBuffer = buffer;
			// Size covers the header written so far, the pixel data and 24 bytes for the IDAT and
			// IEND framing (12 each).
			buffer = new byte [pos+size+24];
			System.arraycopy (oldBuffer, 0, buffer, 0, pos);
			System.gc();
		}

		try
		{
			// Read failures are swallowed, so the image is built from whatever bytes were already
			// in the buffer.
			GameUtil.readFully (dis, buffer, pos+8, size);
		}
		catch (IOException e)
		{
		}
		
		writeChunk ("IDAT", size);
		
		// [IEND]
		writeChunk ("IEND", 0);
		
		// Create Image (completely built), and free the buffer if allocated here
		//
		
		Image r = Image.createImage (buffer, 0, pos);
		if (ownBuffer)
		{
			buffer = null;
			System.gc();
		}
		return r;
	}
	
	public final SpriteSheet load (String path) throws IOException
	{
		return load (path, null, -1, -1);
	}
	
	public final SpriteSheet load (String path, int first, int last) throws IOException
	{
		return load (path, null, first, last);
	}
	
	/**
	 * first and last select frames by id; -1 for first keeps all frames.
	 */
	public final SpriteSheet load (String path, String externalPalettePath, int first, int last) throws IOException
	{
		InputStream is;
		pos = 0;
		buffer = new byte [10 * 1024];
		// Open the data stream
		//
		if ((is = getClass().getResourceAsStream (path)) != null)
		{
			DataInputStream dis = new DataInputStream (is);
			// [Header]
			//
			int headerSize = dis.readByte();
			int numPalettes = dis.readByte();
			int numFrames = dis.readShort();
			int numFrameLists = dis.readByte();
			
			// The header holds at least 4 bytes; extra bytes are skipped for forward compatibility
			// of the format.
			if (headerSize > 4)
				dis.skipBytes (headerSize-4);
		
			// Read animation frames
			//
			frames = new FrameData [numFrames];
			short [] twin = new short [numFrames];
			byte [][] cmPalettes = null;
			short [] cmPflags = null;
			// Read palette(s)
			//
			if (externalPalettePath == null)
			{
				// Internal palette(s)
				//
				cmPalettes = new byte [numPalettes] [];
				cmPflags = new short [numPalettes];
				for (int p = 0; p < numPalettes; p++)
				{
					// A stored count byte n means n+1 colours, 3 bytes each, so 0 gives 1 colour
					// and 255 gives 256.
					cmPalettes [p] = new byte [(1 + (0xff & dis.readByte())) * 3];
					GameUtil.readFully (dis, cmPalettes [p], 0, cmPalettes [p].length);
					cmPflags [p] = dis.readShort();
				}							
			}
			else
			{
				// Skip internal palette(s)
				//
				for (int p = 0; p < numPalettes; p++)
					dis.skipBytes (2 + (1 + (0xff & dis.readByte())) * 3);
				cmPalettes = new byte [1] [];
				cmPflags = new short [1];
				// External palette
				//
				InputStream ps;
				if ((ps = getClass().getResourceAsStream (externalPalettePath)) != null)
				{			
					DataInputStream dps = new DataInputStream (ps);
					cmPflags [0] = dps.readShort();
					// In an external palette a count of 0 means 256 colours, unlike the internal
					// form.
					int numColors = 0xff & dps.readByte();
					if (numColors == 0)
						numColors = 256;
					cmPalettes [0] = new byte [numColors * 3];
					GameUtil.readFully (dps, cmPalettes [0], 0, cmPalettes [0].length);
					dps.close();				
				}
			}
			// Build frames
			//
			int nf = 0;
			for (int f = 0; f < numFrames; f++)
			{
				FrameData frame = new FrameData();
				frame.id = dis.readShort();
				frame.anchorX = dis.readShort();
				frame.anchorY = dis.readShort();
				// Indexed by nf, not f, so twin stays aligned with the kept frames stored in
				// frames.
				twin [nf] = dis.readShort();
				// Color map (palette) index
				//
				int cm = dis.readByte();
				if (externalPalettePath != null)
					cm = 0;
				// Extract (only the requested) frames
				//
				boolean keep = first == -1 || (frame.id >= first && frame.id <= last);
				// Frame with its own image, or a part of another frame's image
				//
				if ((frame.shared = (twin [nf] != -1)) == false)
				{
					frame.sourceY = 0;
					frame.sourceX = 0;
					frame.width = dis.readShort();
					frame.height = dis.readShort();
					int size = dis.readInt();
					// Create PNG image
					//
					if (keep)
						frame.sheet = createImage (frame.width, frame.height, cmPalettes [cm], cmPflags [cm], dis, size);
					else
						dis.skipBytes (size);
				}
				else
				{
					frame.sourceX = dis.readShort();
					frame.sourceY = dis.readShort();
					frame.width = dis.readShort();
					frame.height = dis.readShort();
				}
				// Read frame lists
				//
				if (keep)
				{
					frame.frameLists = new short [numFrameLists] [];
					for (int l = 0; l < numFrameLists; l++)
					{
						int n;
						if ((n = dis.readByte()) > 0)
						{
							// Each list entry holds four shorts.
							short [] list = new short [n << 2];
							int p = 0;
							for (; n > 0; n--)
							{
								list [p  ] = dis.readShort();
								list [p+1] = dis.readShort();
								list [p+2] = dis.readShort();
								list [p+3] = dis.readShort();
								p += 4;
							}
							frame.frameLists [l] = list;
						}
					}
				}
				else
				{
					// Skip frame lists
					//
					for (int l = 0; l < numFrameLists; l++)
						dis.skipBytes (dis.readByte()*8);									
				}
				// Skip trailing frame data
				//
				dis.readByte();
				{
					dis.skipBytes (dis.readByte());
				}
				// Keep this animation frame
				//
				if (keep)
					frames [nf++] = frame;
			}

		// Resize output, if required
		//
			
		if (first != -1)
		{
			// With a frame range, the array is trimmed to the frames actually kept.
			FrameData [] oframes = new FrameData [nf];
			System.arraycopy (frames, 0, oframes, 0, nf);
			frames = oframes;
		}
			
		// Resolve the images of shared frames

		for (int f = frames.length-1; f >= 0; f--)
			if ((frames [f] != null) && (twin [f] != -1))
			{
				// indexOf returns -1 when no frame matches, which would throw here.
				FrameData owner = frames [indexOf (twin [f])];
				frames [f].sheet = owner.sheet;
			}
			
		dis.close();
		}
		buffer = null;
		System.gc();
		return this;
	}

	public final void unload()
	{
		if (frames != null)
		{
			for (int f = frames.length-1; f >= 0; f--)
			{
				frames [f].sheet = null;
				if (frames [f].frameLists != null)
				{
					for (int l = frames [f].frameLists.length-1; l >= 0; l--)
						frames [f].frameLists [l] = null;
					frames [f].frameLists = null;
				}
			}
			frames = null;
		}
	}

	private int indexOf (int id)
	{
		// Matches on the frame id; returns -1 if absent.
		int f = frames.length-1;
		for (; f >= 0; f--)
		{
			if (frames [f].id == id)
				break;
		}
		return f;
	}
	
	public final void draw (Graphics g, int frame, int x, int y, int flags)
	{
		// Flags: bit 0 mirrors horizontally, bit 1 mirrors vertically
		//
		if ((frame < 0) || (frame >= frames.length))
			return;
		FrameData f = frames [frame];
		int manipulation = 0;
		// Without a flip the frame is offset by its anchor; with a flip the anchor is measured
		// from the opposite edge.
		if ((flags & 1) == 0)
			x -= f.anchorX;
		else
		{
			x -= (f.width-f.anchorX-1);
			manipulation = DirectGraphics.FLIP_HORIZONTAL;
		}
		if ((flags & 2) == 0)
			y -= f.anchorY;
		else
		{
			y -= (f.height-f.anchorY-1);
			manipulation |= DirectGraphics.FLIP_VERTICAL;
		}
		if (f.shared)
		{
			// Clip animation frame
			//
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			g.clipRect (x, y, f.width, f.height);
			// Shift the shared image so the frame's area falls into the clip
			//
			int dx;
			// When flipped horizontally the source column is mirrored within the shared image's
			// width, and when flipped vertically the source row within its height.
			if ((flags & 1) == 0)
				dx = x - f.sourceX;
			else
				dx = x - (f.sheet.getWidth() - (f.sourceX + f.width));
			int dy;
			if ((flags & 2) == 0)
				dy = y - f.sourceY;
			else
				dy = y - (f.sheet.getHeight() - (f.sourceY + f.height));
			// Plain Graphics is used when no flip is needed.
			if (flags != 0)
				DirectUtils.getDirectGraphics (g).drawImage (f.sheet, dx, dy, 0, manipulation);
			else
				g.drawImage (f.sheet, dx, dy, 0);
			// Restore clip-rect
			//
			g.setClip (clipX, clipY, clipW, clipH);
			return;
		}
		if (flags != 0)
		{
			DirectUtils.getDirectGraphics (g).drawImage (f.sheet, x, y, 0, manipulation);
			return;
		}
		g.drawImage (f.sheet, x, y, 0);
	}
}
