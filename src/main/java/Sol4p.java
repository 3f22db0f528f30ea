/*
 * Supplies the concrete game: the two-stage intro, saved options, and the play screen that this
 * object itself serves as when Dice.mode is 1. Keys and commands from the system thread become
 * TimedKey actions in eventQueue; update() on the game thread drains them into PlayState, whose
 * results set nextState. processState() performs that pending transition to the menu on the
 * following tick. Options travel between the "GAME_DATA" record and Dice values 9 to 12 through
 * the two copy methods.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sol4p extends GameMIDlet implements Screen
{
  public SolitaireState2 options;
  public PlayState game;
  /**
   * Intro stage: -1 idle or finished, 0 logo, 1 title. handleKey treats -1 as play and queues keys
   * then.
   */
  private int state = -1;
  /**
   * Clock value (tp) at which the current intro stage ends.
   */
  private int deadline = -1;
  /**
   * Set by any key during the intro to end the current stage early.
   */
  private boolean timedOut;
  private Image logoImage;
  private Image titleImage;
  private boolean needsPaint;
  private static Random random;
  private static final int[][] aKeyMap = { { 3, 7, 8, 9 }, { 4, 7, 8, 9 }, { 5, 7, 8, 9 }, { 6, 7, 8, 9 } };
  /**
   * Key sequence that, typed in full, shows the about text; cheatIndex counts how many keys of it
   * have matched in a row.
   */
  private static int[] cheatCode;
  private static int cheatIndex;
  private static TextLabel cheatScreen;
  /**
   * TimedKey actions added on the system thread and consumed in order by update().
   */
  Vector eventQueue;
  private Command exitCommand;
  private Command startCommand;
  private boolean soundOn;
  /**
   * Transition for the next processState: 0 none, 1 and 2 send menu key actions, 3 and 4 load
   * different menu levels, 5 switches Dice.mode to 2.
   */
  private int nextState;
  
  public Sol4p()
  {
    this.options = new SolitaireState2();
    this.game = new PlayState(this);
    this.logoImage = null;
    this.titleImage = null;
    this.needsPaint = false;
    this.nextState = 0;
    this.exitCommand = null;
    this.startCommand = null;
    this.soundOn = true;
    this.eventQueue = new Vector();
    Dice.setItemMode(3, 1);
  }
  
  protected final void onStart()
  {
    Dice.setItemMode(6, 1);
    Dice.setItemMode(9, 1);
  }
  
  protected final void onPause()
  {
    // A pause during play (Dice.mode 1) requests transition 4, otherwise 3; processState applies
    // it once the game thread runs again.
    switch (Dice.mode)
    {
    case 1: 
      nextState = 4;
      break;
    default: 
      nextState = 3;
    }
  }
  
  /**
   * Copies options into Dice: level 0..3 becomes value 9 codes 4..7, and any other level
   * becomes 4. autoMovesOn and animationOn are stored as 0 for true; easyFreeCell as 1 for true.
   */
  private void copyOptionsToValues()
  {
    int code = 4;
    switch (this.options.level)
    {
    case 0: 
      code = 4;
      break;
    case 1: 
      code = 5;
      break;
    case 2: 
      code = 6;
      break;
    case 3: 
      code = 7;
    }
    Dice.setValue(9, code);
    Dice.setValue(10, this.options.autoMovesOn ? 0 : 1);
    Dice.setValue(11, this.options.animationOn ? 0 : 1);
    Dice.setValue(12, this.options.easyFreeCell ? 1 : 0);
  }
  
  /**
   * The inverse of copyOptionsToValues(). An unknown value-9 code leaves options.level unchanged.
   */
  private void copyValuesToOptions()
  {
    switch (Dice.getValue(9))
    {
    case 4: 
      this.options.level = 0;
      break;
    case 5: 
      this.options.level = 1;
      break;
    case 6: 
      this.options.level = 2;
      break;
    case 7: 
      this.options.level = 3;
      break;
    }
    this.options.autoMovesOn = (Dice.getValue(10) == 0);
    this.options.animationOn = (Dice.getValue(11) == 0);
    this.options.easyFreeCell = (Dice.getValue(12) == 1);
  }
  
  /**
   * Called from startApp before the game thread starts.
   */
  protected final void loadGame()
  {
    DataInputStream tmpIs = null;
    try
    {
      tmpIs = Dice.openInput("GAME_DATA");
      if (tmpIs != null)
      {
        this.options.load(tmpIs);
        // Publishes the loaded options into Dice. A missing record leaves the Dice values
        // untouched.
        copyOptionsToValues();
      }
    }
    catch (IOException e2) {}finally
    {
      if (tmpIs != null) {
        try
        {
          tmpIs.close();
        }
        catch (IOException e3) {}
      }
    }
  }
  
  /**
   * Called from run() on quit, after the settings record is written.
   */
  protected final void saveGame()
  {
    // Dice holds the current settings, so they are copied into options before writing.
    copyValuesToOptions();
    
    DataOutputStream tmpOs = null;
    try
    {
      tmpOs = Dice.openOutput("GAME_DATA");
      if (tmpOs != null)
      {
        this.options.save(tmpOs);
        Dice.closeAll();
      }
    }
    catch (IOException e2) {}finally
    {
      if (tmpOs != null) {
        try
        {
          tmpOs.close();
        }
        catch (IOException e3) {}
      }
    }
  }
  
  /**
   * Loaded when the built-in flow enters mode -1 and dropped when the intro ends.
   */
  protected final void loadResources()
  {
    this.logoImage = ResourceManager.loadImage(-2147483645);
    this.titleImage = ResourceManager.loadImage(-2147483644);
  }
  
  protected final void unloadResources()
  {
    this.logoImage = null;
    this.titleImage = null;
  }
  
  /**
   * Returns false once both stages are over. Example: first called at tp = 10000, the logo stays
   * until tp passes 12000 or a key arrives, then the title for 5000 ms from that tick. state then
   * returns to -1, so a later intro starts over.
   */
  protected final boolean updateIntro(int dt, int tp)
  {
    boolean more = true;
    if (this.state == -1)
    {
      this.deadline = (tp + 2000);
      this.state = 0;
      this.needsPaint = true;
    }
    if (this.state == 0)
    {
      if ((this.deadline < tp) || (this.timedOut))
      {
        this.deadline = (tp + 5000);
        this.state = 1;
        this.timedOut = false;
        // The sound plays only if the sound prompt's left command stored value 3 = 0.
        if (Dice.getValue(3) == 0) {
          this.player.play(-2147483576, 1);
        }
      }
      // needsPaint stays set through stage 0, so the logo is drawn every tick; the title is drawn
      // once, on the tick stage 1 begins.
      this.needsPaint = true;
    }
    if ((this.state == 1) && 
      ((this.deadline < tp) || (this.timedOut)))
    {
      this.state = -1;
      more = false;
      this.timedOut = false;
    }
    return more;
  }
  
  protected final void paintIntro(Graphics g)
  {
    if (this.needsPaint)
    {
      if (this.state == 0)
      {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.logoImage != null) {
          g.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      else if (this.state == 1)
      {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.titleImage != null) {
          g.drawImage(this.titleImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      this.needsPaint = false;
    }
  }
  
  public final void update(int dt, int tp)
  {
    // While ImageLoader has images left, exactly one is loaded per call and nothing else happens,
    // spreading loading over frames; keys queued meanwhile wait.
    if (ImageLoader.loadedCount < ImageLoader.totalCount)
    {
      ImageLoader.loadNext();
      return;
    }
    TimedKey firstKey = null;
    int nextGameState = 0;
    // Events reach PlayState in arrival order with their press time. A result of 0, 1 or 2 sets a
    // transition and returns at once, leaving later events queued for the next update.
    while (!this.eventQueue.isEmpty())
    {
      firstKey = (TimedKey)this.eventQueue.elementAt(0);
      nextGameState = this.game.handleKey(firstKey.key, firstKey.time);
      this.eventQueue.removeElementAt(0);
 
      switch (nextGameState)
      {
      case 0: 
        this.nextState = 4;
        return;
      case 1: 
        this.nextState = 3;
        return;
      case 2: 
        this.nextState = 5;
        return;
      }
    }
    // Only results 0 and 1 of the regular update trigger a transition.
    nextGameState = this.game.update(dt);
    switch (nextGameState)
    {
    case 0: 
      this.nextState = 4;
      break;
    case 1: 
      this.nextState = 3;
      break;
    }
  }
  
  /**
   * Runs every tick the menu stays active and follows Dice value 3: sound is enabled when it is 0,
   * and the sound plays once on the tick it turns back on.
   */
  protected final void refreshMenu()
  {
    boolean wasSoundOn = this.soundOn;
    if (Dice.getValue(3) == 0) {
      this.soundOn = true;
    } else {
      this.soundOn = false;
    }
    this.player.setEnabled(this.soundOn);
    if ((!wasSoundOn) && (this.soundOn)) {
      this.player.play(-2147483576, 1);
    }
  }
  
  public final void onEnter()
  {
    // Level 3 starts no game: it opens an external catalog page through platformRequest and
    // returns to the menu with key action 2.
    if (Dice.getLevel() == 3)
    {
      String appProperty = getAppProperty("MIDlet-MoreGames-URL");
      String url = "http://portal.example/catalog?categoryID=1966";
      try
      {
        if (appProperty != null)
        {
          String base = appProperty;
          // A '&' is added unless the property ends in '?', so the token extends an existing
          // query. An empty property throws here and is caught, so no request is made.
          if (appProperty.charAt(base.length() - 1) != '?') {
            base = new StringBuffer().append(base).append("&").toString();
          }
          url = new StringBuffer().append(base).append("tok=").append(this.tokenSource.getToken()).toString();
        }
        platformRequest(url);
      }
      catch (Exception e2) {}
      this.menuState.onKeyAction(2);
      return;
    }
    // All five items are set to mode 1, then the one or two matching the level code go back to 0;
    // an unknown code gives level -1 and leaves all five at 1.
    Dice.setItemMode(19, 1);
    Dice.setItemMode(20, 1);
    Dice.setItemMode(21, 1);
    Dice.setItemMode(22, 1);
    Dice.setItemMode(23, 1);
    int level;
    switch (Dice.getValue(9))
    {
    case 4: 
      level = 0;
      Dice.setItemMode(19, 0);
      Dice.setItemMode(20, 0);
      break;
    case 5: 
      level = 1;
      Dice.setItemMode(21, 0);
      break;
    case 6: 
      level = 2;
      Dice.setItemMode(22, 0);
      break;
    case 7: 
      level = 3;
      Dice.setItemMode(23, 0);
      break;
    default: 
      level = -1;
      break;
    }
    this.options.level = (byte)level;
    this.game.allocateHistory(10);
    ImageLoader.startLoading((byte)level);
    // Value 7 chooses a new game at the level (3), a refresh (9) or a restart (10); other values
    // just continue.
    switch (Dice.getValue(7))
    {
    case 3: 
      this.game.setLevel(level);
      this.game.start();
      break;
    case 9: 
      this.game.refresh();
      break;
    case 10: 
      this.game.restart();
      break;
    }
    // Value 7 becomes 8 so a later entry does not start, refresh or restart the game again.
    Dice.setValue(7, 8);
    this.nextState = 0;
    this.startCommand = new Command(ResourceManager.getString(14), 4, 1);
    this.exitCommand = new Command(ResourceManager.getString(16), 2, 1);
    this.canvas.setCommand(this.exitCommand, null);
    this.canvas.setCommand(this.startCommand, null);
  }
  
  public final void handleKey(int aNativeKey, int keyCode)
  {
    // A key that breaks the sequence resets the count to 0 even if it equals the first element.
    // After all eleven keys the about text is built; the next key clears it, because cheatIndex
    // then equals the length and fails the first test.
    if ((cheatIndex < cheatCode.length) && (aNativeKey == cheatCode[cheatIndex])) {
      cheatIndex += 1;
    } else {
      cheatIndex = 0;
    }
    if (cheatIndex == cheatCode.length) {
      cheatScreen = new TextLabel(new String(CardGame.aboutData), (short)screenWidth, Font.getDefaultFont(), 1);
    } else {
      cheatScreen = null;
    }
    // Outside the intro keys become queued actions; during it any key ends the current stage.
    if (this.state == -1)
    {
      this.eventQueue.addElement(new TimedKey(mapKeyToAction(aNativeKey, keyCode), System.currentTimeMillis()));
    }
    else
    {
      this.timedOut = true;
    }
  }
  
  public final void handleCommand(Command command)
  {
    // Soft keys share the key pipeline: start acts as the select action 4, exit sends action 8.
    if (command == this.exitCommand) {
      this.eventQueue.addElement(new TimedKey(8, System.currentTimeMillis()));
    } else if (command == this.startCommand) {
      this.eventQueue.addElement(new TimedKey(4, System.currentTimeMillis()));
    }
  }
  
  /**
   * Number keys are tried first by their MIDP key code: '2', '8', '4', '6' give 0 to 3 like UP,
   * DOWN, LEFT, RIGHT, '5' selects, and '1', '9', '#' give 5 to 7. Then the game action is tried;
   * unmatched keys return -1 and are still queued.
   */
  private int mapKeyToAction(int nativeKey, int gameKey)
  {
    switch (nativeKey)
    {
    case 50: 
      return 0;
    case 56: 
      return 1;
    case 52: 
      return 2;
    case 54: 
      return 3;
    case 53: 
      return 4;
    case 8: 
      return 4;
    case 49: 
      return 5;
    case 57: 
      return 6;
    case 35: 
      return 7;
    }
    switch (gameKey)
    {
    case 1: 
      return 0;
    case 6: 
      return 1;
    case 2: 
      return 2;
    case 5: 
      return 3;
    case 8: 
    case 53: 
      return 4;
    }
    return -1;
  }
  
  /**
   * Runs once per tick before update. Each case clears the soft commands it no longer needs before
   * handing control to the menu, and nextState is reset so a transition fires only once.
   */
  public final void processState()
  {
    switch (this.nextState)
    {
    case 1: 
      this.canvas.clearCommand(this.exitCommand);
      this.menuState.onKeyAction(1);
      break;
    case 2: 
      this.canvas.clearCommand(this.exitCommand);
      this.menuState.onKeyAction(2);
      break;
    case 3: 
      this.canvas.clearCommand(this.exitCommand);
      this.canvas.clearCommand(this.startCommand);
      Dice.mode = 0;
      this.menuState.loadLevel(1);
      break;
    case 4: 
      this.canvas.clearCommand(this.exitCommand);
      this.canvas.clearCommand(this.startCommand);
      Dice.setItemMode(23, 0);
      Dice.mode = 0;
      this.menuState.loadLevel(24);
      MenuView.scroll(0);
      break;
    case 5: 
      this.canvas.clearCommand(this.exitCommand);
      this.canvas.clearCommand(this.startCommand);
      Dice.mode = 2;
      this.menuState.loadLevel(21);
    }
    this.nextState = 0;
  }
  
  public final void paintFrame(Graphics g, boolean s)
  {
    // Nothing is drawn when s is set. While images load the screen splits at a height proportional
    // to progress: 3 of 12 images on a 320-pixel screen split at 80.
    if (!s) {
      if (ImageLoader.loadedCount < ImageLoader.totalCount)
      {
        int barHeight = ImageLoader.loadedCount * screenHeight / ImageLoader.totalCount;
        g.setColor(this.game.scene.backgroundColor);
        g.fillRect(0, 0, screenWidth, barHeight);
        g.setColor(-14745491);
        g.fillRect(0, barHeight, screenWidth, screenHeight - barHeight);
        g.setColor(-1);
        g.setFont(Font.getFont(64, 0, 0));
        g.drawString(ResourceManager.getString(11), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      }
      else if (cheatScreen != null)
      {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(-14745491);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(-1);
        cheatScreen.draw(g, (short)(screenWidth >> 1), (short)0);
      }
      else
      {
        this.game.paint(g);
      }
    }
  }
  
  /**
   * Painted by GameMIDlet.paint under screens other than this one while Dice.dirty is set.
   */
  protected final void paintBackground(Graphics g)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(31, 0, 109);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }
  
  /**
   * Returns 0 to n - 1 from the remainder with its sign dropped: nextInt() = -7 and n = 5 give 2.
   * n = 0 throws ArithmeticException.
   */
  public static final int randomInt(int n) {
    return Math.abs(random.nextInt() % n);
  }
  
  static
  {
    // Seeded with the start time, so each run draws a different sequence.
    random = new Random(System.currentTimeMillis());
    cheatCode = new int[] { 49, 50, 51, 54, 57, 56, 55, 52, 53, 53, 35 };
    cheatIndex = 0;
    cheatScreen = null;
  }
  
  /**
   * PlayState updates and paints only while a game scene exists: entering "more games" before any
   * game runs one frame of this screen with none.
   */
  public final boolean hasScene()
  {
	  return this.game.scene != null;
  }
}
