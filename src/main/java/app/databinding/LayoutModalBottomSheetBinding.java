/*
 * Abstract data binding for the layout_modal_bottom_sheet layout, exposing a container, a
 * scrolling content area and a toolbar. Concrete subclasses pass these views into the protected
 * constructor. The static inflate methods create the matching subclass through the data binding
 * library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.appbar.MaterialToolbar;

public abstract class LayoutModalBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final NestedScrollView contentScrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  protected LayoutModalBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, NestedScrollView contentScrollView, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.contentScrollView = contentScrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static LayoutModalBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Without an explicit component, the app-wide default from DataBindingUtil is used, which may
    // be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutModalBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the concrete class the library maps to this layout id, typed as this abstract class.
    return ViewDataBinding.<LayoutModalBottomSheetBinding>inflateInternal(inflater, R.layout.layout_modal_bottom_sheet, root, attachToRoot, component);
  }
}
