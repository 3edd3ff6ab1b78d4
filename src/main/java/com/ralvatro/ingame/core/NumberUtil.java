package com.ralvatro.ingame.core;

public class NumberUtil {
    /**
     * Narrows for display: values beyond the int range become Integer.MAX_VALUE or MIN_VALUE
     * instead of wrapping around.
     */
    public static int longToInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
