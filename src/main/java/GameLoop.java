/*
 * Runs the game on its own thread. Each pass bumps a blink counter and waits so passes keep a
 * fixed frame rate. It then handles input and state for the current screen, picked by the canvas's
 * pause flag, its overlay transition and its screenState. At the end it clears the key flags and
 * repaints. Nearly all state lives in fields of the shared canvas. Screens usually change by
 * setting mode to the target and overlayType to 3, and advanceTransition later copies mode into
 * screenState. The loop ends when canResume is false or state 99 quits.
 */
import java.util.Random;

public class GameLoop extends Thread{
  PickHoleCanvas gameCanvas = null;
  Game midlet = null;
  /**
   * frameTime and lastFrameTime serve limitFrameRate; lastTimerTick is when the level timer was
   * last checked, starting at 0 so the first check fires at once.
   */
  long frameTime,lastTimerTick,lastFrameTime;
  /**
   * Set once a level is launched from level select; with canvas soundEnabled below 2 it sends
   * level select and level completion to startPurchase instead of play.
   */
  boolean levelStarted = false;
  SoundManager soundHelper;
  
  public GameLoop(PickHoleCanvas scr,Game m){
    gameCanvas=scr;
    midlet=m;
    soundHelper=new SoundManager();
  }
  
  /**
   * Sleeps the loop thread for duration ms; an interrupt ends the pause early and is only printed.
   */
  public void pauseFor(long duration){
    try{
      Thread.currentThread().sleep(duration);
    }catch(Exception e){ e.printStackTrace();}
  }
  
  /**
   * Picks which holes of the active level hold a target. levelStars for the level must not exceed
   * its hole count, or order[i] below runs past the drawn indexes.
   */
  public void scatterTargets(){
    Random random = new Random();
    // One slot per hole of the active level; after the loop it holds each hole index exactly once
    // in random order.
    int[] order= new int[gameCanvas.holeState[gameCanvas.activeLevel].length];
    for(int i=0;i<order.length;i++)order[i]=-1;
    for(int i=0;i<order.length;i++){
      // The remainder lies in -(n-1)..n-1, so abs maps it into 0..n-1; e.g. n=4 and nextInt -7
      // gives -3, then 3.
      order[i]=Math.abs(random.nextInt()%order.length);
      for(int j=0;j<i;j++){
        // A duplicate steps i back once, so the outer loop redraws the same slot. Earlier slots
        // are distinct, so this happens at most once per pass, and order ends as a permutation of
        // 0..n-1.
        if(order[i]==order[j])i--;
      }
    }
    // Index 0 of each hole is its target marker: every hole is first set to -1, then the first
    // levelStars entries of the permutation get 1, giving that many distinct random targets.
    for(int i=0;i<order.length;i++)gameCanvas.holeState[gameCanvas.activeLevel][i][0]=-1;
    for(int i=0;i<gameCanvas.levelStars[gameCanvas.activeLevel];i++)gameCanvas.holeState[gameCanvas.activeLevel][order[i]][0]=1;
    
 
  }
  
  public void limitFrameRate(){
    frameTime=System.currentTimeMillis();
    // Sleeps for the rest of the 80 ms budget; e.g. 30 ms since the last frame ended gives a 50 ms
    // sleep.
    int delay = FRAME_INTERVAL - (int)(frameTime-lastFrameTime);
    // Past the budget the delay would be negative, and sleep would throw, so a 1 ms yield is used
    // instead.
    if(frameTime-lastFrameTime > FRAME_INTERVAL){ delay = 1;}
    try{
      Thread.currentThread().sleep(delay);    
    }catch(Exception e){ e.printStackTrace();}
    // lastFrameTime is taken after the sleep, so the next measurement counts only that frame's work.
    lastFrameTime=System.currentTimeMillis();
  }
  
  /**
   * Milliseconds per frame, about 12.5 passes per second, used by both the fixed pause and the
   * limiter.
   */
  public static final int FRAME_INTERVAL=80;
  
