/*
 * Keeps a list of strings in one font and draws them one font height apart from (x, y), filling a
 * coloured bar behind the highlighted line. addLine tracks the widest string, which paint uses to
 * size the bar and MenuPanel uses to size its box. Alignment flags are masked on the way in, and
 * the stored flags always include 0x10.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TextBlock
{
	private short y;
	private short x;
	private int flags;
	private byte highlightLine;
	private Vector lines;
	private Font font;
	private short maxWidth;

	private TextBlock() {
	}


	public TextBlock(final short y, final short x, final int alignFlags, final Font font, final byte highlightLine) {
		this.y = y;
		this.x = x;
		// setFont throws on a null font before the line list is created.
		this.setAlignment(alignFlags);
		this.setFont(font);
		this.setHighlightLine(highlightLine);
		this.maxWidth = 0;
		this.lines = new Vector();
	}

	final public void setX(final short x) {
		this.x = x;
	}


	final public void paint(final Graphics g) {
		byte index = 0;
		short lineY = this.y;
		final short h = (short)this.font.getHeight();

		g.setFont(this.font);

		final Enumeration elements = this.lines.elements();
		while (elements.hasMoreElements()) {
			if ( index == this.highlightLine) {
				g.setColor(0xFF7F7F00);
				// With flag 0x1, x is the centre, so the bar starts half the widest width to its
				// left: x 120 and maxWidth 80 fill 80 to 160. With 0x4, x is the left edge. With
				// neither flag, no bar is drawn.
				if ((this.flags & 0x1) != 0x0)
				{
					g.fillRect(this.x - (this.maxWidth >> 1), lineY, this.maxWidth, h);
				} else if ((this.flags & 0x4) != 0x0) {
					g.fillRect(this.x, lineY, this.maxWidth, h);
				}
				// Highlighted text is drawn in black over the bar, and other lines in white.
				g.setColor(0xff000000);
			} else {
				g.setColor(0xffffffff);
			}
			
			g.drawString((String)elements.nextElement(), this.x, lineY, this.flags);
			lineY += h;
			++index;
		}
	}

	final public void setHighlightLine(final byte highlightLine) {
		this.highlightLine = highlightLine;
	}

	final public void addLine(final String s) {
		this.lines.addElement(s);
		final short stringWidth;
		// maxWidth only ever grows, so it holds the widest line added so far.
		if ((stringWidth = (short)(this.font.stringWidth(s))) > this.maxWidth) {
			this.maxWidth = stringWidth;
		}
	}


	final public void setFont(final Font font) {
		if (font == null) {
			throw new IllegalArgumentException("ParagraphText.setFont( Font font ) called with font == null");
		}
		this.font = font;
	}

	final public void setAlignment(final int n) {
		// Keeps bits 0x1, 0x4 and 0x8 of n and adds 0x10. For example, 1 becomes 0x11, which are
		// the HCENTER and TOP anchors of MIDP Graphics.
		this.flags = (0xd & n | 0x10);
	}


	final public short getMaxWidth() {
		return this.maxWidth;
	}
}
