/**
 * Adds the rules, hints and layout of a 13-pile solitaire to UnitController: getPileType maps pile
 * 0 to the stock, 1 to the waste, 2 to 5 to the foundations and 6 to 12 to the tableau.
 * countMovable returns the smallest card count isValidRoute accepts, or 1 for a self-move on a
 * tableau pile with an inactive top card. findBestMove and computeHint rate each candidate with
 * scoreMove and keep the highest, letting larger moves win ties. Subclasses supply the stock
 * action, move execution, automatic moves and hint refresh. checkState fills cardPositions with y
 * offsets for the card slots of each tableau column.
 */
public abstract class SolitaireGame2 extends UnitController {

	public static final byte[][] adjacency = {
		{ 6,  6, 5, 1},
		{ 7,  7, 0, 2},
		{ 9,  9, 1, 3},
		{10, 10, 2, 4},
		{11, 11, 3, 5},
		{12, 12, 4, 0},
		{ 0,  0, 12, 7},
		{ 1,  1, 6, 8},
		{ 1,  1, 7, 9},
		{ 2,  2, 8, 10},
		{ 3,  3, 9, 11},
		{ 4,  4, 10, 12},
		{ 5,  5, 11, 6},
	};
	protected short[][] cardPositions = new short[7][20];
	protected short[] pileOffsets = new short[7];
	protected boolean suspended;
	protected byte[] scoreTable;
	protected byte[] altScoreTable;
	
	
	final public void initialize(final PlayState state, final short originX, final short originY, final short[] offsets, final short[] pileOffsets) {
		super.pileCount = 13;
		super.dragPile = 6;
		this.suspended = false;
		super.arrange(state, originX, originY, offsets, pileOffsets, (byte)7);
	}
	
	final public byte countMovable( final byte source, final byte target )
	{
		byte count = 0;
		switch (target) {
			case 0: {
				count = this.getExtraCount(source);
				break;
			}

			case 1: {
				if (source == 0 && !super.state.piles[0].isEmpty()) {
					count = this.checkStockEmpty();
				}
				break;
			}

			default:
			{
				if (source == target) {
					if( getPileType(source) == 2 )
					{
						if (!getPile(source).isEmpty() && !super.state.cards[super.state.piles[source].getHead()].active)
						{
							count = 1;
						}
					}
					break;
				}
				final byte movable = this.countMovableCards( source );
					
				final byte maxOrder = this.getStatus(target);
				final byte limit = movable > maxOrder ? maxOrder : movable;
			
				// Smallest number of cards that makes a valid move, 0 if none
				byte number = 1;
				while (number <= limit)
				{
					if (super.isValidRoute(source, target, number))
					{
						count = number;
						break;
					}
					number+=1;
				}		
					
				break;
			}
		}
		
		return count;
	}
	
	final public byte getPileType( final byte pileId )
	{
		byte type = -1;
		if( pileId == 0 ) {
			type = 4;
		} else if( pileId == 1 ) {
			type = 5;
		} else if( pileId >= 2 && pileId <= 5 ) {
			type = 0;
		} else if( pileId >= 6 && pileId <= 12 ) {
			type = 2;
		}
		
		return type;
	}

	@Override
	final public void playAutoMoves()
	{
		// Whenever Dice.getValue(10) returns 1, no automatic moves run.
		if (Dice.getValue(10) == 1)
		{
			return;
		}
		
		this.autoMoveToFoundation();
		if (this.suspended)
		{
			return;
		}
		
		Move move = new Move();

		while (this.findAutoMove(move))
		{
			super.commitMove(move, false);
			this.autoMoveToFoundation();
		}
	}

	
	@Override
	final public void dealFromStock() {
		super.selectedPile = -1;
		
		// stockAction runs on every deal key, not only to decide where the cursor goes.
		if (this.stockAction() != 0) {
			super.dragPile = 1;
		}
	}	
	
