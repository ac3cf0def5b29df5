/*
 * Declares a title-and-list binding: a TextView and a RecyclerView, plus title and items variables
 * that subclass setters store in mTitle and mItems. mItems is a raw List, so element types are not
 * checked at compile time.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class TitledListBinding extends ViewDataBinding {
  public final TextView titleView;

  public final RecyclerView itemsList;

  protected String mTitle;

  protected List mItems;

  protected TitledListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, RecyclerView itemsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.itemsList = itemsList;
  }

  public abstract void setTitle(String title);

  public abstract void setItems(List items);
}
