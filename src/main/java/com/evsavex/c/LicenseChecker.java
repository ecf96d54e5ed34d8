/*
 * checkAccess answers at once when the policy already allows access. Otherwise it builds the
 * public key, draws a nonce and asks LicensingService, whose listener checks the signed reply,
 * stores the resulting Policy value through processServerResponse and then answers. Both answer
 * and error post to the main looper, so callbacks run on the main thread. answer picks allow or
 * dontAllow from the policy at that moment and passes the response only as the reason.
 */
package com.evsavex.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the licensing service whether this app is licensed, hands the verified answer to the
 * policy and calls back on the main thread as the policy then says.
 */
public class LicenseChecker {
	// Response codes of the licensing service.
	private static final int LICENSED = 0x0;
	private static final int NOT_LICENSED = 0x1;
	private static final int LICENSED_OLD_KEY = 0x2;

	private static final SecureRandom RANDOM = new SecureRandom();

	private Context mContext;
	private Policy mPolicy;
	private String mEncodedPublicKey;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mContext = context;
		mPolicy = policy;
		mEncodedPublicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		if (mPolicy.allowAccess()) {
			answer(callback, Policy.LICENSED);
			return;
		}

		final PublicKey publicKey;
		try {
			// A key that does not decode reports ERROR_INVALID_PUBLIC_KEY and leaves the policy
			// untouched.
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mEncodedPublicKey, Base64.DEFAULT)));
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			error(callback, LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY);
			return;
		}

		// The nonce is compared with the one in the signed reply, so a reply to another request is
		// refused.
		final int nonce = RANDOM.nextInt();
		final String packageName = mContext.getPackageName();
		// Stays 0 if the package info cannot be read.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LicensingService.checkLicense(nonce, packageName, versionCode, new LicensingService.Listener() {
			public void verifyLicense(int responseCode, String signedData, String signature) {
				ResponseData data = null;
				// Codes other than the three known ones become Policy.RETRY. The known ones start
				// as NOT_LICENSED and are raised only by the check below.
				int response = Policy.RETRY;
				if (responseCode == LICENSED || responseCode == NOT_LICENSED || responseCode == LICENSED_OLD_KEY) {
					response = Policy.NOT_LICENSED;
					try {
						data = ResponseData.parse(signedData);
						// Only a signed answer to this very request grants access.
						if (data.nonce == nonce && packageName.equals(data.packageName) && responseCode != NOT_LICENSED
								&& verify(publicKey, signedData, signature)) {
							response = Policy.LICENSED;
						}
					} catch (IllegalArgumentException e) {
						// A malformed reply leaves the response at NOT_LICENSED and passes no data
						// to the policy.
						data = null;
					}
				}
				mPolicy.processServerResponse(response, data);
				answer(callback, response);
			}
		});
	}

	private static boolean verify(PublicKey publicKey, String signedData, String signature) {
		// A null signature, or one that is not Base64, counts as a failed check and not as an
		// error.
		if (signature == null) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private void answer(final LicenseCheckerCallback callback, final int reason) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mPolicy.allowAccess()) {
					callback.allow(reason);
				} else {
					callback.dontAllow(reason);
				}
			}
		});
	}

	private void error(final LicenseCheckerCallback callback, final int errorCode) {
		mHandler.post(new Runnable() {
			public void run() {
				callback.applicationError(errorCode);
			}
		});
	}
}
