import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font drawn from horizontal line runs; glyphs[i][0][0] is the advance width and
 * glyphs[i][1] holds (x, y, length) triples for charset character i.
 */
public final class LineFont
{
	/** The size. */
	private int size = 0;
	/**
	 * Must be set before any LineFont is constructed, since the constructor picks its data source
	 * from it.
	 */
	public static boolean useSystemFont = false;
	public static int orientation = 0;
	private int []  boldRanges = new int[200];
	private int boldCnt = 0;
	private boolean compact = false;
	public static Font systemFont = null;
	public static Graphics graphics = null;
	public byte [][][] glyphs;   //indexed by position in charset
	public String charset = null; 
	public int lineHeight = 0;
	private  static int 		scrWidth,scrHeight;
	private boolean highlightColor = false;
	private int colorText = 0, clr = 0, lastColor = 0;
	private String lastString = null;
	private static boolean isFontDecorate = false;
	private static int fontDecorate = 1;
	
	public static void setScreenSize(int scr_width,int scr_height)
	{
		scrWidth = scr_width;
		scrHeight = scr_height;
	}
	/**
	 * Instantiates a new font for game.
	 * @param size - the size
	 */
	public LineFont(int size)
	{
		if (!useSystemFont)
		{
			this.size = size;
			try
			{
				InputStream is = "".getClass().getResourceAsStream("/font"+size+".index");
				DataInputStream dis = new DataInputStream(is);
				charset = dis.readUTF();
				compact = dis.readBoolean();
				int maxChars = charset.length();
				glyphs = new byte[maxChars][][];
				lineHeight = dis.readByte();
					
				// Glyph data is read only when compact is false.
				if (!compact)
				{
					for (int i = 0; i < maxChars; i++)
					{
						byte width = dis.readByte();
						byte[][] g = new byte[2][];
						glyphs[i] = g;
						byte w[] = new byte[1];
						w[0] = width;
						g[0] = w;
						int length = dis.readByte();
						// readByte is signed, so 0xC8 reads as -56 and becomes 200 runs, i.e. 600
						// coordinate bytes.
						if (length < 0)
							length += 256;
						byte []coord = new byte[length*3];
						dis.read(coord);
						g[1] = coord;
					}
				}
				dis.close();
				is.close();
				System.gc();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
		}
		else
		{
			systemFont = Font.getDefaultFont();
			this.size = systemFont.getHeight();
			lineHeight = this.size;
		}
	}
	public final void beginHighlight(int c)
	{
		highlightColor = true;
		colorText = 0;
		clr = c;
		// Saved so characters outside bold ranges go back to the caller's color.
		lastColor = graphics.getColor();
	}
	public final void endHighlight()
	{
		highlightColor = false;
		colorText = 0;
	}
	public static void setGraphics(Graphics g)
	{
		graphics = g;
	}
	/**
	 * Draw string.
	 * @param outString - the out string
	 * @param x - the x
	 * @param y - the y
	 * @param justify - the justify
	 */
	public final void drawString(String outString,int x,int y,int justify)
	{
		if (outString == null)
			return;
		
		int len = 0;
		char c;
		int index;
		int width = stringWidth(outString);
		
		if (highlightColor)
		{
			if (lastString == null)
				highlightColor = false;
			else
			{
				int pos = 0;
				// Finds where this wrapped line begins inside the stripped text, so colorText
				// lines up with the bold ranges even after wrapText dropped spaces and '^'.
				if ((pos = lastString.indexOf(outString,colorText)) == -1)
				{
					highlightColor = false;
				}
				else
					colorText = pos;
			}
		}

		// horizontal anchor: HCENTER (1) or RIGHT (8)
        switch(justify&(Graphics.HCENTER|Graphics.LEFT|Graphics.RIGHT))
		{
		case Graphics.HCENTER:
			x -= width / 2;
			break;
		case Graphics.RIGHT:
			x -= width;
			break;
		case 0: case Graphics.LEFT: default:
			break;
		}
		// vertical anchor: VCENTER (2), BOTTOM (32) or BASELINE (64)
		switch(justify&(Graphics.VCENTER|Graphics.TOP|Graphics.BOTTOM|Graphics.BASELINE))
		{
		case Graphics.VCENTER:
			y -= lineHeight / 2;
			break;
		case Graphics.BOTTOM:
			y -= lineHeight;
			break;
		case Graphics.BASELINE:
			// Assumes the baseline sits 2 pixels above the bottom of the line.
			y -= lineHeight-2;
			break;
		default:
			break;
		}

		
		
		for (index = 0; index < outString.length(); index++)
		{
			c = outString.charAt(index);
			if (!useSystemFont && charset.indexOf(c+"") == -1)
				continue;

			len = charWidth(c);
			// Anchor 0 because the string's anchor has already moved x and y.
			drawChar(c, x, y,0);

			x += len;
		}
	}

	/**
	 * Draw char.
	 * @param ch - the ch
	 * @param x - the x
	 * @param y - the y
	 * @param justify - the justify
	 */
	private void drawChar(char ch,int x,int y,int justify)
	{
		int index = -1;
		if (!useSystemFont && (index = charset.indexOf(ch+"")) == -1)
		{
			return ;
		}
		
		if (highlightColor)
		{
			if (isBold(colorText))
				graphics.setColor(clr);
			else
				graphics.setColor(lastColor);
			// Advances once per drawn character, keeping step with the stripped-text index.
			colorText++;
		}
		
		int xcoord = 0, ycoord = 0;
		int width = charWidth(ch);

		// horizontal anchor: HCENTER (1) or RIGHT (8)
        switch(justify&(Graphics.HCENTER|Graphics.LEFT|Graphics.RIGHT))
		{
		case Graphics.HCENTER:
			x -= width / 2;
			break;
		case Graphics.RIGHT:
			x -= width;
		case 0: case Graphics.LEFT: default:
			break;
		}
		// vertical anchor: VCENTER (2), BOTTOM (32) or BASELINE (64)
		switch(justify&(Graphics.VCENTER|Graphics.TOP|Graphics.BOTTOM|Graphics.BASELINE))
		{
		case Graphics.VCENTER:
			y -= lineHeight / 2;
			break;
		case Graphics.BOTTOM:
			y -= lineHeight;
			break;
		case Graphics.BASELINE:
			y -= lineHeight-2;
			break;
		default:
			break;
		}
		

		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();

		if (useSystemFont)
		{
			graphics.drawChar(ch,x,y,justify);
			return;
		}
		else
		{
			byte[][] coordData = glyphs[index];
			// Each triple draws one horizontal run of length dlt starting at (xcoord, ycoord).
			for (int j = 0, max = coordData[1].length/3; j < max; j++)
			{
				xcoord = coordData[1][j*3];
				ycoord = coordData[1][j*3+1];
				int dlt = coordData[1][j*3+2]; 
				// The same extra pixel is added in charWidth, so advances match the wider runs.
				if(isFontDecorate)
					dlt += fontDecorate;

                int nx = 0,ny = 0,lx = 0,ly = 0;
				switch (orientation)
				{
				case 1:
				// turn fonts 90 degrees clockwise
				{
					// Glyph rows become columns; with y=10, lineHeight=16 and ycoord=3 the run
					// sits at x=23.
					nx = y + (lineHeight - ycoord);
					ny = x + xcoord;
					lx = nx;
					ly = ny + dlt;
					break;
				}
				case 3:
					// turn fonts 90 degrees the other way, measured from the far screen edges
				{
					// Mirrors about scrWidth and scrHeight, so setScreenSize must be called first.
					nx = (scrWidth) - (y + (lineHeight - ycoord));
					ny = (scrHeight) - (x + xcoord + dlt);
					lx = nx;
					ly = ny + dlt;
					break;
					
				}
				default:
				{
					nx = x+xcoord;
					ny = y+ycoord;
					lx = nx+dlt;
					ly = ny;

				}//default end
				}
				// Runs whose bounding box misses the clip rectangle are not drawn.
				if (clipX <= lx && clipY <= ly && clipX + clipWidth >= nx && clipY + clipHeight >= ny)
                graphics.drawLine(nx,ny,lx,ly);
			}
		}
		graphics.setClip(clipX,clipY,clipWidth,clipHeight);
	}

	private boolean isBold(int index)
	{
		// boldRanges holds [start, end) pairs, so boldCnt counts ints and boldCnt>>1 is the number
		// of pairs.
		for (int i = 0; i < boldCnt >> 1; i++)
		{
			if (boldRanges[i << 1] <= index && boldRanges[(i << 1) + 1] > index)
				return true;
		}
		return false;
	}
	
	/**
	 * String width.
	 * @param text - the text
	 * @return the int
	 */
	public final int stringWidth(String text)
	{
		int strWidth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			strWidth += charWidth(text.charAt(i));
		}
		return strWidth;
	}

