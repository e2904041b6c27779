/*
 * Stand-in for Unity's UnityPlayer (the host engine, not rebuilt here): the activity Unity runs,
 * and UnitySendMessage, which prints each message and keeps it in order for whoever plays Unity's
 * part.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to Unity, oldest first, as "gameObject.method: message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
