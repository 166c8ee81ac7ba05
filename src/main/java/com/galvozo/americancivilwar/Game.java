package com.galvozo.americancivilwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Vibrator;
import java.util.Random;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.content.Context;
import java.io.OutputStreamWriter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.annotation.SuppressLint;
import android.os.Build;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Main game activity: holds the whole game state in parallel arrays indexed by unit id (0..349)
 * and map arrays indexed [x][y] with x in 0..39 and y in 0..29.
 */
public class Game extends Activity {

	private final int MILITIA = 2;
	private final int UNION = 3;
	private final int CONF = 4;
	private final int FORT_UNION = 1;
	private final int CONF_FORT = 48;
	private final int CONF_DUGOUT = 10;
	private final int SLAVES = 11;
	private final int RIOTERS = 12;
	private final int UNION_CAV = 13;
	private final int UNION_MARINES = 14;
	private final int UNION_COLORED = 8;
	private final int GUERILLA = 18;
	private final int INF2CAV = 27;
	private final int PEP = 19;
	private final int BUILD = 9;
	private final int LE_AT = 24;
	private final int LE_DE = 25;
	private final int LE_MU = 28;
	private final int LE_MP = 29;
	private final int LE_SU = 30;
	private final int LE_HP = 31;
	private final int LE_DA = 32;
	private final int LE_FO = 33;
	private final int LE_SD = 35;
	private final int LE_BR = 36;
	private final int LE_DC = 37;
	private final int RESOURCE_INCHP_CAV = 44;
	private final int RESOURCE_INCHP_INF = 45;
	private final int CONF_CAV = 49;
	private final int LOCOMOTIVE = 0;
	private final int SHIP = 5;
	private final int AMMO = 6;
	private final int ARMORY = 41;
	private final int GOLD = 42;
	private final int BUILD_RAIL = 17;
	private final int ENTRENCH = 50;
	private final int FIRST_AID = 23;
	private final int PONTOONS = 40;
	private final int CALL_FOR_SUPPORT = 47;
	private final int MAP_MOUNTAIN = 99;
	private final int MAP_FOREST = 98;

	private String intelReportPrefix = "INTELLIGENCE REPORT: ";

	private final int MAX_CITIES = 60;

	private int lostMovePoints;

	private final int MAX_UNITS = 350;

	private final int MAX_EMPIRES = 3;
	private final int MAX_NUD = 10;
	private final int MAX_UT = 70;

	private int areaBalance;

	private final int EMP_CONF = 1;
	private final int EMP_UNION = 2;

	private int eAreaPercent = 0;
	private int nroMatchCount = 0;

	private int eSlavesTC = 0;
	private int eFoodRiotTC = 0;
	private int eInvasionTC = 0;

	private final int MMX = 40; // map size
	private final int MMY = 30; // map size

	private int unitDistNow = 999;
	private int unitDistLow = 999;
	private int nearestUnitID = -1;
	private int lowestSelPriority = 999;

	private int kkVal;

	private int atUID;
	private int cityDistNow = 999;
	private int cityDistLow = 999;
	private int nearestCityID = -1;
	private int cityQualifies = 0;

	private final int STAT_VP = 0;
	private final int STAT_AREA = 1;
	private final int STAT_ARMY_STR = 2;
	private final int STAT_BATTLE_C = 3;
	private final int STAT_AMMO_C = 4;
	private final int MAX_STATS = 200;
	private final int MAX_STATS_META = 5;
	// statystyki gry
	private byte gStats[][] = new byte[MAX_STATS_META][MAX_STATS];

	private boolean LOADING_IN_PR = false;

	private final int DIST_REST = 2;
	private final int MAX_AMMO_SUPPLY_RANGE = 3;
	private final int MAX_AMMO = 4;

	// graphics bitmaps
	private Bitmap MyGr[] = new Bitmap[40 + 1];

	private boolean PRETURN_IN_PR = false;

	private boolean needSaving = false;
	private boolean BattleVIC = false;
	private boolean skipUpTouch = false;

	private boolean forceInv = false;
	private boolean skipInv = false;

	private boolean INIT_GAME_IN_PR = false;

	// map fills the screen
	private boolean isFullScreenMap = false;

	private boolean statMenuAvail = false;

	private boolean gameOverInProcess = false;

	private boolean skipAutoUnSelect = false;
	private boolean backOnce = false;

	private boolean askForDiffLevel = false;

	private boolean modeCheckDone = false;

	private int tHEXX_X;
	private int tHEXX_Y;

	private boolean CLICK_IN_PR = false;

	private Vibrator myVib;

	private boolean skipRiverYesNo = false;

	private int buttonBarY;

	private String bResSTR = "VICTORY!";
	private String aNote = "";
	private String msgBAT = "";
	private String romanDigits = "";

	private String capSTR = "";
	private int afterPRX = 10;
	private int afterPRY = 15;

	private int downX = -1;
	private int downY = -1;
	private int downPixX = -1;
	private int downPixY = -1;
	private long downTimer = 0;

	private long playTimeSaved = 0;
	private long playTimeNOW = 0;
	private long prevTimer = 0;

	// attacker UID to draw
	private int bDrawAttUID = -1;
	// defender UID to draw
	private int bDrawDefUID = -1;

	private int maxUIDPER = 0;

	private int GameOver = 0;
	// Variables shared between the drawing panel and other parts of the game
	// view offset X
	private int fMapX = 4;
	// view offset Y
	private int fMapY = 13;
	// map offset X
	private int ToMapX = 5;
	// map offset Y
	private int ToMapY = 5;

	private int drawStat = 0;

	private int gameDrawCC = 0;

	private int tICON_BG = 0;

	private int tICON_SET;
	/**
	 * Copies of the Core.SET display choices, taken when the bitmaps are decoded.
	 */
	//TEMP PREF
	private int tICON_CITY;

	private int tapX = -1;
	private int tapY = -1;

	private String hlCID = "-";

	//log of destroyed and scattered units
	private String hlSCATTER = "-";
	private String hlRES = "-";
	private String hlPREVIOUS = "-";

	private String hlENC = "-";

	private String hlREST = "-";

	private String hlREI = "-";

	private String hlBAD = "-";

	private String hlSKILL = "-";

	private int TurnYY = 1861; // Jul 1 1861
	//month of the year, 1-12
	private int TurnMM = 7;
	private int TurnDD = 1;
	//how many turns are played
	private int TurnCount = 1;

	private int uButtonRole3 = 0;

	private int hlAREA = 0;
	private int hlVP = 0;

	private int turnDrawCC = 0;

	// Skill levels granted during the current turn
	private int skillCounter = 0;

	// screen height
	private int viewHeight = -1;
	private int prevHEXX = 144;

	// selected unit
	private int zUID = -1;
	private int zUID2 = -1;

	private int fogRange = 1;

	private int resMenu = 0;
	private int showResUpperY = 0;
	private int RES_SEL_ID = -1;

	private int GoldMenu = 0;
	private int goldCID = -1;

	//goldrush
	private int gGold = 0;

	private int intelCityTargetUID = -1;
	private int intelCityTargetCID = -1;

	private int ScienceIntel = 0;
	private int ScienceShip = 0;
	private int ScienceLoco = 0;
	private int ScienceBDMech = 0;
	private int ScienceBDMed = 0;
	private int ScienceBDComm = 0;
	private int ScienceInfMP = 0;
	private int ScienceFatigue = 0;
	private int ScienceAmmoMP = 0;

	private int prevCargoUID = -1;

	private int enemyHexPercent = 0;
	private int rangeLandHexes = 0;

	private boolean CityorigHuman[] = new boolean[MAX_CITIES];

	private int mainMenu = 0;
	private int loopResFrom = 0;
	private int okUIDCC = 0;

	private Random RandomUtil = new Random(System.currentTimeMillis());
	private Filec FIL = new Filec();

	private File_username fUSERNAME = new File_username();

	// storm distance
	private int StormDist = 3;

	// weather 1 X
	private int WeaX1 = 13;
	// weather 1 Y
	private int WeaY1 = 15;

	// weather 2 X
	private int WeaX2 = 26;
	// weather 2 Y
	private int WeaY2 = 15;

	// weather 1 size
	private int WeaSize1 = 0;
	// weather 2 size
	private int WeaSize2 = 0;

	private int WeaDirX1 = 0;
	private int WeaDirY1 = 0;

	private int WeaDirX2 = 0;
	private int WeaDirY2 = 0;

	private int LoadingGameYes = 0;

	private int tICON_Old = -1;

	private int tICON_SKULL = -1;

	private int nroMatchUID = -1;
	private int walkPower = 1;

	private int iDist73;

	private int[] attSupportBlockers = new int[MAX_NUD];
	private int[] attackerHelpers = new int[MAX_NUD];
	private int[] NuD3 = new int[MAX_NUD];

	private String E_NAME[] = new String[MAX_EMPIRES];
	// unit type player ID
	private byte UT_PID[] = new byte[MAX_UT];
	// unit type strength
	private byte UT_STR[] = new byte[MAX_UT];
	// unit type icon
	private byte UT_ICON[] = new byte[MAX_UT];
	// information about unit types, their name and properties
	private String UT_NAME[] = new String[MAX_UT];

	private byte CityX[] = new byte[MAX_CITIES];
	private byte CityY[] = new byte[MAX_CITIES];
	private byte CityPID[] = new byte[MAX_CITIES];
	private byte CitySize[] = new byte[MAX_CITIES];
	private String CityName[] = new String[MAX_CITIES];
	private byte CitySupply[] = new byte[MAX_CITIES];
	private byte CityCC[] = new byte[MAX_CITIES];

	// unit X
	private byte uX[] = new byte[MAX_UNITS];
	// unit Y
	private byte uY[] = new byte[MAX_UNITS];
	//move points
	// unit move points
	private byte uMP[] = new byte[MAX_UNITS];
	// encircled flag
	private byte uEnc[] = new byte[MAX_UNITS];
	//hitpoints
	// unit hit points
	private byte uHP[] = new byte[MAX_UNITS];
	//index in the UT_ arrays
	// unit type
	private byte uType[] = new byte[MAX_UNITS];
	// city ID
	private byte uMyCID[] = new byte[MAX_UNITS];
	private short uBat[] = new short[MAX_UNITS];
	// healed flag
	private short uHealed[] = new short[MAX_UNITS];

	private int gmUID;
	private int gToX;
	private int gToY;
	private String gMoveReason = "";

	private int gIsEscape;
	private int gIsTransMove;

	private String gPreSTR = "";

	//arrow map
	private short fromMap[][] = new short[MMX][MMY];

	// rzeki i bonusy na polach mapy
	private short rMap[][] = new short[MMX][MMY];
	// land map
	private short lMap[][] = new short[MMX][MMY];

	private short tMap[][] = new short[MMX][MMY];

	private short kMap[][] = new short[MMX][MMY];

	// unit map
	private byte uMap[][] = new byte[MMX][MMY];

	private byte tempMap[][] = new byte[MMX][MMY];

	private byte frontDistMap[][] = new byte[MMX][MMY];

	//MAPS
	// enemy map
	private boolean eMap[][] = new boolean[MMX][MMY];
	// scouted
	private boolean sMap[][] = new boolean[MMX][MMY];

	private boolean railMap[][] = new boolean[MMX][MMY];

	//MAPS
	private boolean newMap[][] = new boolean[MMX][MMY];

	private boolean prevEMap[][] = new boolean[MMX][MMY];

	//unit name
	private String uName[] = new String[MAX_UNITS];
	// note
	private String uNote[] = new String[MAX_UNITS];
	// known level
	private byte IsKnown[] = new byte[MAX_UNITS];
	//fatigue
	// fatigue level
	private byte uFat[] = new byte[MAX_UNITS];
	// unit each unit is attached to
	private short uWithUnit[] = new short[MAX_UNITS];
	// unit experience
	private short uExpr[] = new short[MAX_UNITS];

	// achievement
	private short uAch[] = new short[MAX_UNITS];
	// skill CC flag
	private boolean uSkillCC[] = new boolean[MAX_UNITS];

	private String gSETTINGS = " can be disabled from settings.";

	// unit type abbreviations
	private String UT_Abbr[] = new String[MAX_UT];
	private String UT_Guide[] = new String[MAX_UT];
	private String UT_INFO[] = new String[MAX_UT];

	// unit type hit points
	private byte UT_HP[] = new byte[MAX_UT];
	// unit type move points
	private byte UT_MP[] = new byte[MAX_UT];
	private int UT_UTC[] = new int[MAX_UT];
	private int UT_KilledC[] = new int[MAX_UT];
	private int UT_SiegedC[] = new int[MAX_UT];

	// -1 by default
	// unit type eReaction
	private int UT_eReact[] = new int[MAX_UT];

	private int UT_VAL1[] = new int[MAX_UT];
	// unit type VAL2
	private int UT_VAL2[] = new int[MAX_UT];
	private int UT_VAL3[] = new int[MAX_UT];

	private byte UT_NotifyInWarStatus[] = new byte[MAX_UT];

	private int UT_eMapRollsOver[] = new int[MAX_UT];
	private int UT_CanBeCarried[] = new int[MAX_UT];

	private int aiLastDoneUID = -1;

	private int aiSelUID = -1;
	private int aiMovePhase = 0;

	private int aiUnitWasVisForceInv = 0;

	private int yesDialogType;
	private int yesDialogReturn;

	private int terrainCost;
	private int riverCost;
	private int stormMPLoss;

	private int aiMoveSecCounter = 0;

	private int prevAiMUID = -1;
	private int prevAiMO = 0;

	private int uuLevels;

	private int prevMapX;
	private int prevMapY;

	private int unmovedCounter;
	private int CCaT62;
	private int romanRemainder;
	// to store and ignore return values where necessary
	// result of last drawing call
	private boolean T;
	private int ammoTotal;
	private int c99;
	private int eHeCC;
	private int euCC45;
	private int fUID93;
	private int gBattleUID;
	private int belowThousand;
	private int lCC37;
	private int cityMaxRange;
	private int sCC4;
	private int selNroAt;
	private int usedSlotPercent;
	private int uCC64;
	private int unitsAtCC;
	// screen width
	private int viewWidth;

	// values and symbols for roman numerals
	private int[] numbers = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private String[] letters = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	// Moves an AI unit onto a neighbouring hex, attacks a unit standing there, or sends it back to a city.
	private boolean AiMoveOrBattle(int unitId, int toX, int toY, int depth) {
		if (unitId > -1 && toX > -1 && toY > -1 && toX < 40 && toY < 30 && depth < 19) {
			// Acts directly only when the target is a land hex (lMap above 0) and adjacent
			// (distance below 2); otherwise the unit just steps towards it through moveTowards.
			if (lMap[toX][toY] > 0 && DistanceTo(toX, toY, uX[unitId], uY[unitId]) < 2) {
				// The target is enemy ground when the unit's side flag differs from eMap there; an
				// occupied enemy hex means a fight, not a move.
				if (int2boo(UT_PID[uType[unitId]]) != eMap[toX][toY] && countUnitsAt(toX, toY, 0) >= 1) {
					// A unit with under 2 HP does not attack and heads back to its own city
					// instead.
					if (uHP[unitId] < 2) {
						T = GoForOwnCity(unitId, depth + 1);
					} else {
						// isUnitAt may find no unit even though countUnitsAt counted one; a -1
						// result means no battle is started.
						int defenderId = isUnitAt(toX, toY);
						if (defenderId > -1) {
							T = BattleUnits(unitId, defenderId);
						}
					}
				} else if (uHP[unitId] < 1 && int2boo(UT_PID[uType[unitId]]) != eMap[toX][toY]) {
					T = GoForOwnCity(unitId, depth + 1);
				} else {
					T = MoveTo("", unitId, toX, toY, "", 0, 0, false);
				}
			} else {
				T = moveTowards(unitId, toX, toY, depth + 1);
			}
		}
		return true;
	}

	// Scores the enemy hexes within range of an AI unit and moves or attacks towards the best one.
	private boolean AiUnitAntiWalking(int unitId, int range, int depth) {
		int bestX = -1;
		int bestY = -1;
		int bestScore = randomBelow(3) + 5;
		// riverPenalty is set for each candidate: an adjacent hex across a river loses 10 percent.
		int riverPenalty = 0;
		boolean moved = false;
		if (depth < 19) {
			int ownBalance = getBalanceArea(uX[unitId], uY[unitId], 1);
			for (int x = uX[unitId] - range; x < uX[unitId] + range + 1; x++) {
				for (int y = uY[unitId] - range; y < uY[unitId] + range + 1; y++) {
					// Only enemy-side land hexes inside the map count; the bounds check is needed
					// because the scan box can reach past the edges.
					if (y > -1 && x > -1 && y < 30 && x < 40 && eMap[x][y] != int2boo(UT_PID[uType[unitId]])
							&& lMap[x][y] > 0) {
						int unitsThere = countUnitsAt(x, y, 0);
						// A hex qualifies when its tMap value is above 7, passes a random
						// threshold of 7 to 13, or is empty with a value above 1 to 3.
						if (tMap[x][y] > 7 || tMap[x][y] > randomBelow(7) + 7
								|| unitsThere < 1 && tMap[x][y] > randomBelow(3) + 1) {
							int dist = DistanceTo(x, y, uX[unitId], uY[unitId]);
							// The square scan box holds hexes whose DistanceTo is greater than
							// range; these are dropped here.
							if (dist < range + 1) {
								int targetBalance = getBalanceArea(x, y, 1);
								riverPenalty = 0;
								if (dist == 1 && isRiver(x, y, uX[unitId], uY[unitId])) {
									riverPenalty = 1;
								}
								// Enemy pressure is squared below, so it grows fast. When lMap is
								// above 99 it drops by 10 to 19 and can go negative; the square keeps
								// its sign, so a negative pressure counts for the hex.
								int enemyPressure = CountEMapSetEnemy(x, y, 2, 1) / 16;
								if (lMap[x][y] > 99) {
									enemyPressure = enemyPressure - 10 - randomBelow(10);
								}
								// Example: tMap 12, two units there, pressure 1, balance gain 3
								// gives 12 - 4 - 1 + 3 = 10; with the river penalty 10*90/100 = 9.
								int score = tMap[x][y] - unitsThere * unitsThere - enemyPressure * Math.abs(enemyPressure)
										+ (targetBalance - ownBalance);
								if (riverPenalty > 0) {
									score = score * 90 / 100;
								}
								// A higher score wins; a tie replaces the earlier hex on a coin
								// flip.
								if (score > bestScore || score == bestScore && randomBelow(2) == 0) {
									bestScore = score;
									bestX = x;
									bestY = y;
								}
							}
						}
					}
				}
			}
			// bestX and bestY stay -1 unless a hex passed the threshold, so this only runs after a
			// real pick.
			if (bestScore > 0 && bestX > -1 && bestY > -1) {
				if (DistanceTo(uX[unitId], uY[unitId], bestX, bestY) < 2) {
					// The chosen adjacent hex's tMap value is cleared, so later AI scans do not
					// pick the same target again.
					tMap[bestX][bestY] = 0;
					T = AiMoveOrBattle(unitId, bestX, bestY, depth + 1);
					// An adjacent target counts as handled whether the move or battle worked or
					// not.
					return true;
				}
				T = moveTowards(unitId, bestX, bestY, depth + 1);
				moved = true;
			}
			// Returns true only after moveTowards for a distant target, or after the adjacent case
			// above; false means no target was chosen.
			return moved;
		}
		return moved;
	}

	// Finds an enemy unit next to the given unit that can cancel its battle support; returns -1 if none.
	// With allowAt 0 the hex at skipX/skipY is skipped first, then the search is repeated without skipping.
	private int BattleSupportNullified(int unitId, int excludeId, int skipX, int skipY, int allowAt) {
		int foundId = -1;
		for (int y = uY[unitId] - 2; y < uY[unitId] + 3; y++) {
			for (int x = uX[unitId] - 2; x < uX[unitId] + 3; x++) {
				if (x > -1 && y > -1 && x < 40 && y < 30 && countUnitsAt(x, y, 0) > 0
						&& DistanceTo(x, y, uX[unitId], uY[unitId]) < 2) {
					// Checks every unit slot; the first match stops further matches because
					// foundId is no longer -1.
					for (int otherId = 0; otherId < 350; otherId++) {
						if (foundId == -1 && otherId != excludeId
								&& (allowAt == 1 || allowAt == 0 && (skipX != x || skipY != y)) && otherId != unitId
								&& otherId != excludeId && uX[otherId] == x && uY[otherId] == y && uType[otherId] > -1
								&& uHP[otherId] > 0 && UT_MP[uType[otherId]] > 0 && uEnc[otherId] < 1
								&& UT_eReact[uType[otherId]] < 3 && UT_PID[uType[otherId]] != UT_PID[uType[unitId]]) {
							foundId = otherId;
						}
					}
				}
			}
		}
		// The second pass with allowAt 1 runs at most once, so the recursion always ends.
		return allowAt == 0 && foundId == -1 ? BattleSupportNullified(unitId, excludeId, skipX, skipY, 1) : foundId;
	}

	// Resolves a battle between an attacking and a defending unit, including supports,
	// losses, retreats and the result message.
	private boolean BattleUnits(int gAttUID, int gDefUID) {
		int internalEncircleModifier2 = 0;
		int attAttachedBonus = 0;
		int internalTerrainModifier = 0;
		int internalAssisting = 0;
		int defenderSupport = 0;
		int defSupportCount = 0;
		int enemyWithdrew = 0;
		int defenderCrushed = 0;
		int immobileBonus = 0;
		int blockedCount = 0;
		int internalAssistingCount = 0;
		boolean alwaysStartVLost = false;
		int internalRes[] = new int[4];
		// internalRes [0] => # Attacker support
		// internalRes [1] => # Defender support
		// internalRes [2] => # Support-Blocks
		// internalRes [3] => # Lost units due to battle
		
		if (gAttUID<0||gDefUID<0||uType[gAttUID]<0||uType[gDefUID]<0||UT_STR[uType[gAttUID]]<=0||UT_STR[uType[gDefUID]]<=0) return true;
		// Returns true on every path, so callers cannot tell a skipped battle from a fought one by
		// the result.
		if (UT_eReact [uType [gAttUID]]>2 || UT_eReact [uType [gDefUID]]>2) return true;
		
		needSaving=true;
		msgBAT="";
		
		// Set battle-UIDs
		bDrawAttUID = gAttUID;
		bDrawDefUID = gDefUID;

		// attSupportBlockers holds blockers of attacker support, attackerHelpers attacker supporters and their blockers,
		// NuD3 defender supporters; all are reset to -1 here and again at the end so no stale IDs
		// leak between battles.
		for (int internalF = 0; internalF < 10; internalF++) {
			attSupportBlockers[internalF] = -1;
			attackerHelpers[internalF] = -1;
			NuD3[internalF] = -1;
		}
		
		IsKnown [gAttUID] = 2;
		IsKnown [gDefUID] = 2;
		
		sMap [uX [gAttUID]][uY [gAttUID]] = true;
		sMap [uX [gDefUID]][uY [gDefUID]] = true;

		byte defX = uX [gDefUID];
		byte defY = uY [gDefUID];
		// Tiles with lMap of 100 or more count the battle on the attacker's tile instead of the
		// defender's.
		if (lMap [defX][defY] < 100)
			kMap [defX][defY] += 1;
		else
			kMap [uX [gAttUID]][uY [gAttUID]] += 1;

		// A real battle is fought when the defender has strength left, is immobile, or at least 90
		// of CountEMapSetEnemy's result surrounds it; otherwise it withdraws or is pushed back
		// without combat.
		if (uHP [gDefUID]!=0||UT_MP [uType [gDefUID]]<=0||CountEMapSetEnemy (defX,defY,UT_PID[uType [gDefUID]],1)>=90) {
			if (Core.SET.vibrateIs==1) myVib.vibrate(uHP[gAttUID]*uHP [gDefUID]*UT_STR[uType [gAttUID]]*UT_STR[uType [gDefUID]]*2+1);
			if (Core.SET.vibrateIs==2) {
				if (UT_PID [uType [gAttUID]]==1) myVib.vibrate(clamp (uHP [gAttUID],1,9)*220);
				else myVib.vibrate(clamp (uHP [gDefUID],1,9)*220);
			}
			
			// River between the units: defender bonus
			if (isRiver(defX,defY,uX [gAttUID],uY [gAttUID])) {
				internalTerrainModifier=0+randomBelow (5);
				msgBAT="Defender: river bonus.\n\n"+msgBAT;
			}
			
			int attackStrength=uHP [gAttUID]+UT_STR[uType [gAttUID]];
			int defenseStrength=uHP [gDefUID]+UT_STR[uType [gDefUID]];
			
			// Bonuses of units attached to the attacker
			for (int internalA=0;internalA<350;internalA++) {
				if (uWithUnit [internalA]==gAttUID) {
					boolean attachmentApplies=false;
					if (UT_eReact [uType [internalA]]==7 && (uType[gDefUID]==UT_VAL2 [uType [internalA]] || UT_VAL2 [uType [internalA]]==-1
							|| uType[gDefUID]==UT_VAL3 [uType [internalA]] || UT_VAL3 [uType [internalA]]==-1))
						attachmentApplies=true;
					
					if (attachmentApplies||UT_eReact [uType [internalA]]==900||(UT_eReact [uType [internalA]]==909 && UT_MP[uType[gDefUID]]<1)) 
						attAttachedBonus+=UT_VAL1 [uType [internalA]];
				}
			}
			// Bonuses of units attached to the defender
			for (int internalY=0;internalY<350;internalY++) {
				if (uWithUnit [internalY]==gDefUID){
					boolean attachmentApplies=false;
					if (UT_eReact [uType [internalY]]==7 && (uType[gAttUID]==UT_VAL2 [uType [internalY]] || UT_VAL2 [uType [internalY]]==-1
							|| uType[gAttUID]==UT_VAL3 [uType [internalY]] || UT_VAL3 [uType [internalY]]==-1))
						attachmentApplies=true;

					if (attachmentApplies || UT_eReact [uType [internalY]]==901 || (UT_eReact [uType [internalY]]==909 && UT_MP [uType [gAttUID]]<1)) 
						internalTerrainModifier+=UT_VAL1 [uType [internalY]];
				}
			}
			
			// Attacker support from units next to the defender
			for (int internalQ= uY [gDefUID]-3;internalQ<uY [gDefUID]+4;internalQ++) {
				for (int internalW= uX [gDefUID]-3;internalW<uX [gDefUID]+4;internalW++) {
					// The 7x7 scan is cut to tiles inside the 40x30 map and within distance 1 of
					// the defender.
					if (internalW>-1&&internalQ>-1&&internalW<40&&internalQ<30&&countUnitsAt(internalW,internalQ,0)>0&&DistanceTo(internalW,internalQ,uX [gDefUID],uY [gDefUID])<2) {
						for (int internalE=0;internalE<350;internalE++) {
							if (internalE!=gAttUID&&internalE!=gDefUID&&uX[internalE]==internalW&&uY[internalE]==internalQ&&uType[internalE]>-1
									&&UT_eReact [uType[internalE]]<3&&UT_MP[uType[internalE]]>0&&uHP[internalE]>0&&uEnc[internalE]<1
									&&UT_PID[uType[internalE]]==UT_PID[uType[gAttUID]]) {
								int internalNoStopOp=BattleSupportNullified(internalE,gDefUID,defX,defY,0);
								// A blocker already recorded in attSupportBlockers cannot block a second
								// supporter, so each enemy blocks at most one support.
								if (internalNoStopOp>-1&&attSupportBlockers[0]!=internalNoStopOp&&attSupportBlockers[1]!=internalNoStopOp&&attSupportBlockers[2]!=internalNoStopOp&&attSupportBlockers[3]!=internalNoStopOp&&attSupportBlockers[4]!=internalNoStopOp&&attSupportBlockers[5]!=internalNoStopOp&&attSupportBlockers[6]!=internalNoStopOp&&attSupportBlockers[7]!=internalNoStopOp&&attSupportBlockers[8]!=internalNoStopOp&&attSupportBlockers[9]!=internalNoStopOp) {
									// Support-Block: Attacker can´t use the support
									if (blockedCount<10) {
										attSupportBlockers[blockedCount]=internalNoStopOp;
									}
									// clamp keeps the counter within 0..9, so after ten entries later
									// writes overwrite slot 9 rather than overflowing the 10-slot
									// arrays.
									blockedCount=clamp (blockedCount+1,0,9);
									if (internalAssistingCount<10) {
										attackerHelpers[internalAssistingCount]=internalE;
									}
									internalAssistingCount=clamp (internalAssistingCount+1,0,9);
									IsKnown[internalE]=2;
									IsKnown[internalNoStopOp]=2;
									msgBAT="Support by "+uName[internalE]+" blocked by "+uName[internalNoStopOp]+".\n"+msgBAT;
									
									internalRes[2]=internalRes[2]+1;
								}
								else {
									// Unlike the guarded writes, this index is unchecked, but it
									// is safe because clamp keeps internalAssistingCount at most 9.
									attackerHelpers[internalAssistingCount]=internalE;
									internalAssistingCount=clamp (internalAssistingCount+1,0,9);
									IsKnown[internalE]=2;
									internalAssisting=internalAssisting+(uHP[internalE]+UT_STR[uType[internalE]])/4;
									msgBAT="Attacker supported by: "+uName[internalE]+".\n"+msgBAT;

									internalRes [0] = internalRes [0] + 1;
									
									// Each supporter adds half its strength to attackStrength plus
									// a 0..1 roll, and a quarter to internalAssisting; e.g. uHP 6
									// and STR 4 give +5 and +2.
									attackStrength=(uHP[internalE]+UT_STR[uType[internalE]])/2+attackStrength+randomBelow (2);
								}
							}
						}
					}
				}
			}

			defSupportCount=0;

			// Defender support from units next to the attacker
			for (int internalQ= uY [gAttUID]-3;internalQ<uY [gAttUID]+4;internalQ++) {
				for (int internalW= uX [gAttUID]-3;internalW<uX [gAttUID]+4;internalW++) {
					if (internalW>-1&&internalQ>-1&&internalW<40&&internalQ<30&&countUnitsAt(internalW,internalQ,0)>0&&DistanceTo(internalW,internalQ,uX [gAttUID],uY [gAttUID])<2) {
						for (int internalE=0;internalE<350;internalE++) {
							// Units already used as blockers of attacker support are excluded from
							// supporting the defender.
							if (internalE!=gAttUID&&internalE!=gDefUID&&internalE!=attSupportBlockers[0]&&internalE!=attSupportBlockers[1]&&internalE!=attSupportBlockers[2]&&internalE!=attSupportBlockers[3]&&internalE!=attSupportBlockers[4]&&internalE!=attSupportBlockers[5]&&internalE!=attSupportBlockers[6]&&internalE!=attSupportBlockers[7]&&internalE!=attSupportBlockers[8]&&internalE!=attSupportBlockers[9]
									&&uX[internalE]==internalW&&uY[internalE]==internalQ&&uType[internalE]>-1
									&&UT_eReact [uType[internalE]]<3&&UT_MP[uType[internalE]]>0&&uHP[internalE]>0&&uEnc[internalE]<1
									&&UT_PID [uType[internalE]]!=UT_PID [uType[gAttUID]]) {
								int internalNoStopOp=BattleSupportNullified(internalE,gAttUID,uX [gAttUID],uY [gAttUID],0);
								// A blocker already among the attacker's supporters in attackerHelpers cannot
								// also block defender support.
								if (internalNoStopOp!=-1&&internalNoStopOp!=attackerHelpers[0]&&internalNoStopOp!=attackerHelpers[1]&&internalNoStopOp!=attackerHelpers[2]&&internalNoStopOp!=attackerHelpers[3]&&internalNoStopOp!=attackerHelpers[4]&&internalNoStopOp!=attackerHelpers[5]&&internalNoStopOp!=attackerHelpers[6]&&internalNoStopOp!=attackerHelpers[7]&&internalNoStopOp!=attackerHelpers[8]&&internalNoStopOp!=attackerHelpers[9]) {
									// Support-Block: Defender can´t use the support
									if (internalAssistingCount<10)
										attackerHelpers[internalAssistingCount]=internalNoStopOp;
									
									internalAssistingCount=clamp (internalAssistingCount+1,0,9);
									
									IsKnown[internalE]=2;
									IsKnown[internalNoStopOp]=2;
									msgBAT="Support by "+uName[internalE]+" blocked by "+uName[internalNoStopOp]+".\n"+msgBAT;
									
									internalRes[2]=internalRes[2]+1;
								}
								else {
									if (defSupportCount<10) {
										NuD3[defSupportCount]=internalE;
									}
									defSupportCount=clamp (defSupportCount+1,0,9);

									IsKnown[internalE]=2;
									defenderSupport=defenderSupport+(uHP[internalE]+UT_STR[uType[internalE]])/4;
									msgBAT="Defender supported by: "+uName[internalE]+".\n"+msgBAT;
									
									internalRes [1] = internalRes [1] + 1;
									
									defenseStrength=(uHP[internalE]+UT_STR[uType[internalE]])/2+defenseStrength+randomBelow (2);
								}
							}
						}
					}
				}
			}
			
			// Strength scales with remaining health ratio: STR 4, uHP 5 of UT_HP 10 gives 4*2*5/10
			// = 4 before bonuses; the opponent's encirclement (x3) and fatigue (/30) count in this
			// side's favour.
			int attackValue=UT_STR[uType [gAttUID]]*2*uHP[gAttUID]/UT_HP[uType [gAttUID]]+attAttachedBonus+internalAssisting+uEnc [gDefUID]*3+uFat [gDefUID]/30+randomBelow (11);
			int defenseValue=UT_STR[uType [gDefUID]]*2*uHP[gDefUID]/UT_HP[uType [gDefUID]]+internalTerrainModifier+defenderSupport+uEnc [gAttUID]*3+uFat [gAttUID]/30+randomBelow (11);
			
			// Side 1 gains one point per 40 turns, capped at 5.
			if (UT_PID [uType [gAttUID]]==1) attackValue+=clamp (TurnCount/40,0,5);
			if (UT_PID [uType [gDefUID]]==1) defenseValue+=clamp (TurnCount/40,0,5);
			
			int balance=clamp (getBalance (2,4,1),80,120);
			int attackScore;
			int defenseScore;

			if (UT_PID [uType [gAttUID]]==1) {
				// Difficulty and balance scale the two sides in opposite directions; balance is
				// clamped to 80..120, so diffLevel 100 and balance 100 leave values unchanged.
				attackScore=Core.diffLevel*attackValue*100/100/balance;
				defenseScore=defenseValue*100*balance/Core.diffLevel/100;
			} 
			else {
				attackScore=attackValue*100*balance/Core.diffLevel/100;
				defenseScore=Core.diffLevel*defenseValue*100/100/balance;
			}

			if (uHP[gAttUID]<1) attackScore=0;
			if (uHP[gDefUID]<1) defenseScore=0;

			// internalIsEscape is the score margin; a defender with level 922 gets an extra 2..6
			// on its side.
			int internalIsEscape=attackScore-(hasLevel (gDefUID,922,1) ? defenseScore+2+randomBelow (5) : defenseScore);

			if (CountEMapSetEnemy(defX,defY,UT_PID [uType [gDefUID]],1)>80) internalEncircleModifier2=2;
			// Set after the encirclement test, so an immobile defender always ends at 1 even if
			// surrounded.
			if (UT_MP[uType [gDefUID]]<1) internalEncircleModifier2=1;

			// Automatic defeat: forces internalIsEscape to 1 and alwaysStartVLost so the defender
			// is made to withdraw below regardless of the rolls.
			if ((uHP [gDefUID]==0&&internalEncircleModifier2==0)
					||(UT_STR[uType [gAttUID]]*uHP[gAttUID]>UT_STR[uType [gDefUID]]*uHP[gDefUID]*(randomBelow (7)+2)&&randomBelow (4)==0
					&&uHP [gDefUID]<UT_HP [uType [gDefUID]]&&countUnitsAt (uX [gDefUID],uY [gDefUID],0)<2
					&&lMap [uX[gDefUID]][uY[gDefUID]]<100&&internalEncircleModifier2==0)) {
				alwaysStartVLost=true;
				internalIsEscape=1;
				
				if (UT_PID[uType [gAttUID]]==1) {
					bResSTR="CONFEDERATE VICTORY!";
					BattleVIC=true;
				} else {
					bResSTR="BATTLE LOST!";
					BattleVIC=false;
				}
			}
			else {
				// Default:
				bResSTR="BATTLE LOST!";
				BattleVIC=false;
				
				if (internalIsEscape>0) {
					if (UT_PID[uType [gAttUID]]==1) {
						bResSTR="CONFEDERATE VICTORY!";
						BattleVIC=true;
						if (Core.SET.vibrateIs==3) myVib.vibrate(400);
					} else if (Core.SET.vibrateIs==3) myVib.vibrate(1400);
					if (UT_MP[uType [gDefUID]]<1) immobileBonus=randomBelow (9)+6;
					// A narrow margin relative to the rolls gives a plain defeat; larger margins
					// crush the defender, costing at least one more point.
					if (internalIsEscape<=randomBelow (6)+8+immobileBonus && randomBelow (4)+attackStrength<=defenseStrength*4+immobileBonus) {
						// Defender is defeated
						if (!hasLevel (gDefUID,912,1)) uHP [gDefUID]-=1;
						if (hasLevel (gAttUID,908,1) && Core.SET.skillsOnOff>0) uHP [gDefUID]-=1;
						// Extra loss for encircled defenders
						if (uEnc [gDefUID]>0&&uHP [gDefUID]>0&&randomBelow (5)<2) uHP [gDefUID]-=1;
						msgBAT=uName [gAttUID]+" defeats "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					} else {
						// Defender is crushed
						uHP [gDefUID]-=1;
						if (!hasLevel (gDefUID,912,1)) uHP [gDefUID]-=1;
						if (uEnc [gDefUID]>0&&uHP [gDefUID]>0&&randomBelow (5)<2&&UT_PID [uType [gDefUID]]==2) uHP [gDefUID]-=1;
						
						// Crushed defenders that dropped below zero may be held at 0 instead of
						// dying, if the tile has other units or enemy area around them is low.
						if (countUnitsAt (defX,defY,0)>1&&uHP[gDefUID]<0&&uEnc[gDefUID]<1&&UT_MP [uType[gDefUID]]>0&&randomBelow (2)==0) uHP[gDefUID]=0;
						if (uEnc[gDefUID]<1&&uHP[gDefUID]<0&&UT_MP [uType[gDefUID]]>0&&randomBelow (2)==0) {
							int enemyAreaPercent=CountEMapSetEnemy(defX,defY,UT_PID [uType[gDefUID]],1);
							if (UT_PID [uType[gDefUID]]==1&&enemyAreaPercent<90) uHP[gDefUID]=0;
							if (UT_PID [uType[gDefUID]]==2&&enemyAreaPercent<randomBelow (40)+30) uHP[gDefUID]=0;
						}
						
						msgBAT=uName [gAttUID]+" crushes "+uName [gDefUID]+".\n"+msgBAT;
						defenderCrushed=1;
						internalRes[3]=internalRes[3]+1;
					}
				}
				else {
					if (UT_PID[uType [gDefUID]]==1) {
						uNote[gDefUID]="Repelled attack";
						bResSTR="CONFEDERATE VICTORY!";
						BattleVIC=true;
						if (Core.SET.vibrateIs==3) myVib.vibrate(400);
					} else if (Core.SET.vibrateIs==3) myVib.vibrate (1400);
					
					if (internalIsEscape<-(randomBelow(6)+7)&&uHP [gAttUID]>2) {
						// Attacker is repelled
						if (!hasLevel (gAttUID,912,1)) uHP [gAttUID]-=2;
						if (uEnc[gAttUID]<1&&CountEMapSetEnemy(uX [gAttUID],uY [gAttUID],UT_PID [uType[gAttUID]],1)<90&&uHP[gDefUID]<0&&randomBelow (2)==0) uHP[gDefUID]=0;

						msgBAT=uName [gAttUID]+" repelled by "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					} else {
						// Attacker is halted
						if (!hasLevel (gAttUID,912,1)) uHP [gAttUID]-=1;
						if (hasLevel (gDefUID,908,1) && Core.SET.skillsOnOff>0) uHP [gAttUID]-=1;
						
						msgBAT=uName [gAttUID]+" halted by "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					}
				}
			}

			uExpr [gAttUID]+=5+randomBelow (6);
			uExpr [gDefUID]+=5+randomBelow (6);

			uBat [gAttUID]+=1;
			uBat [gDefUID]+=1;
			
			// Adds 3000 only while under 20000, keeping the short below its 32767 limit.
			if (uBat [gAttUID]<20000) uBat [gAttUID]+=3000;
			if (uBat [gDefUID]<20000) uBat [gDefUID]+=3000;
			
			// Fatigue is clamped to 0..100 before the byte cast.
			uFat [gAttUID]=(byte)clamp (uFat [gAttUID]+3+randomBelow (6),0,100);
			uFat [gDefUID]=(byte)clamp (uFat [gDefUID]+3+randomBelow (6),0,100);
			
			if (uHP[gAttUID]<0) T=killUnit (gAttUID,1,false);
			// The defender survives this step unless its health is negative, or, for side 2, it
			// sits at 0 with uMP below -6 or countUIDPercent above 90.
			if (uHP[gDefUID]>=0&&(uHP[gDefUID]!=0||UT_PID [uType[gDefUID]]!=2||(uMP[gDefUID]>=-6&&countUIDPercent()<=90))) {
				if (internalIsEscape>0) {
					// No friendly area to withdraw to
					if (internalEncircleModifier2==2) {
						uMP[gAttUID]-=1;
						
						if (randomBelow (2)==0) uMP[gDefUID]-=1;
						msgBAT=uName [gDefUID]+": Cannot withdraw, no friendly area."+"\n\n"+msgBAT;
						uFat [gDefUID]=(byte)clamp (uFat [gDefUID]+2+randomBelow (5),0,100);
					}
					else {
						int internalFourLosses=randomBelow (2)+1+randomBelow (internalIsEscape+1)*(randomBelow (2)+1)+randomBelow (UT_STR[uType [gAttUID]]+2);
						
						if (uMP[gDefUID]<0) internalFourLosses+=randomBelow (6);
						if (uEnc[gAttUID]>0) internalFourLosses-=uEnc[gAttUID];
						
						if (uEnc [gDefUID]>0) internalFourLosses+=uEnc[gDefUID]*7;

						// Integer division; a zero attacker STR is excluded by the entry check.
						internalFourLosses-=UT_STR[uType [gDefUID]]/UT_STR[uType [gAttUID]];

						if (UT_HP[uType [gDefUID]]>0) {
							// Weaker defenders add more: uHP 3 of UT_HP 10 gives 12-3 = 9, so a
							// roll of 0..8 halved.
							internalFourLosses+=randomBelow (clamp (12-uHP [gDefUID]*100/UT_HP[uType [gDefUID]]/10,2,99))/2;
						}

						boolean retreatRoll=randomBelow (uHP [gDefUID]+2+randomBelow (3))<randomBelow (4)+2+internalFourLosses||(UT_PID [uType[gDefUID]]==2&&hasLevel (gAttUID,911,1));
						boolean mustRetreat=UT_PID [uType [gDefUID]]==2||(UT_PID [uType [gDefUID]]==1&&randomBelow (4)>0&&!hasLevel (gDefUID,910,1));
						// Side-2 defenders always qualify to retreat; side-1 defenders only on a
						// 3-in-4 roll and without level 910.
						if ((retreatRoll&&mustRetreat&&UT_MP[uType [gDefUID]]>0)||alwaysStartVLost) {
							// A failed forced withdrawal costs the attacker one movement point.
							if (!TryEscape (gDefUID,gAttUID,1,"","is forced to withdraw.",alwaysStartVLost)) uMP[gAttUID]-=1; 
							else if (internalIsEscape>randomBelow (5)+3&&UT_STR[uType [gAttUID]]*uHP[gAttUID]>UT_STR[uType [gDefUID]]*uHP[gDefUID]*(randomBelow (3)+1))
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							
							if (uHP [gDefUID]==0&&uEnc [gDefUID]<1) {
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							}
							if (uHP [gDefUID]==0&&uEnc [gDefUID]<1&&randomBelow (2)==0) {
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							}
						}
						else uMP[gAttUID]-=1;
					}
				}
				else uMP[gAttUID]-=1;
			}
			else {
				T=killUnit (gDefUID,1,false);
				// Attacker moves into the emptied tile
				if (countUnitsAt (defX,defY,0)==0)
					T=MoveTo ("",gAttUID,defX,defY,"",0,0,true);
				else uMP[gAttUID]-=1;
			}
		}
		else if (countUnitsAt (defX,defY,0)>1) {
			// Defender withdraws without a battle
			T=TryEscape (gDefUID,gAttUID,0,"","withdraws in front of "+uName[gAttUID].replaceAll("Union ",""),true);
			// If the defender is still on its tile after the escape attempt, it is destroyed.
			if (uX[gDefUID]==defX&&uY[gDefUID]==defY) T=killUnit (gDefUID,1,false);
			if (gAttUID>-1) {
				if (randomBelow (2)==0) uMP[gAttUID]-=1;
				if (uType[gAttUID]>-1) {
					if (UT_PID[uType [gAttUID]]==1) {
						aNote="Enemy unit withdraws";
						enemyWithdrew=1;
					}
					else uNote[gDefUID]="Withdrew";
				}
			}
		}
		else {
			// Defender is pushed back without a battle
			T=TryEscape (gDefUID,gAttUID,1,"","is pushed back by "+uName[gAttUID].replaceAll("Union ",""),true);
			if (uHP [gDefUID]<3) T=TryEscape (gDefUID,gAttUID,0,"","",true);
			if (uHP [gDefUID]<2) T=TryEscape (gDefUID,gAttUID,0,"","",true);
			if (gAttUID>-1&&uType[gAttUID]>-1) {
				if (UT_PID[uType [gAttUID]]==1) {
					aNote="Pushes enemy unit back";
					enemyWithdrew=1;
				}
				else uNote[gDefUID]="Was pushed back";
			}
		}

		// uType[gAttUID] is read again here; this relies on the attacker still having a valid type
		// after killUnit or MoveTo above.
		if (UT_PID[uType [gAttUID]]==1) {
			if (Core.SET.showBattleDia==1) {
				if (enemyWithdrew==0) {
					skipInv=true;
					T=showBattleDialog();
				}
			}
			else {
				// The note of this attack's withdrawal or push-back is kept instead of being
				// overwritten with the battle result.
				if (enemyWithdrew==0) {
					if (BattleVIC) {
						if (defenderCrushed>0) aNote="Victory!    Crushed opponent";
						else aNote="Victory!";
					}
					else if (defSupportCount>0) {
						if (defSupportCount==1) aNote="Defeat: Opponent supported by "+defSupportCount+" unit";
						else aNote="Defeat: Opponent supported by "+defSupportCount+" units";
					}
					else aNote="Defeat!";
				}
				forceInv=true;
			}
		}

		// Loops over attSupportBlockers.length while also indexing attackerHelpers and NuD3, so all three arrays must be at
		// least as long as attSupportBlockers.
		for (int internalF = 0; internalF < attSupportBlockers.length; internalF++) {
			attSupportBlockers[internalF] = -1;
			attackerHelpers[internalF] = -1;
			NuD3[internalF] = -1;
		}
		return true;
	}

    private boolean defineUnitType(int UnitTypeID, String typeName,
                      String Abbreviation, int hitPoints, int typePID, int typeSTR, int typeReact,
                      int VAL1, int VAL2, int VAL3, int iconIndex, int MovepointsType,
                      int NotifyInWarStatus, int eMapRollsOver, int CanBeCarried,
                      String sInfoShort, String sInfoLong) {

        UT_NAME[UnitTypeID] = typeName;
        UT_Abbr[UnitTypeID] = Abbreviation;
        UT_Guide[UnitTypeID] = sInfoShort;
        UT_INFO[UnitTypeID] = sInfoLong;
        UT_HP[UnitTypeID] = (byte) hitPoints;
        UT_PID[UnitTypeID] = (byte) typePID;
        UT_CanBeCarried[UnitTypeID] = CanBeCarried;
        UT_STR[UnitTypeID] = (byte) typeSTR;
        UT_eReact[UnitTypeID] = typeReact;
        UT_VAL1[UnitTypeID] = VAL1;
        UT_VAL2[UnitTypeID] = VAL2;
        UT_VAL3[UnitTypeID] = VAL3;
        UT_ICON[UnitTypeID] = (byte) iconIndex;
        UT_MP[UnitTypeID] = (byte) MovepointsType;
        UT_NotifyInWarStatus[UnitTypeID] = (byte) NotifyInWarStatus;
        UT_eMapRollsOver[UnitTypeID] = eMapRollsOver;

        return true;
    }

    /**
     * Returns the percentage (0..100) of land hexes within range, excluding the troop's own hex,
     * whose eMap owner differs from PlayerSet. Example: 3 enemy hexes out of 6 gives 50. With no
     * land hexes in range it returns 100.
     */
    private int CountEMapSetEnemy(int TroopX, int TroopY,
                                  int PlayerSet, int maxRangeOfDecision) {
        enemyHexPercent = 0;
        rangeLandHexes = 0;
        // The square scan is one hex wider than the range on each side. The distance test trims it
        // down to the hex ring.
        for (int scanY = TroopY - maxRangeOfDecision - 1; scanY < TroopY
                + maxRangeOfDecision + 2; scanY++)// Y
            for (int scanX = TroopX - maxRangeOfDecision - 1; scanX < TroopX
                    + maxRangeOfDecision + 2; scanX++)// X
                if (scanX > -1 && scanY > -1 && scanX < 40 && scanY < 30
                        && DistanceTo(TroopX, TroopY, scanX, scanY) < maxRangeOfDecision + 1
                        && lMap[scanX][scanY] > 0 && (scanX != TroopX || scanY != TroopY)) {
                    rangeLandHexes++;
                    if (eMap[scanX][scanY] != int2boo(PlayerSet))
                        enemyHexPercent++;

                }
        // Integer division truncates. Example: 1 of 3 gives 33.
        if (rangeLandHexes > 0)
            enemyHexPercent = enemyHexPercent * 100 / rangeLandHexes;
        else
            enemyHexPercent = 100;
        return enemyHexPercent;

    }

    /**
     * Counts the land neighbours (distance 1) whose eMap owner differs from PlayerSet. The result
     * is in the range 0..6.
     */
    private int CountEnemyHexagons(int TroopX, int TroopY, boolean PlayerSet) {
        eHeCC = 0;
        int maxRangeOfDecision = 1;
        for (int scanY = TroopY - maxRangeOfDecision - 1; scanY < TroopY
                + maxRangeOfDecision + 2; scanY++)// Y
            for (int scanX = TroopX - maxRangeOfDecision - 1; scanX < TroopX
                    + maxRangeOfDecision + 2; scanX++)// X
                if (scanX > -1 && scanY > -1 && scanX < 40 && scanY < 30
                        && lMap[scanX][scanY] > 0 && eMap[scanX][scanY] != PlayerSet
                        && (scanX != TroopX || scanY != TroopY)
                        && DistanceTo(TroopX, TroopY, scanX, scanY) < 2)
                    eHeCC++;
        return eHeCC;
    }

    /**
     * Sums HP * STR over combat units (eReact < 3) that have strength and movement. A negative
     * PlayerFiltr counts every player. Distance filtering applies only when Range > 0 and the
     * centre lies on the 40x30 map; otherwise the whole map counts. Example: 4 HP * STR 3 adds 12.
     */
    private int CountUnitSTR(int PlayerFiltr, int CentreX, int CentreY, int Range) {
        int SumSTR = 0;
        for (int strUID = 0; strUID < 350; strUID++)
            if (uType[strUID] > -1) {
                if (UT_STR[uType[strUID]] > 0 && UT_eReact[uType[strUID]] < 3
                        && UT_MP[uType[strUID]] > 0
                        && (UT_PID[uType[strUID]] == PlayerFiltr || PlayerFiltr < 0)) {
                    if (Range > 0 && CentreX > -1 && CentreY > -1 && CentreX < 40
                            && CentreY < 30) {
                        if (DistanceTo(uX[strUID], uY[strUID], CentreX,
                                CentreY) <= Range)
                            SumSTR = SumSTR + uHP[strUID]
                                    * UT_STR[uType[strUID]];
                    } else
                        SumSTR = SumSTR + uHP[strUID] * UT_STR[uType[strUID]];
                }
            }
        return SumSTR;
    }

    /**
     * Counts player 1 units still on the map with movement points left and uMyCID below 20. Types
     * 0, 5, 6 and 42 count even though their eReact is 3 or more.
     */
    private int CountUnmovedUnits() {
        unmovedCounter = 0;
        for (int unmovedUID = 0; unmovedUID < 350; unmovedUID++)
            if (uHP[unmovedUID] > -1 && uX[unmovedUID] > -1
                    && uY[unmovedUID] > -1 && uX[unmovedUID] < 40
                    && uY[unmovedUID] < 30 && uType[unmovedUID] > -1
                    && UT_PID[uType[unmovedUID]] == 1
                    && (UT_eReact[uType[unmovedUID]] < 3 || uType[unmovedUID] == AMMO
                    || uType[unmovedUID] == LOCOMOTIVE || uType[unmovedUID] == SHIP || uType[unmovedUID] == GOLD)
                    && uMP[unmovedUID] > 0 && uMyCID[unmovedUID] < 20)
                unmovedCounter++;
        return unmovedCounter;
    }

    /**
     * City slot 0 is never counted; cities use IDs 1..59. A PlayerFiltr below 1 totals the sizes
     * of all cities.
     */
    private int CountVP(int PlayerFiltr) {
        int vpTotal = 0;
        for (int vpCity = 1; vpCity < 60; vpCity++)
            if (CityPID[vpCity] == PlayerFiltr || PlayerFiltr < 1)
                vpTotal = vpTotal + CitySize[vpCity];
        return vpTotal;
    }

    private int DistanceTo(int X1, int Y1, int X2, int Y2) {
        int RR5;
        if (X1 == X2 && Y1 == Y2)
            RR5 = 0;
        else
            RR5 = DistanceToInner(X1 - Y1 / 2, Y1, X2 - Y2 / 2, Y2, 1);
        return RR5;
    }

    /**
     * Hex distance on axial coordinates. The caller has already shifted X by Y/2, so "X2 >= X1 and
     * Y2 >= Y1" is a plain sum of the differences. When Y falls, the larger of the two differences
     * is used. Example: offset (0,0) to (1,2) becomes (0,0) to (0,2), which gives 2.
     */
    private int DistanceToInner(int X1, int Y1, int X2, int Y2, int RR5) {
        int hexDistance;
        // Each call swaps the endpoints at most once, so that X1 <= X2. The depth counter stops
        // runaway recursion by returning -999 once it passes 10.
        if (RR5 < 11) {
            if (X1 > X2)
                hexDistance = DistanceToInner(X2, Y2, X1, Y1, RR5 + 1);
            else {
                if (Y2 >= Y1)
                    hexDistance = X2 - X1 + Y2 - Y1;
                else
                    hexDistance = getBigger(X2 - X1, Y1 - Y2);
            }
        } else
            hexDistance = -999;return hexDistance;
    }

    /**
     * Returns max when randomBelow(2) is 1, else min.
     */
    private int eitherOf(int max, int min) {
        int picked;
        if (randomBelow(2) == 1)
            picked = max;
        else
            picked = min;
        return picked;
    }

    /**
     * Clamps value into [min, max]. Example: clamp(5,1,3) is 3 and clamp(0,1,3) is 1.
     */
    private int clamp(int value, int min, int max) {
        int clamped;
        clamped = min;
        if (value >= min) {
            if (value > max)
                clamped = max;
            else
                clamped = value;
        }
        return clamped;
    }

    /**
     * Returns the ID of the closest qualifying city within cityMaxRange, or -1. Ties keep the lower city
     * ID because the comparison is strict.
     */
    private int FindCity(int searchX, int searchY, int ownerPID, int cityMaxRange,
                         int excludedCID, int minCitySize, int fChooseNearest,
                         int enemyFreeRadius, int enemyNearRadius) {
        cityDistNow = 999;
        cityDistLow = 999;
        nearestCityID = -1;
        cityQualifies = 0;
        this.cityMaxRange = cityMaxRange;
        for (int cityNo = 1; cityNo < 60; cityNo++) {
            // CitySize + 1 > minCitySize means a size of at least minCitySize. A negative
            // ownerPID accepts any owner.
            if (cityNo != excludedCID && CitySize[cityNo] + 1 > minCitySize
                    && CityX[cityNo] > -1 && (CityPID[cityNo] == ownerPID || ownerPID < 0)) {
                cityQualifies = 1;
                // skip cities with an enemy within enemyFreeRadius
                if (enemyFreeRadius > 0
                        && IsEMapSetEnemy(CityX[cityNo], CityY[cityNo], CityPID[cityNo],
                        enemyFreeRadius))
                    cityQualifies = 0;
                // skip cities without an enemy within enemyNearRadius
                if (enemyNearRadius > 0
                        && !IsEMapSetEnemy(CityX[cityNo], CityY[cityNo], CityPID[cityNo],
                        enemyNearRadius))
                    cityQualifies = 0;
                if (cityQualifies == 1) {
                    cityDistNow = DistanceTo(searchX, searchY, CityX[cityNo], CityY[cityNo]);
                    // A positive fChooseNearest adds randomBelow noise to each distance, so the pick is
                    // not always the strictly nearest city.
                    if (fChooseNearest > 0)
                        cityDistNow = cityDistNow
                                + randomBelow(fChooseNearest + 1);
                    if (cityDistNow <= this.cityMaxRange && cityDistNow < cityDistLow) {
                        cityDistLow = cityDistNow;
                        nearestCityID = cityNo;
                    }
                }
            }
        }
        return nearestCityID;
    }

    /**
     * Returns the nearest matching unit slot within range, or -1. Ties keep the lower slot.
     */
    private int FindUnit(int X1, int Y1, int ownerPID,
                         int searchRange, int moverUID, int minMP, int needRestFinished,
                         int skipResting, boolean skipDone, int minSTR, int maxSTR,
                         boolean lowestPriorityOnly, boolean combatOnly, int typeFilter) {
        unitDistNow = 999;
        unitDistLow = 999;
        nearestUnitID = -1;
        lowestSelPriority = 999;
        // With lowestPriorityOnly set, only units sharing the smallest uMyCID among player 1's movable units
        // with eReact > 0 qualify.
        if (lowestPriorityOnly) {
            for (int m = 0; m < 350; m++) {
                if (uHP[m] > -1 && uType[m] > -1
                        && UT_PID[uType[m]] == 1
                        && uMP[m] > 0
                        && UT_eReact[uType[m]] > 0
                        && uMyCID[m] < lowestSelPriority)
                    lowestSelPriority = uMyCID[m];
            }
        }
        // An origin off the map skips the search entirely, so the method returns -1.
        if (X1 > -1 && Y1 > -1 && X1 < 40 && Y1 < 30)
            for (int m = 0; m < 350; m++)
                if (uHP[m] > -1 && uType[m] > -1
                        && (!combatOnly || (UT_eReact[uType[m]] < 3))
                        && (uType[m] == typeFilter || typeFilter < 0)
                        && (uMyCID[m] == lowestSelPriority || !lowestPriorityOnly)
                        && UT_STR[uType[m]] >= minSTR
                        && UT_STR[uType[m]] <= maxSTR
                        && (minMP < 1 || uMP[m] >= minMP)
                        && (needRestFinished < 1 || uNote[m].contains("est finished"))
                        && (skipResting < 1 || !uNote[m].contains("Resting"))
                        && (!skipDone || (uMyCID[m] < 20 && skipDone)) && m != moverUID
                        && (UT_PID[uType[m]] == ownerPID || ownerPID < 0)) {
                    unitDistNow = DistanceTo(X1, Y1, uX[m], uY[m]);
                    if (unitDistNow <= searchRange
                            && unitDistNow < unitDistLow) {
                        unitDistLow = unitDistNow;
                        nearestUnitID = m;
                    }
                }
        return nearestUnitID;
    }

    private String GetDate() {
        return getWeekOfMonth(TurnDD) + " " + GetMyMonth(TurnMM) + " "
                + Integer.toString(TurnYY);
    }

    /**
     * Returns the first empty slot (uType < 0). When all 350 slots are full, it frees the weakest
     * player 2 combat unit, starting from 0 HP up to 2, else a unit of type 16 or 23. It returns -1
     * if nothing is freed.
     */
    private int GetFreeUID() {
        int m;
        for (m = 0; m < 350; m++)
            if (uType[m] < 0)
                return m;
        // no free slot: reuse the slot of a weak unit of player 2
        for (int hp = 0; hp < 3; hp++)
            for (m = 0; m < 350; m++)
                if (uType[m] > -1 && uHP[m] == hp
                        && UT_eReact[uType[m]] < 3 && UT_PID[uType[m]] == 2) {
                    T = killUnit(m, 0, false);
                    return m;
                }
        for (m = 0; m < 350; m++)
            if (uType[m] == 16 || uType[m] == 23) {
                T = killUnit(m, 0, false);
                return m;
            }
        return -1;
    }

    /**
     * On rows where Y % 2 is not 1 (even rows), the lower-left neighbour is at x - 1. On odd rows
     * it stays at x.
     */
    private int GetLLX(int hexPosX, int hexPosY) {
        int uLLX = hexPosX;
        if (hexPosY % 2 != 1)
            uLLX = hexPosX - 1;
        return uLLX;
    }

    /**
     * On odd rows the lower-right neighbour is at x + 1, because odd rows sit half a hex to the
     * right.
     */
    private int GetLRX(int hexPosX, int hexPosY) {
        int uLRX = hexPosX;
        if (hexPosY % 2 == 1)
            uLRX = hexPosX + 1;
        return uLRX;
    }

    /**
     * Month numbers outside 1..12 give "ERROR".
     */
    private String GetMyMonth(int monthNumber) {
        String monthName = "ERROR";
        switch (monthNumber) {
            case 1:
                monthName = "Jan.";
                break;
            case 2:
                monthName = "Feb.";
                break;
            case 3:
                monthName = "March";
                break;
            case 4:
                monthName = "April";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "June";
                break;
            case 7:
                monthName = "July";
                break;
            case 8:
                monthName = "Aug.";
                break;
            case 9:
                monthName = "Sept.";
                break;
            case 10:
                monthName = "Oct.";
                break;
            case 11:
                monthName = "Nov.";
                break;
            case 12:
                monthName = "Dec.";
                break;
        }
        return monthName;
    }

    private int GetULX(int hexPosX, int hexPosY) {
        int uULX = hexPosX;
        if (hexPosY % 2 != 1)
            uULX = hexPosX - 1;
        return uULX;
    }

    private int GetURX(int hexPosX, int hexPosY) {
        int uURX = hexPosX;
        if (hexPosY % 2 == 1)
            uURX = hexPosX + 1;
        return uURX;
    }

    /**
     * Greedy conversion: for each entry in numbers, in order, the matching letters entry is
     * appended while the remainder is at least that value. The result always starts with a space.
     */
    private String romanSuffix(int numberToConvert) {
        int numeralIdx;
        romanDigits = "";
        romanRemainder = 0;
        romanRemainder = numberToConvert;
        numeralIdx = 0;
        while (numeralIdx < numbers.length) {
            while (romanRemainder >= numbers[numeralIdx]) {
                romanDigits = romanDigits + letters[numeralIdx];
                romanRemainder = romanRemainder - numbers[numeralIdx];
            }
            numeralIdx = numeralIdx + 1;
        }
        return " " + romanDigits;
    }

    /**
     * nestDepth caps the recursion through moveTowards at 19 levels. Each call passes nestDepth + 1.
     */
    private boolean GoForEnemyCity(int moverUID, int nestDepth) {
        if (nestDepth < 19) {
            // Finds the nearest player 1 city within 40 hexes, with random jitter. The chosen pair
            // is remembered in intelCityTargetUID and intelCityTargetCID.
            int fCID = FindCity(uX[moverUID], uY[moverUID], 1, 40, -1, 0,
                    1, 0, 0);
            if (fCID > -1) {
                T = moveTowards(moverUID, CityX[fCID],
                        CityY[fCID], nestDepth + 1);
                intelCityTargetUID = moverUID;
                intelCityTargetCID = fCID;
            }
        }
        return true;
    }

    private boolean GoForEnemyUnit(int moverUID, int targetUID, int nestDepth) {
        if (moverUID > -1 && nestDepth < 19)
            if (targetUID < 0) {
                T = GoForEnemyUnit(moverUID, FindUnit(
                        uX[moverUID], uY[moverUID], 1, 40, -1, -1, -1, -1,
                        false, 0, 99, false, true, -1), nestDepth + 1);
            } else
                T = moveTowards(moverUID,
                        uX[targetUID], uY[targetUID], nestDepth + 1);
        return true;
    }

    private boolean GoForOwnCity(int moverUID, int nestDepth) {
        if (nestDepth < 19) {
            // A unit with no home city is given the nearest city of its own player, cast to byte.
            // If none exists it stays -1 and does not move.
            if (uMyCID[moverUID] < 0)
                uMyCID[moverUID] = (byte) FindCity(uX[moverUID],
                        uY[moverUID], UT_PID[uType[moverUID]], 40, -1, 0, 0, 0, 0);
            if (uMyCID[moverUID] > -1)
                T = moveTowards(moverUID,
                        CityX[uMyCID[moverUID]],
                        CityY[uMyCID[moverUID]], nestDepth + 1);
        }
        return true;
    }

    private boolean IfPossibleFollowEscapingUnit(int moverUID, int RollingOverX,
                                                 int RollingOverY) {
        // Only a land hex adjacent to the unit can be followed into. Any unit of another player
        // standing there cancels the move, as long as the follower has eReact below 3.
        if (lMap[RollingOverX][RollingOverY] > 0
                && DistanceTo(RollingOverX, RollingOverY, uX[moverUID],
                uY[moverUID]) < 2) {
            for (int blockerUID = 0; blockerUID < 350; blockerUID++)
                if (uX[blockerUID] == RollingOverX
                        && uY[blockerUID] == RollingOverY
                        && UT_PID[uType[blockerUID]] != UT_PID[uType[moverUID]]
                        && UT_eReact[uType[moverUID]] < 3)
                    return false;
            T = MoveTo("", moverUID, RollingOverX, RollingOverY,
                    "", 0, 0, true);
        }
        return true;
    }

    private boolean InitEMAP() {
        // eBuf marks hexes already claimed in an earlier or equal ring. The first owner to reach a
        // hex at the smallest distance keeps it.
        boolean eBuf[][] = new boolean[40][30];
        for (byte eX = 0; eX < 40; eX++)
            for (byte eY = 0; eY < 30; eY++) {
                eBuf[eX][eY] = false;
                kMap[eX][eY] = 0;
                eMap[eX][eY] = false;
                tMap[eX][eY] = 0;
                // Values of lMap above 99 mark a city hex, and the city ID is lMap - 100. A city
                // hex starts owned by that city's player.
                if (lMap[eX][eY] > 99)
                    eMap[eX][eY] = int2boo(CityPID[lMap[eX][eY] - 100]);
            }
        // NEXT eX
        for (int m = 0; m < 350; m++)
            if (uType[m] > -1 && uX[m] > -1
                    && UT_eReact[uType[m]] < 3)
                eMap[uX[m]][uY[m]] = int2boo(UT_PID[uType[m]]);
        // NEXT m
        for (int ringRadius = 0; ringRadius < 10; ringRadius++) {
            for (int cityNo = 1; cityNo < 60; cityNo++)
                if (CityX[cityNo] > -1) {
                    byte claimX = CityX[cityNo];
                    byte claimY = CityY[cityNo];
                    byte ePID = CityPID[cityNo];
                    for (int ringY = claimY - ringRadius; ringY < claimY + ringRadius + 1; ringY++)
                        // Y
                        for (int ringX = claimX - ringRadius; ringX < claimX + ringRadius + 1; ringX++)
                            // X
                            if (ringX > -1 && ringY > -1 && ringX < 40
                                    && ringY < 30 && lMap[ringX][ringY] > 0
                                    && !eBuf[ringX][ringY]
                                    // skip if we've already looped
                                    && DistanceTo(ringX, ringY, claimX, claimY) == ringRadius)
                            {
                                eMap[ringX][ringY] = int2boo(ePID);
                                eBuf[ringX][ringY] = true;
                            }
                }
            // NEXT cityNo
            for (int m = 0; m < 350; m++)
                if (uX[m] > -1 && uY[m] > -1 && uX[m] < 40
                        && uY[m] < 30 && uType[m] > -1
                        && UT_eReact[uType[m]] < 3) {
                    byte claimX = uX[m];
                    byte claimY = uY[m];
                    byte ePID = UT_PID[uType[m]];
                    for (int ringY = claimY - ringRadius; ringY < claimY + ringRadius + 1; ringY++)
                        // Y
                        for (int ringX = claimX - ringRadius; ringX < claimX + ringRadius + 1; ringX++)
                            // X
                            if (ringX > -1 && ringY > -1 && ringX < 40
                                    && ringY < 30 && lMap[ringX][ringY] > 0
                                    && !eBuf[ringX][ringY]
                                    && DistanceTo(ringX, ringY, claimX, claimY) == ringRadius)
                            {
                                eMap[ringX][ringY] = int2boo(ePID);
                                eBuf[ringX][ringY] = true;
                            }
                }
            // NEXT m
        }
        // NEXT ringRadius
        for (byte eX = 0; eX < 40; eX++)
            for (byte eY = 0; eY < 30; eY++)
                if (eMap[eX][eY])
                    sMap[eX][eY] = true;
        return true;
    }

    private boolean IsEMapSetEnemy(int TroopX, int TroopY, int PlayerSet,
                                   int searchRange) {
        for (int scanY = TroopY - searchRange; scanY < TroopY
                + searchRange + 1; scanY++)// Y
            for (int scanX = TroopX - searchRange; scanX < TroopX
                    + searchRange + 1; scanX++)// X
                if (scanX > -1 && scanY > -1 && scanX < 40 && scanY < 30
                        && lMap[scanX][scanY] > 0
                        && eMap[scanX][scanY] != int2boo(PlayerSet)
                        && DistanceTo(TroopX, TroopY, scanX, scanY) < searchRange + 1)
                    return true;
        return false;
    }

    /**
     * Refreshes unit notes. A note is written only while the existing one is short, so earlier
     * checks take priority. The rest notes overwrite unconditionally.
     */
    private boolean updateUnitNotes(int ownerPID) {
        int mostBattles = 0;
        int mostBattlesUID = -1;
        for (int m = 0; m < 350; m++) {
            if (uX[m] > -1 && uY[m] > -1 && uX[m] < 40
                    && uY[m] < 30 && uType[m] > -1
                    && UT_eReact[uType[m]] < 3
                    && UT_PID[uType[m]] == ownerPID) {
                if (removeThousands(uBat[m]) > mostBattles
                        && UT_MP[uType[m]] > 0) {
                    mostBattles = removeThousands(uBat[m]);
                    mostBattlesUID = m;
                }
                if (uEnc[m] > 0 && uNote[m].length() < 2)
                    uNote[m] = "Encircled: "
                            + Integer.toString(uEnc[m]);
                if (uMP[m] < 0
                        && UT_MP[uType[m]] > 0
                        && uNote[m].length() < 2)
                    uNote[m] = "MP:" + uMP[m];
                if (uHealed[m] > 0 && uHP[m] < UT_HP[uType[m]]
                        && UT_PID[uType[m]] == 1) {
                    uNote[m] = "Rest: " + uHP[m] + " HP/"
                            + UT_HP[uType[m]];
                    // New resting lines are prepended, so hlREST lists the latest unit first.
                    hlREST = "# " + uName[m] + " resting "
                            + inOrNear(uX[m], uY[m]) + " ("
                            + uHP[m] + "/" + UT_HP[uType[m]]
                            + "HP).\n" + hlREST;
                }
                if (uHealed[m] > 0
                        && uHP[m] == UT_HP[uType[m]]
                        && UT_PID[uType[m]] == 1) {
                    uNote[m] = "Rest finished";
                    // Records the position of a player 1 unit whose rest just finished. If several
                    // finish, the last slot wins.
                    afterPRX = uX[m];
                    afterPRY = uY[m];
                }
                if (uFat[m] >= 80
                        && UT_MP[uType[m]] > 0
                        && uNote[m].length() < 2 && UT_PID[uType[m]] == 1
                        && uHealed[m] < 1)
                    uNote[m] = "Fatigue>80%";
                // uAch values from 0 to 98 index CityName. Notes of 5 characters or more are kept.
                if (uNote[m].length() < 5 && uAch[m] > -1
                        && uAch[m] < 99)
                    uNote[m] = "Captured "
                            + CityName[uAch[m]];
            }
        }
        // "Most battles" goes to the mobile unit with the highest battle count after
        // removeThousands. It is set only if that unit's note is still shorter than 3 characters.
        if (mostBattlesUID > -1 && uNote[mostBattlesUID].length() < 3)
            uNote[mostBattlesUID] = "Most battles";
        return true;
    }


/* *******************************************************************************************************
   ****************************************************************************************************** */
	private boolean PreTurnUnits(int pid,int phase) {
		// Encircling, fatigue and resting are handled here
		for (int unitNo=0; unitNo<350; unitNo++) {
			if(uHP[unitNo]<0 || uType[unitNo]<0 || uX[unitNo]<0 || uY[unitNo]<0 || uX[unitNo]>39 || uY[unitNo]>29) continue;
			if(UT_PID[uType[unitNo]]!=pid || UT_eReact[uType[unitNo]]>2) continue;

			// 0. State duration updates
			if(uBat[unitNo]>999) uBat[unitNo]-=1000;
			// uBat keeps a state counter in its thousands digit; a value above 999 drops one
			// thousand per turn, and this loop then brings anything above 3999 down to 3xxx, so
			// 7250 ends as 3250.
			for(int j=0; j<9; j++) if(uBat[unitNo]>3999) uBat[unitNo]-=1000;

			// 0.1. Experience from nearby enemies
			int enemyExprGain = CountEMapSetEnemy(uX[unitNo],uY[unitNo],pid,1) /17;
			if(enemyExprGain>0) uExpr[unitNo]+=randomBelow(enemyExprGain+1);

			// 2. City assignment is reset
			if(UT_PID[uType[unitNo]]==1 && uMyCID[unitNo]<9999) uMyCID[unitNo] = 0;

			// 2.1 Supply check
			int k = hasSupplyRoute(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]]);
			// These types skip the supply result, so they are never treated as encircled below.
			if(uType[unitNo]==RIOTERS ||  uType[unitNo]==SLAVES || uType[unitNo]==UNION_MARINES) k=1; // these unit types always count as supplied

			areaBalance=getBalanceArea(uX[unitNo],uY[unitNo],1);
			if( sMap[uX[unitNo]][uY[unitNo]]==false) {
				// An unseen field with low area balance hides the unit again unless its uBat is
				// still high from recent fighting.
				if (uBat[unitNo]<2111 && areaBalance<111) IsKnown[unitNo]=0;
				if (areaBalance>169) sMap[uX[unitNo]][uY[unitNo]]=true;
			}

			if (UT_PID[uType[unitNo]]==2) {
				if (areaBalance>222)    sMap[uX[unitNo]][uY[unitNo]]=true;
				if (areaBalance>333)    IsKnown[unitNo]=2;
			}

			if(UT_MP[uType[unitNo]]<1 && k<0) k=1; // units without movement points are never encircled
			// Any phase other than 0 treats every unit as supplied, so encirclement penalties
			// apply only in phase 0.
			if(phase>0 && k<0) k = 1;
			if(k<=-1 && !(hasLevel(unitNo,906,1)==true && Core.SET.skillsOnOff>0)) {
				// No Supply Route = AREA-ENCIRCLED
				IsKnown[unitNo]=2; // locate surrounded units quickly
				uEnc[unitNo]++;
				// Fatigue grows with nearby enemy count divided by 16 plus random, and is clamped
				// to 0..100 before the byte cast.
				uFat[unitNo] = (byte) clamp(uFat[unitNo]+CountEMapSetEnemy(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],3)/16+randomBelow(6),0,100);
				UT_SiegedC[uType[unitNo]]++; // sieges counted per unit type

				// a) Chance to get 1 MP back
				if(UT_MP[uType[unitNo]]>0) if(uMP[unitNo]<1) {
					// The chance falls 15 points per encircled turn: on turn 1 with offset 0 it is
					// 55 percent, and from turn 5 onward it is at most 10 minus one, so almost
					// never.
					if (randomBelow(100) < (70- uEnc[unitNo]*15+(TurnCount+unitNo)%3*5)) uMP[unitNo]+=1;
				}
				// b) Lose up to 3 HP without supply
				for(int j=1; j<4; j++) if(randomBelow(100) > 70*j - uEnc[unitNo]*20 +(TurnCount+unitNo)%5*5) {
					uHP[unitNo]-=1;
				}
				// c) Unit scatters soon
				if(Core.diffLevel>99) if(UT_PID[uType[unitNo]]==1 && uHP[unitNo]==-1 && (TurnCount+unitNo)%3==0) {
					uHP[unitNo] = 0;
					uNote[unitNo] = "Scatters soon";
					hlBAD = "# " + uName[unitNo] + " will scatter soon " + inOrNear(uX[unitNo],uY[unitNo]) + "!\n" + hlBAD;
				}

				if(uHP[unitNo]>-1 && UT_PID[uType[unitNo]]==1) hlBAD = "# " + uName[unitNo] + " encircled " + inOrNear(uX[unitNo],uY[unitNo]) + " (turn " + uEnc[unitNo] + ").\n" + hlBAD;
				// HP below zero removes the unit; this must follow the scatter check so a held
				// unit survives.
				if(uHP[unitNo]<0) T = killUnit(unitNo,2,false);
			} else {
				// Not surrounded
				uEnc[unitNo] = 0;

				if(UT_MP[uType[unitNo]]>0) {
					// 1. RELIEVE
					if(uFat[unitNo]>=100 && uHealed[unitNo]<1) {
						T = relieveUnit(unitNo,false);
					} else {
						// Fatigue
						if(uMP[unitNo]==UT_MP[uType[unitNo]]) uFat[unitNo] = (byte) (uFat[unitNo] -2 -randomBelow(3));
						if(uMP[unitNo]==                          0) uFat[unitNo] = (byte) clamp(uFat[unitNo]+1+randomBelow(2),0,100);
						if(uMP[unitNo]                            <0) uFat[unitNo] = (byte) clamp(uFat[unitNo]+2+randomBelow(4),0,100);
						// Enemy presence raises fatigue.
						uFat[unitNo] = (byte) clamp(uFat[unitNo]+CountEMapSetEnemy(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],1)/8,0,100);
						if(lMap[uX[unitNo]][uY[unitNo]]>99             && CountEMapSetEnemy(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],2)<5) {
							uFat[unitNo] = (byte) clamp(uFat[unitNo]-uFat[unitNo]/4,0,100); // relieve is easier on Metropolis
						}
					}
				}

				// restore MP
				if(UT_MP[uType[unitNo]]>0) {
					T = ProcessPossibleResting(unitNo,phase);
					// MP is refilled by adding the type maximum, so negative MP (overspent)
					// carries into the next turn.
					uMP[unitNo] = (byte) (uMP[unitNo]+UT_MP[uType[unitNo]]);
					// Deeply negative MP gets extra recovery: -10 becomes -8 after both steps.
					if (uMP[unitNo]<-8) uMP[unitNo] += 1;
					if (uMP[unitNo]<-4) uMP[unitNo] += 1;
					if (uMP[unitNo]<-1 && uHP[unitNo]<3 && countUnitsAt(uX[unitNo],uY[unitNo],0)>1) uMP[unitNo] += 1;
					if (uMP[unitNo]<-1 && uHP[unitNo]<1 && sMap[uX[unitNo]][uY[unitNo]]==false && uEnc[unitNo]<1 && UT_PID[uType[unitNo]]==2) uMP[unitNo] += 1;
					// cannot be above normal max MP
					if(uMP[unitNo]>UT_MP[uType[unitNo]]) uMP[unitNo] = UT_MP[uType[unitNo]];
					if(hasLevel(unitNo,905,1)==true&&Core.SET.skillsOnOff>0) uMP[unitNo] += 1; // Forced March
					if(UT_PID[uType[unitNo]]==1) T = UpdateFOG(unitNo,1);
				}
			}

			if(uFat[unitNo]<0) uFat[unitNo]=0;
		}
		T = updateUnitNotes(pid);
		return true;
	}


	private boolean ProcessPossibleResting(int unitSlot,int phase) {

		boolean rested=false;
		// Resting needs a metropolis field, missing HP and a unit type with HP; phase 1 never
		// rests.
		if(phase!=1) if(lMap[uX[unitSlot]][uY[unitSlot]]>99 && uHP[unitSlot]<UT_HP[uType[unitSlot]] && UT_eReact[uType[unitSlot]]<3 && UT_HP[uType[unitSlot]]>0) {
			// active resting on a metropolis
			if (IsEMapSetEnemy(uX[unitSlot], uY[unitSlot], UT_PID[uType[unitSlot]], 2) == false) {
				// Healing needs full MP, meaning the unit did not move; otherwise the rest is only
				// prepared.
				if(uMP[unitSlot]>=UT_MP[uType[unitSlot]]) {
					// HP is clamped to the type maximum, yet the skill below may add one past it.
					uHP[unitSlot] = (byte) clamp(uHP[unitSlot] + 1,-1,UT_HP[uType[unitSlot]]); // max up is limited by max hp value
					uHealed[unitSlot]+=1;
					// The divisor is at least max HP, so with max HP 4 and fatigue 40, fatigue
					// drops by 10 or 8.
					if(uFat[unitSlot]>0) uFat[unitSlot] -= uFat[unitSlot]/(UT_HP[uType[unitSlot]]+randomBelow(2));
					rested=true;

					if(uHP[unitSlot]>=UT_HP[uType[unitSlot]]) {
						if (hasLevel(unitSlot,907,1)==true&&Core.SET.skillsOnOff>0) uHP[unitSlot]+=1;
						if(UT_PID[uType[unitSlot]]==1) {
							uNote[unitSlot] = "Rest finished";
							hlREST= "# " +  uName[unitSlot] + ": rest finished " + inOrNear(uX[unitSlot],uY[unitSlot]) + ".\n" + hlREST;
							afterPRX = uX[unitSlot]; afterPRY = uY[unitSlot];
							if(uFat[unitSlot]>0) uFat[unitSlot] = (byte) (uFat[unitSlot]/2);
						}
					}
				} else {
					if(UT_PID[uType[unitSlot]]==1) {
						uNote[unitSlot] = "Rest prepared";
						hlREST= "# " +  uName[unitSlot] + " rest prepared " + inOrNear(uX[unitSlot],uY[unitSlot]) + ".\n" + hlREST;
					}
				}
			} else {
				// This extra message will only be printed if there is NO active resting.
				if(UT_PID[uType[unitSlot]]==1) if((uHP[unitSlot]<3 || uHealed[unitSlot]>0) && IsEMapSetEnemy(uX[unitSlot],uY[unitSlot],UT_PID[uType[unitSlot]],1)==false) {
					uNote[unitSlot] = "Cannot rest, enemy close";
					hlREST= "# " +  uName[unitSlot] + " cannot rest " + inOrNear(uX[unitSlot],uY[unitSlot]) + ", enemy too close.\n" + hlREST;
				}
			}
		}
		// Any turn without healing resets the heal counter, so a relieved unit must rest on
		// consecutive turns.
		if(rested==false) uHealed[unitSlot]=0;

		return true;
	}



	//------------------------------------------------------------------------------------------
	// PHASE 2   TACTIC FUNCTIONS
	// ------------------------------------------------------------------------------------------------------
	// mostly for AI

	private boolean TacticDefendMyCity(int unitNo,int phase) {
		// Phase is raised by one per nested tactic call; the cap at 19 ends mutual recursion
		// between tactics.
		if(phase>=19) return true;
		// Index 0 and negative indices are ignored, so unit 0 never runs this tactic.
		if(unitNo<=0) return true;

		int k = uMyCID[unitNo];
		// A negative city ID means no assigned city; the nearest own city within 40 is searched
		// instead.
		if(k<0) {
			k = FindCity(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],40,-1,0,0,0,0);
		}
		if(k<=-1) {
			T = GoForEnemyUnit(unitNo,-1,phase+1);
			return true;
		}

		// enemy near the city: attack it, fall back to the city or avoid it
		int gar = DistanceTo(uX[unitNo],uY[unitNo],CityX[k],CityY[k]);
		int k2 = FindUnit(CityX[k],CityY[k],1,40,-1,-1,-1,-1,false,1,99,false,true,-1);
		if(k2>-1) {
			// position is kept as the enemy unit might be dead after the move
			byte xX=uX[k2]; byte yY=uY[k2];
			// If the unit is at least as far from the city as the enemy, even and odd indices
			// split between attacking and falling back.
			if(gar>=DistanceTo(CityX[k],CityY[k],xX,yY)) {
				switch(unitNo % 2){
					case 0: T = GoForEnemyUnit(unitNo,k2,phase+1); break;
					default: T = GoForOwnCity(unitNo,phase+1); break;
				}
			} else {
				if(DistanceTo(uX[unitNo],uY[unitNo],xX,yY)<2) {
					// unit is next to the enemy: avoid it, attack or retreat
					switch(randomBelow(4)){
						case 0: T = AiUnitAntiWalking(unitNo,randomBelow(2)+1,phase+1); break;
						case 2: T = GoForEnemyUnit(unitNo,k2,phase+1); break;
						case 3: T = GoForOwnCity(unitNo,phase+1); break;
						default: break;
					}
				} else {
					T = GoForEnemyUnit(unitNo,k2,phase+1);
				}
			}
		} else {
			T = GoForEnemyUnit(unitNo,-1,phase+1);
		}

		return true;
	}

	private boolean TacticThreeSome(int unitNo) {
		// rotate between three tactics
		switch((TurnCount/10+unitNo)%3) {
			case 0: T = GoForEnemyUnit(unitNo,-1,1); break;
			case 1: T = GoForEnemyCity(unitNo,1); break;
			case 2: T = TacticDefendMyCity(unitNo,1); break;
			default: break;
		}
		return true;
	}


	//------------------------------------------------------------------------------------------
	// PHASE 3   MOVEMENT FUNCTIONS
	// ------------------------------------------------------------------------------------------------------

	private boolean TryEscape(int unitNo,int enemyUID,int doFollow,String a1,String a2,boolean doVictoriousPushBack) {
		int kk=0;
		boolean g=false;
		int[] gLX = new int[30];
		int[] gLY = new int[30];
		if(unitNo<=-1||uHP[unitNo]<=-1||uType[unitNo]<=-1||uX[unitNo]<=-1||uY[unitNo]<=-1 || uY[unitNo]>=30 || uX[unitNo]>=40) return g;
		byte uBattledX=uX[unitNo]; byte uBattledY=uY[unitNo];

		// Collect free neighbouring fields; fields at distance 2 from the enemy count twice
		for(int k=0; k<30; k++) { gLX[k]=-1; gLY[k]=-1; }
		for(int y=uY[unitNo]-1; y<uY[unitNo]+2; y++) for(int x=uX[unitNo]-1; x<uX[unitNo]+2; x++)
				if((x!=uX[unitNo] || y!=uY[unitNo]) && x>-1 && y>-1 && x<40 && y<30 &&
						         lMap[x][y]>0 && DistanceTo(x,y,uX[unitNo],uY[unitNo]) <2  &&
						         eMap[x][y]==int2boo(UT_PID[uType[unitNo]])) {
					gLX[kk]=x; gLY[kk]=y; kk++;

					if(enemyUID>-1) if(DistanceTo(x,y,uX[enemyUID],uY[enemyUID])==2) {
						// Duplicating fields two steps from the enemy makes retreating away twice
						// as likely in the random pick.
						gLX[kk]=x; gLY[kk]=y; kk++;
					}
				}
		if(kk>0) {
			int k2;
			if(kk==1) { k2=0; } else { k2 = randomBelow(kk); }
			int x=gLX[k2]; int y=gLY[k2];
			// Entries are only written with valid coordinates, so the kill branch runs only if a
			// chosen slot stays -1.
			if(x<=-1 || y<=-1) {
				T = killUnit(unitNo,1,false);
			} else {
				if(doVictoriousPushBack==true && enemyUID>-1)
					if(UT_eReact[uType[unitNo]]<3)
						msgBAT=uName[enemyUID] + " pushes back " + uName[unitNo] + ".\n\n" + msgBAT;
				T = MoveTo(a1,unitNo,x,y,a2,1,0,true);
				uNote[unitNo]="Withdrew";
				if (doFollow==1 && enemyUID>-1) g = IfPossibleFollowEscapingUnit(enemyUID,uBattledX,uBattledY);
			}
		}

		return g;
	}


	// UPDATE STRATEGICAL INFORMATION MAPS FUNCTIONS
	//-----------------------------------------------------------------------
	private int UpdateCityPID(int x,int y,int pid,int yy) {
		if(x<=-1 || y<=-1) return -1;
		// City 0 is skipped; only a real change of owner counts, capped at 99 changes.
		for(int k2=1; k2<60; k2++) if(CityX[k2]==x && CityY[k2]==y && CityPID[k2]!=pid)  {
			CityPID[k2] = (byte) pid;
			if(CityCC[k2]<99) CityCC[k2]+=1;
			return k2;
		}
		return -1;
	}



	private boolean UpdateDateTimeTurns() {
		// three turns per month
		TurnDD += 1;
		// A month has three turns, so 12 months make 36 turns per year.
		if(TurnDD>3) { TurnDD=1; TurnMM += 1;  }
		if(TurnMM>12){ TurnMM=1; TurnYY += 1;  }
		TurnCount += 1;
		return true;
	}



	private boolean UpdateFOG(int unitSlot,int a) {
		// IsKnown are now handled here as well
		// a: 1 raises the spotting chance of enemy units
		fogRange = 1;
		// Combat units, with moves, strength and hit points, see one hex further.
		if(UT_MP[uType[unitSlot]]>0 && UT_STR[uType[unitSlot]]>0 && UT_HP[uType[unitSlot]]>0) fogRange = 2;

		if(UT_PID[uType[unitSlot]]==1) IsKnown[unitSlot]=2;
		// Units with fewer than 2 HP only reveal their own field.
		if(uHP[unitSlot]<2) fogRange=0;

		// Prepare Visual Fog of War
		for(int y=uY[unitSlot]-fogRange; y<uY[unitSlot]+fogRange+1; y++)
			for(int x=uX[unitSlot]-fogRange; x<uX[unitSlot]+fogRange+1; x++)
				if(x>-1 && y>-1 && x<40 && y<30)
					if(DistanceTo(uX[unitSlot],uY[unitSlot],x,y)<fogRange+1) {
						sMap[x][y] = true;
						// Update Enemy Statuses
						if(UT_PID[uType[unitSlot]]==1 && uMap[x][y]>0) {
							// Every unit on a seen field owned by another side may become more
							// known, one step at a time up to 2.
							for(int kk=0; kk<350; kk++)
								if(uX[kk]==x && uY[kk]==y && UT_PID[uType[kk]]!=UT_PID[uType[unitSlot]]) {
									if (a==1) {
										if(randomBelow(4)==0) IsKnown[kk]+=1;
										// On the first turn enemy units get an extra step, so the
										// starting view shows more.
										if (TurnCount==1) IsKnown[kk]+=1;
									} else {
										if(randomBelow(3)==0) IsKnown[kk]+=1;
									}
									if(IsKnown[kk]>2) IsKnown[kk]=2;
								}
						}
					}

		return true;
	}


	private boolean addLevel(int unitSlot,int v,boolean doMemo) {
		if(unitSlot<=-1 || v<=-1) return true;
		int k = cUnit(-1,-1,v,"",-1,-1);
		if(k>-1) {
			// The new skill entry is linked to its owner through uWithUnit.
			uWithUnit[k] = (short) unitSlot;
			if(UT_PID[uType[unitSlot]]==1) {
				if(doMemo==true&&Core.SET.skillsOnOff>0) {
					uNote[unitSlot] = "Skill: " + UT_NAME[v] + " (" + UT_Abbr[v] + ")";
					aNote="New Skill: " + UT_NAME[v] + " (" + UT_Abbr[v] + " - (" + UT_Guide[v] + ")";
					if(UT_NotifyInWarStatus[v]==3) hlSKILL= "# " + uName[unitSlot] + ": " + UT_NAME[v] + " (" + UT_Abbr[v] + ") - " + UT_Guide[v] + "\n" + hlSKILL;
					if(Core.SET.showLevelPopUp>0) T = showDialog("NEW SPECIAL SKILL!\n\n" + uName[unitSlot] + ": " + UT_NAME[v] + " (" + UT_Abbr[v] + ").\n\n" + UT_Guide[v] + "\n\nThis dialog" + gSETTINGS);
				}
			}
		}
		return true;
	}


	private boolean aiMoveUnits(int unitNo) {
		// AI movement decision for one unit

		if(uHP[unitNo]<=-1 || uType[unitNo]<=-1 || uMP[unitNo] <=0 || UT_eReact[uType[unitNo]]>2 || UT_STR[uType[unitNo]]<1 || UT_MP[uType[unitNo]]<=0) return true;
		// Garrisons stay defensive while they have more than 1 HP.
		if(uName[unitNo].contains("garrison") && uHP[unitNo]>1) { T = TacticDefendMyCity(unitNo,1); return true; }

		int stay = 0;
		if(uHP[unitNo]<2 && lMap[uX[unitNo]][uY[unitNo]]>99) {
			// Is on health farm / in danger
			if(IsEMapSetEnemy(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],2)==false) {
				if(uHP[unitNo]<UT_HP[uType[unitNo]]) stay = 1;
			} else {
				T = TacticDefendMyCity(unitNo,1);
			}
		}
		if (stay==0) {
			if(captureNearbyOwnSupplyCities(unitNo)==true) return true;
			// Searches use a random range of 2 or 3; type 13 moves toward targets of kinds 6 or
			// 42, the later move winning if both exist.
			int j = FindUnit(uX[unitNo],uY[unitNo],-1,randomBelow(2)+2,-1,-2,-1,-1,false,-9,99,false,false, 6);
			int k = FindUnit(uX[unitNo],uY[unitNo],-1,randomBelow(2)+2,-1,-2,-1,-1,false,-9,99,false,false,42);
			if(uType[unitNo]==UNION_CAV && (j>-1 || k>-1)) {
				if(j>-1) T = moveTowards(unitNo,uX[j],uY[j],1);
				if(k>-1) T = moveTowards(unitNo,uX[k],uY[k],1);
			} else {
				int j2 = FindUnit(uX[unitNo],uY[unitNo],-1,randomBelow(2)+1,-1,-2,-1,-1,false,-9,99,false,false, 6);
				int k2 = FindUnit(uX[unitNo],uY[unitNo],-1,randomBelow(2)+1,-1,-2,-1,-1,false,-9,99,false,false,42);
				if((uType[unitNo]==UNION || uType[unitNo]==UNION_COLORED) && (j2>-1 || k2>-1)) {
					if(j2>-1) T = moveTowards(unitNo,uX[j2],uY[j2],1);
					if(k2>-1) T = moveTowards(unitNo,uX[k2],uY[k2],1);
				} else {
					if(uEnc[unitNo]<=0 && hasSupplyRoute(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]])>=0) {
						if(uHP[unitNo]<2) {
							// The city choice is cleared first so FindCity always chooses afresh
							// for damaged units.
							uMyCID[unitNo]=-1;
							if(uMyCID[unitNo]<0) uMyCID[unitNo] = (byte) FindCity(uX[unitNo],uY[unitNo],UT_PID[uType[unitNo]],40,-1,0,0,5,0);
							if(uMyCID[unitNo]>-1) {
								T = GoForOwnCity(unitNo,1);
							} else {
								T = TacticDefendMyCity(unitNo,1);
							}
						} else {
							int ownUnit = FindUnit(uX[unitNo],uY[unitNo],1,randomBelow(3)+1,-1,-1,-1,-1,false,0,99,false,true,-1);
							if((lMap[uX[unitNo]][uY[unitNo]]<=99 || ownUnit<=-1 || countUnitsAt(uX[unitNo],uY[unitNo],0)!=1 || uEnc[unitNo]>=1) && AiUnitAntiWalking(unitNo,1,1)==false) {
								int balance = getBalanceArea(uX[unitNo],uY[unitNo],randomBelow(3)+3+randomBelow(3));
								if(uType[unitNo] == UNION_MARINES) {
									T = TacticDefendMyCity(unitNo,1);
								} else if(uType[unitNo] == RIOTERS || uType[unitNo] == SLAVES) {
									T = GoForEnemyCity(unitNo,1);
								} else if((balance<=randomBelow(20)+80 && randomBelow(TurnCount+1)>=6 && uHP[unitNo]>=2) || countControlledAreaPercentage()<=10) {
									T = TacticThreeSome(unitNo);
								} else {
									T = TacticDefendMyCity(unitNo,1);
								}
							}
						}
					} else {
						// No supply
						if (lMap[uX[unitNo]][uY[unitNo]]>99) T = GoForEnemyUnit(unitNo,-1,1); else T = GoForOwnCity(unitNo,1);
					}
				}
			}
		}

		return true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The second field of settings.txt is the hex size; both come before the Panel, which reads Core.SET.
		Core.HEXX = Core.SET.loadSettings(this);
		T = initiateHexxSize();
		T = fUSERNAME.loadUserName(this);
		myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Panel panel = new Panel(this);
		setContentView(panel);
		panel.requestFocus();
		new UpdateSYS().execute(this);
		new UpdateHOF().execute(this);
	}

	// The game is saved automatically whenever it leaves the screen.
	@Override
	protected void onPause() {
		super.onPause();
		if (GameOver == 0) T = saveGame();
	}

	private boolean askForDifficultyLevel() {
		startActivity(new Intent(this,DifficultyLevel.class));
		return true;
	}

//--- *GAME (CONTROLLER) a main activity --------------------------------------------------------------------------------------------------------------//
// holds the game state in structs and string arrays, and implements the game logic
//-----------------------------------------------------------------------------------------------------------------------------------------------------//


  //-------------------------------------------------------------------------------------------------------------------------------------------------------//
  // *SLOW/COMPLEX GAME LOGIC ------------------------------------------------------------------------------------------------------------------------------//

  // AI/GAME BALANCE : reinforcements and random events
  //-----------------------------------------------------------------------------------------------------
  // When the balance and the controlled area lean far enough to one side, balance units and
  // scripted random events are created to even out the war effort.
  private boolean balanceUnits() {
    int emergency = 0;
    int OurEMapArea = countControlledAreaPercentage();
    // secureBiggestCities runs only when the balance is high; balance is read again afterwards
    // because that call may change it. Example: at TurnCount 90 the threshold is 5+80+randomBelow(10), so
    // 85..94.
    if(getBalance(1, 0, 0) > TurnCount/18+80+randomBelow(10)){ T = secureBiggestCities(); }
    int balance = getBalance(1, 0, 0);

    // ENDGAME PROTECTION UNITS ---------------------------------------------
    if(CountVP(1) > TurnCount+120){ emergency = 1; }
    // The balance threshold scales with Core.diffLevel as a percentage: at turn 36 and diffLevel
    // 100 it is 97; at diffLevel 120 it is 116.
    if(OurEMapArea < randomBelow(6)+90
       && (balance > ((TurnCount/18+95)*Core.diffLevel)/100 || emergency > 0)){
      T = createBalanceUnit(emergency);
    }
    // && binds before ||, so an emergency alone is enough to try the events.
    if(balance > 88+randomBelow(10) && OurEMapArea > 60+randomBelow(9) || emergency > 0){
      // EVENT: SLAVE REBELLION
      if(eSlavesTC+20 < TurnCount && enoughDistBetEvents()){
        T = createEvent(1);
      }
      // EVENT: BREAD RIOTS
      if(eFoodRiotTC+29 < TurnCount && enoughDistBetEvents()){
        T = createEvent(2);
      }
      // EVENT: INVASION
      if(eInvasionTC+36 < TurnCount && enoughDistBetEvents()){
        T = createEvent(3);
      }
    }
    return true;
  }

//--- *BOOLEAN TO INT (1 = true, 2 = false) ------------------------------------------------------------------------------------------------------------//
  private int boo2int(boolean booTestValue) {
    int booResult = 2;
    if(booTestValue){
      booResult = 1;
    }
    return booResult;
  }

  //--- *CREATE A CITY  ------------------------------------------------------------------------------------------
  private boolean cCity(int ccIndex, String ccNAME, int ccX, int ccY, int ccPID, int ccSize, int ccSupply, boolean humanStart){
    CityName[ccIndex] = ccNAME;
    CityX[ccIndex] = (byte)ccX;
    CityY[ccIndex] = (byte)ccY;
    CityPID[ccIndex] = (byte)ccPID;
    // eMap is set from the PID through int2boo.
    eMap[ccX][ccY] = int2boo(ccPID);
    CitySize[ccIndex] = (byte)ccSize;
    CitySupply[ccIndex] = (byte)ccSupply;
    CityCC[ccIndex] = 0;
    CityorigHuman[ccIndex] = humanStart;
    return true;
  }

  //--- *CREATE A NEW UNIT ------------------------------------------------------------------------------
  // cUnit creates a unit of type UT close to unitX/unitY and returns its UID.
  // It returns -1 and creates no unit if no unit type is given or GetFreeUID() finds no free slot.
  // A unit whose start square is water is moved to the nearest land square.
  private int cUnit(int unitX, int unitY, int UT, String unitNAME, int unitNearCity, int cost){
    int UID = -1;
    boolean unitPlaced = false;
    if(UT > -1){
      UID = GetFreeUID();
      int UTx = 1; int UTy = 1;
      // Units with UT_eReact of 3 or above keep their raw coordinates, which may lie off the map.
      if(UT_eReact[UT] < 3){
        // keep the start square on the map
        UTx = clamp(unitX, 0, 39);
        UTy = clamp(unitY, 0, 29);
      }else{
        UTx = unitX; UTy = unitY; }
      if(UID > -1){
        needSaving = true; // proceed with action: adjust data
        // A cost of 0 or below takes no gold; cost is only charged when a free UID was found.
        if(cost > 0){ gGold = gGold-cost; }
        // Search only when the clamped start square is on the map and is water (lMap < 1); rings
        // grow from radius 1 to 39, so the first land square at the smallest DistanceTo wins.
        if(UTx > -1 && UTy > -1 && UTx < 40 && UTy < 30 && lMap[UTx][UTy] < 1){
          for(int cuc=1; cuc < 40; cuc++){
            for(int cuy=UTy-cuc; cuy < UTy+cuc+1; cuy++){
              for(int cux=UTx-cuc; cux < UTx+cuc+1; cux++){
                // unitPlaced stops later squares from overwriting the first hit, because the loops
                // run on after the unit is placed.
                if(!unitPlaced && (cux != UTx || cuy != UTy) && cux > -1 && cuy > -1 && cux < 40 && cuy < 30 && lMap[cux][cuy] > 0){
                  if(DistanceTo(UTx, UTy, cux, cuy) == cuc){
                    UTx = cux; UTy = cuy;
                    unitPlaced = true;
                  }
                }
              }
            }
          }
        }
        uX[UID] = (byte)UTx; uY[UID] = (byte)UTy;
        // Units with UT_eReact below 3 were clamped into 0..39/0..29 above, so uMap can be written
        // without a range check; others are counted on uMap only when on the map.
        if(UT_eReact[UT] < 3 || UTx > -1 && UTy > -1 && UTx < 40 && UTy < 30){
          uMap[UTx][UTy] = (byte)(uMap[UTx][UTy]+1);
        }
        if(UT_PID[UT] == 1){
          uMyCID[UID] = 0; // PID 1 units get CityID 0
        }else{
          uMyCID[UID] = (byte)unitNearCity; }
        //-
        uName[UID] = unitNAME;
        // Names shorter than 3 characters (such as "" or "-") are replaced by a generated one.
        if(unitNAME.length() < 3){
          if(UT_eReact[UT] < 3){
            uName[UID] = getUTName(UT)+romanSuffix(UT_UTC[UT]); }
          else{
            uName[UID] = UT_NAME[UT]; }
        }
        uNote[UID] = "-"; // no note yet
        if(UT == GOLD && !unitNAME.contains("ooted")){
          uNote[UID] = "From taxes";
          if(randomBelow(2)==0){ uNote[UID] = "From debts"; }
          if(unitX > 26){ uNote[UID] = "From Blockade Runners"; }
        }
        uType[UID] = (byte)UT;
        uHealed[UID] = 0;
        // complete the unit
        UT_UTC[UT] = UT_UTC[UT]+1;
        IsKnown[UID] = 0;
        // IsKnown is set from the type's PID: PID 1 units start at 2, all others at 0.
        if(UT_PID[uType[UID]] == 1){ IsKnown[UID] = 2; }
        uHP[UID] = UT_HP[uType[UID]];
        uMP[UID] = UT_MP[uType[UID]];
        // Unit types with UT_eReact in 800..899 start with uExpr taken from UT_VAL2.
        if(UT_eReact[uType[UID]] >= 800 && UT_eReact[uType[UID]] < 900){
          uExpr[UID] = (short)UT_VAL2[uType[UID]];
        }
        if(uType[UID] == AMMO){ uAch[UID] = 4; } // Ammunition
      }
    }
    return UID;
  }

  //--- *MOVE A UNIT TOWARDS A NEARBY OWN SUPPLY CITY ------------------------------------------//
    // true if a supply city in eMap is within the unit's range and the unit was moved towards it
    private boolean captureNearbyOwnSupplyCities(int uIndex){
    for(int sCNF = 0; sCNF < 60; sCNF++){
      if(CitySupply[sCNF] == 2 && eMap[CityX[sCNF]][CityY[sCNF]]
        && DistanceTo(CityX[sCNF], CityY[sCNF], uX[uIndex], uY[uIndex]) < 3*UT_MP[uType[uIndex]]+randomBelow(2)){
        T = moveTowards(uIndex, CityX[sCNF], CityY[sCNF], 1);
        return true;
      }
    }
    return false;
  }

  //--- *ALL UNITS OF A CERTAIN REACTION ID (level) TO A CERTAIN UID ----------------------------------------------------------------------------------------//
  private boolean changeLevelFromTo(int targetLevel, int fromUID, int toUID){
    for(int levelUID=0; levelUID < 350; levelUID++){
      if(uType[levelUID] > -1 && uWithUnit[levelUID] == fromUID && UT_eReact[uType[levelUID]] == targetLevel){
        uWithUnit[levelUID] = (short)toUID;
      }
    }
    return true;
  }

  //--- *COUNT AMMO LEFT ----------------------------------------------------------------------
  private int countAmmo(){
    ammoTotal = 0;
    for(int cc=0; cc < 350; cc++){ // count ammo supplies
      if(uType[cc] == AMMO){
        ammoTotal = ammoTotal+uAch[cc];
      }
    }
    return ammoTotal;
  }

  //--- *IN PERCENT, RETURN THE NUMBER OF LAND AREAS THAT HAVE HAD BATTLES ----------------------------------------------------
  private int countAreaSeenBattlePercentage(){
    int cBatAr = 0, cAllAr = 0;
    for(int areaY=0; areaY < 30; areaY++){
      for(int areaX=0; areaX < 40; areaX++){
        if(lMap[areaX][areaY] > 0){ cAllAr++; }
        // The loops put the row index first, so lMap and kMap are read as [x][y] with x up to 39.
        if(removeThousands(kMap[areaX][areaY]) > 0){ cBatAr++; }
      }
    }
    // Integer division truncates the result, e.g. 37 battle squares of
    // 400 land squares gives 9.
    if(cBatAr > 0){ cBatAr = (cBatAr*100)/cAllAr; }
    return cBatAr;
  }

  //--- *COUNT ARMY FITNESS ------------------------------------------------
  private int countArmyFitness(){
    int CAFmax = 0, CAFcurr = 0;
    for(int cUaU=0; cUaU < 350; cUaU++){
      if(uType[cUaU] > -1 && UT_eReact[uType[cUaU]] < 3 && UT_PID[uType[cUaU]] == 1){
        CAFmax = CAFmax+UT_HP[uType[cUaU]];
        CAFcurr = CAFcurr+uHP[cUaU];
      }
    }
    // Result is current HP as a percent of full HP over PID 1 units with UT_eReact below 3; it is
    // 0 when there are none.
    if(CAFmax > 0 && CAFcurr > 0){ CAFcurr = (CAFcurr*100)/CAFmax; }
    return CAFcurr;
  }

  //--- *COUNT BATTLES(NUMBER) IN THE 40x30 ARRAY kMap ------------------------------
  private int countBattles(){
    int arrCBI = 0;
    for(int cab1=0; cab1 < 40; cab1++){
      for(int cab2=0; cab2 < 30; cab2++){
        if(kMap[cab1][cab2] > 0){ // -- number of battles ------------
         arrCBI = arrCBI + removeThousands(kMap[cab1][cab2]);
        }
      }
    }
    return arrCBI;
  }

  //--- *IN PERCENT, RETURN HOW MUCH OF THE LAND IS IN eMap ---------------------------------------------------------
  private int countControlledAreaPercentage(){
    int ownedLand = 0, allLand = 0, cca = 0;
    for(int ccys=0; ccys < 30; ccys++){
      for(int ccxs=0; ccxs < 40; ccxs++){
        if(lMap[ccxs][ccys] > 0){
          allLand++;
          if(eMap[ccxs][ccys]){ ownedLand++; }
        }
      }
    }
    if(ownedLand > 0 && allLand > 0){ cca = (ownedLand*100)/allLand; }
    return cca;
  }

  //--- *COUNT ENEMY UNITS NEAR ----------------------------------------------------------
  // Response: number of enemy units ADJACENT to a location; ceUID is a unit left out of the count
  private int countEnemyUnits(int nearX, int nearY, int ceu_PID, int ceUID){
    euCC45 = 0;
    for(int ceuUIDa=0; ceuUIDa < 350; ceuUIDa++){
      if(uType[ceuUIDa] > -1 && uX[ceuUIDa] > -1 && ceuUIDa != ceUID
        && UT_PID[uType[ceuUIDa]] != ceu_PID && UT_STR[uType[ceuUIDa]] > 0 && uHP[ceuUIDa] > 0 && uEnc[ceuUIDa] == 0){
        // DistanceTo of 0 or 1 counts, so units on the square itself are included.
        if(DistanceTo(nearX, nearY, uX[ceuUIDa], uY[ceuUIDa]) < 2){ // =1 or 0
          euCC45++;
        }
      }
    }
    return euCC45;
  }

  //--- *COUNT FOREST AREAS (#) -------------------------------------
  private int countForests(){
    int FRsCount = 0;
    for(int FRSiy=0; FRSiy < 30; FRSiy++){
      for(int FRSix=0; FRSix < 40; FRSix++){
        if(lMap[FRSix][FRSiy] == 98){ // a forested area
          FRsCount++;
        }
      }
    }
    return FRsCount;
  }

  //--- *COUNT NUMBER OF HIGHER LEVELS IN A UNIT ---------------------------------------------
  private int countLevels(int ownerUID){
    lCC37 = 0;
    for(int cl1=0; cl1 < 350; cl1++){
      // uType is read without a -1 check, so UT_eReact is indexed with a free slot's type.
      if(uWithUnit[cl1] == ownerUID && UT_eReact[uType[cl1]] >= 900){
        lCC37++;
      }
    }
    return lCC37;
  }

  //--- *COUNT STATISTIC -----------------------------------------------------
  private int countStat(int statRow){
    int statSum = 0;
    for(int statTurn=0; statTurn < 200; statTurn++){
      // Sums all 200 turn slots of one statistic row; the bytes are added as signed values.
      statSum = statSum+gStats[statRow][statTurn];
    }
    return statSum;
  }

  //--- *COUNT STATISTIC ROUNDS PLAYED ---------------------------------------
  private int countStatTurns(){
    int turnsPlayed = 0;
    // Slot 0 is skipped; a turn counts only if gStats[0] for it is above 0.
    for(int turnSlot=1; turnSlot < 200; turnSlot++){
      if(gStats[0][turnSlot] > 0){ turnsPlayed++; }
    }
    return turnsPlayed;
  }

  //--- *CHECK NUMBER OF EXISTING UIDS (PERCENT OF ALL SLOTS) ------------------------------------------------
  private int countUIDPercent(){
    usedSlotPercent = 0;
    for(int cuu=0; cuu < 350; cuu++){
      if(uType[cuu] > -1){ usedSlotPercent++; }
    }
    // Truncated percent of the 350 slots in use, e.g. 100 units gives 28.
    if(usedSlotPercent > 0){ usedSlotPercent = (usedSlotPercent*100)/MAX_UNITS; }
    return usedSlotPercent;
  }

  //--- *COUNT NUMBER OF UIDs WITH UT = cUti
  private int countUT(int cUw, int cUti){ // cUw < 1 for any, 1 if in eMap and 2 if outside eMap
    uCC64 = 0;
    for(int cUUID=0; cUUID < 350; cUUID++){
      if(uType[cUUID] == cUti &&
            (uX[cUUID] > -1 && uY[cUUID] > -1 || uType[cUUID] == ENTRENCH) &&
            (cUw < 1 || !eMap[uX[cUUID]][uY[cUUID]] && cUw == 2
       || eMap[uX[cUUID]][uY[cUUID]] && cUw == 1)
       ){
         uCC64++;
       }
    }
    return uCC64;
  }

  //--- *COUNT SUPPLY CITIES OUTSIDE eMap -----
  private int countUnionSupplyCities(){
    sCC4 = 0;
    for(int cncl=0; cncl < 60; cncl++){
      if(CityX[cncl] > -1 && CitySupply[cncl] == 2 && !eMap[CityX[cncl]][CityY[cncl]]){
        sCC4++;
      }
    }
    return sCC4;
  }

  //--- *COUNT NUMBER OF UIDS AT A COORDINATE SET -----------------
  // use outOfSupply>0 as *integer* switch: if>0 count all units, else only units with UT_eReact < 3
  private int countUnitsAt(int CUAxx, int CUAxy, int outOfSupply){
    CCaT62 = 0;
    for(int CuAcl=0; CuAcl < 350; CuAcl++){
      if(uType[CuAcl] > -1 && uX[CuAcl] > -1 && uY[CuAcl] > -1 && uX[CuAcl] < 40 && uY[CuAcl] < 30
        && CUAxx == uX[CuAcl] && CUAxy == uY[CuAcl]
        && (outOfSupply > 0 || UT_eReact[uType[CuAcl]] < 3)){
          CCaT62++;
      }
    }
    return CCaT62;
  }

  //--- *CREATE BALANCE UNIT --------------------------------------------------
  // balance unit = a new army placed on an empty land square outside eMap that has a supply route.
  private boolean createBalanceUnit(int urgent){
    int bUAbad = -1;
    int bUAx = -1; int bUAy = -1;
    int bUAr = randomBelow(2);
    int bUAs = -999;
    // bUAr picks the rule: 0 keeps the square with the lowest sum of CountUnitSTR over distances 1
    // to 4 (start 9999), 1 keeps the highest getBalanceArea (start -999).
    if(bUAr == 0){ bUAs = 9999; }
    // Only rows 0..20 and columns 1..38 are searched.
    for(int bUAiy=0; bUAiy < 21; bUAiy++){
      for(int bUAix=1; bUAix < 39; bUAix++){
        if(lMap[bUAix][bUAiy] > 0 && !eMap[bUAix][bUAiy] && !sMap[bUAix][bUAiy]
           && uMap[bUAix][bUAiy] < 1 && lMap[bUAix][bUAiy] < 100){ // empty land square
          int bUAsquare = CountEMapSetEnemy(bUAix, bUAiy, 1, 1); // at square
          bUAbad = CountEMapSetEnemy(bUAix, bUAiy, 1, 4); // per distance shown
          // Candidates need a CountEMapSetEnemy of 71..97 within distance 4 and above 99 at the
          // square itself.
          if(bUAbad > 70 && bUAbad < 98 && bUAsquare > 99){
            if(bUAr == 0){ bUAbad = CountUnitSTR(2, bUAix, bUAiy, 4)+
                CountUnitSTR(2, bUAix, bUAiy, 3)+CountUnitSTR(2, bUAix, bUAiy, 2)+CountUnitSTR(2, bUAix, bUAiy, 1);
            }else{ bUAbad = getBalanceArea(bUAix, bUAiy, 4); }
            if((bUAr > 0 && bUAbad > bUAs) || (bUAr == 0 && bUAbad < bUAs)){ // the award checker
              if(hasSupplyRoute(bUAix, bUAiy, 2) > -1){
                bUAs = bUAbad; bUAx = bUAix; bUAy = bUAiy;
              }
            }
          }
        }
      }
    }
    if(bUAx > -1 && bUAy > -1 && bUAx < 40 && bUAy < 30){ // given location ok
      bUAs = FindCity(bUAx, bUAy, 2, 40, -1,0,-1,-1,-1);
      if(bUAs > -1){
        if(urgent > 0){
          cUnit(bUAx, bUAy, eitherOf(UNION, UNION_CAV), "-", bUAs, -1);
        }else{
          // Early in the game randomBelow(TurnCount+1) is usually below 22, so those calls use the first
          // eitherOf choice; later turns mostly use the second.
          if(randomBelow(TurnCount+1) < 22){
            cUnit(bUAx, bUAy, eitherOf(eitherOf(UNION,UNION), eitherOf(UNION,UNION_CAV)), "-", bUAs, -1);
          }else{
            cUnit(bUAx, bUAy, eitherOf(eitherOf(UNION,UNION), eitherOf(UNION, eitherOf(UNION_COLORED,UNION_CAV))), "-", bUAs, -1);
          }
        }
      }
    }
    return true;
  }

  //--- *RANDOM EVENT GENERATION ------------------------------------------
  private boolean createEvent(int eventCode){
    int createEventX = 1;
    int createEventY = 1;
    if(eventCode == 1){  // Slave rebellion
      if(randomBelow(2) == 0){
        createEventX = randomBelow(3)+6;
        createEventY = randomBelow(12)+11;
      }else{
        createEventX = randomBelow(20)+7;
        createEventY = randomBelow(7)+20;
      }
      // An event only happens if its random square is in eMap; otherwise nothing is recorded and
      // its cooldown is not reset.
      if(eMap[createEventX][createEventY]){
        eSlavesTC = TurnCount;
        int fTi=0;
        for(int fTs=0; fTs < 2; fTs++){
          fTi = cUnit(randomBelow(3)+(createEventX-1), randomBelow(3)+(createEventY-1), SLAVES, "", -1,-1);
          if(fTi > -1){
            uMP[fTi] = 0;
            IsKnown[fTi] = 1;
          }
        }
        hlBAD = "# Slave rebellion breaks out "+inOrNear(createEventX, createEventY)+".\n"+hlBAD;
      }
    }
    if(eventCode == 2){  // Bread Riots
      createEventX = 4+randomBelow(33);
      createEventY = 17+randomBelow(11);
      if(eMap[createEventX][createEventY]){
        eFoodRiotTC = TurnCount;
        int fTi=0;
        for(int fTs=0; fTs < 2; fTs++){
          fTi = cUnit(randomBelow(3)+(createEventX-1), randomBelow(3)+(createEventY-1), RIOTERS, "", -1,-1);
          if(fTi > -1){
            uMP[fTi] = 0;
            IsKnown[fTi] = 1;
          }
        }
        hlBAD = "# Southern Bread Riots break out "+inOrNear(createEventX, createEventY)+".\n"+hlBAD;
      }
    }
    if(eventCode == 3 && eMap[8][24]){   // Invasion of New Orleans
      int fTi=0;
      // TurnCount*2 puts the invasion's last turn far ahead, so the 36-turn cooldown and the
      // 7-turn spacing in enoughDistBetEvents keep it from repeating soon.
      eInvasionTC = TurnCount*2;
      for(int fTs=0; fTs < 2; fTs++){
        fTi = cUnit(randomBelow(3)+7, randomBelow(3)+23, UNION_MARINES, "", -1,-1);
        if(fTi > -1){
          // Invasion units start with negative movement points, from -1 to -4.
          uMP[fTi] = (byte)(-1-randomBelow(4));
          IsKnown[fTi] = 1;
        }
      }
      hlBAD = "# The Union troops disembark from a superior Union fleet near New Orleans.\n"+hlBAD;
      return true;
    }
    return true;
   }

  //--- DIALOG WITH ONE OK BUTTON --
  private boolean showDialog(String s){
    AlertDialog.Builder builderOK = new AlertDialog.Builder(this);
    builderOK.setTitle("AMERICAN CIVIL WAR");
    builderOK.setMessage(s);
    builderOK.setCancelable(false);
    builderOK.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // nothing to do: the dialog closes
      } });
    builderOK.show();
    return true;
  }

  //--- YES/NO DIALOG: the answer is carried out by dealWithPotentialEndTurnFocusChange on the next draw --
  private boolean showYesNoDialog(String t, String m, int type){
    yesDialogType = type;
    yesDialogReturn = 0;
    AlertDialog.Builder builderYesNo = new AlertDialog.Builder(this);
    builderYesNo.setTitle(t);
    builderYesNo.setMessage(m);
    builderYesNo.setCancelable(false);
    builderYesNo.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        yesDialogReturn = 1;
        forceInv = true;
      } });
    builderYesNo.setNegativeButton("No", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        yesDialogType = 0;
        yesDialogReturn = 0;
        forceInv = true;
      } });
    builderYesNo.show();
    return true;
  }

  //--- BATTLE RESULT DIALOG --
  private boolean showBattleDialog(){
    AlertDialog.Builder builderBattle = new AlertDialog.Builder(this);
    builderBattle.setTitle(bResSTR);
    builderBattle.setMessage(msgBAT);
    builderBattle.setCancelable(false);
    builderBattle.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // the caller skipped the redraw: redraw the panel now
        forceInv = true;
      } });
    builderBattle.show();
    return true;
  }

  //--- GAME OVER: the result, VP, turn and date. It is final: the saved game is removed (GameOver keeps onPause from saving again) and OK closes the game --
  private boolean showGameOverDialog(String result, int vp){
    T = killFile();
    AlertDialog.Builder builderOver = new AlertDialog.Builder(this);
    builderOver.setTitle("AMERICAN CIVIL WAR");
    builderOver.setMessage(result+"\n\nVictory points: "+vp+"\nTurn: "+TurnCount+"\nDate: "+GetDate()+"\n");
    builderOver.setCancelable(false);
    builderOver.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        finish();
      } });
    builderOver.show();
    return true;
  }

  private boolean showGameOverDialogVictory(int vp){
    return showGameOverDialog("CONFEDERATE VICTORY!\n\nThe war is over. The Confederacy has won its independence.", vp);
  }

  private boolean showGameOverDialogLost(int vp){
    return showGameOverDialog("DEFEAT!\n\nThe war is over. The Confederacy holds no more cities with victory points and has lost the war.", vp);
  }

  //--- UNIT LIST: the player's units on the map (x,y -1,-1) or on one hex, with MP above mode --
  private boolean showUnitList(int x, int y, int mode){
    String iiString = "";
    for (int i = 0; i < 350; i++){
      if (uType[i]>-1 && uX[i]>-1 && UT_PID[uType[i]]==1 && uMP[i]>mode && ((x==-1 && y==-1) || (uX[i]==x && uY[i]==y))){
        // AnyList takes the name back from the text before " MP:"
        iiString += uName[i]+" MP:"+uMP[i]+"  HP:"+uHP[i]+"|";
      }
    }
    Intent intentList = new Intent(this, AnyList.class);
    intentList.putExtra("iiString", iiString);
    startActivity(intentList);
    return true;
  }

  private boolean showSettingsView(){
    startActivity(new Intent(this, SettingsView2.class));
    return true;
  }

  private String iWelcome = "WELCOME TO THE AMERICAN CIVIL WAR!\n\n"+
          "It is July 1861. You lead the Confederacy; the Union moves after you end your turn. "+
          "There are three turns a month.\n\n"+
          "VICTORY CONDITIONS\n"+
          "Every city is worth victory points (VP). You win if the Union holds no VP or if the war lasts into 1866. "+
          "You lose if the Confederacy holds no VP.\n\n"+
          "QUICK TIPS\n"+
          "- Tap your unit to select it, then tap a neighbouring hex to move there or to attack the enemy in it. "+
          "Hold a finger on a hex with your units to list them.\n"+
          "- Drag to scroll the map. Tap the minimap to see the whole map.\n"+
          "- Bottom bar: N next unit (hold: units with moves left), R resources, G spend gold, "+
          "M main menu (end turn, war status, unit list, settings). With a unit selected: D mark done, i unit info.\n"+
          "- MENU key: settings. BACK: close a menu or unselect; press it twice to exit. "+
          "The volume keys can zoom or select the next unit (settings).\n"+
          "- The game is saved automatically.\n";

  //--- DIALOG TO DISCARD THE CURRENT GAME --
  private boolean dialogDiscardGame(){
    AlertDialog.Builder builderDiscard = new AlertDialog.Builder(this);
    builderDiscard.setTitle("AMERICAN CIVIL WAR");
    builderDiscard.setMessage("WARNING!\n\nIf you begin a new game, the current"+
            " game will be written over.\n\nAre you sure you want to discontinue the current game?\n\n");
    builderDiscard.setCancelable(false);
    builderDiscard.setPositiveButton("Start a new game", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // discard the file and close the game
        T = killFile();
        // Discarding resets difficulty and mode and clears needSaving before finish(), so the
        // killed file is not written again.
        Core.diffLevel = 100; // default
        Core.gameMode = 2;
        needSaving = false; GameOver = 1;
        finish();
      } });
    builderDiscard.setNegativeButton("Continue playing the current game", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // do nothing: keep playing
      } });
    builderDiscard.show();
    return true;
  }

  //--- HOW CLOSE IS A PIECE OF lMAP BELONGING TO A SPECIFIC POWER? ----------------------------------------------------
  private int distanceToEMap(int dxx, int dxy, boolean dxFoe, int dxDistanceMax, int dxDistDefault){
    int distR = 1;
    // Rings from 1 up to dxDistanceMax-1 are searched; dxDistDefault is returned when no land
    // square with the wanted eMap value is found.
    while(distR < dxDistanceMax){
      for(int dxY = dxy-distR; dxY < dxy+distR+1; dxY++){
        for(int dxX = dxx-distR; dxX < dxx+distR+1; dxX++){
          if(dxX > -1 && dxY > -1 && dxX < 40 && dxY < 30 && lMap[dxX][dxY] > 0 && eMap[dxX][dxY] == dxFoe && DistanceTo(dxx, dxy, dxX, dxY)==distR){
            return distR;
          }
        }
      }
      distR++;
    }
    return dxDistDefault;
  }

  //--- ONLY PLAIN LAND AROUND A MAP SQUARE? ----------
  // false if any square in range is water, forest (98), 99 or above 100; true otherwise.
  private boolean doesMapLookEmpty(int dmeXX, int dmeXY, int dmeDist){
    for(int dmeX = dmeXX-dmeDist; dmeX < dmeXX+dmeDist+1; dmeX++){
      for(int dmeY = dmeXY-dmeDist; dmeY < dmeXY+dmeDist+1; dmeY++){
        // Squares off the map are ignored, so a square at the edge can still look empty.
        if(dmeX > -1 && dmeY > -1 && dmeX < 40 && dmeY < 30
          && (lMap[dmeX][dmeY] > 100 || lMap[dmeX][dmeY] < 1 || lMap[dmeX][dmeY] == 98 || lMap[dmeX][dmeY] == 99)){
            return false;
        }
      }
    }
    return true;
  }

  //--- ENOUGH DIST TO OTHER EVENTS? ------
  // the min. distance in turns required between events of different types
  private boolean enoughDistBetEvents(){
    // With all three turn counters at 0 this is false, so an event cannot fire until the counters
    // differ by 7 or more.
    if(Math.abs(eSlavesTC - eFoodRiotTC) >= 7 && Math.abs(eSlavesTC - eInvasionTC) >= 7
      && Math.abs(eFoodRiotTC - eInvasionTC) >= 7){
      return true;
    }
    return false;
  }

  //--- TERRAIN GENERATOR: FOR EMPTY GAPS IN THE lMAP, ADD FOREST -------------------------------------
  // note that the definition "gap" changes with the addition of forest
  private boolean fillEmptyMapWithForest(){
    // Rows 26..29 and columns 0..2 never get forest from this pass.
    for(int feliy=0; feliy < 26; feliy++){
      for(int felix=3; felix < 40; felix++){
        // Squares turned to 98 here make doesMapLookEmpty false for later neighbours, so forests
        // stay apart.
        if(lMap[felix][feliy] == 1 && randomBelow(2) == 0 && doesMapLookEmpty(felix, feliy, randomBelow(3)+1)){
          lMap[felix][feliy] = 98;
          if(randomBelow(3) > 0){ // layer 1
            // Extra forest squares lie within one square of the seed and are clamped to the map;
            // only plain land (1) is changed.
            int felrx = clamp(felix-1+randomBelow(3), 0, 39);
            int felry = clamp(feliy-1+randomBelow(3), 0, 29);
            if(lMap[felrx][felry] == 1){ lMap[felrx][felry] = 98; }
            if(randomBelow(3) > 0){ // layer 2
              felrx = clamp(felix-1+randomBelow(3), 0, 39);
              felry = clamp(feliy-1+randomBelow(3), 0, 29);
              if(lMap[felrx][felry] == 1){ lMap[felrx][felry] = 98; }
              if(randomBelow(3) > 0){ // layer 3
                felrx = clamp(felix-1+randomBelow(3), 0, 39);
                felry = clamp(feliy-1+randomBelow(3), 0, 29);
                if(lMap[felrx][felry] == 1){ lMap[felrx][felry] = 98; }
              }
            }
          }
        }
      }
    }
    return true;
  }

  //--- *GENERATE AND BUILD THE MAJOR WAR STATUS REPORT------------------------------------------------------------
  private boolean generateWarStatus(){
    String gWSResponse = "";
    String gWSHistory = "";
    int gWSr = 0;

    //--- VICTORY POINTS AND AREA ----------------
    int gWSVic = CountVP(1);
    // On the first report the old value is set to the current one, so "was" shows the same number.
    if(hlVP == 0){ hlVP = gWSVic; }
    gWSHistory = "# Victory Points: "+gWSVic+" (was "+hlVP+") of 200.";
    hlVP = gWSVic;

    gWSr = countControlledAreaPercentage();
    if(hlAREA == 0){ hlAREA = gWSr; }
    gWSHistory = gWSHistory+"\n# Controlled area: "+gWSr+"% (was "+hlAREA+"%).";
    hlAREA = gWSr; // set new old

    gWSr = countAreaSeenBattlePercentage();
    if(gWSr > 0){
      gWSHistory = gWSHistory+"\n# Area ravaged by warfare: "+gWSr+"%.";
    }

    //--- MILITARY INTELLIGENCE -------------------------------------------
    if(ScienceIntel > 0 || randomBelow(2)==0){ // map intel
      switch(randomBelow(4)){
        case 0: gWSResponse = "\n\n"+getIntelWeakestArea();
          break;
        case 1: gWSResponse = "\n\n"+getIntelCityInfo();
          break;
        case 2: gWSResponse = "\n\n"+getIntelGold();
          break;
        case 3: gWSResponse = "\n\n"+getIntelTargetCity();
          break;
        default: break;
      }
    }
    //-- OTHER HISTORY ITEMS ---------------------------------------------
    if(hlCID.length() > 3){ hlCID = "\nCITIES:\n"+hlCID; }else{ hlCID = ""; }
    if(hlREST.length() > 3){ hlREST = "\nRESTING UNITS:\n"+hlREST; }else{ hlREST = ""; }
    if(hlRES.length() > 3){ hlRES = "\nRESOURCES:\n"+hlRES; }else{ hlRES = ""; }
    if(hlBAD.length() > 3){ hlBAD = "\nBAD NEWS:\n"+hlBAD; }else{ hlBAD = ""; }
    if(hlSKILL.length() > 3){ hlSKILL = "\nSPECIAL SKILLS:\n"+hlSKILL; }else{ hlSKILL = ""; }
    if(hlREI.length() > 3){ hlREI = "\nREINFORCEMENTS:\n"+hlREI.replace(" ()",""); }else{ hlREI = ""; }
    if(hlSCATTER.length() > 3){ hlSCATTER = "\nSCATTERED UNITS:\n"+hlSCATTER; }else{ hlSCATTER = ""; }
    if(hlENC.length() > 3){ hlENC = "\nENCIRCLED UNITS:\n"+hlENC; }else{ hlENC = ""; }
    // The report is kept only after turn 1, but the sections are reset to "-" every time.
    if(TurnCount > 1){ hlPREVIOUS = gWSHistory+gWSResponse+"\n"+hlCID+hlBAD+hlSKILL+hlREST+hlRES+hlREI+hlSCATTER+hlENC; }
    hlCID = "-"; hlSCATTER = "-"; hlRES  = "-"; hlREST  = "-"; hlREI = "-"; hlENC = "-"; hlBAD = "-"; hlSKILL = "-";
    return true;
  }
//--- *END OF SLOW/COMPLEX GAME LOGIC SECTION ------------------------------------------------------------------------------------------------------------//


	private int foundUnitID;

	private int nearCityID;

	private int getBalance(int uPID,int k,int sPID) {
		int balance = 100;
		int d=countControlledAreaPercentage()*2;
		int u=CountUnitSTR(1,-1,-1,-1);
		int c=CountUnitSTR(2,-1,-1,-1);
		if(u>0 && c>0) {
			balance = (u*100)/c;
		}

		// Weighted average of three ratios with weights uPID, k and sPID: the Union-to-Confederate
		// strength ratio (100 when either side is zero), a flat 100, and twice the controlled-area
		// percentage. For example 1,1,1 with ratio 150 and 40% gives (150+100+80)/3 = 110. All
		// three weights at zero divides by zero.
		return (((uPID*balance) + (k*100) + (d*sPID)) / (uPID+k+sPID));
	}

	/**
	 * Local strength ratio within range of (x,y): 200 when only side 1 is present, 20 when only
	 * side 2 is, and 100 when neither is or the arguments are out of bounds.
	 */
	private int getBalanceArea(int x,int y,int range) {
		int balance = 100;
		if(x>-1 && y>-1 && x<40 && y<30 && range>0) {
			int u=CountUnitSTR(1,x,y,range);
			int c=CountUnitSTR(2,x,y,range);
			if(u>0 && c<1){ balance=200; }
			if(u<1 && c>0){ balance=20; }
			if(u>0 && c>0) {
				balance = (u*100)/c;
			}
		}
		return balance;
	}



	private int getBigger(int b1,int b2) {
		if(b1>=b2) {
			return b1;
		} else {
			return b2;
		}
	}

	private String getClickGuide(int i) {
		String s="";
		
		switch(uType[i]) {
		
		case 27: s="Touch any infantry to upgrade it into cavalry"; break;
		case 23: s="Touch Confederate unit to halve its fatigue"; break;
		case 19: s="Touch any unit to assign special orders"; break;
		case 22: s="Touch Confederate cavalry to add +1 HP"; break;
		case 21: s="Touch Confederate militia to add +1 HP"; break;
		case 20: s="Touch Confederate infantry to add +1 HP"; break;
		case 18: s="Touch map to place guerilla activity"; break;
		case 17: s="Touch any Confederate area to build railroad"; break;
		case 16: s="Touch Confederate infantry to add +1 MP"; break;
		case 9: s="Touch anywhere to add fortification"; break;
		case 7: s="Touch ammo to add +1"; break;
		case 5: s="Touch any river to place riverboat."; break;
		case 0: s="Touch any railroad to place this train."; break;
		case 50: s="Touch Confederate unit to entrench it"; break;
		
		}
		
		return s;
	
	}
	
	private String getIntelCityInfo() {
		String s="INTELLIGENCE: Nothing to report.";
		int l=-1;
		int[] c=new int[60];
		int i,ii,iiii,d;
		
		byte tX=0;
		byte tY=0;
		
		// collect the cities not held by the player's side
		for(i=0;i<60;i++) {
			if(CityX[i]>-1 && !eMap[CityX[i]][CityY[i]]) {
				l=l+1;
				c[l]=i;
			}
		}
		
		if(l>-1) {
			iiii=c[0];
			if(l>0) {
				// randomBelow(l+1) gives 0..l, so any collected city can be picked.
				i=randomBelow(l+1);
				iiii=c[i];
			} else {
				iiii=c[0];
			}
			tX=CityX[iiii];
			tY=CityY[iiii];
			s=intelReportPrefix+"Spies reveal what's happening near "+inOrNear(tX,tY).replace("in ", "")+".";
		} else  {
			return s;
		}
		
		// scout the land around the chosen city
		for(i=tY-2;i<tY+2+1;i++) {
			for(ii=tX-2;ii<tX+2+1;ii++) {
				if(ii>-1 && i>-1 && ii<40 && i<30 && lMap[ii][i]>0) {
				d=DistanceTo(ii,i,tX,tY);
				if(d<2) {
					sMap[ii][i]=true;
				}
				if(d==2 && (randomBelow(2)==0)) {
					sMap[ii][i]=true;
				}
				}
			}
		}
		
		return s;
	}
 
	private String getIntelGold() {
		String s="INTELLIGENCE: Nothing to report.";
		int i;
		goldCID=-1;
		// Searches from a random grid point for a city with 2 passed as its side filter.
		i=FindCity(randomBelow(40),randomBelow(30),2,40,-1,-1,-1,-1,-1);
		if(i>-1) {
			goldCID=i;
			s="Union gold transport is "+
					inOrNear(CityX[i],CityY[i])+".";

		}
		
		return s;
	}

	private String getIntelTargetCity() {
		String s="INTELLIGENCE: Nothing to report.";
		
		if(intelCityTargetUID>-1 && intelCityTargetCID>-1) {
			s=intelReportPrefix+
					uName[intelCityTargetUID]+" is targeting "+CityName[intelCityTargetCID]+".";	
		}

		
		return s;
	}

	private String getIntelWeakestArea() {
		String s="INTELLIGENCE: Nothing to report.";
		int i,ii,iii;
		int bi=99999;
		int ix=-1;
		int iy=-1;
		
		boolean b1=false;
		
		// The outer ring of tiles is skipped. A tile qualifies only if it is non-city land, holds
		// units, is Union-held in eMap, and has a supply route for side 1. The lowest local
		// balance wins, and the first tile scanned wins a tie.
		for(i=1;i<29;i++) {
			for(ii=1;ii<39;ii++) {
				b1=true;
				if(lMap[ii][i]<1) { b1=false; }
				if(uMap[ii][i]<1) { b1=false; }
				if(lMap[ii][i]>99) { b1=false; }
				if(!eMap[ii][i]) { b1=false; }
				if(b1) {
					iii=getBalanceArea(ii,i,4);
					if(iii<bi && hasSupplyRoute(ii,i,1)>-1) {
						bi=iii;
						ix=ii;
						iy=i;
					}
				}
			}
		}

		if(ix>-1 && iy>-1) {
			if(randomBelow(2)==0) {
			s=intelReportPrefix+
					"Union forces seem to have an upper hand "+
					inOrNear(ix,iy)+".";
			} else {
				s=intelReportPrefix+
						"Union forces are planning an attack "+
						inOrNear(ix,iy)+".";
			}
		} else  {
			return s;
		}
		
		return s;
	}
	
	/**
	 * Screen diagonal in inches, taking 160 dpi times density as the pixel pitch.
	 */
	private double getPhysicalSize() {
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    double dpi = dm.density*160.0f;
	    double x = Math.pow(dm.widthPixels/dpi,2);
	    double y = Math.pow(dm.heightPixels/dpi,2);
	    return Math.sqrt(x+y);
	}

	private String getQuote() {
		String s1="";
		String s2="";
		
		FileInputStream fileIS = null;
		BufferedReader buf = null;
		InputStreamReader iStream = null; 
		InputStream is = null; 
		
		try{
			int i;
			switch(randomBelow(4)) {
			case 0: is = this.getResources().openRawResource(R.raw.quotes1); break;
			case 1: is = this.getResources().openRawResource(R.raw.quotes2); break;
			case 2: is = this.getResources().openRawResource(R.raw.quotes3); break;
			default: is = this.getResources().openRawResource(R.raw.quotes4); break;
			
			}
			if (is!=null) {
				
			 iStream = new InputStreamReader(is);
			  if (iStream!=null) {
				buf=new BufferedReader(iStream,14000);
				if(buf!=null) {
					// each entry is a quote line followed by its attribution line
					for(i=randomBelow(81)+1;i>0;i--){
					s1 = buf.readLine();
					s2 = buf.readLine();
					}

				}
				buf.close();
			  }
			}
		}catch (IOException ex) {
		} finally {
			if (fileIS!=null) {
	            try { fileIS.close();
	            } catch (IOException e) {
	            }
	        }
        }
		
		// An attribution shorter than 3 characters is left out. A null quote prints as "null".
		return "\n''"+s1+"''"+(s2!=null ? (s2.length()<3 ? "" : "\n--- "+s2) : "");
	}

	private int randomBelow(int i) {
		return RandomUtil.nextInt(i);
	}
	/**
	 * Pads with zeros up to three characters, for example 7 with len 3 gives "007". Longer numbers
	 * are not cut.
	 */
	private String zeroPad(int i, int len) {
		String s3;

		s3= i+"";
		if(s3.length()<len) {
			s3="0"+s3;
		}
		if(s3.length()<len) {
			s3="0"+s3;
		}
		if(s3.length()<len) {
			s3="0"+s3;
		}

		return s3;
	}

	private String pluralS(int i) {
		String s="";
		// Plural suffix for any count other than -1, 0 or 1.
		if(i>1 || i<-1) {
			s="s";
		}
		return s;
	}

	
	private int getSmaller(int s1,int s2) {
		if(s1<=s2) {
			return s1;
		} else {
			return s2;
		}
	}

	/**
	 * First pass skips unit s so another unit is preferred. Second pass lets s itself qualify.
	 * Types 6 and 42 always count as carriers.
	 */
	private int getTransportableUnitAt(int x,int y,int s) {
		int i;
		foundUnitID=-1;
		for(i=0;i<350;i++) {
			if(uX[i]==x && uY[i]==y && uType[i]>-1 && i!=s) {
				if((UT_MP[uType[i]]>0 && UT_eReact[uType[i]]<3) || uType[i]==AMMO || uType[i]==GOLD) {
					foundUnitID=i;
					return i;
				} 
			}
		}
		for(i=0;i<350;i++) {
			if(uX[i]==x && uY[i]==y && uType[i]>-1) {
				if((UT_MP[uType[i]]>0 && UT_eReact[uType[i]]<3) || uType[i]==AMMO || uType[i]==GOLD) {
					foundUnitID=i;
					return i;
				} 
			}
		}
		return foundUnitID;
	}

	private String getUTName(int i) {
		String s="";
		if(i>-1 && i<MAX_UT) {
			s=UT_NAME[i];
		} else {
			s="All unit";
		}
		
		return s;
	}

	
	private String getUnitTally(String mGru,String mCnf) {
		String tallyLine="";
		String tallyText="\nUNIT TALLY:    [killed units, turns in siege]\n";
		String cFrPrefix="";
		for(int side=1;side<3;side++) {
			if(side==1) { cFrPrefix=mGru; }
			if(side==2) { cFrPrefix=mCnf; }
			tallyText=tallyText+"\n"+cFrPrefix.toUpperCase();
	
			for(int type=0;type<MAX_UT;type++) {
				
				// Lists only land combat types of one side. Carrier types 0, 5, 6 and 42 are left
				// out, as are types with no kills or sieges.
				if(UT_PID[type]==side && UT_eReact[type]<3 && type!=AMMO && type!=GOLD) {
					if(type!=LOCOMOTIVE && type!=SHIP) {
						if(UT_SiegedC[type]>0 || UT_KilledC[type]>0) {
							tallyLine = 
								  "  "+zeroPad(UT_KilledC[type],3)+
								  ", "+zeroPad(UT_SiegedC[type],3)+
								  "    "+UT_NAME[type]+" ";
							// Stops a name ending in "s" from reading "ss" after padding.
							tallyLine=tallyLine.replace("ss ", "s ");
							tallyText=tallyText+"\n"+tallyLine;
						}
					}
				}
				
			}
		}
		
		return tallyText;
	}

	
	private int getVersionCode() {
		int n=0;
		try {
		    n = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		return n;
	}

	private String getWeekOfMonth(int k) {

		String s="";
		if(k==1) {
			s="Early";
		} else {
			if(k==2) {
				s="Mid";
			}
			else {
				if(k==3) {
					s="Late";
				}
			}
		}
		return s;
	}

	/**
	 * True when a unit attached to s has a reaction level equal to lvl. If x is under 1 the roll
	 * against UT_VAL2 is skipped.
	 */
	private boolean hasLevel(int s,int lvl,int x) {
		for(int i=0;i<350;i++) {
			if(uWithUnit[i]==s && uType[i]>-1) {
				if(UT_eReact[uType[i]]==lvl) {
					if(randomBelow(100)<UT_VAL2[uType[i]] || x<1) {
						return true;
					}
				}
			} 
		}
		return false;
	}
	
	/**
	 * Breadth-first flood from (x,y) over same-side land, returning the ID of the first reachable
	 * city whose supply side is s, or -1. Grid is 40 wide by 30 high.
	 */
	private int hasSupplyRoute(int x,int y, int s) {
		int i,ii,iii,iiii,iiiii;
		if(x>-1 && y>-1 && x<40 && y<30) {
			//avoiding enemy units 
			if(lMap[x][y]>99 && lMap[x][y]-100>-1 &&  lMap[x][y]-100<60 && CitySupply[lMap[x][y]-100]==s && CountEMapSetEnemy(x,y,s,1)<=90) {
				return lMap[x][y]-100;
			}
			for(i=0;i<30;i++) {
				for(ii=0;ii<40;ii++) {
					// tempMap marks: -1 blocked, 0 passable and unvisited, 126 a target city, 2
					// and up the ring that reached the tile.
					tempMap[ii][i]=-1;
					if(eMap[ii][i]==int2boo(s) && lMap[ii][i]>0) {
						tempMap[ii][i]=0;
					}
				}
			}
			// Starts at 2 so that 0 and -1 stay free for passable and blocked tiles.
			tempMap[x][y]=2;
			// Index 0 is never marked as a target. The enemy check uses the start tile, not the
			// city, so it has the same result for every city.
			for(i=1;i<60;i++) {
				if(CityX[i]>-1 && CityPID[i]==s && CitySupply[i]==s  && CountEMapSetEnemy(x,y,s,1)<=90) {
					tempMap[CityX[i]][CityY[i]]=126;
				} // skip scanning non-supplying cities
			}
			// expand outwards ring by ring until a supplying city is reached
			for(i=2;i<60;i++) {
				for(ii=y-(i);ii<y+(i)+1;ii++) {
					for(iii=x-(i);iii<x+(i)+1;iii++) {
						if(ii>-1 && iii>-1 && ii<30 && iii<40 && tempMap[iii][ii]==i && DistanceTo(x,y,iii,ii)<i+1) {
							tempMap[iii][ii]=(byte)(i-1);

								for(iiii=ii-1;iiii<ii+2;iiii++) {
									for(iiiii=iii-1;iiiii<iii+2;iiiii++) {
										// A distance of exactly 1 keeps only the neighbours that
										// DistanceTo counts as adjacent.
										if(iiii>-1 && iiiii>-1 && iiii<30 && iiiii<40 && DistanceTo(iiiii,iiii,iii,ii)==1) {
												if(tempMap[iiiii][iiii]==126) {
													// A target tile is always a city tile, so its lMap
													// value minus 100 is the city ID.
													return lMap[iiiii][iiii]-100;
												} else {
													if(tempMap[iiiii][iiii]==0) {
														tempMap[iiiii][iiii]=(byte)(i+1);
													}
												}
										}
									}
								}					
						}	
					}
				}
				
			}

		}
		return -1;
	}

	///////////////////////////////////////////////////////////////
	// BEGIN city functions
	
	private String inOrNear(int x,int y) {
		String s="";
		

		if(x>-1 && y>-1) {
			// Also stores the nearest city in nearCityID, which callers may read. Direction words
			// assume y grows southward, with a 1-tile band counting as level.
			nearCityID=FindCity(x,y,-1,40,-1,-1,-1,-1,-1);
		} else {
			nearCityID=-1;
		}
		if(nearCityID>-1) {
			if(lMap[x][y]>99) {
				s="in "+CityName[nearCityID];
			} else if(DistanceTo(x,y,CityX[nearCityID],CityY[nearCityID])<2) {
				s="on the outskirts of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1 && x>CityX[nearCityID]+1) {
				s="southeast of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1 && x>CityX[nearCityID]+1) {
				s="northeast of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1 && x<CityX[nearCityID]-1) {
				s="southwest of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1 && x<CityX[nearCityID]-1) {
				s="northwest of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1) {
				s="south of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1) {
				s="north of "+CityName[nearCityID];
			} else if(x<CityX[nearCityID]-1) {
				s="west of "+CityName[nearCityID];
			} else if(x>CityX[nearCityID]+1) {
				s="east of "+CityName[nearCityID];
			} else {
				s="near "+CityName[nearCityID];
			}
		}
		return s;
	}

	private boolean initCMap() {

		for(int i2=0;i2<60;i2++) {
			if(CityX[i2]>-1 && CityY[i2]>-1) {
				// City tiles store 100+ID in lMap, so values above 99 mean a city, and eMap takes
				// the owner.
				lMap[CityX[i2]][CityY[i2]]=(short)(100+i2);
				eMap[CityX[i2]][CityY[i2]]=int2boo(CityPID[i2]);
			}
		}

		return true;
	}

	/**
	 * Slots not created below keep X = -1, which marks them as unused. Slot 0 is never created.
	 */
	private boolean initCities() {
			
			int i=0;
			for(i=0;i<60;i++) {
				CityX[i]=-1;
				CityY[i]=-1;
				CityPID[i]=0;
				CitySize[i]=0;
				CityCC[i]=0;
				
				CityName[i]="-";
				CityorigHuman[i]=false;
			}
			
			T=cCity( 1, "Richmond", 34, 10, 1, 10, 1, true);
			T=cCity( 2, "Washington DC", 35, 6, 2, 10, 2, false);
			T=cCity( 3, "New York", 39, 0, 2, 10, 2, false);
			T=cCity( 4, "New Orleans", 8, 24, 1, 10, 1, true);
			
			T=cCity( 5, "St Louis", 7, 5, 2, 8, 2, false);

			T=cCity( 6, "Louisville", 17, 7, 2, 6, 0, false);
			T=cCity( 7, "Mobile", 13, 23, 1, 6, 0, true);
			T=cCity( 8, "Galveston", 3, 23, 1, 3, 0, true);
			T=cCity( 9, "Birmingham", 16, 18, 1, 1, 0, true);
			T=cCity(10, "Omaha", 1, 0, 2, 4, 0, false);
			T=cCity(11, "Philadelphia", 37, 3, 2, 9, 2, false);
			T=cCity(12, "Montgomery", 18, 21, 1, 5, 0, true);
			T=cCity(13, "Knoxville", 20, 11, 1, 3, 0, true);
			T=cCity(14, "Jackson", 12, 18, 1, 2, 0, true);
			T=cCity(15, "Harrisburg", 34, 2, 2, 1, 0, false);
			T=cCity(16, "Tallahassee", 25, 24, 1, 2, 0, true);
			T=cCity(17, "Fort Smith", 2, 10, 2, 1, 0, false);
			
			T=cCity(18, "Wilmington", 32, 15, 1, 2, 0, true);
			T=cCity(19, "Austin", 0, 20, 1, 5, 1, true);
			T=cCity(20, "Gettysburg", 32, 4, 2, 1, 0, false);
			T=cCity(21, "Cincinnati", 21, 5, 2, 6, 0, false);
			T=cCity(22, "Pittsburg", 27, 1, 2, 4, 2, false);
			T=cCity(23, "Huntsville", 3, 19, 1, 1, 0, true);
			T=cCity(24, "Monroe", 6, 16, 1, 1, 0, true);
			T=cCity(25, "Lynchburg", 29, 10, 1, 2, 0, true);
			T=cCity(26, "Nashville", 16, 11, 1, 4, 0, true);
			T=cCity(27, "Fort Wayne", 16, 1, 2, 2, 2, false);
			T=cCity(28, "Charleston", 30, 18, 1, 9, 1, true);
			T=cCity(29, "Savannah", 28, 21, 1, 7, 0, true);

			T=cCity(30, "Jacksonville", 29, 24, 1, 4, 0, true);
			T=cCity(31, "Tampa", 26, 28, 1, 3, 0, true);
			T=cCity(32, "Shiloh", 14, 15, 1, 1, 0, true);
			T=cCity(33, "Augusta", 25, 18, 1, 4, 0, true);
			T=cCity(34, "Memphis", 7, 11, 1, 6, 0, true);
			T=cCity(35, "Little Rock", 3, 13, 1, 1, 0, true);
			T=cCity(36, "Springfield", 12, 2, 2, 1, 0, false);
			T=cCity(37, "Kansas City", 3, 4, 2, 3, 2, false);
			
			
			T=cCity(38, "Evansville", 12, 6, 2, 2, 0, false);
			T=cCity(39, "Grand Junct.", 11, 11, 1, 1, 0, true);
			T=cCity(40, "Corpus C.", 0, 26, 1, 3, 0, true);
			T=cCity(41, "Atlanta", 21, 18, 1, 8, 1, true);
			T=cCity(42, "Norfolk", 36, 12, 1, 3, 0, true);
			T=cCity(43, "Columbia", 27, 15, 1, 4, 0, true);
			
			T=cCity(44, "Chattanooga", 18, 15, 1, 1, 0, true);
			T=cCity(45, "Jefferson", 5, 8, 2, 3, 0, false);
			T=cCity(46, "Columbus", 24, 2, 2, 4, 0, false);
			T=cCity(47, "Vicksburg", 8, 19, 1, 2, 0, true);
			T=cCity(48, "Albany", 22, 22, 1, 1, 0, true);
			T=cCity(49, "Roanoke", 25, 10, 1, 1, 0, true);
			T=cCity(50, "Fort Ashby", 28, 6, 2, 1, 0, false); 

			T=cCity(51, "Indianapolis", 16, 4, 2, 4, 0, false);
			T=cCity(52, "Raleigh", 32, 12, 1, 3, 0, true);
			T=cCity(53, "Abbeville", 23, 14, 1, 1, 0, true); 
		
		return true;
	}

	private boolean initFromMap() {
		int i;
		int ii;
		
		for(i=0;i<30;i++) {
			for(ii=0;ii<40;ii++) {
				fromMap[ii][i]=0;
			}
		}
		return true;
	}

/**
 * Activity that owns the whole game state. The maps are indexed [x][y] on a 40 by 30 grid.
 */


    /**
     * Builds a fresh game, then loads savegame.txt over it if one applies. Each step's boolean
     * result goes into T and is then overwritten, so a failing step does not stop the sequence.
     */
    private boolean initGame()
    {
        // Reset first, so a game-over from an earlier game does not carry into this one.
        gameOverInProcess=false;

        /*WEATHER*/
        WeaDirX1=3-randomBelow(7);
        WeaDirY1=3-randomBelow(7);
        WeaDirX2=3-randomBelow(7);
        WeaDirY2=3-randomBelow(7);

        // Clears both maps on the full 40 by 30 grid. The first index is x (0..39) and the second
        // is y (0..29).
        for(int zAA=0;zAA<30;zAA++) for(int zBB=0;zBB<40;zBB++)  {sMap[zBB][zAA]=false;newMap[zBB][zAA]=false;}

        // Stays true until the end of this method, so other code can tell that a new game is being
        // set up.
        INIT_GAME_IN_PR=true;PRETURN_IN_PR=false;



        T = initZUID();
        /*NATION NAMES*/
        E_NAME[0] = "error";
        E_NAME[1] = "The Confederacy";
        E_NAME[2] = "The Union";

        /* INIT COUNTRY STATS */
        T = initStats();

        T = initUT();

        /* INIT WATER */
        for(int zAA=0;zAA<30;zAA++) for(int zBB=0;zBB<40;zBB++) eMap[zBB][zAA]=false;
        // Water is cleared just above and placed before cities, rivers, forest and railroads.
        // fillEmptyMapWithForest runs after the other terrain steps, so the cells they set are
        // already filled.
        T = initWater();

        /*CITY*/
        T = initCities();

        /*CMAP*/
        T = initCMap();

        /*RIVER*/
        T = initRivers();

        /*ADD FOREST*/
        T = fillEmptyMapWithForest();

        /*RAILROAD*/
        T = initRailroads();

        //CLEAN UNITS
        for(int AA=0;AA<30;AA++) for(int BB=0;BB<40;BB++) uMap[BB][AA]=0;for(int i=0;i<350;i++) T=killUnit(i,0,true);


        //---------- START NEW UNITS ------ //
        T = initUnits();
        T = preturnWeather();
        T = PreTurnUnits(1,1);
        T = PreTurnUnits(2,1);
        T = preturnUnitBoth();
        T = PreTurnItems();
        //INIT GFX

        T = initGraph();

        // Runs after initGraph, so the bitmaps and icon settings are already in place.
        T = initFromMap();

        //PRE TURN RRD
        T = preturnRailroad(true);

        //RESET TO NONE
        for(int i=0;i<attSupportBlockers.length;i++){attSupportBlockers[i]=-1;attackerHelpers[i]=-1;NuD3[i]=-1;}

        //If savegame exist load it

        if(FIL.ifFileExists(this,"savegame.txt")==true) {if(!fUSERNAME.USERNAME.contains("forcenewgame")){this.askForDiffLevel=false;T=loadGame();}}
        else this.askForDiffLevel=true;

        // These run after any load, so fronts, resource owners, VP and area reflect the loaded
        // state rather than the default one.
        T=preturnFront();
        T=processResourceOwners(false);
        // Counts victory points for side 1.
        hlVP=CountVP(1);
        hlAREA=countControlledAreaPercentage();

        // uptimeMillis does not advance during deep sleep, so play time measured from here
        // excludes time the device was asleep.
        playTimeNOW=SystemClock.uptimeMillis();

        // Initialisation is done, so the in-progress flag is cleared.
        INIT_GAME_IN_PR=false;
        return true;
    }



    /**
     * Fills MyGr slots 0 to 40 according to the Core.SET choices. When a setting matches none of
     * the listed values, that slot is left unchanged from any earlier call, or null on the first
     * call.
     */
    private boolean initGraph()
    {
        BitmapFactory.Options opt=new BitmapFactory.Options();
        // Decodes at the resource's own pixel size, with no scaling for screen density.
        opt.inScaled=false;

        tICON_SET=Core.SET.setIconSet;
        tICON_CITY=Core.SET.cityIcon;
        tICON_SKULL=Core.SET.skulls;
        tICON_BG=Core.SET.backgroundpattern;
        tICON_Old=Core.SET.oldMap;

        if(tICON_BG==1) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_01,opt);
        if(tICON_BG==2) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_02,opt);
        if(tICON_BG==3) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_03,opt);
        if(tICON_BG==4) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_04,opt);
        if(tICON_BG==5) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_05,opt);
        if(tICON_BG==6) MyGr[0]=BitmapFactory.decodeResource(getResources(),R.drawable.z_background_pattern_06,opt);



        if(tICON_SKULL==1) MyGr[1]= BitmapFactory.decodeResource(getResources(),R.drawable.skull2,opt);
        if(tICON_SKULL==2) MyGr[1]= BitmapFactory.decodeResource(getResources(),R.drawable.skull1,opt);
        if(tICON_SKULL==3) MyGr[1]= BitmapFactory.decodeResource(getResources(),R.drawable.skull3,opt);
        /*MAP BACKGROUND*/
        MyGr[2]=BitmapFactory.decodeResource(getResources(),R.drawable.map_red,opt);//MAP
        MyGr[3]=BitmapFactory.decodeResource(getResources(),R.drawable.map_rain,opt);
        MyGr[4]=BitmapFactory.decodeResource(getResources(),R.drawable.shadow,opt);

        if(Core.SET.cityIcon==1) MyGr[5]=BitmapFactory.decodeResource(getResources(),R.drawable.city_shield_union,opt);
        if(Core.SET.cityIcon==2) MyGr[5]=BitmapFactory.decodeResource(getResources(),R.drawable.city_circle_player,opt);
        if(Core.SET.cityIcon==3) MyGr[5]=BitmapFactory.decodeResource(getResources(),R.drawable.city_square_union,opt);
        // Setting 9 loads the same shield icon as setting 1.
        if(Core.SET.cityIcon==9) MyGr[5]=BitmapFactory.decodeResource(getResources(),R.drawable.city_shield_union,opt);

        MyGr[6]=BitmapFactory.decodeResource(getResources(),R.drawable.real_union_unknown,opt);

        if(Core.SET.cityIcon==1) MyGr[7]=BitmapFactory.decodeResource(getResources(),R.drawable.city_shield_conf,opt);
        if(Core.SET.cityIcon==2) MyGr[7]=BitmapFactory.decodeResource(getResources(),R.drawable.city_circle_ai,opt);
        if(Core.SET.cityIcon==3) MyGr[7]=BitmapFactory.decodeResource(getResources(),R.drawable.city_square_conf,opt);
        if(Core.SET.cityIcon==9) MyGr[7]=BitmapFactory.decodeResource(getResources(),R.drawable.city_shield_conf,opt);

        if(Core.SET.setIconSet==1) MyGr[8]=BitmapFactory.decodeResource(getResources(),R.drawable.real_union_fort,opt);
        if(Core.SET.setIconSet==2) MyGr[8]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_union_fort,opt);
        /*RESOURCES*/
        MyGr[9]=BitmapFactory.decodeResource(getResources(),R.drawable.industry_armory,opt);

        /*UNION UNITS*/
        if(Core.SET.setIconSet==1) MyGr[10]=BitmapFactory.decodeResource(getResources(),R.drawable.real_union_inf,opt);
        if(Core.SET.setIconSet==2) MyGr[10]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_union_inf,opt);
        if(Core.SET.setIconSet==1) MyGr[11]=BitmapFactory.decodeResource(getResources(),R.drawable.real_union_cav,opt);
        if(Core.SET.setIconSet==2) MyGr[11]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_union_cav,opt);
        if(Core.SET.setIconSet==1) MyGr[12]=BitmapFactory.decodeResource(getResources(),R.drawable.real_union_black,opt);
        if(Core.SET.setIconSet==2) MyGr[12]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_union_col,opt);

        /*CONF UNITS*/
        if(Core.SET.setIconSet==1) MyGr[13]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_inf,opt);
        if(Core.SET.setIconSet==2) MyGr[13]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_inf,opt);

        /*RES*/
        MyGr[14]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_locomotive,opt);

        /*RESOURCES*/
        MyGr[15]=BitmapFactory.decodeResource(getResources(),R.drawable.industry_barracks,opt);

        //SHIP
        MyGr[16]= BitmapFactory.decodeResource(getResources(),R.drawable.res_ship,opt);

        //OLD MAP
        if(tICON_Old>0) MyGr[17]=BitmapFactory.decodeResource(getResources(),R.drawable.a003,opt);
        else MyGr[17]=null;


        /*CONF UNITS NEW*/
        if(Core.SET.setIconSet==1) MyGr[18]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_mil,opt);
        if(Core.SET.setIconSet==2) MyGr[18]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_mil,opt);

        /*AMMO */
        MyGr[19]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_ammo1,opt);
        MyGr[20]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_ammo2,opt);
        MyGr[21]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_ammo3,opt);
        MyGr[22]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_ammo4,opt);

        /*GUERILLA */
        MyGr[23]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_guerilla,opt);

        /*GOLD */
        MyGr[24]=  BitmapFactory.decodeResource(getResources(),R.drawable.res_gold,opt);

        /* RIOTERS */
        if(Core.SET.setIconSet==1) MyGr[25]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_rioters,opt);
        if(Core.SET.setIconSet==2) MyGr[25]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_rioters,opt);

        /* NEW CONF CONSTRUCTS */
        if(Core.SET.setIconSet==1) MyGr[26]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_fort,opt);
        if(Core.SET.setIconSet==2) MyGr[26]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_fort,opt);
        if(Core.SET.setIconSet==1) MyGr[27]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_dugout,opt);
        if(Core.SET.setIconSet==2) MyGr[27]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_dugout,opt);

        MyGr[28]=  BitmapFactory.decodeResource(getResources(),R.drawable.map_water,opt);

        if(Core.SET.setIconSet==1) MyGr[29]=BitmapFactory.decodeResource(getResources(),R.drawable.real_conf_cav,opt);
        if(Core.SET.setIconSet==2) MyGr[29]=BitmapFactory.decodeResource(getResources(),R.drawable.nato_conf_cav,opt);

        MyGr[30]=  BitmapFactory.decodeResource(getResources(),R.drawable.map_hills,opt);
        MyGr[31]=  BitmapFactory.decodeResource(getResources(),R.drawable.map_black,opt);//MAP

        //WEATHER
        MyGr[32]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_ne,opt);
        MyGr[33]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_e,opt);
        MyGr[34]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_se,opt);
        MyGr[35]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_sw,opt);
        MyGr[36]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_w,opt);
        MyGr[37]=  BitmapFactory.decodeResource(getResources(),R.drawable.arrow_nw,opt);

        //MAP HEXAGON
        MyGr[38]=  BitmapFactory.decodeResource(getResources(),R.drawable.map_hexagon,opt);

        MyGr[39]=  BitmapFactory.decodeResource(getResources(),R.drawable.unit_border,opt);
        MyGr[40]=  BitmapFactory.decodeResource(getResources(),R.drawable.map_forest,opt);

        return true;
    }


    /**
     * Marks the fixed railroad cells. Point i is (aaX[i], aaY[i]).
     */
    private boolean initRailroads()
    {

        // Clears the whole grid first, so only the points below end up set.
        for(int AA=0;AA<40;AA++)for(int BB=0;BB<30;BB++) railMap[AA][BB]=false;

        byte[] aaX =  {12,13,14,8,9,36,35,34,33,33,31,30,29,28,27
                ,26,25,24,23,22,21,20,19,19,18,18,17,16,15,14,13,12,
                11,11,10,11,10,10,9,9,8,8,18,19,20,20,21,20,20,19,18,17,16,16,15,14
                ,22,23,24,25,25,26,27,27,28,29,27,26,25,24,23
                ,11,11,10,11,10,10,10,10,9,9
                ,29,30,30,31,32,32,33,33,32,33,33,33,34,35,35,36,37,36,36,35,34,33,32,31,30,29,28,27,27,26,25,24,23,22,21
                ,20,19,18,17,16,15,14,14,13,12,11,10,9,8,7,6,5,4,4,3
                ,15,15,15,16,16,17,17
                ,14,15,16,16,17,18,19,20,21,21,22,23,23,24,25,26,27,
                25,26,27,28,28,29,30}; //X

        // The loop below reads aaY at every index of aaX. aaX must therefore have no more than 167
        // entries, or the loop throws ArrayIndexOutOfBoundsException.
        byte[] aaY = new byte[167];


        aaY[0]=18;aaY[1]=18;aaY[2]=18;
        aaY[3]=17;aaY[4]=17;
        aaY[5]=12;aaY[6]=12;aaY[7]=12;aaY[8]=11;aaY[9]=10;aaY[10]=10;aaY[11]=10;aaY[12]=10;aaY[13]=10;aaY[14]=10;aaY[15]=10;aaY[16]=10;
        aaY[17]=10;aaY[18]=10;aaY[19]=10; aaY[20]=10;aaY[21]=11;aaY[22]=11;aaY[23]=12;aaY[24]=13;aaY[25]=14;aaY[26]=14;
        aaY[27]=13;aaY[28]=14;aaY[29]=14;aaY[30]=14; aaY[31]=14;aaY[32]=15;aaY[33]=16;aaY[34]=17;aaY[35]=18;aaY[36]=19;aaY[37]=20;
        aaY[38]=21;aaY[39]=22; aaY[40]=23;aaY[41]=24;aaY[42]=15;aaY[43]=16;aaY[44]=16;aaY[45]=17;

        aaY[46]=18;aaY[47]=19;aaY[48]=20;aaY[49]=20;aaY[50]=21;aaY[51]=21;aaY[52]=21;aaY[53]=22;aaY[54]=22;
        aaY[55]=23;aaY[56]=18;aaY[57]=18;aaY[58]=18;aaY[59]=18;aaY[60]=19;aaY[61]=19;aaY[62]=20;aaY[63]=21;aaY[64]=21;
        aaY[65]=20;aaY[66]=22;aaY[67]=23;aaY[68]=23;aaY[69]=23;aaY[70]=23;aaY[71]=13;

        aaY[72]=12;aaY[73]=11;aaY[74]=10;aaY[75]=9;aaY[76]=8;aaY[77]=7;aaY[78]=6;aaY[79]=5;aaY[80]=4;
        aaY[81]=19;aaY[82]=18;aaY[83]=17;aaY[84]=16;aaY[85]=16;aaY[86]=15;aaY[87]=14;aaY[88]=13;
        aaY[89]=10;aaY[90]=9;aaY[91]=8;aaY[92]=7;aaY[93]=6;aaY[94]=6;aaY[95]=5;aaY[96]=5;aaY[97]=4;
        aaY[98]=3;aaY[99]=2;aaY[100]=1;aaY[101]=1;aaY[102]=1;aaY[103]=1;aaY[104]=1;aaY[105]=1;
        // Indices 108 and 110 to 119 are not assigned here, so they keep Java's default of 0.
        aaY[106]=1;aaY[107]=1;aaY[109]=1;aaY[120]=1;aaY[121]=1;aaY[122]=1;

        aaY[123]=2;aaY[124]=2;aaY[125]=2;aaY[126]=2;aaY[127]=2;aaY[128]=2;
        aaY[129]=3;aaY[130]=3;aaY[131]=3;aaY[132]=3;aaY[133]=3;
        aaY[134]=4;aaY[135]=4;aaY[136]=13;aaY[137]=12;aaY[138]=11;aaY[139]=10;
        aaY[140]=9;aaY[141]=8;aaY[142]=7;
        aaY[143]=3;aaY[144]=4;aaY[145]=4;aaY[146]=5;
        aaY[147]=6;aaY[148]=7;aaY[149]=7;aaY[150]=7;
        aaY[151]=6;aaY[152]=5;aaY[153]=5;
        aaY[154]=4;
        aaY[155]=3;aaY[156]=3;aaY[157]=3;aaY[158]=3;aaY[159]=2;

        aaY[160]=17;aaY[161]=16;aaY[162]=16;aaY[163]=16;aaY[164]=15;aaY[165]=15;aaY[166]=15;

        for (int AA = 0; AA < aaX.length; AA++)
        {
            // Each coordinate must be within 0..39 for x and 0..29 for y, or the assignment throws
            // ArrayIndexOutOfBoundsException.
            railMap[aaX[AA]][aaY[AA]] = true;
        }

        return true;
    }

    /**
     * Fills rMap with river levels and bonus values from fixed tables. Each river or bonus entry
     * is an (x, y) pair taken from the X and Y arrays at the same index. This method always
     * returns true, and any failure shows up as an exception instead.
     */
    private boolean initRivers() {
        // Any index not assigned below keeps Java's default of 0. Here that is 151 and 153, so
        // those entries use column 0.
        byte[] rzekaX = new byte[186];
        rzekaX[0] = 8;
        rzekaX[1] = 7;
        rzekaX[2] = 8;
        rzekaX[3] = 7;
        rzekaX[4] = 8;
        rzekaX[5] = 6;
        rzekaX[6] = 7;
        rzekaX[7] = 7;
        rzekaX[8] = 8;
        rzekaX[9] = 6;
        rzekaX[10] = 7;
        rzekaX[11] = 7;
        rzekaX[12] = 8;
        rzekaX[13] = 7;
        rzekaX[14] = 8;
        rzekaX[15] = 7;
        rzekaX[16] = 8;
        rzekaX[17] = 7;
        rzekaX[18] = 8;
        rzekaX[19] = 7;
        rzekaX[20] = 8;
        rzekaX[21] = 7;
        rzekaX[22] = 8;
        rzekaX[23] = 8;
        rzekaX[24] = 9;
        rzekaX[25] = 7;
        rzekaX[26] = 8;
        rzekaX[27] = 8;
        rzekaX[28] = 9;
        rzekaX[29] = 7;
        rzekaX[30] = 8;
        rzekaX[31] = 8;
        rzekaX[32] = 9;
        rzekaX[33] = 7;
        rzekaX[34] = 8;
        rzekaX[35] = 7;
        rzekaX[36] = 8;
        rzekaX[37] = 7;
        rzekaX[38] = 8;
        rzekaX[39] = 7;
        rzekaX[40] = 8;
        rzekaX[41] = 6;
        rzekaX[42] = 7;
        rzekaX[43] = 6;
        rzekaX[44] = 7;
        rzekaX[45] = 5;
        rzekaX[46] = 6;
        rzekaX[47] = 6;
        rzekaX[48] = 7;
        rzekaX[49] = 28;
        rzekaX[50] = 29;
        rzekaX[51] = 27;
        rzekaX[52] = 28;
        rzekaX[53] = 27;
        rzekaX[54] = 27;
        rzekaX[55] = 26;
        rzekaX[56] = 27;
        rzekaX[57] = 26;
        rzekaX[58] = 26;
        rzekaX[59] = 25;
        rzekaX[60] = 26;
        rzekaX[61] = 30;
        rzekaX[62] = 30;
        rzekaX[63] = 29;
        rzekaX[64] = 29;
        rzekaX[65] = 28;
        rzekaX[66] = 29;
        rzekaX[67] = 28;
        rzekaX[68] = 28;
        rzekaX[69] = 27;
        rzekaX[70] = 28;
        rzekaX[71] = 27;
        rzekaX[72] = 27;
        rzekaX[73] = 26;
        rzekaX[74] = 32;
        rzekaX[75] = 13;
        rzekaX[76] = 33;
        rzekaX[77] = 31;
        rzekaX[78] = 31;
        rzekaX[79] = 32;
        rzekaX[80] = 30;
        rzekaX[81] = 31;
        rzekaX[82] = 30;
        rzekaX[83] = 31;
        rzekaX[84] = 29;
        rzekaX[85] = 30;
        rzekaX[86] = 35;
        rzekaX[87] = 36;
        rzekaX[88] = 36;
        rzekaX[89] = 37;
        rzekaX[90] = 35;
        rzekaX[91] = 36;
        rzekaX[92] = 35;
        rzekaX[93] = 36;
        rzekaX[94] = 34;
        rzekaX[95] = 35;
        rzekaX[96] = 35;
        rzekaX[97] = 35;
        rzekaX[98] = 34;
        rzekaX[99] = 35;
        rzekaX[100] = 34;
        rzekaX[101] = 33;
        rzekaX[102] = 33;
        rzekaX[103] = 34;
        rzekaX[104] = 32;
        rzekaX[105] = 34;
        rzekaX[106] = 33;
        rzekaX[107] = 32;
        rzekaX[108] = 33;
        rzekaX[109] = 13;
        rzekaX[110] = 14;
        rzekaX[111] = 14;
        rzekaX[112] = 15;
        rzekaX[113] = 13;
        rzekaX[114] = 14;
        rzekaX[115] = 14;
        rzekaX[116] = 15;
        rzekaX[117] = 13;
        rzekaX[118] = 14;
        rzekaX[119] = 14;
        rzekaX[120] = 15;
        rzekaX[121] = 13;
        rzekaX[122] = 14;
        rzekaX[123] = 19;
        rzekaX[124] = 20;
        rzekaX[125] = 19;
        rzekaX[126] = 20;
        rzekaX[127] = 19;
        rzekaX[128] = 20;
        rzekaX[129] = 19;
        rzekaX[130] = 20;
        rzekaX[131] = 19;
        rzekaX[132] = 20;
        rzekaX[133] = 19;
        rzekaX[134] = 20;
        rzekaX[135] = 19;
        rzekaX[136] = 20;
        rzekaX[137] = 20;
        rzekaX[138] = 21;
        rzekaX[139] = 19;
        rzekaX[140] = 20;
        rzekaX[141] = 2;
        rzekaX[142] = 3;
        rzekaX[143] = 4;
        rzekaX[144] = 4;
        rzekaX[145] = 2;
        rzekaX[146] = 3;
        rzekaX[147] = 1;
        rzekaX[148] = 2;
        rzekaX[149] = 1;
        rzekaX[150] = 2;
        rzekaX[152] = 1;
        rzekaX[154] = 1;
        rzekaX[155] = 11;
        rzekaX[156] = 11;
        rzekaX[157] = 12;
        rzekaX[158] = 11;
        rzekaX[159] = 12;
        rzekaX[160] = 12;
        rzekaX[161] = 13;
        rzekaX[162] = 12;
        rzekaX[163] = 13;
        rzekaX[164] = 13;
        rzekaX[165] = 14;
        rzekaX[166] = 13;
        rzekaX[167] = 14;
        rzekaX[168] = 13;
        rzekaX[169] = 14;
        rzekaX[170] = 15;
        rzekaX[171] = 13;
        rzekaX[172] = 14;
        rzekaX[173] = 15;
        rzekaX[174] = 16;
        rzekaX[175] = 16;
        rzekaX[176] = 17;
        rzekaX[177] = 16;
        rzekaX[178] = 17;
        rzekaX[179] = 18;
        rzekaX[180] = 18;
        rzekaX[181] = 18;
        rzekaX[182] = 18;
        rzekaX[183] = 19;
        rzekaX[184] = 19;
        rzekaX[185] = 19;

        // Indices 47 and 48 are never assigned, so they stay 0 and those entries use row 0.
        byte[] rzekaY = new byte[186];
        rzekaY[0] = 24;
        rzekaY[1] = 23;
        rzekaY[2] = 23;
        rzekaY[3] = 22;
        rzekaY[4] = 22;
        rzekaY[5] = 21;
        rzekaY[6] = 21;
        rzekaY[7] = 20;
        rzekaY[8] = 20;
        rzekaY[9] = 19;
        rzekaY[10] = 19;
        rzekaY[11] = 18;
        rzekaY[12] = 18;
        rzekaY[13] = 17;
        rzekaY[14] = 17;
        rzekaY[15] = 16;
        rzekaY[16] = 16;
        rzekaY[17] = 15;
        rzekaY[18] = 15;
        rzekaY[19] = 14;
        rzekaY[20] = 14;
        rzekaY[21] = 13;
        rzekaY[22] = 13;
        rzekaY[23] = 12;
        rzekaY[24] = 12;
        rzekaY[25] = 11;
        rzekaY[26] = 11;
        rzekaY[27] = 10;
        rzekaY[28] = 10;
        rzekaY[29] = 9;
        rzekaY[30] = 9;
        rzekaY[31] = 8;
        rzekaY[32] = 8;
        rzekaY[33] = 7;
        rzekaY[34] = 7;
        rzekaY[35] = 6;
        rzekaY[36] = 6;
        rzekaY[37] = 5;
        rzekaY[38] = 5;
        rzekaY[39] = 4;
        rzekaY[40] = 4;
        rzekaY[41] = 3;
        rzekaY[42] = 3;
        rzekaY[43] = 2;
        rzekaY[44] = 2;
        rzekaY[45] = 1;
        rzekaY[46] = 1;
        rzekaY[49] = 21;
        rzekaY[50] = 20;
        rzekaY[51] = 21;
        rzekaY[52] = 20;
        rzekaY[53] = 20;
        rzekaY[54] = 19;
        rzekaY[55] = 19;
        rzekaY[56] = 18;
        rzekaY[57] = 18;
        rzekaY[58] = 17;
        rzekaY[59] = 17;
        rzekaY[60] = 16;
        rzekaY[61] = 18;
        rzekaY[62] = 17;
        rzekaY[63] = 18;
        rzekaY[64] = 17;
        rzekaY[65] = 17;
        rzekaY[66] = 16;
        rzekaY[67] = 16;
        rzekaY[68] = 15;
        rzekaY[69] = 15;
        rzekaY[70] = 14;
        rzekaY[71] = 14;
        rzekaY[72] = 13;
        rzekaY[73] = 13;
        rzekaY[74] = 15;
        rzekaY[75] = 15;
        rzekaY[76] = 14;
        rzekaY[77] = 14;
        rzekaY[78] = 15;
        rzekaY[79] = 14;
        rzekaY[80] = 13;
        rzekaY[81] = 13;
        rzekaY[82] = 12;
        rzekaY[83] = 12;
        rzekaY[84] = 11;
        rzekaY[85] = 11;
        rzekaY[86] = 5;
        rzekaY[87] = 5;
        rzekaY[88] = 4;
        rzekaY[89] = 4;
        rzekaY[90] = 3;
        rzekaY[91] = 3;
        rzekaY[92] = 2;
        rzekaY[93] = 2;
        rzekaY[94] = 1;
        rzekaY[95] = 1;
        rzekaY[96] = 10;
        rzekaY[97] = 9;
        rzekaY[98] = 9;
        rzekaY[99] = 8;
        rzekaY[100] = 8;
        rzekaY[101] = 6;
        rzekaY[102] = 7;
        rzekaY[103] = 7;
        rzekaY[104] = 7;
        rzekaY[105] = 6;
        rzekaY[106] = 5;
        rzekaY[107] = 5;
        rzekaY[108] = 4;
        rzekaY[109] = 23;
        rzekaY[110] = 23;
        rzekaY[111] = 22;
        rzekaY[112] = 22;
        rzekaY[113] = 21;
        rzekaY[114] = 21;
        rzekaY[115] = 20;
        rzekaY[116] = 20;
        rzekaY[117] = 19;
        rzekaY[118] = 19;
        rzekaY[119] = 18;
        rzekaY[120] = 18;
        rzekaY[121] = 17;
        rzekaY[122] = 17;
        rzekaY[123] = 23;
        rzekaY[124] = 23;
        rzekaY[125] = 22;
        rzekaY[126] = 22;
        rzekaY[127] = 21;
        rzekaY[128] = 21;
        rzekaY[129] = 20;
        rzekaY[130] = 20;
        rzekaY[131] = 19;
        rzekaY[132] = 19;
        rzekaY[133] = 18;
        rzekaY[134] = 18;
        rzekaY[135] = 17;
        rzekaY[136] = 17;
        rzekaY[137] = 16;
        rzekaY[138] = 16;
        rzekaY[139] = 15;
        rzekaY[140] = 15;
        rzekaY[141] = 23;
        rzekaY[142] = 23;
        rzekaY[143] = 23;
        rzekaY[144] = 22;
        rzekaY[145] = 22;
        rzekaY[146] = 22;
        rzekaY[147] = 21;
        rzekaY[148] = 21;
        rzekaY[149] = 20;
        rzekaY[150] = 20;
        rzekaY[151] = 19;
        rzekaY[152] = 19;
        rzekaY[153] = 18;
        rzekaY[154] = 18;
        rzekaY[155] = 7;
        rzekaY[156] = 8;
        rzekaY[157] = 8;
        rzekaY[158] = 9;
        rzekaY[159] = 9;
        rzekaY[160] = 10;
        rzekaY[161] = 10;
        rzekaY[162] = 11;
        rzekaY[163] = 11;
        rzekaY[164] = 12;
        rzekaY[165] = 12;
        rzekaY[166] = 13;
        rzekaY[167] = 13;
        rzekaY[168] = 14;
        rzekaY[169] = 14;
        rzekaY[170] = 14;
        rzekaY[171] = 15;
        rzekaY[172] = 15;
        rzekaY[173] = 15;
        rzekaY[174] = 14;
        rzekaY[175] = 15;
        rzekaY[176] = 14;
        rzekaY[177] = 13;
        rzekaY[178] = 13;
        rzekaY[179] = 14;
        rzekaY[180] = 13;
        rzekaY[181] = 12;
        rzekaY[182] = 11;
        rzekaY[183] = 12;
        rzekaY[184] = 10;
        rzekaY[185] = 11;

        // One level per river entry, matched by index to rzekaX and rzekaY. The values stay below
        // 1000 so they don't mix with the bonus thousands added later.
        byte[] rzekaPoziom = { 1, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 7, 1, 5, 1, 5, 1,
                5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 5, 1, 5, 1, 5, 1, 5, 1, 1, 1, 5, 1, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 1, 1, 5, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5,
                1, 5, 1, 5, 1, 5, 1, 5, 1, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1,
                5, 1, 1, 5, 5, 5, 1, 5, 5, 1, 1, 5, 5, 1, 1, 5, 1, 5 };

        // bonusy

        byte[] bonusX = new byte[66];
        bonusX[0] = 8;
        bonusX[1] = 9;
        bonusX[2] = 10;
        bonusX[3] = 9;
        bonusX[4] = 10;
        // The (byte) casts here and below don't change anything, because every value fits in a
        // byte.
        bonusX[5] = (byte) 11;
        bonusX[6] = (byte) 11;
        bonusX[7] = (byte) 11;
        bonusX[8] = 12;
        bonusX[9] = 13;
        bonusX[10] = 14;
        bonusX[11] = 15;
        bonusX[12] = 16;
        bonusX[13] = 17;
        bonusX[14] = 18;
        bonusX[15] = 19;
        bonusX[16] = 12;
        bonusX[17] = 13;
        bonusX[18] = 14;
        bonusX[19] = 15;
        bonusX[20] = 16;
        bonusX[21] = 17;
        bonusX[22] = 18;
        bonusX[23] = 19;
        bonusX[24] = 19;
        bonusX[25] = 20;
        bonusX[26] = 21;
        bonusX[27] = 20;
        bonusX[28] = 21;
        bonusX[29] = 22;
        bonusX[30] = (byte) 22;
        bonusX[31] = (byte) 22;
        bonusX[32] = (byte) 23;
        bonusX[33] = (byte) 22;
        bonusX[34] = (byte) 23;
        bonusX[35] = (byte) 23;
        bonusX[36] = (byte) 24;
        bonusX[37] = (byte) 24;
        bonusX[38] = (byte) 25;
        bonusX[39] = (byte) 24;
        bonusX[40] = (byte) 25;
        bonusX[41] = (byte) 25;
        bonusX[42] = (byte) 26;
        bonusX[43] = 6;
        bonusX[44] = 7;
        bonusX[45] = 5;
        bonusX[46] = (byte) 6;
        bonusX[47] = (byte) 5;
        bonusX[48] = (byte) 5;
        bonusX[49] = (byte) 5;
        bonusX[50] = (byte) 4;
        bonusX[51] = (byte) 4;
        bonusX[52] = (byte) 4;
        bonusX[53] = (byte) 3;
        bonusX[54] = (byte) 3;
        bonusX[55] = (byte) 3;
        bonusX[56] = 2;
        bonusX[57] = 2;
        bonusX[58] = 2;
        bonusX[59] = 1;
        bonusX[60] = 1;
        bonusX[62] = 2;
        bonusX[63] = 1;
        bonusX[64] = 1;

        // Indices 41 and 42 are never assigned, so those bonus entries use row 0.
        byte[] bonusY = new byte[66];
        bonusY[0] = 7;
        bonusY[1] = 7;
        bonusY[2] = (byte) 7;
        bonusY[3] = (byte) 8;
        bonusY[4] = (byte) 8;
        bonusY[5] = (byte) 8;
        bonusY[6] = (byte) 6;
        bonusY[7] = (byte) 7;
        bonusY[8] = (byte) 6;
        bonusY[9] = (byte) 6;
        bonusY[10] = (byte) 6;
        bonusY[11] = (byte) 6;
        bonusY[12] = (byte) 6;
        bonusY[13] = (byte) 6;
        bonusY[14] = (byte) 6;
        bonusY[15] = (byte) 6;
        bonusY[16] = (byte) 7;
        bonusY[17] = 7;
        bonusY[18] = 7;
        bonusY[19] = 7;
        bonusY[20] = 7;
        bonusY[21] = 7;
        bonusY[22] = (byte) 7;
        bonusY[23] = 7;
        bonusY[24] = (byte) 5;
        bonusY[25] = (byte) 5;
        bonusY[26] = (byte) 5;
        bonusY[27] = (byte) 6;
        bonusY[28] = (byte) 6;
        bonusY[29] = (byte) 6;
        bonusY[30] = (byte) 5;
        bonusY[31] = (byte) 4;
        bonusY[32] = (byte) 4;
        bonusY[33] = (byte) 3;
        bonusY[34] = (byte) 3;
        bonusY[35] = 2;
        bonusY[36] = 2;
        bonusY[37] = (byte) 3;
        bonusY[38] = 2;
        bonusY[39] = 1;
        bonusY[40] = 1;
        bonusY[43] = (byte) 21;
        bonusY[44] = (byte) 20;
        bonusY[45] = (byte) 21;
        bonusY[46] = (byte) 20;
        bonusY[47] = (byte) 19;
        bonusY[48] = (byte) 20;
        bonusY[49] = (byte) 18;
        bonusY[50] = (byte) 19;
        bonusY[51] = (byte) 17;
        bonusY[52] = (byte) 18;
        bonusY[53] = (byte) 17;
        bonusY[54] = (byte) 18;
        bonusY[55] = (byte) 16;
        bonusY[56] = (byte) 17;
        bonusY[57] = (byte) 15;
        bonusY[58] = (byte) 14;
        bonusY[59] = (byte) 13;
        bonusY[60] = (byte) 12;
        bonusY[61] = (byte) 12;
        bonusY[62] = (byte) 16;
        bonusY[63] = (byte) 15;
        bonusY[64] = (byte) 14;
        bonusY[65] = (byte) 13;

        // One multiplier per bonus cell, matched by index to bonusX and bonusY. It must have at
        // least 66 entries, and each value becomes thousands in the stored cell.
        byte[] bonus = { 1, 1, 1, 5, 5, 5, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 5, 5, 5, 5, 5, 5, 1, 1, 1, 5, 5, 5, 5, 1,
                5, 1, 5, 1, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 5, 1, 5, 1, 5, 1, 5, 1, 5, 1, 5, 5, 5, 5, 5, 1, 1, 1, 1 };

        // Clears the whole map before the fixed data is written, so calling this again rebuilds
        // the same map instead of stacking bonuses on old values. The loop bounds require rMap to
        // already be allocated, non-null, with at least 40 columns of at least 30 entries each.
        // The first index is the column, the same index that rzekaX and bonusX supply below.
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 40; j++) {
                this.rMap[j][i] = 0;
            }
        }

        // River entries are written with plain assignment, so if two entries share a cell, the
        // later index wins. The three arrays are read in parallel by index, so rzekaY and
        // rzekaPoziom must be at least as long as rzekaX or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rzekaX.length; i++) {
            this.rMap[rzekaX[i]][rzekaY[i]] = rzekaPoziom[i];
        }

        // bonus zapisany w tysiącach, poziom rzeki w jednostkach
        for (int i = 0; i < bonusX.length; i++) {
            // Adding keeps the river level in the ones place, so one cell holds both values. For
            // example, a level of 5 on a cell with bonus 5 stores 5005. The largest value built
            // here is 5 * 1000 + 7 = 5007, well inside the short range. Two bonus entries on the
            // same cell add together, so 5 and 1 on one cell give 6000.
            this.rMap[bonusX[i]][bonusY[i]] += 1000 * bonus[i];
        }

        return true;
    }

    /**
     * Zeroes the game statistics. gStats must already be allocated, with at least 5 rows of at
     * least 200 entries each, or this throws. This method always returns true.
     */
    private boolean initStats() {
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 200; j++) {
                this.gStats[i][j] = 0;
            }
        }

        return true;
    }

    /**
     * Fills the per-type tables, first with defaults for all 70 slots, then with a defineUnitType call for each
     * type id in use. Ids never passed to defineUnitType keep the defaults, such as the name "-" and UT_eReact
     * of -1.
     */
    private boolean initUT() {

        // Defaults
        for (int i = 0; i < 70; i++) {
            UT_NAME[i] = "-";
            UT_UTC[i] = 1;
            UT_KilledC[i] = 0;
            UT_SiegedC[i] = 0;
            UT_eReact[i] = -1;
            UT_Abbr[i] = "-";
            UT_Guide[i] = "-";
            UT_VAL1[i] = 0;
            UT_VAL2[i] = 0;
            UT_VAL3[i] = 0;
            UT_NotifyInWarStatus[i] = 0;
            UT_eMapRollsOver[i] = 0;
            UT_CanBeCarried[i] = 0;
        }

        // T takes each defineUnitType result in turn, so only the result of the last call is kept in it.
        T = defineUnitType(0, "Train", "", 0, 1, 0, 20, 0, 0, 0, 14, 5,
                1, 2, 999, "Transport units, gold or ammo.",
                "Transport units and gold (and ammo if game mode is set to 'supply'). " +
                "Only moves on railroads. Destroyed if located on enemy area.");
        T = defineUnitType(5, "Riverboat", "", 0, 1, 0, 20, 0, 0, 0, 16,
                4, 1, 2, 999, "Transport units, gold or ammo.",
                "Transport units and gold (and ammo if game mode is set to 'supply'). " +
                "Only moves on hexagons which are next to a river. Destroyed if located on enemy area.");

        T = defineUnitType(6, "Ammo Depot", "", 0, 1, 0, 20, 0, 0, 0, 19,
                2, 1, 2, 999,
                "Supplies needed by attacking units.",
                "Any attacking Confederate unit need to be located within 3 hexagons of ammo depot, " +
                "otherwise the attack will be cancelled. Only applies if the game mode is set to 'supply' " +
                "(there are no Ammo Depots if the game mode is set to 'normal').");

        T = defineUnitType(9, "Build", "", 0, 1, 0, 31, 1, 6, 0, 9, 0, 1,
                0, 999, "Build a new dugout, or upgrade one into a fort", "");

        T = defineUnitType(7, "+1 to ammo depot", "", 0, 1, 0, 18, 1, 6,
                0, 9, 0, 1, 0, 6, "Plus one to ammo.", "");

        T = defineUnitType(49, "Cavalry", "CAV", 6, 1, 4, 1, 0, 0, 0,
                29, 2, 1, 3, 999, "",
                "Confederate cavalry unit. Two move points.");

        T = defineUnitType(2, "Militia", "MIL", 4, 1, 3, 1, 0, 0, 0, 18,
                1, 1, 3, 999, "",
                "Confederacy militia unit. Has less HPs than regular infantry. Can be reinforced +2 HP with gold.");

        T = defineUnitType(4, "Infantry", "INF", 6, 1, 4, 1, 0, 0, 0, 13,
                1, 1, 3, 999, "",
                "Regular Confederate infantry unit.");

        T = defineUnitType(10, "Dugout", "FOR", 2, 1, 3, 1, 0, 0, 0,
                27, 0, 1, 3, 999, "",
                "Immobile Confederate dugout (can be upgraded into fort).");

        T = defineUnitType(48, "Fort", "FOR", 4, 1, 4, 1, 0, 0, 0, 26,
                0, 1, 3, 999, "",
                "Immobile Confederate fortification.");


        T = defineUnitType(3, "Union Infantry", "", 6, 2, 4, 1, 0, 0, 0,
                10, 1, 1, 3, 999, "",
                "Regular Union infantry unit.");

        T = defineUnitType(1, "Union Fort", "FOR", 3, 2, 3, 1, 0, 0, 0,
                8, 0, 1, 3, 999, "",
                "Immobile Union fortification.");
        T = defineUnitType(11, "Slaves", "INF", 3, 2, 3, 1, 0, 0, 0, 12,
                1, 1, 3, 999, "",
                "Weak unit of slaves. Emerges during a slave uprising.");
        T = defineUnitType(12, "Rioters", "INF", 3, 2, 3, 1, 0, 0, 0, 25,
                1, 1, 3, 999, "",
                "Weak unit of rioters. Emerges during Southern Food Riots.");
        T = defineUnitType(13, "Union Cavalry", "UCAV", 6, 2, 4, 1, 0, 0,
                0, 11, 2, 1, 3, 999, "",
                "Union cavalry units. Two movepoints. ");
        T = defineUnitType(14, "Union Marines", "", 5, 2, 4, 1, 0, 0, 0,
                10, 1, 1, 3, 999, "",
                "Union Marines. Used during naval invasions.");
        T = defineUnitType(8, "Union Colored Infantry", "", 6, 2, 4, 1,
                0, 0, 0, 12, 1, 1, 3, 999, "",
                "Colored Union infantry unit.");

        // SPECIAL UNIT TYPES
        T = defineUnitType(50, "Entrench", "EN", 0, 1, 0, 922, 0, 100,
                -1, 9, 0, 1, 0, -1, "Defence Bonus (discarded when unit moves).", "");

        T = defineUnitType(18, "Guerilla Activity", "", 0, 1, 0, 4, 100,
                100, 0, 23, 0, 1, 0, 999, "Consumes enemy unit's MPs.", "Guerilla activity ends when enemy units enters the location (and loses move points).");

        T = defineUnitType(19, "Special Orders", "SO", 0, 1, 0, 7, 5,
                -1, -1, 9, 0, 1, 0, -1, "Improves battle performance.", "");

        T = defineUnitType(27, "Infantry to Cavalry", "I2C", 0, 1, 0,
                67, 4, 4, 4, 9, 0, 1, 0, 4, "Upgrades infantry into cavalry.", "");
        T = defineUnitType(34, "Artillery", "88", 0, 1, 0, 7, 4, -1, -1,
                9, 0, 1, 0, -1, "Improves performance vs tanks.", "");
        T = defineUnitType(39, "Machine gun", "MG", 0, 1, 0, 7, 3, 3, 13,
                9, 0, 1, 0, -1, "Rocket artillery (vs infantry).", "");

        T = defineUnitType(17, "Build Railroad", "", 0, 1, 0, 132, 1,
                -1, -1, 9, 0, 1, 0, 999, "Build one section of railroad network.", "");

        T = defineUnitType(23, "First Aid", "", 0, 1, 0,
                131, 1, -1, -1, 9, 0, 1, 0, -1, "Cuts fatigue in half.", "");

        T = defineUnitType(40, "Boats", "BO", 0, 1, 0, 731, 1, -1, -1,
                9, 0, 1, 0, -1, "Halves the next river crossing cost.", "Assign to any Confederate unit.");

        T = defineUnitType(47, "Call for Support", "", 0, 1, 0,
                741, 1, -1, -1, 9, 0, 1, 0, -1, "Transfer 1 HP to the selected unit from", "the closest nearby unit of the same type.");


        // Upgrades
        T = defineUnitType(16, "+1 MP to Infantry", "", 0, 1, 0, 179, 1,
                4, 0, 9, 0, 1, 0, 4, "Increases MP by 1.", "");

        T = defineUnitType(20, "+1 HP to Infantry", "", 0, 1, 0, 8, 1, 4,
                0, 9, 0, 1, 0, 4, "Increases HP by 1.", "");
        T = defineUnitType(21, "+1 HP to Militia", "", 0, 1, 0, 8, 1, 2,
                0, 9, 0, 1, 0, 2, "Increases HP by 1.", "");
        T = defineUnitType(22, "+1 HP to Cavalry", "", 0, 1, 0, 8, 1,
                49, 0, 9, 0, 1, 0, 49, "Increases HP by 1.", "");

        T = defineUnitType(24, "+1 Attack", "AT", 0, 1, 0, 900, 2,
                100, -1, 9, 0, 3, 0, -1, "Increases attack performance.", "");
        T = defineUnitType(25, "+1 Defence", "DE", 0, 1, 0, 901, 2,
                100, -1, 9, 0, 3, 0, -1, "Increases defence performance.", "");
        T = defineUnitType(28, "Mud resistance", "MU", 0, 1, 0, 904, 0,
                80, -1, 9, 0, 3, 0, -1, "Mud (storm) affects less.", "");
        T = defineUnitType(29, "+1 MP (50%)", "MP", 0, 1, 0, 905, 0,
                50, -1, 9, 0, 3, 0, -1, "50% chance to get an extra MP.", "");
        T = defineUnitType(30, "Improved supply", "SU", 0, 1, 0, 906, 0,
                50, -1, 9, 0, 3, 0, -1, "May get supplies when encircled.", "");
        T = defineUnitType(31, "+1 HP", "HP", 0, 1, 0, 907, 0,
                100, -1, 9, 0, 3, 0, -1, "Extra HP available after rest.", "");
        T = defineUnitType(32, "+1 Damage (50%)", "DA", 0, 1, 0,
                908, 0, 50, -1, 9, 0, 3, 0, -1, "May cause extra damage.", "");
        T = defineUnitType(33, "+1 vs Forts", "FO", 0, 1, 0, 909,
                3, 100, -1, 9, 0, 3, 0, -1, "Stronger vs immobile structures.", "");
        T = defineUnitType(35, "Stiff defence", "SD", 0, 1, 0,
                910, 0, 80, -1, 9, 0, 3, 0, -1, "May hold ground after a lost battle.", "");
        T = defineUnitType(36, "Breakthrough", "BR", 0, 1, 0, 911,
                0, 100, -1, 9, 0, 3, 0, -1, "Forces enemy unit to withdraw.", "");
        T = defineUnitType(37, "Damage resistance", "DR", 0, 1, 0,
                912, 0, 40, -1, 9, 0, 3, 0, -1, "May not lose HP after a lost battle.", "");


        // Others
        T = defineUnitType(41, "Armory", "", 0, 1, 0, 800, 6,
                8, 9, 9, 0, 0, 0, 999, "Armory producing ammunitions.", "Manufactures ammunition (moveble ammo depots), which are needed by attacking units. Only available in SUPPLY game mode.");

        T = defineUnitType(42, "Gold", "", 0, 1, 0, 44, 1, 6, 0, 24, 1, 0, 2, 999,
                "Transport to bank to purchase supplies.", "With gold you can purchase reinforcements, ammunition, more transport capacity," +
                " etc. You get gold from looting major Union cities, or from taxation, blockade runners, etc. " +
                "Depending on the game mode, gold may automatically go into the resource pool, or you need to" +
                " transport it to Richmond, Charleston or New Orleans before it is available.");

        // barracks
        T = defineUnitType(43, "Barracks (+1 HP Militia)", "", 0, 1, 0,
                800, 21, 6, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Militia) in 6 turns",
                "Training barracks provide +1 HP militia reinforcements for the Confederate Army.");
        T = defineUnitType(44, "Barracks (+1 HP Cavalry)", "", 0, 1, 0,
                800, 22, 7, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Cavalry) in 7 turns",
                "Training barracks provide +1 HP cavalry reinforcements for the Confederate Army.");
        T = defineUnitType(45, "Barracks (+1 HP Infantry)", "", 0, 1, 0,
                800, 20, 8, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Infantry) in 8 turns",
                "Training barracks provide +1 HP infantry reinforcements for the Confederate Army.");


        // Always returns true, whatever the defineUnitType calls returned.
        return true;
    }

    /**
     * Places the starting units for both sides through cUnit. Coordinates are a fixed base plus
     * randomBelow offsets, so placement differs between games. Depends on initUT having filled UT_VAL2
     * and on the map arrays already existing.
     */
    private boolean initUnits() {
        // initialize units

        if (randomBelow(2) == 0) {
            // A single randomBelow(2) result picks one of two fixed start cells for the type 0 unit.
            cUnit(10, 20, 0, "-", 0, -1); // Train
        } else {
            cUnit(20, 20, 0, "-", 0, -1); // Train
        }

        // This is a fresh randomBelow(2) call, so the type 5 start cell is chosen independently of the
        // type 0 choice above.
        if (randomBelow(2) == 0) {
            cUnit(7, 19, 5, "-", 0, -1); // Riverboat
        } else {
            cUnit(7, 22, 5, "-", 0, -1); // Riverboat
        }

        // Generals
        // 04=INF 49=CAV
        cUnit(randomBelow(6) + 2, randomBelow(4) + 12, 4, "Army of New Mexico", 0, -1);
        cUnit(randomBelow(6) + 2, randomBelow(5) + 18, 4, "Trans-Mississippi Army", 0, -1);
        cUnit(randomBelow(6) + 2, randomBelow(5) + 16, 49, "Southern Army", 0, -1);
        cUnit(randomBelow(6) + 2, randomBelow(4) + 14, 4, "Army of the West", 0, -1);

        cUnit(randomBelow(6) + 9, randomBelow(4) + 12, 4, "Army of Mobile", 0, -1);
        cUnit(randomBelow(6) + 10, randomBelow(4) + 14, 4, "Army of Middle Tennessee", 0, -1);
        cUnit(randomBelow(6) + 9, randomBelow(3) + 16, 4, "Army of Vicksburg", 0, -1);
        cUnit(randomBelow(6) + 9, randomBelow(5) + 18, 4, "Army of Louisiana", 0, -1);
        cUnit(randomBelow(6) + 9, randomBelow(5) + 19, 49, "Army of Missouri", 0, -1);

        cUnit(randomBelow(6) + 17, randomBelow(4) + 10, 4, "Army of the Shenandoah", 0, -1);
        // This unit shares its base coordinates with the one above. Only the randomBelow offsets can
        // separate them.
        cUnit(randomBelow(6) + 17, randomBelow(4) + 10, 4, "First Corps (Army of Tennessee)", 0, -1);
        cUnit(randomBelow(6) + 17, randomBelow(4) + 12, 4, "Second Corps (Army of Tennessee)", 0, -1);
        cUnit(randomBelow(6) + 17, randomBelow(5) + 14, 4, "Third Corps (Army of Tennessee)", 0, -1);
        cUnit(randomBelow(6) + 17, randomBelow(3) + 18, 49, "Forrest's Cavalry Corps", 0, -1);

        cUnit(randomBelow(6) + 25, randomBelow(4) + 10, 4, "Army of Kentucky", 0, -1);
        cUnit(randomBelow(6) + 25, randomBelow(4) + 10, 4, "Army of Central Kentucky", 0, -1);
        cUnit(randomBelow(6) + 25, randomBelow(5) + 16, 4, "Army of the Northwest", 0, -1);
        cUnit(randomBelow(6) + 25, randomBelow(5) + 14, 4, "Army of the Kanawha", 0, -1);
        cUnit(randomBelow(6) + 25, randomBelow(4) + 12, 49, "Army of the Peninsula", 0, -1);

        cUnit(randomBelow(6) + 30, randomBelow(4) + 10, 4, "First Corps (Army of N. Virginia)", 0, -1);
        cUnit(randomBelow(6) + 29, randomBelow(4) + 10, 4, "Second Corps (Army of N. Virginia)", 0, -1);
        cUnit(randomBelow(6) + 28, randomBelow(4) + 12, 4, "Third Corps (Army of N. Virginia)", 0, -1);
        cUnit(randomBelow(6) + 26, randomBelow(5) + 14, 4, "Fourth Corps (Army of N. Virginia)", 0, -1);
        cUnit(randomBelow(6) + 24, randomBelow(5) + 16, 49, "Cavalry Corps (Army of N. Virginia)", 0, -1);

        // Union infantry and cavalry spread along the northern rows
        for (int i = 0; i < 6; i++) {
            // Integer arithmetic makes i * 40 / 8 equal to i * 5. The six column bases are
            // therefore 3, 8, 13, 18, 23 and 28, each plus a randomBelow(5) offset. Rows are 9 minus
            // randomBelow(8).
            cUnit(randomBelow(5) + i * 40 / 8 + 3, 9 - randomBelow(8), 3, "-", -1, -1);
            cUnit(randomBelow(5) + i * 40 / 8 + 3, 9 - randomBelow(8), 3, "-", -1, -1);
            cUnit(randomBelow(5) + i * 40 / 8 + 3, 9 - randomBelow(8), 3, "-", -1, -1);
            // Each of the six column groups gets three type 3 units and one type 13 unit, 24 units
            // in total.
            cUnit(randomBelow(5) + i * 40 / 8 + 3, 9 - randomBelow(8), 13, "-", -1, -1);
        }

        // Garrisons
        cUnit(39, 0, 3, "New York garrison I", 3, -1);
        cUnit(39, 0, 3, "New York garrison II", 3, -1);

        cUnit(7, 3, 3, "St Louis garrison I", 5, -1);
        // The second garrison here exists only when randomBelow(2) returns 0. Philadelphia and Pittsburg
        // below use randomBelow(3) == 0 instead.
        if (randomBelow(2) == 0) {
            cUnit(7, 3, 3, "St Louis garrison II", 5, -1);
        }

        cUnit(37, 1, 3, "Philadelphia garrison I", 11, -1);
        if (randomBelow(3) == 0) {
            cUnit(37, 1, 3, "Philadelphia garrison II", 11, -1);
        }

        cUnit(27, 0, 3, "Pittsburg garrison I", 22, -1);
        if (randomBelow(3) == 0) {
            cUnit(27, 0, 3, "Pittsburg garrison II", 22, -1);
        }

        cUnit(3, 2, 3, "Kansas City garrison I", 37, -1);
        if (randomBelow(2) == 0) {
            cUnit(3, 2, 3, "Kansas City garrison II", 37, -1);
        }

        // Union forts
        cUnit(randomBelow(2) + 2, 5, 1, "-", 0, -1);
        cUnit(4, randomBelow(2) + 3, 1, "-", 0, -1);

        cUnit(randomBelow(2) + 7, 6, 1, "-", 0, -1);
        cUnit(randomBelow(2) + 8, 5, 1, "-", 0, -1);

        cUnit(randomBelow(2) + 23, 3, 1, "-", 0, -1);
        cUnit(26, randomBelow(2) + 1, 1, "-", 0, -1);

        // Both calls use the same base with separate randomBelow(2) offsets, so the two type 1 units may
        // end up on the same cell.
        cUnit(randomBelow(2) + 8, 8, 1, "-", 0, -1);
        cUnit(randomBelow(2) + 8, 8, 1, "-", 0, -1);

        cUnit(randomBelow(4) + 6, 8, 1, "-", 0, -1);
        cUnit(randomBelow(3) + 10, 8, 1, "-", 0, -1);
        cUnit(randomBelow(3) + 10, 7, 1, "-", 0, -1);

        cUnit(17, eitherOf(6, 8), 1, "-", 0, -1);
        cUnit(eitherOf(18, 20), 7, 1, "-", 0, -1);
        cUnit(22, randomBelow(2) + 5, 1, "-", 0, -1);

        // Exactly one of the two fixed cells receives a type 1 unit.
        if (randomBelow(2) == 0) {
            cUnit(37, 4, 1, "-", 0, -1);
        } else {
            cUnit(36, 5, 1, "-", 0, -1);
        }

        cUnit(33, 5, 1, "-", 0, -1);

        cUnit(34, 6, 1, "-", 0, -1);
        cUnit(34, 7, 1, "-", 0, -1);
        cUnit(35, 7, 1, "-", 0, -1);

        // Barracks
        cUnit(randomBelow(2) + 3, randomBelow(3) + 20, 44, "-", 0, -1);
        cUnit(randomBelow(3) + 9, randomBelow(3) + 21, 45, "-", 0, -1);
        cUnit(randomBelow(3) + 29, randomBelow(3) + 12, 45, "-", 0, -1);
        cUnit(randomBelow(3) + 11, randomBelow(3) + 13, 45, "-", 0, -1);
        cUnit(randomBelow(3) + 20, randomBelow(3) + 14, 45, "-", 0, -1);

        cUnit(randomBelow(3) + 22, randomBelow(3) + 20, 45, "-", 0, -1);

        // Ammo depots
        cUnit(randomBelow(10) + 0, randomBelow(7) + 12, 6, "-", 0, -1);
        cUnit(randomBelow(10) + 10, randomBelow(7) + 12, 6, "-", 0, -1);
        cUnit(randomBelow(10) + 20, randomBelow(7) + 12, 6, "-", 0, -1);
        // The base is written as 30 - 5, which makes it 25 plus the randomBelow(10) offset.
        cUnit(randomBelow(10) + 30 - 5, randomBelow(7) + 12, 6, "-", 0, -1);

        // Armories
        cUnit(randomBelow(3) + 6, randomBelow(3) + 12, 41, "-", 0, -1);
        cUnit(randomBelow(3) + 15, randomBelow(3) + 12, 41, "-", 0, -1);
        cUnit(randomBelow(3) + 33, randomBelow(3) + 11, 41, "-", 0, -1);

        cUnit(randomBelow(3) + 0, randomBelow(3) + 22, 41, "-", 0, -1);
        cUnit(randomBelow(3) + 12, randomBelow(3) + 19, 41, "-", 0, -1);
        cUnit(randomBelow(3) + 26, randomBelow(3) + 16, 41, "-", 0, -1);

        // These units get an empty string as the name argument, while the others here use "-".
        cUnit(randomBelow(10) + 0, randomBelow(10) + 12, 42, "", 0, -1); // Gold
        cUnit(randomBelow(10) + 10, randomBelow(10) + 12, 42, "", 0, -1); // Gold
        cUnit(randomBelow(10) + 20, randomBelow(10) + 12, 42, "", 0, -1); // Gold


        // move armories, ammo depots and barracks off cells whose lMap value is above 99
        for (int i = 0; i < 350; i++) {
            // The inner loop runs nine passes for each unit, re-reading uX and uY every time. A
            // structure that lands on another cell whose lMap value is above 99 is shifted again,
            // up to nine times. After the last pass it can still sit on such a cell.
            for (int slot = 0; slot < 9; slot++) {

                // Only armories (41), ammo depots (6) and the two kinds of barracks placed here
                // (45, 44) are relocated. Gold (42) and all other units keep their cells even when
                // the lMap value is above 99.
                if (uType[i] == ARMORY || uType[i] == AMMO || uType[i] == RESOURCE_INCHP_INF || uType[i] == RESOURCE_INCHP_CAV) {

                    byte x = uX[i];
                    byte y = uY[i];

                    if (lMap[x][y] > 99) {
                        // The uMap count at the old cell is lowered before the coordinates change
                        // and raised at the new cell below. This keeps each cell's count equal to
                        // the number of units placed there; dropping either step leaves the count
                        // off by one.
                        uMap[x][y]--;

                        // Each axis moves by randomBelow(3) minus 1, and the result goes through clamp with
                        // bounds 0 and 40 for x and 0 and 30 for y. The new values index lMap and
                        // uMap directly, so they must stay within those arrays.
                        uX[i] = (byte) clamp(uX[i] - 1 + randomBelow(3), 0, 40);
                        uY[i] = (byte) clamp(uY[i] - 1 + randomBelow(3), 0, 30);

                        x = uX[i];
                        y = uY[i];

                        uMap[x][y]++;
                    }

                }


            }
        }

        // randomize the starting counters of barracks and armories
        for (int i = 0; i < 350; i++) {
            // uType holds bytes, and type ids here stay below 70, so they index the UT_ arrays
            // directly.
            int type = uType[i];
            if (type == RESOURCE_INCHP_INF || type == RESOURCE_INCHP_CAV) {
                // The starting counter is 3 plus randomBelow of the type's UT_VAL2 minus 3. UT_VAL2 comes
                // from the defineUnitType calls in initUT, so initUT must run first. Otherwise UT_VAL2 keeps
                // its default of 0, or is unset, and randomBelow receives minus 3.
                uExpr[i] = (short) (3 + randomBelow(UT_VAL2[uType[i]] - 3));
            }
            if (type == ARMORY) {
                // Armories start from 2 rather than 3, but the randomBelow argument still subtracts 3
                // from UT_VAL2.
                uExpr[i] = (short) (2 + randomBelow(UT_VAL2[uType[i]] - 3));
            }
        }


        // This call comes last so it runs after every unit position, including the relocations
        // above, is final.
        T = InitEMAP();


        return true;
    }
	
	

	
	private boolean initiateHexxSize() {		
		  // HEXX is sized only while it still holds 143, and the increment below moves it off 143
		  // at once, so this sizing runs once unless the setting is reset to 143.
		  if (Core.HEXX==143) {
			  DisplayMetrics metrics = new DisplayMetrics();
			  getWindowManager().getDefaultDisplay().getMetrics(metrics);

			  Core.HEXX++;
			  int div = 6; //tiles across the shorter screen side, adjusted by the physical display size
			  int scrX = metrics.widthPixels;
			  if (metrics.heightPixels < metrics.widthPixels) {
				  scrX = metrics.heightPixels;
			  }
			  
			  if (getPhysicalSize() > 6) {
				  div++;
			  }
			  
			  if (getPhysicalSize() > 8) {
				  div++;
			  }
			  
			  if (getPhysicalSize() > 9) {
				  div++;
			  }

			  if (getPhysicalSize() < 4) {
				  div--; 
			  }
			  
			  // Six passes step HEXX by 8 towards the screen side divided by div, so the tile size
			  // moves at most 48 pixels from 144. On a 1080 pixel side with div 6, the target is
			  // 180 and HEXX climbs 152, 160, 168, 176, 184.
			  for (int k=0; k<6; k++) { 
			  if ((scrX / div) < Core.HEXX) {
				  Core.HEXX = Core.HEXX - 8;
			  }
			  if ((scrX / div) > Core.HEXX) {
				  Core.HEXX = Core.HEXX + 8;
			  }
			  
			  
			  // On the smaller class of device the minimap grows while the screen side exceeds
			  // three times 40*(5+size) and shrinks below twice that. Larger devices use four and
			  // three times instead. The size stays within -2 to 10.
			  if (getPhysicalSize() < 7) {
					 if ((scrX > (3 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize < 10)) {
						 Core.SET.minimapSize++;
					 }
					 
					 if ((scrX < (2 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize > -2)) {
						 Core.SET.minimapSize--;
					 }
				  }
				  else {
					 if ((scrX > (4 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize < 10)) {
						 Core.SET.minimapSize++;
					 }
					 
					 if ((scrX < (3 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize > -2)) {
						 Core.SET.minimapSize--;
					 }
					  
				  }
			  }
			 
			  // HEXX is saved together with the settings so later starts skip the sizing.
			  Core.SET.saveSettings(this, Core.HEXX);
		  }
		  
		  return true;
	  }

	private boolean innerSaveSettings(int nu) {
		
		T = Core.SET.saveSettings(this, nu);
		
		return true;
	}
	
	private boolean initWater() {
		for(int x=0; x < MMX; x++) {
			for(int y=0; y < MMY; y++) {
				lMap[x][y] = 1;
			}
		}  
		
		// land masses
		for(int x=0; x <= 25; x++) {
			// Rows 24 to 27 along the bottom and columns 29 to 39 on the right start as land, 0,
			// over a map that is all water, 1. The single tiles set below cut coves into this land
			// and give back bays.
			lMap[x][27] = 0;
		} 
		   
		for(int x=1; x <= 24; x++) {
			lMap[x][26] = 0;
		}  
		for(int x=2; x <= 23; x++) {
			lMap[x][25] = 0;
		}  
		for(int x=3; x <= 23; x++) {
			lMap[x][24] = 0;
		}  
	
		for(int y=1; y < MMY; y++) {
			lMap[39][y] = 0;
		}  
		for(int y=3; y < MMY; y++) {
			lMap[38][y] = 0;
		}  
		for(int y=5; y < MMY; y++) {
			lMap[37][y] = 0;
		}  
		for(int y=7; y < MMY; y++) {
			lMap[36][y] = 0;
		}  
		for(int y=13; y < MMY; y++) {
			lMap[35][y] = 0;
		}  
		for(int y=14; y < MMY; y++) {
			lMap[34][y] = 0;
		}  
		for(int y=15; y < MMY; y++) {
			lMap[33][y] = 0;
		}  
		for(int y=16; y < MMY; y++) {
			lMap[32][y] = 0;
		}  
		for(int y=17; y < MMY; y++) {
			lMap[31][y] = 0;
		}  
		for(int y=19; y < MMY; y++) {
			lMap[30][y] = 0;
		}  
		for(int y=21; y < MMY; y++) {
			lMap[29][y] = 0;
		}  
	
	
		for(int x=25; x <= 30; x++) {
			lMap[x][27] = 1;
		}  
	
		for(int y=25; y < MMY; y++) {
			lMap[29][y] = 1;
		}  
		for(int y=26; y < MMY; y++) {
			lMap[30][y] = 1;
		}  
	
		// The bottom two rows are turned back to land after the bay columns above were cleared.
		// Tiles 26 to 30 in those rows are then reopened as water just below.
		for(int x=0; x < MMX; x++) {
			lMap[x][29] = 0;
			lMap[x][28] = 0;
		}  
	
		
			lMap[29][24] = 1;
			lMap[31][16] = 1;
			lMap[30][27] = 0;
	 
			lMap[34][14] = 1;
	
			lMap[36][6] = 0;
			lMap[36][7] = 0;
			lMap[36][8] = 1;
			lMap[37][5] = 1;
			lMap[37][6] = 1;
			lMap[36][12] = 1;
			lMap[35][13] = 1;
			lMap[32][16] = 1; 
	
			lMap[7][24] = 1;
			lMap[8][24] = 1;
	
			lMap[26][28] = 1;
			lMap[27][28] = 1;
			lMap[28][28] = 1;
			lMap[29][28] = 1;
			lMap[30][28] = 1;
		
			lMap[26][29] = 1;
			lMap[27][29] = 1;
			lMap[28][29] = 1;
			lMap[29][29] = 1;
			lMap[30][29] = 1;


			byte[] mountainX = {19, 20, 21, 19, 20, 21, 20, 21, 22, 21, 22, 23, 22, 23, 24, 22, 23, 24, 23, 
							24, 25, 23, 24, 25, 25, 26, 27, 25, 26, 27, 26, 27, 28, 26, 27, 28, 27, 28, 29, 27, 28, 29, 28, 29};
			byte[] mountainY = new byte[44];
			mountainY[0] = 14;
			mountainY[1] = 14;
			mountainY[2] = 14;
			mountainY[3] = 13;
			mountainY[4] = 13;
			mountainY[5] = 13;
			mountainY[6] = 12;
			mountainY[7] = 12;
			mountainY[8] = 12;
			mountainY[9] = 11;
			mountainY[10] = 11;
			mountainY[11] = 11;
			mountainY[12] = 10;
			mountainY[13] = 10;
			mountainY[14] = 10;
			mountainY[15] = 9;
			mountainY[16] = 9;
			mountainY[17] = 9;
			mountainY[18] = 8;
			mountainY[19] = 8;
			mountainY[20] = 8;
			mountainY[21] = 7;
			mountainY[22] = 7;
			mountainY[23] = 7;
			mountainY[24] = 6;
			mountainY[25] = 6;
			mountainY[26] = 6;
			mountainY[27] = 5;
			mountainY[28] = 5;
			mountainY[29] = 5;
			mountainY[30] = 4;
			mountainY[31] = 4;
			mountainY[32] = 4;
			mountainY[33] = 3;
			mountainY[34] = 3;
			mountainY[35] = 3;
			mountainY[36] = 2;
			mountainY[37] = 2;
			mountainY[38] = 2;
			mountainY[39] = 1;
			mountainY[40] = 1;
			mountainY[41] = 1;
			
			// Value 99 marks mountain tiles and is written last, so it overrides land or water. There
			// are 42 y values, so the last two mountainX entries keep y 0.
			for (int i=0; i < mountainX.length; i++) {
				lMap[mountainX[i]][mountainY[i]] = MAP_MOUNTAIN;
			}
	     
		return true;
	}
	
	
	private boolean initZUID() {
		// Before the selection is dropped, a unit of player 1 with no movement points left is
		// marked done.
		if ((zUID > -1) && (uMP[zUID] < 1) && (UT_PID[uType[zUID]] == 1)) {
			T = markUnitDone(zUID, true);
		} 
	
		zUID2 = zUID;
		zUID = -1;
		return true;
	}
	
	
	private boolean int2boo(int val) {
		return val == 1;
	}

	private int isAtUT(int atX, int atY, int wantedType) {
		int answer = -1;
		for(int i2=0; i2 < MAX_UNITS; i2++) { 
			if ((uY[i2] == atY) && (uX[i2] == atX) && (uType[i2] == wantedType)) {
				answer = i2;
				break;
			}
		} 
	 
	return answer;
}
	
	// cities 1, 4 and 28 are the commerce cities
	private boolean isMovingToCommerceCity(int xx, int yy) {
		for(int c=0; c < MAX_CITIES; c++) {
			if ((CityX[c] == xx) && (CityY[c] == yy) && ((c == 1) || (c == 28) || (c == 4))) {
				return true;
			}
		}
		return false;
	}
	
	// true when a river runs between the two tiles, judged by the river codes in the low digits or in the thousands
	private boolean isRiver(int x1, int y1, int x2, int y2) {
		// A tile pair counts as a river crossing when both tiles carry river codes 1 to 9 that
		// differ and one of them is 1. The low digits are tested first and the thousands digit
		// second, so 1003 next to 2 qualifies through the low digits (3 against 2 fails, one must
		// be 1) only if one side is 1, for example 1001 next to 2.
		return ((rMap[x1][y1] > 0) && (removeThousands(rMap[x1][y1]) < 10) && (removeThousands(rMap[x2][y2]) < 10)
				&& (removeThousands(rMap[x1][y1]) > 0) && (removeThousands(rMap[x2][y2]) > 0)
				&& (removeThousands(rMap[x1][y1]) != removeThousands(rMap[x2][y2]))
				&& ((removeThousands(rMap[x1][y1]) == 1) || (removeThousands(rMap[x2][y2]) == 1)))
				|| ((rMap[x1][y1] > 999) && (rMap[x1][y1] / 1000 < 10) && (rMap[x2][y2] / 1000 < 10)
				&& (rMap[x1][y1] / 1000 > 0) && (rMap[x2][y2] / 1000 > 0)
				&& (rMap[x1][y1] / 1000 != rMap[x2][y2] / 1000)
				&& ((rMap[x1][y1] / 1000 == 1) || (rMap[x2][y2] / 1000 == 1)));
	}
	
	
	private boolean killZOC() {
		for(int zocUID=0; zocUID < MAX_UNITS; zocUID++) {
			if (uType[zocUID] == 38) {
				T = resetUnit(zocUID);
			}
		}
		return true;
	}
	
	
	private boolean killUnit(int killedUID, int reason, boolean silent) {
		if ((killedUID > -1) && (uType[killedUID] > -1)) {
			
			
			
			if (UT_eReact[uType[killedUID]] < 3) {
				// Adding 1000 keeps the existing low digits of the kMap value for the tile, so one
				// unit lost on a tile holding 5 leaves 1005.
				kMap[uX[killedUID]][uY[killedUID]] = (short) (1000 + kMap[uX[killedUID]][uY[killedUID]]);
			}
			
			
			if (!silent) {
				if (UT_eReact[uType[killedUID]] < 3) {
					
					// Only reasons 1 and 2 spread experience, while reason 3 does not.
					if ((reason > 0) && (reason < 3)) {
						T = spreadExpr(uX[killedUID], uY[killedUID], UT_PID[uType[killedUID]]);
					} 
					
					T = processUnitsItemsOnDeath(killedUID, reason); 
				}
				 
				
					if (reason > 0) {
					
					
					if (UT_PID[uType[killedUID]] == 2) {
						aNote = "Enemy unit destroyed";
					}
					 
					
					
					if (reason == 1) {
						hlSCATTER = "# " + uName[killedUID] + " was destroyed " + inOrNear(uX[killedUID], uY[killedUID]) + ".\n" + hlSCATTER;
					} 
					
					if (reason == 2) {
						hlSCATTER = "# " + uName[killedUID] + " scattered " + inOrNear(uX[killedUID], uY[killedUID]) + ".\n" + hlSCATTER;
					} 
					
					if (reason == 3) {
						hlSCATTER = "# " + uName[killedUID] + " scattered " + inOrNear(uX[killedUID], uY[killedUID]) + ", nowhere to escape to.\n" + hlSCATTER;
					} 
					
					
					
				} 
				
				if (reason == 1) {
					UT_KilledC[uType[killedUID]] = UT_KilledC[uType[killedUID]] + 1;
					
					msgBAT = uName[killedUID] + " was destroyed " + inOrNear(uX[killedUID], uY[killedUID]) + "." + "\n\n" + msgBAT;
				} 
				
				
				if (reason == 2) {
					UT_KilledC[uType[killedUID]] = UT_KilledC[uType[killedUID]] + 1;
					
					msgBAT = uName[killedUID] + " surrenders " + inOrNear(uX[killedUID], uY[killedUID]) + "." + "\n\n" + msgBAT;
				} 
				
				
				
				if (reason == 3) {
					UT_KilledC[uType[killedUID]] = UT_KilledC[uType[killedUID]] + 1;
					
					msgBAT = uName[killedUID] + " crushed " + inOrNear(uX[killedUID], uY[killedUID]) + "." + "\n\n" + msgBAT;
				} 
				
				
				
			} 
			
			// When the selected unit dies, the selection is cleared first, so later code never
			// works on the removed unit.
			if (zUID == killedUID) {
				T = initZUID();
			} 
			
			
			// The tile count is lowered only for a position on the map, since units off the map
			// have a negative or out-of-range coordinate.
			if (uX[killedUID] > -1 && uY[killedUID] > -1 && uX[killedUID] < MMX && uY[killedUID] < MMY) {
				uMap[uX[killedUID]][uY[killedUID]] = (byte) (uMap[uX[killedUID]][uY[killedUID]] - 1);
			}
			
			
		} 
		
		// The unit map is rebuilt and the unit reset even when killedUID was already empty or -1.
		T = regenerateUnitMap();
		T = resetUnit(killedUID);
		
		
		
		return true;
	}
	
	
	private int isUnitAt(int xu, int yu) {
		atUID = -1;
		unitsAtCC = 0; 
		
		if (uMap[xu][yu] > 0) {
			// When several units share a tile, uMap feeds randomBelow to choose which one, counted from
			// 1, is returned. If the tile has none, the first match is used.
			selNroAt = randomBelow(uMap[xu][yu]) + 1;
		}
		
		else {
			selNroAt = 1;
		}

	 
			for(int i2=0; i2 < MAX_UNITS; i2++) {  
			
				
				if (xu == uX[i2]) {
					if (yu == uY[i2]) {
						// Units with eReact 3 or more are left out of the count and the selection.
						if ((uType[i2] > -1) && (UT_eReact[uType[i2]] < 3)) {
							
							// The first match is kept as a fallback in case fewer matches exist
							// than selNroAt.
							if (atUID == -1) {
								atUID = i2;
							}
							
							unitsAtCC = unitsAtCC + 1;
							
							if (unitsAtCC == selNroAt) {
								atUID = i2;
							}
							
						}
					}
				} 
			} 
	
			return atUID;
	}
	
	
	
	private int isUnitAtNro(int xu, int yu, int nro, int allowDefeated) {
		nroMatchUID = -1;
		nroMatchCount = 0;
		
		for (int i=0; i < MAX_UNITS; i++)  {
			// Once a unit is found, the nroMatchUID check stops counting. nro counts from 1, so 0 or a
			// value above the number of matches returns -1. When allowDefeated is above 0, units
			// with eReact 3 or more are counted as well.
			if ((nroMatchUID == -1) && (uType[i] > -1) && ((allowDefeated > 0) || (UT_eReact[uType[i]] < 3)) && (xu == uX[i]) && (yu == uY[i])) {
				nroMatchCount++;
				if (nroMatchCount == nro) {
					nroMatchUID = i;
				}
			}
		}
		return nroMatchUID;
	}
	
	private boolean killAttached(int hostUID, int killReaction) {
		boolean answer = false;
		
		for(int i2=0; i2 < MAX_UNITS; i2++) {  
			
			
			// Only the first attached unit with a matching reaction is killed, and it is killed
			// with reason 0, so nothing is logged and no kill is counted.
			if ((uWithUnit[i2] == hostUID) && (UT_eReact[uType[i2]] == killReaction)) {
				
				T = killUnit(i2, 0, false);
				
				answer = true;
				break;
			}
		}
		
		return answer;
	}
	
	private boolean killFile() {
		
		T = FIL.removeFileMy(this, "savegame.txt"); 
		T = FIL.removeFileMy(this, "savegame01_02.txt"); 
		
		return true;
	}
	
	
	private boolean loadGame() {
		int status = 0;
		FileInputStream fis = null;
		
		LOADING_IN_PR = true;
		
		try {
			fis = openFileInput("savegame.txt");
			if (fis != null) {
	            InputStreamReader isr = new InputStreamReader(fis);
	            if (isr != null) {
	                BufferedReader reader = new BufferedReader(isr, 130000);
	                if (reader != null) {
	                	
	                	String line = reader.readLine();
	                	
	                	if (line != null) {
	                		
	                		 // A first line shorter than 13000 characters is taken as a partly
	                		 // written save and counts as a failure.
	                		 if (line.length() > 12999) { 
		                    
								int lastOK = line.indexOf("|", 0);	
								int saveVersion = Integer.parseInt(line.substring(0, lastOK));
									
								
								
								// Formats 1005 and older are refused. Only 1006 is parsed, and any
								// other version loads nothing but still runs the steps that
								// follow.
								if (saveVersion <= 1005) {
									T = showDialog("\nCannot load the saved game, unsupported too old format.\n" + "\n" + "Start a new game or contact the developer without moving a single unit." + "\n");
								}

								if (saveVersion == 1006) {
									try {
										T = loadGame1006(line, lastOK);
									} catch (IndexOutOfBoundsException e) {
										// a record cut short: the older saved game is used, if there is one
										status = status + 1;
									}
								}
								
								if (countForests() < 1) {
									T = fillEmptyMapWithForest();
								}
								
								// Type 26 units are not kept across a load and are removed along
								// with their attachment.
								for(int i=0; i < MAX_UNITS; i++) {  
									if (uType[i] == 26) { 
										uType[i] = -1;
										uWithUnit[i] = -1;
									}
								}
								
	                		 }
	                		 
	                		 
	                		 else {
	                			 T = showDialog("ERROR" + "\n" + "\n" + "Something has gone horribly wrong during the save game process, as only a small fragment of the saved game could be read!" + "\n" + "\n" + "The most likely explanation is that Android OS had too many apps active at the same and the system run out of memory/CPU-power/etc during the saving of the game, and forcibly killed the save game process before it could finish." + "\n" + "\n" + "The corrupted file is deleted, and, if there is an older saved game that is then used, otherwise, unfortunately, you have to start a new game." + "\n");
	            	 			 
	                			 status = status + 1;
	                		 }
	                	}
	                	 
	                }
	            }
			}
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
		            fis.close();
				} catch (IOException e) {
				}
			}
		}
		
		
		if (status == 1) {
			
			// fall back to the older saved game, if there is one
			if (FIL.ifFileExists(this, "savegame01_02.txt")) {
				T = FIL.renameFile(this, "savegame01_02.txt", "savegame.txt");
				T = loadGame();
			}
			
		}
		
		// After a fall back to the older save, its own load has shown the war status.
		if (Core.SET.warStatusAfterLoad > 0 && status == 0) {
			if (TurnCount > 1) { 
				
				String warStatus = "WAR STATUS" + "    " + "(Turn:" + TurnCount + ", " + " Gold:" + gGold + ")" + "\n" + hlPREVIOUS + "\n" + getQuote();
				T = showDialog(warStatus.replace("\n-", "\n") + "\n");
			}
		}
		
		// Loading itself never marks the game as needing a save.
		needSaving = false;
		
		
		LOADING_IN_PR = false;
		
		LoadingGameYes = 0;	  
		
		return true;
	}
										
/**
 * Parses one save record of '|'-separated fields. xCnt must be the index of the '|' just before
 * the first field, and every read moves idxMark to the '|' that ends that field. The order of
 * reads is the record layout, so adding, removing or reordering a read shifts every later field.
 * The result is always true; a broken header throws instead of returning false.
 */
private boolean loadGame1006(String retVal,int xCnt)
{
	int idxTemp = 0;
	int idxMark = xCnt;
	int s = 0;
	int strLen = 0;
	boolean result = true;
	strLen = retVal.length();
	// Read local data
	String retTemp = "";
	//
	idxTemp  = idxMark;
	// Header fields up to ScienceAmmoMP have no guard. A missing '|' makes indexOf return -1 and
	// substring throw, and a non-numeric value throws NumberFormatException out of this method.
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnYY = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnMM = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnDD = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnCount = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	Core.diffLevel = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	Core.gameMode = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	gGold = Integer.parseInt(retTemp);
	// A negative stored gold amount is loaded as zero.
	if (gGold < 0) gGold = 0;
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	fMapX = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	fMapY = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	// The field is a long but is read with Integer.parseInt, so a stored play time beyond the int
	// range throws here.
	playTimeSaved = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	StormDist = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaX1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaY1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaX2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaY2 = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaSize1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaSize2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirX1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirY1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirX2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirY2 = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	goldCID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	gameDrawCC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	intelCityTargetUID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	intelCityTargetCID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eSlavesTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eFoodRiotTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eInvasionTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceIntel = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceShip = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceLoco = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDMech = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDMed = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDComm = Integer.parseInt(retTemp);

	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceInfMP = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceFatigue = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceAmmoMP = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	// This slot is read only to keep the field count in step. Removing it would shift every later
	// field by one.
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	// this field is parsed but its value is not kept
	Integer.parseInt(retTemp);
	
	// Cities are read from index 1 to 59, two fields each, so index 0 of CityCC and CityPID is
	// never loaded. Byte.parseByte accepts only -128 to 127.
	for (s=1;s<60;s+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		CityCC[s] = Byte.parseByte(retTemp);
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		CityPID[s] = Byte.parseByte(retTemp);
	}
	// 70 entries with three unguarded integers each, 210 fields in all.
	for(int i=0;i<70;i++)
	{
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_UTC[i] = Integer.parseInt(retTemp);
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_KilledC[i] = Integer.parseInt(retTemp);
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_SiegedC[i] = Integer.parseInt(retTemp);
	}
	
	// malformed numeric entries below keep their previous value
	for (int i=0;i<350;i+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		// A field is taken only when a closing '|' was found and at least one more character
		// follows it. Otherwise, or when the text does not parse, the array keeps the value it
		// held before the load. Once a '|' is missing, idxMark stays -1 for every later field.
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uX[i]         = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uY[i]         = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uMP[i]        = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uEnc[i]       = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uHP[i]        = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uType[i]      = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uMyCID[i]     = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uBat[i]       = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uHealed[i]    = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { IsKnown[i]    = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uFat[i]       = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uWithUnit[i]  = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uExpr[i]      = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }

		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uAch[i]       = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
	}

	// Both calls run after all unit fields are loaded but before the tile maps below are read.
	T = killZOC();
	// regenerateUnitMap
	T = regenerateUnitMap();
	
	// The map is 40 by 30 tiles with seven fields per tile, 8400 fields in all. All seven values
	// for one tile are stored together, and my varies fastest, so the order is (0,0), (0,1) and so
	// on up to (0,29), then (1,0).
	for (int mx=0;mx<40;mx+=1)
	{
		for (int my=0;my<30;my+=1)
		{
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			// The boolean maps are stored as integers and converted with int2boo.
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { eMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { sMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { kMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { tMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { fromMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { newMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { railMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
		}
	}

	// Names and notes for the same 350 units come after the map. They are stored in unit order,
	// name then note, and are kept as raw text, with no "{}" replacement.
	for (int i=0;i<350;i+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ uName[i]         =  retVal.substring(idxTemp+1, idxMark) ; }
		//
		idxTemp  = idxMark;
		idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ uNote[i]         =  retVal.substring(idxTemp+1, idxMark) ; } 
	}
	
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  // "{}" in the stored text is turned into a line break,
										  // so multi-line text can be kept in a field without
										  // using '|'.
										  hlCID = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlRES = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlSCATTER = retTemp.replace("{}", "\n");   }
	//
	
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlENC = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlREST = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  // Numeric values among the text fields keep their
										  // previous value when the text does not parse.
										  try { hlAREA = Integer.parseInt(retTemp); } catch (NumberFormatException e) {}   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlPREVIOUS = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  try { hlVP = Integer.parseInt(retTemp); } catch (NumberFormatException e) {}   }

	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlREI = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlBAD = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlSKILL = retTemp.replace("{}", "\n");   }
	
	// Five groups of 199 entries each, with g running from 1 to 199, so index 0 of each row is
	// never loaded. Each value passes through clamp with 0 and 100 before the cast to byte.
	for(int p=0;p<5;p+=1)
	{
		for (int g=1;g<200;g+=1)
		{
			//
			idxTemp  = idxMark;
			idxMark  = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { gStats[p][g] = (byte)clamp(Integer.parseInt(retVal.substring(idxTemp+1, idxMark)),0,100); } catch (NumberFormatException e) {} }
		}
	}
	
	//
	idxTemp  	 = idxMark;
	// The last two fields have no guard again, so a record cut short anywhere before them throws
	// here, after everything above has already been loaded; loadGame counts that as a failed load.
	idxMark  	 = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	retTemp  	 = retVal.substring(idxTemp+1, idxMark);
	maxUIDPER 	 = Integer.parseInt( retTemp );
	//
	idxTemp		 = idxMark;
	idxMark		 = idxMark < 0 ? -1 : retVal.indexOf( "|", idxMark+1);
	retTemp		 = retVal.substring(idxTemp+1, idxMark);
	turnDrawCC 	 = Integer.parseInt( retTemp );

	return result;
}
	
	/**
	 * Moves a unit onto a neighbouring hex. forced moves (a battle's withdrawal, push-back or
	 * advance) cost no MP; isTransMove 1 is the cargo riding along with a train or a riverboat.
	 * Returns false when the move is refused, or pending on the river question.
	 */
	private boolean MoveTo(String preStr, int uid, int toX, int toY, String reason, int isEscape, int isTransMove, boolean forced) {
		// Trains run on railroads only, riverboats on river hexes only.
		if (uType[uid]==LOCOMOTIVE && !railMap[toX][toY]) { aNote = "Trains only move on railroads"; return false; }
		if (uType[uid]==SHIP && rMap[toX][toY]<1) { aNote = "Riverboats only move next to rivers"; return false; }

		// The player's own river crossing is asked first when the setting is 9. The move waits in
		// the g* fields; Yes replays it with skipRiverYesNo set (dealWithPotentialEndTurnFocusChange).
		if (!forced && isTransMove==0 && UT_PID[uType[uid]]==1 && isRiver(toX,toY,uX[uid],uY[uid])
				&& Core.SET.riverCrossingYesNo==9) {
			if (skipRiverYesNo) {
				skipRiverYesNo = false;
			} else {
				gPreSTR = preStr; gmUID = uid; gToX = toX; gToY = toY;
				gMoveReason = reason; gIsEscape = isEscape; gIsTransMove = isTransMove;
				T = showYesNoDialog("CROSS RIVER?",
						"Are you sure you want to cross the river?\n\n\nThis dialog can be disabled from the settings.",
						3);
				return false;
			}
		}

		if (!forced && isTransMove==0) {
			// 1 MP a hex, 2 into forest or mountain. MP may go below 0: the debt is carried over.
			terrainCost = 1;
			if (lMap[toX][toY]==MAP_FOREST || lMap[toX][toY]==MAP_MOUNTAIN) terrainCost = 2;
			// A river crossing costs the set price; boats halve it and are used up.
			riverCost = 0;
			if (isRiver(toX,toY,uX[uid],uY[uid])) {
				riverCost = Core.SET.riverCrossing;
				if (killAttached(uid,731)) riverCost = riverCost/2;
			}
			// A storm may take an MP; mud resistance (904) mostly keeps it.
			stormMPLoss = 0;
			if ((DistanceTo(toX,toY,WeaX1,WeaY1)<StormDist+WeaSize1 || DistanceTo(toX,toY,WeaX2,WeaY2)<StormDist+WeaSize2)
					&& randomBelow(2)==0 && !(hasLevel(uid,904,1) && Core.SET.skillsOnOff>0)) stormMPLoss = 1;
			uMP[uid] = (byte) (uMP[uid]-terrainCost-riverCost-stormMPLoss);
		}

		if (reason.length()>0) msgBAT = preStr + uName[uid] + " " + reason + "\n\n" + msgBAT;

		// Leave the old hex: the entrenchment is abandoned, and the arrow left behind points the
		// way the unit went (1 NE, 2 E, 3 SE, 4 SW, 5 W, 6 NW). Its last digits age through
		// preturnArrows as d111, d12 and d3, the cases 1, 2 and 3 that onDraw draws.
		T = removeEntrenched(uid);
		byte oX = uX[uid];
		byte oY = uY[uid];
		int dir;
		if (toY<oY) { if (toX==GetURX(oX,oY)) dir = 1; else dir = 6; }
		else if (toY>oY) { if (toX==GetLRX(oX,oY)) dir = 3; else dir = 4; }
		else if (toX>oX) dir = 2; else dir = 5;
		fromMap[oX][oY] = (short) (dir*1000+111);

		uX[uid] = (byte) toX;
		uY[uid] = (byte) toY;
		T = regenerateUnitMap();

		// A combat unit turns its hex, and takes a city that was not yet its side's.
		if (UT_eReact[uType[uid]]<3) {
			eMap[toX][toY] = int2boo(UT_PID[uType[uid]]);
			if (lMap[toX][toY]>99) {
				int cid = UpdateCityPID(toX,toY,UT_PID[uType[uid]],uid);
				if (cid>-1) {
					hlCID = "# " + uName[uid] + " captured " + CityName[cid] + ".\n" + hlCID;
					uAch[uid] = (short) cid;
					aNote = uName[uid] + " captured " + CityName[cid];
				}
			}
		}

		T = reactToItemsAt(toX,toY,uid,0,uid);

		// The player's units see around them and mark the walk map the AI reads.
		if (UT_PID[uType[uid]]==1) {
			T = UpdateFOG(uid,0);
			tMap[toX][toY] += walkPower;
		}

		// The cargo still on the old hex rides along.
		if ((uType[uid]==LOCOMOTIVE || uType[uid]==SHIP) && uAch[uid]>-1 && uX[uAch[uid]]==oX && uY[uAch[uid]]==oY)
			T = MoveTo(preStr,uAch[uid],toX,toY,reason,isEscape,1,forced);

		needSaving = true;

		// Gold brought to a commerce city goes into the treasury.
		if (uType[uid]==GOLD && isMovingToCommerceCity(toX,toY)) {
			gGold += 1;
			T = killUnit(uid,0,false);
		}
		return true;
	}

/**
 * Marks a unit as done by setting uMyCID to 20 and flags the game as needing a save. The result is
 * always true.
 */
private boolean markUnitDone(int mUnit, boolean NextEnabled)
{
	uMyCID[mUnit] = 20;
	needSaving = true;
	// The note is set only when NextEnabled is false. Which of the two texts appears depends on
	// randomBelow(2).
	if (NextEnabled == false)
	{
		if (randomBelow(2) == 0)	aNote = "Unit marked 'done' for this turn";
		else 				aNote = "Unit marked 'done' (skips 'next unit')";
	}
	
	return true;
}

    /**
     * Moves unit rID one step toward (rrX, rrY), battling if needed, and always returns true.
     * CallDepth grows by one per nested call and stops all work at 19.
     */
    private boolean moveTowards(int rID, int rrX, int rrY, int CallDepth) {
        int rRadius = 2;

        int stepDist, targetDist, stepTargetDist, bDist;
        int stepX, stepY;
        int bX;
        int bY;

        if (CallDepth < 19 && rID > -1) {       //limits the recursion depth
            // A target at distance 0 or 1 is taken as the step itself without scanning the
            // neighbourhood.
            if (DistanceTo(rrX, rrY, uX[rID], uY[rID]) < 2) {
                bX = rrX;
                bY = rrY;
            } else {
                // pick the neighbouring field closest to the target
                bDist = 999;
                bX = -1;
                bY = -1;
                targetDist = DistanceTo(uX[rID], uY[rID], rrX, rrY);
                // The scan covers a 5x5 square, but only fields at distance exactly 1 pass the
                // checks below, so the wider ring never wins.
                for (stepX = uX[rID] - rRadius; stepX < uX[rID] + rRadius + 1; stepX++) {
                    for (stepY = uY[rID] - rRadius; stepY < uY[rID] + rRadius + 1; stepY++) {
                        if (stepX > -1 && stepY > -1 && stepX < 40 && stepY < 30) {
                            if (stepX != uX[rID] || stepY != uY[rID]) {
                                if (lMap[stepX][stepY] > 0) {
                                    if (eMap[stepX][stepY] == int2boo(UT_PID[uType[rID]]) && uHP[rID] < 1 || uHP[rID] > 0) {
                                        stepDist = DistanceTo(stepX, stepY, uX[rID], uY[rID]);   //next step
                                        if (stepDist > 0) {
                                            if (stepDist < 2) {
                                                stepTargetDist = DistanceTo(stepX, stepY, rrX, rrY);
                                                // While the target is still more than one field
                                                // away, a field holding more than two units gets a
                                                // random extra cost, which spreads units away from
                                                // crowded fields.
                                                if (targetDist > 1 && countUnitsAt(stepX, stepY, 0) > 2) {
                                                    stepTargetDist = stepTargetDist + randomBelow(2);
                                                }
                                                // On equal distance the field with the higher enemy
                                                // count in tens wins, so 23 and 27 count as a tie
                                                // and the first one found stays.
                                                if ((stepTargetDist < bDist) || ((stepTargetDist == bDist) && (CountEMapSetEnemy(stepX, stepY, 2, 1) / 10 > CountEMapSetEnemy(bX, bY, 2, 1) / 10))) {
                                                    bDist = stepTargetDist;
                                                    bX = stepX;
                                                    bY = stepY;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // When no field qualified, the call repeats with the same target and a deeper
            // CallDepth, so it ends at depth 19 at the latest.
            if (bX > -1 && bY > -1 && bX < 40 && bY < 30) {
                T = AiMoveOrBattle(rID, bX, bY, CallDepth + 1);

            } else {

                T = moveTowards(rID, rrX, rrY, CallDepth + 1);

            }

        }

        return true;
    }

    private boolean nearCommerceCities(int x, int y) {
        boolean res = false;

        // Each of the three city checks draws its own random radius, so the reach of each city
        // varies from call to call.
        if (DistanceTo(x, y, 34, 10) < 3 + randomBelow(3) || DistanceTo(x, y, 30, 18) < 3 + randomBelow(3) || DistanceTo(x, y, 8, 24) < 3 + randomBelow(3)) {
            res = true;
        }
        return res;
    }

    private boolean preTurnWalkMap() {
        int rx, ry;

        for (rx = 0; rx < 40; rx++) {
            for (ry = 0; ry < 30; ry++) {
                if (tMap[rx][ry] > 0) {
                    // Values drop by one eighth, kept between 1 and 9 per turn. For example 40
                    // becomes 35, 100 becomes 91 and 3 becomes 2, so every positive value reaches
                    // 0.
                    tMap[rx][ry] = (short) (tMap[rx][ry] - clamp(tMap[rx][ry] / 8, 1, 9));
                }
                if (tMap[rx][ry] < 0) {
                    tMap[rx][ry] = 0;
                }     //just in case
            }
        }

        return true;
    }

    private boolean preturnArrows() {
        int rx, ry;
        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                // Arrow codes of 10 or more lose their last decimal digit and get the value from
                // removeUntilLessThan10 added. Codes below 10 are cleared.
                if (fromMap[rx][ry] > 9) {
                    int rcode = removeUntilLessThan10(fromMap[rx][ry]);
                    fromMap[rx][ry] = (short) ((fromMap[rx][ry] / 10) + rcode);

                } else {
                    fromMap[rx][ry] = 0;
                }
            }
        }
        return true;
    }


    private boolean preturnBreakdowns() {
        // Holds up to all 350 unit slots, so the candidate lists below can never run past its end.
        int[] rUNI = new int[350];
        int rUNI_Last = -1;
        int rUID;

        // disease outbreak for units inside a storm
        if ((ScienceBDMed > 0 && randomBelow(2) == 0) || ScienceBDMed == 0) {
            for (int ri = 0; ri < 350; ri++) {
                // Only foot units of types 2, 3, 4, 13 and 49 with move points left that stand
                // within reach of either storm can fall ill.
                if (uType[ri] > -1 && uX[ri] > -1 && uMP[ri] > 0 && (uType[ri] == CONF || uType[ri] == CONF_CAV || uType[ri] == MILITIA || uType[ri] == UNION || uType[ri] == UNION_CAV) && (DistanceTo(WeaX1, WeaY1, uX[ri], uY[ri]) < StormDist + WeaSize1 || DistanceTo(WeaX2, WeaY2, uX[ri], uY[ri]) < StormDist + WeaSize2)) {
                    rUNI_Last++;
                    rUNI[rUNI_Last] = ri;
                }
            }
            if (rUNI_Last > -1) {
                rUID = rUNI[0];
                if (rUNI_Last > 0) {
                    // The victim is picked at random from all candidates, so at most one unit per
                    // kind of breakdown is hit each turn.
                    rUID = rUNI[randomBelow(rUNI_Last + 1)];
                }
                if (rUID > -1) {
                    uMP[rUID] = 0;
                    // Fatigue rises by 0 to 10 and is kept within 0..100.
                    uFat[rUID] = (byte) clamp(uFat[rUID] + randomBelow(11), 0, 100);
                    uNote[rUID] = "Disease outbreak";
                    if (UT_PID[uType[rUID]] == 1) {
                        hlBAD = "# " + uName[rUID] + ": " + "Disease outbreak" + " " + inOrNear(uX[rUID], uY[rUID]) + "." + "\n" + hlBAD;
                    }
                }
            }
        }

        // mechanical breakdown
        rUNI_Last = -1;
        for (int ri = 0; ri < 350; ri++) {
            if (uType[ri] > -1 && uX[ri] > -1 && uMP[ri] > 0 && (uType[ri] == SHIP || uType[ri] == LOCOMOTIVE)) {
                rUNI_Last++;
                rUNI[rUNI_Last] = ri;
            }
        }
        // Chance is 1 in (ScienceBDMech*3+2). For example level 0 gives 1 in 2 and level 1 gives 1
        // in 5.
        if (rUNI_Last > -1 && randomBelow((ScienceBDMech * 3) + 2) == 0) {
            rUID = rUNI[0];
            if (rUNI_Last > 0) {
                rUID = rUNI[randomBelow(rUNI_Last + 1)];
            }
            if (rUID > -1) {
                // This can push move points below zero. preturnNegativeMPs reports such units.
                uMP[rUID] = (byte) (uMP[rUID] - 1 - randomBelow(UT_MP[uType[rUID]]));
                uNote[rUID] = "Mechanical breakdown";
                if (UT_PID[uType[rUID]] == 1) {
                    hlBAD = "# " + uName[rUID] + ": " + uNote[rUID] + " " + inOrNear(uX[rUID], uY[rUID]) + "." + "\n" + hlBAD;
                }
            }
        }

        // communication breakdown
        rUNI_Last = -1;
        if ((ScienceBDComm > 0 && randomBelow(2) == 0) || ScienceBDComm == 0) {
            for (int ri = 0; ri < 350; ri++) {
                // Only unit types whose UT_eReact is below 3 can lose communication.
                if (uType[ri] > -1 && uX[ri] > -1 && uMP[ri] > 0 && UT_eReact[uType[ri]] < 3) {
                    rUNI_Last++;
                    rUNI[rUNI_Last] = ri;
                }
            }
            if (rUNI_Last > -1) {
                rUID = rUNI[0];
                if (rUNI_Last > 0) {
                    rUID = rUNI[randomBelow(rUNI_Last + 1)];
                }
                if (rUID > -1) {
                    uMP[rUID] = 0;
                    uNote[rUID] = "Communication breakdown";
                    if (UT_PID[uType[rUID]] == 1) {
                        hlBAD = "# " + uName[rUID] + ": " + uNote[rUID] + " " + inOrNear(uX[rUID], uY[rUID]) + "." + "\n" + hlBAD;
                    }
                }
            }
        }

        return true;
    }


    private boolean preturnEMAP() {
        int rFSX;
        int rSidePROB;
        int rShare;

        int rNSET, i3xx, kkVal;

        int kkk;
        // Over the seven passes (rx+ry+kkk+TurnCount)%7 hits 0 exactly once for each field, so
        // every field is checked once per call and the checking order shifts with TurnCount.
        for (kkk = 0; kkk < 7; kkk++) {

            for (int rx = 0; rx < 40; rx++) {
                for (int ry = 0; ry < 30; ry++) {

                    // each field is checked once every 7 turns
                    if ((rx + ry + kkk + TurnCount) % (7) == 0) {

                        if (lMap[rx][ry] > 0 && lMap[rx][ry] < 100) {
                            if (uMap[rx][ry] == 0) {
                                // Only empty land fields with values 1..99 that have no route
                                // arrow on them can change side.
                                if (fromMap[rx][ry] == 0) {   //no Route
                                    rSidePROB = 0;
                                    // rFSX starts at 1 so the division below never divides by
                                    // zero, even with no land neighbours.
                                    rFSX = 1;
                                    for (kkVal = rx - 1; kkVal < rx + 2; kkVal++) {
                                        for (i3xx = ry - 1; i3xx < ry + 2; i3xx++) {
                                            if (kkVal > -1 && i3xx > -1 && kkVal < 40 && i3xx < 30) {
                                                if (lMap[kkVal][i3xx] > 0) {
                                                    rNSET = (DistanceTo(kkVal, i3xx, rx, ry));
                                                    if ((rNSET == 1)) {
                                                        if (eMap[kkVal][i3xx] != eMap[rx][ry]) {
                                                            rSidePROB = rSidePROB + 17;
                                                            if (uMap[kkVal][i3xx] > 0) {
                                                                rSidePROB = rSidePROB + 20;
                                                            }
                                                        } else {   //friendly neighbours
                                                            if (uMap[kkVal][i3xx] > 0) {
                                                                rFSX = rFSX + 20;
                                                            }
                                                        }
                                                        // Every land neighbour at distance 1 adds 17 to the
                                                        // total, whichever side it belongs to. An occupied
                                                        // friendly neighbour adds 20 more, which makes the
                                                        // field harder to flip.
                                                        rFSX = rFSX + 17;
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    // Example: four opposing, empty neighbours give rSidePROB 68
                                    // and rFSX 69, so rShare is 98.
                                    rShare = (100 * rSidePROB) / (rFSX);
                                    // flip the side of a field mostly surrounded by the other side
                                    if (rShare > 62 - randomBelow(15) - randomBelow(15)) {
                                        if (eMap[rx][ry] == true) {
                                            eMap[rx][ry] = false;
                                        } else {
                                            eMap[rx][ry] = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    private boolean preturnFront() {
        int rx, ry, i2, i3, i4;

        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                frontDistMap[rx][ry] = -1;
            }
        }
        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                // Fields where eMap is true are the starting layer of value 1. All other fields
                // wait at -1 until a layer reaches them.
                if (eMap[rx][ry]) {
                    frontDistMap[rx][ry] = 1;
                }
            }
        }
        // spread the distance from the front outwards
        for (i2 = 1; i2 < 10; i2++) {
            for (ry = 0; ry < 30; ry++) {
                for (rx = 0; rx < 40; rx++) {
                    if ((frontDistMap[rx][ry]) == i2) {
                        for (i3 = ry - 1; i3 < ry + 2; i3++) {
                            for (i4 = rx - 1; i4 < rx + 2; i4++) {
                                if (i4 > -1 && i3 > -1 && i4 < 40 && i3 < 30) {
                                    if (frontDistMap[i4][i3] == -1) {
                                        frontDistMap[i4][i3] = (byte) (i2 + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //outside frontier

        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                // Fields no layer reached are set to the cap value 10.
                if (frontDistMap[rx][ry] == -1) {
                    frontDistMap[rx][ry] = 10;
                }
            }
        }

        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                if (eMap[rx][ry]) {
                    // Fields where eMap is true now get a negative value from distanceToEMap, so
                    // positive and negative values tell the two sides apart.
                    frontDistMap[rx][ry] = (byte) (-distanceToEMap(rx, ry, false, 10, 10));
                }
            }
        }

        return true;
    }


    private boolean preturnMergeUnits() {
        int ai;

        int partnerUID;
        int ux;
        int uy;
        int indy;

        int rKenn = 2;

        // combining 2 damaged units on the same field

        for (indy = rKenn; indy < 4; indy++) {
            for (ai = 0; ai < 350; ai++) {
                if (uType[ai] == 3) {
                    if (uHP[ai] < indy) {
                        if (uEnc[ai] == 0) {

                            ux = uX[ai];
                            uy = uY[ai];

                            // Only later slots are searched, so each pair is seen once, with the
                            // lower slot keeping its unit.
                            for (partnerUID = ai + 1; partnerUID < 350; partnerUID++) {
                                if (uX[partnerUID] == ux && uY[partnerUID] == uy) {
                                    if (uType[partnerUID] == 3) {
                                        // Two units merge only if their combined HP stays within
                                        // the maximum HP of the type.
                                        if (uHP[ai] + uHP[partnerUID] <= UT_HP[uType[ai]]) {
                                            if (ai != partnerUID) {
                                                uHP[ai] = (byte) (uHP[ai] + uHP[partnerUID]);
												uNote[ai]="Merged";

                                                hlBAD = "# " + uName[ai] + " and " + uName[partnerUID] + " have merged " +
                                                        inOrNear(uX[partnerUID], uY[partnerUID]) + ".\n" + hlBAD;


                                                T = killUnit(partnerUID, 0, false);

                                                // Returns after the first merge, so at most one
                                                // merge happens per call.
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean preturnNegativeMPs() {
        int ri;
        for (ri = 0; ri < 350; ri++) {
            if (uType[ri] > -1 && uMP[ri] < 0 && (UT_PID[uType[ri]] == 1)) {
                hlBAD = "# " + uName[ri] + " has negative move points (" + uMP[ri] + " MP" + pluralS(uMP[ri]) + ") " + inOrNear(uX[ri], uY[ri]) + "." + "\n" + hlBAD;
            }
        }
        return true;
    }

    private boolean preturnNewItems() {
        int no;

        // NEW UNITS
        if (countUIDPercent() < 90) {

            // The more units of a type already exist, the rarer new ones become: 1 in (count*3+5)
            // here, so 1 in 5 with none and 1 in 8 with one.
            if (TurnCount > 14 && randomBelow(countUT(-1, 23) * 3 + 5) == 0) {
                no = cUnit(-1, -1, 23, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 2 && randomBelow(countUT(-1, 19) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 19, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 3 && randomBelow(countUT(-1, 40) * 3 + 3) == 0) {
                no = cUnit(-1, -1, 40, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 7 && randomBelow(countUT(-1, 47) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 47, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ").\n" + hlRES;
                }
            }
            if (TurnCount > 1 && randomBelow(countUT(-1, 50) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 50, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }

            } else if (TurnCount > 1 && randomBelow(countUT(-1, 16) * 3 + 3) == 0) {
                no = cUnit(-1, -1, 16, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            } else if (countUT(-1, 2) > 1 && TurnCount % 9 == 0) {   //reinforcements every 9 turns
                no = cUnit(-1, -1, 21, "-", -1, 3);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }

        }
        return true;
    }


    private boolean preturnRailroad(boolean repairMode) {
        int rx, ry;

        // Rail fields are counted first so the messages can be skipped when nine or more are lost
        // at once.
        int railsToDestroy = 0;  //number of rail fields to destroy

        if (!repairMode) {
            for (rx = 0; rx < 40; rx++) {
                for (ry = 0; ry < 30; ry++) {
                    if (railMap[rx][ry] && !eMap[rx][ry]) {
                        railsToDestroy++;
                    }
                }
            }
        }

        // rails on fields of the other side are destroyed
        for (rx = 0; rx < 40; rx++) {
            for (ry = 0; ry < 30; ry++) {
                // Rails on fields where eMap is false are always removed. repairMode only turns
                // off the counting and the messages.
                if (railMap[rx][ry] && !eMap[rx][ry])
                {
                    railMap[rx][ry] = false;
                    if (railsToDestroy < 9 && !repairMode) {
                        hlBAD = "# Railroad destroyed by Union troops " + inOrNear(rx, ry) + ".\n" + hlBAD;
                    }
                }
            }
        }
        return true;
    }


    private boolean preturnSMAP() {
        int rx;
        int ry;
        int bid = 0;
        int avgEnemyPct;

        for (rx = 0; rx < 40; rx++) {
            for (ry = 0; ry < 30; ry++) {
                // Only fields where eMap is false, that are marked in sMap and have an arrow code
                // below 99 are checked.
                if (!eMap[rx][ry] && sMap[rx][ry] && fromMap[rx][ry] < 99) {
                    bid = CountEMapSetEnemy(rx, ry, 2, 1) + CountEMapSetEnemy(rx, ry, 2, 2);
                    avgEnemyPct = (bid) / 2;
                    // The mark is cleared once the averaged enemy count goes above a random
                    // threshold of 30 to 59.
                    if (avgEnemyPct > 30 + randomBelow(30)) {
                        sMap[rx][ry] = false;
                    }
                }
            }
        }

        return true;
    }


    private boolean preturnScience() {
        int ic;

        for (ic = 0; ic < 350; ic++) {

            if (uType[ic] == AMMO) {
                if (ScienceAmmoMP > 0) {
                    if (randomBelow(3) == 0) {
                        uMP[ic] = (byte) (uMP[ic] + 1);
                    }
                }
            }

            if (uType[ic] == SHIP) {
                if (ScienceShip == 1) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
                // Levels 1 and 2 give the same single extra move point here.
                if (ScienceShip == 2) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
            }
            if (uType[ic] == LOCOMOTIVE) {
                if (ScienceLoco == 1) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
                if (ScienceLoco == 2) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }

            }


            if (ScienceFatigue == 1) {
                if (uType[ic] == CONF || uType[ic] == CONF_CAV || uType[ic] == MILITIA) {
                    // Fatigue falls by a random amount and is kept at 0 or above. Levels 1 and 2
                    // act the same.
                    uFat[ic] = (byte) (uFat[ic] - randomBelow(3));
                    if (uFat[ic] < 0) {
                        uFat[ic] = 0;
                    }
                }
            }
            if (ScienceFatigue == 2) {
                if (uType[ic] == CONF || uType[ic] == CONF_CAV || uType[ic] == MILITIA) {
                    uFat[ic] = (byte) (uFat[ic] - randomBelow(3));
                    if (uFat[ic] < 0) {
                        uFat[ic] = 0;
                    }
                }
            }


        }

        // extra move point for a unit found near a random field
        if (ScienceInfMP == 1) {
            if (randomBelow(5) > 1) {
                int ux = randomBelow(40);
                int uy = randomBelow(30);
                // Searches around a random field. Only a unit whose uHealed is above 0 gets the
                // point.
                int rueid = FindUnit(ux, uy, -1, 40, -1, -1, -1, -1, false, 0, 9, false, true, 4);
                if (rueid > -1) {
                    if (uHealed[rueid] > 0) {
                        uMP[rueid] = (byte) (uMP[rueid] + 1);
                        uNote[rueid] = "Extra MP: Science";
                    }
                }
            }
        }
        if (ScienceInfMP == 2) {
            if (randomBelow(5) > 1) {
                int ux = randomBelow(40);
                int uy = randomBelow(30);
                int rueid = FindUnit(ux, uy, -1, 40, -1, -1, -1, -1, false, 0, 9, false, true, 4);
                if (rueid > -1) {
                    if (uHealed[rueid] > 0) {
                        uMP[rueid] = (byte) (uMP[rueid] + 1);
                        uNote[rueid] = "Extra MP: Science";
                    }
                }
            }
        }

        return true;
    }

    private boolean preturnStats() {
        // Turns past 199 all write into slot 199, and turn 0 writes into slot 1.
        int slot = clamp(TurnCount, 1, 199);
        gStats[0][slot] = (byte) (CountVP(1) / 2);
        gStats[1][slot] = (byte) countControlledAreaPercentage();
        gStats[2][slot] = (byte) countArmyFitness();
        // Kept within 0..99 so the value fits the byte store.
        gStats[3][slot] = (byte) clamp(countBattles() - countStat(3), 0, 99);
        gStats[4][slot] = (byte) clamp(countAmmo(), 0, 100);

        return true;
    }

    private boolean preturnUnitBoth() {
        int ri;

        for (ri = 0; ri < 350; ri++) {
            if (uType[ri] > -1) {
                // A type 1 unit deep among enemies becomes a type 3 unit with 1 MP, and its name
                // gets the "Troops of" prefix.
                if (uType[ri] == FORT_UNION && (CountEMapSetEnemy(uX[ri], uY[ri], 2, 2 + randomBelow(2)) > 70 + randomBelow(15) + randomBelow(15))) {
                    hlBAD = "# Troops leave " + uName[ri] + " " + inOrNear(uX[ri], uY[ri]) + ".\n" + hlBAD;
                    uNote[ri] = "Troops leave " + uName[ri];
                    uName[ri] = "Troops of " + uName[ri];
                    uType[ri] = UNION;
                    uMP[ri] = 1;
                }

                if (uType[ri] == LOCOMOTIVE) {
                    if (randomBelow(4) == 0) {
                        uMP[ri] = (byte) randomBelow(2);
                        uNote[ri] = "Breakdown!";
                        uFat[ri] = 0;
                    }
                }
                if (UT_PID[uType[ri]] == 1) {
                    // uMyCID is reset every turn for units whose UT_PID is 1.
                    uMyCID[ri] = 0;
                }
                // Side 2 units with 0 HP on fields with more than four units are removed.
                if (UT_PID[uType[ri]] == 2 && uHP[ri] == 0 && countUnitsAt(uX[ri], uY[ri], 0) > 4) {
                    T = killUnit(ri, 0, false);
                }
            }
        }
        return true;
    }

    private boolean preturnWeather() {
        WeaX1 += WeaDirX1;
        WeaY1 += WeaDirY1;
        WeaX2 += WeaDirX2;
        WeaY2 += WeaDirY2;
        // Storm size stays within -1..0 and each direction step within -2..2.
        WeaSize1 = clamp(WeaSize1 - 1 + randomBelow(3), -1, 0);
        WeaSize2 = clamp(WeaSize2 - 1 + randomBelow(3), -1, 0);
        WeaDirX1 = clamp(WeaDirX1 - 1 + randomBelow(3), -2, 2);
        WeaDirY1 = clamp(WeaDirY1 - 1 + randomBelow(3), -2, 2);
        WeaDirX2 = clamp(WeaDirX2 - 1 + randomBelow(3), -2, 2);
        WeaDirY2 = clamp(WeaDirY2 - 1 + randomBelow(3), -2, 2);

        // storms leaving the map come back on the other side
        if (WeaX1 < 0) {
            WeaX1 = 39 - randomBelow(3);
        }
        if (WeaX1 > 39) {
            WeaX1 = randomBelow(3) + 1;
        }
        if (WeaX2 < 0) {
            WeaX2 = 39 - randomBelow(3);
        }
        if (WeaX2 > 39) {
            WeaX2 = randomBelow(3) + 1;
        }
        if (WeaY1 < 0) {
            WeaY1 = 29 - randomBelow(3);
        }
        if (WeaY1 > 29) {
            WeaY1 = randomBelow(3) + 1;
        }
        if (WeaY2 < 0) {
            WeaY2 = 29 - randomBelow(3);
        }
        if (WeaY2 > 29) {
            WeaY2 = randomBelow(3) + 1;
        }

        // StormDist peaks at 5 in month 9. With no default case, a TurnMM outside 1..12 keeps the
        // previous value.
        switch (TurnMM) {
            case 1:
                StormDist = 3;
                break;
            case 2:
                StormDist = 2;
                break;
            case 3:
                StormDist = 2;
                break;
            case 4:
                StormDist = 2;
                break;
            case 5:
                StormDist = 2;
                break;
            case 6:
                StormDist = 3;
                break;
            case 7:
                StormDist = 3;
                break;
            case 8:
                StormDist = 4;
                break;
            case 9:
                StormDist = 5;
                break;
            case 10:
                StormDist = 4;
                break;
            case 11:
                StormDist = 4;
                break;
            case 12:
                StormDist = 3;
                break;

        }

        return true;
    }


    private boolean processGold() {
        int rx = -1;
        int ry = -1;
        int iol = 0;

        if (Core.gameMode == 2) {
            // Gold units of type 42 are only added while fewer than 3 to 6 of them exist.
            if (countUT(-1,42) < 3 + randomBelow(4)){
                // look for a free field away from the commerce cities
                while (iol < 100) {
                    rx = randomBelow(40);
                    ry = randomBelow(30);
                    iol++;
                    if (lMap[rx][ry]>0 && lMap[rx][ry]<99 && eMap[rx][ry]) {
                        if (!nearCommerceCities(rx,ry)) {
                            iol = 200;
                        }
                    }
                }
                // When all tries fail, no unit is created this turn.
                if (iol==200){
                    cUnit(rx,ry,42,"",0,-1);
                }

            }
        } else {
            // Growth of gGold gets rarer as the turns pass and as gGold itself rises, and it stops
            // once TurnCount + 20 + gGold*11 reaches 499.
            if(randomBelow(500) > TurnCount + 20 + gGold * 11){
                gGold++;
            }
        }

        return true;
    }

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
	    		// A hex is marked newly revealed when prevEMap holds it but eMap does not, before the
	    		// pre-turn steps change eMap.
	    		for (int x=0; x<40; x++) {
	    					if (!eMap[x][y] && prevEMap[x][y]) {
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
					if (randomBelow(2)==0) {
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
    			if ((uType[unitIdx]==ARMORY) || (uType[unitIdx]==RESOURCE_INCHP_CAV) || (uType[unitIdx]==RESOURCE_INCHP_INF)) {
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
			if ((randomBelow(3)<2 && uHealed[unitIdx]>0) || (randomBelow(4)==0 && uHealed[unitIdx]<1)) {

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
				switch(randomBelow(11)){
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


    private boolean processUnitsItemsOnDeath (int unitFrom, int deathReason) {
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

    			lostMovePoints = 0;

    					for (ii = 0; ii<350; ii++) {
    						if (uType[ii]>-1) {
        						if (uX[ii]==hexX) {
        							if (uY[ii]==hexY) {
        								if (ii!=unitReacted) {
        									// lostMovePoints keeps the last value computed when several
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
    													lostMovePoints = UT_VAL1[uType[ii]];
    										}}

    								// Val*MP/100
    										if (UT_VAL1[uType[ii]]>9) {
    										if (UT_VAL1[uType[ii]]<1000) {
    													lostMovePoints = ((UT_MP[uType[unitReacted]]*UT_VAL1[uType[ii]])/100);
    										}}


    										if (UT_VAL2[uType[ii]]>randomBelow(100)) {
    												uMP[unitReacted] -= lostMovePoints;
    												uNote[unitReacted] = "-"+lostMovePoints+" MP"+pluralS(lostMovePoints)+" ("+uName[ii]+")";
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


    private boolean relieveUnit (int unitID, boolean voluntary) {
    		uFat[unitID] = (byte) (uFat[unitID]/2);
			// This can take move points below zero; preturnNegativeMPs handles negative values at
			// turn start.
			uMP[unitID] -= UT_MP[uType[unitID]];
			if (voluntary) {
				aNote = "Relieve: Unit used "+UT_MP[uType[unitID]]+" MP"+pluralS(UT_MP[uType[unitID]])+" to halve fatigue";
				uNote[unitID] = "Relieve: -"+UT_MP[uType[unitID]]+" MP"+pluralS(UT_MP[uType[unitID]])+" to halve fatigue";
			} else {
				uNote[unitID] = "Fatigue 100%: -"+UT_MP[uType[unitID]]+" MP"+pluralS(UT_MP[uType[unitID]])+" halving it";
			}
    					return true;
	}

    private boolean removeEntrenched (int unitIDwith) {
    		int i;

    			for (i=0; i<350; i++) {
    			if (uType[i]==ENTRENCH) {
    			if (uWithUnit[i]==unitIDwith) {
    				T = killUnit(i, 0, false);
    						aNote = "Abandoned entrenchment";
    			}}}
    					return true;
	}

    private int removeThousands(int k) {
    		belowThousand = k;
    		// Repeated subtraction gives k modulo 1000 for k of 0 or more. Negative input is
    		// returned unchanged.
    		while (belowThousand>=1000) {
    			belowThousand -= 1000;
    		}
    		return belowThousand;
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
        uWithUnit[unitID] = -9999;
        uAch[unitID] = -1;
        return true;
	}

    // Items (UT_eReact above 2) get their turn here, as PreTurnUnits skips them. A building on its
    // own side's ground counts uExpr down (cUnit sets it to UT_VAL2); at 0 it makes one UT_VAL1,
    // reports it and starts again. Items get their MP back and lose markUnitDone's done mark.
    private boolean PreTurnItems() {
		int i, no;

		for (i=0; i<MAX_UNITS; i++) {
			if (uType[i]>-1 && UT_eReact[uType[i]]>2) {

				if (UT_eReact[uType[i]]>=800 && UT_eReact[uType[i]]<900 && uX[i]>-1 && uY[i]>-1
						&& eMap[uX[i]][uY[i]]==int2boo(UT_PID[uType[i]])) {
					uExpr[i]--;
					if (uExpr[i]<1) {
						no = -1;
						// An ammo depot needs a map hex, the building's own, and exists in game
						// mode 2 only; the others go into the pool.
						if (UT_VAL1[uType[i]]==AMMO) {
							if (Core.gameMode==2) no = cUnit(uX[i], uY[i], AMMO, "", 0, 0);
						} else {
							no = cUnit(-1, -1, UT_VAL1[uType[i]], "", -1, 0);
						}
						if (no>-1) {
							hlRES = "# " + uName[i] + " " + inOrNear(uX[i], uY[i]) + " produced " + getUTName(uType[no]) + ".\n" + hlRES;
						}
						uExpr[i] = (short) UT_VAL2[uType[i]];
					}
				}

				// The full MP is the base: a bought train or boat starts at 0 MP, and gold's
				// extra MP and the science bonuses are added to it later in processPreTurn.
				if (UT_MP[uType[i]]>0) uMP[i] = UT_MP[uType[i]];
				if (uMyCID[i]==20) uMyCID[i] = 0;
			}
		}
		return true;
	}

    // A city's side follows the side that holds its hex in eMap. UpdateCityPID changes only a
    // city whose side differs, so a capture that MoveTo has already made is not reported again.
    private boolean PreTurnCities() {
		int i, k;

		for (i=1; i<MAX_CITIES; i++) {
			if (CityX[i]>-1 && CityY[i]>-1) {
				k = UpdateCityPID(CityX[i], CityY[i], boo2int(eMap[CityX[i]][CityY[i]]), 0);
				if (k>-1) {
					if (CityPID[k]==1) {
						hlCID = "# Confederacy captured "+CityName[k]+".\n" + hlCID;
					} else {
						hlCID = "# Union captured "+CityName[k]+".\n" + hlCID;
					}
				}
			}
		}
		return true;
	}

    // The Union's biggest cities (6 VP and more) with Confederate ground within 2 hexes get a
    // garrison each, biggest first, while countUIDPercent stays below 90. A garrison keeps
    // defending its city (aiMoveUnits), and the new mobile units lower the balance.
    private boolean secureBiggestCities() {
		for (int s=10; s>5; s--) {
			for (int i=1; i<MAX_CITIES; i++) {
				if (CityX[i]>-1 && CityPID[i]==2 && CitySize[i]==s && countUIDPercent()<90
						&& IsEMapSetEnemy(CityX[i], CityY[i], 2, 2)) {
					cUnit(CityX[i], CityY[i], UNION, CityName[i]+" garrison", i, -1);
				}
			}
		}
		return true;
	}

    // A combat unit destroyed in battle at x, y: the combat units of the other side beside it
    // gain the experience of a battle, as BattleUnits gives.
    private boolean spreadExpr(byte x, byte y, byte side) {
		for (int i=0; i<MAX_UNITS; i++) {
			if (uType[i]>-1 && uX[i]>-1 && uY[i]>-1 && UT_eReact[uType[i]]<3 && UT_PID[uType[i]]!=side
					&& DistanceTo(x, y, uX[i], uY[i])<2) {
				uExpr[i]+=5+randomBelow(6);
			}
		}
		return true;
	}

    // uSkillCC[u] tells DrawUnit whether any unit is attached to u (uWithUnit). Rebuilt each frame.
    private boolean updateSkillCC() {
		int i;

		for (i=0; i<MAX_UNITS; i++) uSkillCC[i] = false;
		for (i=0; i<MAX_UNITS; i++) {
			if (uWithUnit[i]>-1 && uWithUnit[i]<MAX_UNITS) uSkillCC[uWithUnit[i]] = true;
		}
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

	
	
	class Panel extends View implements View.OnKeyListener, View.OnTouchListener  {

		private int boughtUID;
		private int nUnAtX;
		private int nUnAtY;

		private int skipEmpCheck;
		private int noteSlot;
		private int tappedUnitCount;
		// skip FirePressed
		private int skipFP;
		// can move flag
		private int okToGo;
		private int SkipRest;
		private int pHEXX;
		private int dotSIZE;
		private int iCC;

		private int xCORR;
		private int ffHeight;
		private int ffWidth;
		private int dYY_FIX;
		private int dXX_FIX;
		private int dufX;
		private int dufY;
		private int duHEXX;
		private int neighbourRiver;

		private Paint PP;
		private boolean[][] ammoMap;
		private boolean[][] goldMap;
		private byte[] resCount;
		private boolean[] resDrawn;
		private int riverLowCode;
		private int riverHighCode;
		private Rect RE;
		private RectF REF;
		private Rect iBounds;

		private int ammoDepotUID;
		private int nearestItemUID;
		private int itemDistLow;
		private int itemDistNow;

		private String VPS;
		private String underlyingText;
		private String noteNamesEven;
		private String noteNamesOdd;
		private String typeWithAbbr;
		private String noteText;

		private Path pa = new Path();

		private Handler handlerMoveAI = new Handler();

		private Runnable handlerTaskAutoSelect = new Runnable() {
			public void run() {

				// Only auto-select when no pre-turn or game setup is running, the map is not full
				// screen, and no unit is selected.
				if (!PRETURN_IN_PR) {
					if (!isFullScreenMap) {
						if (!INIT_GAME_IN_PR) {
							if (Core.SET.AutoSelectNextUnit > 0) {
								if (zUID < 0) {
									T = selNextUnit();

									if (zUID > -1) {
										if (!isFullScreenMap) {
											int pD = DistanceTo(fMapX, fMapY,
													uX[zUID], uY[zUID]);
											// Recenter only when the selected unit is more than 3
											// cells from the view centre, so nearby picks do not
											// move the view.
											if (pD > 3) {
												fMapX = uX[zUID];
												fMapY = uY[zUID];
											}
										}
									}
									invalidate();
								}
							}
						}
					}

				}

			}
		};//handlerTaskAutoSelect
		
		
		private Runnable handlerTaskMoveAI = new Runnable() {
			public void run() {

				bDrawAttUID = -1;
				bDrawDefUID = -1;

				if (aiMovePhase == 0) {

					aiSelUID = -1;

					// Phase 0 resumes the scan just past aiLastDoneUID, the last unit that is finished, and
					// takes only the first matching unit: player 2, on the 40x30 map, eReact below
					// 3, with move points, and IsEMapSetEnemy true.
					for (int uid = aiLastDoneUID + 1; uid < 350; uid++) {
						if (aiSelUID == -1) {
							if (uType[uid] > -1) {
								if( uX[uid] > -1 && uY[uid] > -1 && uX[uid] < 40 && uY[uid] < 30 ){ 
	
									if (UT_eReact[uType[uid]] < 3) {
								

										if (UT_MP[uType[uid]] > 0) {

											if (uMP[uid] > 0) {
	
												if (UT_PID[uType[uid]] == 2) {
	
													if (IsEMapSetEnemy(uX[uid],uY[uid],UT_PID[uType[uid]], 2)) {
	

														aiSelUID = uid;
														zUID = uid;
														
	
													}
	
												}
	
											}
	
										}

									}
						
								}
								
							}
						}

					}

					// No match is left, so go to the final phase; the wait is longer if the last
					// unit was drawn on screen.
					if (aiSelUID == -1) {

						zUID = -1;

						invalidate();
						aiMovePhase = 99;
						handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis() + 666
								+ aiUnitWasVisForceInv);
					} else {

						aiUnitWasVisForceInv = 0;

						// Recenter the map only for a unit on a set sMap cell, and add the
						// configured delay so its move can be seen.
						if (sMap[uX[aiSelUID]][uY[aiSelUID]]) {
							int pD = DistanceTo(fMapX, fMapY, uX[aiSelUID],
									uY[aiSelUID]);

							if (pD > 1) {
								fMapX = uX[aiSelUID];
								fMapY = uY[aiSelUID];
							}

							aiUnitWasVisForceInv = Core.SET.aiMoveTimeDelay;
							invalidate();
						}

						aiMovePhase = 1;

						if (UT_MP[uType[aiSelUID]] > 1
								|| uMP[aiSelUID] > 1) {
							aiMoveSecCounter++;
							// Keep reselecting this unit while it still has points left, but move
							// on after 8 passes or when its points did not change since its last
							// pass, so a unit that cannot move does not stall the scan.
							if (aiMoveSecCounter > 7
									|| (aiSelUID == prevAiMUID && prevAiMO == uMP[aiSelUID])) {
								aiLastDoneUID = aiSelUID;
								aiMoveSecCounter = 0;
							} else {
								// Resuming at aiSelUID - 1 makes the next phase-0 scan pick this
								// same unit again.
								aiLastDoneUID = (aiSelUID - 1);
								prevAiMUID = aiSelUID;
								prevAiMO = uMP[aiSelUID];
							}
						} else {
							aiLastDoneUID = aiSelUID;
							aiMoveSecCounter = 0;
						}
						handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()
								+ 399 + aiUnitWasVisForceInv);

					}

				} else if (aiMovePhase == 1) {

					T = aiMoveUnits(aiSelUID);

					// aiMoveUnits may leave uType at -1; then the unit cannot be read again and
					// the scan goes on.
					if (uType[aiSelUID] > -1) {

						if (sMap[uX[aiSelUID]][uY[aiSelUID]]
								|| aiUnitWasVisForceInv > 0) {
							invalidate();
							aiUnitWasVisForceInv = Core.SET.aiMoveTimeDelay;
						}

						// A unit with at most one point left is done; phase 2 clears the selection
						// before the next scan.
						if (UT_MP[uType[aiSelUID]] <= 1
								&& uMP[aiSelUID] <= 1) {
							aiMovePhase = 2;
						} else {
							aiMovePhase = 0;
						}
					} else {
						aiMovePhase = 0;
					}

					handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis() + 399
							+ aiUnitWasVisForceInv);

				} else if (aiMovePhase == 2) {

					zUID = -1;
					aiMovePhase = 0;
					aiSelUID = -1;

					invalidate();
					handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis() + 666);

				} else {

					// The final phase moves, with all their points at once, the player 2 units for
					// which IsEMapSetEnemy is false, then runs the pre-turn step.
					aiLastDoneUID = -1;
					aiMovePhase = 0;

					for (int uid = aiLastDoneUID + 1; uid < 350; uid++) {
						if (uType[uid] > -1) {
							if (UT_eReact[uType[uid]] < 3) {
								if (UT_MP[uType[uid]] > 0) {

									if (uMP[uid] > 0) {
										if (UT_PID[uType[uid]] == 2) {
											if (!IsEMapSetEnemy(uX[uid],uY[uid],
													UT_PID[uType[uid]], 2)) {

												for (int xx = 0; xx < uMP[uid]; xx++) {
													T = aiMoveUnits(uid);
												}

											}

										}

									}

								}
							}

						}

					}


					T = processPreTurn();

					// Removing the pending posts ends the AI loop until it is posted again.
					handlerMoveAI.removeCallbacks(handlerTaskMoveAI);

				}

			}

		};

				
		private Panel(Context context) {
			super(context);

			// These maps are 40x30, the same bounds the AI scan checks.
			ammoMap = new boolean[40][30];
			goldMap = new boolean[40][30];
	
			// One entry for each unit id; ids run from 0 to 349.
			resCount = new byte[350];
			resDrawn = new boolean[350];

			PP = new Paint();
			RE = new Rect();
			REF = new RectF();
			iBounds = new Rect();

			VPS = "";
			underlyingText = "";
			noteNamesEven = "";
			noteNamesOdd = "";
			typeWithAbbr = "";
			noteText = "";

			boughtUID = -1;;
			nUnAtX = -1;
			nUnAtY = -1;

			skipEmpCheck = 0;
			noteSlot = 0;
			tappedUnitCount = 0;
			skipFP = 0;
			okToGo = -1;
			SkipRest = 0;
			pHEXX = 0;

			dotSIZE = 8;

			iCC = 0;

			xCORR = 0;
			ffHeight = 1;
			ffWidth = 1;

			dYY_FIX = 0;
			dXX_FIX = 0;

			dufX = 0;
			dufY = 0;
			duHEXX = 0;
			neighbourRiver = 0;

			riverLowCode = 0;
			riverHighCode = 0;

			ammoDepotUID = -1;
			nearestItemUID = -1;
			// 9999 is a start value that any real distance will be below.
			itemDistLow = 9999;
			itemDistNow = 0;

			setId(64738291);
			setFocusable(true);
			setFocusableInTouchMode(true);
			setWillNotDraw(false);
			setOnTouchListener(this);
			setOnKeyListener(this);

			requestFocusFromTouch();
			T = initHardwareAcceleration();

			T = initGame();

		}

	private int HX2;
	private int HX32;
	private int HX4;
	private int HX50;
	private int HX6;
	private int UX16;
	private int UX4;
	private int realXX;
	private int realYY;
	private int sWMP;
	private int uFitPer;
	private int xPl;

	    /**
	     * Draws one unit and its overlays into the hex box at (LeftX, LeftY) of size cThisHexSize;
	     * returns true when it has drawn. Overlays are skipped on the full-screen map, where only
	     * the icon is drawn.
	     */
	    private boolean DrawUnit(Canvas canvas, int UID, int LeftX,
				     int LeftY, int cThisHexSize) // draw unit
	{

	    UX4 = cThisHexSize / 4;
	    UX16 = cThisHexSize / 16;

	    // Width of one move-point dot: five dots fit by default, so a hex of 100 gives (100 - 6 -
	    // 25) / 5 = 13 pixels.
	    dotSIZE = (cThisHexSize - UX16 - UX4) / 5;

	    // With more than five move points the dots shrink so that all of them still fit in the
	    // same width.
	    if (uMP[UID] > 5)
		dotSIZE = (cThisHexSize - UX16 - UX4) /
		    uMP[UID];

	    // uMP[UID] is read above before UID is checked, so a negative UID fails there rather than
	    // at this test.
	    if (UID >= 0 && uType[UID] >= 0) {

	    // Health in percent; stays 100 when the type has no hit points, which avoids a division by
	    // zero. Example: 3 of 4 HP gives 75.
	    uFitPer = 100;
	    if (UT_HP[uType[UID]] > 0)
		uFitPer =
		    uHP[UID] * 100 / UT_HP[uType[UID]];
		
	    realXX =
		(uX[UID] -
		 fMapX +
		 ToMapX) * pHEXX;
		
	    realYY =
		(uY[UID] -
		 fMapY
		 + ToMapY) *
		pHEXX;

	    // Odd rows are shifted right by half a hex (HX2) to form the staggered hex grid; every
	    // later rectangle adds xPl.
	    if (uY[UID] % 2 == 1)
		xPl = HX2;
	    else
		xPl = 0;

	    if (!isFullScreenMap) {

		if (uNote[UID].length() > 3 &&
		    (UT_PID[uType[UID]] == 1 ||
		     IsKnown[UID] > 1))
		    T =
			drawNote(canvas, uX[UID], uY[UID], realXX,
				 realYY, UT_PID[uType[UID]], xPl, UID);
		       
		if ((UT_eReact[uType[UID]] < 3
		     && uType[UID] != 41
		     && uType[UID] != 43
		     && uType[UID] != 44
		     && uType[UID] != 45)
		    ||
		    uType[UID] == 6
		    ||
		    uType[UID] == 42) {

		    // Backing tile fades with spent movement: opaque with move points left, 204 at zero,
		    // 153 below zero.
		    PP.setAlpha(255);

		    if (uMP[UID] < 1)
			PP.setAlpha(204);

		    if (uMP[UID] < 0)
			PP.setAlpha(153);

		    RE.set(xPl + LeftX,
			     LeftY,
			     xPl + LeftX + cThisHexSize * 116 /
			     100,
			     LeftY + cThisHexSize * 116 /
			     100);

		    // The selected unit gets a larger, half-transparent backing, 124% of the hex instead
		    // of 116%.
		    if (UID == zUID) {

			PP.setAlpha(128);

			RE.set(xPl + LeftX,
				 LeftY,
				 xPl + LeftX +
				 cThisHexSize * 124 / 100,
				 LeftY + cThisHexSize * 124 /
				 100);

		    }

		    canvas.drawBitmap(MyGr[4], null, RE, PP);

		}	
	    }

	    RE.set(xPl + LeftX + HX50,
		     LeftY +
		     HX50,
		     xPl + LeftX + cThisHexSize - HX50,
		     LeftY + cThisHexSize -
		     HX50);

	    PP.setAlpha(255);

	    // Anti-aliasing is on only for the icon draw, for icon set 2 or screens under 810 pixels
	    // both ways, and is turned off again right after.
	    if (Core.SET.setIconSet == 2)
		PP.setAntiAlias(true);

	    if (viewWidth < 810 && viewHeight < 810)
		PP.setAntiAlias(true);

	    // Units not known well enough (IsKnown below 2) of a combat type show the generic hidden
	    // icon instead of their own.
	    if (IsKnown[UID] < 2 &&
		UT_eReact[uType[UID]] < 3)
		canvas.drawBitmap(MyGr[6], null, RE, PP);
	    else
		if (uType[UID] == AMMO) {

		    // Type 6 picks its icon by uAch from 1 to 4; any other value draws no icon.
		    if (uAch[UID] == 1) 
			canvas.drawBitmap(MyGr[19], null, RE,
					  PP);
		    
		    if (uAch[UID] == 2)
			canvas.drawBitmap(MyGr[20], null, RE,
					  PP); 
		    
		    if (uAch[UID] == 3)
			canvas.drawBitmap(MyGr[21], null, RE,
					  PP); 

		    if (uAch[UID] == 4)
			canvas.drawBitmap(MyGr[22], null, RE,
					  PP); 
		} else
		    canvas.drawBitmap(MyGr[UT_ICON[uType[UID]]],
				      null, RE, PP);

	    if (Core.SET.setIconSet == 2)
		PP.setAntiAlias(false);

	    if (viewWidth < 810 && viewHeight < 810)
		PP.setAntiAlias(false);

	    PP.setAlpha(255);
	    if (!isFullScreenMap) {
		if (zUID == UID) {
		    if (UT_eReact[uType[UID]] != 800) {

			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(80, 255, 255, 255));

			// Selection highlight is inset by HX32 inside the icon rectangle.
			REF.set(xPl + LeftX + HX32 + HX50,
				LeftY + HX32 + HX50,
				xPl + LeftX + cThisHexSize - HX32 - HX50,
				LeftY + cThisHexSize - HX32 - HX50);

			canvas.drawRoundRect(REF, 4, 4, PP);
		    }
		} else if (uFitPer < 100 &&	// if not selected
			   IsKnown[UID] > 0 &&
			   Core.SET.darkenDamaged > 0) {

			PP.setStyle(Paint.Style.FILL);
			// Damage shading grows with lost health and the darkenDamaged setting: 50% health at
			// setting 2 gives alpha (100-50)*128/100 = 64. The alpha leaves the 0–255 range once
			// darkenDamaged exceeds 3.
			PP.setColor(Color.argb(
						  (100 -
						   uFitPer) * 
						  (Core.SET.darkenDamaged * 64) / 100,
						  0, 0, 0));

			REF.set(xPl + LeftX + HX50,
				LeftY + HX50,
				xPl + LeftX + cThisHexSize - HX50,
				LeftY + cThisHexSize - HX50);

			canvas.drawRoundRect(REF, 4, 4, PP);
		}
		
		// Border alpha is unitBorder*5, so a setting of 10 gives alpha 50.
		if (((Core.SET.unitBorder / 10) > 0) &&
		    uType[UID] != 41 &&
		    uType[UID] != 43 &&
		    uType[UID] != 44 &&
		    uType[UID] != 45) {
			
		    PP.setAlpha((Core.SET.unitBorder * 50) / 10);
			
		    canvas.drawBitmap(MyGr[39], null, RE,
				      PP);
		}

		iCC = 0;
		xCORR = 0;
		// Percentage box for eReaction types 800–899, shown when the enemy-map cell matches the
		// type's side or the side is negative.
		if (UT_eReact[uType[UID]] >= 800 &&
		    UT_eReact[uType[UID]] < 900
		    &&
		    (eMap[uX[UID]][uY[UID]] ==
		     int2boo(UT_PID[uType[UID]])
		     ||
		     UT_PID[uType[UID]] < 0)
		    )
		    {
			RE.set(LeftX + cThisHexSize - UX16 -
				 cThisHexSize / 3 * 2 + xPl,
				 LeftY + cThisHexSize - UX16 -
				 cThisHexSize / 3 * 1,
				 LeftX + cThisHexSize - UX16 +
				 xPl,
				 LeftY + cThisHexSize - UX16);

			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(190, 255, 255, 255));
			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);

			// Text is left out on hexes of 30 pixels or less, where it would be unreadable.
			if (cThisHexSize > 30) {

			    // Remaining share of VAL2 after uExpr: VAL2 100 and uExpr 25 give "75%". A VAL2 of
			    // zero with a nonzero uExpr divides by zero.
			    if (UT_VAL2[uType[UID]] -
				uExpr[UID] == 0)
				VPS = "100%";
			    else
				VPS =
				    ((UT_VAL2[uType[UID]] -
				      uExpr[UID]) * 100
				     /
				     UT_VAL2[uType[UID]]) + "%";

			    // Text fits a smaller box when the uMap cell holds exactly 1.
			    if (uMap[uX[UID]][uY[UID]] == 1)
				PP.setTextSize(fitTextInto
						  (VPS, HX2,
						   HX4));
			    else
				PP.setTextSize(fitTextInto
						  (VPS,
						   HX4,
						   HX6));

			    PP.getTextBounds(VPS, 0,
						VPS.length(), iBounds);

			    PP.setStyle(Paint.Style.FILL);
			    PP.setAntiAlias(true);

			    canvas.drawText(VPS,
					    LeftX + cThisHexSize -
					    UX16 - cThisHexSize / 3 *
					    2 + xPl +
					    (cThisHexSize / 3 * 2 -
					     PP.measureText(VPS)) / 2f,
					    LeftY + cThisHexSize -
					    UX16 - (cThisHexSize / 3 -
						       iBounds.height()) / 2,
					    PP);

			    PP.setAntiAlias(false);
			}
		    }

		if (uType[UID] != 41
		    &&
		    uType[UID] != 43
		    &&
		    uType[UID] != 44
		    &&
		    uType[UID] != 45) {

		    // Badges are laid out three per row: iCC counts the slot in the row and xCORR the row.
		    // Every badge below must keep the same increment-and-wrap step, or badges overlap.
		    if (uSkillCC[UID] && IsKnown[UID] > 0
			&& UT_PID[uType[UID]] == 1
			&&
			uType[UID] != 18 &&
			uType[UID] != 6 &&
			uType[UID] != 5 &&
			uType[UID] != 0) {

			// Scans all 350 unit slots for units attached to this one; each attached unit adds a
			// badge with its type abbreviation.
			for (int cUID = 0; cUID < 350; cUID++) {

			    if (uWithUnit[cUID] == UID &&
				(UT_eReact[uType[cUID]] < 900
				 || UT_eReact[uType[cUID]] > 912 ||
				 Core.SET.skillsOnOff > 0)
				)
				{

				    iCC++;

				    if (iCC > 3) {

					iCC = 1;
					xCORR++;

				    }

				    T =
					drawSkill(canvas, UID,
						  UT_Abbr[uType[cUID]],
						  xCORR, iCC,
						  cThisHexSize, UX4, LeftX,
						  LeftY, UX16,
						  xPl, false);
				}
			}
		    }
					
		    if (uFat[UID] >= 80
			&& UT_PID[uType[UID]] == 1
			&& IsKnown[UID] > 0
			) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "FA", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl,
				      false);
		    }

		    if (uMP[UID] < -1 && IsKnown[UID] > 0)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "MP", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  false);
			}

		    // Land values 99 and 98 each add a badge of their own; values above 99 are used below
		    // for the green dots.
		    if (lMap[uX[UID]][uY[UID]] == 99) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "MO", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl, false);
		    }
									

		    if (lMap[uX[UID]][uY[UID]] == 98) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "FO", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl, false);
		    }
						
		    if (uEnc[UID] > 0 && IsKnown[UID] > 0)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "EN", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  true);
			}

		    if (uHealed[UID] > 0
			&& uHP[UID] <
			UT_HP[uType[UID]]
			&& IsKnown[UID] > 0
			)
			{

			    iCC++;

			    if (iCC > 3) {

				iCC = 1;
				xCORR++;

			    }

			    T =
				drawSkill(canvas, UID, "RE", xCORR,
					  iCC, cThisHexSize, UX4, LeftX,
					  LeftY, UX16, xPl,
					  false);
			}

		    // Storm badge when the unit lies inside either weather area widened by StormDist; the
		    // comparison is strict.
		    if (DistanceTo(uX[UID], uY[UID],
				   WeaX1, WeaY1) <
			StormDist + WeaSize1
			||
			DistanceTo(uX[UID], uY[UID],
				   WeaX2, WeaY2) <
			StormDist + WeaSize2) {

			iCC++;

			if (iCC > 3) {

			    iCC = 1;
			    xCORR++;

			}

			T =
			    drawSkill(canvas, UID, "ST", xCORR,
				      iCC, cThisHexSize, UX4, LeftX,
				      LeftY, UX16, xPl,
				      false);
		    }
		}

		// Health box colour: green above 66%, red below 35%, yellow between.
		if (IsKnown[UID] > 1 &&
		    UT_eReact[uType[UID]] < 3 &&
		    UT_STR[uType[UID]] > 0)
		    {

			PP.setColor(Color.argb(232, 255, 255, 0));	// yellow
			
			if (uFitPer > 66)
			    PP.setColor(Color.argb(232, 0, 255, 0)); // green
			if (uFitPer < 35)
			    PP.setColor(Color.argb(232, 255, 0, 0)); // red
			
			PP.setStyle(Paint.Style.FILL);
			
			RE.set(UX16 + LeftX +
				 xPl,
				 LeftY +
				 cThisHexSize -
				 UX16 -
				 UX4,
				 UX16 + LeftX +
				 xPl + UX4,
				 LeftY +
				 cThisHexSize -
				 UX16);

			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);

			if (cThisHexSize > 30) {

			    // The box shows the raw hit points, not the percentage.
			    VPS =
				uHP[UID] + "";

			    PP.setStyle(Paint.Style.FILL);
			    PP.setTextSize(fitTextInto
					      (VPS,
					       UX4 -
					       UX16, UX4 -
					       UX16));
			    PP.getTextBounds(VPS, 0,
						VPS.length(), iBounds);

			    PP.setAntiAlias(true);

			    canvas.drawText(VPS,
					    UX16 + LeftX +
					    xPl +
					    UX4 / 2 -
					    PP.measureText(VPS) / 2f,
					    LeftY + cThisHexSize
					    - UX16 -
					    (UX4 -
					     iBounds.height()) / 2, PP);

			    PP.setAntiAlias(false);
			}
		    }

		if (uMP[UID] > 0 && IsKnown[UID] > 0) {

		    // One dot per remaining move point, left to right along the top edge.
		    for (int u = 0;
			 u <
			     uMP[UID];
			 u++) {
			
			if (sWMP > 0)
			    PP.setColor(Color.argb(255, 237,
						      237, 237));
			else
			    {
				PP.setColor(Color.argb(255, 61,
							  122, 255));

				if (UT_PID[uType[UID]] == 1)
				    PP.setColor(Color.argb(255,
							      202,
							      202, 0));
			    }

			// Units of side 1 with city ID 20 or more get darker dots; this overrides the colours
			// set above.
			if (UT_PID[uType[UID]] == 1 &&
			    uMyCID[UID] >= 20)
			    {
				PP.setColor(Color.argb(255, 101,
							  101, 0));
				if (sWMP > 0)
				PP.setColor(Color.argb(255,
							  144, 144, 144));
			    }

			// Dots turn green while a unit is healing, or when it sits on land above 99 with full
			// move points and under half health; this overrides every other colour.
			if ((uHealed[UID] > 0
			     &&
			     uHP[UID] <
			     UT_HP
			     [uType[UID]])
			    ||
			    (lMap[uX[UID]][uY[UID]] > 99 &&
			     uMP[UID] ==
			     UT_MP[uType[UID]] &&
			     uHP[UID] * 2 <
			     UT_HP[uType[UID]])
			    ) {

			    PP.setColor(Color.argb(255, 0, 255, 0));
			}

			PP.setStyle(Paint.Style.FILL);
			RE.set(UX16 + LeftX +
				 xPl + dotSIZE * u,
				 UX16 + LeftY,
				 UX16 + LeftX + xPl + dotSIZE * u +
				 dotSIZE, UX16 + LeftY + dotSIZE);
			canvas.drawRect(RE, PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255, 0, 0, 0));
			canvas.drawRect(RE, PP);
		    }

		}

		// eReaction above 2 means a non-combat type whose abbreviation is drawn centred and large
		// across the hex.
		if (UT_eReact[uType[UID]] > 2 && UT_Abbr[uType[UID]].length() > 0) {

		    PP.setColor(Color.argb(255, 0, 0, 0));
		    PP.setTextSize(fitTextInto
				      (UT_Abbr[uType[UID]], cThisHexSize *
				       84 / 100, cThisHexSize * 90 / 100));
		    PP.getTextBounds(UT_Abbr[uType[UID]], 0,
					UT_Abbr[uType[UID]].length(), iBounds);

		    PP.setStyle(Paint.Style.FILL);
		    PP.setAntiAlias(true);

		    canvas.drawText(UT_Abbr [uType[UID]],
				    xPl + LeftX + cThisHexSize / 2 -
				    PP.measureText(UT_Abbr[uType[UID]]) /
				    2f,
				    LeftY + cThisHexSize -
				    (cThisHexSize -
				     iBounds.height()) / 2, PP);

		    PP.setAntiAlias(false);
		}

		// Attacker and defender outlines use a 3-pixel stroke; it is put back to 1 at the end so
		// later drawing is not affected.
		PP.setStrokeWidth(3);

		if (bDrawAttUID == UID && PRETURN_IN_PR == true) {
		    PP.setStyle(Paint.Style.STROKE);
		    PP.setColor(Color.argb(255, 255, 0, 0));
		    REF.set(xPl + LeftX + 1,
			    LeftY + 1,
			    xPl + LeftX + cThisHexSize - 2,
			    LeftY + cThisHexSize - 2);
		    canvas.drawRoundRect(REF, 4, 4, PP);
		}

		if (bDrawDefUID == UID && PRETURN_IN_PR == true) {
		    PP.setStyle(Paint.Style.STROKE);
		    PP.setColor(Color.argb(255, 255, 0, 0));
		    REF.set(xPl + LeftX + 1,
			    LeftY + 1,
			    xPl + LeftX + cThisHexSize - 2,
			    LeftY + cThisHexSize - 2);
		    canvas.drawRoundRect(REF, 4, 4, PP);
		}
	    }					// if (!isFullScreenMap)
	    // This reset stays inside the UID check, so on the full-screen map it still runs.
	    PP.setStrokeWidth(1);
	    }
	    return true;
	}

        // nearest unit of type 0, 5, 6 or 42 that can still move
        private int FindItem(int SX, int SY)
        {

            // Returns -1 when no unit qualifies. On equal distances the lowest UID wins because
            // the test is strict.
            nearestItemUID = -1;
            itemDistLow = 9999;
            itemDistNow = 0;

            for (int UID = 0; UID < 350; UID++) {

                // Only placed units of types 0, 5, 6 or 42 with move points left and a city ID
                // under 20 count.
                if (uType[UID] > -1
                    &&
                    uX[UID] > -1 &&
                    uY[UID] > -1 &&
                    uMP[UID] > 0 &&
                    uMyCID[UID] < 20 &&
                    (uType[UID] == 0 ||
                     uType[UID] == 5 ||
                     uType[UID] == 6 ||
                     uType[UID] == 42
                        )
                    )
                    {

                        itemDistNow = DistanceTo(SX, SY, uX[UID], uY[UID]);

                        if (itemDistNow < itemDistLow) {

                            itemDistLow = itemDistNow;
                            nearestItemUID = UID;

                        }
                    }
            }

            return nearestItemUID;

        }

        private String longestMenuTitle = "012345678901234567890123456789";
        private String longSUB = "Beginning of this turn vs beginning of previous turn";
        private int hexBattleCount;
        private boolean FirePressed(int x, int y) {
            hexBattleCount = 0;
            // Taps are only handled inside the 40 by 30 map grid; any other coordinate falls
            // through to the auto-unselect step below.
            if (x > -1 && y > -1 && x < 40 && y < 30) {
                if (PRETURN_IN_PR) {
                    // ignore touch events
                } else {
                    if (zUID > -1) {
                        if (x == uX[zUID] && y == uY[zUID]) {
                            aNote = "";
                            // downTimer and the uptime here are both in whole seconds, so a press
                            // must last more than one full second to count as long. The unit is
                            // deselected by the next call whatever the press length.
                            if ((((SystemClock.uptimeMillis()) / 1000) - downTimer) > 1) {
                                T = markUnitDone(zUID, false); // long press marks the unit done
                            }
                            T = initZUID();
                        } else {
                            if (uMP[zUID] > 0) {
                                // check that unit can reach clicked place and can do so using only one move point
                                if (lMap[x][y] > 0) { // land clicked
                                    // Only adjacent land tiles get a normal move; any farther land
                                    // tap goes to the too-far handler instead of being pathed.
                                    if (DistanceTo(x, y, uX[zUID], uY[zUID]) == 1) {    // clicked to a tile close-by
                                        T = firePressedLandMove(x, y);
                                    } else {
                                        T = firePressedLandMoveTooFar(x, y);
                                    }
                                } else {
                                    // water clicked
                                    if ((eMap[x][y] == int2boo(UT_PID[uType[zUID]])) && uMap[x][y] > 0) {   // unit is in home water
                                        T = selectUnitSmart(x, y);
                                        aNote = "";
                                    } else {
                                        aNote = "Cannot move on water";
                                    }
                                }
                            } else {
                                // unit has no moves
                                T = firePressedLandMoveNoMoves(x, y);
                            }
                        }
                    } else {
                        // no unit selected yet
                        if (uMap[x][y] > 0 && sMap[x][y]) {
                            if (eMap[x][y]) { // own unit
                                skipAutoUnSelect = true;
                                T = selectUnitAt(x, y, 0, 1);
                            } else if (sMap[x][y]) {
                                T = fireNoUnitSelectedClickedEnemyUnit(x, y);
                            }
                        } else if (lMap[x][y] > 99) {
                            aNote = getUnderLying(x, y);
                        } else {
                            // info on the tapped tile, or tapped twice to zoom out
                            if (tapX == x && tapY == y && (((SystemClock.uptimeMillis()) / 1000) - prevTimer) < 1) {
                                // Each double tap shrinks the hex size by 24. Outside the
                                // full-screen map it is floored at 16, for example 40 goes to 16
                                // rather than 16 and then -8.
                                Core.HEXX = Core.HEXX - 24;
                                if (Core.HEXX < 16 && !isFullScreenMap) {
                                    Core.HEXX = 16;
                                }
                                tapX = 999;
                                tapY = 999;
                            } else {
                                tapX = x;
                                tapY = y;
                                // kMap packs two counts: the thousands hold scattered units and
                                // the rest holds battles. For example 2003 gives 3 battles and 2
                                // scattered units.
                                hexBattleCount = removeThousands(kMap[x][y]);
                                if (hexBattleCount > 0) {
                                    aNote = hexBattleCount + " battle+"+pluralS(hexBattleCount)+"+ " + getHasHave(hexBattleCount) + " taken place here";
                                }
                                if (kMap[x][y] > 999) {
                                    aNote = (kMap[x][y] / 1000) + " unit+"+(pluralS(kMap[x][y] / 1000))+"+ " + getHasHave(kMap[x][y] / 1000) + " scattered here";
                                }
                                // no unit on clicked tile
                                if (lMap[x][y] > 0) {
                                    if (DistanceTo(x, y, WeaX1, WeaY1) < StormDist + WeaSize1) {
                                        aNote = "Storm: May consume an MP";
                                    }
                                    if (DistanceTo(x, y, WeaX2, WeaY2) < StormDist + WeaSize2) {
                                        aNote = "Storm: May consume an MP";
                                    }
                                    if (railMap[x][y]) {
                                        aNote = "Railroad network";
                                    }
                                    if (newMap[x][y]) {
                                        aNote = "Area recently captured by Union";
                                    }
                                    if (lMap[x][y] == 98) {
                                        aNote = "Forest (consumes an MP)";
                                    }
                                    if (lMap[x][y] == 99) {
                                        aNote = "Mountain (consumes an MP)";
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This runs after every tap, including ignored ones. skipAutoUnSelect stops a unit
            // from being dropped right after it was selected, and it is cleared on every call.
            if (Core.SET.unselectMovedUnitWithoutMPs > 0 && zUID > -1 && uMP[zUID] < 1 && !skipAutoUnSelect) {
                T = initZUID();
                T = autoSelectNextUnitIfNeeded();
            }
            skipAutoUnSelect = false;
            prevTimer = (SystemClock.uptimeMillis()) / 1000;
            return true;
        }
        private int railCount;
        private int countRail(int tx, int ty) {
            // count railroads around
            railCount = 0;
            // This scans the 3 by 3 box around the tile, including the tile itself. The distance
            // test then drops box corners that are not hex neighbours, so a railroad on the tile
            // itself also counts.
            for (int cy = ty - 1; cy < (1 + ty + 1); cy++) {
                for (int cx = tx - 1; cx < (1 + tx + 1); cx++) {
                    if (cx > -1 && cy > -1 && cx < 40 && cy < 30) {
                        if (railMap[cx][cy]) {
                            if (DistanceTo(cx, cy, tx, ty) <= 1) {
                                railCount+=1;
                            }
                        }
                    }
                }
            }
            return railCount;
        }

        /**
         * Charges the price once and then picks a random technology. If that technology is already
         * at its cap, the call recurses with price -9, which charges nothing. cDepth caps the
         * retries: reaching 19 shows the "no more advancements" dialog and nothing more is bought.
         */
        private boolean addNewScience(int price, int cDepth) {
            int ch = 0;
            // Game mode 2 adds the ninth technology (ammo link MP) to the random pick.
            if (Core.gameMode == 2) {
                ch = 1;
            }
            // The gold check also applies on recursion. A price of -9 always passes it, so rerolls
            // never fail for lack of gold.
            if (cDepth < 19) {
                if (gGold >= price) {
                    needSaving = true;
                    if (price > 0) {
                        gGold = gGold - price;
                    }
                    // pick random technology
                    switch (randomBelow(8 + ch)) {
                        case 0:
                            // spies
                            if (ScienceIntel > 0) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceIntel = ScienceIntel + 1;
                            }
                            break;
                        case 1:
                            // war-ships
                            if (ScienceShip > 1) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceShip = ScienceShip + 1;
                            }
                            break;
                        case 2:
                            // locomotives
                            if (ScienceLoco > 1) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceLoco = ScienceLoco + 1;
                            }
                            break;
                        case 3:
                            // Brigade damage reduction for mechanics
                            if (ScienceBDMech > 0) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceBDMech = ScienceBDMech + 1;
                            }
                            break;
                        case 4:
                            // Brigade damage reduction for medics
                            if (ScienceBDMed > 0) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceBDMed = ScienceBDMed + 1;
                            }
                            break;
                        case 5:
                            // Brigade damage reduction for comms
                            if (ScienceBDComm > 0) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceBDComm = ScienceBDComm + 1;
                            }
                            break;
                        case 6:
                            // Infantry 1 MP
                            if (ScienceInfMP > 1) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceInfMP = ScienceInfMP + 1;
                            }
                            break;
                        case 7:
                            // Brigade Fatigue
                            if (ScienceFatigue > 1) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceFatigue = ScienceFatigue + 1;
                            }
                            break;
                        case 8:
                            // Ammo link MP
                            if (ScienceAmmoMP > 0) {
                                T = addNewScience(-9, cDepth + 1);
                            } else {
                                ScienceAmmoMP = ScienceAmmoMP + 1;
                            }
                    }
                }
                // The science screen is shown even when gold was too low and nothing was bought.
                T = showScience();
            } else {
                T = showDialog("SCIENCE\n\nThere exists no more advancements to be made.\n\n");
            }
            return true;
        }

        /**
         * These are pending dialog actions run once the user has confirmed. Type and return are
         * cleared before acting, so each action runs only once. Types 9, 3 and 2 are checked in
         * this order, and an unconfirmed dialog is left pending.
         */
        private boolean dealWithPotentialEndTurnFocusChange() {
            // take care of the delayed execution of user encountered dialogs
            if (yesDialogType == 9) {
                // ask to really fire at the enemy
                if (yesDialogReturn == 1) {
                    yesDialogType = 0;
                    yesDialogReturn = 0;
                    if (gBattleUID > -1 && gmUID > -1) {
                        // In game mode 1 a battle can go ahead without nearby ammo support.
                        if (hasAmmoSupport(uX[gmUID], uY[gmUID]) || Core.gameMode == 1) {
                            T = BattleUnits(gmUID, gBattleUID);
                        } else {
                            aNote = "No ammo nearby!";
                        }
                    }
                }
            }
            if (yesDialogType == 3) {
                // ask to really move a unit into or across a river
                if (yesDialogReturn == 1) {
                    yesDialogType = 0;
                    yesDialogReturn = 0;
                    // This flag makes the repeated MoveTo skip the river question it has already
                    // asked. The same stored arguments are then replayed.
                    skipRiverYesNo = true;
                    if (gmUID > -1 && gToX > -1 && gToY > -1) { // just a safety, none of these should be -1
                        T = MoveTo(gPreSTR, gmUID, gToX, gToY, gMoveReason,gIsEscape, gIsTransMove, false);
                    }
                }
            }
            if (yesDialogType == 2) {
                // ask to really end the turn
                if (yesDialogReturn == 1) {
                    yesDialogType = 0;
                    yesDialogReturn = 0;
                    T = endTurn();
                }
            }
            return true;
        }
        private int pTTT;
        private int borderRowShift;
        private int iXX;
        private int iYY;
        private int HX10;
        private int HX25;
        /**
         * In this loop ay runs over columns (0 to 39) and ax over rows (0 to 29), even though the
         * window bounds are built from fMapX for ay and fMapY for ax. Red edges are drawn where an
         * own land hex borders foreign land; water neighbours get no edge.
         */
        private boolean drawEmpireBorder(Canvas canvas) {
            if (isFullScreenMap) {
                //  no borders if full-screen map
            } else {
                PP.setStyle(Paint.Style.FILL);
                for (int ay = fMapX - ToMapX - 3; ay < (fMapX + ToMapX + 4); ay++) {
                    for (int ax = fMapY - ToMapY - 3; ax < (fMapY + ToMapY + 4); ax++) {
                        if (ay > -1 && ax > -1 && ay < 40 && ax < 30) {
                            // On odd rows the hexes are shifted right by half a hex (HX2).
                            if ((ax % 2) == 1) {
                                borderRowShift = HX2;
                            } else {
                                borderRowShift = 0;
                            }
                            if (eMap[ay][ax] && lMap[ay][ax] > 0) {
                                iXX = ((ay - fMapX + ToMapX) * pHEXX) + borderRowShift;
                                iYY = ((ax - fMapY + ToMapY) * (pHEXX));
                                // Hexes are skipped when even their border strokes would fall off
                                // screen; the HX2 margin keeps edge lines visible.
                                if ((iXX - HX2) < viewWidth && (iXX + pHEXX + HX2) > 0) {
                                    if ((iYY - HX2) < viewHeight && (iYY + pHEXX + HX2) > 0) {
                                        // draw the border around empire block
                                        // above left coordinate
                                        pTTT = GetULX(ay, ax);
                                        // A neighbour above is only checked when ax-1 > 0, so row
                                        // 0 is never tested as a neighbour above.
                                        if ((ax - 1) > 0 && pTTT > -1) {
                                            if (!eMap[pTTT][ax - 1] && lMap[pTTT][ax - 1] > 0) {
                                                // Each edge is drawn twice: a darker stroke at HX25
                                                // width, then a brighter one at HX50 width. The two
                                                // widths give the border its two-tone look.
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX, iYY + HX10, iXX + HX2, iYY - HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX, iYY + HX10, iXX + HX2, iYY - HX10, PP);
                                            }
                                        }
                                        // above right coordinate
                                        pTTT = GetURX(ay, ax);
                                        if ((ax - 1) > 0 && pTTT < 40) {
                                            if (!eMap[pTTT][ax - 1] && lMap[pTTT][ax - 1] > 0) {
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX + HX2, iYY - HX10, iXX + pHEXX, iYY + HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX + HX2, iYY - HX10, iXX + pHEXX, iYY + HX10, PP);
                                            }
                                        }
                                        // right neighbour
                                        if ((ay + 1) < 40) {
                                            if (!eMap[ay + 1][ax] && lMap[ay + 1][ax] > 0) {
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX + pHEXX, iYY + HX10, iXX + pHEXX, iYY + pHEXX - HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX + pHEXX, iYY + HX10, iXX + pHEXX, iYY + pHEXX - HX10, PP);
                                            }
                                        }

                                        // below left coordinate
                                        pTTT = GetLLX(ay, ax);
                                        if ((ax + 1) < 30 && pTTT > -1) {
                                            if (!eMap[pTTT][ax + 1] && lMap[pTTT][ax + 1] > 0) {
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX + HX2, iYY + pHEXX + HX10, iXX, iYY + pHEXX - HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX + HX2, iYY + pHEXX + HX10, iXX, iYY + pHEXX - HX10, PP);
                                            }
                                        }

                                        // below right coordinate
                                        pTTT = GetLRX(ay, ax);
                                        if ((ax + 1) < 30 && pTTT < 40) {
                                            if (!eMap[pTTT][ax + 1] && lMap[pTTT][ax + 1] > 0) {
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX + pHEXX, iYY + pHEXX - HX10, iXX + HX2, iYY + pHEXX + HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX + pHEXX, iYY + pHEXX - HX10, iXX + HX2, iYY + pHEXX + HX10, PP);
                                            }
                                        }
                                        // left neighbour
                                        if ((ay - 1) > -1) {
                                            if (!eMap[ay - 1][ax] && lMap[ay - 1][ax] > 0) {
                                                PP.setStrokeWidth(HX25);
                                                PP.setColor(Color.argb(255, 164, 0, 0));
                                                canvas.drawLine(iXX, iYY + HX10, iXX, iYY + pHEXX - HX10, PP);
                                                PP.setStrokeWidth(HX50);
                                                PP.setColor(Color.argb(255, 208, 0, 0));
                                                canvas.drawLine(iXX, iYY + HX10, iXX, iYY + pHEXX - HX10, PP);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Restores stroke width 1 for later drawing, since PP is shared.
            PP.setStrokeWidth(1);
            return true;
        }

        private Handler handlerAutoSelect = new Handler();

        private boolean autoSelectNextUnitIfNeeded() {
            if (Core.SET.AutoSelectNextUnit > 0) {
                // schedule the auto-selection after the configured delay
                T = handlerAutoSelect.postAtTime(handlerTaskAutoSelect, (SystemClock.uptimeMillis()) + Core.SET.AutoSelectNextUnit);
            }
            return true;
        }

        /**
         * If no store app can open the link, the exception is caught and nothing happens.
         */
        private boolean buyFullGame() {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.galvozo.americancivilwar"));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {

            }
            return true;
        }
        /**
         * Restores the map position and zoom that were saved when full-screen mode was entered.
         */
        private boolean cancelFullScreenMap() {
            fMapX = prevMapX;
            fMapY = prevMapY;
            isFullScreenMap = false;
            Core.HEXX = prevHEXX;
            // trigger redraw
            invalidate();
            return true;
        }

        private boolean cancelEndMenu(boolean redraw) {
            aNote = "";
            mainMenu = 0;
            if (redraw) {
                invalidate();
            }
            return true;
        }

        private boolean cancelStatView() {
            statMenuAvail = false;
            drawStat = 0;
            // skipUpTouch marks the next up touch to be skipped, so the tap that closed the view
            // does not also act on the map.
            skipUpTouch = true;
            invalidate();
            return true;
        }
        private boolean cancelresMenu(boolean redraw) {
            aNote = "";
            okUIDCC = 0;
            RES_SEL_ID = -1;
            loopResFrom = 0;
            resMenu = 0;
            if (redraw) {
                invalidate();
            }
            return true;
        }
        /**
         * The button row is counted from the bottom of the screen: menuBase 0 is the lowest band,
         * tHEXX_Y pixels tall. Text is greyed when gold is below buttonPrice.
         */
        private boolean drawFullButton(Canvas canvas, int menuBase, int buttonPrice, String menuTxt, String menuSub1, String menuSub2) {
            RE.set(0, viewHeight - tHEXX_Y * (menuBase+1), viewWidth, viewHeight - tHEXX_Y * (menuBase));
            PP.setColor(Color.argb(255, 0, 0, 0));
            PP.setStyle(Paint.Style.FILL);
            canvas.drawRect(RE, PP);
            PP.setColor(Color.argb(255, 48, 48, 48));
            PP.setStyle(Paint.Style.STROKE);
            canvas.drawRect(RE, PP);
            PP.setColor(Color.argb(255, 255, 255, 255));
            if (gGold < buttonPrice) {
                PP.setColor(Color.argb(255, 132, 132, 132));
            }
            // The title size is fitted to a fixed 30-character sample so that all buttons share
            // one size. Only longer titles are fitted to their own text.
            PP.setTextSize(fitTextInto(longestMenuTitle,(tHEXX_X * 4) - (tHEXX_X / 4), tHEXX_Y/2 - (tHEXX_Y/7)));
            if (menuTxt.length() > longestMenuTitle.length()) {
                PP.setTextSize(fitTextInto(menuTxt.toUpperCase(),(tHEXX_X * 4) - (tHEXX_X / 8), (tHEXX_Y / 2) - (tHEXX_Y / 8)));
            }
            PP.setStyle(Paint.Style.FILL);
            PP.setAntiAlias(true);
            canvas.drawText(menuTxt.toUpperCase(), tHEXX_X/8,viewHeight - tHEXX_Y * (menuBase)-(tHEXX_Y/2)-tHEXX_Y/12, PP);
            PP.setAntiAlias(false);
            PP.setTextSize(fitTextInto(longSUB,(tHEXX_X * 4) - (tHEXX_X / 8), (tHEXX_Y / 4)));
            PP.setColor(Color.argb(255, 192, 192, 192));
            if (gGold < buttonPrice) {
                PP.setColor(Color.argb(255, 96, 96, 96));
            }
            PP.setAntiAlias(true);
            canvas.drawText(menuSub1, tHEXX_X/8, viewHeight - tHEXX_Y * (menuBase)-(tHEXX_Y/4)-tHEXX_Y/14, PP);
            canvas.drawText(menuSub2, tHEXX_X/8, viewHeight - tHEXX_Y * (menuBase)-tHEXX_Y/10, PP);
            PP.setAntiAlias(false);
            return true;
        }

		private int HX3;
		private int distPX;
		private int miMaX;
		private int miMaY;

		/**
		 * Shows the eight gold purchases. The second argument is the gold cost. GoldMenu 2 marks
		 * this menu as open, and showResUpperY covers all eight rows.
		 */
		private boolean drawMenu(Canvas canvas) {
			T = drawFullButton(canvas, 0, 1, "Build Railroad", "Cost: 1 (gold).", "Build one section of railroad.");
			T = drawFullButton(canvas, 1, 1, "Guerilla Activity", "Cost: 1 (gold).", "Consumes enemy unit's move points.");
			T = drawFullButton(canvas, 2, 2, "River Boat", "Cost: 2 (gold).", "Buy a new river boat to carry units & gold.");
			T = drawFullButton(canvas, 3, 3, "Build", "Cost: 3 (gold).", "Build a new dugout, or upgrade one into a fort.");
			T = drawFullButton(canvas, 4, 4, "FUND SCIENCE", "Cost: 4 (gold).", "Improve Confederate infrastructure.");
			T = drawFullButton(canvas, 5, 5, "Train", "Cost: 5 (gold).", "Purchase a new train to carry units & gold.");
			T = drawFullButton(canvas, 6, 7, "Militia Unit", "Cost: 7 (gold).", "Form a new 4HP militia unit.");
			T = drawFullButton(canvas, 7, 9, "Cavalry Upgrade", "Cost: 9 (gold).", "Upgrade regular infantry into cavalry.");
			showResUpperY = tHEXX_Y*8;
			GoldMenu = 2;
			return true;
		}

		private boolean drawMenuText(Canvas canvas, int index, String title, String subtitle, int enabled) {
			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(255,255,255,255));
			// An enabled value below 1 greys out both the title and the subtitle.
			if (enabled < 1) {
				PP.setColor(Color.argb(255,80,80,80));
			}
			PP.setTextSize(fitTextInto("QM", tHEXX_X, tHEXX_Y/4));
			PP.setAntiAlias(true);
			canvas.drawText(title, (tHEXX_X*index)+(tHEXX_X-PP.measureText(title))/2, (viewHeight-(tHEXX_Y*47/100)), PP);
			PP.setAntiAlias(false);
			PP.setColor(Color.argb(255,184,184,184));
			if (enabled < 1) {
				PP.setColor(Color.argb(255,60,60,60));
			}
			PP.setTextSize(fitTextInto("(|resources|)", tHEXX_X*86/100, (tHEXX_Y/2)*1/3));
			PP.setAntiAlias(true);
			canvas.drawText(subtitle, (tHEXX_X*index)+(tHEXX_X-PP.measureText(subtitle))/2, (viewHeight-(tHEXX_Y/4)-tHEXX_Y/18), PP);
			PP.setAntiAlias(false);
			return true;
		}

		/**
		 * Draws the minimap: a 40x30 tile grid in the top-right corner, one rectangle per land
		 * tile. Ammo and gold markers are rebuilt only when Core.gameMode is 2; in other modes the
		 * flags from the last rebuild are reused.
		 */
		private boolean drawMiniMap(Canvas canvas) {
			if (Core.gameMode == 2) {
				for (int y = 0; y < 30; y++) {
					for (int x = 0; x < 40; x++) {
						ammoMap[x][y] = false;
						goldMap[x][y] = false;
					}
				}
				// Only units placed on the map (uX > -1) are marked, and all 350 unit slots are
				// scanned. Type 6 marks ammo and type 42 marks gold.
				for (int unitIndex = 0; unitIndex < 350; unitIndex++) {
					if (uType[unitIndex] == AMMO && uX[unitIndex] > -1) {
						ammoMap[uX[unitIndex]][uY[unitIndex]] = true;
					}
					if (uType[unitIndex] == GOLD && uX[unitIndex] > -1) {
						goldMap[uX[unitIndex]][uY[unitIndex]] = true;
					}
				}
			}
			// Each cell is miMaX by miMaY pixels, and the minimap is miMaX*40 wide. For example,
			// minimapSize 3 gives 8x7 cells and a 320 px wide map. Screens narrower than 400 px
			// lose one pixel per cell in each direction.
			miMaX = Core.SET.minimapSize+5;
			miMaY = Core.SET.minimapSize+4;
			if (viewWidth < 400) {
				miMaX--;
			}
			if (viewWidth < 400) {
				miMaY--;
			}
			distPX=Core.SET.minimapShowUnits;
			PP.setStyle(Paint.Style.FILL);
			RE.set(viewWidth-(miMaX*40),1,(viewWidth-1)+HX2,miMaY*30 + 1 + HX3);
			canvas.drawBitmap(MyGr[4], null, RE, PP);
			PP.setColor(Color.argb(255,24,24,96));
			canvas.drawRect(viewWidth-(miMaX*40), 0, viewWidth, miMaY*30 + 1 , PP);
			PP.setStrokeWidth(1.0f);
			for (int y = 0; y < 30; y++) {
				for (int x = 0; x < 40; x++) {
					// The colour checks below overwrite each other, so their order sets the
					// priority. Later checks win: lMap 100..199 (translucent green) beats gold,
					// which beats ammo, which beats visible units (white), which beats terrain
					// shade.
					if (lMap[x][y] > 0) {
						if (!eMap[x][y]) {
							PP.setColor(Color.argb(255,48+(frontDistMap[x][y]*4),64+(frontDistMap[x][y]*4),48+(frontDistMap[x][y]*4)));
						}
						if (eMap[x][y]) {
							PP.setColor(Color.argb(255,104+(frontDistMap[x][y]*5),128+(frontDistMap[x][y]*5),104+(frontDistMap[x][y]*5)));
						}
						// Units are shown only on tiles where eMap is true, and only when
						// minimapShowUnits is positive.
						if (distPX > 0 && eMap[x][y] && uMap[x][y] > 0 && countUnitsAt(x,y,0) > 0) {
							PP.setColor(Color.argb(255,255,255,255));
						}
						if (ammoMap[x][y]) {
							PP.setColor(Color.argb(255,255,0,0));
						}
						if (goldMap[x][y]) {
							PP.setColor(Color.argb(255,255,255,0));
						}
						if (lMap[x][y] > 99 && lMap[x][y] < 200) {
							PP.setColor(Color.argb(128,0,255,0));
						}
						canvas.drawRect( (viewWidth-(miMaX*40) + (miMaX*x)),(miMaY*y) + 1,(viewWidth-(miMaX*40) + (miMaX*x) + (miMaX - 1)),(miMaY*y) + (miMaY-1) + 1, PP);
					}
				}
			}
			// frame of the visible map area, clamped to the minimap
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255,255,255,255));
			canvas.drawRect( clamp(viewWidth-(miMaX*40) + ((fMapX-3)*(miMaX)),viewWidth-(miMaX*40),viewWidth-1), clamp(((fMapY-4)*miMaY) + 1,1,miMaY*30 + 1 ), clamp(viewWidth-(miMaX*40) + ((fMapX+3)*miMaX) + (miMaX+0),viewWidth-(miMaX*40),viewWidth-1), clamp(((fMapY+4)*miMaY) + (miMaY+0) + 1,1,miMaY*30 + 1 ), PP);
			canvas.drawRect(viewWidth-(miMaX*40), 1, viewWidth-1, miMaY*30 + 1 , PP);
			return true;
		}

		private boolean drawMoveRange(Canvas canvas) {
			// The move range is drawn only for a selected unit with UT_PID 1 that has uHealed
			// below 1 and moves left, and never on the full-screen map.
			if (zUID > -1 && isFullScreenMap == false && UT_PID[uType[zUID]] == 1 && uHealed[zUID] < 1 && uMP[zUID] > 0) {
				if (Core.SET.moverange == 3) {
					// Odd rows are shifted half a hex right, so the circle centre must carry the
					// same offset as the tiles.
					if (uY[zUID]%2 == 1) {
						xPl = HX2;
					} else {
						xPl = 0;
					}
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(90,255,255,255));
					canvas.drawCircle( ((uX[zUID]-fMapX+ToMapX)*pHEXX) + HX2 + xPl, ((uY[zUID]-fMapY+ToMapY)*pHEXX) + HX2, (pHEXX * uMP[zUID]) + HX2, PP);
				} else {
					// This scans the square box of radius uMP around the unit. Off-map, water or
					// special tiles (lMap outside 1..99) and the unit's own tile are dropped. So
					// are tiles farther than uMP by DistanceTo. Occupied tiles are kept only where
					// sMap is false.
					for (int y = uY[zUID]-uMP[zUID]; y < uY[zUID]+uMP[zUID]+1; y++) {
						for (int x = uX[zUID]-uMP[zUID]; x < uX[zUID]+uMP[zUID]+1; x++) {
							if (x > -1 && y > -1 && x < 40 && y < 30 && !(x==uX[zUID] && y==uY[zUID]) && lMap[x][y] > 0 && lMap[x][y] < 100 && (uMap[x][y] == 0 || sMap[x][y] == false) && DistanceTo(x,y,uX[zUID],uY[zUID]) < uMP[zUID] + 1) {
								if (y%2 == 1) {
									xPl = HX2;
								} else {
									xPl = 0;
								}
								iXX = ((x-fMapX+ToMapX)*pHEXX)+xPl;
								iYY = (y-fMapY+ToMapY)*pHEXX;
								PP.setStyle(Paint.Style.STROKE);
								if (Core.SET.moverange == 1) {
									PP.setStyle(Paint.Style.FILL);
								}
								// Alpha fades with distance. For example, a tile 3 away gets
								// 110-24 = 86. Fill mode (moverange 1) uses a flat 60 instead.
								PP.setColor(Color.argb(110-(DistanceTo(x,y,uX[zUID],uY[zUID]) * 8),255,255,255));
								if (Core.SET.moverange == 1) {
									PP.setColor(Color.argb(60,255,255,255));
								}
								// hexagon outline of the reachable tile
								pa.reset();
								pa.moveTo(iXX, iYY+HX10);
								pa.lineTo(iXX+HX2,iYY-HX10);
								pa.lineTo(iXX+pHEXX,iYY+HX10);
								pa.lineTo(iXX+pHEXX,iYY+pHEXX-HX10);
								pa.lineTo(iXX+HX2,iYY+pHEXX+HX10);
								pa.lineTo(iXX,iYY+pHEXX-HX10);
								pa.lineTo(iXX,iYY+HX10);
								canvas.drawPath(pa, PP);
							}
						}
					}
				}
			}
			return true;
		}

		/**
		 * Lists up to 10 candidate units from NuD3 and compacts the valid ones to the front of the
		 * same array. Because shown never exceeds slot, writing NuD3[shown] never overwrites an
		 * entry not yet read.
		 */
		private boolean drawMultipleReceivers(Canvas canvas) {
			int shown = 0;
			for (int slot = 0; slot < okUIDCC; slot++) {
				if (slot < 10) {
					int unit = NuD3[slot];
					if (unit > -1 && uType[unit] > -1 && uX[unit] > -1) {
						NuD3[shown] = unit;
						shown++;
						showResUpperY = tHEXX_Y*shown;
						T = drawFullButton(canvas, shown-1, -999, uName[unit], "HP:"+uHP[unit]+"/"+UT_HP[uType[unit]]+"  MP:"+uMP[unit]+"/"+UT_MP[uType[unit]]+"  Ba:"+removeThousands(uBat[unit])+"  Fa:"+clamp(uFat[unit],0,100)+"%"+getShortSkillList(unit), "Add resource to this unit.");
					}
				}
			}
			return true;
		}

		/**
		 * Draws a unit's note label. It is skipped on the full-screen map and for notes of 2
		 * characters or fewer. Parentheses are stripped and the text is upper-cased.
		 */
		private boolean drawNote(Canvas canvas, int col, int row, int baseX, int baseY, int offset, int unitId, int lineStep) {
			ffHeight = 1;
			ffWidth = 1;
			dYY_FIX = 0;
			dXX_FIX = 0;
			if (!isFullScreenMap && uNote[unitId].length() > 2) {
				PP.setTextSize(clamp(Core.SET.setFontSize,8,32));
				// Near the right edge (compared against viewHeight), the label is pulled back left by two
				// steps minus 20 px.
				if (baseX+30 > viewHeight) {
					baseX -= lineStep*2;
					baseX += 20;
				}
				noteText = uNote[unitId].toUpperCase().replace("(","").replace(")","");
				PP.getTextBounds(noteText,0,noteText.length(),iBounds);
				// The box is padded to 130% of the text height and 115% of its width.
				ffHeight = ((iBounds.height()*130)/100);
				ffWidth = ((((int)(PP.measureText(noteText)))*115)/100);
				// Staggers labels vertically by unit id mod 6 so that notes of nearby units
				// overlap less.
				dYY_FIX = HX6*(unitId%6);
				// place the note next to a free neighbouring tile
				if (row-1 > -1 && row+1 < 30 && col-1 > -1 && col+1 < 40) {
					if (uMap[col+1][row] == 0 || uMap[col-1][row] == 0) {
						if (uMap[col+1][row] == 0) {
							dXX_FIX = lineStep;
						}
						if (uMap[col-1][row] == 0) {
							dXX_FIX = -ffWidth;
						}
					} else if (uMap[GetULX(col,row)][row-1] == 0) {
						dXX_FIX = -HX2;
						dYY_FIX = -ffHeight;
					} else if (uMap[GetURX(col,row)][row-1] == 0) {
						dXX_FIX = -HX2+lineStep;
						dYY_FIX = -ffHeight;
					} else if (uMap[GetLLX(col,row)][row+1] == 0) {
						dXX_FIX = -HX2;
						dYY_FIX = lineStep;
					} else if (uMap[GetLRX(col,row)][row+1] == 0) {
						dXX_FIX = -HX2+lineStep;
						dYY_FIX = lineStep;
					}
				}
				PP.setStyle(Paint.Style.FILL);
				PP.setColor(Color.argb(232,61,122,255));
				// Units with UT_PID 1 get yellow labels; all others get blue.
				if (UT_PID[uType[unitId]] == 1) {
					PP.setColor(Color.argb(232,202,202,0));
				}
				canvas.drawRect(baseX+offset+dXX_FIX, dYY_FIX+baseY, baseX+offset+ffWidth+dXX_FIX, dYY_FIX+baseY+ffHeight, PP);
				PP.setStyle(Paint.Style.STROKE);
				PP.setColor(Color.argb(232,0,0,40));
				if (UT_PID[uType[unitId]] == 1) {
					PP.setColor(Color.argb(232,40,40,0));
				}
				canvas.drawRect(baseX+offset+dXX_FIX, dYY_FIX+baseY, baseX+offset+ffWidth+dXX_FIX, dYY_FIX+baseY+ffHeight, PP);
				PP.setColor(Color.argb(255,0,0,0));
				PP.setStyle(Paint.Style.FILL);
				PP.setAntiAlias(true);
				canvas.drawText(noteText, baseX+offset+dXX_FIX+(ffWidth/2)-(PP.measureText(noteText)/2), dYY_FIX+baseY+ffHeight-((ffHeight-iBounds.height())/2), PP);
				PP.setAntiAlias(false);
			}
			return true;
		}

		/**
		 * Builds one page of the resource menu, but only when resMenu is 2. Resources are units of
		 * player 1 that are off the map (uX and uY negative), not attached to another unit
		 * (uWithUnit -9999), and have eReact above 2.
		 */
		private boolean drawResourceMenu(Canvas canvas) {
			int shown = 0;
			int slot = 0;
			if (resMenu == 2) {
				for (int unit = 0; unit < 350; unit++) {
					// resCount and resDrawn are indexed by unit type, so each type appears once,
					// with its count shown as "NX".
					resCount[unit] = 0;
					resDrawn[unit] = false;
				}
				for (int unit = 0; unit < 350; unit++) {
					if (uType[unit] > -1 && uX[unit] < 0 && uY[unit] < 0 && uWithUnit[unit] == -9999 && UT_eReact[uType[unit]] > 2 && UT_PID[uType[unit]] == 1) {
						resCount[uType[unit]]++;
					}
				}
				for (int unit = 0; unit < 10; unit++) {
					NuD3[unit] = -1;
				}
				for (int unit = 0; unit < 350; unit++) {
					if (uType[unit] > -1 && uX[unit] < 0 && uY[unit] < 0 && uWithUnit[unit] == -9999 && UT_eReact[uType[unit]] > 2 && UT_PID[uType[unit]] == 1 && resDrawn[uType[unit]] == false) {
						// The first loopResFrom distinct types are skipped to reach the current
						// page. The page then holds 7 types, and slot 7 gets the -999 "more"
						// marker in NuD3.
						if (shown >= loopResFrom) {
							if (slot < 7) {
								resDrawn[uType[unit]] = true;
								NuD3[slot] = unit;
								slot++;
								shown++;
								showResUpperY = tHEXX_Y*slot;
								T = drawFullButton(canvas, slot-1, -9, resCount[uType[unit]]+"X   "+getTypeWithAbbr(unit), UT_Guide[uType[unit]], getClickGuide(unit)+".");
								// Setting resMenu to 3 stops the list from being rebuilt on later
								// frames. An empty list leaves resMenu at 2, so it is rebuilt
								// every frame.
								resMenu = 3;
							} else if (slot == 7) {
								NuD3[slot] = -999;
								slot++;
								shown++;
								showResUpperY = tHEXX_Y*slot;
								T = drawFullButton(canvas, slot-1, -999, "MORE RESOURCES", "Shows next page of resource list", "");
								resMenu = 3;
							}
						} else {
							resDrawn[uType[unit]] = true;
							shown++;
						}
					}
				}
				return true;
			}
			return true;
		}

		/**
		 * Draws one skill badge. Columns and rows count leftward and upward from the bottom-right
		 * corner of the panel. The colour checks run in order, so later matches override earlier
		 * ones.
		 */
		private boolean drawSkill(Canvas canvas, int unit, String skills, int column, int row, int panelSize, int cell, int originX, int originY, int margin, int widthAdjust, boolean enemyAdjacent) {
			PP.setStyle(Paint.Style.FILL);
			PP.setColor(Color.argb(224,255,255,255));
			if (skills.contains("FA") && uFat[unit] >= 80) {
				PP.setColor(Color.argb(208,255,40,40));
				if (uFat[unit] >= 100) {
					PP.setColor(Color.argb(255,255,40,40));
				}
			}
			if (skills.contains("FO")) {
				PP.setColor(Color.argb(208,0,184,0));
			}
			if (skills.contains("MO")) {
				PP.setColor(Color.argb(208,0,184,0));
			}
			if (skills.contains("EN") && enemyAdjacent) {
				PP.setColor(Color.argb(255,255,0,0));
			}
			if (skills.contains("RE")) {
				PP.setColor(Color.argb(255,0,255,0));
			}
			if (skills.contains("ST")) {
				PP.setColor(Color.argb(255,200,200,0));
			}
			// Negative move points deepen the red step by step, from -2 down to -5 and below.
			if (skills.contains("MP") && uMP[unit] < -1) {
				PP.setColor(Color.argb(210,255,0,0));
				if (uMP[unit] < -2) {
					PP.setColor(Color.argb(225,255,0,0));
				}
				if (uMP[unit] < -3) {
					PP.setColor(Color.argb(240,255,0,0));
				}
				if (uMP[unit] < -4) {
					PP.setColor(Color.argb(255,255,0,0));
				}
			}
			RE.set(originX+panelSize-margin-cell*column+widthAdjust-cell,originY+panelSize-margin-cell*row,originX+panelSize-margin-cell*column+widthAdjust,originY+panelSize-margin-(row-1)*cell);
			canvas.drawRect(RE,PP);
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255,0,0,0));
			canvas.drawRect(RE,PP);
			// The label text is drawn only when the panel is larger than 30 px; smaller panels
			// show just the coloured square.
			if (panelSize > 30) {
				PP.setTextSize(fitTextInto(skills, cell-margin, cell-margin));
				PP.getTextBounds(skills, 0, skills.length(), iBounds);
				PP.setStyle(Paint.Style.FILL);
				PP.setAntiAlias(true);
				canvas.drawText(skills,originX+panelSize-margin-cell+widthAdjust-cell*column+((cell-PP.measureText(skills))/2),originY+panelSize-margin-((cell-iBounds.height())/2)-(row-1)*cell, PP);
				PP.setAntiAlias(false);
			}
			return true;
		}


		private static final int FIRST_STAGE = 0;
		private int ttUID;
		private int ffSize;
		private int moveTargetUID;

		private boolean endTurn() {
			PRETURN_IN_PR = true;

			// A pending auto-select is cancelled so it cannot fire during the AI turn.
			handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);
			aiLastDoneUID = -1;
			prevAiMUID = -1;
			prevAiMO = 0;

			// The previous ownership map is copied into prevEMap before the AI moves, and newMap is
			// cleared, so changes made during this turn can be compared against the start state.
			for (int iy = 0; iy < 30; iy++) { 
				for (int ix = 0; ix < 40; ix++) {
					newMap[ix][iy] = false;
					prevEMap[ix][iy] = eMap[ix][iy];
				}
			}

			// All 350 unit notes are reset to "-". getLevelNote shows a note only when it is
			// longer than one character, so "-" reads as no note.
			for (int endTurnUID = 0; endTurnUID < 350; endTurnUID++) { uNote[endTurnUID] = "-"; }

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
				for (int endTurnUID = 0; endTurnUID < 350; endTurnUID++) {
					// Only on-map units of player 2 that can move, still have MP, and have eReact
					// below 3 are moved. aiMoveUnits is called once per remaining MP point, using
					// the MP value read when the loop starts.
					if (uType[endTurnUID]>-1 && uX[endTurnUID]>-1 && uY[endTurnUID]>-1
							&& uX[endTurnUID]<40 && uY[endTurnUID]<30 && UT_MP[uType[endTurnUID]]>0
							&& UT_PID[uType[endTurnUID]]==2 && uMP[endTurnUID]>0 && UT_eReact[uType[endTurnUID]]<3) {
						int mpStep = 0;
						while (mpStep < uMP[endTurnUID]) {
							T = aiMoveUnits(endTurnUID);
							mpStep++;
						}
					}
				}
				T = processPreTurn();
				return true;
			}
		}


		private boolean drawStats(Canvas canvas) {
			PP.setTextSize(fitTextInto("STATISTICS",viewWidth*90/100,viewWidth/10-8));

			PP.setColor(Color.argb(255,0,0,0));
			canvas.drawRect(0, 0, viewWidth, viewHeight, PP);

			PP.setColor(Color.argb(255,255,255,255));
			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText("STATISTICS", 5, viewWidth/10, PP);
			PP.setAntiAlias(false);

			int v = viewWidth/10;

			String labelText = "Some meaningless text to present long text";
			int heightA;

			PP.setColor(Color.argb(255,128,128,128));

			PP.setTextSize(fitTextInto(labelText,viewWidth*95/100,viewHeight/28));

			PP.getTextBounds(labelText, 0, labelText.length(), iBounds);
			heightA = iBounds.height();

			// top of the graph area, below the title and the five legend lines
			v += heightA*120/100*5 + heightA/2;

			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText("(100)",2, v+heightA+6, PP);
			canvas.drawText("(50)",2, v+(viewHeight-v)/2, PP);
			canvas.drawText("(0)",2, viewHeight-heightA*2, PP); 
			canvas.drawText("(Turn:1)",2,viewHeight-iBounds.height()/2, PP);

			PP.setAntiAlias(false);

			int prevX = 0;
			int prevY = 0;
			int graphLeft;

			PP.getTextBounds("(100)",0,"(100)".length(),iBounds);
			graphLeft = (int) PP.measureText("(100)"); 
			labelText = "(Turn:" + (TurnCount-1) + ")";

			PP.getTextBounds(labelText,0,labelText.length(),iBounds);

			PP.setStyle(Paint.Style.FILL);
			PP.setAntiAlias(true);
			canvas.drawText(labelText,
					viewWidth-PP.measureText(labelText)-viewWidth/20,
					viewHeight-iBounds.height()/2, PP);
			PP.setAntiAlias(false);	

			PP.setColor(Color.argb(255,255,255,255));
			canvas.drawLine(0, v, viewWidth, v, PP);

			// horizontal distance between two turns on the graph
			int s = TurnCount>3 ? (getWidth()-graphLeft) / (TurnCount-2) : 0;

			if (TurnCount>3) {
				for (int cj=0; cj<5; cj++) {
					// In game mode 1 the fifth series (ammo) is skipped entirely, both the legend
					// text and the line.
					if (!(Core.gameMode==1 && cj==4)) { 

						if (cj==0) { labelText = "Victory Points (% of VPs)";	PP.setColor(Color.argb(255,225,225,0)); }
						if (cj==1) { labelText = "Controlled Area (%)";PP.setColor(Color.argb(255,  0,  0,255)); }
						if (cj==2) { labelText = "Army Fitness (%)";PP.setColor(Color.argb(255,  0,225,  0)); }
						if (cj==3) { labelText = "Battle Count";PP.setColor(Color.argb(255,255,  0,  0)); }
						if (cj==4) { labelText = "Ammo Count";PP.setColor(Color.argb(255,  0,225,225)); }

						PP.setStyle(Paint.Style.FILL);
						PP.setAntiAlias(true);
						canvas.drawText(labelText,5,
								viewWidth/10 + heightA*120/100*(cj+1),
								PP);
						PP.setAntiAlias(false);

						// prevX/prevY hold the previous point of the line being drawn
						for (int ci=1; ci<clamp(TurnCount,1,200); ci++) {
							// The first turn only seeds the previous point. Lines are drawn from
							// the second turn onward, so a series with one point draws nothing.
							if (!(ci==1)) {
								int x2 = graphLeft+(ci-1)*s;
								// Each stat is scaled against 110 instead of 100, so a value of
								// 100 lands just under the top of the graph. clamp then holds it at
								// three pixels below the top. For example, 100*(440)/110 = 400 of
								// 440 pixels.
								int y2 = clamp((gStats[cj][ci]*(viewHeight-v-heightA*2))/110,0,
										(viewHeight-v-heightA*2)-3);
								canvas.drawLine(prevX, 
										viewHeight-prevY-heightA*2, 
										x2, 
										viewHeight-y2-heightA*2, PP);
								prevX = x2;
								prevY = y2;
							} else {
								prevX = graphLeft+(ci-1)*s;
								prevY = clamp((gStats[cj][ci]*(viewHeight-v-heightA*2))/110,0,
										(viewHeight-v-heightA*2)-3);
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
			noteSlot = 0;
			aNote = "";
			noteNamesEven = "";
			noteNamesOdd = "";
			// Units on the square are fetched by 1-based position. noteSlot still counts up when a
			// slot yields no unit, which shifts the alternation between noteNamesEven and noteNamesOdd.
			tappedUnitCount = countUnitsAt(gx,gy,1);
			for (int iv = 0; iv < tappedUnitCount; iv++) {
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
					if (noteSlot%2==0) {
						if (noteSlot<2) { noteNamesEven = getShownUnitName(ttUID); }
						else { noteNamesEven = getShownUnitName(ttUID) + ", " + noteNamesEven; }
					} else {
						if (noteSlot<2) { noteNamesOdd = getShownUnitName(ttUID); }
						else { noteNamesOdd = getShownUnitName(ttUID) + ", " + noteNamesOdd; }
					}
				}
				noteSlot++;
			}
			// When any unit name was collected, the guide text built above is overwritten by the
			// name list. The guide shows only for squares with no visible names.
			if (noteNamesEven.length()>0) {
				aNote = noteNamesEven + " " + noteNamesOdd.toString();
			}
			aNote = aNote + getUnderLying(gx,gy);
			return true;
		}

		private boolean firePressedLandMove(int gx, int gy) {
			moveTargetUID = 0;
			if (zUID>-1) {
				if (uMP[zUID]>0) {
					// A unit with no HP may not enter a square whose eMap side differs from its
					// own player's side.
					if (uHP[zUID]<1 && eMap[gx][gy]!=int2boo(UT_PID[uType[zUID]])) {
						if (UT_STR[uType[zUID]]<1) { aNote = "This unit cannot move to enemy area"; }
						else { aNote = "Too few HPs to move into enemy territory"; }
					} else if (countUnitsAt(gx,gy,0)>0) {
						moveTargetUID = isUnitAt(gx,gy);
						if (UT_PID[uType[moveTargetUID]]==UT_PID[uType[zUID]]) {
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
								gBattleUID = moveTargetUID;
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
								T = BattleUnits(zUID,moveTargetUID);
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
			underlyingText="";

			if (gx>-1 && gy>-1) {
				if (lMap[gx][gy]==98) underlyingText += " (forest)"; 
				if (lMap[gx][gy]==99) underlyingText += " (mountain)";
				// The storm test is strict. A square exactly StormDist+size away is outside the
				// storm.
				if (DistanceTo(gx,gy,WeaX1, WeaY1)<StormDist+WeaSize1
						||
						DistanceTo(gx,gy,WeaX2, WeaY2)<StormDist+WeaSize2) underlyingText += " (storm)"; 
				if (railMap[gx][gy]) underlyingText += " (railway)";
				// lMap values above 99 encode cities, with the city index equal to the value minus
				// 100. Values 98 and 99 are forest and mountain.
				if (lMap[gx][gy]>99) underlyingText += " (" + CityName[lMap[gx][gy]-100] + getCitySuppliesStr(lMap[gx][gy]-100) + getCityCaptureCountStr(lMap[gx][gy]-100) + ", " + CitySize[lMap[gx][gy]-100] + " VP" + pluralS(CitySize[lMap[gx][gy]-100]) + ")";
			}
			return underlyingText;
		}
		private String getCitySuppliesStr(int cityIndex) { return CitySupply[cityIndex]>0 ? ", Supplies " + getSupEmp(CitySupply[cityIndex])  : ""; }
		private String getCityCaptureCountStr(int cityIndex) { return CityCC[cityIndex]>0 ? ", Captured " + CityCC[cityIndex] + " time" + pluralS(CityCC[cityIndex]) : ""; }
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
				sList = sList + "\nFatigue: " + clamp(uFat[fUnit],0,100) + "%";
				sList = sList + "\nBattles: " + removeThousands(uBat[fUnit]);
			} else { if (uType[fUnit]==LOCOMOTIVE || uType[fUnit]==GOLD || uType[fUnit]==SHIP || uType[fUnit]==AMMO) {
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

		private String getTypeWithAbbr(int fUnit) { 

			typeWithAbbr = "";
			typeWithAbbr = UT_NAME[uType[fUnit]];
			if (UT_Abbr[uType[fUnit]].length()>0) { typeWithAbbr += " (" + UT_Abbr[uType[fUnit]] + ")"; } 
			return typeWithAbbr;
		}

		/**
		 * Names are revealed when IsKnown is above 1 or for non-combat types (eReact above 2).
		 */
		private String getShownUnitName(int fUnit) { return (IsKnown[fUnit]>1 || UT_eReact[uType[fUnit]]>2)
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


	private int lowestDepotAmmo;
	private boolean ammoSupplied;
	private int nextUID;
	
private boolean hasAmmoSupport(int x, int y){
	ammoSupplied = false;
	ammoDepotUID=-1;
	
	lowestDepotAmmo=9999;
	// Picks the depot within 3 hexes that has the fewest charges left, so nearly empty depots are
	// used up first. A strict < means ties go to the lowest index.
	for (int A=0; A<350; A++){
		if (uType[A]==AMMO && uAch[A]>0 && DistanceTo(x, y, uX[A], uY[A])<=MAX_AMMO_SUPPLY_RANGE && uAch[A]<lowestDepotAmmo){
			ammoDepotUID=A;
			lowestDepotAmmo=uAch[A];
		}
	}
	
			if (ammoDepotUID>-1){
				ammoSupplied=true;
				// Spends one charge from the chosen depot. The cast to byte means a count above
				// 127 would wrap before being stored back.
				uAch[ammoDepotUID]=(byte)(uAch[ammoDepotUID]-1);
				// A depot whose last charge is spent is removed with killUnit.
				if (uAch[ammoDepotUID]<1){
					T=killUnit(ammoDepotUID, 0, false);
				}
			}
	return ammoSupplied;
}

private int hasAnyResources(){
	int part=0;
	for (int yy=0; yy<350; yy++){
		if (uType[yy]>-1){
			// Negative coordinates and uWithUnit of -9999 mark a unit that is off the map and not
			// attached to another unit. Setting yy to 350 ends the loop at the first match.
			if (uX[yy]<0 && uY[yy]<0 && uWithUnit[yy]==-9999 && UT_eReact[uType[yy]]>2 && UT_PID[uType[yy]]==1){
				part=1;
				yy=350;
			}
		}
	}
	return part;
}
	
	@SuppressLint("InlinedApi")
private boolean initHardwareAcceleration(){
		// setLayerType only exists from API 11, so older devices keep the default layer.
		if (Build.VERSION.SDK_INT>10){
			if (Core.SET.hardwareAcceleration>0){
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		
		return true;
		}
	
	private boolean selNextUnit(){
	    	nextUID=-1;
	    	
	    	if (zUID>-1){
	    		T=initZUID();
	    	}

	    	// The searches run from strictest to loosest, and the first hit wins. The last two
	    	// calls drop the zUID2 filter and then fall back to items, so some unit is found
	    	// whenever one exists.
	    	nextUID = FindUnit(fMapX, fMapY, 1, 40, zUID2, -1, 1, 1, true, 0, 99, true, true, -1);
	    	if (nextUID<0) nextUID = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, 1, true, 1, 99, true, true, -1);
	    	if (nextUID<0) nextUID = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, 1, true, 0, 99, true, true, -1);
	    	if (nextUID<0) nextUID = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, -1, true, 0, 99, true, true, -1);
	    	if (nextUID<0) nextUID = FindUnit(fMapX, fMapY, 1, 40, -1, 1,-1,-1, true, 0, 99, false, true, -1);	
	    	if (nextUID<0) nextUID = FindItem(fMapX, fMapY);
	    	
	    	if (nextUID>-1){
	    		T=setZUID(nextUID);
	    	}
	    	
	return true;
	}
	    
	private boolean selectUnitAt(int x, int y, int moveCheck, int allowAny) {
	    		
	    		// a quick tap selects a unit directly, a long press shows the unit list
	    		if (SystemClock.uptimeMillis()/1000-downTimer<=1){
	    			int i;
	    			
	    			for (i=0; i<350; i++){
	    				// Only indexes above zUID2 are tried first, so repeated taps on a stacked
	    				// hex cycle through its units. The second loop wraps back to index 0.
	    				if (i>zUID2){
	    					// next unit first
	    					if (uType[i]>-1){
	    						if (uX[i]==x && uY[i]==y){
	    									if ((allowAny>0 || UT_eReact[uType[i]]<3) && UT_PID[uType[i]]==1 && uHP[i]>-1){
	    										if (moveCheck<1 || (moveCheck>0 && uMP[i]>0)){
	    											
	    											T=setZUID(i);
	    							    			return true;
	    										}
	    								}
	    							}
	    					}
	    				}
	    			}

	    			for (i=0; i<350; i++){
	    				if (uX[i]==x && uY[i]==y){
	    					if (uType[i]>-1){
	    						if ((allowAny>0 || UT_eReact[uType[i]]<3) && UT_PID[uType[i]]==1 && uHP[i]>-1){
	    							if (moveCheck<1 || (moveCheck>0 && uMP[i]>0)){
	    								T=setZUID(i);
	    					    		return true;
	    							}
	    						}
	    					}
	    				}
	    			}
	    			return false;
	    		} else {
	    			T=showUnitList(x, y, -99);
	    		}
	    		
	    		return true;
	    	}
	    
private boolean selectUnitSmart(int x, int y){
		boolean T;
		
		// The tries widen step by step. First a movable non-reacting unit, then any non-reacting
		// unit, then movable of any kind, then anything.
		T=selectUnitAt(x, y, 1, 0);
		if (!T){
			T=selectUnitAt(x, y, 0, 0);
		}
		if (!T){
			T=selectUnitAt(x, y, 1, 1);
		}
		if (!T){
			selectUnitAt(x, y, 0, 1);
		}

		return true;
		
		}
	    
private boolean setZUID (int index){
		backOnce=false;
		
		if (index>-1){
			
			// Only units with UT_PID 1 can be selected. The previous selection is kept in zUID2,
			// which selectUnitAt uses to cycle.
			if (UT_PID[uType[index]]==1){
	    		if (zUID>-1){
	    			zUID2 = zUID;
	    		}
	    		zUID=index;
	    		T=processUnitLevels(index);
	    		uMyCID[zUID]++;
	    		aNote="";
	    		
	    		if (uNote[index].contains("Repelled")){
	    			uNote[index]="-";
	    			
	    		}
	    		if (uNote[index].contains("New unit")){
	    			uNote[index]="-";
	    			
	    		}
	    		
	    		// Each later test that matches overwrites aNote, so the fatigue warning beats the
	    		// rest messages, and the cargo note beats them all.
	    		if (uHP[index]<2 && UT_eReact[uType[index]]<3 && randomBelow(2)==0 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Move to a rear area city to begin rest phase";	
		    	}
		    	// lMap values above 99 appear to mark city hexes here, matching the rear-area
		    	// advice above. The full-MP test means the unit has not moved this turn.
		    	if (uX[index]>-1 && uY[index]>-1 && uMP[index]==UT_MP[uType[index]] && uHP[index]<2 && lMap[uX[index]][uY[index]]>99 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Rest prepared";	
		    	}
		    	if (uHealed[index]>0 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Resting: Turn "+uHealed[index]+", HP " + uHP[index] + "/"+ UT_HP[uType[index]];	
		    	}
		    	if (uHealed[index]>0 && uHP[index]>=UT_HP[uType[index]]){
		    		aNote="Resting finished";	
		    	}
		    	if (uFat[index]>80 && randomBelow(2)==0 && uHealed[index]<1){
		    		aNote = "Warning: If fatigue reaches 100% unit uses " + UT_MP[uType[zUID]] +" MP"+pluralS(UT_MP[uType[zUID]])+" to halve fatigue";	
		    	}
		    	
				    	if (uType[index]==SHIP || uType[index]==LOCOMOTIVE){
				    		if (uAch[index]>-1){
				    			// For types 0 and 5, uAch holds the index of the carried unit. The
				    			// cargo name is shown only while both units share the same hex.
				    			if (uX[index]==uX[uAch[index]] && uY[index]==uY[uAch[index]]){
				    				uNote[index]=uName[uAch[index]];
				    				aNote="Cargo: "+uName[uAch[index]];
				    			}
				    		}
				    	}
			}
		}

	return true;
}

private boolean showMinimap(){
	isFullScreenMap=true;
	prevHEXX=Core.HEXX;
	prevMapX=fMapX;
	prevMapY=fMapY;
	// Centres the view for the full-screen map. The earlier position and hex size are saved so
	// they can be restored later.
	fMapX=19;
	fMapY=15;
	
	// The hex size is chosen so a 40 by 30 hex view fits the screen. It is then rounded up to an
	// even number, so 1080/40=27 becomes 28.
	Core.HEXX=getSmaller(viewWidth/40, viewHeight/30);
	while (Core.HEXX%2>0) Core.HEXX++;
	return true;	
	
}

private boolean showScience(){
	String lIntel = "";
	
	if (ScienceIntel>0){
		lIntel+="+ Improved intelligence.\n\n";
	}
	if (ScienceShip==1){
		// Most entries are prepended, so later tests appear higher in the dialog. Intelligence is
		// appended and always comes last.
		lIntel="+ An extra move point for all the riverboats.\n\n"+lIntel;
	}
	if (ScienceShip==2){
		lIntel="+ Another extra move point for all the riverboats.\n\n"+lIntel;
	}

	if (ScienceLoco==1){
		lIntel="+ An extra move point for all the trains.\n\n"+lIntel;
	}
	if (ScienceLoco==2){
		lIntel="+ Another extra move point for all the trains.\n\n"+lIntel;
	}

	if (ScienceBDMech>0){
		lIntel="+ Less mechanical breakdowns.\n\n"+lIntel;
	}

	if (ScienceBDMed>0){
		lIntel="+ Less disease outbreaks.\n\n"+lIntel;
	}

	if (ScienceBDComm>0){
		lIntel="+ Less communications breakdowns.\n\n"+lIntel;
	}

	if (ScienceInfMP==1){
		lIntel="+ An extra move point for regular infantry (from time to time).\n\n"+lIntel;
	}

    if (ScienceInfMP==2){
	lIntel="+ Another extra move point for regular infantry (from time to time).\n\n"+lIntel;
    }

	if (ScienceFatigue==1){
		lIntel="+ Fatigue increases slower.\n\n"+lIntel;
	}

    if (ScienceFatigue==2){
	lIntel="+ Fatigue increases even slower.\n\n"+lIntel;
    }

	if (ScienceAmmoMP>0){
		lIntel="+ An extra move point for ammo depots (from time to time).\n\n"+lIntel;
	}
	
	// An empty or short list means nothing was researched, since every real entry is longer than 9
	// characters.
	if (lIntel.length()<9)  lIntel = "No infrastructure improvements to report.\n\nUse gold to fund scientific research.\n\n"+lIntel;
	T = showDialog("SCIENCE\n\n" + lIntel);
	
	return true;
}


private boolean showUnitTypeInfo(int uu){
	if (uu>-1){
		T = showDialog(uName[uu]+getLevelStats(uu)+getLevelNote(uu)+ getLevelList(uu)+ "\n\nUnit type: " + UT_NAME[uType[uu]].toUpperCase() + ": " + UT_INFO[uType[uu]] + "\n");
	}

	return true;
}

private boolean volNext(){
 	T = selNextUnit();
 	if (zUID>-1){
 		fMapX=uX[zUID];		
 		fMapY=uY[zUID];
 	}
	invalidate();
	
	return true;
}


private boolean zoomIn(){		
	aNote="Zoomed in";
	if (getPhysicalSize()<6){
		// Each step adds 8 pixels to the hex size. Zooming stops once fewer screen-widths of hexes
		// would remain than the limit for the physical screen size: 4 for small screens, 6 for
		// medium, 8 for large.
		if (viewWidth/Core.HEXX>4 && viewHeight/Core.HEXX>4) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";
	} else if (getPhysicalSize()>8){
		if (viewWidth/Core.HEXX>8 && viewHeight/Core.HEXX>8) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";		
	} else {
		// physical size between 6 and 8
		if (viewWidth/Core.HEXX>6 && viewHeight/Core.HEXX>6) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";		
	}
	return true;
}

        private int HX12;
        private int HX14;
        private int HX8;
        private int unmovedUnits;
        private int fBig;
        private int fLow;
        private int grId;
        private int iArr;
        private int iXX2;
        private int iYY2;
        private int xFontSize;

        @Override
        public void onDraw(Canvas canvas) {

        SkipRest = 0;
        gameDrawCC++;

        PP.setTypeface(Typeface.SANS_SERIF);

        // Each frame forces the hex size back into range: below 16 in normal view it becomes 144,
        // below 3 in full-screen view it becomes 16.
        if (Core.HEXX < 16 && !isFullScreenMap) Core.HEXX = 144;
        if (Core.HEXX < 3 && isFullScreenMap) Core.HEXX = 16;

        // The hex size is copied once so every fraction below comes from the same value for the
        // whole frame. Integer division makes small sizes collapse; with pHEXX 16, HX25, HX32 and
        // HX50 are all 0.
        pHEXX = Core.HEXX;
        HX2 = pHEXX / 2;
        HX3 = pHEXX / 3;
        HX4 = pHEXX / 4;
        HX6 = pHEXX / 6;
        HX8 = pHEXX / 8;
        HX10 = pHEXX / 10;
        HX12 = pHEXX / 12;
        HX14 = pHEXX / 14;
        HX25 = pHEXX / 25;
        HX32 = pHEXX / 32;
        HX50 = pHEXX / 50;

        viewWidth = getWidth();
        viewHeight = getHeight();
        // The screen is split into eight rows and four columns for the bottom bar and menu
        // buttons. On a 1280 by 720 view, tHEXX_Y is 90 and tHEXX_X is 320.
        tHEXX_Y = viewHeight / 8;
        tHEXX_X = viewWidth / 4;

        // Those are the buttons from bottom of the map (resource / unit menu):
        buttonBarY = viewHeight - tHEXX_Y / 2 - tHEXX_Y / 4;

        // To calculate how far from the current focus can we
        // draw the hexagons. Both up/down and left/right.
        ToMapX = (int)Math.floor((viewWidth - pHEXX) / pHEXX / 2);
        // The integer division runs before Math.floor, so the floor has no effect. Example: width
        // 1280 and hex 144 give (1136 / 144) / 2 = 7 / 2 = 3 hexes on each side of the focus.
        ToMapY = (int)Math.floor((viewHeight - pHEXX) / pHEXX / 2);

        // This runs before any drawing, so the focus it sets at end of turn is already used by
        // this frame.
        T = dealWithPotentialEndTurnFocusChange();

        // Game mode 1 coming from an older saved game: reprocess once.
        if (Core.gameMode == 1 && !modeCheckDone) {
            // The flag is set before the count, so the reprocess is attempted at most once per
            // Game instance, even when no type 6 unit is found.
            modeCheckDone = true;
            if (countUT(-1, AMMO) > 0) {
                T = reprocessGameModeThingies();
            }
        } // . gameMode 1.


        // Checking for difficulty, once the game is initialized and drawn at least once:
        if (askForDiffLevel && !INIT_GAME_IN_PR && turnDrawCC > 0) {
            // This needs at least one finished frame (turnDrawCC > 0) and no init in progress, so
            // the prompt comes only after the map has been shown. The flag is cleared first so the
            // prompt never repeats.
            askForDiffLevel = false;
            T = askForDifficultyLevel();
        } // . difficulty setting.


        // The stats screen replaces the whole map frame. SkipRest is set, but the else branch
        // already skips all map drawing.
        if (drawStat > 0) {
            T = drawStats(canvas);
            SkipRest = 1;
        } else {

        if (LoadingGameYes == 1) {
            LoadingGameYes = 0;
        }

        // A value of 2 loads the game inside the draw call. invalidate() then asks for a fresh
        // frame built from the loaded state.
        if (LoadingGameYes == 2) {
            LoadingGameYes = 0;
            T = loadGame();
            invalidate();
        }


        if (!INIT_GAME_IN_PR) {

        // This check can never be true here, because the enclosing block already requires
        // INIT_GAME_IN_PR to be false.
        if (INIT_GAME_IN_PR) SkipRest = 1;

        if (SkipRest == 0) {

        // The welcome dialog opens on exactly the fourth frame drawn, not the first, and only
        // once.
        if (gameDrawCC == 4) {
            T = showDialog(iWelcome);
        }
        T = updateSkillCC();

        // The "X" font size is computed once per frame and reused by the casualty marks below.
        xFontSize = fitTextInto("X", HX2, HX4);


        ///////////////////////////
        // START DRAWING OBJECTS //
        ///////////////////////////

        PP.setAlpha(255);


        // Background
        if (Core.SET.backgroundpattern == 0) {
            PP.setStyle(Paint.Style.FILL);
            PP.setColor(Color.argb(0xFF, 0x46, 0x5a, 0x32));
            canvas.drawRect(0, 0, viewWidth, viewHeight, PP);
        } else if (MyGr[0] != null) {
            // The tile loops add one extra tile each way so a partial 88 px tile still covers the
            // right and bottom edges. Example: a width of 1000 gives 1000 / 88 + 1 = 12 tiles,
            // which is 1056 px.
            for (int yy = 0; yy < viewHeight / 88 + 1; yy++) {
                for (int xx = 0; xx < viewWidth / 88 + 1; xx++) {
                    RE.set(xx * 88, yy * 88, (xx + 1) * 88, (yy + 1) * 88);
                    canvas.drawBitmap(MyGr[0], null, RE, PP);
                } // . xx
            } // . yy
        } // . background.


        /////////////////////////////////////
        // DRAW: TERRAIN/WATER HEXAGON... //
        ///////////////////////////////////

        dYY_FIX = Core.SET.terrain;
        // The loop goes three hexes past the visible half-span on each side. The end bound is +4
        // because it is exclusive, so both sides get the same margin. Odd-row offsets and
        // oversized bitmaps that reach into view are still drawn.
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {

                // Odd rows are shifted by half a hex.
                if (yy % 2 == 1) xPl = HX2; else xPl = 0;
                // The map is fixed at 40 by 30 hexes. Every per-hex array lookup below depends on
                // this bounds check.
                if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {

                    // The focus hex lands ToMapX hexes from the left edge. Example: with fMapX 10,
                    // ToMapX 3 and hex 144, column 10 starts at x = 432, plus 72 on odd rows.
                    iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                    iYY = (yy - fMapY + ToMapY) * pHEXX;

                    // This is a cull test. It draws only hexes whose rectangle, plus the half-hex
                    // overhang, touches the view.
                    if (iXX - HX2 < viewWidth && iXX + pHEXX > 0 && iYY - HX2 < viewHeight && iYY + pHEXX + HX2 > 0) {

                        // An lMap value below 1 is drawn with graphic 28 and skips every other
                        // terrain layer for this hex.
                        if (lMap[xx][yy] < 1) {
                            PP.setAlpha(255);
                            if (!isFullScreenMap) RE.set(iXX, iYY - HX8, iXX + pHEXX, iYY + pHEXX + HX8);
                            // Full-screen mode extends the top by 1 px. At tiny hex sizes HX8 is
                            // often 0, and this stops gaps between rows.
                            if (isFullScreenMap)  RE.set(iXX, iYY - HX8 - 1, iXX + pHEXX, iYY + pHEXX + HX8);
                            canvas.drawBitmap(MyGr[28], null, RE, PP);
                        } else {

                        // This layer is drawn only on hexes where eMap is false.
                        if (!eMap[xx][yy]) {
                            PP.setAlpha(112);
                            if (!isFullScreenMap) RE.set(iXX, iYY - HX12, iXX + pHEXX, iYY + pHEXX + HX12);
                            if (isFullScreenMap)  RE.set(iXX, iYY - HX12 - 1, iXX + pHEXX, iYY + pHEXX + HX12);

                            // Graphic 2 is drawn only when the terrain setting is exactly 9.
                            if (dYY_FIX == 9) {
                                canvas.drawBitmap(MyGr[2], null, RE, PP);
                            }

                            // The shade alpha is 128 - m(m-1)^2, clamped to 0..164, where m is
                            // frontDistMap. Example: m = 0 or 1 gives 128, m = 2 gives 126, m = 3 gives
                            // 116, and m = -1 gives 132. Hexes with sMap set get 45% of that
                            // value, so 128 becomes 57.
                            if (!sMap[xx][yy]) PP.setAlpha(clamp(128 - frontDistMap[xx][yy] * (frontDistMap[xx][yy] - 1) * (frontDistMap[xx][yy] - 1), 0, 164));
                            if (sMap[xx][yy])  PP.setAlpha(clamp(128 - frontDistMap[xx][yy] * (frontDistMap[xx][yy] - 1) * (frontDistMap[xx][yy] - 1), 0, 164) * 45 / 100);

                            canvas.drawBitmap(MyGr[31], null, RE, PP);
                        }


                        if (!isFullScreenMap) {

                            // SKULLS
                            if (Core.SET.skulls > 0 && MyGr[1] != null && kMap[xx][yy] > 999 && uMap[xx][yy] < 1 && lMap[xx][yy] < 100) {
                                PP.setAlpha(Core.SET.skullTrans * 50);
                                // Each step of skullSize removes one twelfth of the hex from each
                                // side of the inset. A size of 5 fills the hex. A size of 3 leaves
                                // a margin of 2·HX12 per side.
                                RE.set(iXX + HX12 * (5 - Core.SET.skullSize),
                                       iYY + HX12 * (5 - Core.SET.skullSize),
                                       iXX + pHEXX - HX12 * (5 - Core.SET.skullSize),
                                       iYY + pHEXX - HX12 * (5 - Core.SET.skullSize));
                                canvas.drawBitmap(MyGr[1], null, RE, PP);
                            } // . skulls.

                            // Casualty marks ("X"), stronger the more there are.
                            pTTT = removeThousands(kMap[xx][yy]);

                            if (pTTT > 0 && uMap[xx][yy] < 1) {

                                // Darkness rises by 15 alpha per casualty point from a base of
                                // 100, capped at 255. Example: 5 gives 175, and 11 or more gives
                                // 255.
                                PP.setColor(Color.argb(clamp(pTTT * 15 + 100, 0, 255), 0, 0, 0));
                                // The mark size grows from a third of xFontSize up to the full
                                // xFontSize. It is never allowed under 6 px, so marks stay
                                // readable on small hexes.
                                grId = clamp(xFontSize / 3 + pTTT * xFontSize * 3 / 2 / 9, xFontSize / 3, xFontSize);
                                if (grId < 6) grId = 6;
                                PP.setTextSize(grId);
                                PP.setStyle(Paint.Style.FILL);
                                PP.setAntiAlias(true);

                                // The offsets come from (xx + yy) modulo small numbers. This
                                // jitters the marks from hex to hex but keeps them the same on
                                // every frame.
                                canvas.drawText("X", iXX + HX10 + (yy + xx) % 7, iYY + HX10 * 4 + (xx + yy) % 6 * HX10, PP);
                                canvas.drawText("X", iXX + pHEXX - PP.measureText("X") - HX10 - (xx + yy) % 9, iYY + HX10 * 4 + (xx + yy) % 5 * HX10, PP);
                                PP.setAntiAlias(false);
                            } // . casualty marks.

                        } // . not fullscreen.

                        // Lighter shroud of limited knowledge on top of known terrain.
                        if (sMap[xx][yy] && eMap[xx][yy] && frontDistMap[xx][yy] < -2) {
                            PP.setAlpha(clamp((frontDistMap[xx][yy] - 1) * frontDistMap[xx][yy], 1, 64));
                            if (!isFullScreenMap) RE.set(iXX, iYY - HX12, iXX + pHEXX, iYY + pHEXX + HX12);
                            if (isFullScreenMap)  RE.set(iXX, iYY - HX12 - 1, iXX + pHEXX, iYY + pHEXX + HX12);
                            canvas.drawBitmap(MyGr[31], null, RE, PP);
                        }

                        } // . terrain hexes.

                    } // . is near hex.

                } else {

                // Outside the map: draw a dark border.
                if (yy % 2 == 1) xPl = HX2; else xPl = 0;
                // Java's % keeps the sign, so -1 % 2 is -1, and the odd-row test above would miss
                // negative odd rows. Testing for != 0 restores the half-hex shift for them.
                if (yy < 0) {
                    if (yy % 2 != 0) xPl = HX2; else xPl = 0;
                }
                iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                iYY = (yy - fMapY + ToMapY) * pHEXX;
                if (iXX - HX2 < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX + HX2 > 0) {
                    PP.setColor(Color.argb(0xFF, 0, 0, 0));
                    RE.set(iXX - HX12, iYY - HX8, iXX + pHEXX + HX12, iYY + pHEXX + HX8);
                    canvas.drawBitmap(MyGr[31], null, RE, PP);
                }

                } // . legal lMap.

            } // . yy loop.
        } // . xx loop.



        ///////////////////////////////////////
        // DRAW: CAPTURABLE FLAG CORNERS... //
        /////////////////////////////////////
        PP.setAlpha(236);
        if (MyGr[30] != null) {
            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {
                        if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                        // An lMap value of exactly 99 gets graphic 30.
                        if (lMap[xx][yy] == 99) {
                            iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                            iYY = (yy - fMapY + ToMapY) * pHEXX;
                            if (iXX < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX > 0) {
                                RE.set(iXX, iYY - HX10, iXX + pHEXX, iYY + pHEXX + HX10);
                                canvas.drawBitmap(MyGr[30], null, RE, PP);
                            }
                        }
                    } // . is inside legal hexes
                } // . yy loop.
            } // . xx loop.
        }

        PP.setAlpha(255);


        ///////////////////////////////////
        // DRAW: TERRAIN TYPE ON HEXES  //
        /////////////////////////////////

        PP.setAlpha(221);
        PP.setStyle(Paint.Style.FILL);
        if (MyGr[40] != null) {
            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                    // Graphic 40 is drawn only on lMap 98 hexes. It is inset by a different
                    // multiple of HX25 on each side, taken from (xx + yy) modulo 3 to 6, so
                    // neighbouring hexes do not look identical.
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && lMap[xx][yy] == 98) {
                        if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;
                        RE.set(iXX + ((xx+yy) % 3) * HX25, iYY + ((xx+yy) % 6) * HX25,
                               iXX + pHEXX - ((xx+yy) % 4) * HX25, iYY + pHEXX - ((xx+yy) % 5) * HX25);
                        canvas.drawBitmap(MyGr[40], null, RE, PP);
                    } // . lMap 98
                } // . yy loop.
            } // . xx loop.
        } // . MyGr[40] != null


        PP.setAlpha(255);


        /////////////////
        // DRAW RAILS //
        ///////////////

        PP.setStyle(Paint.Style.STROKE);
        // Rails are one twelfth of a hex wide in normal view and 1 px in full-screen view.
        PP.setStrokeWidth(HX12);
        if (isFullScreenMap) PP.setStrokeWidth(1);
        PP.setColor(Color.argb(0xFF, 0, 0, 0));
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {

                iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                iYY = (yy - fMapY + ToMapY) * pHEXX;

                // The cull margin is a full hex here, not half, because a rail line reaches into
                // the neighbour's centre.
                if (iXX - (HX2 * 2) < viewWidth && iXX + pHEXX + (HX2 * 2) > 0 && iYY - (HX2 * 2) < viewHeight && iYY + pHEXX + (HX2 * 2) > 0
                        && railMap[xx][yy]) {

                    // Line endpoints are hex centres, so half a hex is added to the corner
                    // coordinates.
                    iXX = ((xx - fMapX + ToMapX) * pHEXX + xPl) + HX2;
                    iYY = ((yy - fMapY + ToMapY) * pHEXX) + HX2;

                    // Only three of the six directions are drawn: right, lower right and lower
                    // left. The other three come from the neighbour's own pass, so each link is
                    // drawn once.
                    if ((xx+1) < 40 && railMap[xx+1][yy]) {
                        iXX2 = (((xx+1) - fMapX + ToMapX) * pHEXX + xPl) + HX2;
                        iYY2 = ((yy - fMapY + ToMapY) * pHEXX) + HX2;
                        canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);
                    } // . Draw rail road to the neighbor.

                    if (GetLRX(xx, yy) < 40 && yy+1 < 30 && railMap[GetLRX(xx, yy)][yy+1]) {
                        // xPl is overwritten for the next row here. This is safe only because the
                        // rest of this hex's work uses iXX, which was already computed.
                        if ((yy + 1) % 2 == 1) xPl = HX2; else xPl = 0;
                        iXX2 = ((GetLRX(xx, yy) - fMapX + ToMapX) * pHEXX + xPl) + HX2;
                        iYY2 = (((yy+1) - fMapY + ToMapY) * pHEXX) + HX2;
                        canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);
                    } // . rail road to the lower right

                    if (GetLLX(xx, yy) > -1 && yy+1 < 30 && railMap[GetLLX(xx, yy)][yy+1]) {
                        if ((yy + 1) % 2 == 1) xPl = HX2; else xPl = 0;
                        iXX2 = ((GetLLX(xx, yy) - fMapX + ToMapX) * pHEXX + xPl) + HX2;
                        iYY2 = (((yy+1) - fMapY + ToMapY) * pHEXX) + HX2;
                        canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);
                    } // . rail road to the lower left

                } // . railMap.

                } // . legal hexes.
            } // . yy loop.
        } // . xx loop.
        PP.setStrokeWidth(1);


        // Old map texture overlay.
        if (Core.SET.oldMap > 0 && MyGr[17] != null) {
            PP.setAlpha(Core.SET.oldMap * 24);
            // The old map texture is tiled in 408 px squares, with the same plus-one rounding as
            // the background. Its alpha is 24 per setting step.
            for (int yy = 0; yy < viewHeight / 408 + 1; yy++) {
                for (int xx = 0; xx < viewWidth / 408 + 1; xx++) {
                    RE.set(xx * 408, yy * 408, (xx + 1) * 408, (yy + 1) * 408);
                    canvas.drawBitmap(MyGr[17], null, RE, PP);
                } // . xx
            } // . yy
        } // . oldMap


        PP.setStyle(Paint.Style.FILL);

        if (Core.SET.hexagon > 0) {
            // DRAW HEXAGON MAP
            PP.setAlpha(Core.SET.hexagon * 50);
            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                    // The grid is drawn only on land hexes, where lMap is above 0.
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && lMap[xx][yy] > 0) {

                        if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;

                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;
                        RE.set(iXX, iYY - HX10, iXX + pHEXX, iYY + pHEXX + HX10);
                        canvas.drawBitmap(MyGr[38], null, RE, PP);

                    } // . legalhex
                } // . yy
            } // . xx
        } // . is hexagon map.

        PP.setAlpha(88);

        if (Core.SET.markRecentlyCaptured > 0 && !isFullScreenMap) { // Not needed in full screen mode
        // DRAW MARKS ON RECENTLY CAPTURED HEXES
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {

                    if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                    // The mark appears on newly captured hexes where eMap is false, and only when
                    // the hex is unseen (sMap false) or seen but empty of units.
                    if (newMap[xx][yy] && (sMap[xx][yy] == false || uMap[xx][yy] < 1 && sMap[xx][yy]) && eMap[xx][yy] == false) {

                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;

                        if (iXX < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX > 0) {
                            RE.set(iXX + HX10, iYY + HX10, iXX + pHEXX - HX10, iYY + pHEXX - HX10);
                            canvas.drawBitmap(MyGr[6], null, RE, PP);
                        }

                    }

                } // . is Legal hexes
            } // . yy
        } // . xx
        } // . Core.SET.markRecentlyCaptured
        PP.setAlpha(255);


        /////////////////
        // DRAW RIVERS //
        /////////////////
        PP.setStyle(Paint.Style.STROKE);
        PP.setStrokeWidth(1);
        PP.setColor(Color.argb(0xFF, 0, 0, 0xFF));
        neighbourRiver = 0;
        riverLowCode = 0;
        riverHighCode = 0;
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {

                    if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;

                    // Lower three digits hold one river, thousands another.
                    riverLowCode = removeThousands(rMap[xx][yy]);
                    riverHighCode = rMap[xx][yy] / 1000;

                    // && binds tighter than ||, so this means (low code is 1) or (high code is 1).
                    if (rMap[xx][yy] > 0 && riverLowCode == 1 || rMap[xx][yy] > 999 && riverHighCode == 1) {

                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;

                        // River on the left.
                        if (xx > 0) {

                            // neighbourRiver keeps its value from the last neighbour checked. It is only
                            // overwritten when the matching code condition holds, so a stale value
                            // can carry over between directions and hexes.
                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[xx-1][yy]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[xx-1][yy] / 1000;

                            if (neighbourRiver > 1) {
                                // In normal view each edge gets a wide dark stroke with a dot at
                                // its start. The final thin line is drawn with the Paint left from
                                // that step: blue width 1 only in full-screen, and the lighter
                                // colour at HX12 width otherwise.
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX, iYY + HX10 - 1, iXX, iYY + pHEXX - HX10 + 2, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX, iYY + HX10 - 1, HX50, PP);
                                }

                                canvas.drawLine(iXX, iYY + HX10 - 1, iXX, iYY + pHEXX - HX10 + 2, PP);
                            }

                        } // . xx > 0


                        // River on the right.
                        if (xx < 39) {

                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[xx+1][yy]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[xx+1][yy] / 1000;

                            if (neighbourRiver > 1) {
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX + pHEXX, iYY + HX10 - 1, iXX + pHEXX, iYY + pHEXX - HX10 + 2, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX + pHEXX, iYY + HX10 - 1, HX50, PP);
                                }

                                canvas.drawLine(iXX + pHEXX, iYY + HX10 - 1, iXX + pHEXX, iYY + pHEXX - HX10 + 2, PP);
                            }

                        } // . xx < 39


                        // River on upper left.
                        if (xx > 0 && yy > 0) {

                            // Upper and lower neighbours are found through GetULX, GetURX, GetLRX
                            // and GetLLX, because the neighbour column depends on whether the row
                            // is shifted.
                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[GetULX(xx, yy)][yy-1]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[GetULX(xx, yy)][yy-1] / 1000;

                            if (neighbourRiver > 1) {
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX - 1, iYY + HX10, iXX + HX2 + 2, iYY - HX10, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX - 1, iYY + HX10, HX50, PP);
                                }

                                canvas.drawLine(iXX - 1, iYY + HX10, iXX + HX2 + 2, iYY - HX10, PP);
                            }

                        } // . xx > 0 and yy > 0


                        // River on upper right.
                        if (xx < 39 && yy > 0) {

                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[GetURX(xx, yy)][yy-1]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[GetURX(xx, yy)][yy-1] / 1000;

                            if (neighbourRiver > 1) {
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX + HX2 - 1, iYY - HX10, iXX + pHEXX + 2, iYY + HX10, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX + HX2 - 1, iYY - HX10, HX50, PP);
                                }
                                canvas.drawLine(iXX + HX2 - 1, iYY - HX10, iXX + pHEXX + 2, iYY + HX10, PP);
                            }

                        } // . xx < 39 and yy > 0


                        // River on lower right.
                        if (xx < 39 && yy < 29) {

                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[GetLRX(xx, yy)][yy+1]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[GetLRX(xx, yy)][yy+1] / 1000;

                            if (neighbourRiver > 1) {
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX + pHEXX + 2, iYY + pHEXX - HX10, iXX + HX2 - 1, iYY + pHEXX + HX10, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX + pHEXX + 2, iYY + pHEXX - HX10, HX50, PP);
                                }
                                canvas.drawLine(iXX + pHEXX + 2, iYY + pHEXX - HX10, iXX + HX2 - 1, iYY + pHEXX + HX10, PP);
                            }

                        } // . xx < 39 and yy < 29


                        // River on lower left.
                        if (xx > 0 && yy < 29) {

                            if (rMap[xx][yy] > 0 && riverLowCode == 1) neighbourRiver = removeThousands(rMap[GetLLX(xx, yy)][yy+1]);
                            if (rMap[xx][yy] > 999 && riverHighCode == 1) neighbourRiver = rMap[GetLLX(xx, yy)][yy+1] / 1000;

                            if (neighbourRiver > 1) {
                                if (!isFullScreenMap) {
                                PP.setStrokeWidth(HX10);
                                PP.setColor(Color.argb(255, 0, 0, 40));
                                canvas.drawLine(iXX + HX2 + 2, iYY + pHEXX + HX10, iXX - 1, iYY + pHEXX - HX10, PP);

                                PP.setStrokeWidth(HX12);
                                PP.setColor(Color.argb(255, 0, 0, 130));
                                canvas.drawCircle(iXX + HX2 + 2, iYY + pHEXX + HX10, HX50, PP);
                                }
                                canvas.drawLine(iXX + HX2 + 2, iYY + pHEXX + HX10, iXX - 1, iYY + pHEXX - HX10, PP);
                            }

                        } // . xx > 0 and yy < 29


                    } // . river on this hex.


                } // . Inside legal boundaries.

            } // . yy
        } // . xx



        PP.setStrokeWidth(1);

        // The border is drawn after rivers and before arrows and units, so units stay on top of
        // it.
        T = drawEmpireBorder(canvas);



        /////////////////////////////////////////
        // DRAW: ARROWS TO BEST MOVE LOCATIONS //
        /////////////////////////////////////////

        fLow = 0;
        fBig = 0;
        // The arrows setting scales the alpha. A value of 0, or full-screen view, turns arrows off
        // completely.
        iArr = Core.SET.arrows;

        if (iArr > 0 && !isFullScreenMap) {
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
            // Arrows show only on empty non-city hexes whose fromMap value has at least two
            // digits.
            if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && fromMap[xx][yy] > 9 && lMap[xx][yy] < 100 && uMap[xx][yy] == 0) {
                if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                iYY = (yy - fMapY + ToMapY) * pHEXX;

                if (iXX < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX > 0) {

                    fBig = 0;
                    RE.set(iXX + HX10, iYY + HX10, iXX + pHEXX - HX10, iYY + pHEXX - HX10);

                    // Count the extra digits and keep the leading one:
                    fLow = fromMap[xx][yy];
                    for (int z = 0; z < 9; z++) {
                        if (fLow > 9) { fBig++; fLow /= 10; }
                    } // . z

                    // The switch picks one of three alpha slopes, and the leading digit picks the
                    // bitmap through MyGr[fLow + 31]. Example: arrows 2 and fBig 3 in case 3 give
                    // 2·3·8 + 12 = 60.
                    switch (removeUntilLessThan10(fromMap[xx][yy])) {
                    case 1: PP.setAlpha(clamp(Core.SET.arrows * fBig * 2 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
                    case 2: PP.setAlpha(clamp(Core.SET.arrows * fBig * 5 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
                    case 3: PP.setAlpha(clamp(Core.SET.arrows * fBig * 8 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
                    }

                } // . TO draw map is not beyond screen limits.

            } // . fromMap > 9
            } // . yy loop.
        } // . xx loop.
        } // . arrows > 0



        /////////////////////////////////
        // DRAW: UNIT MOVE POSSIBILITY //
        /////////////////////////////////

        if (Core.SET.moverange > 0 && !PRETURN_IN_PR) {
            T = drawMoveRange(canvas);
        } // . Core.SET.moverange.


        ////////////////////////
        // DRAW: CITIES...    //
        ////////////////////////

        PP.setStyle(Paint.Style.FILL);

        // A cityIcon of 3 switches to the alternate layout below: a tighter icon, the name above
        // and below, and a separate size fit for VP.
        if (Core.SET.cityIcon != 3) {

            PP.setStrokeWidth(1);
            PP.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                    // lMap values 100 to 199 are cities. lMap minus 100 indexes CitySize,
                    // CitySupply and CityName.
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && lMap[xx][yy] > 99 && lMap[xx][yy] < 200) {
                        if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;
                        if (iXX < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX + HX4 > 0) {

                            PP.setAlpha(198);

                            iCC = lMap[xx][yy] - 100;
                            // The icon grows with city size. Example: CitySize 3 gives pTTT 4,
                            // which widens the rectangle by 4·HX12 on every side.
                            pTTT = (CitySize[iCC] + 5) / 2;

                            RE.set(iXX - (pTTT * HX12),
                                   iYY - (pTTT * HX12),
                                   iXX + pHEXX + (pTTT * HX12),
                                   iYY + pHEXX + (pTTT * HX12) + HX12);

                            // Graphic 7 is used when eMap is true and graphic 5 when it is false,
                            // so each city shows which side holds it.
                            if (eMap[xx][yy] == true)  canvas.drawBitmap(MyGr[7], null, RE, PP);
                            if (eMap[xx][yy] == false) canvas.drawBitmap(MyGr[5], null, RE, PP);

                            if (!isFullScreenMap) {

                                PP.setColor(Color.argb(255, 0, 0, 0));

                                // Text size fitted to a reference name, so all city names share it.
                                VPS = "Washington DC .q";
                                PP.setTextSize(fitTextInto(VPS, pHEXX + ((pTTT + 2) * HX12) - HX8, HX2));

                                VPS = CityName[iCC];
                                PP.setStyle(Paint.Style.FILL);
                                // The text bounds are taken after the size is set, because
                                // iBounds.height() places the name.
                                PP.getTextBounds(VPS, 0, VPS.length(), iBounds);
                                PP.setAntiAlias(true);
                                if (Core.SET.cityIcon == 1) canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY - (pTTT * HX12) + iBounds.height() * 150 / 100, PP);
                                else                        canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY + HX2 + iBounds.height() * 150 / 100, PP);
                                PP.setAntiAlias(false);

                                // "(S)" is shown when the supply code matches the side: 1 with
                                // eMap true, or 2 with eMap false.
                                if (CitySupply[iCC] == 1 && eMap[xx][yy] == true || CitySupply[iCC] == 2 && eMap[xx][yy] == false) VPS = "VP " + CitySize[iCC] + " (S)";
                                else VPS = "VP:" + CitySize[iCC];

                                PP.setStyle(Paint.Style.FILL);
                                PP.setAntiAlias(true);
                                canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY + HX2 - HX12, PP);
                                PP.setAntiAlias(false);

                            }

                        }
                    } // . lMap 1XX
                } // . yy loop.
            } // . xx loop.


        } else {

            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && lMap[xx][yy] > 99 && lMap[xx][yy] < 200) {
                        if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;
                        if (iXX < viewWidth && iXX + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX + HX4 > 0) {
                            PP.setAlpha(198);
                            iCC = lMap[xx][yy] - 100;
                            pTTT = CitySize[iCC];
                            RE.set(iXX - HX10 - (pTTT * HX12 / 3),
                                   iYY - HX10 - (pTTT * HX12 / 3),
                                   iXX + pHEXX + HX10 + (pTTT * HX12 / 3),
                                   iYY + pHEXX + HX10 + (pTTT * HX12 / 3));
                            if (eMap[xx][yy] == true) {
                                canvas.drawBitmap(MyGr[7], null, RE, PP);
                            }
                            if (eMap[xx][yy] == false) {
                                canvas.drawBitmap(MyGr[5], null, RE, PP);
                            }
                            if (!isFullScreenMap) {
                                PP.setColor(Color.argb(255, 0, 0, 0));
                                VPS = "Washington DC .q";
                                PP.setTextSize(fitTextInto(VPS, pHEXX + HX10 + (pTTT * HX12), HX2));
                                VPS = CityName[iCC];
                                PP.getTextBounds(VPS, 0, VPS.length(), iBounds);
                                PP.setStyle(Paint.Style.FILL);
                                PP.setAntiAlias(true);
                                canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY - HX10 - (pTTT * HX12 / 3) + iBounds.height() + (iBounds.height() / 2), PP);
                                canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY + pHEXX + HX10 + (pTTT * HX12 / 3) - (iBounds.height() / 2), PP);
                                PP.setAntiAlias(false);
                                VPS = "VP:9, Fuel:99";
                                PP.setTextSize(fitTextInto(VPS, pHEXX + HX10 + (pTTT * HX12 / 3), HX2));
                                if (CitySupply[iCC] == 1 && eMap[xx][yy] == true || CitySupply[iCC] == 2 && eMap[xx][yy] == false) {
                                    VPS = "VP " + CitySize[iCC] + " (S)";
                                } else {
                                    VPS = "VP:" + CitySize[iCC];
                                }
                                PP.getTextBounds(VPS, 0, VPS.length(), iBounds);
                                PP.setStyle(Paint.Style.FILL);
                                PP.setAntiAlias(true);
                                canvas.drawText(VPS, iXX + HX2 - (PP.measureText(VPS) / 2), iYY + HX2 + iBounds.height() / 2, PP);
                                PP.setAntiAlias(false);
                            }
                        }
                    } // . lMap
                } // . yy loop.
            } // . xx loop.

        } // . cityIcon.


        PP.setStrokeWidth(1);
        // DRAW: STORM WEATHER on empty land hexes near a storm.
        PP.setAlpha(136);
        if (!isFullScreenMap) {
            for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
                for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {

                    if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;
                    // Storm tint is drawn only on seen, unit-free land hexes (lMap 1 to 99) within
                    // StormDist plus the size of either weather centre.
                    if (xx > -1 && yy > -1 && xx < 40 && yy < 30 && sMap[xx][yy] && uMap[xx][yy] < 1 && lMap[xx][yy] > 0 && lMap[xx][yy] < 100
                            && (DistanceTo(xx, yy, WeaX1, WeaY1) < StormDist + WeaSize1
                            || DistanceTo(xx, yy, WeaX2, WeaY2) < StormDist + WeaSize2)) {

                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;

                        if ((iXX - HX2 * 2) < viewWidth && iXX + pHEXX + (HX2 * 2) > 0 && iYY - HX2 * 2 < viewHeight && iYY + pHEXX + (HX2 * 2) > 0) {

                            RE.set(iXX+0, iYY+0, iXX + pHEXX+0, iYY + pHEXX+0);
                            canvas.drawBitmap(MyGr[3], null, RE, PP);

                        }

                    }
                } // . yy loop.
            } // . xx loop.
        } // . weather



        PP.setAlpha(255);



        ///////////////////////////
        // DRAW: UNITS ON MAP... //
        ///////////////////////////

        sWMP = Core.SET.drawWhiteMPs;
        dufX = 0;
        dufY = 0;
        duHEXX = 0;

        // Two passes: the selected unit is drawn last, on top of the others.
        for (int pass = 0; pass < 2; pass++) {
             for (int yy = 0; yy < 30; yy++) {
              for (int xx = 0; xx < 40; xx++) {
                    // Rows and columns are walked in screen order so lower hexes overlap upper
                    // ones. The row check starts at -2 rather than -3, so one top margin row of
                    // units is skipped.
                    if (uMap[xx][yy] > 0 && sMap[xx][yy] && xx >= fMapX - ToMapX - 3 && yy >= fMapY - ToMapY - 2 && xx <= fMapX + ToMapX + 3 && yy <= fMapY + ToMapY + 3) {

                        pTTT = 0;
                        // All 350 unit slots are scanned for every occupied hex. A negative HP or
                        // type marks an empty slot.
                        for (int i = 0; i < 350; i++) {
                            if (uX[i] == xx && uY[i] == yy && uHP[i] > -1 && uType[i] > -1
                                    && (pass == 0 && zUID != i || pass == 1 && zUID == i)) {

                                    // pTTT is this unit's 1-based position in the hex's stack, and
                                    // it picks its slot below. It resets for each hex but counts
                                    // across both passes, so in pass 1 the selected unit always
                                    // has pTTT 1.
                                    pTTT++;
                                    // xPl is computed but not added to the unit's x, so units on
                                    // odd rows are drawn without the half-hex shift.
                                    iXX = (xx - fMapX + ToMapX) * pHEXX;
                                    iYY = (yy - fMapY + ToMapY) * pHEXX;
                                    if ((yy % 2) == 1) xPl = HX2; else xPl = 0;

                                    if (iXX + xPl < viewWidth && iXX + xPl + pHEXX > 0 && iYY < viewHeight && iYY + pHEXX > 0) {

                                         if (Core.SET.smallerUnitIcons == 0) {
                                             duHEXX = pHEXX;
                                             dufX = 0;
                                             dufY = 0;
                                         } else {
                                             duHEXX = pHEXX - (HX12 * Core.SET.smallerUnitIcons);
                                             dufX = (HX12 * Core.SET.smallerUnitIcons) / 2;
                                             dufY = (HX12 * Core.SET.smallerUnitIcons) / 2;
                                         } // . smaller unit icon mode.

                                         // Place each unit of a stack in its own slot of the hex.
                                         switch(uMap[xx][yy]) {

                                         case 2:
                                             dufX = 0;
                                             dufY = 0;
                                             duHEXX = pHEXX * 2 / 3;
                                             if (pTTT == 2) {
                                                 dufX = HX3;
                                                 dufY = HX3;
                                             }
                                             break;

                                         case 3:
                                         case 4: // Up to four units per hex.
                                             dufX = 0;
                                             dufY = 0;
                                             duHEXX = HX2;
                                             if (pTTT == 2) dufX = HX2;
                                             if (pTTT == 3) dufY = HX2;
                                             if (pTTT == 4) {
                                                 dufX = HX2;
                                                 dufY = HX2;
                                             }
                                             break;

                                         case 5: // Up to nine units per hex
                                         case 6:
                                         case 7:
                                         case 8:
                                         case 9:
                                             dufX = 0;
                                             dufY = 0;
                                             duHEXX = HX3;
                                             if (pTTT == 2) dufX = HX3;
                                             if (pTTT == 3) dufX = pHEXX * 2 / 3;
                                             if (pTTT == 4) dufY = HX3;
                                             if (pTTT == 5) {
                                                 dufY = HX3;
                                                 dufX = HX3;
                                             }
                                             if (pTTT == 6) {
                                                 dufY = HX3;
                                                 dufX = pHEXX * 2 / 3;
                                             }
                                             if (pTTT == 7) dufY = pHEXX * 2 / 3;
                                             if (pTTT == 8) {
                                                 dufY = pHEXX * 2 / 3;
                                                 dufX = HX3;
                                             }
                                             if (pTTT == 9) {
                                                 dufY = pHEXX * 2 / 3;
                                                 dufX = pHEXX * 2 / 3;
                                             }
                                             break;

                                         case 10: case 11: case 12: case 13: case 14: case 15: case 16: // Up to 16 units per hex
                                             dufX = 0;
                                             dufY = 0;
                                             duHEXX = HX4;
                                             if (pTTT == 1) dufX = HX4 * 0;
                                             if (pTTT == 2) dufX = HX4 * 1;
                                             if (pTTT == 3) dufX = HX4 * 2;
                                             if (pTTT == 4) dufX = HX4 * 3;
                                             if (pTTT == 5) {
                                                 dufX = HX4 * 0;
                                                 dufY = HX4 * 1;
                                             }
                                             if (pTTT == 6) {
                                                 dufX = HX4 * 1;
                                                 dufY = HX4 * 1;
                                             }
                                             if (pTTT == 7) {
                                                 dufX = HX4 * 2;
                                                 dufY = HX4 * 1;
                                             }
                                             if (pTTT == 8) {
                                                 dufX = HX4 * 3;
                                                 dufY = HX4 * 1;
                                             }
                                             if (pTTT == 9) {
                                                 dufX = HX4 * 0;
                                                 dufY = HX4 * 2;
                                             }
                                             if (pTTT == 10) {
                                                 dufX = HX4 * 1;
                                                 dufY = HX4 * 2;
                                             }
                                             if (pTTT == 11) {
                                                 dufX = HX4 * 2;
                                                 dufY = HX4 * 2;
                                             }
                                             if (pTTT == 12) {
                                                 dufX = HX4 * 3;
                                                 dufY = HX4 * 2;
                                             }
                                             if (pTTT == 13) {
                                                 dufX = HX4 * 0;
                                                 dufY = HX4 * 3;
                                             }
                                             if (pTTT == 14) {
                                                 dufX = HX4 * 1;
                                                 dufY = HX4 * 3;
                                             }
                                             if (pTTT == 15) {
                                                 dufX = HX4 * 2;
                                                 dufY = HX4 * 3;
                                             }
                                             if (pTTT == 16) {
                                                 dufX = HX4 * 3;
                                                 dufY = HX4 * 3;
                                             }
                                             break;
                                        } // . switch uMap

                                         // The selected unit is always drawn full size and a
                                         // little enlarged. So is a lone unit whose type has
                                         // eReact 800, which is drawn enlarged further.
                                         if (i == zUID || UT_eReact[uType[i]] == 800 && uMap[xx][yy] == 1) {
                                             duHEXX = pHEXX;
                                             dufX = 0;
                                             dufY = 0;
                                             if (i == zUID && UT_eReact[uType[i]] == 800) {
                                                 T = DrawUnit(canvas, i, iXX + dufX - (HX10 * 2), iYY + dufY - (HX10 * 2), duHEXX + (HX10 * 4));
                                             } else {
                                                 T = DrawUnit(canvas, i, iXX + dufX - HX14, iYY + dufY - HX14, duHEXX + (HX14 * 2));
                                             }
                                         } // . uMap 1

                                         else {
                                             if (zUID > -1) {

                                             // Does it border with active unit? Then we'll draw it a
                                             // little bit moved away from it.
                                             if (DistanceTo(uX[zUID], uY[zUID], uX[i], uY[i]) == 1) {

                                                 if (uY[zUID] - 1 == uY[i] && GetULX(uX[zUID], uY[zUID]) == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 - HX32, iYY + dufY - 1 - HX32, duHEXX + 2);  // upper left
                                                 if (uY[zUID] - 1 == uY[i] && GetURX(uX[zUID], uY[zUID]) == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 + HX32, iYY + dufY - 1 - HX32, duHEXX + 2);  // ...upper right
                                                 if (uY[zUID] + 1 == uY[i] && GetLLX(uX[zUID], uY[zUID]) == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 - HX32, iYY + dufY - 1 + HX32, duHEXX + 2);  // lower left
                                                 if (uY[zUID] + 1 == uY[i] && GetLRX(uX[zUID], uY[zUID]) == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 + HX32, iYY + dufY - 1 + HX32, duHEXX + 2);  // ...lower right

                                                 if (uY[zUID] == uY[i] && uX[zUID] - 1 == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 - HX32, iYY + dufY - 1, duHEXX + 2);  // west (left)
                                                 if (uY[zUID] == uY[i] && uX[zUID] + 1 == uX[i]) T = DrawUnit(canvas, i, iXX + dufX - 1 + HX32, iYY + dufY - 1, duHEXX + 2);    // ...east (right)

                                             } else {

                                                 T = DrawUnit(canvas, i, iXX + dufX - 1, iYY + dufY - 1, duHEXX + 2);

                                             } // . bordering unit time.


                                         } else {
                                             T = DrawUnit(canvas, i, iXX + dufX - 1, iYY + dufY - 1, duHEXX + 2);
                                             } // . zUID > -1
                                         } // . draw

                                    } // . inside map

                            } // . on this map tile.

                        } // . each unit


                    } // . legal uMaps
              } // . xx loop.
            } // . yy loop.
        } // . pass.



        ////////////////////////
        // DRAW: RANGE RINGS  //
        ////////////////////////
        PP.setStrokeWidth(3);
        if (isFullScreenMap) PP.setStrokeWidth(1);
        PP.setStyle(Paint.Style.STROKE);

        // In game mode 2, every type 6 unit gets a grey ring of 3.5 hexes radius.
        if (Core.gameMode == 2) {
            for (int i = 0; i < 350; i++) {
                if (uType[i] == AMMO) {
                    PP.setColor(Color.argb(112,128,128,128));
                    if (uY[i] % 2 == 1) xPl = HX2; else xPl = 0;
                    canvas.drawCircle(((uX[i] - fMapX + ToMapX) * pHEXX) + HX2 + xPl, ((uY[i] - fMapY + ToMapY) * pHEXX) + HX2, (pHEXX * 3) + HX2, PP);
                }
            }
        }
        // A green ring of 2.5 hexes marks a selected unit with a uHealed value above 0. It is
        // hidden during the pre-turn.
        if (zUID > -1 && !PRETURN_IN_PR && uHealed[zUID] > 0) {
            PP.setColor(Color.argb(130,0,255,0));
            if (uY[zUID] % 2 == 1) xPl = HX2; else xPl = 0;
            canvas.drawCircle(((uX[zUID] - fMapX + ToMapX) * pHEXX) + HX2 + xPl, ((uY[zUID] - fMapY + ToMapY) * pHEXX) + HX2, (pHEXX * 2) + HX2, PP);
        }


        } // . beginning of the map drawing stuff.



        // Reset line width:
        PP.setStrokeWidth(1);


        // The unmoved-unit count is taken once and shared by the status line and the "next unit"
        // button.
        unmovedUnits = CountUnmovedUnits();

        // Bottom status line and menus.
        if (!isFullScreenMap) {
            PP.setColor(Color.argb(0xFF, 0, 0, 0));
            VPS = "";

            if (PRETURN_IN_PR) {
                VPS = "PRETURN IN PROGRESS!";
                if (Core.SET.showAiMoveAnim > 0 && TurnCount < 5) VPS = "PRETURN IN PROGRESS! (This animation can be disabled from settings)";
            } else {

                if (mainMenu <= 0) {
                    // With no unit selected, the status line shows either the pending resource
                    // hint or the VP, turn, date, UMU and gold summary. A selected unit overrides
                    // both.
                    if (RES_SEL_ID > -1) VPS = "Press 'back' to cancel '" + UT_NAME[uType[RES_SEL_ID]] + "'.";
                    else if (resMenu < 2 && mainMenu < 1 && !isFullScreenMap) VPS = "VP:" + CountVP(1) + "/" + CountVP(-1) + "   Turn:" + Integer.toString(TurnCount) + "   " + GetDate() + "   UMU:" + unmovedUnits + "   Gold:" + gGold;
                }

                if (zUID > -1) {
                    // Only when unit selected.
                    if (UT_eReact[uType[zUID]] < 3) {
                        VPS  = uName[zUID]
                               + "  HP:" + uHP[zUID] + "/" + UT_HP[uType[zUID]]
                               + "  MP:" + uMP[zUID] + "/" + UT_MP[uType[zUID]]
                               + "  Ba:" + removeThousands(uBat[zUID])
                               + "  Fa:" + clamp(uFat[zUID], 0, 100) + "%"
                               + getUnderLying(uX[zUID], uY[zUID]);
                    } else if (UT_MP[uType[zUID]] > 0) {
                        VPS = "MP: " + uMP[zUID] + "/" + UT_MP[uType[zUID]] + "  "
                              + uName[zUID]
                              + " - " + UT_Guide[uType[zUID]]
                              + getUnderLying(uX[zUID], uY[zUID]);
                    } else {
                        VPS = uName[zUID]
                              + " - " + UT_Guide[uType[zUID]]
                              + getUnderLying(uX[zUID], uY[zUID]);
                    }

                } // . draw stats on current unit.

            } // . preturn switch


            // tapX and tapY both at 999 force the return-to-map hint over everything else.
            if (tapX == 999 && tapY == 999) {
                VPS = "Touch anywhere to return to normal map size!";
            }


            // This compares the reference, not the text. It works here only because VPS is set to
            // the "" literal above.
            if (VPS != "" && !isFullScreenMap) {

                PP.setColor(Color.argb(0xFF, 0, 0, 0));
                // Text is fitted to 95% of the width and to a quarter row minus a tenth row.
                // Example: tHEXX_Y 90 gives 22 - 9 = 13 px.
                PP.setTextSize(fitTextInto(VPS, viewWidth * 95 / 100, ((tHEXX_Y / 4) - (tHEXX_Y / 10))));
                PP.setStyle(Paint.Style.FILL);
                RE.set(0, viewHeight - (tHEXX_Y / 4), viewWidth, viewHeight);
                canvas.drawRect(RE, PP);
                // Border:
                PP.setColor(Color.argb(0xFF, 56, 56, 56));
                PP.setStyle(Paint.Style.STROKE);
                canvas.drawRect(RE, PP);
                // Text:
                PP.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                PP.setStyle(Paint.Style.FILL);
                PP.setAntiAlias(true);
                canvas.drawText(VPS, 4, viewHeight - (tHEXX_Y / 16), PP);
                PP.setAntiAlias(false);
            } // . Draw unit stats etc.


            if (aNote.length() > 0 && !isFullScreenMap) {

                VPS = aNote.replace("..", ".");
                PP.setColor(Color.argb(0xFF, 0, 0, 0));
                // Let's fit the text:
                PP.setTextSize(fitTextInto(VPS, viewWidth * 95 / 100, ((tHEXX_Y / 4) - (tHEXX_Y / 10))));

                PP.setStyle(Paint.Style.FILL);
                // The note bar sits above the bottom menu, or right above the status line during
                // the pre-turn when no menu is drawn.
                if (!PRETURN_IN_PR) RE.set(0, viewHeight - (tHEXX_Y / 4) - (tHEXX_Y / 2) - (tHEXX_Y / 4), viewWidth, viewHeight - (tHEXX_Y / 4) - (tHEXX_Y / 2));
                if (PRETURN_IN_PR)  RE.set(0, viewHeight - (tHEXX_Y / 4) - (tHEXX_Y / 4), viewWidth, viewHeight - (tHEXX_Y / 4));
                canvas.drawRect(RE, PP);

                // Border:
                PP.setColor(Color.argb(0xFF, 128, 128, 128));
                PP.setStyle(Paint.Style.STROKE);
                if (!PRETURN_IN_PR) canvas.drawLine(0, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/4), viewWidth, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/4), PP);
                if (PRETURN_IN_PR)  canvas.drawLine(0, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/4), viewWidth, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/4), PP);
                // Text:
                PP.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                PP.setStyle(Paint.Style.FILL);
                PP.setAntiAlias(true);
                if (!PRETURN_IN_PR) canvas.drawText(VPS, 4, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/16), PP);
                if (PRETURN_IN_PR)  canvas.drawText(VPS, 4, viewHeight - (tHEXX_Y/4) - (tHEXX_Y/16), PP);
                PP.setAntiAlias(false);

            } // . draw short information line


        if (!PRETURN_IN_PR) {

        PP.setAlpha(255);

        // GOLD MENU
        if (GoldMenu == 1) {

            T = drawMenu(canvas);

        } else if (mainMenu == 1) {

                // DRAW ONE-PAGE MAIN MENU:
                T = drawFullButton(canvas,0,-9,"WAR STATUS","List of noteworthy events","from the previous turn.");
                // Main menu slots go 0 to 7, with END TURN in slot 1.
                T = drawFullButton(canvas,2,-9,"EXIT APP","Exit the app. The current game","will be saved automatically.");
                if (!Core.isFullRelease() && Core.isGoogleRelease()) {
                    T = drawFullButton(canvas, 3, -9, "BUY FULL GAME","Purchase the full game and check","out rest of the Conflict-Series.");
                } else {
                    T = drawFullButton(canvas,3,-9,"UNIT LIST","List of Confederate units","and their basic information.");
                }
                T = drawFullButton(canvas,4,-9,"SCIENCE STATUS","List of scientific achievements and","improvements on Confederate infrastructure.");
                T = drawFullButton(canvas,5,-9,"SETTINGS","Alter hexagon sizes, turn features","like AI animation & pop-ups ON/OFF.");
                T = drawFullButton(canvas,6,0,"NEW GAME","Discard the current game.","The current game will be written over.");
                if (countStatTurns() > 3) {
                    statMenuAvail = true;
                    T = drawFullButton(canvas,7,-9,"STATISTICS","Some turn by turn statistics, like","VPs and Controlled area.");
                } else {
                    T = drawFullButton(canvas,7,-9,"WELCOME TEXT","Show the welcome text, victory","conditions and quick tips.");
                }
                showResUpperY = tHEXX_Y * 8;
                T = drawFullButton(canvas,1,-9,"END TURN","Ai moves, and then all units receive","MPs, encirclements are processed, etc.");

                // After one menu draw, mainMenu becomes 2, so the full menu is built once per
                // opening. A value of 2 also blocks the bottom bar.
                mainMenu = 2;


        } else if (resMenu < 2 && mainMenu < 1 && !isFullScreenMap) {

                // DRAW BOTTOM MENU...

                    for (int i = 0; i < 4; i++) {
                        RE.set(tHEXX_X * i, buttonBarY, tHEXX_X * (i+1), buttonBarY + (tHEXX_Y / 2));
                        PP.setColor(Color.argb(0xFF, 0, 0, 0));
                        PP.setStyle(Paint.Style.FILL);
                        canvas.drawRect(RE, PP);

                        // BOXES BORDER
                        PP.setColor(Color.argb(0xFF, 56, 56, 56));
                        PP.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(RE, PP);
                    }


                    if (zUID < 0) {

                        // The resource count is refreshed here, so resMenu can change during a
                        // draw and affect the minimap test later.
                        resMenu = hasAnyResources();

                        T = drawMenuText(canvas, 0, "N", "next unit", unmovedUnits);
                        T = drawMenuText(canvas, 1, "R", "resources", resMenu);
                        T = drawMenuText(canvas, 2, "G", "gold", gGold);
                        T = drawMenuText(canvas, 3, "M", "main menu", 1);

                    } else {

                        uButtonRole3 = 0;

                        T = drawMenuText(canvas, 0, "N", "next unit", unmovedUnits);
                        T = drawMenuText(canvas, 1, "D", "mark done", uMP[zUID]);

                        // The button role records which action slot 3 offers for the selected
                        // type: 2 for load/unload, 9 for ammo, and 1 for relieve.
                        if (uType[zUID] == LOCOMOTIVE || uType[zUID] == SHIP) {
                            uButtonRole3 = 2;
                            T = drawMenuText(canvas, 3, "L", "load/unload", 1);
                        } else if (uType[zUID] == AMMO) {
                            uButtonRole3 = 9;
                            T = drawMenuText(canvas, 3, "+1", "1 ammo, cost:2", gGold - 1);
                        } else {
                            uButtonRole3 = 1;
                            // Relieve is enabled only when the unit has MP left and its fatigue is
                            // above 1.
                            if (uMP[zUID] > 0 && uFat[zUID] > 1) T = drawMenuText(canvas, 3, "R", "relieve", 1);
                            else                                 T = drawMenuText(canvas, 3, "R", "relieve", 0);
                        }

                        T = drawMenuText(canvas, 2, "i", "unit info", 1);

                        PP.setColor(Color.WHITE);

                    } // . unit selected check.

        } // . menu display...

        } // . NOT IN PRETURN-MODE


        PP.setAlpha(255);

            // okUIDCC values from 2 to 9999 show the receiver picker instead of the resource menu.
            if (okUIDCC > 1 && okUIDCC < 10000) {
                T = drawMultipleReceivers(canvas);
            } else {
                T = drawResourceMenu(canvas);
            }

        } // . full screen check.


        if (!PRETURN_IN_PR) {

        PP.setStrokeWidth(1);

        // MINI MAP
        if (GoldMenu <= 0 && mainMenu <= 0 && resMenu <= 1 && !isFullScreenMap && Core.SET.showMinimap > 0) {
            T = drawMiniMap(canvas);
        }


        // The note is cleared after every frame that is not a pre-turn, so a note is visible for
        // only one frame unless set again.
        aNote = "";


        } // . if not pReturn in progress...

        } // . game initialized.

        } // . not drawing stats.


        // The battle draw IDs are reset at the end of every frame, so attacker and defender
        // highlights last one frame.
        if (bDrawDefUID > -1) bDrawDefUID = -1;
        if (bDrawAttUID > -1) bDrawAttUID = -1;


        turnDrawCC++;

        } // . onDraw.


	/*
	 * Key handling for the inner Panel view: the volume keys act according to
	 * the volumeButtons setting, the menu key opens settings, and the back key
	 * closes menus and views in turn before exiting.
	 */


		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// While PRETURN_IN_PR is set, every key is reported as consumed, so keys go nowhere
			// else.
			return PRETURN_IN_PR;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// VOLUME BUTTONS
			if (!PRETURN_IN_PR) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (Core.SET.volumeButtons == 2) {
						T = volNext();
						return true;
					}

					if (Core.SET.volumeButtons == 1) {
						// HEXX drops by 8 per press but never below 16; from 24 it goes to 16,
						// from 16 it stays.
						if (Core.HEXX > 16) {
							Core.HEXX -= 8;
						}

						T = innerSaveSettings(Core.HEXX);
						aNote = "Zoomed out";
						invalidate();
						return true;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					if (Core.SET.volumeButtons == 2) {
						T = volNext();
						return true;
					}

					if (Core.SET.volumeButtons == 1) {
						T = zoomIn();

						T = innerSaveSettings(Core.HEXX);
						aNote = "Zoomed in";
						invalidate();
						return true;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_MENU) {
					forceInv = true;
					T = showSettingsView();
					return true;
				}

				else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// BACK unwinds one layer per press in this fixed order: resource menu, unit
					// selection, gold menu, stat view, full-screen map, end menu, then the exit
					// prompt.
					if (okUIDCC > 1 || RES_SEL_ID > -1 || resMenu == 3
							|| resMenu == 2) {
						T = cancelresMenu(true);
						return true;
					} else if (zUID > -1) {
						zUID = -1;
						aNote = "Unit unselected";
						invalidate();
						return true;
					} else if (GoldMenu > 0) {

						GoldMenu = 0;

						invalidate();
						return true;
					} else if (drawStat == 9999) {
						T = cancelStatView();
						return true;
					} else if (isFullScreenMap) {
						T = cancelFullScreenMap();
						return true;
					}

					else if (mainMenu == 2) {
						T = cancelEndMenu(true);
						return true;
					} else if (backOnce == false) {
						aNote = "Press 'BACK' one more time to exit!";
						backOnce = true;
						invalidate();
						return true;
					} else {
						handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
						handlerAutoSelect
								.removeCallbacks(handlerTaskAutoSelect);
					} // ACTION ON BACK

				}
				// Keys not handled above fall through to View; the last BACK press lands here
				// after the AI and auto-select callbacks are removed.
				return super.onKeyDown(keyCode, event);
			} // INNER PRETURN
			else
				return true;

		}

		private int borDist1;
		private int borDist2;
		private int distPY;
		private int hpDonorUID;
		private int minSkipX;
		private int minSkipY;
		private int mmXX;
		private int mmYY;
		private int moveXX;
		private int moveYY;
		private int resToUnitID;
		private int resPickSlot;
		private int tX;
		private int tY;
		private int upXX;
		private int upYY;
		private int upgradeUID;
		private int wUID;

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
						boughtUID = -1;
						if (event.getY()<tHEXX_Y*8&&event.getY()>tHEXX_Y*7&&gGold>=1) { boughtUID = cUnit(-1,-1,BUILD_RAIL,"-",-1,1); }
						if (event.getY()<tHEXX_Y*7&&event.getY()>tHEXX_Y*6&&gGold>=1) { boughtUID = cUnit(-1,-1,GUERILLA,"-",-1,1); }
						if (event.getY()<tHEXX_Y*5&&event.getY()>tHEXX_Y*4&&gGold>=3) { boughtUID = cUnit(-1,-1,BUILD,"-",-1,3); } 
						if (event.getY()<tHEXX_Y*6&&event.getY()>tHEXX_Y*5&&gGold>=2) { boughtUID = cUnit(-1,-1,SHIP,"-",-1,2); if (boughtUID>-1) uMP[boughtUID] = 0; } 
						if (event.getY()<tHEXX_Y*4&&event.getY()>tHEXX_Y*3&&gGold>=4) { T = addNewScience(4,1); } 
						if (event.getY()<tHEXX_Y*3&&event.getY()>tHEXX_Y*2&&gGold>=5) { boughtUID = cUnit(-1,-1,LOCOMOTIVE,"-",-1,5); if (boughtUID>-1) uMP[boughtUID] = 0; } 
						if (event.getY()<tHEXX_Y*2&&event.getY()>tHEXX_Y*1&&gGold>=7) {
							// Pick a random own land hex without units for the new unit
							nUnAtX = randomBelow(34)+2; nUnAtY = randomBelow(11)+15; for (int i=0; i<9999; i++) { if (eMap[nUnAtX][nUnAtY]==false||lMap[nUnAtX][nUnAtY]<1||uMap[nUnAtX][nUnAtY]>0) {nUnAtX = randomBelow(34)+2; nUnAtY = randomBelow(11)+15;} } boughtUID = cUnit(nUnAtX,nUnAtY,MILITIA,"-",-1,7); if (boughtUID>-1) { fMapX = uX[boughtUID]; fMapY = uY[boughtUID]; uNote[boughtUID] = "New unit"; } }
						if (event.getY()<tHEXX_Y*1&&event.getY()>tHEXX_Y*0&&gGold>=9) { boughtUID = cUnit(-1,-1,INF2CAV,"-",-1,9); } 
						// The bounds check guards against cUnit returning -1 or an out-of-range id
						// before UT_NAME is indexed.
						if (boughtUID>-1&&boughtUID<350&&uType[boughtUID]>-1&&uType[boughtUID]<70) aNote = "Purchased "+ UT_NAME[uType[boughtUID]];

						GoldMenu = 0;

						CLICK_IN_PR = false;
						invalidate();
					} else {

						// Several candidate units were found: pick one from the list
						if (okUIDCC>1&&skipFP==0) {
							if (event.getY()<buttonBarY&&event.getY()>showResUpperY) {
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
									downY = clamp((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29);

									if (downY % 2 ==1) xPl=HX2; else xPl=0;

									downX = clamp((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);
									downPixX = (int) event.getX(); downPixY = (int) event.getY();
									// The press time is kept in whole seconds. Long presses are
									// measured against it on release; for example, a hold of more
									// than 2 seconds marks a unit permanently done.
									downTimer = (SystemClock.uptimeMillis()/1000);

									CLICK_IN_PR = false; 
									return true;
								} else {

									if (mainMenu==0&&resMenu<2&&event.getY()<buttonBarY&&MotionEvent.ACTION_MOVE == event.getAction()&&isFullScreenMap == false) {

										backOnce = false;
										moveYY = clamp((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29); 
										if (moveYY % 2 ==1) xPl=HX2; else xPl=0;
										moveXX = clamp((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);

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

												fMapX = clamp(fMapX+minSkipX, 0, 39);
												fMapY = clamp(fMapY+minSkipY, 0, 29);

												// The press position is recomputed against the new
												// scroll offset, so the next move measures from
												// here. Without this, scrolling would accelerate.
												downY = clamp((int) (event.getY()/pHEXX+fMapY-ToMapY), 0, 29);

												if (downY % 2 ==1) xPl=HX2; else xPl=0;  

												downX = clamp((int) ((event.getX()-xPl)/pHEXX+fMapX-ToMapX), 0, 39);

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

													upYY = clamp((tY)/pHEXX+fMapY-ToMapY, 0, 29); 
													if (upYY % 2 ==1) xPl=HX2; else xPl=0;
													upXX = clamp((tX-xPl)/pHEXX+fMapX-ToMapX, 0, 39);

													if (GoldMenu<=0&&mainMenu<=0&&resMenu<= 1&&isFullScreenMap==false&&!(event.getY()>buttonBarY)&&drawStat <= 0 && Core.SET.misClick>0&&zUID>-1) {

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
													if (viewWidth < 400) miMaX = miMaX -1;		
													if (viewWidth < 400) miMaY = miMaY -1;

													if (Core.SET.showMinimap>0&&isFullScreenMap==false&&tX>viewWidth-miMaX*40&&tY<miMaY*30&&GoldMenu<=0&&mainMenu<=0&&resMenu<= 1) { T = showMinimap(); skipFP = 1; }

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
																		if (uType[RES_SEL_ID]==SHIP&&rMap[downX][downY]>0) okToGo = 1;
																		if (uType[RES_SEL_ID]==LOCOMOTIVE&&railMap[downX][downY]) okToGo = 1;
																		if (uType[RES_SEL_ID]==BUILD) okToGo = 1;
																		if (uType[RES_SEL_ID]==UNION_COLORED) okToGo = 1;
																		if (uType[RES_SEL_ID]==GUERILLA) okToGo = 1;
																		if (uType[RES_SEL_ID]==BUILD_RAIL) okToGo = 1;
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

																				if (uType[okToGo]==CONF||uType[okToGo]==CONF_CAV||uType[okToGo]==MILITIA) {

																					uWithUnit[RES_SEL_ID] = (short) okToGo;
																					uNote[okToGo] = ""+UT_NAME[uType[RES_SEL_ID]]; 

																				}

																			break;
																		case 8:
																			if (UT_CanBeCarried[uType[RES_SEL_ID]]<999) {
																				if (uHP[okToGo]<UT_HP[uType[okToGo]]) {
																					if (uType[okToGo]==CONF||uType[okToGo]==CONF_CAV||uType[okToGo]==MILITIA) {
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
																			okToGo = cUnit(downX,downY,MILITIA,"",-1,-1);
																			if (okToGo>-1) {
																				uMP[okToGo] = 0;
																			}
																			break;
																		case 31: 
																			T = killUnit(RES_SEL_ID,0,false);

																			upgradeUID = isAtUT(downX,downY,CONF_DUGOUT);
																			if (upgradeUID > -1) {
																				// Upgrading a dugout (type 10) into a fort (type 48)
																				// adds 2 HP, clamped to the fort maximum.
																				uHP[upgradeUID] = (byte) clamp(uHP[upgradeUID]+2,0,UT_HP[CONF_FORT]);
																				uType[upgradeUID] = CONF_FORT;
																				uNote[upgradeUID] = "Upgraded";
																				aNote = "A dugout upgraded into a fort";
																				hlREI = "# A dugout "+inOrNear(downX,downY)+" upgraded into a fort.\n"+hlREI;
																			} else {
																				okToGo = cUnit(downX,downY,CONF_DUGOUT,"",-1,-1);
																				// okToGo is not checked for -1 before indexing
																				// uNote.
																				uNote[okToGo] = "New Unit";
																				aNote = "Built a new dugout (can be upgraded into a fort)";
																				hlREI = "# A new dugout built "+inOrNear(downX,downY)+".\n"+hlREI;
																			}

																			break;
																		case 67: 

																			if (RES_SEL_ID>-1) {
																				uType[okToGo] = CONF_CAV;
																				T = killUnit(RES_SEL_ID,0,false);
																			}

																			break;
																		case 131: 

																			if (skipEmpCheck!=1&&!eMap[downX][downY]) aNote = "Cannot assign to enemy area/unit"; else {

																				if (uType[okToGo]==CONF||uType[okToGo]==CONF_CAV||uType[okToGo]==MILITIA) {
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
																			if (uType[okToGo]==CONF) {

																				if (CountEMapSetEnemy(uX[okToGo],uY[okToGo],2,2)>55) {
																					uMP[okToGo] = (byte) (uMP[okToGo]+1);
																					uNote[okToGo] = "+1 MP";
																					uFat[okToGo] = (byte) clamp(uFat[okToGo]+randomBelow(5),0,100);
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
																			if (uType[okToGo]!=GUERILLA&&UT_eReact[uType[okToGo]]!=800&&uType[okToGo]!=GOLD) {
																				if (eMap[downX][downY]) { 

																					if (uHP[okToGo]<UT_HP[uType[okToGo]]) {
																						// Finds the nearest unit of the same type and side
																						// within range. That unit gives up one HP to the
																						// target.
																						hpDonorUID = FindUnit(uX[okToGo],uY[okToGo],UT_PID[uType[okToGo]],6,okToGo,0,0,0,false, 0,9,false,true,uType[okToGo]);
																						if (hpDonorUID>-1) {
																							if (uHP[hpDonorUID]>0) {
																								uHP[hpDonorUID] = (byte) (uHP[hpDonorUID]-1);
																								uNote[hpDonorUID] = "-1 HP support";
																								uHP[okToGo] = (byte) (uHP[okToGo]+1);
																								uNote[okToGo] = "+1 HP support";
																								aNote = uName[okToGo]+" received 1 HP from "+uName[hpDonorUID]; 
																								T = killUnit(RES_SEL_ID,0,false);
																							} else aNote = "The closest unit has no HPs to share!";
																						} else aNote = "Could not find the same type of unit nearby enough!";
																					} else aNote = "Unit already has maximum HPs!";
																				}
																			}
																			break;
																		case 922: 
																			if (!eMap[downX][downY]&&skipEmpCheck !=1) aNote = "Cannot build on enemy area"; else {
																				if (uType[okToGo]==CONF||uType[okToGo]==CONF_CAV||uType[okToGo]==MILITIA) {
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
																				if (uType[RES_SEL_ID]==LOCOMOTIVE) aNote = "Train can be only placed on railroads";
																				else if (uType[RES_SEL_ID]==SHIP) aNote = "Riverboat must be placed on river"; 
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
														resPickSlot = -1;

														for (int i=0;i<8;i++) {
															if (event.getY()>tHEXX_Y*i&&event.getY()<tHEXX_Y*(i+1)) {
																resPickSlot = 7-i;
															}
														}

														if (resPickSlot>-1) {
															RES_SEL_ID = NuD3[resPickSlot]; 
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
													if (zUID>-1&&tX >= (tHEXX_X*1)&&tX<tHEXX_X*2&&tY>buttonBarY&&skipFP==0) {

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

													if (zUID>-1&&tX >= (tHEXX_X*0)&&tX<tHEXX_X*1&&tY>buttonBarY&&skipFP==0) {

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

													if (zUID>-1&&tX >= (tHEXX_X*3)&&tX<tHEXX_X*4&&tY>buttonBarY&&skipFP==0) {

														if (uButtonRole3 == 2) { 
															uNote[zUID] = "No cargo"; aNote = "No cargo"; 

															if (uAch[zUID] ==-1) {

																// Toggles cargo: the previous cargo id is
																// remembered, so the next pick can use it.
																uAch[zUID] = (short) getTransportableUnitAt(uX[zUID],uY[zUID],prevCargoUID);

																if (uAch[zUID] !=-1) { 
																	uNote[zUID] = uName[uAch[zUID]]; aNote = "Cargo: "+uName[uAch[zUID]]; 
																}

															} else { 
																prevCargoUID = uAch[zUID]; uAch[zUID] = -1; 
															}


															skipFP = 1;
														}

														if (uButtonRole3 == 9&&uType[zUID]==AMMO) {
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

													if (zUID>-1&&tX >= (tHEXX_X*2)&&tX<tHEXX_X*3&&tY>buttonBarY&&skipFP==0) {

														T = showUnitTypeInfo(zUID); 
														skipFP = 1;
													}

													if (RES_SEL_ID<0) {

														if (zUID<0) {
															if (tX >= (tHEXX_X*0)&&tX<tHEXX_X*1&&tY>buttonBarY&&skipFP==0)  {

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

															if (tX >= (tHEXX_X*1)&&tX<tHEXX_X*2&&tY>buttonBarY&&skipFP==0) {
																if (resMenu==1) { resMenu = 2; skipFP = 1; }
															}

															if (tX >= (tHEXX_X*2)&&tX<tHEXX_X*3&&tY>buttonBarY&&skipFP==0) {
																GoldMenu=1; 
																skipFP = 1; 
															}
															if (tX >= (tHEXX_X*3)&&tX<tHEXX_X*4&&tY>buttonBarY&&skipFP==0) {
																mainMenu=1;
																skipFP = 1; 
															} 

															if (skipFP==0) {

																// With no unit selected, tapping a hex that holds
																// own units selects one. The check compares the
																// press hex with the release hex.
																if (tY<buttonBarY&&(upXX!=downX||upYY!=downY)) {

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
	}//Panel
	

//Game

}
