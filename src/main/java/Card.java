import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Class representing logic for card. */
final public class Card {

    public boolean active;

    public byte pile;
    /** Index in the pile */
    public byte index;

    /* index in target pile */
    public byte target;

    public Card() {
        reset(true);
    }

    public final void copyFrom(Card c) {
        this.active = c.active;
        this.pile = c.pile;
        this.index = c.index;
        this.target = c.target;
    }

    public final void reset(boolean face) {
        this.active = face;
        // -1 marks pile, index and target as not placed.
        pile = -1;
        index = -1;
        target = -1;
    }

    public final void read(DataInputStream in) throws IOException {
        active = in.readBoolean();
        pile = in.readByte();
        index = in.readByte();
        target = in.readByte();
    }

    /**
     * Four bytes in the order read expects.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeBoolean(active);
        out.writeByte(pile);
        out.writeByte(index);
        out.writeByte(target);
    }

    /** is the card black (suit 0 or 2) */
    public static final boolean isBlack(byte card) {
        byte type = suitOf(card);
        if ((type == 0) || (type == 2)) {
            return true;
        }
        return false;
    }

    /** is the card red (suit 1 or 3) */
    public static final boolean isRed(byte card) {
        byte type = suitOf(card);
        if ((type == 1) || (type == 3)) {
            return true;
        }
        return false;
    }

    /** is the card alternate color */
    public static final boolean isAlternate(byte card) {
        boolean red = isRed(card);
        boolean even = (rankOf(card) % 2) == 0;
        // True for a red even rank or a black odd rank, so consecutive ranks of alternating colour
        // all give the same result.
        return (red && even) || (!red && !even);
    }

    /** return the rank of card: 0-12 */
    public static final byte rankOf(byte card) {
        // Card values run 0-51; a negative byte gives a negative rank and suit and matches neither
        // colour.
        return (byte) (card % 13);
    }

    /** return the suit of card: 0-3 */
    public static final byte suitOf(byte card) {
        return (byte) (card / 13);
    }

    public static final byte makeCard(byte num, byte suit) {
        // For example, makeCard(0, 2) = 26, which has rank 0 and suit 2.
        return (byte) (suit * 13 + num);
    }
} // Card
