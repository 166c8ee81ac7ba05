/*
 * Holds the game's display and play options as public int fields with defaults, and stores them as
 * one '|'-separated line in the app-private file settings.txt, together with a hex size that the
 * caller supplies. saveSettings deletes any old file through Filec, then writes the tag 1017, the
 * hex size and 35 settings in a fixed order. loadSettings reads the same line back in that same
 * order and returns the hex size. Each value is found only by its position, so both methods must
 * list the fields in identical order, and any setting added to one must be added at the same place
 * in the other.
 */
package com.galvozo.americancivilwar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {
	/**
	 * These defaults hold until loadSettings overwrites them, and they remain for every field that
	 * the file does not reach.
	 */
	public int showBattleDia = 1;
	public int vibrateIs = 3;
	public int setFontSize = 20;
	public int showMinimap = 1;
	public int moverange = 2;
	public int markRecentlyCaptured = 1;
	public int skullSize = 3;
	public int skullTrans = 3;
	public int skulls = 1;
	public int arrows = 1;
	public int setIconSet = 1;
	public int minimapShowUnits = 0;
	public int cityIcon = 1;
	public int oldMap = 2;
	public int skillsOnOff = 1;
	/**
	 * Used only by saveSettings to delete the previous file.
	 */
	private Filec FIL = new Filec();

	/**
	 * Reads only the first line. Each step finds the next '|' after the previous one and parses
	 * the text between them, so every value, the last one included, needs a '|' after it. If a
	 * value fails to parse or a '|' is missing, the exception is caught and reading stops: fields
	 * already read keep their new values and the rest keep what they held before. For example,
	 * "1017|150|0|2" with no '|' after the 2 sets showBattleDia to 0, leaves vibrateIs unchanged
	 * and returns 150.
	 */
	public int loadSettings (Context context) {
    	String line = "";
    	FileInputStream stream = null;
    	InputStreamReader reader = null;
    	BufferedReader buffered = null;
    	// Returned when the file is missing, its header isn't 1017, or it is cut off or damaged before the hex size.
    	int hexSize = 143;
    	// A missing file throws FileNotFoundException, which is an IOException, so it is caught
    	// below like any other read error.
    	try {
		stream = context.openFileInput("settings.txt");
		if (stream != null) 
		{
			reader = new InputStreamReader(stream);
			if (reader != null)
			{
				buffered = new BufferedReader (reader, 4000);
				if (buffered != null) 
				{
					line = buffered.readLine();

					if (line != null)
					{
						// If the line has no '|', indx is -1 and substring(0,-1) throws, so every
						// default stays.
						int indx = line.indexOf("|", 0);
						// The line must start with the tag 1017. For example, "1017|143|1|3|..."
						// then yields hex size 143, showBattleDia 1 and vibrateIs 3.
						if (Integer.parseInt(line.substring(0,indx)) == 1017)
						{
							int indx2 = line.indexOf("|", indx + 1);
							int hexSizeS = Integer.parseInt(line.substring(indx + 1,indx2));
							// Stored at once, so this hex size is still returned if a later field
							// fails.
							hexSize = hexSizeS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int showBattleDiaS = Integer.parseInt(line.substring(indx + 1,indx2));
							showBattleDia = showBattleDiaS;

							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int vibrateIsS = Integer.parseInt(line.substring(indx + 1,indx2));
							vibrateIs = vibrateIsS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int cityIconS = Integer.parseInt(line.substring(indx + 1,indx2));
							cityIcon = cityIconS;
								
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int hardwareAccelerationS = Integer.parseInt(line.substring(indx + 1,indx2));
							hardwareAcceleration = hardwareAccelerationS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int setFontSizeS = Integer.parseInt(line.substring(indx + 1,indx2));
							setFontSize = setFontSizeS;

							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int showSkullsS = Integer.parseInt(line.substring(indx + 1,indx2));
							skulls = showSkullsS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int backgroundpatternS = Integer.parseInt(line.substring(indx + 1,indx2));
							backgroundpattern = backgroundpatternS;

							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int arrowsS = Integer.parseInt(line.substring(indx + 1,indx2));
							arrows = arrowsS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int setIconSetS = Integer.parseInt(line.substring(indx + 1,indx2));
							setIconSet = setIconSetS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int unitBorderS = Integer.parseInt(line.substring(indx + 1,indx2));
							unitBorder = unitBorderS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int terrainS = Integer.parseInt(line.substring(indx + 1,indx2));
							terrain = terrainS;
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int unselectMovedUnitWithoutMPsS = Integer.parseInt(line.substring(indx + 1, indx2));
							unselectMovedUnitWithoutMPs = unselectMovedUnitWithoutMPsS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int showAiMoveAnimS = Integer.parseInt(line.substring(indx + 1, indx2));
							showAiMoveAnim = showAiMoveAnimS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int showLevelPopUpS = Integer.parseInt(line.substring(indx + 1, indx2));
							showLevelPopUp = showLevelPopUpS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int smallerUnitIconsS = Integer.parseInt(line.substring(indx + 1, indx2));
							smallerUnitIcons = smallerUnitIconsS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int showMinimapS = Integer.parseInt(line.substring(indx + 1, indx2));
							showMinimap = showMinimapS;	

							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int drawWhiteMPsS = Integer.parseInt(line.substring(indx + 1, indx2));
							drawWhiteMPs = drawWhiteMPsS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int warStatusAfterLoadS = Integer.parseInt(line.substring(indx + 1, indx2));
							warStatusAfterLoad = warStatusAfterLoadS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int aiMoveTimeDelayS = Integer.parseInt(line.substring(indx + 1, indx2));
							aiMoveTimeDelay = aiMoveTimeDelayS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int endturnyesnoS = Integer.parseInt(line.substring(indx + 1, indx2));
							endturnyesno = endturnyesnoS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int AutoSelectNextUnitS = Integer.parseInt(line.substring(indx + 1, indx2));
							AutoSelectNextUnit = AutoSelectNextUnitS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int markRecentlyCapturedS = Integer.parseInt(line.substring(indx + 1, indx2));
							markRecentlyCaptured = markRecentlyCapturedS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int minimapSizeS = Integer.parseInt(line.substring(indx + 1, indx2));
							minimapSize = minimapSizeS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int darkenDamagedS = Integer.parseInt(line.substring(indx + 1, indx2));
							darkenDamaged = darkenDamagedS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int minimapShowUnitsS = Integer.parseInt(line.substring(indx + 1, indx2));
							minimapShowUnits = minimapShowUnitsS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int riverCrossingS = Integer.parseInt(line.substring(indx + 1, indx2));
							riverCrossing = riverCrossingS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int hexagonS = Integer.parseInt(line.substring(indx + 1, indx2));
							hexagon = hexagonS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int oldMapS = Integer.parseInt(line.substring(indx + 1, indx2));
							oldMap = oldMapS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int skullSizeS = Integer.parseInt(line.substring(indx + 1, indx2));
							skullSize = skullSizeS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int skullTransS = Integer.parseInt(line.substring(indx + 1, indx2));
							skullTrans = skullTransS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int volumeButtonsS = Integer.parseInt(line.substring(indx + 1, indx2));
							volumeButtons = volumeButtonsS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int misClickS = Integer.parseInt(line.substring(indx + 1, indx2));
							misClick = misClickS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int moverangeS = Integer.parseInt(line.substring(indx + 1, indx2));
							moverange = moverangeS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int skillsOnOffS = Integer.parseInt(line.substring(indx + 1, indx2));
							skillsOnOff = skillsOnOffS;	
							
							indx = indx2;
							indx2 = line.indexOf("|", indx + 1);
							int riverCrossingYesNoS = Integer.parseInt(line.substring(indx + 1, indx2));
							// This is the last value read; the trailing values that saveSettings
							// writes after it are not parsed.
							riverCrossingYesNo = riverCrossingYesNoS;	
						} //TODO add here new settings
					}
				}
			}
		}
    	} catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
    	} finally {
    		// Closing the stream also releases the reader chain built on it.
    		if (stream != null) 
    		try { stream.close();
    		} catch (IOException e) {
    		}
    	}
		// This is the hex size stored in the file, not a setting field.
		return hexSize;
	}

	/**
	 * These fields are initialised at construction like the ones above, so declaring them after
	 * loadSettings changes nothing.
	 */
	public int terrain = 9;
	public int endturnyesno = 1;
	public int darkenDamaged = 2;
	public int volumeButtons = 0;
	public int misClick = 3;
	public int backgroundpattern = 1;
	public int aiMoveTimeDelay = 1000;
	public int AutoSelectNextUnit = 0;
	public int minimapSize = 2;
	public int riverCrossing = 1;
	public int hexagon = 2;
	public int riverCrossingYesNo = 0;
	public int showAiMoveAnim = 1;
	public int showLevelPopUp = 1;
	public int unselectMovedUnitWithoutMPs = 1;
	public int smallerUnitIcons = 0;
	public int hardwareAcceleration = 1;
	public int drawWhiteMPs = 0;
	public int warStatusAfterLoad = 1;
	public int unitBorder = 0;
	
	/**
	 * Deletes any old settings.txt, then writes the tag, hexSize and every setting as a single
	 * line in which every value ends with '|'. The return value only reports whether an old file
	 * was found and deleted. An IOException while writing is swallowed, so the result does not
	 * show whether the new file was written.
	 */
	public boolean saveSettings (Context context, int hexSize) {

		// False both when no file existed and when the deletion failed.
		boolean existed = FIL.removeFileMy(context, "settings.txt");	
    	OutputStreamWriter writer = null;
    	
    	try {
			// Context.MODE_PRIVATE replaces any existing content.
			writer = new OutputStreamWriter (context.openFileOutput("settings.txt", Context.MODE_PRIVATE));

			StringBuffer b = new StringBuffer();
			b.append("");
			// The tag that loadSettings checks before it reads anything else.
			b.append("1017|");
			// The caller's hex size is stored second and returned by loadSettings.
			b.append(hexSize + "|"); 
			b.append(showBattleDia + "|"); 
			b.append(vibrateIs + "|"); //3
			b.append(cityIcon + "|"); //4
			b.append(hardwareAcceleration + "|");
			b.append(setFontSize + "|");//6
			b.append(skulls + "|");//7
			b.append(backgroundpattern + "|");//8
			b.append(arrows + "|");//9
			b.append(setIconSet + "|");//10
			b.append(unitBorder + "|");//11
			b.append(terrain + "|");//12
			b.append(unselectMovedUnitWithoutMPs + "|");//13
			b.append(showAiMoveAnim + "|");//14
			b.append(showLevelPopUp + "|");//15
			b.append(smallerUnitIcons + "|");//16
			b.append(showMinimap + "|");//17
			b.append(drawWhiteMPs + "|");//18
			b.append(warStatusAfterLoad + "|");//19
			b.append(aiMoveTimeDelay + "|");//20
			b.append(endturnyesno + "|");//21
			b.append(AutoSelectNextUnit + "|");//22
			b.append(markRecentlyCaptured + "|");//23
			b.append(minimapSize + "|");//24
			b.append(darkenDamaged + "|");//25
			b.append(minimapShowUnits + "|");//26
			b.append(riverCrossing + "|");//27
			b.append(hexagon + "|");//28
			b.append(oldMap + "|");//29
			b.append(skullSize + "|");//30
			b.append(skullTrans + "|");//31
			b.append(volumeButtons + "|");//32
			b.append(misClick + "|");//33
			b.append(moverange + "|");//34
			b.append(skillsOnOff + "|");//35
			b.append(riverCrossingYesNo + "|");//36
			// Fixed values after the last setting; loadSettings reads none of them. A field
			// appended to the end of loadSettings would read the first of them, 0, from a file
			// saved here.
			b.append("0|1|2|3|4|0|1|2|3|4|0|1|");
			writer.write(b.toString());

    	} catch (IOException e) {   	
    		} finally {
    		// flush and close push the line to the file; if openFileOutput threw, writer is null
    		// and nothing is written.
    		if (writer != null) 
    		try { writer.flush();writer.close();
    		} catch (IOException e) {}}
    	return existed; 	
	}

}
