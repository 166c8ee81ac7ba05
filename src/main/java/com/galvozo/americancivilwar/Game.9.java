package com.galvozo.americancivilwar;

import android.app.Activity;

public class Game extends Activity {

    // information about unit types, their name and properties
    private String[] UT_NAME;
    private String[] UT_Abbr;
    private String[] UT_Guide;
    private int[] UT_UTC;
    private int[] UT_KilledC;
    private int[] UT_SiegedC;
    private int[] UT_eReact; // -1 by default
    private int[] UT_VAL1;
    private int[] UT_VAL2;
    private int[] UT_VAL3;
    private byte[] UT_NotifyInWarStatus;
    private int[] UT_eMapRollsOver;
    private int[] UT_CanBeCarried;

    //
    private byte uX[];
    private byte uY[];
    private byte uType[];
    private short uExpr[];

    private short lMap[][];
    private byte uMap[][];

    private boolean T;

    /**
     * Fills the per-type tables, first with defaults for all 70 slots, then with a C call for each
     * type id in use. Ids never passed to C keep the defaults, such as the name "-" and UT_eReact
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

        // T takes each C result in turn, so only the result of the last call is kept in it.
        T = C(0, "Train", "", 0, 1, 0, 20, 0, 0, 0, 14, 5,
                1, 2, 999, "Transport units, gold or ammo.",
                "Transport units and gold (and ammo if game mode is set to 'supply'). " +
                "Only moves on railroads. Destroyed if located on enemy area.");
        T = C(5, "Riverboat", "", 0, 1, 0, 20, 0, 0, 0, 16,
                4, 1, 2, 999, "Transport units, gold or ammo.",
                "Transport units and gold (and ammo if game mode is set to 'supply'). " +
                "Only moves on hexagons which are next to a river. Destroyed if located on enemy area.");

        T = C(6, "Ammo Depot", "", 0, 1, 0, 20, 0, 0, 0, 19,
                2, 1, 2, 999,
                "Supplies needed by attacking units.",
                "Any attacking Confederate unit need to be located within 3 hexagons of ammo depot, " +
                "otherwise the attack will be cancelled. Only applies if the game mode is set to 'supply' " +
                "(there are no Ammo Depots if the game mode is set to 'normal').");

        T = C(9, "Build", "", 0, 1, 0, 31, 1, 6, 0, 9, 0, 1,
                0, 999, "Build a new dugout, or upgrade one into a fort", "");

        T = C(7, "+1 to ammo depot", "", 0, 1, 0, 18, 1, 6,
                0, 9, 0, 1, 0, 6, "Plus one to ammo.", "");

        T = C(49, "Cavalry", "CAV", 6, 1, 4, 1, 0, 0, 0,
                29, 2, 1, 3, 999, "",
                "Confederate cavalry unit. Two move points.");

        T = C(2, "Militia", "MIL", 4, 1, 3, 1, 0, 0, 0, 18,
                1, 1, 3, 999, "",
                "Confederacy militia unit. Has less HPs than regular infantry. Can be reinforced +2 HP with gold.");

        T = C(4, "Infantry", "INF", 6, 1, 4, 1, 0, 0, 0, 13,
                1, 1, 3, 999, "",
                "Regular Confederate infantry unit.");

        T = C(10, "Dugout", "FOR", 2, 1, 3, 1, 0, 0, 0,
                27, 0, 1, 3, 999, "",
                "Immobile Confederate dugout (can be upgraded into fort).");

        T = C(48, "Fort", "FOR", 4, 1, 4, 1, 0, 0, 0, 26,
                0, 1, 3, 999, "",
                "Immobile Confederate fortification.");


        T = C(3, "Union Infantry", "", 6, 2, 4, 1, 0, 0, 0,
                10, 1, 1, 3, 999, "",
                "Regular Union infantry unit.");

        T = C(1, "Union Fort", "FOR", 3, 2, 3, 1, 0, 0, 0,
                8, 0, 1, 3, 999, "",
                "Immobile Union fortification.");
        T = C(11, "Slaves", "INF", 3, 2, 3, 1, 0, 0, 0, 12,
                1, 1, 3, 999, "",
                "Weak unit of slaves. Emerges during a slave uprising.");
        T = C(12, "Rioters", "INF", 3, 2, 3, 1, 0, 0, 0, 25,
                1, 1, 3, 999, "",
                "Weak unit of rioters. Emerges during Southern Food Riots.");
        T = C(13, "Union Cavalry", "UCAV", 6, 2, 4, 1, 0, 0,
                0, 11, 2, 1, 3, 999, "",
                "Union cavalry units. Two movepoints. ");
        T = C(14, "Union Marines", "", 5, 2, 4, 1, 0, 0, 0,
                10, 1, 1, 3, 999, "",
                "Union Marines. Used during naval invasions.");
        T = C(8, "Union Colored Infantry", "", 6, 2, 4, 1,
                0, 0, 0, 12, 1, 1, 3, 999, "",
                "Colored Union infantry unit.");

        // SPECIAL UNIT TYPES
        T = C(50, "Entrench", "EN", 0, 1, 0, 922, 0, 100,
                -1, 9, 0, 1, 0, -1, "Defence Bonus (discarded when unit moves).", "");

        T = C(18, "Guerilla Activity", "", 0, 1, 0, 4, 100,
                100, 0, 23, 0, 1, 0, 999, "Consumes enemy unit's MPs.", "Guerilla activity ends when enemy units enters the location (and loses move points).");

        T = C(19, "Special Orders", "SO", 0, 1, 0, 7, 5,
                -1, -1, 9, 0, 1, 0, -1, "Improves battle performance.", "");

        T = C(27, "Infantry to Cavalry", "I2C", 0, 1, 0,
                67, 4, 4, 4, 9, 0, 1, 0, 4, "Upgrades infantry into cavalry.", "");
        T = C(34, "Artillery", "88", 0, 1, 0, 7, 4, -1, -1,
                9, 0, 1, 0, -1, "Improves performance vs tanks.", "");
        T = C(39, "Machine gun", "MG", 0, 1, 0, 7, 3, 3, 13,
                9, 0, 1, 0, -1, "Rocket artillery (vs infantry).", "");

        T = C(17, "Build Railroad", "", 0, 1, 0, 132, 1,
                -1, -1, 9, 0, 1, 0, 999, "Build one section of railroad network.", "");

        T = C(23, "First Aid", "", 0, 1, 0,
                131, 1, -1, -1, 9, 0, 1, 0, -1, "Cuts fatigue in half.", "");

        T = C(40, "Boats", "BO", 0, 1, 0, 731, 1, -1, -1,
                9, 0, 1, 0, -1, "Halves the next river crossing cost.", "Assign to any Confederate unit.");

        T = C(47, "Call for Support", "", 0, 1, 0,
                741, 1, -1, -1, 9, 0, 1, 0, -1, "Transfer 1 HP to the selected unit from", "the closest nearby unit of the same type.");


        // Upgrades
        T = C(16, "+1 MP to Infantry", "", 0, 1, 0, 179, 1,
                4, 0, 9, 0, 1, 0, 4, "Increases MP by 1.", "");

        T = C(20, "+1 HP to Infantry", "", 0, 1, 0, 8, 1, 4,
                0, 9, 0, 1, 0, 4, "Increases HP by 1.", "");
        T = C(21, "+1 HP to Militia", "", 0, 1, 0, 8, 1, 2,
                0, 9, 0, 1, 0, 2, "Increases HP by 1.", "");
        T = C(22, "+1 HP to Cavalry", "", 0, 1, 0, 8, 1,
                49, 0, 9, 0, 1, 0, 49, "Increases HP by 1.", "");

        T = C(24, "+1 Attack", "AT", 0, 1, 0, 900, 2,
                100, -1, 9, 0, 3, 0, -1, "Increases attack performance.", "");
        T = C(25, "+1 Defence", "DE", 0, 1, 0, 901, 2,
                100, -1, 9, 0, 3, 0, -1, "Increases defence performance.", "");
        T = C(28, "Mud resistance", "MU", 0, 1, 0, 904, 0,
                80, -1, 9, 0, 3, 0, -1, "Mud (storm) affects less.", "");
        T = C(29, "+1 MP (50%)", "MP", 0, 1, 0, 905, 0,
                50, -1, 9, 0, 3, 0, -1, "50% chance to get an extra MP.", "");
        T = C(30, "Improved supply", "SU", 0, 1, 0, 906, 0,
                50, -1, 9, 0, 3, 0, -1, "May get supplies when encircled.", "");
        T = C(31, "+1 HP", "HP", 0, 1, 0, 907, 0,
                100, -1, 9, 0, 3, 0, -1, "Extra HP available after rest.", "");
        T = C(32, "+1 Damage (50%)", "DA", 0, 1, 0,
                908, 0, 50, -1, 9, 0, 3, 0, -1, "May cause extra damage.", "");
        T = C(33, "+1 vs Forts", "FO", 0, 1, 0, 909,
                3, 100, -1, 9, 0, 3, 0, -1, "Stronger vs immobile structures.", "");
        T = C(35, "Stiff defence", "SD", 0, 1, 0,
                910, 0, 80, -1, 9, 0, 3, 0, -1, "May hold ground after a lost battle.", "");
        T = C(36, "Breakthrough", "BR", 0, 1, 0, 911,
                0, 100, -1, 9, 0, 3, 0, -1, "Forces enemy unit to withdraw.", "");
        T = C(37, "Damage resistance", "DR", 0, 1, 0,
                912, 0, 40, -1, 9, 0, 3, 0, -1, "May not lose HP after a lost battle.", "");


        // Others
        T = C(41, "Armory", "", 0, 1, 0, 800, 6,
                8, 9, 9, 0, 0, 0, 999, "Armory producing ammunitions.", "Manufactures ammunition (moveble ammo depots), which are needed by attacking units. Only available in SUPPLY game mode.");

        T = C(42, "Gold", "", 0, 1, 0, 44, 1, 6, 0, 24, 1, 0, 2, 999,
                "Transport to bank to purchase supplies.", "With gold you can purchase reinforcements, ammunition, more transport capacity," +
                " etc. You get gold from looting major Union cities, or from taxation, blockade runners, etc. " +
                "Depending on the game mode, gold may automatically go into the resource pool, or you need to" +
                " transport it to Richmond, Charleston or New Orleans before it is available.");

        // barracks
        T = C(43, "Barracks (+1 HP Militia)", "", 0, 1, 0,
                800, 21, 6, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Militia) in 6 turns",
                "Training barracks provide +1 HP militia reinforcements for the Confederate Army.");
        T = C(44, "Barracks (+1 HP Cavalry)", "", 0, 1, 0,
                800, 22, 7, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Cavalry) in 7 turns",
                "Training barracks provide +1 HP cavalry reinforcements for the Confederate Army.");
        T = C(45, "Barracks (+1 HP Infantry)", "", 0, 1, 0,
                800, 20, 8, -1, 15, 0, 0, 0, 999, "Training Barracks: One +1 HP (Infantry) in 8 turns",
                "Training barracks provide +1 HP infantry reinforcements for the Confederate Army.");


        // Always returns true, whatever the C calls returned.
        return true;
    }

    /**
     * Places the starting units for both sides through cUnit. Coordinates are a fixed base plus
     * getR offsets, so placement differs between games. Depends on initUT having filled UT_VAL2
     * and on the map arrays already existing.
     */
    private boolean initUnits() {
        // initialize units

        if (getR(2) == 0) {
            // A single getR(2) result picks one of two fixed start cells for the type 0 unit.
            cUnit(10, 20, 0, "-", 0, -1); // Train
        } else {
            cUnit(20, 20, 0, "-", 0, -1); // Train
        }

        // This is a fresh getR(2) call, so the type 5 start cell is chosen independently of the
        // type 0 choice above.
        if (getR(2) == 0) {
            cUnit(7, 19, 5, "-", 0, -1); // Riverboat
        } else {
            cUnit(7, 22, 5, "-", 0, -1); // Riverboat
        }

        // Generals
        // 04=INF 49=CAV
        cUnit(getR(6) + 2, getR(4) + 12, 4, "Army of New Mexico", 0, -1);
        cUnit(getR(6) + 2, getR(5) + 18, 4, "Trans-Mississippi Army", 0, -1);
        cUnit(getR(6) + 2, getR(5) + 16, 49, "Southern Army", 0, -1);
        cUnit(getR(6) + 2, getR(4) + 14, 4, "Army of the West", 0, -1);

        cUnit(getR(6) + 9, getR(4) + 12, 4, "Army of Mobile", 0, -1);
        cUnit(getR(6) + 10, getR(4) + 14, 4, "Army of Middle Tennessee", 0, -1);
        cUnit(getR(6) + 9, getR(3) + 16, 4, "Army of Vicksburg", 0, -1);
        cUnit(getR(6) + 9, getR(5) + 18, 4, "Army of Louisiana", 0, -1);
        cUnit(getR(6) + 9, getR(5) + 19, 49, "Army of Missouri", 0, -1);

        cUnit(getR(6) + 17, getR(4) + 10, 4, "Army of the Shenandoah", 0, -1);
        // This unit shares its base coordinates with the one above. Only the getR offsets can
        // separate them.
        cUnit(getR(6) + 17, getR(4) + 10, 4, "First Corps (Army of Tennessee)", 0, -1);
        cUnit(getR(6) + 17, getR(4) + 12, 4, "Second Corps (Army of Tennessee)", 0, -1);
        cUnit(getR(6) + 17, getR(5) + 14, 4, "Third Corps (Army of Tennessee)", 0, -1);
        cUnit(getR(6) + 17, getR(3) + 18, 49, "Forrest's Cavalry Corps", 0, -1);

        cUnit(getR(6) + 25, getR(4) + 10, 4, "Army of Kentucky", 0, -1);
        cUnit(getR(6) + 25, getR(4) + 10, 4, "Army of Central Kentucky", 0, -1);
        cUnit(getR(6) + 25, getR(5) + 16, 4, "Army of the Northwest", 0, -1);
        cUnit(getR(6) + 25, getR(5) + 14, 4, "Army of the Kanawha", 0, -1);
        cUnit(getR(6) + 25, getR(4) + 12, 49, "Army of the Peninsula", 0, -1);

        cUnit(getR(6) + 30, getR(4) + 10, 4, "First Corps (Army of N. Virginia)", 0, -1);
        cUnit(getR(6) + 29, getR(4) + 10, 4, "Second Corps (Army of N. Virginia)", 0, -1);
        cUnit(getR(6) + 28, getR(4) + 12, 4, "Third Corps (Army of N. Virginia)", 0, -1);
        cUnit(getR(6) + 26, getR(5) + 14, 4, "Fourth Corps (Army of N. Virginia)", 0, -1);
        cUnit(getR(6) + 24, getR(5) + 16, 49, "Cavalry Corps (Army of N. Virginia)", 0, -1);

        // Union infantry and cavalry spread along the northern rows
        for (int i = 0; i < 6; i++) {
            // Integer arithmetic makes i * 40 / 8 equal to i * 5. The six column bases are
            // therefore 3, 8, 13, 18, 23 and 28, each plus a getR(5) offset. Rows are 9 minus
            // getR(8).
            cUnit(getR(5) + i * 40 / 8 + 3, 9 - getR(8), 3, "-", -1, -1);
            cUnit(getR(5) + i * 40 / 8 + 3, 9 - getR(8), 3, "-", -1, -1);
            cUnit(getR(5) + i * 40 / 8 + 3, 9 - getR(8), 3, "-", -1, -1);
            // Each of the six column groups gets three type 3 units and one type 13 unit, 24 units
            // in total.
            cUnit(getR(5) + i * 40 / 8 + 3, 9 - getR(8), 13, "-", -1, -1);
        }

        // Garrisons
        cUnit(39, 0, 3, "New York garrison I", 3, -1);
        cUnit(39, 0, 3, "New York garrison II", 3, -1);

        cUnit(7, 3, 3, "St Louis garrison I", 5, -1);
        // The second garrison here exists only when getR(2) returns 0. Philadelphia and Pittsburg
        // below use getR(3) == 0 instead.
        if (getR(2) == 0) {
            cUnit(7, 3, 3, "St Louis garrison II", 5, -1);
        }

        cUnit(37, 1, 3, "Philadelphia garrison I", 11, -1);
        if (getR(3) == 0) {
            cUnit(37, 1, 3, "Philadelphia garrison II", 11, -1);
        }

        cUnit(27, 0, 3, "Pittsburg garrison I", 22, -1);
        if (getR(3) == 0) {
            cUnit(27, 0, 3, "Pittsburg garrison II", 22, -1);
        }

        cUnit(3, 2, 3, "Kansas City garrison I", 37, -1);
        if (getR(2) == 0) {
            cUnit(3, 2, 3, "Kansas City garrison II", 37, -1);
        }

        // Union forts
        cUnit(getR(2) + 2, 5, 1, "-", 0, -1);
        cUnit(4, getR(2) + 3, 1, "-", 0, -1);

        cUnit(getR(2) + 7, 6, 1, "-", 0, -1);
        cUnit(getR(2) + 8, 5, 1, "-", 0, -1);

        cUnit(getR(2) + 23, 3, 1, "-", 0, -1);
        cUnit(26, getR(2) + 1, 1, "-", 0, -1);

        // Both calls use the same base with separate getR(2) offsets, so the two type 1 units may
        // end up on the same cell.
        cUnit(getR(2) + 8, 8, 1, "-", 0, -1);
        cUnit(getR(2) + 8, 8, 1, "-", 0, -1);

        cUnit(getR(4) + 6, 8, 1, "-", 0, -1);
        cUnit(getR(3) + 10, 8, 1, "-", 0, -1);
        cUnit(getR(3) + 10, 7, 1, "-", 0, -1);

        cUnit(17, E2(6, 8), 1, "-", 0, -1);
        cUnit(E2(18, 20), 7, 1, "-", 0, -1);
        cUnit(22, getR(2) + 5, 1, "-", 0, -1);

        // Exactly one of the two fixed cells receives a type 1 unit.
        if (getR(2) == 0) {
            cUnit(37, 4, 1, "-", 0, -1);
        } else {
            cUnit(36, 5, 1, "-", 0, -1);
        }

        cUnit(33, 5, 1, "-", 0, -1);

        cUnit(34, 6, 1, "-", 0, -1);
        cUnit(34, 7, 1, "-", 0, -1);
        cUnit(35, 7, 1, "-", 0, -1);

        // Barracks
        cUnit(getR(2) + 3, getR(3) + 20, 44, "-", 0, -1);
        cUnit(getR(3) + 9, getR(3) + 21, 45, "-", 0, -1);
        cUnit(getR(3) + 29, getR(3) + 12, 45, "-", 0, -1);
        cUnit(getR(3) + 11, getR(3) + 13, 45, "-", 0, -1);
        cUnit(getR(3) + 20, getR(3) + 14, 45, "-", 0, -1);

        cUnit(getR(3) + 22, getR(3) + 20, 45, "-", 0, -1);

        // Ammo depots
        cUnit(getR(10) + 0, getR(7) + 12, 6, "-", 0, -1);
        cUnit(getR(10) + 10, getR(7) + 12, 6, "-", 0, -1);
        cUnit(getR(10) + 20, getR(7) + 12, 6, "-", 0, -1);
        // The base is written as 30 - 5, which makes it 25 plus the getR(10) offset.
        cUnit(getR(10) + 30 - 5, getR(7) + 12, 6, "-", 0, -1);

        // Armories
        cUnit(getR(3) + 6, getR(3) + 12, 41, "-", 0, -1);
        cUnit(getR(3) + 15, getR(3) + 12, 41, "-", 0, -1);
        cUnit(getR(3) + 33, getR(3) + 11, 41, "-", 0, -1);

        cUnit(getR(3) + 0, getR(3) + 22, 41, "-", 0, -1);
        cUnit(getR(3) + 12, getR(3) + 19, 41, "-", 0, -1);
        cUnit(getR(3) + 26, getR(3) + 16, 41, "-", 0, -1);

        // These units get an empty string as the name argument, while the others here use "-".
        cUnit(getR(10) + 0, getR(10) + 12, 42, "", 0, -1); // Gold
        cUnit(getR(10) + 10, getR(10) + 12, 42, "", 0, -1); // Gold
        cUnit(getR(10) + 20, getR(10) + 12, 42, "", 0, -1); // Gold


        // move armories, ammo depots and barracks off cells whose lMap value is above 99
        for (int i = 0; i < 350; i++) {
            // The inner loop runs nine passes for each unit, re-reading uX and uY every time. A
            // structure that lands on another cell whose lMap value is above 99 is shifted again,
            // up to nine times. After the last pass it can still sit on such a cell.
            for (int slot = 0; slot < 9; slot++) {

                // Only armories (41), ammo depots (6) and the two kinds of barracks placed here
                // (45, 44) are relocated. Gold (42) and all other units keep their cells even when
                // the lMap value is above 99.
                if (uType[i] == 41 || uType[i] == 6 || uType[i] == 45 || uType[i] == 44) {

                    byte x = uX[i];
                    byte y = uY[i];

                    if (lMap[x][y] > 99) {
                        // The uMap count at the old cell is lowered before the coordinates change
                        // and raised at the new cell below. This keeps each cell's count equal to
                        // the number of units placed there; dropping either step leaves the count
                        // off by one.
                        uMap[x][y]--;

                        // Each axis moves by getR(3) minus 1, and the result goes through FB with
                        // bounds 0 and 40 for x and 0 and 30 for y. The new values index lMap and
                        // uMap directly, so they must stay within those arrays.
                        uX[i] = (byte) FB(uX[i] - 1 + getR(3), 0, 40);
                        uY[i] = (byte) FB(uY[i] - 1 + getR(3), 0, 30);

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
            if (type == 45 || type == 44) {
                // The starting counter is 3 plus getR of the type's UT_VAL2 minus 3. UT_VAL2 comes
                // from the C calls in initUT, so initUT must run first. Otherwise UT_VAL2 keeps
                // its default of 0, or is unset, and getR receives minus 3.
                uExpr[i] = (short) (3 + getR(UT_VAL2[uType[i]] - 3));
            }
            if (type == 41) {
                // Armories start from 2 rather than 3, but the getR argument still subtracts 3
                // from UT_VAL2.
                uExpr[i] = (short) (2 + getR(UT_VAL2[uType[i]] - 3));
            }
        }


        // This call comes last so it runs after every unit position, including the relocations
        // above, is final.
        T = InitEMAP();


        return true;
    }
}
