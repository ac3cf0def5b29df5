/*
 * Concrete info card binding that shows one of three prebuilt cards (neutral, positive or
 * negative) according to an InfoCardType, and writes the same title into all three. setType and
 * setTitle record dirty bits 0x1 and 0x2 and request a rebind. executeBindings compares the type
 * with each constant, turns each result into VISIBLE or GONE, and applies visibility and titles
 * only when their bits call for it. All views are private fields located by binding tag, and the
 * superclass receives none.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.component.legacy.components.views.InfoCardType;

public class InfoCardsBinding extends InfoCardBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No views are found by resource id; every slot is filled from binding tags.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final com.google.android.material.card.MaterialCardView neutralCard;
    @NonNull
    private final android.widget.TextView neutralTitleText;
    @NonNull
    private final com.google.android.material.card.MaterialCardView positiveCard;
    @NonNull
    private final android.widget.TextView positiveTitleText;
    @NonNull
    private final com.google.android.material.card.MaterialCardView negativeCard;
    @NonNull
    private final android.widget.TextView negativeTitleText;

    public InfoCardsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // Seven slots: 0 is the root, then card and title pairs for neutral (1, 2), positive (3,
        // 4) and negative (5, 6).
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7,
                        sIncludes,
                        sViewsWithIds)
        );
    }

    private InfoCardsBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        // The superclass receives only the local field count, 0, since it is given no views and no
        // fields are observed.
        super(bindingComponent, root, 0
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.neutralCard = (com.google.android.material.card.MaterialCardView) bindings[1];
        this.neutralCard.setTag(null);
        this.neutralTitleText = (android.widget.TextView) bindings[2];
        this.neutralTitleText.setTag(null);
        this.positiveCard = (com.google.android.material.card.MaterialCardView) bindings[3];
        this.positiveCard.setTag(null);
        this.positiveTitleText = (android.widget.TextView) bindings[4];
        this.positiveTitleText.setTag(null);
        this.negativeCard = (com.google.android.material.card.MaterialCardView) bindings[5];
        this.negativeCard.setTag(null);
        this.negativeTitleText = (android.widget.TextView) bindings[6];
        this.negativeTitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning 0x4 makes every mask in executeBindings match, since both 0x5 and 0x6
            // include it.
            mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 8 and 36 are the ids setType and setTitle pass to notifyPropertyChanged; other ids
        // return false.
        if (8 == variableId) {
            setType((InfoCardType) variable);
        }
        else if (36 == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setType(@Nullable InfoCardType Type) {
        // The value goes into the inherited mType field; the views change only once
        // executeBindings reads it.
        this.mType = Type;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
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
            // Taking and clearing the flags under the lock means a setter that runs during binding
            // leaves new bits that request another pass.
            mDirtyFlags = 0;
        }
        InfoCardType type = mType;
        int neutralVisibility = 0;
        boolean typePositive = false;
        boolean typeNegative = false;
        boolean typeNeutral = false;
        int positiveVisibility = 0;
        int negativeVisibility = 0;
        java.lang.String title = mTitle;

        // 0x5 is type (0x1) or invalidate-all (0x4), so visibility is recomputed only in those
        // cases.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null type leaves all three comparisons false, so every card ends up GONE.
                if (type != null) {
                    // read type == InfoCardType.POSITIVE
                    typePositive = (type) == (InfoCardType.POSITIVE);
                    // read type == InfoCardType.NEUTRAL
                    typeNeutral = (type) == (InfoCardType.NEUTRAL);
                    // read type == InfoCardType.NEGATIVE
                    typeNegative = (type) == (InfoCardType.NEGATIVE);
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(typePositive) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(typeNeutral) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(typeNegative) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read type == InfoCardType.POSITIVE ? View.VISIBLE : View.GONE
                positiveVisibility = ((typePositive) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read type == InfoCardType.NEUTRAL ? View.VISIBLE : View.GONE
                neutralVisibility = ((typeNeutral) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read type == InfoCardType.NEGATIVE ? View.VISIBLE : View.GONE
                negativeVisibility = ((typeNegative) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: type NEGATIVE gives neutral GONE, positive GONE and negative VISIBLE, so
        // exactly one card shows; comparing by identity works because each enum constant is a
        // single instance.
        if ((dirtyFlags & 0x5L) != 0) {

            this.neutralCard.setVisibility(neutralVisibility);
            this.positiveCard.setVisibility(positiveVisibility);
            this.negativeCard.setVisibility(negativeVisibility);
        }
        // 0x6 is title (0x2) or invalidate-all (0x4). Every card gets the same title, so switching
        // the type later shows the current title without setting it again.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.neutralTitleText, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.positiveTitleText, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.negativeTitleText, title);
        }
    }
    // dirty flag: 0x1 type, 0x2 title, 0x4 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
