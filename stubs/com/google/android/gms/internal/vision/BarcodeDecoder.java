// Stand-in for the Google Mobile Vision barcode decoder (not served here): the decoding is
// handed to ZXing, so a frame holding a barcode yields its value.
package com.google.android.gms.internal.vision;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDecoder {
    public final Context context;
    public final BarcodeDetectorOptions options;

    public BarcodeDecoder(Context context, BarcodeDetectorOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The barcodes in an NV21 frame, keyed from 0. */
    public SparseArray<Barcode> decode(byte[] nv21, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            found.put(0, new Barcode(result.getBarcodeFormat().name(), result.getText()));
        } catch (ReaderException e) {
            // no barcode in this frame
        }
        return found;
    }
}
