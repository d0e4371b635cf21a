/*
 * A stand-in for Unity's player, not Unity itself (the game's engine brings the real one): it
 * holds the game's activity and prints each message the SDK sends to the game's objects.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * Only prints, where Unity calls the named method on the named game object.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}
}
