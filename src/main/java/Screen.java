import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// basic screen interface
public interface Screen {
    public void onShow();

    public void onHide();

    /**
     * Press and release arrive as separate calls with pointer coordinates.
     */
    public void onPress(int x, int y);

    public void paint(Graphics g, boolean allowIdle);

    public void onRelease(int x, int y);

    public void onCommand(Command c);
}
