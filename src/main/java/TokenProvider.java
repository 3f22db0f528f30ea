/**
 * A Screen that also supplies the token Sol4p.onEnter appends to its catalog request.
 */
public interface TokenProvider extends Screen
{
  public abstract String getToken();
}
