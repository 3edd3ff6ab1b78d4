package android.support.v8.renderscript;

import android.content.res.Resources;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 * The script resource is not loaded.
 */
public class ScriptC extends Script {

    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }
}
