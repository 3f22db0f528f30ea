/**
 * Pairs a key code with a time; both are required.
 */
public final class TimedKey {
	public	long	time;
	public	int		key;

	private TimedKey() {}
	
	public TimedKey( int k, long t ) {
		key		= k;
		time	= t;
	}
	
}
