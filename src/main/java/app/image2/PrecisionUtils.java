/*
 * Resolves request precision and placeholder drawables, and holds one shared RequestDefaults
 * instance built mostly from null fields.
 */
package app.image2;

import android.graphics.drawable.Drawable;

import app.screen.size.ScreenSizeSource;

import coil.size.Precision;

import kotlin.NoWhenBranchMatchedException;

import request.LoadRequest;
import request.RequestDefaults;

public abstract class PrecisionUtils {
  private static final RequestDefaults defaultOptions = new RequestDefaults(null, null, null, null, null, null, null, false, false, null, null, null, null, null, null, 32767, null);

  /**
   * EXACT gives false and INEXACT gives true. AUTOMATIC is inexact only when the request defined
   * no size source of its own and its resolved size source is a ScreenSizeSource.
   */
  public static final boolean isInexact(LoadRequest request) {
    Precision precision = request.getPrecision();
    boolean result;
    switch (precision) {
      case EXACT:
        result = false;
        break;
      case INEXACT:
        result = true;
        break;
      case AUTOMATIC:
        if (request.getDefined().getSizeSource() == null && request.getSizeSource() instanceof ScreenSizeSource) {
          result = true;
        } else {
          request.getTarget();
          result = false;
        }
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return result;
  }

  public static final RequestDefaults getDefaultOptions() {
    return defaultOptions;
  }

  /**
   * Keeps currentDrawable when present; otherwise a non-null resId is loaded, with 0 meaning no
   * drawable, and a null resId falls back to defaultDrawable. Example: with no current drawable
   * and resId 0, the result is null even when a default is given.
   */
  public static final Drawable resolvePlaceholder(LoadRequest request, Drawable currentDrawable, Integer resId, Drawable defaultDrawable) {
    if (currentDrawable == null) {
      Drawable result;
      if (resId != null) {
        int it = resId;
        result = it == 0 ? null : ResourceDrawables.getDrawableOrThrow(request.getContext(), it);
      } else {
        result = defaultDrawable;
      }

      return result;
    } else {
      return currentDrawable;
    }
  }
}
