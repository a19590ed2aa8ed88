// Stand-in for the mapper that the data-binding compiler generates in the app's module: it names the
// app's own mapper (ro.dornevik.main.DataBinderMapperImpl, loaded by name because the stand-ins are
// compiled before the app) and asks it, then the mappers that it depends on, for a layout's binding.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class DataBinderMapperImpl extends d {

    private static final String APP_MAPPER = "ro.dornevik.main.DataBinderMapperImpl";

    private final List<d> mappers = new ArrayList<>();

    DataBinderMapperImpl() {
        try {
            add((d) Class.forName(APP_MAPPER).newInstance());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no data-binding mapper " + APP_MAPPER, ex);
        }
    }

    private void add(d mapper) {
        mappers.add(mapper);
        for (d dependency : mapper.a()) {
            boolean known = false;
            for (d existing : mappers) {
                known |= existing.getClass() == dependency.getClass();
            }
            if (!known) {
                add(dependency);
            }
        }
    }

    @Override
    public ViewDataBinding a(e bindingComponent, View view, int layoutId) {
        for (d mapper : mappers) {
            ViewDataBinding binding = mapper.a(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding a(e bindingComponent, View[] views, int layoutId) {
        for (d mapper : mappers) {
            ViewDataBinding binding = mapper.a(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
