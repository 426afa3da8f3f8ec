/*
 * Runnable that carries one event code and payload, fixed at construction, and on run passes them
 * to the log method of the object that clearcutLogger returns for the stored logger.
 */
package com.google.android.gms.vision.clearcut;

import com.google.android.gms.internal.vision.VisionLogEvent;

public final class LogEventTask implements Runnable {
  public final DynamiteClearcutLogger logger;
  public final int eventCode;
  public final VisionLogEvent payload;
  
  public LogEventTask(DynamiteClearcutLogger logger, int eventCode, VisionLogEvent payload) {
    this.logger = logger;
    this.eventCode = eventCode;
    this.payload = payload;
  }
  
  @Override
  public final void run() {
    DynamiteClearcutLogger.clearcutLogger(logger).log(eventCode, payload);
  }
}
