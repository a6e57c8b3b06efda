package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity: a plain Activity. The engine itself (the player, its
 * views and the game's scripts) is not rebuilt here.
 */
public class UnityPlayerActivity extends Activity {
}
