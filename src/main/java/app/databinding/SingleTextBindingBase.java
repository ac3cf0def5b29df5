/*
 * Variable-free ViewDataBinding base type that only forwards its constructor arguments to the
 * superclass.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBindingBase extends ViewDataBinding {
    protected SingleTextBindingBase(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }
}
