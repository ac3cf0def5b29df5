/*
 * Declares the typed view fields for the fragment_vk layout and the static entry points that
 * inflate it. Both inflate overloads go through ViewDataBinding.inflateInternal, which returns the
 * binding registered for that layout, so callers get a concrete subclass typed as this class.
 * Subclasses pass the list, refresh container, empty-state panel, its two texts and the progress
 * overlay through the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;

public abstract class VkFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final FrameLayout emptyViewProgress;

  @NonNull
  public final ProgressBar emptyViewProgressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvNoKeysTitle;

  @NonNull
  public final TextView tvNoKeysTitleDescription;

  /**
   * The fields are final and set only here, so each binding keeps the same view instances for its
   * whole lifetime.
   */
  protected VkFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout emptyView, FrameLayout emptyViewProgress, ProgressBar emptyViewProgressBar,
      RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView tvNoKeysTitle,
      TextView tvNoKeysTitleDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.emptyViewProgress = emptyViewProgress;
    this.emptyViewProgressBar = emptyViewProgressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvNoKeysTitle = tvNoKeysTitle;
    this.tvNoKeysTitleDescription = tvNoKeysTitleDescription;
  }

  @NonNull
  public static VkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, so the result matches a call to the
    // four-argument form with DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root nothing is attached, whatever attachToRoot says, and the inflated view gets
    // no layout params from a parent.
    return ViewDataBinding.<VkFragmentBinding>inflateInternal(inflater, R.layout.fragment_vk, root, attachToRoot, component);
  }
}