	@Override
	final public void onSelect()
	{
		// Nothing is selected
		if( super.selectedPile == -1 ) {
			switch( super.dragPile ) {
				case 0:
				{
					this.stockAction();
					break;
				}
				
				default:
				{
					// Stack not empty?
					if( !super.state.piles[super.dragPile].isEmpty() ) {
						// Top card active?
						if( super.state.cards[super.state.piles[super.dragPile].getHead()].active ) {
							// Select the pile and remember the suggested move
							super.selectedPile = super.dragPile;
							refreshMoveFlags();
							
							if( this.hasSelection() ) {
								Move bestMove = this.findBestMove();
								if( bestMove.toPile != -1 ) {
									this.pendingPile = bestMove.fromPile;
									this.hoverPile = bestMove.toPile;
								}
							}
						} else {
							// Inactive top card: try the move onto the pile itself
							final byte target = super.dragPile;
							if( countMovable( target, target ) != 0 ) {
								super.state.cursorRow = 0;
								super.state.autoMove = false;
								super.state.hasTimer = false;
								executeMove( target, target, (byte)1, true );
							}
						}
					}
				}
			}
		} else {
			// Selection from pile 1 while the cursor is on pile 0
			if( super.dragPile == 0 && super.selectedPile == 1 ) {
				// Then cancel the selection
				super.selectedPile = -1;
				this.stockAction();
			} else {
				// On a foundation, move the cursor to the foundation of the selected card's suit
				final byte target = super.dragPile;
				if (this.getPileType(target) == 0) {
					final byte head = this.getPile(super.selectedPile).getHead();
					final Card card = this.cardAt(head);
					if (card.active) {
						switch (Card.suitOf(head)) {
							case 0: {
								super.dragPile = (byte)2;
								break;
							}
							case 1: {
								super.dragPile = (byte)3;
								break;
							}
							case 2: {
								super.dragPile = (byte)4;
								break;
							}
							case 3: {
								super.dragPile = (byte)5;
								break;
							}
							default: {
								break;
							}
						}
					}
				}
				
				final byte count;
				if ( (count = countMovable(super.selectedPile, super.dragPile) ) > 0) {
					executeMove( super.selectedPile, super.dragPile, count, true );
					
					super.state.hasTimer = false;
					super.state.autoMove = false;
					super.state.cursorRow = 0;
				}
				
				super.selectedPile = -1;
				refreshMoveFlags();
			}
		}
	}

	@Override
	final public void playBestMove() {
		switch (super.dragPile) {				
			case 0: {
				if (getPile((byte)1).isEmpty()) {
					this.stockAction();
				}
				break;
			}

			default: {
				final Move move = this.findBestMove();
				if (move.toPile != -1) {
					executeMove( move.fromPile, move.toPile, move.count, move.faceUp );
					
					super.selectedPile = -1;
					refreshMoveFlags();

					onInit();
				}
				break;
			}
		}
	}

	@Override
	final public void dealCards() {
		super.state.finished = false;
		super.state.locked = false;
		
		for (byte i = 0; i < 7; i += (byte)1) 
		{
			super.state.moveStack((byte)0, (byte)(6+i), (byte)-1, true);
			
			for (byte j = (byte)(i+1); j < 7; j += (byte)1) 
			{
				super.state.moveStack((byte)0, (byte)(6+j), (byte)-1, false);
			}
		}
		
		this.resetPiles();

		super.selectedPile = -1;
		refreshMoveFlags();
		
		this.onInit();		
		super.state.reset();
		this.updateHint();
	}

	abstract public void updateHint();


	public final void onInit() {
		if( !CardGame.pileLocked[dragPile] ) {
			if( CardGame.pileLocked[1] ) {
				dragPile = 1;
			} else if( CardGame.pileLocked[0] ) {
				dragPile = 0;
			} else {
				for( byte i = 0; i < pileCount; ++i ) {
					byte pileId = (byte)( ( 6 + i ) % pileCount );
					if( CardGame.pileLocked[pileId] ) {
						dragPile = pileId;
						return;
					}
				}
			}
		}
	}
	
