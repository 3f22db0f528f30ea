/**
 * Game rules for a layout where pile 0 deals onto pile 1, piles 6 to 12 are searched for
 * auto-moves, and each card placed on a type-0 pile scores 10. After a deal, resetPiles uses a
 * counter-driven value sequence from pickHintCard to keep the red and then the alternate-parity
 * heads of piles 6 to 12 between 2 and 5, then swaps some cards with neighbours. executeMove
 * commits through the base class, keeps state.level and suspended in step, then runs auto-moves
 * and the hint. stockAction deals or turns pile 1 back, counting turn-overs in cursorRow for
 * isGameOver. startGame fills slotOffsets, which getBonus reads.
 */
public final class StartScene extends SolitaireGame2 {

    // Threshold per card rank, compared against pickHintCard((byte) 20) while dealing
    public static final byte[] penaltyTable = new byte[]{
            15, 10, 5, 3, 1, 0, 0, 0, 0, 0, 0, 2, 7
    };

    /**
     * Assigned to altScoreTable in startGame. The identity order is 0 to 11.
     */
    public static final byte[] indexTable = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    /**
     * Assigned to scoreTable in startGame; pile indices 0 to 12 with 6 left out.
     */
    public static final byte[] permutationTable = new byte[]{0, 1, 5, 2, 8, 4, 3, 7, 9, 10, 11, 12};

    /**
     * Position in a cycle of 52 values, advanced by each pickHintCard call and set back to 0 by
     * resetHintCounter; it picks which counted card supplies the next value.
     */
    private int hintCounter;
    private short[] slotOffsets;

    {
        // One x offset per visible card on pile 1; getBonus indexes into it.
        slotOffsets = new short[3];
    }

    // Re-compute which piles accept the current selection
    public final void refreshMoveFlags() {
        int highlightCount = 0;
        // With nothing selected, highlightCount starts at 999 so setHighlighted gets true, and
        // every non-empty pile is flagged.
        if (selectedPile == -1) {
            highlightCount += 999;
            for (byte i = 0; i < 13; ++i)
                pileLocked[i] = !getPile(i).isEmpty();
            // Pile 0 stays flagged while pile 1 holds cards, even when pile 0 is empty, matching
            // stockAction, which turns pile 1 back when pile 0 has nothing to deal.
            pileLocked[0] = (!getPile((byte) 0).isEmpty() || !getPile((byte) 1).isEmpty());
        } else {
            // A pile is flagged when it is the selected pile or countMovable reports cards can go
            // there, except pile 0, which this loop never flags; the selected pile itself adds to
            // highlightCount.
            for (byte i = 0; i < 13; ++i)
                if (i != selectedPile && countMovable(selectedPile, i) == 0
                        || i == 0) pileLocked[i] = false;
                else {
                    pileLocked[i] = true;
                    ++highlightCount;
                }

            // With pile 1 selected and nothing but itself flagged, pile 0 is flagged instead when
            // pile 0 or pile 1 holds cards.
            if (selectedPile == 1 && highlightCount <= 1
                    && (!getPile((byte) 0).isEmpty() || !getPile((byte) 1).isEmpty()))
                pileLocked[0] = true;
        }
        // The selected pile counts once, so highlighting needs at least one other target, hence
        // more than 1.
        setHighlighted(highlightCount > 1);
    }

    // Helper: find a card of the given color anywhere on the board
    private byte findCardOfColor(final byte color) {
        // Colour 0 asks for a black card, any other value for a non-black one. Piles are walked
        // tail to head, cards whose pile link is -1 are skipped, and card 0 is returned when none
        // matches.
        final boolean isBlack = color == 0;
        for (byte i = 0; i < pileCount; ++i) {
            final LinkCursor linkCursor = getPile(i).tailIterator(state.cards);
            for (byte index = linkCursor.nextIndex(); index != -1; index = linkCursor.nextIndex())
                if (cardAt(index).pile != -1 && Card.isBlack(index) == isBlack) return index;
        }
        return 0;
    }

    // Helper: find a card of the given parity anywhere on the board
    private byte findCardOfParity(final int parity) {
        // Parity 1 asks for a card with Card.isAlternate true, any other value for one with it
        // false; search order, skipping and the fallback of 0 follow findCardOfColor.
        final boolean parityTarget = parity == 1;
        for (byte i = 0; i < pileCount; ++i) {
            final LinkCursor linkCursor = getPile(i).tailIterator(state.cards);
            for (byte index = linkCursor.nextIndex(); index != -1; index = linkCursor.nextIndex())
                if (cardAt(index).pile != -1 && Card.isAlternate(index) == parityTarget) return index;
        }
        return 0;
    }

