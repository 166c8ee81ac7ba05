package com.galvozo.americancivilwar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

/**
 * Activity that owns the whole game state. The maps are indexed [x][y] on a 40 by 30 grid.
 */
public class Game extends Activity
{

    private Bitmap MyGr[];
    /**
     * Copies of the Core.SET display choices, taken when the bitmaps are decoded.
     */
    private int tICON_CITY,     tICON_SET, tICON_SKULL,tICON_BG, tICON_Old; //TEMP PREF
    private int WeaDirX1,WeaDirX2,WeaDirY1,WeaDirY2,hlAREA, hlVP;
    private byte [][]uMap;
    private int NuD1[],NuD2[],NuD3[];
    private boolean[][]eMap,sMap,railMap;             //MAPS
    private boolean[][]newMap;             //MAPS
    private boolean  askForDiffLevel,PRETURN_IN_PR,INIT_GAME_IN_PR,T,gameOverInProcess;
    private String E_NAME[];
    private long playTimeNOW;
    private Filec FIL;
    private File_username fUSERNAME;

    /**
     * Builds a fresh game, then loads savegame.txt over it if one applies. Each step's boolean
     * result goes into T and is then overwritten, so a failing step does not stop the sequence.
     */
    private boolean initGame()
    {
        // Reset first, so a game-over from an earlier game does not carry into this one.
        gameOverInProcess=false;

        /*WEATHER*/
        WeaDirX1=3-getR(7);
        WeaDirY1=3-getR(7);
        WeaDirX2=3-getR(7);
        WeaDirY2=3-getR(7);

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
        for(int i=0;i<NuD1.length;i++){NuD1[i]=-1;NuD2[i]=-1;NuD3[i]=-1;}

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


}
