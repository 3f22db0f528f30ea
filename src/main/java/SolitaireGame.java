/*
 * Implements a free-cell solitaire on seventeen piles, as getPileType classifies them: index 0 is
 * the pile dealCards takes all 52 cards from, 1–4 are free cells, 5–8 home piles and 9–16
 * cascades. Presses arrive through onSelect and playBestMove. These size a legal group with
 * movableCount, which weighs run length, target status, the maxMoveSize cap and isValidRoute, and
 * commit it through applyMove. applyMove then plays automatic home moves, recomputes the cap and
 * refreshes the hint, in that order, so the hint sees the final board. chooseBestMove with
 * scoreMove ranks moves for the cursor pile, while updateHint with scoreTarget ranks every pile
 * pair. checkState turns cascade contents into per-slot y positions in cardPos, which
 * computeOffset returns.
 */
import javax.microedition.lcdui.Image;

public final class SolitaireGame extends UnitController {
    /**
     * Navigation table read by nextCell: one row per pile index 0–16, and four target piles per
     * row chosen by the edges argument; row 0 holds -1 in every column. For example, from free
     * cell 1 the columns give cascade 9, cascade 9, home pile 8 and free cell 2, so stepping
     * sideways wraps between pile 8 and pile 1 and between 16 and 9.
     */
    public static final byte[][] moveTable = {{-1, -1, -1, -1}, {9, 9, 8, 2}, {10, 10, 1, 3}, {11, 11, 2, 4}, {12, 12, 3, 5}, {13, 13, 4, 6}, {14, 14, 5, 7}, {15, 15, 6, 8}, {16, 16, 7, 1}, {1, 1, 16, 10}, {2, 2, 9, 11}, {3, 3, 10, 12}, {4, 4, 11, 13}, {5, 5, 12, 14}, {6, 6, 13, 15}, {7, 7, 14, 16}, {8, 8, 15, 9}};

    /**
     * Y coordinate of every card slot in the eight cascades.
     */
    public short[][] cardPos = new short[8][20];
    /**
     * Per-pile values written through setCell and read through getCellValue; checkState reads only
     * entries 0 and 1 to place the cascades.
     */
    public short[] pileY = new short[8];

    /**
     * Sets the pile count to 17 (index 0 plus the sixteen playing piles) and puts the cursor on
     * the first cascade, pile 9, before handing the layout to arrange.
     */
    public final void startGame(PlayState playState, short windowWidth, short windowHeight) {
        this.phase = 2;
        this.pileCount = 17;
        this.dragPile = 9;
        this.backgroundColor = 7667840;
        short[] temp = new short[1];
        super.arrange(playState, windowWidth, windowHeight, new short[1], temp, (byte) 8);
    }

    /**
     * Returns the number of cards that can move as a group.
     */
    public final byte movableCount(byte fromPile, byte toPile) {
        byte availableCells;
        byte seqLen;
        // cannot place on top of itself
        if (fromPile == toPile) {
            return 0;
        }
        // seqLen is the run on top of the source pile and getStatus gives a bound for the target;
        // the smaller of the two wins.
        seqLen = this.sequenceLength(fromPile);
        availableCells = this.getStatus(toPile);
        byte limit = seqLen > availableCells ? availableCells : seqLen;
        // Outside easy mode the cap from updateMaxMoveSize also applies; e.g. run 6, status 9 and
        // maxMoveSize 5 give a limit of 5.
        if (!this.state.easyMode && limit > this.state.maxMoveSize) {
            limit = this.state.maxMoveSize;
        }
        // Counts down so the largest group that isValidRoute accepts is returned; a limit of 0 or
        // less skips the loop and yields 0.
        byte count = limit;
        while (count >= 1) {
            if (super.isValidRoute(fromPile, toPile, count)) {
                return count;
            }
            count = (byte) (count - 1);
        }
        return 0;
    }

    /**
     * Moves a group of {@code count} cards from pile {@code src} to pile {@code dst}.
     */
    public final void applyMove(byte src, byte dst, byte count, boolean recordUndo) {
        // Automatic home moves come before the cap update because they can empty free cells and
        // cascades, and the hint comes last so it rates the settled board.
        super.commitMove(new Move(src, dst, count, recordUndo), true);
        this.playAutoMoves();
        if (!this.state.easyMode) {
            this.updateMaxMoveSize();
        }
        this.updateHint();
    }

