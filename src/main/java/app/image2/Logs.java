package app.image2;

public abstract class Logs {
  public static final void logError(Logger2 logger, String label, Throwable throwable) {
    // Logs at priority 6 only when the logger's level is 6 or lower.
    if (logger.getLevel() <= 6) {
      logger.log(label, 6, (String)null, throwable);
    }

  }
}
