/*
 * Fills a guest key card from a KeyViewData. The name text gets the key's name, and the subtitle
 * gets its email, or its SMS number when the email is null. The date text says whether the key was
 * sent or is only scheduled. setGuest stores the data, marks bit 0x1 and schedules a rebind, while
 * invalidateAll marks 0x2. executeBindings takes and clears the flags under the lock, then reads
 * the key and writes the three texts.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.dto.Key;
import com.google.android.material.textview.MaterialTextView;

import java.util.GregorianCalendar;

import keyview.KeyViewData;

public class ReservationKeyBinding extends GuestCardViewBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Only the guideline and the more icon are listed. mapBindings finds the three text views in
   * slots 1 to 3 through their binding tags instead of ids.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.guide_v_60, 4);
    sViewsWithIds.put(R.id.more_imageView, 5);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1;

  public ReservationKeyBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ReservationKeyBinding(@NonNull final DataBindingComponent bindingComponent,
      @NonNull final View root, @NonNull final Object[] bindings) {
    super(bindingComponent, root, 0
        , (MaterialTextView) bindings[1]
        , (MaterialTextView) bindings[2]
        , (MaterialTextView) bindings[3]
        , (Guideline) bindings[4]
        , (ImageView) bindings[5]
        );
    // Clears the binding tags on the three bound text views once they have been mapped.
    this.nameText.setTag(null);
    this.subtitleText.setTag(null);
    this.dateText.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 means rebind everything; like the guest bit 0x1, it falls inside the 0x3 mask that
      // executeBindings checks.
      mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Handles only id 21, the id setGuest also passes to notifyPropertyChanged. The cast throws
    // ClassCastException for a value that is not a KeyViewData, and any other id returns false.
    if (21 == variableId) {
      setGuest((KeyViewData) variable);
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing the flags inside the lock means a setGuest arriving during the work
      // below marks a fresh rebind instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once, so every value below comes from the same guest even if setGuest runs meanwhile.
    final KeyViewData guest = this.mGuest;
    java.lang.String guestEmail = null;
    Key properyGuest = null;
    java.lang.String guestReservationKeySmsNumber = null;
    GregorianCalendar guestSentAt = null;
    java.lang.String guestDateTextViewResourcesGetStringGuestSentAtDateSendReservationKeyReservationStatusScheduled = null;
    java.lang.String guestName = null;
    java.lang.String subtitleGuest = null;
    boolean guestEmailNull = false;
    boolean guestSentAtNotNull = false;

    if ((dirtyFlags & 0x3L) != 0) {

        // A null guest or key leaves email, name and sentAt null, which still produces texts: a
        // null name, a null subtitle and the scheduled string.
        if (guest != null) {
          // read guest.key
          properyGuest = guest.getKey();
        }

        if (properyGuest != null) {
          // read guest.key.email
          guestEmail = properyGuest.getEmail();
          // read guest.key.name
          guestName = properyGuest.getName();
          // read guest.key.sentAt
          guestSentAt = properyGuest.getSentAtTime();
        }

        // read guest.key.email == null
        guestEmailNull = (guestEmail) == (null);
        // read guest.key.sentAt != null
        guestSentAtNotNull = (guestSentAt) != (null);
        // Records which email branch was taken in the local copy: 0x20 when the email is null,
        // which means the SMS number must be read, otherwise 0x10.
        if((dirtyFlags & 0x3L) != 0) {
          if(guestEmailNull) {
                dirtyFlags |= 0x20L;
          }
          else {
                dirtyFlags |= 0x10L;
          }
        }
        // Records the sentAt branch the same way in the local copy: 0x8 when it is set, 0x4 when
        // it is null.
        if((dirtyFlags & 0x3L) != 0) {
          if(guestSentAtNotNull) {
                dirtyFlags |= 0x8L;
          }
          else {
                dirtyFlags |= 0x4L;
          }
        }
        // read (guest.key.sentAt != null) ? reservation_key_sent : reservation_status_scheduled
        guestDateTextViewResourcesGetStringGuestSentAtDateSendReservationKeyReservationStatusScheduled = this.dateText.getResources()
            .getString(guestSentAtNotNull ? R.string.reservation_key_sent : R.string.reservation_status_scheduled);
    }
    // the SMS number is only read when there is no email
    if ((dirtyFlags & 0x20L) != 0) {
        // For example, with a null email and smsNumber "12345", the subtitle becomes "12345". When
        // an email is present, this read is skipped and the subtitle is the email.
        if (properyGuest != null) {
          // read guest.key.smsNumber
          guestReservationKeySmsNumber = properyGuest.getSmsNumber();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // read (guest.key.email == null) ? guest.key.smsNumber : guest.key.email
        subtitleGuest = ((guestEmailNull) ? (guestReservationKeySmsNumber) : (guestEmail));
    }
    // Writes all three texts whenever the guest changed or everything was invalidated.
    if ((dirtyFlags & 0x3L) != 0) {

        TextViewBindingAdapter.setText(this.nameText, guestName);
        TextViewBindingAdapter.setText(this.subtitleText, subtitleGuest);
        TextViewBindingAdapter.setText(this.dateText, guestDateTextViewResourcesGetStringGuestSentAtDateSendReservationKeyReservationStatusScheduled);
    }
  }

  @Override
  public void setGuest(@Nullable final KeyViewData guest) {
    // Assigned before the lock is taken; the lock guards only mDirtyFlags.
    this.mGuest = guest;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies listeners of id 21 before requesting the rebind, so observers learn of the change
    // even though the views update later.
    notifyPropertyChanged(21);
    super.requestRebind();
  }
}
