/**
 * Base layout and move rules for a solitaire with four foundations.
 */
public abstract class UnitController extends CardGame {
	/**
	 * Card stacking steps, each set to a fixed value by arrange.
	 */
	protected byte faceUpStep;
	protected byte minFaceUpStep;
	protected byte faceDownStep;
	protected byte minFaceDownStep;
	protected byte luck;
	protected byte columnCount;

    /**
     * Lays out the board, spreading the columns evenly across the board width.
     *
     * @param cellGap receives the gap between two columns
     * @param firstCellX receives the x position of the first column
     */
	public final void arrange(PlayState playState, short screenWidth, short screenHeight, short[] cellGap,
			short[] firstCellX, byte colCount)
	{
		// Set up the base layout parameters

		super.startGame(playState, screenWidth, screenHeight);

        // getCardPoint uses columnCount to put the four foundations over the
        // last four columns.
        columnCount = colCount;
        // Card size is fixed here rather than derived from the screen, and the column spacing
        // below depends on it.
        cardWidth = 19;
		cardHeight = 30;
		faceUpStep = 11;
        minFaceUpStep = 2;
        faceDownStep = 6;
        minFaceDownStep = 2;
        luck = 25;
		highlightPadX = 3;
		highlightPadY = 3;

		// Sets the horizontal starting location for each cell
		final short groupWidth = (short) (cardWidth * colCount);
        // Width left over after placing colCount cards side by side, shared among colCount + 1
        // gaps: before, between and after the columns.
        final short extraSpace = (short) (screenWidth - groupWidth);
        final short spacing = (short) (extraSpace / (colCount + 1));

        short extra;

        // The remainder decides the rounding: below half the gap count the gap rounds down and
        // half the remainder goes before the first column; otherwise the gap rounds up and half of
        // the now negative leftover is added. Width 176 with 8 columns gives extraSpace 24,
        // spacing 2 and remainder 6, which is not below 4, so gap 3 and first x = 3 + (24 - 27) /
        // 2 = 2.
        if ((extra = (short) (extraSpace % (colCount + 1))) < ((colCount + 1) / 2)) {
            cellGap[0] = spacing;
            firstCellX[0] = (short) (cellGap[0] + extra / 2);
        } else {
            cellGap[0] = (short) (spacing + 1);
            firstCellX[0] = (short) (cellGap[0] + (short) (extraSpace - cellGap[0] * (colCount + 1)) / 2);
        }

        // Distance from one column's left edge to the next; with the example above it is 22, so
        // columns start at 2, 24, up to 156.
        final short colWidth = (short) (cellGap[0] + cardWidth);

        for (byte i = 0; i < colCount; ++i) {
            setCell(i, (short) (firstCellX[0] + i * colWidth));
        }

        // With the fixed card height 30 this is 18, the value getFaceUpOffset returns.
        cellPad = (byte) (3 * cardHeight / 5);
	}

	/**
	 * Checks the four consecutive foundation piles from getStartIndex; each must answer 13 to
	 * positionOf with 13, and the first that does not ends the check with false.
	 */
	public final boolean isWon() {
		byte startIndex = getStartIndex();

		if (super.state.piles[startIndex + 0].positionOf(super.state.cards, (byte) 13)
				!= 13) { return false; }
		if (super.state.piles[startIndex + 1].positionOf(super.state.cards, (byte) 13)
				!= 13) { return false; }
		if (super.state.piles[startIndex + 2].positionOf(super.state.cards, (byte) 13)
				!= 13) { return false; }
		if (super.state.piles[startIndex + 3].positionOf(super.state.cards, (byte) 13)
				!= 13) { return false; }

		return true;
	}

