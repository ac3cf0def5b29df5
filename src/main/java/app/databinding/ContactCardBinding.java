/*
 * Abstract binding for a contact card layout, holding its title, subtitle and detail texts, an
 * icon, the card container and the BmxContact to show. The static inflate methods inflate
 * bmx_contact_card_view through the data binding library, which creates the concrete subclass. The
 * three-argument form just passes the library's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.bmx.BmxContact;

import com.elnorel.elnorel.R;
import com.google.android.material.textview.MaterialTextView;

public abstract class ContactCardBinding extends ViewDataBinding {

    public final ConstraintLayout cardLayout;
    public final ImageView iconView;
    public final MaterialTextView subtitleText;
    public final MaterialTextView titleText;
    protected BmxContact mContact;
    public final MaterialTextView detailText;

    /**
     * The constructor only stores the view references it receives; mContact is left null here.
     */
    protected ContactCardBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialTextView titleText, ImageView iconView, MaterialTextView subtitleText, MaterialTextView detailText, ConstraintLayout cardLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.iconView = iconView;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.cardLayout = cardLayout;
    }
    public abstract void setContact(@Nullable BmxContact contact);
    @NonNull
    public static ContactCardBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.getDefaultComponent supplies whatever component was registered globally,
        // which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ContactCardBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes bmx_contact_card_view produces a ContactCardBinding; if the layout maps
        // to another binding class, the cast fails with a ClassCastException.
        return (ContactCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.bmx_contact_card_view, root, attachToRoot, component);
    }
}
