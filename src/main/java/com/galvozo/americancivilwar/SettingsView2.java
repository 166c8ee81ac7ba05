/*
 * Shows a full-screen page of option buttons, each of which displays and changes one integer kept
 * in a static field of GameSettings. onCreate may first load stored settings into
 * SettingsState.loadedValue. It then finds every button, makes this activity its click listener
 * and draws its label and colour from the current field value. onClick counts the tap in
 * SettingsState.repairCount, advances the field of the tapped button, redraws that button with the
 * same helper onCreate used, and then passes SettingsState.loadedValue to saveSettings. The
 * private helpers turn integer codes into the words shown, so a button's label stays correct only
 * while onCreate and onClick pass the same field to the same helper.
 */
package com.galvozo.americancivilwar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Registers itself as the listener of every button, so a single onClick handles all taps and tells
 * them apart by view id.
 */
public class SettingsView2 extends Activity implements View.OnClickListener {
    /**
     * Kept as fields so that onClick can change a button's text and colour after onCreate has
     * looked each one up once.
     */
    private Button failsafeButton, vibrateCombatButton, volumeButtonsButton, ignoreTapButton, skillsButton, defenderBonusButton, hardwareAccelButton, vibrateMoveButton, immersiveModeButton, screenTypeButton, difficultyButton, boatSpeedButton, stormsButton, historicalNotesButton, initialHpButton, entrenchButton, firstAidButton, supportButton, endGameButton, dialogTimeButton, allowMoveButton, unitHistoryButton, sendScoresButton, heroButton, supplyModeButton, developerAlertsButton, roundedDisplayButton, quotationsButton;
    
