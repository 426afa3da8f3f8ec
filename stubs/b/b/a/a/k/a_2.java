// Stand-in for the Google Mobile Vision CameraSource frame runnable (not served here): takes the
// latest preview frame, hands it to the detector and gives the buffer back to the camera.
package b.b.a.a.k;

import android.hardware.Camera;

public class a_2 implements Runnable {
    public final d source;
    public final f<?> detector;
    /** Guards the pending frame and the active flag. */
    public final Object d = new Object();
    /** True while frames are processed. */
    public boolean e = true;
    public byte[] pending;

    public a_2(d source, f<?> detector) {
        this.source = source;
        this.detector = detector;
    }

    public void b(boolean active) {
        synchronized (d) {
            e = active;
            d.notifyAll();
        }
    }

    /** Called by the camera with a new preview frame. */
    public void a(byte[] data, Camera camera) {
        synchronized (d) {
            if (pending != null && camera != null) {
                camera.addCallbackBuffer(pending);
            }
            pending = data;
            d.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            byte[] frame;
            synchronized (d) {
                while (e && pending == null) {
                    try {
                        d.wait();
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
                if (!e) {
                    return;
                }
                frame = pending;
                pending = null;
            }
            try {
                detector.c(frame, source.width, source.height);
            } finally {
                Camera camera = source.c;
                if (camera != null) {
                    camera.addCallbackBuffer(frame);
                }
            }
        }
    }
}
