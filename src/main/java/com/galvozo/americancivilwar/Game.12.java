package com.galvozo.americancivilwar;
import android.app.Activity;

public class Game extends Activity {

    private boolean T;
    private int TurnMM;    //month of the year, 1-12
    private int TurnCount;     //how many turns are played
    private int StormDist;
    private int WeaX1;
    private int WeaY1;
    private int WeaX2;
    private int WeaY2;
    private int WeaSize1;
    private int WeaSize2;
    private int WeaDirX1, WeaDirY1, WeaDirX2, WeaDirY2;
    private int gGold;                //goldrush
    private int ScienceShip;
    private int ScienceLoco;
    private int ScienceBDMech;
    private int ScienceBDMed;
    private int ScienceBDComm;
    private int ScienceInfMP;
    private int ScienceFatigue;
    private int ScienceAmmoMP;
    private String hlRES;
    private String hlBAD;
    private byte[][] gStats;
    private String[] UT_Abbr;
    private String[] UT_Guide;
    private byte[] UT_HP;
    private byte[] UT_PID;
    private byte[] UT_MP;
    private int[] UT_eReact;
    private byte[] uX;
    private byte[] uY;
    private byte[] uMP;           //move points
    private byte[] uEnc;
    private byte[] uHP;           //hitpoints
    private byte[] uType;            //index in the UT_ arrays
    private byte[] uMyCID;
    private short[] uHealed;
    private String[] uName;            //unit name
    private String[] uNote;
    private byte[] uFat;      //fatigue
    private short[][] fromMap;     //arrow map
    private short[][] lMap;
    private short[][] tMap;
    private byte[][] uMap;
    private byte[][] Map9;
    private boolean[][] eMap;
    private boolean[][] sMap;
    private boolean[][] railMap;

