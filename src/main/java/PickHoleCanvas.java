/*
 * Runs a find-the-hidden-targets game on a MIDP canvas. The key callbacks set flags that stay up
 * until clearKeyFlags runs, GameLoop drives the frames, and paint draws whichever screen
 * screenState names, with the purchase, pause and transition layers over it. Each level's holes
 * live in holeState as {state, x, y}. In state, 1 is a hidden target, -1 an empty hole, -2 a hit
 * still animating and 0 a found target. Purchases go out as text messages. The purchase state, the
 * item counts and the cleared levels persist together in one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class PickHoleCanvas extends Canvas{
  static final int SOFT_LEFT=-6;
  static final int SOFT_RIGHT=-7;
  static final int HOLE_RADIUS=8;
  static final int OVERLAY_OPEN=16; // GameLoop's opens[] entry for overlayStep 0
  static final String RECORD_STORE="PickHole";
  static final String SMS_ADDRESS="sms://5550100";
  /**
   * SMS_CODES and PURCHASE_NAMES are both indexed by purchaseItem: 0 is the full game, 1 the time
   * item and 2 the beacon item.
   */
  static final String[] SMS_CODES={"PH FULL","PH TIME","PH BEACON"};
  static final String[] PURCHASE_NAMES={"the full game","a time item (*)","a beacon item (#)"};

  Display display;
  GameLoop loop;
  boolean loopStarted=false;
  Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);

  // screens and transitions
  int screenState=-3;
  int mode=-99;
  int overlayType=0;
  int overlayStep=0;
  int transitionSize=0;
  int animFrame=0;
  int blinkTick=0;
  boolean canResume=true;
  boolean paused=false;
  boolean debugLog=false;
  boolean soundPromptDone=false;
  int screenWidth,screenHeight;
  Image menuImage,boardImage,passImage;

  // keys: press flags last one frame, held flags until the key is released
  int upPressed,downPressed,leftPressed,rightPressed,firePressed;
  int softLeftPressed,softRightPressed,starPressed,poundPressed,keyPressedAny;
  int upHeld,downHeld,leftHeld,rightHeld;

  // menu and options
  String[] menuLabels={"New game","Back to game","Instructions","Sound","About","More games","Exit"};
  int menuIndex=0;
  int arrowDirection=0;
  boolean started=false;
  int selectedButton=0;
  int selectedOption=0;

  // texts
  String gameInstructions="Holes cover the board, and some of them hide targets. "
      +"Find every target before the timer runs out.\n"
      +"Move the cursor with the arrow keys and press FIRE to dig the hole under it. "
      +"A target found adds the time left to your score; an empty hole costs you time to look at.\n"
      +"In level select, choose the level and the star count: 3, 5 or 8 targets to find. "
      +"More targets score more for each one.\n"
      +"Clear a level to open the next one.\n"
      +"Items: * sets the timer back to 100, # shows one hidden target. "
      +"When an item has run out, or with the right soft key, the shop opens to buy more.\n"
      +"Left soft key: pause.";
  String aboutAuthorText="Pick Hole\nVersion 1.0\nFind the hidden targets before time runs out.";
  String[] shopTips={"Time item (*): sets the timer back to 100 seconds.",
      "Beacon item (#): shows you where one hidden target is."};
  Vector textLines=new Vector();
  int textOffset=0;
  int scrollStep;
  int textTop=24;
  int textHeight;

  // level select
  int selectedLevel=0;
  int selectedRow=0;
  int starCount=0;
  int[] levelStars=new int[12];
  /**
   * Column 0 becomes 1 once a level is cleared and is the only column saved. The constructor sets
   * column 1 to 1 for every level.
   */
  int[][] levelUnlocked=new int[12][2];
  boolean bonusUnlocked=false;
  boolean lockedNotice=false;

  // the board: holeState[level][hole] is {state, x, y}
  int activeLevel=0;
  /**
   * The constructor fixes the row lengths at 8+level%5, so a level has 8 to 12 holes.
   */
  int[][][] holeState=new int[12][][];
  int boardLeft,boardWidth,rowY,boardRowHeight;
  int cursorX,cursorY;
  int selectedHole=0;
  int hits=0;
  int timeLeft=100;
  int totalScore=0;
  boolean hitSomething,missEffect,failed,passed,showHelp;

  // items, shop and purchase
  int timeItemCount=0;
  int beaconItemCount=0;
  boolean inShop=false;
  int altUnused=0;
  int soundEnabled=1; // the purchase state: 1 new install, 0 trial level started, 2 full game bought
  boolean smsBusy=false;
  int purchaseItem=0;
  Vector offerLines=new Vector();
  boolean offerAnswered=false;

  /**
   * The layout comes from the screen size: on a 240x320 screen textHeight is 276, boardWidth 224
   * and boardRowHeight 255. Records are loaded before GameLoop is built, so the saved counts are
   * already in place when the loop gets this canvas.
   */
  public PickHoleCanvas(Game midlet,Display display){
    this.display=display;
    setFullScreenMode(true);
    screenWidth=getWidth();
    screenHeight=getHeight();
    scrollStep=font.getHeight();
    textHeight=screenHeight-textTop-20;
    boardLeft=8;
    boardWidth=screenWidth-16;
    rowY=45;
    boardRowHeight=screenHeight-rowY-20;
    // Level 0 gets 8 holes, level 4 gets 12 and level 5 gets 8 again; loadLevelImages fills in x
    // and y later.
    for(int i=0;i<12;i++){
      holeState[i]=new int[8+i%5][3];
      levelStars[i]=3;
      levelUnlocked[i][1]=1;
    }
    loadRecords();
    loop=new GameLoop(this,midlet);
  }

  // ---- host ----

  public void showCanvas(){
    display.setCurrent(this);
    // Without the flag, a second showCanvas, after the display has shown something else, would
    // start the loop twice.
    if(!loopStarted){
      loopStarted=true;
      loop.start();
    }
  }

  public void pauseGame(){
    paused=true;
  }

  // ---- records ----

  void loadRecords(){
    try{
      RecordStore rs=RecordStore.openRecordStore(RECORD_STORE,true);
      // A new store has no records, so the field defaults stay.
      if(rs.getNumRecords()>0){
        // Fields are read in exactly the order saveRecords writes them. A short record throws part
        // way, and the fields read before that point keep their new values.
        DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        soundEnabled=in.readInt();
        bonusUnlocked=in.readBoolean();
        timeItemCount=in.readInt();
        beaconItemCount=in.readInt();
        for(int i=0;i<12;i++)levelUnlocked[i][0]=in.readInt();
      }
      rs.closeRecordStore();
    }catch(Exception e){ e.printStackTrace();}
  }

  public void saveRecords(){
    try{
      // The record is 61 bytes: three ints and a boolean, then twelve ints for the cleared flags.
      ByteArrayOutputStream bytes=new ByteArrayOutputStream();
      DataOutputStream out=new DataOutputStream(bytes);
      out.writeInt(soundEnabled);
      out.writeBoolean(bonusUnlocked);
      out.writeInt(timeItemCount);
      out.writeInt(beaconItemCount);
      for(int i=0;i<12;i++)out.writeInt(levelUnlocked[i][0]);
      byte[] data=bytes.toByteArray();
      RecordStore rs=RecordStore.openRecordStore(RECORD_STORE,true);
      // In a fresh store the first record added gets id 1, which loadRecords reads and later saves
      // overwrite, so the store holds at most one record.
      if(rs.getNumRecords()==0){
        rs.addRecord(data,0,data.length);
      }else{
        rs.setRecord(1,data,0,data.length);
      }
      rs.closeRecordStore();
    }catch(Exception e){ e.printStackTrace();}
  }

  // ---- keys ----

  protected void keyPressed(int keyCode){
    // Set for every key, soft keys included, so updateSmsFlow can close a purchase result on any
    // key.
    keyPressedAny=1;
    // Soft keys, star and pound are matched on the raw code before getGameAction, so they never
    // also raise a direction or FIRE flag.
    if(keyCode==SOFT_LEFT){
      softLeftPressed=1;
    }else if(keyCode==SOFT_RIGHT){
      softRightPressed=1;
    }else if(keyCode==KEY_STAR){
      starPressed=1;
    }else if(keyCode==KEY_POUND){
      poundPressed=1;
    }else{
      int action=getGameAction(keyCode);
      if(action==UP){
        upPressed=1; upHeld=1;
      }else if(action==DOWN){
        downPressed=1; downHeld=1;
      }else if(action==LEFT){
        leftPressed=1; leftHeld=1;
      }else if(action==RIGHT){
        rightPressed=1; rightHeld=1;
      }else if(action==FIRE){
        firePressed=1;
      }
    }
  }

  protected void keyReleased(int keyCode){
    // Release clears only the held flags and leaves the press flags for clearKeyFlags, so a press
    // and release between two frames is still seen once.
    int action=getGameAction(keyCode);
    if(action==UP){
      upHeld=0;
    }else if(action==DOWN){
      downHeld=0;
    }else if(action==LEFT){
      leftHeld=0;
    }else if(action==RIGHT){
      rightHeld=0;
    }
  }

  /**
   * Resets every one-frame press flag and none of the held flags.
   */
  public void clearKeyFlags(){
    upPressed=0; downPressed=0; leftPressed=0; rightPressed=0; firePressed=0;
    softLeftPressed=0; softRightPressed=0; starPressed=0; poundPressed=0; keyPressedAny=0;
  }

  // ---- images and levels ----

  Image loadImage(String name){
    try{
      return Image.createImage(name);
    }catch(Exception e){
      e.printStackTrace();
      return null;
    }
  }

  public void loadScreenImages(int frame){
    // Only frame 1 loads anything; any other frame leaves menuImage as it is.
    if(frame==1)menuImage=loadImage("/images/menu.png");
  }

  /**
   * Frame 1 loads the board's images; each later frame places one hole. The board is a 4x4 grid
   * of cells; an odd stride walks distinct cells, so holes never share one.
   */
  public void loadLevelImages(int level,int holeCount,int frame){
    if(frame==1){
      boardImage=loadImage("/images/board.png");
      passImage=loadImage("/images/pass.png");
    }else if(frame-2<holeCount){
      // Frame k places hole k-2, so a level with n holes needs frames 2 to n+1, and later frames
      // do nothing.
      int i=frame-2;
      int cell=(i*(5+2*(level%4))+level)%16;
      int cellW=boardWidth/4;
      int cellH=boardRowHeight/4;
      // Each hole sits at its cell's centre, shifted by -4 to +4 px in x and in y. For level 0,
      // hole 1 on a 224 px board: stride 5 gives cell 5 (column 1, row 1) and the x shift is 0, so
      // x=8+56+28=92; the y shift is +2.
      holeState[level][i][1]=boardLeft+cellW*(cell%4)+cellW/2+((i*7+level*3)%5-2)*2;
      holeState[level][i][2]=rowY+cellH*(cell/4)+cellH/2+((i*3+level)%5-2)*2;
    }
  }

  public void resumeLoop(){
    // Both GameLoop timestamps take the same clock reading, so a difference measured from either
    // starts at zero instead of covering the time before this call.
    loop.lastTimerTick=System.currentTimeMillis();
    loop.lastFrameTime=loop.lastTimerTick;
  }

  public void resetGame(){
    // The targets are scattered first; the rest resets the counters and flags. The cursor goes to
    // the board centre, 120 on a 240 px wide screen. showHelp makes the help card appear first,
    // and started lets the menu offer Back to game.
    loop.scatterTargets();
    timeLeft=100;
    hits=0;
    cursorX=boardLeft+boardWidth/2;
    cursorY=rowY+boardRowHeight/2;
    failed=false;
    passed=false;
    hitSomething=false;
    missEffect=false;
    started=true;
    showHelp=true;
  }

  /**
   * Returns the first uncleared level, the furthest one the player may pick. With levels 0 and 1
   * cleared it returns 2; with all twelve cleared it returns 11.
   */
  public int lastUnlockedLevel(){
    for(int i=0;i<12;i++){
      if(levelUnlocked[i][0]==0)return i;
    }
    return 11;
  }

  // ---- the board ----

  public void handleLevelTap(int x,int y){
    int[][] holes=holeState[activeLevel];
    // The hit test is a square: both distances must be at most HOLE_RADIUS, a 17x17 px box. Only
    // the first hole found in array order is acted on, even if it is already found.
    for(int i=0;i<holes.length;i++){
      if(Math.abs(holes[i][1]-x)<=HOLE_RADIUS && Math.abs(holes[i][2]-y)<=HOLE_RADIUS){
        if(holes[i][0]==1){
          // Any hole still animating a hit is first set to found, so at most one hole is ever in
          // state -2.
          setHoleState(0);
          holes[i][0]=-2;
          hitSomething=true;
          // The score gained is timeLeft times a multiplier taken from levelStars[0]: 3 gives 1, 5
          // gives 2 and any other count gives 4. With 73 seconds left and 5 targets, a hit adds
          // 146.
          totalScore+=(timeLeft*(levelStars[0]>3?(levelStars[0]==5?2:4):1));
          loop.soundHelper.playOk();
          selectedHole=i;
          hits++;
        }else if(holes[i][0]==-1){
          // An empty hole scores nothing. animFrame restarts so the miss effect begins at its
          // first frame.
          missEffect=true;
          animFrame=0;
        }
        return;
      }
    }
  }

  public void setHoleState(int s){
    int[][] holes=holeState[activeLevel];
    for(int i=0;i<holes.length;i++){
      // Only holes in state -2 change, so passing 0 ends a hit animation without touching hidden
      // or empty holes.
      if(holes[i][0]==-2)holes[i][0]=s;
    }
  }

  public int countBrokenHoles(){
    int n=0;
    int[][] holes=holeState[activeLevel];
    for(int i=0;i<holes.length;i++){
      // Counts only targets whose hit animation has ended; a hole still in state -2 is not counted
      // yet.
      if(holes[i][0]==0)n++;
    }
    return n;
  }

  // ---- texts ----

  /** Breaks text into lines at most width pixels wide: at the last space, or inside a long word. */
  Vector wrap(String text,int width){
    Vector lines=new Vector();
    int start=0;
    int space=-1;
    // i runs one past the end so the last line is emitted. Empty text gives one empty line, and a
    // trailing newline gives an empty last line.
    for(int i=0;i<=text.length();i++){
      if(i==text.length() || text.charAt(i)=='\n'){
        lines.addElement(text.substring(start,i));
        start=i+1;
        space=-1;
      }else{
        if(text.charAt(i)==' ')space=i;
        // The width test includes character i. On overflow the line ends at the last space, and
        // that space is dropped; with no space it ends before character i, which opens the next
        // line. With a width that fits four characters, "ab cd" breaks at i=4 into "ab" and "cd".
        if(font.substringWidth(text,start,i-start+1)>width){
          // A space right at start would give an empty line, so it does not count.
          if(space>start){
            lines.addElement(text.substring(start,space));
            start=space+1;
          }else{
            lines.addElement(text.substring(start,i));
            start=i;
          }
          // The old space now lies before the new start and must not be used for the next break.
          space=-1;
        }
      }
    }
    return lines;
  }

  public void showText(String text,int width){
    textLines=wrap(text,width);
    // New text always shows from its first line.
    textOffset=0;
  }

  public void scrollTextUp(int step){
    textOffset=Math.max(0,textOffset-step);
  }

  public void scrollTextDown(int step){
    // The furthest offset is the text height minus the box height. 30 lines of 16 px in a 276 px
    // box give 204, so an offset of 200 stepping by 16 stops at 204; text that fits gives 0.
    int end=Math.max(0,textLines.size()*font.getHeight()-textHeight);
    textOffset=Math.min(end,textOffset+step);
  }

  // ---- shop and purchase ----

  public void enterShop(){
    inShop=true;
    selectedOption=0;
  }

  public void updateShopState(){
    // Handles one action per call, in priority order. An open purchase takes every key. Up and
    // down both toggle, as there are only two options. FIRE or the left soft key buys item
    // option+1, so the shop never offers the full game.
    if(smsBusy){
      updateSmsFlow();
    }else if(upPressed==1 || downPressed==1){
      selectedOption=(selectedOption+1)%2;
      showText(shopTips[selectedOption],screenWidth-60);
    }else if(firePressed==1 || softLeftPressed==1){
      startPurchase(selectedOption+1);
    }else if(softRightPressed==1){
      inShop=false;
    }
  }

  public void startPurchase(int item){
    purchaseItem=item;
    smsBusy=true;
    // offerAnswered is cleared so the next confirm sends, instead of closing an earlier result.
    offerAnswered=false;
    offerLines=wrap("Buy "+PURCHASE_NAMES[item]+" by SMS? FIRE or left soft key: send. Right soft key: cancel.",screenWidth-30);
  }

  public void updateSmsFlow(){
    // Works in two phases: the offer, answered by confirm or cancel, then the result, which stays
    // until a later call sees any key. The call that sends never reads keyPressedAny, so the
    // confirming press cannot also close the result.
    if(offerAnswered){
      if(keyPressedAny==1)smsBusy=false;
    }else if(firePressed==1 || softLeftPressed==1){
      String error=sendSms();
      // Only a sent message grants anything, and the grant is saved at once so it outlasts a
      // restart. A failure leaves every count and the purchase state unchanged.
      if(error==null){
        if(purchaseItem==0){
          soundEnabled=2;
        }else if(purchaseItem==1){
          timeItemCount++;
        }else{
          beaconItemCount++;
        }
        saveRecords();
        offerLines=wrap("Thank you: you have bought "+PURCHASE_NAMES[purchaseItem]+".",screenWidth-30);
      }else{
        offerLines=wrap("Not bought ("+error+"). Nothing has changed.",screenWidth-30);
      }
      offerAnswered=true;
    }else if(softRightPressed==1){
      smsBusy=false;
    }
  }

  /** Sends the purchase SMS; returns null when it is sent, else what went wrong. */
  String sendSms(){
    // The connection is closed in finally on both paths. An error while closing is only printed
    // and does not change the returned result.
    MessageConnection conn=null;
    try{
      conn=(MessageConnection)Connector.open(SMS_ADDRESS);
      TextMessage msg=(TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
      msg.setPayloadText(SMS_CODES[purchaseItem]);
      conn.send(msg);
      return null;
    }catch(Exception e){
      // An exception with no message is reported through toString, so the reason shown is never
      // the word null.
      return e.getMessage()==null?e.toString():e.getMessage();
    }finally{
      try{
        if(conn!=null)conn.close();
      }catch(Exception e){ e.printStackTrace();}
    }
  }

  // ---- paint ----

  protected void paint(Graphics g){
    // Draws in layers, each over the one before: the screen named by screenState, then the
    // purchase panel, the pause panel and the transition bars, so the bars cover everything.
    g.setFont(font);
    g.setClip(0,0,screenWidth,screenHeight);
    g.setColor(0x102030);
    g.fillRect(0,0,screenWidth,screenHeight);
    int mid=screenHeight/2;
    int fh=font.getHeight();
    if(screenState==-3){
      text(g,"PICK HOLE",mid-fh,0xffffff);
      if(blinkTick%10<5)text(g,"find what hides",mid+4,0xa0c0ff);
    }else if(screenState==-1){
      g.setColor(0xffcc00);
      // The radius grows 2 px a frame and stops at 40 from frame 20. The inner disc in the
      // background colour has half that radius, which leaves a ring.
      int r=Math.min(animFrame,20)*2;
      g.fillArc(screenWidth/2-r,mid-r,2*r,2*r,0,360);
      g.setColor(0x102030);
      g.fillArc(screenWidth/2-r/2,mid-r/2,r,r,0,360);
    }else if(screenState==-2){
      text(g,"Play with sound?",mid-fh,0xffffff);
      softLabels(g,"On","Off");
    }else if(screenState==0){
      text(g,"Loading...",mid-fh-4,0xffffff);
      g.setColor(0x406080);
      // The bar fills over 50 frames: on a 240 px screen, frame 25 fills 100 of its 200 px.
      g.fillRect(20,mid,(screenWidth-40)*Math.min(animFrame,50)/50,6);
      g.setColor(0xffffff);
      g.drawRect(20,mid,screenWidth-40,6);
    }else if(screenState==3){
      paintMenu(g,mid,fh);
    }else if(screenState==7){
      paintLevelSelect(g,mid,fh);
    }else if(screenState==1){
      paintBoard(g,mid,fh);
    }else if(screenState==9 || screenState==12){
      text(g,screenState==9?"Instructions":"About",4,0xffcc00);
      drawLines(g,textLines,textTop,textHeight,textOffset,0xffffff);
      softLabels(g,null,"Back");
    }else if(screenState==10){
      text(g,"Sound",mid-2*fh,0xffcc00);
      text(g,(selectedOption==0?"> On <":"On"),mid-fh/2,selectedOption==0?0xffffff:0x8090a0);
      text(g,(selectedOption==1?"> Off <":"Off"),mid+fh,selectedOption==1?0xffffff:0x8090a0);
      softLabels(g,"OK","Back");
    }
    if(smsBusy){
      int h=(offerLines.size()+1)*fh;
      panel(g,mid-h/2,h);
      drawLines(g,offerLines,mid-h/2+fh/2,offerLines.size()*fh,0,0xffffff);
    }
    if(paused){
      // On the board outside the shop, the pause panel offers Resume and Menu and marks
      // selectedButton; on any other screen it only asks for a key.
      if(screenState==1 && !inShop){
        panel(g,mid-2*fh,4*fh);
        text(g,"Paused",mid-2*fh+4,0xffcc00);
        text(g,(selectedButton==0?"> Resume <":"Resume"),mid-fh/2+2,0xffffff);
        text(g,(selectedButton==1?"> Menu <":"Menu"),mid+fh/2+4,0xffffff);
      }else{
        panel(g,mid-fh,2*fh);
        text(g,"Paused: press any key",mid-fh/2,0xffffff);
      }
    }
    if(overlayType!=0){
      // bars close from top and bottom (phase 3), cover (2), then open again (1)
      int h=mid*Math.min(transitionSize,OVERLAY_OPEN)/OVERLAY_OPEN;
      if(overlayType==2)h=mid;
      if(overlayType==1)h=mid-h;
      g.setColor(0x000000);
      g.fillRect(0,0,screenWidth,h);
      g.fillRect(0,screenHeight-h,screenWidth,h);
    }
  }

  void paintMenu(Graphics g,int mid,int fh){
    // Only the current entry is shown, between arrows. arrowDirection 1 lights the left arrow and
    // 2 the right, and the right soft key reads Back only once a game has started.
    if(menuImage!=null)g.drawImage(menuImage,screenWidth/2,mid,Graphics.HCENTER|Graphics.VCENTER);
    text(g,"PICK HOLE",mid-3*fh,0xffcc00);
    panel(g,mid-fh/2-4,fh+8);
    text(g,menuLabels[menuIndex],mid-fh/2,0xffffff);
    g.setColor(arrowDirection==1?0xffcc00:0x8090a0);
    g.drawString("<",16,mid-fh/2,Graphics.LEFT|Graphics.TOP);
    g.setColor(arrowDirection==2?0xffcc00:0x8090a0);
    g.drawString(">",screenWidth-16,mid-fh/2,Graphics.RIGHT|Graphics.TOP);
    softLabels(g,"Select",started?"Back":null);
  }

  void paintLevelSelect(Graphics g,int mid,int fh){
    text(g,"Select level",mid-3*fh,0xffcc00);
    String level="Level "+(selectedLevel+1)+(levelUnlocked[selectedLevel][0]==1?" (cleared)":"");
    // starCount 0 shows 3 targets, 1 shows 5 and any higher value 8.
    String stars="Targets: "+(starCount>0?(starCount>1?8:5):3);
    text(g,(selectedRow==0?"< "+level+" >":level),mid-fh,selectedRow==0?0xffffff:0x8090a0);
    text(g,(selectedRow==1?"< "+stars+" >":stars),mid+4,selectedRow==1?0xffffff:0x8090a0);
    softLabels(g,"Play","Back");
    if(lockedNotice){
      panel(g,mid-fh-4,2*fh+8);
      text(g,"Level locked: clear",mid-fh,0xffffff);
      // The notice names the first uncleared level, counted from 1 for the player.
      text(g,"level "+(lastUnlockedLevel()+1)+" first (FIRE)",mid,0xffffff);
    }
  }

  void paintBoard(Graphics g,int mid,int fh){
    g.setColor(0x305020);
    g.fillRect(boardLeft,rowY,boardWidth,boardRowHeight);
    if(boardImage!=null)g.drawImage(boardImage,boardLeft,rowY,Graphics.LEFT|Graphics.TOP);
    g.setColor(0xffffff);
    g.drawString("Time "+timeLeft,2,2,Graphics.LEFT|Graphics.TOP);
    g.drawString("Score "+totalScore,screenWidth-2,2,Graphics.RIGHT|Graphics.TOP);
    g.drawString("Found "+hits+"/"+levelStars[activeLevel],2,2+fh,Graphics.LEFT|Graphics.TOP);
    g.drawString("*"+timeItemCount+"  #"+beaconItemCount,screenWidth-2,2+fh,Graphics.RIGHT|Graphics.TOP);
    int[][] holes=holeState[activeLevel];
    for(int i=0;i<holes.length;i++){
      int x=holes[i][1];
      int y=holes[i][2];
      int r=HOLE_RADIUS;
      // Hidden targets and empty holes share the black fill, so only digging tells them apart; a
      // found target stays gold.
      if(holes[i][0]==-2){
        // a hit: a ring that grows while it animates
        r=HOLE_RADIUS+animFrame;
        g.setColor(0xffff80);
      }else if(holes[i][0]==0){
        g.setColor(0xffcc00);
      }else{
        g.setColor(0x000000);
      }
      g.fillArc(x-r,y-r,2*r,2*r,0,360);
    }
    // While the miss effect runs, the cursor blinks red two frames in four.
    g.setColor(missEffect && blinkTick%4<2?0xff0000:0xffffff);
    g.drawLine(cursorX-6,cursorY,cursorX+6,cursorY);
    g.drawLine(cursorX,cursorY-6,cursorX,cursorY+6);
    g.drawRect(cursorX-3,cursorY-3,6,6);
    if(missEffect)text(g,"Empty!",cursorY+8,0xff4040);
    // Only one of these overlays shows, in this order of priority: help card, level clear, time
    // up, shop, then the plain soft labels.
    if(showHelp){
      panel(g,mid-2*fh,4*fh);
      text(g,"Find "+levelStars[activeLevel]+" targets",mid-2*fh+4,0xffcc00);
      text(g,"Arrows: move, FIRE: dig",mid-fh/2,0xffffff);
      if(blinkTick%10<5)text(g,"FIRE to start",mid+fh,0xffffff);
    }else if(passed){
      if(passImage!=null)g.drawImage(passImage,screenWidth/2,mid,Graphics.HCENTER|Graphics.VCENTER);
      panel(g,mid-fh-4,2*fh+8);
      text(g,"Level clear!",mid-fh,0xffcc00);
      text(g,"Score "+totalScore,mid,0xffffff);
    }else if(failed){
      panel(g,mid-fh/2-4,fh+8);
      text(g,"Time is up!",mid-fh/2,0xff4040);
    }else if(inShop){
      panel(g,textTop,textHeight);
      text(g,"Shop",textTop+2,0xffcc00);
      text(g,(selectedOption==0?"> ":"")+"Time item (*): "+timeItemCount,textTop+2+fh,0xffffff);
      text(g,(selectedOption==1?"> ":"")+"Beacon item (#): "+beaconItemCount,textTop+2+2*fh,0xffffff);
      drawLines(g,textLines,textTop+4+3*fh,textHeight-3*fh-8,0,0xa0c0ff);
      softLabels(g,"Buy","Close");
    }else{
      softLabels(g,"Pause","Shop");
    }
  }

  void text(Graphics g,String s,int y,int color){
    g.setColor(color);
    g.drawString(s,screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
  }

  void panel(Graphics g,int y,int h){
    // The outline is one pixel smaller than the fill because drawRect covers width+1 by height+1
    // pixels, so it lands on the fill's last row and column.
    g.setColor(0x203858);
    g.fillRect(6,y,screenWidth-12,h);
    g.setColor(0xffffff);
    g.drawRect(6,y,screenWidth-13,h-1);
  }

  void softLabels(Graphics g,String left,String right){
    g.setColor(0xffffff);
    // A null label leaves that corner empty.
    if(left!=null)g.drawString(left,2,screenHeight-2,Graphics.LEFT|Graphics.BOTTOM);
    if(right!=null)g.drawString(right,screenWidth-2,screenHeight-2,Graphics.RIGHT|Graphics.BOTTOM);
  }

  /** Draws lines centred, from offset pixels down, clipped to the box from top, height high. */
  void drawLines(Graphics g,Vector lines,int top,int height,int offset,int color){
    // Lines above the box or below it are cut. Afterwards the clip goes back to the whole screen
    // rather than to its earlier value, which matches paint, where the clip is always the whole
    // screen.
    g.setClip(0,top,screenWidth,height);
    for(int i=0;i<lines.size();i++){
      text(g,(String)lines.elementAt(i),top-offset+i*font.getHeight(),color);
    }
    g.setClip(0,0,screenWidth,screenHeight);
  }
}
