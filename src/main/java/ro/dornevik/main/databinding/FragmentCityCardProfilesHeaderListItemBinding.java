/*
 * Declares the binding for one profile-type header item. It holds three variables that the layout
 * reads: a NamedScope profile, a click listener and a selected flag. Callers inflate it with or
 * without attaching it to a parent, then set the variables through the abstract setters, which a
 * subclass implements to mark its views for rebinding.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.NamedScope;

public abstract class FragmentCityCardProfilesHeaderListItemBinding extends ViewDataBinding {
    /**
     * These fields are written only by the subclass setters. The views pick up new values on the
     * next binding pass, not when a field is assigned.
     */
    protected View.OnClickListener clickListener;
    protected boolean selected;
    protected NamedScope profile;

    protected FragmentCityCardProfilesHeaderListItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public static FragmentCityCardProfilesHeaderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCityCardProfilesHeaderListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentCityCardProfilesHeaderListItemBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_city_card_profiles_header_list_item, root, attachToRoot, bindingComponent);
    }

    public abstract void setProfile(NamedScope namedObject);

    public abstract void setClickListener(View.OnClickListener clickListener);

    public abstract void setSelected(boolean isSelected);
}
