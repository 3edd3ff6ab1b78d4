package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 * An element is a name and a size in bytes.
 */
public class Element {

    private final String name;
    private final int bytesSize;

    Element(String name, int bytesSize) {
        this.name = name;
        this.bytesSize = bytesSize;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION", 4);
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32", 4);
    }

    public static Element U8(RenderScript rs) {
        return new Element("U8", 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4", 4);
    }

    public int getBytesSize() {
        return bytesSize;
    }

    public boolean isCompatible(Element e) {
        return name.equals(e.name) && bytesSize == e.bytesSize;
    }

    /**
     * Builds a struct element from named sub-elements.
     */
    public static class Builder {

        private final StringBuilder name = new StringBuilder();
        private int bytesSize;

        public Builder(RenderScript rs) {
        }

        public Builder add(Element element, String name) {
            this.name.append(element.name).append(' ').append(name).append(';');
            bytesSize += element.bytesSize;
            return this;
        }

        public Element create() {
            return new Element("{" + name + "}", bytesSize);
        }
    }
}
