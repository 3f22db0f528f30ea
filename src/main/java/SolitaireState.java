/*
 * Holds one solitaire position: 32 piles kept as linked chains through 52 card objects, plus
 * score, flags, cursor, hint and undo history. Each card's pile and index fields link to its
 * neighbouring cards, with -1 at a chain end, and target names the pile that owns the card. deal,
 * swapCards and moveStack must therefore keep links, pile ends and targets consistent with each
 * other. copyFrom, readState and writeState cover the same fields in the same order, so a position
 * can be copied in memory or saved to and restored from a stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Mutable solitaire state: piles, cards and game variables, with copying and stream serialization.
 */
final class SolitaireState {

    public int score;
    public boolean started, finished, locked, hintUsed;


    // PILE CONTENTS
    LinkedIndexList[] piles = new LinkedIndexList[32];
    Card[] cards = new Card[52];
    short stockIndex;
    // Game state
    byte level, timeLimit, undoCount, maxMoveSize;

    byte cursorRow, cursorCol;
    byte hintFrom, hintTo;

    boolean easyMode, hintValid, canHint, hasTimer, autoMove;

    byte difficulty;

    short seed;

    Move history = new Move();

    /**
     * Fills every pile and card slot with a new object, since copyFrom, readState and deal expect
     * no slot to be null.
     */
    public SolitaireState() {
        this.started = false;


        this.finished = false;
        this.locked = false;

        this.seed = 0;
        this.maxMoveSize = 0;


        for (byte i = 0; i < piles.length; i++)
            piles[i] = new LinkedIndexList();

        for (byte i = 0; i < cards.length; i++) {
            cards[i] = new Card();
        }

    }


    /**
     * Copies element by element into this state's own pile, card and history objects.
     */
    public final void copyFrom(SolitaireState original) {
        // Deep copy
        score = original.score;
        started = original.started;
        finished = original.finished;
        locked = original.locked;
        hintUsed = original.hintUsed;

        for (int i = 0; i < piles.length; i++) piles[i].copyFrom(original.piles[i]);
        for (int i = 0; i < cards.length; i++) cards[i].copyFrom(original.cards[i]);

        stockIndex = original.stockIndex;
        level = original.level;
        timeLimit = original.timeLimit;
        undoCount = original.undoCount;
        maxMoveSize = original.maxMoveSize;
        cursorRow = original.cursorRow;
        cursorCol = original.cursorCol;
        hintFrom = original.hintFrom;
        hintTo = original.hintTo;
        easyMode = original.easyMode;
        hintValid = original.hintValid;
        canHint = original.canHint;
        hasTimer = original.hasTimer;
        autoMove = original.autoMove;
        difficulty = original.difficulty;
        seed = original.seed;
        history.copyFrom(original.history);
    }


    /**
     * score, finished and locked keep their previous values.
     */
    public final void newGame() {
        clearCards();
        stockIndex = 0;
        started = true;
        hintUsed = false;
        reset();
    }

    /**
     * Fields must be read in exactly the order writeState writes them; a field added to one method
     * needs the same place in the other.
     */
    public final void readState(DataInputStream i) throws IOException {
        score = i.readInt();
        started = i.readBoolean();
        finished = i.readBoolean();
        locked = i.readBoolean();
        hintUsed = i.readBoolean();

        for (int j = 0; j < piles.length; j++) piles[j].readFrom(i);
        for (int j = 0; j < cards.length; j++) cards[j].read(i);

        stockIndex = i.readShort();
        level = i.readByte();
        timeLimit = i.readByte();
        undoCount = i.readByte();
        maxMoveSize = i.readByte();

        cursorRow = i.readByte();
        cursorCol = i.readByte();
        hintFrom = i.readByte();
        hintTo = i.readByte();
        easyMode = i.readBoolean();
        hintValid = i.readBoolean();
        canHint = i.readBoolean();
        hasTimer = i.readBoolean();
        autoMove = i.readBoolean();
        difficulty = i.readByte();

        seed = i.readShort();
        history.readFrom(i);
    }

    public final void writeState(DataOutputStream o) throws IOException {
        o.writeInt(score);
        o.writeBoolean(started);
        o.writeBoolean(finished);
        o.writeBoolean(locked);
        o.writeBoolean(hintUsed);

        for (int i = 0; i < piles.length; i++) piles[i].writeTo(o);
        for (int i = 0; i < cards.length; i++) cards[i].write(o);

        o.writeShort(stockIndex);
        o.writeByte(level);
        o.writeByte(timeLimit);
        o.writeByte(undoCount);
        o.writeByte(maxMoveSize);

        o.writeByte(cursorRow);
        o.writeByte(cursorCol);
        o.writeByte(hintFrom);
        o.writeByte(hintTo);
        o.writeBoolean(easyMode);
        o.writeBoolean(hintValid);
        o.writeBoolean(canHint);
        o.writeBoolean(hasTimer);


        o.writeBoolean(autoMove);
        o.writeByte(difficulty);
        o.writeShort(seed);
        history.writeTo(o);
    }


    // Chains all cards into pile 0 in order, then shuffles them with random swaps

    public final void deal(Sol4p game) {
        for (byte pile = 0; pile < piles.length; pile++)
            piles[pile].clear();

        // Links card ci to ci - 1 through index and to ci + 1 through pile, so all 52 cards form
        // one chain in pile 0; both ends are then cut to -1.
        for (byte ci = 0; ci < cards.length; ci++) {
            cards[ci].index = (byte) (ci - 1);
            cards[ci].pile = (byte) (ci + 1);
            cards[ci].target = 0;
        }

        piles[0].setEnds((byte) 0, (byte) (cards.length - 1));

        cards[0].index = -1;
        cards[cards.length - 1].pile = -1;
        // Four passes with one swap per card; swapping a card with itself changes nothing, so a
        // random index equal to ci is harmless.
        for (byte run = 0; run < 4; run++)
            for (byte ci = 0; ci < cards.length; ci++)
                // Swap with a randomly chosen card
                swapCards(ci, (byte) Sol4p.randomInt(cards.length));
    }

