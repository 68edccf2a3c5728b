/*
 * Starts the actual MIDlet once for every test class and lets tests act between its frames, using
 * blinkTick as the frame counter. Tests write canvas fields directly and press keys, so each step
 * first waits for a frame boundary.
 */
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;

/** Starts the real MIDlet in MicroEmulator, headless, and presses keys between its frames. */
public abstract class MidletHarness {
  static Game game;
  static PickHoleCanvas canvas;

  @BeforeClass
  public static void startMidlet(){
    // One MIDlet serves the whole JVM; later test classes reuse it, and its record store lives in
    // memory.
    if(game!=null)return;
    org.microemu.app.Headless.main(new String[]{"--rms","memory","--appclassloader","system","Game"});
    game=(Game)org.microemu.MIDletBridge.getCurrentMIDlet();
    canvas=game.logic;
  }

  /** Waits until the next frame begins. */
  static void nextFrame(){
    int tick=canvas.blinkTick;
    long end=System.currentTimeMillis()+2000;
    // blinkTick changes once a frame, so if it stands still for 2 seconds the loop is taken to
    // have stopped.
    while(canvas.blinkTick==tick){
      if(System.currentTimeMillis()>end)throw new AssertionError("the game loop stopped");
      Thread.yield();
    }
  }

  static void frames(int n){
    for(int i=0;i<n;i++)nextFrame();
  }

  /** Presses and releases a key: the press lands while the loop sleeps, so one frame reads it. */
  static void press(int keyCode){
    nextFrame();
    canvas.keyPressed(keyCode);
    nextFrame();
    canvas.keyReleased(keyCode);
  }

  static void pressAction(int gameAction){
    press(canvas.getKeyCode(gameAction));
  }

  /** Waits, frame by frame, for the transition to end on the given screen. */
  static void waitForScreen(int screen,int maxFrames){
    for(int i=0;i<maxFrames;i++){
      // A screen counts as reached only once no transition overlay is running.
      if(canvas.screenState==screen && canvas.overlayType==0)return;
      nextFrame();
    }
    throw new AssertionError("screen "+screen+" not reached, at "+canvas.screenState);
  }

  /** Puts the menu on screen at the given entry, as if the player had gone there. */
  static void showMenu(int index){
    nextFrame();
    canvas.overlayType=0;
    canvas.animFrame=0;
    canvas.menuIndex=index;
    canvas.screenState=3;
    nextFrame();
  }

  static final int FIRE=Canvas.FIRE;
}
