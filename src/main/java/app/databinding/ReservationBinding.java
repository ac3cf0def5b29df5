/*
 * Fills a reservation card from a BmxReservation. The title is a plural string built from the
 * virtual-key count, the subtitle is the amenity space name, the status is set through
 * ReservationBindings, and the date and time range go through DateTimeBindings. setReservation
 * stores the object and raises dirty bit 0x1, and invalidateAll sets 0x2. executeBindings takes
 * and clears the flags under the lock, then rewrites all five texts when either bit is set. Slots
 * 1 to 5 are text views that mapBindings finds without viewIds entries, and slot 6 is the
 * guideline.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.adapters.DateTimeBindings;
import app.binding.adapters.ReservationBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxReservation;

import java.util.Calendar;

public class ReservationBinding extends ReservationListCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  @Nullable
  private static final SparseIntArray viewIds;
  static {
    // Only the guideline needs an entry here. The five text views in slots 1 to 5 are located by
    // mapBindings from their own tags.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.wrap_guide, 6);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public ReservationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root at 0, the text views at 1 to 5 and wrap_guide at 6.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIds));
  }
  private ReservationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root,
      @NonNull Object[] bindings) {
    super(bindingComponent, root, 0
      , (TextView) bindings[3]
      , (TextView) bindings[1]
      , (TextView) bindings[5]
      , (TextView) bindings[4]
      , (TextView) bindings[2]
      , (Guideline) bindings[6]
      );
    // Clears the tags that let mapBindings locate these views, once the views are held in fields.
    this.dateText.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.statusText.setTag(null);
    this.subtitleText.setTag(null);
    this.timeText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Uses bit 0x2 so that a full invalidate is told apart from a reservation change (0x1).
        // executeBindings tests the mask 0x3, so either bit alone triggers a redraw.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Accepts only id 21, the same id that setReservation passes to notifyPropertyChanged. Any
    // other id returns false and stores nothing.
    if (21 == variableId) {
      setReservation((BmxReservation) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setReservation(@Nullable BmxReservation Reservation) {
    this.mReservation = Reservation;
    synchronized(this) {
      // Bit 0x1 is OR-ed in rather than assigned, so an invalidate bit that is already pending is
      // kept.
      mDirtyFlags |= 0x1L;
    }
    // Notifies listeners of property 21 before the rebind is scheduled.
    notifyPropertyChanged(21);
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
    int ReservationVirtualKeyCount = 0;
    BmxReservation reservation = this.mReservation;
    String reservationStatusReservationapp_ReservationsViewModelVirtualKeysAddedFormatReservationVirtualKeyCountJavaLangObjectReservationVirtualKeyCount = null;
    Calendar reservationEndTimeOrNow = null;
    Calendar reservationStartTimeOrNow = null;
    String reservationAmenitySpaceName = null;

    // Runs when the reservation changed or everything was invalidated. For example, flags 0x1 give
    // 0x1 & 0x3 = 1, so the texts are rewritten.
    if ((dirtyFlags & 0x3L) != 0) {



          // With a null reservation the count stays 0 and both times stay null. The title then
          // uses the plural form for 0, and setTimeRangeText receives 0 and 0 as the range in
          // milliseconds.
          if (reservation != null) {
            // read reservation.getVirtualKeyCount()
            ReservationVirtualKeyCount = reservation.getVirtualKeyCount();
            // read reservation.getStartTimeOrNow()
            reservationStartTimeOrNow = reservation.getStartTimeOrNow();
            // read reservation.getEndTimeOrNow()
            reservationEndTimeOrNow = reservation.getEndTimeOrNow();
            // read reservation.getAmenitySpaceName()
            reservationAmenitySpaceName = reservation.getAmenitySpaceName();
          }


          // read titleText.getResources()
          android.content.res.Resources titleTextResources = titleText.getResources();
          titleTextResources.getQuantityString(R.plurals.reservation_guests_added, ReservationVirtualKeyCount, ReservationVirtualKeyCount);
          // read titleText.getResources().getQuantityString(R.plurals.reservation_guests_added, ReservationVirtualKeyCount, ReservationVirtualKeyCount)
          reservationStatusReservationapp_ReservationsViewModelVirtualKeysAddedFormatReservationVirtualKeyCountJavaLangObjectReservationVirtualKeyCount = titleTextResources.getQuantityString(R.plurals.reservation_guests_added, ReservationVirtualKeyCount, ReservationVirtualKeyCount);

              // read reservationStartTimeOrNow != null
              // read reservationStartTimeOrNow.getTimeInMillis()


              // read (reservationStartTimeOrNow != null) ? (0) + (reservationStartTimeOrNow.getTimeInMillis()) : 0


              // read reservationEndTimeOrNow != null
              // read reservationEndTimeOrNow.getTimeInMillis()


              // read (reservationEndTimeOrNow != null) ? (0) + (reservationEndTimeOrNow.getTimeInMillis()) : 0
          DateTimeBindings.setTimeRangeText(this.timeText, ((reservationStartTimeOrNow != null) ? (0) + (reservationStartTimeOrNow.getTimeInMillis()) : 0), ((reservationEndTimeOrNow != null) ? (0) + (reservationEndTimeOrNow.getTimeInMillis()) : 0));
    }
    // Same mask as above, so these setters run in exactly the same cases. With a null reservation,
    // the date label and status setters receive null and the subtitle is set to null.
    if ((dirtyFlags & 0x3L) != 0) {

        DateTimeBindings.setLongDateLabel(this.dateText, reservationStartTimeOrNow);
        ReservationBindings.setReservationStatus(this.statusText, reservation);
        // The title shows the formatted plural string. For example, a count of 3 picks the plural
        // form for 3 and substitutes 3 as its format argument.
        TextViewBindingAdapter.setText(this.titleText, reservationStatusReservationapp_ReservationsViewModelVirtualKeysAddedFormatReservationVirtualKeyCountJavaLangObjectReservationVirtualKeyCount);
        TextViewBindingAdapter.setText(this.subtitleText, reservationAmenitySpaceName);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): reservation
      flag 1 (0x2L): null
    flag mapping end*/
}
