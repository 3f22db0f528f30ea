public final class ObjectFactory {

	/**
	 * Each call returns a new instance; nothing is cached or shared.
	 */
	public final static GameCanvas createBuffer() {
		return new GameCanvas();
	}

	public final static MidiPlayer createPlayerState() {
		return new MidiPlayer();
   }

}
