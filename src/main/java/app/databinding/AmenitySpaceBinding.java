/*
 * Declares the views and bindable values of an amenity space pricing layout, and leaves their
 * setters to a concrete subclass. The constructor only stores the view references it is given. The
 * protected m-fields hold the enabled state, fee, amount, rate type, deposit and minimum and
 * maximum durations, all boxed so that null can stand for an unset value. The amount is the only
 * one with a getter here.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.model.domain.BmxAmenitySpace;

public abstract class AmenitySpaceBinding extends ViewDataBinding {

    public final Group detailsGroup;
    public final Group extraGroup;
    public final Group footerGroup;
    public final View divider;
    public final Guideline guideline;
    public final Group priceGroup;
    public final View secondDivider;
    /**
     * These variable fields are never assigned in this class, so each one starts as null until a
     * subclass stores a value.
     */
    protected Boolean mEnabled;
    protected Long mFee;
    protected Long mAmount;
    protected BmxAmenitySpace.RateType mRateType;
    protected Long mDeposit;
    protected Long mMinimumDuration;
    protected Long mMaximumDuration;
    public final Group rateGroup;
    public final TextView durationLabel;
    public final TextView durationValue;
    public final TextView priceLabel;
    public final TextView priceValue;
    public final TextView feeLabel;
    public final TextView feeValue;
    public final TextView depositLabel;
    public final TextView depositValue;
    public final TextView totalLabel;
    public final TextView totalValue;

    protected AmenitySpaceBinding(Object _bindingComponent, View _root, int _localFieldCount, Group detailsGroup, Group priceGroup, TextView priceLabel, TextView priceValue, View divider, TextView durationLabel, TextView durationValue, Guideline guideline, TextView feeLabel, TextView feeValue, View secondDivider, TextView depositLabel, TextView depositValue, TextView totalLabel, TextView totalValue, Group extraGroup, Group rateGroup, Group footerGroup) {
        // The local field count goes straight to ViewDataBinding, which uses it to size its
        // tracking of observed fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.detailsGroup = detailsGroup;
        this.priceGroup = priceGroup;
        this.priceLabel = priceLabel;
        this.priceValue = priceValue;
        this.divider = divider;
        this.durationLabel = durationLabel;
        this.durationValue = durationValue;
        this.guideline = guideline;
        this.feeLabel = feeLabel;
        this.feeValue = feeValue;
        this.secondDivider = secondDivider;
        this.depositLabel = depositLabel;
        this.depositValue = depositValue;
        this.totalLabel = totalLabel;
        this.totalValue = totalValue;
        this.extraGroup = extraGroup;
        this.rateGroup = rateGroup;
        this.footerGroup = footerGroup;
    }
    /**
     * Every setter is abstract, so this class alone cannot accept values; a generated concrete
     * subclass must implement them.
     */
    public abstract void setEnabled(@Nullable Boolean enabled);
    public abstract void setFee(@Nullable Long fee);
    public abstract void setAmount(@Nullable Long amount);
    @Nullable
    public Long getAmount() {
        return mAmount;
    }
    public abstract void setRateType(@Nullable BmxAmenitySpace.RateType rateType);
    public abstract void setDeposit(@Nullable Long deposit);
    public abstract void setMinimumDuration(@Nullable Long minimumDuration);
    public abstract void setMaximumDuration(@Nullable Long maximumDuration);
}