	protected final int scoreMove( final byte[] table, final byte source, final byte target, final byte number, final byte locatorPos, final byte movableCount, final byte[] dirs )
	{
		switch ( getPileType( source ) ) { 
			case 0: {
				return table[0];
			}
			
			case 4: {
				return table[2];
			}
			
			case 2:
			{
				switch( getPileType( target ) ) {
					case 0:
					{
						final byte card = getPile(source).getHead();
						final byte suit = Card.suitOf( card );
						final byte rank = Card.rankOf( card );
						
						// Onto the foundation of its own suit with the expected rank
						if( target == 2 + suit && rank == dirs[suit] ) {
							return table[10];
						}
						return table[6];
					}
					
					case 2: {
						if( target == source && !cardAt(getPile(source).getHead()).active ) {
							return table[11];
						}
						if( getPile(target).isEmpty() && number == locatorPos ) {
							return table[1];
						}
						if( number == movableCount ) {
							return table[9];
						}
						if( !getPile(target).isEmpty() && !getPile(source).isEmpty() ) {
							final byte card = getPile(target).getHead();
							final byte suit = Card.suitOf( card );
							final byte otherSuit = (byte)( ( suit + 2 ) % 4 );
							final byte rank = Card.rankOf( card );
							
							// Top ranks of the foundations of both suits
							final byte rank2 = Card.rankOf(getPile((byte)(2 + suit)).getHead());
							final byte rank3 = Card.rankOf(getPile((byte)(2 + otherSuit)).getHead());
							
							final byte lower = (byte)(rank - 1);
							final boolean b = lower == rank2;
							final boolean b2 = lower == rank3;
							
							if( b2 && !b ) {
								return table[7];
							}
							return table[1];
						}
						return table[5];
					}
					default: {
						return -1;
					}
				}
			}

			case 5:
			{
				switch( getPileType( target ) ) {
					case 0:
					{
						final byte card = getPile(source).getHead();
						final byte suit = Card.suitOf( card );
						final byte rank = Card.rankOf( card );
						
						// Onto the foundation of its own suit with the expected rank
						if( target == 2 + suit && rank == dirs[suit] ) {
							return table[8];
						}
						return table[3];
					}

					case 2: {
						return table[4];
					}
					
					case 4: {
						return table[2];
					}
					
					default: {
						return -1;
					}
				}
			}
			
			default: {
				return -1;
			}
		}
	}


	final protected byte countMovableCards( final byte source )
	{
		LinkedIndexList pile = super.state.piles[source];
		byte counter = 0;

		
		switch ( getPileType(source) ) 
		{ 
			case 0: {
				if( pile.isEmpty() ) {
					break;
				}
				// A top card below rank 12 counts as one
				final byte cursor = pile.getHead();
				if( (byte)( Card.rankOf( cursor ) ) < 12 ) {
					++counter;
				}
				break;
			}
			case 4: {
				break;
			}
			
			case 2:
			{
				if( pile.isEmpty() ) {
					break;
				}

				// Count the active cards from the top
				final CardCursor it = pile.headIterator(super.state.cards);
				for( byte index = it.next(); index != -1 ; index = it.next() ) {
					if( !super.state.cards[index].active ) {
						break;
					}
					++counter;
				}
				break;
			}

			case 5:
			{
				if( pile.isEmpty() ) {
					break;
				}

				counter += 1;			
				
				break;	
			}
		}
		
		return counter;
	}	
	
	
	final protected Move findBestMove()
	{
		boolean found = false;
		Move move = new Move();

		// Look at the top card of the pile under the cursor
		if( !super.state.piles[dragPile].isEmpty() ) {
			if( super.state.cards[super.state.piles[dragPile].getHead()].active )
			{
				final byte source = dragPile;
				
				if( (hoverPile != -1) && (source == pendingPile) )
				{
					final byte target = hoverPile;
					final byte number = countMovable( source, target );
					if( number != 0 )
					{
						found = true;
						move = new Move( source, target, number, true );
					}
				}
			
				if( !found ) 
				{
					final byte[] neededSuit = new byte[4];
					
					// Get card position in order top to bottom
					final byte locatorPos = getPile(source).positionOf(super.state.cards, (byte)-1);
					
					// Number of movable cards on the source pile
					final byte movableCount = this.countMovableCards(source);
					
					byte target = 2;
					int bestScore = -1;
					byte bestMove = 0;
					
					computeDirections(neededSuit);
					
					while (target < 13) { 
						if (target != source) 
						{
							final byte movableCount2 = this.countMovable(source, target);
							if (movableCount2 != 0) 
							{
								final byte moveSize = (byte)Math.abs( movableCount2 );

								final int val = scoreMove( altScoreTable, source, target, moveSize, locatorPos, movableCount, neededSuit );
								if( (val > bestScore) || ((val == bestScore) && (moveSize > bestMove)) )
								{
									bestMove = moveSize;
									bestScore = val;
									found = true;
									move = new Move( source, target, movableCount2, true ); 
								}
							}
						}
						
						target = (byte)( target + 1 );
					}
				}
			} else {
				// Inactive top card: offer the move onto the pile itself
				final byte target = dragPile;
				if( countMovable( target, target ) != 0 ) {
					move = new Move( target, target, (byte)1, true );
					found = true;
				}
			}
		}
				
		if( !found ) {
			move = new Move();
		}
		
		return move;
	}

