// Stand-in for the Google Mobile Vision CameraSource (not served here): opens an
// android.hardware.Camera, shows its preview on a surface and feeds each preview frame to the
// frame runnable on its own thread.
package b.b.a.a.k;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

public class d {
    public Context a;
    /** Guards the camera. */
    public final Object b = new Object();
    public Camera c;
    /** The camera facing: 0 back, 1 front. */
    public int d;
    /** Requested frames per second. */
    public float g = 30.0F;
    /** Requested preview width and height. */
    public int h = 1024;
    public int i = 768;
    /** Autofocus wanted. */
    public boolean j;
    /** The focus mode. */
    public String k;
    /** The frame processing thread. */
    public Thread l;
    /** The frame runnable. */
    public a_2 m;
    /** The preview buffers handed to the camera. */
    public final Map<byte[], ByteBuffer> n = new IdentityHashMap<>();
    /** The preview size in use. */
    public int width, height;

    public d(Context context) {
        this.a = context;
    }

    /** Starts the camera preview on the surface and the frame processing. */
    public d a(SurfaceHolder holder) throws IOException {
        synchronized (b) {
            if (c != null) {
                return this;
            }
            Camera camera = openCamera();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(h, i);
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (k != null && parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(k)) {
                parameters.setFocusMode(k);
            }
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size != null ? size.width : h;
            height = size != null ? size.height : i;
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    m.a(data, cam);
                }
            });
            for (int buffer = 0; buffer < 4; buffer++) {
                byte[] bytes = new byte[width * height * 3 / 2];
                n.put(bytes, ByteBuffer.wrap(bytes));
                camera.addCallbackBuffer(bytes);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            c = camera;
            l = new Thread(m);
            m.b(true);
            l.start();
        }
        return this;
    }

    public Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == d) {
                return Camera.open(id);
            }
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("Could not find requested camera.");
        }
        return camera;
    }
}