	// Step once in direction 0, then search in direction 2 for a pile flagged in pileLocked
	public final void moveCursorUp () {
        // dragPile is the cursor. The loop stops on a flagged pile or when nextCell brings it back
        // to startPile, so it ends only if nextCell cycles in direction 2; with no flagged pile
        // the cursor stays put.
        byte originalPile = dragPile;
        final byte startPile;
        byte currentPile = startPile = nextCell(dragPile, (byte) 0);

        while (!pileLocked[currentPile] && (currentPile = nextCell(currentPile, (byte) 2)) != startPile) { }

        if (pileLocked[currentPile]) { dragPile = currentPile; }

        // Moving the cursor drops the pending choice unless the selected pile is the pending one.
        if (dragPile != originalPile && selectedPile != pendingPile) { clearPending(); }
    }

	// Step once in direction 0, then search in direction 3 for a pile flagged in pileLocked
    public final void moveCursorDown() {
        byte originalPile = dragPile;
        final byte startPile;
        byte currentPile = startPile = nextCell(dragPile, (byte) 0);

        // Same search as moveCursorUp but in direction 3; it also relies on nextCell cycling back
        // to startPile.
        while (!pileLocked[currentPile] && (currentPile = nextCell(currentPile, (byte) 3)) != startPile) { }

        if (pileLocked[currentPile]) { dragPile = currentPile; }

        if (dragPile != originalPile && selectedPile != pendingPile) { clearPending(); }
    }

    public final void moveCursorLeft() {
        byte originalPile = dragPile;
        byte currentPile = dragPile;
        currentPile = nextCell(currentPile, (byte) 2);

        // The loop also stops when it wraps back to dragPile, which then counts as nothing found
        // even if dragPile itself is flagged.
        while (!pileLocked[currentPile] && currentPile != dragPile) {
            currentPile = nextCell(currentPile, (byte) 2);
        }

        // Nothing found in this line, so continue in the neighbouring one
        if (currentPile == dragPile) {
            // One step in direction 0 and one in direction 2 enter the neighbouring line; a
            // flagged pile there is taken at once, otherwise that line is searched and the cursor
            // stays on dragPile if none is flagged.
            final byte startPile = nextCell(nextCell(dragPile, (byte) 0), (byte) 2);

            if (!pileLocked[startPile]) {
                byte nextPile = nextCell(startPile, (byte) 2);

                while (!pileLocked[nextPile] && nextPile != startPile) {
                    nextPile = nextCell(nextPile, (byte) 2);
                }

                if (pileLocked[nextPile]) { currentPile = nextPile; }
            } else {
                currentPile = startPile;
            }
        }

        dragPile = currentPile;

        if (dragPile != originalPile && selectedPile != pendingPile) { clearPending(); }
    }

    public final void moveCursorRight() {
        byte originalPile = dragPile;
        byte currentPile = dragPile;
        // Mirror of moveCursorLeft: direction 3 along the line and direction 1 to reach the
        // neighbouring one.
        currentPile = nextCell(currentPile, (byte) 3);

        while (!pileLocked[currentPile] && currentPile != dragPile) {
            currentPile = nextCell(currentPile, (byte) 3);
        }

        // Nothing found in this line, so continue in the neighbouring one
        if (currentPile == dragPile) {
            final byte startPile = nextCell(nextCell(dragPile, (byte) 1), (byte) 3);

            if (!pileLocked[startPile]) {
                byte nextPile = nextCell(startPile, (byte) 3);

                while (!pileLocked[nextPile] && nextPile != startPile) {
                    nextPile = nextCell(nextPile, (byte) 3);
                }

                if (pileLocked[nextPile]) { currentPile = nextPile; }
            } else {
                currentPile = startPile;
            }
        }

        dragPile = currentPile;

        if (dragPile != originalPile && selectedPile != pendingPile) { clearPending(); }
    }

