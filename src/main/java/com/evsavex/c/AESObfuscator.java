package com.evsavex.c;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscator using AES-GCM, its key derived from the salt, the application id and the device id,
 * so that values copied to another app or device do not unobfuscate. The preference key is bound
 * to each value as associated data.
 */
public class AESObfuscator implements Obfuscator {
	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
	/**
	 * The IV is stored in front of each output and read back from there.
	 */
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKey mKey;
	private final SecureRandom mRandom = new SecureRandom();

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
			// 1024 PBKDF2 rounds yield a 256-bit AES key, and the same salt and ids always give
			// the same key.
			PBEKeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			mKey = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			mRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, iv));
			cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
			byte[] encrypted = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));

			// The layout is 12 IV bytes, then the ciphertext with the 16-byte tag GCM appends:
			// "256" gives 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		try {
			byte[] data = Base64.decode(obfuscated, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// Data shorter than 12 bytes makes this spec throw IllegalArgumentException, which is
			// caught below.
			cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			cipher.updateAAD(key.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		}
	}
}
