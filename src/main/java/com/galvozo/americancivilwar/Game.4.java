package com.galvozo.americancivilwar;
import android.app.Activity;
import android.content.Intent;

public class Game extends Activity {
	private boolean T;
	private int areaBal1;
	private String aNote;
	private String msgBAT;
	private int afterPRX;
	private int afterPRY;
	private int TurnYY;
	private int TurnMM;
	private int TurnDD;
	private int TurnCount;
	private String hlREST;
	private String hlBAD;
	private String hlSKILL;
	private int doRange29;
	private byte[] CityX;
	private byte[] CityY;
	private byte[] CityPID;
	private byte[] CityCC;
	private String[] UT_NAME;
	private String[] UT_Abbr;
	private String[] UT_Guide;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_MP;
	private int[] UT_SiegedC;
	private int[] UT_eReact;
	private byte[] UT_NotifyInWarStatus;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] uEnc;
	private byte[] uHP;
	private byte[] uType;
	private byte[] uMyCID;
	private short[] uBat;
	private short[] uHealed;
	private String[] uName;
	private String[] uNote;
	private byte[] IsKnown;
	private byte[] uFat;
	private short[] uWithUnit;
	private short[] uExpr;
	private short[][] lMap;
	private byte[][] uMap;
	private boolean[][] eMap;
	private boolean[][] sMap;
	private String gSETTINGS;


