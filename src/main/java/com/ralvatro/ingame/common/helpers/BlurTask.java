package com.ralvatro.ingame.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v8.renderscript.RenderScript;
import android.view.View;

import com.ralvatro.ingame.common.helpers.blurview.BlurRenderer;
import com.ralvatro.ingame.common.helpers.blurview.ScriptC_StackBlur;

/**
 * Takes a downsampled snapshot of a view, blurs it in the background and hands it to BlurBuilder
 * as the current blur background, replacing the previous one.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private static final int DOWNSAMPLE = 8;
    private static final int BLUR_RADIUS = 4;

    private final Context context;

    private BlurTask(Context context) {
        this.context = context;
    }

    /**
     * After delayMs, snapshots the view unless the activity is finishing or the view has no size.
     */
    public static void createBlurSnapshotOnDelay(final Activity activity, final View view, int delayMs) {
        view.postDelayed(() -> {
            int width = view.getWidth() / DOWNSAMPLE;
            int height = view.getHeight() / DOWNSAMPLE;
            if (activity.isFinishing() || width == 0 || height == 0) return;

            // Drawing the view must happen on the main thread; only the blur runs in the background.
            Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            view.draw(canvas);
            new BlurTask(activity.getApplicationContext()).execute(snapshot);
        }, delayMs);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        RenderScript rs = RenderScript.create(context);
        BlurRenderer.blur(rs, new ScriptC_StackBlur(rs), bitmaps[0], BLUR_RADIUS);
        rs.destroy();
        return bitmaps[0];
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        BlurBuilder.blurBackground = bitmap;
    }
}
