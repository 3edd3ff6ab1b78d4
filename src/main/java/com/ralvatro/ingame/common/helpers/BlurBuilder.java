package com.ralvatro.ingame.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Holds the latest blurred snapshot made by BlurTask and puts it behind other screens.
 */
public class BlurBuilder {

    /**
     * Null until BlurTask finishes its first snapshot.
     */
    static Bitmap blurBackground;

    /**
     * Sets the latest blurred snapshot as the view's background; without one the background stays.
     */
    public static void loadBlurBackground(Context context, View view) {
        if (blurBackground != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), blurBackground));
        }
    }
}
