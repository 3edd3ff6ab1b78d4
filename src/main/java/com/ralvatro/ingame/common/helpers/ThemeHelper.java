package com.ralvatro.ingame.common.helpers;

import android.app.Activity;

/**
 * Applies a channel or game theme by name. Theme "x" is the style "AppTheme.x"; a null name, or
 * one without such a style, keeps the activity's current theme.
 */
public class ThemeHelper {
    private static final String THEME_STYLE_PREFIX = "AppTheme.";

    /**
     * Call before setContentView, or the views already inflated keep the old theme.
     */
    public static void setTheme(Activity activity, String themeName) {
        if (themeName == null) {
            return;
        }
        int styleResId = activity.getResources().getIdentifier(THEME_STYLE_PREFIX + themeName, "style", activity.getPackageName());
        if (styleResId != 0) {
            activity.setTheme(styleResId);
        }
    }
}
