// Stand-in for the Google Mobile Vision Detector.Detections (not served here): what one frame
// yielded.
package b.b.a.a.k;

import android.util.SparseArray;

public class e<T> {
    public final SparseArray<T> a;

    public e(SparseArray<T> detected) {
        this.a = detected;
    }
}