    /**
     * Returns 0 for home cells, 1 for free cells, 2 for cascades, or -1 for invalid pile indices.
     */
    public final byte getPileType(byte pileIdx) {
        byte getPileType;
        // Index 0 and anything past 16 fall through to -1, which matches none of the types callers
        // test for.
        if (pileIdx >= 1 && pileIdx <= 4) {
            getPileType = 1;
        } else if (pileIdx >= 5 && pileIdx <= 8) {
            getPileType = 0;
        } else if (pileIdx >= 9 && pileIdx <= 16) {
            getPileType = 2;
        } else {
            getPileType = -1;
        }
        return getPileType;
    }

    /**
     * Finds a card that can go to its home pile, looking at the cascades first and then at the free cells.
     */
    public final boolean findAutoMove(Move move) {
        byte dstHome;
        byte i;
        byte directions[] = new byte[4];
        // Fills one rank per suit; findMatchingSlot and the rank checks in the scorers compare
        // cards against these values.
        this.computeDirections(directions);
        // Cascade to home: move the first matching card from any cascade to its home
        // slot.
        i = (byte) 0;
        while (i < 8) {
            dstHome = this.findMatchingSlot((byte) (i + 9), directions);
            if (dstHome != -1) {
                // The caller's Move is filled in place; playAutoMoves reuses one object across
                // calls, and count -1 is stored for these home moves.
                move.fromPile = (byte) (9 + i);
                move.toPile = dstHome;
                move.count = -1;
                return true;
            }
            i = (byte) (i + 1);
        }
        // Free cell to home: move the first matching card from any free cell to its
        // home slot.
        i = (byte) 0;
        while (i < 4) {
            dstHome = this.findMatchingSlot((byte) (i + 1), directions);
            if (dstHome != -1) {
                move.fromPile = (byte) (1 + i);
                move.toPile = dstHome;
                move.count = -1;
                return true;
            }
            i = (byte) (i + 1);
        }
        return false;
    }

    /**
     * Moves cards to their home piles for as long as one can go there.
     */
    public final void playAutoMoves() {
        // When value 10 is 1, automatic moves are off and this round is skipped.
        if (Dice.getValue(10) == 1) {
            return;
        }
        Move move = new Move();
        // Each commit changes the board, and the loop ends once findAutoMove finds nothing left to
        // send home; commitMove gets false here where applyMove passes true.
        while (this.findAutoMove(move)) {
            super.commitMove(move, false);
        }
    }

    /**
     * Resets the game to its opening state and re-deals all cards.
     * Card n goes to cascade 9 + n % 8.
     */
    public final void dealCards() {
        this.state.finished = false;
        this.state.locked = false;
        // 52 = 6 × 8 + 4, so cascades 9–12 get seven cards and 13–16 get six; e.g. card 8 lands on
        // pile 9 and card 51 on pile 12.
        for (byte cardIdx = 0; cardIdx < 52; cardIdx = (byte) (cardIdx + 1)) {
            this.state.moveStack((byte) 0, (byte) (9 + cardIdx % 8), (byte) -1, true);
        }
        this.selectedPile = -1;
        this.refreshMoveFlags();
        this.onInit();
        this.state.reset();
        // Set after state.reset(), so these values are the ones in force; 5 equals (4 empty free
        // cells + 1) × 2^0 from updateMaxMoveSize, and easy mode ignores the cap in movableCount.
        this.state.maxMoveSize = 5;
        this.state.easyMode = Dice.getValue(12) == 1;
        this.updateHint();
    }

