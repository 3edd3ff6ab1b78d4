package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 */
public class RenderScript {

    private final Context applicationContext;

    private RenderScript(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context.getApplicationContext());
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public void destroy() {
    }
}
