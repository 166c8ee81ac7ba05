/*
 * Builds a real Game under Robolectric to check its start-up: a first start asks for a difficulty,
 * leaving writes savegame.txt and the next start resumes from it, and volume keys resize hexes and
 * persist the size. start drives each launch through setup, a looper idle and five frames. Core is
 * static, so freshSettings resets it before each test.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {
	@Before public void freshSettings() {
		Core.SET = new Settings();
		// A known hex size, so the volume test can show that starting replaces it.
		Core.HEXX = 143;
		Core.diffLevel = 100;
	}

	private static ActivityController<Game> start() {
		ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Fields.frames(c.get().findViewById(64738291), 5);
		return c;
	}

	@Test public void leavingSavesAndTheNextStartContinues() {
		ActivityController<Game> c = start();
		Game g = c.get();
		assertEquals(DifficultyLevel.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertFalse(g.getFileStreamPath("savegame.txt").exists());
		Fields.set(g, "gGold", 7);
		Fields.set(g, "needSaving", true);
		// Destroying after needSaving is set must leave a save behind.
		c.pause().stop().destroy();
		assertTrue(g.getFileStreamPath("savegame.txt").exists());

		Game g2 = start().get();
		assertEquals(7, Fields.get(g2, "gGold"));
		// A continued game starts no difficulty screen.
		assertEquals(null, shadowOf(g2).getNextStartedActivity());
	}

	@Test public void aSaveCutShortGivesWayToTheOlderSave() throws Exception {
		ActivityController<Game> c = start();
		Fields.set(c.get(), "gGold", 7);
		Fields.set(c.get(), "needSaving", true);
		// The first pause writes a save with 7 gold; the second, written at destroy, holds 9.
		c.pause().resume();
		Fields.set(c.get(), "gGold", 9);
		Fields.set(c.get(), "needSaving", true);
		c.pause().stop().destroy();
		// the newer save loses its last third, as when it is killed while writing
		java.nio.file.Path p = c.get().getFileStreamPath("savegame.txt").toPath();
		String line = new String(Files.readAllBytes(p));
		Files.write(p, line.substring(0, line.length() * 2 / 3).getBytes());

		Game g = start().get();
		// With the newer save truncated, the start falls back to the 7-gold save.
		assertEquals(7, Fields.get(g, "gGold"));
	}

	@Test public void volumeKeysZoomAndSaveTheHexSize() throws Exception {
		Core.SET.volumeButtons = 1;
		Game g = start().get();
		View panel = g.findViewById(64738291);
		int hexx = Core.HEXX;
		assertNotEquals(143, hexx);
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// VOLUME_UP shrinks hexes by 8, and loadSettings returns the size just saved.
		assertEquals(hexx - 8, Core.HEXX);
		assertEquals(hexx - 8, new Settings().loadSettings(g));
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(Core.HEXX > hexx - 8);
		assertEquals(Core.HEXX, new Settings().loadSettings(g));
		String line = new String(Files.readAllBytes(g.getFileStreamPath("settings.txt").toPath()));
		// The saved line carries the hex size as its second '|' field.
		assertTrue(line, line.startsWith("1017|" + Core.HEXX + "|"));
		// set to pick the next unit, the keys are the game's alone
		Core.SET.volumeButtons = 2;
		// The key is consumed (true) and selects a unit, so zUID leaves -1.
		assertTrue(panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue((Integer) Fields.get(g, "zUID") > -1);
	}
}
