/*
 * Names the display types an ad event can carry: full or toast.
 */
package com.ralvatro.ingame.core;

public class AdDisplayType {
	public static String FULL = "full";
	public static String TOAST = "toast";
}
