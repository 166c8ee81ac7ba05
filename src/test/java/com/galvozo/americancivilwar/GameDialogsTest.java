/*
 * Drives a real Game activity under Robolectric on a 720x1280 screen, reaching its dialogs, unit
 * list, settings and end-of-game paths through screen taps, key events and reflective calls into
 * private members. Most tests begin with launch or play. After that, frame draws the panel once
 * and idle drains the main looper, recording each activity the game started, so started and last
 * show what a step opened. Core fields are static and outlive each test, so fresh resets them
 * first. dialog and button always act on the latest shown dialog, so a step that opens a new one
 * moves their target.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Game's dialogs, unit list, settings and difficulty screen, driven through the running Game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameDialogsTest {
	/**
	 * Kept so tests can pause and resume the activity, which is when the save file gets written.
	 */
	ActivityController<Game> c;
	Game g;
	View panel;
	/**
	 * Short class names of the activities started, in order; play clears them, so assertions see
	 * only what the test itself opened.
	 */
	List<String> started = new ArrayList<>();
	/**
	 * The most recent started Intent; unitList and the AnyList test read its iiString extra.
	 */
	Intent last;

	/**
	 * Static Core state outlives each test, so every test starts from new Settings and level 100;
	 * gUID is emptied so unitListPicksTheUnit can check it ends empty.
	 */
	@Before
	public void fresh() {
		Core.SET = new Settings();
		Core.SET.showAiMoveAnim = 0;
		Core.diffLevel = 100;
		Core.gUID = "";
	}

	/**
	 * setup runs the activity through create, start and resume; the fixed id finds the Panel, as
	 * the first test asserts.
	 */
	void launch() {
		c = Robolectric.buildActivity(Game.class).setup();
		g = c.get();
		panel = g.findViewById(64738291);
	}

	/** Launches a new game and takes it past the difficulty screen and the welcome text. */
	void play() {
		// The first test shows that four frames are enough for the difficulty screen to be started
		// and the welcome dialog shown.
		launch();
		for (int i = 0; i < 4; i++) frame();
		// Dismisses the welcome text; DifficultyLevel never actually runs, so Core.diffLevel stays
		// at fresh's 100.
		button(AlertDialog.BUTTON_POSITIVE);
		started.clear();
	}

	void frame() {
		Fields.frames(panel, 1);
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Each getNextStartedActivity pops one queued intent, so the loop empties the queue; the
		// update clause leaves last on the final non-null intent.
		for (Intent i; (i = shadowOf(g).getNextStartedActivity()) != null; last = i) started.add(i.getComponent().getShortClassName());
	}

	void tap(int x, int y) {
		// Taps go to the decor view so the window's own touch dispatch runs; a frame follows
		// because Panel's onDraw does the game's frame work.
		Fields.tap(g.getWindow().getDecorView(), x, y);
		frame();
	}

	/** Main menu (M in the bottom bar), then one of its rows: 160 px each on this screen. */
	void menu(int row) {
		// 630,1190 is the M button; the row tap hits mid-row, e.g. row 6 gives 6*160+80 = 1040.
		tap(630, 1190);
		tap(360, row * 160 + 80);
	}

	/**
	 * Returns the most recently shown dialog even after it is dismissed, until a newer one
	 * appears.
	 */
	AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

	String text(Dialog d) { return ((TextView) d.findViewById(android.R.id.message)).getText().toString(); }

	void button(int which) {
		dialog().getButton(which).performClick();
		// Runs whatever the click posted to the main looper and collects any activity it started.
		idle();
	}

	/** The window gets its focus back after a dialog or another screen closes; a new frame follows if the panel asks for one. */
	void focusBack() {
		// Clearing the flag first makes wasInvalidated report only what the focus change asked
		// for.
		shadowOf(panel).clearWasInvalidated();
		panel.dispatchWindowFocusChanged(true);
		if (shadowOf(panel).wasInvalidated()) frame();
	}

	boolean saved() { return g.getFileStreamPath("savegame.txt").exists(); }

	void endTurnYes() {
		menu(6);
		// Checking the title fails loudly if row 6 ever stops being END TURN, instead of
		// confirming some other question.
		assertEquals("END TURN?", Fields.title(dialog()));
		button(AlertDialog.BUTTON_POSITIVE);
		focusBack();
	}

	int[] ints(String name) {
		Object o = Fields.get(g, name);
		// Reads byte or short arrays alike through java.lang.reflect.Array and widens each element
		// to int; the result is a copy, so writes to it do not reach the game.
		int[] r = new int[java.lang.reflect.Array.getLength(o)];
		for (int i = 0; i < r.length; i++) r[i] = ((Number) java.lang.reflect.Array.get(o, i)).intValue();
		return r;
	}

	boolean mine(int u) {
		int[] type = ints("uType");
		// A live unit has a type above -1 and a map x above -1; its side comes from UT_PID of its
		// type, 1 being the player's side.
		return type[u] > -1 && ints("uX")[u] > -1 && ints("UT_PID")[type[u]] == 1;
	}

	/** The unit names in an AnyList string, read back as AnyList does. */
	List<String> rows(String iiString) {
		List<String> r = new ArrayList<>();
		// Splits on '|', skips empty rows, then keeps the text that ends one character before
		// "MP:", trimmed.
		for (String row : iiString.split("\\|")) if (!row.isEmpty()) r.add(row.substring(0, row.indexOf("MP:") - 1).trim());
		return r;
	}

	int unit(String name) {
		// Maps a listed name back to a unit index through the panel's own lookup.
		return (int) Fields.call(panel, "getUIDfromGUID", new Class<?>[] {String.class}, name);
	}

	List<String> unitList(int x, int y, int mode) {
		// Calls showUnitList directly; -1,-1 means no hex filter, and the started AnyList intent
		// carries the rows.
		Fields.call(g, "showUnitList", new Class<?>[] {int.class, int.class, int.class}, x, y, mode);
		idle();
		return rows(last.getStringExtra("iiString"));
	}

	@Test
	public void newGameShowsMapWelcomeAndDifficulty() {
		launch();
		assertEquals("Panel", panel.getClass().getSimpleName());
		for (int i = 0; i < 4; i++) frame();
		assertEquals(List.of(".DifficultyLevel"), started);
		String w = text(dialog());
		assertEquals(Fields.get(g, "iWelcome"), w);
		assertTrue(w.contains("July 1861") && w.contains("1866"));
	}

	@Test
	public void unitListPicksTheUnit() {
		play();
		menu(4);
		assertEquals(List.of(".AnyList"), started);
		List<String> names = rows(last.getStringExtra("iiString"));
		int n = 0;
		// Counts the player's live units across all 350 slots; the list must name each one exactly
		// once.
		for (int u = 0; u < 350; u++) if (mine(u)) n++;
		assertEquals(n, names.size());
		for (String s : names) assertTrue(s, mine(unit(s)));

		// Built from the game's own intent so AnyList sees the same iiString extra.
		AnyList list = Robolectric.buildActivity(AnyList.class, last).setup().get();
		ListView lv = list.getListView();
		int pos = names.size() - 1;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		assertTrue(list.isFinishing());
		// Focus returning to the game is what makes it read the pick; zUID becomes the chosen unit
		// and Core.gUID ends empty again.
		focusBack();
		assertEquals(unit(names.get(pos)), Fields.get(g, "zUID"));
		assertEquals("", Core.gUID);
	}

	@Test
	public void menuKeyOpensSettings() {
		play();
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertEquals(List.of(".SettingsView2"), started);
	}

	@Test
	public void discardFromMenuRemovesTheSave() {
		play();
		// Setting needSaving before the pause makes a save appear, so the discard in menu row 1
		// has something to remove.
		Fields.set(g, "needSaving", true);
		c.pause().resume();
		assertTrue(saved());
		menu(1);
		button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(saved());
		assertTrue(g.isFinishing());
	}

	@Test
	public void victoryAndDefeatEndTheGame() {
		// the war lasts into 1866: victory
		play();
		Fields.set(g, "needSaving", true);
		c.pause().resume();
		assertTrue(saved());
		// Any year of 1866 ends the war on END TURN; the save is removed and a later pause does
		// not write it back.
		Fields.set(g, "TurnYY", 1866);
		endTurnYes();
		String v = text(dialog());
		assertTrue(v, v.startsWith("CONFEDERATE VICTORY!") && v.contains("Turn: 1") && v.contains("1866"));
		assertFalse(saved());
		c.pause();
		assertFalse(saved());
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.isFinishing());

		// no city left to the Confederacy: defeat, even when the war also lasts into 1866
		play();
		Fields.set(g, "TurnYY", 1866);
		byte[] pid = (byte[]) Fields.get(g, "CityPID");
		// Index 0 is skipped; every city held by side 1 is handed to side 2.
		for (int i = 1; i < pid.length; i++) if (pid[i] == 1) pid[i] = 2;
		int before = ShadowDialog.getShownDialogs().size();
		endTurnYes();
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size()); // END TURN? and the result only
		String d = text(dialog());
		assertTrue(d, d.startsWith("DEFEAT!") && d.contains("Victory points: 0"));
		c.pause();
		assertFalse(saved());
	}

	@Test
	public void difficultyPickSetsLevelAndCloses() {
		DifficultyLevel d = Robolectric.buildActivity(DifficultyLevel.class).setup().get();
		d.findViewById(R.id.diff80).performClick();
		assertEquals(80, Core.diffLevel);
		assertTrue(d.isFinishing());
	}

	@Test
	public void unitListFilters() {
		play();
		int[] mp = ints("uMP"), x = ints("uX"), y = ints("uY");
		int a = -1, b = -1;
		// a and b are the first two player units with moves left on different hexes, so a hex
		// filter can keep one and drop the other.
		for (int u = 0; u < 350; u++) if (mine(u) && mp[u] > 0) { if (a < 0) a = u; else if (x[u] != x[a] || y[u] != y[a]) { b = u; break; } }
		((byte[]) Fields.get(g, "uMP"))[a] = 0;
		String[] name = (String[]) Fields.get(g, "uName");
		// mode 0: only units with moves left; -99: all of them
		assertFalse(unitList(-1, -1, 0).contains(name[a].trim()));
		assertTrue(unitList(-1, -1, 0).contains(name[b].trim()));
		assertTrue(unitList(-1, -1, -99).contains(name[a].trim()));
		// a hex: only the units on it
		List<String> here = unitList(x[b], y[b], -99);
		assertFalse(here.isEmpty());
		for (String s : here) assertTrue(s, x[unit(s)] == x[b] && y[unit(s)] == y[b]);
		assertFalse(here.contains(name[a].trim()));
	}

	@Test
	public void statisticsDrawOnTurnTwo() {
		play();
		// Turn 2 with filled stats for turns 1 to 4 is what menu row 0 needs to set drawStat.
		Fields.set(g, "TurnCount", 2);
		byte[][] stats = (byte[][]) Fields.get(g, "gStats");
		for (int t = 1; t < 5; t++) stats[0][t] = 50;
		menu(0);
		assertEquals(9999, Fields.get(g, "drawStat"));
	}

	@Test
	public void endTurnNoKeepsTheTurn() {
		play();
		menu(6);
		button(AlertDialog.BUTTON_NEGATIVE);
		focusBack();
		// No clears the pending question and keeps turn 1.
		assertEquals(0, Fields.get(g, "yesDialogType"));
		assertEquals(1, Fields.get(g, "TurnCount"));
	}

	@Test
	public void battleDialogShowsResultAndRedraws() {
		play();
		int[] type = ints("uType"), pid = ints("UT_PID"), str = ints("UT_STR"), react = ints("UT_eReact"), hp = ints("uHP"), maxHp = ints("UT_HP");
		int a = -1, d = -1;
		for (int u = 0; u < 350; u++) {
			// Skips dead units, units without strength, units whose eReact is above 2 and damaged
			// units; a is the first player unit left, d the first enemy.
			if (type[u] < 0 || ints("uX")[u] < 0 || str[type[u]] < 1 || react[type[u]] > 2 || hp[u] < maxHp[type[u]]) continue;
			if (pid[type[u]] == 1 && a < 0) a = u;
			if (pid[type[u]] == 2 && d < 0) d = u;
		}
		Fields.call(g, "BattleUnits", new Class<?>[] {int.class, int.class}, a, d);
		assertEquals(Fields.get(g, "msgBAT"), text(dialog()));
		assertEquals(Fields.get(g, "bResSTR"), Fields.title(dialog()));
		// After OK, focus returning must invalidate the panel so the result is redrawn.
		button(AlertDialog.BUTTON_POSITIVE);
		shadowOf(panel).clearWasInvalidated();
		panel.dispatchWindowFocusChanged(true);
		assertTrue(shadowOf(panel).wasInvalidated());
	}

	@Test
	public void scienceAndAPurchaseWithGold() {
		play();
		Fields.set(g, "gGold", 9);
		// A frame sets tHEXX_Y, which spaces the gold menu rows: row k is tapped at row*k + row/2.
		frame();
		int row = (int) Fields.get(g, "tHEXX_Y");
		tap(450, 1190); // G: the gold menu
		tap(360, row * 3 + row / 2); // FUND SCIENCE: 4 gold
		// Funding science costs 4 gold: 9 - 4 = 5, leaving exactly enough for a 5-gold train.
		assertEquals(5, Fields.get(g, "gGold"));
		AlertDialog funded = dialog();
		String s = text(funded);
		assertTrue(s, s.startsWith("SCIENCE\n\n+ "));
		button(AlertDialog.BUTTON_POSITIVE);
		menu(3); // SCIENCE STATUS lists the same advancement
		// SCIENCE STATUS opens a new dialog whose text matches the funding report.
		assertNotSame(funded, dialog());
		assertEquals(s, text(dialog()));
		button(AlertDialog.BUTTON_POSITIVE);
		assertFalse(g.isFinishing());
		int trains = trains();
		tap(450, 1190);
		tap(360, row * 2 + row / 2); // a train: 5 gold
		assertEquals(0, Fields.get(g, "gGold"));
		assertEquals(trains + 1, trains());
	}

	int trains() {
		int n = 0;
		// Only units of type 0 count; dead slots hold -1, so they drop out.
		for (int t : ints("uType")) if (t == 0) n++;
		return n;
	}
}
