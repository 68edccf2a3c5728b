/*
 * Plays levels through the running game loop. Each test puts the shared canvas into a known state
 * by writing its fields between frames, then drives it only with key presses and frame waits.
 * Because every test uses the same canvas, each one sets what it relies on, such as soundEnabled 2
 * to skip the trial offer. findHole and dig find a hole by its state and steer the cursor onto it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Level select and playing a level, with the full game bought. */
public class LevelTest extends MidletHarness {

  /** Picks the level in level select with 3 targets; it loads, and FIRE closes the help card. */
  static void playLevel(int level){
    nextFrame();
    // soundEnabled 2 keeps level select from offering the purchase, and starCount 0 picks 3
    // targets.
    canvas.soundEnabled=2;
    canvas.started=false;
    canvas.inShop=false;
    canvas.overlayType=0;
    canvas.selectedRow=0;
    canvas.starCount=0;
    canvas.selectedLevel=level;
    canvas.screenState=7;
    pressAction(Canvas.FIRE);
    // The level loads over several frames, so the test waits for the board before checking the
    // help card.
    waitForScreen(1,120);
    assertTrue(canvas.showHelp);
    pressAction(Canvas.FIRE);
    assertFalse(canvas.showHelp);
  }

  /** Holds a direction key down for n frames. */
  static void hold(int action,int n){
    // The key goes down at a frame boundary and comes up after n frames, so the held flag spans
    // those n frames.
    int code=canvas.getKeyCode(action);
    nextFrame();
    canvas.keyPressed(code);
    frames(n);
    canvas.keyReleased(code);
  }

  /** Moves the cursor, 5 px a frame, to the hole and digs it with FIRE. */
  static void dig(int hole){
    int[] h=canvas.holeState[canvas.activeLevel][hole];
    // Rounding stops the cursor within half a step of the hole, inside its hit box. From x 120 to
    // a hole at 92 it holds LEFT for 6 frames and ends at 90.
    int dx=Math.round((h[1]-canvas.cursorX)/5f);
    int dy=Math.round((h[2]-canvas.cursorY)/5f);
    if(dx!=0)hold(dx>0?Canvas.RIGHT:Canvas.LEFT,Math.abs(dx));
    if(dy!=0)hold(dy>0?Canvas.DOWN:Canvas.UP,Math.abs(dy));
    pressAction(Canvas.FIRE);
  }

  static int findHole(int state){
    int[][] holes=canvas.holeState[canvas.activeLevel];
    for(int i=0;i<holes.length;i++){
      if(holes[i][0]==state)return i;
    }
    throw new AssertionError("no hole in state "+state);
  }

  @Test
  public void findingEveryTargetPassesTheLevelMarksItClearedAndLoadsTheNext(){
    // Level 0 starts uncleared so the test can see passing mark it cleared.
    canvas.levelUnlocked[0][0]=0;
    playLevel(0);
    for(int found=1;found<=3;found++){
      int hole=findHole(1);
      int before=canvas.totalScore;
      dig(hole);
      assertEquals(-2,canvas.holeState[0][hole][0]);
      // With 3 targets, each hit adds exactly the time left.
      assertEquals(before+canvas.timeLeft,canvas.totalScore);
      // 11 frames let the hit animation finish and turn the hole to found.
      frames(11);
      assertEquals(0,canvas.holeState[0][hole][0]);
    }
    assertTrue(canvas.passed);
    assertEquals(1,canvas.levelUnlocked[0][0]);
    // The board is left first, so waitForScreen(1) cannot return while the old level is still
    // showing.
    for(int i=0;i<100 && canvas.screenState==1;i++)nextFrame();
    waitForScreen(1,120);
    assertEquals(1,canvas.activeLevel);
    assertTrue(canvas.showHelp);
  }

