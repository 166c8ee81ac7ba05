package com.galvozo.americancivilwar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

//--- *GAME (CONTROLLER) a main activity --------------------------------------------------------------------------------------------------------------//
// holds the game state in structs and string arrays, and implements the game logic
//-----------------------------------------------------------------------------------------------------------------------------------------------------//
public class Game extends Activity {

  private int CCaT62;
  private boolean T;
  private int aCC58;
  private int euCC45;
  private int lCC37;
  private int sCC4;
  private int uCC51;
  private int uCC64;
  private boolean needSaving;
  private int GameOver;
  private int TurnCount;
  private int hlAREA;
  private int hlVP;
  private int gGold;
  private int ScienceIntel;
  private String hlCID;
  private String hlSCATTER;
  private String hlRES;
  private String hlENC;
  private String hlREST;
  private String hlPREVIOUS;
  private String hlREI;
  private String hlBAD;
  private String hlSKILL;
  private int eSlavesTC;
  private int eFoodRiotTC;
  private int eInvasionTC;
  private byte[][] gStats;
  private byte[] CityX;
  private byte[] CityY;
  private byte[] CityPID;
  private byte[] CitySize;
  private byte[] CitySupply;
  private byte[] CityCC;
  private String[] CityName;
  private boolean[] CityorigHuman;
  private String[] UT_NAME;
  private byte[] UT_HP;
  private byte[] UT_PID;
  private byte[] UT_STR;
  private byte[] UT_MP;
  private int[] UT_UTC;
  private int[] UT_eReact;
  private int[] UT_VAL2;
  private byte[] uX;
  private byte[] uY;
  private byte[] uMP;
  private byte[] uEnc;
  private byte[] uHP;
  private byte[] uType;
  private byte[] uMyCID;
  private short[] uHealed;
  private String[] uName;
  private String[] uNote;
  private byte[] IsKnown;
  private short[] uWithUnit;
  private short[] uExpr;
  private short[] uAch;
  private short[][] lMap;
  private short[][] kMap;
  private byte[][] uMap;
  private boolean[][] eMap;
  private boolean[][] sMap;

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
    // because that call may change it. Example: at TurnCount 90 the threshold is 5+80+getR(10), so
    // 85..94.
    if(getBalance(1, 0, 0) > TurnCount/18+80+getR(10)){ T = secureBiggestCities(); }
    int balance = getBalance(1, 0, 0);

