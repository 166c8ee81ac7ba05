package com.galvozo.americancivilwar;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Main game activity: holds the whole game state in parallel arrays indexed by unit id (0..349)
 * and map arrays indexed [x][y] with x in 0..39 and y in 0..29.
 */
public class Game extends Activity {
	private boolean T;
	private int prevMapX;
	private int prevMapY;
	private int tHEXX_X;
	private int tHEXX_Y;
	private int tICON_CITY;
	private int tICON_SET;
	private int wwi;
	private int yLine2;
	private boolean PRETURN_IN_PR;
	private boolean needSaving;
	private boolean skipUpTouch;
	private boolean forceInv;
	private boolean skipInv;
	private boolean isFullScreenMap;
	private boolean statMenuAvail;
	private boolean backOnce;
	private boolean CLICK_IN_PR;
	private String aNote;
	private int downX;
	private int downY;
	private int downPixX;
	private int downPixY;
	private int fMapX;
	private int fMapY;
	private int ToMapX;
	private int ToMapY;
	private int drawStat;
	private int tICON_BG;
	private int tapX;
	private int tapY;
	private int TurnCount;
	private int uButtonRole3;
	private int prevHEXX;
	private int zUID;
	private int resMenu;
	private int showResUpperY;
	private int RES_SEL_ID;
	private int mainMenu;
	private int loopResFrom;
	private int okUIDCC;
	private int gGold;
	private int GoldMenu;
	private String hlPREVIOUS;
	private String hlREI;
	private int prevCargoWas1;
	private int tICON_SKULL;
	private int LoadingGameYes;
	private int tICON_Old;
	private long downTimer;
	private int[] NuD3;
	private String[] UT_NAME;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private int[] UT_eReact;
	private int[] UT_VAL1;
	private int[] UT_CanBeCarried;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] uEnc;
	private byte[] uHP;
	private byte[] uType;
	private byte[] uMyCID;
	private String[] uName;
	private String[] uNote;
	private byte[] uFat;
	private short[] uWithUnit;
	private short[] uAch;
	private short[][] rMap;
	private short[][] lMap;
	private byte[][] uMap;
	private boolean[][] eMap;
	private boolean[][] railMap;

	/**
	 * Game view that turns touches into map scrolling, menu choices, reinforcement placement,
	 * unit-bar buttons and unit moves. CLICK_IN_PR is set while a touch is handled and reset on
	 * every exit path, so a touch arriving meanwhile is dropped.
	 */
	class Panel extends View implements View.OnKeyListener, View.OnTouchListener {
		private int HX2;
		private int borDist1;
		private int borDist2;
		private int distPX;
		private int distPY;
		private int fromUID28;
		private int miMaX;
		private int miMaY;
		private int minSkipX;
		private int minSkipY;
		private int mmXX;
		private int mmYY;
		private int moveXX;
		private int moveYY;
		private int resToUnitID;
		private int rescID4;
		private int tX;
		private int tY;
		private int upXX;
		private int upYY;
		private int upgradeUID;
		private int wUID;
		private int xPl;
		private int gUID7;
		private int nUnAtX;
		private int nUnAtY;
		private int skipEmpCheck;
		private int skipFP; // skip FirePressed
		private int okToGo; // can move flag
		private int pHEXX;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// These per-touch flags are reset on every event. skipFP set to 1 means an earlier
			// branch consumed the touch, so FirePressed must not run; skipEmpCheck set to 1 lets a
			// unit picked from the list skip the own-area check.
			skipFP = 0; okToGo = -1;
			skipEmpCheck = 0;

			// Clamps the hex size to a minimum before any pixel-to-hex division: 144 for the
			// normal map and 4 for the full-screen map. This keeps pHEXX from being zero.
			if (Core.HEXX <16 && isFullScreenMap==false) Core.HEXX = 144; 
			if (Core.HEXX <3 && isFullScreenMap==true) Core.HEXX = 4;
			
			// The hex size is captured once, so every coordinate conversion in this event uses the
			// same scale even if Core.HEXX changes later in the handler.
			pHEXX  = Core.HEXX;
			if (CLICK_IN_PR==false) {
				// The 999/999 tap marker means the next non-down event zooms in by 24 pixels,
				// capped at 200. The marker is then cleared to -1/-1, so the zoom happens only
				// once.
				if (tapX==999&&tapY==999) {
					if(event.getAction() != MotionEvent.ACTION_DOWN) { 
						Core.HEXX = Core.HEXX + 24;
						if (Core.HEXX > 200) Core.HEXX = 200;
						tapX = -1; tapY = -1;
					}
				} else {
					CLICK_IN_PR = true;

					// Gold purchase menu: screen rows are tHEXX_Y tall and are counted from the
					// top. Each row buys one item only if enough gold is available. For example, a
					// touch at y between 1 and 2 rows costs 7 gold.
					if (GoldMenu==2&&MotionEvent.ACTION_UP == event.getAction()) {
						gUID7 = -1;
						if (event.getY()<tHEXX_Y*8&&event.getY()>tHEXX_Y*7&&gGold>=1) { gUID7 = cUnit(-1,-1,17,"-",-1,1); }
						if (event.getY()<tHEXX_Y*7&&event.getY()>tHEXX_Y*6&&gGold>=1) { gUID7 = cUnit(-1,-1,18,"-",-1,1); }
						if (event.getY()<tHEXX_Y*5&&event.getY()>tHEXX_Y*4&&gGold>=3) { gUID7 = cUnit(-1,-1,9,"-",-1,3); } 
						if (event.getY()<tHEXX_Y*6&&event.getY()>tHEXX_Y*5&&gGold>=2) { gUID7 = cUnit(-1,-1,5,"-",-1,2); if (gUID7>-1) uMP[gUID7] = 0; } 
						if (event.getY()<tHEXX_Y*4&&event.getY()>tHEXX_Y*3&&gGold>=4) { T = addNewScience(4,1); } 
						if (event.getY()<tHEXX_Y*3&&event.getY()>tHEXX_Y*2&&gGold>=5) { gUID7 = cUnit(-1,-1,0,"-",-1,5); if (gUID7>-1) uMP[gUID7] = 0; } 
						if (event.getY()<tHEXX_Y*2&&event.getY()>tHEXX_Y*1&&gGold>=7) {
							// Pick a random own land hex without units for the new unit
							nUnAtX = getR(34)+2; nUnAtY = getR(11)+15; for (int i=0; i<9999; i++) { if (eMap[nUnAtX][nUnAtY]==false||lMap[nUnAtX][nUnAtY]<1||uMap[nUnAtX][nUnAtY]>0) {nUnAtX = getR(34)+2; nUnAtY = getR(11)+15;} } gUID7 = cUnit(nUnAtX,nUnAtY,2,"-",-1,7); if (gUID7>-1) { fMapX = uX[gUID7]; fMapY = uY[gUID7]; uNote[gUID7] = "New unit"; } }
						if (event.getY()<tHEXX_Y*1&&event.getY()>tHEXX_Y*0&&gGold>=9) { gUID7 = cUnit(-1,-1,27,"-",-1,9); } 
						// The bounds check guards against cUnit returning -1 or an out-of-range id
						// before UT_NAME is indexed.
						if (gUID7>-1&&gUID7<350&&uType[gUID7]>-1&&uType[gUID7]<70) aNote = "Purchased "+ UT_NAME[uType[gUID7]];

						GoldMenu = 0;

						CLICK_IN_PR = false;
						invalidate();
					} else {

						// Several candidate units were found: pick one from the list
						if (okUIDCC>1&&skipFP==0) {
							if (event.getY()<yLine2&&event.getY()>showResUpperY) {
								resToUnitID = -1;
								if (event.getY()<tHEXX_Y*8&&event.getY()>tHEXX_Y*7) resToUnitID=0;
								if (event.getY()<tHEXX_Y*7&&event.getY()>tHEXX_Y*6) resToUnitID=1;
								if (event.getY()<tHEXX_Y*6&&event.getY()>tHEXX_Y*5) resToUnitID=2;
								if (event.getY()<tHEXX_Y*5&&event.getY()>tHEXX_Y*4) resToUnitID=3;
								if (event.getY()<tHEXX_Y*4&&event.getY()>tHEXX_Y*3) resToUnitID=4;
								if (event.getY()<tHEXX_Y*3&&event.getY()>tHEXX_Y*2) resToUnitID=5;
								if (event.getY()<tHEXX_Y*2&&event.getY()>tHEXX_Y*1) resToUnitID=6;
								if (event.getY()<tHEXX_Y*1&&event.getY()>tHEXX_Y*0) resToUnitID=7;

								// Values above 9999 carry the chosen unit id
								if (resToUnitID>-1) {
									// Adding 10000 stores the chosen unit id in okUIDCC. Any value
									// above 9999 is later read back as a direct pick. For example,
									// NuD3 entry 12 becomes 10012 and is read as unit 12.
									okUIDCC = NuD3[resToUnitID]+10000;
								}
							} else okUIDCC=0;
							skipFP=1;
						}
						// While the statistics view is open, only a release closes it; all other
						// input is ignored.
						if (drawStat==9999) {

							if (1 == event.getAction()) { T = cancelStatView(); skipFP = 1; }
							CLICK_IN_PR = false;

						} else {
							if (PRETURN_IN_PR==false) {

								if (event.getAction()==MotionEvent.ACTION_DOWN) {
									// Screen-to-hex conversion: the row is y divided by the hex
									// size, plus the scroll offset. Odd rows are shifted half a
									// hex (HX2) right before the column is computed. Results are
									// clamped to the 40x30 map.
									downY = FB((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29);

									if (downY % 2 ==1) xPl=HX2; else xPl=0;

									downX = FB((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);
									downPixX = (int) event.getX(); downPixY = (int) event.getY();
									// The press time is kept in whole seconds. Long presses are
									// measured against it on release; for example, a hold of more
									// than 2 seconds marks a unit permanently done.
									downTimer = (SystemClock.uptimeMillis()/1000);

									CLICK_IN_PR = false; 
									return true;
								} else {

									if (mainMenu==0&&resMenu<2&&event.getY()<yLine2&&MotionEvent.ACTION_MOVE == event.getAction()&&isFullScreenMap == false) {

										backOnce = false;
										moveYY = FB((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29); 
										if (moveYY % 2 ==1) xPl=HX2; else xPl=0;
										moveXX = FB((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);

										distPX = Math.abs(downPixX-(int) event.getX());
										distPY = Math.abs(downPixY-(int) event.getY());

										if (moveYY!=downY||moveXX!=downX) {
											// A small drag starting on a hex that holds units is
											// not treated as scrolling, so the unit tap is still
											// possible. A drag of 1.5 hexes or more scrolls even
											// from a unit hex.
											if (!(uMap[downX][downY]>0&&getBigger(distPX,distPY)<pHEXX*1.5)) {
												// Drag scrolls the map

												skipUpTouch = true;

												minSkipX = downX-moveXX;
												minSkipY = downY-moveYY;

												// Each scroll step is shortened by one hex toward
												// zero, so jitter of one hex does not move the map.
												// For example, a delta of -3 becomes -2, and a delta
												// of 1 stays 1.
												if (minSkipX<-1) minSkipX++;
												if (minSkipY<-1) minSkipY++;

												if (minSkipX>1) minSkipX--;
												if (minSkipY>1) minSkipY--;

												fMapX = FB(fMapX+minSkipX, 0, 39);
												fMapY = FB(fMapY+minSkipY, 0, 29);

												// The press position is recomputed against the new
												// scroll offset, so the next move measures from
												// here. Without this, scrolling would accelerate.
												downY = FB((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29);

												if (downY % 2 ==1) xPl=HX2; else xPl=0;  

												downX = FB((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);

												invalidate();
											}
										} 
										CLICK_IN_PR = false;
										return true;
									} else {
										if (1 == event.getAction()) {

											// A release that ends a scroll drag is swallowed, so
											// it does not also act as a tap.
											if (skipUpTouch) {
												skipUpTouch = false;
												CLICK_IN_PR = false;
												return true;
											} else {

												if (isFullScreenMap == true) {

													tX = (int) event.getX();
													tY = (int) event.getY();
													mmYY = tY/pHEXX+fMapY-ToMapY; if (mmYY % 2 ==1) xPl=HX2; else xPl=0;
													mmXX = (tX-xPl)/pHEXX+fMapX-ToMapX;

													// In full-screen map mode, a tap centres the normal
													// map on the tapped hex, or on the previous view if
													// the tap is off the map, and restores the previous
													// zoom.
													if (mmXX>-1&&mmYY>-1&&mmXX<40&&mmYY<30) { fMapX = mmXX; fMapY = mmYY; } else { fMapX = prevMapX; fMapY = prevMapY;} 
													skipFP = 1; isFullScreenMap = false;
													Core.HEXX = prevHEXX;
													invalidate(); CLICK_IN_PR = false;  return true; 
												} else {
													CLICK_IN_PR = true;
													tX = (int) event.getX();
													tY = (int) event.getY();

													upYY = FB((tY)/pHEXX+fMapY-ToMapY, 0, 29); 
													if (upYY % 2 ==1) xPl=HX2; else xPl=0;
													upXX = FB((tX-xPl)/pHEXX+fMapX-ToMapX, 0, 39);

													if (GoldMenu<=0&&mainMenu<=0&&resMenu<= 1&&isFullScreenMap==false&&!(event.getY()>yLine2)&&drawStat <= 0 && Core.SET.misClick>0&&zUID>-1) {

														borDist1 = 0; borDist2 = 0;

														// lowest distance to a hexagon border

														borDist1 = 99999; 

														// Distance to the nearest cell edge along y and
														// along x, folded at the half hex, so the value runs
														// from 0 to HX2.
														borDist2 = tY % pHEXX;
														if (borDist2 > HX2) borDist2 = (pHEXX-borDist2);
														if (borDist2 < borDist1) borDist1 = borDist2;

														borDist2 = (tX-xPl) % pHEXX;
														if (borDist2 > HX2) borDist2 = (pHEXX-borDist2);
														if (borDist2 < borDist1) borDist1 = borDist2;

														// A higher misClick setting widens the dead zone.
														// For example, with misClick 1 and a hex size of
														// 144, the divisor is 14, so touches within 10
														// pixels of a border are ignored.
														if (borDist1 < pHEXX/((5-Core.SET.misClick)*2+6)) {
															aNote = "Potential misclick: Touch between hexagons ignored";
															CLICK_IN_PR = false; return true;
														}

													}

													// The minimap sits in the top-right corner, about 40
													// by 30 pixels per size step; it is one step smaller
													// on screens narrower than 400.
													miMaX = Core.SET.minimapSize+5; miMaY = Core.SET.minimapSize+4;
													if (wwi < 400) miMaX = miMaX -1;		
													if (wwi < 400) miMaY = miMaY -1;

													if (Core.SET.showMinimap>0&&isFullScreenMap==false&&tX>wwi-miMaX*40&&tY<miMaY*30&&GoldMenu<=0&&mainMenu<=0&&resMenu<= 1) { T = showMinimap(); skipFP = 1; }

													// End menu: rows from the top are stats/welcome,
													// discard, settings, science, unit list or purchase,
													// quit, end turn, and war status.
													if (mainMenu==2) { 
														T = cancelEndMenu(false); skipFP = 1;

														if (event.getY()<tHEXX_Y*1&&event.getY()>tHEXX_Y*0) {
															if (statMenuAvail) {
																statMenuAvail = false;
																drawStat = 1;
															} else 
																T = showDialog(iWelcome); 
														} 
														if (event.getY()<tHEXX_Y*2&&event.getY()>tHEXX_Y*1) T = dialogDiscardGame();
														if (event.getY()<tHEXX_Y*3&&event.getY()>tHEXX_Y*2) { forceInv = true; T = showSettingsView(); skipFP = 1; } 
														if (event.getY()<tHEXX_Y*4&&event.getY()>tHEXX_Y*3) {
															T = showScience();
														}

														if (event.getY()<tHEXX_Y*5&&event.getY()>tHEXX_Y*4) {
															if (Core.isFullRelease()==false&&Core.isGoogleRelease()==true) { T = buyFullGame(); } else T = showUnitList(-1,-1,-99);

														}

														if (event.getY()<tHEXX_Y*6&&event.getY()>tHEXX_Y*5) finish();
														if (event.getY()<tHEXX_Y*8&&event.getY()>tHEXX_Y*7) { 
															T = showDialog(("WAR STATUS    (Turn:"+TurnCount+",  Gold:"+gGold+")\n"+hlPREVIOUS+ "\n" +  getQuote()).replace("\n-", "\n")+"\n"); 
														}
														if (event.getY()<tHEXX_Y*7&&event.getY()>tHEXX_Y*6) {
															if (Core.SET.endturnyesno>0) {
																T = showYesNoDialog("END TURN?","Are you sure you want to end turn?"+"\n\nThis dialog can be disabled from settings.\n",2);
															}
															else T = endTurn(); 

														}
													}

													// A reinforcement is selected, so a tap on its
													// target hex tries to place or assign it.
													if (RES_SEL_ID>-1) {
														needSaving=true;

														// The press and release must fall on the same hex;
														// otherwise the map is shifted by the difference, at
														// line 551.
														if (upXX==downX&&upYY==downY) {

															// A plain count left from an earlier search is
															// cleared. Only an encoded pick above 9999 survives.
															if (okUIDCC<10000) okUIDCC = 0;

															// The target must be land and own area, unless a
															// unit was picked explicitly from the list.
															if (okUIDCC>9999||lMap[downX][downY]>0) if (okUIDCC>9999||eMap[downX][downY]) {
																okToGo = -1;

																if (okUIDCC<10000) {

																	// A carry value of 999 marks a standalone unit with
																	// its own terrain rule: type 5 needs a river, type 0
																	// needs a railroad, and the other types listed go
																	// anywhere.
																	if (UT_CanBeCarried[uType[RES_SEL_ID]]==999) {
																		if (uType[RES_SEL_ID]==5&&rMap[downX][downY]>0) okToGo = 1;
																		if (uType[RES_SEL_ID]==0&&railMap[downX][downY]) okToGo = 1;
																		if (uType[RES_SEL_ID]==9) okToGo = 1;
																		if (uType[RES_SEL_ID]==8) okToGo = 1;
																		if (uType[RES_SEL_ID]==18) okToGo = 1;
																		if (uType[RES_SEL_ID]==17) okToGo = 1;
																	}

																	if (UT_CanBeCarried[uType[RES_SEL_ID]]<999) {

																		// Collect the units here that can take this reinforcement
																		for (int i=0; i < 350; i++) {
																			// A carry value of -1 means the reinforcement can
																			// join any unit type. Up to 10 matches are recorded
																			// in NuD3, and okUIDCC counts them.
																			if (uType[i]>-1&&uX[i]==downX&&uY[i]==downY&&(uType[i]==UT_CanBeCarried[uType[RES_SEL_ID]]||UT_CanBeCarried[uType[RES_SEL_ID]]==-1)) {
																				if (uEnc[i]>0) aNote = "Unit is encircled and out of reach"; else {
																					if (UT_eReact[uType[RES_SEL_ID]]==8&&uHP[i]>=UT_HP[uType[i]]) aNote = "Unit already has maximum HPs";
																					if (UT_eReact[uType[RES_SEL_ID]]==18&&uAch[i]>=4) aNote = "Already full";
																					if ((UT_eReact[uType[RES_SEL_ID]]!=8||uHP[i]<UT_HP[uType[i]])&&(uType[RES_SEL_ID]!=18||uAch[i]<4)&&(uType[RES_SEL_ID]!=34||uType[RES_SEL_ID]==34)&&(uType[RES_SEL_ID]!=39||uType[RES_SEL_ID]==39)&&(uType[RES_SEL_ID]!=19||uType[RES_SEL_ID]==19)) {
																						okToGo = i; if (okUIDCC < 10) { NuD3[okUIDCC] = okToGo; okUIDCC++; }
																					}
																				}
																			}
																		}

																	}
																}

																// With several matches, the selection list is shown
																// on the next touch instead of acting now.
																if ((okUIDCC > 1)&&(okUIDCC<10000)) skipFP=1;
																else {

																	if (okUIDCC > 9999) { okToGo = okUIDCC-10000; skipEmpCheck=1; }
																	okUIDCC = 0;

																	if (okToGo>-1) {
																		// The effect depends on the eReact code of the
																		// reinforcement type. Most branches consume the
																		// reinforcement with killUnit only on success; on
																		// failure they leave a note.
																		switch (UT_eReact[uType[RES_SEL_ID]]) {
																		case 4:

																			if (eMap[downX][downY] &&  UT_CanBeCarried[uType[RES_SEL_ID]]==999) {
																				uX[RES_SEL_ID] = (byte) downX;
																				uY[RES_SEL_ID] = (byte) downY;
																				uMap[downX][downY]++;
																			}

																			break;
																		case 7: 
																			if (UT_CanBeCarried[uType[RES_SEL_ID]]<999) 

																				if (uType[okToGo]==4||uType[okToGo]==49||uType[okToGo]==2) {

																					uWithUnit[RES_SEL_ID] = (short) okToGo;
																					uNote[okToGo] = ""+UT_NAME[uType[RES_SEL_ID]]; 

																				}

																			break;
																		case 8:
																			if (UT_CanBeCarried[uType[RES_SEL_ID]]<999) {
																				if (uHP[okToGo]<UT_HP[uType[okToGo]]) {
																					if (uType[okToGo]==4||uType[okToGo]==49||uType[okToGo]==2) {
																						// Healing needs the surrounding 2-hex area to be
																						// more than 55 (as counted by CountEMapSetEnemy) own
																						// ground.
																						if (CountEMapSetEnemy(uX[okToGo],uY[okToGo],2,2)>55) {
																							uHP[okToGo] = (byte) (uHP[okToGo]+UT_VAL1[uType[RES_SEL_ID]]);
																							uNote[okToGo] = "+"+UT_VAL1[uType[RES_SEL_ID]]+" HP";
																							T = killUnit(RES_SEL_ID,0,false);
																						} else aNote = "Too much enemy area nearby";
																					}
																				} else aNote = "Unit already has maximum HPs";
																			}
																			break;
																		case 18:
																			// Requires more than 1 gold, but no gold is deducted
																			// here.
																			if (gGold>1) {
																				uAch[okToGo] = (short) (uAch[okToGo]+1);
																				uNote[okToGo] = ""+UT_NAME[uType[RES_SEL_ID]];
																				T = killUnit(RES_SEL_ID,0,false);
																			} else aNote = "Not enough gold available!";
																			break;
																		case 20: 
																			uX[RES_SEL_ID] = (byte) downX;
																			uY[RES_SEL_ID] = (byte) downY;
																			uMap[downX][downY]++; 
																			break;
																		case 30: 
																			T = killUnit(RES_SEL_ID,0,false);
																			okToGo = cUnit(downX,downY,2,"",-1,-1);
																			if (okToGo>-1) {
																				uMP[okToGo] = 0;
																			}
																			break;
																		case 31: 
																			T = killUnit(RES_SEL_ID,0,false);

																			upgradeUID = isAtUT(downX,downY,10);
																			if (upgradeUID > -1) {
																				// Upgrading a dugout (type 10) into a fort (type 48)
																				// adds 2 HP, clamped to the fort maximum.
																				uHP[upgradeUID] = (byte) FB(uHP[upgradeUID]+2,0,UT_HP[48]);
																				uType[upgradeUID] = 48;
																				uNote[upgradeUID] = "Upgraded";
																				aNote = "A dugout upgraded into a fort";
																				hlREI = "# A dugout "+inOrNear(downX,downY)+" upgraded into a fort.\n"+hlREI;
																			} else {
																				okToGo = cUnit(downX,downY,10,"",-1,-1);
																				// okToGo is not checked for -1 before indexing
																				// uNote.
																				uNote[okToGo] = "New Unit";
																				aNote = "Built a new dugout (can be upgraded into a fort)";
																				hlREI = "# A new dugout built "+inOrNear(downX,downY)+".\n"+hlREI;
																			}

																			break;
																		case 67: 

																			if (RES_SEL_ID>-1) {
																				uType[okToGo] = 49;
																				T = killUnit(RES_SEL_ID,0,false);
																			}

																			break;
																		case 131: 

																			if (skipEmpCheck!=1&&!eMap[downX][downY]) aNote = "Cannot assign to enemy area/unit"; else {

																				if (uType[okToGo]==4||uType[okToGo]==49||uType[okToGo]==2) {
																					uFat[okToGo] = (byte) (uFat[okToGo]/2);
																					uNote[okToGo] = "Fatigue halved";
																					T = killUnit(RES_SEL_ID,0,false);
																				} 
																			}
																			break;
																		case 132: 

																			if (lMap[downX][downY]>0&&lMap[downX][downY]<100) {
																				if (railMap[downX][downY]) aNote = "There already is railroad here";
																				else {

																					// A new railroad must touch between 1 and 3 existing
																					// railroad hexes, as counted by countRail.
																					if (countRail(downX,downY)>3) aNote = "Too much railroad in nearby area!"; else {
																						if (countRail(downX,downY)<1) aNote = "Too little railroad in nearby area!"; else {
																							railMap[downX][downY]=true;
																							T = killUnit(RES_SEL_ID,0,false);
																						}
																					}
																				}
																			} else {
																				aNote = "Cannot build railroad here"; 
																			}


																			break;
																		case 179: 
																			if (uType[okToGo]==4) {

																				if (CountEMapSetEnemy(uX[okToGo],uY[okToGo],2,2)>55) {
																					uMP[okToGo] = (byte) (uMP[okToGo]+1);
																					uNote[okToGo] = "+1 MP";
																					uFat[okToGo] = (byte) FB(uFat[okToGo]+getR(5),0,100);
																					T = killUnit(RES_SEL_ID,0,false);
																				} else aNote = "Too much enemy area nearby";
																			} else {
																				aNote = "+1 MP can only assigned to Confederate infantry";
																			}
																			break;
																		case 731: 
																			if (!eMap[downX][downY]&&skipEmpCheck !=1) aNote = "Cannot assign to enemy area/unit"; else {
																				uWithUnit[RES_SEL_ID] = (short) okToGo;
																				uNote[okToGo] = "Boats";
																			}
																			break;
																		case 741: 
																			if (uType[okToGo]!=18&&UT_eReact[uType[okToGo]]!=800&&uType[okToGo]!=42) {
																				if (eMap[downX][downY]) { 

																					if (uHP[okToGo]<UT_HP[uType[okToGo]]) {
																						// Finds the nearest unit of the same type and side
																						// within range. That unit gives up one HP to the
																						// target.
																						fromUID28 = FindUnit(uX[okToGo],uY[okToGo],UT_PID[uType[okToGo]],6,okToGo,0,0,0,false, 0,9,false,true,uType[okToGo]);
																						if (fromUID28>-1) {
																							if (uHP[fromUID28]>0) {
																								uHP[fromUID28] = (byte) (uHP[fromUID28]-1);
																								uNote[fromUID28] = "-1 HP support";
																								uHP[okToGo] = (byte) (uHP[okToGo]+1);
																								uNote[okToGo] = "+1 HP support";
																								aNote = uName[okToGo]+" received 1 HP from "+uName[fromUID28]; 
																								T = killUnit(RES_SEL_ID,0,false);
																							} else aNote = "The closest unit has no HPs to share!";
																						} else aNote = "Could not find the same type of unit nearby enough!";
																					} else aNote = "Unit already has maximum HPs!";
																				}
																			}
																			break;
																		case 922: 
																			if (!eMap[downX][downY]&&skipEmpCheck !=1) aNote = "Cannot build on enemy area"; else {
																				if (uType[okToGo]==4||uType[okToGo]==49||uType[okToGo]==2) {
																					uWithUnit[RES_SEL_ID] = (short) okToGo;
																					uNote[okToGo] = "Entrenched";
																				} 
																			}
																			break;

																		default:
																			break;
																		}

																		// The selection is cleared even if the action
																		// failed, so a failed placement needs a new
																		// selection.
																		RES_SEL_ID = -1;
																		skipFP = 1;
																	} else {
																		skipFP = 1; 
																		if (UT_CanBeCarried[uType[RES_SEL_ID]]==-1) aNote = "No units here, or unit out-of-supply";
																		else {
																			// A more specific note set during the search is
																			// kept; only a blank note is replaced.
																			if (aNote.length()<3) {
																				if (uType[RES_SEL_ID]==0) aNote = "Train can be only placed on railroads";
																				else if (uType[RES_SEL_ID]==5) aNote = "Riverboat must be placed on river"; 
																				else aNote = "No required unit type here.";
																			}
																		}
																	}
																}
															}
														} else {
															fMapX = fMapX+(downX-upXX);
															fMapY = fMapY+(downY-upYY);

															skipFP = 1;
														}
													}

													// Reinforcement list: the rows map in reverse order
													// to NuD3. An entry of -999 means "more" and pages
													// forward 7 entries.
													if (resMenu == 3) { 
														rescID4 = -1;

														for (int i=0;i<8;i++) {
															if (event.getY()>tHEXX_Y*i&&event.getY()<tHEXX_Y*(i+1)) {
																rescID4 = 7-i;
															}
														}

														if (rescID4>-1) {
															RES_SEL_ID = NuD3[rescID4]; 
															if (RES_SEL_ID > -1) { loopResFrom  = 0; resMenu = 0; }
															else {
																if (RES_SEL_ID==-999) { loopResFrom += 7; resMenu = 2; } else
																	T = cancelresMenu(true); 
															}
														} else {
															T = cancelresMenu(true);
														}

														skipFP = 1;
													}

													// Unit-bar button 2: a hold of more than 2 seconds
													// marks the unit permanently done (uMyCID 127); a
													// short tap marks it done only if it still has MP.
													if (zUID>-1&&tX >= (tHEXX_X*1)&&tX<tHEXX_X*2&&tY>yLine2&&skipFP==0) {

														if (SystemClock.uptimeMillis()/1000-downTimer> 2) {
															T = markUnitDone(zUID,false);
															if (zUID>-1) uMyCID[zUID] = 127;

															T = initZUID();

															aNote = "Unit marked permanently done!";
															T=autoSelectNextUnitIfNeeded();
															skipFP = 1;
														} else if (uMP[zUID]>0) {

															T = markUnitDone(zUID,false);
															T = initZUID();
															T=autoSelectNextUnitIfNeeded();
															skipFP = 1;
														}
													}

													if (zUID>-1&&tX >= (tHEXX_X*0)&&tX<tHEXX_X*1&&tY>yLine2&&skipFP==0) {

														// A long press on button 1 clears the done marks of
														// all units of side 1 before the next unit is
														// selected.
														if (SystemClock.uptimeMillis()/1000-downTimer> 2) {
															aNote = "Units with moves marked undone";
															for(int i = 0; i < 350; i++) {                       
																if (uType[i]>-1&&UT_PID[uType[i]]==1 ) 
																	uMyCID[i] = 0; 
															}
														}

														T = selNextUnit();

														if (zUID>-1) {
															fMapX = uX[zUID];
															fMapY = uY[zUID];
														}
														skipFP = 1;
													}

													if (zUID>-1&&tX >= (tHEXX_X*3)&&tX<tHEXX_X*4&&tY>yLine2&&skipFP==0) {

														if (uButtonRole3 == 2) { 
															uNote[zUID] = "No cargo"; aNote = "No cargo"; 

															if (uAch[zUID] ==-1) {

																// Toggles cargo: the previous cargo id is
																// remembered, so the next pick can use it.
																uAch[zUID] = (short) getTransportableUnitAt(uX[zUID],uY[zUID],prevCargoWas1);

																if (uAch[zUID] !=-1) { 
																	uNote[zUID] = uName[uAch[zUID]]; aNote = "Cargo: "+uName[uAch[zUID]]; 
																}

															} else { 
																prevCargoWas1 = uAch[zUID]; uAch[zUID] = -1; 
															}


															skipFP = 1;
														}

														if (uButtonRole3 == 9&&uType[zUID]==6) {
															// Each step costs 2 gold, up to a limit of 4.
															if (uAch[zUID]<4) { if (gGold>1) { uAch[zUID] = (byte) (uAch[zUID]+1); gGold = gGold-2; } else aNote = "Not enough gold available!"; }
															else aNote = "Already at the max!";
														}

														if (uButtonRole3 == 1) { 
															if (uMP[zUID]>0) {
																if (uFat[zUID]>1) { 
																	T= relieveUnit(zUID,true); 
																	skipFP = 1;
																} else aNote = "Cannot relieve until fatigue is over 1%";
															} else aNote = "Cannot relieve unit without MPs!";
														}

													}

													if (zUID>-1&&tX >= (tHEXX_X*2)&&tX<tHEXX_X*3&&tY>yLine2&&skipFP==0) {

														T = showUnitTypeInfo(zUID); 
														skipFP = 1;
													}

													if (RES_SEL_ID<0) {

														if (zUID<0) {
															if (tX >= (tHEXX_X*0)&&tX<tHEXX_X*1&&tY>yLine2&&skipFP==0)  {

																if (SystemClock.uptimeMillis()/1000-downTimer> 1)  {
																	T = showUnitList(-1,-1,0);
																} else {
																	T = selNextUnit();

																	if (zUID>-1) {
																		fMapX = uX[zUID];
																		fMapY = uY[zUID];
																	}	
																}
																skipFP = 1;
															}

															if (tX >= (tHEXX_X*1)&&tX<tHEXX_X*2&&tY>yLine2&&skipFP==0) {
																if (resMenu==1) { resMenu = 2; skipFP = 1; }
															}

															if (tX >= (tHEXX_X*2)&&tX<tHEXX_X*3&&tY>yLine2&&skipFP==0) {
																GoldMenu=1; 
																skipFP = 1; 
															}
															if (tX >= (tHEXX_X*3)&&tX<tHEXX_X*4&&tY>yLine2&&skipFP==0) {
																mainMenu=1;
																skipFP = 1; 
															} 

															if (skipFP==0) {

																// With no unit selected, tapping a hex that holds
																// own units selects one. The check compares the
																// press hex with the release hex.
																if (tY<yLine2&&(upXX!=downX||upYY!=downY)) {

																	if (uMap[downX][downY]>0&&eMap[downX][downY]) {
																		T = selectUnitSmart(downX,downY);
																	} else skipFP =1;
																}
															}

														} else {
															if (upXX!=downX||upYY!=downY) if (downX!=uX[zUID]||downY!=uY[zUID]) {

																if (uMap[downX][downY]>0&&eMap[downX][downY]) {
																	T = selectUnitSmart(downX,downY);
																} else skipFP =1;
															}
														}
													} 

													// Only an untouched release reaches the move/attack
													// handler.
													if (skipFP<1) if (1 == event.getAction()) {

														T = FirePressed(upXX,upYY);
													}

													CLICK_IN_PR = false;
												}
											}
										}
									}
								}
							} 

							if (skipInv==false)  invalidate();
							skipInv = false;

							CLICK_IN_PR = false;

						}
					}
				}
			} 

			return true;
		}

		@Override
		public void onWindowFocusChanged( boolean f ) {
			super.onWindowFocusChanged( f );

			if (f) {

				if (Core.gUID.length()>0) {
					wUID = getUIDfromGUID(Core.gUID.trim());

					if (wUID>-1) {
						fMapX = uX[wUID];
						fMapY = uY[wUID];

						T = setZUID(wUID);
						invalidate();
					}

					Core.gUID = "";
				}

				if (forceInv) {
					invalidate();
					forceInv=false;
				}

				if (LoadingGameYes==1) LoadingGameYes = 0;

				T = initHardwareAcceleration();

				if (tICON_Old != Core.SET.oldMap||tICON_BG != Core.SET.backgroundpattern||tICON_SKULL != Core.SET.skulls
						||tICON_SET != Core.SET.setIconSet||tICON_CITY != Core.SET.cityIcon) {
					T = initGraph();
				}
			}
		}
	}
}
