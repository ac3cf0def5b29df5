/*
 * Binds a list of payment records to a RecyclerView and shows a header text only when the list is
 * null or empty. setItems, or setVariable with id 25, stores the list, sets bit 0x1 and requests a
 * rebind; invalidateAll sets bit 0x2. executeBindings takes and clears the flags under the lock,
 * works out the header's visibility from the list size and passes the list to
 * ReservationBindings.setPaymentRecords.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.adapters.ReservationBindings;

import com.elnorel.elnorel.R;

import java.util.List;

public class PaymentHistoryBinding extends PaymentHistoryListBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // The payment_history_header view is found by id into slot 3 and given to the superclass;
        // slots 1 and 2 hold the header text and the list, which are found through binding tags.
        viewIdMap.put(R.id.payment_history_header, 3);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout10;
    private final android.widget.TextView headerText;
    private long dirtyFlags = -1L;

    public PaymentHistoryBinding(@NonNull DataBindingComponent bindingComponent,
                                 @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private PaymentHistoryBinding(DataBindingComponent bindingComponent,
                                  View root,
                                  Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[3], (RecyclerView) bindings[2]);
        this.rootLayout10 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout10.setTag(null);
        // headerText is a private field separate from the slot-3 view passed to the superclass,
        // and only headerText has its visibility changed here.
        this.headerText = (TextView) bindings[1];
        this.headerText.setTag(null);
        this.list.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        if (25 == variableId) {
            // The raw List cast does not check element types; a non-List argument throws a
            // ClassCastException.
            setItems((java.util.List) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setItems(@Nullable List items) {
        // The list is kept by reference, so executeBindings sees the list as it is at bind time.
        this.items = items;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int itemsSize;
        int visibileIfEmpty = 0;
        boolean itemCount;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        List items = this.items;
        if ((dirtyFlags & 0x3L) != 0L) {
            // A null list counts as size 0. Example: null gives 0, so the header is VISIBLE; a
            // list of 3 records gives GONE.
            itemsSize = items != null ? items.size() : 0;
            itemCount = itemsSize == 0;
            if ((dirtyFlags & 0x3L) != 0L) {
                if (itemCount) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            // itemCount is a boolean that is true when the list is empty, and it selects the
            // header's visibility.
            visibileIfEmpty = itemCount ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0L) {
            this.headerText.setVisibility(visibileIfEmpty);
            // The list is passed even when null, so setPaymentRecords must handle a null list.
            ReservationBindings.setPaymentRecords(this.list, items);
        }
    }
}
