package com.galvozo.americancivilwar;
import android.app.Activity;

public class Game extends Activity {

    private int CC39487;
    private int N35;
    private boolean T;
    private int eHeCC;
    private int mRa18;
    private String SSS25;
    private int afterPRX, afterPRY;
    private int TurnYY, TurnMM, TurnDD;
    private int intelCityTargetUID, intelCityTargetCID;
    private int DistNow19, DistLow19, fUID19, lowestSelPriority19;
    private String hlREST;
    private int DistNow18, DistLow18, fCID18, eGo18;
    private int cRR16, MaxRR16;

    private byte[] CityX, CityY, CityPID, CitySize;
    private String[] CityName;

    private String[] UT_NAME, UT_Abbr, UT_Guide, UT_INFO;
    private byte[] UT_HP, UT_PID, UT_STR, UT_ICON, UT_MP;
    private int[] UT_eReact;
    private int[] UT_VAL1, UT_VAL2, UT_VAL3;
    private byte[] UT_NotifyInWarStatus;
    private int[] UT_eMapRollsOver;
    private int[] UT_CanBeCarried;

    private byte[] uX, uY, uMP, uEnc, uHP, uType, uMyCID;
    private short[] uBat, uHealed;
    private String[] uName, uNote;
    private byte[] uFat;
    private short[] uAch;

    private short[][] lMap, tMap, kMap;
    private boolean[][] eMap;
    private boolean[][] sMap;
    private int[] numbers;
    private String[] letters;

    private boolean C(int UnitTypeID, String uName2,
                      String Abbreviation, int hitPoints, int iPlayer2, int STR2, int eReact2,
                      int VAL1, int VAL2, int VAL3, int walker, int MovepointsType,
                      int NotifyInWarStatus, int eMapRollsOver, int CanBeCarried,
                      String sInfoShort, String sInfoLong) {

        UT_NAME[UnitTypeID] = uName2;
        UT_Abbr[UnitTypeID] = Abbreviation;
        UT_Guide[UnitTypeID] = sInfoShort;
        UT_INFO[UnitTypeID] = sInfoLong;
        UT_HP[UnitTypeID] = (byte) hitPoints;
        UT_PID[UnitTypeID] = (byte) iPlayer2;
        UT_CanBeCarried[UnitTypeID] = CanBeCarried;
        UT_STR[UnitTypeID] = (byte) STR2;
        UT_eReact[UnitTypeID] = eReact2;
        UT_VAL1[UnitTypeID] = VAL1;
        UT_VAL2[UnitTypeID] = VAL2;
        UT_VAL3[UnitTypeID] = VAL3;
        UT_ICON[UnitTypeID] = (byte) walker;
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
        cRR16 = 0;
        MaxRR16 = 0;
        // The square scan is one hex wider than the range on each side. The distance test trims it
        // down to the hex ring.
        for (int jij = TroopY - maxRangeOfDecision - 1; jij < TroopY
                + maxRangeOfDecision + 2; jij++)// Y
            for (int ik = TroopX - maxRangeOfDecision - 1; ik < TroopX
                    + maxRangeOfDecision + 2; ik++)// X
                if (ik > -1 && jij > -1 && ik < 40 && jij < 30
                        && DistanceTo(TroopX, TroopY, ik, jij) < maxRangeOfDecision + 1
                        && lMap[ik][jij] > 0 && (ik != TroopX || jij != TroopY)) {
                    MaxRR16++;
                    if (eMap[ik][jij] != int2boo(PlayerSet))
                        cRR16++;

                }
        // Integer division truncates. Example: 1 of 3 gives 33.
        if (MaxRR16 > 0)
            cRR16 = cRR16 * 100 / MaxRR16;
        else
            cRR16 = 100;
        return cRR16;

    }

