/**
 * Keeps at most one CardGame alive: getScene returns the cached scene while the id matches the
 * last one, otherwise releases it, requests garbage collection and builds the new one.
 */
public abstract class SceneFactory {
	final static CardGame getScene( int id ) {
		if( id != sceneType ) {
			if( currentScene != null ) {
				currentScene.release();
				currentScene = null;
				System.gc();
			}
			switch( id ) {
			case ID_START:
				currentScene = new StartScene();
				break;
			case ID_PLAY:
				currentScene = new PlayScene();
				break;
			case ID_HELITASIRE:
				currentScene = new SolitaireGame();
				break;
			case ID_POINTY:
				currentScene = new Solitaire();
				break;
			}
			sceneType = id;
		}
		return currentScene;
	}
	
	/**
	 * -1 makes the first call always build a scene.
	 */
	static int sceneType = -1;
	static CardGame currentScene = null;
	
	private final static int ID_START		= 0;
	private final static int ID_PLAY		= 1;
	private final static int ID_HELITASIRE	= 2;
	private final static int ID_POINTY		= 3;
}
