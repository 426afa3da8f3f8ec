// Stand-in for the Google Mobile Vision log event payload (not served here); only logged.
package com.google.android.gms.internal.vision;

public class VisionLogEvent {
}