    /**
     * Counts the land neighbours (distance 1) whose eMap owner differs from PlayerSet. The result
     * is in the range 0..6.
     */
    private int CountEnemyHexagons(int TroopX, int TroopY, boolean PlayerSet) {
        eHeCC = 0;
        int maxRangeOfDecision = 1;
        for (int jij = TroopY - maxRangeOfDecision - 1; jij < TroopY
                + maxRangeOfDecision + 2; jij++)// Y
            for (int ik = TroopX - maxRangeOfDecision - 1; ik < TroopX
                    + maxRangeOfDecision + 2; ik++)// X
                if (ik > -1 && jij > -1 && ik < 40 && jij < 30
                        && lMap[ik][jij] > 0 && eMap[ik][jij] != PlayerSet
                        && (ik != TroopX || jij != TroopY)
                        && DistanceTo(TroopX, TroopY, ik, jij) < 2)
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
        for (int y111 = 0; y111 < 350; y111++)
            if (uType[y111] > -1) {
                if (UT_STR[uType[y111]] > 0 && UT_eReact[uType[y111]] < 3
                        && UT_MP[uType[y111]] > 0
                        && (UT_PID[uType[y111]] == PlayerFiltr || PlayerFiltr < 0)) {
                    if (Range > 0 && CentreX > -1 && CentreY > -1 && CentreX < 40
                            && CentreY < 30) {
                        if (DistanceTo(uX[y111], uY[y111], CentreX,
                                CentreY) <= Range)
                            SumSTR = SumSTR + uHP[y111]
                                    * UT_STR[uType[y111]];
                    } else
                        SumSTR = SumSTR + uHP[y111] * UT_STR[uType[y111]];
                }
            }
        return SumSTR;
    }

    /**
     * Counts player 1 units still on the map with movement points left and uMyCID below 20. Types
     * 0, 5, 6 and 42 count even though their eReact is 3 or more.
     */
    private int CountUnmovedUnits() {
        CC39487 = 0;
        for (int qe18eq = 0; qe18eq < 350; qe18eq++)
            if (uHP[qe18eq] > -1 && uX[qe18eq] > -1
                    && uY[qe18eq] > -1 && uX[qe18eq] < 40
                    && uY[qe18eq] < 30 && uType[qe18eq] > -1
                    && UT_PID[uType[qe18eq]] == 1
                    && (UT_eReact[uType[qe18eq]] < 3 || uType[qe18eq] == 6
                    || uType[qe18eq] == 0 || uType[qe18eq] == 5 || uType[qe18eq] == 42)
                    && uMP[qe18eq] > 0 && uMyCID[qe18eq] < 20)
                CC39487++;
        return CC39487;
    }

    /**
     * City slot 0 is never counted; cities use IDs 1..59. A PlayerFiltr below 1 totals the sizes
     * of all cities.
     */
    private int CountVP(int PlayerFiltr) {
        int mm18 = 0;
        for (int i18 = 1; i18 < 60; i18++)
            if (CityPID[i18] == PlayerFiltr || PlayerFiltr < 1)
                mm18 = mm18 + CitySize[i18];
        return mm18;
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
        int R5;
        // Each call swaps the endpoints at most once, so that X1 <= X2. The depth counter stops
        // runaway recursion by returning -999 once it passes 10.
        if (RR5 < 11) {
            if (X1 > X2)
                R5 = DistanceToInner(X2, Y2, X1, Y1, RR5 + 1);
            else {
                if (Y2 >= Y1)
                    R5 = X2 - X1 + Y2 - Y1;
                else
                    R5 = getBigger(X2 - X1, Y1 - Y2);
            }
        } else
            R5 = -999;return R5;
    }

    /**
     * Returns max when getR(2) is 1, else min.
     */
    private int E2(int max, int min) {
        int GAY5;
        if (getR(2) == 1)
            GAY5 = max;
        else
            GAY5 = min;
        return GAY5;
    }

    /**
     * Clamps value into [min, max]. Example: FB(5,1,3) is 3 and FB(0,1,3) is 1.
     */
    private int FB(int value, int min, int max) {
        int result1;
        result1 = min;
        if (value >= min) {
            if (value > max)
                result1 = max;
            else
                result1 = value;
        }
        return result1;
    }

