/*
 * Declares typed fields for the widget_list_fragment layout: a toolbar, a divider, a RecyclerView,
 * an emptyList TextView and a LinearLayout held as progressBar. ListFragmentBinding fills these
 * fields from the inflated view tree. This class adds only the static inflate methods, which load
 * the layout through the data binding library with either a supplied binding component or the
 * default one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public abstract class WidgetListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  protected WidgetListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView emptyList, LinearLayout progressBar, RecyclerView recyclerView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.emptyList = emptyList;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static WidgetListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WidgetListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. The returned object is whichever concrete binding the library maps to this
    // layout, for example ListFragmentBinding.
    return ViewDataBinding.<WidgetListFragmentBinding>inflateInternal(inflater, R.layout.widget_list_fragment, root, attachToRoot, component);
  }
}