	/**
	 * Char width.
	 * @param chr - the chr
	 * @return the int
	 */
	private int charWidth(char chr)
	{
		if (useSystemFont)
		{
			return systemFont.charWidth(chr);
		}
		else
		{
			int index = -1;
			if ((index = charset.indexOf(chr)) == -1)
			{
				// A character missing from charset is printed to the console and gets width 0.
				System.out.println(chr+":"+(int)chr);
				return 0;
			}
			if(isFontDecorate)
				return glyphs[index][0][0]+fontDecorate;
			else
		    return glyphs[index][0][0];
		}
	}

	/**
	 * Wrap.
	 * @param text - the text
	 * @param maxWidth - the max width
	 * @return the string[]
	 */
	public final String[] wrapText(String text,int maxWidth)
	{
		
			int width = 0, i = 0, end = 0;
			Vector lines = new Vector();
			// Tags are removed first so widths and bold indices refer to the visible text only.
			text = stripBoldTags(text);
			// Stores the stripped text that drawString later searches to align its lines.
			if (highlightColor)
			{
				lastString = text;
				highlightColor = false;
			}
			while (end < text.length())
			{
				// The new line starts where the last one ended.
				i = end;
				// Skip spaces immediately before word.
				while (text.charAt(i) == ' ')
				{
					i++;
					if (i >= text.length())
					{
						break;
					}
					// A ^ right after the spaces is skipped too.
					if (text.charAt(i) == '^')
					{
						i++;
					}
				}
				end = findBreak(text, i, maxWidth);
				// Still can't fit text on single line,
				// so hyphenate the word.
				String test = null;
				// findBreak gave back i, so the first word alone is too wide; it is split by
				// characters with a trailing hyphen, and temp keeps the last end that fit.
				if (end == i && end < text.length() && text.charAt(end) != '^')
				{
					int temp = i;
					while (end < text.length())
					{
						String candidate = text.substring(i, end) + "-";
						width = stringWidth(candidate);
						if (width > maxWidth)
						{
							break;
						}
						else
						{
							temp = end;
							end++;
							test = candidate;
						}
					}
					end = temp;
				}
				else
				{
					test = text.substring(i, end);
				}
				lines.addElement(test);
				// The '^' hard break is consumed so the next line does not start with it.
				if (end < text.length() && text.charAt(end) == '^')
				{
					end++;
				}
			}

			String result[] = new String[lines.size()];
			lines.copyInto(result);
			return result;
	}
	
