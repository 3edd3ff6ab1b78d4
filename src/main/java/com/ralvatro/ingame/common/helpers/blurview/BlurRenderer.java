package com.ralvatro.ingame.common.helpers.blurview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Live blur behind a host view. Before each frame the window content under the host is drawn
 * into a downsampled offscreen bitmap; when that pass reaches the host, the host asks for the
 * bitmap to be blurred, and on the real pass the blurred bitmap is drawn as the host's backdrop.
 */
public class BlurRenderer implements ViewTreeObserver.OnPreDrawListener {

    /**
     * The offscreen bitmap is this many times smaller than the host.
     */
    private static final int DOWNSAMPLE = 4;

    private final View host;
    private final int[] hostLocation = new int[2];
    private final int[] rootLocation = new int[2];
    /**
     * In host pixels; 1 as BlurRelativeLayout's default.
     */
    private int blurRadius = 1;

    private RenderScript renderScript;
    private ScriptC_StackBlur script;
    private Bitmap bitmap;
    private Canvas offscreenCanvas;

    BlurRenderer(View host) {
        this.host = host;
    }

    /**
     * Blurs the bitmap in place with the stack blur script.
     *
     * @param radius Blur radius in bitmap pixels, at least 1.
     */
    public static void blur(RenderScript rs, ScriptC_StackBlur script, Bitmap bitmap, int radius) {
        Allocation pixels = Allocation.createFromBitmap(rs, bitmap);
        Allocation pixelsTmp = Allocation.createTyped(rs, pixels.getType());

        ScriptField_SizeStruct.Item size = new ScriptField_SizeStruct.Item();
        size.width = bitmap.getWidth();
        size.height = bitmap.getHeight();
        ScriptField_RadiusStruct.Item radiusItem = new ScriptField_RadiusStruct.Item();
        radiusItem.radius = radius;
        radiusItem.div = 2 * radius + 1;
        radiusItem.divsum = (radius + 1) * (radius + 1);
        // Lookup table of sum / divsum for every reachable channel sum.
        Allocation dv = Allocation.createSized(rs, Element.U8(rs), 256 * radiusItem.divsum);

        script.set_bitmap(pixels);
        script.set_bitmapTmp(pixelsTmp);
        script.set_sizeStruct(size);
        script.set_radiusStruct(radiusItem);
        script.bind_dv(dv);
        script.set_initializeDv_divsum(radiusItem.divsum);
        script.forEach_initializeDv(dv);
        // Rows go from bitmap into bitmapTmp, then columns back into bitmap.
        script.forEach_blurHorizontal(pixels);
        script.forEach_blurVertical(pixels);
        pixels.copyTo(bitmap);

        pixels.destroy();
        pixelsTmp.destroy();
        dv.destroy();
    }

    void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    boolean isOffscreenCanvas(Canvas canvas) {
        return canvas == offscreenCanvas;
    }

    void applyBlur() {
        blur(renderScript, script, bitmap, Math.max(1, blurRadius / DOWNSAMPLE));
    }

    void drawToCanvas(Canvas canvas) {
        if (bitmap == null) return;
        canvas.save();
        canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    void onAttachedToWindow() {
        renderScript = RenderScript.create(host.getContext());
        script = new ScriptC_StackBlur(renderScript);
        host.getViewTreeObserver().addOnPreDrawListener(this);
    }

    void onDetachedFromWindow() {
        host.getViewTreeObserver().removeOnPreDrawListener(this);
        renderScript.destroy();
        bitmap = null;
        offscreenCanvas = null;
    }

    @Override
    public boolean onPreDraw() {
        int width = host.getWidth() / DOWNSAMPLE;
        int height = host.getHeight() / DOWNSAMPLE;
        if (width == 0 || height == 0) return true;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(bitmap);
        }

        // Draw the whole window shifted so that the host's top left corner lands at 0,0.
        View root = host.getRootView();
        host.getLocationInWindow(hostLocation);
        root.getLocationInWindow(rootLocation);
        offscreenCanvas.save();
        offscreenCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        offscreenCanvas.translate(rootLocation[0] - hostLocation[0], rootLocation[1] - hostLocation[1]);
        root.draw(offscreenCanvas);
        offscreenCanvas.restore();
        return true;
    }
}
