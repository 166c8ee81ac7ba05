package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Game's MoveTo: the move of a unit by one hex, through the game as it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameMoveTest {
	Game g;
	View panel;
	/**
	 * These are the game's own arrays, not copies, so writes here change the running game.
	 */
	byte[] uX, uY, uType, uMP, uHP, UT_PID, CityPID, CityX, CityY;
	short[][] lMap, rMap, fromMap;
	boolean[][] eMap, railMap;
	/** An open hex in Confederate land, and its neighbour to the east. */
	static final int AX = 13, AY = 21, BX = 14, BY = 21;

	@Before
	public void start() {
		g = Robolectric.buildActivity(Game.class).setup().get();
		// Pending start-up messages run before the first frame.
		shadowOf(Looper.getMainLooper()).idle();
		panel = g.findViewById(64738291);
		draw();
		uX = get("uX"); uY = get("uY"); uType = get("uType"); uMP = get("uMP"); uHP = get("uHP");
		UT_PID = get("UT_PID"); CityPID = get("CityPID"); CityX = get("CityX"); CityY = get("CityY");
		lMap = get("lMap"); rMap = get("rMap"); fromMap = get("fromMap"); eMap = get("eMap"); railMap = get("railMap");
	}

	@After
	public void settings() {
		// Core.SET is static: put back what the tests change
		Core.SET.riverCrossingYesNo = 0;
		Core.SET.riverCrossing = 1;
		Core.SET.skillsOnOff = 1;
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) { return (T) Fields.get(g, name); }

	void draw() { Fields.frames(panel, 1); }

	/** No storm, so a move costs exactly what its terrain and river say. */
	void calm() { Fields.set(g, "StormDist", 0); Fields.set(g, "WeaSize1", 0); Fields.set(g, "WeaSize2", 0); }

	/** Plain land at B, with a river between A and B (river codes 1 and 2). */
	void river() { lMap[BX][BY] = 1; rMap[AX][AY] = 1; rMap[BX][BY] = 2; }

	int dist(int x1, int y1, int x2, int y2) {
		return (Integer) Fields.call(g, "DistanceTo", new Class<?>[] {int.class, int.class, int.class, int.class}, x1, y1, x2, y2);
	}

	boolean river(int x1, int y1, int x2, int y2) {
		return (Boolean) Fields.call(g, "isRiver", new Class<?>[] {int.class, int.class, int.class, int.class}, x1, y1, x2, y2);
	}

	boolean move(int uid, int x, int y, String reason, boolean forced) {
		// The sixth argument is 1 when a reason is given and 0 otherwise; the seventh is always 0.
		return (Boolean) Fields.call(g, "MoveTo", new Class<?>[] {String.class, int.class, int.class, int.class, String.class, int.class, int.class, boolean.class},
				"", uid, x, y, reason, reason.isEmpty() ? 0 : 1, 0, forced);
	}

	/** Puts a unit on (x, y): the hex is its side's and seen, as where a unit stands. */
	void put(int uid, int x, int y) {
		uX[uid] = (byte) x; uY[uid] = (byte) y;
		// eMap true marks Confederate ground. regenerateUnitMap rebuilds uMap so it counts the
		// unit on its new hex.
		eMap[x][y] = UT_PID[uType[uid]] == 1;
		((boolean[][]) get("sMap"))[x][y] = true;
		Fields.call(g, "regenerateUnitMap", new Class<?>[0]);
	}

	int first(int type) {
		for (int i = 0; i < 350; i++) if (uType[i] == type) return i;
		throw new AssertionError("no unit of type " + type);
	}

	int attach(int uid, int type) {
		Fields.call(g, "addLevel", new Class<?>[] {int.class, int.class, boolean.class}, uid, type, false);
		// The newest attached unit of that type is found by scanning down from slot 349; -1 means
		// none.
		for (int i = 349; i >= 0; i--) if (uType[i] == type && ((short[]) get("uWithUnit"))[i] == uid) return i;
		return -1;
	}

	/** A tap on the centre of hex (x, y), placed as onDraw places it; the map is centred on fx, fy first. */
	void tap(int x, int y, int fx, int fy) {
		Fields.set(g, "fMapX", fx); Fields.set(g, "fMapY", fy);
		draw();
		int h = Core.HEXX, tx = (Integer) get("ToMapX"), ty = (Integer) get("ToMapY");
		// Odd rows sit half a hex right. Example: with x = fx and tx = 0, an odd-row hex centre is
		// at h/2 + h/2 = h. h/2 is integer division.
		float px = (x - fx + tx) * h + (y % 2 == 1 ? h / 2 : 0) + h / 2, py = (y - fy + ty) * h + h / 2;
		Fields.tap(panel, px, py);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The neighbours of (x, y), by the game's own DistanceTo. */
	int[][] neighbours(int x, int y) {
		int[][] n = new int[6][];
		int k = 0;
		// DistanceTo == 1 over the 3x3 block gives the six neighbours. At the map edge, slots stay
		// null.
		for (int b = y - 1; b <= y + 1; b++) for (int a = x - 1; a <= x + 1; a++)
			if (a > -1 && b > -1 && a < 40 && b < 30 && dist(x, y, a, b) == 1) n[k++] = new int[] {a, b};
		return n;
	}

	/** A hex next to (x, y): plain empty land (not a city) with no river between. */
	int[] plainNeighbour(int x, int y) {
		byte[][] uMap = get("uMap");
		for (int[] n : neighbours(x, y))
			if (n != null && lMap[n[0]][n[1]] > 0 && lMap[n[0]][n[1]] < 98 && uMap[n[0]][n[1]] == 0 && !river(x, y, n[0], n[1])) return n;
		return null;
	}

	/** A Confederate infantry unit (type 4) alone on its hex, with a plain neighbour. */
	int[] infantry() {
		byte[][] uMap = get("uMap");
		for (int i = 0; i < 350; i++)
			if (uType[i] == 4 && uMap[uX[i]][uY[i]] == 1 && plainNeighbour(uX[i], uY[i]) != null) {
				int[] n = plainNeighbour(uX[i], uY[i]);
				return new int[] {i, n[0], n[1]};
			}
		throw new AssertionError("no infantry");
	}

	@Test
	public void tapsSelectAUnitAndMoveItOneHex() {
		calm();
		int[] m = infantry();
		int u = m[0], ox = uX[u], oy = uY[u];
		// Making the target Union ground lets the test see the move turn it Confederate.
		eMap[m[1]][m[2]] = false; // Union ground
		tap(ox, oy, ox, oy);
		assertEquals(u, (int) (Integer) get("zUID"));
		// a combat unit sees two hexes around where it stops
		boolean[][] sMap = get("sMap");
		java.util.List<int[]> ring = new java.util.ArrayList<>();
		for (int y = m[2] - 2; y <= m[2] + 2; y++) for (int x = m[1] - 2; x <= m[1] + 2; x++)
			if (x > -1 && y > -1 && x < 40 && y < 30 && dist(m[1], m[2], x, y) == 2) { sMap[x][y] = false; ring.add(new int[] {x, y}); }
		tap(m[1], m[2], ox, oy);
		for (int[] h : ring) assertTrue(h[0] + "," + h[1], sMap[h[0]][h[1]]);
		assertEquals(m[1], uX[u]);
		assertEquals(m[2], uY[u]);
		assertEquals(0, uMP[u]);
		assertTrue(eMap[m[1]][m[2]]);
		assertEquals(111, fromMap[ox][oy] % 1000); // the arrow left behind
		assertEquals(1, ((short[][]) get("tMap"))[m[1]][m[2]]);
		assertTrue((Boolean) get("needSaving"));
	}

	@Test
	public void tapOnANeighbouringEnemyFightsABattle() {
		int[] m = infantry();
		int u = m[0], e = first(3); // a Union infantry, brought next to u
		put(e, m[1], m[2]);
		put(first(6), uX[u], uY[u]); // an ammo depot in reach: the supply game mode needs it for attacks
		// Both HPs are summed so a loss on either side counts.
		int hp = uHP[u] + uHP[e];
		tap(uX[u], uY[u], uX[u], uY[u]);
		tap(m[1], m[2], uX[u], uY[u]);
		String msg = get("msgBAT"), res = get("bResSTR");
		assertTrue(msg, msg.matches("(?s).*(defeats|crushes|halted by|repelled by).*"));
		assertTrue(res, res.equals("CONFEDERATE VICTORY!") || res.equals("BATTLE LOST!"));
		assertTrue(uHP[u] + uHP[e] < hp);
		assertEquals(u, (int) (Integer) get("bDrawAttUID"));
		// the battle report
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(msg, ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void tapOnAnEnemyHexNamesJustItsUnits() {
		String[] uName = get("uName");
		byte[] known = get("IsKnown");
		int[] e = new int[3];
		for (int i = 0, k = 0; k < 3; i++) if (uType[i] == 3) e[k++] = i;
		String[] names = {"Alpha", "Bravo", "Charlie"};
		// IsKnown 2 lets the names show. Two units go on A and one on B.
		for (int k = 0; k < 3; k++) { uName[e[k]] = names[k]; known[e[k]] = 2; put(e[k], k < 2 ? AX : BX, AY); }
		// With no unit selected, a tap reports the hex instead of moving.
		Fields.set(g, "zUID", -1);
		tap(AX, AY, AX, AY);
		String two = get("aNote");
		assertTrue(two, two.contains("Alpha") && two.contains("Bravo"));
		tap(BX, BY, AX, AY);
		String one = get("aNote");
		assertTrue(one, one.contains("Charlie") && !one.contains("Alpha") && !one.contains("Bravo"));
	}

	@Test
	public void attachedMachineGunsDefendAgainstTheTypesTheyTarget() {
		Core.diffLevel = 100;
		// nextInt always returning 0 fixes every dice roll.
		Fields.set(g, "RandomUtil", new Random() { @Override public int nextInt(int n) { return 0; } });
		int[] m = infantry();
		int u = m[0], e = first(3); // a Union infantry attacks u from the east
		put(e, m[1], m[2]);
		for (int i = 0; i < 350; i++)
			if (i != u && i != e && uType[i] > -1 && (dist(uX[i], uY[i], uX[u], uY[u]) < 3 || dist(uX[i], uY[i], m[1], m[2]) < 3)) uType[i] = -1;
		Fields.call(g, "regenerateUnitMap", new Class<?>[0]);
		// The defender has 3 HP against 6, so its victory has to come from the machine guns.
		uHP[u] = 3; uHP[e] = 6;
		for (int k = 0; k < 3; k++) attach(u, 39); // machine guns: +3 each against Union infantry and cavalry
		Fields.call(g, "BattleUnits", new Class<?>[] {int.class, int.class}, e, u);
		assertTrue((String) get("msgBAT"), (Boolean) get("BattleVIC"));
	}

	@Test
	public void riverCrossingAsksFirstThenYesMakesTheMove() {
		calm();
		Core.SET.riverCrossingYesNo = 9;
		int u = infantry()[0];
		river();
		put(u, AX, AY);
		// The move waits for an answer: the unit keeps its hex and its 1 MP, and gmUID, gToX and
		// gToY hold the move for replay.
		assertFalse(move(u, BX, BY, "", false));
		assertEquals(AX, uX[u]);
		assertEquals(1, uMP[u]);
		assertEquals(u, (int) (Integer) get("gmUID"));
		assertEquals(BX, (int) (Integer) get("gToX"));
		assertEquals(BY, (int) (Integer) get("gToY"));
		// the question, then its Yes; the next frame replays the move
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("CROSS RIVER?", Fields.title(d));
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		draw();
		assertEquals(BX, uX[u]);
		// 1 MP, minus 1 for the hex, minus riverCrossing for the river: with riverCrossing 1 that
		// is -1.
		assertEquals(1 - 1 - Core.SET.riverCrossing, uMP[u]);
		assertFalse((Boolean) get("skipRiverYesNo"));
	}

	@Test
	public void enteredCityChangesSide() {
		byte[][] uMap = get("uMap");
		int c = -1;
		int[] from = null;
		// Looks for a side-2 city from slot 1 that is on the map and empty, with a plain neighbour
		// not across a river.
		for (int k = 1; k < 60 && from == null; k++)
			if (CityPID[k] == 2 && CityX[k] > -1 && uMap[CityX[k]][CityY[k]] == 0)
				for (int[] n : neighbours(CityX[k], CityY[k]))
					if (n != null && from == null && lMap[n[0]][n[1]] > 0 && lMap[n[0]][n[1]] < 98 && uMap[n[0]][n[1]] == 0 && !river(CityX[k], CityY[k], n[0], n[1])) {
						from = n; c = k;
					}
		int u = infantry()[0];
		put(u, from[0], from[1]);
		tap(from[0], from[1], from[0], from[1]);
		tap(CityX[c], CityY[c], from[0], from[1]);
		assertEquals(CityX[c], uX[u]);
		assertEquals(1, CityPID[c]);
		assertEquals(1, ((byte[]) get("CityCC"))[c]);
		assertTrue(eMap[CityX[c]][CityY[c]]);
		assertEquals(c, ((short[]) get("uAch"))[u]);
		String name = ((String[]) get("CityName"))[c], unit = ((String[]) get("uName"))[u];
		assertTrue((String) get("hlCID"), ((String) get("hlCID")).startsWith("# " + unit + " captured " + name + ".\n"));
	}

	@Test
	public void moveCostsByTerrainRiverBoatsAndStorm() {
		calm();
		int u = infantry()[0];
		int[][] cases = { // lMap of B, rMap of A, rMap of B, riverCrossing, MP spent
				{1, 0, 0, 1, 1}, {98, 0, 0, 1, 2}, {99, 0, 0, 1, 2}, {1, 1, 2, 1, 2}, {1, 1, 2, 3, 4}, {98, 1, 2, 3, 5}};
		for (int[] k : cases) {
			lMap[BX][BY] = (short) k[0]; rMap[AX][AY] = (short) k[1]; rMap[BX][BY] = (short) k[2]; Core.SET.riverCrossing = k[3];
			put(u, AX, AY);
			uMP[u] = 6;
			assertTrue(move(u, BX, BY, "", false));
			assertEquals(k[0] + "/" + k[1] + "/" + k[3], k[4], 6 - uMP[u]);
		}
		// boats halve the crossing (3 → 1) and are used up
		int boat = attach(u, 40);
		river();
		Core.SET.riverCrossing = 3;
		put(u, AX, AY);
		uMP[u] = 6;
		move(u, BX, BY, "", false);
		// 1 for the hex plus 3 / 2 = 1 for the river (integer division), so 2.
		assertEquals(1 + 3 / 2, 6 - uMP[u]);
		assertEquals(-1, uType[boat]);
		// a storm takes an MP when the dice say so (here always); mud resistance keeps it while skills are on
		rMap[AX][AY] = 0; rMap[BX][BY] = 0;
		Fields.set(g, "RandomUtil", new Random() { @Override public int nextInt(int n) { return 0; } });
		// The storm is centred on B.
		Fields.set(g, "StormDist", 3); Fields.set(g, "WeaX1", BX); Fields.set(g, "WeaY1", BY);
		int[] stormCost = new int[3];
		for (int s = 0; s < 3; s++) {
			if (s == 1) attach(u, 28);
			if (s == 2) Core.SET.skillsOnOff = 0;
			put(u, AX, AY);
			uMP[u] = 6;
			move(u, BX, BY, "", false);
			stormCost[s] = 6 - uMP[u];
		}
		// 1 + 1 for the storm. Mud resistance (type 28) cancels the storm MP, and with skills off
		// the storm MP comes back.
		assertEquals("2 1 2", stormCost[0] + " " + stormCost[1] + " " + stormCost[2]);
	}

	@Test
	public void trainsKeepToRailsBoatsToRiversAndGoldGoesToTheBank() {
		calm();
		int train = first(0), boat = first(5), inf = infantry()[0], gold = first(42);
		int tx = uX[train], ty = uY[train], nx = tx + 1;
		railMap[nx][ty] = false;
		assertFalse(move(train, nx, ty, "", false));
		assertEquals(tx, uX[train]);
		// on the railroad, with its cargo aboard
		railMap[nx][ty] = true;
		lMap[nx][ty] = 1;
		put(inf, tx, ty);
		((short[]) get("uAch"))[train] = (short) inf;
		assertTrue(move(train, nx, ty, "", false));
		assertEquals(nx, uX[train]);
		assertEquals(nx, uX[inf]);
		assertEquals(1, uMP[inf]);
		// a riverboat only onto hexes by a river
		int bx = uX[boat] + 1, by = uY[boat];
		lMap[bx][by] = 1; rMap[bx][by] = 0;
		assertFalse(move(boat, bx, by, "", false));
		// rMap 0 is no river; code 3 puts the hex by one.
		rMap[bx][by] = 3;
		assertTrue(move(boat, bx, by, "", false));
		// gold brought into Richmond (city 1, a commerce city)
		put(gold, CityX[1] - 1, CityY[1]);
		int before = (Integer) get("gGold");
		move(gold, CityX[1], CityY[1], "", false);
		assertEquals(before + 1, (int) (Integer) get("gGold"));
		assertEquals(-1, uType[gold]);
	}

	@Test
	public void forcedMovesCostNoMpAndAskNothing() {
		calm();
		Core.SET.riverCrossingYesNo = 9;
		int u = infantry()[0];
		river();
		lMap[BX][BY] = 98;
		put(u, AX, AY);
		// Even with 0 MP, lMap 98 and a river, a forced move goes through free and asks nothing.
		uMP[u] = 0;
		Fields.set(g, "msgBAT", "");
		assertTrue(move(u, BX, BY, "is forced to withdraw.", true));
		assertEquals(BX, uX[u]);
		assertEquals(0, uMP[u]);
		// msgBAT gets the unit name and the reason, followed by two newlines.
		assertEquals(((String[]) get("uName"))[u] + " is forced to withdraw.\n\n", get("msgBAT"));
	}

	@Test
	public void arrowPointsTheWayTheUnitWentOnScreen() {
		int u = infantry()[0], h = 100;
		for (int[] a : new int[][] {{AX, AY - 1}, {AX, AY}}) { // an even row and an odd row
			int seen = 0;
			for (int[] n : neighbours(a[0], a[1])) {
				put(u, a[0], a[1]);
				assertTrue(move(u, n[0], n[1], "", true));
				// where onDraw puts the two hexes: odd rows half a hex to the right
				int dx = n[0] * h + (n[1] % 2) * h / 2 - (a[0] * h + (a[1] % 2) * h / 2), dy = n[1] - a[1];
				int dir = dy < 0 ? (dx > 0 ? 1 : 6) : dy == 0 ? (dx > 0 ? 2 : 5) : (dx > 0 ? 3 : 4); // NE E SE SW W NW
				assertEquals(dir * 1000 + 111, fromMap[a[0]][a[1]]);
				seen |= 1 << dir;
			}
			// Bits 1 to 6: each of the six directions is seen once.
			assertEquals(0b1111110, seen);
		}
	}
}
