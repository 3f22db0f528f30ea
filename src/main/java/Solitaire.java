/*
 * Runs a solitaire in which 28 slots in four rows of 3, 6, 9 and 10 are cleared by playing
 * uncovered cards that are one rank above or below the head of pile 1, with ranks wrapping between
 * 12 and 0. Pile 0 is the stock, and slot s lives in pile s + 2. startGame places the slots on 19
 * half-card columns, and computeLayout later fits the row heights to the screen, using the static
 * tables that map slots to columns, rows and covering slots. Player moves go through pushMove,
 * which commits the move, redeals through playAutoMoves once every slot is empty, and refreshes
 * the hint. The cursor is kept in dragPile, where 0 means the stock and state.timeLimit holds the
 * slot to return to.
 */
import javax.microedition.lcdui.Image;

public final class Solitaire extends CardGame {
	public static final byte numSlots = 28;
	/**
	 * Pile 0 is the stock, pile 1 is the pile that cards are played onto, and piles 2 to 29 are
	 * the slots.
	 */
	public static final byte numPiles = 30;
	// Slots standing in each of the 19 columns, -1 where a column holds only one slot
	public static final byte [][] slotTable = new byte [][] {
		{18, -1}, { 9, -1},
		{19,  3}, {10,  0},
		{20,  4}, {11, -1},
		{21, -1}, {12, -1},
		{22,  5}, {13,  1},
		{23,  6}, {14, -1},
		{24, -1}, {15, -1},
		{25,  7}, {16,  2},
		{26,  8}, {17, -1},
		{27, -1}
	};
	// The two slots that cover each slot; the bottom row is never covered
	public static final byte [][] pairTable = new byte [][] {
	   { 3, 4}, { 5,  6}, { 7, 8},
	   { 9,10}, {10, 11}, {12,13}, {13,14}, {15,16}, {16,17},
	   {18,19}, {19, 20}, {20,21}, {21,22}, {22,23}, {23,24}, {24,25}, {25,26}, {26,27},
	   {-1,-1}, {-1, -1}, {-1,-1}, {-1,-1}, {-1,-1}, {-1,-1}, {-1,-1}, {-1,-1},{-1,-1},{-1,-1}
	};
	// Column of each slot
	public static final byte [] slotIndex = new byte [] {
		3, 9, 15, 2, 4, 8, 10, 14, 16, 1, 3, 5, 7, 9, 11, 13, 15, 17, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18,
	};
	// Row of each slot
	public static final byte [] slotRow = new byte [] {
		0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
	};

	/**
	 * Top-left of the stock row: getCardPoint places piles 0 and 1 relative to it, and
	 * computeLayout moves its y.
	 */
	public ShortPoint selector;
	/**
	 * Screen position of each slot, indexed by pile - 2. The x is set once in startGame, and the y
	 * is set again in computeLayout.
	 */
	public ShortPoint [] slots = new ShortPoint[numSlots];

	public Solitaire() {
		for(byte i = 0; i < numSlots; i++) {
			slots[i] = new ShortPoint();
		}
	}

