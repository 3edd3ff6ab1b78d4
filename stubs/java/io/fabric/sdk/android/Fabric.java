package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, not the real library: starts no kit and reports nothing.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
