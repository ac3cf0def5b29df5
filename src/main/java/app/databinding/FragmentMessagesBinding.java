/*
 * Abstract data binding for the fragment_messages layout. It holds final references to a
 * container, a content frame, a message list, a swipe-refresh layout and an empty view. Concrete
 * subclasses supply those views to the protected constructor. The static inflate methods create
 * the matching subclass through the data binding library, using the default component when none is
 * given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnorel.elnorel.R;

public abstract class FragmentMessagesBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final View emptyView;

  protected FragmentMessagesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, FrameLayout contentFrame, RecyclerView messageList,
      SwipeRefreshLayout swipeRefresh, View emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.contentFrame = contentFrame;
    this.messageList = messageList;
    this.swipeRefresh = swipeRefresh;
    this.emptyView = emptyView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller must add the view
    // itself; with true, the inflated layout is also added to root.
    return ViewDataBinding.<FragmentMessagesBinding>inflateInternal(inflater, R.layout.fragment_messages, root, attachToRoot, component);
  }
}
