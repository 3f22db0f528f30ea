/*
 * Builds and paints the card table for a solitaire variant, while subclasses supply the rules,
 * pile geometry, scoring and layout. Piles are linked index lists over 52 cards held in state, and
 * the protected helpers moveCards, moveRun and layoutPile turn them into sprites stored at
 * consecutive indices in SpriteTable. commitMove records where each moving card came from
 * (shiftSlots) and scores the move before state.moveStack changes the piles. countPileCards then
 * records every card's current place, and layoutPiles rebuilds all sprites, so cardFlags decides
 * whether a card is drawn still, on one animated leg or on two. paint draws the sprites by layer
 * and moves the canvas to game over once the state is finished and no animation is pending. Most
 * tables are static and shared, and startGame must run, with state already set, before layout,
 * scoring or painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class CardGame {
    public SolitaireState state;
    public boolean ready;
    public PlayState canvas;
    protected byte cardWidth;
    protected byte cardHeight;
    protected short offsetX;
    protected byte cellPad;
    protected boolean compact;
    protected boolean locked;
    protected byte highlightPadX;
    protected byte highlightPadY;
    protected short screenWidth;
    protected short screenHeight;
    /**
     * Three position records per card: [2] is the current place written by countPileCards, [1] is
     * where the latest commitMove took it from, and [0] is the place before that. isMarked holds
     * the card's active flag, rowIndex the pile and colIndex the position.
     */
    protected static CellState[][] cardSlots;
    /**
     * Per pile, first counts active cards and second counts the others. Both are filled by
     * countPileCards, so first + second is the pile size.
     */
    protected static IndexPair[] pileCounts;
    protected static IndexPair[] savedPileCounts;
    /**
     * Per card, the number of moves shifted by shiftSlots since resetSlots. animateCard draws 0 as
     * a still card, 1 or 2 as animated legs, and anything higher as still again.
     */
    private static byte[] cardFlags = new byte[52];
    protected byte dragPile;
    protected byte selectedPile;
    protected byte pendingPile;
    protected byte hoverPile;
    /**
     * Per pile flag; moveCards and moveRun pass its negation to pickImageId as the unlocked
     * choice. Only the first pileCount entries are written by the base refreshMoveFlags.
     */
    protected static boolean[] pileLocked = new boolean[30];
    protected byte phase;
    protected byte pileCount;
    protected int backgroundColor;
    /**
     * Sprite indices ordered by layer, rebuilt on every paint; only the first `sorted` entries are
     * valid.
     */
    private static int[] drawOrder = new int[127];
    /**
     * Per pile bounding box of its sprites. state counts sprites added since layoutPiles reset it
     * to 0, and content is the rectangle paint uses for the selection highlight.
     */
    private static Cell[] pileStates = new Cell[30];
    public static final byte[] aboutData;
    private SpriteTable[] cardViews;
    private int cardCount;
    /**
     * Two records per card, parallel to cardSlots[card][0] and [1]. kind holds the move sequence
     * number, count the scoreCard value and index the getMoveValue result, and they are handed to
     * the SpriteTable animations.
     */
    private PlayMove[][] slotSprites = new PlayMove[52][2];
    /**
     * Increases once per shiftSlots call, so every card moved by the same commitMove shares one
     * kind value.
     */
    private byte moveSeq;
    /**
     * Number of animated sprites started since the last layoutPiles minus the endAnimation calls.
     * paint waits for it to be 0 before ending the game.
     */
    private int pendingAnims;
    private int score;
    private boolean highlighted;
    /**
     * Where the hint image is drawn; layoutPiles places it near the last card of dragPile.
     */
    private short hintX;
    private short hintY;
    /**
     * Where the arrow image is drawn over hoverPile; paint shows it only while hoverPile is not
     * -1.
     */
    private short arrowX;
    private short arrowY;
    private NumberLabel hud;

    static {
        CardGame.cardSlots = new CellState[52][3];
        CardGame.pileCounts = new IndexPair[30];
        CardGame.savedPileCounts = new IndexPair[30];
        // Every slot is allocated once here, so the rest of the class only changes fields and
        // never checks for null.
        for (int i = 0; i < 52; ++i) {
            CardGame.cardSlots[i][0] = new CellState();
            CardGame.cardSlots[i][1] = new CellState();
            CardGame.cardSlots[i][2] = new CellState();
        }
        for (int i = 0; i < 30; ++i) {
            CardGame.pileCounts[i] = new IndexPair();
            CardGame.savedPileCounts[i] = new IndexPair();
            CardGame.pileStates[i] = new Cell();
        }
        aboutData = new byte[] { 92, 110, 77, 97, 110, 97, 103, 101, 109, 101, 110, 116, 58, 32, 32, 74, 97, 110, 101, 32, 68, 111, 101, 92, 110, 92, 110, 68, 101, 115, 105, 103, 110, 58, 32, 32, 74, 111, 104, 110, 32, 82, 111, 101, 92, 110, 92, 110, 80, 114, 111, 103, 114, 97, 109, 109, 105, 110, 103, 58, 32, 32, 83, 97, 109, 32, 80, 111, 101, 92, 110, 92, 110, 65, 114, 116, 58, 32, 32, 77, 97, 120, 32, 77, 111, 101 };
    }
    
    /**
     * Leaves hud null and the per-card tables empty; startGame fills them, so refreshScore and
     * addScore fail before startGame has run.
     */
    public CardGame() {
        this.cardViews = new SpriteTable[128];
        this.hud = null;
        this.cardCount = 0;
        this.pendingAnims = 0;
        this.highlighted = false;
        this.ready = true;
        this.offsetX = 0;
        this.compact = false;
        this.locked = false;
    }
    
    /**
     * Drops the state, clears the path of all 128 sprite indices and discards the per-card move
     * records and the HUD.
     */
    public final void release() {
        this.state = null;
        for (int i = 0; i < 128; ++i) {
            SpriteTable.clearPath(i);
        }
        for (int i = 0; i < 52; ++i) {
            this.slotSprites[i][0] = null;
            this.slotSprites[i][1] = null;
        }
        this.slotSprites = null;
        this.hud = null;
    }
    
    /**
     * Allocates the 52x2 move records and 128 sprite slots, and resets the cursors to -1, meaning
     * no pile. refreshScore reads state.stockIndex, so state must be assigned before this call.
     * The HUD sits at the horizontal centre on the bottom pixel row; for example a 240x320 screen
     * puts it at (120, 319).
     */
    public void startGame(final PlayState canvas, final short screenWidth, final short screenHeight) {
        for (int i = 0; i < 52; ++i) {
            this.slotSprites[i][0] = new PlayMove();
            this.slotSprites[i][1] = new PlayMove();
        }
        for (int i = 0; i < 128; ++i) {
            this.cardViews[i] = new SpriteTable();
        }
        this.canvas = canvas;
        this.offsetX = 0;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.hoverPile = -1;
        this.pendingPile = -1;
        this.arrowX = 0;
        this.arrowY = 0;
        this.score = 0;
        this.selectedPile = -1;
        this.refreshMoveFlags();
        this.onInit();
        this.hud = new NumberLabel();
        final ShortPoint pos = new ShortPoint(this.screenWidth / 2, this.screenHeight - 1);
        this.hud.setPosition(pos);
        this.refreshScore();
    }
    
    public final void layoutPiles() {
        // Clearing each state to 0 makes the first sprite of every pile start a new rectangle in
        // updatePileRect instead of growing the stale one.
        for (byte i = 0; i < 30; ++i) {
            final Cell cell = CardGame.pileStates[i];
            cell.state = 0;
        }
        // Sprites are rebuilt from index 0 on every layout, so the old sprites are overwritten
        // rather than added to.
        this.cardCount = 0;
        this.pendingAnims = 0;
        this.computeLayout();
        final byte from = this.dragPile;
        for (byte b = 0; b < this.pileCount; ++b) {
            this.updatePile(b);
            if (b == from) {
                // Index of the pile's top card is first + second - 1; for example 3 inactive and 2
                // active cards give index 4.
                final ShortPoint cardPoint = this.getCardPoint(b, (byte)(CardGame.pileCounts[b].second + CardGame.pileCounts[b].first - 1));
                this.hintX = (short)(cardPoint.x + 5);
                this.hintY = (short)(cardPoint.y + 5 + this.getFaceUpOffset(b));
                short maxY;
                if (this.compact) {
                    maxY = (short)(this.screenHeight - 5);
                }
                else {
                    final Image bottomBar = ImageLoader.loadImage(ImageLoader.bottomBarId);
                    maxY = (short)(this.screenHeight - 5 - bottomBar.getHeight());
                }
                // keep the hint above the bottom bar
                if (this.hintY > maxY) {
                    this.hintY = maxY;
                }
            }
            if (b == this.hoverPile) {
                final ShortPoint cardPoint = this.getCardPoint(b, (byte)(CardGame.pileCounts[b].second + CardGame.pileCounts[b].first - 1));
                // Centres the arrow, which it treats as 10 pixels wide, over the card; for example
                // x = 40 with cardWidth 30 gives arrowX = 40 + 15 - 5 = 50.
                this.arrowX = (short)(cardPoint.x + this.cardWidth / 2 - 5);
                this.arrowY = (short)(cardPoint.y + this.getFaceDownOffset(b));
            }
        }
        // The win check is skipped while phase is 3. A win returns early, so it takes precedence
        // over a loss. Both mark the state finished, but only a win sets locked.
        if (this.phase != 3 && this.isWon()) {
            this.state.finished = true;
            this.state.locked = true;
            return;
        }
        if (this.isLost()) {
            this.state.finished = true;
            this.state.locked = false;
        }
    }
    
    public final void refreshScore() {
        this.score = this.getScore();
        this.hud.setValue(this.score);
    }
    
    public final void updateCardViews(final int elapsed) {
        for (int i = 0; i < this.cardCount; ++i) {
            SpriteTable.advanceAnimation(i, elapsed);
        }
    }
    
    public final void paint(final Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        final Image background = ImageLoader.loadImage(ImageLoader.backgroundId);
        if (background != null) {
            // The shift binds after the subtraction, so the image is centred horizontally.
            // Vertically it sits three quarters down the free space; for example a 320 high screen
            // and a 200 high image give y = (120 * 3) >> 2 = 90.
            final short x = (short)(this.screenWidth - background.getWidth() >> 1);
            final short y = (short)((this.screenHeight - background.getHeight()) * 3 >> 2);
            ImageLoader.draw(g, ImageLoader.backgroundId, x, y);
        }
        if (this.selectedPile != -1) {
            final Cell cell = CardGame.pileStates[this.selectedPile];
            int color = 0;
            // Black unless setHighlighted(true) was called, in which case the alternate colour is
            // used.
            if (this.isHighlighted()) {
                color = 8421631;
            }
            g.setColor(color);
            final Piece piece = new Piece(cell.content);
            // Widens the pile rectangle by the padding on every side; for example a pad of 2 grows
            // the width by 4 and shifts left by 2.
            piece.left -= this.highlightPadX;
            piece.top -= this.highlightPadY;
            piece.width += (short)(this.highlightPadX << 1);
            piece.height += (short)(this.highlightPadY << 1);
            g.fillRect(piece.left, piece.top, piece.width, piece.height);
        }
        // sort sprites by layer
        int sorted = 0;
        // Counting pass over the layers -1 through 127. Within one layer sprites keep their index
        // order, and the loop stops early once all cardCount sprites are placed. A sprite whose
        // finalImage is outside that range never enters drawOrder and so is not drawn.
        int layer = -1;
        while (sorted < this.cardCount && layer <= 127) {
            for (int j = 0; j < this.cardCount; ++j) {
                if (SpriteTable.finalImage[j] == layer) {
                    CardGame.drawOrder[sorted++] = j;
                }
            }
            ++layer;
        }
        // Three passes so that resting unfinished sprites are drawn first, resting finished ones
        // next and moving sprites last, on top of everything.
        for (int j = 0; j < sorted; ++j) {
            final int sprite = CardGame.drawOrder[j];
            if (!SpriteTable.spriteMoving[sprite]) {
                if (!SpriteTable.spriteComplete[sprite]) {
                    SpriteTable.drawSprite(sprite, g);
                }
            }
        }
        for (int j = 0; j < sorted; ++j) {
            final int sprite = CardGame.drawOrder[j];
            if (!SpriteTable.spriteMoving[sprite]) {
                if (SpriteTable.spriteComplete[sprite]) {
                    SpriteTable.drawSprite(sprite, g);
                }
            }
        }
        for (int j = 0; j < sorted; ++j) {
            final int sprite = CardGame.drawOrder[j];
            if (SpriteTable.spriteMoving[sprite]) {
                SpriteTable.drawSprite(sprite, g);
            }
        }
        if (!this.compact) {
            final Image bottomBar = ImageLoader.loadImage(ImageLoader.bottomBarId);
            bottomBar.getWidth();
            bottomBar.getHeight();
        }
        if (this.hoverPile != -1) {
            ImageLoader.draw(g, ImageLoader.arrowId, this.arrowX, this.arrowY);
        }
        ImageLoader.draw(g, ImageLoader.hintId, this.hintX, this.hintY);
        // Checking the canvas state makes this switch happen once, and only after every card
        // animation has called endAnimation.
        if (this.state.finished && this.pendingAnims == 0 && this.canvas.getState() == PlayState.STATE_PLAYING) {
            this.canvas.setState(PlayState.STATE_OVER);
        }
        if (!this.compact) {
            this.hud.paint(g);
        }
    }
    
    public abstract void moveCursorUp();
    
    public abstract void moveCursorDown();
    
    public abstract void moveCursorLeft();
    
    public abstract void moveCursorRight();
    
    public abstract void onSelect();
    
    public abstract void playBestMove();
    
    /**
     * Default does nothing; variants with a stock override it.
     */
    public void dealFromStock() {
        return;
    }
    
    /**
     * Refreshes the lock flags because they may depend on whether a pile is selected.
     */
    public final void clearSelection() {
        this.selectedPile = -1;
        this.refreshMoveFlags();
    }
    
    public void onShow() {
        return;
    }
    
    /**
     * Only acts when state.hintValid is set. It sets the pending, hover and drag piles from the
     * saved hint and drops the current selection.
     */
    public void showHint() {
        if (this.state.hintValid) {
            this.pendingPile = this.state.hintFrom;
            this.hoverPile = this.state.hintTo;
            this.dragPile = this.state.hintFrom;
            this.selectedPile = -1;
            this.refreshMoveFlags();
        }
    }
    
    public abstract void dealCards();
    
    public final void countPileCards() {
        // Walks all 30 piles whatever pileCount is, so state.piles must hold at least 30 lists.
        // Positions count from 0 in the order tailIterator returns the cards, and each card's
        // place goes into slot 2 for the next animateCard.
        for (byte pile = 0; pile < 30; ++pile) {
            CardGame.savedPileCounts[pile] = CardGame.pileCounts[pile];
            CardGame.pileCounts[pile].second = 0;
            CardGame.pileCounts[pile].first = 0;
            final LinkCursor iterator = this.getPile(pile).tailIterator(this.state.cards);
            byte next = iterator.nextIndex();
            byte position = 0;
            while (next != -1) {
                final boolean flipped = this.cardAt(next).active;
                if (flipped) {
                    ++CardGame.pileCounts[pile].first;
                }
                else {
                    ++CardGame.pileCounts[pile].second;
                }
                CardGame.cardSlots[next][2].isMarked = flipped;
                CardGame.cardSlots[next][2].rowIndex = pile;
                CardGame.cardSlots[next][2].colIndex = position;
                next = iterator.nextIndex();
                ++position;
            }
        }
    }
    
    /**
     * With every cardFlags entry at 0, the next layout draws all cards as still sprites at their
     * current places. The -1 entries mark the move records as empty.
     */
    public final void resetSlots() {
        this.moveSeq = 0;
        for (int i = 0; i < 52; ++i) {
            CardGame.cardFlags[i] = 0;
            this.slotSprites[i][0].kind = -1;
            this.slotSprites[i][1].kind = -1;
            this.slotSprites[i][0].count = 0;
            this.slotSprites[i][1].count = 0;
            this.slotSprites[i][0].index = -1;
            this.slotSprites[i][1].index = -1;
        }
    }
    
    public abstract void playAutoMoves();
    
    /**
     * Base rule locks each of the first pileCount piles; subclasses override it to unlock piles,
     * which changes the images chosen in pickImageId.
     */
    public void refreshMoveFlags() {
        for (int i = 0; i < this.pileCount; ++i) {
            CardGame.pileLocked[i] = true;
        }
    }
    
    public void onInit() {
        return;
    }
    
    public abstract void updateHint();
    
    /**
     * Clears both the pending source pile and the hovered target pile; paint stops drawing the
     * arrow once hoverPile is -1.
     */
    public final void clearPending() {
        this.pendingPile = -1;
        this.hoverPile = -1;
    }
    
    public abstract String getTitle();
    
    /**
     * Balances the increment made in animateCard for each animated sprite; this object is passed
     * to the SpriteTable animations along with the move records.
     */
    public final void endAnimation() {
        --this.pendingAnims;
    }
    
    /**
     * Changes only the displayed total and not state.stockIndex, so the next refreshScore or
     * setScore replaces it with the stored score.
     */
    public final void addScore(final int amount) {
        this.hud.setValue(this.score += amount);
    }
    
    public abstract boolean isGameOver();
    
    /**
     * A negative stored score is reported as 0; for example -15 gives 0 and 40 gives 40.
     */
    public int getScoreOrZero() {
        int stockIndex = 0;
        if (this.state.stockIndex > 0) {
            stockIndex = this.state.stockIndex;
        }
        return stockIndex;
    }
    
    public final short getScore() {
        return this.state.stockIndex;
    }
    
    public final boolean hasSelection() {
        return this.selectedPile != -1;
    }
    
    /**
     * Draws the empty-pile image at position 0 when the pile has no cards or its first tail card
     * has moved since resetSlots. Every card is then added in tail order, with unlocked being the
     * opposite of pileLocked.
     */
    protected final void moveCards(final byte pile, final int emptyImageId, final byte frame, final boolean animated) {
        final LinkCursor iterator = this.state.piles[pile].tailIterator(this.state.cards);
        byte next = iterator.nextIndex();
        if (emptyImageId != -1 && (next == -1 || CardGame.cardFlags[next] > 0)) {
            this.addCardViewAt(pile, emptyImageId, this.getCardPoint(pile, (byte)0), this.cardWidth, this.getPileSpacing(pile), this.getCardOffset(pile, false), frame);
        }
        for (; next != -1; next = iterator.nextIndex()) {
            this.animateCard(next, !CardGame.pileLocked[pile], animated);
        }
    }
    
    /**
     * Steps from the head past at least skip cards, and keeps going while the cards reached have
     * moved. For example, with skip 1 and a moved second card, the walk stops at the third card.
     * That card is animated, and then cursor.previous walks back, adding a sprite for each card it
     * returns.
     */
    protected final void moveRun(final byte from, final byte skip, final int emptyImageId, final byte frame, final boolean animated) {
        final CardCursor cursor = this.getPile(from).headIterator(this.state.cards);
        byte next = cursor.next();
        byte skipped = 0;
        for (; next != -1 && (skipped < skip || CardGame.cardFlags[next] > 0); next = cursor.next(), skipped++) {
        }
        if (next == -1) {
            if (emptyImageId != -1) {
                this.addCardViewAt(from, emptyImageId, this.getCardPoint(from, (byte)0), this.cardWidth, this.getPileSpacing(from), this.getCardOffset(from, false), frame);
            }
        }
        else if (this.getPileType(from) == 0 && this.selectedPile == -1) {
            this.animateCard(next, false, animated);
        }
        else {
            this.animateCard(next, !CardGame.pileLocked[from], animated);
        }
        for (byte card = cursor.previous(); card != -1; card = cursor.previous()) {
            if (this.getPileType(from) == 0 && this.selectedPile == -1) {
                this.animateCard(card, false, animated);
            }
            else {
                this.animateCard(card, !CardGame.pileLocked[from], animated);
            }
        }
    }
    
    /**
     * Draws a whole pile as one image picked by its size. For example, with small 1, medium 5 and
     * large 10, a pile of 7 cards uses imageIds[2], and a pile of 12 uses imageIds[3]. An empty
     * pile gets the emptyImageId image at frame emptyFrame, or no sprite when that id is -1.
     */
    protected final void layoutPile(final byte pile, final byte small, final byte medium, final byte large, final byte emptyFrame, final int emptyImageId, final int[] imageIds) {
        final int total = CardGame.pileCounts[pile].first + CardGame.pileCounts[pile].second;
        byte size;
        if (total == 0) {
            size = emptyFrame;
        }
        else if (total <= small) {
            size = 0;
        }
        else if (total <= medium) {
            size = 1;
        }
        else if (total <= large) {
            size = 2;
        }
        else {
            size = 3;
        }
        final ShortPoint cardPoint = this.getCardPoint(pile, (byte)0);
        if (total > 0) {
            this.addCardView(pile, imageIds[size], cardPoint, this.cardWidth, this.getPileSpacing(pile), this.getCardOffset(pile, false));
            return;
        }
        if (emptyImageId != -1) {
            this.addCardViewAt(pile, emptyImageId, cardPoint, this.cardWidth, this.getPileSpacing(pile), this.getCardOffset(pile, false), emptyFrame);
        }
    }
    
    /**
     * Reverses the range 0..3, so 0 becomes 3 and 2 becomes 1; any other value maps to 0.
     */
    protected final byte mirrorIndex(final byte index) {
        byte result = 0;
        switch (index) {
            default: {
                result = 0;
                break;
            }
            case 0: {
                result = 3;
                break;
            }
            case 1: {
                result = 2;
                break;
            }
            case 2: {
                result = 1;
                break;
            }
            case 3: {
                result = 0;
                break;
            }
        }
        return result;
    }
    
    /**
     * shiftSlots and applyMoveScore walk the source pile from its head to find the moving cards,
     * so they must run before state.moveStack changes the piles. The optional save happens first,
     * while the state is still unchanged.
     */
    protected final void commitMove(final Move move, final boolean save) {
        if (save) {
            this.canvas.saveMove();
        }
        this.shiftSlots(move);
        this.applyMoveScore(move);
        this.clearPending();
        // cursorCol counts consecutive moves that reverse the move before them and restarts at 0 on
        // any other one.
        if (move.isReverseOf(this.state.history)) {
            ++this.state.cursorCol;
        }
        else {
            this.state.cursorCol = 0;
        }
        this.state.history = move;
        this.state.moveStack(move.fromPile, move.toPile, move.count, move.faceUp);
    }
    
    /**
     * Sets the stored score and updates the HUD to match, replacing any display-only total from
     * addScore.
     */
    protected final void setScore(final short stockIndex) {
        this.state.stockIndex = stockIndex;
        this.refreshScore();
    }
    
    protected final boolean isHighlighted() {
        return this.highlighted;
    }
    
    protected final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    protected final LinkedIndexList getPile(final byte index) {
        return this.state.piles[index];
    }
    
    protected final Card cardAt(final byte index) {
        return this.state.cards[index];
    }
    
    protected abstract byte getPileType(final byte p0);
    
    /**
     * For each of the |count| head cards of the source pile, moves record [1] into [0], writes the
     * card's source place and move data into [1], and increments cardFlags. A card moved twice
     * therefore keeps both legs for a two-step animation.
     */
    private final void shiftSlots(final Move move) {
        final byte count = (byte)(move.count >= 0 ? move.count : -move.count);
        final LinkedIndexList pile = this.getPile(move.fromPile);
        final byte positionOf = pile.positionOf(this.state.cards, (byte)52);
        final CardCursor cursor = pile.headIterator(this.state.cards);
        byte card = cursor.next();
        byte moved = 0;
        for (; moved < count && card != -1; card = cursor.next(), moved++) {
            ++CardGame.cardFlags[card];
            CardGame.cardSlots[card][0].isMarked = CardGame.cardSlots[card][1].isMarked;
            CardGame.cardSlots[card][0].rowIndex = CardGame.cardSlots[card][1].rowIndex;
            CardGame.cardSlots[card][0].colIndex = CardGame.cardSlots[card][1].colIndex;
            this.slotSprites[card][0].kind = this.slotSprites[card][1].kind;
            this.slotSprites[card][0].count = this.slotSprites[card][1].count;
            this.slotSprites[card][0].index = this.slotSprites[card][1].index;
            CardGame.cardSlots[card][1].isMarked = this.cardAt(card).active;
            CardGame.cardSlots[card][1].rowIndex = move.fromPile;
            CardGame.cardSlots[card][1].colIndex = (byte)(positionOf - moved - 1);
            this.slotSprites[card][1].kind = this.moveSeq;
            this.slotSprites[card][1].count = this.scoreCard(card, move.fromPile, move.toPile, true);
            this.slotSprites[card][1].index = this.getMoveValue(card, move.toPile);
        }
        this.moveSeq = (byte)(this.moveSeq + 1);
    }
    
    protected abstract boolean isWon();
    
    protected abstract boolean isLost();
    
    protected abstract void updatePile(final byte p0);
    
    /**
     * Adds a sprite for a whole pile image without a clip rectangle and leaves it not visible.
     * xTemp and yTemp hold the width and height that updatePileRect uses to grow the pile
     * rectangle.
     */
    private final void addCardView(final byte pile, final int imageId, final ShortPoint point, final byte width, final byte spacing, final byte offset) {
        final int index = this.cardCount;
        this.cardCount = index + 1;
        SpriteTable.initSprite(index, imageId, point, offset, spacing);
        SpriteTable.spriteXLimit[index] = point.x;
        SpriteTable.spriteYLimit[index] = point.y;
        SpriteTable.xTemp[index] = (short)width;
        SpriteTable.yTemp[index] = (short)this.getPileSpacing(pile);
        SpriteTable.spriteVisible[index] = false;
        this.updatePileRect(pile, index, point.x, point.y, false);
    }
    
    /**
     * Always starts or grows the pile rectangle, because reset is false.
     */
    private final void addCardViewAt(final byte pile, final int imageId, final ShortPoint point, final byte width, final byte spacing, final byte offset, final byte frame) {
        this.placeCardView(pile, imageId, point, width, spacing, offset, frame, false);
    }
    
    /**
     * The clip selects one card-wide column of the image; for example cardWidth 20 and frame 3
     * give a clip starting at x 60.
     */
    private final void placeCardView(final byte pile, final int imageId, final ShortPoint point, final byte width, final byte spacing, final byte offset, final byte frame, final boolean resetRect) {
        final Piece clip = this.cardRect(frame);
        final int index = this.cardCount;
        this.cardCount = index + 1;
        SpriteTable.initSprite(index, imageId, point, offset, spacing);
        SpriteTable.spriteXLimit[index] = point.x;
        SpriteTable.spriteYLimit[index] = point.y;
        SpriteTable.xTemp[index] = (short)width;
        SpriteTable.yTemp[index] = (short)this.getPileSpacing(pile);
        SpriteTable.spriteXStart[index] = clip.left;
        SpriteTable.spriteYStart[index] = clip.top;
        SpriteTable.spriteXOff[index] = clip.width;
        SpriteTable.spriteYOff[index] = clip.height;
        SpriteTable.spriteVisible[index] = true;
        this.updatePileRect(pile, index, point.x, point.y, resetRect);
    }
    
    /**
     * Picks the image and frame for one card, then builds a still, one-leg or two-leg sprite from
     * the cardSlots history according to cardFlags. Face-up cards use frame (rank + 12) % 13, so
     * rank 0 gives frame 12 and rank 1 gives frame 0, while face-down cards use frame 0.
     */
    private final void animateCard(final byte card, final boolean unlocked, final boolean animated) {
        final byte suit = Card.suitOf(card);
        final byte rank = Card.rankOf(card);
        final boolean faceUp = this.cardAt(card).active;
        final int imageId = this.pickImageId(animated, suit, faceUp, unlocked);
        byte frame;
        if (faceUp) {
            frame = this.previousRank(rank);
        }
        else {
            frame = 0;
        }
        final byte pile = CardGame.cardSlots[card][2].rowIndex;
        final Piece clip = this.cardRect(frame);
        final Cell cell = CardGame.pileStates[pile];
        final int index = this.cardCount++;
        final byte moves = CardGame.cardFlags[card];
        final int[] steps = ImageLoader.stepIds;
        final boolean bounce = Dice.getValue(11) == 0;
        switch (moves) {
            case 0: {
                final byte toPile = CardGame.cardSlots[card][2].rowIndex;
                // With no recorded move, the card is drawn still at its current place from slot 2.
                SpriteTable.initStaticSprite(index, this.getCardPoint(toPile, CardGame.cardSlots[card][2].colIndex), this.getCardOffset(toPile, true), this.getPileSpacing(toPile), CardGame.cardSlots[card][2].colIndex, imageId, clip);
                break;
            }
            case 1: {
                ++this.pendingAnims;
                final byte fromPile = CardGame.cardSlots[card][1].rowIndex;
                final byte toPile = CardGame.cardSlots[card][2].rowIndex;
                final ShortPoint fromPoint = this.getCardPoint(fromPile, CardGame.cardSlots[card][1].colIndex);
                final ShortPoint toPoint = this.getCardPoint(toPile, CardGame.cardSlots[card][2].colIndex);
                final byte fromOffset = this.getCardOffset(fromPile, true);
                final byte toOffset = this.getCardOffset(toPile, true);
                final byte fromSpacing = this.getPileSpacing(fromPile);
                final byte toSpacing = this.getPileSpacing(toPile);
                // flips is true when the card is active at its destination but was not at its
                // source. The animation then starts with the back image and frame 0 and ends on
                // the face image.
                final boolean flips = CardGame.cardSlots[card][2].isMarked && !CardGame.cardSlots[card][1].isMarked;
                int fromImageId;
                Piece fromClip;
                if (flips) {
                    fromImageId = this.pickImageId(animated, suit, false, unlocked);
                    fromClip = this.cardRect((byte)0);
                }
                else {
                    fromImageId = imageId;
                    fromClip = clip;
                }
                SpriteTable.initAnimatedSprite(index, fromPoint, toPoint, fromOffset, toOffset, fromSpacing, toSpacing, CardGame.cardSlots[card][1].colIndex, CardGame.cardSlots[card][2].colIndex, this.slotSprites[card][1], flips, fromImageId, steps, imageId, fromClip, clip, this, bounce);
                break;
            }
            case 2: {
                ++this.pendingAnims;
                final byte firstPile = CardGame.cardSlots[card][0].rowIndex;
                final byte middlePile = CardGame.cardSlots[card][1].rowIndex;
                final byte toPile = CardGame.cardSlots[card][2].rowIndex;
                final ShortPoint firstPoint = this.getCardPoint(firstPile, CardGame.cardSlots[card][0].colIndex);
                final ShortPoint middlePoint = this.getCardPoint(middlePile, CardGame.cardSlots[card][1].colIndex);
                final ShortPoint toPoint = this.getCardPoint(toPile, CardGame.cardSlots[card][2].colIndex);
                final byte firstOffset = this.getCardOffset(firstPile, true);
                final byte middleOffset = this.getCardOffset(middlePile, true);
                final byte toOffset = this.getCardOffset(toPile, true);
                final byte firstSpacing = this.getPileSpacing(firstPile);
                final byte middleSpacing = this.getPileSpacing(middlePile);
                final byte toSpacing = this.getPileSpacing(toPile);
                final boolean flipsLast = CardGame.cardSlots[card][2].isMarked && !CardGame.cardSlots[card][1].isMarked;
                // flipsFirst covers the first leg (slot 0 to slot 1) and flipsLast the second
                // (slot 1 to slot 2); either one makes the sprite start as a back.
                final boolean flipsFirst = CardGame.cardSlots[card][1].isMarked && !CardGame.cardSlots[card][0].isMarked;
                int fromImageId;
                Piece fromClip;
                if (!flipsLast && !flipsFirst) {
                    fromImageId = imageId;
                    fromClip = clip;
                }
                else {
                    fromImageId = this.pickImageId(animated, suit, false, unlocked);
                    fromClip = this.cardRect((byte)0);
                }
                SpriteTable.initMultiSprite(index, firstPoint, middlePoint, toPoint, firstOffset, middleOffset, toOffset, firstSpacing, middleSpacing, toSpacing, CardGame.cardSlots[card][0].colIndex, CardGame.cardSlots[card][1].colIndex, CardGame.cardSlots[card][2].colIndex, this.slotSprites[card][0], this.slotSprites[card][1], flipsFirst, flipsLast, fromImageId, steps, imageId, fromClip, clip, this, bounce);
                break;
            }
            default: {
                // Three or more moves since resetSlots are not animated, and the card is drawn
                // still at its current place.
                final byte toPile = CardGame.cardSlots[card][2].rowIndex;
                SpriteTable.initStaticSprite(index, this.getCardPoint(toPile, CardGame.cardSlots[card][2].colIndex), this.getCardOffset(toPile, true), this.getPileSpacing(toPile), CardGame.cardSlots[card][2].colIndex, imageId, clip);
                break;
            }
        }
        // The pile rectangle uses the sprite's resolved start position. A pile with no sprites yet
        // (state 0) starts a new rectangle.
        SpriteTable.spriteXLimit[index] = SpriteTable.spriteX[index];
        SpriteTable.spriteYLimit[index] = SpriteTable.spriteY[index];
        SpriteTable.xTemp[index] = (short)this.cardWidth;
        SpriteTable.yTemp[index] = (short)this.getPileSpacing(pile);
        this.updatePileRect(pile, index, SpriteTable.spriteX[index], SpriteTable.spriteY[index], cell.state == 0);
    }
    
    protected abstract ShortPoint getCardPoint(final byte p0, final byte p1);
    
    private final Piece cardRect(final byte frame) {
        // Card sheets are laid out as one row of card-sized frames, with frame n starting at x =
        // cardWidth * n.
        return new Piece((short)(this.cardWidth * frame), (short)0, (short)this.cardWidth, (short)this.cardHeight);
    }
    
    private final byte previousRank(final byte rank) {
        return (byte)((rank + 12) % 13);
    }
    
    /**
     * When animated, a face-up card uses dimFaceIds if unlocked and faceIds otherwise, and a back
     * uses cardBackIds[0]. When not animated, a back uses cardBackIds[3], a locked face-up card
     * uses faceIds, and an unlocked face-up card keeps id 0.
     */
    private final int pickImageId(final boolean animated, final int suit, final boolean faceUp, final boolean unlocked) {
        int imageId = 0;
        if (animated) {
            if (faceUp) {
                if (unlocked) {
                    imageId = ImageLoader.dimFaceIds[suit];
                }
                else {
                    imageId = ImageLoader.faceIds[suit];
                }
            }
            else {
                imageId = ImageLoader.cardBackIds[0];
            }
        }
        else if (faceUp) {
            if (!unlocked) {
                imageId = ImageLoader.faceIds[suit];
            }
        }
        else {
            imageId = ImageLoader.cardBackIds[3];
        }
        return imageId;
    }
    
    protected abstract void computeLayout();
    
    protected abstract byte getPileSpacing(final byte p0);
    
    protected abstract byte getCardOffset(final byte p0, final boolean p1);
    
    protected abstract byte getFaceDownOffset(final byte p0);
    
    protected abstract byte getFaceUpOffset(final byte p0);
    
    /**
     * Grows the pile rectangle to include the sprite. For example, a rectangle spanning x 10..40
     * and a 30 wide sprite at x 5 give growLeft 5, making it span 5..40 with no right growth. A
     * reset, or a pile with state 0, replaces the rectangle with the sprite's own bounds.
     */
    private final void updatePileRect(final byte pile, final int index, final short x, final short y, final boolean reset) {
        final Cell cell = CardGame.pileStates[pile];
        if (!reset) {
            if (cell.state != 0) {
                final short growLeft;
                if ((growLeft = (short)(cell.content.left - x)) > 0) {
                    cell.content.left -= growLeft;
                    cell.content.width += growLeft;
                }
                final short growRight;
                if ((growRight = (short)(x + SpriteTable.xTemp[index] - (cell.content.left + cell.content.width))) > 0) {
                    cell.content.width += growRight;
                }
                final short growTop;
                if ((growTop = (short)(cell.content.top - y)) > 0) {
                    cell.content.top -= growTop;
                    cell.content.height += growTop;
                }
                final short growBottom;
                if ((growBottom = (short)(y + SpriteTable.yTemp[index] - (cell.content.top + cell.content.height))) > 0) {
                    cell.content.height += growBottom;
                }
                ++cell.state;
                return;
            }
        }
        cell.content = new Piece(SpriteTable.spriteXLimit[index], SpriteTable.spriteYLimit[index], SpriteTable.xTemp[index], SpriteTable.yTemp[index]);
        ++cell.state;
    }
    
    protected abstract short scoreCard(final byte card, final byte fromPile, final byte toPile, final boolean animate);
    
    /**
     * Adds scoreCard for up to |count| cards from the head of the source pile. applyMoveScore
     * adds this total to stockIndex, which is the score.
     */
    private short sumMoveScore(final Move move) {
        final byte moveCount = move.count;
        final byte count = (byte)(moveCount < 0 ? -moveCount : moveCount);
        final CardCursor cursor = this.getPile(move.fromPile).headIterator(this.state.cards);
        short total = 0;
        byte card = cursor.next();
        byte summed = 0;
        for (; summed < count && card != -1; card = cursor.next(), summed++) {
            total += this.scoreCard(card, move.fromPile, move.toPile, false);
        }
        return total;
    }
    
    /**
     * Adds the score of the cards about to move to the stored score without refreshing the HUD;
     * the caller is expected to update the display.
     */
    private void applyMoveScore(final Move move) {
        this.state.stockIndex += this.sumMoveScore(move);
    }
    
    protected abstract int getMoveValue(final byte p0, final byte p1);
}
