// Stand-in for the data-binding runtime's obfuscated component type `e` that DataBinderMapperImpl
// takes; the mapper hands it on where a DataBindingComponent is expected.
package android.databinding;

public interface e extends DataBindingComponent {
}
