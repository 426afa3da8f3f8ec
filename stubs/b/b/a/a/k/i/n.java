// Stand-in for the Google Mobile Vision BarcodeDetector (not served here): the detector that hands
// each frame to its decoding core.
package b.b.a.a.k.i;

import android.util.SparseArray;

import b.b.a.a.g.f.p4;
import b.b.a.a.k.f;

public class n extends f<m> {
    public final p4 core;

    /** The second argument is unused. */
    public n(p4 core, Object unused) {
        this.core = core;
    }

    @Override
    public SparseArray<m> a(byte[] nv21, int width, int height) {
        return core.a(nv21, width, height);
    }
}
