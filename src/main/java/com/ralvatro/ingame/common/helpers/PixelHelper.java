package com.ralvatro.ingame.common.helpers;

import android.content.Context;

public class PixelHelper {
    /**
     * Unrounded: 40dp at density 1.5 gives 60.0 pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