	/**
	 * cardId is passed to getPileType and offset against that type's base index; a negative depth
	 * counts as 0. Top-row piles all take the y value offsetX.
	 */
	public final ShortPoint getCardPoint(byte cardId, byte depth) {
		depth = depth >= 0 ? depth : 0;

		switch (getPileType(cardId)) {
			case 0: { // foundation
				final byte index = (byte) (cardId - getStartIndex());
				final ShortPoint point = new ShortPoint();
				// Foundation index 0 to 3 maps to the last four columns: with columnCount 8, foundation
				// 2 sits over column 6.
				point.x = getCellValue((byte) ((index + columnCount) - 4));
				point.y = offsetX;
				return point;
			}
			case 1: { // free cell
				// getDefaultValue is -1 unless overridden, so index is then cardId + 1.
				final byte index = (byte) (cardId - getDefaultValue());
				final ShortPoint point = new ShortPoint();
				point.x = getCellValue(index);
				point.y = offsetX;
				return point;
			}
			case 2: { // tableau
				final byte index = (byte) (cardId - getEndIndex());
				final ShortPoint point = new ShortPoint();
				point.x = getCellValue(index);
				// Only the tableau uses depth, through computeOffset.
				point.y = computeOffset(index, depth);
				return point;
			}
			case 4: {
				// Type 4 sits over column 0.
				return new ShortPoint(getCellValue((byte) 0), offsetX);
			}
			case 5: {
				// Type 5 takes its x from getBonus, which gives 0 unless overridden.
				return new ShortPoint(getBonus(depth), offsetX);
			}
			default: {
				// Any other type falls back to the origin.
				return new ShortPoint(0, 0);
			}
		}
	}

	/**
	 * Re-lays the pile with the inherited helpers, choosing the empty-pile image by pile type;
	 * foundations also pass their index through mirrorIndex.
	 */
	public final void updatePile(byte cell) {
		switch (getPileType(cell)) {
		case 0: {
			moveRun(cell, (byte) 1, ImageLoader.emptyFoundationId, mirrorIndex((byte)(cell - getStartIndex())),
					true);
			return;
		}
		case 1:
			moveRun(cell, (byte) 1, ImageLoader.emptyPileId, (byte) 1, true);
			return;
		case 2: {
			moveCards(cell, ImageLoader.emptyPileId, (byte) 0, true);
			break;
		}
		case 4:
			layoutPile(cell, (byte) 1, (byte) 11, (byte) 23, (byte) 1, ImageLoader.emptyPileId, ImageLoader.stockIds);
			return;
		case 5:
			moveRun(cell, super.state.level, -1, (byte) 0, true);
			return;
		default: {
			break;
		}
		}
	}

	// Try progressively tighter settings until one is accepted
	public final void computeLayout() {
		// The flags stay as the last attempt set them, so if all four checks fail compact and
		// locked are both true; the final try repeats the check with the argument true.
		super.compact = false;
		super.locked = false;

		if (checkState(false)) { return; }

		super.locked = true;

		if (checkState(false)) { return; }

		super.compact = true;

		if (checkState(false)) { return; }
		if (checkState(true)) { return; }
	}

	protected abstract boolean checkState(boolean returnAfterFirstPile);

