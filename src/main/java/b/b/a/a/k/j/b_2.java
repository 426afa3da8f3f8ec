package b.b.a.a.k.j;

import javax.annotation.concurrent.GuardedBy;

public final class b_2 {
  public final Object b = new Object();
  /**
   * Starts at Long.MIN_VALUE, below any other long.
   */
  @GuardedBy("lock") public long c = Long.MIN_VALUE;
  /**
   * Math.round(30000.0) gives 30000.
   */
  public final long a = Math.round(30000.0);
}
