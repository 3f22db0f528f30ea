/**
 * Holds a move's kind, count and index as public fields.
 */
public final class PlayMove {
	public byte kind;
	public int count;
	public int index;
}