	/**
	 * Computes whether the designated cards can be moved to the target pile.
	 *
	 * @return true if the cards can be dropped in the target pile
	 */
	protected final boolean isValidRoute(byte sourcePile, byte targetPile, byte cardCount) {
        // A zero or negative count never forms a move.
        if (cardCount <= 0) { return false; }

		final LinkedIndexList sourceCards = getPile(sourcePile);
        final LinkedIndexList targetCards = getPile(targetPile);

        CardCursor it = sourceCards.headIterator(super.state.cards);
        byte bottomCard = -1;

        // Walks cardCount cards from the head; id ends as the cardCount-th card, the third for a
        // count of 3, which is the card that lands on the target.
        for (int i = 0; i < cardCount; ++i) { bottomCard = it.next(); }

        final byte id = bottomCard;
        final byte targetTop;

        switch (getPileType(targetPile)) {
        case 1: { // free cell: a single card onto an empty cell

            if (targetCards.isEmpty() && !sourceCards.isEmpty() && cardCount == 1) {
    	        return true;
            }

    	    return false;
        }
    	case 0: { // foundation: same suit, rising from the lowest rank
    	    if (targetCards.isEmpty()) {
                // An empty foundation takes only rank 0 of the suit equal to its offset from
                // getStartIndex: offset 2 accepts only suit 2.
                if (Card.rankOf(id) == 0
                    && Card.suitOf(id) == targetPile - getStartIndex()) {
                    return true;
                }

                return false;
    	    }

    	    targetTop = targetCards.getHead();

    	    // Otherwise the card must share the head's suit and be exactly one rank above it, such
    	    // as rank 4 on rank 3.
    	    if (Card.rankOf(id) == Card.rankOf(targetTop) + 1
    	        && Card.suitOf(id) == Card.suitOf(targetTop)) {
    	        return true;
    	    }

    	    return false;
    	}

    	case 2: { // tableau: one rank lower with the other colour

    	    if (targetCards.isEmpty()) {
    	        // Whether an empty tableau column accepts the card is left to isBlocked.
    	        return isBlocked(id);
    	    }

    	    targetTop = targetCards.getHead();

    	    // The card must be one rank below the head, and isRed of the card must equal isBlack
    	    // of the head: a red rank 6 on a black rank 7 passes.
    	    if (Card.rankOf(id) == Card.rankOf(targetTop) - 1
    	        && Card.isRed(id) == Card.isBlack(targetTop)) {

    	        return true;
    	    }

    	    return false;
    	}

        // Type 5 and type 4 piles never accept a drop.
        case 5: return false;
    	case 4: {
    		return false;
    	}
		}
		return false;
	}

	/**
	 * Always 0; neither argument is used.
	 */
	protected final byte getCardOffset(byte pile, boolean useDepth) {
		return 0;
	}

	protected final byte getPileSpacing(byte piece) {
		return cardHeight;
	}

	/**
	 * Face-down cards step by a fixed 8, face-up ones by cellPad, which is 18 after arrange.
	 */
	protected final byte getFaceDownOffset(byte piece) {
		return 8;
	}

	protected final byte getFaceUpOffset(byte piece) {
		return cellPad;
	}

	/**
	 * Only foundation targets score: ranks 0 to 8 give Palette.low, 9 to 11 Palette.mid and 12
	 * Palette.high; any other rank or target gives -1.
	 */
	protected final int getMoveValue(byte card, byte targetPile) {
        if (getPileType(targetPile) == 0) {
            byte rank;

        	if ((rank = Card.rankOf(card)) < 9) return Palette.low;
        	if (rank < 12) return Palette.mid;
        	if (rank == 12) return Palette.high;
        }
        return -1;
	}

	/**
	 * Steps from cell in direction dir; the cursor methods rely on repeated steps in one direction
	 * returning to the start.
	 */
	protected abstract byte nextCell(byte cell, byte dir);

	/**
	 * arrange stores each column's x through setCell, and getCardPoint reads it back with
	 * getCellValue.
	 */
	protected abstract void setCell(byte col, short value);

	protected abstract short getCellValue(byte col);

	protected abstract short computeOffset(byte col, byte depth);

	protected abstract byte getStartIndex();

	protected abstract byte getEndIndex();

	/**
	 * Base index for free cells used by getCardPoint.
	 */
	protected byte getDefaultValue() {
		return -1;
	}

	protected abstract boolean isBlocked(byte col);

	protected short getBonus(byte depth) {
		return 0;
	}

	protected abstract byte getSlot(byte color);