    // Advance the counter and derive a value below grade from the first card found
    private byte pickHintCard(final byte grade) {
        // The counter advances even when grade is too large and 0 is returned; it runs 1, 2, ...,
        // 51, 0, 1 and so on.
        hintCounter = (hintCounter + 1) % 52;
        int accumulator = 0;
        if (grade > 52) return 0;
        // threshold is the largest multiple of grade not above 52; for grade 7, 52 % 7 = 3 gives
        // 49. A grade of 0 would divide by zero; the callers here pass 6, 7 or 20.
        final int threshold = 52 - 52 % grade;
        for (byte i = 0; i < pileCount; ++i) {
            final LinkCursor choicePile = getPile(i).tailIterator(state.cards);
            byte card = choicePile.nextIndex();
            while (card != -1) {
                // Each card ranked below threshold is counted, and the one that brings the count
                // up to hintCounter gives card % grade, from 0 to grade - 1. Example: hintCounter
                // 3, grade 7 and a third counted card of 30 give 30 % 7 = 2. With hintCounter 0,
                // the first counted card is used.
                if (Card.rankOf(card) < threshold) {
                    ++accumulator;
                    if (accumulator >= hintCounter)
                        return (byte) (card % grade);
                }
                card = choicePile.nextIndex();
            }
        }
        // Fewer counted cards than hintCounter gives 0.
        return 0;
    }

    // Reset hint counter to zero
    private void resetHintCounter() {
        hintCounter = 0;
    }

