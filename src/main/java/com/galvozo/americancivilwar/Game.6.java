package com.galvozo.americancivilwar;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import unnamed.PackageInfoHelper;

public class Game extends Activity {
	private boolean	T;

	private int foundUnitID;

	private Random RandomUtil;

	private int nearCityID;

	private byte[] CityX;
	private byte[] CityY;
	private byte[] CityPID;

	private byte[] CitySize;
	private byte[] CitySupply;
	private byte[] CityCC;
	
	private String[] CityName;
	private boolean[] CityorigHuman;

	private short[][] fromMap;
	private short[][] lMap;
	private byte[][] uMap;
	private byte[][] tempMap;
	private boolean[][] eMap;
	private boolean[][] sMap; // scouted
	
	private String[] uName;	
	private byte[] uX;
	private byte[] uY;
	private byte[] uType;
	private short[] uWithUnit;

	private String IR;
	private int intelCityTargetCID;
	private int intelCityTargetUID;
	private int goldCID;

	private byte[] UT_PID; 
	private int[] UT_KilledC; 
	private int[] UT_SiegedC;
	private String[] UT_NAME; 
	private byte[] UT_MP;
	private int[] UT_eReact;
	private int[] UT_VAL2;

	private int getBalance(int uPID,int k,int sPID) {
		int balance = 100;
		int d=countControlledAreaPercentage()*2;
		int u=CountUnitSTR(1,-1,-1,-1);
		int c=CountUnitSTR(2,-1,-1,-1);
		if(u>0 && c>0) {
			balance = (u*100)/c;
		}

		// Weighted average of three ratios with weights uPID, k and sPID: the Union-to-Confederate
		// strength ratio (100 when either side is zero), a flat 100, and twice the controlled-area
		// percentage. For example 1,1,1 with ratio 150 and 40% gives (150+100+80)/3 = 110. All
		// three weights at zero divides by zero.
		return (((uPID*balance) + (k*100) + (d*sPID)) / (uPID+k+sPID));
	}

	/**
	 * Local strength ratio within range of (x,y): 200 when only side 1 is present, 20 when only
	 * side 2 is, and 100 when neither is or the arguments are out of bounds.
	 */
	private int getBalanceArea(int x,int y,int range) {
		int balance = 100;
		if(x>-1 && y>-1 && x<40 && y<30 && range>0) {
			int u=CountUnitSTR(1,x,y,range);
			int c=CountUnitSTR(2,x,y,range);
			if(u>0 && c<1){ balance=200; }
			if(u<1 && c>0){ balance=20; }
			if(u>0 && c>0) {
				balance = (u*100)/c;
			}
		}
		return balance;
	}



	private int getBigger(int b1,int b2) {
		if(b1>=b2) {
			return b1;
		} else {
			return b2;
		}
	}

	private String getClickGuide(int i) {
		String s="";
		
		switch(uType[i]) {
		
		case 27: s="Touch any infantry to upgrade it into cavalry"; break;
		case 23: s="Touch Confederate unit to halve its fatigue"; break;
		case 19: s="Touch any unit to assign special orders"; break;
		case 22: s="Touch Confederate cavalry to add +1 HP"; break;
		case 21: s="Touch Confederate militia to add +1 HP"; break;
		case 20: s="Touch Confederate infantry to add +1 HP"; break;
		case 18: s="Touch map to place guerilla activity"; break;
		case 17: s="Touch any Confederate area to build railroad"; break;
		case 16: s="Touch Confederate infantry to add +1 MP"; break;
		case 9: s="Touch anywhere to add fortification"; break;
		case 7: s="Touch ammo to add +1"; break;
		case 5: s="Touch any river to place riverboat."; break;
		case 0: s="Touch any railroad to place this train."; break;
		case 50: s="Touch Confederate unit to entrench it"; break;
		
		}
		
		return s;
	
	}
	