    /**
     * Returns the ID of the closest qualifying city within mRa18, or -1. Ties keep the lower city
     * ID because the comparison is strict.
     */
    private int FindCity(int mX9, int mY9, int PID19, int mRa18,
                         int excludedCID, int ApprovedRatio1, int fChooseNearest,
                         int ApprovedRatio2, int ApprovedRatio3) {
        DistNow18 = 999;
        DistLow18 = 999;
        fCID18 = -1;
        eGo18 = 0;
        this.mRa18 = mRa18;
        for (int mWID = 1; mWID < 60; mWID++) {
            // CitySize + 1 > ApprovedRatio1 means a size of at least ApprovedRatio1. A negative
            // PID19 accepts any owner.
            if (mWID != excludedCID && CitySize[mWID] + 1 > ApprovedRatio1
                    && CityX[mWID] > -1 && (CityPID[mWID] == PID19 || PID19 < 0)) {
                eGo18 = 1;
                // skip cities with an enemy within ApprovedRatio2
                if (ApprovedRatio2 > 0
                        && IsEMapSetEnemy(CityX[mWID], CityY[mWID], CityPID[mWID],
                        ApprovedRatio2))
                    eGo18 = 0;
                // skip cities without an enemy within ApprovedRatio3
                if (ApprovedRatio3 > 0
                        && !IsEMapSetEnemy(CityX[mWID], CityY[mWID], CityPID[mWID],
                        ApprovedRatio3))
                    eGo18 = 0;
                if (eGo18 == 1) {
                    DistNow18 = DistanceTo(mX9, mY9, CityX[mWID], CityY[mWID]);
                    // A positive fChooseNearest adds getR noise to each distance, so the pick is
                    // not always the strictly nearest city.
                    if (fChooseNearest > 0)
                        DistNow18 = DistNow18
                                + getR(fChooseNearest + 1);
                    if (DistNow18 <= this.mRa18 && DistNow18 < DistLow18) {
                        DistLow18 = DistNow18;
                        fCID18 = mWID;
                    }
                }
            }
        }
        return fCID18;
    }

    /**
     * Returns the nearest matching unit slot within range, or -1. Ties keep the lower slot.
     */
    private int FindUnit(int X1, int Y1, int PID19,
                         int maxRangeOfDecision2, int IDPR19, int minMP, int needRestFinished,
                         int skipResting, boolean OP19, int minSTR, int maxSTR,
                         boolean OP20, boolean OK20, int typeFilter) {
        DistNow19 = 999;
        DistLow19 = 999;
        fUID19 = -1;
        lowestSelPriority19 = 999;
        // With OP20 set, only units sharing the smallest uMyCID among player 1's movable units
        // with eReact > 0 qualify.
        if (OP20) {
            for (int m = 0; m < 350; m++) {
                if (uHP[m] > -1 && uType[m] > -1
                        && UT_PID[uType[m]] == 1
                        && uMP[m] > 0
                        && UT_eReact[uType[m]] > 0
                        && uMyCID[m] < lowestSelPriority19)
                    lowestSelPriority19 = uMyCID[m];
            }
        }
        // An origin off the map skips the search entirely, so the method returns -1.
        if (X1 > -1 && Y1 > -1 && X1 < 40 && Y1 < 30)
            for (int m = 0; m < 350; m++)
                if (uHP[m] > -1 && uType[m] > -1
                        && (!OK20 || (UT_eReact[uType[m]] < 3))
                        && (uType[m] == typeFilter || typeFilter < 0)
                        && (uMyCID[m] == lowestSelPriority19 || !OP20)
                        && UT_STR[uType[m]] >= minSTR
                        && UT_STR[uType[m]] <= maxSTR
                        && (minMP < 1 || uMP[m] >= minMP)
                        && (needRestFinished < 1 || uNote[m].contains("est finished"))
                        && (skipResting < 1 || !uNote[m].contains("Resting"))
                        && (!OP19 || (uMyCID[m] < 20 && OP19)) && m != IDPR19
                        && (UT_PID[uType[m]] == PID19 || PID19 < 0)) {
                    DistNow19 = DistanceTo(X1, Y1, uX[m], uY[m]);
                    if (DistNow19 <= maxRangeOfDecision2
                            && DistNow19 < DistLow19) {
                        DistLow19 = DistNow19;
                        fUID19 = m;
                    }
                }
        return fUID19;
    }

    private String GetDate() {
        return getWeekOfMonth(TurnDD) + " " + GetMyMonth(TurnMM) + " "
                + Integer.toString(TurnYY);
    }

    /**
     * Returns the first empty slot (uType < 0). When all 350 slots are full, it frees the weakest
     * player 2 combat unit, starting from 0 HP up to 2. It returns -1 if nothing is freed.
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
            if (uType[m] == 16 && uType[m] == 23) {
                T = killUnit(m, 0, false);
                return m;
            }
        return -1;
    }

    /**
     * On rows where Y % 2 is not 1 (even rows), the lower-left neighbour is at x - 1. On odd rows
     * it stays at x.
     */
    private int GetLLX(int uX11, int uY11) {
        int uLLX = uX11;
        if (uY11 % 2 != 1)
            uLLX = uX11 - 1;
        return uLLX;
    }

