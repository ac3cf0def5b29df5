/*
 * Binds the reservation detail screen to a ReservationDetailViewModel. setViewModel and
 * invalidateAll set dirty bits and request a rebind. executeBindings then turns the model's dates,
 * name, current reservation and guest count into text, visibility and notification state on the
 * toolbar and four SubPageNavigationCardView entries. The model's key-page LiveData is
 * re-registered on every pass, so a change to its value recomputes only the guests card's badge
 * and subtitle. Icons and card titles are fixed and are written only on a full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.binding.adapters.DateTimeBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.component.legacy.components.cardview.SubPageNavigationCardView;
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel;
import com.elnorel.elnorel.model.domain.BmxReservation;
import com.elnorel.elnorel.model.dto.ResultListWithPagination;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Date;
import java.util.List;

public class ReservationDetailBinding extends ReservationDetailBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.reservation_toolbar_text_layout, 10);
        viewIdIndices.put(R.id.reservation_status_text, 11);
        viewIdIndices.put(R.id.reservation_toolbar, 12);
        viewIdIndices.put(R.id.container_date_time, 13);
        viewIdIndices.put(R.id.label_start, 14);
        viewIdIndices.put(R.id.view, 15);
        viewIdIndices.put(R.id.guideline_horizontal_center, 16);
        viewIdIndices.put(R.id.label_end, 17);
        viewIdIndices.put(R.id.contentGroup, 18);
        viewIdIndices.put(R.id.requested_status_placeholder_layout, 19);
        viewIdIndices.put(R.id.message_textView, 20);
    }

    private final CoordinatorLayout coordinatorLayout;
    // 0x1: key page changed, 0x2: view model set, 0x4: full rebind
    private long dirtyFlags = -1L;
    public ReservationDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 21 slots: slot 0 is the root coordinator, slots 10 to 20 come from viewIdIndices, and
        // slots 1 to 9 are located by mapBindings from binding tags.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 21, includedLayouts,
                        viewIdIndices));
    }

    private ReservationDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves observable slot 0 for the key-page LiveData.
        super(bindingComponent, root, 1
                , (ConstraintLayout) bindings[13]
                , (LinearLayout) bindings[18]
                , (Guideline) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[14]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[20]
                , (LinearLayout) bindings[19]
                , (CollapsingToolbarLayout) bindings[1]
                , (TextView) bindings[11]
                , (Toolbar) bindings[12]
                , (LinearLayout) bindings[10]
                , (SubPageNavigationCardView) bindings[6]
                , (SubPageNavigationCardView) bindings[8]
                , (SubPageNavigationCardView) bindings[7]
                , (SubPageNavigationCardView) bindings[9]
                , (View) bindings[15]
                );
        // These are the nine tag-mapped views plus the root; each tag is cleared once its view is
        // held in a field.
        this.endTimeText.setTag(null);
        this.endDateText.setTag(null);
        this.startTimeText.setTag(null);
        this.startDateText.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.subNavGuests.setTag(null);
        this.subNavKeySettings.setTag(null);
        this.subNavPayment.setTag(null);
        this.subNavPolicies.setTag(null);
        setRootTag(root);
        // Sets 0x4 so the first executeBindings writes every view, including the fixed icons and
        // titles.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 38 is the id of the viewModel variable, the same id announced by notifyPropertyChanged
        // in setViewModel.
        if (38 == variableId) {
            setViewModel((ReservationDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(ReservationDetailViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x2 makes executeBindings recompute every value taken from the model's getters.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the key-page LiveData registered in executeBindings.
                return onLiveDataChanged((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(LiveData LiveData, int fieldId) {
        switch (fieldId) {
            // A key-page value change only sets 0x1, which refreshes the guests badge and subtitle
            // without touching the dates or the payment card.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; bits set while binding runs stay for the next
            // pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ReservationDetailViewModel viewModel = this.viewModel;
        List guests = null;
        String reservationName = null;
        boolean hasGuests = false;
        String paymentSubtitle;
        int guestsVisibility = 0;
        int policiesVisibility;
        String guestsSubtitle;
        long startDateMillis;
        long endDateMillis;
        boolean hasBalanceDue;

        // Any of the three bits enters this block, but the model-derived values in the next test
        // are recomputed only for 0x2 or 0x4.
        if ((dirtyFlags & 0x7L) != 0) {
            long viewModelDirty = dirtyFlags & 0x6L;
            // Starts as GONE; on a model or full rebind it becomes VISIBLE only for a positive
            // guest count.
            int visibility = View.GONE;
            if (viewModelDirty != 0) {
                Date endDate;
                BmxReservation reservation;
                Date startDate;
                if (viewModel != null) {
                    endDate = viewModel.getFormattedEndDate();
                    reservationName = viewModel.getReservationName();
                    reservation = viewModel.getCurrentReservation();
                    startDate = viewModel.getFormattedStartDate();
                } else {
                    endDate = null;
                    reservationName = null;
                    reservation = null;
                    startDate = null;
                }
                // A missing date is passed on as 0 ms rather than null.
                endDateMillis = endDate != null ? endDate.getTime() : 0L;
                List policies;
                long unpaidFeeAmountCents;
                if (reservation != null) {
                    policies = reservation.getPolicies();
                    unpaidFeeAmountCents = reservation.getUnpaidFeeAmountCents();
                } else {
                    unpaidFeeAmountCents = 0L;
                    policies = null;
                }
                startDateMillis = startDate != null ? startDate.getTime() : 0L;
                // A balance is due only for a strictly positive unpaid amount. For example, 1500
                // cents selects the balance-due subtitle and sets the payment card's notification
                // flag, while 0 cents, or a null reservation, selects paid in full.
                hasBalanceDue = unpaidFeeAmountCents > 0L;
                if (viewModelDirty != 0) {
                    dirtyFlags |= hasBalanceDue ? 0x100L : 0x80L;
                }
                int policyCount = policies != null ? policies.size() : 0;
                paymentSubtitle = hasBalanceDue
                        ? subNavPayment.getResources().getString(R.string.reservation_balance_due)
                        : subNavPayment.getResources().getString(R.string.payment_invoice_paid_in_full);
                boolean hasPolicies = policyCount > 0;
                if ((dirtyFlags & 0x6L) != 0) {
                    dirtyFlags |= hasPolicies ? 0x10L : 0x8L;
                }
                // The policies card is shown only when the reservation has at least one policy; a
                // null reservation or a null list counts as zero.
                policiesVisibility = hasPolicies ? View.VISIBLE : View.GONE;
            } else {
                // These placeholders are never written to views, because the block that applies
                // them also requires 0x2 or 0x4.
                paymentSubtitle = null;
                reservationName = null;
                policiesVisibility = 0;
                hasBalanceDue = false;
                startDateMillis = 0L;
                endDateMillis = 0L;
            }

            int guestCount;
            LiveData keyPage;
            // Guest count and key page are read on every pass, including one caused only by 0x1,
            // because the guests subtitle needs both.
            if (viewModel != null) {
                guestCount = viewModel.getGuestCount();
                keyPage = viewModel.getKeyPage();
            } else {
                keyPage = null;
                guestCount = 0;
            }
            // Re-registering on each pass follows a replaced LiveData, and a null key page, as
            // with no model, drops the observer.
            updateLiveDataRegistration(0, keyPage);

            long guestCountDirty = dirtyFlags & 0x6L;
            if (guestCountDirty != 0) {
                boolean hasGuestCapacity = guestCount > 0;
                if (guestCountDirty != 0) {
                    dirtyFlags |= hasGuestCapacity ? 0x40L : 0x20L;
                }
                if (hasGuestCapacity) {
                    visibility = View.VISIBLE;
                }
            } else {
                // Reached only on a key-page-only pass, where guestsVisibility is not applied to
                // any view.
                visibility = View.VISIBLE;
            }

            ResultListWithPagination keyPageValue;
            if (keyPage != null) {
                keyPageValue = (ResultListWithPagination) keyPage.getValue();
            } else {
                keyPageValue = null;
            }
            if (keyPageValue != null) {
                guests = keyPageValue.getResults();
            }
            // Example: a key page of 3 results and a guest count of 5 give hasGuests true and a
            // subtitle picked by the plural rule for 5, formatted with 3 and 5. An absent page
            // counts as 0 results.
            int guestTotal = guests != null ? guests.size() : 0;
            hasGuests = guestTotal != 0;
            guestsSubtitle = subNavGuests.getResources()
                    .getQuantityString(R.plurals.reservation_guests_max_capacity, guestCount,
                            Integer.valueOf(guestTotal), Integer.valueOf(guestCount));
            guestsVisibility = visibility;
        } else {
            guestsSubtitle = null;
            paymentSubtitle = null;
            hasBalanceDue = false;
            policiesVisibility = 0;
            startDateMillis = 0L;
            endDateMillis = 0L;
        }

        // Written only when the model changed or on a full rebind; the guest visibility drives
        // both the guests card and the key settings card.
        if ((dirtyFlags & 0x6L) != 0) {
            // Each date feeds two text views with different DateTimeBindings flag sets, and a
            // missing date arrives here as 0.
            DateTimeBindings.setFormattedDateTime(this.endTimeText, endDateMillis, true, true, false, false, false);
            DateTimeBindings.setFormattedDateTime(this.endDateText, endDateMillis, false, false, false, true, false);
            DateTimeBindings.setFormattedDateTime(this.startTimeText, startDateMillis, true, true, false, false, false);
            DateTimeBindings.setFormattedDateTime(this.startDateText, startDateMillis, false, false, false, true, false);
            this.collapsingToolbar.setTitle(reservationName);
            this.subNavGuests.setVisibility(guestsVisibility);
            this.subNavKeySettings.setVisibility(guestsVisibility);
            this.subNavPayment.setHasNotification(hasBalanceDue);
            this.subNavPayment.setNavCardSubtitle(paymentSubtitle);
            this.subNavPolicies.setVisibility(policiesVisibility);
        }
        // Any change, including a key-page-only one, refreshes the guests badge and subtitle.
        if ((dirtyFlags & 0x7L) != 0) {
            this.subNavGuests.setHasNotification(hasGuests);
            this.subNavGuests.setNavCardSubtitle(guestsSubtitle);
        }
        // Icons and titles are fixed resources, so they are set only on a full rebind.
        if ((dirtyFlags & 0x4L) != 0) {
            this.subNavGuests.setIconResourceId(AppCompatResources.getDrawable(this.subNavGuests.getContext(),R.drawable.ic_users_double));
            this.subNavGuests.setNavCardTitle(this.subNavGuests.getResources().getString(R.string.guests_and_activity_title));
            this.subNavKeySettings.setIconResourceId(AppCompatResources.getDrawable(this.subNavKeySettings.getContext(),R.drawable.ic_key));
            this.subNavKeySettings.setNavCardTitle(this.subNavKeySettings.getResources().getString(R.string.pass_settings));
            this.subNavPayment.setIconResourceId(AppCompatResources.getDrawable(this.subNavPayment.getContext(),R.drawable.ic_currency_dollar));
            this.subNavPayment.setNavCardTitle(this.subNavPayment.getResources().getString(R.string.payment));
            this.subNavPolicies.setIconResourceId(AppCompatResources.getDrawable(this.subNavPolicies.getContext(),R.drawable.ic_document_text));
            this.subNavPolicies.setNavCardTitle(this.subNavPolicies.getResources().getString(R.string.reservation_policies));
        }
    }
}
