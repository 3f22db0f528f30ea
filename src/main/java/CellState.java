/**
 * Fields are package-private and start at 0, 0 and false.
 */
public final class CellState {
    byte startRow;

    byte startCol;

    boolean showAll;
}
