package com.ralvatro.ingame.common.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.ralvatro.ingame.common.models.Game;

/**
 * Colours from the current theme, with fallbacks, and shades of team colours.
 */
public class ColorHelper {

    /**
     * Team colour at 80% brightness, darker (60%) while pressed and at 40% opacity when disabled.
     */
    public static StateListDrawable buildGameButtonDrawable(Game game, Context context) {
        int color = game.getTeamColorWithBrightnessPct(80);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{ -android.R.attr.state_enabled }, new ColorDrawable(withAlphaPct(color, 40)));
        drawable.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(game.getTeamColorWithBrightnessPct(60)));
        // The empty state set matches every state, so it must come last.
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }

    /**
     * Keeps hue, saturation and alpha and sets the HSV value to pct percent: 100 is full
     * brightness, lower is darker.
     */
    public static int getColorWithBrightness(int color, int pct) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = pct / 100f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The theme's colour with alphaPct percent opacity. defaultColor is returned unchanged when the
     * theme leaves the attribute unset.
     */
    public static int getThemeColorWithAlphaOrDefault(Context context, int attrResId, int alphaPct, int defaultColor) {
        Integer color = getThemeColor(context, attrResId);
        return color != null ? withAlphaPct(color, alphaPct) : defaultColor;
    }

    public static int getThemeColorWithDefault(Context context, int attrResId, int defaultColor) {
        Integer color = getThemeColor(context, attrResId);
        return color != null ? color : defaultColor;
    }

    /**
     * Null unless the theme resolves the attribute, references followed, to a colour value.
     */
    private static Integer getThemeColor(Context context, int attrResId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attrResId, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return null;
    }

    private static int withAlphaPct(int color, int alphaPct) {
        return (color & 0x00ffffff) | (255 * alphaPct / 100) << 24;
    }
}
