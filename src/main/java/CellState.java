/**
 * Holds a cell's row and column indexes as bytes and a marked flag.
 */
public final class CellState {
    byte rowIndex;

    byte colIndex;

    boolean isMarked;
}
