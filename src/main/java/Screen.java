import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// basic screen interface
public interface Screen {
    public void onEnter();

    public void processState();

    /**
     * A key press arrives as its key code and its game action.
     */
    public void handleKey(int keyCode, int gameAction);

    public void paintFrame(Graphics g, boolean allowIdle);

    public void update(int x, int y);

    public void handleCommand(Command c);
}
