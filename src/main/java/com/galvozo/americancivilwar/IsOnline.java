package com.galvozo.americancivilwar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network; with wifiOnly, only a connected Wi-Fi counts.
 */
public class IsOnline {
	public boolean isOnline(Context context, boolean wifiOnly) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as offline, the same as having no active network.
		NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
		if (ni == null || !ni.isConnected()) return false;
		return !wifiOnly || ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
