/*
 * Tests the SettingsView2 buttons and GameSettings loading from gamesettings.txt. GameSettings and
 * SettingsState keep their values in static fields, so reset() restores known values before each
 * test, and again mid-test so that a reload shows only what the file holds.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsView2Test {
    /**
     * Expected button text colours; in these tests OFF values show grey.
     */
    static final int WHITE = Color.argb(255, 255, 255, 255), GREY = Color.argb(255, 150, 150, 150);
    SettingsView2 a;

    @Before
    public void reset() {
        SettingsState.loaded = false;
        SettingsState.repairCount = 0;
        GameSettings.pauseOnFocus = 1;
        GameSettings.seasonIndex = 0;
        GameSettings.gammaOffset = 0;
        GameSettings.screenWidth = 800;
        GameSettings.musicVolume = 3;
    }

    Button tap(int id) {
        Button b = a.findViewById(id);
        b.performClick();
        return b;
    }

    /**
     * Checks the label prefix, since some labels continue past a line break, and the text colour.
     */
    void check(Button b, String text, int colour) {
        assertTrue(b.getText().toString(), b.getText().toString().startsWith(text));
        assertEquals(colour, b.getCurrentTextColor());
    }

    @Test
    public void tapsShowAndSaveInOwnFile() throws Exception {
        // Saves settings.txt first and keeps its bytes, so the end of the test can show that taps
        // leave that file alone.
        Core.SET.saveSettings(RuntimeEnvironment.getApplication(), 143);
        File set = RuntimeEnvironment.getApplication().getFileStreamPath("settings.txt");
        byte[] before = Files.readAllBytes(set.toPath());
        a = Robolectric.buildActivity(SettingsView2.class).setup().get();
        // The buttons sit in the first child of the content root's first child; all 28 begin with
        // "+ ".
        ViewGroup col = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        col = (ViewGroup) col.getChildAt(0);
        assertEquals(28, col.getChildCount());
        for (int i = 0; i < 28; i++)
            assertTrue(((Button) col.getChildAt(i)).getText().toString().startsWith("+ "));
        check(tap(R.id.failsafeCopy), "+ Make a failsafe copy:  OFF\n", GREY);
        check(tap(R.id.heroCoward), "+ Designate 1 Hero", WHITE);
        check(tap(R.id.difficulty), "+ Difficulty Level: HARD\n", WHITE);
        check(tap(R.id.dialogTime), "+ Minimum time to show dialogs: 900ms", WHITE);
        check(tap(R.id.vibrateCombat), "+ Vibrate during combat: OFF", GREY);
        // After reset the statics come only from the saved file: failsafe OFF gives pauseOnFocus
        // 0, one hero gives seasonIndex 1, HARD gives gammaOffset 10, 900ms gives screenWidth 900,
        // and vibrate OFF gives musicVolume 0.
        reset();
        new GameSettings().loadSettings(a);
        assertEquals(0, GameSettings.pauseOnFocus);
        assertEquals(1, GameSettings.seasonIndex);
        assertEquals(10, GameSettings.gammaOffset);
        assertEquals(900, GameSettings.screenWidth);
        assertEquals(0, GameSettings.musicVolume);
        // settings.txt is unchanged byte for byte, so the taps were saved to the other file.
        assertEquals(new String(before), new String(Files.readAllBytes(set.toPath())));
    }

    @Test
    public void olderOrCutOffFileKeepsDefaults() throws Exception {
        File gs = RuntimeEnvironment.getApplication().getFileStreamPath("gamesettings.txt");
        // An older file ends after panSpeed; each value in it is the default.
        Files.write(gs.toPath(), "1017|150|1|3|5|77|28|1|-2|0|1|0|1|1|900|1|0|2|4|1|80|1|0|0|0|3|1|1|1|0|87|87|0|1|0|1|1|-123|0|4|5|".getBytes());
        // The second field, 150, is returned; autoCenter, lastCampaign and difficulty load at
        // their defaults.
        assertEquals(150, new GameSettings().loadSettings(RuntimeEnvironment.getApplication()));
        assertEquals(1, GameSettings.autoCenter);
        assertEquals(0, GameSettings.lastCampaign);
        assertEquals(2, GameSettings.difficulty);
        reset();
        // Cut off inside a field by an interrupted save.
        Files.write(gs.toPath(), "1017|150|1|3".getBytes());
        // A file cut inside a field still loads without throwing and returns the stored 150.
        assertEquals(150, new GameSettings().loadSettings(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void oddDifficultyBecomesHard() {
        a = Robolectric.buildActivity(SettingsView2.class).setup().get();
        // 15 is not a value the difficulty tap steps through; the next tap still gives HARD and
        // sets 10.
        GameSettings.gammaOffset = 15;
        check(tap(R.id.difficulty), "+ Difficulty Level: HARD\n", WHITE);
        assertEquals(10, GameSettings.gammaOffset);
    }
}
