package com.galvozo.americancivilwar;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Game extends Activity {

	private boolean T;
	private int   iKK47;
	private int   kkVal;
	private int   lostCC26;
	private int   prevMapX,prevMapY;
	private int   uuLevels;
	private boolean LOADING_IN_PR;
	private boolean PRETURN_IN_PR;
	private boolean needSaving;
	private boolean forceInv;
	private boolean isFullScreenMap;
	private boolean CLICK_IN_PR;
	private String aNote;
	private int   afterPRX;
	private int   afterPRY;
	private int   maxUIDPER;
	private int   GameOver;
	private int   fMapX;
	private int   fMapY;
	private int   gameDrawCC;
	private int   TurnYY;
	private int   TurnMM;
	private int   TurnDD;
	private int   TurnCount;
	private int   uButtonRole3;
	private int   hlAREA;
	private int   hlVP;
	private int   turnDrawCC;
	private int   prevHEXX;
	private int   resMenu;
	private int   RES_SEL_ID;
	private int   mainMenu;
	private int   loopResFrom;
	private int   StormDist,WeaX1,WeaY1,WeaX2,WeaY2,WeaSize1,WeaSize2,WeaDirX1,WeaDirY1,WeaDirX2,WeaDirY2;

	private int gGold;
	private int goldCID;

	private int    intelCityTargetUID;
	private int    intelCityTargetCID;

	private int ScienceIntel;
	private int ScienceShip;
	private int ScienceLoco;
	private int ScienceBDMech;
	private int ScienceBDMed;
	private int ScienceBDComm;
	private int ScienceInfMP;
	private int ScienceFatigue;
	private int ScienceAmmoMP;

	private String hlCID;
	private String hlSCATTER;
	private String hlRES;
	private String hlENC;
	private String hlREST;
	private String hlPREVIOUS;
	private String hlREI;
	private String hlBAD;
	private String hlSKILL;

	private int   eSlavesTC;
	private int   eFoodRiotTC;
	private int   eInvasionTC;
	private int skillCounter;  // Skill levels granted during the current turn

	private int   LoadingGameYes;

	private long playTimeSaved;
	private long playTimeNOW;

	private byte gStats[][];

	private byte CityPID[];
	private byte CityCC[];

	private byte  UT_PID[];
	private byte  UT_STR[];
	private byte  UT_MP[];
	private int UT_UTC[];
	private int UT_KilledC[];
	private int UT_SiegedC[];
	private int UT_eReact[];
	private int UT_VAL1[];
	private int UT_VAL2[];

	private byte   uX[];
	private byte   uY[];
	private byte   uMP[];
	private byte   uEnc[];
	private byte   uHP[];
	private byte   uType[];
	private byte   uMyCID[];
	private short  uBat[];
	private short  uHealed[];
	private String uName[];
	private String uNote[];
	private byte   IsKnown[];
	private byte   uFat[];
	private short  uWithUnit[];
	private short  uExpr[];
	private short  uAch[];

	private short fromMap[][];
	private short tMap[][];
	private short kMap[][];
	private byte uMap[][];
	private boolean eMap[][];
	private boolean sMap[][];
	private boolean railMap[][];
	private boolean newMap[][];
	private boolean xxMap[][];

	private Filec FIL;

	/**
	 * Runs the processing done before a new turn begins.
	 * @return always true
	 */
	private boolean processPreTurn() {

	    	int j,i,h;

	    	PRETURN_IN_PR = true;

	    	turnDrawCC=0;
	    	skillCounter=0;

	    	h=fMapX;
	    	j=fMapY;

	    	// The pre-turn flag is already set here, so this call only resets the UI state and
	    	// writes no file. The real save comes at the end of the turn.
	    	T=saveGame();

	    	// Create new map reveal here
	    	for (int y=0; y<30; y++) {
	    		// A hex is marked newly revealed when xxMap holds it but eMap does not, before the
	    		// pre-turn steps change eMap.
	    		for (int x=0; x<40; x++) {
	    					if (!eMap[x][y] && xxMap[x][y]) {
	    						newMap[x][y] = true;
	    					}
	    		}
	    	}

				afterPRX = -1;
				afterPRY = -1;


			// The end conditions are checked only while no result has been set. In the full
			// release a loss (2) is checked after victory (1), so it wins when both hold.
			if (GameOver<1) {

				// Victory & Lose conditions
				if (Core.isFullRelease()) {
					if (CountVP(2)<1 || TurnYY==1866) {
						GameOver = 1;
					}
					if (CountVP(1)<1) {
						GameOver = 2;
					}
				} else {
					if (TurnCount>19) {
						GameOver = 1;
					}
				}
				if (GameOver==2) {
					T = showGameOverDialogLost(CountVP(1));
				}
				if (GameOver==1) {
					T = showGameOverDialogVictory(CountVP(1));
				}

			}

			if (GameOver==0) {

	    	T = preTurnWalkMap();
			T = preturnEMAP();
			T = preturnSMAP();


			T = PreTurnUnits(1,0);
			T = PreTurnUnits(2,0);
			T = PreTurnItems();
			T = preturnStats();
			T = UpdateDateTimeTurns();
			T = balanceUnits();
			T = PreTurnCities();
			T = processResourceOwners(true);
			T = processGold();
			T = preturnBreakdowns();

			T = preturnWeather();

			// If no pre-turn step chose a map position, the view returns to where it was before
			// the turn.
			if (afterPRX==-1) {
				afterPRX = h;
				afterPRY = j;
			}

			fMapX = afterPRX;
			fMapY = afterPRY;


			aNote = "PRETURN DONE!    Turn "+TurnCount+" begins";

			T = preturnScience();
			T = preturnArrows();
			T = preturnRailroad(false);
			T = preturnNewItems();
			T = preturnNegativeMPs();
			T = preturnMergeUnits();

			// maxUIDPER keeps the highest countUIDPercent value seen at any turn start.
			if (countUIDPercent()>maxUIDPER) {
				maxUIDPER = countUIDPercent();
			}

			needSaving = true;


			// This runs after the new territory has been computed. Units of types 6, 0, 5 and 42
			// standing on hexes where eMap is false are removed, each with a message added to the
			// front of hlBAD.
			for (i=0; i<350; i++) {

				// Gold transports sometimes gain a move point
				if (uType[i]==42) {
					if (getR(2)==0) {
						uMP[i]+=1;
					}
				}

				// Units left on hexes not held by the Confederacy are seized or destroyed
				if (uType[i]==6 || uType[i]==0 || uType[i]==5 || uType[i]==42) {
					if ((uX[i]>-1) && (uY[i]>-1)) {
						if (!eMap[uX[i]][uY[i]]) {
							if (uType[i]==42) {
								hlBAD = "# Gold transport seized by the Union troops " + inOrNear (uX[i], uY[i]) + ".\n"
										+ hlBAD;
							}
							if (uType[i]==6) {
								hlBAD = "# "+uName[i]+" seized by the Union troops " + inOrNear (uX[i], uY[i]) + ".\n"
										+ hlBAD;
							}
							if (uType[i]==0 || uType[i]==5) {
								hlBAD = "# "+uName[i]+" destroyed by the Union troops " + inOrNear (uX[i], uY[i]) + ".\n"
										+ hlBAD;
							}
							T = killUnit(i, 0, false);
						}
					}
				}
			}

			T = preturnFront();
			T = generateWarStatus ();

			T = showDialog(("WAR STATUS    (Turn:"+TurnCount+",  Gold:"+gGold+")"
					+"\n"+hlPREVIOUS+
					"\n"+getQuote()).replace("\n-", "\n") + "\n");



			T = saveGame();

		}

			forceInv=true;
			CLICK_IN_PR=false;
			PRETURN_IN_PR=false;

			return true;
	}

	private boolean processResourceOwners (boolean doStrings) {
    		int unitIdx;

    		for (unitIdx=0; unitIdx<350; unitIdx++) {
    			if ((uType[unitIdx]==41) || (uType[unitIdx]==44) || (uType[unitIdx]==45)) {
    				// A message is written only when ownership has changed since it was last
    				// stored in uAch. uAch is updated either way, so a capture is reported only
    				// once.
    				if (int2boo(uAch[unitIdx])!=eMap[uX[unitIdx]][uY[unitIdx]]) {
    					if (doStrings) {
	    					if (eMap[uX[unitIdx]][uY[unitIdx]]==true) {
	    						hlRES = "# Confederacy captured "+uName[unitIdx]+" " + inOrNear (uX[unitIdx], uY[unitIdx]) + ".\n"
	    								+ hlRES;
	    					} else {
	    						hlRES = "# Union captured "+uName[unitIdx]+" " + inOrNear (uX[unitIdx], uY[unitIdx]) + ".\n"
	    							+ hlRES;
	    					}
    					}
    				}

    				uAch[unitIdx] = (short) boo2int(eMap[uX[unitIdx]][uY[unitIdx]]);
    	    	}
    		}
    		return true;
	}


    private boolean processUnitLevels(int unitIdx) {
    		uuLevels = 0;


		if (unitIdx>-1) {
			// At most two skill levels are granted per turn, counted by skillCounter, which
			// processPreTurn resets. Healed units pass the random check 2 times in 3, others 1
			// time in 4.
			if (skillCounter<2) {
			if ((getR(3)<2 && uHealed[unitIdx]>0) || (getR(4)==0 && uHealed[unitIdx]<1)) {

			if ((uType[unitIdx]>-1) && (uX[unitIdx]>-1) && (uY[unitIdx]>-1)) {
			if (UT_eReact[uType[unitIdx]]<3) {

			if (UT_MP[uType[unitIdx]]>0) {
			if (countUIDPercent()<77) {

			uuLevels = countLevels(unitIdx) + 1;
			// Experience is divided by the unit type's strength plus its move points, and the
			// threshold grows with the square of the next level. For example, a unit at level 1
			// (uuLevels 2) with STR+MP of 10 needs uExpr above 240.
			if (uExpr[unitIdx]/(UT_STR[uType[unitIdx]] + UT_MP[uType[unitIdx]])>uuLevels*uuLevels*6) {
				skillCounter++;
				// One of eleven skills is picked at random. If the unit already has it, nothing is
				// granted, but the per-turn counter is still used up.
				switch(getR(11)){
				case 0:
				if (!hasLevel(unitIdx, 900, 0)) {
					T = addLevel(unitIdx, 24, true);
				}
				break;
				case 1:
				if (!hasLevel(unitIdx, 901, 0)) {
					T = addLevel(unitIdx, 25, true);
				}
				break;
				case 2:
				if (!hasLevel(unitIdx, 904, 0)) {
					T = addLevel(unitIdx, 28, true);
				}
				break;
				case 3:
				if (!hasLevel(unitIdx, 905, 0)) {
					T = addLevel(unitIdx, 29, true);
				}
				break;

				case 4:
					if (!hasLevel(unitIdx, 906, 0)) {
						T = addLevel(unitIdx, 30, true);
					}
				break;
				case 5:
					if (!hasLevel(unitIdx, 907, 0)) {
						T = addLevel(unitIdx, 31, true);
					}
				break;
				case 6:
				if (!hasLevel(unitIdx, 908, 0)) {
					T = addLevel(unitIdx, 32, true);
				}
				break;
				case 7:
				if (!hasLevel(unitIdx, 909, 0)) {
					T = addLevel(unitIdx, 33, true);
				}
				break;
				case 8:
				if (!hasLevel(unitIdx, 910, 0)) {
					T = addLevel(unitIdx, 35, true);
				}
				break;
				case 9:
				if (!hasLevel(unitIdx, 911, 0)) {
					T = addLevel(unitIdx, 36, true);
				}
				break;
				case 10:
				if (!hasLevel(unitIdx, 912, 0)) {
					T = addLevel(unitIdx, 37, true);
				}
				break;


				}
			}

			}}}}}}}

    		return true;
	}


    private boolean processUnitsItemsOnDeath (int unitFrom, int cc23) {
    		int i;
    		if ((unitFrom>-1) && (uType[unitFrom]>-1)) {
    			for (i=0; i<350; i++) {
    				// Every unit attached to the dying unit is killed with it.
    				if (uWithUnit[i]==unitFrom) {
    					T = killUnit(i, 11, true);
    				}
    			}
	    		return true;
    		} else {
        		return true;
        	}
	}


    private boolean reactToItemsAt (int hexX, int hexY, int unitReacted, int charge22, int unitDoing) {
    		int ii;

    			lostCC26 = 0;

    					for (ii = 0; ii<350; ii++) {
    						if (uType[ii]>-1) {
        						if (uX[ii]==hexX) {
        							if (uY[ii]==hexY) {
        								if (ii!=unitReacted) {
        									// lostCC26 keeps the last value computed when several
        									// items react on one hex.
        									if (UT_eReact[uType[ii]]>2) {

    											// Only reaction codes 4, 20 and 44 act, and only
    											// against a unit of the other side. The reacting
    											// item is removed after the random check whether or
    											// not that check succeeded.
    											switch(UT_eReact[uType[ii]]) {
    												case 4:
    												case 20:
    												case 44:

    										if (UT_PID[uType[ii]]!=UT_PID[uType[unitReacted]]) {

    										// Values 1 to 9 are a flat number of move points lost.
    										// Values 10 to 999 are a percentage of the type's move
    										// points; for example, MP 8 with value 50 gives 4.
    										if (UT_VAL1[uType[ii]]>0) {
    										if (UT_VAL1[uType[ii]]<10) {
    													lostCC26 = UT_VAL1[uType[ii]];
    										}}

    								// Val*MP/100
    										if (UT_VAL1[uType[ii]]>9) {
    										if (UT_VAL1[uType[ii]]<1000) {
    													lostCC26 = ((UT_MP[uType[unitReacted]]*UT_VAL1[uType[ii]])/100);
    										}}


    										if (UT_VAL2[uType[ii]]>getR(100)) {
    												uMP[unitReacted] -= lostCC26;
    												uNote[unitReacted] = "-"+lostCC26+" MP"+getSS(lostCC26)+" ("+uName[ii]+")";
    										}

    												T = killUnit(ii, 5, false);

    										}

    												break;

    											}

    										}
    										}
    									}
    								}
    							}
    						}

    		return true;
	}


    private boolean regenerateUnitMap () {
    		int x,y,i;

    		for (x=0; x<40; x++) {
        		for (y=0; y<30; y++) {
        			// This recounts how many live units stand on each hex. Units off the map or
        			// outside 40x30 are skipped.
        			uMap[x][y] = 0;
        		}
    		}

    		for (i=0; i<350; i++) {
    		if ((uType[i]>-1) && (uX[i]>-1) && (uY[i]>-1)) {
    			if ((uX[i]<40) && (uY[i]<30)) {
    		uMap[uX[i]][uY[i]]+=1;
    		}}}

    		return true;
	}


    private boolean relieveUnit (int unitID, boolean till100) {
    		uFat[unitID] = (byte) (uFat[unitID]/2);
			// This can take move points below zero; preturnNegativeMPs handles negative values at
			// turn start.
			uMP[unitID] -= UT_MP[uType[unitID]];
			if (till100) {
				aNote = "Relieve: Unit used "+(int) UT_MP[uType[unitID]]+" MP"+getSS(UT_MP[uType[unitID]])+" to halve fatigue";
				uNote[unitID] = "Relieve: -"+(int) UT_MP[uType[unitID]]+" MP"+getSS(UT_MP[uType[unitID]])+" to halve fatigue";
			} else {
				uNote[unitID] = "Fatigue 100%: -"+(int) UT_MP[uType[unitID]]+" MP"+getSS(UT_MP[uType[unitID]])+" halving it";
			}
    					return true;
	}

    private boolean removeEntrenched (int unitIDwith) {
    		int i;

    			for (i=0; i<350; i++) {
    			if (uType[i]==50) {
    			if (uWithUnit[i]==unitIDwith) {
    				T = killUnit(i, 0, false);
    						aNote = "Abandoned entrenchment";
    			}}}
    					return true;
	}

    private int removeThousands(int k) {
    		iKK47 = k;
    		// Repeated subtraction gives k modulo 1000 for k of 0 or more. Negative input is
    		// returned unchanged.
    		while (iKK47>=1000) {
    			iKK47 -= 1000;
    		}
    		return iKK47;
	}

    private int removeUntilLessThan10(int k) {
    		kkVal = k;
    	    int e;

    	    // Each digit pass subtracts at most six times and uses a strict ">" test, so exact
    	    // multiples such as 10 stay unchanged. Large values are only partly reduced; for
    	    // example, 987 becomes 27, not a single digit.
    	    for (e=0; e<6; e++)
    	    if ((kkVal)>1000000) {
    		kkVal -= 1000000;
    	    }
    	    for (e=0; e<6; e++)
    	    if ((kkVal)>100000) {
    		kkVal -= 100000;
    	    }
    	    for (e=0; e<6; e++)
    	    if ((kkVal)>10000) {
    		kkVal -= 10000;
    	    }

    	    for (e=0; e<6; e++)
    	    if ((kkVal)>1000) {
    		kkVal -= 1000;
    	    }
    	    for (e=0; e<6; e++)
    	    if ((kkVal)>100) {
    		kkVal -= 100;
    	    }

    	    for (e=0; e<6; e++)
    	    if ((kkVal)>10) {
    		kkVal -= 10;
    	    }

    		return kkVal;
	}



    private boolean reprocessGameModeThingies() {
    		// destroy useless units
    		int i;
    		// Only game mode 1 removes unit types 42, 41 and 6; other modes keep them.
    		if (Core.gameMode==1) {
	    		for (i=0; i<350; i++) {
	    			if (
	    				(uType[i]==42) ||
	    				(uType[i]==41) ||
	    				(uType[i]==6)
	    				) {
	    					T = killUnit(i, 0, true);
	    			}
	    		}
	    		return true;
    		} else {
    			return true;
    		}
	}

    private boolean resetUnit(int unitID) {
    	uX[unitID] = -1;
        uY[unitID] = -1;
        uHP[unitID] = -1;
        uEnc[unitID] = 0;
        uMP[unitID] = 0;
   		uType[unitID] = -1;
        uName[unitID] = "-";
        uNote[unitID] = "-";
        // uMyCID is set to -1 and then to 0 below, so a reset unit always ends with 0.
        uMyCID[unitID] = -1;
        uFat[unitID] = 0;
   		uExpr[unitID] = 0;
   		uBat[unitID] = 0;
        IsKnown[unitID] = 0;
        uHealed[unitID] = 0;
        uMyCID[unitID] = 0;
        // -9999 is the "attached to no unit", so processUnitsItemsOnDeath never matches a reset
        // slot.
        uWithUnit[unitID] = (short) (-9999);
        uAch[unitID] = -1;
        return true;
	}

    private boolean saveGame () {

    	    OutputStreamWriter outputStreamWriter = null;

    	    	int    d,a,i,x,y;

    	    	resMenu = 0;

    	    	// Units that the current game mode has no use for are removed before saving,
    	    	// whenever any unit of type 6 exists.
    	    	if (countUT(-1,6)>0) {
    	    		T = reprocessGameModeThingies();
    	    	}


    	    	RES_SEL_ID = -1;

    		mainMenu = 0;
    		loopResFrom = 0;
    		uButtonRole3 = 0;

    	    	// This restores the view that was in use before the full-screen map was opened, so
    	    	// the saved map position is the normal one.
    	    	if (isFullScreenMap) {
    	    		Core.HEXX = prevHEXX;
    	    		fMapX = prevMapX;
    	    		fMapY = prevMapY;
    	    	}

    	    	// A save is written only when something changed, and never during loading or while
    	    	// the pre-turn pass is running. This is why processPreTurn's calls to saveGame
    	    	// write nothing themselves; they only reset the menu and map-view state.
    	    	if ((needSaving) && (LoadingGameYes==0) && (!PRETURN_IN_PR) && (!LOADING_IN_PR)) {



    	    	    // Play time is counted in whole minutes since playTimeNOW was last reset, and
    	    	    // the remainder is dropped. For example, 150000 ms adds 2 minutes, and the
    	    	    // leftover 30 seconds are lost because playTimeNOW is reset after the write.
    	    	    a = (int) ((SystemClock.uptimeMillis()-playTimeNOW)/60000);
    		    	playTimeSaved+=a;

    	    	    try {

    		        StringBuffer buff = new StringBuffer("");
    				// The save is one pipe-separated record whose fields must be read back in
    				// exactly this order. Adding, removing or reordering any append shifts every
    				// field after it.
    				buff.append("1006|");
    				buff.append(
    							         TurnYY+"|"+
    							         TurnMM+"|"+
    							         TurnDD+"|"+
    							         TurnCount+"|"+
    							         Core.diffLevel+"|"+
    							         Core.gameMode+"|"+
    										gGold	+"|"
    													);

    				buff.append(
    							        fMapX+"|"+
    							        fMapY+"|"+
    							        playTimeSaved+"|"+
    							        StormDist+"|"+
    							        WeaX1+"|"+
    							        WeaY1+"|"+
    							        WeaX2+"|"+
    							        WeaY2+"|"
    							);
    				buff.append(
    							        WeaSize1+"|"+
    							        WeaSize2+"|"+
    							        WeaDirX1+"|"+
    							        WeaDirY1+"|"+
    							        WeaDirX2+"|"+
    							        WeaDirY2+"|"+
    							        goldCID+"|"+
    							        gameDrawCC+"|"
    							);
    				buff.append(
    						        intelCityTargetUID+"|"+
    						        intelCityTargetCID+"|"+
    													eSlavesTC+"|"+
    													eFoodRiotTC+"|"+
    													eInvasionTC+"|"
    							);
    				buff.append(
    						        ScienceIntel+"|"+
    						        ScienceShip+"|"+
    						        ScienceLoco+"|"+
    						        ScienceBDMech+"|"+
    						        ScienceBDMed+"|"+
    						        ScienceBDComm+"|"+
    						        ScienceInfMP+"|"+
    						        ScienceFatigue+"|"+
    						        ScienceAmmoMP+"|"
    							);

    		    	buff.append("1|");

    			    // Cities are written from index 1, so index 0 is not part of the save.
    			    for (i=1;i<60;i++) {
    			    	    	buff.append(CityCC[i]+"|");
    			    	    	buff.append(CityPID[i]+"|");
    	    			}

    			    for (i=0;i<70;i++) {
    			    	    	buff.append(UT_UTC[i]+"|");
    			    	    	buff.append(UT_KilledC[i]+"|");
    			    	    	buff.append(UT_SiegedC[i]+"|");
    		    	}

    			    for (x=0; x<350; x++) {
    				    	buff.append(uX[x]+"|");
       		    	    	buff.append(uY[x]+"|");
   				    	    buff.append(uMP[x]+"|");
   				    	    buff.append(uEnc[x]+"|");
   				    	    buff.append(uHP[x]+"|");
       		    	    	buff.append(uType[x]+"|");
       		    	    	buff.append(uMyCID[x]+"|");
   				    	    buff.append(uBat[x]+"|");
   				    	    buff.append(uHealed[x]+"|");
   				    	    buff.append(IsKnown[x]+"|");
   				    	    buff.append(uFat[x]+"|");
   				    	    buff.append(uWithUnit[x]+"|");
   				    	    buff.append(uExpr[x]+"|");
   				    	    buff.append(uAch[x]+"|");
	    			}


    			    for (x=0; x<40; x++) {
    				   for (y=0; y<30; y++) {
    					   buff.append(boo2int(eMap[x][y])+"|");
    					   buff.append(boo2int(sMap[x][y])+"|");
    					   buff.append(kMap[x][y]+"|");
    					   buff.append(tMap[x][y]+"|");
    					   buff.append(fromMap[x][y]+"|");
    					   buff.append(boo2int(newMap[x][y])+"|");
    					   buff.append(boo2int(railMap[x][y])+"|");
    					   }

    			    }

    			    for (x=0; x<350; x++) {
    				    	buff.append(uName[x]+"|"+uNote[x]+"|");
    			    }

    		        // Newlines in the history strings are stored as "{}" so that every field stays
    		        // on one line. Any "|" inside a name, note or history string is written as is
    		        // and would split that field in two.
    		        buff.append(hlCID.replace("\n", "{}")+"|");
    		        buff.append(hlRES.replace("\n", "{}")+"|");
    		        buff.append(hlSCATTER.replace("\n", "{}")+"|");
    		        buff.append(hlENC.replace("\n", "{}")+"|");
    		        buff.append(hlREST.replace("\n", "{}")+"|");

    		        buff.append(hlAREA+"|");
    		        buff.append(hlPREVIOUS.replace("\n", "{}")+"|");
    		        buff.append(hlVP+"|");
    		        buff.append(hlREI.replace("\n", "{}")+"|");
    		        buff.append(hlBAD.replace("\n", "{}")+"|");
    		        buff.append(hlSKILL.replace("\n", "{}")+"|");
    		        for (i=0;i<5;i++) {
    		          	      // The stats columns start at 1, so gStats[i][0] is never saved.
    		          	      for (d=1;d<200;d++) {
    		          		    	 buff.append(gStats[i][d]+"|");
    		          	      }
    		        }
    		        buff.append(maxUIDPER+"|"+turnDrawCC+"|");

    		        buff.append("1|");
    		        buff.append("1|");
    		        buff.append("1|");
    		        buff.append("1|");
    		        buff.append("1|");
    		        buff.append("1|");

    				// Keep the previous save as a backup before writing the new one
    				T = FIL.renameFile(this, "savegame.txt", "savegame01_02.txt");

    				outputStreamWriter = new OutputStreamWriter(openFileOutput("savegame.txt", Context.MODE_PRIVATE));
    				outputStreamWriter.write(buff.toString());
    				outputStreamWriter.flush();

    	    	    } catch (IOException e) {
    	    	    	// A failed write leaves the game running without this save
    	    	    } finally {
    	    	    	try {
    	    	    		if (outputStreamWriter != null) {
    	    	    			outputStreamWriter.flush();
    	    	    			outputStreamWriter.close();
    	    	    		}
    	    	    	} catch (IOException e) { }
    	    	    }

        	    // These are reset only when a save was attempted, including one whose write
        	    // failed, so the next save counts play time from here.
        	    needSaving = false;
        	    playTimeNOW = SystemClock.uptimeMillis();
       	    	}

    			return true;
	}

  }
