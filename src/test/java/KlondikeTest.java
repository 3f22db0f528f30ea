/*
 * Plays games 0 and 1 through the running MIDlet as a player would, laying out boards with
 * Host.arrange and checking piles, scores, play states and menus. Pile 0 is the stock, 1 the
 * waste, 2-5 the spade, heart, club and diamond foundations, and 6-12 the tableau. The tests share
 * one MIDlet and run by their Order values, so state carries over: test 7 ends on a fresh deal,
 * test 8 stores the draw-three board in drawThreeBoard and test 9 checks that game 0 comes back
 * with it after a game of draw one.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Games 0 (draw three) and 1 (draw one), started from the main menu as a player does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KlondikeTest {
    /**
     * Board of game 0 after test 8's draw; test 9 compares game 0 against it after leaving and
     * re-entering.
     */
    static String[] drawThreeBoard;

    @BeforeAll
    static void start() {
        Host.startToMainMenu();
    }

    @Test
    @Order(1)
    void drawThreeDealsTheTableauAndDealsThreeFromTheStock() {
        // Game 0 builds a StartScene, game 1 a PlayScene.
        final CardGame scene = Host.playGame(0);
        assertTrue(scene instanceof StartScene);
        for (int k = 0; k < 7; k++) {
            // Tableau pile 6 + k holds k + 1 cards.
            assertEquals(k + 1, Host.size(6 + k));
            // Each face-down card adds one "-": for k = 2, "-AS -2S 3S" splits into "", "AS ", "2S
            // 3S", giving 3 − 1 = 2; split keeps the leading empty part.
            assertEquals(k, Host.pile(6 + k).split("-").length - 1, "face-down cards of pile " + (6 + k));
        }
        // 52 − 28 tableau cards = 24.
        assertEquals(24, Host.size(0));
        Host.key('1');
        // Key 1 draws three: 24 − 3 = 21.
        assertEquals(21, Host.size(0));
        int dealt = 0;
        for (int p = 1; p < 13; p++) dealt += Host.size(p);
        // Piles 1-12 hold the 28 tableau cards plus the 3 drawn: 31.
        assertEquals(31, dealt);
    }

    @Test
    @Order(2)
    void cardsGoOneRankLowerInTheOtherColourAndUpBySuitOnTheirOwnFoundation() {
        // Stock of three face-down clubs, AS home on pile 2, tableau 6-11 as given and pile 12
        // empty.
        Host.arrange("-2C -3C -4C", "", "AS", "", "", "", "-KC 7S", "-9D 6H 5S", "6S", "2S", "AH", "KD", "");
        final StartScene scene = (StartScene) Host.scene();
        // countMovable gives the number of cards a move would carry, 0 when the move is not
        // allowed.
        assertEquals(2, scene.countMovable((byte) 7, (byte) 6), "the run 6H 5S onto 7S");
        assertEquals(0, scene.countMovable((byte) 8, (byte) 6), "black 6 onto black 7");
        assertEquals(1, scene.countMovable((byte) 9, (byte) 2), "2S onto AS");
        assertEquals(0, scene.countMovable((byte) 10, (byte) 2), "AH onto the spades");
        assertEquals(1, scene.countMovable((byte) 10, (byte) 3), "AH onto the empty hearts pile");
        assertEquals(0, scene.countMovable((byte) 10, (byte) 4), "AH onto the clubs pile");
        assertEquals(1, scene.countMovable((byte) 11, (byte) 12), "a king into an empty column");
        assertEquals(0, scene.countMovable((byte) 8, (byte) 12), "a six into an empty column");
        // From the stock to the waste the count comes back negative: three cards drawn.
        assertEquals(-3, scene.countMovable((byte) 0, (byte) 1), "three from the stock");
        // A card onto its foundation scores +10; one taken off a foundation onto the tableau
        // scores −10.
        assertEquals(10, scene.scoreCard(Host.card("AH"), (byte) 10, (byte) 3, true));
        assertEquals(-10, scene.scoreCard(Host.card("AS"), (byte) 2, (byte) 11, true));
    }

    @Test
    @Order(3)
    void aPickedUpCardDropsOnItsTargetIsUndoneAndTheHintShowsTheMove() {
        Host.arrange("-2C -3C -4C", "", "", "", "", "", "-KC 7S", "-9D 6H", "QD");
        final CardGame scene = Host.scene();
        scene.dragPile = 7;
        // Fire on pile 7 picks it up and records it in selectedPile.
        Host.key('5');
        assertEquals(7, scene.selectedPile);
        // Left moves the cursor one pile, 7 to 6.
        Host.key('4');
        assertEquals(6, scene.dragPile);
        Host.key('5');
        assertEquals("-KC 7S 6H", Host.pile(6));
        // 6H lands on 7S and leaves 9D on top of pile 7.
        assertEquals("9D", Host.pile(7), "the uncovered card turns face up");
        // Undo restores both the move and the turned card.
        Host.key('#');
        assertEquals("-KC 7S", Host.pile(6));
        assertEquals("-9D 6H", Host.pile(7));
        Host.key('1');
        // The stock top is 4C, drawn first, so the waste reads 4C 3C 2C from bottom to top.
        assertEquals("4C 3C 2C", Host.pile(1));
        // Key 9 shows the hint: the cursor on pile 7 over pile 6, the 6H onto 7S move.
        Host.key('9');
        assertEquals(7, scene.dragPile);
        assertEquals(6, scene.hoverPile);
    }

    @Test
    @Order(4)
    void automaticMovesPlayAcesHomeAndTurnTheCardBelowWithTenPoints() {
        Host.arrange("-2C -3C -4C -5C", "", "", "", "", "", "-9D AH", "QS");
        final int before = Host.scene().getScore();
        // A draw triggers the automatic moves: AH goes to the heart foundation and the 9D below it
        // turns up.
        Host.key('1');
        assertEquals("AH", Host.pile(3));
        assertEquals("9D", Host.pile(6));
        // The two automatic steps give 10 points together.
        assertEquals(before + 10, Host.scene().getScore());
    }

    @Test
    @Order(5)
    void takingACardOffAFoundationCostsTenPoints() {
        Host.arrange("-2C", "", "", "AH 2H", "", "", "-KC 3S");
        final CardGame scene = Host.scene();
        final int before = scene.getScore();
        scene.dragPile = 3;
        Host.key('5');
        scene.dragPile = 6;
        // Waits so the second fire counts as a new press.
        Host.pause(800);
        Host.key('5');
        // 2H leaves the heart foundation onto the black 3.
        assertEquals("-KC 3S 2H", Host.pile(6));
        assertEquals(before - 10, scene.getScore());
    }

    @Test
    @Order(6)
    void turningTheDeckTwiceWithNothingPlayedOpensTheStuckPrompt() {
        Host.arrange("-2C -3C -4C", "", "", "", "", "", "KS");
        // One king and a three-card stock: draws and turns of the waste go through the deck twice
        // with nothing played.
        Host.keys("1111");
        Host.waitFor(() -> Host.play().getState() == 6);
        // One down and fire pick the second prompt row.
        Host.keys("85");
        assertEquals(4, Host.play().getState(), "continue");
        Host.pause(700);
        // After 700 ms the game is still in state 4, so the prompt did not come straight back.
        assertEquals(4, Host.play().getState(), "not asked again at once");
    }

    @Test
    @Order(7)
    void aWonGameShowsItsPanelThenTheHighScoresThenPlaysAgain() {
        // Every card but KD is home and KD sits alone on pile 6.
        Host.arrange("", "", "AS 2S 3S 4S 5S 6S 7S 8S 9S TS JS QS KS", "AH 2H 3H 4H 5H 6H 7H 8H 9H TH JH QH KH",
                "AC 2C 3C 4C 5C 6C 7C 8C 9C TC JC QC KC", "AD 2D 3D 4D 5D 6D 7D 8D 9D TD JD QD", "KD");
        final CardGame scene = Host.scene();
        final int score = scene.getScore() + 10;
        final int[] highScores = ((Sol4p) Host.midlet).options.highScores[0];
        // Fills high-score slots 0-8 with 9000 down to 1000.
        for (int i = 0; i < 9; i++) highScores[i] = 9000 - 1000 * i;
        scene.dragPile = 6;
        Host.key('5');
        // Up moves the cursor from pile 6 to pile 5, the diamond foundation.
        Host.key('2');
        assertEquals(5, scene.dragPile);
        Host.key('5');
        Host.waitFor(() -> Host.play().getState() == 8);
        // A won game shows a panel titled with string 80; a lost one (FreeCellTest) uses string
        // 79.
        assertTrue(scene.getTitle().startsWith(ResourceManager.getString(80)));
        Host.key('5');
        assertEquals(9, Host.play().getState());
        // The final score, 10 more than before the last move, is written to slot 9.
        assertEquals(score, highScores[9]);
        final Object table = Host.field(Host.field(Host.play(), PlayState.class, "menu"), MenuPanel.class, "helpText");
        // Cell 0 of row 2 of the help table is "10", and row 2 is highlighted.
        assertEquals("10", ((String[][]) Host.field(table, TextGrid.class, "cells"))[2][0], "ranks 8 to 10");
        assertEquals((byte) 2, Host.field(table, TextGrid.class, "selectedRow"));
        Host.key('5');
        // Fire again deals a new game with a full stock of 24.
        Host.waitFor(() -> Host.play().getState() == 4 && Host.size(0) == 24);
    }

    @Test
    @Order(8)
    void backOpensTheInGameMenuAndResumeReturnsToTheSameBoard() {
        // Draws once so the stored board holds a waste.
        Host.key('1');
        drawThreeBoard = board();
        Host.command(Host.command("command2"));
        // Back opens the in-game menu, level 24 in menu mode.
        Host.waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 24);
        assertEquals(ResourceManager.getString(28), Host.menuRows()[0]);
        assertEquals(6, java.util.Arrays.stream(Host.menuRows()).filter(r -> r != null).count(),
                "resume, restart, the two help items of game 0, the peaks help, main menu");
        // Fire on row 0 (string 28) returns to play.
        Host.key('5');
        Host.waitFor(() -> Dice.mode == 1 && Host.play().getState() == 4);
        // Resuming changes no pile.
        assertArrayEquals(drawThreeBoard, board());
    }

    @Test
    @Order(9)
    void drawOneStartsAtMinus52AndScoresFiveACardThenGameZeroContinues() {
        Host.toMainMenu();
        final CardGame scene = Host.playGame(1);
        assertTrue(scene instanceof PlayScene);
        // Draw one opens at −52 points.
        assertEquals(-52, scene.getScore());
        Host.key('1');
        // Draw one takes a single card: 24 − 1 = 23.
        assertEquals(23, Host.size(0));
        Host.arrange("-2C -3C", "", "", "", "", "", "-9D AH", "QS");
        final int before = scene.getScore();
        Host.key('1');
        assertEquals("AH", Host.pile(3));
        // In draw one the ace going home and the turned card give 5, half of draw three's 10.
        assertEquals(before + 5, scene.getScore());

        Host.toMainMenu();
        assertTrue(Host.playGame(0) instanceof StartScene);
        // Game 0 keeps its own board through a game of draw one.
        assertArrayEquals(drawThreeBoard, board());
    }

    @Test
    @Order(10)
    void theDealSwapsTheRedTopsThatTheDrawsChoose() {
        // The stock starts with 3S then 4S at its bottom, then every other card in suit and rank
        // order except the seven red tops.
        final StringBuilder stock = new StringBuilder("3S 4S");
        final String tops = "2H 3H 4H 5H 6H 7H 8H";
        for (int c = 0; c < 52; c++) {
            final String name = "" + "A23456789TJQK".charAt(c % 13) + "SHCD".charAt(c / 13);
            if (!tops.contains(name) && !name.equals("3S") && !name.equals("4S")) stock.append(' ').append(name);
        }
        // Six commas leave piles 1-5 empty, so 2H lands on pile 6 and 8H on pile 12.
        final String[] piles = ("" + stock + ",,,,,," + tops.replace(' ', ',')).split(",");
        Host.arrange(piles);
        final StartScene scene = (StartScene) Host.scene();
        // Holds the scene's monitor while redealing, as Host.arrange does.
        synchronized (scene) {
            scene.resetPiles();
        }
        // 3S (card 2) draws 2 of 7: the third red top; 4S (card 3) draws 3 of the six left
        assertEquals("3S", Host.pile(8));
        // 4S sits on pile 10, 3S on pile 8, and 2H stays on pile 6.
        assertEquals("4S", Host.pile(10));
        assertEquals("2H", Host.pile(6));
    }

    @Test
    @Order(11)
    void aGameMenuLeftByItsLastRowOpensTheShorterPeaksGameMenuOnARowThatActs() {
        Host.toMainMenu();
        // Game 3 is entered from the main menu, then back opens its in-game menu.
        Host.playGame(3);
        Host.command(Host.command("command2"));
        Host.waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 24);
        // The highlight opens on the row with string 28, and fire on it resumes play.
        assertEquals(ResourceManager.getString(28), Host.menuRows()[Dice.selected]);
        Host.key('5');
        Host.waitFor(() -> Dice.mode == 1 && Host.play().getState() == 4);
    }

    /**
     * Copies the 13 Klondike piles as strings, for whole-board comparisons.
     */
    private static String[] board() {
        final String[] piles = new String[13];
        for (int p = 0; p < 13; p++) piles[p] = Host.pile(p);
        return piles;
    }
}
