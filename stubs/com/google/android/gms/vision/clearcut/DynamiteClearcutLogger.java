// Stand-in for the Google Mobile Vision usage logger (not served here): it only writes each event
// to the log.
package com.google.android.gms.vision.clearcut;

import android.util.Log;

import b.b.a.a.g.f.o0;

public class DynamiteClearcutLogger {
    /** The logger that writes the events of the given one. */
    public static DynamiteClearcutLogger zza(DynamiteClearcutLogger logger) {
        return logger;
    }

    public void zzb(int eventCode, o0 payload) {
        Log.i("Vision", "event " + eventCode + ": " + payload);
    }
}
