/*
 * Plays game 2 inside the running MIDlet: the class starts the host once, then each ordered test
 * lays out a board with Host.arrange, plays moves through key presses and checks piles, score and
 * play state. All tests share one MIDlet and run by their Order values, so each starts from the
 * screen the last one left; test 6 runs in the easy-mode game that test 5 starts. Every card move
 * goes through move, which places the cursor by setting dragPile and presses fire twice with
 * pauses between.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Game 2: free cells 1-4, home piles 5-8, cascades 9-16. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FreeCellTest {

    @BeforeAll
    static void start() {
        // Runs once for the class; later tests rely on the main menu being reached here.
        Host.startToMainMenu();
    }

    @Test
    @Order(1)
    void allCardsAreDealtFaceUpOverTheEightCascades() {
        // playGame waits for play state 4 and for every queued image to load, so the deal is
        // complete before any pile is counted.
        assertTrue(Host.playGame(2) instanceof SolitaireGame);
        for (int c = 0; c < 8; c++) {
            // Cascades are piles 9 to 16: c = 0..3 hold 7 cards and c = 4..7 hold 6, so 4 × 7 + 4
            // × 6 = 52.
            assertEquals(c < 4 ? 7 : 6, Host.size(9 + c));
            assertFalse(Host.pile(9 + c).contains("-"));
        }
        // Pile 0, the free cells and the home piles all start empty.
        for (int p = 0; p < 9; p++) assertEquals(0, Host.size(p));
    }

    @Test
    @Order(2)
    void aRunLongerThanTheFreeCellsAllowIsRefused() {
        // Free cells 1-4 are full and every cascade holds cards, so nothing leaves room to carry a
        // run.
        Host.arrange("", "2C", "3C", "4C", "5C", "", "", "", "", "9C", "KD 8H 7S 6H", "KS", "KH", "QS", "QH", "JS", "5S JD");
        final SolitaireGame scene = (SolitaireGame) Host.scene();
        // A legal one-card move, JD onto QS, so the move limit is recomputed for this board before
        // it is read.
        move(16, 13);
        assertEquals("QS JD", Host.pile(13));
        assertEquals(1, scene.state.maxMoveSize, "no free cell, no empty cascade");
        // The run 8H 7S 6H is three cards against a limit of 1, so neither pile changes.
        move(10, 9);
        assertEquals("9C", Host.pile(9));
        assertEquals("KD 8H 7S 6H", Host.pile(10));

        // Free cell 4 and cascades 14 and 15 are now empty.
        Host.arrange("", "2C", "3C", "4C", "", "", "", "", "", "9C", "KD 8H 7S 6H", "KS", "KH", "QS", "", "", "5S JD");
        move(16, 13);
        assertEquals(4, scene.state.maxMoveSize, "(1 free cell + 1) x 2 ^ (2 empty cascades - 1)");
        // Three cards are within the limit of 4, and a red 8 goes on the black 9.
        move(10, 9);
        assertEquals("9C 8H 7S 6H", Host.pile(9));
    }

    @Test
    @Order(3)
    void cardsGoingHomeScoreTheirRankPlusOneDoubledAndAKingFifteenDoubled() {
        // AH lies on top of cascade 10, so any move lets the automatic play take it home.
        Host.arrange("", "", "", "", "", "", "", "", "", "9C", "2D AH", "QS", "KH", "QD", "QH", "JS", "5S JD");
        final SolitaireGame scene = (SolitaireGame) Host.scene();
        final int before = scene.getScore();
        move(16, 11);
        assertEquals("AH", Host.pile(6), "played home automatically");
        // An ace has rank 0: (0 + 1) × 2 = 2 points.
        assertEquals(before + 2, scene.getScore());
        // Onto home pile 5 a king gives 15 × 2 = 30; onto free cell 1 it gives nothing.
        assertEquals(30, scene.scoreCard(Host.card("KS"), (byte) 11, (byte) 5, true));
        assertEquals(0, scene.scoreCard(Host.card("KS"), (byte) 11, (byte) 1, true));
    }

    @Test
    @Order(4)
    void movingACardBackAndForthThreeTimesOpensTheStuckPrompt() {
        // Two round trips of 9D between cascade 16 and free cell 1 make the game enter state 6 by
        // itself.
        Host.arrange("", "", "", "", "", "", "", "", "", "9C", "KD", "KS", "KH", "QS", "QH", "JS", "TS 9D");
        move(16, 1);
        move(1, 16);
        move(16, 1);
        move(1, 16);
        Host.waitFor(() -> Host.play().getState() == 6);
        // Two downs and fire pick the third row of the prompt.
        Host.keys("885");
        assertEquals(4, Host.play().getState(), "stop asking");
        assertFalse(Host.scene().ready);
    }

    @Test
    @Order(5)
    void easyModeLiftsTheRunLimit() {
        // From the main menu, one down and fire open the options (level 6).
        Host.toMainMenu();
        Host.keys("85");
        assertEquals(6, Dice.getLevel());
        Host.select(ResourceManager.getString(12) + " [" + ResourceManager.getString(18) + "]");
        // Right on the highlighted option sets option 12 to 1.
        Host.key('6');
        assertEquals(1, Dice.getValue(12));
        Host.command(Host.command("command2"));
        Host.waitFor(() -> Dice.getLevel() == 1);
        // The game restarts after the option change: the in-game menu (level 24) picks row string
        // 29, and the wait lasts until a new deal is on screen.
        Host.playGame(2);
        Host.command(Host.command("command2"));
        Host.waitFor(() -> Dice.getLevel() == 24);
        Host.select(ResourceManager.getString(29));
        Host.key('5');
        Host.waitFor(() -> Dice.mode == 1 && Host.play().getState() == 4 && Host.size(0) == 0 && Host.size(9) > 0);
        Host.pause(300);
        Host.arrange("", "2C", "3C", "4C", "5C", "", "", "", "", "9C", "KD 8H 7S 6H", "KS", "KH", "QS", "QH", "JS", "5S JD");
        move(10, 9);
        assertEquals("9C 8H 7S 6H", Host.pile(9));
        // With option 12 on, the same king move scores 15, half the 30 of test 3.
        assertEquals(15, ((SolitaireGame) Host.scene()).scoreCard(Host.card("KS"), (byte) 11, (byte) 5, true));
    }

    @Test
    @Order(6)
    void aGameWithNoMoveLeftEndsAndShowsTheHighScores() {
        // Kings fill the free cells and only black queens, jacks, tens and nines remain, so no
        // card can go anywhere.
        Host.arrange("", "KS", "KH", "KC", "KD", "", "", "", "", "QS", "QC", "JS", "JC", "TS", "TC", "9S", "9C");
        Host.waitFor(() -> Host.play().getState() == 8);
        assertTrue(Host.scene().getTitle().startsWith(ResourceManager.getString(79)));
        // Fire on the end panel moves to state 9.
        Host.key('5');
        assertEquals(9, Host.play().getState());
    }

    /** Picks up pile from with the cursor and drops it on pile to (fire keys 750 ms apart). */
    private static void move(int from, int to) {
        // Reads the scene once; the same object gets both cursor positions.
        final CardGame scene = Host.scene();
        // Waits past the 750 ms that must separate fire presses.
        Host.pause(800);
        // Setting dragPile places the cursor straight on the pile, with no arrow keys.
        scene.dragPile = (byte) from;
        Host.key('5');
        scene.dragPile = (byte) to;
        Host.pause(800);
        Host.key('5');
    }
}
