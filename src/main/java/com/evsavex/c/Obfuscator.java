package com.evsavex.c;

public interface Obfuscator {

	
	/**
	 * Should be symmetric; obfuscating and then unobfuscating the same value should always
	 * return the original, unobfuscated value.
	 * @param original The original value to be obfuscated.
	 * @return The obfuscated version of the value.
	 */
	public String obfuscate(String original, String key);
	

	
	/**
	 * Reverse obfuscation (or deobfuscation) of a previously obfuscated value.
	 * @see #obfuscate(String, String)
	 */
	public String unobfuscate(String obfuscated, String key) throws ValidationException;
}
