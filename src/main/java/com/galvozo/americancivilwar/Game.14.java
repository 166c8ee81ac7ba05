package com.galvozo.americancivilwar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Game extends Activity {

	private boolean PRETURN_IN_PR = false;
	private boolean INIT_GAME_IN_PR = false;

	private boolean T;

	private boolean isFullScreenMap;

	private int fMapX;
	private int fMapY;

	private int zUID;

	private int[] UT_eReact;
	private byte[] UT_PID;

	private byte[] uType;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] UT_MP;

	private boolean[][] sMap;

	private int aiSelUID;
	private int KLKL;
	private int aiMovePhase;

	private int aiMoveSecCounter;
	private int aiUnitWasVisForceInv;
	private int prevAiMUID;
	private int prevAiMO;

	private int bDrawDefUID;
	private int bDrawAttUID;

	
	
	class Panel extends View implements View.OnKeyListener, View.OnTouchListener  {

		private int gUID7;
		private int nUnAtX;
		private int nUnAtY;

		private int skipEmpCheck;
		private int LLL52;
		private int atUC2;
		private int skipFP;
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
		private int RI4;

		private Paint PP;
		private boolean[][] ammoMap;
		private boolean[][] goldMap;
		private byte[] resCount;
		private boolean[] resDrawn;
		private int Lo1;
		private int Lo2;
		private Rect RE;
		private RectF REF;
		private Rect iBounds;

		private int fUID45;
		private int fUID83;
		private int minDist83;
		private int nowDist83;

		private String VPS;
		private String i2SS;
		private String iSS1;
		private String iSS2;
		private String RNN73;
		private String strNO;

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

					// Phase 0 resumes the scan just past KLKL, the last unit that is finished, and
					// takes only the first matching unit: player 2, on the 40x30 map, eReact below
					// 3, with move points, and IsEMapSetEnemy true.
					for (int uid = KLKL + 1; uid < 350; uid++) {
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
								KLKL = aiSelUID;
								aiMoveSecCounter = 0;
							} else {
								// Resuming at aiSelUID - 1 makes the next phase-0 scan pick this
								// same unit again.
								KLKL = (aiSelUID - 1);
								prevAiMUID = aiSelUID;
								prevAiMO = uMP[aiSelUID];
							}
						} else {
							KLKL = aiSelUID;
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
					KLKL = -1;
					aiMovePhase = 0;

					for (int uid = KLKL + 1; uid < 350; uid++) {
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
			i2SS = "";
			iSS1 = "";
			iSS2 = "";
			RNN73 = "";
			strNO = "";

			gUID7 = -1;;
			nUnAtX = -1;
			nUnAtY = -1;

			skipEmpCheck = 0;
			LLL52 = 0;
			atUC2 = 0;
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
			RI4 = 0;

			Lo1 = 0;
			Lo2 = 0;

			fUID45 = -1;
			fUID83 = -1;
			// 9999 is a start value that any real distance will be below.
			minDist83 = 9999;
			nowDist83 = 0;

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

	}//Panel
	
}//Game
