/*
 * Logging sink exposing a level, which Logs.logError compares against before calling log.
 */
package app.image2;

public interface Logger2 {
  int getLevel();

  void log(String tag, int priority, String message, Throwable throwable);
}
