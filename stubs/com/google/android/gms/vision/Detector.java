// Stand-in for the Google Mobile Vision Detector (not served here): detects items in a camera frame
// and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    /** Guards the processor. */
    public final Object processorLock = new Object();
    /** The processor that receives each frame's detections. */
    public Processor<T> processor;

    /** Receives the detections of each frame. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    /** What one frame yielded. */
    public static class Detections<T> {
        public final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }
    }

    /** The items found in an NV21 frame. */
    public abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /** Detects in the frame and hands the result to the processor. */
    public void receiveFrame(byte[] nv21, int width, int height) {
        Detections<T> detections = new Detections<>(detect(nv21, width, height));
        synchronized (processorLock) {
            if (processor != null) {
                processor.receiveDetections(detections);
            }
        }
    }
}
