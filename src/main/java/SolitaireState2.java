/*
 * Holds the saved solitaire data. For each of four games it keeps a foundation and a reserve
 * state, a ten-entry high-score row, and bonus, points, flips and moves counters; a set of play
 * settings follows. save writes all of it with the check string at both start and end. load reads
 * the same fields in the same order and throws IOException if either check string differs. A new
 * field must be written and read at the same position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class SolitaireState2 {

	private static final String CHECKSTRING = "Solitaire";
	byte version;

	/**
	 * Indexed by game 0-3, like the first dimension of highScores and the counter arrays.
	 */
	SolitaireState foundations[];
	SolitaireState reserves[];

	/**
	 * Each game's row is kept highest first by insertScore.
	 */
	int highScores[][];

	boolean soundOn;
	boolean animationOn;
	boolean autoMovesOn;
	byte level;
	boolean autoMove;
	boolean easyFreeCell;

	int bonus[];
	int points[];
	int flips[];
	int moves[];

	public SolitaireState2() {
		int b;

		highScores = new int[4][10];
		foundations = new SolitaireState[4];
		reserves = new SolitaireState[4];

		soundOn = true;
		animationOn = true;
		autoMovesOn = true;
		level = 0;
		autoMove = true;
		easyFreeCell = false;

		bonus = new int[4];
		points = new int[4];
		flips = new int[4];
		moves = new int[4];

		for (b = 0; b < 4; b++) {
			foundations[b] = new SolitaireState();
			reserves[b] = new SolitaireState();
		}
	}

	public final void load(DataInputStream in) throws IOException {
		int i, g;
		char check_str[];

		// Each char is read as two bytes, matching writeChar in save.
		check_str = new char[CHECKSTRING.length()];
		for (i = 0; i < CHECKSTRING.length(); i++) {
			check_str[i] = in.readChar();
		}

		if (!String.valueOf(check_str).equals(CHECKSTRING)) {
			throw new IOException();
		}

		// The version byte is stored and later written back unchanged; load does not check its
		// value.
		version = in.readByte();

		for (g = 0; g < 4; g++) {
			foundations[g].readState(in);
			reserves[g].readState(in);
			for (i = 0; i < 10; i++) {
				highScores[g][i] = in.readInt();
			} // for

			bonus[g] = in.readInt();
			points[g] = in.readInt();
			flips[g] = in.readInt();
			moves[g] = in.readInt();
		} // for

		soundOn = in.readBoolean();
		animationOn = in.readBoolean();
		autoMovesOn = in.readBoolean();
		level = in.readByte();
		autoMove = in.readBoolean();
		easyFreeCell = in.readBoolean();

		check_str = new char[CHECKSTRING.length()];
		for (i = 0; i < CHECKSTRING.length(); i++) {
			check_str[i] = in.readChar();
		}

		if (!String.valueOf(check_str).equals(CHECKSTRING)) {
			throw new IOException();
		}

	} // load()

	public final void save(DataOutputStream out) throws IOException {
		int i, g;

		for (i = 0; i < CHECKSTRING.length(); i++) {
			out.writeChar(CHECKSTRING.charAt(i));
		}

		out.writeByte(version);

		for (g = 0; g < 4; g++) {

			foundations[g].writeState(out);
			reserves[g].writeState(out);

			for (i = 0; i < 10; i++) {
				out.writeInt(highScores[g][i]);
			} // for

			out.writeInt(bonus[g]);
			out.writeInt(points[g]);
			out.writeInt(flips[g]);
			out.writeInt(moves[g]);

		} // for

		out.writeBoolean(soundOn);
		out.writeBoolean(animationOn);
		out.writeBoolean(autoMovesOn);
		out.writeByte(level);
		out.writeBoolean(autoMove);
		out.writeBoolean(easyFreeCell);

		for (i = 0; i < CHECKSTRING.length(); i++) {
			out.writeChar(CHECKSTRING.charAt(i));
		} // for

	} // save

	/**
	 * delta is added to both points and bonus. Each call counts one move, and one flip as well
	 * when flip is set.
	 */
	final void addScore(int game, boolean flip, int delta) {

		points[game] += delta;
		bonus[game] += delta;
		moves[game]++;

		if (flip) {
			flips[game]++;
		}

	} // addScore

	/**
	 * Walks up from the last slot, moving entries lower than score down by one until the slot
	 * above holds an equal or higher score, then returns the filled index. For example, inserting
	 * 35 into the row 50,40,30,20,10,0… moves 30 and the entries after it down, and 35 lands at
	 * index 2. A score equal to an existing one goes below it. A score not above the last entry
	 * returns -1 and leaves the row unchanged.
	 */
	final int insertScore(int game, int score) {
		for (int i = 9; i >= 0; i--) {
			if (highScores[game][i] >= score) {
				break;
			}

			if ((i <= 0) || (highScores[game][i - 1] >= score)) {
				highScores[game][i] = score;
				return i;
			}

			highScores[game][i] = highScores[game][i - 1];
		}
		return -1;
	}

}
