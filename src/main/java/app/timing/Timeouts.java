package app.timing;

import timing.Duration2;
import timing.Durations;

import kotlin.time.DurationUnit;

public final class Timeouts {
  public static final Timeouts INSTANCE = new Timeouts();
  private static final long timeoutMillis;

  private Timeouts() {
  }

  public final long getTimeoutMillis() {
    return timeoutMillis;
  }

  static {
    Duration2.Companion companion = Duration2.Companion;
    DurationUnit unit = DurationUnit.MILLISECONDS;
    // A fixed 400 millisecond timeout, set once when the class loads.
    timeoutMillis = Durations.toDuration(400, unit);
  }
}
