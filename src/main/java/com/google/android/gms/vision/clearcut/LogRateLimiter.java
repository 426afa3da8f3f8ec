/*
 * Holds a lock, a lastLogTime guarded by it that starts at Long.MIN_VALUE, and an interval of
 * 30000.
 */
package com.google.android.gms.vision.clearcut;

import javax.annotation.concurrent.GuardedBy;

public final class LogRateLimiter {
  public final Object lock = new Object();
  @GuardedBy("lock") public long lastLogTime = Long.MIN_VALUE;
  public final long intervalMillis = Math.round(30000.0);
}
