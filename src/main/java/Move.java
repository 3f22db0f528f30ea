/*
 * Describes one move of cards between two piles and gives it a fixed four-field binary form, a
 * copy operation and a test for whether one move undoes another.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Move {
    public byte fromPile;
    public byte toPile;
    public byte count;
    public boolean faceUp;

    // Default move: no piles, zero count, face up
    public Move() {
        // A pile index of -1 stands for no pile.
        this((byte) -1, (byte) -1, (byte) 0, true);
    }

    // Full constructor
    public Move(final byte fromPile, final byte toPile, final byte count, final boolean faceUp) {
        this.fromPile = fromPile;
        this.toPile = toPile;
        this.count = count;
        this.faceUp = faceUp;
    }

    public final void copyFrom(final Move other) {
        this.fromPile = other.fromPile;
        this.toPile = other.toPile;
        this.count = other.count;
        this.faceUp = other.faceUp;
    }

    /**
     * Fields are read in the order writeTo writes them, one byte each, so the two methods must
     * change together.
     */
    public final void readFrom(final DataInputStream in) throws IOException {
        this.fromPile = in.readByte();
        this.toPile = in.readByte();
        this.count = in.readByte();
        this.faceUp = in.readBoolean();
    }

    public final void writeTo(final DataOutputStream out) throws IOException {
        out.writeByte(this.fromPile);
        out.writeByte(this.toPile);
        out.writeByte(this.count);
        out.writeBoolean(this.faceUp);
    }

    // True if this move swaps from/to with the same count
    public final boolean isReverseOf(final Move other) {
        // faceUp is not compared. Example: 3 cards from pile 6 to 9 is the reverse of 3 cards from
        // pile 9 to 6, whatever either flag is.
        if (this.fromPile == other.toPile
                && this.toPile == other.fromPile
                && this.count == other.count) {
            return true;
        } else {
            return false;
        }
    }

    public final String toString() {
        return "Move " + this.count + " from pile " + this.fromPile + " to pile " + this.toPile + ", face " + this.faceUp;
    }
}
