/**
 * Global static tallies of moves, undos and hints, each starting at zero.
 */
final class GameCounters {
    public static int moveCount;
    public static int undoCount;
    public static int hintCount;
}