	private String getIntelCityInfo() {
		String s="INTELLIGENCE: Nothing to report.";
		int l=-1;
		int[] c=new int[60];
		int i,ii,iiii,d;
		
		byte tX=0;
		byte tY=0;
		
		// collect the cities not held by the player's side
		for(i=0;i<60;i++) {
			if(CityX[i]>-1 && !eMap[CityX[i]][CityY[i]]) {
				l=l+1;
				c[l]=i;
			}
		}
		
		if(l>-1) {
			iiii=c[0];
			if(l>0) {
				// getR(l+1) gives 0..l, so any collected city can be picked.
				i=getR(l+1);
				iiii=c[i];
			} else {
				iiii=c[0];
			}
			tX=CityX[iiii];
			tY=CityY[iiii];
			s=IR+"Spies reveal what's happening near "+inOrNear(tX,tY).replace("in ", "")+".";
		} else  {
			return s;
		}
		
		// scout the land around the chosen city
		for(i=tY-2;i<tY+2+1;i++) {
			for(ii=tX-2;ii<tX+2+1;ii++) {
				if(ii>-1 && i>-1 && ii<40 && i<30 && lMap[ii][i]>0) {
				d=DistanceTo(ii,i,tX,tY);
				if(d<2) {
					sMap[ii][i]=true;
				}
				if(d==2 && (getR(2)==0)) {
					sMap[ii][i]=true;
				}
				}
			}
		}
		
		return s;
	}
 
	private String getIntelGold() {
		String s="INTELLIGENCE: Nothing to report.";
		int i;
		goldCID=-1;
		// Searches from a random grid point for a city with 2 passed as its side filter.
		i=FindCity(getR(40),getR(30),2,40,-1,-1,-1,-1,-1);
		if(i>-1) {
			goldCID=i;
			s="Union gold transport is "+
					inOrNear(CityX[i],CityY[i])+".";

		}
		
		return s;
	}

	private String getIntelTargetCity() {
		String s="INTELLIGENCE: Nothing to report.";
		
		if(intelCityTargetUID>-1 && intelCityTargetCID>-1) {
			s=IR+
					uName[intelCityTargetUID]+" is targeting "+CityName[intelCityTargetCID]+".";	
		}

		
		return s;
	}

	private String getIntelWeakestArea() {
		String s="INTELLIGENCE: Nothing to report.";
		int i,ii,iii;
		int bi=99999;
		int ix=-1;
		int iy=-1;
		
		boolean b1=false;
		
		// The outer ring of tiles is skipped. A tile qualifies only if it is non-city land, holds
		// units, is Union-held in eMap, and has a supply route for side 1. The lowest local
		// balance wins, and the first tile scanned wins a tie.
		for(i=1;i<29;i++) {
			for(ii=1;ii<39;ii++) {
				b1=true;
				if(lMap[ii][i]<1) { b1=false; }
				if(uMap[ii][i]<1) { b1=false; }
				if(lMap[ii][i]>99) { b1=false; }
				if(!eMap[ii][i]) { b1=false; }
				if(b1) {
					iii=getBalanceArea(ii,i,4);
					if(iii<bi && hasSupplyRoute(ii,i,1)>-1) {
						bi=iii;
						ix=ii;
						iy=i;
					}
				}
			}
		}

		if(ix>-1 && iy>-1) {
			if(getR(2)==0) {
			s=IR+
					"Union forces seem to have an upper hand "+
					inOrNear(ix,iy)+".";
			} else {
				s=IR+
						"Union forces are planning an attack "+
						inOrNear(ix,iy)+".";
			}
		} else  {
			return s;
		}
		
		return s;
	}
	
	/**
	 * Screen diagonal in inches, taking 160 dpi times density as the pixel pitch.
	 */
	private double getPhysicalSize() {
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    double dpi = dm.density*160.0f;
	    double x = Math.pow(dm.widthPixels/dpi,2);
	    double y = Math.pow(dm.heightPixels/dpi,2);
	    return Math.sqrt(x+y);
	}

