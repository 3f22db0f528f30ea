public final class PlayScene extends SolitaireGame2 {

    /**
     * Assigned to altScoreTable in startGame; twelve pile indices in the range 0 to 11.
     */
    public static final byte[] pileOrderLow = new byte[]{0, 1, 2, 5, 6, 3, 4, 7, 9, 8, 10, 11};

    /**
     * Assigned to scoreTable in startGame; twelve pile indices from 0 to 12, with 2 left out.
     */
    public static final byte[] pileOrderHigh = new byte[]{0, 1, 4, 5, 7, 6, 3, 8, 10, 9, 11, 12};

    private short baseScore;

    // Re-compute which piles accept the current selection
    public final void refreshMoveFlags() {
        int highlightCount = 0;
        if (selectedPile == -1) {
            // With nothing selected, the 999 makes highlightCount > 1, so highlighting is always
            // on.
            highlightCount += 999;
            for (byte i = 0; i < 13; ++i)
                pileLocked[i] = !getPile(i).isEmpty();
        } else {
            // Pile 0 is never locked here. The selected pile itself is locked and counted, as is
            // every pile that accepts cards from it.
            for (byte i = 0; i < 13; ++i)
                if (i != selectedPile && countMovable(selectedPile, i) == 0
                        || i == 0) pileLocked[i] = false;
                else {
                    pileLocked[i] = true;
                    ++highlightCount;
                }

            // Pile 1 selected with no target besides itself: lock the stock, but only while it
            // still has cards.
            if (selectedPile == 1 && highlightCount <= 1
                    && !getPile((byte) 0).isEmpty()) pileLocked[0] = true;
        }
        setHighlighted(highlightCount > 1);
    }

    protected final void resetPiles() {
        // The score starts at -52 for this layout.
        setScore((short) -52);
    }

    protected final byte checkStockEmpty() {
        return -1;
    }

    public final void startGame(final PlayState playState, final short windowWidth, final short windowHeight) {
        phase = 1;
        backgroundColor = 22784;
        final short[] cardWidth = new short[1];
        final short[] cardHeight = new short[1];
        super.initialize(playState, windowWidth, windowHeight, cardWidth, cardHeight);
        // Every pile gets this same value from getBonus.
        baseScore = (short) (cardHeight[0] + super.cardWidth + cardWidth[0]);
        altScoreTable = pileOrderLow;
        scoreTable = pileOrderHigh;
    }

    // Commit the move, then update the suspended flag and refresh
    public final void executeMove(final byte fromPile, final byte toPile, final byte cardCount, final boolean updateScore) {
        super.commitMove(new Move(fromPile, toPile, cardCount, updateScore), true);
        // A move onto a type-0 pile clears suspended even when it also leaves one.
        if (getPileType(toPile) == 0) suspended = false;
        else if (getPileType(fromPile) == 0)
            suspended = true;
        playAutoMoves();
        updateHint();
    }

    // Find a move from piles 6-12, then from pile 1; true if one was stored in move
    public final boolean findAutoMove(Move move) {
        final byte[] faceText = new byte[4];
        // computeDirections must fill the four counts before findMatchingSlot reads them.
        computeDirections(faceText);
        for (byte i = 0; i < 7; ++i) {
            final byte result;
            if ((result = findMatchingSlot((byte) (i + 6), faceText)) != -1) {
                move.fromPile = (byte) (i + 6);
                move.toPile = result;
                move.count = -1;
                return true;
            }
        }
        final byte result;
        if ((result = findMatchingSlot((byte) 1, faceText)) != -1) {
            move.fromPile = 1;
            move.toPile = result;
            move.count = -1;
            return true;
        }
        return false;
    }

    // Lost when pile 0 is empty and no moves remain between piles 1-12
    public final boolean isLost() {
        if (getPile((byte) 0).isEmpty()) {
            for (byte i = 1; i < 13; ++i)
                for (byte j = 1; j < 13; ++j)
                    if (countMovable(i, j) != 0) return false;
            return true;
        } else {
            return false;
        }
    }

    // Auto-finish only available when stock is empty
    public final boolean isGameOver() {
        // Here canHint must be false, unlike StartScene where it must be true.
        return !state.canHint && getPile((byte) 0).isEmpty() && state.cursorCol >= 1;
    }

    // Deal from pile 0 to pile 1 when possible
    public final int stockAction() {
        byte cardCount;
        // Returns 0 when pile 0 cannot deal onto pile 1. Flags are refreshed either way.
        if ((cardCount = countMovable((byte) 0, (byte) 1)) != 0)
            executeMove((byte) 0, (byte) 1, cardCount, true);
        refreshMoveFlags();
        return cardCount;
    }

    public final void updateHint() {
        super.computeHint(1, 2);
    }

    // Change of the bonus for a move: +5 onto a type-0 pile, -5 off one
    public final short scoreCard(final byte card, final byte fromPile, final byte toPile, final boolean animate) {
        // Every branch moves the bonus by exactly 5. For example, bonus -2 onto a type-0 pile
        // gives 3, and the return is +5. A move both onto and off type-0 piles returns 0.
        short tempScore = state.stockIndex;
        if (getPileType(toPile) == 0) {
            if (tempScore >= 0) tempScore += 5;
            else if (tempScore + 5 <= 0) tempScore += 5;
            else tempScore = (short) (5 + tempScore);
        }
        if (getPileType(fromPile) == 0) {
            if (tempScore <= 0) tempScore -= 5;
            else if (tempScore - 5 >= 0) tempScore -= 5;
            else tempScore = (short) (tempScore - 5);
        }
        return (short) (tempScore - state.stockIndex);
    }

    public final String getTitle() {
        String gameStatusText;
        if (isWon())
            gameStatusText = ResourceManager.getString(80);
        else
            gameStatusText = ResourceManager.getString(79);
        return gameStatusText + "\\n\\n" + ResourceManager.getString(85) + " " + state.stockIndex + " x 20\\n" + ResourceManager.getString(88) + "\\n" + ResourceManager.getString(89) + " " + getBonus() + " " + ResourceManager.getString(84);
    }

    public final int getBonus() {
        // Non-positive bonuses count as 0. A bonus of 7 yields 140, matching the "x 20" in the
        // status text.
        return state.stockIndex > 0 ? state.stockIndex * 20 : 0;
    }

    public final short getBonus(final byte origPile) {
        return baseScore;
    }
}