    /**
     * Must run before any tap, because onClick writes to these button fields and would fail if
     * they were still unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, which is
        // why this runs at the very top of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stored settings are loaded only while no tap or repair waits to be saved. loadSettings
        // reads the file once per process, so a recreated screen keeps the in-memory GameSettings
        // values, which each tap has already saved.
        if(SettingsState.repairCount<1)
            SettingsState.loadedValue=SettingsState.settingsStore.loadSettings(this);
        // The layout is inflated only after the settings may have been loaded, so every label
        // below reads the up-to-date GameSettings values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsview2);
        // The defender bonus level is kept in GameSettings.languageId and named by strengthLabel.
        // This button is never greyed, because its cycle in onClick runs from 1 to 5 and never
        // reaches the OFF value 0.
        defenderBonusButton=(Button)(findViewById(R.id.defenderBonus));
        defenderBonusButton.setOnClickListener(this);
        defenderBonusButton.setTextColor(Color.argb(255, 255, 255, 255));
        defenderBonusButton.setText("+ Defender bonus in a city: " + strengthLabel(GameSettings.languageId) + "\n   (default: Weakest. Factors:)\n   (size, distance to own city)\n   (penalty for armor attack, etc)");
        failsafeButton=(Button)(findViewById(R.id.failsafeCopy));
        failsafeButton.setOnClickListener(this);
        // Each two-state button is set to white first and then turned grey (150,150,150) when its
        // value means off. The text ends with detail lines after "\n   " so that the first line
        // holds the current state.
        failsafeButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.pauseOnFocus==0)
            failsafeButton.setTextColor(Color.argb(255, 150, 150, 150));
        failsafeButton.setText("+ Make a failsafe copy: " + onOffText(GameSettings.pauseOnFocus)+"\n   (of the current ongoing game)\n   (turn OFF for decade old devices)\n   (that are completely out of storage)");
        roundedDisplayButton=(Button)(findViewById(R.id.roundedDisplay));
        roundedDisplayButton.setOnClickListener(this);
        roundedDisplayButton.setTextColor(Color.argb(255, 255, 255, 255));
        // GameSettings.dayNightCycle holds the rounded-display option, where 0 is off; its label
        // and colour follow the same 0/non-0 test.
        if(GameSettings.dayNightCycle==0)
            roundedDisplayButton.setTextColor(Color.argb(255, 150, 150, 150));
        roundedDisplayButton.setText("+ Rounded Display: " + onOffText(GameSettings.dayNightCycle)+"\n   (ON=pad status line text to prevent)\n   (it from being covered by a round corner)");
        heroButton=(Button)(findViewById(R.id.heroCoward));
        heroButton.setOnClickListener(this);
        heroButton.setTextColor(Color.argb(255, 255, 255, 255));
        // The number of hero and coward units goes into the label as a plain number, e.g.
        // "Designate 2 Hero & Coward Unit". The button is grey at 0.
        if(GameSettings.seasonIndex<1)
            heroButton.setTextColor(Color.argb(255, 150, 150, 150));
        heroButton.setText("+ Designate " + GameSettings.seasonIndex+" Hero & Coward Unit\n   (Hero=combat bonus, coward=penalty)\n   (Randomly chosen, ID secret, both sides)");
        developerAlertsButton=(Button)(findViewById(R.id.developerAlerts));
        developerAlertsButton.setOnClickListener(this);
        developerAlertsButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.antialias==0)
            developerAlertsButton.setTextColor(Color.argb(255, 150, 150, 150));
        developerAlertsButton.setText("+ Show major developer alerts: " + onOffText(GameSettings.antialias)+"\n   (OFF: do not use pop-up alerts to notify)\n   (about critical bugs, new games, etc)");
        sendScoresButton=(Button)(findViewById(R.id.sendScores));
        sendScoresButton.setOnClickListener(this);
        sendScoresButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.showBorders==0)
            sendScoresButton.setTextColor(Color.argb(255, 150, 150, 150));
        sendScoresButton.setText("+ Send scores to online database: " + onOffText(GameSettings.showBorders)+"\n   (OFF: your future scores won't be sent)\n   (or included in the listing of high scores)");
        boatSpeedButton=(Button)(findViewById(R.id.boatSpeed));
        boatSpeedButton.setOnClickListener(this);
        boatSpeedButton.setTextColor(Color.argb(255, 255, 255, 255));
        // GameSettings.weatherIntensity is printed as a raw signed number, e.g. "-1" or "2", with
        // no word label and no grey state.
        boatSpeedButton.setText("+ Speed of Boats/Train: " + GameSettings.weatherIntensity + "\n   (options: -1, 0 (default), +1, +2\n   (alter the speed of the play)\n   (active on the next turn)");
        unitHistoryButton=(Button)(findViewById(R.id.unitHistory));
        unitHistoryButton.setOnClickListener(this);
        unitHistoryButton.setTextColor(Color.argb(255, 255, 255, 255));
        // Unlike the other buttons, this one turns grey only for the exact value -123. onOffText
        // still shows OFF for any value below 1, so a stored 0 reads OFF in white text.
        if(GameSettings.hintLevel== -123)
            unitHistoryButton.setTextColor(Color.argb(255, 150, 150, 150));
        unitHistoryButton.setText("+ Unit History: " + onOffText(GameSettings.hintLevel)+"\n   (OFF disables saving text history per unit)\n   (if low on storage space turn OFF)");
        dialogTimeButton=(Button)(findViewById(R.id.dialogTime));
        dialogTimeButton.setOnClickListener(this);
        dialogTimeButton.setTextColor(Color.argb(255, 255, 255, 255));
        // GameSettings.screenWidth holds the dialog time and is shown as milliseconds, e.g.
        // "600ms". onClick keeps it between 600 and 1400.
        dialogTimeButton.setText("+ Minimum time to show dialogs: " + GameSettings.screenWidth + "ms\n   (increase if you accidentally discard)\n   (messages too quickly once they pop up)");
        allowMoveButton=(Button)(findViewById(R.id.allowMove));
        allowMoveButton.setOnClickListener(this);
        allowMoveButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.gridSnap==0)
            allowMoveButton.setTextColor(Color.argb(255, 150, 150, 150));
        allowMoveButton.setText("+ Allow moving of NON-selected unit: "+onOffText(GameSettings.gridSnap)+"\n   (swipe starting from over)\n   (a non-selected unit moves it)");
        endGameButton=(Button)(findViewById(R.id.endGame));
        endGameButton.setOnClickListener(this);
        endGameButton.setTextColor(Color.argb(255, 255, 255, 255));
        // The end-game, entrench, first-aid, support and storms buttons all turn grey below 1. For
        // entrench, first aid and support, this covers both 0 and the off marker -123.
        if(GameSettings.wideBorders<1)
            endGameButton.setTextColor(Color.argb(255, 150, 150, 150));
        endGameButton.setText("+ End game January 1866: "+onOffText(GameSettings.wideBorders)+"\n   (ON = game ends January 1866)\n   (OFF = continue until end/victory)");
        entrenchButton=(Button)(findViewById(R.id.entrench));
        entrenchButton.setOnClickListener(this);
        entrenchButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.showCoordinates<1)
            entrenchButton.setTextColor(Color.argb(255, 150, 150, 150));
        // Entrench, First Aid and Call for Support show only a one-line label with no detail
        // lines.
        entrenchButton.setText("+ Entrench: " + onOffText(GameSettings.showCoordinates));
        firstAidButton=(Button)(findViewById(R.id.firstAid));
        firstAidButton.setOnClickListener(this);
        firstAidButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.showTooltips<1)
            firstAidButton.setTextColor(Color.argb(255, 150, 150, 150));
        firstAidButton.setText("+ First Aid: " + onOffText(GameSettings.showTooltips));
        supportButton=(Button)(findViewById(R.id.callSupport));
        supportButton.setOnClickListener(this);
        supportButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.minimapZoom<1)
            supportButton.setTextColor(Color.argb(255, 150, 150, 150));
        supportButton.setText("+ Call for Support: " + onOffText(GameSettings.minimapZoom));
        stormsButton=(Button)(findViewById(R.id.storms));
        stormsButton.setOnClickListener(this);
        stormsButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.autoSave<1)
            stormsButton.setTextColor(Color.argb(255, 150, 150, 150));
        stormsButton.setText("+ Storms: " + onOffText(GameSettings.autoSave)+"\n   (Move Into: 66% chance of losing 1 MP)\n   (Turn begins, in storm: varied MP loss)");
        supplyModeButton=(Button)(findViewById(R.id.supplyMode));
        supplyModeButton.setOnClickListener(this);
        supplyModeButton.setTextColor(Color.argb(255, 255, 255, 255));
        // The supply mode has no grey state, and supplyText reverses the usual reading: 1 means
        // OFF and any other value means ON.
        supplyModeButton.setText("+ GAME MODE: SUPPLY: " + supplyText(GameSettings.zoomLevel)+"\n   (ON = Ammo Depots and Gold active)\n   (Units need Ammo Depots to be)\n   (nearby to carry out combat effectively)\n   (Move Gold to city marked with 'Gold')\n   (to have it available for purchases)");
        difficultyButton=(Button)(findViewById(R.id.difficulty));
        difficultyButton.setOnClickListener(this);
        difficultyButton.setTextColor(Color.argb(255, 255, 255, 255));
        // Grey here marks the NORMAL level (offset 0), not an off state. Every other level is
        // drawn in white.
        if(GameSettings.gammaOffset==0)
            difficultyButton.setTextColor(Color.argb(255, 150, 150, 150));
        difficultyButton.setText("+ Difficulty Level: " + difficultyName(GameSettings.gammaOffset)+"\n   (only applies to new games)\n   (started after any changes made)\n   (level on War Status is real if mismatch)");
        screenTypeButton=(Button)(findViewById(R.id.screenType));
        screenTypeButton.setOnClickListener(this);
        screenTypeButton.setTextColor(Color.argb(255, 255, 255, 255));
        // GameSettings.playerCount picks the screen type: values below 2 read LCD, and 2 or more
        // read AMOLED.
        screenTypeButton.setText("+ My Screen Is: " + screenName(GameSettings.playerCount)+"\n   (cannot be detected, set manually)");
        immersiveModeButton=(Button)(findViewById(R.id.immersiveMode));
        immersiveModeButton.setOnClickListener(this);
        immersiveModeButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.fogDensity<1)
            immersiveModeButton.setTextColor(Color.argb(255, 150, 150, 150));
        immersiveModeButton.setText("+ Immersive Mode: " + onOffText(GameSettings.fogDensity)+"\n   (hides back, home, etc buttons)");
        initialHpButton=(Button)(findViewById(R.id.initialHp));
        initialHpButton.setOnClickListener(this);
        initialHpButton.setTextColor(Color.argb(255, 255, 255, 255));
        // The initial HP reduction uses the 0 to 5 strength scale, where 0 shows OFF and turns the
        // button grey.
        if(GameSettings.difficultyBonus<1)
            initialHpButton.setTextColor(Color.argb(255, 150, 150, 150));
        initialHpButton.setText("+ Less initial HP: " + strengthLabel(GameSettings.difficultyBonus)+"\n   (to reflect the fact hat units)\n   (were still being mobilized)");
        vibrateMoveButton=(Button)(findViewById(R.id.vibrateMove));
        vibrateMoveButton.setOnClickListener(this);
        vibrateMoveButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.uiScale<1)
            vibrateMoveButton.setTextColor(Color.argb(255, 150, 150, 150));
        // The vibrate-on-move strength uses the same 0 to 5 scale as the HP and tap options, so 0
        // prints "OFF".
        vibrateMoveButton.setText("+ Vibrate when moving unit: " + strengthLabel(GameSettings.uiScale));
        historicalNotesButton=(Button)(findViewById(R.id.historicalNotes));
        historicalNotesButton.setOnClickListener(this);
        historicalNotesButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.autoCenter<1)
            historicalNotesButton.setTextColor(Color.argb(255, 150, 150, 150));
        historicalNotesButton.setText("+ Historical Notes: " + onOffText(GameSettings.autoCenter)+"\n   (added at the end of War Status)\n   (related to the current campaign)");
        quotationsButton=(Button)(findViewById(R.id.quotations));
        quotationsButton.setOnClickListener(this);
        quotationsButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.lastCampaign<1)
            quotationsButton.setTextColor(Color.argb(255, 150, 150, 150));
        quotationsButton.setText("+ Quotations: " + onOffText(GameSettings.lastCampaign)+"\n   (added at the end of various dialogs)\n   (in total 1400 military-history quotes)");
        hardwareAccelButton=(Button)(findViewById(R.id.hardwareAccel));
        hardwareAccelButton.setOnClickListener(this);
        hardwareAccelButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.touchControls<1)
            hardwareAccelButton.setTextColor(Color.argb(255, 150, 150, 150));
        hardwareAccelButton.setText("+ Hardware Acceleration: " + onOffText(GameSettings.touchControls)+"\n   (faster, but can cause issues)");
        ignoreTapButton=(Button)(findViewById(R.id.ignoreTap));
        ignoreTapButton.setOnClickListener(this);
        ignoreTapButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.nightMode<1)
            ignoreTapButton.setTextColor(Color.argb(255, 150, 150, 150));
        // GameSettings.nightMode holds the strength of the tap filter between hexagons, 0 (OFF,
        // grey) to 5 (Strongest).
        ignoreTapButton.setText("+ Ignore tap between hexagons: " + strengthLabel(GameSettings.nightMode)+"\n   (also ignore tap near next-rel buttons)\n   (prevents accidental mistouches)");
        volumeButtonsButton=(Button)(findViewById(R.id.volumeButtons));
        volumeButtonsButton.setOnClickListener(this);
        volumeButtonsButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.playerTurn<1)
            volumeButtonsButton.setTextColor(Color.argb(255, 150, 150, 150));
        // The label has no space after the colon, because volumeLabel and combatVibrateLabel add a
        // leading space themselves.
        volumeButtonsButton.setText("+ Volume buttons:" + volumeLabel(GameSettings.playerTurn)+"\n   (options: zoom, select next unit, off)");
        vibrateCombatButton=(Button)(findViewById(R.id.vibrateCombat));
        vibrateCombatButton.setOnClickListener(this);
        vibrateCombatButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.musicVolume<1)
            vibrateCombatButton.setTextColor(Color.argb(255, 150, 150, 150));
        // combatVibrateLabel may add its own detail line, so no fixed detail text follows here.
        vibrateCombatButton.setText("+ Vibrate during combat:" + combatVibrateLabel(GameSettings.musicVolume));
        skillsButton=(Button)(findViewById(R.id.skills));
        skillsButton.setOnClickListener(this);
        skillsButton.setTextColor(Color.argb(255, 255, 255, 255));
        if(GameSettings.smoothScroll<1)
            skillsButton.setTextColor(Color.argb(255, 150, 150, 150));
        // Skills turn grey below 1. onClick sets them only to 0 or 1.
        skillsButton.setText("+ Skills: " + onOffText(GameSettings.smoothScroll)+"\n   (turn on/off unit based skills)\n   (attack bonus, stiff defence, etc)");
    }

    /**
     * Matches only the seven exact steps from -30 to 30 in tens. Any other value, e.g. 5 or 40, is
     * named NORMAL even though it is not 0.
     */
    private String difficultyName(int offset) {
        if ( offset == -30 )
            return "ULTRA EASY";
        else
        if ( offset == -20 )
            return "VERY EASY";
        else
        if ( offset == -10 )
            return "EASY";
        else
        if ( offset == 30 )
            return "ULTRA HARD";
        else
        if ( offset == 20 )
            return "VERY HARD";
        else
        if ( offset == 10 )
            return "HARD";
        else
            return "NORMAL";
    }

