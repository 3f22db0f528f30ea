/**
 * Pairs an integer code with a name; only the two-argument constructor is public.
 */
final class IndexedName {
	public int code;
	public String name;

	private IndexedName() { }

	public IndexedName(int code, String name) {
		this.code = code;
		this.name = name;
	}
}
