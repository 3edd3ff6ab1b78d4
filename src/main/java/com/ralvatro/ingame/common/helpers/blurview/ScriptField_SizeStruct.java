package com.ralvatro.ingame.common.helpers.blurview;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * Java mirror of a struct of two ints: width, height (the bitmap size the blur kernels work on).
 */
public class ScriptField_SizeStruct extends Script.FieldBase {
    static public class Item {
        int width;
        int height;
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "width");
        eb.add(Element.I32(rs), "height");
        return eb.create();
    }

}
