package b.b.a.a.k.j;

import b.b.a.a.g.f.o0;

import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;

/**
 * Holds the logger, event code and payload so the logging call can run later on another thread.
 */
public final class a_2 implements Runnable {
  public final DynamiteClearcutLogger d;
  public final int b;
  public final o0 c;
  
  public a_2(DynamiteClearcutLogger logger, int eventCode, o0 payload) {
    this.d = logger;
    this.b = eventCode;
    this.c = payload;
  }
  
  @Override
  public final void run() {
    DynamiteClearcutLogger.zza(d).zzb(b, c);
  }
}