    /**
     * Returns true if no legal move remains between any two piles.
     */
    public final boolean isLost() {
        // Pile 0 is left out of both loops, giving 256 movableCount calls; pairs of the same pile
        // return 0 and do not count.
        for (byte from = 1; from < 17; from = (byte) (from + 1)) {
            for (byte to = 1; to < 17; to = (byte) (to + 1)) {
                if (this.movableCount(from, to) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isGameOver() {
        // True only when the last hint scan found no move scoring 50 or more and cursorCol has
        // reached 3.
        if (!this.state.canHint && this.state.cursorCol >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Handles a press on the pile under the cursor: picks a pile up or drops the picked-up cards on it.
     */
    public final void onSelect() {
        if (this.selectedPile == -1) {
            // An empty pile or a home pile under the cursor does nothing while nothing is picked
            // up.
            if (!this.state.piles[this.dragPile].isEmpty() && this.getPileType(this.dragPile) != 0) {
                // A first press on an unmarked head card only marks it active; a second press on
                // the same pile picks it up.
                if (this.state.cards[this.state.piles[this.dragPile].getHead()].active) {
                    this.selectedPile = this.dragPile;
                    Move move;
                    // The suggested target is stored in pendingPile and hoverPile, so
                    // chooseBestMove offers it again while this pile stays the source.
                    if (this.hasSelection() && (move = this.chooseBestMove()).toPile != -1) {
                        this.pendingPile = move.fromPile;
                        this.hoverPile = move.toPile;
                    }
                    this.refreshMoveFlags();
                    return;
                }
                this.state.cards[this.state.piles[this.dragPile].getHead()].active = true;
                return;
            }
        } else {
            // With cards picked up, the press drops them on the pile under the cursor.
            if (this.getPileType(this.dragPile) == 0) {
                byte card = this.getPile(this.selectedPile).getHead();
                // a marked card dropped on any home pile goes to the home pile of its suit
                if (this.cardAt(card).active) {
                    switch (Card.suitOf(card)) {
                        case 0:
                            this.dragPile = 5;
                            break;
                        case 1:
                            this.dragPile = 6;
                            break;
                        case 2:
                            this.dragPile = 7;
                            break;
                        case 3:
                            this.dragPile = 8;
                            break;
                        default:
                            break;
                    }
                }
            }
            byte count;
            // The largest movable group is moved, and the selection is cleared whether or not any
            // move happened.
            if ((count = this.movableCount(this.selectedPile, this.dragPile)) > 0) {
                this.applyMove(this.selectedPile, this.dragPile, count, true);
            }
            this.selectedPile = -1;
            this.refreshMoveFlags();
        }
    }

    /**
     * Plays the best move for the pile under the cursor, if there is one.
     */
    public final void playBestMove() {
        Move move;
        if ((move = this.chooseBestMove()).toPile != -1) {
            // The fourth Move field is passed as recordUndo; chooseBestMove always builds it with
            // true, so these moves are committed like a manual move.
            this.applyMove(move.fromPile, move.toPile, move.count, move.faceUp);
            this.selectedPile = -1;
            this.refreshMoveFlags();
            this.onInit();
        }
    }

    /**
     * Rates a move from pile {@code from} to pile {@code to}; higher is better.
     */
    public final int scoreMove(byte from, byte to, byte count, byte dragTopPosition, byte sameRankPositions, byte freeCells, byte[] direction) {
        // Free-cell sources score 9–13 and cascade sources 0–8, so any legal move out of a free
        // cell outranks any move out of a cascade; -1 marks type pairs that are not scored and
        // never beats the starting score in chooseBestMove.
        switch (this.getPileType(from)) {
            case 1:
                switch (this.getPileType(to)) {
                    case 0: {
                        byte card = this.getPile(from).getHead();
                        byte suit = Card.suitOf(card);
                        byte rank = Card.rankOf(card);
                        // 13 only when the target is the home pile of the card's suit (5 + suit)
                        // and its rank is the one direction lists for that suit.
                        if (to == 5 + suit && rank == direction[suit]) {
                            return 13;
                        }
                        return 10;
                    }
                    case 1:
                        return 9;
                    case 2:
                        if (this.getPile(to).isEmpty()) {
                            return 11;
                        }
                        return 12;
                    default:
                        return -1;
                }
            case 2:
                switch (this.getPileType(to)) {
                    case 0: {
                        byte card = this.getPile(from).getHead();
                        byte suit = Card.suitOf(card);
                        byte rank = Card.rankOf(card);
                        if (to == 5 + suit && rank == direction[suit]) {
                            return 8;
                        }
                        return 1;
                    }
                    case 1:
                        return 3;
                    case 2:
                        // Score 0 when a count equal to dragTopPosition goes to an empty cascade,
                        // the lowest legal score.
                        if (this.getPile(to).isEmpty() && count == dragTopPosition) {
                            return 0;
                        }
                        // A whole run (count equal to sequenceLength) scores 6 onto an empty
                        // cascade and 7 onto a card.
                        if (count == sameRankPositions) {
                            if (this.getPile(to).isEmpty()) {
                                return 6;
                            }
                            return 7;
                        }
                        if (this.getPile(to).isEmpty()) {
                            // freeCells counts occupied cells, so 4 - freeCells is the empty ones;
                            // e.g. 3 occupied and count 2 gives 2 > 1 and score 2, otherwise 4.
                            if (count > 4 - freeCells) {
                                return 2;
                            }
                            return 4;
                        }
                        return 5;
                    default:
                        return -1;
                }
            default:
                return -1;
        }
    }

    /**
     * Picks the move for the pile under the cursor: the remembered target if that move is
     * still legal, otherwise the best-scoring one.
     */
    private Move chooseBestMove() {
        Move out;
        byte[] direction;
        byte sameRankPositions;
        byte freeCells;
        byte to;
        byte src;
        byte dragTopPosition;
        byte cell;
        byte count;
        int score;
        int highestScore;
        // An empty cursor pile yields a plain new Move(); callers test its toPile against -1.
        if (!this.state.piles[this.dragPile].isEmpty()) {
            src = this.dragPile;
            out = new Move();
            boolean isUsed = false;
            // reuse the remembered target if the move is still possible
            if (this.hoverPile != -1 && src == this.pendingPile) {
                to = this.hoverPile;
                count = this.movableCount(src, to);
                if (count != 0) {
                    isUsed = true;
                    out = new Move(src, to, count, true);
                }
            }
            // otherwise pick the move with the highest heuristic score
            if (!isUsed) {
                direction = new byte[4];
                // Inputs for scoreMove: dragTopPosition from positionOf with -1, the run length,
                // and the occupied free-cell count, which starts at 4 and drops by one per empty
                // cell.
                dragTopPosition = this.getPile(src).positionOf(this.state.cards, (byte) -1);
                sameRankPositions = this.sequenceLength(src);
                highestScore = -1;
                freeCells = 4;
                cell = 0;
                while (cell < 4) {
                    if (this.getPile((byte) (1 + cell)).isEmpty()) {
                        freeCells = (byte) (freeCells - 1);
                    }
                    cell = (byte) (cell + 1);
                }
                this.computeDirections(direction);
                to = (byte) 1;
                // Targets 1–16 are tried, skipping the source; the strict > keeps the lowest-index
                // target among equal scores, and the starting value -1 lets a score of 0 win.
                while (to < 17) {
                    if (to != src) {
                        count = this.movableCount(src, to);
                        if (count != 0) {
                            score = this.scoreMove(src, to, (byte) Math.abs(count), dragTopPosition, sameRankPositions, freeCells, direction);
                            if (score > highestScore) {
                                highestScore = score;
                                isUsed = true;
                                out = new Move(src, to, count, true);
                            }
                        }
                    }
                    to = (byte) (to + 1);
                }
            }
            if (isUsed) {
                return new Move(out.fromPile, out.toPile, out.count, out.faceUp);
            }
        }
        return new Move();
    }

    /**
     * Recomputes how many cards may move as one group from the empty free cells and cascades.
     */
    private void updateMaxMoveSize() {
        byte freeCells = 0;
        byte emptyCells = 0;
        byte idx = 1;
        // Count empty free cells.
        while (idx < 5) {
            if (this.getPile(idx).isEmpty()) {
                freeCells = (byte) (freeCells + 1);
            }
            idx = (byte) (idx + 1);
        }
        // Count empty cascades.
        idx = 9;
        while (idx < 17) {
            if (this.getPile(idx).isEmpty()) {
                emptyCells = (byte) (emptyCells + 1);
            }
            idx = (byte) (idx + 1);
        }
        // Capacity: (emptyFreeCells + 1) * 2^(emptyCascades - 1); with no empty cascade the exponent is 0.
        byte d = emptyCells > 0 ? (byte) (emptyCells - 1) : 0;
        emptyCells = (byte) (1 << d);
        idx = freeCells;
        this.state.maxMoveSize = (byte) (emptyCells * (idx + 1));
    }

    /**
     * Marks the piles the cursor may currently choose.
     */
    public final void refreshMoveFlags() {
        // nfree counts flagged piles; 999 forces the highlight on when nothing is picked up.
        short nfree = 0;
        if (this.selectedPile == -1) {
            // Nothing picked up: every non-empty pile that is not a home pile can be chosen.
            nfree = 999;
            for (byte j = 0; j < 17; j = (byte) (j + 1)) {
                boolean onc = !this.getPile(j).isEmpty() && this.getPileType(j) != 0;
                this.pileLocked[j] = onc;
            }
        } else {
            // Cards picked up: the source pile and every pile they can move to.
            for (byte i = 0; i < 17; i = (byte) (i + 1)) {
                boolean onc = (i == this.selectedPile || this.movableCount(this.selectedPile, i) != 0) && i != 0;
                this.pileLocked[i] = onc;
                if (onc) {
                    nfree = (short) (nfree + 1);
                }
            }
        }
        // With cards picked up, the highlight is on only if some pile besides the source is
        // flagged; pileLocked is indexed 0–16 by pile.
        this.setHighlighted(nfree > 1);
    }

    protected final void setCell(byte idx, short value) {
        this.pileY[idx] = value;
    }

    protected final short getCellValue(byte pile) {
        return this.pileY[pile];
    }

    protected final short computeOffset(byte cardIdx, byte advance) {
        // The first index is a cascade number 0–7, the cascade at pile 9 + index as checkState
        // fills it, and the second index is a slot 0–19.
        return this.cardPos[cardIdx][advance];
    }

    protected final byte getStartIndex() {
        // 5 is the first home pile.
        return 5;
    }

    protected final byte getEndIndex() {
        // 9 is the first cascade, one past the last home pile.
        return 9;
    }

    protected final byte nextCell(byte pileIdx, byte edges) {
        // pileIdx must lie in 0–16 and edges in 0–3, the dimensions of moveTable.
        return moveTable[pileIdx][edges];
    }

    protected final byte getDefaultValue() {
        return 1;
    }

    protected final byte getSlot(byte pile) {
        // Maps suit 0–3 to home piles 5–8, the same mapping onSelect uses for marked cards; any
        // other value gives -1.
        switch (pile) {
            case 0:
                return 5;
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 8;
            default:
                return -1;
        }
    }

    protected final boolean isBlocked(byte idx) {
        // Returns true for every index.
        return true;
    }

    /**
     * Lays out the cascades so that they fit vertically; returns false if they cannot fit.
     */
    protected final boolean checkState(boolean canSqueeze) {
        byte newIdx;
        short imageHeight;
        // Gap between the first two pileY values, less cardWidth. The variable is reused below
        // as the running y while slots are filled.
        short spacing = (short) (this.pileY[1] - this.pileY[0] - super.cardWidth);
        // Cascades start below pileY[0] by faceUpStep when locked, otherwise by
        // cardHeight, plus that gap.
        short blockStart = (short) (this.pileY[0] + (this.locked ? (short) this.faceUpStep : (short) this.cardHeight) + spacing);
        // In compact mode no bottom-bar height is reserved; otherwise the bar image's height is
        // taken off the space.
        if (this.compact) {
            imageHeight = 0;
        } else {
            Image img = ImageLoader.loadImage(ImageLoader.bottomBarId);
            imageHeight = (short) img.getHeight();
        }
        this.offsetX = this.pileY[0];
        // limitY is the tallest a cascade may be drawn, measured from blockStart and stopping
        // above the reserved bottom strip, less pileY[0].
        short limitY = (short) (super.screenHeight - imageHeight - blockStart - this.pileY[0]);
        newIdx = 0;
        while (newIdx < 8) {
            // Splits each cascade into countSeq, the run at the head with ranks rising by one and
            // colours alternating, and countWeak, every card after the first break.
            LinkedIndexList oldIdx = this.getPile((byte) (9 + newIdx));
            byte countSeq = 0;
            byte countWeak = 0;
            if (!oldIdx.isEmpty()) {
                CardCursor topIdx = oldIdx.headIterator(this.state.cards);
                byte prevIdx = topIdx.next();
                // first card is always in sequence
                countSeq = (byte) (countSeq + 1);
                byte nextIdx = topIdx.next();
                while (nextIdx != -1) {
                    // Once countWeak is non-zero every later card counts as weak, even one that
                    // would continue a run.
                    if (countWeak != 0 || Card.rankOf(nextIdx) != Card.rankOf(prevIdx) + 1 || Card.isBlack(nextIdx) != Card.isRed(prevIdx)) {
                        countWeak = (byte) (countWeak + 1);
                    } else {
                        countSeq = (byte) (countSeq + 1);
                    }
                    prevIdx = nextIdx;
                    nextIdx = topIdx.next();
                }
            }
            byte count = (byte) (countWeak + countSeq);
            short getStackOffset = 0;
            short maxOffset = 0;
            short weakOffset = 0;
            // There are three candidate heights. getStackOffset spaces every card by
            // faceUpStep, and maxOffset uses minFaceUpStep for run cards after the second.
            // weakOffset also halves the spacing of the other cards. Example: countWeak 3,
            // countSeq 5, faceUpStep 10, minFaceUpStep 4 and cardHeight 30 give 100, 82 and
            // 62.
            if (countSeq > 2) {
                getStackOffset = (short) ((countWeak + countSeq - 1) * this.faceUpStep + this.cardHeight);
                maxOffset = (short) ((countWeak + 1) * this.faceUpStep + (countSeq - 2) * this.minFaceUpStep + this.cardHeight);
                weakOffset = (short) ((countWeak + 1) * this.faceUpStep / 2 + (countSeq - 2) * this.minFaceUpStep + this.cardHeight);
            } else if (countSeq + countWeak > 0) {
                getStackOffset = (short) ((count - 1) * this.faceUpStep + this.cardHeight);
                maxOffset = getStackOffset;
                weakOffset = (short) ((count - 1) * this.faceUpStep / 2 + this.cardHeight);
            }
            short deltaSeqNear = 0;
            short deltaWeakMax = 0;
            // Tried in turn: full faceUpStep if the pile fits; run spacing stretched above
            // minFaceUpStep to fill limitY; minimum run spacing if cardHeight - faceUpStep of
            // slack is enough; otherwise, if squeezing is allowed, tighter spacing for the other
            // cards as well.
            if (getStackOffset > limitY) {
                if (maxOffset <= limitY && countSeq > 2) {
                    // With the example above and limitY 90: (90 - 82) / 3 = 2, so run cards step 4
                    // + 2 = 6.
                    deltaSeqNear = (short) ((limitY - maxOffset) / (countSeq - 2));
                    deltaSeqNear = (short) (this.minFaceUpStep + deltaSeqNear);
                    deltaWeakMax = (short) this.faceUpStep;
                } else if (maxOffset - this.cardHeight + this.faceUpStep <= limitY) {
                    deltaSeqNear = (short) this.minFaceUpStep;
                    deltaWeakMax = (short) this.faceUpStep;
                } else {
                    // Returning false here leaves the cascades before this one already written
                    // into cardPos.
                    if (!canSqueeze) {
                        return false;
                    }
                    if (weakOffset - this.cardHeight + this.faceUpStep > limitY) {
                        return false;
                    }
                    deltaSeqNear = (short) this.minFaceUpStep;
                    // The remaining slack is shared over countWeak + 2 gaps; e.g. limitY 60,
                    // weakOffset 62, cardHeight 30, faceUpStep 10 and countWeak 3 give (60 - 62 +
                    // 20) / 5 = 3 and a step of 5 + 3 = 8.
                    short extra = (short) ((limitY - weakOffset + this.cardHeight - this.faceUpStep) / (countWeak + 2));
                    deltaWeakMax = (short) (this.faceUpStep / 2 + extra);
                }
            } else {
                deltaSeqNear = (short) this.faceUpStep;
                deltaWeakMax = (short) this.faceUpStep;
            }
            if (count > 20) {
                new StringBuffer().append("Too many cards ( ").append(count).append(" ) in pile ").append(newIdx).toString();
            } else {
                if (count <= 0) {
                    // An empty cascade sets only slot 0, at blockStart.
                    this.cardPos[newIdx][0] = blockStart;
                } else {
                    spacing = blockStart;
                    // first goes non-sequence cards
                    byte i = 0;
                    while (i < countWeak) {
                        this.cardPos[newIdx][i] = spacing;
                        spacing = (short) (spacing + deltaWeakMax);
                        i = (byte) (i + 1);
                    }
                    // sequence start
                    if (countSeq > 0) {
                        this.cardPos[newIdx][countWeak] = spacing;
                        spacing = (short) (spacing + deltaWeakMax);
                    }
                    // remaining sequence slots
                    countSeq = (byte) 1;
                    while (countWeak + countSeq < 20) {
                        this.cardPos[newIdx][countWeak + countSeq] = spacing;
                        spacing = (short) (spacing + deltaSeqNear);
                        countSeq = (byte) (countSeq + 1);
                    }
                }
            }
            newIdx = (byte) (newIdx + 1);
        }
        return true;
    }

    /**
     * Returns how many cards at the top of the pile form a group that may move together.
     */
    public final byte sequenceLength(byte pileIdx) {
        LinkedIndexList pile = this.state.piles[pileIdx];
        byte pileType = this.getPileType(pileIdx);
        // Home piles and pile 0 give 0; a free cell gives 1 when it holds a card.
        if (pileType != 0) {
            if (pileType != 1) {
                if (pileType == 2) {
                    if (pile.isEmpty()) {
                        return 0;
                    }
                    if (pile.positionOf(this.state.cards, (byte) 2) == 1) {
                        return 1;
                    }
                    byte length = 0;
                    CardCursor cursor = pile.headIterator(this.state.cards);
                    byte card = cursor.next();
                    boolean red;
                    byte rank;
                    // The head card always counts; each next card extends the run only if its rank
                    // is one higher and its colour flips, e.g. ranks 4, 5, 6 alternating then 2
                    // give 3.
                    do {
                        length = (byte) (length + 1);
                        red = Card.isRed(card);
                        rank = Card.rankOf(card);
                    } while ((card = cursor.next()) != -1 && Card.rankOf(card) == rank + 1 && Card.isBlack(card) == red);
                    return length;
                }
                return 0;
            }
            return pile.isEmpty() ? (byte) 0 : (byte) 1;
        }
        return 0;
    }

    /**
     * Builds the hint in two passes: it gathers per-pile facts into arrays, then rates every legal
     * move with scoreTarget and keeps the highest.
     */
    public final void updateHint() {
        this.state.canHint = false;
        byte bestSrc = 0;
        byte bestDst = 0;
        // Starting at -1000 lets a negative score still be chosen.
        int maxScore = -1000;
        boolean found = false;
        byte[] dirs = new byte[4];
        byte[] dstHome = new byte[4];
        byte[] seqInSize = new byte[17];
        byte[] length = new byte[17];
        byte[] dragStartIdx = new byte[17];
        byte[] countOnPile = new byte[17];
        byte[] headCard = new byte[17];
        this.computeDirections(dirs);
        // freeCells counts occupied free cells, as in chooseBestMove.
        byte freeCells = 4;
        for (byte pile = 0; pile < 4; pile = (byte) (pile + 1)) {
            if (this.getPile((byte) (1 + pile)).isEmpty()) {
                freeCells = (byte) (freeCells - 1);
            }
        }
        // Per pile, headCard is the first card, length the run, dragStartIdx the run's last card,
        // countOnPile the card after it or -1, and seqInSize the pile size; e.g. ranks 4, 5, 6
        // alternating then 2 give length 3, dragStartIdx the 6, countOnPile the 2 and size 4.
        for (byte pile = 0; pile < this.pileCount; pile = (byte) (pile + 1)) {
            CardCursor availableCells = this.getPile(pile).headIterator(this.state.cards);
            byte dstHome2 = -1;
            byte card = availableCells.next();
            headCard[pile] = card;
            byte availableCols = 0;
            boolean cells = true;
            for (; card != -1; card = availableCells.next()) {
                availableCols = (byte) (availableCols + 1);
                if (cells && dstHome2 != -1 && (Card.isRed(card) != Card.isBlack(dstHome2) || Card.rankOf(card) != Card.rankOf(dstHome2) + 1)) {
                    cells = false;
                    length[pile] = (byte) (availableCols - 1);
                    dragStartIdx[pile] = dstHome2;
                    countOnPile[pile] = card;
                }
                // dstHome[suit] records the pile holding the card whose rank equals dirs for that
                // suit; a later pile in the scan overwrites an earlier one.
                if (Card.rankOf(card) == dirs[Card.suitOf(card)]) {
                    dstHome[Card.suitOf(card)] = pile;
                }
                dstHome2 = card;
            }
            if (cells) {
                length[pile] = availableCols;
                dragStartIdx[pile] = dstHome2;
                countOnPile[pile] = -1;
            }
            seqInSize[pile] = availableCols;
        }
        for (byte pile = 0; pile < this.pileCount; pile = (byte) (pile + 1)) {
            if (!this.state.piles[pile].isEmpty() && this.getPileType(pile) != 0) {
                for (byte target = 0; target < this.pileCount; target = (byte) (target + 1)) {
                    byte drop;
                    int score;
                    // The strict > keeps the first pair found among equal scores; scoreTarget gets
                    // the group size from movableCount.
                    if (target != pile && (drop = this.movableCount(pile, target)) != 0
                            && (score = this.scoreTarget(pile, target, (byte) Math.abs(drop), dirs, dstHome, seqInSize, length, dragStartIdx, countOnPile, headCard, freeCells)) > maxScore) {
                        maxScore = score;
                        found = true;
                        bestSrc = pile;
                        bestDst = target;
                    }
                }
            }
        }
        // With no legal move, hintValid and the hint piles keep their earlier values; canHint was
        // cleared at the start and is set only for a score of 50 or more.
        if (found) {
            this.state.hintValid = true;
            this.state.hintFrom = bestSrc;
            this.state.hintTo = bestDst;
            if (maxScore >= 50) {
                this.state.canHint = true;
            }
        }
    }

    /**
     * Scores a move from pile {@code pileIdx} to pile {@code dir} for the hint.
     */
    public final int scoreTarget(byte pileIdx, byte dir, byte point, byte[] dir2, byte[] blockedPosition, byte[] pileType, byte[] srcLen, byte[] availPos, byte[] avail, byte[] shiftIdx, byte dst) {
        // Arguments come from updateHint. dir2 is dirs, blockedPosition is dstHome,
        // pileType holds pile sizes, and srcLen the run lengths. availPos is the run's last card,
        // avail the card under the run, shiftIdx the top cards, and dst the occupied free-cell
        // count.
        int i = 0;
        byte src = this.getPileType(pileIdx);
        // A free-cell source starts at 18 per occupied free cell, which a free-cell target takes
        // off again, so a cell-to-cell move nets 0.
        if (src == 1) {
            i = 0 + 18 * dst;
        } else if (src == 2) {
            byte c;
            // Moving the whole run earns 24 and exposes the card under it; otherwise c is found by
            // stepping point cards from the head, which lands on the first card left behind.
            if (point == srcLen[pileIdx]) {
                i += 24;
                c = avail[pileIdx];
            } else {
                CardCursor cIt = this.getPile(pileIdx).headIterator(this.state.cards);
                c = cIt.next();
                for (byte idx = 0; idx < point && c != -1; c = cIt.next(), idx++) {
                }
            }
            // +12 for each suit whose next home card sits in the source pile, and 40 more when
            // that card is the one under the run.
            for (byte d = 0; d < 4; d = (byte) (d + 1)) {
                if (pileIdx == blockedPosition[d]) {
                    i += 12;
                    if (Card.rankOf(avail[pileIdx]) == dir2[d]) {
                        i += 40;
                    }
                }
            }
            // c is the card the move exposes; for each cascade, +10 if c is one rank below its
            // head card in the other colour, and +30 if c is one rank above its run's last card in
            // the other colour, the same step sequenceLength uses.
            if (c != -1) {
                byte rank = Card.rankOf(c);
                boolean line = Card.isRed(c);
                for (byte p = 9; p < 17; p = (byte) (p + 1)) {
                    byte e = shiftIdx[p];
                    if (e != -1 && rank == Card.rankOf(e) - 1 && line != Card.isRed(e)) {
                        i += 10;
                    }
                    e = availPos[p];
                    if (e != -1 && rank == Card.rankOf(e) + 1 && line != Card.isRed(e)) {
                        i += 30;
                    }
                }
            } else {
                // Emptying a cascade earns 20 per occupied free cell, less 5 when the pile's tail
                // card has rank 12.
                i += 20 * dst;
                if (Card.rankOf(this.getPile(pileIdx).getTail()) == 12) {
                    i += -5;
                }
            }
        }
        src = this.getPileType(dir);
        // Home target: +10, plus 1024 when the source's head card has the rank dir2 lists for its
        // suit; e.g. from a free cell with 2 cells used, 36 + 10 + 1024 = 1070.
        if (src == 0) {
            i += 10;
            byte c = shiftIdx[pileIdx];
            if (Card.rankOf(c) == dir2[Card.suitOf(c)]) {
                i += 1024;
            }
        } else if (src == 1) {
            i -= 18 * dst;
        } else if (src == 2) {
            // Empty target cascade: -20 per occupied free cell, and +5 when the deepest moved
            // card, the point-th from the head, has rank 12; a non-empty target loses 12 for each
            // suit whose next home card it holds.
            if (pileType[dir] == 0) {
                i -= 20 * dst;
                CardCursor cIt = this.getPile(pileIdx).headIterator(this.state.cards);
                byte d = cIt.next();
                for (byte idx = 1; idx < point && d != -1; d = cIt.next(), idx++) {
                }
                if (Card.rankOf(d) == 12) {
                    i += 5;
                }
            } else {
                for (byte c = 0; c < 4; c = (byte) (c + 1)) {
                    if (dir == blockedPosition[c]) {
                        i -= 12;
                    }
                }
            }
        }
        return i;
    }

    public final short scoreCard(byte num, byte color, byte usage, boolean rank) {
        short local = 0;
        // Only a move onto a home pile scores, and usage is that pile's index; ranks 0–11 map to
        // rank + 1 and rank 12 maps to 15.
        if (this.getPileType(usage) == 0) {
            // points for a card going home depend on its rank
            usage = Card.rankOf(num);
            if (usage == 0) {
                usage = 1;
            } else if (usage == 1) {
                usage = 2;
            } else if (usage == 2) {
                usage = 3;
            } else if (usage == 3) {
                usage = 4;
            } else if (usage == 4) {
                usage = 5;
            } else if (usage == 5) {
                usage = 6;
            } else if (usage == 6) {
                usage = 7;
            } else if (usage == 7) {
                usage = 8;
            } else if (usage == 8) {
                usage = 9;
            } else if (usage == 9) {
                usage = (byte) 10;
            } else if (usage == 10) {
                usage = (byte) 11;
            } else if (usage == 11) {
                usage = (byte) 12;
            } else if (usage == 12) {
                usage = (byte) 15;
            } else {
                usage = 0;
            }
            // Easy mode adds the value once, otherwise twice; e.g. rank 12 gives 15 or 30, and
            // rank 3 gives 4 or 8.
            if (this.state.easyMode) {
                local = (short) (local + usage);
            } else {
                color = (byte) (usage * 2);
                local = (short) (local + color);
            }
        }
        return local;
    }

    public final String getTitle() {
        String temp;
        // Resource 80 when isWon() is true, else 79, followed by resource 83, the score and
        // resource 84, joined with the separator literals shown.
        if (this.isWon()) {
            temp = ResourceManager.getString(80);
        } else {
            temp = ResourceManager.getString(79);
        }
        temp = new StringBuffer().append(temp).append("\\n\\n").append(ResourceManager.getString(83)).append("\\n").append(this.getScore()).append(" ").append(ResourceManager.getString(84)).toString();
        return temp;
    }
}