    /**
     * Any value below 2, including 0 or a negative number, reads LCD.
     */
    private String screenName(int i) { if ( i < 2 ) return "LCD"; else return "AMOLED"; }

    /**
     * Maps 1 to 5 to the names from Weakest to Strongest. Everything else, including 0, negatives
     * and 6, reads OFF.
     */
    private String strengthLabel(int value ) {
        if ( value == 1 )
            return "Weakest";
        else
        if ( value == 2 )
            return "Weak";
        else
        if ( value == 3 )
            return "Medium";
        else
        if ( value == 4 )
            return "Strong";
        else
        if ( value == 5 )
            return "Strongest";
        else
            return "OFF";
    }

    /**
     * Codes 0 to 3 match the cycle in onClick, and any other stored value shows "ERROR". The
     * strings carry their leading space and, for 1 to 3, a detail line explaining what sets the
     * vibration length.
     */
    private String combatVibrateLabel(int value ) {
        if ( value == 0 )
            return " OFF";
        else
        if ( value == 1 )
            return " Strength\n   (Length: Strength of combatants)";
        else
        if ( value == 2 )
            return " HPs\n   (Length: HPs your unit has left)";
        else
        if ( value == 3 )
            return " Result\n   (Length: Battle result, long=loss)";
        else
            return "ERROR";
    }

