/*
 * Stand-in for the platform's sign-in and billing service, which is not rebuilt here.
 * Sign-in answers at once with a guest account of this device and a fresh token; billing
 * answers unpaid, unless a test's own call to setPaidForTest says otherwise.
 */
package com.game.platform;

import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class PlatformSdk {
	private static final String TAG = "PlatformSdk";
	private static boolean paid = false;

	public interface LoginListener {
		void onLoginSucceed(String uid, String token);
		void onLogout();
	}

	public interface PayListener {
		void onPayFinished(boolean paid);
	}

	/** Only tests call this. */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public static void login(LoginListener listener) {
		String uid = "guest" + Integer.toHexString(Build.FINGERPRINT.hashCode());
		listener.onLoginSucceed(uid, UUID.randomUUID().toString());
	}

	public static void logout(LoginListener listener) {
		listener.onLogout();
	}

	public static void openCenter() {
		Log.i(TAG, "openCenter");
	}

	public static void setPlayerInfo(String info) {
		Log.i(TAG, "setPlayerInfo " + info);
	}

	public static void pay(String productName, double price, String orderId, PayListener listener) {
		Log.i(TAG, "pay " + productName + " " + price + " " + orderId);
		listener.onPayFinished(paid);
	}
}
