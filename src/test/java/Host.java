import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

/** Starts Sol4p under MicroEmulator's headless host in this JVM and drives it as the host does. */
final class Host {
    static GameMIDlet midlet;

    /** Starts the MIDlet from nothing (in-memory record stores) and waits for the language list. */
    static GameMIDlet start() {
        final Thread host = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "Sol4p"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> GameMIDlet.getInstance() != null && GameMIDlet.getInstance().screenMode == 1);
        midlet = GameMIDlet.getInstance();
        pause(300);
        return midlet;
    }

    /** Language list (first entry), no sound, intro skipped: the main menu. */
    static GameMIDlet startToMainMenu() {
        start();
        key('5');
        waitFor(() -> midlet.screenMode == 2 && command("command2") != null);
        command(command("command2"));
        waitFor(() -> midlet.screenMode == 3);
        key('5');
        pause(200);
        key('5');
        waitFor(() -> Dice.mode == 0 && Dice.getCounter() == 1 && midlet.screenMode == -1);
        pause(200);
        return midlet;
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
