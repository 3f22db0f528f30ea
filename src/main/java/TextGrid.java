/*
 * Draws a table of strings column by column, one font line per row, and can highlight one row with
 * a filled bar. Setters that change geometry mark the grid dirty, and getHeight and paint
 * recompute the column count and the height lazily before they use them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text grid renderer: draws columns of strings row by row and can highlight
 * a single row across all columns.
 */
public final class TextGrid {

    private short height;
    private byte[] xOffsets;
    private byte[] alignments;
    private String[][] cells;

    // The row to highlight
    private byte selectedRow = -1;
    private boolean dirty = true;

    private int columnCount;
    private Font font;

    private TextGrid() {
    }


    /**
     * @param xOffsets   column x positions in sixteenths of the grid width
     * @param alignments column alignments: 0 = left, 1 = centre, 2 = right
     * @param cells         cells[row][col] is a String
     */
    public TextGrid(Font font, byte[] xOffsets, byte[] alignments, String[][] cells, byte selectedRow) {
        setXOffsets(xOffsets);
        setAlignments(alignments);
        setCells(cells);
        setFont(font);
        setSelectedRow(selectedRow);

    }

    public final void setFont(Font font) {
        if (font != this.font) {
            this.font = font;
            dirty = true;

        }
    }

    /**
     * Highlighting does not change the layout, so the grid is not marked dirty here.
     */
    public final void setSelectedRow(byte selectedRow) {
        this.selectedRow = selectedRow;
    }

    public final void setXOffsets(byte[] offsets) {
        this.xOffsets = offsets;
        dirty = true;
    }

    public final void setAlignments(byte[] alignments) {
        this.alignments = alignments;
        dirty = true;
    }

    public final void setCells(String[][] cells) {
        this.cells = cells;
        dirty = true;
    }

    private void layout() {
        // Clamps the column count to the shortest of xOffsets, alignments and every row, so paint
        // never indexes past any of these arrays; the height is the number of rows times the font
        // height.
        this.columnCount = xOffsets.length;
        if (alignments.length < columnCount) columnCount = alignments.length;
        for (int r = 0; r < cells.length; r++)
            if (cells[r].length < columnCount)
                columnCount = cells[r].length;


        height = (short) (cells.length * font.getHeight());
        dirty = false;
    }

    public final short getHeight() {
        if (dirty) layout();
        return height;
    }

    public final void paint(Graphics g, short x, short y, short width) {
        if (dirty) layout();
        int anchor;
        g.setFont(font);
        short rowHeight = (short) font.getHeight();

        // The highlighted row is filled white, and its text is later drawn in 0x00007F because
        // setColor ignores the top byte; all other rows are drawn in white.
        if (selectedRow >= 0 && selectedRow < cells.length) {
            g.setColor(0xFFFFFFFF);
            g.fillRect(x, y + rowHeight * selectedRow, width, rowHeight);
        }

        for (int col = 0; col < columnCount; col++) {
            // Offsets are in sixteenths of the width: a width of 240 with offset 8 gives x + (240
            // * 8 >> 4) = x + 120.
            int yi = y, xi = x + (width * xOffsets[col] >> 4);
            // An alignment outside 0 to 2 leaves the anchor as TOP alone.
            anchor = Graphics.TOP;

            // 0 = left, 1 = centre, 2 = right
            switch (alignments[col]) {
                case 0:
                    anchor = Graphics.LEFT | Graphics.TOP;
                    break;
                case 1:
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;
                case 2:
                    anchor = Graphics.RIGHT | Graphics.TOP;
                    break;
            }

            for (int row = 0; row < cells.length; row++) {
                if (row == selectedRow) {
                    g.setColor(0xFF00007F);
                } else {
                    g.setColor(0xFFFFFFFF);
                }
                g.drawString(cells[row][col], xi, yi, anchor);
                yi += rowHeight;
            }
        }

    }

}
