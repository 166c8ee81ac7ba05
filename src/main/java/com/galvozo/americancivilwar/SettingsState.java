package com.galvozo.americancivilwar;

/**
 * Static state shared by SettingsView2 and GameSettings.
 */
public class SettingsState {
	/**
	 * These fields are static, so their values outlive any one screen and are shared by all
	 * screens in the process.
	 */
	public static GameSettings settingsStore = new GameSettings();
	public static boolean loaded = false;
	/**
	 * Load-time repairs and taps not yet saved; GameSettings.saveSettings writes only when it is 1 or more.
	 */
	public static int repairCount = 0;
	/**
	 * The value from the first load, passed back to saveSettings and returned by later loads.
	 */
	public static int loadedValue = 0;
}
