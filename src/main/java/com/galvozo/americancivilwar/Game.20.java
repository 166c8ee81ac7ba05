package com.galvozo.americancivilwar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

public class Game extends Activity {
    private boolean T;
    private Bitmap[] MyGr;
    private byte[] uX, uY, uHP, uType, uMP, uFat;
    private byte[] UT_HP, UT_MP;
    private byte[] CitySize, CitySupply;
    private byte[][] uMap, Map9;
    private short[] uBat, uHealed;
    private short[][] kMap, lMap, rMap, fromMap;
    private String[] uName, UT_NAME, UT_Guide, CityName;
    private int[] UT_eReact;
    private boolean[][] eMap, newMap, sMap, railMap;
    private int gGold, mainMenu, GoldMenu, okUIDCC;
    private int zUID, RES_SEL_ID;
    private int resMenu, showResUpperY;
    private int tapX, tapY;
    private int drawStat, TurnCount, LoadingGameYes;
    private int gameDrawCC, turnDrawCC;
    private int ToMapX, ToMapY;
    private int fMapX, fMapY;
    private int wwi, hhe, tHEXX_X, tHEXX_Y, yLine2;
    private int uButtonRole3;
    private int WeaSize1, WeaSize2, WeaX1, WeaY1, WeaX2, WeaY2, StormDist;
    private int bDrawAttUID, bDrawDefUID;
    private String aNote;
    private boolean INIT_GAME_IN_PR, isFullScreenMap, PRETURN_IN_PR, statMenuAvail, askForDiffLevel, modeCheckDone;

    class Panel extends View implements View.OnKeyListener, View.OnTouchListener {
        private int HX10;
        private int HX12;
        private int HX14;
        private int HX2;
        private int HX25;
        private int HX3;
        private int HX32;
        private int HX4;
        private int HX50;
        private int HX6;
        private int HX8;
        private int UMU97;
        private int fBig;
        private int fLow;
        private int grId;
        private int iArr;
        private int iXX;
        private int iXX2;
        private int iYY;
        private int iYY2;
        private int pTTT;
        private int sWMP;
        private int xFontSize;
        private int xPl;
        private Paint PP;
        private Rect RE;
        private Rect iBounds;
        private String VPS;
        private int SkipRest;
        private int pHEXX;
        private int iCC;
        private int dYY_FIX;
        private int dufX;
        private int dufY;
        private int duHEXX;
        private int RI4;
        private int Lo1;
        private int Lo2;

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

        wwi = getWidth();
        hhe = getHeight();
        // The screen is split into eight rows and four columns for the bottom bar and menu
        // buttons. On a 1280 by 720 view, tHEXX_Y is 90 and tHEXX_X is 320.
        tHEXX_Y = hhe / 8;
        tHEXX_X = wwi / 4;

        // Those are the buttons from bottom of the map (resource / unit menu):
        yLine2 = hhe - tHEXX_Y / 2 - tHEXX_Y / 4;

        // To calculate how far from the current focus can we
        // draw the hexagons. Both up/down and left/right.
        ToMapX = (int)Math.floor((wwi - pHEXX) / pHEXX / 2);
        // The integer division runs before Math.floor, so the floor has no effect. Example: width
        // 1280 and hex 144 give (1136 / 144) / 2 = 7 / 2 = 3 hexes on each side of the focus.
        ToMapY = (int)Math.floor((hhe - pHEXX) / pHEXX / 2);

        // This runs before any drawing, so the focus it sets at end of turn is already used by
        // this frame.
        T = dealWithPotentialEndTurnFocusChange();

