/*
 * Runs the menu jobs in one run of the MIDlet: text entry, the more-games request, an option, a
 * host pause, the credits screen, the language choice and exit. Before any test, the emulator is
 * wrapped in a proxy that records platformRequest addresses, so the more-games job can be checked
 * without opening anything. The tests run by their Order values on shared state: test 3 turns
 * automatic moves off and starts game 0, and test 6 expects that option and that board in the
 * records written on exit.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Options, text field, more games, pause, credits, language and exit, in one run of the MIDlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuJobsTest {
    /**
     * Addresses passed to platformRequest, in the order asked.
     */
    static final List<String> requests = new ArrayList<>();

    @BeforeAll
    static void start() {
        Host.startToMainMenu();
        // the host records the addresses the MIDlet asks it to open
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every call but platformRequest goes on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, arguments) -> {
                    // add returns true, so && false makes the request report false after recording
                    // the address.
                    if (method.getName().equals("platformRequest")) return requests.add((String) arguments[0]) && false;
                    return method.invoke(host, arguments);
                }));
    }

    @Test
    @Order(1)
    void theTextFieldTakesMultiTapLettersAndDeletes() {
        // The row with string 4 opens the text field, level 14.
        Host.select(ResourceManager.getString(4));
        Host.key('5');
        assertEquals(14, Dice.getLevel());
        Host.keys("2222");
        assertEquals("2", Dice.getString(0), "a, b, c, 2");
        // A fifth press on key 2 starts the group again at "a".
        Host.key('2');
        assertEquals("a", Dice.getString(0), "the group starts over");
        // Waiting 1400 ms closes the letter, so the next key begins a new one.
        Host.pause(1400);
        Host.keys("33");
        assertEquals("ae", Dice.getString(0), "a new letter after the pause");
        // Key code −8 deletes the last letter.
        Host.key(-8);
        assertEquals("a", Dice.getString(0));
        // Here the back command acts as delete and removes the last letter.
        Host.command(Host.command("command2"));
        assertEquals("", Dice.getString(0), "the delete command");
        // Key 8 gives t, the pause closes it, and two presses of 4 give h.
        Host.keys("8");
        Host.pause(1400);
        Host.keys("44");
        // OK stores "th" as the token and returns to the main menu.
        Host.command(Host.command("command"));
        assertEquals(1, Dice.getLevel());
        assertEquals("th", ((Sol4p) Host.midlet).tokenSource.getToken());
    }

    @Test
    @Order(2)
    void moreGamesRequestsTheBuiltInAddressAndReturnsToTheMainMenu() {
        // The row with string 5 asks the host to open one address and goes back to the main menu.
        Host.select(ResourceManager.getString(5));
        Host.key('5');
        Host.waitFor(() -> requests.size() == 1 && Dice.mode == 0 && Dice.getLevel() == 1);
        assertEquals("http://portal.example/catalog?categoryID=1966", requests.get(0));
    }

    @Test
    @Order(3)
    void automaticMovesTurnedOffInTheOptionsLeaveAcesWhereTheyAre() {
        Host.select(ResourceManager.getString(1));
        Host.key('5');
        // Right on the option row with string 17 sets option 10 to 1.
        Host.select(ResourceManager.getString(9) + " [" + ResourceManager.getString(17) + "]");
        Host.key('6');
        assertEquals(1, Dice.getValue(10));
        Host.command(Host.command("command2"));
        Host.playGame(0);
        Host.key('9');
        // The same layout as KlondikeTest test 4, where a draw sends AH home.
        Host.arrange("-2C -3C -4C -5C", "", "", "", "", "", "-9D AH", "QS");
        Host.key('1');
        // With option 10 set, the draw leaves AH on pile 6 and the heart foundation empty.
        assertEquals("-9D AH", Host.pile(6));
        assertEquals("", Host.pile(3));
    }

    @Test
    @Order(4)
    void pausedByTheHostTheGameComesBackInItsMenu() throws Exception {
        // The host pauses and resumes the MIDlet as a phone would.
        MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
        Host.pause(300);
        MIDletBridge.getMIDletAccess(Host.midlet).startApp();
        // On resume the game shows its in-game menu (level 24), not the board.
        Host.waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 24);
        Host.select(ResourceManager.getString(28));
        Host.key('5');
        Host.waitFor(() -> Dice.mode == 1 && Host.play().getState() == 4);
    }

    @Test
    @Order(5)
    void theCreditsShowAfterTheSecretKeysUntilTheNextKey() {
        // This key sequence opens the credits screen.
        Host.keys("01236987455#");
        final Object credits = Host.field(null, Sol4p.class, "cheatScreen");
        assertNotNull(credits);
        // Its text is aboutData.
        assertEquals(new String(CardGame.aboutData), Host.field(credits, TextLabel.class, "text"));
        // Any next key closes it and clears the field.
        Host.key('1');
        assertNull(Host.field(null, Sol4p.class, "cheatScreen"));
    }

    @Test
    @Order(6)
    void theChosenLanguageAndTheGameAreWrittenOnExit() throws Exception {
        // Board of game 0 as test 3 left it, compared after exit.
        final String board = Host.pile(6) + "|" + Host.pile(0);
        Host.toMainMenu();
        Host.select(ResourceManager.getString(1));
        Host.key('5');
        Host.select(ResourceManager.getString(15));
        Host.key('5');
        // The language list holds two rows.
        assertArrayEquals(new String[] {"English", "Deutsch"}, Host.menuRows());
        Host.keys("85");
        // One down and fire choose the second language, setting option 2 to 1.
        assertEquals(1, Dice.getValue(2));
        Host.key('5');
        // Opening the list again puts the highlight on row 1, the language chosen.
        assertEquals(1, Dice.selected, "the list opens at the language in use");
        Host.keys("65");
        // Right does nothing on the list, fire picks again, and the choice stays 1.
        assertNotEquals(22, Dice.getLevel(), "right on the list does nothing, fire picks");
        assertEquals(1, Dice.getValue(2));
        Host.command(Host.command("command2"));
        // The row with string 6, then OK, confirms exit; mode 4 and cleanedUp mark that the
        // records are written.
        Host.select(ResourceManager.getString(6));
        Host.key('5');
        Host.command(Host.command("command"));
        Host.waitFor(() -> Dice.mode == 4);
        Host.waitFor(() -> Host.field(Host.midlet, GameMIDlet.class, "cleanedUp").equals(true));

        // The first int of the settings record is the language number, 1.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(record("settings"))).readInt());
        final SolitaireState2 saved = new SolitaireState2();
        // GAME_DATA loads back into a SolitaireState2, with game 0 in foundations[0].
        saved.load(new DataInputStream(new ByteArrayInputStream(record("GAME_DATA"))));
        assertFalse(saved.autoMovesOn, "automatic moves off");
        assertTrue(saved.foundations[0].started && !saved.foundations[0].finished);
        final SolitaireState game = Host.scene().state;
        // Each saved pile head matches the head of the live pile.
        for (int p = 0; p < 13; p++) assertEquals(game.piles[p].getHead(), saved.foundations[0].piles[p].getHead());
        assertEquals(board, Host.pile(6) + "|" + Host.pile(0));
    }

    /**
     * Reads record 1 of a store and closes the store in finally, even when getRecord throws.
     */
    private static byte[] record(String name) throws Exception {
        final RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }
}
