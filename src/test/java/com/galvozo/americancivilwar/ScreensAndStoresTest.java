/*
 * Checks the unit list screen, the settings and user name stores, and the guide screens under
 * Robolectric. The store tests plant file contents with write() before loading, covering a missing
 * file, an older file and a file cut off mid-save.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensAndStoresTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Replaces a private app file with the given text, so a test can plant old or damaged
	 * contents.
	 */
	private void write(String name, String text) throws Exception {
		try (OutputStreamWriter w = new OutputStreamWriter(ctx.openFileOutput(name, Context.MODE_PRIVATE))) { w.write(text); }
	}

	@Test public void unitListShowsRowsAndReturnsThePickedName() {
		// Rows are separated by '|' and the last piece is not shown, so these three pieces give
		// two rows.
		Intent i = new Intent(ctx, AnyList.class).putExtra("iiString", "3rd Virginia MP:2 HP:5|Stuart's Cavalry MP:0 HP:3|tail");
		AnyList a = Robolectric.buildActivity(AnyList.class, i).setup().get();
		ListView lv = a.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Stuart's Cavalry MP:0 HP:3", lv.getAdapter().getItem(1));
		TextView row = new TextView(a);
		row.setText((String) lv.getAdapter().getItem(1));
		// The listener is called directly with a row view; the stored name is the row text without
		// its MP and HP part, and the screen then finishes.
		lv.getOnItemClickListener().onItemClick(lv, row, 1, 1);
		assertEquals("Stuart's Cavalry", Core.gUID);
		assertTrue(a.isFinishing());

		// Without the extra, no adapter is set at all.
		AnyList empty = Robolectric.buildActivity(AnyList.class).setup().get();
		assertEquals(null, empty.getListView().getAdapter());
	}

	@Test public void settingsRoundTripAndDefaults() throws Exception {
		Settings s = new Settings();
		// With no file yet, load returns 143 and aiMoveTimeDelay keeps its default of 1000.
		assertEquals(143, s.loadSettings(ctx));
		assertEquals(1000, s.aiMoveTimeDelay);
		s.riverCrossingYesNo = 9; s.volumeButtons = 1; s.backgroundpattern = 4; s.aiMoveTimeDelay = 250;
		// The number passed to save comes back from the next load, together with every field that
		// was changed.
		s.saveSettings(ctx, 168);
		Settings t = new Settings();
		assertEquals(168, t.loadSettings(ctx));
		assertEquals(9, t.riverCrossingYesNo);
		assertEquals(1, t.volumeButtons);
		assertEquals(4, t.backgroundpattern);
		assertEquals(250, t.aiMoveTimeDelay);

		// A file starting with 1016 loads as 143 rather than its stored 168, yet showBattleDia is
		// still read as 1.
		write("settings.txt", "1016|168|0|1|");
		Settings u = new Settings();
		assertEquals(143, u.loadSettings(ctx));
		assertEquals(1, u.showBattleDia);

		// cut off by an interrupted save: what was read stays, the rest keeps its defaults
		write("settings.txt", "1017|168|0");
		// A file starting with 1017 returns its stored 168 even though it ends mid-record.
		Settings v = new Settings();
		assertEquals(168, v.loadSettings(ctx));
		assertEquals(1, v.showBattleDia);
	}

	@Test public void userNameIsTheFirstLine() throws Exception {
		File_username f = new File_username();
		// With no file the name is NoName; once a file exists, only its first line is taken.
		f.loadUserName(ctx);
		assertEquals("NoName", f.USERNAME);
		write("username.txt", "Jeb\nsecond line\n");
		f.loadUserName(ctx);
		assertEquals("Jeb", f.USERNAME);
	}

	@Test public void guideScreensShowTheirText() {
		Class<?>[] guides = {Guide_terms.class, Guide_concepts.class, Guide_battletext.class, Guide_battlesupport.class};
		for (Class<?> g : guides) {
			Activity a = Robolectric.buildActivity(g.asSubclass(Activity.class)).setup().get();
			String text = textOf(a.findViewById(android.R.id.content));
			assertTrue(g.getSimpleName() + ": " + text.length(), text.length() > 500);
		}
	}

	/**
	 * Gathers text depth-first through view groups, concatenating every TextView's text in child
	 * order.
	 */
	private static String textOf(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(textOf(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
