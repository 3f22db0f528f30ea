import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

/** Starts Sol4p under MicroEmulator's headless host in this JVM and drives it as the host does. */
final class Host {
    static GameMIDlet midlet;

    /** Starts the MIDlet from nothing (in-memory record stores) and waits for the language list. */
    static GameMIDlet start(String... hostArguments) {
        final String[] arguments = new String[5 + hostArguments.length];
        System.arraycopy(new String[] {"--rms", "memory", "--appclassloader", "system"}, 0, arguments, 0, 4);
        System.arraycopy(hostArguments, 0, arguments, 4, hostArguments.length);
        arguments[arguments.length - 1] = "Sol4p";
        final Thread host = new Thread(() -> org.microemu.app.Headless.main(arguments));
        host.setDaemon(true);
        host.start();
        waitFor(() -> GameMIDlet.getInstance() != null && GameMIDlet.getInstance().screenMode >= 1);
        midlet = GameMIDlet.getInstance();
        pause(300);
        return midlet;
    }

    /** Language list (first entry) if shown, no sound, intro skipped: the main menu. */
    static GameMIDlet startToMainMenu(String... hostArguments) {
        start(hostArguments);
        if (midlet.itemLabels != null) key('5');
        waitFor(() -> midlet.screenMode == 2 && command("command2") != null);
        command(command("command2"));
        waitFor(() -> midlet.screenMode == 3);
        key('5');
        pause(200);
        key('5');
        waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 1 && midlet.screenMode == -1);
        pause(200);
        return midlet;
    }

    /** Leaves a game for the main menu through the in-game menu. */
    static void toMainMenu() {
        command(command("command2"));
        waitFor(() -> Dice.getLevel() == 24);
        select(ResourceManager.getString(96));
        key('5');
        waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 1);
    }

    /** A key press through the canvas, then time for the game loop to take it. */
    static void key(int keyCode) {
        midlet.canvas.keyPressed(keyCode);
        pause(150);
        if (midlet instanceof Sol4p) waitFor(() -> ((Sol4p) midlet).eventQueue.isEmpty());
        pause(100);
    }

    static void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) key(keys.charAt(i));
    }

    /** The canvas command in slot "command" (OK, SCREEN...) or "command2" (BACK, CANCEL...). */
    static Command command(String slot) {
        return (Command) field(midlet.canvas, GameCanvas.class, slot);
    }

    static void command(Command command) {
        midlet.canvas.commandAction(command, midlet.canvas);
        pause(250);
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static PlayState play() {
        return ((Sol4p) midlet).game;
    }

    static CardGame scene() {
        return play().scene;
    }

    /** From the main menu: Play, then game g of the game list; waits for the dealt board. */
    static CardGame playGame(int g) {
        select(ResourceManager.getString(0));
        key('5');
        for (int i = 0; i < g; i++) key('8');
        key('5');
        waitFor(() -> Dice.mode == 1 && scene() != null && play().getState() == 4
                && ImageLoader.loadedCount == ImageLoader.totalCount);
        pause(300);
        return scene();
    }

    /** "AS", "TD": rank and suit (S, H, C, D) of a card. */
    static byte card(String name) {
        return Card.makeCard((byte) "A23456789TJQK".indexOf(name.charAt(name.length() - 2)),
                (byte) "SHCD".indexOf(name.charAt(name.length() - 1)));
    }

    /**
     * Lays the board out as the piles say, pile p from its bottom card to its top; "-" before a
     * card turns it face down. Piles not given are left empty.
     */
    static void arrange(String... piles) {
        final CardGame scene = scene();
        synchronized (scene) {
            final SolitaireState state = scene.state;
            for (int p = 0; p < state.piles.length; p++) state.piles[p].clear();
            state.clearCards();
            for (int p = 0; p < piles.length; p++) {
                if (piles[p].isEmpty()) continue;
                for (String name : piles[p].split(" ")) {
                    final byte card = card(name);
                    state.piles[p].append(state.cards, card);
                    state.cards[card].active = !name.startsWith("-");
                }
            }
            // the count of waste cards in view (Klondike) follows the new waste
            state.level = (byte) Math.min(3, state.piles[1].positionOf(state.cards, (byte) -1));
            scene.selectedPile = -1;
            scene.refreshMoveFlags();
            try {
                final Field dirty = PlayState.class.getDeclaredField("dirty");
                dirty.setAccessible(true);
                dirty.set(play(), true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        pause(150);
    }

    /** Pile p from its bottom card to its top, face-down cards marked with "-". */
    static String pile(int p) {
        final SolitaireState state = scene().state;
        final StringBuilder text = new StringBuilder();
        final LinkCursor cursor = state.piles[p].tailIterator(state.cards);
        for (byte card = cursor.nextIndex(); card != -1; card = cursor.nextIndex()) {
            if (text.length() > 0) text.append(' ');
            if (!state.cards[card].active) text.append('-');
            text.append("A23456789TJQK".charAt(Card.rankOf(card))).append("SHCD".charAt(Card.suitOf(card)));
        }
        return text.toString();
    }

    static int size(int p) {
        return scene().state.piles[p].positionOf(scene().state.cards, (byte) -1);
    }

    /** Moves the menu highlight to the row with this text. */
    static void select(String row) {
        while (Dice.selected > 0) key('2');
        while (!row.equals(menuRows()[Dice.selected])) key('8');
    }

    static String[] menuRows() {
        return (String[]) field(null, MenuView.class, "rows");
    }

    static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
