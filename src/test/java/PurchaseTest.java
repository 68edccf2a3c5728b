/*
 * Tests the trial gate and shop purchases. Trial state is soundEnabled 0 with a level already
 * started, and a send fails unless acceptNext was called first. A fresh PickHoleCanvas reloads the
 * record store, which is how the tests check what was saved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The trial gate, the SMS purchase through the billing stand-in, and the shop. */
public class PurchaseTest extends MidletHarness {

  /** Level select in a trial run whose one level has been played. */
  static void trialLevelSelect(){
    nextFrame();
    canvas.overlayType=0;
    canvas.smsBusy=false;
    canvas.selectedLevel=0;
    canvas.soundEnabled=0;
    canvas.loop.levelStarted=true;
    canvas.screenState=7;
  }

  static String shownText(){
    StringBuffer text=new StringBuffer();
    for(int i=0;i<canvas.textLines.size();i++)text.append(i>0?" ":"").append(canvas.textLines.elementAt(i));
    return text.toString();
  }

  @Test
  public void theTrialGateOffersThePurchaseAndARefusedOrCancelledOneGrantsNothing(){
    nextFrame();
    canvas.soundEnabled=0;
    // In trial, a passed level sends the game to level select with the full game on offer.
    canvas.loop.levelStarted=true;
    canvas.started=true;
    canvas.showHelp=false;
    canvas.animFrame=2;
    canvas.passed=true;
    canvas.screenState=1;
    waitForScreen(7,60);
    assertTrue(canvas.smsBusy);
    assertEquals(0,canvas.purchaseItem);
    pressAction(Canvas.FIRE);
    assertTrue(canvas.offerAnswered);
    assertEquals(0,canvas.soundEnabled);
    // A new canvas reads the record store, so this shows that the failed send saved nothing.
    assertTrue("still in trial after a restart",new PickHoleCanvas(game,game.display).soundEnabled<2);
    pressAction(Canvas.LEFT);
    assertFalse(canvas.smsBusy);
    pressAction(Canvas.FIRE);
    assertTrue("picking another level offers it again",canvas.smsBusy);
    press(PickHoleCanvas.SOFT_RIGHT);
    assertFalse(canvas.smsBusy);
    assertEquals(0,canvas.soundEnabled);
    assertEquals(7,canvas.screenState);
  }

  @Test
  public void anAcceptedPurchaseBuysTheFullGameSavesItAndOpensTheGate(){
    trialLevelSelect();
    pressAction(Canvas.FIRE);
    assertTrue(canvas.smsBusy);
    // acceptNext lets the next message go through; the left soft key confirms like FIRE does.
    org.microemu.cldc.sms.Connection.acceptNext();
    press(PickHoleCanvas.SOFT_LEFT);
    assertEquals(2,canvas.soundEnabled);
    assertEquals(2,new PickHoleCanvas(game,game.display).soundEnabled);
    // The first FIRE closes the result; the second picks the level, which is now open, and starts
    // loading it.
    pressAction(Canvas.FIRE);
    assertFalse(canvas.smsBusy);
    pressAction(Canvas.FIRE);
    assertFalse(canvas.smsBusy);
    assertEquals(0,canvas.screenState);
  }

  @Test
  public void theShopShowsBothTipsAndABoughtItemRaisesItsCount(){
    nextFrame();
    canvas.started=true;
    canvas.showHelp=false;
    canvas.beaconItemCount=0;
    canvas.screenState=1;
    press(PickHoleCanvas.SOFT_RIGHT);
    assertTrue(canvas.inShop);
    assertEquals(canvas.shopTips[0],shownText());
    pressAction(Canvas.DOWN);
    assertEquals(1,canvas.selectedOption);
    assertEquals(canvas.shopTips[1],shownText());
    // DOWN selected the beacon, so this FIRE offers purchaseItem 2, the next one sends and the
    // third closes the result.
    org.microemu.cldc.sms.Connection.acceptNext();
    pressAction(Canvas.FIRE);
    assertEquals(2,canvas.purchaseItem);
    pressAction(Canvas.FIRE);
    assertEquals(1,canvas.beaconItemCount);
    pressAction(Canvas.FIRE);
    assertFalse(canvas.smsBusy);
    press(PickHoleCanvas.SOFT_RIGHT);
    assertFalse(canvas.inShop);
    assertEquals(1,canvas.screenState);
  }
}
