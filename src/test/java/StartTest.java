/*
 * Tests one program instance that all three tests share, in their declared order. The first test
 * starts it, picks Deutsch from the language list, declines sound and leaves the intro to reach
 * the main menu. The second test steps from that menu into a message page and scrolls it to its
 * end. The third test ends the program from the display thread and reads back the settings record
 * store.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    @Test
    @Order(1)
    void firstStartGoesThroughLanguageListSoundPromptAndIntroToTheMainMenu() {
        final GameMIDlet midlet = Host.start();
        assertArrayEquals(new String[] {"English", "Deutsch"}, Host.menuRows());
        // Key '8' moves to the second row and '5' picks it, so every later label is in German.
        Host.key('8');
        Host.key('5');
        Host.waitFor(() -> midlet.screenMode == 2);
        assertEquals(1, Dice.getValue(2));
        assertEquals("Ton einschalten?", Host.menuRows()[0]);
        assertEquals("Nein", Host.command("command2").getLabel());
        Host.command(Host.command("command2"));
        Host.waitFor(() -> midlet.screenMode == 3);
        assertEquals(1, Dice.getValue(3));
        Host.key('5');
        Host.key('5');
        Host.waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 1);
        Host.waitFor(() -> Host.menuRows().length > 0 && "Spielen".equals(Host.menuRows()[0]));
        assertEquals("Beenden", Host.menuRows()[Host.menuRows().length - 1]);
    }

    @Test
    @Order(2)
    void aMessagePageScrollsAndLeavesAtItsEnd() {
        // "885" leads from the main menu to level 7, and "85" from there to level 10, the message
        // page.
        Host.keys("885");
        assertEquals(7, Dice.getLevel());
        Host.keys("85");
        assertEquals(10, Dice.getLevel());
        assertFalse(MenuView.isAtEnd());
        int downs = 0;
        while (!MenuView.isAtEnd()) {
            Host.key('8');
            downs++;
        }
        // The page must need at least one scroll step, and fewer than 20 steps are allowed, so
        // endless scrolling fails the test.
        assertTrue(downs > 0 && downs < 20);
        assertEquals(10, Dice.getLevel());
        // One more step down at the end leaves the page and goes back to level 7.
        Host.key('8');
        assertEquals(7, Dice.getLevel());
    }

    @Test
    @Order(3)
    void theHostEndingTheProgramFromTheThreadThatPaintsGetsTheSettingsWritten() throws Exception {
        final AtomicBoolean destroyed = new AtomicBoolean();
        // callSerially runs the block on the display thread. The pause keeps that thread busy
        // while the game loop waits on it, and then destroyApp is called from the same thread.
        Display.getDisplay(Host.midlet).callSerially(() -> {
            // the game loop now waits in serviceRepaints for this thread
            Host.pause(200);
            Host.midlet.destroyApp(true);
            destroyed.set(true);
        });
        Host.waitFor(destroyed::get);
        assertEquals(true, Host.field(Host.midlet, GameMIDlet.class, "cleanedUp"));
        final RecordStore store = RecordStore.openRecordStore("settings", false);
        // Record 1 must exist after cleanup; its first int is checked to be 1.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();
    }
}