    /**
     * Moves unit rID one step toward (rrX, rrY), battling if needed, and always returns true.
     * CallDepth grows by one per nested call and stops all work at 19.
     */
    private boolean moveTowards(int rID, int rrX, int rrY, int CallDepth) {
        int rRadius = 2;

        int rDist, rDist2, rDist3, bDist;
        int rx2, ry2;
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
                rDist2 = DistanceTo(uX[rID], uY[rID], rrX, rrY);
                // The scan covers a 5x5 square, but only fields at distance exactly 1 pass the
                // checks below, so the wider ring never wins.
                for (rx2 = uX[rID] - rRadius; rx2 < uX[rID] + rRadius + 1; rx2++) {
                    for (ry2 = uY[rID] - rRadius; ry2 < uY[rID] + rRadius + 1; ry2++) {
                        if (rx2 > -1 && ry2 > -1 && rx2 < 40 && ry2 < 30) {
                            if (rx2 != uX[rID] || ry2 != uY[rID]) {
                                if (lMap[rx2][ry2] > 0) {
                                    if (eMap[rx2][ry2] == int2boo(UT_PID[uType[rID]]) && uHP[rID] < 1 || uHP[rID] > 0) {
                                        rDist = DistanceTo(rx2, ry2, uX[rID], uY[rID]);   //next step
                                        if (rDist > 0) {
                                            if (rDist < 2) {
                                                rDist3 = DistanceTo(rx2, ry2, rrX, rrY);
                                                // While the target is still more than one field
                                                // away, a field holding more than two units gets a
                                                // random extra cost, which spreads units away from
                                                // crowded fields.
                                                if (rDist2 > 1 && countUnitsAt(rx2, ry2, 0) > 2) {
                                                    rDist3 = rDist3 + getR(2);
                                                }
                                                // On equal distance the field with the higher enemy
                                                // count in tens wins, so 23 and 27 count as a tie
                                                // and the first one found stays.
                                                if ((rDist3 < bDist) || ((rDist3 == bDist) && (CountEMapSetEnemy(rx2, ry2, 2, 1) / 10 > CountEMapSetEnemy(bX, bY, 2, 1) / 10))) {
                                                    bDist = rDist3;
                                                    bX = rx2;
                                                    bY = ry2;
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
        if (DistanceTo(x, y, 34, 10) < 3 + getR(3) || DistanceTo(x, y, 30, 18) < 3 + getR(3) || DistanceTo(x, y, 8, 24) < 3 + getR(3)) {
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
                    tMap[rx][ry] = (short) (tMap[rx][ry] - FB(tMap[rx][ry] / 8, 1, 9));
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
        if ((ScienceBDMed > 0 && getR(2) == 0) || ScienceBDMed == 0) {
            for (int ri = 0; ri < 350; ri++) {
                // Only foot units of types 2, 3, 4, 13 and 49 with move points left that stand
                // within reach of either storm can fall ill.
                if (uType[ri] > -1 && uX[ri] > -1 && uMP[ri] > 0 && (uType[ri] == 4 || uType[ri] == 49 || uType[ri] == 2 || uType[ri] == 3 || uType[ri] == 13) && (DistanceTo(WeaX1, WeaY1, uX[ri], uY[ri]) < StormDist + WeaSize1 || DistanceTo(WeaX2, WeaY2, uX[ri], uY[ri]) < StormDist + WeaSize2)) {
                    rUNI_Last++;
                    rUNI[rUNI_Last] = ri;
                }
            }
            if (rUNI_Last > -1) {
                rUID = rUNI[0];
                if (rUNI_Last > 0) {
                    // The victim is picked at random from all candidates, so at most one unit per
                    // kind of breakdown is hit each turn.
                    rUID = rUNI[getR(rUNI_Last + 1)];
                }
                if (rUID > -1) {
                    uMP[rUID] = 0;
                    // Fatigue rises by 0 to 10 and is kept within 0..100.
                    uFat[rUID] = (byte) FB(((int) uFat[rUID]) + getR(11), 0, 100);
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
            if (uType[ri] > -1 && uX[ri] > -1 && uMP[ri] > 0 && (uType[ri] == 5 || uType[ri] == 0)) {
                rUNI_Last++;
                rUNI[rUNI_Last] = ri;
            }
        }
        // Chance is 1 in (ScienceBDMech*3+2). For example level 0 gives 1 in 2 and level 1 gives 1
        // in 5.
        if (rUNI_Last > -1 && getR((ScienceBDMech * 3) + 2) == 0) {
            rUID = rUNI[0];
            if (rUNI_Last > 0) {
                rUID = rUNI[getR(rUNI_Last + 1)];
            }
            if (rUID > -1) {
                // This can push move points below zero. preturnNegativeMPs reports such units.
                uMP[rUID] = (byte) (uMP[rUID] - 1 - getR(UT_MP[uType[rUID]]));
                uNote[rUID] = "Mechanical breakdown";
                if (UT_PID[uType[rUID]] == 1) {
                    hlBAD = "# " + uName[rUID] + ": " + uNote[rUID] + " " + inOrNear(uX[rUID], uY[rUID]) + "." + "\n" + hlBAD;
                }
            }
        }

        // communication breakdown
        rUNI_Last = -1;
        if ((ScienceBDComm > 0 && getR(2) == 0) || ScienceBDComm == 0) {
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
                    rUID = rUNI[getR(rUNI_Last + 1)];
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
                                    if (rShare > 62 - getR(15) - getR(15)) {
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
                Map9[rx][ry] = -1;
            }
        }
        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                // Fields where eMap is true are the starting layer of value 1. All other fields
                // wait at -1 until a layer reaches them.
                if (eMap[rx][ry]) {
                    Map9[rx][ry] = 1;
                }
            }
        }
        // spread the distance from the front outwards
        for (i2 = 1; i2 < 10; i2++) {
            for (ry = 0; ry < 30; ry++) {
                for (rx = 0; rx < 40; rx++) {
                    if ((Map9[rx][ry]) == i2) {
                        for (i3 = ry - 1; i3 < ry + 2; i3++) {
                            for (i4 = rx - 1; i4 < rx + 2; i4++) {
                                if (i4 > -1 && i3 > -1 && i4 < 40 && i3 < 30) {
                                    if (Map9[i4][i3] == -1) {
                                        Map9[i4][i3] = (byte) (i2 + 1);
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
                if (Map9[rx][ry] == -1) {
                    Map9[rx][ry] = 10;
                }
            }
        }

        for (ry = 0; ry < 30; ry++) {
            for (rx = 0; rx < 40; rx++) {
                if (eMap[rx][ry]) {
                    // Fields where eMap is true now get a negative value from distanceToEMap, so
                    // positive and negative values tell the two sides apart.
                    Map9[rx][ry] = (byte) (-distanceToEMap(rx, ry, false, 10, 10));
                }
            }
        }

        return true;
    }


    private boolean preturnMergeUnits() {
        int ai;

        int ux2;
        int ux;
        int uy;
        int indy;

        int rKenn = 2;

        boolean result = false;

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
                            for (ux2 = ai + 1; ux2 < 350; ux2++) {
                                if (uX[ux2] == ux && uY[ux2] == uy) {
                                    if (uType[ux2] == 3) {
                                        // Two units merge only if their combined HP stays within
                                        // the maximum HP of the type.
                                        if (uHP[ai] + uHP[ux2] <= UT_HP[uType[ai]]) {
                                            if (ai != ux2) {
                                                uHP[ai] = (byte) (uHP[ai] + uHP[ux2]);
												uNote[ai]="Merged";

                                                hlBAD = "# " + uName[ai] + " and " + uName[ux2] + " have merged " +
                                                        inOrNear(uX[ux2], uY[ux2]) + ".\n" + hlBAD;


                                                T = killUnit(ux2, 0, false);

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
        return result;
    }

    private boolean preturnNegativeMPs() {
        int ri;
        for (ri = 0; ri < 350; ri++) {
            if (uType[ri] > -1 && uMP[ri] < 0 && (UT_PID[uType[ri]] == 1)) {
                hlBAD = "# " + uName[ri] + " has negative move points (" + uMP[ri] + " MP" + getSS(uMP[ri]) + ") " + inOrNear(uX[ri], uY[ri]) + "." + "\n" + hlBAD;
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
            if (TurnCount > 14 && getR(countUT(-1, 23) * 3 + 5) == 0) {
                no = cUnit(-1, -1, 23, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 2 && getR(countUT(-1, 19) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 19, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 3 && getR(countUT(-1, 40) * 3 + 3) == 0) {
                no = cUnit(-1, -1, 40, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            }
            if (TurnCount > 7 && getR(countUT(-1, 47) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 47, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ").\n" + hlRES;
                }
            }
            if (TurnCount > 1 && getR(countUT(-1, 50) * 3 + 4) == 0) {
                no = cUnit(-1, -1, 50, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " (" + UT_Abbr[uType[no]] + ") - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }

            } else if (TurnCount > 1 && getR(countUT(-1, 16) * 3 + 3) == 0) {
                no = cUnit(-1, -1, 16, "", -1, 0);
                if (no > -1) {
                    hlRES = "# " + getUTName(uType[no]) + " - " + UT_Guide[uType[no]] + "\n" + hlRES;
                }
            } else if (countUT(-1, 2) > 1 && TurnCount % 9 == 0) {   //reinforcements every 9 turns
                int utid = 21;

                no = cUnit(-1, -1, utid, "-", -1, 3);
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
        int c1 = 0;  //number of rail fields to destroy

        if (!repairMode) {
            for (rx = 0; rx < 40; rx++) {
                for (ry = 0; ry < 30; ry++) {
                    if (railMap[rx][ry] && !eMap[rx][ry]) {
                        c1++;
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
                    if (c1 < 9 && !repairMode) {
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
        int no2;

        for (rx = 0; rx < 40; rx++) {
            for (ry = 0; ry < 30; ry++) {
                // Only fields where eMap is false, that are marked in sMap and have an arrow code
                // below 99 are checked.
                if (!eMap[rx][ry] && sMap[rx][ry] && fromMap[rx][ry] < 99) {
                    bid = CountEMapSetEnemy(rx, ry, 2, 1) + CountEMapSetEnemy(rx, ry, 2, 2);
                    no2 = (bid) / 2;
                    // The mark is cleared once the averaged enemy count goes above a random
                    // threshold of 30 to 59.
                    if (no2 > 30 + getR(30)) {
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

            if (uType[ic] == 6) {
                if (ScienceAmmoMP > 0) {
                    if (getR(3) == 0) {
                        uMP[ic] = (byte) (uMP[ic] + 1);
                    }
                }
            }

            if (uType[ic] == 5) {
                if (ScienceShip == 1) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
                // Levels 1 and 2 give the same single extra move point here.
                if (ScienceShip == 2) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
            }
            if (uType[ic] == 0) {
                if (ScienceLoco == 1) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }
                if (ScienceLoco == 2) {
                    uMP[ic] = (byte) (uMP[ic] + 1);
                }

            }


            if (ScienceFatigue == 1) {
                if (uType[ic] == 4 || uType[ic] == 49 || uType[ic] == 2) {
                    // Fatigue falls by a random amount and is kept at 0 or above. Levels 1 and 2
                    // act the same.
                    uFat[ic] = (byte) (uFat[ic] - getR(3));
                    if (uFat[ic] < 0) {
                        uFat[ic] = 0;
                    }
                }
            }
            if (ScienceFatigue == 2) {
                if (uType[ic] == 4 || uType[ic] == 49 || uType[ic] == 2) {
                    uFat[ic] = (byte) (uFat[ic] - getR(3));
                    if (uFat[ic] < 0) {
                        uFat[ic] = 0;
                    }
                }
            }


        }

        // extra move point for a unit found near a random field
        if (ScienceInfMP == 1) {
            if (getR(5) > 1) {
                int ux = getR(40);
                int uy = getR(30);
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
            if (getR(5) > 1) {
                int ux = getR(40);
                int uy = getR(30);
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
        int slot = TurnCount;
        // Turns past 199 all write into slot 199, and turn 0 writes into slot 1.
        slot = FB(slot, 1, 199);
        gStats[0][slot] = (byte) (CountVP(1) / 2);
        gStats[1][slot] = (byte) countControlledAreaPercentage();
        gStats[2][slot] = (byte) countArmyFitness();
        // Kept within 0..99 so the value fits the byte store.
        gStats[3][slot] = (byte) FB(countBattles() - countStat(3), 0, 99);
        gStats[4][slot] = (byte) FB(countAmmo(), 0, 100);

        return true;
    }

    private boolean preturnUnitBoth() {
        int ri;

        for (ri = 0; ri < 350; ri++) {
            if (uType[ri] > -1) {
                // A type 1 unit deep among enemies becomes a type 3 unit with 1 MP, and its name
                // gets the "Troops of" prefix.
                if (uType[ri] == 1 && (CountEMapSetEnemy(uX[ri], uY[ri], 2, 2 + getR(2)) > 70 + getR(15) + getR(15))) {
                    hlBAD = "# Troops leave " + uName[ri] + " " + inOrNear(uX[ri], uY[ri]) + ".\n" + hlBAD;
                    uNote[ri] = "Troops leave " + uName[ri];
                    uName[ri] = "Troops of " + uName[ri];
                    uType[ri] = 3;
                    uMP[ri] = 1;
                }

                if (uType[ri] == 0) {
                    if (getR(4) == 0) {
                        uMP[ri] = (byte) getR(2);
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
        WeaSize1 = FB(WeaSize1 - 1 + getR(3), -1, 0);
        WeaSize2 = FB(WeaSize2 - 1 + getR(3), -1, 0);
        WeaDirX1 = FB(WeaDirX1 - 1 + getR(3), -2, 2);
        WeaDirY1 = FB(WeaDirY1 - 1 + getR(3), -2, 2);
        WeaDirX2 = FB(WeaDirX2 - 1 + getR(3), -2, 2);
        WeaDirY2 = FB(WeaDirY2 - 1 + getR(3), -2, 2);

        // storms leaving the map come back on the other side
        if (WeaX1 < 0) {
            WeaX1 = 39 - getR(3);
        }
        if (WeaX1 > 39) {
            WeaX1 = getR(3) + 1;
        }
        if (WeaX2 < 0) {
            WeaX2 = 39 - getR(3);
        }
        if (WeaX2 > 39) {
            WeaX2 = getR(3) + 1;
        }
        if (WeaY1 < 0) {
            WeaY1 = 29 - getR(3);
        }
        if (WeaY1 > 29) {
            WeaY1 = getR(3) + 1;
        }
        if (WeaY2 < 0) {
            WeaY2 = 29 - getR(3);
        }
        if (WeaY2 > 29) {
            WeaY2 = getR(3) + 1;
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
            if (countUT(-1,42) < 3 + getR(4)){
                // look for a free field away from the commerce cities
                while (iol < 100) {
                    rx = getR(40);
                    ry = getR(30);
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
            if(getR(500) > TurnCount + 20 + gGold * 11){
                gGold++;
            }
        }

        return true;
    }

}
