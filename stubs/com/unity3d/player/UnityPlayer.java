package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, the host that loads the SDK as a plug-in: it only holds the
 * activity that Unity runs in, which the host (a test or the example) sets.
 */
public class UnityPlayer
{
    public static Activity currentActivity;
}
