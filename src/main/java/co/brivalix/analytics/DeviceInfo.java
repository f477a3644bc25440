/*
 * Builds the Device data blob from build properties, two installed-app checks, the VR platform
 * name and version, and an advertising id. The id lookup may block the calling thread briefly, and
 * NONE is recorded when no id is available.
 */
package co.brivalix.analytics;

import android.content.Intent;
import android.content.pm.PackageManager;

import co.brivalix.sdk.BrivalixSDK;

public class DeviceInfo {
	private final static String OCULUS_PACKAGE = "com.oculus.home";
	private final static String CARDBOARD_PACKAGE = "com.google.samples.apps.cardboarddemo";

	/**
	 * Counts an app as installed only if it has a launch intent and at least one activity resolves
	 * for that intent by default.
	 */
	private static boolean isAppInstalled(String packageName) {
		PackageManager manager = BrivalixSDK.GetAppContext().getPackageManager();
		Intent launcher = manager.getLaunchIntentForPackage(packageName);
		boolean out = false;
		if (launcher != null) {
			if (manager.queryIntentActivities(launcher, 
					PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				out = true;
			}
		}
		return out;
	}

	public static EventData collectDeviceInfo() {
		EventData deviceInfo = new EventData();
		deviceInfo.dataType = "Device";
		deviceInfo.values.put("manufacturer", android.os.Build.MANUFACTURER);
		deviceInfo.values.put("brand",android.os.Build.BRAND);
		deviceInfo.values.put("model", android.os.Build.MODEL);
		// The API level is stored as a string, unlike the booleans stored beside it.
		deviceInfo.values.put("AndroidVersion", Integer.toString(android.os.Build.VERSION.SDK_INT));
		deviceInfo.values.put("hasOculus", isAppInstalled(OCULUS_PACKAGE));
		deviceInfo.values.put("hasCardboard", isAppInstalled(CARDBOARD_PACKAGE));
		deviceInfo.values.put("VrOS", BrivalixSDK.GetVRPlatform().getName());
		deviceInfo.values.put("BrivalixSDKVersion", BrivalixSDK.GetVRPlatform().getVersion());
		
		AdvertisingIdClient.AdInfo info = null;
		if (BrivalixSDK.Ads != null) {
			info = BrivalixSDK.Ads.GetTrackingInfo();
			// Up to two retries 20 ms apart: with no id at first, the loop passes with retries at
			// 2 and then 1, so at most three lookups and about 40 ms of sleep.
			int retries = 2;
			while (info == null && (retries-- != 0)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, so a later sleep throws at once and the retries
					// run without waiting.
					Thread.currentThread().interrupt();
				}
				info = BrivalixSDK.Ads.GetTrackingInfo();
			}
		}
		if (info != null) {
			deviceInfo.values.put("adID", info.getId());
		} else {
			deviceInfo.values.put("adID", "NONE");
		}

		return deviceInfo;
	}
}
