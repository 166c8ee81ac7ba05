package com.galvozo.americancivilwar;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Game extends Activity  {

	private Filec FIL;
	
	private int TurnCount;
	private int gGold;
	
	private int LoadingGameYes;
	private static final int MAXUNITS = 350;
	private static final int MAXCITIES = 60;
	private static final int WORLD_MAP_X_MAX = 40;
	private static final int WORLD_MAP_Y_MAX = 30;
	
	private byte uType[];
	private byte uX[];
	private byte uY[]; 
	
	private byte uMP[];
	
	
	private byte CityX[]; 
	private byte CityY[]; 
	
	private byte UT_PID[];
	private int UT_KilledC[];
	private int UT_eReact[];
	
	private String aNote;
	private String msgBAT;
	private String hlPREVIOUS;
	private String hlSCATTER;//log of destroyed and scattered units
	private String[] uName;
	
	private short[] uWithUnit;
	private short[][] rMap;
	
	private short[][] lMap;
	private short[][] kMap;
	
	
	private byte[][] uMap;

	
	private boolean needSaving;
	
	private boolean T; // to store and ignore return values where necessary
	
	private int zUID;
	private int zUID2;
	private int unitsAtCC;
	private int selNroAt;
	private int atUID;
	
	private boolean LOADING_IN_PR;
	
	
	private int REV25;
	private int iLas62;
	
	

	
	private boolean initiateHexxSize() {		
		  // HEXX is sized only while it still holds 143, and the increment below moves it off 143
		  // at once, so this sizing runs once unless the setting is reset to 143.
		  if (Core.HEXX==143) {
			  DisplayMetrics metrics = new DisplayMetrics();
			  getWindowManager().getDefaultDisplay().getMetrics(metrics);

			  Core.HEXX++;
			  int div = 6; //tiles across the shorter screen side, adjusted by the physical display size
			  int scrX = metrics.widthPixels;
			  if (metrics.heightPixels < metrics.widthPixels) {
				  scrX = metrics.heightPixels;
			  }
			  
			  if (getPhysicalSize() > 6) {
				  div++;
			  }
			  
			  if (getPhysicalSize() > 8) {
				  div++;
			  }
			  
			  if (getPhysicalSize() > 9) {
				  div++;
			  }

			  if (getPhysicalSize() < 4) {
				  div--; 
			  }
			  
			  // Six passes step HEXX by 8 towards the screen side divided by div, so the tile size
			  // moves at most 48 pixels from 144. On a 1080 pixel side with div 6, the target is
			  // 180 and HEXX climbs 152, 160, 168, 176, 184.
			  for (int k=0; k<6; k++) { 
			  if ((scrX / div) < Core.HEXX) {
				  Core.HEXX = Core.HEXX - 8;
			  }
			  if ((scrX / div) > Core.HEXX) {
				  Core.HEXX = Core.HEXX + 8;
			  }
			  
			  
			  // On the smaller class of device the minimap grows while the screen side exceeds
			  // three times 40*(5+size) and shrinks below twice that. Larger devices use four and
			  // three times instead. The size stays within -2 to 10.
			  if (getPhysicalSize() < 7) {
					 if ((scrX > (3 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize < 10)) {
						 Core.SET.minimapSize++;
					 }
					 
					 if ((scrX < (2 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize > -2)) {
						 Core.SET.minimapSize--;
					 }
				  }
				  else {
					 if ((scrX > (4 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize < 10)) {
						 Core.SET.minimapSize++;
					 }
					 
					 if ((scrX < (3 * 40* (5  + Core.SET.minimapSize)) ) && (Core.SET.minimapSize > -2)) {
						 Core.SET.minimapSize--;
					 }
					  
				  }
			  }
			 
			  // HEXX is saved together with the settings so later starts skip the sizing.
			  Core.SET.saveSettings(this, Core.HEXX);
		  }
		  
		  return true;
	  }

	private boolean innerSaveSettings(int nu) {
		
		T = Core.SET.saveSettings(this, nu);
		
		return true;
	}
	
	private boolean initWater() {
		for(int x=0; x < WORLD_MAP_X_MAX; x++) {
			for(int y=0; y < WORLD_MAP_Y_MAX; y++) {
				lMap[x][y] = 1;
			}
		}  
		
		// land masses
		for(int x=0; x <= 25; x++) {
			// Rows 24 to 27 along the bottom and columns 29 to 39 on the right start as land, 0,
			// over a map that is all water, 1. The single tiles set below cut coves into this land
			// and give back bays.
			lMap[x][27] = 0;
		} 
		   
		for(int x=1; x <= 24; x++) {
			lMap[x][26] = 0;
		}  
		for(int x=2; x <= 23; x++) {
			lMap[x][25] = 0;
		}  
		for(int x=3; x <= 23; x++) {
			lMap[x][24] = 0;
		}  
	
		for(int y=1; y < WORLD_MAP_Y_MAX; y++) {
			lMap[39][y] = 0;
		}  
		for(int y=3; y < WORLD_MAP_Y_MAX; y++) {
			lMap[38][y] = 0;
		}  
		for(int y=5; y < WORLD_MAP_Y_MAX; y++) {
			lMap[37][y] = 0;
		}  
		for(int y=7; y < WORLD_MAP_Y_MAX; y++) {
			lMap[36][y] = 0;
		}  
		for(int y=13; y < WORLD_MAP_Y_MAX; y++) {
			lMap[35][y] = 0;
		}  
		for(int y=14; y < WORLD_MAP_Y_MAX; y++) {
			lMap[34][y] = 0;
		}  
		for(int y=15; y < WORLD_MAP_Y_MAX; y++) {
			lMap[33][y] = 0;
		}  
		for(int y=16; y < WORLD_MAP_Y_MAX; y++) {
			lMap[32][y] = 0;
		}  
		for(int y=17; y < WORLD_MAP_Y_MAX; y++) {
			lMap[31][y] = 0;
		}  
		for(int y=19; y < WORLD_MAP_Y_MAX; y++) {
			lMap[30][y] = 0;
		}  
		for(int y=21; y < WORLD_MAP_Y_MAX; y++) {
			lMap[29][y] = 0;
		}  
	
	
		for(int x=25; x <= 30; x++) {
			lMap[x][27] = 1;
		}  
	
		for(int y=25; y < WORLD_MAP_Y_MAX; y++) {
			lMap[29][y] = 1;
		}  
		for(int y=26; y < WORLD_MAP_Y_MAX; y++) {
			lMap[30][y] = 1;
		}  
	
		// The bottom two rows are turned back to land after the bay columns above were cleared.
		// Tiles 26 to 30 in those rows are then reopened as water just below.
		for(int x=0; x < WORLD_MAP_X_MAX; x++) {
			lMap[x][29] = 0;
			lMap[x][28] = 0;
		}  
	
		
			lMap[29][24] = 1;
			lMap[31][16] = 1;
			lMap[30][27] = 0;
	 
			lMap[34][14] = 1;
	
			lMap[36][6] = 0;
			lMap[36][7] = 0;
			lMap[36][8] = 1;
			lMap[37][5] = 1;
			lMap[37][6] = 1;
			lMap[36][12] = 1;
			lMap[35][13] = 1;
			lMap[32][16] = 1; 
	
			lMap[7][24] = 1;
			lMap[8][24] = 1;
	
			lMap[26][28] = 1;
			lMap[27][28] = 1;
			lMap[28][28] = 1;
			lMap[29][28] = 1;
			lMap[30][28] = 1;
		
			lMap[26][29] = 1;
			lMap[27][29] = 1;
			lMap[28][29] = 1;
			lMap[29][29] = 1;
			lMap[30][29] = 1;


			byte[] riverX = {19, 20, 21, 19, 20, 21, 20, 21, 22, 21, 22, 23, 22, 23, 24, 22, 23, 24, 23, 
							24, 25, 23, 24, 25, 25, 26, 27, 25, 26, 27, 26, 27, 28, 26, 27, 28, 27, 28, 29, 27, 28, 29, 28, 29};
			byte[] riverY = new byte[44];
			riverY[0] = 14;
			riverY[1] = 14;
			riverY[2] = 14;
			riverY[3] = 13;
			riverY[4] = 13;
			riverY[5] = 13;
			riverY[6] = 12;
			riverY[7] = 12;
			riverY[8] = 12;
			riverY[9] = 11;
			riverY[10] = 11;
			riverY[11] = 11;
			riverY[12] = 10;
			riverY[13] = 10;
			riverY[14] = 10;
			riverY[15] = 9;
			riverY[16] = 9;
			riverY[17] = 9;
			riverY[18] = 8;
			riverY[19] = 8;
			riverY[20] = 8;
			riverY[21] = 7;
			riverY[22] = 7;
			riverY[23] = 7;
			riverY[24] = 6;
			riverY[25] = 6;
			riverY[26] = 6;
			riverY[27] = 5;
			riverY[28] = 5;
			riverY[29] = 5;
			riverY[30] = 4;
			riverY[31] = 4;
			riverY[32] = 4;
			riverY[33] = 3;
			riverY[34] = 3;
			riverY[35] = 3;
			riverY[36] = 2;
			riverY[37] = 2;
			riverY[38] = 2;
			riverY[39] = 1;
			riverY[40] = 1;
			riverY[41] = 1;
			
			// Value 99 marks river tiles and is written last, so it overrides land or water. There
			// are 42 y values, so the last two riverX entries keep y 0.
			for (int i=0; i < riverX.length; i++) {
				lMap[(int)riverX[i]][(int)riverY[i]] = 99;
			}
	     
		return true;
	}
	
	
	private boolean initZUID() {
		// Before the selection is dropped, a unit of player 1 with no movement points left is
		// marked done.
		if ((zUID > -1) && (uMP[zUID] < 1) && (UT_PID[uType[zUID]] == 1)) {
			T = markUnitDone(zUID, true);
		} 
	
		zUID2 = zUID;
		zUID = -1;
		return true;
	}
	
	
	private boolean int2boo(int val) {
		boolean answer = val == 1;
		return answer;
	}

	private int isAtUT(int xu2, int yu2, int utOL) {
		int answer = -1;
		for(int i2=0; i2 < MAXUNITS; i2++) { 
			if ((uY[i2] == yu2) && (uX[i2] == xu2) && (uType[i2] == utOL)) {
				answer = i2;
				break;
			}
		} 
	 
	return answer;
}
	
	// cities 1, 4 and 28 are the commerce cities
	private boolean isMovingToCommerceCity(int xx, int yy) {
		boolean answer = true;
		for(int c=0; c < MAXCITIES; c++) {
			if ((CityX[c] == xx) && (CityY[c] == yy) && ((c == 1) || (c == 28) || (c == 4))) {
				return answer;
			}
		}
		answer = false;
		return answer;
	}
	
	// true when a river runs between the two tiles, judged by the river codes in the low digits or in the thousands
	private boolean isRiver(int x1, int y1, int x2, int y2) {
		// A tile pair counts as a river crossing when both tiles carry river codes 1 to 9 that
		// differ and one of them is 1. The low digits are tested first and the thousands digit
		// second, so 1003 next to 2 qualifies through the low digits (3 against 2 fails, one must
		// be 1) only if one side is 1, for example 1001 next to 2.
		return ((rMap[x1][y1] > 0) && (removeThousands(rMap[x1][y1]) < 10) && (removeThousands(rMap[x2][y2]) < 10)
				&& (removeThousands(rMap[x1][y1]) > 0) && (removeThousands(rMap[x2][y2]) > 0)
				&& (removeThousands(rMap[x1][y1]) != removeThousands(rMap[x2][y2]))
				&& ((removeThousands(rMap[x1][y1]) == 1) || (removeThousands(rMap[x2][y2]) == 1)))
				|| ((rMap[x1][y1] > 999) && (rMap[x1][y1] / 1000 < 10) && (rMap[x2][y2] / 1000 < 10)
				&& (rMap[x1][y1] / 1000 > 0) && (rMap[x2][y2] / 1000 > 0)
				&& (rMap[x1][y1] / 1000 != rMap[x2][y2] / 1000)
				&& ((rMap[x1][y1] / 1000 == 1) || (rMap[x2][y2] / 1000 == 1)));
	}
	
	
	private boolean killZOC() {
		for(int i99=0; i99 < MAXUNITS; i99++) {
			if (uType[i99] == 38) {
				T = resetUnit(i99);
			}
		}
		return true;
	}
	
	
	private boolean killUnit(int uidu2, int reason, boolean silent) {
		if ((uidu2 > -1) && (uType[uidu2] > -1)) {
			
			
			
			if (UT_eReact[uType[uidu2]] < 3) {
				// Adding 1000 keeps the existing low digits of the kMap value for the tile, so one
				// unit lost on a tile holding 5 leaves 1005.
				kMap[uX[uidu2]][uY[uidu2]] = (short) (1000 + kMap[uX[uidu2]][uY[uidu2]]);
			}
			
			
			if (!silent) {
				if (UT_eReact[uType[uidu2]] < 3) {
					
					// Only reasons 1 and 2 spread experience, while reason 3 does not.
					if ((reason > 0) && (reason < 3)) {
						T = spreadExpr(uX[uidu2], uY[uidu2], UT_PID[uType[uidu2]]);
					} 
					
					T = processUnitsItemsOnDeath(uidu2, reason); 
				}
				 
				
					if (reason > 0) {
					
					
					if (UT_PID[uType[uidu2]] == 2) {
						aNote = "Enemy unit destroyed";
					}
					 
					
					
					if (reason == 1) {
						hlSCATTER = "# " + uName[uidu2] + " was destroyed " + inOrNear(uX[uidu2], uY[uidu2]) + ".\n" + hlSCATTER;
					} 
					
					if (reason == 2) {
						hlSCATTER = "# " + uName[uidu2] + " scattered " + inOrNear(uX[uidu2], uY[uidu2]) + ".\n" + hlSCATTER;
					} 
					
					if (reason == 3) {
						hlSCATTER = "# " + uName[uidu2] + " scattered " + inOrNear(uX[uidu2], uY[uidu2]) + ", nowhere to escape to.\n" + hlSCATTER;
					} 
					
					
					
				} 
				
				if (reason == 1) {
					UT_KilledC[uType[uidu2]] = UT_KilledC[uType[uidu2]] + 1;
					
					msgBAT = uName[uidu2] + " was destroyed " + inOrNear(uX[uidu2], uY[uidu2]) + "." + "\n\n" + msgBAT;
				} 
				
				
				if (reason == 2) {
					UT_KilledC[uType[uidu2]] = UT_KilledC[uType[uidu2]] + 1;
					
					msgBAT = uName[uidu2] + " surrenders " + inOrNear(uX[uidu2], uY[uidu2]) + "." + "\n\n" + msgBAT;
				} 
				
				
				
				if (reason == 3) {
					UT_KilledC[uType[uidu2]] = UT_KilledC[uType[uidu2]] + 1;
					
					msgBAT = uName[uidu2] + " crushed " + inOrNear(uX[uidu2], uY[uidu2]) + "." + "\n\n" + msgBAT;
				} 
				
				
				
			} 
			
			// When the selected unit dies, the selection is cleared first, so later code never
			// works on the removed unit.
			if (zUID == uidu2) {
				T = initZUID();
			} 
			
			
			// The tile count is lowered only for a position on the map, since units off the map
			// have a negative or out-of-range coordinate.
			if (uX[uidu2] > -1 && uY[uidu2] > -1 && uX[uidu2] < WORLD_MAP_X_MAX && uY[uidu2] < WORLD_MAP_Y_MAX) {
				uMap[uX[uidu2]][uY[uidu2]] = (byte) (uMap[uX[uidu2]][uY[uidu2]] - 1);
			}
			
			
		} 
		
		// The unit map is rebuilt and the unit reset even when uidu2 was already empty or -1.
		T = regenerateUnitMap();
		T = resetUnit(uidu2);
		
		
		
		return true;
	}
	
	
	private int isUnitAt(int xu, int yu) {
		atUID = -1;
		unitsAtCC = 0; 
		
		if (uMap[xu][yu] > 0) {
			// When several units share a tile, uMap feeds getR to choose which one, counted from
			// 1, is returned. If the tile has none, the first match is used.
			selNroAt = getR((int) uMap[xu][yu]) + 1;
		}
		
		else {
			selNroAt = 1;
		}

	 
			for(int i2=0; i2 < MAXUNITS; i2++) {  
			
				
				if (xu == uX[i2]) {
					if (yu == uY[i2]) {
						// Units with eReact 3 or more are left out of the count and the selection.
						if ((uType[i2] > -1) && (UT_eReact[uType[i2]] < 3)) {
							
							// The first match is kept as a fallback in case fewer matches exist
							// than selNroAt.
							if (atUID == -1) {
								atUID = i2;
							}
							
							unitsAtCC = unitsAtCC + 1;
							
							if (unitsAtCC == selNroAt) {
								atUID = i2;
							}
							
						}
					}
				} 
			} 
	
			return atUID;
	}
	
	
	
	private int isUnitAtNro(int xu, int yu, int nro, int allowDefeated) {
		REV25 = -1;
		iLas62 = 0;
		
		for (int i=0; i < MAXUNITS; i++)  {
			// Once a unit is found, the REV25 check stops counting. nro counts from 1, so 0 or a
			// value above the number of matches returns -1. When allowDefeated is above 0, units
			// with eReact 3 or more are counted as well.
			if ((REV25 == -1) && (uType[i] > -1) && ((allowDefeated > 0) || (UT_eReact[uType[i]] < 3)) && (xu == uX[i]) && (yu == uY[i])) {
				iLas62++;
				if (iLas62 == nro) {
					REV25 = i;
				}
			}
		}
		return REV25;
	}
	
	private boolean killAttached(int hostUID, int killReaction) {
		boolean answer = false;
		
		for(int i2=0; i2 < MAXUNITS; i2++) {  
			
			
			// Only the first attached unit with a matching reaction is killed, and it is killed
			// with reason 0, so nothing is logged and no kill is counted.
			if ((uWithUnit[i2] == hostUID) && (UT_eReact[uType[i2]] == killReaction)) {
				
				T = killUnit(i2, 0, false);
				
				answer = true;
				break;
			}
		}
		
		return answer;
	}
	
	private boolean killFile() {
		
		T = FIL.removeFileMy(this, "savegame.txt"); 
		T = FIL.removeFileMy(this, "savegame01_02.txt"); 
		
		return true;
	}
	
	
	private boolean loadGame() {
		int status = 0;
		FileInputStream fis = null;
		
		LOADING_IN_PR = true;
		
		try {
			fis = openFileInput("savegame.txt");
			if (fis != null) {
	            InputStreamReader isr = new InputStreamReader(fis);
	            if (isr != null) {
	                BufferedReader reader = new BufferedReader(isr, 130000);
	                if (reader != null) {
	                	
	                	String line = reader.readLine();
	                	
	                	if (line != null) {
	                		
	                		 // A first line shorter than 13000 characters is taken as a partly
	                		 // written save and counts as a failure.
	                		 if (line.length() > 12999) { 
		                    
								int lastOK = line.indexOf("|", 0);	
								int saveVersion = Integer.parseInt(line.substring(0, lastOK));
									
								
								
								// Formats 1005 and older are refused. Only 1006 is parsed, and any
								// other version loads nothing but still runs the steps that
								// follow.
								if (saveVersion <= 1005) {
									T = showDialog("\nCannot load the saved game, unsupported too old format.\n" + "\n" + "Start a new game or contact the developer without moving a single unit." + "\n");
								}

								if (saveVersion == 1006) {
									T = loadGame1006(line, lastOK);
								}
								
								if (countForests() < 1) {
									T = fillEmptyMapWithForest();
								}
								
								// Type 26 units are not kept across a load and are removed along
								// with their attachment.
								for(int i=0; i < MAXUNITS; i++) {  
									if (uType[i] == 26) { 
										uType[i] = -1;
										uWithUnit[i] = -1;
									}
								}
								
	                		 }
	                		 
	                		 
	                		 else {
	                			 T = showDialog("ERROR" + "\n" + "\n" + "Something has gone horribly wrong during the save game process, as only a small fragment of the saved game could be read!" + "\n" + "\n" + "The most likely explanation is that Android OS had too many apps active at the same and the system run out of memory/CPU-power/etc during the saving of the game, and forcibly killed the save game process before it could finish." + "\n" + "\n" + "The corrupted file is deleted, and, if there is an older saved game that is then used, otherwise, unfortunately, you have to start a new game." + "\n");
	            	 			 
	                			 status = status + 1;
	                		 }
	                	}
	                	 
	                }
	            }
			}
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
		            fis.close();
				} catch (IOException e) {
				}
			}
		}
		
		
		if (status == 1) {
			
			// fall back to the older saved game, if there is one
			if (FIL.ifFileExists(this, "savegame01_02.txt")) {
				T = FIL.renameFile(this, "savegame01_02.txt", "savegame.txt");
				T = loadGame();
			}
			
		}
		
		if (Core.SET.warStatusAfterLoad > 0) {
			if (TurnCount > 1) { 
				
				String warStatus = "WAR STATUS" + "    " + "(Turn:" + TurnCount + ", " + " Gold:" + gGold + ")" + "\n" + hlPREVIOUS + "\n" + getQuote();
				T = showDialog(warStatus.replace("\n-", "\n") + "\n");
			}
		}
		
		// Loading itself never marks the game as needing a save.
		needSaving = false;
		
		
		LOADING_IN_PR = false;
		
		LoadingGameYes = 0;	  
		
		return true;
	}
	
}
