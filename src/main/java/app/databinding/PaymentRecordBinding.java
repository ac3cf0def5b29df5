/*
 * Binds one BmxPaymentRecord to three text views: the amount goes to a currency formatter, the
 * date goes out as a millisecond timestamp, and the status comes from a string resource taken from
 * the payment type. setPayment, or setVariable with id 21, stores the record, sets bit 0x1 and
 * requests a rebind; invalidateAll sets 0x2. executeBindings takes and clears the flags, reads the
 * record with zero or null fallbacks and writes all three views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.adapters.CurrencyBindings;
import app.binding.adapters.DateTimeBindings;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxPaymentRecord;
import com.google.android.material.textview.MaterialTextView;

import java.util.Date;

public class PaymentRecordBinding extends PaymentRecordItemBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // The guide_v_60 guideline has no binding expressions, so it is found by id into slot 4.
        viewIdMap.put(R.id.guide_v_60, 4);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout11;
    private long dirtyFlags = -1L;

    public PaymentRecordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private PaymentRecordBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root and slots 1 to 3 are the three text views, found through binding tags
        // and then cleared of those tags below.
        super(bindingComponent, root, 0, (Guideline) bindings[4], (MaterialTextView) bindings[3], (MaterialTextView) bindings[2], (MaterialTextView) bindings[1]);
        this.rootLayout11 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout11.setTag(null);
        this.amountText.setTag(null);
        this.dateText.setTag(null);
        this.statusText.setTag(null);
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
        boolean variableSet = true;
        // Only variable id 21 is handled; any other id makes setVariable report false.
        if (21 == variableId) {
            setPayment((BmxPaymentRecord) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPayment(@Nullable BmxPaymentRecord payment) {
        this.payment = payment;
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
        Date date;
        long timeStamp;
        BmxPaymentRecord.PaymentType paymentType;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        BmxPaymentRecord paymentRecord = this.payment;
        // These zero defaults are what a null record produces: an amount of 0, a timestamp of 0
        // and no status text.
        long _amount = 0L;
        int _uiDisplayString = 0;
        long _time = 0L;
        if ((dirtyFlags & 0x3L) != 0L) {
            if (paymentRecord != null) {
                paymentType = paymentRecord.getPaymentType();
                date = paymentRecord.getDate();
                _amount = paymentRecord.getAmount();
            } else {
                date = null;
                paymentType = null;
            }
            if (paymentType != null) {
                // A resource id of 0 is never valid in Android, so it is used here to mean no
                // status string.
                _uiDisplayString = paymentType.getUiDisplayString();
            }
            if (date != null) {
                // The Date becomes milliseconds since the epoch; a null date leaves the timestamp
                // at 0.
                _time = date.getTime();
            }
            // Both branches copy _time; when no bit is set, the value is unused because no view is
            // written.
            timeStamp = _time;
        } else {
            timeStamp = _time;
        }
        if ((dirtyFlags & 0x3L) != 0L) {
            CurrencyBindings.setNegativeCurrencyText(this.amountText, _amount);
            DateTimeBindings.setFormattedDateTime(this.dateText, timeStamp, false, false, false, false, false);
            // Example: a record with a null payment type leaves _uiDisplayString at 0, so the
            // status text is cleared; otherwise setText(int) looks up that string resource.
            if (_uiDisplayString != 0) {
                this.statusText.setText(_uiDisplayString);
            } else {
                this.statusText.setText(null);
            }
        }
    }
}
