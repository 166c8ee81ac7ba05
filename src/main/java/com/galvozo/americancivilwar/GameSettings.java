/*
 * Keeps the game's settings in public static fields and moves them to and from one "|"-separated
 * line in the app's private file gamesettings.txt. loadSettings does its work at most once per
 * process. It reads the fields in a fixed order and stops at the first field it cannot parse,
 * keeping what it already read. It then puts every checked value that is outside its allowed set
 * back to a fixed value and counts each such reset in SettingsState.repairCount. saveSettings
 * writes the same order back, with the caller's number as the second field, but only when that
 * shared count is at least 1 and some compared field differs from its initial value. Reader and
 * writer must stay matched position for position, or every later field shifts into the wrong
 * setting.
 */
package com.galvozo.americancivilwar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Holds the game settings as static fields that start at their defaults. It loads them from the
 * app's private "gamesettings.txt" as a single "|"-separated line and checks each one against its
 * allowed values. It writes them back only when a load-time repair or a tap in SettingsView2
 * changed something and the result differs from the defaults.
 */
public class GameSettings {
    /**
     * Only saveSettings uses this helper, calling removeFileMy on gamesettings.txt before the file
     * is opened again for writing.
     */
    private final Filec fileHelper = new Filec();

    /**
     * These initializers are the defaults. saveSettings repeats them as literals in its
     * all-defaults comparison and skips writing when all of them match, so changing an initializer
     * here means changing that comparison too. Many load-time checks also reset to these same
     * numbers.
     */
    public static int playerCount = 2;
    public static int aiLevelRed = 2;
    public static int fullscreen = 0;
    public static int aiLevelBlue = 3;
    public static int difficulty = 2;
    public static int unitLimit = 5;
    public static int cameraMode = 0;
    public static int introMusicOn = 1;
    public static int tutorialShown = 1;
    public static int battleSpeed = 4;
    public static int replayCount = 0;
    public static int showGrid = 1;
    public static int showHints = 1;
    public static int scrollSpeed = 80;
    public static int rotationOffset = 1;
    public static int turnTimer = 3;
    public static int autoSave = 0;
    public static int showMinimap = 1;
    /**
     * The load check keeps only 100, 140, 180, 220 and 255, so any other stored number becomes
     * 255.
     */
    public static int alphaLevel = 255;
    public static int mirrorMode = 0;
    public static int hoverMode = 1;
    public static int languageId = 1;
    /**
     * No load-time check covers this field, so whatever number is read from the file is kept as it
     * is.
     */
    public static int lastSlot = -2;
    public static int unitStance = 0;
    public static int selectedMap = -1;
    public static int cursorStyle = 4;
    public static int vibration = 1;
    public static int invertY = 1;
    public static int screenWidth = 800;
    public static int gridSnap = 0;
    public static int playerTurn = 0;
    public static int hintLevel = 1;
    public static int cameraZoom = 1;
    public static int minimapZoom = 1;
    public static int musicVolume = 3;
    public static int weatherType = 0;
    public static int fontSize = 28;
    public static int recruitLimit = 0;
    public static int sfxVolume = 77;
    public static int animSpeed = 3;
    public static int autoCenter = 1;
    public static int showTooltips = 1;

    public static int uiScale = 1;
    public static int showCoordinates = 1;
    public static int touchControls = 1;
    public static int nightMode = 1;
    public static int reverseScroll = 0;
    public static int screenHeight = 900;
    public static int cameraPreset = 0;
    public static int colorScheme = 3;
    /**
     * Passed through toDifficultyOffset during loading, then limited to the seven values from -30
     * to 30 in steps of ten.
     */
    public static int gammaOffset = 0;
    public static int zoomLevel = 1;
    public static int unitIcons = 0;
    /**
     * The load check accepts only 1 or -123. Any other stored number, 0 for example, is put back
     * to -123 and counted as a repair.
     */
    public static int lastRunFlag = -123;
    public static int musicOn = 1;
    public static int vsyncOn = 0;
    public static int graphicsQuality = 1;
    public static int tutorialStep = 2;
    public static int cheatsEnabled = 1;
    /**
     * Like several other flags here, this one is allowed to be 1 or -123. Anything else returns to
     * 1 at load time.
     */
    public static int fogOfWar = 1;
    public static int aiAggression = 0;

