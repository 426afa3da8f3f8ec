// Stand-in for the Google Mobile Vision Detector (not served here): detects items in a camera frame
// and hands them to its processor.
package b.b.a.a.k;

import android.util.SparseArray;

public abstract class f<T> {
    /** Guards the processor. */
    public final Object a = new Object();
    /** The processor that receives each frame's detections. */
    public a_2<T> b_4;

    /** Receives the detections of each frame. */
    public interface a_2<T> {
        void a(e<T> detections);
    }

    /** The items found in an NV21 frame. */
    public abstract SparseArray<T> a(byte[] nv21, int width, int height);

    /** Detects in the frame and hands the result to the processor. */
    public void c(byte[] nv21, int width, int height) {
        e<T> detections = new e<>(a(nv21, width, height));
        synchronized (a) {
            if (b_4 != null) {
                b_4.a(detections);
            }
        }
    }
}