	protected abstract boolean findAutoMove( Move move );


	protected abstract int stockAction();
	
	protected abstract void executeMove( byte from, byte to, byte count, boolean flag );
	
	
	/**
	 * Scans every source and target pair with scoreTable, self-moves included. Only scores above
	 * scoreSafe count. With scoreSafe 0 and scoreDanger 5, a best score of 3 sets hintValid but
	 * not canHint.
	 */
	final protected void computeHint( final int scoreSafe, final int scoreDanger )
	{
		byte fromPile = 0;
		byte toPile = 0;
		byte bestCount = 0;
		int bestScore = scoreSafe;
		boolean foundMove = false;
		super.state.canHint = false;
		super.state.hintValid = false;
		
		final byte[] neededSuit = new byte[4];

		computeDirections(neededSuit);
		
		byte source = 0;
		while( source < pileCount ) {
			if( !super.state.piles[source].isEmpty() )
			{
				// Get card position in order top to bottom
				final byte locatorPos = getPile(source).positionOf(super.state.cards, (byte)-1);
				
				// Number of movable cards on the source pile
				final byte movableCount = this.countMovableCards(source);
				
				byte target = 0;
				while( target < pileCount ) {
					final byte movableCount2 = this.countMovable(source, target);
					if( movableCount2 != 0) 
					{
						final byte moveSize = (byte)Math.abs( movableCount2 );

						final int val = scoreMove( scoreTable, source, target, moveSize, locatorPos, movableCount, neededSuit );
						if( (val > bestScore) || (foundMove && (val == bestScore) && (moveSize > bestCount)) )
						{
							bestCount = moveSize;
							bestScore = val;
							foundMove = true;
							fromPile = source;
							toPile = target;
						}
					}
					
					target = (byte)( target + 1 );
				}
			}
			source = (byte)( source + 1 );
		}
		
		// Set the hint, also indicate if game is safe
		if( foundMove ) {
			super.state.hintValid = true;
			super.state.hintFrom = fromPile;
			super.state.hintTo = toPile;
			if( bestScore > scoreDanger ) {
				super.state.canHint = true;
				super.state.hasTimer = true;
			}
		}
	}
	
	protected abstract void resetPiles();
	

	// Default is no waste pile
	protected byte getExtraCount( final byte source ) {
		return 0;
	}
	
	protected abstract byte checkStockEmpty();
	
	// Commits the self-move on every pile from 6 to 12 whose top card is inactive
	private void autoMoveToFoundation() {
		byte source = 6;
		while (source < 13 ) {
			final byte card = this.getPile(source).getHead();
			if( card != -1 && !this.cardAt(card).active) {
				super.commitMove(new Move(source, source, (byte)1, true), false);
			}
			
			++source;
		}
	}
	
	final protected void setCell(final byte source, final short offset) {
		this.pileOffsets[source] = offset;
	}
	
	final protected short getCellValue(final byte index) {
		return this.pileOffsets[index];
	}
	
	final protected short computeOffset(final byte source, final byte number)
	{
		return this.cardPositions[source][number];
	}
	
	final protected byte getStartIndex() {
		return 2;
	}
	
	final protected byte getEndIndex() {
		return 6;
	}
	
	final protected byte nextCell(final byte target, final byte source) {
		return SolitaireGame2.adjacency[target][source];
	}
	
	final protected byte getSlot(final byte target) {
		switch (target) {
			case 0: {
				return 2;
			}
			
			case 1: {
				return 3;
			}
			
			case 2: {
				return 4;
			}
			
			case 3: {
				return 5;
			}
			
			default: {
				return -1;
			}
		}
	}
	
