/*
 * Runs the application lifecycle and one game thread that drives every screen. The constructor
 * shows the canvas and starts a splash thread that animates a loading bar until startApp calls
 * stopSplash. It also reads the saved language from the "settings" record. run() loops about every
 * 10 ms: while introDone is set it steps the built-in language list, sound prompt and intro
 * through updateScreen; afterwards nextState() picks a Screen from Dice.mode and calls
 * processState, onEnter on a change, update, then repaintNow. Keys and commands arrive on the
 * system thread and are forwarded to the current Screen or left in pendingCommand for the game
 * thread. On quit the thread saves settings and the subclass data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable, Screen
{
	private int elapsedTime = -1;
	private long lastTime = -1;
	private int sampleIndex = -1;
	/**
	 * Ring of the last eight clamped frame durations; frameTimeSum is kept equal to their sum, so
	 * the average needs no loop.
	 */
	private int[] frameTimes;
	private int frameTimeSum = -1;
	/**
	 * Cleared when no readable "settings" record exists; while it is set, mode 1 skips the
	 * language list and goes straight to the sound prompt.
	 */
	private boolean introPending = true;
	/**
	 * Set by startApp; while true, run() drives updateScreen instead of a Screen, and keys are
	 * routed to handleMenuKey.
	 */
	private boolean introDone;
	private boolean quitting;
	private boolean destroyRequested;
	private boolean paused;
	private boolean cleanedUp;
	private boolean needsRedraw;
	/**
	 * Gates paint(): only paints requested through repaintNow draw anything, so repaints the
	 * system asks for between frames are ignored.
	 */
	public boolean repainting;
	/**
	 * Built-in flow stage: -1 loads resources, 1 language list, 2 sound prompt, 3 intro.
	 */
	public int screenMode = -1;
	/**
	 * Written on the system thread by commandAction or handleMenuKey, then read and cleared by
	 * updateScreen on the game thread.
	 */
	private Command pendingCommand;
	private boolean initialized;
	private Command leftCommand;
	private Command rightCommand;
	private int itemCount;
	String[] itemLabels;
	private boolean listBuilt;
	private Screen currentState;
	private boolean started;
	private Thread gameThread;
	protected GameCanvas canvas;
	protected MidiPlayer player;
	protected MenuScreen menuState;
	protected TokenProvider tokenSource;
	public static int screenWidth;
	public static int screenHeight;
	private static GameMIDlet instance;
	private static Thread splashThread;
	private static int loadProgress;
	private static boolean splashRunning;

	public GameMIDlet()
	{
		instance = this;
		try
		{
			this.frameTimes = new int[8];
			// resetTiming writes into frameTimes, so the array must exist first.
			this.resetTiming();
			this.canvas = ObjectFactory.createCanvas();
			GameMIDlet.screenWidth = this.canvas.getWidth();
			GameMIDlet.screenHeight = this.canvas.getHeight();
			this.canvas.setMidlet(this);
			this.canvas.show(true);
			// The splash thread paints through instance and repaintNow, so both must be ready
			// before it starts; the short sleep lets it draw a first frame before the slower setup
			// below.
			startSplash();
			try { Thread.sleep(100L); } catch (Exception ie) {}
			this.player = ObjectFactory.createPlayer();
			this.menuState = new MenuScreen(this.canvas);
			this.tokenSource = this.menuState;
			DataInputStream tmpIs;
			// A readable stored language index becomes Dice value 2; a missing record clears
			// introPending so the language list is offered.
			tmpIs = Dice.openInput("settings");
			if (tmpIs != null) {
			  // A record too short to read counts as none.
			  try { Dice.setValue(2, tmpIs.readInt()); } catch (Exception e) { introPending = false; }
			  tmpIs.close();
			} else {
			  introPending = false;
			}
			Dice.closeAll();
			ResourceManager.init();
			if (ResourceManager.getLocaleNames().length == 1) {
			  Dice.setItemMode(2, 1);
			}
			MenuView.setText(menuState.getHeader());
			Dice.setItemMode(4, 1);
			Dice.setItemMode(5, 1);
			Dice.setItemMode(8, 1);
		}
		catch (Throwable t) {}
	}

	public static final GameMIDlet getInstance() { return instance; }

	public abstract void handleCommand(Command c);
	public abstract void paintFrame(Graphics g, boolean s);
	public abstract void update(int a, int b);
	public abstract void onEnter();
	public abstract void processState();

	private void cleanUp()
	{
	  // Guarded so ResourceManager.close runs at most once.
	  if (!cleanedUp) {
		ResourceManager.close();
		cleanedUp = true;
	  }
	}

	/**
	 * The first call loads saved game data before the game thread exists, so run() never sees
	 * unloaded options; later calls only resume. Both paths stop the splash, which also switches
	 * paint() away from the loading bar.
	 */
	protected final void startApp()
	{
		try
		{
			if (started) resumeGame();
			else {
			  introDone = true;
			  onStart();
			  loadGame();
			  (gameThread = new Thread(this)).start();
			  started = true;
			}
			stopSplash();
		}
		catch (Throwable e5) {}
	}

	protected abstract void onStart();

	/**
	 * Sets paused, which makes run() skip everything but its sleep until resumeGame clears it.
	 */
	protected final void pauseApp() 
	{
		try
		{
		  player.stop();
		  paused = true;
		  onPause();
		}
		catch (Throwable e2) {}
	}

	protected abstract void onPause();

	protected final void destroyApp(boolean unconditional) 
	{
		try
		{
			destroyRequested = true;
			quitting = true;
			if (gameThread != null) {
				// Waits for run() to finish its save and cleanup before returning to the system.
				// The interrupt ends a wait in serviceRepaints, which would never return while
				// this runs on the thread that paints.
				gameThread.interrupt();
				gameThread.join();
				gameThread = null;
			}
		}
		catch (Throwable e6) {}
	}

	protected abstract void loadGame();

	protected abstract void saveGame();

	/**
	 * Resets lastTime so the pause is not counted as one long frame that elapsedTime would absorb
	 * in full. Dice.dirty makes the next paint redraw the background under screens other than this
	 * one.
	 */
	protected final void resumeGame() 
		{
			try
			{
				Dice.dirty = true;
				lastTime = System.currentTimeMillis();
				paused = false;
				if (screenMode != -1) MenuView.scroll(0);
			}
			catch (Throwable e4) {}
	}

	protected abstract void loadResources();

	protected abstract void unloadResources();

	private void acquireResources()
	{
		loadResources();
	}

	private void releaseResources()
	{
		unloadResources();
	}

	protected abstract boolean updateIntro(int dt, int tp);

	protected abstract void paintIntro(Graphics g);

	protected abstract void paintBackground(Graphics g);

	protected abstract void refreshMenu();

	/**
	 * Only the language list (mode 1) is navigated here: key '8' or DOWN and key '2' or UP move
	 * the selection within 0..itemCount-1 and rebuild the left command with the highlighted
	 * language's own label. Key '5' or FIRE confirms by queuing the left command as if it had been
	 * pressed. During the intro (mode 3) keys go to the subclass handleKey.
	 */
	private void handleMenuKey(int keyAscii, int keyCode)
	{
		switch (screenMode)
		{
			case -1:
			case 0:
			case 2:
			  break;
			case 1:
			  if ((keyAscii == 56) || (keyCode == 6)) {
				if (Dice.selected < itemCount - 1) {
				  Dice.selected += 1;
				  MenuView.scroll(1);
				  canvas.clearCommand(leftCommand);
				  leftCommand = new Command(itemLabels[Dice.selected], 4, 1);
				  canvas.setCommand(leftCommand, null);
				}
			  } else if ((keyAscii == 50) || (keyCode == 1)) {
				if (Dice.selected > 0) {
				  Dice.selected -= 1;
				  MenuView.scroll(-1);
				  canvas.clearCommand(leftCommand);
				  leftCommand = new Command(itemLabels[Dice.selected], 4, 1);
				  canvas.setCommand(leftCommand, null);
				}
			  } else if ((keyAscii == 53) || (keyCode == 8)) {
				pendingCommand = leftCommand;
			  }
			  break;
			case 3:
			  handleKey(keyAscii, keyCode);
			  break;
		}
	}

	public abstract void handleKey(int keyCode, int gameAction);

	public final void keyPressed(int aNativeKey)
	{
		int keyCode = 0;
		// getGameAction throws for key codes that match no key; those keys are passed with game
		// action 0.
		try { keyCode = canvas.getGameAction(aNativeKey); } catch (Exception e1) {}
		if (currentState != null) currentState.handleKey(aNativeKey, keyCode);
		else if (introDone) handleMenuKey(aNativeKey, keyCode);
	}

	public final void keyRepeated(int aNativeKey)
	{
	  if (currentState != null) canvas.getGameAction(aNativeKey);
	}

	public final void keyReleased(int aNativeKey)
	{
	  if (currentState != null) canvas.getGameAction(aNativeKey);
	}

	/**
	 * During the intro any soft key is turned into a fire press, which lets the subclass end the
	 * current intro stage.
	 */
	public final void commandAction(Command command)
	{
	  if (currentState != null) {
		currentState.handleCommand(command);
	  } else if (introDone) {
		this.pendingCommand = command;
		if (screenMode == 3) {
		  handleMenuKey(53, 8);
		}
	  }
	}

	public final void paint(Graphics g)
	{
		// While the splash thread exists only the loading bar is drawn.
		if (splashThread != null) { this.paintLoading(g); return; }
		if (!repainting) return;
		if (currentState != null) {
		  if ((currentState != this) && (Dice.dirty)) {
			paintBackground(g);
		  }
		  currentState.paintFrame(g, needsRedraw);
		} else if (introDone) {
		  paintScreen(g);
		}
	}

	/**
	 * Advances the built-in flow one step per tick and returns false only on the tick the intro
	 * finishes, so run() skips that repaint. Each stage builds its view and commands once, then
	 * waits on later ticks for pendingCommand.
	 */
	private boolean updateScreen(int dt, int tp)
	{
		boolean done = true;
		MenuView.scroll(0);
		switch (screenMode)
		{
		case -1:
			// Resources load once, then the same call falls through to mode 1 so the first visible
			// stage is built without an extra tick.
			acquireResources();
			screenMode = 1;
			done = updateScreen(dt, tp);
			break;
		case 1:
			if (introPending) { screenMode = 2; break; }
			if (!listBuilt) {
			  String[] languages = ResourceManager.getLocaleNames();
			  itemCount = languages.length;
			  itemLabels = new String[itemCount];
			  // Each locale is loaded in turn to read its string 14 as that entry's left-command
			  // label; the last locale loaded stays current until the user confirms.
			  for (int idx = 0; idx < itemCount; idx++) {
				ResourceManager.loadLocale(idx);
				itemLabels[idx] = ResourceManager.getString(14);
			  }
			  MenuView.initList(languages.length, null, -1, 1, 0, 0, screenWidth, screenHeight, null);
			  for (int idx = 0; idx < languages.length; idx++) {
				MenuView.setItem(idx, null, languages[idx], 0);
			  }
			  // Starts on the locale ResourceManager reports as matching, or on the first entry
			  // when it returns -1.
			  Dice.selected = ResourceManager.findLocaleIndex();
			  if (Dice.selected == -1) { Dice.selected = 0; }
			  leftCommand = new Command(itemLabels[Dice.selected], 4, 1);
			  canvas.setCommand(leftCommand, null);
			  MenuView.scroll(0);
			  listBuilt = true;
			}
			else if (pendingCommand != null) {
			  // Only the left command confirms; any other pending command is dropped.
			  if (pendingCommand == leftCommand) {
				MenuView.reset();
				canvas.clearCommand(leftCommand);
				leftCommand = null;
				// The chosen index is stored as Dice value 2, which run() writes to "settings" on
				// quit.
				ResourceManager.loadLocale(Dice.selected);
				Dice.setValue(2, Dice.selected);
				screenMode = 2;
			  }
			  pendingCommand = null;
			}
			break;
		case 2:
			if (!initialized) {
			  leftCommand = new Command(ResourceManager.getString(19), 4, 1);
			  rightCommand = new Command(ResourceManager.getString(20), 3, 1);
			  canvas.setCommand(leftCommand, null);
			  canvas.setCommand(rightCommand, null);
			  Image logo = ResourceManager.loadImage(Integer.MIN_VALUE);
			  MenuView.initForm(logo, -1, 1, 0, 0, screenWidth, screenHeight, null);
			  MenuView.setText(ResourceManager.getString(21));
			  initialized = true;
			} else if (pendingCommand != null) {
			  // Left stores value 3 = 0 and enables the player, right stores 1 and disables it;
			  // any pending command, even one that is neither, ends the prompt and starts the
			  // intro.
			  if (pendingCommand == leftCommand) {
				Dice.setValue(3, 0);
				if (player != null) player.setEnabled(true);
			  } else if (pendingCommand == rightCommand) {
				Dice.setValue(3, 1);
				if (player != null) player.setEnabled(false);
			  }
			  MenuView.reset();
			  canvas.clearCommand(leftCommand);
			  canvas.clearCommand(rightCommand);
			  leftCommand = null;
			  rightCommand = null;
			  screenMode = 3;
			}
			break;
		case 3:
			// When the intro ends, Dice.mode 0 together with introDone false makes nextState
			// return the menu screen on the next tick.
			if (!updateIntro(dt, tp)) {
			  releaseResources();
			  screenMode = -1;
			  introDone = false;
			  done = false;
			  Dice.mode = 0;
			}
			break;
		}
		return done;
	}

	private void paintScreen(Graphics g)
	{
		switch (screenMode)
		{
		case -1:
		case 0:
		  break;
		case 1:
		case 2:
		  MenuView.paint(g);
		  break;
		case 3:
		  paintIntro(g);
		}
	}

	/**
	 * Seeds every sample with 40 ms so the average starts at 320 >> 3 = 40 rather than climbing
	 * from zero; also called whenever run() enters a new Screen.
	 */
	protected final void resetTiming()
	{
		this.elapsedTime = 0;
		this.lastTime = System.currentTimeMillis();
		this.sampleIndex = 0;
		for (int n = 0; n < 8; n++) 
		{
			this.frameTimes[n] = 40;
		}
		this.frameTimeSum = 320;
	}

	/**
	 * Returns the average of the last eight frame durations. Example: all samples at 40 and a new
	 * frame of 120 ms give 320 - 40 + 120 = 400, and 400 >> 3 = 50. A gap over 500 ms is clamped
	 * for the average but added in full to elapsedTime.
	 */
	private int computeFrameTime()
	{
		long currentTick = System.currentTimeMillis();
		int dt = (int)(currentTick - lastTime);
		elapsedTime += dt;
		lastTime = currentTick;
		if (dt > 500) { dt = 500; }
		frameTimeSum -= frameTimes[sampleIndex];
		frameTimeSum += dt;
		frameTimes[sampleIndex] = dt;
		sampleIndex = (sampleIndex + 1 & 7);
		return frameTimeSum >> 3;
	}

	/**
	 * Maps Dice.mode to a Screen: 0 menu, 1 this game screen, 4 requests quit, and 2, 3 or any
	 * other value keep the current one. Returns null whenever the built-in flow is active.
	 */
	private Screen nextState()
	{
		if (introDone) return null;
		switch (Dice.mode) {
		case 0:
          return menuState;
        case 1:
          return this;
        case 2:
		case 3:
          return currentState;
        case 4:
          quitting = true;
          return null;
		}
		return currentState;
	}

	/**
	 * serviceRepaints blocks until paint() has run, so repainting is true exactly during the
	 * paints this call asks for. Called from both the game thread and the splash thread.
	 */
	public final void repaintNow() 
	{
		repainting = true;
		canvas.repaint();
		canvas.serviceRepaints();
		repainting = false;
	}

	private void paintLoading(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Bar width grows in steps of (screenWidth - 20) / 10, less 20: width 240 gives steps of
		// 22, so progress 5 fills 110 - 20 = 90 pixels.
		int x = loadProgress * ((screenWidth - 20) / 10);
		int y = (screenHeight / 2) - 5;
		g.setColor(0xc52a99);
		g.fillRect(10, y, x-20, 10);
		g.setColor(0xffffff);
		g.drawRect(10, y, screenWidth - 20, 10);
	}

	/**
	 * Loops until stopSplash clears splashRunning, advancing progress about every 30 ms and
	 * wrapping it to 0 once it passes 11.
	 */
	public static final void startSplash() 
	{
		splashThread = new Thread()
		{
			public final void run()
			{
				GameMIDlet.setSplashRunning(true);
				while (GameMIDlet.isSplashRunning())
				{
				  GameMIDlet.incrementProgress();
				  if ((GameMIDlet.getProgress() > 11)) GameMIDlet.setProgress(0);
				  GameMIDlet.getGame().repaintNow();
				  try { Thread.sleep(30L); } catch (Throwable t) {}
				}
			}
		};
		splashThread.start();
	}

	public static final void stopSplash()
	{
	  // Clearing splashThread switches paint() to normal drawing; the thread exits at its next
	  // loop check.
	  splashRunning = false;
	  splashThread = null;
	}

	static final boolean setSplashRunning(boolean b) { return splashRunning = b; }
	static final boolean isSplashRunning() { return splashRunning; }
	static final int incrementProgress() { return loadProgress++; }
	static final int getProgress() { return loadProgress; }
	static final int setProgress(int i) { return loadProgress = i; }
	static final GameMIDlet getGame() { return instance; }

	public final void run()
	{
		try
		{
	  while (!quitting) {
		if (!paused) {
		  int frameTime = computeFrameTime();
		  // The Screen is re-chosen every tick, so Dice.mode changes made anywhere take effect on
		  // the next pass.
		  currentState = nextState();
		  if (currentState != null) {
			currentState.processState();
			// processState may change Dice.mode; re-evaluating lets a switch get onEnter and fresh
			// timing on the same tick.
			Screen nextState = nextState();
			if (currentState != nextState) {
			  if (nextState != null) { nextState.onEnter(); resetTiming(); }
			  currentState = nextState;
			}
			else if (currentState == menuState) {
			  refreshMenu();
			}
			// The system thread may set quitting or paused meanwhile, so both are checked again
			// before updating.
			if (!quitting) {
			  if (!paused) {
				currentState.update(frameTime, elapsedTime);
				repaintNow();
			  }
			}
		  }
		  else if (introDone) {
			boolean ok = updateScreen(frameTime, elapsedTime);
			if ((!quitting) && (!paused) && (ok)) {
			  repaintNow();
			}
		  }
		}
		try { Thread.sleep(10); } catch (Exception e11) {}
	  }
	  // The language index is written to "settings" before the subclass saves its own data;
	  // notifyDestroyed is skipped when destroyApp began the shutdown.
	  if (quitting) {
		player.stop();
		DataOutputStream tmpOs = Dice.openOutput("settings");
		tmpOs.writeInt(Dice.getValue(2));
		tmpOs.close();
		Dice.closeAll();
		saveGame();
		cleanUp();
		if (!destroyRequested) notifyDestroyed();
		  }
		}
		catch (Throwable t) {}
	}
}
