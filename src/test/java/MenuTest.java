/*
 * Tests the main menu and its screens through the running game, each test starting from showMenu
 * at a chosen entry. It covers menu order in both directions, wrapping and scrolling of the
 * instructions, the sound option and SoundManager's player states.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The main menu and its screens. */
public class MenuTest extends MidletHarness {

  /**
   * Presses the key steps times and records the label shown after each press, joined with |.
   */
  String walk(int action,int steps){
    StringBuffer seen=new StringBuffer();
    for(int i=0;i<steps;i++){
      pressAction(action);
      seen.append(canvas.menuLabels[canvas.menuIndex]).append('|');
    }
    return seen.toString();
  }

  @Test
  public void menuEntriesComeInTurnBothWaysSkippingBackToGameUntilALevelIsUnderWay(){
    canvas.started=false;
    showMenu(0);
    // DOWN and RIGHT step forward and UP and LEFT step back, both wrapping round. Back to game is
    // passed over while no game has started.
    assertEquals("Instructions|Sound|About|More games|Exit|New game|",walk(Canvas.DOWN,6));
    assertEquals("Exit|More games|About|Sound|Instructions|New game|",walk(Canvas.LEFT,6));
    canvas.started=true;
    assertEquals("Back to game|Instructions|",walk(Canvas.RIGHT,2));
    assertEquals("Back to game|New game|",walk(Canvas.UP,2));
  }

  @Test
  public void instructionsWrapWithinTheWidthAndScrollStopsAtBothEnds(){
    showMenu(2);
    pressAction(Canvas.FIRE);
    waitForScreen(9,60);
    int width=canvas.screenWidth-60;
    StringBuffer joined=new StringBuffer();
    for(int i=0;i<canvas.textLines.size();i++){
      String line=(String)canvas.textLines.elementAt(i);
      assertTrue(line,canvas.font.stringWidth(line)<=width);
      joined.append(line).append(' ');
    }
    // Joining with spaces rebuilds the text, because wrap drops only the newlines and the spaces
    // it breaks at.
    assertEquals(canvas.gameInstructions.replace('\n',' ')+" ",joined.toString());
    int end=canvas.textLines.size()*canvas.font.getHeight()-canvas.textHeight;
    assertTrue("the instructions overflow the screen",end>0);
    assertEquals(0,canvas.textOffset);
    int last=-1;
    // Scrolling down until the offset stops changing must end exactly at the last offset, and one
    // more UP at 0 must stay at 0.
    while(canvas.textOffset!=last){
      last=canvas.textOffset;
      pressAction(Canvas.DOWN);
    }
    assertEquals(end,canvas.textOffset);
    while(canvas.textOffset>0)pressAction(Canvas.UP);
    pressAction(Canvas.UP);
    assertEquals(0,canvas.textOffset);
    press(PickHoleCanvas.SOFT_RIGHT);
    waitForScreen(3,60);
  }

  @Test
  public void soundOptionsTurnTheSoundOffAndOnAgain(){
    SoundManager.soundEnabled=true;
    for(int round=0;round<2;round++){
      boolean wasOn=SoundManager.soundEnabled;
      showMenu(3);
      pressAction(Canvas.FIRE);
      waitForScreen(10,60);
      // The option preselected follows the current setting: 0 when sound is on.
      assertEquals(wasOn?0:1,canvas.selectedOption);
      pressAction(Canvas.RIGHT);
      pressAction(Canvas.FIRE);
      waitForScreen(3,60);
      assertEquals(!wasOn,SoundManager.soundEnabled);
    }
  }

  @Test
  public void soundStatesCanBeReadAfterAPlayHasClosedTheOtherPlayers(){
    SoundManager.soundEnabled=true;
    SoundManager sound=new SoundManager();
    sound.playTime();
    sound.refreshStates();
    for(int i=1;i<SoundManager.soundCount;i++)assertEquals(0,sound.states[i]);
  }
}
