package app.image2;

import android.util.Log;

public abstract class Logs {
  public static final void logError(Logger2 logger, String label, Throwable throwable) {
    // Logs at priority ERROR only when the logger's level is ERROR or lower.
    if (logger.getLevel() <= Log.ERROR) {
      logger.log(label, Log.ERROR, null, throwable);
    }

  }
}
