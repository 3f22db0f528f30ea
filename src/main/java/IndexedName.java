final class IndexedName {
	public int suitId;
	public String name;

	/**
	 * Kept private so instances come only from the two-argument constructor.
	 */
	private IndexedName() { }

	public IndexedName(int suitId, String name) {
		this.suitId = suitId;
		this.name = name;
	}
}
