/*
 * Binds a title, subtitle, selected flag and icon onto a navigation button card. Each setter
 * stores its value, ORs in one dirty bit and requests a rebind. executeBindings takes and clears
 * the bits under the lock, then updates only the views whose input changed; 0x10 from
 * invalidateAll forces all of them. A null title or icon hides its view, and the divider shows
 * only when selected is true.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;

public class SubNavButtonBinding extends SubPageNavButtonBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Only the guideline needs an id entry here; slots 0 to 4 are the views whose tags the
    // constructor clears.
    sViewsWithIds.put(R.id.sub_nav_button_text_guide, 5);
  }

  public SubNavButtonBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots, 0 through 5, matching the indices cast in the constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private SubNavButtonBinding(DataBindingComponent bindingComponent, View root_,
      Object[] bindings) {
    super(bindingComponent, root_, 0
        , (com.google.android.material.card.MaterialCardView) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.view.View) bindings[3]
        );
    this.cardView.setTag(null);
    this.iconImageView.setTag(null);
    this.titleTextView.setTag(null);
    this.subtitleTextView.setTag(null);
    this.dividerView.setTag(null);
    setRootTag(root_);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites pending bits with 0x10, which every mask in executeBindings includes, so all
        // four outputs refresh.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // Ids 22, 16, 23 and 17 route to title, selected, subtitle and icon; unknown ids return false
    // and change nothing. A value of the wrong type throws ClassCastException, while null passes
    // every cast.
    if (22 == variableId) {
      setTitle((java.lang.String) variable);
    }
    else if (16 == variableId) {
      setSelected((java.lang.Boolean) variable);
    }
    else if (23 == variableId) {
      setSubtitle((java.lang.String) variable);
    }
    else if (17 == variableId) {
      setIcon((Drawable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitle(@Nullable java.lang.String Title) {
    // The title is stored in the field named subtitle. executeBindings reads that field back as
    // Title, so the value ends up on titleTextView.
    this.subtitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }
  @Override
  public void setSelected(@Nullable java.lang.Boolean Selected) {
    this.selected = Selected;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }
  @Override
  public void setSubtitle(@Nullable java.lang.String Subtitle) {
    // Likewise, the subtitle is stored in the field named title and is read back as Subtitle for
    // subtitleTextView.
    this.title = Subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(23);
    super.requestRebind();
  }
  @Override
  public void setIcon(@Nullable Drawable Icon) {
    this.icon = Icon;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(17);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String Title = subtitle;
    java.lang.Boolean Selected = selected;
    java.lang.String Subtitle = title;
    Drawable Icon = icon;
    int iconImageViewVisibilityIconAndroidViewViewGONEViewVISIBLE = 0;
    boolean titleNotNull = false;
    int titleNotNullViewVISIBLEViewGONE = 0;
    int selectedViewVISIBILITYViewGONEDividerVISIBILITYViewGONE = 0;
    boolean selectedSelectedBoolean = false;
    boolean iconNotNull = false;

    // Example: after setIcon(null) alone the flags are 0x8, so 0x1f and 0x18 match. The icon is
    // set to null and its view goes GONE, while the title, subtitle and divider blocks are
    // skipped.
    if ((dirtyFlags & 0x1fL) != 0) {


        if ((dirtyFlags & 0x11L) != 0) {
            // read title != null
            titleNotNull = (Title) != (null);
            if ((dirtyFlags & 0x11L) != 0) {
                if(titleNotNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


            // read title != null ? View.VISIBLE : View.GONE
            titleNotNullViewVISIBLEViewGONE = ((titleNotNull) ? (View.VISIBLE) : (View.GONE));
        }

        if ((dirtyFlags & 0x12L) != 0) {
            // read safeUnbox(selected)
            selectedSelectedBoolean = androidx.databinding.ViewDataBinding.safeUnbox(Selected);
            if ((dirtyFlags & 0x12L) != 0) {
                if(selectedSelectedBoolean) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


            // read safeUnbox(selected) ? View.VISIBLE : View.GONE
            selectedViewVISIBILITYViewGONEDividerVISIBILITYViewGONE = ((selectedSelectedBoolean) ? (View.VISIBLE) : (View.GONE));
        }

        if ((dirtyFlags & 0x18L) != 0) {
            // read icon != null
            iconNotNull = (Icon) != (null);
            if ((dirtyFlags & 0x18L) != 0) {
                if(iconNotNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


            // read icon != null ? View.VISIBLE : View.GONE
            iconImageViewVisibilityIconAndroidViewViewGONEViewVISIBLE = ((iconNotNull) ? (View.VISIBLE) : (View.GONE));
        }
    }
    if ((dirtyFlags & 0x18L) != 0) {

        ImageViewBindingAdapter.setImageDrawable(this.iconImageView, Icon);
        this.iconImageView.setVisibility(iconImageViewVisibilityIconAndroidViewViewGONEViewVISIBLE);
    }
    if ((dirtyFlags & 0x11L) != 0) {

        TextViewBindingAdapter.setText(this.titleTextView, Title);
        // A null title clears the text and sets the view GONE; any non-null title, even a blank
        // one, shows it.
        this.titleTextView.setVisibility(titleNotNullViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x14L) != 0) {

        // The subtitle only sets text; its visibility is never changed here.
        TextViewBindingAdapter.setText(this.subtitleTextView, Subtitle);
    }
    if ((dirtyFlags & 0x12L) != 0) {

        this.dividerView.setVisibility(selectedViewVISIBILITYViewGONEDividerVISIBILITYViewGONE);
    }
  }
  // dirty flag: 0x1 title, 0x2 selected, 0x4 subtitle, 0x8 icon, 0x10 full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
