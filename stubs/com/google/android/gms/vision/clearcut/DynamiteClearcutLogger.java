// Stand-in for the Google Mobile Vision usage logger (not served here): it only writes each event
// to the log.
package com.google.android.gms.vision.clearcut;

import android.util.Log;

import com.google.android.gms.internal.vision.VisionLogEvent;

public class DynamiteClearcutLogger {
    /** The logger that writes the events of the given one. */
    public static DynamiteClearcutLogger clearcutLogger(DynamiteClearcutLogger logger) {
        return logger;
    }

    public void log(int eventCode, VisionLogEvent payload) {
        Log.i("Vision", "event " + eventCode + ": " + payload);
    }
}