	public final void startGame(PlayState game, short x, short y) {
		pileCount = 30;
		phase = 3;
		// dragPile 25 puts the cursor on slot 23, in the middle column, 10.
		dragPile = 25;
		super.startGame(game, x, y);
		backgroundColor = 11161;
		cardWidth = 17;
		cardHeight = 27;
		highlightPadX = 3;
		highlightPadY = 3;
		byte i = 0, j;
		short x0, y0, dx, key, step;
		y0 = 5;
		// cellPad is 2 * 27 / 5 = 10 and serves as the face-up offset.
		cellPad = (byte)(2 * cardHeight / 5);
		short padding = (short) (cardWidth / 3);
		// x0 first holds the width left over after ten cards side by side, and key is that width
		// split into 11 gaps: nine between cards and one at each edge.
		dx = (short) (cardWidth * 10);
		x0 = (short) (screenWidth - dx);
		key = (short) (x0 / 11);
		short mod = (short) (x0 % 11);
		if(key >= padding) {
			dx = padding;
			// The shift applies to the whole difference, since >> binds looser than -. With
			// screenWidth 240 and cardWidth 17: x0 70, key 6, padding 5, so dx 5 and x0 (70 - 45)
			// >> 1 = 12.
			x0 = (short) (x0 - 9 * dx>>1);
		} else if(mod < 5) {
			// The gaps shrink to key and the rounding remainder goes into the margins. At
			// screenWidth 216, x0 is 46, key 4 and mod 2, so dx is 4 and x0 is 5, and the ten
			// cards span 5 to 211.
			dx = key;
			x0 = (short) (mod / 2 + key);
		} else {
			// With a remainder of 5 or more the gap grows by one and half the negative overshoot
			// comes off the margin. At screenWidth 208, x0 is 38, key 3 and mod 5, giving dx 4,
			// key -6 and x0 1.
			dx = (short) (key + 1);
			key = (short) (x0 - 11 * dx);
			x0 = (short) (key / 2 + dx);
		}
		step = (short) (cardWidth + dx);
		// x positions of the 19 columns
		short [] pow = new short[19];
		// Even columns hold the ten bottom-row positions, one step apart.
		for(j = 0; j < 10; j++)	{
			pow[j * 2] = (short)(x0 + step * j);
		}
		// Odd columns are a row of nine centred on the screen, again shifting the whole
		// difference. At screenWidth 240 step is 22, so x0 is (240 - 193) >> 1 = 23, half a step
		// right of column 0 at 12.
		x0 = (short) (screenWidth - (step * 9 - dx)>>1);
		for(j = 0; j < 9; j++) {
			pow[j * 2 + 1] = (short)(x0 + step * j);
		}
		// Slots are numbered row by row, so y steps down by 4/5 of a card after slots 2, 8 and 17,
		// the last slots of rows 0, 1 and 2.
		while(i < 28) {
			slots[i].x = pow[slotIndex[i]];
			slots[i].y = y0;
			if(i == 2 || i == 8 || i == 17) {
				y0 =(short) (y0 + (4 * cardHeight / 5));
			}
			i++;
		}
		// The stock row sits two card heights plus 2 below the bottom row and starts at column 1.
		key = (short) (y0 + ((cardHeight << 1) + 2));
		selector = new ShortPoint(pow[1], key);
	}

	/**
	 * Returns nonzero when the move is allowed. From the stock only an empty stock refuses.
	 * Otherwise the two heads must differ by one rank modulo 13, so ranks 12 and 0 count as
	 * neighbours.
	 */
	public final byte checkMove(byte srcPile, byte destPile) {
		if(srcPile == 0) {
			return getPile(srcPile).isEmpty() ? (byte)0 : (byte)-1;
		} else {
			byte dst = Card.rankOf(getPile(destPile).getHead());
			byte src = Card.rankOf(getPile(srcPile).getHead());
			if(dst == (src + 1) % 13 || dst == (src + 12) % 13) {
				return (byte) -1;
			}
			return (byte) 0;
		}
	}

	/**
	 * Each player move passes here, so a cleared board is redealt and the hint refreshed after
	 * every move.
	 */
	public final void pushMove(byte src, byte dst, byte num, boolean animate) {
		super.commitMove(new Move(src, dst, num, animate), true);
		playAutoMoves();
		updateHint();
	}

	/**
	 * 4 marks the stock, 5 the pile cards are played onto, and 2 every slot; isSlotEnabled,
	 * updatePile and getCardPoint branch on these values.
	 */
	public final byte getPileType(byte pile) {
		switch(pile) {
		case 0: 
			return 4;
		case 1: 
			return 5;
		default: 
			return 2;
		}
	}

	/**
	 * For each uncovered slot whose head card is not active, commits a one-card move of that slot
	 * onto itself, passing false where pushMove passes true.
	 */
	public final void addFreeMoves() {
		byte i = 2;
		while(i < numSlots + 2) {
			byte key;
			if((key = getPile(i).getHead()) != -1 && !cardAt(key).active && isSlotEnabled(i)) {
				super.commitMove(new Move(i, i, (byte) 1, true), false);
			}
			i++;
		}
	}

	/**
	 * Once every slot is empty the cards are gathered and dealt again, and rebuildBoard raises the
	 * difficulty, so play continues on a new board.
	 */
	public final void playAutoMoves() {
		if(isWon()) {
			super.state.clearCards();
			super.state.deal(canvas.game);
			rebuildBoard();
		}
		if(Dice.getValue(10) == 1) return;
		addFreeMoves();
	}

