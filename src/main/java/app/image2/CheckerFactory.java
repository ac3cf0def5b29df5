/*
 * Builds a SizeCheck; with debugEnabled false it always returns an enabled ConstantSizeCheck.
 */
package app.image2;

public abstract class CheckerFactory {
  private static final boolean debugEnabled = false;

  public static final SizeCheck createChecker(Logger2 logger) {
    return debugEnabled ? (SizeCheck)(new ConstantSizeCheck(false)) : (SizeCheck)(new ConstantSizeCheck(true));
  }
}