  /**
   * overlayType counts down 3, 2, 1, 0. In phase 3, transitionSize grows until it passes its
   * limit. Phase 2 runs once: it sets up the target mode, makes it the screenState and sets mode
   * to -99. Phase 1 grows the size again and then ends the transition. For overlayStep 0 (step 2,
   * limit 16), starting from 0, phase 3 ends on the ninth pass at size 18.
   */
  public void advanceTransition(){
    // Each overlayStep picks a limit in opens and an increment in steps, so overlayStep must stay
    // within 0..12.
    int[] opens={16,5,33,16,8,16,32,32,15,4,18,78,52};
    int[] steps={2,1,4,1,1,1,1,1,1,1,1,1,2};
    if(gameCanvas.overlayType==3){
      // Steps 10 to 12 switch screens at half their limit; e.g. step 10 leaves phase 3 at size 10
      // (> 18/2), then phase 1 resumes from 10 and ends at 19.
      if(gameCanvas.overlayStep==10 ||
                gameCanvas.overlayStep==11 ||
                        gameCanvas.overlayStep==12){
        gameCanvas.transitionSize+=steps[gameCanvas.overlayStep]; 
        if(gameCanvas.transitionSize>opens[gameCanvas.overlayStep]/2){
          gameCanvas.overlayType--;
				}
			}else{
        gameCanvas.transitionSize+=steps[gameCanvas.overlayStep];  
        if(gameCanvas.transitionSize>opens[gameCanvas.overlayStep])
          gameCanvas.overlayType--;
			}
		}else if(gameCanvas.overlayType==2){
      if(gameCanvas.mode==0){
        gameCanvas.overlayType=0;
			}else if(gameCanvas.mode==1){
        // Entering the level with no game running prepares a fresh one before it becomes the
        // screen.
        if(!gameCanvas.started){
          gameCanvas.resetGame();
				}
			}else if(gameCanvas.mode==3){
        // Cleared so the menu arrow animation doesn't carry over into the arriving menu.
        gameCanvas.arrowDirection=0;
        if(!gameCanvas.started){
				}
      }else if(gameCanvas.mode==6){
        gameCanvas.selectedOption=gameCanvas.overlayStep;
      }else if(gameCanvas.mode==7){
        // leaving a running level moves the selection on to the next level
        if(gameCanvas.screenState==1){
          // The modulo wraps the last level, 11, back to 0; selectedLevel then opens level select
          // on that level.
          gameCanvas.activeLevel=(gameCanvas.activeLevel+1)%12;
				}
        gameCanvas.selectedLevel=gameCanvas.activeLevel;

			}else if(gameCanvas.mode==9){
        // Text screens lay out their text at screen width minus 60 before being shown.
        gameCanvas.showText(gameCanvas.gameInstructions,gameCanvas.screenWidth-60);
      }else if(gameCanvas.mode==12){
        gameCanvas.showText(gameCanvas.aboutAuthorText,gameCanvas.screenWidth-60);
      }else if(gameCanvas.mode==10){
        // The settings screen preselects option 0 when sound is on and 1 when off, the same
        // mapping its confirm handler applies back.
        if(soundHelper.soundEnabled){
          gameCanvas.selectedOption=0;
				}else{
          gameCanvas.selectedOption=1;
				}
			}else if(gameCanvas.mode==11){ 

			}
            //If transition
			gameCanvas.overlayType--; //from 2 to 1
      gameCanvas.screenState=gameCanvas.mode;
      gameCanvas.mode=-99; //No Transition
			// For steps 10 to 12 the size carries over, so phase 1 continues from the half point
			// instead of from 0.
			if(gameCanvas.overlayStep==10 || gameCanvas.overlayStep==11 || gameCanvas.overlayStep==12){
				//No Affect
			}else		
        gameCanvas.transitionSize=0;
	
		}else if(gameCanvas.overlayType==1){
      // Final phase: once past the limit, size resets to 0 and overlayType reaches 0, letting
      // run() handle the new screen again.
      gameCanvas.transitionSize+=steps[gameCanvas.overlayStep];  
      if(gameCanvas.transitionSize>opens[gameCanvas.overlayStep]){
        gameCanvas.transitionSize=0;
        gameCanvas.overlayType--;
			}	
    }
	}
  
