package com.ralvatro.ingame.common.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Decodes large drawables no bigger than the view that shows them, which keeps full-screen images
 * from running out of memory.
 */
public class BitmapHelper {

    /**
     * Shows the drawable, down-sampled by a power of two while it still covers the view. A view
     * not laid out yet gets the image just before its first draw.
     */
    public static void setScaledImage(Context context, final ImageView imageView, final int drawableResId) {
        final Resources resources = context.getResources();
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            setSampledImage(resources, imageView, drawableResId);
            return;
        }
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                setSampledImage(resources, imageView, drawableResId);
                return true;
            }
        });
    }

    /**
     * A view still without size gets the image at full size.
     */
    private static void setSampledImage(Resources resources, ImageView imageView, int drawableResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableResId, options);

        int width = imageView.getWidth();
        int height = imageView.getHeight();
        options.inSampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableResId, options));
    }
}
