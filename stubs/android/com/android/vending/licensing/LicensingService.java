package com.android.vending.licensing;

/**
 * Stand-in for Google Play's licensing service, which can't be had here: it refuses every check,
 * answering NOT_LICENSED with no signature.
 */
public class LicensingService {

	public static final int NOT_LICENSED = 0x1;

	public interface Listener {
		void verifyLicense(int responseCode, String signedData, String signature);
	}

	public static void checkLicense(long nonce, String packageName, int versionCode, Listener listener) {
		String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName + "|" + versionCode + "||" + System.currentTimeMillis();
		listener.verifyLicense(NOT_LICENSED, signedData, null);
	}
}
