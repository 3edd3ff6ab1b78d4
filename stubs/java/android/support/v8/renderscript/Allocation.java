package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 * An allocation made from a bitmap keeps its pixels, and copyTo writes them back.
 */
public class Allocation extends BaseObj {

    public static final int USAGE_SCRIPT = 0x0001;

    private final Type type;
    private int[] pixels;

    private Allocation(Type type) {
        this.type = type;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        allocation.pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(allocation.pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(new Type(e, count, 0));
    }

    public static Allocation createSized(RenderScript rs, Element e, int count, int usage) {
        return createSized(rs, e, count);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void setFromFieldPacker(int xoff, FieldPacker fp) {
    }

    public void setFromFieldPacker(int xoff, int component_number, FieldPacker fp) {
    }

    public void destroy() {
    }
}