  /**
   * After level 11, level select opens through a transition with level 0 selected. Otherwise the
   * next level goes straight to the loading state 0 with mode 1, which loads its images and then
   * switches in. The modulo never wraps there, since 11 is handled first.
   */
  public void advanceLevel(){
    gameCanvas.hits=0;
    if(gameCanvas.activeLevel==11){
      gameCanvas.mode=7;
      gameCanvas.overlayType=3;
      gameCanvas.selectedLevel=0;
    }else{
			gameCanvas.screenState=0;
      gameCanvas.mode=1;
      gameCanvas.activeLevel=(gameCanvas.activeLevel+1)%12;
      gameCanvas.selectedLevel=gameCanvas.activeLevel;
    }
  }
  
  public void run(){    
    while(gameCanvas.canResume){
      if(gameCanvas.debugLog){
        System.out.println("runStatus = "+gameCanvas.screenState);
        System.out.println("intChangeStep = "+gameCanvas.transitionSize);
      }
      
      // Kept within 0..9999 so it cannot overflow however long the loop runs.
      gameCanvas.blinkTick++;
      if(gameCanvas.blinkTick>9999){ gameCanvas.blinkTick=0;} 
      
      // splash (-3) and logo (-1) screens use a fixed delay
      if(gameCanvas.screenState==-3 || gameCanvas.screenState==-1){ 
        pauseFor(FRAME_INTERVAL);
      }else{
        limitFrameRate();
			}
			// Pause takes priority over every screen. On the level screen outside the shop, up or
			// down flips between buttons 0 and 1, and fire resumes. Button 1 also opens the menu
			// on index 1 with started kept true, so that entry stays reachable.
			if(gameCanvas.paused){ 
        if(gameCanvas.screenState==1 && !gameCanvas.inShop){
          if(gameCanvas.upPressed==1 || gameCanvas.downPressed==1){
            gameCanvas.selectedButton=(gameCanvas.selectedButton + 1) % 2;
          }else if(gameCanvas.firePressed==1){
            gameCanvas.paused=false;
            if(gameCanvas.selectedButton==0){
						}else if(gameCanvas.selectedButton == 1){						
               gameCanvas.mode=3;
               gameCanvas.overlayType=3;
               gameCanvas.menuIndex=1;
               gameCanvas.started=true;
              }
            // Each new pause starts with button 0 selected.
            gameCanvas.selectedButton=0;
					}
        }else{
          if(gameCanvas.keyPressedAny==1){
            gameCanvas.paused=false;
					}
				}				
      }else if(gameCanvas.overlayType!=0){
        advanceTransition();
      }else if(gameCanvas.screenState==99){
        // Records are saved before the loop stops and the midlet quits; break skips the final
        // repaint.
        gameCanvas.saveRecords();
        gameCanvas.canResume=false;
        midlet.quit();
        break;
      }else if(gameCanvas.screenState==-3){
        // Splash lasts 21 passes (animFrame 1 to 21), about 1.7 s, then the logo follows.
        gameCanvas.animFrame++;
        if(gameCanvas.animFrame>20){
          gameCanvas.screenState=-1;
          gameCanvas.animFrame=0;
        }	
      }else if(gameCanvas.screenState==-2){
        // On the sound prompt, right soft key turns sound off and left turns it on. Either goes to
        // the loading state 0 with mode 3, set directly without a transition.
        if(gameCanvas.softRightPressed==1 || gameCanvas.softLeftPressed==1){
					if(gameCanvas.softRightPressed==1){
            soundHelper.soundEnabled =false;
					}else if(gameCanvas.softLeftPressed==1){
            soundHelper.soundEnabled =true;
					}
          gameCanvas.soundPromptDone=true;
					gameCanvas.screenState=0;
          gameCanvas.mode=3;
          gameCanvas.animFrame=0;
				}
      }else if(gameCanvas.screenState==-1){
        gameCanvas.animFrame++;
        // The logo sound plays on pass 11, and after 31 passes the sound prompt follows.
        if(gameCanvas.animFrame==11){
          soundHelper.playLogo();
				}
        if(gameCanvas.animFrame>30){
					gameCanvas.screenState=-2;
          gameCanvas.animFrame=0;
				}
      }else if(gameCanvas.screenState==0){
        // animFrame is passed to the loaders as the progress step on each of 50 passes. At 50,
        // overlayType 2 enters the switch phase directly, skipping phase 3, and mode 1 first calls
        // resumeLoop.
        gameCanvas.animFrame++;
				
        if(gameCanvas.mode==3){
          gameCanvas.loadScreenImages(gameCanvas.animFrame);
        }else if(gameCanvas.mode==1){
          gameCanvas.loadLevelImages(gameCanvas.activeLevel,gameCanvas.holeState[gameCanvas.activeLevel].length,gameCanvas.animFrame);
				}
				if(gameCanvas.animFrame>=50){
          if(gameCanvas.mode==1){
            gameCanvas.resumeLoop();						
					}
          gameCanvas.animFrame=0;
          gameCanvas.overlayType=2;
				}
      }else if(gameCanvas.screenState==3){
        // While an SMS exchange runs it takes over the menu's input.
        if(gameCanvas.smsBusy){
          gameCanvas.updateSmsFlow();
        }else{
          // After a move the arrow animates for 7 passes; animFrame resets once it passes 6.
          if(gameCanvas.arrowDirection>0)gameCanvas.animFrame++;
          if(gameCanvas.animFrame>6){
            gameCanvas.animFrame=0;
            gameCanvas.arrowDirection=0;
          }
          if(gameCanvas.upPressed==1 || gameCanvas.leftPressed==1){
            gameCanvas.menuIndex--;
            gameCanvas.arrowDirection=1;
            gameCanvas.animFrame=0;
            // the "back to game" entry is skipped while no game is running
            if(!gameCanvas.started && gameCanvas.menuIndex==1){
              gameCanvas.menuIndex=0;
						}
            if(gameCanvas.menuIndex<0){
              gameCanvas.menuIndex=gameCanvas.menuLabels.length-1;
						}
          }else if(gameCanvas.downPressed==1 || gameCanvas.rightPressed==1){
            gameCanvas.menuIndex++;
            gameCanvas.arrowDirection=2;
            gameCanvas.animFrame=0;
            if(!gameCanvas.started && gameCanvas.menuIndex==1){
              gameCanvas.menuIndex=2;
						}
            if(gameCanvas.menuIndex>gameCanvas.menuLabels.length -1){
              gameCanvas.menuIndex=0;
						}
          }else if(gameCanvas.softLeftPressed==1 ||gameCanvas.firePressed==1 ){
            // Index 0 starts a new game: score and hits reset and level select opens. Indexes 1 to
            // 4 open their screens through a transition. Index 5 asks the platform to open a page,
            // only printing a failure. Index 6 sets state 99, so the next pass saves and quits.
            if(gameCanvas.menuIndex==0){
              gameCanvas.started=false;
              gameCanvas.mode=7;
              gameCanvas.overlayType=3;
              gameCanvas.totalScore=0;
              gameCanvas.hits=0;
              if(gameCanvas.soundEnabled==1)gameCanvas.soundEnabled=0;
						}else if(gameCanvas.menuIndex == 1){
              gameCanvas.mode=1;
              gameCanvas.overlayType=3;
						}else if(gameCanvas.menuIndex == 2){
              gameCanvas.mode=9;
              gameCanvas.overlayType=3;
						}else if(gameCanvas.menuIndex == 3){
              gameCanvas.mode=10;
              gameCanvas.overlayType=3;
						}else if(gameCanvas.menuIndex == 4){
              gameCanvas.mode=12;
              gameCanvas.overlayType=3;
						}else if(gameCanvas.menuIndex == 5){
							try{
                midlet.platformRequest("http://moregames.example");
							}catch(javax.microedition.io.ConnectionNotFoundException e){
                e.printStackTrace();
							}
						}else if(gameCanvas.menuIndex == 6){
              gameCanvas.screenState=99;
						}	
					}else if(gameCanvas.started && gameCanvas.softRightPressed==1){
            gameCanvas.mode=1;
            gameCanvas.overlayType=3;
          }				
				}
      }else if(gameCanvas.screenState==9 || gameCanvas.screenState==12){
        if(gameCanvas.upPressed==1){
          gameCanvas.scrollTextUp(gameCanvas.scrollStep);
        }else if(gameCanvas.downPressed==1){
          gameCanvas.scrollTextDown(gameCanvas.scrollStep);
        }else if(gameCanvas.softRightPressed==1){
          gameCanvas.mode=3;
          gameCanvas.overlayType=3;
				}			
      }else if(gameCanvas.screenState==10){
        // Left or right toggles between 0 and 1. Right soft key leaves without applying it;
        // confirm applies 0 as sound on and 1 as off.
        if(gameCanvas.leftPressed==1 || gameCanvas.rightPressed==1){
          gameCanvas.selectedOption=(++gameCanvas.selectedOption) % 2;
					if(gameCanvas.selectedOption==0){
					}
				}
        if(gameCanvas.softRightPressed==1){
          gameCanvas.mode=3;
          gameCanvas.overlayType=3;
        }else if(gameCanvas.softLeftPressed==1 ||gameCanvas.firePressed==1 ){
          gameCanvas.mode=3;
          gameCanvas.overlayType=3;
					if(gameCanvas.selectedOption==0){
            soundHelper.soundEnabled= true;
					}else{
            soundHelper.soundEnabled= false;
					}
				}				
      }else if(gameCanvas.screenState==7){
        // Level select: up or down toggles between row 0, the level, and row 1, the target count.
        // Left and right cycle the level through 0..11 (+11 mod 12 steps back) or starCount
        // through 0..2.
        if(gameCanvas.smsBusy){
          gameCanvas.updateSmsFlow();
        }else if(gameCanvas.lockedNotice){
          if(gameCanvas.firePressed==1){
            gameCanvas.lockedNotice=false;
					}
        }else{
          if(gameCanvas.arrowDirection>0)gameCanvas.animFrame++;
          if(gameCanvas.animFrame>6){
            gameCanvas.animFrame=0;
            gameCanvas.arrowDirection=0;
          }
          if(gameCanvas.upPressed==1 || gameCanvas.downPressed==1){
            gameCanvas.selectedRow=(gameCanvas.selectedRow+1)%2; 
          }else if(gameCanvas.leftPressed==1){//0:level  1:hit count
            gameCanvas.arrowDirection=1;
            if(gameCanvas.selectedRow==0){
              gameCanvas.selectedLevel=(gameCanvas.selectedLevel+11)%12;		
            }else if(gameCanvas.selectedRow==1){
                gameCanvas.starCount = (gameCanvas.starCount-1+3)%3;
            }				
          }else if(gameCanvas.rightPressed==1){
            gameCanvas.arrowDirection=2;	
            if(gameCanvas.selectedRow==0){
              gameCanvas.selectedLevel=(gameCanvas.selectedLevel+1)%12;
            }else if(gameCanvas.selectedRow==1){
                  gameCanvas.starCount = (gameCanvas.starCount+1)%3;
            }				
          }else if(gameCanvas.softRightPressed==1){
            gameCanvas.mode=3;
            gameCanvas.overlayType=3;				
          }else if(gameCanvas.softLeftPressed==1 || gameCanvas.firePressed==1 ){
            if(gameCanvas.soundEnabled<2 && levelStarted){
              gameCanvas.startPurchase(0);
            }else{
              // A level needs its unlocked flag at index 1, or a purchase starts. One past
              // lastUnlockedLevel also needs bonusUnlocked, else a notice shows until fire.
              if(gameCanvas.levelUnlocked[gameCanvas.selectedLevel][1]==1){
                if(gameCanvas.selectedLevel > gameCanvas.lastUnlockedLevel() && !gameCanvas.bonusUnlocked){
                  gameCanvas.lockedNotice=true;
                }else{
                  if(gameCanvas.selectedLevel==0)gameCanvas.totalScore=0;
                  for(int i=0;i<gameCanvas.levelStars.length;i++){
                    // starCount 0, 1, 2 gives 3, 5 or 8 targets, set for every level alike.
                    gameCanvas.levelStars[i] = gameCanvas.starCount>0?(gameCanvas.starCount>1?8:5):3;
                  }
                  if(gameCanvas.soundEnabled==1){
                    gameCanvas.soundEnabled=0;
                    gameCanvas.saveRecords();
                  }
                  // Launching goes through the loading state with animFrame at 0, so loading
                  // counts its 50 passes from the start.
                  gameCanvas.screenState=0;
                  gameCanvas.mode=1;
                  gameCanvas.activeLevel = gameCanvas.selectedLevel;
                  gameCanvas.animFrame=0;
                  levelStarted=true;
                }
              }else{
                gameCanvas.startPurchase(0);
              }
            }
          }	
        }
      }else if(gameCanvas.screenState==11){
        if(gameCanvas.softRightPressed==1){
          // This screen clears its own flag before returning to the menu.
          gameCanvas.softRightPressed=0;
          gameCanvas.mode=3;
          gameCanvas.overlayType=3;
        }
			}else if(gameCanvas.screenState==1){ 
        // A timeout sets animFrame to 60 and it counts down here; at 0 the menu opens on index 0
        // with no game running.
        if(gameCanvas.failed){
          gameCanvas.animFrame--;
          if(gameCanvas.animFrame<=0){
            gameCanvas.animFrame=0;
            gameCanvas.failed=false;
            gameCanvas.mode=3;
            gameCanvas.animFrame=0;
            gameCanvas.overlayType=3;
            gameCanvas.menuIndex=0;
            gameCanvas.started=false;
          }
				}else if(gameCanvas.passed){
          // Completion sets animFrame to 50; the pass sound plays 20 passes later at 30. At 0
          // either the purchase gate or advanceLevel runs.
          gameCanvas.animFrame--;
          if(gameCanvas.animFrame==30){
            soundHelper.playPass();
					}else if(gameCanvas.animFrame<=0){
						gameCanvas.animFrame=0;
						gameCanvas.passed=false;
						if(gameCanvas.soundEnabled<2 && levelStarted){
              gameCanvas.started=false;
              gameCanvas.mode=7;
              gameCanvas.overlayType=3;
              gameCanvas.totalScore=0;
              gameCanvas.startPurchase(0);
						}else{						
							advanceLevel();
						}
            gameCanvas.started=false;
					}			
				}else if(gameCanvas.showHelp){
          if(gameCanvas.firePressed==1)
            gameCanvas.showHelp=false;
        }else if(gameCanvas.inShop){
          gameCanvas.updateShopState();
        }else if(gameCanvas.smsBusy){
          gameCanvas.updateSmsFlow();
        }else{  
          // count the level timer down once per second
          if((System.currentTimeMillis()-lastTimerTick)>=1000){
            // A second is taken only when 1 to 2 s passed. A longer gap, such as the first check
            // of a level or after a pause or the shop, takes none and only restarts the tick.
            if((System.currentTimeMillis()-lastTimerTick)<2000)gameCanvas.timeLeft--;
            // The last 5 seconds play a warning each tick; at 0 the time clamps, the level fails
            // and the fail countdown starts at 60.
            if(gameCanvas.timeLeft>0 && gameCanvas.timeLeft<=5){
              soundHelper.playTime();
            }else if(gameCanvas.timeLeft<=0){
              gameCanvas.timeLeft=0;
              soundHelper.playOver();
              gameCanvas.failed=true;
              gameCanvas.animFrame=60;
            }
            lastTimerTick=System.currentTimeMillis();
          }				
          if(gameCanvas.softLeftPressed==1 && !gameCanvas.paused){
            gameCanvas.paused=true;
          }else if(gameCanvas.softRightPressed==1){
            gameCanvas.enterShop();
            gameCanvas.altUnused = 0;
            gameCanvas.showText(gameCanvas.shopTips[gameCanvas.selectedOption],gameCanvas.screenWidth-60);
          }else if(gameCanvas.upHeld==1){
            // Held keys move the cursor 5 px per pass, and each bound is checked before the step,
            // so it can pass the bound by up to 4 px; e.g. cursorY 50 moves to 45 and then stops.
            if(gameCanvas.cursorY>49){
              gameCanvas.cursorY-=5;
            }					
          }else if(gameCanvas.downHeld==1){
            if(gameCanvas.cursorY<gameCanvas.rowY+gameCanvas.boardRowHeight-4){
              gameCanvas.cursorY+=5;
            }
          }else if(gameCanvas.leftHeld==1){
            if(gameCanvas.cursorX>gameCanvas.boardLeft+4){
              gameCanvas.cursorX-=5;
            }
          }else if(gameCanvas.rightHeld==1){
            if(gameCanvas.cursorX<gameCanvas.boardLeft+gameCanvas.boardWidth-4){
              gameCanvas.cursorX+=5;
            }				
          }else if(gameCanvas.firePressed==1){
            gameCanvas.handleLevelTap(gameCanvas.cursorX,gameCanvas.cursorY);
          }else if(gameCanvas.starPressed==1){
            // A time item refills timeLeft to 100, and only while time and targets remain; with no
            // items the shop opens, otherwise nothing happens.
            if(gameCanvas.timeItemCount>0 && gameCanvas.timeLeft>0 && gameCanvas.hits<gameCanvas.levelStars[gameCanvas.activeLevel]){
              gameCanvas.timeItemCount--;
              gameCanvas.timeLeft=100;
            }else if(gameCanvas.timeItemCount<=0){
              gameCanvas.enterShop();
              gameCanvas.altUnused = 0;
              gameCanvas.showText(gameCanvas.shopTips[gameCanvas.selectedOption],gameCanvas.screenWidth-60);
            }
          }else if(gameCanvas.poundPressed==1){
            // A beacon clears the first hole still holding a target, marking it -2 and starting
            // the hit effect on it. It adds timeLeft times 1, 2 or 4 for 3, 5 or 8 targets; e.g.
            // 40 s left with 5 targets adds 80.
            if(gameCanvas.beaconItemCount>0){
							// reveal the first hidden target
							for(int i=0;i<gameCanvas.holeState[gameCanvas.activeLevel].length;i++){								
								if(gameCanvas.holeState[gameCanvas.activeLevel][i][0]==1){
                  gameCanvas.setHoleState(0);
									gameCanvas.holeState[gameCanvas.activeLevel][i][0]=-2;
									gameCanvas.hitSomething=true;
                  gameCanvas.totalScore+=(gameCanvas.timeLeft*(gameCanvas.levelStars[0]>3?(gameCanvas.levelStars[0]==5?2:4):1));
                  soundHelper.playOk();
                  gameCanvas.selectedHole=i;
									break;
								}
							}
              if(gameCanvas.hits<gameCanvas.levelStars[gameCanvas.activeLevel])
                gameCanvas.beaconItemCount--;
              gameCanvas.hits ++;
            }else{
              gameCanvas.enterShop();
              gameCanvas.altUnused = 0;
              gameCanvas.showText(gameCanvas.shopTips[gameCanvas.selectedOption],gameCanvas.screenWidth-60);
            }
          }
          // The hit effect lasts 10 passes and cancels any miss effect. Then the hole's marker
          // becomes 0, and the level passes once countBrokenHoles equals its target count.
          if(gameCanvas.hitSomething){ 
            gameCanvas.missEffect = false;
            gameCanvas.animFrame++;
            if(gameCanvas.animFrame>9){
              gameCanvas.animFrame=0;
              gameCanvas.hitSomething=false;
              gameCanvas.holeState[gameCanvas.activeLevel][gameCanvas.selectedHole][0]=0;
              if(!gameCanvas.failed && gameCanvas.countBrokenHoles()==gameCanvas.levelStars[gameCanvas.activeLevel]){
                gameCanvas.passed=true;
                gameCanvas.levelUnlocked[gameCanvas.activeLevel][0]=1;
                // Finishing level 11 unlocks the bonus and drops passImage.
                if(gameCanvas.activeLevel==11 && !gameCanvas.bonusUnlocked){
                  gameCanvas.passImage=null;
                  gameCanvas.bonusUnlocked = true;
                }
                gameCanvas.animFrame=50;
                gameCanvas.menuIndex=0;
              }
            }
          }
          // The miss effect plays the error sound on its second pass and lasts 28 passes.
          if(gameCanvas.missEffect){
            gameCanvas.animFrame++;

						if(gameCanvas.animFrame==2){
              soundHelper.playError();
						}
            if(gameCanvas.animFrame>27){
              gameCanvas.animFrame=0;
              gameCanvas.missEffect = false;
            }
          }
        }
			}
    
      // Flags are cleared every pass so a press is handled once; serviceRepaints makes the paint
      // finish before the next pass.
      gameCanvas.clearKeyFlags();
			gameCanvas.repaint();
      gameCanvas.serviceRepaints();
      if(gameCanvas.debugLog)System.out.println("runFinish");
    }
  }
}
