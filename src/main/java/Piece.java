/**
 * A rectangle: a card's clip within its image strip, or the bounds of a pile's sprites.
 */
public final class Piece {
    public short left, top, width, height;

    public Piece(short left, short top, short width, short height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Piece(Piece other) {
        this(other.left, other.top, other.width, other.height);
    }
}
