import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image cache of the running game. Each id is a slot of the cache, filled per game from a
 * resource of r0, because games 0-2 use 19x30 cards and game 3 uses 17x27 cards.
 */
public final class ImageLoader {
    public static final int bottomBarId = 0, backgroundId = 1, arrowId = 2, hintId = 3;
    public static final int emptyFoundationId = 4, emptyPileId = 5;
    public static final int[] faceIds = {6, 7, 8, 9};
    public static final int[] dimFaceIds = {10, 11, 12, 13};
    public static final int[] cardBackIds = {14, 14, 14, 14};
    public static final int[] stepIds = {15, 16, 17, 18};
    public static final int[] stockIds = {19, 20, 21, 22};

    public static int loadedCount;
    public static int totalCount;

    // The r0 resource of each slot, -1 for none: games 0-2, then game 3.
    private static final int[] LARGE_CARDS = {1, -1, 2, 5, 19, 20, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 21, 22, 23, 24};
    private static final int[] SMALL_CARDS = {1, -1, 2, 5, -1, -1, 25, 26, 27, 28, -1, -1, -1, -1, 29, 30, 31, 32, 33, -1, -1, -1, -1};

    private static final Image[] images = new Image[LARGE_CARDS.length];
    private static int[] resources = LARGE_CARDS;
    private static int nextSlot;

    /** Queues the images of game level; a level outside 0..3 queues none. */
    public static final void startLoading(byte level) {
        loadedCount = totalCount = nextSlot = 0;
        if (level < 0 || level > 3) return;
        resources = level == 3 ? SMALL_CARDS : LARGE_CARDS;
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
            if (resources[i] != -1) totalCount++;
        }
    }

    /** Loads the next queued image; it counts even when it failed, so loading always ends. */
    public static final void loadNext() {
        while (resources[nextSlot] == -1) nextSlot++;
        loadImage(nextSlot++);
        loadedCount++;
    }

    /** The image of a slot, loaded on first use; null when the slot has none. */
    public static final Image loadImage(int id) {
        if (images[id] == null) images[id] = ResourceManager.loadImage(resources[id]);
        return images[id];
    }

    public static final void draw(Graphics g, int id, int x, int y) {
        final Image image = loadImage(id);
        if (image != null) g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the w x h frame at (sx, sy) of a strip at (x, y): clip to the frame, draw offset. */
    public static final void draw(Graphics g, int id, int x, int y, int sx, int sy, int w, int h) {
        final int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        draw(g, id, x - sx, y - sy);
        g.setClip(cx, cy, cw, ch);
    }
}
