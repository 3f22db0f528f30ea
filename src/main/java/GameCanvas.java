/*
 * Relays paint, key and command events from the canvas to the GameMIDlet given through setMidlet,
 * and keeps the soft commands on screen in two tracked slots. Any exception thrown while painting
 * or handling a key is caught and dropped, so a failing handler does not reach the event thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Canvas forwarding paint, key and command events to the MIDlet */
public final class GameCanvas
    extends Canvas implements CommandListener
{

    /**
     * Null until setMidlet runs, so setMidlet must come before the canvas is shown; show and
     * commandAction use this reference without a guard.
     */
    protected GameMIDlet midlet = null;

    /**
     * command holds the last SCREEN, OK, HELP or ITEM command, and command2 the last BACK, CANCEL,
     * STOP or EXIT one.
     */
    private Command command = null, command2 = null;

    public GameCanvas() {}

    public final void setMidlet(GameMIDlet m)
    {
        midlet = m;
        // Commands reach commandAction only after this registration, when a midlet is already set.
        setCommandListener(this);
    }

    public final void paint(Graphics g)
    {
        try
        {
            midlet.paint(g);
        }
        catch (Throwable e) {}
    }

    protected final void keyPressed(int keyCode)
    {
        try
        {
            midlet.keyPressed(keyCode);
        }
        catch (Throwable e) {}
    }

    protected final void keyRepeated(int keyCode)
    {
        try
        {
            midlet.keyRepeated(keyCode);
        }
        catch (Throwable e) {}
    }

    protected final void keyReleased(int keyCode)
    {
        try
        {
            midlet.keyReleased(keyCode);
        }
        catch (Throwable e) {}
    }

    /** Called when the canvas is hidden. */
    protected final void hideNotify()
    {
    }

    /** Called when the canvas is shown. */
    protected final void showNotify()
    {
        // Each time the canvas becomes visible, MenuView.scroll runs with a zero delta.
        MenuView.scroll(0);
    }

    /** Show the canvas */
    public final void show(boolean s)
    {
        if (s)
        {
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    public final void setCommand(Command cmd, Image ico)
    {
        switch (cmd.getCommandType())
        {
            case Command.SCREEN:
            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                // A new command of a slot's kind first removes the one already in that slot, so a
                // second BACK replaces the first instead of appearing beside it. Types in neither
                // list skip the switch untracked but are still added below.
                if (command != null)
                {
                    removeCommand(command);
                }
                command = cmd;
                break;
            case Command.BACK:
            case Command.CANCEL:
            case Command.STOP:
            case Command.EXIT:
                if (command2 != null)
                {
                    removeCommand(command2);
                }
                command2 = cmd;
                break;
        }
        addCommand(cmd);
    }

    public final void clearCommand(Command cmd)
    {
        // command2 is checked first. The matching slot is emptied, and the command is removed from
        // the canvas even if neither slot held it.
        if (cmd == command2)
        {
            command2 = null;
        }
        else if (cmd == command)
        {
            command = null;
        }
        removeCommand(cmd);
    }

    public final void commandAction(Command c, Displayable s)
    {
        midlet.commandAction(c);
    }
}
