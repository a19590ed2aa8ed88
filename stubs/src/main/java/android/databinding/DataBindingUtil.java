// Stand-in for the data-binding runtime's DataBindingUtil: inflates a bound layout and hands back the
// binding that the mappers make for it.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static DataBinderMapper mapper;

    /** The component that bindings get when none is given: the app sets none. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    /**
     * Inflates the layout and binds its root; with attachToParent the root is the child that the
     * inflation added to parent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean attached = parent != null && attachToParent;
        int childrenBefore = attached ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attached) {
            view = parent.getChildAt(childrenBefore);
        }
        return (T) bind(bindingComponent, view, layoutId);
    }

    private static synchronized ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        if (mapper == null) {
            mapper = new DataBinderMapperImpl();
        }
        return mapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
