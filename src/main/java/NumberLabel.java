import javax.microedition.lcdui.Graphics;

/**
 * A single integer display that is placed with an explicit anchor point.
 */
public final class NumberLabel {
    private int value = 0;
    private int x = 0;
    private int y = 0;


    /**
     * Stores the integer shown by paint()
     */
    public final void setValue(int value) {
        this.value = value;
    }

    /**
     * Copies the anchor point the number is drawn at
     */
    public final void setPosition(ShortPoint positionBottomLeft) {
        // Only the coordinates are kept, not the point object.
        this.x = positionBottomLeft.x;
        this.y = positionBottomLeft.y;
    }


    /**
     * Draws the integer in white, horizontally centred above the anchor point
     */
    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        // HCENTER | BOTTOM makes (x, y) the bottom centre of the text, so the digits sit above the
        // anchor.
        g.drawString(Integer.toString(value), x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

}