	final protected boolean isBlocked(final byte number) {
		return Card.rankOf(number) == 12;
	}
	
	
	final protected boolean checkState(final boolean allowOverflow) {
		final short gap = (short)(this.pileOffsets[1] - this.pileOffsets[0] - super.cardWidth);
		short headerHeight;
		if (super.locked) {
			headerHeight = (short)super.faceUpStep;
		} else {
			headerHeight = (short)super.cardHeight;
		}
		
		short height;
		if (super.compact) {
			height = 0;
		} else {
			height = (short)ImageLoader.loadImage(ImageLoader.bottomBarId).getHeight();
		}
		
		final short top = (short)(this.pileOffsets[0] + headerHeight + gap);
		super.offsetX = this.pileOffsets[0];
		final short available = (short)(screenHeight - height - top - this.pileOffsets[0]);
				
		for (byte source = 0; source < 7; source++) {
			final byte neededRank = CardGame.pileCounts[source + 6].first;
			final byte availableRank = CardGame.pileCounts[source + 6].second;
			
			short rank1faceorder;
			short rank1faceup;
			short rankNfaceorder;
			// Three candidate heights: loose spacing, tight spacing for the first availableRank
			// cards, and tight spacing for both groups. With neededRank 3 and availableRank 2,
			// rank1faceorder is 2*faceDownStep + 2*faceUpStep + cardHeight.
			if (neededRank > 1) {
				rank1faceorder = (short)(availableRank * super.faceDownStep + (neededRank - 1) * super.faceUpStep + super.cardHeight);
				rank1faceup = (short)(availableRank * super.minFaceDownStep + (neededRank - 1) * super.faceUpStep + super.cardHeight);
				rankNfaceorder = (short)(availableRank * super.minFaceDownStep + (neededRank - 2) * this.minFaceUpStep + super.cardHeight + super.faceUpStep);
			} else if (neededRank == 1) {
				rank1faceorder = (short)(availableRank * super.faceDownStep + super.cardHeight);
				rank1faceup = (short)(availableRank * super.minFaceDownStep + super.cardHeight);
				rankNfaceorder = (short)(availableRank * super.minFaceDownStep + super.cardHeight);
			} else if (availableRank > 0) {
				rank1faceorder = (short)((availableRank - 1) * super.faceDownStep + super.cardHeight);
				rankNfaceorder = (rank1faceup = (short)((availableRank - 1) * super.minFaceDownStep + super.cardHeight));
			} else {
				rank1faceorder = 0;
				rank1faceup = 0;
				rankNfaceorder = 0;
			}
			
			short beginRank;
			short actualRank;
			if (rank1faceorder > available) {
				if (rankNfaceorder > available) {
					if (rankNfaceorder - super.cardHeight + super.faceUpStep <= available) {
						beginRank = (short)this.minFaceUpStep;
						actualRank = (short)super.minFaceDownStep;
					} else {
						if (!allowOverflow) {
							return false;
						}
						actualRank = 0;
						beginRank = 1;
					}
				} else if (rank1faceup > available) {
					beginRank = (short)(this.minFaceUpStep + (available - rankNfaceorder) / (neededRank - 2));
					actualRank = (short)super.minFaceDownStep;
				} else {
					beginRank = (short)super.faceUpStep;
					actualRank = (short)(super.minFaceDownStep + (available - rank1faceup) / availableRank);
				}
			} else {
				beginRank = (short)super.faceUpStep;
				actualRank = (short)super.faceDownStep;
			}
						
			final int total;
			if ((total = neededRank + availableRank) > 20) {
				new StringBuffer().append("Too many cards ( ").append(total).append(" ) in pile ").append(source).toString();
			} else if (total <= 0) {
				this.cardPositions[source][0] = top;
			} else {
				short curAvail = top;
				for (byte index = 0; index < availableRank; index++) { 
					this.cardPositions[source][index] = curAvail;
					curAvail = (short)(curAvail + actualRank);
				}			
				if (neededRank > 0) {
					this.cardPositions[source][availableRank] = curAvail;
					curAvail = (short)(curAvail + super.faceUpStep);
				}
				
				for (byte index = 1; index + availableRank < 20; index++) {						
					this.cardPositions[source][index + availableRank] = curAvail;
					curAvail = (short)(curAvail + beginRank);
				}
			}
		}
		
		return true;
	}
	
}