	private String getQuote() {
		String s1="";
		String s2="";
		
		FileInputStream fileIS = null;
		BufferedReader buf = null;
		InputStreamReader iStream = null; 
		InputStream is = null; 
		
		try{
			int i;
			switch(getR(4)) {
			case 0: is = this.getResources().openRawResource(R.raw.quotes1); break;
			case 1: is = this.getResources().openRawResource(R.raw.quotes2); break;
			case 2: is = this.getResources().openRawResource(R.raw.quotes3); break;
			default: is = this.getResources().openRawResource(R.raw.quotes4); break;
			
			}
			if (is!=null) {
				
			 iStream = new InputStreamReader(is);
			  if (iStream!=null) {
				buf=new BufferedReader(iStream,14000);
				if(buf!=null) {
					// each entry is a quote line followed by its attribution line
					for(i=0;i<getR(81)+1;i++){
					s1 = buf.readLine();
					s2 = buf.readLine();
					}

				}
				buf.close();
			  }
			}
		}catch (IOException ex) {
		} finally {
			if (fileIS!=null) {
	            try { fileIS.close();
	            } catch (IOException e) {
	            }
	        }
        }
		
		// An attribution shorter than 3 characters is left out. A null quote prints as "null".
		return "\n''"+s1+"''"+(s2!=null ? (s2.length()<3 ? "" : "\n--- "+s2) : "");
	}

	private int getR(int i) {
		int r=0;
		
		r=RandomUtil.nextInt(i);
		
		return r;
	}
	/**
	 * Pads with zeros up to three characters, for example 7 with len 3 gives "007". Longer numbers
	 * are not cut.
	 */
	private String getS3(int i, int len) {
		String s3;

		s3= i+"";
		if(s3.length()<len) {
			s3="0"+s3;
		}
		if(s3.length()<len) {
			s3="0"+s3;
		}
		if(s3.length()<len) {
			s3="0"+s3;
		}

		return s3;
	}

	private String getSS(int i) {
		String s="";
		// Plural suffix for any count other than -1, 0 or 1.
		if(i>1 || i<-1) {
			s="s";
		}
		return s;
	}

	
	private int getSmaller(int s1,int s2) {
		if(s1<=s2) {
			return s1;
		} else {
			return s2;
		}
	}

	/**
	 * First pass skips unit s so another unit is preferred. Second pass lets s itself qualify.
	 * Types 6 and 42 always count as carriers.
	 */
	private int getTransportableUnitAt(int x,int y,int s) {
		int i;
		foundUnitID=-1;
		for(i=0;i<350;i++) {
			if(uX[i]==x && uY[i]==y && uType[i]>-1 && i!=s) {
				if((UT_MP[uType[i]]>0 && UT_eReact[uType[i]]<3) || uType[i]==6 || uType[i]==42) {
					foundUnitID=i;
					return i;
				} 
			}
		}
		for(i=0;i<350;i++) {
			if(uX[i]==x && uY[i]==y && uType[i]>-1) {
				if((UT_MP[uType[i]]>0 && UT_eReact[uType[i]]<3) || uType[i]==6 || uType[i]==42) {
					foundUnitID=i;
					return i;
				} 
			}
		}
		return foundUnitID;
	}

