/*
 * Plain value elements: a name, a byte size, a data type and, for Builder structs, the named
 * sub-elements with their sizes summed.
 */
package android.support.v8.renderscript;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RenderScript support library, not the real library: no renderer and no
 * script bitcode exist; kernels do nothing, so pixels pass through unchanged.
 * An element is a name, a data type, a size in bytes and, for a struct, its named sub-elements.
 */
public class Element {

    public enum DataType { NONE, SIGNED_32, UNSIGNED_8, RS_ALLOCATION }

    private final String name;
    private final int bytesSize;
    private final DataType dataType;
    private final List<Element> subElements = new ArrayList<>();
    private final List<String> subElementNames = new ArrayList<>();

    Element(String name, int bytesSize) {
        this(name, bytesSize, DataType.NONE);
    }

    Element(String name, int bytesSize, DataType dataType) {
        this.name = name;
        this.bytesSize = bytesSize;
        this.dataType = dataType;
    }

    /**
     * Each factory ignores rs and builds a new element on every call, whereas the support library
     * returns one cached element per RenderScript context.
     */
    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION", 4, DataType.RS_ALLOCATION);
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32", 4, DataType.SIGNED_32);
    }

    public static Element U8(RenderScript rs) {
        return new Element("U8", 1, DataType.UNSIGNED_8);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4", 4, DataType.UNSIGNED_8);
    }

    public int getBytesSize() {
        return bytesSize;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getSubElementCount() {
        return subElements.size();
    }

    public Element getSubElement(int index) {
        return subElements.get(index);
    }

    public String getSubElementName(int index) {
        return subElementNames.get(index);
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
        private final List<Element> elements = new ArrayList<>();
        private final List<String> names = new ArrayList<>();

        public Builder(RenderScript rs) {
        }

        public Builder add(Element element, String name) {
            this.name.append(element.name).append(' ').append(name).append(';');
            bytesSize += element.bytesSize;
            elements.add(element);
            names.add(name);
            return this;
        }

        public Element create() {
            Element struct = new Element("{" + name + "}", bytesSize);
            struct.subElements.addAll(elements);
            struct.subElementNames.addAll(names);
            return struct;
        }
    }
}
