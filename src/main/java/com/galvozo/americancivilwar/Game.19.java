package com.galvozo.americancivilwar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

public class Game extends Activity {

	 private long downTimer;
	 private int wwi;
	 private int hhe;

	 private boolean isFullScreenMap;

	 private  byte[]uType;
	 private  byte[]uX;
	 private  byte[]uY;
	 private  byte[]uMP;
	 private  byte[]uHP;
	 private  short[]uAch;
	 private  short[]uWithUnit;
	 private  String []uName;
	 private  byte[]uFat;
	 private  String []UT_NAME;
	 private  String []UT_INFO;
	 private  byte[]UT_MP;
	 private  byte[]UT_HP;
	 private  byte[]UT_PID;
	 
	 private int zUID;
	 private int zUID2;
	 private  byte[]uMyCID;
	 private  String []uNote;
	 private  short[]uHealed;
	 
	 private int fMapX;
	 private int fMapY;
	 private int prevMapX;
	 private int prevMapY;

	 private short[][]lMap;	
	 
	 private int []UT_eReact;

	 private int ScienceLoco;
	 private int ScienceShip;
	 private int ScienceIntel; 
	 private int ScienceBDMech; 
	 private int ScienceBDMed; 
	 private int ScienceInfMP; 
	 private int ScienceAmmoMP; 
	 private int ScienceFatigue; 
	 private int ScienceBDComm; 
	 
	 private String aNote;
	 
	 private int prevHEXX;
	 
	 private boolean backOnce;
	    
		private boolean T;
	 
class Panel extends View implements View.OnKeyListener, View.OnTouchListener {

	private int lowestAmmo12;
	private boolean rAM27;
	private int u33;
	private int fUID45;
	
private boolean hasAmmoSupport(int x, int y){
	rAM27 = false;
	fUID45=-1;
	
	lowestAmmo12=9999;
	// Picks the depot within 3 hexes that has the fewest charges left, so nearly empty depots are
	// used up first. A strict < means ties go to the lowest index.
	for (int A=0; A<350; A++){
		if (uType[A]==6 && uAch[A]>0 && DistanceTo(x, y, uX[A], uY[A])<=3 && uAch[A]<lowestAmmo12){
			fUID45=A;
			lowestAmmo12=uAch[A];
		}
	}
	
			if (fUID45>-1){
				rAM27=true;
				// Spends one charge from the chosen depot. The cast to byte means a count above
				// 127 would wrap before being stored back.
				uAch[fUID45]=(byte)(uAch[fUID45]-1);
				// A depot whose last charge is spent is removed with killUnit.
				if (uAch[fUID45]<1){
					T=killUnit(fUID45, 0, false);
				}
			}
	return rAM27;
}

private int hasAnyResources(){
	int part=0;
	for (int yy=0; yy<350; yy++){
		if (uType[yy]>-1){
			// Negative coordinates and uWithUnit of -9999 mark a unit that is off the map and not
			// attached to another unit. Setting yy to 350 ends the loop at the first match.
			if (uX[yy]<0 && uY[yy]<0 && uWithUnit[yy]==-9999 && UT_eReact[uType[yy]]>2 && UT_PID[uType[yy]]==1){
				part=1;
				yy=350;
			}
		}
	}
	return part;
}
	
	@SuppressLint("InlinedApi")
private boolean initHardwareAcceleration(){
		// setLayerType only exists from API 11, so older devices keep the default layer.
		if (Build.VERSION.SDK_INT>10){
			if (Core.SET.hardwareAcceleration>0){
				this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		
		return true;
		}
	
	private boolean selNextUnit(){
	    	u33=-1;
	    	
	    	if (zUID>-1){
	    		T=initZUID();
	    	}

	    	// The searches run from strictest to loosest, and the first hit wins. The last two
	    	// calls drop the zUID2 filter and then fall back to items, so some unit is found
	    	// whenever one exists.
	    	u33 = FindUnit(fMapX, fMapY, 1, 40, zUID2, -1, 1, 1, true, 0, 99, true, true, -1);
	    	if (u33<0) u33 = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, 1, true, 1, 99, true, true, -1);
	    	if (u33<0) u33 = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, 1, true, 0, 99, true, true, -1);
	    	if (u33<0) u33 = FindUnit(fMapX, fMapY, 1, 40, zUID2, 1, -1, -1, true, 0, 99, true, true, -1);
	    	if (u33<0) u33 = FindUnit(fMapX, fMapY, 1, 40, -1, 1,-1,-1, true, 0, 99, false, true, -1);	
	    	if (u33<0) u33 = FindItem(fMapX, fMapY);
	    	
	    	if (u33>-1){
	    		T=setZUID(u33);
	    	}
	    	
	return true;
	}
	    
