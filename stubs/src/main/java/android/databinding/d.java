// Stand-in for the data-binding runtime's obfuscated DataBinderMapper `d`: finds the binding class of
// an inflated layout (a(e, View, int)) and lists the mappers of the libraries it depends on (a()).
package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class d {

    public abstract ViewDataBinding a(e bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding a(e bindingComponent, View[] views, int layoutId);

    public List<d> a() {
        return Collections.emptyList();
    }
}
