package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics, not the real library: a kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
