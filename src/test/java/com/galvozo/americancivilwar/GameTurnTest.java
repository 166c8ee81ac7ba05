/*
 * Starts a real Game under Robolectric, with a stub ScoreServer running, to check the turn start
 * and the AI. Tests reach private members through Fields and change the game's arrays in place;
 * the fields grabbed in start alias those arrays, so the game sees each edit. Some tests drive the
 * whole END TURN flow through taps and dialogs, then let the main looper run so the Union moves.
 * Others call single steps such as PreTurnItems, killUnit or secureBiggestCities directly.
 * Core.gameMode is static, so stop puts it back to 2 after each test.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galvozo.americancivilwar.stubs.ScoreServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The turn start and the AI members, through the real Game as it starts (a 720x1280 screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTurnTest {
	/**
	 * Argument types of cUnit: x, y, type, name and two further ints.
	 */
	static final Class<?>[] CUNIT = {int.class, int.class, int.class, String.class, int.class, int.class};
	/**
	 * Started before each launch and stopped after, whatever the test does.
	 */
	final ScoreServer srv = new ScoreServer();
	Game g;
	byte[] uType, uX, uY, uMP, uMyCID, cityPID;
	short[] uExpr, uWithUnit;
	boolean[][] eMap;

	@Before public void start() throws Exception {
		srv.start();
		g = Robolectric.buildActivity(Game.class).setup().get();
		idle();
		frame();
		uType = (byte[]) f("uType"); uX = (byte[]) f("uX"); uY = (byte[]) f("uY"); uMP = (byte[]) f("uMP");
		uMyCID = (byte[]) f("uMyCID"); cityPID = (byte[]) f("CityPID");
		uExpr = (short[]) f("uExpr"); uWithUnit = (short[]) f("uWithUnit");
		eMap = (boolean[][]) f("eMap");
	}

	@After public void stop() { srv.stop(); Core.gameMode = 2; }

	Object f(String name) { return Fields.get(g, name); }
	Object call(String name, Class<?>[] types, Object... args) { return Fields.call(g, name, types, args); }
	/**
	 * Creates a unit of this type at x, y and returns its index; -1,-1 leaves it off the map,
	 * where count(type, -1, -1) finds pool units.
	 */
	int unit(int x, int y, int type) { return (Integer) call("cUnit", CUNIT, x, y, type, "-", -1, -1); }
	/**
	 * Reason 1 is the battle death that the experience test relies on.
	 */
	void kill(int u, int reason) { call("killUnit", new Class<?>[] {int.class, int.class, boolean.class}, u, reason, false); }
	void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** The first unit of this type standing on ground of this side (true: Confederate). */
	int first(int type, boolean side) {
		// Only units on the map count, and the side comes from the eMap of the hex they stand on.
		for (int i = 0; i < 350; i++) if (uType[i] == type && uX[i] > -1 && eMap[uX[i]][uY[i]] == side) return i;
		throw new AssertionError("no unit of type " + type);
	}

	int count(int type, int x, int y) {
		int n = 0;
		for (int i = 0; i < 350; i++) if (uType[i] == type && uX[i] == x && uY[i] == y) n++;
		return n;
	}

	/**
	 * lMap values 1 to 97 count as land; 0 and 98 or more do not.
	 */
	static boolean land(short[][] lMap, int x, int y) { return lMap[x][y] > 0 && lMap[x][y] < 98; }

	void frame() {
		Fields.frames(g.findViewById(64738291), 1); // the Panel
		idle();
	}

	void tap(float x, float y) {
		Fields.tap(g.getWindow().getDecorView(), x, y);
		frame();
	}

	@Test public void endTurnFromTheMainMenuAnsweredYes() {
		// Two countdowns to watch: the barracks at 3 should tick once, and the depot, marked done
		// with 0 MP, should regain its moves.
		int barracks = first(45, true), depot = first(6, true);
		uExpr[barracks] = 3;
		uMP[depot] = 0;
		call("markUnitDone", new Class<?>[] {int.class, boolean.class}, depot, true);
		uMP[unit(13, 23, 3)] = 0; // a Union unit holds Mobile's hex (city 7), and its ground
		eMap[13][23] = false;

		byte[] pid = (byte[]) f("UT_PID"), unionX = uX.clone(), unionY = uY.clone();
		// M is hit at y 1200 here; 1040 is row 6, END TURN, at 6*160+80.
		tap(630, 1200); // M: main menu
		tap(360, 1040); // END TURN, and Yes to its question; the window has its focus back
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		g.findViewById(64738291).dispatchWindowFocusChanged(true);
		frame();
		// Thirty minutes of looper time lets every queued Union move run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30)); // the Union moves unit by unit on the handler

		int moved = 0;
		// Counts Union units that were on the map before the turn and now stand elsewhere.
		for (int i = 0; i < 350; i++) if (uType[i] > -1 && pid[uType[i]] == 2 && unionX[i] > -1 && (uX[i] != unionX[i] || uY[i] != unionY[i])) moved++;
		assertTrue("Union units moved: " + moved, moved > 5);
		int arrows = 0;
		for (short[] col : (short[][]) f("fromMap")) for (short v : col) if (v > 99 && v % 100 == 12) arrows++; // d111 aged once by preturnArrows
		assertTrue("arrows " + arrows, arrows > 0);
		assertEquals(2, f("TurnCount"));
		// Turn 2 reads as Mid July 1861.
		assertEquals("Mid July 1861", call("GetDate", new Class<?>[0]));
		// Mobile goes to the Union, who stood in it with their ground under it.
		assertEquals(2, cityPID[7]);
		assertEquals(1, ((byte[]) f("CityCC"))[7]);
		// The barracks went from 3 to 2, and the depot has 2 MP and an empty uMyCID.
		assertEquals(2, uExpr[barracks]);
		assertEquals(2, uMP[depot]);
		assertEquals(0, uMyCID[depot]);
		String ws = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(ws, ws.startsWith("WAR STATUS    (Turn:2,"));
		assertTrue(ws, ws.contains("CITIES:\n# Union captured Mobile.\n"));
		assertTrue(ws, ws.matches("(?s).*\n''[^\n]+''\n-- [^\n]+\n")); // ends with a quote and its speaker
	}

	@Test public void buildingsCountDownOnOwnGroundThenProduce() {
		int barracks = first(45, true), armory = first(41, true), lost = -1;
		// The last live barracks other than the first, put on Union ground to show the countdown
		// halts there.
		for (int i = 0; i < 350; i++) if (uType[i] == 45 && i != barracks && uX[i] > -1) lost = i;
		eMap[uX[lost]][uY[lost]] = false;
		uExpr[barracks] = 1; uExpr[armory] = 1; uExpr[lost] = 1;
		int pool = count(20, -1, -1), depots = count(6, uX[armory], uY[armory]);

		call("PreTurnItems", new Class<?>[0]);
		assertEquals(pool + 1, count(20, -1, -1)); // +1 HP to Infantry into the pool
		// A countdown at 1 produces and restarts at 8.
		assertEquals(8, uExpr[barracks]);
		assertTrue((String) f("hlRES"), ((String) f("hlRES")).contains("# Barracks (+1 HP Infantry) "));
		assertTrue(((String) f("hlRES")).contains(" produced +1 HP to Infantry.\n"));
		assertEquals(depots + 1, count(6, uX[armory], uY[armory])); // game mode 2: a depot on its hex
		assertEquals(8, uExpr[armory]);
		assertEquals(1, uExpr[lost]); // held by the Union: no countdown

		// In game mode 1 the armory adds no depot, yet its countdown still restarts at 8.
		Core.gameMode = 1;
		uExpr[armory] = 1;
		call("PreTurnItems", new Class<?>[0]);
		assertEquals(depots + 1, count(6, uX[armory], uY[armory]));
		assertEquals(8, uExpr[armory]);
	}

	@Test public void destroyedInBattleRaisesTheExperienceOfTheEnemiesBeside() {
		short[][] lMap = (short[][]) f("lMap");
		int x = 3, y = 12;
		while (!(land(lMap, x, y) && land(lMap, x + 1, y) && land(lMap, x + 2, y) && land(lMap, x, y + 1))) x++;
		// The dead Union unit has one Confederate unit beside it and one two hexes away, a Union
		// unit on its other side and a building below.
		int dead = unit(x, y, 3), beside = unit(x + 1, y, 4), far = unit(x + 2, y, 4), friend = unit(x - 1, y, 3), building = unit(x, y + 1, 41);
		for (int u : new int[] {beside, far, friend}) uExpr[u] = 0;
		uExpr[building] = 3;

		kill(dead, 1);
		// Only the adjacent enemy gains 5 to 10 experience.
		assertTrue(uExpr[beside] >= 5 && uExpr[beside] <= 10);
		assertEquals(0, uExpr[far]);
		assertEquals(0, uExpr[friend]);
		assertEquals(3, uExpr[building]); // a countdown, not experience
	}

	@Test public void drawingMarksUnitsWithSomethingAttached() {
		boolean[] skillCC = (boolean[]) f("uSkillCC");
		int inf = -1;
		for (int i = 0; i < 350 && inf < 0; i++) {
			if (uType[i] != 4) continue;
			// Keeps the first type 4 unit that nothing in uWithUnit points to.
			inf = i;
			for (int j = 0; j < 350; j++) if (uWithUnit[j] == i) inf = -1;
		}
		int orders = unit(-1, -1, 19);
		// Orders (type 19), made off the map, are attached to it through uWithUnit.
		uWithUnit[orders] = (short) inf;
		frame();
		// Drawing a frame sets uSkillCC; killing the orders clears it on the next frame.
		assertTrue(skillCC[inf]);
		kill(orders, 0);
		frame();
		assertFalse(skillCC[inf]);
	}

	@Test public void threatenedBigUnionCitiesGetAGarrisonBiggestFirstWhileSlotsLast() {
		// Union ground everywhere except three chosen hexes, so only those cities count as
		// threatened.
		for (boolean[] col : eMap) java.util.Arrays.fill(col, false);
		eMap[34][6] = true; // Confederate ground beside Washington DC (city 2, 10 VP)
		eMap[17][8] = true; // ... beside Louisville (city 6, 6 VP)
		eMap[28][7] = true; // ... beside Fort Ashby (city 50, 1 VP)
		call("secureBiggestCities", new Class<?>[0]);
		// The two big cities each get a garrison; Fort Ashby, 1 VP, gets none.
		assertEquals("1 1 0", garrisons("Washington DC") + " " + garrisons("Louisville") + " " + garrisons("Fort Ashby"));

		int n = 0;
		for (int i = 0; i < 350; i++) if (uType[i] > -1) n++;
		for (; n < 314; n++) unit(-1, -1, 20); // 314 of 350 slots: 89%
		call("secureBiggestCities", new Class<?>[0]);
		// The second call adds one more garrison to Washington DC alone, with 89% of slots in use.
		assertEquals("2 1", garrisons("Washington DC") + " " + garrisons("Louisville"));
	}

	/** Counts the garrisons made for this city, checking that they stand in it and defend it. */
	int garrisons(String city) {
		String[] uName = (String[]) f("uName"), cityName = (String[]) f("CityName");
		byte[] cityX = (byte[]) f("CityX"), cityY = (byte[]) f("CityY");
		int n = 0;
		for (int i = 0; i < 350; i++) if (uType[i] > -1 && uName[i].equals(city + " garrison")) {
			n++;
			assertEquals(3, uType[i]);
			assertEquals(city, cityName[uMyCID[i]]);
			assertEquals(cityX[uMyCID[i]], uX[i]);
			assertEquals(cityY[uMyCID[i]], uY[i]);
		}
		return n;
	}
}
