/*
 * Shows a Section's name and description in two text views and colors the description by section
 * type. Only setSection marks the binding dirty (bit 0x4) and requests a rebind, while setColor
 * and setItem just store their values. invalidateAll sets 0x8. executeBindings acts whenever
 * either bit is set: it reads the section once and updates the title text, the description text
 * and the description color together.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.Section;
import ro.dornevik.main.toolbox.ICTextView;

public class FragmentCitySectionBindingImpl extends FragmentCitySectionBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    private final ICTextView titleTextView;
    private final ICTextView descriptionTextView;
    /**
     * Starts with all bits set, and the constructor's invalidateAll then replaces this with 0x8.
     */
    private long dirtyFlags = -1L;

    public FragmentCitySectionBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentCitySectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.titleTextView = (ICTextView) bindings[1];
        this.titleTextView.setTag(null);
        this.descriptionTextView = (ICTextView) bindings[2];
        this.descriptionTextView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void setColor(int color) {
        // Stores the value without marking anything dirty or requesting a rebind, so no view
        // changes follow from this call alone.
        this.color = color;
    }

    @Override
    public void setItem( ro.dornevik.main.adapters.profile.ProfilesAdapter.ProfileListener item) {
        // Like setColor, this only stores the value.
        this.item = item;
    }

    @Override
    public void setSection( ro.dornevik.main.models.api.Section section) {
        this.section = section;

        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Section section = this.section;
        String sectionName = null;
        String sectionDescription = null;
        int secitonDescriptionColor = 0;
        String sectionType = null;
        boolean sectionTypeEqualsBenefit = false;
        int secitonDescriptionColorPrimaryColorCityCardSectionDescriptionColor = 0;

        // 0xc covers setSection's 0x4 and invalidateAll's 0x8. A null section leaves the name,
        // description and type null, so both texts are set to null and the non-benefit color is
        // used.
        if ((dirtyFlags & 0xcL) != 0) {



                if (section != null) {
                    // read section.name
                    sectionName = section.getName();
                    // read section.sectionType
                    sectionType = section.getSectionType();
                    // read section.description
                    sectionDescription = section.getDescription();
                }


                // read sectionType.equals("benefit")
                if (sectionType != null) {
                    // The comparison is exact and case-sensitive, so "Benefit" or " benefit" falls
                    // back to the default description color.
                    sectionTypeEqualsBenefit = sectionType.equals("benefit");
                }
            if((dirtyFlags & 0xcL) != 0) {
                if(sectionTypeEqualsBenefit) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read sectionTypeEqualsBenefit ? @color/primary_color : @color/city_card_section_description_color
                secitonDescriptionColorPrimaryColorCityCardSectionDescriptionColor = ((sectionTypeEqualsBenefit) ? (R.color.primary_color) : (R.color.city_card_section_description_color));
                // Example: a section typed "benefit" gets primary_color for its description, and
                // any other type, or none, gets city_card_section_description_color. getColor
                // turns the chosen resource id into the color value that setTextColor needs.
                secitonDescriptionColor = getRoot().getContext().getResources().getColor(secitonDescriptionColorPrimaryColorCityCardSectionDescriptionColor);
        }
        // This uses the same mask as above, so the three view updates always happen together with
        // the reads that feed them.
        if ((dirtyFlags & 0xcL) != 0) {
            // read section.name
            TextViewBindingAdapter.setText(this.titleTextView, sectionName);

            this.descriptionTextView.setTextColor(secitonDescriptionColor);
            // read section.description
            TextViewBindingAdapter.setText(this.descriptionTextView, sectionDescription);
        }
    }
}
