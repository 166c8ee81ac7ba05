/*
 * Holds app-wide static values that other classes read and write, such as gUID, which AnyList sets
 * when a row is tapped, and the shared Settings instance in SET. HEXX starts at 143, the same
 * fallback hex size that loadSettings returns.
 */
package com.galvozo.americancivilwar;

public class Core {
	public static final int GAME_ID = 7;
	public static int CORE_ID = 0;
	public static int LATEST_VERSION = 0;
	public static int LATEST_MSG_NRO = 0;
	public static String LATEST_DEV_MSG = "";
	public static boolean isGoogleRelease() {return true;}
	public static boolean isFullRelease() {return true;}
	public static String gUID = "";
	public static int diffLevel = 100;
	public static boolean antiPiracyVersionCheckDone = false;
	public static int gameMode = 2;
	public static int HEXX = 143;
	public static int gWWI = 720;
	public static int gHHE = 1280;
	public static double gPhysicalSize = 5.0000d;
	public static Settings SET = new Settings();
}