  @Test
  public void anEmptyHolePlaysTheMissEffectAndTheCursorStaysOnTheBoard(){
    playLevel(0);
    dig(findHole(-1));
    assertTrue(canvas.missEffect);
    assertEquals(0,canvas.totalScore);
    assertEquals(0,canvas.hits);
    frames(30);
    assertFalse(canvas.missEffect);
    // 40 frames of LEFT at 5 px a frame go well past the edge, so the cursor must have been
    // stopped at the board's left side.
    hold(Canvas.LEFT,40);
    assertTrue(canvas.cursorX>=canvas.boardLeft && canvas.cursorX<=canvas.boardLeft+4);
  }

  @Test
  public void runningOutOfTimeFailsTheLevelAndReturnsToTheMenu(){
    playLevel(0);
    // With 2 seconds left the level should fail within 60 frames, with the timer stopped at 0.
    canvas.timeLeft=2;
    for(int i=0;i<60 && !canvas.failed;i++)nextFrame();
    assertTrue(canvas.failed);
    assertEquals(0,canvas.timeLeft);
    waitForScreen(3,140);
    assertFalse(canvas.started);
  }

  @Test
  public void aLevelPastTheFirstUnclearedOneShowsTheLockedNoticeUntilFire(){
    nextFrame();
    canvas.soundEnabled=2;
    canvas.bonusUnlocked=false;
    // With level 0 cleared, level 1 is the furthest open level and level 2 is locked. LEFT is
    // ignored while the notice shows; after FIRE, LEFT moves to level 1, which loads.
    canvas.levelUnlocked[0][0]=1;
    canvas.selectedLevel=2;
    canvas.selectedRow=0;
    canvas.screenState=7;
    pressAction(Canvas.FIRE);
    assertTrue(canvas.lockedNotice);
    pressAction(Canvas.LEFT);
    assertEquals(2,canvas.selectedLevel);
    pressAction(Canvas.FIRE);
    assertFalse(canvas.lockedNotice);
    assertEquals(7,canvas.screenState);
    pressAction(Canvas.LEFT);
    pressAction(Canvas.FIRE);
    assertEquals(0,canvas.screenState);
  }

  @Test
  public void thePauseDialogResumesOrGoesToTheMenuWhereBackToGameResumes(){
    playLevel(0);
    press(PickHoleCanvas.SOFT_LEFT);
    assertTrue(canvas.paused);
    pressAction(Canvas.FIRE);
    assertFalse(canvas.paused);
    assertEquals(1,canvas.screenState);
    // A hidden target is noted so the test can show that going to the menu and back leaves the
    // board as it was.
    int target=findHole(1);
    press(PickHoleCanvas.SOFT_LEFT);
    pressAction(Canvas.DOWN);
    assertEquals(1,canvas.selectedButton);
    pressAction(Canvas.FIRE);
    waitForScreen(3,60);
    assertEquals("Back to game",canvas.menuLabels[canvas.menuIndex]);
    pressAction(Canvas.FIRE);
    waitForScreen(1,60);
    assertFalse(canvas.paused);
    assertFalse(canvas.showHelp);
    assertEquals(1,canvas.holeState[0][target][0]);
  }

  @Test
  public void theBeaconRevealsATargetAndTheTimeItemResetsTheTimer(){
    playLevel(0);
    canvas.beaconItemCount=1;
    press(Canvas.KEY_POUND);
    int hole=findHole(-2);
    assertEquals(0,canvas.beaconItemCount);
    assertEquals(1,canvas.hits);
    assertTrue(canvas.totalScore>0);
    frames(11);
    assertEquals(0,canvas.holeState[0][hole][0]);
    canvas.timeItemCount=1;
    canvas.timeLeft=40;
    press(Canvas.KEY_STAR);
    assertEquals(0,canvas.timeItemCount);
    // The check is at least 99 rather than 100, since a timer tick may fall before it.
    assertTrue(canvas.timeLeft>=99);
    // No beacons are left now, so pound opens the shop.
    press(Canvas.KEY_POUND);
    assertTrue("an item run out opens the shop",canvas.inShop);
  }
}
