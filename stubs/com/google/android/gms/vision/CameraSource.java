// Stand-in for the Google Mobile Vision CameraSource (not served here): opens an
// android.hardware.Camera, shows its preview on a surface and feeds each preview frame to the
// frame processing runnable on its own thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;

public class CameraSource {
    public Context context;
    /** Guards the camera. */
    public final Object cameraLock = new Object();
    public Camera camera;
    /** The camera facing: 0 back, 1 front. */
    public int facing;
    /** Requested frames per second. */
    public float requestedFps = 30.0F;
    /** Requested preview width and height. */
    public int requestedPreviewWidth = 1024;
    public int requestedPreviewHeight = 768;
    /** Autofocus wanted. */
    public boolean autoFocusEnabled;
    /** The focus mode. */
    public String focusMode;
    /** The frame processing thread. */
    public Thread processingThread;
    /** The frame runnable. */
    public FrameProcessingRunnable frameProcessor;
    /** The preview buffers handed to the camera. */
    public final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<>();
    /** The preview size in use. */
    public int width, height;

    public CameraSource(Context context) {
        this.context = context;
    }

    /** Starts the camera preview on the surface and the frame processing. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            Camera camera = openCamera();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(requestedPreviewWidth, requestedPreviewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (focusMode != null && parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size != null ? size.width : requestedPreviewWidth;
            height = size != null ? size.height : requestedPreviewHeight;
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    frameProcessor.setNextFrame(data, cam);
                }
            });
            for (int buffer = 0; buffer < 4; buffer++) {
                byte[] bytes = new byte[width * height * 3 / 2];
                bytesToByteBuffer.put(bytes, ByteBuffer.wrap(bytes));
                camera.addCallbackBuffer(bytes);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            this.camera = camera;
            processingThread = new Thread(frameProcessor);
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    public Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("Could not find requested camera.");
        }
        return camera;
    }

    /**
     * Takes the latest preview frame, hands it to the detector and gives the buffer back to the
     * camera.
     */
    public static class FrameProcessingRunnable implements Runnable {
        public final CameraSource source;
        public final Detector<?> detector;
        /** Guards the pending frame and the active flag. */
        public final Object lock = new Object();
        /** True while frames are processed. */
        public boolean active = true;
        public byte[] pendingFrameData;

        public FrameProcessingRunnable(CameraSource source, Detector<?> detector) {
            this.source = source;
            this.detector = detector;
        }

        public void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        /** Called by the camera with a new preview frame. */
        public void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (pendingFrameData != null && camera != null) {
                    camera.addCallbackBuffer(pendingFrameData);
                }
                pendingFrameData = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] frame;
                synchronized (lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    frame = pendingFrameData;
                    pendingFrameData = null;
                }
                try {
                    detector.receiveFrame(frame, source.width, source.height);
                } finally {
                    Camera camera = source.camera;
                    if (camera != null) {
                        camera.addCallbackBuffer(frame);
                    }
                }
            }
        }
    }
}
