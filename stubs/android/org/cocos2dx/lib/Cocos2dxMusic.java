package org.cocos2dx.lib;

/**
 * Stand-in for Cocos2d-x's music player: only the folder the game's sounds are read from.
 */
public class Cocos2dxMusic {

	public static String resourcePath;
}
