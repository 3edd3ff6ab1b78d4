/*
 * Button that shows a chevron drawable on its right. Each constructor sets it up through initView.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralvatro.ingame.R;

public class PrimaryButton extends Button {

    public PrimaryButton(Context context) {
        super(context);
        initView();
    }

    public PrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        Drawable rightArrow = getResources().getDrawable(R.drawable.icon_chevron_right);

        double scale = 0.5;
        // Integer halving followed by a 0.5 scale gives a quarter of the intrinsic size: a
        // 48-pixel-wide icon becomes 24, then 12. setCompoundDrawables uses these bounds as given.
        rightArrow.setBounds(0, 0, (int) ((rightArrow.getIntrinsicWidth() / 2) * scale), (int) ((rightArrow.getIntrinsicHeight() / 2) * scale));
        setCompoundDrawables(null, null, rightArrow, null);
    }

}