    /**
     * On odd rows the lower-right neighbour is at x + 1, because odd rows sit half a hex to the
     * right.
     */
    private int GetLRX(int uX11, int uY11) {
        int uLRX = uX11;
        if (uY11 % 2 == 1)
            uLRX = uX11 + 1;
        return uLRX;
    }

    /**
     * Month numbers outside 1..12 give "ERROR".
     */
    private String GetMyMonth(int MM7) {
        String myMonth11 = "ERROR";
        switch (MM7) {
            case 1:
                myMonth11 = "Jan.";
                break;
            case 2:
                myMonth11 = "Feb.";
                break;
            case 3:
                myMonth11 = "March";
                break;
            case 4:
                myMonth11 = "April";
                break;
            case 5:
                myMonth11 = "May";
                break;
            case 6:
                myMonth11 = "June";
                break;
            case 7:
                myMonth11 = "July";
                break;
            case 8:
                myMonth11 = "Aug.";
                break;
            case 9:
                myMonth11 = "Sept.";
                break;
            case 10:
                myMonth11 = "Oct.";
                break;
            case 11:
                myMonth11 = "Nov.";
                break;
            case 12:
                myMonth11 = "Dec.";
                break;
        }
        return myMonth11;
    }

    private int GetULX(int uX11, int uY11) {
        int uULX = uX11;
        if (uY11 % 2 != 1)
            uULX = uX11 - 1;
        return uULX;
    }

    private int GetURX(int uX11, int uY11) {
        int uURX = uX11;
        if (uY11 % 2 == 1)
            uURX = uX11 + 1;
        return uURX;
    }

    /**
     * Greedy conversion: for each entry in numbers, in order, the matching letters entry is
     * appended while the remainder is at least that value. The result always starts with a space.
     */
    private String GetUTC(int I16) {
        int i16;
        SSS25 = "";
        N35 = 0;
        N35 = I16;
        i16 = 0;
        while (i16 < numbers.length) {
            while (N35 >= numbers[i16]) {
                SSS25 = SSS25 + letters[i16];
                N35 = N35 - numbers[i16];
            }
            i16 = i16 + 1;
        }
        return " " + SSS25;
    }

    /**
     * mIrow caps the recursion through moveTowards at 19 levels. Each call passes mIrow + 1.
     */
    private boolean GoForEnemyCity(int IDPR19, int mIrow) {
        if (mIrow < 19) {
            // Finds the nearest player 1 city within 40 hexes, with random jitter. The chosen pair
            // is remembered in intelCityTargetUID and intelCityTargetCID.
            int fCID = FindCity(uX[IDPR19], uY[IDPR19], 1, 40, -1, 0,
                    1, 0, 0);
            if (fCID > -1) {
                T = moveTowards(IDPR19, CityX[fCID],
                        CityY[fCID], mIrow + 1);
                intelCityTargetUID = IDPR19;
                intelCityTargetCID = fCID;
            }
        }
        return true;
    }

    private boolean GoForEnemyUnit(int IDPR19, int fUID191, int mIrow) {
        if (IDPR19 > -1 && mIrow < 19)
            if (fUID191 < 0) {
                T = GoForEnemyUnit(IDPR19, FindUnit(
                        uX[IDPR19], uY[IDPR19], 1, 40, -1, -1, -1, -1,
                        false, 0, 99, false, true, -1), mIrow + 1);
            } else
                T = moveTowards(IDPR19,
                        uX[fUID191], uY[fUID191], mIrow + 1);
        return true;
    }

    private boolean GoForOwnCity(int IDPR19, int mIrow) {
        if (mIrow < 19) {
            // A unit with no home city is given the nearest city of its own player, cast to byte.
            // If none exists it stays -1 and does not move.
            if (uMyCID[IDPR19] < 0)
                uMyCID[IDPR19] = (byte) FindCity(uX[IDPR19],
                        uY[IDPR19], UT_PID[uType[IDPR19]], 40, -1, 0, 0, 0, 0);
            if (uMyCID[IDPR19] > -1)
                T = moveTowards(IDPR19,
                        CityX[uMyCID[IDPR19]],
                        CityY[uMyCID[IDPR19]], mIrow + 1);
        }
        return true;
    }

