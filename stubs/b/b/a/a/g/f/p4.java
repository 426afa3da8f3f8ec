// Stand-in for the Google Mobile Vision barcode decoding core (not served here): the decoding is
// handed to ZXing, so a frame holding a barcode yields its value.
package b.b.a.a.g.f;

import android.content.Context;
import android.util.SparseArray;

import b.b.a.a.k.i.m;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class p4 {
    public final Context context;
    public final q3 options;

    public p4(Context context, q3 options) {
        this.context = context;
        this.options = options;
    }

    /** The barcodes in an NV21 frame, keyed from 0. */
    public SparseArray<m> a(byte[] nv21, int width, int height) {
        SparseArray<m> found = new SparseArray<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            found.put(0, new m(result.getBarcodeFormat().name(), result.getText()));
        } catch (ReaderException e) {
            // no barcode in this frame
        }
        return found;
    }
}
