/*
 * Plays the installed launcher activity through a script of steps read from the "steps" system
 * property, while a local ScoreServer answers the game's requests. Each step first goes through
 * run(), which sends the action to the top screen or to the latest dialog, and then through
 * step(), which settles the main looper and saves a numbered PNG. step() also swaps screens: an
 * activity the game starts becomes `screen` and takes all input until it finishes, and then the
 * game is resumed and gets focus back. The fields game, screen, shown and n are shared by these
 * methods across steps, and launch() must run before the first step.
 */
package com.galvozo.americancivilwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galvozo.americancivilwar.stubs.ScoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the game as a person would. Run with -Dsteps="..." (see README); each step is
 * tap:X,Y  key:MENU|BACK|VOLUME_UP|VOLUME_DOWN|...  button:positive|negative|neutral|TEXT  idle:SECONDS
 * restart  back (closes the top screen)  set:FIELD=VALUE (a setting of settings.txt, as an older file holds it). A PNG of the screen goes to target/play/ after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Play {
	/**
	 * The launcher activity; restart replaces it with a freshly launched one.
	 */
	ActivityController<? extends Activity> game;
	/** A screen that the game started; steps go to it until it closes. */
	ActivityController<? extends Activity> screen;
	/**
	 * The last dialog already printed, so a dialog that stays open over several steps is logged
	 * only once.
	 */
	Dialog shown;
	/**
	 * Step counter used in file names and log lines; step() increments it once per image.
	 */
	int n;

	@Test
	public void play() throws Exception {
		// Started before the game and stopped in finally, so it serves every step and its counts
		// print even if a step throws.
		ScoreServer server = new ScoreServer();
		server.start();
		try {
			game = launch();
			step("start");
			String steps = System.getProperty("steps", "");
			// A blank property splits to one empty token, which the isEmpty guard skips; each
			// token is run and then captured under its own text.
			for (String s : steps.trim().split("\\s+")) if (!s.isEmpty()) { run(s); step(s); }
		} finally {
			System.out.println("score server: " + server.requests + " requests answered, " + server.entries.size() + " entries");
			server.stop();
		}
	}

	/**
	 * Resolves this package's launcher activity through the package manager, takes the first
	 * match, and builds it with an explicit component; setup() drives it through create, start and
	 * resume.
	 */
	ActivityController<? extends Activity> launch() throws Exception {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(i, 0).get(0);
		Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
		i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		return Robolectric.buildActivity(c, i).setup();
	}

	/**
	 * Input goes to the started screen while there is one, otherwise to the game.
	 */
	Activity top() {
		return screen != null ? screen.get() : game.get();
	}

	/**
	 * Draws frames while the game asks for them, as the screen would, running posted work between;
	 * a start, a restart or a pause of some seconds shows at least four.
	 */
	void frames(Canvas c, int least) {
		// The loop draws at least `least` frames and goes on while the view still reports itself
		// dirty, capped at 30; for example, least 1 and a clean view after the first draw gives
		// one frame.
		View v = game.get().findViewById(64738291);
		for (int i = 0; i < 30 && (i < least || v.isDirty()); i++) {
			v.draw(c);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void run(String s) throws Exception {
		// Limit 2 keeps any later colons in the value; "restart" and "back" yield a single
		// element.
		String[] a = s.split(":", 2);
		View v = top().getWindow().getDecorView();
		Dialog d = ShadowDialog.getLatestDialog();
		if (a[0].equals("tap")) {
			String[] xy = a[1].split(",");
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			Fields.tap(v, x, y);
			// A list takes its click once the pressed state has shown.
			if (screen != null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		} else if (a[0].equals("key")) {
			// Names follow the KeyEvent constants without their prefix, so key:BACK becomes
			// KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
			// Down and up are both sent so that handlers acting on either one see a whole press.
			View f = top().getCurrentFocus() != null ? top().getCurrentFocus() : v;
			f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (a[0].equals("button") && d instanceof AlertDialog && d.isShowing()) {
			AlertDialog ad = (AlertDialog) d;
			// 0 means no role word was given; the three AlertDialog button constants are negative,
			// so 0 never collides with them.
			int w = a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : a[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : a[1].equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
			// Underscores stand for spaces because steps are split on whitespace: button:End_turn
			// matches a button labelled "End Turn", case ignored, and the last match wins.
			if (w == 0) for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
				if (ad.getButton(b) != null && ad.getButton(b).getText().toString().equalsIgnoreCase(a[1].replace('_', ' '))) w = b;
			ad.getButton(w).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Gives window focus back to the game, as happens when a real dialog closes.
			game.get().getWindow().getDecorView().dispatchWindowFocusChanged(true);
		} else if (a[0].equals("idle")) {
			// Fractional seconds are allowed: idle:2.5 advances the looper clock by 2500 ms,
			// running whatever falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(a[1]) * 1000)));
		} else if (a[0].equals("restart")) {
			// Screen and game are torn down in lifecycle order and the game is relaunched; screen
			// is cleared so that input reaches the new game.
			if (screen != null) screen.pause().stop().destroy();
			screen = null;
			game.pause().stop().destroy();
			game = launch();
		} else if (a[0].equals("set")) {
			String[] kv = a[1].split("=");
			// Sets the named public int field of Core.SET by reflection, then saves it so the
			// settings file holds the new value.
			Settings.class.getField(kv[0]).setInt(Core.SET, Integer.parseInt(kv[1]));
			Core.SET.saveSettings(game.get(), Core.HEXX);
		} else if (a[0].equals("back")) {
			top().onBackPressed();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void step(String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// A screen that finished during run() is destroyed here, the game is resumed and its focus
		// is restored before capture.
		if (screen != null && screen.get().isFinishing()) {
			screen.pause().stop().destroy();
			screen = null;
			game.resume();
			game.get().getWindow().getDecorView().dispatchWindowFocusChanged(true);
		}
		View v = top().getWindow().getDecorView();
		// Sizes are clamped to 1 because a bitmap cannot have zero width or height, as when a view
		// is not yet laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Game frames are drawn only when no screen covers the game; start, restart and idle steps
		// draw four so that animations can settle.
		if (screen == null) frames(c, name.equals("start") || name.equals("restart") || name.startsWith("idle") ? 4 : 1);
		// Robolectric records startActivity calls instead of acting on them; the recorded intent
		// is built here as the new screen, and the game is paused first, as under a real screen.
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		if (next != null && screen == null) {
			System.out.println("[" + n + "] started screen: " + next.getComponent().getClassName());
			game.pause();
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			v = top().getWindow().getDecorView();
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d != shown) {
			shown = d;
			TextView msg = d.findViewById(android.R.id.message);
			System.out.println("[" + n + "] dialog: " + (d instanceof AlertDialog ? Fields.title(d) : "") + "\n" + (msg != null ? msg.getText() : "")
					+ "\n  buttons: " + buttons(d));
		}
		if (screen != null) v.draw(c);
		// A started screen stands above Game's window and its dialogs until it closes.
		if (d != null && d.isShowing() && screen == null) {
			View dv = d.getWindow().getDecorView();
			// Centres the dialog over the screen; for example, a 720-wide screen and a 600-wide
			// dialog give an offset of 60.
			c.translate((v.getWidth() - dv.getWidth()) / 2f, (v.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		new File("target/play").mkdirs();
		// The counter is padded to two digits and characters outside the allowed set become
		// underscores, so step 3 "tap:100,200" is saved as 03-tap_100_200.png.
		File f = new File(String.format("target/play/%02d-%s.png", n++, name.replaceAll("[^A-Za-z0-9_.-]", "_")));
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		System.out.println("[" + (n - 1) + "] " + name + " -> " + f);
	}

	/**
	 * Lists the visible button labels in positive, negative, neutral order; a dialog that is not
	 * an AlertDialog gives an empty string.
	 */
	String buttons(Dialog d) {
		if (!(d instanceof AlertDialog)) return "";
		StringBuilder sb = new StringBuilder();
		for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			android.widget.Button bt = ((AlertDialog) d).getButton(b);
			if (bt != null && bt.getVisibility() == View.VISIBLE) sb.append("[").append(bt.getText()).append("] ");
		}
		return sb.toString();
	}
}
