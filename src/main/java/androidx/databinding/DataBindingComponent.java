package androidx.databinding;

/**
 * The binding component interface the data-binding compiler generates; empty because no binding
 * adapter is an instance method.
 */
public interface DataBindingComponent {
}
