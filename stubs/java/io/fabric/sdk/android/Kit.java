package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit base class, not the real library.
 */
public abstract class Kit {
}
