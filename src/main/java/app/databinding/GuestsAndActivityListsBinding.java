/*
 * Declares the typed view fields of the guests-and-activity list screen and the static methods
 * that inflate it through the data-binding library. inflateInternal inflates
 * fragment_lists_guests_and_activity, and the library creates the concrete subclass for that
 * layout, whose constructor fills these fields. The three-argument inflate only adds the default
 * binding component before delegating.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;

public abstract class GuestsAndActivityListsBinding extends ViewDataBinding {
  public final Button addGuestsButton;

  public final CardView addGuestsButtonContainer;

  public final TextView guestsActivityEmptyTextBody;

  public final TextView guestsActivityEmptyTextHeader;

  public final SearchView guestsActivityFilterSearch;

  public final RecyclerView guestsActivityRecyclerView;

  public final TextView guestsCountText;

  /**
   * This is the included layout's own binding rather than a raw view. The concrete constructor
   * passes null when the overlay view is absent, so check it before use.
   */
  public final LoadingOverlayBinding loadingOverlay;

  /**
   * Typed only as View, so widget-specific methods need a cast.
   */
  public final View snack;

  /**
   * Subclasses pass views they have already looked up, plus the number of observable fields they
   * track.
   */
  protected GuestsAndActivityListsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button addGuestsButton, CardView addGuestsButtonContainer,
      TextView guestsActivityEmptyTextBody, TextView guestsActivityEmptyTextHeader,
      SearchView guestsActivityFilterSearch, RecyclerView guestsActivityRecyclerView,
      TextView guestsCountText, LoadingOverlayBinding loadingOverlay, View snack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addGuestsButton = addGuestsButton;
    this.addGuestsButtonContainer = addGuestsButtonContainer;
    this.guestsActivityEmptyTextBody = guestsActivityEmptyTextBody;
    this.guestsActivityEmptyTextHeader = guestsActivityEmptyTextHeader;
    this.guestsActivityFilterSearch = guestsActivityFilterSearch;
    this.guestsActivityRecyclerView = guestsActivityRecyclerView;
    this.guestsCountText = guestsCountText;
    this.loadingOverlay = loadingOverlay;
    this.snack = snack;
  }

  public static GuestsAndActivityListsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout params and, when attachToRoot is true, also receives the inflated tree.
   */
  public static GuestsAndActivityListsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<GuestsAndActivityListsBinding>inflateInternal(inflater, R.layout.fragment_lists_guests_and_activity, root, attachToRoot, component);
  }
}
