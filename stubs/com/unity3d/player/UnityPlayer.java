package com.unity3d.player;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player. UnitySendMessage is how the plug-in answers the game's
 * scripts: here each message is logged and recorded in {@link #messages} for the start (UnityHost)
 * and the tests to read. It answers nothing.
 */
public class UnityPlayer {

    /** Each message sent, as {gameObject, method, message}, in the order sent, from any thread. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
        messages.add(new String[]{gameObject, method, message});
    }
}