    private boolean IfPossibleFollowEscapingUnit(int IDPR19, int RollingOverX,
                                                 int RollingOverY) {
        // Only a land hex adjacent to the unit can be followed into. Any unit of another player
        // standing there cancels the move, as long as the follower has eReact below 3.
        if (lMap[RollingOverX][RollingOverY] > 0
                && DistanceTo(RollingOverX, RollingOverY, uX[IDPR19],
                uY[IDPR19]) < 2) {
            for (int i21 = 0; i21 < 350; i21++)
                if (uX[i21] == RollingOverX
                        && uY[i21] == RollingOverY
                        && UT_PID[uType[i21]] != UT_PID[uType[IDPR19]]
                        && UT_eReact[uType[IDPR19]] < 3)
                    return false;
            T = MoveTo("", IDPR19, RollingOverX, RollingOverY,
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
        for (int r5 = 0; r5 < 10; r5++) {
            for (int mWID = 1; mWID < 60; mWID++)
                if (CityX[mWID] > -1) {
                    byte eX18 = CityX[mWID];
                    byte eY18 = CityY[mWID];
                    byte ePID = CityPID[mWID];
                    for (int ik18 = eY18 - r5; ik18 < eY18 + r5 + 1; ik18++)
                        // Y
                        for (int eK18 = eX18 - r5; eK18 < eX18 + r5 + 1; eK18++)
                            // X
                            if (eK18 > -1 && ik18 > -1 && eK18 < 40
                                    && ik18 < 30 && lMap[eK18][ik18] > 0
                                    && !eBuf[eK18][ik18]
                                    // skip if we've already looped
                                    && DistanceTo(eK18, ik18, eX18, eY18) == r5)
                            {
                                eMap[eK18][ik18] = int2boo(ePID);
                                eBuf[eK18][ik18] = true;
                            }
                }
            // NEXT mWID
            for (int m = 0; m < 350; m++)
                if (uX[m] > -1 && uY[m] > -1 && uX[m] < 40
                        && uY[m] < 30 && uType[m] > -1
                        && UT_eReact[uType[m]] < 3) {
                    byte eX18 = uX[m];
                    byte eY18 = uY[m];
                    byte ePID = UT_PID[uType[m]];
                    for (int ik18 = eY18 - r5; ik18 < eY18 + r5 + 1; ik18++)
                        // Y
                        for (int eK18 = eX18 - r5; eK18 < eX18 + r5 + 1; eK18++)
                            // X
                            if (eK18 > -1 && ik18 > -1 && eK18 < 40
                                    && ik18 < 30 && lMap[eK18][ik18] > 0
                                    && !eBuf[eK18][ik18]
                                    && DistanceTo(eK18, ik18, eX18, eY18) == r5)
                            {
                                eMap[eK18][ik18] = int2boo(ePID);
                                eBuf[eK18][ik18] = true;
                            }
                }
            // NEXT m
        }
        // NEXT r5
        for (byte eX = 0; eX < 40; eX++)
            for (byte eY = 0; eY < 30; eY++)
                if (eMap[eX][eY])
                    sMap[eX][eY] = true;
        return true;
    }

    private boolean IsEMapSetEnemy(int TroopX, int TroopY, int PlayerSet,
                                   int maxRangeOfDecision2) {
        for (int jij = TroopY - maxRangeOfDecision2; jij < TroopY
                + maxRangeOfDecision2 + 1; jij++)// Y
            for (int ik = TroopX - maxRangeOfDecision2; ik < TroopX
                    + maxRangeOfDecision2 + 1; ik++)// X
                if (ik > -1 && jij > -1 && ik < 40 && jij < 30
                        && lMap[ik][jij] > 0
                        && eMap[ik][jij] != int2boo(PlayerSet)
                        && DistanceTo(TroopX, TroopY, ik, jij) < maxRangeOfDecision2 + 1)
                    return true;
        return false;
    }

    /**
     * Refreshes unit notes. A note is written only while the existing one is short, so earlier
     * checks take priority. The rest notes overwrite unconditionally.
     */
    private boolean MostAnything(int PID19) {
        int mostBattles = 0;
        int mostBattlesUID = -1;
        for (int m = 0; m < 350; m++) {
            if (uX[m] > -1 && uY[m] > -1 && uX[m] < 40
                    && uY[m] < 30 && uType[m] > -1
                    && UT_eReact[uType[m]] < 3
                    && UT_PID[uType[m]] == PID19) {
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

}
