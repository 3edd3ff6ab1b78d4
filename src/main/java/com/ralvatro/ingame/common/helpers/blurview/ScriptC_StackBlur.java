/*
 * Wraps the compiled RenderScript stack-blur script, loaded from a raw resource, and exposes its
 * global variables and three kernels to Java. Each setter hands its value to the script at a fixed
 * slot index and keeps the last value in a Java field, so getters return that copy without reading
 * from the script. Struct values are packed field by field with a FieldPacker in the same order as
 * the element layouts built in the constructor. The forEach methods check the element type of
 * their Allocation before launching a kernel: the two blur kernels take a four-unsigned-byte image
 * allocation, and initializeDv writes into a single-byte allocation.
 */
package com.ralvatro.ingame.common.helpers.blurview;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_StackBlur extends ScriptC {
    private static final String __rs_resource_name = "stackblur";
    // Constructor
    public  ScriptC_StackBlur(RenderScript rs) {
        // Looks up the script's raw resource by name in the application package; getIdentifier
        // yields 0 when no such resource exists.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_StackBlur(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // These elements are built once per instance: the struct ones give setVar the layout for
        // packed structs, and the U8_4 and U8 ones are what the forEach type checks compare
        // against.
        __ScriptField_SizeStruct = ScriptField_SizeStruct.createElement(rs);
        __ScriptField_RadiusStruct = ScriptField_RadiusStruct.createElement(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __I32 = Element.I32(rs);
        __U8_4 = Element.U8_4(rs);
        __U8 = Element.U8(rs);
    }

    private Element __ScriptField_SizeStruct;
    private Element __ScriptField_RadiusStruct;
    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8_4;
    private Element __U8;
    private FieldPacker __rs_fp_ScriptField_SizeStruct;
    private FieldPacker __rs_fp_ScriptField_RadiusStruct;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_I32;
    private final static int mExportVarIdx_sizeStruct = 0;
    private ScriptField_SizeStruct.Item mExportVar_sizeStruct;
    /**
     * Packs width then height as two 32-bit ints, 8 bytes in all; the order must match the
     * element's field order or the script reads the values swapped. The dimension array of one
     * marks a single struct rather than an array.
     */
    public synchronized void set_sizeStruct(ScriptField_SizeStruct.Item v) {
        mExportVar_sizeStruct = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addI32(v.width);
        fp.addI32(v.height);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1;
        setVar(mExportVarIdx_sizeStruct, fp, __ScriptField_SizeStruct, __dimArr);
    }

    public ScriptField_SizeStruct.Item get_sizeStruct() {
        return mExportVar_sizeStruct;
    }

    public FieldID getFieldID_sizeStruct() {
        return createFieldID(mExportVarIdx_sizeStruct, null);
    }

    private final static int mExportVarIdx_radiusStruct = 1;
    private ScriptField_RadiusStruct.Item mExportVar_radiusStruct;
    /**
     * Packs radius, div and divsum as three 32-bit ints, 12 bytes, the same size and order as
     * Item.sizeof and createElement in ScriptField_RadiusStruct.
     */
    public synchronized void set_radiusStruct(ScriptField_RadiusStruct.Item v) {
        mExportVar_radiusStruct = v;
        FieldPacker fp = new FieldPacker(12);
        fp.addI32(v.radius);
        fp.addI32(v.div);
        fp.addI32(v.divsum);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1;
        setVar(mExportVarIdx_radiusStruct, fp, __ScriptField_RadiusStruct, __dimArr);
    }

    public ScriptField_RadiusStruct.Item get_radiusStruct() {
        return mExportVar_radiusStruct;
    }

    public FieldID getFieldID_radiusStruct() {
        return createFieldID(mExportVarIdx_radiusStruct, null);
    }

    private final static int mExportVarIdx_bitmap = 2;
    private Allocation mExportVar_bitmap;
    /**
     * The Java copy is updated only after setVar returns, so if setVar throws, get_bitmap keeps
     * the previous allocation.
     */
    public synchronized void set_bitmap(Allocation v) {
        setVar(mExportVarIdx_bitmap, v);
        mExportVar_bitmap = v;
    }

    public Allocation get_bitmap() {
        return mExportVar_bitmap;
    }

    public FieldID getFieldID_bitmap() {
        return createFieldID(mExportVarIdx_bitmap, null);
    }

    private final static int mExportVarIdx_bitmapTmp = 3;
    private Allocation mExportVar_bitmapTmp;
    public synchronized void set_bitmapTmp(Allocation v) {
        setVar(mExportVarIdx_bitmapTmp, v);
        mExportVar_bitmapTmp = v;
    }

    public Allocation get_bitmapTmp() {
        return mExportVar_bitmapTmp;
    }

    public FieldID getFieldID_bitmapTmp() {
        return createFieldID(mExportVarIdx_bitmapTmp, null);
    }

    private final static int mExportVarIdx_dv = 4;
    private Allocation mExportVar_dv;
    /**
     * Binds the allocation to the script slot instead of copying a value; passing null unbinds it.
     */
    public void bind_dv(Allocation v) {
        mExportVar_dv = v;
        if (v == null) bindAllocation(null, mExportVarIdx_dv);
        else bindAllocation(v, mExportVarIdx_dv);
    }

    public Allocation get_dv() {
        return mExportVar_dv;
    }

    private final static int mExportVarIdx_initializeDv_divsum = 5;
    private int mExportVar_initializeDv_divsum;
    public synchronized void set_initializeDv_divsum(int v) {
        setVar(mExportVarIdx_initializeDv_divsum, v);
        mExportVar_initializeDv_divsum = v;
    }

    public int get_initializeDv_divsum() {
        return mExportVar_initializeDv_divsum;
    }

    public FieldID getFieldID_initializeDv_divsum() {
        return createFieldID(mExportVarIdx_initializeDv_divsum, null);
    }

    /**
     * Kernel slot numbers are fixed by the compiled script and must stay in step with it.
     */
    private final static int mExportForEachIdx_blurVertical = 1;
    public Script.KernelID getKernelID_blurVertical() {
        return createKernelID(mExportForEachIdx_blurVertical, 29, null, null);
    }

    public void forEach_blurVertical(Allocation ain) {
        forEach_blurVertical(ain, null);
    }

    public void forEach_blurVertical(Allocation ain, Script.LaunchOptions sc) {
        // Throws before launching if the allocation's cells are not four unsigned bytes, such as
        // one created from an ARGB_8888 bitmap.
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurVertical, ain, null, null, sc);
    }

    private final static int mExportForEachIdx_blurHorizontal = 2;
    public Script.KernelID getKernelID_blurHorizontal() {
        return createKernelID(mExportForEachIdx_blurHorizontal, 29, null, null);
    }

    public void forEach_blurHorizontal(Allocation ain) {
        forEach_blurHorizontal(ain, null);
    }

    public void forEach_blurHorizontal(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurHorizontal, ain, null, null, sc);
    }

    private final static int mExportForEachIdx_initializeDv = 3;
    public Script.KernelID getKernelID_initializeDv() {
        return createKernelID(mExportForEachIdx_initializeDv, 14, null, null);
    }

    public void forEach_initializeDv(Allocation aout) {
        forEach_initializeDv(aout, null);
    }

    public void forEach_initializeDv(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // This kernel has only an output, so null is passed as the input allocation.
        forEach(mExportForEachIdx_initializeDv, (Allocation) null, aout, null, sc);
    }

}
