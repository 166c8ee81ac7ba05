package com.galvozo.americancivilwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Vibrator;
import java.util.Random;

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

	private String IR = "INTELLIGENCE REPORT: ";

	private final int MAX_CITIES = 60;

	private int lostCC26;

	private final int MAX_UNITS = 350;

	private final int MAX_EMPIRES = 3;
	private final int MAX_NUD = 10;
	private final int MAX_UT = 70;

	private int areaBal1;

	private final int EMP_CONF = 1;
	private final int EMP_UNION = 2;

	private int eAreaPercent62 = 0;
	private int iLas62 = 0;

	private int eSlavesTC = 0;
	private int eFoodRiotTC = 0;
	private int eInvasionTC = 0;

	private final int MMX = 40; // map size
	private final int MMY = 30; // map size

	private int DistNow19 = 999;
	private int DistLow19 = 999;
	private int fUID19 = -1;
	private int lowestSelPriority19 = 999;

	private int kkVal;

	private int atUID;
	private int DistNow18 = 999;
	private int DistLow18 = 999;
	private int fCID18 = -1;
	private int eGo18 = 0;

	private final int STAT_VP = 0;
	private final int STAT_AREA = 1;
	private final int STAT_ARMY_STR = 2;
	private final int STAT_BATTLE_C = 3;
	private final int STAT_AMMO_C = 4;
	private final int MAX_STATS = 200;
	private final int MAX_STATS_META = 5;
	private byte gStats[][] = new byte[MAX_STATS_META][MAX_STATS];

	private boolean LOADING_IN_PR = false;

	private final int DIST_REST = 2;
	private final int MAX_AMMO_SUPPLY_RANGE = 3;
	private final int MAX_AMMO = 4;

	private Bitmap MyGr[] = new Bitmap[40 + 1];

	private boolean PRETURN_IN_PR = false;

	private boolean needSaving = false;
	private boolean BattleVIC = false;
	private boolean skipUpTouch = false;

	private boolean forceInv = false;
	private boolean skipInv = false;

	private boolean INIT_GAME_IN_PR = false;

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

	private int yLine2;

	private String bResSTR = "VICTORY!";
	private String aNote = "";
	private String msgBAT = "";
	private String SSS25 = "";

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

	private int bDrawAttUID = -1;
	private int bDrawDefUID = -1;

	private int maxUIDPER = 0;

	private int GameOver = 0;
	private int fMapX = 4;
	private int fMapY = 13;
	private int ToMapX = 5;
	private int ToMapY = 5;

	private int drawStat = 0;

	private int gameDrawCC = 0;

	private int tICON_BG = 0;

	private int tICON_SET;
	private int tICON_CITY;

	private int tapX = -1;
	private int tapY = -1;

	private String hlCID = "-";

	private String hlSCATTER = "-";
	private String hlRES = "-";
	private String hlPREVIOUS = "-";

	private String hlENC = "-";

	private String hlREST = "-";

	private String hlREI = "-";

	private String hlBAD = "-";

	private String hlSKILL = "-";

	private int TurnYY = 1861; // Jul 1 1861
	private int TurnMM = 7;
	private int TurnDD = 1;
	private int TurnCount = 1;

	private int uButtonRole3 = 0;

	private int hlAREA = 0;
	private int hlVP = 0;

	private int turnDrawCC = 0;

	private int skillCounter = 0;

	private int hhe = -1;
	private int prevHEXX = 144;

	private int zUID = -1;
	private int zUID2 = -1;

	private int doRange29 = 1;

	private int resMenu = 0;
	private int showResUpperY = 0;
	private int RES_SEL_ID = -1;

	private int GoldMenu = 0;
	private int goldCID = -1;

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

	private int prevCargoWas1 = -1;

	private int cRR16 = 0;
	private int MaxRR16 = 0;

	private boolean CityorigHuman[] = new boolean[MAX_CITIES];

	private int mainMenu = 0;
	private int loopResFrom = 0;
	private int okUIDCC = 0;

	private Random RandomUtil = new Random(System.currentTimeMillis());
	private Filec FIL = new Filec();

	private File_username fUSERNAME = new File_username();

	private int StormDist = 3;

	private int WeaX1 = 13;
	private int WeaY1 = 15;

	private int WeaX2 = 26;
	private int WeaY2 = 15;

	private int WeaSize1 = 0;
	private int WeaSize2 = 0;

	private int WeaDirX1 = 0;
	private int WeaDirY1 = 0;

	private int WeaDirX2 = 0;
	private int WeaDirY2 = 0;

	private int LoadingGameYes = 0;

	private int tICON_Old = -1;

	private int tICON_SKULL = -1;

	private int REV25 = -1;
	private int walkPower83 = 1;

	private int iDist73;

	private int[] NuD1 = new int[MAX_NUD];
	private int[] NuD2 = new int[MAX_NUD];
	private int[] NuD3 = new int[MAX_NUD];

	private String E_NAME[] = new String[MAX_EMPIRES];
	private byte UT_PID[] = new byte[MAX_UT];
	private byte UT_STR[] = new byte[MAX_UT];
	private byte UT_ICON[] = new byte[MAX_UT];
	private String UT_NAME[] = new String[MAX_UT];

	private byte CityX[] = new byte[MAX_CITIES];
	private byte CityY[] = new byte[MAX_CITIES];
	private byte CityPID[] = new byte[MAX_CITIES];
	private byte CitySize[] = new byte[MAX_CITIES];
	private String CityName[] = new String[MAX_CITIES];
	private byte CitySupply[] = new byte[MAX_CITIES];
	private byte CityCC[] = new byte[MAX_CITIES];

	private byte uX[] = new byte[MAX_UNITS];
	private byte uY[] = new byte[MAX_UNITS];
	private byte uMP[] = new byte[MAX_UNITS];
	private byte uEnc[] = new byte[MAX_UNITS];
	private byte uHP[] = new byte[MAX_UNITS];
	private byte uType[] = new byte[MAX_UNITS];
	private byte uMyCID[] = new byte[MAX_UNITS];
	private short uBat[] = new short[MAX_UNITS];
	private short uHealed[] = new short[MAX_UNITS];

	private int gmUID;
	private int gToX;
	private int gToY;
	private String gMoveReason = "";

	private int gIsEscape;
	private int gIsTransMove;

	private String gPreSTR = "";

	private short fromMap[][] = new short[MMX][MMY];

	private short rMap[][] = new short[MMX][MMY];
	private short lMap[][] = new short[MMX][MMY];

	private short tMap[][] = new short[MMX][MMY];

	private short kMap[][] = new short[MMX][MMY];

	private byte uMap[][] = new byte[MMX][MMY];

	private byte tempMap[][] = new byte[MMX][MMY];

	private byte Map9[][] = new byte[MMX][MMY];

	private boolean eMap[][] = new boolean[MMX][MMY];
	private boolean sMap[][] = new boolean[MMX][MMY];

	private boolean railMap[][] = new boolean[MMX][MMY];

	private boolean newMap[][] = new boolean[MMX][MMY];

	private boolean xxMap[][] = new boolean[MMX][MMY];

	private String uName[] = new String[MAX_UNITS];
	private String uNote[] = new String[MAX_UNITS];
	private byte IsKnown[] = new byte[MAX_UNITS];
	private byte uFat[] = new byte[MAX_UNITS];
	private short uWithUnit[] = new short[MAX_UNITS];
	private short uExpr[] = new short[MAX_UNITS];

	private short uAch[] = new short[MAX_UNITS];
	private boolean uSkillCC[] = new boolean[MAX_UNITS];

	private String gSETTINGS = " can be disabled from settings.";

	private String UT_Abbr[] = new String[MAX_UT];
	private String UT_Guide[] = new String[MAX_UT];
	private String UT_INFO[] = new String[MAX_UT];

	private byte UT_HP[] = new byte[MAX_UT];
	private byte UT_MP[] = new byte[MAX_UT];
	private int UT_UTC[] = new int[MAX_UT];
	private int UT_KilledC[] = new int[MAX_UT];
	private int UT_SiegedC[] = new int[MAX_UT];

	private int UT_eReact[] = new int[MAX_UT];

	private int UT_VAL1[] = new int[MAX_UT];
	private int UT_VAL2[] = new int[MAX_UT];
	private int UT_VAL3[] = new int[MAX_UT];

	private byte UT_NotifyInWarStatus[] = new byte[MAX_UT];

	private int UT_eMapRollsOver[] = new int[MAX_UT];
	private int UT_CanBeCarried[] = new int[MAX_UT];

	private int KLKL = -1;

	private int aiSelUID = -1;
	private int aiMovePhase = 0;

	private int aiUnitWasVisForceInv = 0;

	private int yesDialogType;
	private int yesDialogReturn;

	private int mCost1;
	private int mCost2;
	private int mCost3;

	private int aiMoveSecCounter = 0;

	private int prevAiMUID = -1;
	private int prevAiMO = 0;

	private int uuLevels;

	private int prevMapX;
	private int prevMapY;

	private int CC39487;
	private int CCaT62;
	private int N35;
	private boolean T;
	private int aCC58;
	private int c99;
	private int eHeCC;
	private int euCC45;
	private int fUID93;
	private int gBattleUID;
	private int iKK47;
	private int lCC37;
	private int mRa18;
	private int sCC4;
	private int selNroAt;
	private int uCC51;
	private int uCC64;
	private int unitsAtCC;
	private int wwi;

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
		int bestScore = getR(3) + 5;
		// riverPenalty is never reset inside the loop, so once one adjacent river crossing is
		// seen, every later candidate in this scan also loses 10 percent.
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
						if (tMap[x][y] > 7 || tMap[x][y] > getR(7) + 7
								|| unitsThere < 1 && tMap[x][y] > getR(3) + 1) {
							int dist = DistanceTo(x, y, uX[unitId], uY[unitId]);
							// The square scan box holds hexes whose DistanceTo is greater than
							// range; these are dropped here.
							if (dist < range + 1) {
								int targetBalance = getBalanceArea(x, y, 1);
								if (dist == 1 && isRiver(x, y, uX[unitId], uY[unitId])) {
									riverPenalty = 1;
								}
								// Enemy pressure is squared below, so it grows fast. When lMap is
								// above 99 it drops by 10 to 19 and can go negative, but squaring
								// still counts it against the score.
								int enemyPressure = CountEMapSetEnemy(x, y, 2, 1) / 16;
								if (lMap[x][y] > 99) {
									enemyPressure = enemyPressure - 10 - getR(10);
								}
								// Example: tMap 12, two units there, pressure 1, balance gain 3
								// gives 12 - 4 - 1 + 3 = 10; with the river penalty 10*90/100 = 9.
								int score = tMap[x][y] - unitsThere * unitsThere - enemyPressure * enemyPressure
										+ (targetBalance - ownBalance);
								if (riverPenalty > 0) {
									score = score * 90 / 100;
								}
								// A score of at least bestScore always wins, so the later hex in
								// the scan order replaces earlier ties; the random tie-break
								// clause never changes the outcome.
								if (score >= bestScore || score == bestScore && getR(2) == 0) {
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

}
