package com.galvozo.americancivilwar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Game extends Activity {

	private boolean T;

	private int zUID;

	private boolean statMenuAvail;

	private int gBattleUID;
	private int gmUID;

	private int wwi;
	private int hhe;

	private int WeaX1;
	private int WeaY1;
	private int WeaX2;
	private int WeaY2;

	private int TurnCount;
	private int prevAiMUID;
	private int prevAiMO;

	private int WeaSize1;
	private int WeaSize2;
	private int StormDist;

	private byte[] CitySize;
	private byte[] CitySupply;
	private byte[] CityCC;
	private String[] CityName;
	private String[] UT_NAME;
	private String[] UT_Abbr;
	private String[] UT_Guide;

	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;

	private boolean PRETURN_IN_PR;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] uHP;
	private byte[] uType;
	private byte[] IsKnown;
	private byte[] uFat;

	private String[] uName;
	private String[] uNote;
	private short[] uBat;

	private short[] uWithUnit;
	private short[][] lMap;
	private byte[][] uMap;

	private boolean[][] eMap;

	private boolean[][] railMap;
	private boolean[][] newMap;
	private boolean[][] xxMap;
	private String aNote;
	private byte[][] gStats;
	private int drawStat;
	private int KLKL;
	private int aiSelUID;
	private int aiMovePhase;

	class Panel extends View implements View.OnKeyListener, View.OnTouchListener {

		private static final int FIRST_STAGE = 0;

		private Runnable handlerTaskMoveAI;

		private Handler handlerMoveAI = new Handler();
		private Handler handlerAutoSelect = new Handler();

		private Paint PP;
		private Rect iBounds;
		private Runnable handlerTaskAutoSelect;
		private String i2SS;
		private String iSS1;
		private String iSS2;
		private String RNN73;
		private int LLL52;
		private int atUC2;
		private int ttUID;
		private int ffSize;
		private int eeUID34;

		private boolean endTurn() {
			PRETURN_IN_PR = true;

			// A pending auto-select is cancelled so it cannot fire during the AI turn.
			handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);
			KLKL = -1;
			prevAiMUID = -1;
			prevAiMO = 0;

			// The previous ownership map is copied into xxMap before the AI moves, and newMap is
			// cleared, so changes made during this turn can be compared against the start state.
			for (int iy = 0; iy < 30; iy++) { 
				for (int ix = 0; ix < 40; ix++) {
					newMap[ix][iy] = false;
					xxMap[ix][iy] = eMap[ix][iy];
				}
			}

			// All 350 unit notes are reset to "-". getLevelNote shows a note only when it is
			// longer than one character, so "-" reads as no note.
			for (int tempTurn = 0; tempTurn < 350; tempTurn++) { uNote[tempTurn] = "-"; }

			// With animation on, AI moves run later through handlerMoveAI after 500 ms, and
			// processPreTurn is not called here. Without animation, every AI move is done
			// synchronously and then the pre-turn runs immediately.
			if (Core.SET.showAiMoveAnim>0) {
				aiSelUID = -1;
				aiMovePhase = FIRST_STAGE;
				handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
				T = handlerMoveAI.postAtTime(handlerTaskMoveAI,
						SystemClock.uptimeMillis()+500);
				return true;
			} else {
				for (int tempTurn = 0; tempTurn < 350; tempTurn++) {
					// Only on-map units of player 2 that can move, still have MP, and have eReact
					// below 3 are moved. aiMoveUnits is called once per remaining MP point, using
					// the MP value read when the loop starts.
					if (uType[tempTurn]>-1 && uX[tempTurn]>-1 && uY[tempTurn]>-1
							&& uX[tempTurn]<40 && uY[tempTurn]<30 && UT_MP[uType[tempTurn]]>0
							&& UT_PID[uType[tempTurn]]==2 && uMP[tempTurn]>0 && UT_eReact[uType[tempTurn]]<3) {
						int tempTurn2 = 0;
						while (tempTurn2 < uMP[tempTurn]) {
							T = aiMoveUnits(tempTurn);
							tempTurn2++;
						}
					}
				}
				T = processPreTurn();
				return true;
			}
		}


		private boolean drawStats(Canvas canvas) {
			PP.setTextSize(fitTextInto("STATISTICS",wwi*90/100,wwi/10-8));

			PP.setColor(Color.argb(255,0,0,0));
			canvas.drawRect(0, 0, wwi, hhe, PP);

			PP.setColor(Color.argb(255,255,255,255));
			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText("STATISTICS", 5, wwi/10, PP);
			PP.setAntiAlias(false);

			int v = wwi/10;

			String statusText3 = "Some meaningless text to present long text";
			int heightA;

			PP.setColor(Color.argb(255,128,128,128));

			PP.setTextSize(fitTextInto(statusText3,wwi*95/100,hhe/28));

			PP.getTextBounds(statusText3, 0, statusText3.length(), iBounds);
			heightA = iBounds.height();

			// top of the graph area, below the title and the five legend lines
			v += heightA*120/100*5 + heightA/2;

			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText("(100)",2, v+heightA+6, PP);
			canvas.drawText("(50)",2, v+(hhe-v)/2, PP);
			canvas.drawText("(0)",2, hhe-heightA*2, PP); 
			canvas.drawText("(Turn:1)",2,hhe-iBounds.height()/2, PP);

			PP.setAntiAlias(false);

			int t1 = 0;
			int t2 = 0;
			int yMargin;

			PP.getTextBounds("(100)",0,"(100)".length(),iBounds);
			yMargin = (int) PP.measureText("(100)"); 
			statusText3 = "(Turn:" + (TurnCount-1) + ")";

			PP.getTextBounds(statusText3,0,statusText3.length(),iBounds);

			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText(statusText3,
					wwi-PP.measureText(statusText3)-wwi/20,
					hhe-iBounds.height()/2, PP);
			PP.setAntiAlias(false);	

			PP.setColor(Color.argb(255,255,255,255));
			canvas.drawLine(0, v, wwi, v, PP);

			// horizontal distance between two turns on the graph
			int s = (getWidth()-yMargin) / (TurnCount-2);

			if (TurnCount>3) {
				for (int cj=0; cj<5; cj++) {
					// In game mode 1 the fifth series (ammo) is skipped entirely, both the legend
					// text and the line.
					if (!(Core.gameMode==1 && cj==4)) { 

						if (cj==0) { statusText3 = "Victory Points (% of VPs)";	PP.setColor(Color.argb(255,225,225,0)); }
						if (cj==1) { statusText3 = "Controlled Area (%)";PP.setColor(Color.argb(255,  0,  0,255)); }
						if (cj==2) { statusText3 = "Army Fitness (%)";PP.setColor(Color.argb(255,  0,225,  0)); }
						if (cj==3) { statusText3 = "Battle Count";PP.setColor(Color.argb(255,255,  0,  0)); }
						if (cj==4) { statusText3 = "Ammo Count";PP.setColor(Color.argb(255,  0,225,225)); }

						PP.setStyle(Paint.Style.FILL);
						PP.setAntiAlias(true);
						canvas.drawText(statusText3,5,
								wwi/10 + heightA*120/100*(cj+1),
								PP);
						PP.setAntiAlias(false);

						// t1/t2 hold the previous point of the line being drawn
						for (int ci=1; ci<FB(TurnCount,1,200); ci++) {
							// The first turn only seeds the previous point. Lines are drawn from
							// the second turn onward, so a series with one point draws nothing.
							if (!(ci==1)) {
								int x2 = yMargin+(ci-1)*s;
								// Each stat is scaled against 110 instead of 100, so a value of
								// 100 lands just under the top of the graph. FB then clamps it to
								// three pixels below the top. For example, 100*(440)/110 = 400 of
								// 440 pixels.
								int y2 = FB((gStats[cj][ci]*(hhe-v-heightA*2))/110,0,
										(hhe-v-heightA*2)-3);
								canvas.drawLine(t1, 
										hhe-t2-heightA*2, 
										x2, 
										hhe-y2-heightA*2, PP);
								t1 = x2;
								t2 = y2;
							} else {
								t1 = yMargin+(ci-1)*s;
								t2 = FB((gStats[cj][ci]*(hhe-v-heightA*2))/110,0,
										(hhe-v-heightA*2)-3);
							}
						}
					}
				}
			}
			// After drawing, drawStat is set to 9999 and the stat menu is disabled, so the screen
			// is not redrawn until these are reset elsewhere.
			drawStat = 9999;
			statMenuAvail = false;
			return true;
		}

		private boolean fireNoUnitSelectedClickedEnemyUnit(int gx, int gy) {
			LLL52 = 0;
			aNote = "";
			// Units on the square are fetched by 1-based position. LLL52 still counts up when a
			// slot yields no unit, which shifts the alternation between iSS1 and iSS2.
			atUC2 = countUnitsAt(gx,gy,1);
			for (int iv = 0; iv < atUC2; iv++) {
				ttUID = isUnitAtNro(gx,gy,iv+1,1);
				if (ttUID>-1) {
					if (UT_eReact[uType[ttUID]]>2 && UT_eReact[uType[ttUID]]<800
							&& UT_Guide[uType[ttUID]].length()>3) {
						aNote = UT_NAME[uType[ttUID]] + ": " + UT_Guide[uType[ttUID]];
					}
					if (UT_eReact[uType[ttUID]]>=800 && UT_eReact[uType[ttUID]]<900) {
						if (getClickGuide(ttUID).length()>3) {
							aNote = UT_NAME[uType[ttUID]] + ": " + getClickGuide(ttUID);
						}
						if (UT_Guide[uType[ttUID]].length()>3) {
							aNote = UT_NAME[uType[ttUID]] + ": " + UT_Guide[uType[ttUID]];
						}
					}
					// unit names are split alternately between the two halves of the note
					if (LLL52%2==0) {
						if (LLL52<2) { iSS1 = getSUCF(ttUID); }
						else { iSS1 = getSUCF(ttUID) + ", " + iSS1; }
					} else {
						if (LLL52<2) { iSS2 = getSUCF(ttUID); }
						else { iSS2 = getSUCF(ttUID) + ", " + iSS2; }
					}
				}
				LLL52++;
			}
			// When any unit name was collected, the guide text built above is overwritten by the
			// name list. The guide shows only for squares with no visible names. This reads iSS1
			// and iSS2 as left over from earlier calls unless they were set here.
			if (iSS1.length()>0) {
				aNote = iSS1 + " " + iSS2.toString();
			}
			aNote = aNote + getUnderLying(gx,gy);
			return true;
		}

		private boolean firePressedLandMove(int gx, int gy) {
			eeUID34 = 0;
			if (zUID>-1) {
				if (uMP[zUID]>0) {
					// A unit with no HP may not enter a square whose eMap side differs from its
					// own player's side.
					if (uHP[zUID]<1 && eMap[gx][gy]!=int2boo(UT_PID[uType[zUID]])) {
						if (UT_STR[uType[zUID]]<1) { aNote = "This unit cannot move to enemy area"; }
						else { aNote = "Too few HPs to move into enemy territory"; }
					} else if (countUnitsAt(gx,gy,0)>0) {
						eeUID34 = isUnitAt(gx,gy);
						if (UT_PID[uType[eeUID34]]==UT_PID[uType[zUID]]) {
							T = MoveTo("",zUID,gx,gy,"",0,0,false);
						} else if (uHP[zUID]==1) {
							aNote = "Too few HPs to attack enemy unit";
						} else {
							// For player 1 crossing a river, when the setting equals 9, a
							// confirmation dialog is shown. False is returned so the caller knows
							// the action is pending. The battle units are kept in gmUID and
							// gBattleUID.
							if (isRiver(gx,gy,uX[zUID],uY[zUID]) && UT_PID[uType[zUID]]==1
									&& Core.SET.riverCrossingYesNo==9) {
								gmUID = zUID;
								gBattleUID = eeUID34;
								T = showYesNoDialog("CROSS RIVER?",
										"Are you sure you want to cross the river?\n\n\nThis dialog can be disabled from the settings.",
										9);
								return false;
							}
							// Outside game mode 1, an attack needs ammo support near the
							// attacker's own square.
							if (!hasAmmoSupport(uX[zUID],uY[zUID]) && Core.gameMode!=1) {
								aNote = "No ammo nearby!";
							} else {
								T = BattleUnits(zUID,eeUID34);
							}
						}
					} else {
						T = MoveTo("",zUID,gx,gy,"",0,0,false);
					}
				} else {
					aNote = "Unit out of moves";
				}
			}
			return true;
		}

		private boolean firePressedLandMoveNoMoves(int gx, int gy) {
			if (zUID>-1) {
				if (eMap[gx][gy]==int2boo(UT_PID[uType[zUID]]) && uMap[gx][gy]>0) {
					T = selectUnitSmart(gx,gy);
					aNote = "";
				} else if (DistanceTo(uX[zUID],uY[zUID],gx,gy)>1) {
					T = initZUID();
					T = autoSelectNextUnitIfNeeded();
					aNote = "";
				} else if (UT_MP[uType[zUID]]>0) {
					aNote = "Out of moves";
				} else {
					aNote = uName[zUID] + " cannot be moved";
				}
			}
			return true;
		}

		private boolean firePressedLandMoveTooFar(int gx, int gy) {
			if (eMap[gx][gy]==int2boo(UT_PID[uType[zUID]]) && uMap[gx][gy]>0) {
				T = selectUnitSmart(gx,gy);
				aNote = "";
			} else if (DistanceTo(uX[zUID],uY[zUID],gx,gy)>2) {
				T = initZUID();
				T = autoSelectNextUnitIfNeeded();
				aNote = "";
			} else {
				aNote = "Cannot move";
			}
			return true;
		}

		/**
		 * This starts at size 56 and shrinks until the text fits both limits. The step is larger
		 * at big sizes (4 above 41, 2 above 20, then 1), and it gives up below 9. The result may
		 * still overflow at that floor.
		 */
		private int fitTextInto(String textToFit, int xValueMax, int yValueMax) {
			ffSize = 56;
			PP.setTextSize(ffSize);
			PP.getTextBounds(textToFit, 0, textToFit.length(), iBounds);

			// iBounds is refreshed on each pass because the loop condition reads it after every
			// size change.
			while ((iBounds.height()>yValueMax || PP.measureText(textToFit)>xValueMax)) {
				if (ffSize<9) return ffSize;
				ffSize--;
				if (ffSize>20) ffSize--;
				if (ffSize>41) ffSize = ffSize - 2;
				PP.setTextSize(ffSize);
				PP.getTextBounds(textToFit, 0, textToFit.length(), iBounds);
			}
			return ffSize;
		}



		private String getUnderLying(int gx, int gy) { 
			i2SS="";

			if (gx>-1 && gy>-1) {
				if (lMap[gx][gy]==98) i2SS += " (forest)"; 
				if (lMap[gx][gy]==99) i2SS += " (mountain)";
				// The storm test is strict. A square exactly StormDist+size away is outside the
				// storm.
				if (DistanceTo(gx,gy,WeaX1, WeaY1)<StormDist+WeaSize1
						||
						DistanceTo(gx,gy,WeaX2, WeaY2)<StormDist+WeaSize2) i2SS += " (storm)"; 
				if (railMap[gx][gy]) i2SS += " (railway)";
				// lMap values above 99 encode cities, with the city index equal to the value minus
				// 100. Values 98 and 99 are forest and mountain.
				if (lMap[gx][gy]>99) i2SS += " (" + CityName[lMap[gx][gy]-100] + getCitySuppliesStr(lMap[gx][gy]-100) + getCityCaptureCountStr(lMap[gx][gy]-100) + ", " + CitySize[lMap[gx][gy]-100] + " VP" + getSS(CitySize[lMap[gx][gy]-100]) + ")";
			}
			return i2SS;
		}
		private String getCitySuppliesStr(int cityIndex) { return CitySupply[cityIndex]>0 ? ", Supplies " + getSupEmp(CitySupply[cityIndex])  : ""; }
		private String getCityCaptureCountStr(int cityIndex) { return CityCC[cityIndex]>0 ? ", Captured " + CityCC[cityIndex] + " time" + getSS(CityCC[cityIndex]) : ""; }
		private String getHasHave(int i) {
			String s = "";
			// Counts from -1 to 1 take the singular "has".
			if (i<=1 && i>=-1) s = "has"; else s = "have";
			return s;
		}

		private String getShortSkillList(int fUnit) {
			String sskList = "";
			for (int iv = 0; iv < 350; iv++) { 
				if (uWithUnit[iv] == fUnit) {
					// Skill types have eReact 900–912. They are listed only when skillsOnOff is 0
					// or less, while every other attached type is always listed.
					if (!(UT_eReact[uType[iv]]<900 || UT_eReact[uType[iv]]>912 || Core.SET.skillsOnOff>0)) {
					} else { sskList += " (" + UT_Abbr[uType[iv]] + ")"; }
				}
			}
			return sskList;
		}

		private String getLevelStats(int fUnit) {
			String sList = "";
			if (UT_eReact[uType[fUnit]]<3) {
				sList = sList + "\n\nHP: " + uHP[fUnit] + "/" + UT_HP[uType[fUnit]];
				sList = sList + "\nMP: " + uMP[fUnit] + "/" + UT_MP[uType[fUnit]];
				sList = sList + "\nFatigue: " + FB(uFat[fUnit],0,100) + "%";
				sList = sList + "\nBattles: " + removeThousands(uBat[fUnit]);
			} else { if (uType[fUnit]==0 || uType[fUnit]==42 || uType[fUnit]==5 || uType[fUnit]==6) {
				sList = sList + "\n\nMP: " + uMP[fUnit] + "/" + UT_MP[uType[fUnit]];
			} }
			return sList;
		}

		private String getLevelNote(int fUnit) {
			String sNote = "";
			if (fUnit>-1) if (uNote[fUnit].length()>1) sNote = "\n\n" + uNote[fUnit];
			return sNote;
		}

		private String getLevelList(int fUnit) {
			String sList = "";
			if (fUnit>-1) {
				if (UT_eReact[uType[fUnit]]<3) {
					for (int iv = 0; iv < 350; iv++) { 
						if (uWithUnit[iv] == fUnit) {
							if (!(UT_eReact[uType[iv]]<900 || UT_eReact[uType[iv]]>912 || Core.SET.skillsOnOff>0)) {
							} else { sList = "# " + uName[iv] + " (" + UT_Abbr[uType[iv]] + ") " + UT_Guide[uType[iv]] + "\n" + sList; }
						}
					}
					if (sList.length()>3) { sList = "\n\nSPECIAL SKILLS AND RESOURCES:\n\n" + sList; } else sList = "\n\nThis unit has no resources or special skills (which are gained through experience).";
					return sList;
				}
			}
			return sList;
		}

		private String getRN(int fUnit) { 

			RNN73 = "";
			RNN73 = UT_NAME[uType[fUnit]];
			if (UT_Abbr[uType[fUnit]].length()>0) { RNN73 += " (" + UT_Abbr[uType[fUnit]] + ")"; } 
			return RNN73;
		}

		/**
		 * Names are revealed when IsKnown is above 1 or for non-combat types (eReact above 2).
		 */
		private String getSUCF(int fUnit) { return (IsKnown[fUnit]>1 || UT_eReact[uType[fUnit]]>2)
				? uName[fUnit].replace("Union","") : "Unknown unit"; }
		private String getSupEmp(int sEmp) { String s = "";
		if (sEmp==1) s="CONF"; if (sEmp==2) s="UNION"; return s; }

		private int getUIDfromGUID(String guid) {
			for (int iv = 0; iv < 350; iv++) {
				// Dead or off-map units (negative type or x) are ignored, and the first name match
				// wins.
				if (uType[iv]>-1 && uX[iv]>-1 && String.valueOf(uName[iv]).trim().equals(guid)) {
					return iv;
				}
			}
			return -1;
		}

	}

}
