package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 */
public class Script extends BaseObj {

    public void setVar(int index, int v) {
    }

    public void setVar(int index, BaseObj o) {
    }

    public void setVar(int index, FieldPacker v, Element e, int[] dims) {
    }

    public void bindAllocation(Allocation va, int slot) {
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID();
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID();
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }

    public static final class FieldID {
    }

    public static final class KernelID {
    }

    public static final class LaunchOptions {
    }

    /**
     * Base of the generated struct mirrors: an element and the allocation holding the items.
     */
    public static class FieldBase {

        protected Element mElement;
        protected Allocation mAllocation;

        protected FieldBase() {
        }

        protected void init(RenderScript rs, int dimx) {
            mAllocation = Allocation.createSized(rs, mElement, dimx, Allocation.USAGE_SCRIPT);
        }

        protected void init(RenderScript rs, int dimx, int dimy) {
            mAllocation = Allocation.createTyped(rs, new Type(mElement, dimx, dimy), Allocation.USAGE_SCRIPT);
        }

        public Type getType() {
            return mAllocation.getType();
        }
    }
}
