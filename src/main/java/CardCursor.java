// Forward/backward iteration over linked cards
final class CardCursor {
    /**
     * index links to the next card and pile to the previous one. -1 ends the chain either way.
     */
    private byte nextIndex;
    private byte currentIndex;
    private boolean atEnd;
    private Card[] cards;

    // Constructor: cards array and starting index
    public CardCursor(final Card[] cards, final byte start) {
        this.cards = cards;
        this.nextIndex = start;
        this.currentIndex = -1;
        this.atEnd = false;
    }

    // Advances forward. Returns current index, or -1 at end.
    public final byte next() {
        if (this.nextIndex == -1) {
            this.atEnd = true;
            return -1;
        } else {
            this.currentIndex = this.nextIndex;
            final byte next = this.cards[this.nextIndex].index;
            this.nextIndex = next;
            return this.currentIndex;
        }
    }

    // Retreats backward. Returns current index, or -1 at end.
    public final byte previous() {
        // After next() reaches the end, the first previous() returns the last card again without
        // moving.
        if (this.atEnd) {
            this.atEnd = false;
            return this.currentIndex;
        } else if (this.currentIndex == -1) {
            return -1;
        } else {
            // A following next() will return this same card again.
            this.nextIndex = this.currentIndex;
            final byte pile = this.cards[this.currentIndex].pile;
            this.currentIndex = pile;
            return pile;
        }
    }
}
