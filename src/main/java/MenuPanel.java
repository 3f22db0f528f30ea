/*
 * Draws a centred dialog box with a title, an optional help grid and a list of selectable items,
 * and turns navigation commands into item codes. The constructor sizes the box from the title
 * alone. addItem and setHelp add content, and layout must run afterwards: it builds the item
 * TextBlock and recomputes height, top and possibly width. handleCommand and render both depend on
 * that item text. Commands 0 and 1 move the highlight, command 4 returns the selected item's code,
 * and anything else returns -1.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class MenuPanel
{
	private TextLabel title = null;
	private TextBlock itemText = null;
	private TextGrid helpText = null;
	private Vector items = null;
	private short top = 0;
	private short left = 0;
	private short width = 0;
	private short height = 0;
	private short padding = 0;
	private byte selectedIndex = 0;
	private int flags;
	private int alignFlags;

	private MenuPanel() {
	}


	public MenuPanel(final String title, final short width, final int flags, final int alignFlags, final boolean fitTitle) {
		this.alignFlags = alignFlags;
		this.flags = flags;

		final Font font;
		// Padding is half the font height. With a 16-pixel font, padding is 8 and the title is
		// given the requested width minus 16.
		final short fontHeight = (short)((font = Font.getFont(64, 0, 8)).getHeight());
		this.padding = (short)(fontHeight >> 1);
		this.title = new TextLabel(title, (short)(width - fontHeight), font, flags);
		this.height = (short)(3 * this.padding + this.title.getTextHeight());
		// Centres the box vertically from this first height. layout recomputes both height and top
		// once content has been added.
		this.top = (short)(GameMIDlet.screenHeight - this.height >> 1);

		if (fitTitle) {
			// Fits the box to the title, leaving half a font height on either side.
			this.width = (short)(this.title.getTextWidth() + fontHeight);
		} else {
			this.width = width;
		}

		this.left = (short)(GameMIDlet.screenWidth - this.width >> 1);
	}

	final public void addItem(final int code, final String label) {
		if (this.items == null) {
			this.items = new Vector();
		}
		this.items.addElement(new IndexedName(code, label));
	}

	final public int handleCommand(final int n) {
		switch (n) {
			case 0:
				if (this.items != null) {
					// Adding size minus one before the modulo moves up with wrap-around: with 3
					// items, index 0 becomes 2. itemText must already exist, so layout has to run
					// after the last addItem.
					this.selectedIndex = (byte)((this.selectedIndex + this.items.size() - 1) % this.items.size());
					this.itemText.setHighlightLine(this.selectedIndex);
				}
				break;

			case 1:
				if (this.items != null) {
					this.selectedIndex = (byte)((this.selectedIndex + 1) % this.items.size());
					this.itemText.setHighlightLine(this.selectedIndex);
				}
				break;

			case 4:
				if (this.items != null) {
					return ((IndexedName)this.items.elementAt(this.selectedIndex)).code;
				}
				break;
		}

		return -1;
	}

	final public void render(final Graphics g) {
		g.setColor(0xFF00007F);
		g.fillRect(this.left, this.top, this.width, this.height);
		g.setColor(0xFFffffff);
		g.drawRect(this.left, this.top, this.width, this.height);
		g.setColor(0xFFffffff);
		
		final short x;
		// With flag 0x4, the left edge of a centred title is passed; otherwise the screen centre
		// is passed.
		if ((this.flags & 0x4) != 0) {
			x = (short)(GameMIDlet.screenWidth - this.title.getTextWidth() >> 1);
		} else {
			x = (short)(GameMIDlet.screenWidth >> 1);
		}
		
		this.title.draw(g, x, (short)(this.top + this.padding));
		
		if (this.helpText != null) {
			// Help sits two paddings plus the title height below the top, inset one padding on
			// each side.
			this.helpText.paint(g, (short)(this.left + this.padding), (short)(this.top + 2 * this.padding + this.title.getTextHeight()), (short)(this.width - 2 * this.padding));
		}

		if (this.itemText != null) {
			this.itemText.paint(g);
		}
	}
	
	final public void layout() {
		final Font font;
		final short fontHeight = (short)((font = Font.getFont(64, 0, 8)).getHeight());
		final short height = this.title.getTextHeight();
		short helpHeight = 0;
		
		if( this.helpText != null ) {
			helpHeight = (short)(this.padding + this.helpText.getHeight());
		}
		
		// Height is the title, one font height (two paddings) and the help block; each item then
		// adds one font height, plus one padding for the list. Example: title 16, font 16, no help
		// and 3 items gives 32 + 8 + 48 = 88.
		this.height = (short)(height + fontHeight + helpHeight);
		if (this.items != null) {
			this.height = (short)(this.height + this.padding + fontHeight * this.items.size());
		}
		this.top = (short)(GameMIDlet.screenHeight - this.height >> 1);
		final short itemsTop = (short)(this.top + 2 * this.padding + height + helpHeight);
		
		if (this.items != null) {
			short x;
			if ((this.alignFlags & 0x4) != 0) {
				x = (short)(this.left + this.padding);
			} else {
				x = (short)(GameMIDlet.screenWidth >> 1);
			}
			this.itemText = new TextBlock(itemsTop, x, 1, font, (byte)0);

			final Enumeration en = this.items.elements();
			while (en.hasMoreElements()) {
				final IndexedName indexedName = (IndexedName)en.nextElement();
				this.itemText.addLine(indexedName.name);
			}
			
			final short itemsWidth;
			// When the widest item plus a font height does not fit, the box widens and is
			// recentred. Left-aligned items then follow the new left edge.
			if ((itemsWidth = (short)(this.itemText.getMaxWidth() + fontHeight)) > this.width) {
				this.width = itemsWidth;
				this.left = (short)(GameMIDlet.screenWidth - this.width >> 1);
				if ((this.alignFlags & 0x4) != 0) {
					this.itemText.setX((short)(this.left + this.padding));
				}
			}
		}
	}
	
	final public void clear() {
		// Releases only the drawable parts. The items, the selection and the geometry are kept.
		this.title = null;
		this.itemText = null;
		this.helpText = null;
	}
	
	final public void setHelp(final byte[] array, final byte[] array2, final String[][] array3, final byte b) {
		final Font font = Font.getFont(64, 0, 8);
		this.helpText = new TextGrid(font, array, array2, array3, b);
	}
}
