/*
 * Stand-in for the DataBindingComponent interface that the data binding compiler generates for
 * each app (no library ships it): this app's layouts register no binding adapter instances, so it
 * declares no getters.
 */
package androidx.databinding;

/**
 * Hands binding adapter instances to the generated bindings; ViewDataBinding and the
 * DataBinderMapper implementations only pass it along.
 */
public interface DataBindingComponent {
}
