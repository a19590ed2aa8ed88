// Stand-in for the mapper that the data-binding compiler generates in the app's module: it names the
// app's own mapper (ro.dornevik.main.DataBinderMapperImpl, loaded by name because the stand-ins are
// compiled before the app) and asks it, then the mappers that it depends on, for a layout's binding.
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class DataBinderMapperImpl extends DataBinderMapper {

    private static final String APP_MAPPER = "ro.dornevik.main.DataBinderMapperImpl";

    private final List<DataBinderMapper> mappers = new ArrayList<>();

    DataBinderMapperImpl() {
        try {
            add((DataBinderMapper) Class.forName(APP_MAPPER).newInstance());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no data-binding mapper " + APP_MAPPER, ex);
        }
    }

    private void add(DataBinderMapper mapper) {
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            boolean known = false;
            for (DataBinderMapper existing : mappers) {
                known |= existing.getClass() == dependency.getClass();
            }
            if (!known) {
                add(dependency);
            }
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
