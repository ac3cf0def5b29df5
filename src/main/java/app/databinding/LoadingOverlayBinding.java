/*
 * Wraps a single FrameLayout as a view binding whose root and only field, overlay, are the same
 * view. bind throws on null and casts the given view, so a view that is not a FrameLayout throws
 * ClassCastException.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class LoadingOverlayBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout overlay;

  private LoadingOverlayBinding(FrameLayout rootView, FrameLayout overlay) {
    this.rootView = rootView;
    this.overlay = overlay;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static LoadingOverlayBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout overlay = (FrameLayout)rootView;

    return new LoadingOverlayBinding((FrameLayout) rootView, overlay);
  }
}
