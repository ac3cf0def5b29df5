/*
 * Binds the reservation payment page: a scroll view whose inner ConstraintLayout includes three
 * child layouts, each with its own binding, plus a toolbar found by id. The page holds one
 * variable, a list of items, which it forwards to one child. On a full refresh it also gives
 * another child a title read from string resources. A five-bit dirty mask drives these updates.
 * invalidateAll, hasPendingBindings and setLifecycleOwner are passed on to all three children, and
 * executeBindings ends by running each child's pending bindings, so the whole page updates in one
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.elnorel.elnorel.R;

import java.util.List;

public class PaymentDetailsBindingImpl extends FragmentReservationPaymentPageBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Six binding slots. The three layouts are included under slot 1, the ConstraintLayout, and
    // their bindings land in slots 2, 3 and 4 in the order listed.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(1, 
            new String[] {"text_info_card", "payment_invoice_card", "payment_history_list"},
            new int[] {2, 3, 4},
            new int[] {R.layout.text_info_card, R.layout.payment_invoice_card, R.layout.payment_history_list});
    sViewsWithIds = new SparseIntArray();
    // The toolbar carries no binding expression, so it is found by id and stored in slot 5.
    sViewsWithIds.put(R.id.reservation_payment_page_toolbar, 5);
  }
  
  // views
  @NonNull
  private final ScrollView mboundView0;
  @NonNull
  private final ConstraintLayout mboundView1;

  // dirty flag
  private  long mDirtyFlags = -1;

  public PaymentDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private PaymentDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count of 3 matches the three ids, 0 to 2, that onFieldChange dispatches on.
    super(bindingComponent, root, 3
        , (app.databinding.PaymentHistoryListBinding) bindings[4]
        , (app.databinding.AmenitySpaceBinding) bindings[3]
        , (app.databinding.InfoCardBinding) bindings[2]
        , (com.google.android.material.appbar.MaterialToolbar) bindings[5]
        );
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (ConstraintLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Registering each included binding as contained ties it to this one, so its rebind requests
    // are handled through this binding.
    setContainedBinding(this.reservationPaymentDetails);
    setContainedBinding(this.reservationPaymentFooter);
    setContainedBinding(this.reservationPaymentSummary);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x10 is the full-refresh bit; on its own it triggers both the items push and the title
        // lookup on the next pass.
        mDirtyFlags = 0x10L;
    }
    // The children are invalidated too, so a full refresh of the page also redraws each included
    // layout.
    reservationPaymentSummary.invalidateAll();
    reservationPaymentFooter.invalidateAll();
    reservationPaymentDetails.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // The page counts as pending if any included binding still has work, even when this binding's
    // own mask is zero.
    if (reservationPaymentSummary.hasPendingBindings()) {
        return true;
    }
    if (reservationPaymentFooter.hasPendingBindings()) {
        return true;
    }
    if (reservationPaymentDetails.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 24 is the library id of the items variable; any other id returns false.
    if (24 == variableId) {
      setItems((List) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItems(@Nullable List Items) {
    this.mItems = Items;
    synchronized(this) {
      // Bit 0x8 marks only the items as changed, so the next pass sends the list again but leaves
      // the title alone.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    reservationPaymentSummary.setLifecycleOwner(lifecycleOwner);
    reservationPaymentFooter.setLifecycleOwner(lifecycleOwner);
    reservationPaymentDetails.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int variableId, Object variable, int fieldId) {
    // Field ids map to the included bindings: 0 is the InfoCardBinding, 1 the
    // PaymentHistoryListBinding and 2 the AmenitySpaceBinding. Any other id is ignored and returns
    // false.
    switch(variableId) {
      case 0 :
        return onChangeTextInfoCard((app.databinding.InfoCardBinding) variable, fieldId);
      case 1 :
        return onChangeHistoryList((app.databinding.PaymentHistoryListBinding) variable, fieldId);
      case 2 :
        return onChangeInvoiceCard((app.databinding.AmenitySpaceBinding) variable, fieldId);
    }
    return false;
  }
  private boolean onChangeTextInfoCard(app.databinding.InfoCardBinding TextInfoCard, int fieldId) {
    // Only field id 0 marks the child as changed; returning true tells the library to schedule a
    // rebind. The two handlers below follow the same rule with their own bits.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeHistoryList(app.databinding.PaymentHistoryListBinding HistoryList, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeInvoiceCard(app.databinding.AmenitySpaceBinding InvoiceCard, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.util.List items = mItems;
    java.lang.String reservationPaymentSummaryTitle = null;
    android.content.res.Resources titleAndroidResourcesR2 = null;
    // 0x18 combines the items bit and the full-refresh bit. For example, after setItems the mask
    // is 0x8: 0x8 & 0x18 is non-zero, so the list is sent again, while 0x8 & 0x10 is zero, so the
    // title is skipped.
    if ((dirtyFlags & 0x18L) != 0) {
        this.reservationPaymentSummary.setItems(items);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        // Resources come from the root view, so the title string is read from that view's current
        // resources.
        titleAndroidResourcesR2 = this.getRoot().getResources();
        reservationPaymentSummaryTitle = titleAndroidResourcesR2.getString(R.string.reservation_payment_contact_1);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        this.reservationPaymentFooter.setTitle(reservationPaymentSummaryTitle);
    }
    // The children run after this page has pushed its own values into them, so they render the new
    // items and title in the same pass.
    executeBindingsOn(reservationPaymentSummary);
    executeBindingsOn(reservationPaymentFooter);
    executeBindingsOn(reservationPaymentDetails);
  }
  /* flag mapping
      flag 0 (0x1L): textInfoCard
      flag 1 (0x2L): historyList
      flag 2 (0x4L): invoiceCard
      flag 3 (0x8L): items
      flag 4 (0x10L): null
    flag mapping end*/
}
