/*
 * Stand-in for AdMob's ad manager (an ad service, not rebuilt here). The stand-in ad view
 * requests no ads, so there are no test ads to mark the devices for.
 */
package com.admob.android.ads;

public class AdManager {

	public static void setTestDevices(String[] devices) {
	}
}
