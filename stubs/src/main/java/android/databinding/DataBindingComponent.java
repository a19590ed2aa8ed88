// Stand-in for the data-binding runtime's DataBindingComponent (android.databinding): the component
// that the generated bindings take. The app declares no binding adapters of its own, so it has no
// members.
package android.databinding;

public interface DataBindingComponent {
}
