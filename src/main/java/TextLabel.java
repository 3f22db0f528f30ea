import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// MULTI-PURPOSE TEXT STRING TO MULTIPLE LINES
public final class TextLabel {

    private Font font;
    private int alignment;
    private short wrapWidth;
    private short maxLineWidth;
    private short totalHeight;
    private String text;
    private String[] lines;
    private boolean layoutDirty;

    {
        font = null;
        // Graphics.TOP. The default anchors each line at its top edge.
        alignment = 16;
        wrapWidth = -1;
        text = "";
        layoutDirty = true;
    }

    private TextLabel() {
    }

    // Constructor: text, wrap width, font, alignment
    public TextLabel(final String text, final short wrapWidth, final Font font, final int alignment) {
        this.text = text;
        // A null font throws here, so a label never holds a null font after construction.
        this.setFont(font);
        this.wrapWidth = wrapWidth;
        this.setAlignment(alignment);
    }

    // Sets the Font object to use for rendering.
    public final void setFont(final Font font) {
        if (font == null) {
            throw new IllegalArgumentException("ParagraphText.setFont( Font font ) called with font == null");
        } else if (font != this.font) {
            this.font = font;
            // Only a different Font object forces the lines to be rebuilt.
            this.layoutDirty = true;
        }
    }

    // Sets the text alignment within this component's bounds.
    public final void setAlignment(final int alignment) {
        // 13 keeps only LEFT, HCENTER and RIGHT. TOP is forced so that draw can step y down by the
        // font height.
        this.alignment = 16 | (13 & alignment);
    }

    // Total height of all lines
    public final short getTextHeight() {
        if (this.layoutDirty) this.layoutLines();
        return this.totalHeight;
    }

    // Finds the actual maximum line length
    public final short getTextWidth() {
        if (this.layoutDirty) this.layoutLines();
        return this.maxLineWidth;
    }

    // Draws the lines one below another, starting at (x, y)
    public final void draw(final Graphics g, final short x, final short y) {
        short currentY = y;
        if (this.layoutDirty) this.layoutLines();
        g.setFont(this.font);
        for (int lineIndex = 0; lineIndex < this.lines.length; ++lineIndex) {
            g.drawString(this.lines[lineIndex], x, currentY, this.alignment);
            currentY += this.font.getHeight();
        }
    }

    // Creates the internal array of lines, measures them, and establishes the maximum width
    private void layoutLines() {
        this.lines = MenuView.wrapText(this.text, this.wrapWidth, this.font);
        this.maxLineWidth = 0;
        for (int i = 0; i < this.lines.length; ++i) {
            final short lineWidth;
            if ((lineWidth = (short) this.font.stringWidth(this.lines[i])) > this.maxLineWidth)
                this.maxLineWidth = lineWidth;
        }
        // For example, 3 lines at a 14 px font height give 42.
        this.totalHeight = (short) (this.font.getHeight() * this.lines.length);
        this.layoutDirty = false;
    }
}
