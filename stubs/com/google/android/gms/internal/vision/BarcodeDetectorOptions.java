// Stand-in for the Google Mobile Vision barcode detector options (not served here).
package com.google.android.gms.internal.vision;

public class BarcodeDetectorOptions {
    /** The barcode formats to look for; 0 means all. */
    public int barcodeFormats;
}