    public final void shufflePile(Sol4p game, int pile) {
        LinkedIndexList list = piles[pile];
        // n sizes the array below, so it must be at least the number of cards the tail iterator
        // yields.
        byte n = list.positionOf(cards, (byte) -1);

        byte[] chainArray = new byte[n];
        byte idx = 0;
        LinkCursor cursor = list.tailIterator(cards);

        // Card indices are collected before swapping because swapCards relinks the chain; since
        // swaps only exchange positions, both cards stay in this pile.
        for (byte ci = cursor.nextIndex(); ci != -1; ci = cursor.nextIndex())
            chainArray[idx++] = ci;

        for (byte run = 0; run < 4; run++)
            for (byte ci = 0; ci < n; ci++)
                // Swap with a randomly chosen card of the same pile
                swapCards(chainArray[ci], chainArray[(byte) Sol4p.randomInt(n)]);


        System.gc();

    }

    public final void swapCards(byte a, byte b) {
        // The two cards may be neighbours in the same chain
        byte pileA = cards[a].pile;
        byte indexA = cards[a].index;
        byte pileB = cards[b].pile;
        byte indexB = cards[b].index;
        byte targetA = cards[a].target;
        byte targetB = cards[b].target;
        boolean activeA = cards[a].active;
        boolean activeB = cards[b].active;
        // All links are saved first because the writes below overwrite them. When b's pile link is
        // a, the two trade places: a takes b's index-side neighbour and links to b, and b takes
        // a's pile-side neighbour. The a == indexB branch is the mirror case.
        if (a == pileB) {
            cards[a].pile = b;
            cards[a].index = indexB;
            cards[b].pile = pileA;
            cards[b].index = a;
        } else if (a == indexB) {
            cards[a].pile = pileB;
            cards[a].index = b;
            cards[b].pile = a;
            cards[b].index = indexA;
        } else {
            cards[a].pile = pileB;
            cards[a].index = indexB;
            cards[b].pile = pileA;
            cards[b].index = indexA;
        }
        // Outer neighbours and pile ends are repointed; a -1 pile link means the card was the
        // pile's head, and a -1 index link means it was the tail. Links between the two swapped
        // cards are skipped because they were already set.
        if (pileB == -1)
            piles[targetB].setHead(a);
        else if (a != pileB)
            cards[pileB].index = a;
        if (indexB == -1)
            piles[targetB].setTail(a);
        else if (a != indexB)
            cards[indexB].pile = a;
        if (pileA == -1)
            piles[targetA].setHead(b);
        else if (b != pileA)
            cards[pileA].index = b;
        if (indexA == -1)
            piles[targetA].setTail(b);
        else if (b != indexA)
            cards[indexA].pile = b;
        // Each card takes the owning pile and the active flag of the slot it moved into.
        cards[a].target = targetB;
        cards[b].target = targetA;
        cards[a].active = activeB;
        cards[b].active = activeA;
    }

    public final void moveStack(byte fromPile, byte toPile, byte count, boolean activate) {

        LinkedIndexList from = piles[fromPile];
        LinkedIndexList to = piles[toPile];

        // Same pile: only the active flag of the first |count| cards from the head changes, and no
        // card moves.
        if (fromPile == toPile) {

            // Just change activated flag...
            CardCursor cursor = from.headIterator(cards);
            byte ci = cursor.next();
            for (byte j = (byte) (count > 0 ? count : -count); ci != -1 && j > 0; j--, ci = cursor.next())
                cards[ci].active = activate;


        } else if (count > 0) {
            // Moving count cards.

            byte[] backOut = new byte[1];
            // One-element arrays act as out parameters: detachRun gets the wanted count in
            // countOut and leaves the count and run ends that are read afterwards.
            byte[] frontOut = new byte[1];
            byte[] countOut = new byte[1];
            countOut[0] = count;
            backOut[0] = 0;
            frontOut[0] = 0;
            from.detachRun(cards, countOut, frontOut, backOut);
            // Only a non-empty run is spliced, and this branch leaves active flags unchanged.
            if (countOut[0] > 0)
                // Detached several
                to.spliceRun(cards, frontOut[0], backOut[0]);


        } else if (count < 0) {
            // moving |count| cards

            // Pop |count| cards off the source pile and append them to the target pile
            for (byte i = (byte) (-count); i > 0 && !from.isEmpty(); i--) {
                // Moves cards one at a time from the source head to the target, stopping early if
                // the source empties.
                byte ci = from.removeHead(cards);
                to.append(cards, ci);
                // Flag card as active or not
                cards[ci].active = activate;
            }
        }
    }

    /**
     * canHint copies hasTimer, so both start false, and history becomes an empty Move.
     */
    public final void reset() {
        level = 1;
        timeLimit = 25;
        undoCount = 0;

        cursorRow = 0;
        cursorCol = 0;

        hintFrom = -1;
        hintTo = -1;



        easyMode = true;
        hasTimer = false;
        canHint = hasTimer;
        hintValid = false;
        history = new Move();
    }

    /**
     * Resets every card and tags each pile with its own index.
     */
    public final void clearCards() {
        for (byte ci = 0; ci < cards.length; ci++)
            cards[ci].reset(false);
        // Set the ownerTag of each pile
        for (byte pile = 0; pile < piles.length; pile++)
            piles[pile].setOwnerTag(pile);
    }


}