    /**
     * Only 1 and 2 name a function, and 0 or any other value reads OFF. Each result starts with a
     * space to follow "Volume buttons:".
     */
    private String volumeLabel(int value ) {
        if ( value == 1 )
            return " Zoom in/out";
        else
        if ( value == 2 )
            return " Select next unit";
        else
            return " OFF";
    }

    /**
     * The threshold is below 1 rather than equal to 0, so both 0 and the off marker -123 read OFF.
     */
    private String onOffText(int value) { if ( value < 1 ) return " OFF"; else return " ON"; }

    /**
     * The reading is reversed: only 1 is OFF, so the 2 that onClick stores and any other value
     * read ON.
     */
    private String supplyText(int value) { if ( value == 1 ) return "OFF";  else return "ON"; }

    /**
     * Each button's id is tested in its own if statement rather than an else-if chain. A tap on
     * any view still runs the save at the end, even if no id matches.
     */
    @Override
    public void onClick(View v){
        // Counting the tap makes the saveSettings call at the end write the file.
        SettingsState.repairCount++;
        if(v.getId()==R.id.defenderBonus) {
            // Cycles from 1 to 5 and wraps back to 1, never to 0. For example, 5 becomes 6, which
            // is over 5, so it is reset to 1. A stored 0 steps to 1.
            if(++(GameSettings.languageId)>5)
                GameSettings.languageId=1;
            defenderBonusButton.setText("+ Defender bonus in a city: " + strengthLabel(GameSettings.languageId)+"\n   (default: Weakest. Factors:)\n   (size, distance to own city)\n   (penalty for armor attack, etc)");
        }
        if(v.getId()==R.id.failsafeCopy) {
            // A two-state toggle: 0 becomes 1, and any other value, e.g. 2, becomes 0, so repeated
            // taps settle on 0 and 1.
            if (GameSettings.pauseOnFocus == 0)
                GameSettings.pauseOnFocus = 1;
            else
                GameSettings.pauseOnFocus = 0;
            // The colour is reset to white before the grey test because the Button keeps its last
            // colour. Without this reset, a button turned grey earlier would stay grey after being
            // switched on.
            failsafeButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.pauseOnFocus == 0)
                failsafeButton.setTextColor(Color.argb(255, 150, 150, 150));
            failsafeButton.setText("+ Make a failsafe copy: " + onOffText(GameSettings.pauseOnFocus)+"\n   (of the current ongoing game)\n   (turn OFF for decade old devices)\n   (that are completely out of storage)");
        }
        if(v.getId()==R.id.roundedDisplay) {
            if (GameSettings.dayNightCycle == 0)
                GameSettings.dayNightCycle = 1;
            else
                GameSettings.dayNightCycle = 0;
            roundedDisplayButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.dayNightCycle == 0)
                roundedDisplayButton.setTextColor(Color.argb(255, 150, 150, 150));
            roundedDisplayButton.setText("+ Rounded Display: " + onOffText(GameSettings.dayNightCycle)+"\n   (ON=pad status line text to prevent)\n   (it from being covered by a round corner)");
        }
        if(v.getId()==R.id.initialHp) {
            // Cycles from 0 to 5: 5 becomes 6, which is over 5, so it wraps to 0 (OFF, grey),
            // letting the user switch the option off by cycling.
            if (++(GameSettings.difficultyBonus) > 5)
                GameSettings.difficultyBonus = 0;
            initialHpButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.difficultyBonus < 1)
                initialHpButton.setTextColor(Color.argb(255, 150, 150, 150));
            initialHpButton.setText("+ Less initial HP: " + strengthLabel(GameSettings.difficultyBonus)+"\n   (to reflect the fact hat units)\n   (were still being mobilized)");
        }
        if(v.getId()==R.id.heroCoward) {
            // The hero and coward count runs from 0 to 3 and then wraps, e.g. 3 becomes 4 and is
            // reset to 0, which turns the button grey.
            if (++(GameSettings.seasonIndex) > 3)
                GameSettings.seasonIndex = 0;
            heroButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.seasonIndex < 1)
                heroButton.setTextColor(Color.argb(255, 150, 150, 150));
            heroButton.setText("+ Designate " + GameSettings.seasonIndex+" Hero & Coward Unit\n   (Hero=combat bonus, coward=penalty)\n   (Randomly chosen, ID secret, both sides)");
        }
        if(v.getId()==R.id.sendScores) {
            if (GameSettings.showBorders == 0)
                GameSettings.showBorders = 1;
            else
                GameSettings.showBorders = 0;
            sendScoresButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.showBorders == 0)
                sendScoresButton.setTextColor(Color.argb(255, 150, 150, 150));
            sendScoresButton.setText("+ Send scores to online database: " + onOffText(GameSettings.showBorders)+"\n   (OFF: your future scores won't be sent)\n   (or included in the listing of high scores)");
        }
        if(v.getId()==R.id.developerAlerts) {
            if (GameSettings.antialias == 0)
                GameSettings.antialias = 1;
            else
                GameSettings.antialias = 0;
            developerAlertsButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.antialias == 0)
                developerAlertsButton.setTextColor(Color.argb(255, 150, 150, 150));
            developerAlertsButton.setText("+ Show major developer alerts: " + onOffText(GameSettings.antialias)+"\n   (OFF: do not use pop-up alerts to notify)\n   (about critical bugs, new games, etc)");
        }
        if(v.getId()==R.id.boatSpeed) {
            // Steps through -1, 0, 1 and 2. At 2 the increment gives 3, which is over 2, so the
            // value wraps to -1.
            if(++(GameSettings.weatherIntensity)>2)
                GameSettings.weatherIntensity=-1;
            boatSpeedButton.setText("+ Speed of Boats/Train: " + GameSettings.weatherIntensity + "\n   (options: -1, 0 (default), +1, +2\n   (alter the speed of the play)\n   (active on the next turn)");
        }
        // -123 marks the option as switched off
        if(v.getId()==R.id.entrench) {
            // Only -123 switches to 1; every other value, including 0, becomes -123. So a stored 0
            // needs two taps to show ON: 0 becomes -123, which is still OFF, and then -123 becomes
            // 1.
            if (GameSettings.showCoordinates == -123)
                GameSettings.showCoordinates = 1;
            else
                GameSettings.showCoordinates = -123;
            entrenchButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.showCoordinates < 1)
                entrenchButton.setTextColor(Color.argb(255, 150, 150, 150));
            entrenchButton.setText("+ Entrench: " + onOffText(GameSettings.showCoordinates));
        }
        if(v.getId()==R.id.firstAid) {
            // Same toggle between 1 and -123 as entrench, so it shares the grey and OFF reading
            // for values below 1.
            if (GameSettings.showTooltips == -123)
                GameSettings.showTooltips = 1;
            else
                GameSettings.showTooltips = -123;
            firstAidButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.showTooltips < 1)
                firstAidButton.setTextColor(Color.argb(255, 150, 150, 150));
            firstAidButton.setText("+ First Aid: " + onOffText(GameSettings.showTooltips));
        }
        if(v.getId()==R.id.callSupport) {
            // Same toggle between 1 and -123 as entrench and first aid.
            if (GameSettings.minimapZoom == -123)
                GameSettings.minimapZoom = 1;
            else
                GameSettings.minimapZoom = -123;
            supportButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.minimapZoom < 1)
                supportButton.setTextColor(Color.argb(255, 150, 150, 150));
            supportButton.setText("+ Call for Support: " + onOffText(GameSettings.minimapZoom));
        }
        if(v.getId()==R.id.unitHistory) {
            // Unit history uses the same -123 toggle, and its grey test checks only -123, in line
            // with onCreate.
            if (GameSettings.hintLevel == -123)
                GameSettings.hintLevel = 1;
            else
                GameSettings.hintLevel = -123;
            unitHistoryButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.hintLevel == -123)
                unitHistoryButton.setTextColor(Color.argb(255, 150, 150, 150));
            unitHistoryButton.setText("+ Unit History: " + onOffText(GameSettings.hintLevel)+"\n   (OFF disables saving text history per unit)\n   (if low on storage space turn OFF)");
        }
        if(v.getId()==R.id.dialogTime) {
            // Adds 100 ms per tap and wraps to 600 once past 1400. Starting at 600, nine taps
            // reach 1400 and the tenth gives 1500, which resets to 600. An odd start such as 650
            // climbs to 1350, then 1450 wraps to 600.
            if((GameSettings.screenWidth+=100)>1400)
                GameSettings.screenWidth=600;
            dialogTimeButton.setText("+ Minimum time to show dialogs: " + GameSettings.screenWidth + "ms\n   (increase if you accidentally discard)\n   (messages too quickly once they pop up)");
        }
        if(v.getId()==R.id.allowMove) {
            if (GameSettings.gridSnap == 0)
                GameSettings.gridSnap = 1;
            else
                GameSettings.gridSnap = 0;
            allowMoveButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.gridSnap == 0)
                allowMoveButton.setTextColor(Color.argb(255, 150, 150, 150));
            allowMoveButton.setText("+ Allow moving of NON-selected unit: "+onOffText(GameSettings.gridSnap)+"\n   (swipe starting from over)\n   (a non-selected unit moves it)");
        }
        if(v.getId()==R.id.endGame) {
            // After the wrap, this end-game value is always 0 or 1, and the grey test below 1
            // matches the 0 case.
            if (GameSettings.wideBorders == 0)
                GameSettings.wideBorders = 1;
            else
                GameSettings.wideBorders = 0;
            endGameButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.wideBorders < 1)
                endGameButton.setTextColor(Color.argb(255, 150, 150, 150));
            endGameButton.setText("+ End game January 1866: " + onOffText(GameSettings.wideBorders)+"\n   (ON = game ends January 1866)\n   (OFF = continue until end/victory)");
        }
        if(v.getId()==R.id.storms){
            // Storms use the plain 0/1 toggle, and any stored non-zero value turns into 0 on the
            // first tap.
            if (GameSettings.autoSave == 0)
                GameSettings.autoSave = 1;
            else
                GameSettings.autoSave = 0;
            stormsButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.autoSave < 1)
                stormsButton.setTextColor(Color.argb(255, 150, 150, 150));
            stormsButton.setText("+ Storms: " + onOffText(GameSettings.autoSave)+"\n   (Move Into: 66% chance of losing 1 MP)\n   (Turn begins, in storm: varied MP loss)");
        }
        if(v.getId()==R.id.historicalNotes){
            // Increments and wraps anything above 1 to 0, so 0 and 1 alternate. This has the same
            // effect as a toggle for those two values.
            if(++(GameSettings.autoCenter)>1)
                GameSettings.autoCenter=0;
            historicalNotesButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.autoCenter < 1)
                historicalNotesButton.setTextColor(Color.argb(255, 150, 150, 150));
            historicalNotesButton.setText("+ Historical Notes: " + onOffText(GameSettings.autoCenter)+"\n   (added at the end of War Status)\n   (related to the current campaign)");
        }
        if(v.getId()==R.id.quotations){
            // Quotations use the same increment-and-wrap toggle as historical notes, alternating
            // between 0 and 1.
            if(++(GameSettings.lastCampaign)>1)
                GameSettings.lastCampaign=0;
            quotationsButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.lastCampaign < 1)
                quotationsButton.setTextColor(Color.argb(255, 150, 150, 150));
            quotationsButton.setText("+ Quotations: " + onOffText(GameSettings.lastCampaign)+"\n   (added at the end of various dialogs)\n   (in total 1400 military-history quotes)");
        }
        if(v.getId()==R.id.supplyMode){
            // 1 becomes 2 and any other value becomes 1, so after one tap the field holds only 1
            // (OFF) or 2 (ON) as read by supplyText.
            if (GameSettings.zoomLevel == 1)
                GameSettings.zoomLevel = 2;
            else
                GameSettings.zoomLevel = 1;
            supplyModeButton.setText("+ GAME MODE: SUPPLY: " + supplyText(GameSettings.zoomLevel)+"\n   (ON = Ammo Depots and Gold active)\n   (Units need Ammo Depots to be)\n   (nearby to carry out combat effectively)\n   (Move Gold to city marked with 'Gold')\n   (to have it available for purchases)");
        }
        if(v.getId()==R.id.difficulty) {
            // Any value off the -30 to 30 grid of tens is first reset to 0, so the step below
            // always lands on a named level. For example, 5 becomes 0, then 10, shown as HARD.
            if((GameSettings.gammaOffset!=-10) && (GameSettings.gammaOffset!=-20) && (GameSettings.gammaOffset!=-30) && (GameSettings.gammaOffset!=0) && (GameSettings.gammaOffset!=10) && (GameSettings.gammaOffset!=20) && (GameSettings.gammaOffset!=30))
                GameSettings.gammaOffset=0;
            // Steps up by 10 and wraps from ULTRA HARD to ULTRA EASY: at 30, 30+10=40 is over 30,
            // so the value becomes -30. Otherwise, e.g. -10 becomes 0 (NORMAL).
            if (GameSettings.gammaOffset+10 > 30)
            {
                GameSettings.gammaOffset = -30;
            } else
            {
                (GameSettings.gammaOffset)+=10;
            }
            difficultyButton.setTextColor(Color.argb(255, 255, 255, 255));
            // Grey marks NORMAL (0), the same as in onCreate.
            if (GameSettings.gammaOffset==0)
                difficultyButton.setTextColor(Color.argb(255, 150, 150, 150));
            difficultyButton.setText("+ Difficulty Level: " + difficultyName(GameSettings.gammaOffset)+"\n   (only applies to new games)\n   (started after any changes made)\n   (level on War Status is real if mismatch)");
        }
        if(v.getId()==R.id.screenType){
            // Flips between 1 (LCD) and 2 (AMOLED). Any stored value of 2 or more, e.g. 3, becomes
            // 1.
            if(GameSettings.playerCount<2)
                GameSettings.playerCount=2;
            else
                GameSettings.playerCount=1;
            screenTypeButton.setText("+ My Screen Is: " + screenName(GameSettings.playerCount)+"\n   (cannot be detected, set manually)");
        }
        if(v.getId()==R.id.immersiveMode) {
            // The immersive-mode value alternates between 0 and 1, and any other non-zero value
            // becomes 0.
            if (GameSettings.fogDensity == 0)
                GameSettings.fogDensity = 1;
            else
                GameSettings.fogDensity = 0;
            immersiveModeButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.fogDensity < 1)
                immersiveModeButton.setTextColor(Color.argb(255, 150, 150, 150));
            immersiveModeButton.setText("+ Immersive Mode: " + onOffText(GameSettings.fogDensity)+"\n   (hides back, home, etc buttons)");
        }
        if(v.getId()==R.id.vibrateMove) {
            // The vibrate-on-move strength cycles from 0 to 5 and wraps to 0 (OFF, grey) after
            // Strongest.
            if(++(GameSettings.uiScale)>5)
                GameSettings.uiScale=0;
            vibrateMoveButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.uiScale < 1)
                vibrateMoveButton.setTextColor(Color.argb(255, 150, 150, 150));
            vibrateMoveButton.setText("+ Vibrate when moving unit: " + strengthLabel(GameSettings.uiScale));
        }
        if(v.getId()==R.id.hardwareAccel) {
            // Hardware acceleration uses the plain 0/1 toggle with the usual grey state below 1.
            if (GameSettings.touchControls == 0)
                GameSettings.touchControls = 1;
            else
                GameSettings.touchControls = 0;
            hardwareAccelButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.touchControls < 1)
                hardwareAccelButton.setTextColor(Color.argb(255, 150, 150, 150));
            hardwareAccelButton.setText("+ Hardware Acceleration: " + onOffText(GameSettings.touchControls)+"\n   (faster, but can cause issues)");
        }
        if(v.getId()==R.id.skills){
            // The test is reversed compared with the other toggles: only 1 becomes 0, and any
            // other value, including -123, becomes 1.
            if (GameSettings.smoothScroll == 1)
                GameSettings.smoothScroll = 0;
            else
                GameSettings.smoothScroll = 1;
            skillsButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.smoothScroll < 1)
                skillsButton.setTextColor(Color.argb(255, 150, 150, 150));
            skillsButton.setText("+ Skills: " + onOffText(GameSettings.smoothScroll)+"\n   (turn on/off unit based skills)\n   (attack bonus, stiff defence, etc)");
        }
        if(v.getId()==R.id.ignoreTap){
            // The tap-filter strength cycles from 0 to 5, with 0 meaning OFF and shown in grey.
            if (++(GameSettings.nightMode) > 5)
                GameSettings.nightMode = 0;
            ignoreTapButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.nightMode < 1)
                ignoreTapButton.setTextColor(Color.argb(255, 150, 150, 150));
            ignoreTapButton.setText("+ Ignore tap between hexagons: " + strengthLabel(GameSettings.nightMode)+"\n   (also ignore tap near next-rel buttons)\n   (prevents accidental mistouches)");
        }
        if(v.getId()==R.id.volumeButtons){
            // Cycles from 0 to 2 so that every value has a volumeLabel meaning: 2 becomes 3, which
            // is over 2, so it wraps to 0 (OFF).
            if(++(GameSettings.playerTurn)>2)
                GameSettings.playerTurn=0;
            volumeButtonsButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.playerTurn < 1)
                volumeButtonsButton.setTextColor(Color.argb(255, 150, 150, 150));
            volumeButtonsButton.setText("+ Volume buttons:" + volumeLabel(GameSettings.playerTurn)+"\n   (options: zoom, select next unit, off)");
        }
        if(v.getId()==R.id.vibrateCombat){
            // Cycles from 0 to 3, which keeps the value inside the codes combatVibrateLabel names,
            // so taps never produce "ERROR". A stored 4 would step to 5 and wrap to 0.
            if(++(GameSettings.musicVolume)>3)
                GameSettings.musicVolume=0;
            vibrateCombatButton.setTextColor(Color.argb(255, 255, 255, 255));
            if (GameSettings.musicVolume < 1)
                vibrateCombatButton.setTextColor(Color.argb(255, 150, 150, 150));
            vibrateCombatButton.setText("+ Vibrate during combat:" + combatVibrateLabel(GameSettings.musicVolume));
        }
        // Runs after every tap, once the field has changed. It returns the value that loadSettings
        // gave, or the one kept from an earlier screen, together with the raised repairCount.
        SettingsState.settingsStore.saveSettings(this, SettingsState.loadedValue);
    }
}