    public static int pauseOnFocus = 1;
    public static int shadowsOn = 1;
    public static int wideBorders = 0;
    /**
     * Loading does not bound this field from below. A value above 9 is divided by ten instead of
     * being reset, so a stored 55 becomes 5.
     */
    public static int touchSensitivity = 5;
    public static int weatherIntensity = 0;
    public static int smoothScroll = 1;
    public static int antialias = 1;
    public static int loopMusic = 1;
    public static int showBorders = 1;
    public static int gameSpeed = 4;
    public static int seasonIndex = 0;
    public static int lastCampaign = 0;
    public static int difficultyBonus = 0;
    public static int panSpeed = 5;
    public static int hudOpacity = 5;
    public static int zoomSpeed = 1;
    public static int particleLevel = 2;
    public static int fogDensity = 0;
    public static int dayNightCycle = 0;
    /**
     * Maps exactly five stored values to 100 minus the value: 80, 90, 100, 110 and 120 become 20,
     * 10, 0, -10 and -20. Each of these hits adds one to SettingsState.repairCount, so the
     * converted value is written on the next save unless every compared field is at its default.
     * For example, 110 returns -10 and the count rises by one.
     */
    private int toDifficultyOffset(int n) {
        if (n == 80) {
            ++SettingsState.repairCount;
            return 20;
        }
        if (n == 90) {
            ++SettingsState.repairCount;
            return 10;
        }
        if (n == 100) {
            ++SettingsState.repairCount;
            return 0;
        }
        if (n == 110) {
            ++SettingsState.repairCount;
            return -10;
        }
        if (n == 120) {
            ++SettingsState.repairCount;
            return -20;
        }
        // Every other input comes back unchanged and is not counted. A 30 or a 15 passes through
        // here, and only the caller's check decides whether it is kept.
        return n;
    }

