/**
 * Holds two mutable byte fields, first and second, with package-level access.
 */
public final class IndexPair
{
	byte first, second;
	
	public IndexPair()
	{
		super();
	}
}
