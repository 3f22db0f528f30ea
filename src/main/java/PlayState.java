/*
 * Runs one solitaire level through a numbered state machine: deal, play, stuck, pause menu, result
 * and high-score table. update() moves updateState at most one step per call and, while active,
 * re-lays out the scene after any change; handleKey maps each key according to the current state
 * and returns -1 to stay, or 0, 1 or 2 to the caller; paint draws the scene and, in menu states,
 * the menu. Undo is a ring buffer of SolitaireState snapshots of data.foundations[levelIndex].
 * setLevel must come before start or restart, and allocateHistory must be given a positive size
 * before saveMove runs.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayState {

	public	Sol4p		game;
	public CardGame 	scene;
	/**
	 * Millisecond time, truncated to int, taken on entering STUCK or OVER; updateState holds those
	 * states for about 500 ms from it.
	 */
	public	int			stateTime;

	private	int			score;
	private	int			state;
	private	boolean		active;
	/**
	 * Set on any change; update lays out the piles once, then clears it.
	 */
	private	boolean		dirty;
	/**
	 * paint draws the scene only after update has laid it out since the last INIT.
	 */
	private	boolean		painted;
	private	int			levelIndex;
	private	MenuPanel	menu;
	private long 		lastTime;
	/**
	 * lastTime and lastKey let handleKey detect a quick second press of the same key.
	 */
	private int 		lastKey;
	/**
	 * Cleared on INIT and DEALT2, so the first key after a deal runs auto moves and hint setup
	 * once.
	 */
	private	boolean		initialized;
	
	public	SolitaireState2			data;
	public	SolitaireState[]			history;
	/**
	 * Ring state: historySize is the capacity, historyCount the valid snapshots (never above
	 * historySize), historyHead the next slot to write.
	 */
	private	int			historySize;
	private	int			historyCount;
	private	int			historyHead;

	public PlayState( Sol4p _game ) {
		game		= _game;
		score		= 0;
		scene		= null;
		// -1 until setLevel; start, restart and scoring index arrays with it.
		levelIndex	= -1;
		historyCount = 0;
		historyHead = 0;
		stateTime	= 0;

		active		= false;
		dirty		= true;
		painted		= false;
		initialized = false;

		history = null;
		historySize = 0;

		// Same object as game.options, so foundations and scores written here live there.
		data		= game.options;
	}

	public final void restart() {
		resetHistory();
		active		= false;
		dirty		= true;
		painted		= false;

		// Clearing hintUsed lets scoreLevel record this new game once.
		data.foundations[levelIndex].finished = false;
		data.foundations[levelIndex].hintUsed = false;
		scene					= SceneFactory.getScene( levelIndex );
		scene.state	= data.foundations[levelIndex];

		// INIT calls startGame; the following updates then run newGame and deal.
		setState( STATE_INIT );
	}

	/**
	 * Resumes a started, unfinished level; otherwise scores the old one and restarts. Going
	 * through INIT straight to PLAYING runs startGame but skips newGame and deal, so the saved
	 * layout is kept.
	 */
	public final void start() {
		scene					= SceneFactory.getScene( levelIndex );
		scene.state	= data.foundations[levelIndex];

		if( !isLevelReady() ) {
			scoreLevel();
			restart();
			return;
		}
		historyCount = 0;
		historyHead = 0;
		active		= true;
		dirty		= true;
		painted		= false;
		
		scene.ready = true;
		setState( STATE_INIT );
		setState( STATE_PLAYING );
	}

	public final int handleKey( int key, long curTime ) {
		long elapsed = curTime - lastTime;
		int lastKeyCode = lastKey;
		
		lastTime = curTime;
		lastKey = key;
		dirty = true;
		// Every key marks the view dirty and refreshes the score, whatever the state.
		scene.refreshScore();
		if( !initialized ) {
			initialized = true;
			scene.playAutoMoves();
			scene.refreshMoveFlags();
			scene.onInit();
			scene.updateHint();
		}
		switch( state ) {
			case STATE_PLAYING:
				switch( key ) {
				case MIDLET_KEY_UP:
					scene.clearPending();
					scene.moveCursorUp();
					break;
				case MIDLET_KEY_DOWN:
					scene.clearPending();
					scene.moveCursorDown();
					break;
					
				case MIDLET_KEY_LEFT:
					scene.clearPending();
					scene.moveCursorLeft();
					break;
					
				case MIDLET_KEY_RIGHT:
					scene.clearPending();
					scene.moveCursorRight();
					break;				
				
				case MIDLET_KEY_FIRE:
					if( scene.hasSelection() ) {
						scene.clearPending();
					}
					
					// same key pressed again within 750 ms
					if( elapsed < 750 && lastKeyCode == key ) {
						scene.playBestMove();
						// Clearing lastKey makes a third press count as a fresh first one: presses
						// at 1000 and 1400 ms play the best move (400 < 750), one at 1600 ms calls
						// onSelect.
						lastKey = 0;
					}
					else {
						scene.onSelect();
					}
					break;
				
				case MIDLET_KEY_DEAL:
					scene.clearPending();
					scene.dealFromStock();
					break;

				case CARD_KEY_HINT:
					scene.showHint();
					break;
				
				case CARD_KEY_UNDO:
					retreat();
					break;

				case MIDLET_KEY_MENU:
					// The menu key first drops a selection; only with nothing selected does it
					// return 0.
					if (scene.hasSelection()) {
						scene.clearPending();
						scene.clearSelection();
					} else {
						return 0;
					}
					break;
					
				default:
					break;
				}
				break;

			case STATE_PAUSE:
				switch( key ) {
				case MIDLET_KEY_MENU:
					return 0;

				default:
					// Item ids 0 to 2 match those added for PAUSE in setState. With ready still
					// true and the game still over, PLAYING goes back to STUCK on the next update;
					// item 2 clears ready so that check stays off.
					int item = menu.handleCommand( key );
					switch( item ) {
					case 0:
						scene.state.finished = true;
						scene.state.locked = false;
						menu.clear();
						menu = null;
						setState( STATE_PLAYING );
						break;
					case 1:
						menu.clear();
						menu = null;
						setState( STATE_PLAYING );
						break;
					case 2:
						scene.ready = false;
						menu.clear();
						menu = null;
						setState( STATE_PLAYING );
						break;
					}
					break;
				}
				break;

			case STATE_RESULT:
				switch( key ) {
				// Steps back one snapshot and returns to play; any key but undo or menu records
				// the score and opens the table.
				case CARD_KEY_UNDO:
					retreat();
					setState( STATE_PLAYING );
					break;
					
				case MIDLET_KEY_MENU:
					return 0;
					
				default:
					scoreLevel();
					setState( STATE_HISCORE );
					break;
				}
				break;

			case STATE_HISCORE:
				switch( key ) {
				case MIDLET_KEY_MENU:
					return 1;

				default:
					int item = menu.handleCommand( key );
					switch( item ) {
					// Item 0 restarts the level here; items 1 and 2 are returned to the caller.
					case 0:
						menu.clear();
						menu = null;
						restart();
						break;
					case 1:
						menu.clear();
						menu = null;
						return 1;
					case 2:
						menu.clear();
						menu = null;
						return 2;
					}
					break;
				}
				break;

			default:
				break;
			}
		return -1;
	}

	public final int update( int delta ) {
		int result = -1;
		if( !game.hasScene() ) return result;
		
		// paint locks the same scene, so layout and drawing never interleave.
		synchronized( scene ) {
			result = updateState();

			if( active ) {
				if( dirty ) {
					painted = true;
					// Runs the layout once per change and marks the scene ready to paint.
					scene.countPileCards();
					scene.layoutPiles();
					scene.resetSlots();
					dirty = false;
				}
				// Card views advance by delta on every call while active, dirty or not.
				scene.updateCardViews( delta );
			}
		}
		
		return result;
	}

	public final void	setLevel( int levelIndex ) {
		this.levelIndex = levelIndex;
	}

	public final boolean isLevelReady() {
		if (data.foundations[levelIndex].started && !data.foundations[levelIndex].finished)
			return true;
		return false;
	}
	
	public final	int allocateHistory( int size ) {
		// Allocates only once; a second call returns 0. A size of 0 or less leaves history null
		// and the capacity 0.
		if( history != null ) return 0;

		for( int x = size; history == null && x > 0; x-- ) {
			history = new SolitaireState[x];
			historySize = x;
		}
		if( history == null )
			historySize = 0;

		resetHistory();
		return historySize;
	}

	private int updateState() {
		int oldState, newState;

		newState = oldState = state;
		// Moves at most one step per call: INIT, DEALING, DEALT, DEALT2, then PLAYING until the
		// game is over.
		switch( oldState ) {
		case STATE_INIT:
			scene.state.newGame();
			newState = STATE_DEALING;
			break;

		case STATE_DEALING:
			scene.state.deal( game );
			newState = STATE_DEALT;
			break;

		case STATE_DEALT:
			// Stores the same foundation object as the level's reserve, not a copy.
			data.reserves[levelIndex] = data.foundations[levelIndex];
			newState = STATE_DEALT2;
			break;
			
		case STATE_DEALT2:
			// Makes the dealt scene live and clears initialized so the first key runs the auto
			// moves.
			scene.ready = true;
			scene.dealCards();
			scene.resetSlots();
			scene.refreshScore();
			dirty = true;
			active = true;
			newState = STATE_PLAYING;
			initialized = false;
			break;
			
		case STATE_PLAYING:
			// Needs both conditions; a scene with ready false stays in PLAYING.
			if( scene.isGameOver() && scene.ready ) {

				scene.state.cursorCol = 0;
				scene.state.cursorRow = 0; 
				scene.state.history = new Move();
				newState = STATE_STUCK;
			}
			break;

		case STATE_STUCK:
			{
				// Both times are truncated the same way, so the int difference is the elapsed
				// time: stateTime 10000 waits at 10300 and moves to PAUSE at 10600.
				final int delta = (int)System.currentTimeMillis() - stateTime;
				if( delta < 500 && delta > -500 ) break;
				newState = STATE_PAUSE;
			}
			break;

		case STATE_OVER:
			{
				final int delta = (int)System.currentTimeMillis() - stateTime;
				if( delta < 500 && delta > -500 ) break;
				// Same 500 ms hold as STUCK, then the result panel.
				newState = STATE_RESULT;
			}
			break;
		}

		if( newState != oldState )
			setState( newState );
		
		// Always -1; update returns this to its caller.
		return -1;
	}

	public final void paint( Graphics g ) {
		if( !game.hasScene() ) return;
		
		if( active && painted ) {
			synchronized( scene ) {
				scene.paint( g );
			}
		}
		
		
		// Only these states build a menu in setState.
		if( state == STATE_PAUSE || state == STATE_RESULT || state == STATE_HISCORE ) {
			menu.render( g );
		}
	}

	public final void setState( int _state ) {
		// -1 re-enters the current state, rerunning its setup such as rebuilding the menu.
		if( _state == -1 ) {
			_state = state;
		}

		state		= _state;
		dirty		= true;

		switch( state ) {
		case STATE_INIT:
			painted = false;
			initialized = false;
			scene.startGame( this, (short)GameMIDlet.screenWidth, (short)GameMIDlet.screenHeight );
			// A new game starts with an empty undo history.
			historyCount = 0;
			historyHead = 0;
			break;

		case STATE_DEALING:
			break;
			
		case STATE_DEALT:
			break;

		case STATE_PLAYING:
			break;

		case STATE_STUCK:
		case STATE_OVER:
			stateTime = (int)System.currentTimeMillis();
			break;

		case STATE_PAUSE:
			// Item ids 0 to 2 are the ones handleKey checks in PAUSE.
			menu = new MenuPanel( ResourceManager.getString(0x005A), (short)168, 4, 1, true );
			menu.addItem( 0, ResourceManager.getString(0x005B) );
			menu.addItem( 1, ResourceManager.getString(0x005C) );
			menu.addItem( 2, ResourceManager.getString(0x005D) );
			menu.layout();
			break;

		case STATE_RESULT:
			// A title-only panel; RESULT keys are handled directly in handleKey.
			menu = new MenuPanel( scene.getTitle(), (short)168, 1, 1, true );
			menu.layout();
			break;

		case STATE_HISCORE:
			// Builds a three-row rank and score table around the player's position, as returned by
			// insertScore in scoreLevel.
			final int[] scoreList	= new int[3];
			final int[] rankList	= new int[3];
			byte [] colWidths = {0,16};
			byte [] colAlign = {0,2};
			final String[][] display = new String[3][2];
			int style = 0;
			
			// get ranks and scores
			switch( getScore() ) {
			case -1:	// Not memorable
				scoreList[0] = data.highScores[levelIndex][8];
				scoreList[1] = data.highScores[levelIndex][9];
				scoreList[2] = scene.getScore();
				rankList[0] = 9;
				rankList[1] = 10;
				rankList[2] = -1;
				style = 2;
				break;
			case 0:
				scoreList[0] = data.highScores[levelIndex][0];
				scoreList[1] = data.highScores[levelIndex][1];
				scoreList[2] = data.highScores[levelIndex][2];
				rankList[0] = 1;
				rankList[1] = 2;
				rankList[2] = 3;
				style = 0;
				break;
				
			default:
				// Shows three ranks around the player's: index 4 reads indices 3, 4 and 5, the last
				// index, 9, reads 7, 8 and 9 with the player's row last.
				final int first = Math.min( getScore(), 8 ) - 1;
				scoreList[0] = data.highScores[levelIndex][first];
				rankList[0] = first+1;
				scoreList[1] = data.highScores[levelIndex][first+1];
				rankList[1] = first+2;
				scoreList[2] = data.highScores[levelIndex][first+2];
				rankList[2] = first+3;
				// style is the row holding the player: index 4 gives 4-3=1, index 9 gives 9-7=2,
				// matching 0 for index 0 and 2 for the unranked row.
				style = getScore() - first;
				break;
			}


			// set everything up
			menu = new MenuPanel( ResourceManager.getString(0x005E), (short)168, 1, 1, false );
			for( int i=0; i<3; i++ ) {
				// An unranked player shows "--" in place of a rank.
				if( rankList[i] >= 0 )
					display[i][0] = Integer.toString( rankList[i] );
				else
					display[i][0] = "--";
				// Scores of zero or below show as 0.
				display[i][1] = Integer.toString( scoreList[i] > 0 ? scoreList[i] : 0 );
			}
			menu.setHelp( colWidths, colAlign, display, (byte)style );
			menu.addItem( 0, ResourceManager.getString(0x005F) );
			menu.addItem( 1, ResourceManager.getString(0x0060) );
			menu.layout();
			break;
		}
	}

	public final int getState() {
		return state;
	}
	
	/**
	 * Snapshots the current foundation into the head slot and advances it; once full, the oldest
	 * is overwritten. With size 3, four saves leave count 3, head 1, and slot 0 holding the
	 * fourth. Slot objects are created lazily and reused.
	 */
	public final	void		saveMove() {
		if( historyCount < historySize )
			historyCount++;
		if( history[historyHead] == null )
			history[historyHead] = new SolitaireState();
		
		history[historyHead].copyFrom(data.foundations[levelIndex]);
		historyHead = (historyHead + 1) % historySize;
	}

	public final	void		undoMove() {
		if( historyCount > 0 ) {
			historyCount--;
			// Adding historySize-1 keeps the index non-negative: head 0 with size 3 steps to 2.
			historyHead = (historyHead + historySize-1) % historySize;
			data.foundations[levelIndex].copyFrom(history[historyHead]);
		}
	}

	/**
	 * After restoring the snapshot, the scene rebuilds its move flags and score and drops any
	 * selection.
	 */
	public final	void		retreat() {
		dirty = true;
		undoMove();
		scene.refreshMoveFlags();
		scene.onInit();
		scene.refreshScore();
		scene.clearSelection();
		scene.clearPending();
	}

	public final	void		refresh() {
		scene.onShow();
		scene.refreshMoveFlags();
		scene.onInit();
		dirty = true;
	}

	/**
	 * Scores a started level once per game: setting hintUsed blocks repeats until restart clears
	 * it. The rank kept in score picks the high-score rows.
	 */
	public final	void		scoreLevel() {
		final SolitaireState level	= data.foundations[levelIndex];

		if( level.started && !level.hintUsed ) {
			final int	score	= scene.getScoreOrZero();
			data.addScore(levelIndex, level.locked, score);
			this.score = data.insertScore( levelIndex, score );
			level.hintUsed = true;
		}
	}

	public final	int			getScore()
	{
		return score;
	}

	/**
	 * Leaves the slot objects in place so saveMove can reuse them.
	 */
	public final void resetHistory() {
		historyHead = 0;
		historyCount = 0;
	}
	
	
	/**
	 * State ids; updateState walks them in order from INIT to PLAYING.
	 */
	static final			int		STATE_PLAYING		=  4;
	private static final	int		STATE_HISCORE		=  9;
	private static final	int		STATE_PAUSE			=  6;
	private static final	int		STATE_INIT			=  0;
	private static final	int		STATE_DEALING		=  1;
	private static final	int		STATE_DEALT			=  2;
	private static final	int		STATE_DEALT2		=  3;
	private static final	int		STATE_STUCK			=  5;
	static final			int		STATE_OVER			=  7;
	private static final	int		STATE_RESULT		=  8;

	/**
	 * Logical key codes handleKey receives.
	 */
	private static final	int		MIDLET_KEY_UP		=  0;
	private static final	int		MIDLET_KEY_DOWN		=  1;
	private static final	int		MIDLET_KEY_LEFT		=  2;
	private static final	int		MIDLET_KEY_RIGHT	=  3;
	private static final	int		MIDLET_KEY_FIRE		=  4;
	private static final	int		MIDLET_KEY_DEAL		=  5;
	private static final	int		CARD_KEY_HINT		=  6;
	private static final	int		CARD_KEY_UNDO		=  7;
	private static final	int		MIDLET_KEY_MENU		=  8;

}
