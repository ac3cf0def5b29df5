/*
 * Decides whether size handling applies, both in general and for a given size.
 */
package app.image2;

import app.screen.size.Size2;

public interface SizeCheck {
  boolean isEnabled();

  boolean shouldApply(Size2 size);
}
