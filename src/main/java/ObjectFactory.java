/**
 * Static factory methods that each return a new GameCanvas or MidiPlayer.
 */
public final class ObjectFactory {

	public final static GameCanvas createCanvas() {
		return new GameCanvas();
	}

	public final static MidiPlayer createPlayer() {
		return new MidiPlayer();
   }

}
