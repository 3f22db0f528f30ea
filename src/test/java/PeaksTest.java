/*
 * Tests game 3, a peaks layout of 28 slots over a stock and a waste, by arranging piles through
 * Host and driving the game with key presses. The tests run in their declared order and share one
 * running scene. The first test starts game 3 once after the main menu is reached, and each later
 * test rearranges that same game's piles. The last two tests depend on that order: clearing the
 * board deals the next one, and a dead position ends the game.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Game 3: pile 0 the stock, pile 1 the waste, slot s on pile 2 + s (slots 18-27 the bottom row). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PeaksTest {

    @BeforeAll
    static void start() {
        Host.startToMainMenu();
    }

    @Test
    @Order(1)
    void theBoardIsDealtWithTheBottomRowFaceUp() {
        assertTrue(Host.playGame(3) instanceof Solitaire);
        for (int s = 0; s < 28; s++) {
            assertEquals(1, Host.size(2 + s));
            // Every slot holds one card; slots 0 to 17 begin face down, marked by a leading "-",
            // and only the bottom row from slot 18 on is face up.
            assertEquals(s < 18, Host.pile(2 + s).startsWith("-"), "slot " + s);
        }
        assertEquals(1, Host.size(1));
        // 28 slots, 1 waste card and 23 stock cards make up the 52-card deal.
        assertEquals(23, Host.size(0));
        // The difficulty starts at 1 and rises to 2 when the peaks are cleared, as the fourth test
        // checks.
        assertEquals(1, Host.scene().state.difficulty);
        // on a screen wide enough for the widest column gaps the rows still interlock
        final Solitaire wide = new Solitaire();
        wide.state = Host.scene().state;
        // A second Solitaire shares the running state and is laid out for a 240 by 320 screen, so
        // the width check works on known slot positions.
        wide.startGame(Host.play(), (short) 240, (short) 320);
        // Slot 9 must sit exactly halfway between slots 18 and 19, so it overlaps both cards that
        // cover it.
        assertEquals((wide.slots[19].x - wide.slots[18].x) / 2, wide.slots[9].x - wide.slots[18].x);
    }

    @Test
    @Order(2)
    void cardsOneRankAwayPlayInRunsAndFreedCardsTurnUp() {
        // slot 9 (pile 11) lies under slots 18 and 19 (piles 20 and 21)
        Host.arrange("-KC -QC", "5S", "", "", "", "", "", "", "", "", "", "-7C", "", "", "", "", "", "", "", "",
                "4H", "3D", "9S", "2C");
        final CardGame scene = Host.scene();
        final int before = scene.getScore();
        // Slot 20 is pile 22; 9S is not one rank from 5S, so the waste keeps 5S.
        play(22);
        assertEquals("5S", Host.pile(1), "9S is not next to 5S");
        // 4H goes onto 5S; key '9' then asks for a hint.
        play(20);
        Host.key('9');
        assertEquals(21, scene.hoverPile, "the hint shows 3D");
        assertEquals("-7C", Host.pile(11), "still covered by 3D");
        play(21);
        assertEquals("7C", Host.pile(11));
        // 2C follows 3D; each card in a run scores its place in the run, so a run of three adds 1
        // + 2 + 3.
        play(23);
        assertEquals(before + 1 + 2 + 3, scene.getScore(), "a run of three on board 1");
        assertEquals(3, scene.state.score, "the best run");
        // Key '#' takes back the last play: 2C returns to its slot and its 3 points are removed,
        // leaving before + 3.
        Host.key('#');
        assertEquals("2C", Host.pile(23));
        assertEquals(before + 3, scene.getScore());
        // Key '1' turns a stock card, so QC becomes the top of the waste.
        Host.key('1');
        assertEquals("QC", Host.pile(1).substring(Host.pile(1).length() - 2));
        play(23);
        assertEquals(before + 3, scene.getScore(), "2C is not next to QC");
    }

    @Test
    @Order(3)
    void theCursorMovesBetweenPlayableSlotsAndTheStock() {
        Host.arrange("-KC -QC", "5S", "", "", "", "", "", "", "", "", "", "-7C", "", "", "", "", "", "", "", "",
                "4H", "", "9S", "2C");
        final CardGame scene = Host.scene();
        // dragPile serves as the keyboard cursor; the arrow keys move it only between piles that
        // can be played.
        scene.dragPile = 20;
        Host.key('6');
        assertEquals(22, scene.dragPile, "slot 19 is empty, slot 20 is next to the right");
        Host.key('8');
        assertEquals(0, scene.dragPile);
        Host.key('2');
        assertEquals(22, scene.dragPile);
        Host.key('4');
        assertEquals(20, scene.dragPile);
    }

    @Test
    @Order(4)
    void clearingThePeaksDealsTheNextBoardAndKeepsTheScore() {
        // Only slot 18 holds a card, so playing 4H clears every slot.
        Host.arrange("-KC -QC", "5S", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "4H");
        final CardGame scene = Host.scene();
        final int before = scene.getScore();
        play(20);
        assertEquals(2, scene.state.difficulty);
        assertEquals(23, Host.size(0));
        for (int s = 0; s < 28; s++) assertEquals(1, Host.size(2 + s));
        assertEquals(before + 1, scene.getScore());
    }

    @Test
    @Order(5)
    void aLostGameLeadsToTheHighScores() {
        // With the stock empty and 9H not next to 5S, no move is left.
        Host.arrange("", "5S", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "9H");
        Host.waitFor(() -> Host.play().getState() == 8);
        assertTrue(Host.scene().getTitle().startsWith(ResourceManager.getString(79)));
        Host.key('5');
        assertEquals(9, Host.play().getState());
    }

    /** Fires on a pile, 750 ms after the last fire so that it is no double press. */
    private static void play(int pile) {
        // 800 ms is longer than the 750 ms window, so consecutive calls are never taken as a
        // double press.
        Host.pause(800);
        Host.scene().dragPile = (byte) pile;
        Host.key('5');
    }
}
