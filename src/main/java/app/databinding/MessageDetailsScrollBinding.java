/*
 * Concrete binding for the message details layout whose root is a NestedScrollView. It maps the
 * root and eight ID-bearing views into a nine-slot array and hands them to the parent's
 * constructor in the parameter order that constructor expects. With no variables declared, the
 * dirty-flag cycle only tracks whether a full rebind is pending: invalidateAll sets it and
 * executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;

public class MessageDetailsScrollBinding extends MessageDetailsBinding {

    /**
     * No included layouts, so mapBindings finds nothing to bind from includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view ID to its slot in the bindings array; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Non-zero while a rebind is pending; guarded by this object's monitor.
     */
    private long mDirtyFlags;
    @NonNull
    private final NestedScrollView mboundView0;

    static {
        // Slots 1 to 8 must match the indexes read in the private constructor, and the total of 9
        // passed to mapBindings must exceed the largest slot.
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.toolbar, 1);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.close_imageView, 2);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.separator_view, 3);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.date_textView, 4);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.title_textView, 5);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.subtitle_textView, 6);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.message_textView, 7);
        MessageDetailsScrollBinding.sViewsWithIds.put(R.id.content_imageView, 8);
    }

    public MessageDetailsScrollBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // mapBindings walks the root's hierarchy and fills a 9-element array, using sViewsWithIds
        // to place each view by its ID.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, MessageDetailsScrollBinding.sIncludes, MessageDetailsScrollBinding.sViewsWithIds));
    }

    /**
     * The casts reorder the array into the parent's parameter order. For example, slot 2
     * (close_imageView) becomes closeImageView and slot 8 (content_imageView) becomes
     * contentImageView.
     */
    private MessageDetailsScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[8], (TextView) bindings[4], (TextView) bindings[7], (View) bindings[3], (TextView) bindings[6], (TextView) bindings[5], (FrameLayout) bindings[1]);
        // Starts with every bit set; invalidateAll below replaces it with 1.
        this.mDirtyFlags = -1;
        NestedScrollView nestedScrollView = (NestedScrollView) bindings[0];
        this.mboundView0 = nestedScrollView;
        // Clears the root's tag, after which setRootTag tags the root with this binding.
        nestedScrollView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this binding uses and means that everything needs rebinding.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * No variables exist, so any ID is accepted and nothing is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
