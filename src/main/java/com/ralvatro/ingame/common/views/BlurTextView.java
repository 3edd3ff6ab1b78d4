/*
 * TextView subclass whose three constructors each call init after the superclass setup. init has
 * an empty body, so the view behaves as a plain TextView.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BlurTextView extends TextView {

    public BlurTextView(Context context) {
        super(context);
        init();
    }

    public BlurTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }
}