    // Reads the pipe-separated settings line (format version 1017) and repairs out-of-range values.
    public int loadSettings(Context context) {
        // Loading runs once per process. Later calls return loadedValue, the value SettingsView2
        // kept from the first load, without touching the file or the static fields again.
        if (SettingsState.loaded) {
            return SettingsState.loadedValue;
        }
        // The flag is set before the file is opened, so a missing or unreadable file still counts
        // as loaded and no later call tries again.
        SettingsState.loaded = true;
        // The stream is declared outside the try so that the finally block can close it whatever
        // happened while reading.
        FileInputStream stream = null;
        // This is the value returned when the file is missing, has no first line, carries a format
        // number other than 1017, or is cut off or damaged before the second field. Whatever is
        // returned is raised to at least 56 below.
        int result = 143;
        try {
            // When the file does not exist, openFileInput throws FileNotFoundException, which is
            // an IOException. The catch below takes it, so every field keeps its initial value and
            // result stays 143.
            stream = context.openFileInput("gamesettings.txt");
            if (stream != null) {
                InputStreamReader reader = new InputStreamReader(stream);
                // Only the first line is ever read. A line break inside the data would cut the
                // settings short at that point.
                BufferedReader buffered = new BufferedReader(reader, 4000);
                String line = buffered.readLine();
                if (line != null) {
                    // A first field made only of digits is needed before any separator. A line
                    // with no "|" gives -1 and fails next > 0, so the whole line is ignored, and a
                    // non-numeric first field throws NumberFormatException.
                    int next = line.indexOf("|", 0);
                    if (next > 0 && Integer.parseInt(line.substring(0, next)) == 1017) {
                        // Each step below sets start just past the previous separator and next on
                        // the following one, so substring(start, next) is one field. For
                        // "1017|200|1|", next starts at 4, start becomes 5, next becomes 8, and
                        // the field "200" sets result to 200.
                        int start = next + 1;
                        next = line.indexOf("|", start);
                        // This is the number saveSettings wrote as its n argument, returned from
                        // this method after the floor of 56 at the end.
                        result = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        // Unguarded fields have no fallback. If no separator follows, indexOf
                        // gives -1 and substring(start, -1) throws
                        // StringIndexOutOfBoundsException, an IndexOutOfBoundsException, which
                        // ends reading. The fields assigned before that keep the values just read.
                        cameraZoom = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        musicVolume = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        touchSensitivity = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        sfxVolume = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        fontSize = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        // Fields guarded by next > 0 keep their current value when no further
                        // separator is found. The line is then emptied, so the fields after it are
                        // not read from its start and a shorter line leaves them at their defaults.
                        if (next > 0) {
                            languageId = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        // After the line was emptied, next is -1, so start becomes 0 and indexOf
                        // on "" also gives -1. The unguarded lastSlot then throws on substring(0,
                        // -1), so reading ends here instead of continuing with wrong fields.
                        start = next + 1;
                        next = line.indexOf("|", start);
                        lastSlot = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        aiAggression = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        shadowsOn = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        fullscreen = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        cheatsEnabled = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        tutorialShown = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        screenHeight = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        introMusicOn = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        // Same guard as languageId. A line that ends after introMusicOn stops
                        // cleanly here, and the unguarded playerCount below then ends the read.
                        if (next > 0) {
                            weatherType = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        playerCount = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        battleSpeed = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        showHints = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        scrollSpeed = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        uiScale = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        replayCount = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        mirrorMode = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        recruitLimit = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        turnTimer = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        showMinimap = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        showGrid = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        musicOn = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        fogDensity = Integer.parseInt(line.substring(start, next));
                        // two unused fields
                        next = line.indexOf("|", next + 1);
                        next = line.indexOf("|", next + 1);
                        start = next + 1;
                        next = line.indexOf("|", start);
                        playerTurn = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        nightMode = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        vsyncOn = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        smoothScroll = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        loopMusic = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        lastRunFlag = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        autoSave = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        gameSpeed = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        panSpeed = Integer.parseInt(line.substring(start, next));
                        start = next + 1;
                        next = line.indexOf("|", start);
                        // From here to the end every field is guarded. Once the line is emptied,
                        // start is 0 and every later indexOf on "" returns -1. The remaining
                        // fields therefore keep their current values, and no exception is thrown.
                        if (next > 0) {
                            zoomSpeed = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            rotationOffset = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            autoCenter = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            lastCampaign = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            touchControls = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            tutorialStep = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            reverseScroll = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            cameraPreset = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            alphaLevel = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            gammaOffset = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            zoomLevel = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            difficulty = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            wideBorders = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            colorScheme = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            unitStance = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            selectedMap = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        // one unused field
                        next = line.indexOf("|", next + 1);
                        // This skipped position matches the single "87|" that saveSettings writes
                        // between selectedMap and cursorStyle. If the line was already emptied,
                        // indexOf from 0 on "" still gives -1, and the guards that follow stay
                        // false.
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            cursorStyle = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            vibration = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            invertY = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            animSpeed = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            screenWidth = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            gridSnap = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            unitIcons = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            hintLevel = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        // one unused field
                        next = line.indexOf("|", next + 1);
                        // This skipped position matches the "87|" written between hintLevel and
                        // hoverMode, so hoverMode lines up with the next field written.
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            hoverMode = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            showTooltips = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            minimapZoom = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            showCoordinates = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            fogOfWar = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            weatherIntensity = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            antialias = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            showBorders = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            seasonIndex = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            difficultyBonus = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            hudOpacity = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            particleLevel = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            dayNightCycle = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            aiLevelRed = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            aiLevelBlue = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            unitLimit = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            graphicsQuality = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        if (next > 0) {
                            cameraMode = Integer.parseInt(line.substring(start, next));
                        } else {
                            line = "";
                        }
                        start = next + 1;
                        next = line.indexOf("|", start);
                        // pauseOnFocus is the last field read. Everything after it, including the
                        // run of 87 values saveSettings appends, is ignored by this reader.
                        if (next > 0) {
                            pauseOnFocus = Integer.parseInt(line.substring(start, next));
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
        } finally {
            // The file stream is closed even when reading stopped on an exception. An error during
            // closing is ignored and does not change the result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        // Each check below resets one field to a fixed value and adds one to
        // SettingsState.repairCount, so a stored weatherType of 7 becomes 0 and the count rises by
        // one. With the initial field values every check passes. Fields with no check here keep
        // whatever was read.
        if (weatherType < 0 || weatherType > 5) {
            weatherType = 0;
            ++SettingsState.repairCount;
        }
        if (languageId < 1 || languageId > 5) {
            languageId = 1;
            ++SettingsState.repairCount;
        }
        if (pauseOnFocus < 0 || pauseOnFocus > 1) {
            pauseOnFocus = 1;
            ++SettingsState.repairCount;
        }
        if (cameraMode < 0 || cameraMode > 2) {
            cameraMode = 0;
            ++SettingsState.repairCount;
        }
        if (graphicsQuality < 0 || graphicsQuality > 3) {
            graphicsQuality = 1;
            ++SettingsState.repairCount;
        }
        if (unitLimit < 0 || unitLimit > 7) {
            unitLimit = 5;
            ++SettingsState.repairCount;
        }
        if (aiLevelBlue < 0 || aiLevelBlue > 5) {
            aiLevelBlue = 3;
            ++SettingsState.repairCount;
        }
        if (aiLevelRed < 0 || aiLevelRed > 5) {
            aiLevelRed = 2;
            ++SettingsState.repairCount;
        }
        if (dayNightCycle < 0 || dayNightCycle > 1) {
            dayNightCycle = 0;
            ++SettingsState.repairCount;
        }
        if (particleLevel < 0 || particleLevel > 4) {
            particleLevel = 2;
            ++SettingsState.repairCount;
        }
        if (hudOpacity < 0 || hudOpacity > 9) {
            hudOpacity = 5;
            ++SettingsState.repairCount;
        }
        if (difficultyBonus < 0 || difficultyBonus > 5) {
            difficultyBonus = 0;
            ++SettingsState.repairCount;
        }
        if (seasonIndex < 0 || seasonIndex > 3) {
            seasonIndex = 0;
            ++SettingsState.repairCount;
        }
        if (showBorders < 0 || showBorders > 1) {
            showBorders = 1;
            ++SettingsState.repairCount;
        }
        if (antialias < 0 || antialias > 1) {
            antialias = 1;
            ++SettingsState.repairCount;
        }
        // This range also allows -1, so the four values -1, 0, 1 and 2 are kept. A stored 3
        // returns to 0.
        if (weatherIntensity < -1 || weatherIntensity > 2) {
            weatherIntensity = 0;
            ++SettingsState.repairCount;
        }
        // Only two values are allowed here: 1 and -123. A stored 0, for example, fails both
        // comparisons and becomes 1.
        if (fogOfWar != 1 && fogOfWar != -123) {
            fogOfWar = 1;
            ++SettingsState.repairCount;
        }
        if (tutorialStep < 0 || tutorialStep > 5) {
            tutorialStep = 1;
            ++SettingsState.repairCount;
        }
        if (vsyncOn != 1 && vsyncOn != 0) {
            vsyncOn = 0;
            ++SettingsState.repairCount;
        }
        if (lastRunFlag != 1 && lastRunFlag != -123) {
            lastRunFlag = -123;
            ++SettingsState.repairCount;
        }
        // Written as six comparisons, this accepts exactly the values 0 through 5. A stored 6 or
        // -1 returns to 1.
        if (hoverMode != 1 && hoverMode != 2 && hoverMode != 3 && hoverMode != 4 && hoverMode != 5 && hoverMode != 0) {
            hoverMode = 1;
            ++SettingsState.repairCount;
        }
        if (minimapZoom != 1 && minimapZoom != -123) {
            minimapZoom = 1;
            ++SettingsState.repairCount;
        }
        if (showCoordinates != 1 && showCoordinates != -123) {
            showCoordinates = 1;
            ++SettingsState.repairCount;
        }
        if (showTooltips != 1 && showTooltips != -123) {
            showTooltips = 1;
            ++SettingsState.repairCount;
        }
        if (musicOn != 1 && musicOn != -123) {
            musicOn = 1;
            ++SettingsState.repairCount;
        }
        if (mirrorMode != 0 && mirrorMode != 1) {
            mirrorMode = 0;
        }
        if (hintLevel != -123 && hintLevel != 1) {
            hintLevel = 1;
            ++SettingsState.repairCount;
        }
        if (unitIcons < 0 || unitIcons > 5) {
            unitIcons = 0;
            ++SettingsState.repairCount;
        }
        if (gridSnap < 0 || gridSnap > 1) {
            gridSnap = 0;
            ++SettingsState.repairCount;
        }
        // The width must lie between 600 and 1400 inclusive. For example, a stored 1920 is out of
        // range and is reset to 800.
        if (screenWidth < 600 || screenWidth > 1400) {
            screenWidth = 800;
            ++SettingsState.repairCount;
        }
        if (animSpeed < 1 || animSpeed > 5) {
            animSpeed = 3;
            ++SettingsState.repairCount;
        }
        if (vibration < 0 || vibration > 1) {
            vibration = 1;
            ++SettingsState.repairCount;
        }
        if (invertY < 0 || invertY > 1) {
            invertY = 1;
            ++SettingsState.repairCount;
        }
        if (cursorStyle < 0 || cursorStyle > 5) {
            cursorStyle = 4;
            ++SettingsState.repairCount;
        }
        if (colorScheme < 0 || colorScheme > 5) {
            colorScheme = 3;
            ++SettingsState.repairCount;
        }
        if (unitStance < 0 || unitStance > 1) {
            unitStance = 0;
            ++SettingsState.repairCount;
        }
        if (wideBorders < 0 || wideBorders > 1) {
            wideBorders = 1;
            ++SettingsState.repairCount;
        }
        if (zoomLevel < 1 || zoomLevel > 2) {
            zoomLevel = 1;
            ++SettingsState.repairCount;
        }
        // toDifficultyOffset runs first, so a stored 80, 90, 100, 110 or 120 becomes 20, 10, 0, -10 or
        // -20 before the check. Only the seven steps from -30 to 30 in tens are kept; for example
        // 100 becomes 0 and passes, while 15 fails and is reset to 0.
        if ((gammaOffset = this.toDifficultyOffset(gammaOffset)) != 30 && gammaOffset != 20 && gammaOffset != 10 && gammaOffset != 0 && gammaOffset != -10 && gammaOffset != -20 && gammaOffset != -30) {
            gammaOffset = 0;
            ++SettingsState.repairCount;
        }
        // The same five-step set as on the field declaration. A stored 200 is not one of them, so
        // it becomes 255.
        if (alphaLevel != 100 && alphaLevel != 140 && alphaLevel != 180 && alphaLevel != 220 && alphaLevel != 255) {
            alphaLevel = 255;
            ++SettingsState.repairCount;
        }
        // Three values, 1 to 3, are accepted. A stored 0 or 4 returns to 2, matching the field's
        // initializer.
        if (difficulty < 1 || difficulty > 3) {
            difficulty = 2;
            ++SettingsState.repairCount;
        }
        if (fullscreen < 0 || fullscreen > 1) {
            fullscreen = 0;
            ++SettingsState.repairCount;
        }
        if (cameraPreset < 0 || cameraPreset > 5) {
            cameraPreset = 0;
            ++SettingsState.repairCount;
        }
        if (reverseScroll < 0 || reverseScroll > 1) {
            reverseScroll = 0;
            ++SettingsState.repairCount;
        }
        if (cheatsEnabled < 0 || cheatsEnabled > 1) {
            cheatsEnabled = 1;
            ++SettingsState.repairCount;
        }
        if (autoSave < 0 || autoSave > 1) {
            autoSave = 1;
            ++SettingsState.repairCount;
        }
        // Only values above 9 are touched, and dividing by ten keeps the stored setting at the
        // same scale. For example, 55 turns into 5, while 0 and negative numbers pass unchanged.
        if (touchSensitivity > 9) {
            touchSensitivity = touchSensitivity / 10;
            ++SettingsState.repairCount;
        }
        // One or two players are allowed. A stored 3 returns to 2.
        if (playerCount < 1 || playerCount > 2) {
            playerCount = 2;
            ++SettingsState.repairCount;
        }
        // The returned number is never below 56. A stored 40 returns 56, while a stored 200
        // returns 200 and a missing file returns 143.
        if (result < 56) {
            result = 56;
        }
        return result;
    }

    /**
     * The fields are written in exactly the order loadSettings reads them, with n stored as the
     * second field. Because loading happens only once per process, the next loadSettings returns
     * n, raised to 56 if lower, only in a later process.
     */
    public void saveSettings(Context context, int n) {
        // Writing happens only after something was repaired or tapped since the last save, because
        // repairCount is reset to 0 at the end of this method. With neither the file on disk is
        // left as it is.
        if (SettingsState.repairCount < 1) {
            return;
        }
        // The value passed as n is not part of this comparison. When every compared field equals
        // its default, this returns before repairCount is cleared, so the count stays at 1 or more
        // for the next call.
        if (weatherType == 0 && languageId == 1 && pauseOnFocus == 1 && cameraMode == 0 && graphicsQuality == 1 && unitLimit == 5 && aiLevelBlue == 3 && aiLevelRed == 2 && dayNightCycle == 0 && particleLevel == 2 && hudOpacity == 5 && difficultyBonus == 0 && playerTurn == 0 && seasonIndex == 0 && showBorders == 1 && nightMode == 1 && cameraZoom == 1 && antialias == 1 && musicVolume == 3 && fontSize == 28 && sfxVolume == 77 && autoCenter == 1 && uiScale == 1 && touchControls == 1 && reverseScroll == 0 && cameraPreset == 0 && gammaOffset == 0 && unitIcons == 0 && showTooltips == 1 && showCoordinates == 1 && lastSlot == -2 && cheatsEnabled == 1 && aiAggression == 0 && shadowsOn == 1 && touchSensitivity == 5 && smoothScroll == 1 && loopMusic == 1 && gameSpeed == 4 && lastCampaign == 0 && panSpeed == 5 && zoomSpeed == 1 && fogDensity == 0 && playerCount == 2 && fullscreen == 0 && difficulty == 2 && wideBorders == 0 && musicOn == 1 && screenHeight == 900 && introMusicOn == 1 && tutorialShown == 1 && battleSpeed == 4 && replayCount == 0 && recruitLimit == 0 && showGrid == 1 && showHints == 1 && scrollSpeed == 80 && rotationOffset == 1 && turnTimer == 3 && autoSave == 0 && showMinimap == 1 && alphaLevel == 255 && mirrorMode == 0 && hoverMode == 1 && colorScheme == 3 && unitStance == 0 && selectedMap == -1 && cursorStyle == 4 && vibration == 1 && invertY == 1 && animSpeed == 3 && screenWidth == 800 && gridSnap == 0 && hintLevel == 1 && minimapZoom == 1 && zoomLevel == 1 && lastRunFlag == -123 && vsyncOn == 0 && tutorialStep == 2 && fogOfWar == 1 && weatherIntensity == 0) {
            return;
        }
        // Removes the old file before it is opened for writing.
        this.fileHelper.removeFileMy(context, "gamesettings.txt");
        // The writer is kept outside the try so that the finally block can flush and close it
        // whichever way the write ends.
        OutputStreamWriter writer = null;
        try {
            // Context.MODE_PRIVATE means the file is replaced, not appended to, and stays
            // private to the app.
            writer = new OutputStreamWriter(context.openFileOutput("gamesettings.txt", Context.MODE_PRIVATE));
            // Every field is followed by "|", including pauseOnFocus, so the reader's guard next >
            // 0 finds a separator after the last field it reads. Each fixed 87 fills a position
            // the reader skips, and the trailing run of 87 values follows pauseOnFocus. Any change
            // in this order must be matched in loadSettings.
            writer.write("1017|" + n + "|" + cameraZoom + "|" + musicVolume + "|" + touchSensitivity + "|" + sfxVolume + "|" + fontSize + "|" + languageId + "|" + lastSlot + "|" + aiAggression + "|"
                    + shadowsOn + "|" + fullscreen + "|" + cheatsEnabled + "|" + tutorialShown + "|" + screenHeight + "|" + introMusicOn + "|" + weatherType + "|" + playerCount + "|" + battleSpeed + "|" + showHints
                    + "|" + scrollSpeed + "|" + uiScale + "|" + replayCount + "|" + mirrorMode + "|" + recruitLimit + "|" + turnTimer + "|" + showMinimap + "|" + showGrid + "|" + musicOn + "|" + fogDensity
                    + "|87|87|" + playerTurn + "|" + nightMode + "|" + vsyncOn + "|" + smoothScroll + "|" + loopMusic + "|" + lastRunFlag + "|" + autoSave + "|" + gameSpeed + "|" + panSpeed + "|" + zoomSpeed
                    + "|" + rotationOffset + "|" + autoCenter + "|" + lastCampaign + "|" + touchControls + "|" + tutorialStep + "|" + reverseScroll + "|" + cameraPreset + "|" + alphaLevel + "|" + gammaOffset + "|"
                    + zoomLevel + "|" + difficulty + "|" + wideBorders + "|" + colorScheme + "|" + unitStance + "|" + selectedMap + "|" + "87|" + cursorStyle + "|" + vibration + "|" + invertY + "|" + animSpeed + "|" + screenWidth + "|" + gridSnap + "|" + unitIcons + "|"
                    + hintLevel + "|" + "87|" + hoverMode + "|" + showTooltips + "|" + minimapZoom + "|" + showCoordinates + "|" + fogOfWar + "|" + weatherIntensity + "|" + antialias + "|" + showBorders + "|" + seasonIndex + "|" + difficultyBonus + "|" + hudOpacity + "|" + particleLevel + "|" + dayNightCycle + "|" + aiLevelRed
                    + "|" + aiLevelBlue + "|" + unitLimit + "|" + graphicsQuality + "|" + cameraMode + "|" + pauseOnFocus + "|"
                    + "87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|");
        } catch (IOException e) {
        } finally {
            // Flushing before closing pushes the buffered characters to the file. Errors from
            // writing, flushing or closing are all dropped without notice.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        // This line is reached whether or not the write succeeded, because the exceptions are
        // caught above. Afterwards another repair or change must raise the count before the next
        // save writes anything.
        SettingsState.repairCount = 0;
    }
}