	private String getUTName(int i) {
		String s="";
		if(i>-1 && i<70) {
			s=UT_NAME[i];
		} else {
			s="All unit";
		}
		
		return s;
	}

	
	private String getUnitTally(String mGru,String mCnf) {
		String s7="";
		String s7Chat="\nUNIT TALLY:    [killed units, turns in siege]\n";
		String cFrPrefix="";
		for(int side=1;side<3;side++) {
			if(side==1) { cFrPrefix=mGru; }
			if(side==2) { cFrPrefix=mCnf; }
			s7Chat=s7Chat+"\n"+cFrPrefix.toUpperCase();
	
			for(int type=0;type<70;type++) {
				
				// Lists only land combat types of one side. Carrier types 0, 5, 6 and 42 are left
				// out, as are types with no kills or sieges.
				if(UT_PID[type]==side && UT_eReact[type]<3 && type!=6 && type!=42) {
					if(type!=0 && type!=5) {
						if(UT_SiegedC[type]>0 || UT_KilledC[type]>0) {
							s7 = 
								  "  "+getS3(UT_KilledC[type],3)+
								  ", "+getS3(UT_SiegedC[type],3)+
								  "    "+UT_NAME[type]+" ";
							// Stops a name ending in "s" from reading "ss" after padding.
							s7=s7.replace("ss ", "s ");
							s7Chat=s7Chat+"\n"+s7;
						}
					}
				}
				
			}
		}
		
		return s7Chat;
	}

	
	private int getVersionCode() {
		int n=0;
		try {
		    n = PackageInfoHelper.getPackageInfo(getPackageManager(), getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		return n;
	}

	private String getWeekOfMonth(int k) {

		String s="";
		if(k==1) {
			s="Early";
		} else {
			if(k==2) {
				s="Mid";
			}
			else {
				if(k==3) {
					s="Late";
				}
			}
		}
		return s;
	}

	/**
	 * True when a unit attached to s has a reaction level equal to lvl. If x is under 1 the roll
	 * against UT_VAL2 is skipped.
	 */
	private boolean hasLevel(int s,int lvl,int x) {
		boolean hasIt=true;
		
		for(int i=0;i<350;i++) {
			if(uWithUnit[i]==s && uType[i]>-1) {
				if(UT_eReact[uType[i]]==lvl) {
					if(getR(100)<UT_VAL2[uType[i]] || x<1) {
						return hasIt;
					}
				}
			} 
		}
		hasIt=false;
		return hasIt;
	}
	
	/**
	 * Breadth-first flood from (x,y) over same-side land, returning the ID of the first reachable
	 * city whose supply side is s, or -1. Grid is 40 wide by 30 high.
	 */
	private int hasSupplyRoute(int x,int y, int s) {
		int i,ii,iii,iiii,iiiii;
		if(x>-1 && y>-1 && x<40 && y<30) {
			//avoiding enemy units 
			if(lMap[x][y]>99 && lMap[x][y]-100>-1 &&  lMap[x][y]-100<60 && CitySupply[lMap[x][y]-100]==s && CountEMapSetEnemy(x,y,s,1)<=90) {
				return lMap[x][y]-100;
			}
			for(i=0;i<30;i++) {
				for(ii=0;ii<40;ii++) {
					// tempMap marks: -1 blocked, 0 passable and unvisited, 126 a target city, 2
					// and up the ring that reached the tile.
					tempMap[ii][i]=-1;
					if(eMap[ii][i]==int2boo(s) && lMap[ii][i]>0) {
						tempMap[ii][i]=0;
					}
				}
			}
			// Starts at 2 so that 0 and -1 stay free for passable and blocked tiles.
			tempMap[x][y]=2;
			// Index 0 is never marked as a target. The enemy check uses the start tile, not the
			// city, so it has the same result for every city.
			for(i=1;i<60;i++) {
				if(CityX[i]>-1 && CityPID[i]==s && CitySupply[i]==s  && CountEMapSetEnemy(x,y,s,1)<=90) {
					tempMap[CityX[i]][CityY[i]]=126;
				} // skip scanning non-supplying cities
			}
			// expand outwards ring by ring until a supplying city is reached
			for(i=2;i<60;i++) {
				for(ii=y-(i);ii<y+(i)+1;ii++) {
					for(iii=x-(i);iii<x+(i)+1;iii++) {
						if(ii>-1 && iii>-1 && ii<30 && iii<40 && tempMap[iii][ii]==i && DistanceTo(x,y,iii,ii)<i+1) {
							tempMap[iii][ii]=(byte)(i-1);

								for(iiii=ii-1;iiii<ii+2;iiii++) {
									for(iiiii=iii-1;iiiii<iii+2;iiiii++) {
										// A distance of exactly 1 keeps only the neighbours that
										// DistanceTo counts as adjacent.
										if(iiii>-1 && iiiii>-1 && iiii<30 && iiiii<40 && DistanceTo(iiiii,iiii,iii,ii)==1) {
												if(tempMap[iiiii][iiii]==126) {
													// A target tile is always a city tile, so its lMap
													// value minus 100 is the city ID.
													return lMap[iiiii][iiii]-100;
												} else {
													if(tempMap[iiiii][iiii]==0) {
														tempMap[iiiii][iiii]=(byte)(i+1);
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
		return -1;
	}

	///////////////////////////////////////////////////////////////
	// BEGIN city functions
	
	private String inOrNear(int x,int y) {
		String s="";
		

		if(x>-1 && y>-1) {
			// Also stores the nearest city in nearCityID, which callers may read. Direction words
			// assume y grows southward, with a 1-tile band counting as level.
			nearCityID=FindCity(x,y,-1,40,-1,-1,-1,-1,-1);
		} else {
			nearCityID=-1;
		}
		if(nearCityID>-1) {
			if(lMap[x][y]>99) {
				s="in "+CityName[nearCityID];
			} else if(DistanceTo(x,y,CityX[nearCityID],CityY[nearCityID])<2) {
				s="on the outskirts of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1 && x>CityX[nearCityID]+1) {
				s="southeast of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1 && x>CityX[nearCityID]+1) {
				s="northeast of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1 && x<CityX[nearCityID]-1) {
				s="southwest of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1 && x<CityX[nearCityID]-1) {
				s="northwest of "+CityName[nearCityID];
			} else if(y>CityY[nearCityID]+1) {
				s="south of "+CityName[nearCityID];
			} else if(y<CityY[nearCityID]-1) {
				s="north of "+CityName[nearCityID];
			} else if(x<CityX[nearCityID]-1) {
				s="west of "+CityName[nearCityID];
			} else if(x>CityX[nearCityID]+1) {
				s="east of "+CityName[nearCityID];
			} else {
				s="near "+CityName[nearCityID];
			}
		}
		return s;
	}

	private boolean initCMap() {

		for(int i2=0;i2<60;i2++) {
			if(CityX[i2]>-1 && CityY[i2]>-1) {
				// City tiles store 100+ID in lMap, so values above 99 mean a city, and eMap takes
				// the owner.
				lMap[CityX[i2]][CityY[i2]]=(short)(100+i2);
				eMap[CityX[i2]][CityY[i2]]=int2boo(CityPID[i2]);
			}
		}

		return true;
	}

	/**
	 * Slots not created below keep X = -1, which marks them as unused. Slot 0 is never created.
	 */
	private boolean initCities() {
			
			int i=0;
			for(i=0;i<60;i++) {
				CityX[i]=-1;
				CityY[i]=-1;
				CityPID[i]=0;
				CitySize[i]=0;
				CityCC[i]=0;
				
				CityName[i]="-";
				CityorigHuman[i]=false;
			}
			
			T=cCity( 1, "Richmond", 34, 10, 1, 10, 1, true);
			T=cCity( 2, "Washington DC", 35, 6, 2, 10, 2, false);
			T=cCity( 3, "New York", 39, 0, 2, 10, 2, false);
			T=cCity( 4, "New Orleans", 8, 24, 1, 10, 1, true);
			
			T=cCity( 5, "St Louis", 7, 5, 2, 8, 2, false);

			T=cCity( 6, "Louisville", 17, 7, 2, 6, 0, false);
			T=cCity( 7, "Mobile", 13, 23, 1, 6, 0, true);
			T=cCity( 8, "Galveston", 3, 23, 1, 3, 0, true);
			T=cCity( 9, "Birmingham", 16, 18, 1, 1, 0, true);
			T=cCity(10, "Omaha", 1, 0, 2, 4, 0, false);
			T=cCity(11, "Philadelphia", 37, 3, 2, 9, 2, false);
			T=cCity(12, "Montgomery", 18, 21, 1, 5, 0, true);
			T=cCity(13, "Knoxville", 20, 11, 1, 3, 0, true);
			T=cCity(14, "Jackson", 12, 18, 1, 2, 0, true);
			T=cCity(15, "Harrisburg", 34, 2, 2, 1, 0, false);
			T=cCity(16, "Tallahassee", 25, 24, 1, 2, 0, true);
			T=cCity(17, "Fort Smith", 2, 10, 2, 1, 0, false);
			
			T=cCity(18, "Wilmington", 32, 15, 1, 2, 0, true);
			T=cCity(19, "Austin", 0, 20, 1, 5, 1, true);
			T=cCity(20, "Gettysburg", 32, 4, 2, 1, 0, false);
			T=cCity(21, "Cincinnati", 21, 5, 2, 6, 0, false);
			T=cCity(22, "Pittsburg", 27, 1, 2, 4, 2, false);
			T=cCity(23, "Huntsville", 3, 19, 1, 1, 0, true);
			T=cCity(24, "Monroe", 6, 16, 1, 1, 0, true);
			T=cCity(25, "Lynchburg", 29, 10, 1, 2, 0, true);
			T=cCity(26, "Nashville", 16, 11, 1, 4, 0, true);
			T=cCity(27, "Fort Wayne", 16, 1, 2, 2, 2, false);
			T=cCity(28, "Charleston", 30, 18, 1, 9, 1, true);
			T=cCity(29, "Savannah", 28, 21, 1, 7, 0, true);

			T=cCity(30, "Jacksonville", 29, 24, 1, 4, 0, true);
			T=cCity(31, "Tampa", 26, 28, 1, 3, 0, true);
			T=cCity(32, "Shiloh", 14, 15, 1, 1, 0, true);
			T=cCity(33, "Augusta", 25, 18, 1, 4, 0, true);
			T=cCity(34, "Memphis", 7, 11, 1, 6, 0, true);
			T=cCity(35, "Little Rock", 3, 13, 1, 1, 0, true);
			T=cCity(36, "Springfield", 12, 2, 2, 1, 0, false);
			T=cCity(37, "Kansas City", 3, 4, 2, 3, 2, false);
			
			
			T=cCity(38, "Evansville", 12, 6, 2, 2, 0, false);
			T=cCity(39, "Grand Junct.", 11, 11, 1, 1, 0, true);
			T=cCity(40, "Corpus C.", 0, 26, 1, 3, 0, true);
			T=cCity(41, "Atlanta", 21, 18, 1, 8, 1, true);
			T=cCity(42, "Norfolk", 36, 12, 1, 3, 0, true);
			T=cCity(43, "Columbia", 27, 15, 1, 4, 0, true);
			
			T=cCity(44, "Chattanooga", 18, 15, 1, 1, 0, true);
			T=cCity(45, "Jefferson", 5, 8, 2, 3, 0, false);
			T=cCity(46, "Columbus", 24, 2, 2, 4, 0, false);
			T=cCity(47, "Vicksburg", 8, 19, 1, 2, 0, true);
			T=cCity(48, "Albany", 22, 22, 1, 1, 0, true);
			T=cCity(49, "Roanoke", 25, 10, 1, 1, 0, true);
			T=cCity(50, "Fort Ashby", 28, 6, 2, 1, 0, false); 

			T=cCity(51, "Indianapolis", 16, 4, 2, 4, 0, false);
			T=cCity(52, "Raleigh", 32, 12, 1, 3, 0, true);
			T=cCity(53, "Abbeville", 23, 14, 1, 1, 0, true); 
		
		return true;
	}

	private boolean initFromMap() {
		int i;
		int ii;
		
		for(i=0;i<30;i++) {
			for(ii=0;ii<40;ii++) {
				fromMap[ii][i]=0;
			}
		}
		return true;
	}





}
