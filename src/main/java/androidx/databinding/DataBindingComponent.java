package androidx.databinding;

/**
 * The app's data-binding component. The data-binding compiler generates this interface in each
 * app, with a getter for every binding adapter that needs an instance; this app's binding
 * adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
