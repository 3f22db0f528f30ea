import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * One run of Sol4p with its record stores in files under user.home, started by RestartTest in a
 * JVM of its own: "first" picks English, then turns automatic moves off and picks German in the
 * options, plays a card and exits;
 * "again" reports the start and the game it finds, then enters a name and asks for more games.
 * Results are printed as "result" lines.
 */
public final class RestartRun {
    public static void main(String[] args) {
        final boolean first = args[0].equals("first");
        Host.start("--rms", "file", "--propertiesjad", "Sol4p.jad");
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, arguments) -> {
                    if (method.getName().equals("platformRequest")) result("request " + arguments[0]);
                    return method.invoke(host, arguments);
                }));
        result("languageList " + (Host.midlet.itemLabels != null));
        if (first) Host.key('5');
        Host.waitFor(() -> Host.midlet.screenMode == 2 && Host.command("command2") != null);
        Host.command(Host.command("command2"));
        Host.keys("55");
        Host.waitFor(() -> Dice.mode == 0 && Dice.getLevel() == 1 && Host.midlet.screenMode == -1);
        result("menu " + Host.menuRows()[0]);
        result("autoMoves " + Dice.getValue(10));
        if (first) {
            Host.select(ResourceManager.getString(1));
            Host.key('5');
            Host.select(ResourceManager.getString(9) + " [" + ResourceManager.getString(17) + "]");
            Host.key('6');
            Host.select(ResourceManager.getString(15));
            Host.keys("585");
            Host.command(Host.command("command2"));
        }
        Host.playGame(0);
        if (first) Host.key('1');
        final StringBuilder board = new StringBuilder("board");
        for (int p = 0; p < 13; p++) board.append(' ').append(Host.pile(p).replace(' ', ','));
        result(board.toString());
        Host.toMainMenu();
        if (!first) {
            Host.select(ResourceManager.getString(4));
            Host.keys("52");
            Host.pause(1400);
            Host.key('5');
            Host.command(Host.command("command"));
        }
        Host.select(ResourceManager.getString(first ? 6 : 5));
        Host.key('5');
        if (first) Host.command(Host.command("command"));
        Host.waitFor(() -> first ? Host.field(Host.midlet, GameMIDlet.class, "cleanedUp").equals(true)
                : Dice.getLevel() == 1 && Dice.mode == 0);
        Host.pause(300);
        System.exit(0);
    }

    private static void result(String line) {
        System.out.println("result " + line);
    }
}
