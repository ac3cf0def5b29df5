/*
 * Binds one integration and its click handler onto a list card. Each setter stores its value, sets
 * a dirty bit under the object's lock and requests a rebind. executeBindings later takes and
 * clears those bits in one step and updates only the views whose inputs changed. The constructor
 * marks everything dirty, so the first pass always runs.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.adapters.IntegrationBindings;

import com.elnorel.elnorel.feature.legacy.integration.ui.Integration;

import integration.list.IntegrationClickHandler;

/**
 * The implementation of list_item_integration that DataBinderMapperImpl creates: the card shows
 * the integration's logo and title, and a click on it goes to the handler's onIntegrationClicked.
 * Variables: integration (18), viewModel (38). Dirty bits: 0x1 integration, 0x2 viewModel, 0x4 all.
 */
public class ListItemIntegrationBinding extends IntegrationListItemBinding {

    @NonNull
    private final ImageView logoImage;
    @NonNull
    private final TextView titleText;
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor calls
     * invalidateAll; every read and write happens while synchronized on this.
     */
    private long mDirtyFlags = -1L;

    public ListItemIntegrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 the card (root), 1 the container, 2 the logo, 3 the title (all found by tag).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private ListItemIntegrationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CardView) bindings[0], (LinearLayout) bindings[1]);
        this.logoImage = (ImageView) bindings[2];
        this.titleText = (TextView) bindings[3];
        // mapBindings has already used the tags to find the views, so they are cleared here and do
        // not stay on the views.
        this.card.setTag(null);
        this.container.setTag(null);
        this.logoImage.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Forces a full first pass, so the card's click listener is set, or cleared, even if no
        // variable is ever given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the 0x4 bit instead of OR-ing it in; the masks in executeBindings both
            // include 0x4, so this alone triggers every update.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false so the caller knows this binding has no such variable.
        if (18 == variableId) {
            setIntegration((Integration) variable);
        } else if (38 == variableId) {
            setViewModel((IntegrationClickHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setIntegration(@Nullable Integration integration) {
        this.mIntegration = integration;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable IntegrationClickHandler viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing in one locked step means a setter that runs during binding sets
            // a fresh bit and schedules another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final Integration integration = mIntegration;
        final IntegrationClickHandler viewModel = mViewModel;
        // 0x5 covers the integration bit and the all bit. For example, if only setViewModel ran,
        // the flags are 0x2 and 0x2 & 0x5 is 0, so the title and logo are left alone. A null
        // integration also leaves them showing what they had before.
        if ((dirtyFlags & 0x5L) != 0 && integration != null) {
            IntegrationBindings.setIntegrationTitle(titleText, integration);
            IntegrationBindings.setIntegrationLogo(logoImage, integration);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The listener captures the local snapshots, so later setter calls change nothing
            // until the next pass. If either value is null, the click listener is removed.
            card.setOnClickListener(integration == null || viewModel == null ? null
                    : v -> viewModel.onIntegrationClicked(integration));
        }
    }
}
