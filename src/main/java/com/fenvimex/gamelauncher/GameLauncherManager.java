package com.fenvimex.gamelauncher;

/**
 * The launcher view's link to native code.
 */
public class GameLauncherManager
{
	/** Implemented in native code: the launcher view was touched, and the engine reveals its menu. */
	public static native void RevealMenu();
}
