/**
 * Holds a mutable pair of short coordinates; the int constructor narrows each value by a cast, so
 * out-of-range ints wrap around.
 */
public final class ShortPoint {
    public short x;
    public short y;

    public ShortPoint() {
        this.x = 0;
        this.y = 0;
    }

    public ShortPoint(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public ShortPoint(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    public ShortPoint(ShortPoint pt) {
        this.x = pt.x;
        this.y = pt.y;
    }
}
