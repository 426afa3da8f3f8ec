// Stand-in for the Google Mobile Vision BarcodeDetector (not served here): the detector that hands
// each frame to its decoder.
package com.google.android.gms.vision.barcode;

import android.util.SparseArray;

import com.google.android.gms.internal.vision.BarcodeDecoder;
import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {
    public final BarcodeDecoder decoder;

    /** The second argument is unused. */
    public BarcodeDetector(BarcodeDecoder decoder, Object unused) {
        this.decoder = decoder;
    }

    @Override
    public SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        return decoder.decode(nv21, width, height);
    }
}
