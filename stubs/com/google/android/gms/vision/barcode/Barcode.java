package com.google.android.gms.vision.barcode;

/** Stand-in for Google Play services vision's Barcode (not served): a detected code's text. */
public class Barcode {
    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    /**
     * Only rawValue; the library's has more.
     */
    public String rawValue;
}