    // ENDGAME PROTECTION UNITS ---------------------------------------------
    if(CountVP(1) > TurnCount+120){ emergency = 1; }
    // The balance threshold scales with Core.diffLevel as a percentage: at turn 36 and diffLevel
    // 100 it is 97; at diffLevel 120 it is 116.
    if(OurEMapArea < getR(6)+90
       && (balance > ((TurnCount/18+95)*Core.diffLevel)/100 || emergency > 0)){
      T = createBalanceUnit(emergency);
    }
    // && binds before ||, so an emergency alone is enough to try the events.
    if(balance > 88+getR(10) && OurEMapArea > 60+getR(9) || emergency > 0){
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
    CityCC[ccIndex] = (byte)0;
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
        UTx = FB(unitX, 0, 39);
        UTy = FB(unitY, 0, 29);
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
            uName[UID] = getUTName(UT)+GetUTC(UT_UTC[UT]); }
          else{
            uName[UID] = UT_NAME[UT]; }
        }
        uNote[UID] = "-"; // no note yet
        if(UT == 42 && !unitNAME.contains("ooted")){
          uNote[UID] = "From taxes";
          if(getR(2)==0){ uNote[UID] = "From debts"; }
          if(unitX > 26){ uNote[UID] = "From Blockade Runners"; }
        }
        uType[UID] = (byte)UT;
        uHealed[UID] = (byte)0;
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
        if(uType[UID] == 6){ uAch[UID] = 4; } // Ammunition
      }
    }
    return UID;
  }

  //--- *MOVE A UNIT TOWARDS A NEARBY OWN SUPPLY CITY ------------------------------------------//
    // true if a supply city in eMap is within the unit's range and the unit was moved towards it
    private boolean captureNearbyOwnSupplyCities(int uIndex){
    boolean CatchUnit;
    CatchUnit = true;
    for(int sCNF = 0; sCNF < 60; sCNF++){
      if(CitySupply[sCNF] == 2 && eMap[CityX[sCNF]][CityY[sCNF]]
        && DistanceTo(CityX[sCNF], CityY[sCNF], uX[uIndex], uY[uIndex]) < 3*UT_MP[uType[uIndex]]+getR(2)){
        T = moveTowards(uIndex, CityX[sCNF], CityY[sCNF], 1);
        return CatchUnit;
      }
    }
    CatchUnit = false;
    return CatchUnit;
  }

  //--- *ALL UNITS OF A CERTAIN REACTION ID (level) TO A CERTAIN UID ----------------------------------------------------------------------------------------//
  private boolean changeLevelFromTo(int targetLevel, int fromUID, int toUID){
    for(int mlCache=0; mlCache < 350; mlCache++){
      if(uType[mlCache] > -1 && uWithUnit[mlCache] == fromUID && UT_eReact[uType[mlCache]] == targetLevel){
        uWithUnit[mlCache] = (short)toUID;
      }
    }
    return true;
  }

  //--- *COUNT AMMO LEFT ----------------------------------------------------------------------
  private int countAmmo(){
    aCC58 = 0;
    for(int cc=0; cc < 350; cc++){ // count ammo supplies
      if(uType[cc] == 6){
        aCC58 = aCC58+uAch[cc];
      }
    }
    return aCC58;
  }

  //--- *IN PERCENT, RETURN THE NUMBER OF LAND AREAS THAT HAVE HAD BATTLES ----------------------------------------------------
  private int countAreaSeenBattlePercentage(){
    int cBatAr = 0, cAllAr = 0;
    for(int cBax=0; cBax < 30; cBax++){
      for(int cBay=0; cBay < 40; cBay++){
        if(lMap[cBay][cBax] > 0){ cAllAr++; }
        // The loops put the row index first, so lMap and kMap are read as [x][y] with x up to 39.
        if(removeThousands(kMap[cBay][cBax]) > 0){ cBatAr++; }
      }
    }
    // Integer division happens before floor, so the result is truncated, e.g. 37 battle squares of
    // 400 land squares gives 9.
    if(cBatAr > 0){ cBatAr = (int)Math.floor((cBatAr*100)/cAllAr); }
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
    int ccx = 0, ccy = 0, cca = 0;
    for(int ccys=0; ccys < 30; ccys++){
      for(int ccxs=0; ccxs < 40; ccxs++){
        if(lMap[ccxs][ccys] > 0){
          ccy++;
          if(eMap[ccxs][ccys]){ ccx++; }
        }
      }
    }
    if(ccx > 0 && ccy > 0){ cca = (ccx*100)/ccy; }
    return cca;
  }

  //--- *COUNT ENEMY UNITS NEAR ----------------------------------------------------------
  // Response: number of enemy units ADJACENT to a location; ceUID is a unit left out of the count
  private int countEnemyUnits(int ceuxy, int ceuxx, int ceu_PID, int ceUID){
    euCC45 = 0;
    for(int ceuUIDa=0; ceuUIDa < 350; ceuUIDa++){
      if(uType[ceuUIDa] > -1 && uX[ceuUIDa] > -1 && ceuUIDa != ceUID
        && UT_PID[uType[ceuUIDa]] != ceu_PID && UT_STR[uType[ceuUIDa]] > 0 && uHP[ceuUIDa] > 0 && uEnc[ceuUIDa] == 0){
        // DistanceTo of 0 or 1 counts, so units on the square itself are included.
        if(DistanceTo(ceuxy, ceuxx, uX[ceuUIDa], uY[ceuUIDa]) < 2){ // =1 or 0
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
  private int countLevels(int cLuID){
    lCC37 = 0;
    for(int cl1=0; cl1 < 350; cl1++){
      // uType is read without a -1 check, so UT_eReact is indexed with a free slot's type.
      if(uWithUnit[cl1] == cLuID && UT_eReact[uType[cl1]] >= 900){
        lCC37++;
      }
    }
    return lCC37;
  }

  //--- *COUNT STATISTIC -----------------------------------------------------
  private int countStat(int cstatc){
    int cstsum = 0;
    for(int cssst=0; cssst < 200; cssst++){
      // Sums all 200 turn slots of one statistic row; the bytes are added as signed values.
      cstsum = cstsum+gStats[cstatc][cssst];
    }
    return cstsum;
  }

  //--- *COUNT STATISTIC ROUNDS PLAYED ---------------------------------------
  private int countStatTurns(){
    int cstt = 0;
    // Slot 0 is skipped; a turn counts only if gStats[0] for it is above 0.
    for(int csttt=1; csttt < 200; csttt++){
      if(gStats[0][csttt] > 0){ cstt++; }
    }
    return cstt;
  }

  //--- *CHECK NUMBER OF EXISTING UIDS (PERCENT OF ALL SLOTS) ------------------------------------------------
  private int countUIDPercent(){
    uCC51 = 0;
    for(int cuu=0; cuu < 350; cuu++){
      if(uType[cuu] > -1){ uCC51++; }
    }
    // Truncated percent of the 350 slots in use, e.g. 100 units gives 28.
    if(uCC51 > 0){ uCC51 = (int)Math.floor((uCC51*100)/350); }
    return uCC51;
  }

  //--- *COUNT NUMBER OF UIDs WITH UT = cUti
  private int countUT(int cUw, int cUti){ // cUw < 1 for any, 1 if in eMap and 2 if outside eMap
    uCC64 = 0;
    for(int cUUID=0; cUUID < 350; cUUID++){
      if(uType[cUUID] == cUti &&
            (uX[cUUID] > -1 && uY[cUUID] > -1 || uType[cUUID] == 50) &&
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
    int bUAr = getR(2);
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
          cUnit(bUAx, bUAy, E2(3, 13), "-", bUAs, -1);
        }else{
          // Early in the game getR(TurnCount+1) is usually below 22, so those calls use the first
          // E2 choice; later turns mostly use the second.
          if(getR(TurnCount+1) < 22){
            cUnit(bUAx, bUAy, E2(E2(3,3), E2(3,13)), "-", bUAs, -1);
          }else{
            cUnit(bUAx, bUAy, E2(E2(3,3), E2(3, E2(8,13))), "-", bUAs, -1);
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
      if(getR(2) == 0){
        createEventX = getR(3)+6;
        createEventY = getR(12)+11;
      }else{
        createEventX = getR(20)+7;
        createEventY = getR(7)+20;
      }
      // An event only happens if its random square is in eMap; otherwise nothing is recorded and
      // its cooldown is not reset.
      if(eMap[createEventX][createEventY]){
        eSlavesTC = TurnCount;
        int fTi=0;
        for(int fTs=0; fTs < 2; fTs++){
          fTi = cUnit(getR(3)+(createEventX-1), getR(3)+(createEventY-1), 11, "", -1,-1);
          if(fTi > -1){
            uMP[fTi] = 0;
            IsKnown[fTi] = 1;
          }
        }
        hlBAD = "# Slave rebellion breaks out "+inOrNear(createEventX, createEventY)+".\n"+hlBAD;
      }
    }
    if(eventCode == 2){  // Bread Riots
      createEventX = 4+getR(33);
      createEventY = 17+getR(11);
      if(eMap[createEventX][createEventY]){
        eFoodRiotTC = TurnCount;
        int fTi=0;
        for(int fTs=0; fTs < 2; fTs++){
          fTi = cUnit(getR(3)+(createEventX-1), getR(3)+(createEventY-1), 12, "", -1,-1);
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
      eInvasionTC = (int)(TurnCount*2);
      for(int fTs=0; fTs < 2; fTs++){
        fTi = cUnit(getR(3)+7, getR(3)+23, 14, "", -1,-1);
        if(fTi > -1){
          // Invasion units start with negative movement points, from -1 to -4.
          uMP[fTi] = (byte)(-1-getR(4));
          IsKnown[fTi] = 1;
        }
      }
      hlBAD = "# The Union troops disembark from a superior Union fleet near New Orleans.\n"+hlBAD;
      return true;
    }
    return true;
   }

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
    distR = dxDistDefault;
    return distR;
  }

  //--- ONLY PLAIN LAND AROUND A MAP SQUARE? ----------
  // false if any square in range is water, forest (98), 99 or above 100; true otherwise.
  private boolean doesMapLookEmpty(int dmeXX, int dmeXY, int dmeDist){
    boolean dmeResponse = true;
    for(int dmeX = dmeXX-dmeDist; dmeX < dmeXX+dmeDist+1; dmeX++){
      for(int dmeY = dmeXY-dmeDist; dmeY < dmeXY+dmeDist+1; dmeY++){
        // Squares off the map are ignored, so a square at the edge can still look empty.
        if(dmeX > -1 && dmeY > -1 && dmeX < 40 && dmeY < 30
          && (lMap[dmeX][dmeY] > 100 || lMap[dmeX][dmeY] < 1 || lMap[dmeX][dmeY] == 98 || lMap[dmeX][dmeY] == 99)){
            dmeResponse = false;
            return dmeResponse;
        }
      }
    }
    return dmeResponse;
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
        if(lMap[felix][feliy] == 1 && getR(2) == 0 && doesMapLookEmpty(felix, feliy, getR(3)+1)){
          lMap[felix][feliy] = 98;
          if(getR(3) > 0){ // layer 1
            // Extra forest squares lie within one square of the seed and are clamped to the map;
            // only plain land (1) is changed.
            int felrx = FB(felix-1+getR(3), 0, 39);
            int felry = FB(feliy-1+getR(3), 0, 29);
            if(lMap[felrx][felry] == 1){ lMap[felrx][felry] = 98; }
            if(getR(3) > 0){ // layer 2
              felrx = FB(felix-1+getR(3), 0, 39);
              felry = FB(feliy-1+getR(3), 0, 29);
              if(lMap[felrx][felry] == 1){ lMap[felrx][felry] = 98; }
              if(getR(3) > 0){ // layer 3
                felrx = FB(felix-1+getR(3), 0, 39);
                felry = FB(feliy-1+getR(3), 0, 29);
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
    if(ScienceIntel > 0 || getR(2)==0){ // map intel
      switch(getR(4)){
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
}
