import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen menu view: a list of items, a text page or a message box. Colours come from
 * the nine header ints of the menu script: 0 text, 1 selection bar, 2 inactive item, and 3 to 8
 * the backgrounds that a level's colour byte picks.
 */
public final class MenuView {
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int[] style = new int[9];
    /** 0 nothing shown, 1 a list, 2 a text page, 3 a message box */
    private static int kind;
    private static int left, top, width, height, background;
    private static String title;
    private static Image image;
    private static String[] rows = new String[0];
    private static Image[] icons;
    private static int[] modes;
    private static int first;

    public static final void setText(int[] header) {
        if (header != null) style = header;
    }

    /** The text of a page or box, wrapped to its width. */
    public static final void setText(String text) {
        rows = text == null ? new String[0] : wrapText(text, width - 8, font);
        first = 0;
    }

    public static final void initList(int count, Image bg, int titleId, int color, int x, int y, int w, int h, Object unused) {
        frame(1, bg, titleId, color, x, y, w, h);
        rows = new String[count];
        icons = new Image[count];
        modes = new int[count];
    }

    /** A mode other than 0 shows the item as not selectable. */
    public static final void setItem(int i, Image icon, String text, int mode) {
        rows[i] = text;
        icons[i] = icon;
        modes[i] = mode;
    }

    public static final void initForm(Image bg, int titleId, int color, int x, int y, int w, int h, Object unused) {
        frame(2, bg, titleId, color, x, y, w, h);
    }

    public static final void showBox(int x, int y, int w, int h, int unused, int color, int[] unusedToo) {
        frame(3, null, -1, color, x, y, w, h);
    }

    private static void frame(int newKind, Image bg, int titleId, int color, int x, int y, int w, int h) {
        kind = newKind;
        image = bg;
        title = titleId >= 0 ? ResourceManager.getString(titleId) : null;
        background = style[3 + color % 6];
        left = x;
        top = y;
        width = w < 0 ? GameMIDlet.screenWidth : w;
        height = h < 0 ? GameMIDlet.screenHeight : h;
        rows = new String[0];
        first = 0;
    }

    private static int contentTop() {
        return top + 2 + (title != null ? font.getHeight() : 0) + (image != null ? image.getHeight() : 0);
    }

    private static int visibleRows() {
        return (top + height - contentTop()) / font.getHeight();
    }

    /** A list keeps row Dice.selected in view; a page scrolls by d lines; 0 only redraws. */
    public static final void scroll(int d) {
        if (kind == 1) {
            if (Dice.selected < first) first = Dice.selected;
            if (Dice.selected >= first + visibleRows()) first = Dice.selected - visibleRows() + 1;
        } else if (kind != 0) {
            first = Math.max(0, Math.min(first + d, rows.length - visibleRows()));
        }
    }

    /** True when the last line of the text is in view. */
    public static final boolean isAtEnd() {
        return first + visibleRows() >= rows.length;
    }

    public static final void reset() {
        kind = 0;
    }

    public static final void paint(Graphics g) {
        if (kind == 0) return;
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.setColor(background);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.setColor(style[0]);
        if (kind == 3) g.drawRect(left, top, width - 1, height - 1);
        g.setFont(font);
        final int centre = left + width / 2;
        if (title != null) g.drawString(title, centre, top + 2, Graphics.TOP | Graphics.HCENTER);
        if (image != null) g.drawImage(image, centre, contentTop() - image.getHeight(), Graphics.TOP | Graphics.HCENTER);
        int y = contentTop();
        for (int i = first; i < rows.length && i < first + visibleRows(); i++, y += font.getHeight()) {
            if (rows[i] == null) continue;
            g.setColor(style[0]);
            if (kind == 1) {
                if (i == Dice.selected) {
                    g.setColor(style[1]);
                    g.fillRect(left, y, width, font.getHeight());
                    g.setColor(style[0]);
                }
                if (modes[i] != 0) g.setColor(style[2]);
                if (icons[i] != null) g.drawImage(icons[i], left + 2, y, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString(rows[i], centre, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Splits text at the two characters backslash and n, keeping empty lines, then wraps each line
     * at spaces to the width; a width of 0 or less does not wrap.
     */
    public static final String[] wrapText(String text, int width, Font font) {
        final Vector lines = new Vector();
        int start = 0;
        while (true) {
            final int end = text.indexOf("\\n", start);
            String line = end < 0 ? text.substring(start) : text.substring(start, end);
            while (width > 0 && font.stringWidth(line) > width) {
                int cut = line.length() - 1;
                while (cut > 1 && font.substringWidth(line, 0, cut) > width) cut--;
                final int space = line.lastIndexOf(' ', cut);
                lines.addElement(line.substring(0, space > 0 ? space : cut));
                line = line.substring(space > 0 ? space + 1 : cut);
            }
            lines.addElement(line);
            if (end < 0) break;
            start = end + 2;
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
