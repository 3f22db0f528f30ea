public final class ShortPoint {
    public short posX;
    public short posY;

    public ShortPoint() {
        this.posX = 0;
        this.posY = 0;
    }

    public ShortPoint(short x, short y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The casts narrow, so ints outside the short range wrap around.
     */
    public ShortPoint(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
    }

    public ShortPoint(ShortPoint pt) {
        this.posX = pt.posX;
        this.posY = pt.posY;
    }
}
