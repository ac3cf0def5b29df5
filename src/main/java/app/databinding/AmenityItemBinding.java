/*
 * Binds an AmenitySpacePreview to a card with an icon, a name text and a description text,
 * tracking pending work in a bitmask that is only touched under the instance lock. setAmenity and
 * invalidateAll set bits and request a rebind. executeBindings later takes and clears the flags,
 * reads the preview once and pushes the image URL, name visibility and description into the views.
 * Bit 0x1 marks a new amenity and bit 0x2 a full invalidation, and either one leads to the same
 * full view update.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.adapters.ImageBindings;
import app.bmx.AmenitySpacePreview;

import com.elnorel.elnorel.R;

public class AmenityItemBinding extends AmenityListCardBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout8;
    private long dirtyFlags = -1L;

    public AmenityItemBinding(@NonNull DataBindingComponent bindingComponent,
                              @NonNull View root) {
        // mapBindings fills an array of 4 view slots for this layout; the private constructor
        // reads slot 0 as the root layout and slots 1 to 3 as the icon and the two text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private AmenityItemBinding(DataBindingComponent bindingComponent,
                               View root,
                               Object[] bindings) {
        // A local field count of 0 means this binding observes no fields of its own, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
        this.icon.setTag(null);
        this.nameText.setTag(null);
        this.descriptionText.setTag(null);
        this.rootLayout8 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout8.setTag(null);
        setRootTag(root);
        // Invalidating in the constructor makes sure the first binding pass writes every view even
        // if no amenity is ever set, leaving the fallback icon, an empty description and a hidden
        // name.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending 0x1 is replaced by 0x2; nothing is lost
            // because executeBindings reacts to either bit through the 0x3 mask.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 21 is handled; any other id returns false so the caller knows this
        // binding did not take it.
        if (21 == variableId) {
            setAmenity((AmenitySpacePreview) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setAmenity(@Nullable AmenitySpacePreview amenity) {
        // The field is stored before the flag is set so that the next executeBindings already sees
        // the new preview.
        this.amenity = amenity;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        AmenitySpacePreview amenity;
        Boolean nameVisible = null;
        String imageUrl = null;
        String _descriptionText;
        int nameTextVisibility = 0;
        synchronized (this) {
            // The flags are copied and cleared together under the lock, so a setAmenity call made
            // during this pass sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        amenity = this.amenity;
        if ((dirtyFlags & 0x3L) != 0L) {
            // With a null amenity, nameVisible stays null, which safeUnbox turns into false, so
            // the name is hidden and the icon falls back to the placeholder.
            if (amenity != null) {
                imageUrl = amenity.getImageUrl();
                nameVisible = amenity.getNameVisible();
                _descriptionText = amenity.getDescription();
            } else {
                imageUrl = null;
                _descriptionText = null;
            }
            boolean nameVisibleValue = ViewDataBinding.safeUnbox(nameVisible);
            if ((dirtyFlags & 0x3L) != 0L) {
                // The 0x8 and 0x4 bits are set only on the local copy and are not read again in
                // this method.
                dirtyFlags |= nameVisibleValue ? 0x8L : 0x4L;
            }
            if (!nameVisibleValue) {
                // When the name is visible, nameTextVisibility keeps its starting value 0, which
                // equals View.VISIBLE.
                nameTextVisibility = View.GONE;
            }
        } else {
            _descriptionText = null;
        }
        if ((dirtyFlags & 0x3L) != 0L) {
            ImageBindings.loadImageWithPlaceholder(this.icon, imageUrl, AppCompatResources.getDrawable(this.icon.getContext(), R.drawable.amenity_fallback));
            this.nameText.setVisibility(nameTextVisibility);
            TextViewBindingAdapter.setText(this.descriptionText, _descriptionText);
        }
    }
}
