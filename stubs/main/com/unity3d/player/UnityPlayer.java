/*
 * Stand-in for Unity's player (an engine, not rebuilt): the activity on top, and the messages the
 * game would receive, printed and kept for the start command and the tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + "." + method + ": " + message;
		System.out.println("[unity] " + line);
		messages.add(line);
	}
}
