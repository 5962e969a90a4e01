/*
 * Builds fixed lists of zxing formats once, at class load: QR only, seven 1D formats, and both
 * together.
 */
package com.obrara.ovjet.Barcode;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The sets of barcode formats DecodeThread can ask the decoder to look for.
 */
public final class Contents {

    public static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>();
    public static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>();
    public static final Vector<BarcodeFormat> ALL_FORMATS = new Vector<BarcodeFormat>();

    static {
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
        ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
        ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);
        // Filled from the two lists above, so it must come after them; the 1D formats come ahead
        // of QR.
        ALL_FORMATS.addAll(ONE_D_FORMATS);
        ALL_FORMATS.addAll(QR_CODE_FORMATS);
    }

    /**
     * Not meant to be instantiated; the lists are read through the class.
     */
    private Contents() {
    }
}
