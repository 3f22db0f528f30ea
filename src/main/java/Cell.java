/**
 * Pairs a byte state, starting at 0, with the Piece it holds.
 */
public final class Cell {
	public	byte	state = 0;
	public	Piece	content;
}
