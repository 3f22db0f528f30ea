/**
 * Walks a chain of card indices: each call returns the current index and moves on to that card's
 * pile field, until -1 ends the chain.
 */
final class LinkCursor {
	private byte current;
	private byte next;
	private Card[] cards;
	
	public LinkCursor(final Card[] cards, final byte current) {
		this.cards = cards;
		this.current = current;
	}
	
	final public byte nextIndex() {
		if (this.current == -1) {
			return -1;
		}
		this.next = this.current;
		this.current = this.cards[this.current].pile;
		return this.next;
	}
}
