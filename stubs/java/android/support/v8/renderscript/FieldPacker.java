package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 * Packs values little-endian into a byte buffer.
 */
public class FieldPacker {

    private final ByteBuffer data;

    public FieldPacker(int length) {
        data = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        data.putInt(v);
    }

    public void reset(int i) {
        data.position(i);
    }
}
