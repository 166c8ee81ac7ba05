package com.galvozo.americancivilwar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Game extends Activity {
    private int gmUID;
    private int gBattleUID;
    private boolean needSaving;
    private int gToX;
    private int gToY;
    private String gPreSTR;
    private String gMoveReason;
    private int gIsEscape;
    private int gIsTransMove;
    private byte[] UT_PID;
    private boolean[][] eMap;
    private boolean[][] sMap;
    private int wwi;
    private int hhe;
    private int yesDialogType;
    private int yesDialogReturn;
    private int tHEXX_X;
    private int tHEXX_Y;
    private String aNote;
    private boolean T;
    private int RES_SEL_ID;
    private boolean isFullScreenMap;
    private boolean statMenuAvail;
    private int ToMapX;
    private int ToMapY;
    private int fMapX;
    private int fMapY;
    private int tapX;
    private int tapY;
    private int okUIDCC;
    private int mainMenu;
    private int drawStat;
    private int resMenu;
    private boolean skipAutoUnSelect;
    private boolean skipRiverYesNo;
    private boolean skipUpTouch;
    private int prevMapX;
    private int prevMapY;
    private int prevHEXX;
    private boolean PRETURN_IN_PR;
    private int StormDist;
    private int WeaX1;
    private int WeaY1;
    private int WeaSize1;
    private int WeaX2;
    private int WeaY2;
    private int WeaSize2;
    private int loopResFrom;
    private int gGold;
    private int ScienceIntel;
    private int ScienceShip;
    private int ScienceLoco;
    private int ScienceBDMech;
    private int ScienceBDMed;
    private int ScienceBDComm;
    private int ScienceInfMP;
    private int ScienceFatigue;
    private int ScienceAmmoMP;
    private long downTimer;
    private long prevTimer;
    private short[][] lMap;
    private boolean[][] railMap;
    private boolean[][] newMap;
    private byte[][] uMap;
    private short[][] kMap;
    private int zUID;
    private byte[] uX;
    private byte[] uY;
    private byte[] uMP;
    private byte[] uType;

    class Panel extends View implements View.OnKeyListener,View.OnTouchListener {
        private String longestMenuTitle = "012345678901234567890123456789";
        private String longSUB = "Beginning of this turn vs beginning of previous turn";
        private int zCC37;
        private boolean FirePressed(int x, int y) {
            zCC37 = 0;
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
                                zCC37 = removeThousands(kMap[x][y]);
                                if (zCC37 > 0) {
                                    aNote = zCC37 + " battle+"+getSS(zCC37)+"+ " + getHasHave(zCC37) + " taken place here";
                                }
                                if (kMap[x][y] > 999) {
                                    aNote = (kMap[x][y] / 1000) + " unit+"+(getSS(kMap[x][y] / 1000))+"+ " + getHasHave(kMap[x][y] / 1000) + " scattered here";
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
        private int rRR69;
        private int countRail(int tx, int ty) {
            // count railroads around
            rRR69 = 0;
            // This scans the 3 by 3 box around the tile, including the tile itself. The distance
            // test then drops box corners that are not hex neighbours, so a railroad on the tile
            // itself also counts.
            for (int cy = ty - 1; cy < (1 + ty + 1); cy++) {
                for (int cx = tx - 1; cx < (1 + tx + 1); cx++) {
                    if (cx > -1 && cy > -1 && cx < 40 && cy < 30) {
                        if (railMap[cx][cy]) {
                            if (DistanceTo(cx, cy, tx, ty) <= 1) {
                                rRR69+=1;
                            }
                        }
                    }
                }
            }
            return rRR69;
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
                    switch (getR(8 + ch)) {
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
        private int xPl3;
        private int iXX;
        private int iYY;
        private int pHEXX;
        private int HX2;
        private int HX10;
        private int HX25;
        private int HX50;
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
                                xPl3 = HX2;
                            } else {
                                xPl3 = 0;
                            }
                            if (eMap[ay][ax] && lMap[ay][ax] > 0) {
                                iXX = ((ay - fMapX + ToMapX) * pHEXX) + xPl3;
                                iYY = ((ax - fMapY + ToMapY) * (pHEXX));
                                // Hexes are skipped when even their border strokes would fall off
                                // screen; the HX2 margin keeps edge lines visible.
                                if ((iXX - HX2) < wwi && (iXX + pHEXX + HX2) > 0) {
                                    if ((iYY - HX2) < hhe && (iYY + pHEXX + HX2) > 0) {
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

        private Runnable handlerTaskAutoSelect;

        private Paint PP;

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
        private Rect RE;
        /**
         * The button row is counted from the bottom of the screen: menuBase 0 is the lowest band,
         * tHEXX_Y pixels tall. Text is greyed when gold is below buttonPrice.
         */
        private boolean drawFullButton(Canvas canvas, int menuBase, int buttonPrice, String menuTxt, String menuSub1, String menuSub2) {
            RE.set(0, hhe - tHEXX_Y * (menuBase+1), wwi, hhe - tHEXX_Y * (menuBase));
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
            canvas.drawText(menuTxt.toUpperCase(), tHEXX_X/8,hhe - tHEXX_Y * (menuBase)-(tHEXX_Y/2)-tHEXX_Y/12, PP);
            PP.setAntiAlias(false);
            PP.setTextSize(fitTextInto(longSUB,(tHEXX_X * 4) - (tHEXX_X / 8), (tHEXX_Y / 4)));
            PP.setColor(Color.argb(255, 192, 192, 192));
            if (gGold < buttonPrice) {
                PP.setColor(Color.argb(255, 96, 96, 96));
            }
            PP.setAntiAlias(true);
            canvas.drawText(menuSub1, tHEXX_X/8, hhe - tHEXX_Y * (menuBase)-(tHEXX_Y/4)-tHEXX_Y/14, PP);
            canvas.drawText(menuSub2, tHEXX_X/8, hhe - tHEXX_Y * (menuBase)-tHEXX_Y/10, PP);
            PP.setAntiAlias(false);
            return true;
        }
    }
}