	/**
	 * Starts a session: the difficulty of 0 set here becomes 1 after rebuildBoard.
	 */
	public final void dealCards() {
		super.state.finished = false;
		super.state.locked = false;
		super.state.difficulty = 0;
		super.state.score = 0;
		rebuildBoard();
	}

	public final void rebuildBoard() {
		// difficulty rises on every rebuild, so getTitle shows difficulty - 1 and the first board after
		// dealCards shows 0.
		super.state.difficulty += 1;
		byte i = 0;
		while(i < numSlots) {
			// Each slot is filled from pile 0 in slot order. The last flag is true only for the
			// bottom-row slots 18 to 27 and for pile 1 below.
			super.state.moveStack((byte) 0, (byte)(2 + i), (byte)-1, i >= 18);
			i++;
		}
		super.state.moveStack((byte) 0, (byte) 1, (byte)-1, true);
		// History is cleared before onInit moves the cursor to a playable slot, and the hint is
		// then computed for the new board.
		canvas.resetHistory();
		refreshMoveFlags();
		onInit();
		super.state.reset();
		updateHint();
	}

	/**
	 * Won when all 28 slot piles are empty, even if the stock still holds cards.
	 */
	public final boolean isWon() {
		for (int i = 0; i < numSlots; i++) {
			if (!super.state.piles[2 + i].isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lost only once the stock is empty and no uncovered slot head is one rank from the head of
	 * pile 1, with wrap. For example, with head rank 0, ranks 1 and 12 still play.
	 */
	public final boolean isLost() {
		if(super.state.piles[0].isEmpty()) {
			byte i = 0;
			byte src = Card.rankOf(getPile((byte) 1).getHead());
			byte val1 = (byte) ((src + 1) % 13);
			byte val2 = (byte) ((src + 12) % 13);
			while (i < numSlots) {
				if(!isSlotEnabled((byte)(2 + i))) {
					i++;
				} else {
					byte top = Card.rankOf((getPile((byte)(2 + i))).getHead());
					if(top != val1 && top != val2) {
						i++;
					} else return false;
				}
			}
			return true;
		}
		return false;
	}

	public final boolean isGameOver() {
		return false;
	}

	public final void moveCursorUp() {
		// On pile 0 the cursor returns to the slot kept in state.timeLimit. Otherwise the slot is
		// kept there and the cursor moves to pile 0, but only while it has cards.
		if(dragPile == 0) {
			dragPile = super.state.timeLimit;
			return;
		}
		if (!(getPile((byte) 0).isEmpty())) {
			super.state.timeLimit = dragPile;
			dragPile = 0;
		}
	}

	public final void moveCursorDown() {
		if(dragPile == 0) {
			dragPile = super.state.timeLimit;
			return;
		}
		if (!(getPile((byte) 0).isEmpty())) {
			super.state.timeLimit = dragPile;
			dragPile = 0;
		}
	}

	/**
	 * From the stock, i starts at 18 and wraps to 0 on the first pass, so the scan runs rightward
	 * from column 0. From a slot, each pass steps one column left with wraparound, (j + 18) % 19,
	 * and the 19th pass returns to the start column. In each column the lower slot in slotTable is
	 * tried before the upper one.
	 */
	public final void moveCursorLeft() {
		if(dragPile == 0) {
			byte i = 19-1;
			byte j, numLoops = 19;
			for(byte count = 0; count < numLoops; count++) {
				i = (byte) ((i + 1) % numLoops);
				byte key = (byte) (slotTable[i][0] + 2);
				if(isSlotEnabled(key)) {
					dragPile = key;
					return;
				}
				j = slotTable[i][1];
				if (j != -1 && isSlotEnabled((byte) (j + 2))) {
					dragPile = (byte) (j + 2);
					return;
				}
			}
		} else {
			byte i = (byte) (dragPile - 2);
			byte j = slotIndex[i];
			byte key, numLoops = 19;
			for(byte count = 0; count < numLoops; count++) {
				j = (byte) ((j + (numLoops-1)) % numLoops);
				i = (byte) (slotTable[j][0] + 2);
				if(isSlotEnabled(i)) {
					dragPile = i;
					return;
				}
				key = slotTable[j][1];
				if (key != -1 && isSlotEnabled((byte) (key + 2))) {
					dragPile = (byte) (key + 2);
					return;
				}
			}
		}
	}

	/**
	 * From the stock the scan starts at column 18 and runs leftward; from a slot each pass steps
	 * one column right with wraparound. If no slot is enabled, dragPile keeps its value.
	 */
	public final void moveCursorRight() {
		if(dragPile == 0) {
			byte i = 0;
			byte j, numLoops = 19;
			for(byte count = 0; count < numLoops; count++) {
				i = (byte) ((i + (numLoops-1)) % numLoops);
				byte key = (byte) (slotTable[i][0] + 2);
				if(isSlotEnabled(key)) {
					dragPile = key;
					return;
				}
				j = slotTable[i][1];
				if (j != -1 && isSlotEnabled((byte) (j + 2))) {
					dragPile = (byte) (j + 2);
					return;
				}
			}
		} else {
			byte i = (byte) (dragPile - 2);
			byte j = slotIndex[i];
			byte key, numLoops = 19;
			for(byte count = 0; count < numLoops; count++) {
				j = (byte) ((j + 1) % numLoops);
				i = (byte) (slotTable[j][0] + 2);
				if(isSlotEnabled(i)) {
					dragPile = i;
					return;
				}
				key = slotTable[j][1];
				if (key != -1 && isSlotEnabled((byte) (key + 2))) {
					dragPile = (byte) (key + 2);
					return;
				}
			}
		}
	}

	/**
	 * On the stock, draws onto pile 1. On a slot whose head is not active, moves one card onto
	 * itself. Otherwise plays the head to pile 1 if checkMove allows it. The onInit call after a
	 * play moves the cursor on, because the slot may now be empty.
	 */
	public final void onSelect() {
		if(dragPile == 0) {
			if(checkMove((byte) 0, (byte) 1) != 0) {
				pushMove((byte) 0, (byte) 1, (byte) -1, true);
				onInit();
				return;
			}
		} else if(!(cardAt(getPile(dragPile).getHead()).active)) {
			pushMove(dragPile, dragPile, (byte) 1, true);
			return;
		} else if(checkMove(dragPile, (byte) 1) != 0) {
			pushMove(dragPile, (byte) 1, (byte) -1, true);
			onInit();
		}
	}

	public final void playBestMove() {
		onSelect();
	}

	public final void dealFromStock() {
		if(checkMove((byte) 0, (byte) 1) != 0) {
			pushMove((byte) 0, (byte) 1, (byte) -1, true);
			onInit();
		}
	}

	/**
	 * A slot is enabled when it has cards and both slots in its pairTable row are empty;
	 * bottom-row slots need only cards. For example, slot 0 (pile 2) needs slots 3 and 4 empty.
	 * The stock is enabled while it has cards, and pile 1 never is.
	 */
	public final boolean isSlotEnabled(byte pile) {
		byte key = getPileType(pile);
		byte val1, val2;
		switch(key) {
		case 2:
			if(super.state.piles[pile].isEmpty()) {
				return false;
			}
			key = (byte) (pile - 2);
			val1 = pairTable[key][0];
			val2 = pairTable[key][1];
			if(val1 == -1 && val2 == -1) {
				return true;
			}
			if (((super.state.piles[2 + val1].isEmpty()) && (super.state.piles[2 + val2]
					.isEmpty()))) {
				return true;
			}
			return false;
		case 4:
			if(!super.state.piles[pile].isEmpty()) {
				return true;
			}
			return false;
		case 5:
			return false;
		default:
			return false;
		}
	}

	/**
	 * Slots and pile 1 are laid out with moveRun, and the stock with moveCards, both starting from
	 * card 0.
	 */
	public final void updatePile(byte pile) {
		switch(getPileType(pile)) {
		case 2: 
		case 5: 
			moveRun(pile, (byte) 1, -1, (byte) 0, false);
			return;
		case 4: 
			moveCards(pile, -1, (byte) 0, false);
			return;
		}
	}

	/**
	 * cellPad here is a local cardWidth / 5, which is 3 at width 17. Pile 1 sits 24 * 3 + 34 = 106
	 * right of the selector. Stock cards are right-aligned: with n = first + second, card k goes
	 * to (24 - n + k) * 3, so card n - 1 always lands at 69.
	 */
	public final ShortPoint getCardPoint(byte pile, byte card) {
		short cellPad = (short) (cardWidth / 5);
		byte type = getPileType(pile);
		switch(type) {
		case 2: 
			return new ShortPoint(slots[pile - 2]);
		case 5: 
			return new ShortPoint(selector.x + 24 * cellPad + 2 * cardWidth, selector.y);
		case 4: 
			byte offset = (byte) (24 - (CardGame.pileCounts[pile].first + CardGame.pileCounts[pile].second));
			return new ShortPoint(selector.x + (offset + card) * cellPad, selector.y);
		default: 
			return new ShortPoint(0, 0);
		}
	}

	/**
	 * Leaves the cursor on the stock while the stock has cards. Otherwise it searches from pile
	 * 27, or from the current slot, for the nearest column with an enabled slot. If there is none,
	 * the cursor goes to pile 0 and timeLimit is cleared, so moving up or down then stays on pile
	 * 0.
	 */
	public final void onInit() {
		if(dragPile == 0) {
			if(!(getPile((byte) 0).isEmpty())) return;
			dragPile = 27;
		}

		byte i = (byte) (dragPile - 2);
		byte idx = slotIndex[i];
		// search the columns alternately left and right of the current one
		short cellPad = 1;
		// Offsets run 0, -1, +1, -2, +2 up to +18, so every column is tried from any start, the
		// current one first. Columns outside 0..18 are passed over.
		while(cellPad < numSlots + 10) {
			short key;
			short p;
			if(cellPad % 2 == 0) {
				p = (short) cellPad;
				p = (short) (p >> 1);
				key = (short) (idx - p);
			} else {
				p = (short) cellPad;
				p = (short) (p >> 1);
				key = (short) (idx + p);
			}
			if(key >= 0 && key <= 18) {
				byte val1 = (byte) (slotTable[key][0] + 2);
				if(isSlotEnabled(val1)) {
					dragPile = val1;
					return;
				}
				val1 = slotTable[key][1];
				if (val1 != -1 && isSlotEnabled((byte) (2 + val1))) {
					dragPile = (byte) (2 + val1);
					return;
				}
			}
			cellPad = (short) (cellPad + 1);
		}
		dragPile = 0;
		super.state.timeLimit = 0;
	}

	/**
	 * Scans from pile 29 downward, so higher-numbered slots are suggested first. Failing a play,
	 * it suggests the stock while the stock has cards. hintFrom is set to -1 in both cases.
	 */
	public final void updateHint() {
		byte i = (byte) (numPiles - 1);
		while(i >= 2) {
			if (isSlotEnabled(i) && checkMove(i, (byte) 1) != 0) {
				super.state.hintValid = true;
				super.state.hintFrom = -1;
				super.state.hintTo = i;
				return;
			}
			i--;
		}
		if (!((getPile((byte) 0).isEmpty()))) {
			super.state.hintValid = true;
			super.state.hintFrom = -1;
			super.state.hintTo = 0;
		} else super.state.hintValid = false;
	}

	/**
	 * Clears the selection and points the hover highlight at the suggested pile.
	 */
	public final void showHint() {
		if(super.state.hintValid) {
			pendingPile = super.state.hintFrom;
			hoverPile = super.state.hintTo;
			selectedPile = -1;
			refreshMoveFlags();
		}
	}

	/**
	 * Shows one less than state.difficulty, since rebuildBoard has already raised it; score is the
	 * longest run recorded by scoreCard.
	 */
	public final String getTitle() {
		StringBuffer sb = new StringBuffer();
		sb.append(ResourceManager.getString(79)).append("\\n\\n").append(
		ResourceManager.getString(81)).append(" = ").append((super.state.difficulty - 1)).append("\\n").append(
				ResourceManager.getString(82)).append(" = ").append(
						super.state.score).append("\\n").append(
						ResourceManager.getString(83)).append("\\n").append(getScoreOrZero()).append(" ").append(
						ResourceManager.getString(84));
		return sb.toString();
	}

	public final byte getPileSpacing(byte pile) {
		return cardHeight;
	}

	public final byte getCardOffset(byte pile, boolean ace) {
		return 0;
	}

	public final byte getFaceDownOffset(byte pile) {
		return 6;
	}

	public final byte getFaceUpOffset(byte pile) {
		return cellPad;
	}

	/**
	 * rows becomes one more than the row of the highest-numbered non-empty slot, or 0 when all are
	 * empty, and controls how spare height spreads the rows.
	 */
	protected final void computeLayout() {
		byte rows = 0;
		byte i = 27;
		while(i >= 0) {
			LinkedIndexList pile = getPile((byte) (2 + i));
			if (!(pile.isEmpty())) {
				rows = (byte) (slotRow[i] + 1);
				break;
			}
			i--;
		}
		short bcH = (short) (ImageLoader.loadImage(ImageLoader.bottomBarId).getHeight());
		// The top margin reuses the x of slot 18, the leftmost column, so it matches the left
		// margin. dx is the gap between cards in neighbouring even columns.
		short y0 = slots[18].x;
		short dy = (short) (4 * cardHeight / 5);
		short dx = (short) (slots[19].x - slots[18].x - cardWidth);
		short ins = 0;
		// total is the whole board at 4/5-card row steps plus the stock row and bottom bar. With
		// y0 12, dx 5, dy 21, cardHeight 27 and a 20-pixel bar, total is 24 + 5 + 63 + 54 + 20 =
		// 166; at screenHeight 320, ins is 77 and selector.y is 12 + 63 + 27 + 5 + 77 = 184.
		short total = (short) (2 * (y0) + dx + dy * 3 + cardHeight * 2 + bcH);
		if(total <= screenHeight) {
			ins = (short)(screenHeight - total);
			ins = (short) (ins >> 1);
			selector.y = (short) (y0 + dy + dy + dy + cardHeight + dx + ins);
		} else {
			// val2 is the same height with rows only 2 apart. If even that is too tall, dy drops
			// to 2 only when val2 - cardHeight + dy fits the screen; otherwise dy stays at 4/5 of
			// a card and selector.y is unchanged.
			short val2 = (short) (2 * y0 + dx + 6 + cardHeight * 2 + bcH);
			if(val2 > screenHeight) {
				if(val2 - cardHeight + dy <= screenHeight) {
					dy = 2;
					selector.y = (short) (y0 + 6 + cardHeight + dx);
				}
			} else {
				// Spare height is cut into sixths: four are spread over the filled rows and one
				// more goes above the stock row. For example, 60 spare pixels with 4 rows give ins
				// 10, val2 40 and dy 40 / 4 + 2 = 12, capped at 4/5 of a card.
				ins = (short) (screenHeight - val2);
				ins = (short) (ins / 6);
				byte mult = 4;
				val2 = (short) (mult * ins);
				mult = rows > 0 ? rows : 1;
				dy = (short) ((short) (val2 / mult) + 2);
				if(dy > (short) (4 * cardHeight / 5)) {
					dy = (short) (4 * cardHeight / 5);
				}
				selector.y = (short) (y0 + 6 + cardHeight + dx + val2 + ins);
			}
		}
		// Row boundaries match slotRow: slots 0-2, 3-8, 9-17 and 18-27. Only y changes here.
		i = 0;
		while(i < 3) {
			slots[i].y = y0;
			i++;
		}
		while(i < 9) {
			slots[i].y = (short) (y0 + dy);
			i++;
		}
		while(i < 18) {
			slots[i].y = (short) (y0 + dy + dy);
			i++;
		}
		while(i < numSlots) {
			slots[i].y = (short) (y0 + dy + dy + dy);
			i++;
		}
	}

	public final short scoreCard(byte card, byte src, byte dst, boolean animate) {
		short sval = 0;
		// Drawing from the stock ends a run. Each slot card played onto pile 1 lengthens it, and
		// score keeps the longest run. The points are run length times difficulty: the third card in a
		// run at difficulty 2 gives 6.
		if(src == 0 && dst == 1) {
			// seed holds the current run length and changes only when animate is set, while the
			// points are returned either way.
			if(animate) {
				super.state.seed = 0;
			}
		} else if(src != 0 && dst == 1) {
			if(animate) {
				super.state.seed = (short) (super.state.seed + 1);
				if (((super.state.seed) > (super.state.score))) {
					super.state.score = (super.state.seed);
				}
			}
			sval = (short) (super.state.seed * super.state.difficulty);
		}
		return sval;
	}

	public final int getMoveValue(byte srcPile, byte destPile) {
		return -1;
	}
}
