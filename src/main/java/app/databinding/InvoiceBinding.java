/*
 * Binds seven nullable inputs, a rate type, an enabled flag and five Long values, onto an invoice
 * card of price, duration, fee, deposit and total rows. Each row sits in a Group whose visibility
 * follows whether its value is null. Each setter stores its value, sets its own dirty bit and
 * requests a rebind. executeBindings takes and clears the bits under the lock, then rewrites only
 * the rows whose masks include a changed bit or the full-refresh bit 0x80. Null Longs unbox to 0
 * and null Booleans to false, so text is still written while a row's group is hidden.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxAmenitySpace;

public class InvoiceBinding extends AmenitySpaceBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 11 to 18 are located by id. Slots 0 to 10 need no id entry here, and the array
        // size of 19 covers them all.
        sViewsWithIds.put(R.id.invoice_guide, 11);
        sViewsWithIds.put(R.id.invoice_balance_due, 12);
        sViewsWithIds.put(R.id.invoice_balance_separator, 13);
        sViewsWithIds.put(R.id.invoice_rate, 14);
        sViewsWithIds.put(R.id.invoice_duration, 15);
        sViewsWithIds.put(R.id.invoice_rate_duration_separator, 16);
        sViewsWithIds.put(R.id.invoice_total, 17);
        sViewsWithIds.put(R.id.invoice_you_paid, 18);
    }

    // views
    @NonNull
    private final com.google.android.material.card.MaterialCardView cardView;
    private long mDirtyFlags;

    public InvoiceBinding(@NonNull final androidx.databinding.DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private InvoiceBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes the views in its own order, so the slot numbers are not sequential. Any
        // edit must keep each slot with its matching cast.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Group) bindings[1]
            , (androidx.constraintlayout.widget.Group) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[3]
            , (androidx.constraintlayout.widget.Group) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[9]
            );
        // Every bit is set first. invalidateAll, called at the end, then narrows the word to 0x80,
        // which every mask in executeBindings contains.
        this.mDirtyFlags = 0xffffffffffffffffL;
        this.detailsGroup.setTag(null);
        this.priceGroup.setTag(null);
        this.priceValue.setTag(null);
        this.durationValue.setTag(null);
        this.feeValue.setTag(null);
        this.depositValue.setTag(null);
        this.totalValue.setTag(null);
        // The card is the root view in slot 0 and is kept only to clear its tag.
        this.cardView = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.cardView.setTag(null);
        this.extraGroup.setTag(null);
        this.rateGroup.setTag(null);
        this.footerGroup.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setMinimumDuration(@Nullable java.lang.Long MinimumDuration) {
        this.mAmount = MinimumDuration;
        synchronized(this) {
            // Bit 0x20 is tested only through mask 0xa0, so it refreshes the detailsGroup
            // visibility and the priceValue text and nothing else.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setMaximumDuration(@Nullable java.lang.Long MaximumDuration) {
        this.mMaximumDuration = MaximumDuration;
        synchronized(this) {
            // Bit 0x40 feeds only mask 0xc0: the priceGroup visibility and the durationValue text.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setRateType(@Nullable BmxAmenitySpace.RateType RateType) {
        this.mRateType = RateType;
        synchronized(this) {
            // Bit 0x1 appears only in mask 0x95, so a new rate type redraws feeValue alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setDeposit(@Nullable java.lang.Long Deposit) {
        this.mFee = Deposit;
        synchronized(this) {
            // Bit 0x2 drives mask 0x82: the depositValue text and the rateGroup visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    public void setEnabled(@Nullable java.lang.Boolean Enabled) {
        this.mEnabled = Enabled;
        synchronized(this) {
            // Bit 0x4 appears only in mask 0x95, so it redraws feeValue alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setAmount(@Nullable java.lang.Long Total) {
        this.mDeposit = Total;
        synchronized(this) {
            // Bit 0x8 drives mask 0x88: the negative totalValue text and the footerGroup
            // visibility.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setFee(@Nullable java.lang.Long Fee) {
        this.mMinimumDuration = Fee;
        synchronized(this) {
            // Bit 0x10 is in masks 0x95 and 0x90, so it redraws feeValue and the extraGroup
            // visibility.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all bits with 0x80. Every mask below includes 0x80, so one call
                // rewrites every row.
                mDirtyFlags = 0x80L;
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

    /**
     * Each id routes to the setter whose notifyPropertyChanged call uses that same id. Unknown ids
     * return false and change nothing, and a value of the wrong type throws on its cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (27 == variableId) {
            setRateType((BmxAmenitySpace.RateType) variable);
        }
        else if (37 == variableId) {
            setDeposit((java.lang.Long) variable);
        }
        else if (15 == variableId) {
            setEnabled((java.lang.Boolean) variable);
        }
        else if (39 == variableId) {
            setAmount((java.lang.Long) variable);
        }
        else if (26 == variableId) {
            setFee((java.lang.Long) variable);
        }
        else if (4 == variableId) {
            setMinimumDuration((java.lang.Long) variable);
        }
        else if (12 == variableId) {
            setMaximumDuration((java.lang.Long) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The fields are read only after the bits are cleared. A setter that races this pass
            // therefore sets a new bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BmxAmenitySpace.RateType rateType = mRateType;
        java.lang.Long fee = mFee;
        java.lang.Boolean enabled = mEnabled;
        java.lang.Long deposit = mDeposit;
        java.lang.Long minimumDuration = mMinimumDuration;
        java.lang.Long amount = mAmount;
        java.lang.Long maximumDuration = mMaximumDuration;
        int amountGroupViewVISIBLEViewGONE = 0;
        int maximumDurationGroupViewVISIBLEViewGONE = 0;
        boolean enabledSafeUnboxEnabled = false;
        long minimumDurationSafeUnboxMinimumDuration = 0;
        int extraGroupViewVISIBLEViewGONE = 0;
        long feeSafeUnboxFee = 0;
        int feeGroupViewVISIBLEViewGONE = 0;
        long depositSafeUnboxDeposit = 0;
        int footerGroupViewVISIBLEViewGONE = 0;
        long amountSafeUnboxAmount = 0;
        long maximumDurationSafeUnboxMaximumDuration = 0;

        // Mask 0x95 covers full refresh or bits 0x10, 0x4 and 0x1, and recomputes the inputs of
        // feeValue. The nested 0x90 test restricts the extraGroup visibility to bit 0x10 or full
        // refresh, so changing only the rate type or enabled flag leaves that group alone.
        if ((dirtyFlags & 0x95L) != 0) {


            // read safeUnbox(enabled)
            enabledSafeUnboxEnabled = ViewDataBinding.safeUnbox(enabled);
            // read safeUnbox(minimumDuration)
            minimumDurationSafeUnboxMinimumDuration = ViewDataBinding.safeUnbox(minimumDuration);
            if((dirtyFlags & 0x90L) != 0) {
                    // read minimumDuration != null
                    dirtyFlags |= minimumDuration != null ? 0x20000L : 0x10000L;

                        // read minimumDuration != null ? 0 : 8
                        extraGroupViewVISIBLEViewGONE = (minimumDuration != null) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // Example: if the Long is null, the row's group gets GONE (8) and setCurrencyText receives
        // safeUnbox(null), which is 0. If it is 1200, the group gets VISIBLE (0) and the text
        // receives 1200.
        if((dirtyFlags & 0x82L) != 0) {
                // read fee != null
                dirtyFlags |= fee != null ? 0x2000L : 0x1000L;

                    // read fee != null ? 0 : 8
                    feeGroupViewVISIBLEViewGONE = (fee != null) ? android.view.View.VISIBLE : android.view.View.GONE;
            // read safeUnbox(fee)
            feeSafeUnboxFee = ViewDataBinding.safeUnbox(fee);
        }
        if((dirtyFlags & 0x88L) != 0) {


                    // read deposit != null
                    dirtyFlags |= deposit != null ? 0x800L : 0x400L;

                        // read deposit != null ? 0 : 8
                        footerGroupViewVISIBLEViewGONE = (deposit != null) ? android.view.View.VISIBLE : android.view.View.GONE;
                // read safeUnbox(deposit)
                depositSafeUnboxDeposit = ViewDataBinding.safeUnbox(deposit);
        }
        if((dirtyFlags & 0xa0L) != 0) {


                    // read amount != null
                    dirtyFlags |= amount != null ? 0x200L : 0x100L;

                        // read amount != null ? 0 : 8
                        amountGroupViewVISIBLEViewGONE = (amount != null) ? android.view.View.VISIBLE : android.view.View.GONE;
                // read safeUnbox(amount)
                amountSafeUnboxAmount = ViewDataBinding.safeUnbox(amount);
        }
        if((dirtyFlags & 0xc0L) != 0) {


                // read safeUnbox(maximumDuration)
                maximumDurationSafeUnboxMaximumDuration = ViewDataBinding.safeUnbox(maximumDuration);
                    // read maximumDuration != null
                    dirtyFlags |= maximumDuration != null ? 0x8000L : 0x4000L;

                        // read maximumDuration != null ? 0 : 8
                        maximumDurationGroupViewVISIBLEViewGONE = (maximumDuration != null) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Writes use the same masks as the computations above, so a view is touched only when the
        // values it shows were recomputed in this pass.
        if ((dirtyFlags & 0xa0L) != 0) {

            this.detailsGroup.setVisibility(amountGroupViewVISIBLEViewGONE);
            app.binding.adapters.CurrencyBindings.setCurrencyText(this.priceValue, amountSafeUnboxAmount);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            this.priceGroup.setVisibility(maximumDurationGroupViewVISIBLEViewGONE);
            app.binding.adapters.DateTimeBindings.setDurationText(this.durationValue, maximumDurationSafeUnboxMaximumDuration);
        }
        if ((dirtyFlags & 0x95L) != 0) {

            // feeValue combines three inputs: the unboxed Long, the rate type passed as is
            // (possibly null), and the enabled flag unboxed with false as default.
            app.binding.adapters.CurrencyBindings.setCurrencyTextWithRate(this.feeValue, minimumDurationSafeUnboxMinimumDuration, rateType, enabledSafeUnboxEnabled);
        }
        if ((dirtyFlags & 0x82L) != 0) {

            app.binding.adapters.CurrencyBindings.setCurrencyText(this.depositValue, feeSafeUnboxFee);
            this.rateGroup.setVisibility(feeGroupViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x88L) != 0) {

            // totalValue uses the negative currency form; the unboxed value itself is passed
            // unchanged.
            app.binding.adapters.CurrencyBindings.setNegativeCurrencyText(this.totalValue, depositSafeUnboxDeposit);
            this.footerGroup.setVisibility(footerGroupViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x90L) != 0) {

            this.extraGroup.setVisibility(extraGroupViewVISIBLEViewGONE);
        }
    }

    /* flag mapping
        flag 0 (0x1L): setRateType
        flag 1 (0x2L): setDeposit
        flag 2 (0x4L): setEnabled
        flag 3 (0x8L): setTotal
        flag 4 (0x10L): setFee
        flag 5 (0x20L): setMinimumDuration
        flag 6 (0x40L): setMaximumDuration
        flag 7 (0x80L): null
    flag mapping end*/
}
