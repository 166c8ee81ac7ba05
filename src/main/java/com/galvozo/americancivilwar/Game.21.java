package com.galvozo.americancivilwar;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/*
 * Key handling for the inner Panel view: the volume keys act according to
 * the volumeButtons setting, the menu key opens settings, and the back key
 * closes menus and views in turn before exiting.
 */
public class Game extends Activity {

	private int zUID;
	private int RES_SEL_ID;
	private boolean forceInv;
	private boolean isFullScreenMap;
	private boolean backOnce, PRETURN_IN_PR;
	private int GoldMenu;
	private int resMenu;
	private int drawStat;
	private int okUIDCC, mainMenu;
	private String aNote;
	private boolean T;

	class Panel extends View implements View.OnKeyListener,
			View.OnTouchListener {

		private Handler handlerMoveAI = new Handler();
		private Runnable handlerTaskMoveAI;
		private Handler handlerAutoSelect = new Handler();
		private Runnable handlerTaskAutoSelect;

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// While PRETURN_IN_PR is set, every key is reported as consumed, so keys go nowhere
			// else.
			return PRETURN_IN_PR;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// VOLUME BUTTONS
			if (!PRETURN_IN_PR) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (Core.SET.volumeButtons == 2)
						T = volNext();

					// With volumeButtons 2 the key is not consumed here and reaches
					// super.onKeyDown.
					if (Core.SET.volumeButtons == 1) {
						// HEXX drops by 8 per press but never below 16; from 24 it goes to 16,
						// from 16 it stays.
						if (Core.HEXX > 16) {
							Core.HEXX -= 8;
						}

						T = innerSaveSettings(Core.HEXX);
						aNote = "Zoomed out";
						invalidate();
						return true;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					if (Core.SET.volumeButtons == 2)
						T = volNext();

					if (Core.SET.volumeButtons == 1) {
						T = zoomIn();

						T = innerSaveSettings(Core.HEXX);
						aNote = "Zoomed in";
						invalidate();
						return true;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_MENU) {
					forceInv = true;
					T = showSettingsView();
					return true;
				}

				else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// BACK unwinds one layer per press in this fixed order: resource menu, unit
					// selection, gold menu, stat view, full-screen map, end menu, then the exit
					// prompt.
					if (okUIDCC > 1 || RES_SEL_ID > -1 || resMenu == 3
							|| resMenu == 2) {
						T = cancelresMenu(true);
						return true;
					} else if (zUID > -1) {
						zUID = -1;
						aNote = "Unit unselected";
						invalidate();
						return true;
					} else if (GoldMenu > 0) {

						GoldMenu = 0;

						invalidate();
						return true;
					} else if (drawStat == 9999) {
						T = cancelStatView();
						return true;
					} else if (isFullScreenMap) {
						T = cancelFullScreenMap();
						return true;
					}

					else if (mainMenu == 2) {
						T = cancelEndMenu(true);
						return true;
					} else if (backOnce == false) {
						aNote = "Press 'BACK' one more time to exit!";
						backOnce = true;
						invalidate();
						return true;
					} else {
						handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
						handlerAutoSelect
								.removeCallbacks(handlerTaskAutoSelect);
					} // ACTION ON BACK

				}
				// Keys not handled above fall through to View; the last BACK press lands here
				// after the AI and auto-select callbacks are removed.
				return super.onKeyDown(keyCode, event);
			} // INNER PRETURN
			else
				return true;

		}

	}

}
