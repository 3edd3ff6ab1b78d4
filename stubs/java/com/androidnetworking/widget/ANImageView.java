package com.androidnetworking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;

import java.io.InputStream;
import java.net.URL;

/**
 * Replacement for Fast Android Networking's image view, not the real library: loads the url on a
 * background thread and shows the bitmap. A failed load leaves the image as it was.
 */
public class ANImageView extends ImageView {

    public ANImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        new Thread(() -> {
            try (InputStream in = new URL(AndroidNetworking.route(url)).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> setImageBitmap(bitmap));
            } catch (Exception ignored) {
            }
        }).start();
    }
}