        // Game mode 1 coming from an older saved game: reprocess once.
        if (Core.gameMode == 1 && !modeCheckDone) {
            // The flag is set before the count, so the reprocess is attempted at most once per
            // Game instance, even when no type 6 unit is found.
            modeCheckDone = true;
            if (countUT(-1, 6) > 0) {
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
            canvas.drawRect(0, 0, wwi, hhe, PP);
        } else if (MyGr[0] != null) {
            // The tile loops add one extra tile each way so a partial 88 px tile still covers the
            // right and bottom edges. Example: a width of 1000 gives 1000 / 88 + 1 = 12 tiles,
            // which is 1056 px.
            for (int yy = 0; yy < hhe / 88 + 1; yy++) {
                for (int xx = 0; xx < wwi / 88 + 1; xx++) {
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
                    if (iXX - HX2 < wwi && iXX + pHEXX > 0 && iYY - HX2 < hhe && iYY + pHEXX + HX2 > 0) {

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
                            // Map9. Example: m = 0 or 1 gives 128, m = 2 gives 126, m = 3 gives
                            // 116, and m = -1 gives 132. Hexes with sMap set get 45% of that
                            // value, so 128 becomes 57.
                            if (!sMap[xx][yy]) PP.setAlpha(FB(128 - Map9[xx][yy] * (Map9[xx][yy] - 1) * (Map9[xx][yy] - 1), 0, 164));
                            if (sMap[xx][yy])  PP.setAlpha(FB(128 - Map9[xx][yy] * (Map9[xx][yy] - 1) * (Map9[xx][yy] - 1), 0, 164) * 45 / 100);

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
                                PP.setColor(Color.argb(FB(pTTT * 15 + 100, 0, 255), 0, 0, 0));
                                // The mark size grows from a third of xFontSize up to the full
                                // xFontSize. It is never allowed under 6 px, so marks stay
                                // readable on small hexes.
                                grId = FB(xFontSize / 3 + pTTT * xFontSize * 3 / 2 / 9, xFontSize / 3, xFontSize);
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
                        if (sMap[xx][yy] && eMap[xx][yy] && Map9[xx][yy] < -2) {
                            PP.setAlpha(FB((Map9[xx][yy] - 1) * Map9[xx][yy], 1, 64));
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
                if (iXX - HX2 < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX + HX2 > 0) {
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
                            if (iXX < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX > 0) {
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
                if (iXX - (HX2 * 2) < wwi && iXX + pHEXX + (HX2 * 2) > 0 && iYY - (HX2 * 2) < hhe && iYY + pHEXX + (HX2 * 2) > 0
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
            for (int yy = 0; yy < hhe / 408 + 1; yy++) {
                for (int xx = 0; xx < wwi / 408 + 1; xx++) {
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

                        if (iXX < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX > 0) {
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
        RI4 = 0;
        Lo1 = 0;
        Lo2 = 0;
        for (int xx = fMapX - ToMapX - 3; xx < fMapX + ToMapX + 4; xx++) {
            for (int yy = fMapY - ToMapY - 3; yy < fMapY + ToMapY + 4; yy++) {
                if (xx > -1 && yy > -1 && xx < 40 && yy < 30) {

                    if ((yy % 2) == 1) { xPl = HX2; } else xPl = 0;

                    // Lower three digits hold one river, thousands another.
                    Lo1 = removeThousands(rMap[xx][yy]);
                    Lo2 = rMap[xx][yy] / 1000;

                    // && binds tighter than ||, so this means (low code is 1) or (high code is 1).
                    if (rMap[xx][yy] > 0 && Lo1 == 1 || rMap[xx][yy] > 999 && Lo2 == 1) {

                        iXX = (xx - fMapX + ToMapX) * pHEXX + xPl;
                        iYY = (yy - fMapY + ToMapY) * pHEXX;

                        // River on the left.
                        if (xx > 0) {

                            // RI4 keeps its value from the last neighbour checked. It is only
                            // overwritten when the matching code condition holds, so a stale value
                            // can carry over between directions and hexes.
                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[xx-1][yy]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[xx-1][yy] / 1000;

                            if (RI4 > 1) {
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

                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[xx+1][yy]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[xx+1][yy] / 1000;

                            if (RI4 > 1) {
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
                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[GetULX(xx, yy)][yy-1]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[GetULX(xx, yy)][yy-1] / 1000;

                            if (RI4 > 1) {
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

                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[GetURX(xx, yy)][yy-1]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[GetURX(xx, yy)][yy-1] / 1000;

                            if (RI4 > 1) {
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

                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[GetLRX(xx, yy)][yy+1]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[GetLRX(xx, yy)][yy+1] / 1000;

                            if (RI4 > 1) {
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

                            if (rMap[xx][yy] > 0 && Lo1 == 1) RI4 = removeThousands(rMap[GetLLX(xx, yy)][yy+1]);
                            if (rMap[xx][yy] > 999 && Lo2 == 1) RI4 = rMap[GetLLX(xx, yy)][yy+1] / 1000;

                            if (RI4 > 1) {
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

                if (iXX < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX > 0) {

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
                    case 1: PP.setAlpha(FB(Core.SET.arrows * fBig * 2 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
                    case 2: PP.setAlpha(FB(Core.SET.arrows * fBig * 5 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
                    case 3: PP.setAlpha(FB(Core.SET.arrows * fBig * 8 + 12, 0, 255)); canvas.drawBitmap(MyGr[fLow + 31], null, RE, PP); break;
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
                        if (iXX < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX + HX4 > 0) {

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
                        if (iXX < wwi && iXX + pHEXX > 0 && iYY < hhe && iYY + pHEXX + HX4 > 0) {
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

                        if ((iXX - HX2 * 2) < wwi && iXX + pHEXX + (HX2 * 2) > 0 && iYY - HX2 * 2 < hhe && iYY + pHEXX + (HX2 * 2) > 0) {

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

                                    if (iXX + xPl < wwi && iXX + xPl + pHEXX > 0 && iYY < hhe && iYY + pHEXX > 0) {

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
                if (uType[i] == 6) {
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
        UMU97 = CountUnmovedUnits();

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
                    else if (resMenu < 2 && mainMenu < 1 && !isFullScreenMap) VPS = "VP:" + CountVP(1) + "/" + CountVP(-1) + "   Turn:" + Integer.toString(TurnCount) + "   " + GetDate() + "   UMU:" + UMU97 + "   Gold:" + gGold;
                }

                if (zUID > -1) {
                    // Only when unit selected.
                    if (UT_eReact[uType[zUID]] < 3) {
                        VPS  = uName[zUID]
                               + "  HP:" + uHP[zUID] + "/" + UT_HP[uType[zUID]]
                               + "  MP:" + uMP[zUID] + "/" + UT_MP[uType[zUID]]
                               + "  Ba:" + removeThousands(uBat[zUID])
                               + "  Fa:" + FB(uFat[zUID], 0, 100) + "%"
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
                PP.setTextSize(fitTextInto(VPS, wwi * 95 / 100, ((tHEXX_Y / 4) - (tHEXX_Y / 10))));
                PP.setStyle(Paint.Style.FILL);
                RE.set(0, hhe - (tHEXX_Y / 4), wwi, hhe);
                canvas.drawRect(RE, PP);
                // Border:
                PP.setColor(Color.argb(0xFF, 56, 56, 56));
                PP.setStyle(Paint.Style.STROKE);
                canvas.drawRect(RE, PP);
                // Text:
                PP.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                PP.setStyle(Paint.Style.FILL);
                PP.setAntiAlias(true);
                canvas.drawText(VPS, 4, hhe - (tHEXX_Y / 16), PP);
                PP.setAntiAlias(false);
            } // . Draw unit stats etc.


            if (aNote.length() > 0 && !isFullScreenMap) {

                VPS = aNote.replace("..", ".");
                PP.setColor(Color.argb(0xFF, 0, 0, 0));
                // Let's fit the text:
                PP.setTextSize(fitTextInto(VPS, wwi * 95 / 100, ((tHEXX_Y / 4) - (tHEXX_Y / 10))));

                PP.setStyle(Paint.Style.FILL);
                // The note bar sits above the bottom menu, or right above the status line during
                // the pre-turn when no menu is drawn.
                if (!PRETURN_IN_PR) RE.set(0, hhe - (tHEXX_Y / 4) - (tHEXX_Y / 2) - (tHEXX_Y / 4), wwi, hhe - (tHEXX_Y / 4) - (tHEXX_Y / 2));
                if (PRETURN_IN_PR)  RE.set(0, hhe - (tHEXX_Y / 4) - (tHEXX_Y / 4), wwi, hhe - (tHEXX_Y / 4));
                canvas.drawRect(RE, PP);

                // Border:
                PP.setColor(Color.argb(0xFF, 128, 128, 128));
                PP.setStyle(Paint.Style.STROKE);
                if (!PRETURN_IN_PR) canvas.drawLine(0, hhe - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/4), wwi, hhe - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/4), PP);
                if (PRETURN_IN_PR)  canvas.drawLine(0, hhe - (tHEXX_Y/4) - (tHEXX_Y/4), wwi, hhe - (tHEXX_Y/4) - (tHEXX_Y/4), PP);
                // Text:
                PP.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                PP.setStyle(Paint.Style.FILL);
                PP.setAntiAlias(true);
                if (!PRETURN_IN_PR) canvas.drawText(VPS, 4, hhe - (tHEXX_Y/4) - (tHEXX_Y/2) - (tHEXX_Y/16), PP);
                if (PRETURN_IN_PR)  canvas.drawText(VPS, 4, hhe - (tHEXX_Y/4) - (tHEXX_Y/16), PP);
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
                        RE.set(tHEXX_X * i, yLine2, tHEXX_X * (i+1), yLine2 + (tHEXX_Y / 2));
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

                        T = drawMenuText(canvas, 0, "N", "next unit", UMU97);
                        T = drawMenuText(canvas, 1, "R", "resources", resMenu);
                        T = drawMenuText(canvas, 2, "G", "gold", gGold);
                        T = drawMenuText(canvas, 3, "M", "main menu", 1);

                    } else {

                        uButtonRole3 = 0;

                        T = drawMenuText(canvas, 0, "N", "next unit", UMU97);
                        T = drawMenuText(canvas, 1, "D", "mark done", uMP[zUID]);

                        // The button role records which action slot 3 offers for the selected
                        // type: 2 for load/unload, 9 for ammo, and 1 for relieve.
                        if (uType[zUID] == 0 || uType[zUID] == 5) {
                            uButtonRole3 = 2;
                            T = drawMenuText(canvas, 3, "L", "load/unload", 1);
                        } else if (uType[zUID] == 6) {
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

    } // . Panel.

}
