/*
 * Binds a NamedScope profile, a click listener and a selected flag onto a single text view inside
 * a LinearLayout. Each setter stores its value, sets its own dirty bit (profile 0x1, listener 0x2,
 * selected 0x4) and requests a rebind, while invalidateAll sets 0x8, which every mask below
 * includes. executeBindings takes a snapshot of the flags and clears them under the lock. It then
 * updates only the view properties whose inputs changed: the name text, the listener, and the
 * selected styling of color, background and font.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.models.api.NamedScope;
import ro.dornevik.main.toolbox.FontManager;
import ro.dornevik.main.toolbox.ICTextView;

public class FragmentCityCardProfilesHeaderListItemBindingImpl extends FragmentCityCardProfilesHeaderListItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id table, mapBindings finds slots 0 and 1 through their binding tags in the layout,
     * and the constructor then clears those tags.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    private final ICTextView typeTextView;
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll replaces it with 0x8.
     */
    private long dirtyFlags = -1L;

    public FragmentCityCardProfilesHeaderListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentCityCardProfilesHeaderListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.typeTextView = (ICTextView) bindings[1];
        this.typeTextView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            // This assigns rather than ORs, so earlier setter bits are dropped. Because 0x8 lies
            // in every mask in executeBindings, all properties are rebound anyway.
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
    public void setProfile( ro.dornevik.main.models.api.NamedScope profile) {
        this.profile = profile;

        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setClickListener( View.OnClickListener clickListener) {
        this.clickListener = clickListener;

        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags inside the lock means that a setter called during
            // binding sets a fresh bit for the next pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NamedScope profile = this.profile;
        String profileName = null;
        int typeTextViewColor = 0;
        FontManager.FontStyle typeTextViewFontStyle = null;
        View.OnClickListener clickListener = this.clickListener;
        boolean selected = this.selected;
        int typeTextViewBgR_drawableCity_card_header_profile_type_selected_bgR_drawableCity_card_header_profile_type_unselected_bg = 0;
        int typeTextViewProfileSelectedR_color_city_card_header_profile_type_selected_textR_color_city_card_header_profile_type_unselected_text = 0;

        // 0x9 is the profile bit 0x1 plus the full-invalidate bit 0x8. A null profile leaves
        // profileName null, so the text view is given null text.
        if ((dirtyFlags & 0x9L) != 0) {



                if (profile != null) {
                    // read profile.name
                    profileName = profile.getName();
                }
        }
        // 0xc is the selected bit 0x4 plus 0x8. Example: setSelected(true) alone leaves the flags
        // at 0x4, so only this block runs and applies the selected text color, the selected
        // background and the ROBOTO_MEDIUM font, while the name and listener stay as they were.
        if ((dirtyFlags & 0xcL) != 0) {
            if((dirtyFlags & 0xcL) != 0) {
                if(selected) {
                        dirtyFlags |= 0x20L;
                                    dirtyFlags |= 0x80L;
                                    dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                                    dirtyFlags |= 0x40L;
                                    dirtyFlags |= 0x100L;
                }
            }


                // read selected ? @color/city_card_header_profile_type_selected_text : @color/city_card_header_profile_type_unselected_text
                typeTextViewProfileSelectedR_color_city_card_header_profile_type_selected_textR_color_city_card_header_profile_type_unselected_text = ((selected) ? (R.color.city_card_header_profile_type_selected_text) : (R.color.city_card_header_profile_type_unselected_text));
                // read selected ? FontStyle.ROBOTO_MEDIUM : FontStyle.ROBOTO_LIGHT
                typeTextViewFontStyle = ((selected) ? (FontManager.FontStyle.ROBOTO_MEDIUM) : (FontManager.FontStyle.ROBOTO_LIGHT));
                // read selected ? R.drawable.city_card_header_profile_type_selected_bg : R.drawable.city_card_header_profile_type_unselected_bg
                typeTextViewBgR_drawableCity_card_header_profile_type_selected_bgR_drawableCity_card_header_profile_type_unselected_bg = ((selected) ? (R.drawable.city_card_header_profile_type_selected_bg) : (R.drawable.city_card_header_profile_type_unselected_bg));
                // Resolves the color resource id to a color value through the root view's context,
                // because setTextColor takes a color, not a resource id.
                typeTextViewColor = getRoot().getContext().getResources().getColor(typeTextViewProfileSelectedR_color_city_card_header_profile_type_selected_textR_color_city_card_header_profile_type_unselected_text);
                typeTextView.setTextColor(typeTextViewColor);
                typeTextView.setBackgroundResource(typeTextViewBgR_drawableCity_card_header_profile_type_selected_bgR_drawableCity_card_header_profile_type_unselected_bg);
                typeTextView.setFont(typeTextViewFontStyle);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // read profile.name

            TextViewBindingAdapter.setText(this.typeTextView, profileName);
        }
        // 0xa is the listener bit 0x2 plus 0x8. A null listener is passed to the view as it is.
        if ((dirtyFlags & 0xaL) != 0) {
            // read clickListener

            this.typeTextView.setOnClickListener(clickListener);
        }
    }
}
