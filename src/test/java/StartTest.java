/*
 * Drives the game's MIDlet through the inherited harness, pressing keys and stepping frames, then
 * checks the canvas and game state this leaves. The tests cover the start-up screens, frame
 * pacing, pause and resume, and whether exit stores records that a new canvas loads.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, pause and exit; in name order, as start-up needs the fresh MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends MidletHarness {

  @Test
  public void a_startUpReachesTheMenuWithTheChosenSoundSetting(){
    assertEquals(-3,canvas.screenState);
    waitForScreen(-2,100);
    // The right soft key, pressed on the sound prompt (screen -2), turns sound off and marks the
    // prompt answered.
    press(PickHoleCanvas.SOFT_RIGHT);
    assertFalse(SoundManager.soundEnabled);
    assertTrue(canvas.soundPromptDone);
    waitForScreen(3,120);
    assertNotNull(canvas.menuImage);
  }

  @Test
  public void b_framesAreAboutAFrameIntervalApart(){
    showMenu(0);
    long last=System.currentTimeMillis();
    for(int i=0;i<10;i++){
      nextFrame();
      long now=System.currentTimeMillis();
      // Frames must come no closer than half of FRAME_INTERVAL. For example, an interval of 50 ms
      // allows a gap of 25 ms but fails at 24 ms.
      assertTrue("a frame after "+(now-last)+" ms",now-last>=GameLoop.FRAME_INTERVAL/2);
      last=now;
    }
  }

  @Test
  public void c_pauseAndResumeShowThePausedNoticeUntilAKey() throws Exception {
    showMenu(0);
    // Pausing and restarting must make the canvas current again, show the paused notice and keep
    // the menu selection.
    game.pauseApp();
    game.startApp();
    assertSame(canvas,game.display.getCurrent());
    frames(3);
    assertTrue(canvas.paused);
    assertEquals(0,canvas.menuIndex);
    // Any key clears the notice without moving the selection.
    press(canvas.getKeyCode(Canvas.LEFT));
    assertFalse(canvas.paused);
    assertEquals(0,canvas.menuIndex);
  }

  @Test
  public void d_exitSavesTheRecordsThatANewCanvasReadsBack(){
    showMenu(6);
    // These values differ from a fresh canvas's, so reading them back proves they were saved.
    canvas.timeItemCount=4;
    canvas.levelUnlocked[2][0]=1;
    PickHoleCanvas old=canvas;
    pressAction(FIRE);
    // Exit finishes on another thread, so the test waits up to three seconds for logic to be
    // cleared.
    long end=System.currentTimeMillis()+3000;
    while(game.logic!=null && System.currentTimeMillis()<end)Thread.yield();
    assertNull(game.logic);
    assertFalse(old.canResume);
    PickHoleCanvas fresh=new PickHoleCanvas(game,game.display);
    assertEquals(4,fresh.timeItemCount);
    assertEquals(1,fresh.levelUnlocked[2][0]);
    assertEquals(0,fresh.levelUnlocked[3][0]);
  }
}
