package com.ralvatro.ingame.common.helpers.blurview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvatro.ingame.R;

/**
 * RelativeLayout that hands blur work to a BlurRenderer. Each frame is drawn either into the
 * renderer's offscreen canvas or to the screen, and dispatchDraw picks the path by comparing
 * canvases.
 */
public class BlurRelativeLayout extends RelativeLayout {

    private BlurRenderer mBlurRenderer;

    public BlurRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BlurRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mBlurRenderer = new BlurRenderer(this);

        // Only the blur radius is read from the BlurView styleable. The TypedArray is recycled at
        // the end, so it must not be used after this method.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BlurView);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);

            // First attribute of the BlurView styleable is the blur radius
            if (attr == R.styleable.BlurView_blurRadius) {
                int blurRadius = typedArray.getDimensionPixelSize(attr, 1);
                mBlurRenderer.setBlurRadius(blurRadius);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Handle 3 cases here:
        // 1. BlurRenderer is drawing to an offscreen canvas to retrieve a blurred bitmap of current frame;
        // 2. BlurRenderer is drawing its blurred bitmap back to this View;
        // 3. BlurRenderer and BlurView are drawing as usual.
        if (mBlurRenderer.isOffscreenCanvas(canvas)) {
            // super.dispatchDraw is skipped here, so the children are never drawn into the
            // offscreen canvas.
            mBlurRenderer.applyBlur();
        } else {
            // The blurred bitmap goes down before the children are drawn, so the children appear
            // on top of it.
            mBlurRenderer.drawToCanvas(canvas);
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBlurRenderer.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBlurRenderer.onDetachedFromWindow();
    }

    public void setBlurRadius(int radius) {
        mBlurRenderer.setBlurRadius(radius);
        // Redraw so the new radius takes effect on the next frame.
        invalidate();
    }

}
