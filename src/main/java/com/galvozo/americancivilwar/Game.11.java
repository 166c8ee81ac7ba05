package com.galvozo.americancivilwar;
import android.app.Activity;

public class Game extends Activity 
{

	private boolean T;
	private boolean needSaving;
	private String aNote;
	private int maxUIDPER;
	private int fMapX;
	private int fMapY;
	private int gameDrawCC;
	private int TurnYY;
	private int TurnMM;
	private int TurnDD;
	private int TurnCount;
	private int hlAREA;
	private int hlVP;
	private int turnDrawCC;
	private int StormDist;
	private int WeaX1;
	private int WeaY1;
	private int WeaX2;
	private int WeaY2;
	private int WeaSize1;
	private int WeaSize2;
	private int WeaDirX1;
	private int WeaDirY1;
	private int WeaDirX2;
	private int WeaDirY2;
	private int gGold;
	private int goldCID;
	private int intelCityTargetUID;
	private int intelCityTargetCID;
	private int ScienceIntel;
	private int ScienceShip;
	private int ScienceLoco;
	private int ScienceBDMech;
	private int ScienceBDMed;
	private int ScienceBDComm;
	private int ScienceInfMP;
	private int ScienceFatigue;
	private int ScienceAmmoMP;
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
	private long playTimeSaved;
	private byte[][] gStats;
	private byte[] CityPID;
	private byte[] CityCC;
	private int[] UT_UTC;
	private int[] UT_KilledC;
	private int[] UT_SiegedC;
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
	private short[] uAch;
	private short[][] fromMap;
	private short[][] tMap;
	private short[][] kMap;
	private boolean[][] eMap;
	private boolean[][] sMap;
	private boolean[][] railMap;
	private boolean[][] newMap;
										
/**
 * Parses one save record of '|'-separated fields. xCnt must be the index of the '|' just before
 * the first field, and every read moves idxMark to the '|' that ends that field. The order of
 * reads is the record layout, so adding, removing or reordering a read shifts every later field.
 * The result is always true; a broken header throws instead of returning false.
 */
private boolean loadGame1006(String retVal,int xCnt)
{
	int idxTemp = 0;
	int idxMark = xCnt;
	int s = 0;
	int strLen = 0;
	boolean result = true;
	strLen = retVal.length();
	// Read local data
	String retTemp = "";
	//
	idxTemp  = idxMark;
	// Header fields up to ScienceAmmoMP have no guard. A missing '|' makes indexOf return -1 and
	// substring throw, and a non-numeric value throws NumberFormatException out of this method.
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnYY = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnMM = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnDD = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	TurnCount = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	Core.diffLevel = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	Core.gameMode = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	gGold = Integer.parseInt(retTemp);
	// A negative stored gold amount is loaded as zero.
	if (gGold < 0) gGold = 0;
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	fMapX = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	fMapY = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	// The field is a long but is read with Integer.parseInt, so a stored play time beyond the int
	// range throws here.
	playTimeSaved = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	StormDist = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaX1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaY1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaX2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaY2 = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaSize1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaSize2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirX1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirY1 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirX2 = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	WeaDirY2 = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	goldCID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	gameDrawCC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	intelCityTargetUID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	intelCityTargetCID = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eSlavesTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eFoodRiotTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	eInvasionTC = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceIntel = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceShip = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceLoco = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDMech = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDMed = Integer.parseInt(retTemp);
	
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceBDComm = Integer.parseInt(retTemp);

	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceInfMP = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceFatigue = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	ScienceAmmoMP = Integer.parseInt(retTemp);
	//
	idxTemp  = idxMark;
	// This slot is read only to keep the field count in step. Removing it would shift every later
	// field by one.
	idxMark  = retVal.indexOf( "|", idxMark+1);
	retTemp = retVal.substring(idxTemp+1, idxMark);
	// this field is parsed but its value is not kept
	Integer.parseInt(retTemp);
	
	// Cities are read from index 1 to 59, two fields each, so index 0 of CityCC and CityPID is
	// never loaded. Byte.parseByte accepts only -128 to 127.
	for (s=1;s<60;s+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		CityCC[s] = Byte.parseByte(retTemp);
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		CityPID[s] = Byte.parseByte(retTemp);
	}
	// 70 entries with three unguarded integers each, 210 fields in all.
	for(int i=0;i<70;i++)
	{
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_UTC[i] = Integer.parseInt(retTemp);
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_KilledC[i] = Integer.parseInt(retTemp);
		//
		idxTemp = idxMark;
		idxMark = retVal.indexOf("|", idxMark+1);
		retTemp = retVal.substring(idxTemp+1, idxMark);
		UT_SiegedC[i] = Integer.parseInt(retTemp);
	}
	
	// malformed numeric entries below keep their previous value
	for (int i=0;i<350;i+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		// A field is taken only when a closing '|' was found and at least one more character
		// follows it. Otherwise, or when the text does not parse, the array keeps the value it
		// held before the load.
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uX[i]         = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uY[i]         = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uMP[i]        = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uEnc[i]       = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uHP[i]        = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uType[i]      = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uMyCID[i]     = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uBat[i]       = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uHealed[i]    = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} } 
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { IsKnown[i]    = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uFat[i]       = Byte.parseByte( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uWithUnit[i]  = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
		
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uExpr[i]      = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }

		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ try { uAch[i]       = Short.parseShort( retVal.substring(idxTemp+1, idxMark) ); } catch (NumberFormatException e) {} }
	}

	// Both calls run after all unit fields are loaded but before the tile maps below are read.
	T = killZOC();
	// regenerateUnitMap
	T = regenerateUnitMap();
	
	// The map is 40 by 30 tiles with seven fields per tile, 8400 fields in all. All seven values
	// for one tile are stored together, and my varies fastest, so the order is (0,0), (0,1) and so
	// on up to (0,29), then (1,0).
	for (int mx=0;mx<40;mx+=1)
	{
		for (int my=0;my<30;my+=1)
		{
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			// The boolean maps are stored as integers and converted with int2boo.
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { eMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { sMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { kMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { tMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { fromMap[mx][my] = Short.parseShort(retVal.substring(idxTemp+1, idxMark)); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { newMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
			//
			idxTemp = idxMark;
			idxMark = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { railMap[mx][my] = int2boo( Integer.parseInt(retVal.substring(idxTemp+1, idxMark)) ); } catch (NumberFormatException e) {} }
		}
	}

	// Names and notes for the same 350 units come after the map. They are stored in unit order,
	// name then note, and are kept as raw text, with no "{}" replacement.
	for (int i=0;i<350;i+=1)
	{
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ uName[i]         =  retVal.substring(idxTemp+1, idxMark) ; }
		//
		idxTemp  = idxMark;
		idxMark  = retVal.indexOf( "|", idxMark+1);
		if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
			&& (idxMark > -1) )				{ uNote[i]         =  retVal.substring(idxTemp+1, idxMark) ; } 
	}
	
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  // "{}" in the stored text is turned into a line break,
										  // so multi-line text can be kept in a field without
										  // using '|'.
										  hlCID = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlRES = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlSCATTER = retTemp.replace("{}", "\n");   }
	//
	
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlENC = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlREST = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  // Numeric values among the text fields keep their
										  // previous value when the text does not parse.
										  try { hlAREA = Integer.parseInt(retTemp); } catch (NumberFormatException e) {}   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlPREVIOUS = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  try { hlVP = Integer.parseInt(retTemp); } catch (NumberFormatException e) {}   }

	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlREI = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlBAD = retTemp.replace("{}", "\n");   }
	//
	idxTemp  = idxMark;
	idxMark  = retVal.indexOf( "|", idxMark+1);
	if  ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
		&& (idxMark > -1) )				{ retTemp = retVal.substring(idxTemp+1, idxMark); 
										  hlSKILL = retTemp.replace("{}", "\n");   }
	
	// Five groups of 199 entries each, with g running from 1 to 199, so index 0 of each row is
	// never loaded. Each value passes through FB with 0 and 100 before the cast to byte.
	for(int p=0;p<5;p+=1)
	{
		for (int g=1;g<200;g+=1)
		{
			//
			idxTemp  = idxMark;
			idxMark  = retVal.indexOf( "|", idxMark+1);
			if ( (idxTemp+1 <strLen) && (idxMark+1 < strLen) 
				&& (idxMark > -1) )				{ try { gStats[p][g] = (byte)FB(Integer.parseInt(retVal.substring(idxTemp+1, idxMark)),0,100); } catch (NumberFormatException e) {} }
		}
	}
	
	//
	idxTemp  	 = idxMark;
	// The last two fields have no guard again, so a record cut short before them throws here,
	// after everything above has already been loaded.
	idxMark  	 = retVal.indexOf( "|", idxMark+1);
	retTemp  	 = retVal.substring(idxTemp+1, idxMark);
	maxUIDPER 	 = Integer.parseInt( retTemp );
	//
	idxTemp		 = idxMark;
	idxMark		 = retVal.indexOf( "|", idxMark+1);
	retTemp		 = retVal.substring(idxTemp+1, idxMark);
	turnDrawCC 	 = Integer.parseInt( retTemp );

	return result;
}
	
/**
 * Marks a unit as done by setting uMyCID to 20 and flags the game as needing a save. The result is
 * always true.
 */
private boolean markUnitDone(int mUnit, boolean NextEnabled)
{
	boolean result = true;
	
	uMyCID[mUnit] = 20;
	needSaving = true;
	// The note is set only when NextEnabled is false. Which of the two texts appears depends on
	// getR(2).
	if (NextEnabled == false)
	{
		if (getR(2) == 0)	aNote = "Unit marked 'done' for this turn";
		else 				aNote = "Unit marked 'done' (skips 'next unit')";
	}
	
	return result;
}

}
