/*
 * Declares the binding for the new-incident fragment layout and exposes 33 views as public final
 * fields, so fragment code can reach them without looking them up itself. By name prefix the views
 * form message, address, images and confirm groups, plus a toolbar, a loading screen and a
 * categories list. A subclass constructor fills every field from the inflated view tree. No
 * variables or expressions are declared, so the binding only provides view references.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class FragmentIncidentNewBinding extends ViewDataBinding {
    /**
     * The fields are public and final: callers read and configure these views directly but cannot
     * swap them after construction. Their order, like the constructor parameters, is sorted by
     * name rather than by position in the layout.
     */
    public final RecyclerView addressAutocompleteRecycler;
    public final CardView addressAutocompleteRecyclerWrapper;
    public final EVBlackLoadingButton addressButton;
    public final FrameLayout addressButtonWrapper;
    public final ICEditText addressEditText;
    public final CardView addressEditTextWrapper;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    public final View addressTextClickArea;
    public final ICTextView addressTextView;
    public final RelativeLayout addressWrapper;
    /**
     * An ExpandableListView shows nothing until the caller sets an ExpandableListAdapter on it.
     */
    public final ExpandableListView categoriesExpandableList;
    public final ImageView checkboxImage;
    public final ICTextView checkboxText;
    public final LinearLayout confirmCheckboxAndButton;
    public final LinearLayout confirmCheckboxWrapper;
    public final RecyclerView confirmPageRecycler;
    public final EVBlackLoadingButton confirmSendButton;
    public final RelativeLayout confirmWrapper;
    public final EVBlackLoadingButton imagesAddFirstButton;
    public final LinearLayout imagesAddFirstWrapper;
    public final EVBlackLoadingButton imagesAddedButton;
    public final RecyclerView imagesAddedRecycler;
    public final RelativeLayout imagesAddedWrapper;
    public final ICTextView imagesSkipButton;
    public final RelativeLayout imagesWrapper;
    /**
     * The app's own view classes are used as field types rather than platform bases, so their
     * extra methods are callable without casts. The layout must inflate those exact classes, or
     * the subclass's casts fail.
     */
    public final EVProgressBar loadingScreen;
    public final FrameLayout mapOverlay;
    public final FrameLayout mapPlaceholder;
    public final EVBlackLoadingButton messageButton;
    public final FrameLayout messageButtonWrapper;
    public final ICEditText messageInput;
    public final ICTextView messageLabel;
    public final RelativeLayout messagePageWrapper;
    public final EVToolbar toolbar;

    protected FragmentIncidentNewBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            RecyclerView addressAutocompleteRecycler, CardView addressAutocompleteRecyclerWrapper,
            EVBlackLoadingButton addressButton, FrameLayout addressButtonWrapper, ICEditText addressEditText,
            CardView addressEditTextWrapper, View addressTextClickArea, ICTextView addressTextView,
            RelativeLayout addressWrapper, ExpandableListView categoriesExpandableList, ImageView checkboxImage,
            ICTextView checkboxText, LinearLayout confirmCheckboxAndButton, LinearLayout confirmCheckboxWrapper,
            RecyclerView confirmPageRecycler, EVBlackLoadingButton confirmSendButton, RelativeLayout confirmWrapper,
            EVBlackLoadingButton imagesAddFirstButton, LinearLayout imagesAddFirstWrapper,
            EVBlackLoadingButton imagesAddedButton, RecyclerView imagesAddedRecycler,
            RelativeLayout imagesAddedWrapper, ICTextView imagesSkipButton, RelativeLayout imagesWrapper,
            EVProgressBar loadingScreen, FrameLayout mapOverlay, FrameLayout mapPlaceholder,
            EVBlackLoadingButton messageButton, FrameLayout messageButtonWrapper, ICEditText messageInput,
            ICTextView messageLabel, RelativeLayout messagePageWrapper, EVToolbar toolbar) {
        // Passes straight to ViewDataBinding. _localFieldCount is the number of observed fields a
        // subclass tracks, and the subclass here passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.addressAutocompleteRecycler = addressAutocompleteRecycler;
        this.addressAutocompleteRecyclerWrapper = addressAutocompleteRecyclerWrapper;
        this.addressButton = addressButton;
        this.addressButtonWrapper = addressButtonWrapper;
        this.addressEditText = addressEditText;
        this.addressEditTextWrapper = addressEditTextWrapper;
        this.addressTextClickArea = addressTextClickArea;
        this.addressTextView = addressTextView;
        this.addressWrapper = addressWrapper;
        this.categoriesExpandableList = categoriesExpandableList;
        this.checkboxImage = checkboxImage;
        this.checkboxText = checkboxText;
        this.confirmCheckboxAndButton = confirmCheckboxAndButton;
        this.confirmCheckboxWrapper = confirmCheckboxWrapper;
        this.confirmPageRecycler = confirmPageRecycler;
        this.confirmSendButton = confirmSendButton;
        this.confirmWrapper = confirmWrapper;
        this.imagesAddFirstButton = imagesAddFirstButton;
        this.imagesAddFirstWrapper = imagesAddFirstWrapper;
        this.imagesAddedButton = imagesAddedButton;
        this.imagesAddedRecycler = imagesAddedRecycler;
        this.imagesAddedWrapper = imagesAddedWrapper;
        this.imagesSkipButton = imagesSkipButton;
        this.imagesWrapper = imagesWrapper;
        this.loadingScreen = loadingScreen;
        this.mapOverlay = mapOverlay;
        this.mapPlaceholder = mapPlaceholder;
        this.messageButton = messageButton;
        this.messageButtonWrapper = messageButtonWrapper;
        this.messageInput = messageInput;
        this.messageLabel = messageLabel;
        this.messagePageWrapper = messagePageWrapper;
        this.toolbar = toolbar;
    }

    public static FragmentIncidentNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentIncidentNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates fragment_incident_new with the given component. When attachToRoot is false,
        // root is used only to build the layout params of the returned view.
        return (FragmentIncidentNewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_incident_new, root, attachToRoot, bindingComponent);
    }

}
