package com.galvozo.americancivilwar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Test helper: reads, writes and calls the private members of Game and its Panel; draws frames and taps. */
final class Fields {
	static Object get(Object o, String name) {
		try {
			// Only fields declared on the object's own class are found. A field inherited from a
			// superclass throws NoSuchFieldException, which is wrapped in RuntimeException.
			Field f = find(o.getClass(), name);
			return f.get(o);
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	static void set(Object o, String name, Object v) {
		try {
			find(o.getClass(), name).set(o, v);
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	/** Calls the private method with this name and these argument types. */
	static Object call(Object o, String name, Class<?>[] types, Object... args) {
		try {
			// The types must match the declared parameters exactly: a primitive parameter needs
			// int.class, not Integer.class.
			Method m = o.getClass().getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(o, args);
		} catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	/** Draws the view n times, as the screen would: Panel's onDraw runs the game's frame work. */
	static void frames(android.view.View v, int n) {
		// The 720x1280 size is the 360x640 dp xhdpi screen the tests configure.
		android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) v.draw(c);
	}

	/** A touch, down and up, at x, y of the view. */
	static void tap(android.view.View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// Both events share down time t; the up event comes 50 ms later, so it is a tap and not a
		// long press.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The title of an AlertDialog, as it shows. */
	static String title(android.app.Dialog d) {
		// The title view comes from the platform's alert layout, so it is looked up by name in the
		// android package.
		int id = d.getContext().getResources().getIdentifier("alertTitle", "id", "android");
		return ((android.widget.TextView) d.findViewById(id)).getText().toString();
	}

	private static Field find(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
