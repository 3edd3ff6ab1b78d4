/*
 * Mirrors the script's three-int radius struct (radius, div, divsum) as Java Items, kept alongside
 * a RenderScript Allocation of such structs. The factory methods build that allocation in 1D, in
 * 2D, or from a caller's Type.Builder whose element must match the struct layout. Setters store
 * into mItemArray, created on first use with one slot per X cell of the allocation's type. With
 * copyNow they also write the bytes into the staging buffer mIOBuffer and upload a single item or
 * field to the allocation, while copyAll packs every item into mIOBuffer and uploads them in one
 * call.
 */
package com.ralvatro.ingame.common.helpers.blurview;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.Type;

import java.lang.ref.WeakReference;

public class ScriptField_RadiusStruct extends Script.FieldBase {
    static public class Item {
        /**
         * Three 4-byte ints, 12 bytes; this must match the element built in createElement.
         */
        public static final int sizeof = 4+4+4;

        int radius;
        int div;
        int divsum;

        Item() {
        }
    }

    private static WeakReference<Element> mElementCache = new WeakReference<Element>(null);
    private Item mItemArray[];
    private FieldPacker mIOBuffer;

    /**
     * Used only by the factories, which attach the allocation themselves; the public constructors
     * instead call init from Script.FieldBase to create it.
     */
    private ScriptField_RadiusStruct(RenderScript rs) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
    }

    public ScriptField_RadiusStruct(RenderScript rs, int count) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        init(rs, count);
    }

    public ScriptField_RadiusStruct(RenderScript rs, int dx, int dy) {
        mItemArray = null;
        mIOBuffer = null;
        mElement = createElement(rs);
        init(rs, dx, dy);
    }

    /**
     * The staging buffer spans the whole X dimension, e.g. 4 items give 48 bytes; index 2 moves
     * the write position to byte 24 and fills bytes 24 to 35.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        mIOBuffer.reset(mElement.getBytesSize() * index);
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * Field order radius, div, divsum must match createElement.
     */
    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addI32(i.radius);
        fp.addI32(i.div);
        fp.addI32(i.divsum);
    }

   public static ScriptField_RadiusStruct create1D(RenderScript rs, int dimX) {
       return create1D(rs, dimX, Allocation.USAGE_SCRIPT);
   }

    public static ScriptField_RadiusStruct create1D(RenderScript rs, int dimX, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, dimX, usages);
        return obj;
    }

    public static ScriptField_RadiusStruct create2D(RenderScript rs, int dimX, int dimY) {
        return create2D(rs, dimX, dimY, Allocation.USAGE_SCRIPT);
    }

    public static ScriptField_RadiusStruct create2D(RenderScript rs, int dimX, int dimY, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        Type.Builder tb = new Type.Builder(rs, obj.mElement);
        tb.setX(dimX);
        tb.setY(dimY);
        Type t = tb.create();
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    public static ScriptField_RadiusStruct createCustom(RenderScript rs, Type.Builder tb, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        Type t = tb.create();
        // Rejects a builder whose element differs in layout, so the item offsets used by the
        // setters stay valid.
        if (!sameLayout(t.getElement(), obj.mElement)) {
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        }
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Layouts match if both are the same object, or they have equal byte size and sub-element
     * count and each sub-element has the same name and data type in order; three I32 fields with
     * other names do not match.
     */
    private static boolean sameLayout(Element a, Element b) {
        if (a == b) return true;
        if (a.getBytesSize() != b.getBytesSize() || a.getSubElementCount() != b.getSubElementCount()) return false;
        for (int ct = 0; ct < a.getSubElementCount(); ct++) {
            if (!a.getSubElementName(ct).equals(b.getSubElementName(ct))
                    || a.getSubElement(ct).getDataType() != b.getSubElement(ct).getDataType()) return false;
        }
        return true;
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "radius");
        eb.add(Element.I32(rs), "div");
        eb.add(Element.I32(rs), "divsum");
        return eb.create();
    }

    public static Type.Builder createTypeBuilder(RenderScript rs) {
        Element e = createElement(rs);
        Type.Builder tb = new Type.Builder(rs, e);
        return tb;
    }

    /**
     * Packs every item into mIOBuffer at its own offset, then uploads the whole buffer starting at
     * cell 0.
     */
    public synchronized void copyAll() {
        for (int ct = 0; ct < mItemArray.length; ct++) copyToArray(mItemArray[ct], ct);
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }

    public synchronized Item get(int index) {
        // Returns null until some setter has created the array; the field getters below return 0
        // in that case, which cannot be told apart from a stored 0.
        if (mItemArray == null) return null;
        return mItemArray[index];
    }

    public synchronized int get_div(int index) {
        if (mItemArray == null) return 0;
        return  mItemArray[index].div;
    }

    public synchronized int get_divsum(int index) {
        if (mItemArray == null) return 0;
        return  mItemArray[index].divsum;
    }

    public synchronized int get_radius(int index) {
        if (mItemArray == null) return 0;
        return  mItemArray[index].radius;
    }

    public synchronized void set(Item i, int index, boolean copyNow) {
        // Created with one slot per X cell of the allocation's type, so index must be below that
        // count.
        if (mItemArray == null) mItemArray = new Item[getType().getX()];
        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            FieldPacker fp = new FieldPacker(mElement.getBytesSize());
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    public synchronized void set_div(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) mItemArray = new Item[getType().getX()];
        // A missing Item is created with its other two fields left at 0.
        if (mItemArray[index] == null) mItemArray[index] = new Item();
        mItemArray[index].div = v;
        if (copyNow) {
            // div lies 4 bytes into its item, e.g. index 3 gives byte 12*3+4 = 40; the upload
            // targets component 1 of cell index.
            mIOBuffer.reset(mElement.getBytesSize() * index + 4);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 1, fp);
        }
    }

    public synchronized void set_divsum(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) mItemArray = new Item[getType().getX()];
        if (mItemArray[index] == null) mItemArray[index] = new Item();
        mItemArray[index].divsum = v;
        if (copyNow) {
            // divsum lies 8 bytes into its item and is component 2 of the cell.
            mIOBuffer.reset(mElement.getBytesSize() * index + 8);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 2, fp);
        }
    }

    public synchronized void set_radius(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(mElement.getBytesSize() * getType().getX());
        }
        if (mItemArray == null) mItemArray = new Item[getType().getX()];
        if (mItemArray[index] == null) mItemArray[index] = new Item();
        mItemArray[index].radius = v;
        if (copyNow) {
            // radius is the first field, at offset 0 of the item and component 0 of the cell.
            mIOBuffer.reset(mElement.getBytesSize() * index);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 0, fp);
        }
    }

}
