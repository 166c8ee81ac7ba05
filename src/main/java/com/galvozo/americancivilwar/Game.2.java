package com.galvozo.americancivilwar;
import android.app.Activity;
import android.os.Vibrator;

public class Game extends Activity {
	private boolean T;
	private Vibrator myVib;
	private boolean needSaving;
	private boolean BattleVIC;
	private boolean forceInv;
	private boolean skipInv;
	private String bResSTR;
	private String aNote;
	private String msgBAT;
	private int bDrawAttUID;
	private int bDrawDefUID;
	private int TurnCount;
	private int[] NuD1;
	private int[] NuD2;
	private int[] NuD3;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private int[] UT_VAL1;
	private int[] UT_VAL2;
	private int[] UT_VAL3;
	private byte[] uX;
	private byte[] uY;
	private byte[] uMP;
	private byte[] uEnc;
	private byte[] uHP;
	private byte[] uType;
	private short[] uBat;
	private String[] uName;
	private String[] uNote;
	private byte[] IsKnown;
	private byte[] uFat;
	private short[] uWithUnit;
	private short[] uExpr;
	private short[][] lMap;
	private short[][] kMap;
	private boolean[][] sMap;

	// Resolves a battle between an attacking and a defending unit, including supports,
	// losses, retreats and the result message.
	private boolean BattleUnits(int gAttUID, int gDefUID) {
		int internalEncircleModifier2 = 0;
		int attAttachedBonus = 0;
		int internalTerrainModifier = 0;
		int internalAssisting = 0;
		int defenderSupport = 0;
		int defSupportCount = 0;
		int enemyWithdrew = 0;
		int defenderCrushed = 0;
		int immobileBonus = 0;
		int blockedCount = 0;
		int internalAssistingCount = 0;
		boolean alwaysStartVLost = false;
		int internalRes[] = new int[4];
		// internalRes [0] => # Attacker support
		// internalRes [1] => # Defender support
		// internalRes [2] => # Support-Blocks
		// internalRes [3] => # Lost units due to battle
		
		if (gAttUID<0||gDefUID<0||uType[gAttUID]<0||uType[gDefUID]<0||UT_STR[uType[gAttUID]]<=0||UT_STR[uType[gDefUID]]<=0) return true;
		// Returns true on every path, so callers cannot tell a skipped battle from a fought one by
		// the result.
		if (UT_eReact [uType [gAttUID]]>2 || UT_eReact [uType [gDefUID]]>2) return true;
		
		needSaving=true;
		msgBAT="";
		
		// Set battle-UIDs
		bDrawAttUID = gAttUID;
		bDrawDefUID = gDefUID;

		// NuD1 holds blockers of attacker support, NuD2 attacker supporters and their blockers,
		// NuD3 defender supporters; all are reset to -1 here and again at the end so no stale IDs
		// leak between battles.
		for (int internalF = 0; internalF < 10; internalF++) {
			NuD1[internalF] = -1;
			NuD2[internalF] = -1;
			NuD3[internalF] = -1;
		}
		
		IsKnown [gAttUID] = 2;
		IsKnown [gDefUID] = 2;
		
		sMap [uX [gAttUID]][uY [gAttUID]] = true;
		sMap [uX [gDefUID]][uY [gDefUID]] = true;

		byte defX = uX [gDefUID];
		byte defY = uY [gDefUID];
		// Tiles with lMap of 100 or more count the battle on the attacker's tile instead of the
		// defender's.
		if (lMap [defX][defY] < 100)
			kMap [defX][defY] += 1;
		else
			kMap [uX [gAttUID]][uY [gAttUID]] += 1;

		// A real battle is fought when the defender has strength left, is immobile, or at least 90
		// of CountEMapSetEnemy's result surrounds it; otherwise it withdraws or is pushed back
		// without combat.
		if (uHP [gDefUID]!=0||UT_MP [uType [gDefUID]]<=0||CountEMapSetEnemy (defX,defY,UT_PID[uType [gDefUID]],1)>=90) {
			if (Core.SET.vibrateIs==1) myVib.vibrate(uHP[gAttUID]*uHP [gDefUID]*UT_STR[uType [gAttUID]]*UT_STR[uType [gDefUID]]*2+1);
			if (Core.SET.vibrateIs==2) {
				if (UT_PID [uType [gAttUID]]==1) myVib.vibrate(FB (uHP [gAttUID],1,9)*220);
				else myVib.vibrate(FB (uHP [gDefUID],1,9)*220);
			}
			
			// River between the units: defender bonus
			if (isRiver(defX,defY,uX [gAttUID],uY [gAttUID])) {
				internalTerrainModifier=0+getR (5);
				msgBAT="Defender: river bonus.\n\n"+msgBAT;
			}
			
			int attackStrength=uHP [gAttUID]+UT_STR[uType [gAttUID]];
			int defenseStrength=uHP [gDefUID]+UT_STR[uType [gDefUID]];
			
			// Bonuses of units attached to the attacker
			for (int internalA=0;internalA<350;internalA++) {
				if (uWithUnit [internalA]==gAttUID) {
					boolean attachmentApplies=false;
					if (UT_eReact [uType [internalA]]==7 && (uType[gDefUID]==UT_VAL2 [uType [internalA]] || UT_VAL2 [uType [internalA]]==-1
							|| uType[gDefUID]==UT_VAL3 [uType [internalA]] || UT_VAL3 [uType [internalA]]==-1))
						attachmentApplies=true;
					
					if (attachmentApplies||UT_eReact [uType [internalA]]==900||(UT_eReact [uType [internalA]]==909 && UT_MP[uType[gDefUID]]<1)) 
						attAttachedBonus+=UT_VAL1 [uType [internalA]];
				}
			}
			// Bonuses of units attached to the defender
			for (int internalY=0;internalY<350;internalY++) {
				if (uWithUnit [internalY]==gDefUID){
					boolean attachmentApplies=false;
					if (UT_eReact [uType [internalY]]==7 && (uType[gDefUID]==UT_VAL2 [uType [internalY]] || UT_VAL2 [uType [internalY]]==-1
							|| uType[gDefUID]==UT_VAL3 [uType [internalY]] || UT_VAL3 [uType [internalY]]==-1))
						attachmentApplies=true;

					if (attachmentApplies || UT_eReact [uType [internalY]]==901 || (UT_eReact [uType [internalY]]==909 && UT_MP [uType [gAttUID]]<1)) 
						internalTerrainModifier+=UT_VAL1 [uType [internalY]];
				}
			}
			
			// Attacker support from units next to the defender
			for (int internalQ= uY [gDefUID]-3;internalQ<uY [gDefUID]+4;internalQ++) {
				for (int internalW= uX [gDefUID]-3;internalW<uX [gDefUID]+4;internalW++) {
					// The 7x7 scan is cut to tiles inside the 40x30 map and within distance 1 of
					// the defender.
					if (internalW>-1&&internalQ>-1&&internalW<40&&internalQ<30&&countUnitsAt(internalW,internalQ,0)>0&&DistanceTo(internalW,internalQ,uX [gDefUID],uY [gDefUID])<2) {
						for (int internalE=0;internalE<350;internalE++) {
							if (internalE!=gAttUID&&internalE!=gDefUID&&uX[internalE]==internalW&&uY[internalE]==internalQ&&uType[internalE]>-1
									&&UT_eReact [uType[internalE]]<3&&UT_MP[uType[internalE]]>0&&uHP[internalE]>0&&uEnc[internalE]<1
									&&UT_PID[uType[internalE]]==UT_PID[uType[gAttUID]]) {
								int internalNoStopOp=BattleSupportNullified(internalE,gDefUID,defX,defY,0);
								// A blocker already recorded in NuD1 cannot block a second
								// supporter, so each enemy blocks at most one support.
								if (internalNoStopOp>-1&&NuD1[0]!=internalNoStopOp&&NuD1[1]!=internalNoStopOp&&NuD1[2]!=internalNoStopOp&&NuD1[3]!=internalNoStopOp&&NuD1[4]!=internalNoStopOp&&NuD1[5]!=internalNoStopOp&&NuD1[6]!=internalNoStopOp&&NuD1[7]!=internalNoStopOp&&NuD1[8]!=internalNoStopOp&&NuD1[9]!=internalNoStopOp) {
									// Support-Block: Attacker can´t use the support
									if (blockedCount<10) {
										NuD1[blockedCount]=internalNoStopOp;
									}
									// FB clamps the counter to 0..9, so after ten entries later
									// writes overwrite slot 9 rather than overflowing the 10-slot
									// arrays.
									blockedCount=FB (blockedCount+1,0,9);
									if (internalAssistingCount<10) {
										NuD2[internalAssistingCount]=internalE;
									}
									internalAssistingCount=FB (internalAssistingCount+1,0,9);
									IsKnown[internalE]=2;
									IsKnown[internalNoStopOp]=2;
									msgBAT="Support by "+uName[internalE]+" blocked by "+uName[internalNoStopOp]+".\n"+msgBAT;
									
									internalRes[2]=internalRes[2]+1;
								}
								else {
									// Unlike the guarded writes, this index is unchecked, but it
									// is safe because FB keeps internalAssistingCount at most 9.
									NuD2[internalAssistingCount]=internalE;
									internalAssistingCount=FB (internalAssistingCount+1,0,9);
									IsKnown[internalE]=2;
									internalAssisting=internalAssisting+(uHP[internalE]+UT_STR[uType[internalE]])/4;
									msgBAT="Attacker supported by: "+uName[internalE]+".\n"+msgBAT;

									internalRes [0] = internalRes [0] + 1;
									
									// Each supporter adds half its strength to attackStrength plus
									// a 0..1 roll, and a quarter to internalAssisting; e.g. uHP 6
									// and STR 4 give +5 and +2.
									attackStrength=(uHP[internalE]+UT_STR[uType[internalE]])/2+attackStrength+getR (2);
								}
							}
						}
					}
				}
			}

			defSupportCount=0;

			// Defender support from units next to the attacker
			for (int internalQ= uY [gAttUID]-3;internalQ<uY [gAttUID]+4;internalQ++) {
				for (int internalW= uX [gAttUID]-3;internalW<uX [gAttUID]+4;internalW++) {
					if (internalW>-1&&internalQ>-1&&internalW<40&&internalQ<30&&countUnitsAt(internalW,internalQ,0)>0&&DistanceTo(internalW,internalQ,uX [gAttUID],uY [gAttUID])<2) {
						for (int internalE=0;internalE<350;internalE++) {
							// Units already used as blockers of attacker support are excluded from
							// supporting the defender.
							if (internalE!=gAttUID&&internalE!=gDefUID&&internalE!=NuD1[0]&&internalE!=NuD1[1]&&internalE!=NuD1[2]&&internalE!=NuD1[3]&&internalE!=NuD1[4]&&internalE!=NuD1[5]&&internalE!=NuD1[6]&&internalE!=NuD1[7]&&internalE!=NuD1[8]&&internalE!=NuD1[9]
									&&uX[internalE]==internalW&&uY[internalE]==internalQ&&uType[internalE]>-1
									&&UT_eReact [uType[internalE]]<3&&UT_MP[uType[internalE]]>0&&uHP[internalE]>0&&uEnc[internalE]<1
									&&UT_PID [uType[internalE]]!=UT_PID [uType[gAttUID]]) {
								int internalNoStopOp=BattleSupportNullified(internalE,gAttUID,uX [gAttUID],uY [gAttUID],0);
								// A blocker already among the attacker's supporters in NuD2 cannot
								// also block defender support.
								if (internalNoStopOp!=-1&&internalNoStopOp!=NuD2[0]&&internalNoStopOp!=NuD2[1]&&internalNoStopOp!=NuD2[2]&&internalNoStopOp!=NuD2[3]&&internalNoStopOp!=NuD2[4]&&internalNoStopOp!=NuD2[5]&&internalNoStopOp!=NuD2[6]&&internalNoStopOp!=NuD2[7]&&internalNoStopOp!=NuD2[8]&&internalNoStopOp!=NuD2[9]) {
									// Support-Block: Defender can´t use the support
									if (internalAssistingCount<10)
										NuD2[internalAssistingCount]=internalNoStopOp;
									
									internalAssistingCount=FB (internalAssistingCount+1,0,9);
									
									IsKnown[internalE]=2;
									IsKnown[internalNoStopOp]=2;
									msgBAT="Support by "+uName[internalE]+" blocked by "+uName[internalNoStopOp]+".\n"+msgBAT;
									
									internalRes[2]=internalRes[2]+1;
								}
								else {
									if (defSupportCount<10) {
										NuD3[defSupportCount]=internalE;
									}
									defSupportCount=FB (defSupportCount+1,0,9);

									IsKnown[internalE]=2;
									defenderSupport=defenderSupport+(uHP[internalE]+UT_STR[uType[internalE]])/4;
									msgBAT="Defender supported by: "+uName[internalE]+".\n"+msgBAT;
									
									internalRes [1] = internalRes [1] + 1;
									
									defenseStrength=(uHP[internalE]+UT_STR[uType[internalE]])/2+defenseStrength+getR (2);
								}
							}
						}
					}
				}
			}
			
			// Strength scales with remaining health ratio: STR 4, uHP 5 of UT_HP 10 gives 4*2*5/10
			// = 4 before bonuses; the opponent's encirclement (x3) and fatigue (/30) count in this
			// side's favour.
			int attackValue=UT_STR[uType [gAttUID]]*2*uHP[gAttUID]/UT_HP[uType [gAttUID]]+attAttachedBonus+internalAssisting+uEnc [gDefUID]*3+uFat [gDefUID]/30+getR (11);
			int defenseValue=UT_STR[uType [gDefUID]]*2*uHP[gDefUID]/UT_HP[uType [gDefUID]]+internalTerrainModifier+defenderSupport+uEnc [gAttUID]*3+uFat [gAttUID]/30+getR (11);
			
			// Side 1 gains one point per 40 turns, capped at 5.
			if (UT_PID [uType [gAttUID]]==1) attackValue+=FB (TurnCount/40,0,5);
			if (UT_PID [uType [gDefUID]]==1) defenseValue+=FB (TurnCount/40,0,5);
			
			int balance=FB (getBalance (2,4,1),80,120);
			int attackScore;
			int defenseScore;

			if (UT_PID [uType [gAttUID]]==1) {
				// Difficulty and balance scale the two sides in opposite directions; balance is
				// clamped to 80..120, so diffLevel 100 and balance 100 leave values unchanged.
				attackScore=Core.diffLevel*attackValue*100/100/balance;
				defenseScore=defenseValue*100*balance/Core.diffLevel/100;
			} 
			else {
				attackScore=attackValue*100*balance/Core.diffLevel/100;
				defenseScore=Core.diffLevel*defenseValue*100/100/balance;
			}

			if (uHP[gAttUID]<1) attackScore=0;
			if (uHP[gDefUID]<1) defenseScore=0;

			// internalIsEscape is the score margin; a defender with level 922 gets an extra 2..6
			// on its side.
			int internalIsEscape=attackScore-(hasLevel (gDefUID,922,1) ? defenseScore+2+getR (5) : defenseScore);

			if (CountEMapSetEnemy(defX,defY,UT_PID [uType [gDefUID]],1)>80) internalEncircleModifier2=2;
			// Set after the encirclement test, so an immobile defender always ends at 1 even if
			// surrounded.
			if (UT_MP[uType [gDefUID]]<1) internalEncircleModifier2=1;

			// Automatic defeat: forces internalIsEscape to 1 and alwaysStartVLost so the defender
			// is made to withdraw below regardless of the rolls.
			if ((uHP [gDefUID]==0&&internalEncircleModifier2==0)
					||(UT_STR[uType [gAttUID]]*uHP[gAttUID]>UT_STR[uType [gDefUID]]*uHP[gDefUID]*(getR (7)+2)&&getR (4)==0
					&&uHP [gDefUID]<UT_HP [uType [gDefUID]]&&countUnitsAt (uX [gDefUID],uY [gDefUID],0)<2
					&&lMap [uX[gDefUID]][uY[gDefUID]]<100&&internalEncircleModifier2==0)) {
				alwaysStartVLost=true;
				internalIsEscape=1;
				
				if (UT_PID[uType [gAttUID]]==1) {
					bResSTR="CONFEDERATE VICTORY!";
					BattleVIC=true;
				} else {
					bResSTR="BATTLE LOST!";
					BattleVIC=false;
				}
			}
			else {
				// Default:
				bResSTR="BATTLE LOST!";
				BattleVIC=false;
				
				if (internalIsEscape>0) {
					if (UT_PID[uType [gAttUID]]==1) {
						bResSTR="CONFEDERATE VICTORY!";
						BattleVIC=true;
						if (Core.SET.vibrateIs==3) myVib.vibrate(400);
					} else if (Core.SET.vibrateIs==3) myVib.vibrate(1400);
					if (UT_MP[uType [gDefUID]]<1) immobileBonus=getR (9)+6;
					// A narrow margin relative to the rolls gives a plain defeat; larger margins
					// crush the defender, costing at least one more point.
					if (internalIsEscape<=getR (6)+8+immobileBonus && getR (4)+attackStrength<=defenseStrength*4+immobileBonus) {
						// Defender is defeated
						if (!hasLevel (gDefUID,912,1)) uHP [gDefUID]-=1;
						if (hasLevel (gAttUID,908,1) && Core.SET.skillsOnOff>0) uHP [gDefUID]-=1;
						// Extra loss for encircled defenders
						if (uEnc [gDefUID]>0&&uHP [gDefUID]>0&&getR (5)<2) uHP [gDefUID]-=1;
						msgBAT=uName [gAttUID]+" defeats "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					} else {
						// Defender is crushed
						uHP [gDefUID]-=1;
						if (!hasLevel (gDefUID,912,1)) uHP [gDefUID]-=1;
						if (uEnc [gDefUID]>0&&uHP [gDefUID]>0&&getR (5)<2&&UT_PID [uType [gDefUID]]==2) uHP [gDefUID]-=1;
						
						// Crushed defenders that dropped below zero may be held at 0 instead of
						// dying, if the tile has other units or enemy area around them is low.
						if (countUnitsAt (defX,defY,0)>1&&uHP[gDefUID]<0&&uEnc[gDefUID]<1&&UT_MP [uType[gDefUID]]>0&&getR (2)==0) uHP[gDefUID]=0;
						if (uEnc[gDefUID]<1&&uHP[gDefUID]<0&&UT_MP [uType[gDefUID]]>0&&getR (2)==0) {
							int enemyAreaPercent=CountEMapSetEnemy(defX,defY,UT_PID [uType[gDefUID]],1);
							if (UT_PID [uType[gDefUID]]==1&&enemyAreaPercent<90) uHP[gDefUID]=0;
							if (UT_PID [uType[gDefUID]]==2&&enemyAreaPercent<getR (40)+30) uHP[gDefUID]=0;
						}
						
						msgBAT=uName [gAttUID]+" crushes "+uName [gDefUID]+".\n"+msgBAT;
						defenderCrushed=1;
						internalRes[3]=internalRes[3]+1;
					}
				}
				else {
					if (UT_PID[uType [gDefUID]]==1) {
						uNote[gDefUID]="Repelled attack";
						bResSTR="CONFEDERATE VICTORY!";
						BattleVIC=true;
						if (Core.SET.vibrateIs==3) myVib.vibrate(400);
					} else if (Core.SET.vibrateIs==3) myVib.vibrate (1400);
					
					if (internalIsEscape<-(getR(6)+7)&&uHP [gAttUID]>2) {
						// Attacker is repelled
						if (!hasLevel (gAttUID,912,1)) uHP [gAttUID]-=2;
						if (uEnc[gAttUID]<1&&CountEMapSetEnemy(uX [gAttUID],uY [gAttUID],UT_PID [uType[gAttUID]],1)<90&&uHP[gDefUID]<0&&getR (2)==0) uHP[gDefUID]=0;

						msgBAT=uName [gAttUID]+" repelled by "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					} else {
						// Attacker is halted
						if (!hasLevel (gAttUID,912,1)) uHP [gAttUID]-=1;
						if (hasLevel (gDefUID,908,1) && Core.SET.skillsOnOff>0) uHP [gAttUID]-=1;
						
						msgBAT=uName [gAttUID]+" halted by "+uName [gDefUID]+".\n"+msgBAT;
						internalRes[3]=internalRes[3]+1;
					}
				}
			}

			uExpr [gAttUID]+=5+getR (6);
			uExpr [gDefUID]+=5+getR (6);

			uBat [gAttUID]+=1;
			uBat [gDefUID]+=1;
			
			// Adds 3000 only while under 20000, keeping the short below its 32767 limit.
			if (uBat [gAttUID]<20000) uBat [gAttUID]+=3000;
			if (uBat [gDefUID]<20000) uBat [gDefUID]+=3000;
			
			// Fatigue is clamped to 0..100 before the byte cast.
			uFat [gAttUID]=(byte)FB (uFat [gAttUID]+3+getR (6),0,100);
			uFat [gDefUID]=(byte)FB (uFat [gDefUID]+3+getR (6),0,100);
			
			if (uHP[gAttUID]<0) T=killUnit (gAttUID,1,false);
			// The defender survives this step unless its health is negative, or, for side 2, it
			// sits at 0 with uMP below -6 or countUIDPercent above 90.
			if (uHP[gDefUID]>=0&&(uHP[gDefUID]!=0||UT_PID [uType[gDefUID]]!=2||(uMP[gDefUID]>=-6&&countUIDPercent()<=90))) {
				if (internalIsEscape>0) {
					// No friendly area to withdraw to
					if (internalEncircleModifier2==2) {
						uMP[gAttUID]-=1;
						
						if (getR (2)==0) uMP[gDefUID]-=1;
						msgBAT=uName [gDefUID]+": Cannot withdraw, no friendly area."+"\n\n"+msgBAT;
						uFat [gDefUID]=(byte)FB (uFat [gDefUID]+2+getR (5),0,100);
					}
					else {
						int internalFourLosses=getR (2)+1+getR (internalIsEscape+1)*(getR (2)+1)+getR (UT_STR[uType [gAttUID]]+2);
						
						if (uMP[gDefUID]<0) internalFourLosses+=getR (6);
						if (uEnc[gAttUID]>0) internalFourLosses-=uEnc[gAttUID];
						
						if (uEnc [gDefUID]>0) internalFourLosses+=uEnc[gDefUID]*7;

						// Integer division; a zero attacker STR is excluded by the entry check.
						internalFourLosses-=UT_STR[uType [gDefUID]]/UT_STR[uType [gAttUID]];

						if (UT_HP[uType [gDefUID]]>0) {
							// Weaker defenders add more: uHP 3 of UT_HP 10 gives 12-3 = 9, so a
							// roll of 0..8 halved.
							internalFourLosses+=getR (FB (12-uHP [gDefUID]*100/UT_HP[uType [gDefUID]]/10,2,99))/2;
						}

						boolean retreatRoll=getR (uHP [gDefUID]+2+getR (3))<getR (4)+2+internalFourLosses||(UT_PID [uType[gDefUID]]==2&&hasLevel (gAttUID,911,1));
						boolean mustRetreat=UT_PID [uType [gDefUID]]==2||(UT_PID [uType [gDefUID]]==1&&getR (4)>0&&!hasLevel (gDefUID,910,1));
						// Side-2 defenders always qualify to retreat; side-1 defenders only on a
						// 3-in-4 roll and without level 910.
						if ((retreatRoll&&mustRetreat&&UT_MP[uType [gDefUID]]>0)||alwaysStartVLost) {
							// A failed forced withdrawal costs the attacker one movement point.
							if (!TryEscape (gDefUID,gAttUID,1,"","is forced to withdraw.",alwaysStartVLost)) uMP[gAttUID]-=1; 
							else if (internalIsEscape>getR (5)+3&&UT_STR[uType [gAttUID]]*uHP[gAttUID]>UT_STR[uType [gDefUID]]*uHP[gDefUID]*(getR (3)+1))
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							
							if (uHP [gDefUID]==0&&uEnc [gDefUID]<1) {
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							}
							if (uHP [gDefUID]==0&&uEnc [gDefUID]<1&&getR (2)==0) {
								T=TryEscape (gDefUID,gAttUID,0,"","",false);
							}
						}
						else uMP[gAttUID]-=1;
					}
				}
				else uMP[gAttUID]-=1;
			}
			else {
				T=killUnit (gDefUID,1,false);
				// Attacker moves into the emptied tile
				if (countUnitsAt (defX,defY,0)==0)
					T=MoveTo ("",gAttUID,defX,defY,"",0,0,true);
				else uMP[gAttUID]-=1;
			}
		}
		else if (countUnitsAt (defX,defY,0)>1) {
			// Defender withdraws without a battle
			T=TryEscape (gDefUID,gAttUID,0,"","withdraws in front of "+uName[gAttUID].replaceAll("Union ",""),true);
			// If the defender is still on its tile after the escape attempt, it is destroyed.
			if (uX[gDefUID]==defX&&uY[gDefUID]==defY) T=killUnit (gDefUID,1,false);
			if (gAttUID>-1) {
				if (getR (2)==0) uMP[gAttUID]-=1;
				if (uType[gAttUID]>-1) {
					if (UT_PID[uType [gAttUID]]==1) {
						aNote="Enemy unit withdraws";
						enemyWithdrew=1;
					}
					else uNote[gDefUID]="Withdrew";
				}
			}
		}
		else {
			// Defender is pushed back without a battle
			T=TryEscape (gDefUID,gAttUID,1,"","is pushed back by "+uName[gAttUID].replaceAll("Union ",""),true);
			if (uHP [gDefUID]<3) T=TryEscape (gDefUID,gAttUID,0,"","",true);
			if (uHP [gDefUID]<2) T=TryEscape (gDefUID,gAttUID,0,"","",true);
			if (gAttUID>-1&&uType[gAttUID]>-1) {
				if (UT_PID[uType [gAttUID]]==1) {
					aNote="Pushes enemy unit back";
					enemyWithdrew=1;
				}
				else uNote[gDefUID]="Was pushed back";
			}
		}

		// uType[gAttUID] is read again here; this relies on the attacker still having a valid type
		// after killUnit or MoveTo above.
		if (UT_PID[uType [gAttUID]]==1) {
			if (Core.SET.showBattleDia==1) {
				if (enemyWithdrew==0) {
					skipInv=true;
					T=showBattleDialog();
				}
			}
			else {
				// A note already set by a withdrawal ("Enemy unit ...") is kept instead of being
				// overwritten with the battle result.
				if (!aNote.contains("Enemy unit")) {
					if (BattleVIC) {
						if (defenderCrushed>0) aNote="Victory!    Crushed opponent";
						else aNote="Victory!";
					}
					else if (defSupportCount>0) {
						if (defSupportCount==1) aNote="Defeat: Opponent supported by "+defSupportCount+" unit";
						else aNote="Defeat: Opponent supported by "+defSupportCount+" units";
					}
					else aNote="Defeat!";
				}
				forceInv=true;
			}
		}

		// Loops over NuD1.length while also indexing NuD2 and NuD3, so all three arrays must be at
		// least as long as NuD1.
		for (int internalF = 0; internalF < NuD1.length; internalF++) {
			NuD1[internalF] = -1;
			NuD2[internalF] = -1;
			NuD3[internalF] = -1;
		}
		return true;
	}
}
