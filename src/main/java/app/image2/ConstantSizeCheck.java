/*
 * A SizeCheck whose answer is fixed at construction: isEnabled and shouldApply both return the
 * same flag, whatever size is passed.
 */
package app.image2;

import app.screen.size.Size2;

final class ConstantSizeCheck implements SizeCheck {
  private final boolean enabled;

  public ConstantSizeCheck(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public boolean shouldApply(Size2 size) {
    return this.enabled;
  }
}