    // Rebalance the dealt cards by color and parity, then shuffle cards by rank thresholds
    protected final void resetPiles() {
        // Resetting here makes the values drawn below start again from a counter of 1 on every
        // call.
        resetHintCounter();
        // Counts red heads among the seven piles 6 to 12.
        byte redCount = 0;
        for (byte i = 0; i < 7; ++i)
            if (Card.isRed(getPile((byte) (6 + i)).getHead())) ++redCount;
        while (redCount > 5) {
            // counter, from 0 to redCount - 1, picks which head to replace: the walk skips black
            // heads and counts down the others. Example: redCount 6 and counter 2 swap the third
            // non-black head with a black card from findCardOfColor.
            byte counter = pickHintCard(redCount);
            byte pileIndex = 0;
            while (true) {
                if (Card.isBlack(getPile((byte) (6 + pileIndex)).getHead())) {
                    ++pileIndex;
                    continue;
                }
                if (counter-- <= 0) {
                    final byte cardIndex = findCardOfColor((byte) 0);
                    state.swapCards(cardIndex, getPile((byte) (6 + pileIndex)).getHead());
                    --redCount;
                    break;
                }
                ++pileIndex;
            }
        }
        while (redCount < 2) {
            // With fewer than 2 red heads, grade 7 - redCount is the number of non-red heads; one
            // of them, chosen the same way, swaps with a card from findCardOfColor(1).
            byte counter = pickHintCard((byte) (7 - redCount));
            byte pileIndex = 0;
            while (true) {
                if (Card.isRed(getPile((byte) (6 + pileIndex)).getHead())) {
                    ++pileIndex;
                    continue;
                }
                if (counter-- <= 0) {
                    final byte cardIndex = findCardOfColor((byte) 1);
                    state.swapCards(cardIndex, getPile((byte) (6 + pileIndex)).getHead());
                    ++redCount;
                    break;
                }
                ++pileIndex;
            }
        }
        // The same balancing is repeated for Card.isAlternate heads, bringing their count into 2
        // to 5 with cards from findCardOfParity.
        byte parityCount = 0;
        for (byte i = 0; i < 7; ++i)
            if (Card.isAlternate(getPile((byte) (6 + i)).getHead())) ++parityCount;
        while (parityCount > 5) {
            byte counter = pickHintCard(parityCount);
            byte pileIndex = 0;
            while (true) {
                if (!Card.isAlternate(getPile((byte) (6 + pileIndex)).getHead())) {
                    ++pileIndex;
                    continue;
                }
                if (counter-- <= 0) {
                    final byte cardIndex = findCardOfParity(0);
                    state.swapCards(cardIndex, getPile((byte) (6 + pileIndex)).getHead());
                    --parityCount;
                    break;
                }
                ++pileIndex;
            }
        }
        while (parityCount < 2) {
            byte counter = pickHintCard((byte) (7 - parityCount));
            byte pileIndex = 0;
            while (true) {
                if (Card.isAlternate(getPile((byte) (6 + pileIndex)).getHead())) {
                    ++pileIndex;
                    continue;
                }
                if (counter-- <= 0) {
                    final byte cardIndex = findCardOfParity(1);
                    state.swapCards(cardIndex, getPile((byte) (6 + pileIndex)).getHead());
                    ++parityCount;
                    break;
                }
                ++pileIndex;
            }
        }
        // Card indices are visited downwards, from the index Card.makeCard((byte) 12, (byte) 3)
        // gives to 0; each may swap with a neighbour depending on its target pile's type.
        for (byte bitIndex = Card.makeCard((byte) 12, (byte) 3); bitIndex >= 0; --bitIndex) {
            if (getPileType(cardAt(bitIndex).target) == 2) {
                final byte previousCard;
                // On a type-2 target, a card swaps with the card its pile link names when that
                // card also has a link, the roll pickHintCard((byte) 20), 0 to 19, beats
                // penaltyTable for the card's rank, and the neighbour's rank is not 0. The roll is
                // drawn only after both link checks pass. Example: rank 0 has threshold 15, so
                // only rolls 16 to 19 swap; ranks 5 to 10 have 0, so any roll from 1 swaps.
                if ((previousCard = cardAt(bitIndex).pile) != -1 && cardAt(previousCard).pile != -1
                        && pickHintCard((byte) 20) > penaltyTable[Card.rankOf(bitIndex)]
                        && Card.rankOf(previousCard) != 0)
                    state.swapCards(bitIndex, previousCard);
            } else if (getPileType(cardAt(bitIndex).target) == 4) {
                // On a type-4 target, pile 0 is walked from its head; pileIndex ends as the card's
                // position counting from 0 and lastSeenBit as the card before it.
                byte pileIndex = 0;
                final CardCursor choiceCursor = getPile((byte) 0).headIterator(state.cards);
                byte cursorBitIndex = choiceCursor.next();
                byte lastSeenBit = -1;
                while (cursorBitIndex != -1 && cursorBitIndex != bitIndex) {
                    lastSeenBit = cursorBitIndex;
                    cursorBitIndex = choiceCursor.next();
                    ++pileIndex;
                }
                // Position % 3 chooses: 0 may swap with the card before (none at position 0), 1
                // with the card after, 2 never. Example: position 3 may swap with position 2,
                // position 4 with position 5.
                switch (pileIndex % 3) {
                    case 0:
                        if (lastSeenBit != -1 && pickHintCard((byte) 20) > penaltyTable[Card.rankOf(bitIndex)]
                                && Card.rankOf(lastSeenBit) != 0)
                            state.swapCards(cursorBitIndex, lastSeenBit);
                        break;
                    case 1:
                        final byte fifthCard;
                        if ((fifthCard = choiceCursor.next()) != -1 && pickHintCard((byte) 20) > penaltyTable[Card.rankOf(bitIndex)]
                                && Card.rankOf(fifthCard) != 0)
                            state.swapCards(cursorBitIndex, fifthCard);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected final byte getExtraCount(final byte pileCount) {
        // Only a count of 1 with cards on pile 1 and none on pile 0 returns the negated positionOf
        // of pile 1 for -1; every other case returns 0.
        if (pileCount == 1 && !state.piles[1].isEmpty() && state.piles[0].isEmpty())
            return (byte) -state.piles[1].positionOf(state.cards, (byte) -1);
        return 0;
    }

    protected final byte checkStockEmpty() {
        return (byte) -state.piles[0].positionOf(state.cards, (byte) 3);
    }

    public final void startGame(final PlayState playState, final short windowWidth, final short windowHeight) {
        dragPile = 6;
        backgroundColor = 8388608;
        final short[] cardWidth = new short[1];
        final short[] cardHeight = new short[1];
        super.initialize(playState, windowWidth, windowHeight, cardWidth, cardHeight);
        // Two gaps share the room left between pileOffsets[0] and [3]. For example, a span of 120,
        // margin 4, card width 30 and super.cardWidth 20 give (120 - 4 - 60 - 20) / 2 = 18.
        short slotSpacing = (short) (((short) (pileOffsets[3] - pileOffsets[0] - super.cardWidth - 2 * cardWidth[0]) - super.cardWidth) / 2);
        // Same base as PlayScene's baseScore; the slots then step by slotSpacing, so base 80 and
        // spacing 18 give 80, 98 and 116.
        short baseScore = (short) (cardHeight[0] + super.cardWidth + cardWidth[0]);
        for (byte i = 0; i < 3; ++i) slotOffsets[i] = (short) (baseScore + i * slotSpacing);
        altScoreTable = indexTable;
        scoreTable = permutationTable;
    }

    // Track slot cycling based on move direction
    public final void executeMove(final byte fromPile, final byte toPile, final byte cardCount, final boolean updateScore) {
        // Committed first, so the emptiness test on pile 1 below sees the pile after the move.
        super.commitMove(new Move(fromPile, toPile, cardCount, updateScore), true);
        final byte count;
        // A negative cardCount counts by its size, so -2 and 2 both give 2.
        if (cardCount >= 0) count = cardCount;
        else count = (byte) (-cardCount);

        // state.level is how many dealt cards show on pile 1. Playing from pile 1 lowers it, but it
        // stays at least 1 while cards remain. For example, deal 3, then play 3, with a card still
        // underneath: it becomes 1.
        if (fromPile == 1) {
            state.level -= count;
            if (getPile((byte) 1).isEmpty()) state.level = 0;
            else state.level = state.level > 0 ? state.level : 1;
        } else if (toPile == 1) {
            // Moving onto pile 1 sets the showing count to the cards moved, at most 3; moving 5
            // gives 3.
            state.level = count;
            state.level = state.level <= 3 ? state.level : 3;
        }

        // Landing on a type-0 pile clears suspended and leaving one sets it; toPile is tested
        // first, so a move between two type-0 piles clears it.
        if (getPileType(toPile) == 0) suspended = false;
        else if (getPileType(fromPile) == 0) suspended = true;
        // Auto-moves run before the hint is recomputed, so the hint sees the board after them.
        playAutoMoves();
        updateHint();
    }

    // Find a move from piles 6-12; true if one was stored in move
    public final boolean findAutoMove(Move move) {
        // computeDirections must fill faceText before findMatchingSlot reads it.
        final byte[] faceText = new byte[4];
        computeDirections(faceText);
        // Piles 6 to 12 are tried in order and the first with a matching slot wins, storing count
        // -1; unlike PlayScene, pile 1 is not tried.
        for (byte i = 0; i < 7; ++i) {
            final byte result;
            if ((result = findMatchingSlot((byte) (i + 6), faceText)) != -1) {
                move.fromPile = (byte) (i + 6);
                move.toPile = result;
                move.count = -1;
                return true;
            }
        }

        return false;
    }

    // Lost when piles 0 and 1 are empty and no moves remain between piles 1-12
    public final boolean isLost() {
        if (getPile((byte) 0).isEmpty() && getPile((byte) 1).isEmpty()) {
            // Every ordered pair of piles 1 to 12 is checked, a pile with itself included, 144
            // calls; any non-zero countMovable means a move remains.
            for (byte i = 1; i < 13; ++i)
                for (byte j = 1; j < 13; ++j)
                    if (countMovable(i, j) != 0) return false;
            return true;
        } else {
            return false;
        }
    }

    public final boolean isGameOver() {
        // Either at least two turn-overs with neither flip flag set, or the same empty-stock
        // condition PlayScene uses, but with canHint true.
        return 2 <= state.cursorRow && !state.autoMove && !state.hasTimer
                || state.canHint && getPile((byte) 0).isEmpty() && state.cursorCol >= 1;
    }

    // Deal from pile 0 to pile 1, or else turn pile 1 back onto pile 0
    public final int stockAction() {
        byte cardCount;
        // Dealing is tried first; only when nothing can go from pile 0 to pile 1 is pile 1 turned
        // back, with updateScore false.
        if ((cardCount = countMovable((byte) 0, (byte) 1)) != 0)
            executeMove((byte) 0, (byte) 1, cardCount, true);
        else if ((cardCount = countMovable((byte) 1, (byte) 0)) != 0) {
            executeMove((byte) 1, (byte) 0, cardCount, false);
            // cursorRow counts turn-overs; isGameOver needs at least 2.
            ++state.cursorRow;
            // autoMove keeps the previous hasTimer value before hasTimer is cleared.
            state.autoMove = state.hasTimer;
            state.hasTimer = false;
        }
        // Flags are refreshed even when nothing moved, in which case 0 is returned.
        refreshMoveFlags();
        return cardCount;
    }

    // Return pile 1 to pile 0 and reset the state
    public final void dealNewGame() {
        // The negated positionOf of pile 1 for 52 is the move's count, and updateScore is false.
        super.commitMove(new Move((byte) 1, (byte) 0, (byte) -getPile((byte) 1).positionOf(state.cards, (byte) 52), false), true);
        // Pile 0 is shuffled and the state reset; selectedPile is cleared before refreshMoveFlags
        // so it takes the no-selection branch.
        state.shufflePile(canvas.game, 0);
        state.reset();
        selectedPile = -1;
        refreshMoveFlags();
        onInit();
        updateHint();
    }

    public final void updateHint() {
        // Passes 1 and 6 where PlayScene passes 1 and 2.
        super.computeHint(1, 6);
    }

    // Restore the hint positions from the saved state
    public final void showHint() {
        if (state.hintValid) {
            // Does nothing unless hintValid. A hint to pile 0 zeroes all three hint fields.
            if (state.hintTo == 0) {
                pendingPile = state.hintTo;
                hoverPile = state.hintTo;
                dragPile = state.hintTo;
            } else {
                pendingPile = state.hintFrom;
                hoverPile = state.hintTo;
                dragPile = state.hintFrom;
            }
            // Selection is cleared before the refresh, so every non-empty pile is flagged.
            selectedPile = -1;
            refreshMoveFlags();
        }
    }

    // 10 points for a move onto a type-0 pile, minus 10 for a move off one
    public final short scoreCard(final byte card, final byte fromPile, final byte toPile, final boolean animate) {
        // Every rank from 0 to 12 gives 10 in both switches and any other rank gives 0. Example: a
        // card moved off a type-0 pile to another type scores -10; one moved between two type-0
        // piles scores 0.
        short tempScore = 0;
        if (getPileType(toPile) == 0) {
            short bonus = 0;
            switch (Card.rankOf(card)) {
                case 0:
                    bonus = 10;
                    break;
                case 1:
                    bonus = 10;
                    break;
                case 2:
                    bonus = 10;
                    break;
                case 3:
                    bonus = 10;
                    break;
                case 4:
                    bonus = 10;
                    break;
                case 5:
                    bonus = 10;
                    break;
                case 6:
                    bonus = 10;
                    break;
                case 7:
                    bonus = 10;
                    break;
                case 8:
                    bonus = 10;
                    break;
                case 9:
                    bonus = 10;
                    break;
                case 10:
                    bonus = 10;
                    break;
                case 11:
                    bonus = 10;
                    break;
                case 12:
                    bonus = 10;
                    break;
            }

            tempScore += bonus;
        }
        if (getPileType(fromPile) == 0) {
            short bonus = 0;
            switch (Card.rankOf(card)) {
                case 0:
                    bonus = 10;
                    break;
                case 1:
                    bonus = 10;
                    break;
                case 2:
                    bonus = 10;
                    break;
                case 3:
                    bonus = 10;
                    break;
                case 4:
                    bonus = 10;
                    break;
                case 5:
                    bonus = 10;
                    break;
                case 6:
                    bonus = 10;
                    break;
                case 7:
                    bonus = 10;
                    break;
                case 8:
                    bonus = 10;
                    break;
                case 9:
                    bonus = 10;
                    break;
                case 10:
                    bonus = 10;
                    break;
                case 11:
                    bonus = 10;
                    break;
                case 12:
                    bonus = 10;
                    break;
            }

            tempScore -= bonus;
        }
        return tempScore;
    }

    public final String getTitle() {
        String gameStatusText;
        if (isWon()) gameStatusText = ResourceManager.getString(80);
        else gameStatusText = ResourceManager.getString(79);
        // Shows the win or loss text, then getScore between two resource strings.
        return gameStatusText + "\\n\\n" + ResourceManager.getString(83) + " " + getScore() + " " + ResourceManager.getString(84);
    }

    public final short getBonus(final byte origPile) {
        // Shifts origPile by state.level less the sum of pile 1's two counts, clamping negatives
        // to 0. Example: counts summing to 5, level 3 and origPile 4 give 2, so slotOffsets[2];
        // only 0 to 2 index the array.
        final int index = origPile + state.level - (pileCounts[1].first + pileCounts[1].second);
        return slotOffsets[index >= 0 ? index : 0];
    }
}
