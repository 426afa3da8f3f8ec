/*
 * Ties the camera to the scan surface. When the surface appears, the trade's camera source starts
 * on the scan view's holder. When the surface goes away, frame processing is stopped and the
 * camera is released by hand.
 */
package app.menu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.solsavio.ncd.Trade;

import java.io.IOException;

public class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final Trade trade;

    public CameraSurfaceCallback(final Trade trade) {
        this.trade = trade;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        try {
            // The preview starts only when the camera permission is granted; otherwise nothing happens and
            // nothing is reported.
            if (ContextCompat.checkSelfPermission(this.trade.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // The holder comes from trade.scanView, not from the surfaceHolder argument, and
                // an IOException is only printed.
                this.trade.cameraSource.start(this.trade.scanView.getHolder());
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int n, final int n2, final int n3) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        // stops frame processing and releases the camera
        final CameraSource cameraSource = this.trade.cameraSource;
        // Locks are always taken as cameraLock first, then frameProcessor.lock.
        synchronized (cameraSource.cameraLock) {
            final CameraSource.FrameProcessingRunnable frameProcessor = cameraSource.frameProcessor;
            synchronized (frameProcessor.lock) {
                frameProcessor.active = false;
                // Clearing active and calling notifyAll wakes a processing thread waiting on the
                // lock, so the join below can return.
                frameProcessor.lock.notifyAll();
            }
            final Thread thread = cameraSource.processingThread;
            if (thread != null) {
                try {
                    thread.join();
                }
                catch (InterruptedException ex) {
                    // An interrupt is only logged, and the thread reference is still cleared after
                    // it.
                    Log.d("CameraSource", "Frame processing thread interrupted on release.");
                }
                cameraSource.processingThread = null;
            }
            final Camera camera = cameraSource.camera;
            if (camera != null) {
                // The preview is stopped before the callback and display are detached and the
                // camera is released; nulling the field afterwards lets the null check skip this
                // block next time.
                camera.stopPreview();
                cameraSource.camera.setPreviewCallbackWithBuffer(null);
                try {
                    cameraSource.camera.setPreviewDisplay(null);
                }
                catch (Exception ex) {
                    Log.e("CameraSource", "Failed to clear camera preview: " + ex);
                }
                cameraSource.camera.release();
                cameraSource.camera = null;
            }
            // The frame-buffer map is emptied while cameraLock is still held.
            cameraSource.bytesToByteBuffer.clear();
        }
    }
}
