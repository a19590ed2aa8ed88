/*
 * Builds the new-incident binding by looking up the root FrameLayout and 33 child views by id,
 * then passing them to the base constructor. mapBindings fills a 34-slot array, with slot 0 for
 * the root and slots 1 to 33 from the id table. The private constructor reorders those slots into
 * the base class's parameter order. With no bound variables, the dirty-flag methods only schedule
 * one rebind at construction and then clear it.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.EVToolbar;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.EVProgressBar;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;

public class FragmentIncidentNewBindingImpl extends FragmentIncidentNewBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a fixed slot, and the casts in the private constructor read by these
        // numbers. Adding or moving an entry therefore means changing both places and the slot
        // count passed to mapBindings.
        sViewsWithIds.put(R.id.loading_screen, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.categories_expandable_list, 3);
        sViewsWithIds.put(R.id.message_page_wrapper, 4);
        sViewsWithIds.put(R.id.message_label, 5);
        sViewsWithIds.put(R.id.message_button_wrapper, 6);
        sViewsWithIds.put(R.id.message_button, 7);
        sViewsWithIds.put(R.id.message_input, 8);
        sViewsWithIds.put(R.id.address_wrapper, 9);
        sViewsWithIds.put(R.id.map_placeholder, 10);
        sViewsWithIds.put(R.id.map_overlay, 11);
        sViewsWithIds.put(R.id.address_button_wrapper, 12);
        sViewsWithIds.put(R.id.address_button, 13);
        sViewsWithIds.put(R.id.address_edit_text_wrapper, 14);
        sViewsWithIds.put(R.id.address_edit_text, 15);
        sViewsWithIds.put(R.id.address_text_view, 16);
        sViewsWithIds.put(R.id.address_text_click_area, 17);
        sViewsWithIds.put(R.id.address_autocomplete_recycler_wrapper, 18);
        sViewsWithIds.put(R.id.address_autocomplete_recycler, 19);
        sViewsWithIds.put(R.id.images_wrapper, 20);
        sViewsWithIds.put(R.id.images_add_first_wrapper, 21);
        sViewsWithIds.put(R.id.images_add_first_button, 22);
        sViewsWithIds.put(R.id.images_skip_button, 23);
        sViewsWithIds.put(R.id.images_added_wrapper, 24);
        sViewsWithIds.put(R.id.images_added_button, 25);
        sViewsWithIds.put(R.id.images_added_recycler, 26);
        sViewsWithIds.put(R.id.confirm_wrapper, 27);
        sViewsWithIds.put(R.id.confirm_checkbox_and_button, 28);
        sViewsWithIds.put(R.id.confirm_checkbox_wrapper, 29);
        sViewsWithIds.put(R.id.checkbox_image, 30);
        sViewsWithIds.put(R.id.checkbox_text, 31);
        sViewsWithIds.put(R.id.confirm_send_button, 32);
        sViewsWithIds.put(R.id.confirm_page_recycler, 33);
    }

    private final FrameLayout root;
    private long dirtyFlags = -1L;

    public FragmentIncidentNewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 34 is root slot 0 plus the 33 ids above; the count has to cover the highest slot, 33.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private FragmentIncidentNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's name order, not the slot order. For instance,
        // the first argument, addressAutocompleteRecycler, comes from slot 19 and the last,
        // toolbar, from slot 2. A view missing from the layout leaves its slot null, and its field
        // then stays null.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[19]
            , (CardView) bindings[18]
            , (EVBlackLoadingButton) bindings[13]
            , (FrameLayout) bindings[12]
            , (ICEditText) bindings[15]
            , (CardView) bindings[14]
            , (View) bindings[17]
            , (ICTextView) bindings[16]
            , (RelativeLayout) bindings[9]
            , (ExpandableListView) bindings[3]
            , (ImageView) bindings[30]
            , (ICTextView) bindings[31]
            , (LinearLayout) bindings[28]
            , (LinearLayout) bindings[29]
            , (RecyclerView) bindings[33]
            , (EVBlackLoadingButton) bindings[32]
            , (RelativeLayout) bindings[27]
            , (EVBlackLoadingButton) bindings[22]
            , (LinearLayout) bindings[21]
            , (EVBlackLoadingButton) bindings[25]
            , (RecyclerView) bindings[26]
            , (RelativeLayout) bindings[24]
            , (ICTextView) bindings[23]
            , (RelativeLayout) bindings[20]
            , (EVProgressBar) bindings[1]
            , (FrameLayout) bindings[11]
            , (FrameLayout) bindings[10]
            , (EVBlackLoadingButton) bindings[7]
            , (FrameLayout) bindings[6]
            , (ICEditText) bindings[8]
            , (ICTextView) bindings[5]
            , (RelativeLayout) bindings[4]
            , (EVToolbar) bindings[2]
            );
        this.root = (FrameLayout) bindings[0];
        // Clearing the root's tag removes the one the layout carries for binding lookup.
        // setRootTag then tags the root with this binding so that DataBindingUtil.getBinding can
        // find it.
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {

            // With no variables, a single bit is enough to mark the binding stale until
            // executeBindings runs.
            dirtyFlags = 0x1L;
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
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flags. Nothing is bound, so hasPendingBindings returns false
            // afterwards.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