	private boolean selectUnitAt(int x, int y, int moveCheck, int allowAny) {
	    		
	    		boolean part=true;
	    		
	    		// a quick tap selects a unit directly, a long press shows the unit list
	    		if (SystemClock.uptimeMillis()/1000-downTimer<=1){
	    			int i;
	    			
	    			for (i=0; i<350; i++){
	    				// Only indexes above zUID2 are tried first, so repeated taps on a stacked
	    				// hex cycle through its units. The second loop wraps back to index 0.
	    				if (i>zUID2){
	    					// next unit first
	    					if (uType[i]>-1){
	    						if (uX[i]==x && uY[i]==y){
	    									if ((allowAny>0 || UT_eReact[uType[i]]<3) && UT_PID[uType[i]]==1 && uHP[i]>-1){
	    										if (moveCheck<1 || (moveCheck>0 && uMP[i]>0)){
	    											
	    											T=setZUID(i);
	    							    			return true;
	    										}
	    								}
	    							}
	    					}
	    				}
	    			}

	    			for (i=0; i<350; i++){
	    				if (uX[i]==x && uY[i]==y){
	    					if (uType[i]>-1){
	    						if ((allowAny>0 || UT_eReact[uType[i]]<3) && UT_PID[uType[i]]==1 && uHP[i]>-1){
	    							if (moveCheck<1 || (moveCheck>0 && uMP[i]>0)){
	    								T=setZUID(i);
	    					    		return true;
	    							}
	    						}
	    					}
	    				}
	    			}
	    			return false;
	    		} else {
	    			T=showUnitList(x, y, -99);
	    		}
	    		
	    		return part;
	    	}
	    
private boolean selectUnitSmart(int x, int y){
		boolean T;
		
		// The tries widen step by step. First a movable non-reacting unit, then any non-reacting
		// unit, then movable of any kind, then anything.
		T=selectUnitAt(x, y, 1, 0);
		if (!T){
			T=selectUnitAt(x, y, 0, 0);
		}
		if (!T){
			T=selectUnitAt(x, y, 1, 1);
		}
		if (!T){
			selectUnitAt(x, y, 0, 1);
		}

		return true;
		
		}
	    
private boolean setZUID (int index){
		backOnce=false;
		
		if (index>-1){
			
			// Only units with UT_PID 1 can be selected. The previous selection is kept in zUID2,
			// which selectUnitAt uses to cycle.
			if (UT_PID[uType[index]]==1){
	    		if (zUID>-1){
	    			zUID2 = zUID;
	    		}
	    		zUID=index;
	    		T=processUnitLevels(index);
	    		uMyCID[zUID]++;
	    		aNote="";
	    		
	    		if (uNote[index].contains("Repelled")){
	    			uNote[index]="-";
	    			
	    		}
	    		if (uNote[index].contains("New unit")){
	    			uNote[index]="-";
	    			
	    		}
	    		
	    		// Each later test that matches overwrites aNote, so the fatigue warning beats the
	    		// rest messages, and the cargo note beats them all.
	    		if (uHP[index]<2 && UT_eReact[uType[index]]<3 && getR(2)==0 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Move to a rear area city to begin rest phase";	
		    	}
		    	// lMap values above 99 appear to mark city hexes here, matching the rear-area
		    	// advice above. The full-MP test means the unit has not moved this turn.
		    	if (uX[index]>-1 && uY[index]>-1 && uMP[index]==UT_MP[uType[index]] && uHP[index]<2 && lMap[uX[index]][uY[index]]>99 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Rest prepared";	
		    	}
		    	if (uHealed[index]>0 && uHP[index]<UT_HP[uType[index]]){
		    		aNote="Resting: Turn "+uHealed[index]+", HP " + uHP[index] + "/"+ UT_HP[uType[index]];	
		    	}
		    	if (uHealed[index]>0 && uHP[index]>=UT_HP[uType[index]]){
		    		aNote="Resting finished";	
		    	}
		    	if (uFat[index]>80 && getR(2)==0 && uHealed[index]<1){
		    		aNote = "Warning: If fatigue reaches 100% unit uses " + (int)UT_MP[uType[zUID]] +" MP"+getSS((int)UT_MP[uType[zUID]])+" to halve fatigue";	
		    	}
		    	
				    	if (uType[index]==5 || uType[index]==0){
				    		if (uAch[index]>-1){
				    			// For types 0 and 5, uAch holds the index of the carried unit. The
				    			// cargo name is shown only while both units share the same hex.
				    			if (uX[index]==uX[uAch[index]] && uY[index]==uY[uAch[index]]){
				    				uNote[index]=uName[uAch[index]];
				    				aNote="Cargo: "+uName[uAch[index]];
				    			}
				    		}
				    	}
			}
		}

	return true;
}

private boolean showMinimap(){
	isFullScreenMap=true;
	prevHEXX=Core.HEXX;
	prevMapX=fMapX;
	prevMapY=fMapY;
	// Centres the view for the full-screen map. The earlier position and hex size are saved so
	// they can be restored later.
	fMapX=19;
	fMapY=15;
	
	// The hex size is chosen so a 40 by 30 hex view fits the screen. It is then rounded up to an
	// even number, so 1080/40=27 becomes 28.
	Core.HEXX=getSmaller(wwi/40, hhe/30);
	while (Core.HEXX%2>0) Core.HEXX++;
	return true;	
	
}

private boolean showScience(){
	String lIntel = "";
	
	if (ScienceIntel>0){
		lIntel+="+ Improved intelligence.\n\n";
	}
	if (ScienceShip==1){
		// Most entries are prepended, so later tests appear higher in the dialog. Intelligence is
		// appended and always comes last.
		lIntel="+ An extra move point for all the riverboats.\n\n"+lIntel;
	}
	if (ScienceShip==2){
		lIntel="+ Another extra move point for all the riverboats.\n\n"+lIntel;
	}

	if (ScienceLoco==1){
		lIntel="+ An extra move point for all the trains.\n\n"+lIntel;
	}
	if (ScienceLoco==2){
		lIntel="+ Another extra move point for all the trains.\n\n"+lIntel;
	}

	if (ScienceBDMech>0){
		lIntel="+ Less mechanical breakdowns.\n\n"+lIntel;
	}

	if (ScienceBDMed>0){
		lIntel="+ Less disease outbreaks.\n\n"+lIntel;
	}

	if (ScienceBDComm>0){
		lIntel="+ Less communications breakdowns.\n\n"+lIntel;
	}

	if (ScienceInfMP==1){
		lIntel="+ An extra move point for regular infantry (from time to time).\n\n"+lIntel;
	}

    if (ScienceInfMP==2){
	lIntel="+ Another extra move point for regular infantry (from time to time).\n\n"+lIntel;
    }

	if (ScienceFatigue==1){
		lIntel="+ Fatigue increases slower.\n\n"+lIntel;
	}

    if (ScienceFatigue==2){
	lIntel="+ Fatigue increases even slower.\n\n"+lIntel;
    }

	if (ScienceAmmoMP>0){
		lIntel="+ An extra move point for ammo depots (from time to time).\n\n"+lIntel;
	}
	
	// An empty or short list means nothing was researched, since every real entry is longer than 9
	// characters.
	if (lIntel.length()<9)  lIntel = "No infrastructure improvements to report.\n\nUse gold to fund scientific research.\n\n"+lIntel;
	T = showDialog("SCIENCE\n\n" + lIntel);
	
	return true;
}


private boolean showUnitTypeInfo(int uu){
	if (uu>-1){
		T = showDialog(uName[uu]+getLevelStats(uu)+getLevelNote(uu)+ getLevelList(uu)+ "\n\nUnit type: " + UT_NAME[uType[uu]].toUpperCase() + ": " + UT_INFO[uType[uu]] + "\n");
	}

	return true;
}

private boolean volNext(){
 	T = selNextUnit();
 	if (zUID>-1){
 		fMapX=uX[zUID];		
 		fMapY=uY[zUID];
 	}
	invalidate();
	
	return true;
}


private boolean zoomIn(){		
	aNote="Zoomed in";
	if (getPhysicalSize()<6){
		// Each step adds 8 pixels to the hex size. Zooming stops once fewer screen-widths of hexes
		// would remain than the limit for the physical screen size: 4 for small screens, 6 for
		// medium, 8 for large.
		if (wwi/Core.HEXX>4 && hhe/Core.HEXX>4) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";
	} else if (getPhysicalSize()>8){
		if (wwi/Core.HEXX>8 && hhe/Core.HEXX>8) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";		
	} else {
		// physical size between 6 and 8
		if (wwi/Core.HEXX>6 && hhe/Core.HEXX>6) Core.HEXX+=8;
		else aNote="Cannot zoom in any more";		
	}
	return true;
}

	}
	}