/* *******************************************************************************************************
   ****************************************************************************************************** */
	private boolean PreTurnUnits(int pid,int phase) {
		// Encircling, fatigue and resting are handled here
		for (int zzz=0; zzz<350; zzz++) {
			if(uHP[zzz]<0 || uType[zzz]<0 || uX[zzz]<0 || uY[zzz]<0 || uX[zzz]>39 || uY[zzz]>29) continue;
			if(UT_PID[uType[zzz]]!=pid || UT_eReact[uType[zzz]]>2) continue;

			// 0. State duration updates
			if(uBat[zzz]>999) uBat[zzz]-=1000;
			// uBat keeps a state counter in its thousands digit; a value above 999 drops one
			// thousand per turn, and this loop then brings anything above 3999 down to 3xxx, so
			// 7250 ends as 3250.
			for(int j=0; j<9; j++) if(uBat[zzz]>3999) uBat[zzz]-=1000;

			// 0.1. Experience from nearby enemies
			int k4 = CountEMapSetEnemy(uX[zzz],uY[zzz],pid,1) /17;
			if(k4>0) uExpr[zzz]+=getR(k4+1);

			// 2. City assignment is reset
			if(UT_PID[uType[zzz]]==1 && uMyCID[zzz]<9999) uMyCID[zzz] = 0;

			// 2.1 Supply check
			int k = hasSupplyRoute(uX[zzz],uY[zzz],UT_PID[uType[zzz]]);
			// These types skip the supply result, so they are never treated as encircled below.
			if(uType[zzz]==12 ||  uType[zzz]==11 || uType[zzz]==14) k=1; // these unit types always count as supplied

			areaBal1=getBalanceArea(uX[zzz],uY[zzz],1);
			if( sMap[uX[zzz]][uY[zzz]]==false) {
				// An unseen field with low area balance hides the unit again unless its uBat is
				// still high from recent fighting.
				if (uBat[zzz]<2111 && areaBal1<111) IsKnown[zzz]=0;
				if (areaBal1>169) sMap[uX[zzz]][uY[zzz]]=true;
			}

			if (UT_PID[uType[zzz]]==2) {
				if (areaBal1>222)    sMap[uX[zzz]][uY[zzz]]=true;
				if (areaBal1>333)    IsKnown[zzz]=2;
			}

			if(UT_MP[uType[zzz]]<1 && k<0) k=1; // units without movement points are never encircled
			// Any phase other than 0 treats every unit as supplied, so encirclement penalties
			// apply only in phase 0.
			if(phase>0 && k<0) k = 1;
			if(k<=-1 && !(hasLevel(zzz,906,1)==true && Core.SET.skillsOnOff>0)) {
				// No Supply Route = AREA-ENCIRCLED
				IsKnown[zzz]=2; // locate surrounded units quickly
				uEnc[zzz]++;
				// Fatigue grows with nearby enemy count divided by 16 plus random, and is clamped
				// to 0..100 before the byte cast.
				uFat[zzz] = (byte) FB(uFat[zzz]+CountEMapSetEnemy(uX[zzz],uY[zzz],UT_PID[uType[zzz]],3)/16+getR(6),0,100);
				UT_SiegedC[uType[zzz]]++; // sieges counted per unit type

				// a) Chance to get 1 MP back
				if(UT_MP[uType[zzz]]>0) if(uMP[zzz]<1) {
					// The chance falls 15 points per encircled turn: on turn 1 with offset 0 it is
					// 55 percent, and from turn 5 onward it is at most 10 minus one, so almost
					// never.
					if (getR(100) < (70- uEnc[zzz]*15+(TurnCount+zzz)%3*5)) uMP[zzz]+=1;
				}
				// b) Lose up to 3 HP without supply
				for(int j=1; j<4; j++) if(getR(100) > 70*j - uEnc[zzz]*20 +(TurnCount+zzz)%5*5) {
					uHP[zzz]-=1;
				}
				// c) Unit scatters soon
				if(Core.diffLevel>99) if(UT_PID[uType[zzz]]==1 && uHP[zzz]==-1 && (TurnCount+zzz)%3==0) {
					uHP[zzz] = 0;
					uNote[zzz] = "Scatters soon";
					hlBAD = "# " + uName[zzz] + " will scatter soon " + inOrNear(uX[zzz],uY[zzz]) + "!\n" + hlBAD;
				}

				if(uHP[zzz]>-1 && UT_PID[uType[zzz]]==1) hlBAD = "# " + uName[zzz] + " encircled " + inOrNear(uX[zzz],uY[zzz]) + " (turn " + uEnc[zzz] + ").\n" + hlBAD;
				// HP below zero removes the unit; this must follow the scatter check so a held
				// unit survives.
				if(uHP[zzz]<0) T = killUnit(zzz,2,false);
			} else {
				// Not surrounded
				uEnc[zzz] = 0;

				if(UT_MP[uType[zzz]]>0) {
					// 1. RELIEVE
					if(uFat[zzz]>=100 && uHealed[zzz]<1) {
						T = relieveUnit(zzz,false);
					} else {
						// Fatigue
						if(uMP[zzz]==UT_MP[uType[zzz]]) uFat[zzz] = (byte) (uFat[zzz] -2 -getR(3));
						if(uMP[zzz]==                          0) uFat[zzz] = (byte) FB(uFat[zzz]+1+getR(2),0,100);
						if(uMP[zzz]                            <0) uFat[zzz] = (byte) FB(uFat[zzz]+2+getR(4),0,100);
						// Enemy presence raises fatigue.
						uFat[zzz] = (byte) FB(uFat[zzz]+CountEMapSetEnemy(uX[zzz],uY[zzz],UT_PID[uType[zzz]],1)/8,0,100);
						if(lMap[uX[zzz]][uY[zzz]]>99             && CountEMapSetEnemy(uX[zzz],uY[zzz],UT_PID[uType[zzz]],2)<5) {
							uFat[zzz] = (byte) FB(uFat[zzz]-uFat[zzz]/4,0,100); // relieve is easier on Metropolis
						}
					}
				}

				// restore MP
				if(UT_MP[uType[zzz]]>0) {
					T = ProcessPossibleResting(zzz,phase);
					// MP is refilled by adding the type maximum, so negative MP (overspent)
					// carries into the next turn.
					uMP[zzz] = (byte) (uMP[zzz]+UT_MP[uType[zzz]]);
					// Deeply negative MP gets extra recovery: -10 becomes -8 after both steps.
					if (uMP[zzz]<-8) uMP[zzz] += 1;
					if (uMP[zzz]<-4) uMP[zzz] += 1;
					if (uMP[zzz]<-1 && uHP[zzz]<3 && countUnitsAt(uX[zzz],uY[zzz],0)>1) uMP[zzz] += 1;
					if (uMP[zzz]<-1 && uHP[zzz]<1 && sMap[uX[zzz]][uY[zzz]]==false && uEnc[zzz]<1 && UT_PID[uType[zzz]]==2) uMP[zzz] += 1;
					// cannot be above normal max MP
					if(uMP[zzz]>UT_MP[uType[zzz]]) uMP[zzz] = UT_MP[uType[zzz]];
					if(hasLevel(zzz,905,1)==true&&Core.SET.skillsOnOff>0) uMP[zzz] += 1; // Forced March
					if(UT_PID[uType[zzz]]==1) T = UpdateFOG(zzz,1);
				}
			}

			if(uFat[zzz]<0) uFat[zzz]=0;
		}
		T = MostAnything(pid);
		return true;
	}


	private boolean ProcessPossibleResting(int zz,int phase) {

		boolean rested=false;
		// Resting needs a metropolis field, missing HP and a unit type with HP; phase 1 never
		// rests.
		if(phase!=1) if(lMap[uX[zz]][uY[zz]]>99 && uHP[zz]<UT_HP[uType[zz]] && UT_eReact[uType[zz]]<3 && UT_HP[uType[zz]]>0) {
			// active resting on a metropolis
			if (IsEMapSetEnemy(uX[zz], uY[zz], UT_PID[uType[zz]], 2) == false) {
				// Healing needs full MP, meaning the unit did not move; otherwise the rest is only
				// prepared.
				if(uMP[zz]>=UT_MP[uType[zz]]) {
					// HP is clamped to the type maximum, yet the skill below may add one past it.
					uHP[zz] = (byte) FB(uHP[zz] + 1,-1,UT_HP[uType[zz]]); // max up is limited by max hp value
					uHealed[zz]+=1;
					// The divisor is at least max HP, so with max HP 4 and fatigue 40, fatigue
					// drops by 10 or 8.
					if(uFat[zz]>0) uFat[zz] -= uFat[zz]/(UT_HP[uType[zz]]+getR(2));
					rested=true;

					if(uHP[zz]>=UT_HP[uType[zz]]) {
						if (hasLevel(zz,907,1)==true&&Core.SET.skillsOnOff>0) uHP[zz]+=1;
						if(UT_PID[uType[zz]]==1) {
							uNote[zz] = "Rest finished";
							hlREST= "# " +  uName[zz] + ": rest finished " + inOrNear(uX[zz],uY[zz]) + ".\n" + hlREST;
							afterPRX = uX[zz]; afterPRY = uY[zz];
							if(uFat[zz]>0) uFat[zz] = (byte) (uFat[zz]/2);
						}
					}
				} else {
					if(UT_PID[uType[zz]]==1) {
						uNote[zz] = "Rest prepared";
						hlREST= "# " +  uName[zz] + " rest prepared " + inOrNear(uX[zz],uY[zz]) + ".\n" + hlREST;
					}
				}
			} else {
				// This extra message will only be printed if there is NO active resting.
				if(UT_PID[uType[zz]]==1) if((uHP[zz]<3 || uHealed[zz]>0) && IsEMapSetEnemy(uX[zz],uY[zz],UT_PID[uType[zz]],1)==false) {
					uNote[zz] = "Cannot rest, enemy close";
					hlREST= "# " +  uName[zz] + " cannot rest " + inOrNear(uX[zz],uY[zz]) + ", enemy too close.\n" + hlREST;
				}
			}
		}
		// Any turn without healing resets the heal counter, so a relieved unit must rest on
		// consecutive turns.
		if(rested==false) uHealed[zz]=0;

		return true;
	}



	//------------------------------------------------------------------------------------------
	// PHASE 2   TACTIC FUNCTIONS
	// ------------------------------------------------------------------------------------------------------
	// mostly for AI

	private boolean TacticDefendMyCity(int zzz,int phase) {
		// Phase is raised by one per nested tactic call; the cap at 19 ends mutual recursion
		// between tactics.
		if(phase>=19) return true;
		// Index 0 and negative indices are ignored, so unit 0 never runs this tactic.
		if(zzz<=0) return true;

		int k = uMyCID[zzz];
		// A negative city ID means no assigned city; the nearest own city within 40 is searched
		// instead.
		if(k<0) {
			k = FindCity(uX[zzz],uY[zzz],UT_PID[uType[zzz]],40,-1,0,0,0,0);
		}
		if(k<=-1) {
			T = GoForEnemyUnit(zzz,-1,phase+1);
			return true;
		}

		// enemy near the city: attack it, fall back to the city or avoid it
		int gar = DistanceTo(uX[zzz],uY[zzz],CityX[k],CityY[k]);
		int k2 = FindUnit(CityX[k],CityY[k],1,40,-1,-1,-1,-1,false,1,99,false,true,-1);
		if(k2>-1) {
			// position is kept as the enemy unit might be dead after the move
			byte xX=uX[k2]; byte yY=uY[k2];
			// If the unit is at least as far from the city as the enemy, even and odd indices
			// split between attacking and falling back.
			if(gar>=DistanceTo(CityX[k],CityY[k],xX,yY)) {
				switch(zzz % 2){
					case 0: T = GoForEnemyUnit(zzz,k2,phase+1); break;
					default: T = GoForOwnCity(zzz,phase+1); break;
				}
			} else {
				if(DistanceTo(uX[zzz],uY[zzz],xX,yY)<2) {
					// unit is next to the enemy: avoid it, attack or retreat
					switch(getR(4)){
						case 0: T = AiUnitAntiWalking(zzz,getR(2)+1,phase+1); break;
						case 2: T = GoForEnemyUnit(zzz,k2,phase+1); break;
						case 3: T = GoForOwnCity(zzz,phase+1); break;
						default: break;
					}
				} else {
					T = GoForEnemyUnit(zzz,k2,phase+1);
				}
			}
		} else {
			T = GoForEnemyUnit(zzz,-1,phase+1);
		}

		return true;
	}

	private boolean TacticThreeSome(int zzz) {
		// rotate between three tactics
		switch((TurnCount/10+zzz)%3) {
			case 0: T = GoForEnemyUnit(zzz,-1,1); break;
			case 1: T = GoForEnemyCity(zzz,1); break;
			case 2: T = TacticDefendMyCity(zzz,1); break;
			default: break;
		}
		return true;
	}


	//------------------------------------------------------------------------------------------
	// PHASE 3   MOVEMENT FUNCTIONS
	// ------------------------------------------------------------------------------------------------------

	private boolean TryEscape(int zzz,int zzEnemy,int doFollow,String a1,String a2,boolean doVictoriousPushBack) {
		int kk=0;
		boolean g=false;
		int[] gLX = new int[30];
		int[] gLY = new int[30];
		if(zzz<=-1||uHP[zzz]<=-1||uType[zzz]<=-1||uX[zzz]<=-1||uY[zzz]<=-1 || uY[zzz]>=30 || uX[zzz]>=40) return g;
		byte uBattledX=uX[zzz]; byte uBattledY=uY[zzz];

		// Collect free neighbouring fields; fields at distance 2 from the enemy count twice
		for(int k=0; k<30; k++) { gLX[k]=-1; gLY[k]=-1; }
		for(int y=uY[zzz]-1; y<uY[zzz]+2; y++) for(int x=uX[zzz]-1; x<uX[zzz]+2; x++)
				if((x!=uX[zzz] || y!=uY[zzz]) && x>-1 && y>-1 && x<40 && y<30 &&
						         lMap[x][y]>0 && DistanceTo(x,y,uX[zzz],uY[zzz]) <2  &&
						         eMap[x][y]==int2boo(UT_PID[uType[zzz]])) {
					gLX[kk]=x; gLY[kk]=y; kk++;

					if(zzEnemy>-1) if(DistanceTo(x,y,uX[zzEnemy],uY[zzEnemy])==2) {
						// Duplicating fields two steps from the enemy makes retreating away twice
						// as likely in the random pick.
						gLX[kk]=x; gLY[kk]=y; kk++;
					}
				}
		if(kk>0) {
			int k2;
			if(kk==1) { k2=0; } else { k2 = getR(kk); }
			int x=gLX[k2]; int y=gLY[k2];
			// Entries are only written with valid coordinates, so the kill branch runs only if a
			// chosen slot stays -1.
			if(x<=-1 || y<=-1) {
				T = killUnit(zzz,1,false);
			} else {
				if(doVictoriousPushBack==true && zzEnemy>-1)
					if(UT_eReact[uType[zzz]]<3)
						msgBAT=uName[zzEnemy] + " pushes back " + uName[zzz] + ".\n\n" + msgBAT;
				T = MoveTo(a1,zzz,x,y,a2,1,0,true);
				uNote[zzz]="Withdrew";
				if (doFollow==1 && zzEnemy>-1) g = IfPossibleFollowEscapingUnit(zzEnemy,uBattledX,uBattledY);
			}
		}

		return g;
	}


	// UPDATE STRATEGICAL INFORMATION MAPS FUNCTIONS
	//-----------------------------------------------------------------------
	private int UpdateCityPID(int x,int y,int pid,int yy) {
		if(x<=-1 || y<=-1) return -1;
		// City 0 is skipped; only a real change of owner counts, capped at 99 changes.
		for(int k2=1; k2<60; k2++) if(CityX[k2]==x && CityY[k2]==y && CityPID[k2]!=pid)  {
			CityPID[k2] = (byte) pid;
			if(CityCC[k2]<99) CityCC[k2]+=1;
			return k2;
		}
		return -1;
	}



	private boolean UpdateDateTimeTurns() {
		// three turns per month
		TurnDD += 1;
		// A month has three turns, so 12 months make 36 turns per year.
		if(TurnDD>3) { TurnDD=1; TurnMM += 1;  }
		if(TurnMM>12){ TurnMM=1; TurnYY += 1;  }
		TurnCount += 1;
		return true;
	}



	private boolean UpdateFOG(int zz,int a) {
		// IsKnown are now handled here as well
		// a: 1 raises the spotting chance of enemy units
		doRange29 = 1;
		if(UT_MP[uType[zz]]>0 && UT_STR[uType[zz]]>0 && UT_HP[uType[zz]]>0) doRange29 = 1;

		if(UT_PID[uType[zz]]==1) IsKnown[zz]=2;
		// Units with fewer than 2 HP only reveal their own field.
		if(uHP[zz]<2) doRange29=0;

		// Prepare Visual Fog of War
		for(int y=uY[zz]-doRange29; y<uY[zz]+doRange29+1; y++)
			for(int x=uX[zz]-doRange29; x<uX[zz]+doRange29+1; x++)
				if(x>-1 && y>-1 && x<40 && y<30)
					if(DistanceTo(uX[zz],uY[zz],x,y)<doRange29+1) {
						sMap[x][y] = true;
						// Update Enemy Statuses
						if(UT_PID[uType[zz]]==1 && uMap[x][y]>0) {
							// Every unit on a seen field owned by another side may become more
							// known, one step at a time up to 2.
							for(int kk=0; kk<350; kk++)
								if(uX[kk]==x && uY[kk]==y && UT_PID[uType[kk]]!=UT_PID[uType[zz]]) {
									if (a==1) {
										if(getR(4)==0) IsKnown[kk]+=1;
										// On the first turn enemy units get an extra step, so the
										// starting view shows more.
										if (TurnCount==1) IsKnown[kk]+=1;
									} else {
										if(getR(3)==0) IsKnown[kk]+=1;
									}
									if(IsKnown[kk]>2) IsKnown[kk]=2;
								}
						}
					}

		return true;
	}


	private boolean addLevel(int zz,int v,boolean doMemo) {
		if(zz<=-1 || v<=-1) return true;
		int k = cUnit(-1,-1,v,"",-1,-1);
		if(k>-1) {
			// The new skill entry is linked to its owner through uWithUnit.
			uWithUnit[k] = (short) zz;
			if(UT_PID[uType[zz]]==1) {
				if(doMemo==true&&Core.SET.skillsOnOff>0) {
					uNote[zz] = "Skill: " + UT_NAME[v] + " (" + UT_Abbr[v] + ")";
					aNote="New Skill: " + UT_NAME[v] + " (" + UT_Abbr[v] + " - (" + UT_Guide[v] + ")";
					if(UT_NotifyInWarStatus[v]==3) hlSKILL= "# " + uName[zz] + ": " + UT_NAME[v] + " (" + UT_Abbr[v] + ") - " + UT_Guide[v] + "\n" + hlSKILL;
					if(Core.SET.showLevelPopUp>0) T = showDialog("NEW SPECIAL SKILL!\n\n" + uName[zz] + ": " + UT_NAME[v] + " (" + UT_Abbr[v] + ").\n\n" + UT_Guide[v] + "\n\nThis dialog" + gSETTINGS);
				}
			}
		}
		return true;
	}


	private boolean aiMoveUnits(int zzz) {
		// AI movement decision for one unit

		if(uHP[zzz]<=-1 || uType[zzz]<=-1 || uMP[zzz] <=0 || UT_eReact[uType[zzz]]>2 || UT_STR[uType[zzz]]<1 || UT_MP[uType[zzz]]<=0) return true;
		// Garrisons stay defensive while they have more than 1 HP.
		if(uName[zzz].contains("garrison") && uHP[zzz]>1) { T = TacticDefendMyCity(zzz,1); return true; }

		int stay = 0;
		if(uHP[zzz]<2 && lMap[uX[zzz]][uY[zzz]]>99) {
			// Is on health farm / in danger
			if(IsEMapSetEnemy(uX[zzz],uY[zzz],UT_PID[uType[zzz]],2)==false) {
				if(uHP[zzz]<UT_HP[uType[zzz]]) stay = 1;
			} else {
				T = TacticDefendMyCity(zzz,1);
			}
		}
		if (stay==0) {
			if(captureNearbyOwnSupplyCities(zzz)==true) return true;
			// Searches use a random range of 2 or 3; type 13 moves toward targets of kinds 6 or
			// 42, the later move winning if both exist.
			int j = FindUnit(uX[zzz],uY[zzz],-1,getR(2)+2,-1,-2,-1,-1,false,-9,99,false,false, 6);
			int k = FindUnit(uX[zzz],uY[zzz],-1,getR(2)+2,-1,-2,-1,-1,false,-9,99,false,false,42);
			if(uType[zzz]==13 && (j>-1 || k>-1)) {
				if(j>-1) T = moveTowards(zzz,uX[j],uY[j],1);
				if(k>-1) T = moveTowards(zzz,uX[k],uY[k],1);
			} else {
				int j2 = FindUnit(uX[zzz],uY[zzz],-1,getR(2)+1,-1,-2,-1,-1,false,-9,99,false,false, 6);
				int k2 = FindUnit(uX[zzz],uY[zzz],-1,getR(2)+1,-1,-2,-1,-1,false,-9,99,false,false,42);
				if((uType[zzz]==3 || uType[zzz]==8) && (j2>-1 || k2>-1)) {
					if(j2>-1) T = moveTowards(zzz,uX[j2],uY[j2],1);
					if(k2>-1) T = moveTowards(zzz,uX[k2],uY[k2],1);
				} else {
					if(uEnc[zzz]<=0 && hasSupplyRoute(uX[zzz],uY[zzz],UT_PID[uType[zzz]])>=0) {
						if(uHP[zzz]<2) {
							// The city choice is cleared first so FindCity always chooses afresh
							// for damaged units.
							uMyCID[zzz]=-1;
							if(uMyCID[zzz]<0) uMyCID[zzz] = (byte) FindCity(uX[zzz],uY[zzz],UT_PID[uType[zzz]],40,-1,0,0,5,0);
							if(uMyCID[zzz]>-1) {
								T = GoForOwnCity(zzz,1);
							} else {
								T = TacticDefendMyCity(zzz,1);
							}
						} else {
							int ownUnit = FindUnit(uX[zzz],uY[zzz],1,getR(3)+1,-1,-1,-1,-1,false,0,99,false,true,-1);
							if((lMap[uX[zzz]][uY[zzz]]<=99 || ownUnit<=-1 || countUnitsAt(uX[zzz],uY[zzz],0)!=1 || uEnc[zzz]>=1) && AiUnitAntiWalking(zzz,1,1)==false) {
								int balance = getBalanceArea(uX[zzz],uY[zzz],getR(3)+3+getR(3));
								if(uType[zzz] == 14) {
									T = TacticDefendMyCity(zzz,1);
								} else if(uType[zzz] == 12 || uType[zzz] == 11) {
									T = GoForEnemyCity(zzz,1);
								} else if((balance<=getR(20)+80 && getR(TurnCount+1)>=6 && uHP[zzz]>=2) || countControlledAreaPercentage()<=10) {
									T = TacticThreeSome(zzz);
								} else {
									T = TacticDefendMyCity(zzz,1);
								}
							}
						}
					} else {
						// No supply
						if (lMap[uX[zzz]][uY[zzz]]>99) T = GoForEnemyUnit(zzz,-1,1); else T = GoForOwnCity(zzz,1);
					}
				}
			}
		}

		return true;
	}


	private boolean askForDifficultyLevel() {
		startActivity(new Intent(this,DifficultyLevel.class));
		return true;
	}

}
