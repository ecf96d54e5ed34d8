package com.evsavex.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
	private static final byte[] SALT = new byte[20];

	@Test
	public void obfuscatorRoundTripAndRejects() throws Exception {
		AESObfuscator obfuscator = new AESObfuscator(SALT, "app", null);
		String secret = obfuscator.obfuscate("256", "k");
		assertEquals("256", obfuscator.unobfuscate(secret, "k"));
		char[] tampered = secret.toCharArray();
		// Index 20 lies past the 16 characters that encode the IV, so the flip changes ciphertext
		// bytes and must fail the tag check.
		tampered[20] = tampered[20] == 'A' ? 'B' : 'A';
		// Only the device id differs, so the derived key differs.
		rejects(new AESObfuscator(SALT, "app", "00:11:22:33:44:55"), secret, "k");
		rejects(obfuscator, secret, "other");
		rejects(obfuscator, new String(tampered), "k");
		// "AAAA" decodes to 3 bytes, too short to hold the IV.
		rejects(obfuscator, "AAAA", "k");
		// Not Base64, so decoding throws IllegalArgumentException.
		rejects(obfuscator, "not encoded!", "k");
	}

	private static void rejects(Obfuscator obfuscator, String text, String key) {
		try {
			obfuscator.unobfuscate(text, key);
			fail(text);
		} catch (ValidationException expected) {
		}
	}

	@Test
	public void policiesFollowTheResponses() {
		StrictPolicy strict = new StrictPolicy();
		NoAccessPolicy none = new NoAccessPolicy();
		strict.processServerResponse(Policy.LICENSED, null);
		none.processServerResponse(Policy.LICENSED, null);
		assertTrue(strict.allowAccess());
		assertFalse(none.allowAccess());
		strict.processServerResponse(Policy.RETRY, null);
		assertFalse(strict.allowAccess());

		Context context = RuntimeEnvironment.getApplication();
		Obfuscator obfuscator = new AESObfuscator(SALT, context.getPackageName(), null);
		APKExpansionPolicy policy = new APKExpansionPolicy(context, obfuscator, false);
		assertFalse(policy.allowAccess());
		policy.processServerResponse(Policy.LICENSED, null);
		assertTrue(policy.allowAccess());
		// A fresh instance reads the LICENSED value stored by the first one.
		assertTrue(new APKExpansionPolicy(context, obfuscator, false).allowAccess());
		assertFalse(new APKExpansionPolicy(context, new AESObfuscator(SALT, "other", null), false).allowAccess());
		policy.resetPolicy();
		assertFalse(policy.allowAccess());
		// resetPolicy also cleared the stored value, so a fresh instance starts at RETRY.
		assertFalse(new APKExpansionPolicy(context, obfuscator, false).allowAccess());
	}

	@Test
	public void responseDataParses() {
		ResponseData data = ResponseData.parse("1|753|com.evsavex.neogeo.mslug3|12|user|545433:GR=10&VT=99");
		assertEquals(753, data.nonce);
		assertEquals("com.evsavex.neogeo.mslug3", data.packageName);
		assertEquals(545433L, data.timestamp);
		assertEquals("GR=10&VT=99", data.extra);
		// versionCode is kept as text, so a non-number parses, and without a ':' extra is empty.
		data = ResponseData.parse("23|753|t54y4t5235d|cmkdc5neri|ojv56psdlask7|545433");
		assertEquals("cmkdc5neri", data.versionCode);
		assertEquals("", data.extra);
		try {
			// Three fields are fewer than the six needed.
			ResponseData.parse("1|753|com.evsavex.neogeo.mslug3");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
