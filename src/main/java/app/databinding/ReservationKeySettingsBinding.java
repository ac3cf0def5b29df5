/*
 * Declares the binding for the fragment_reservation_key_settings layout. It exposes thirteen views
 * and one nested LoadingOverlayBinding as final fields, plus one Calendar variable. The
 * constructor assigns each reference once, and a concrete subclass must implement setSelectedDate
 * for the variable. Inflation goes through ViewDataBinding.inflateInternal, with the short
 * overload filling in the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

public abstract class ReservationKeySettingsBinding extends ViewDataBinding {

    /**
     * Null until setSelectedDate stores a value; protected so the concrete binding can use it in
     * its expressions.
     */
    protected Calendar mSelectedDate;

    public final Button saveButton;

    public final Button cancelButton;

    public final TextView titleText;

    public final ConstraintLayout rootLayout;

    public final View divider;

    public final TextView descriptionText;

    public final TextInputLayout inputLayout;

    public final TextView errorText;

    public final Button confirmButton;

    public final MaterialCardView cardView;

    public final RadioGroup radioGroup;

    public final TextView footerText;

    public final Toolbar toolbar;

    /**
     * The binding of an included layout rather than a plain view; its own views are reached
     * through this object.
     */
    public final LoadingOverlayBinding keySettingsPanel;

    protected ReservationKeySettingsBinding(Object _bindingComponent, View _root,
                                            int _localFieldCount, Button saveButton, Button cancelButton,
                                            TextView titleText, ConstraintLayout rootLayout, View divider,
                                            TextView descriptionText, TextInputLayout inputLayout, TextView errorText,
                                            Button confirmButton, MaterialCardView cardView,
                                            RadioGroup radioGroup, TextView footerText, Toolbar toolbar,
                                            LoadingOverlayBinding keySettingsPanel) {
        // _localFieldCount tells the base class how many observable slots the subclass will track.
        super(_bindingComponent, _root, _localFieldCount);
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.titleText = titleText;
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.descriptionText = descriptionText;
        this.inputLayout = inputLayout;
        this.errorText = errorText;
        this.confirmButton = confirmButton;
        this.cardView = cardView;
        this.radioGroup = radioGroup;
        this.footerText = footerText;
        this.toolbar = toolbar;
        this.keySettingsPanel = keySettingsPanel;
    }

    public abstract void setSelectedDate(Calendar selectedDate);

    public static ReservationKeySettingsBinding inflate(LayoutInflater inflater,
                                                        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ReservationKeySettingsBinding inflate(LayoutInflater inflater,
                                                        ViewGroup root, boolean attachToRoot,
                                                        Object component) {
        return ViewDataBinding.<ReservationKeySettingsBinding>inflateInternal(
                inflater, R.layout.fragment_reservation_key_settings, root, attachToRoot, component);
    }
}