	// Strips <b> tags from input String and records the bold ranges
	private String stripBoldTags(String input)
	{
		int t1 , t2;
		boldCnt = 0;String t = input;
		while( (t1 = t.indexOf("<b>")) != -1)
		{
			// Offsets are taken after removing the tag, so "a<b>bc<b/>d" gives "abcd" with range
			// [1,3). Each "<b>" needs a later "<b/>", and 200 slots allow 100 pairs.
			t = t.substring(0,t1)+t.substring(t1+3);
			boldRanges[boldCnt] = t1;
			highlightColor = true;
			boldCnt++;
			t2 = t.indexOf("<b/>");
			t = t.substring(0,t2)+t.substring(t2+4);
			boldRanges[boldCnt] = t2;
			boldCnt++;
		}
		return t;
	}

	/**
	 * Find break.
	 * @param text - the text
	 * @param pos - the pos
	 * @param maxWidth - the max width
	 * @return the int
	 */
	private int findBreak(String text, int pos, int maxWidth)
	{
		int hard = pos, soft = 0;
		hard = text.indexOf('^', pos);
		soft = text.indexOf(' ', pos);
		if (hard != -1 && (hard < soft || soft == -1))
		{
			// There is a hard break and it comes first
			// so choose this.
			return hard;
		}
		else
		{
			// No hard break or soft break comes first.
			int end = pos;
			// If there is a soft break
			// consider it if it forms part of line.
			if (soft != -1)
			{
				// Strictly narrower than maxWidth; returning pos signals the first word does not
				// fit.
				while (stringWidth(text.substring(pos, soft)) < maxWidth)
				{
					end = soft;
					// There are no more breaks left.
					if (soft == hard || soft == text.length())
					{
						break;
					}
					else
					{
						soft = text.indexOf(' ', soft + 1);
						if (hard != -1 && (hard < soft || soft == -1))
						{
							soft = hard;
						}
						else if (soft == -1)
						{
							// The end of the text counts as the final break candidate.
							soft = text.length();
						}
					}
				}
			}
			else
			{
				//For last break or if there is no soft break
				//then there is no choice but this.
				end = text.length();
				if (stringWidth(text.substring(pos, end)) > maxWidth)
					return pos;
			}
				
			return end;
		}
	}
	
	public final void skipColorChars(int count)
	{
		// Pre-increment: count 2 advances colorText by 3.
		colorText += ++count;
	}
	public static void setExtraSpacing(boolean newFontDecorate)
	{
		isFontDecorate = newFontDecorate;
	}
}
