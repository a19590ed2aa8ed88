/*
 * Declares the binding for a city card section layout. It holds a ProfilesAdapter.ProfileListener
 * item, a Section and a color as variables set through abstract setters. The inflate methods use
 * fragment_city_card_section as the layout, and a subclass implements the setters and the view
 * updates.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.adapters.profile.ProfilesAdapter;
import ro.dornevik.main.models.api.Section;

public abstract class FragmentCitySectionBinding extends ViewDataBinding {
    /**
     * These are held for the subclass; this base class never reads them itself.
     */
    protected ProfilesAdapter.ProfileListener item;
    protected Section section;
    protected int color;

    protected FragmentCitySectionBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public static FragmentCitySectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCitySectionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentCitySectionBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_city_card_section, root, attachToRoot, bindingComponent);
    }

    public abstract void setItem(ProfilesAdapter.ProfileListener profileListener);

    public abstract void setSection(Section section);

    public abstract void setColor(int color);

}
