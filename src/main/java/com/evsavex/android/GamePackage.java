package com.evsavex.android;

/**
 * A game data archive to install: where it comes from (url: "STAND_ALONE" for a raw resource,
 * "APK" for the app's own package, else an http URL), its file name and its size in bytes.
 */
public class GamePackage {

	public String name;
	public String url;
	public String fileName;
	public int size;

	/**
	 * extra is accepted but not kept. size drives both the free-space check and onPackageBegin.
	 */
	public GamePackage(String name, String url, String fileName, int size, String extra) {
		this.name = name;
		this.url = url;
		this.fileName = fileName;
		this.size = size;
	}
}
