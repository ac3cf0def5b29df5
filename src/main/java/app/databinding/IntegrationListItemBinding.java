/*
 * Declares the binding contract for the list_item_integration layout. It exposes a CardView and an
 * inner LinearLayout as final fields and has two bound variables: a click handler and the
 * Integration item shown in the row. A concrete subclass must implement both abstract setters. The
 * static inflate methods delegate to ViewDataBinding.inflateInternal, and the short form
 * substitutes the default binding component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.feature.legacy.integration.ui.Integration;

import integration.list.IntegrationClickHandler;

public abstract class IntegrationListItemBinding extends ViewDataBinding {

    /**
     * Protected so the concrete binding can read it while evaluating expressions; it stays null
     * until setViewModel stores a handler.
     */
    protected IntegrationClickHandler mViewModel;

    protected Integration mIntegration;

    public final CardView card;

    public final LinearLayout container;

    protected IntegrationListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         CardView card, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.container = container;
    }

    public abstract void setViewModel(IntegrationClickHandler viewModel);

    public abstract void setIntegration(Integration integration);

    public static IntegrationListItemBinding inflate(LayoutInflater inflater,
                                                     ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static IntegrationListItemBinding inflate(LayoutInflater inflater,
                                                     ViewGroup root, boolean attachToRoot,
                                                     Object component) {
        return ViewDataBinding.<IntegrationListItemBinding>inflateInternal(
                inflater, R.layout.list_item_integration, root, attachToRoot, component);
    }
}
