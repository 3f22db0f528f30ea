import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stack of card indices into a Card array, with -1 for none. index links run from head toward
 * tail and pile links run back toward head.
 */
final class LinkedIndexList
{
	private byte head = -1, tail = -1, ownerTag;
	
	public LinkedIndexList()
	{
		super();
	}

	/**
	 * Copies only the ends and the tag, so both lists then refer to the same nodes.
	 */
	public final void copyFrom(final LinkedIndexList ly)
	{
		head = ly.head;
		tail = ly.tail;
		ownerTag = ly.ownerTag;
	}
	
	/**
	 * Reads three bytes in the order writeTo writes them: head, tail, ownerTag.
	 */
	public final void readFrom(final DataInputStream stream) throws IOException
	{
		this.head = stream.readByte();
		this.tail = stream.readByte();
		this.ownerTag = stream.readByte();
	}
	
	public final void writeTo(final DataOutputStream stream) throws IOException
	{
		stream.writeByte(this.head);
		stream.writeByte(this.tail);
		stream.writeByte(this.ownerTag);
	}

	final byte getHead()
	{
		return head;
	}
	
	final byte getTail()
	{
		return tail;
	}

	/**
	 * Pops the head card and returns its index. Returns -1 when the list is empty or only one end
	 * is set.
	 */
	final byte removeHead( final Card [] p)
	{
		byte id;
		Card lp;
		if (head == -1 && tail == -1) // end of pile
			return -1;
		else if ((head == -1 && tail != -1) || (head != -1 && tail == -1)) return -1; // something wrong
		else
		{
			if (this.head == this.tail) // only one card in the pile
			{
				id = head;
				lp = p[head];
				tail = -1;
				head = -1;

				// remove tag of target or clean a target for further update
				lp.index = -1;
				lp.pile = -1;	
				lp.target = -1;
				return id;
			}
			else // more than one card in the pile
			{
				id = head;
				p[head].target = -1;
				head = p[head].index;
				// the new first card has no predecessor
				p[head].pile = -1;
				return id;
			}
		}
	}
	
	/**
	 * Detaches up to seq[0] cards from the head. Gives back the count taken in seq[0], the deepest
	 * card taken in head[0] and the former head in tail[0]. With A→B→C and seq[0]=2 the result is
	 * 2, B, A, and C is left.
	 */
	final void detachRun( final Card [] p, final byte [] seq, final byte [] head, final byte [] tail)
	{
		byte len = seq[0], end = 0, start = 0;
		if ( isEmpty() || len <= 0 )
		{
			len = 0;
			start = -1;
			end = -1;
		}
		else
		{
			if (this.head == this.tail) // only one card in the pile
			{
				len = 1;
				start = this.tail;
				end = this.head;
				p[this.head].target = -1;
				this.head = -1;
				this.tail = -1;
			}
			else // more than one card in the pile
			{
				for (end = start = this.head, p[end].target = -1, len = 1; len < seq[0] && start !=
				this.tail; len++)
				{
					start = p[start].index;
					p[start].target = -1;
				}
				this.head = p[start].index;
				if (this.head == -1) this.tail = -1;
				else p[this.head].pile = -1;
				p[end].pile = -1;
				p[start].index = -1; // detach the run from the rest of the pile
			}
		}
		seq[0] = len;
		head[0] = start;
		tail[0] = end;
	}
	
	/**
	 * Pushes the card and tags it, but does nothing if only one end is set.
	 */
	final void append( final Card [] p, final byte inputIndex)
	{
		Card lp = p[inputIndex];
		if (tail == -1 && head == -1) // If there is no head and tail
		{
			tail = inputIndex;
			head = inputIndex;
			lp.pile = -1;
			lp.index = -1;
			lp.target = ownerTag;
		}
		else if (tail != -1 && head != -1) // if the list is not empty
		{
			lp.index = head;
			
			p[head].pile = inputIndex;
			head = inputIndex;
			
			lp.pile = -1;
			lp.target = ownerTag;
		}
	}

	/**
	 * Pushes a run so that init sits next to the old head and tail becomes the new head. tail must
	 * be reachable from init through pile links.
	 */
	final void spliceRun(final Card [] p, final byte init, final byte tail)
	{
		if (isEmpty())
		{
			p[init].index = -1;
			this.tail = init;
		}
		else
		{
			p[init].index = head;
			p[head].pile = init;
		}
		// tag every card of the run from init to tail with this list's owner
		byte end = init;
		for (p[end].target = ownerTag; end != tail;
				p[end = p[end].pile].target = ownerTag);
		p[tail].pile = -1;
		head = tail;
	}
	
	final LinkCursor tailIterator(final Card [] p)
	{
		return new LinkCursor(p, tail);
	}

	final CardCursor headIterator(final Card [] p)
	{
		return new CardCursor(p, head);
	}

	/**
	 * Returns the smaller of index and the list length.
	 */
	final byte positionOf( final Card [] p, final byte index)
	{
		byte n;
		n = 0;
		// no header means empty list
		for (byte start = this.head; start != -1 && n != index; start = p[start].index)
			n++;
		return n;
	}
	
	final boolean isEmpty()
	{
		if (head == -1) return true;
		else
			return false;
	}
	
	final void clear()
	{
		head = -1;
		tail = -1;
	}

	final void setEnds( final byte tail, final byte head)
	{
		this.tail = tail;
		this.head = head;
	}

	final void setTail( final byte index)
	{
		this.tail = index;
	}

	final void setHead( final byte index)
	{
		this.head = index;
	}

	final void setOwnerTag( final byte owner)
	{
		this.ownerTag = owner;
	}
}
