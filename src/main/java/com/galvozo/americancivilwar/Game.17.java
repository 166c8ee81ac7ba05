package com.galvozo.americancivilwar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public class Game extends Activity {

	private boolean T;

	private int tHEXX_X;
	private int tHEXX_Y;
	private int wwi;
	private Bitmap[] MyGr;
	private boolean isFullScreenMap;
	private int fMapX;
	private int fMapY;
	private int ToMapX;
	private int ToMapY;
	private int hhe;
	private int zUID;
	private int resMenu;
	private int showResUpperY;
	private int loopResFrom;
	private int okUIDCC;
	private int GoldMenu;
	private int[] NuD3;
	private String[] UT_Guide;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] uHP;
	private byte[] uType;
	private short[] uBat;
	private short[] uHealed;
	private String[] uName;
	private String[] uNote;
	private byte[] uFat;
	private short[] uWithUnit;
	private short[][] lMap;
	private byte[][] uMap;
	private byte[][] Map9;
	private boolean[][] eMap;
	private boolean[][] sMap;

	class Panel extends View implements View.OnKeyListener, View.OnTouchListener {
		private int HX10;
		private int HX2;
		private int HX3;
		private int HX6;
		private int distPX;
		private int iXX;
		private int iYY;
		private int miMaX;
		private int miMaY;
		private int xPl;
		private boolean[][] ammoMap;
		private boolean[][] goldMap;
		private byte[] resCount;
		private boolean[] resDrawn;
		private Paint PP;
		private Rect RE;
		private Rect iBounds;
		private String strNO;
		private Path pa;
		private int pHEXX;
		private int ffHeight;
		private int ffWidth;
		private int dYY_FIX;
		private int dXX_FIX;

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
			canvas.drawText(title, (tHEXX_X*index)+(tHEXX_X-PP.measureText(title))/2, (hhe-(tHEXX_Y*47/100)), PP);
			PP.setAntiAlias(false);
			PP.setColor(Color.argb(255,184,184,184));
			if (enabled < 1) {
				PP.setColor(Color.argb(255,60,60,60));
			}
			PP.setTextSize(fitTextInto("(|resources|)", tHEXX_X*86/100, (tHEXX_Y/2)*1/3));
			PP.setAntiAlias(true);
			canvas.drawText(subtitle, (tHEXX_X*index)+(tHEXX_X-PP.measureText(subtitle))/2, (hhe-(tHEXX_Y/4)-tHEXX_Y/18), PP);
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
					if (uType[unitIndex] == 6 && uX[unitIndex] > -1) {
						ammoMap[uX[unitIndex]][uY[unitIndex]] = true;
					}
					if (uType[unitIndex] == 42 && uX[unitIndex] > -1) {
						goldMap[uX[unitIndex]][uY[unitIndex]] = true;
					}
				}
			}
			// Each cell is miMaX by miMaY pixels, and the minimap is miMaX*40 wide. For example,
			// minimapSize 3 gives 8x7 cells and a 320 px wide map. Screens narrower than 400 px
			// lose one pixel per cell in each direction.
			miMaX = Core.SET.minimapSize+5;
			miMaY = Core.SET.minimapSize+4;
			if (wwi < 400) {
				miMaX--;
			}
			if (wwi < 400) {
				miMaY--;
			}
			distPX=Core.SET.minimapShowUnits;
			PP.setStyle(Paint.Style.FILL);
			RE.set(wwi-(miMaX*40),1,(wwi-1)+HX2,miMaY*30 + 1 + HX3);
			canvas.drawBitmap(MyGr[4], null, RE, PP);
			PP.setColor(Color.argb(255,24,24,96));
			canvas.drawRect(wwi-(miMaX*40), 0, wwi, miMaY*30 + 1 , PP);
			PP.setStrokeWidth(1.0f);
			for (int y = 0; y < 30; y++) {
				for (int x = 0; x < 40; x++) {
					// The colour checks below overwrite each other, so their order sets the
					// priority. Later checks win: lMap 100..199 (translucent green) beats gold,
					// which beats ammo, which beats visible units (white), which beats terrain
					// shade.
					if (lMap[x][y] > 0) {
						if (!eMap[x][y]) {
							PP.setColor(Color.argb(255,48+(Map9[x][y]*4),64+(Map9[x][y]*4),48+(Map9[x][y]*4)));
						}
						if (eMap[x][y]) {
							PP.setColor(Color.argb(255,104+(Map9[x][y]*5),128+(Map9[x][y]*5),104+(Map9[x][y]*5)));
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
						canvas.drawRect( (wwi-(miMaX*40) + (miMaX*x)),(miMaY*y) + 1,(wwi-(miMaX*40) + (miMaX*x) + (miMaX - 1)),(miMaY*y) + (miMaY-1) + 1, PP);
					}
				}
			}
			// frame of the visible map area, clamped to the minimap
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(255,255,255,255));
			canvas.drawRect( FB(wwi-(miMaX*40) + ((fMapX-3)*(miMaX)),wwi-(miMaX*40),wwi-1), FB(((fMapY-4)*miMaY) + 1,1,miMaY*30 + 1 ), FB(wwi-(miMaX*40) + ((fMapX+3)*miMaX) + (miMaX+0),wwi-(miMaX*40),wwi-1), FB(((fMapY+4)*miMaY) + (miMaY+0) + 1,1,miMaY*30 + 1 ), PP);
			canvas.drawRect(wwi-(miMaX*40), 1, wwi-1, miMaY*30 + 1 , PP);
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
						T = drawFullButton(canvas, shown-1, -999, uName[unit], "HP:"+uHP[unit]+"/"+UT_HP[uType[unit]]+"  MP:"+uMP[unit]+"/"+UT_MP[uType[unit]]+"  Ba:"+removeThousands(uBat[unit])+"  Fa:"+FB(uFat[unit],0,100)+"%"+getShortSkillList(unit), "Add resource to this unit.");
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
				PP.setTextSize(FB(Core.SET.setFontSize,8,32));
				// Near the right edge (compared against hhe), the label is pulled back left by two
				// steps minus 20 px.
				if (baseX+30 > hhe) {
					baseX -= lineStep*2;
					baseX += 20;
				}
				strNO = uNote[unitId].toUpperCase().replace("(","").replace(")","");
				PP.getTextBounds(strNO,0,strNO.length(),iBounds);
				// The box is padded to 130% of the text height and 115% of its width.
				ffHeight = ((iBounds.height()*130)/100);
				ffWidth = ((((int)(PP.measureText(strNO)))*115)/100);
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
				canvas.drawText(strNO, baseX+offset+dXX_FIX+(ffWidth/2)-(PP.measureText(strNO)/2), dYY_FIX+baseY+ffHeight-((ffHeight-iBounds.height())/2), PP);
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
								T = drawFullButton(canvas, slot-1, -9, resCount[uType[unit]]+"X   "+getRN(unit), UT_Guide[uType[unit]], getClickGuide(unit)+".");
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
	}
}