    // For each suit, the rank that may be played next, or -1
    protected final void computeDirections(final byte[] vals) {
        // Reads the head rank of the four foundations found through getSlot, or -1 when a
        // foundation is empty.
        final LinkedIndexList cards1 = getPile(getSlot((byte) 0));
        final LinkedIndexList cards2 = getPile(getSlot((byte) 1));
        final LinkedIndexList cards3 = getPile(getSlot((byte) 2));
        final LinkedIndexList cards4 = getPile(getSlot((byte) 3));
        final byte rank1 = cards1.isEmpty()
                ? (byte) -1 : Card.rankOf(cards1.getHead());
        final byte rank2 = cards2.isEmpty()
                ? (byte) -1 : Card.rankOf(cards2.getHead());
        final byte rank3 = cards3.isEmpty()
                ? (byte) -1 : Card.rankOf(cards3.getHead());
        final byte rank4 = cards4.isEmpty()
                ? (byte) -1 : Card.rankOf(cards4.getHead());
        // Suits 1 and 3 are limited by target4, built from the lower of suits 0 and 2
        // (alignedRank2): that rank plus 2, or plus 1 when it is more than one above alignedRank1;
        // suits 0 and 2 are limited by target1 the same way. Ranks 3, 1, 5, 2 for suits 0 to 3
        // give alignedRank1 1, alignedRank2 3, target1 3 and target4 4, so vals becomes -1, 2, -1,
        // 3.
        final byte alignedRank1 = (byte) (rank2 < rank4 ? rank2 : rank4);

        final byte alignedRank2 = (byte) (rank3 < rank1 ? rank3 : rank1);
        final byte target4 = (byte) (alignedRank2 + (alignedRank2 > alignedRank1 + 1 ? 1 : 2));
        final byte target1 = (byte) (alignedRank1 + (alignedRank1 > alignedRank2 + 1 ? 1 : 2));

        // A suit gets its next rank only while its target is above its current head rank; with all
        // foundations empty both targets are 1 and every entry becomes 0.
        vals[0] = (byte) (target1 > rank1 ? (rank1 + 1) : -1);
        vals[1] = (byte) (target4 > rank2 ? (rank2 + 1) : -1);
        vals[2] = (byte) (target1 > rank3 ? (rank3 + 1) : -1);
        vals[3] = (byte) (target4 > rank4 ? (rank4 + 1) : -1);
    }

    /**
     * Foundations give 1 while empty or below rank 12, free cells 1 when empty, tableau piles 13
     * when empty or the rank of an active head; every other case gives 0, so an active rank-0 head
     * and an inactive head both read as 0.
     */
    protected final byte getStatus(byte cellId) {
    	final LinkedIndexList cards = super.state.piles[cellId];
        switch (getPileType(cellId)) {
	        case 0: {
	            if (cards.isEmpty()) {
	                return 1;
	            }

	            if (Card.rankOf(cards.getHead()) < 12) {
	                return 1;
	            }

	            return 0;
	        }

	        case 2: {
	            if (cards.isEmpty()) {
	                return 13;
	            }

	            if (super.state.cards[cards.getHead()].active) {
	                return Card.rankOf(cards.getHead());
	            }
	            return 0;
	        }

	        case 1: {
	            if (cards.isEmpty()) {
	                return 1;
	            }

	            return 0;
	        }

	        case 5: return 0;
	        case 4: {
	        	return 0;
	        }
	        default: {
                return 0;
            }
        }
    }

    /**
     * Returns the foundation slot for the head card's suit when the head is active and its rank
     * equals that suit's entry in minValues, such as the array computeDirections fills; otherwise
     * -1.
     */
    protected final byte findMatchingSlot(byte pile, byte[] minValues) {
        byte cardId;

        // Short-circuit keeps cardAt from being called with -1 for an empty pile.
        if ((cardId = getPile(pile).getHead()) == -1
            || !cardAt(cardId).active) {
            return -1;
        }

        final byte rank = Card.rankOf(cardId);

        switch (Card.suitOf(cardId)) {
            case 0: {
                if (rank == minValues[0]) {
                    return getSlot((byte) 0);
                }
                return -1;
            }
            case 1: {
                if (rank == minValues[1]) {
                    return getSlot((byte) 1);
                }
                return -1;
            }
            case 2: {
                if (rank == minValues[2]) {
                    return getSlot((byte) 2);
                }
                return -1;
            }
            case 3: {
                if (rank == minValues[3]) {
                    return getSlot((byte) 3);
                }
                return -1;
            }
        }

       // A suit outside 0 to 3 matches no foundation.
       return -1;
    }
}
