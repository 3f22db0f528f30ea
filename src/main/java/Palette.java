/**
 * Grades of a card landing on a foundation: ranks below 9, 9 to 11, and the king.
 */
public final class Palette {
    public static final int low = 1;
    public static final int mid = 2;
    public static final int high = 3;
}
