/*
 * Shows a place's contact groups as one row of buttons, picking a one-, two- or three-button view
 * by how many groups are given. The chosen view lives as the only child of a RelativeLayout
 * wrapper. It is kept across binds when its type still fits; otherwise the wrapper is emptied and
 * a view of the right type is added. Each button gets its group's name as text and a click
 * listener that hands that group to PlaceDetailsListener.onMediaSelected.
 */
package ro.dornevik.main.views.place.place_details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.ui.adapters.placedetails.PlaceDetailsAdapter;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionSingleView;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionThreeItemsView;
import ro.dornevik.main.views.profile_contact_actions.place.EVPlaceContactActionTwoItemsView;

public class ContactActionsViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout actionsWrapper;

    public ContactActionsViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.fragment_place_item_actions, parent, false));

        actionsWrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);

        ViewUtils.setBackground(itemView, PlaceDrawables.sectionBackground(itemView.getContext()));
    }

    public void bindActions(final Context context, final ArrayList<ContactGroup> actions, final PlaceDetailsAdapter.PlaceDetailsListener listener) {
        View viewToUpdate;
        EVPlaceContactActionSingleView contactActionSingleView;
        EVPlaceContactActionTwoItemsView contactActionTwoItemsView;
        EVPlaceContactActionThreeItemsView contactActionThreeItemsView;

        // Only the wrapper's first child is checked, because each branch below keeps at most one
        // child: it either reuses that child or removes all views before adding a new one.
        if (actionsWrapper.getChildCount() > 0) {
            viewToUpdate = actionsWrapper.getChildAt(0);
        } else {
            viewToUpdate = null;
        }

        // Size 1 picks the single view and size 2 the two-button view. Any other size goes to the
        // default branch, which binds only the first three groups, so a list of five shows groups
        // 0, 1 and 2.
        switch (actions.size()) {
            case 1:
                // reuse ContactActionSingle, if already existing
                if (viewToUpdate != null && !(viewToUpdate instanceof EVPlaceContactActionSingleView)) {
                    // view exists but is of some other type. remove it
                    actionsWrapper.removeAllViews();
                    viewToUpdate = null;
                }

                // create the view if needed
                if (viewToUpdate == null) {
                    contactActionSingleView = new EVPlaceContactActionSingleView(context);
                    // The new view fills the wrapper's width and wraps its content height.
                    actionsWrapper.addView(contactActionSingleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    contactActionSingleView = (EVPlaceContactActionSingleView) viewToUpdate;
                }

                contactActionSingleView.getContactActionButton().setText(actions.get(0).getName());
                // Listeners are set on every bind and replace those from an earlier bind of a
                // reused view, so each click reports a group from the latest list.
                contactActionSingleView.getContactActionButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The group is looked up in the bound list when the click happens, not
                        // when the listener is made, so changes to that list after bind show up
                        // here.
                        listener.onMediaSelected(actions.get(0));
                    }
                });
                break;
            case 2:
                // This follows the same reuse rule as the single case. A view of another type,
                // e.g. a three-button view left from a place with three groups, is removed.
                if (viewToUpdate != null && !(viewToUpdate instanceof EVPlaceContactActionTwoItemsView)) {
                    // view exists but is of some other type. remove it
                    actionsWrapper.removeAllViews();
                    viewToUpdate = null;
                }

                // Create the view if needed
                if (viewToUpdate == null) {
                    // The view is created with the context passed to bind and added as the
                    // wrapper's only child.
                    contactActionTwoItemsView = new EVPlaceContactActionTwoItemsView(context);
                    actionsWrapper.addView(contactActionTwoItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    contactActionTwoItemsView = (EVPlaceContactActionTwoItemsView) viewToUpdate;
                }

                // The left button takes group 0 and the right button takes group 1.
                contactActionTwoItemsView.getContactActionButtonLeft().setText(actions.get(0).getName());
                contactActionTwoItemsView.getContactActionButtonLeft().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMediaSelected(actions.get(0));
                    }
                });

                contactActionTwoItemsView.getContactActionButtonRight().setText(actions.get(1).getName());
                contactActionTwoItemsView.getContactActionButtonRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMediaSelected(actions.get(1));
                    }
                });
                break;
            default:
                // Under the same reuse rule, a single or two-button view left from an earlier bind
                // is replaced by a three-button view.
                if (viewToUpdate != null && !(viewToUpdate instanceof EVPlaceContactActionThreeItemsView)) {
                    // view exists but is of some other type. remove it
                    actionsWrapper.removeAllViews();
                    viewToUpdate = null;
                }

                // create the view if needed
                if (viewToUpdate == null) {
                    contactActionThreeItemsView = new EVPlaceContactActionThreeItemsView(context);
                    actionsWrapper.addView(contactActionThreeItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    contactActionThreeItemsView = (EVPlaceContactActionThreeItemsView) viewToUpdate;
                }

                // The left, center and right buttons map to groups 0, 1 and 2 in list order.
                contactActionThreeItemsView.getContactActionButtonLeft().setText(actions.get(0).getName());
                contactActionThreeItemsView.getContactActionButtonLeft().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMediaSelected(actions.get(0));
                    }
                });

                contactActionThreeItemsView.getContactActionButtonCenter().setText(actions.get(1).getName());
                contactActionThreeItemsView.getContactActionButtonCenter().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMediaSelected(actions.get(1));
                    }
                });

                contactActionThreeItemsView.getContactActionButtonRight().setText(actions.get(2).getName());
                contactActionThreeItemsView.getContactActionButtonRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMediaSelected(actions.get(2));
                    }
                });
                break;
        }
    }
}
