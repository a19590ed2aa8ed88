/*
 * Shows one event's detail page: the event is restored from saved state or fetched once by id, and
 * when content is ready it is bound into a header details view, an organizer section and a row of
 * subscription and contact buttons. For events with a parent id, the parent group's agenda is
 * paged into a ListView through GroupStateAdapter. Upcoming and past buttons clear that list and
 * fetch page 1 again. The event field is the state every handler shares: most handlers return
 * early while it is null. The options menu, the collection title button and the memento button
 * call refreshActionButtons or refreshContactActions to redraw after they change it.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.Collections;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.GalleryThumbsAdapter;
import ro.dornevik.main.adapters.UpcomingDatesAdapter;
import ro.dornevik.main.adapters.event.GroupStateAdapter;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.controllers.MapTypes;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.EventPopupDialog;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.MapUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.YoutubeUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.date.EventStartComparator;
import ro.dornevik.main.helpers.parsers.EventsListParser;
import ro.dornevik.main.helpers.parsers.ListingGrouper;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.DateRange;
import ro.dornevik.main.models.TagSelection;
import ro.dornevik.main.models.api.ActionList;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.MovieInfo;
import ro.dornevik.main.models.api.SubscriptionSettings;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.toolbox.recycler_view.RecyclerItemClickListener;
import ro.dornevik.main.toolbox.recycler_view.SpaceItemDecoration;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.event.EVEventDetailsView;
import ro.dornevik.main.views.event.EVEventGroupUpcomingPastView;
import ro.dornevik.main.views.event.OrganizerHolder;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionNoActionMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionSingleView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionTwoItemsMementoView;
import ro.dornevik.main.views.profile_contact_actions.event_offer.EVEventOfferContactActionTwoItemsView;

/**
 * A paged list fragment whose rows are the parent group's agenda events. The event's own details
 * and the upcoming/past switch are attached as non-selectable list headers, and the organizer
 * block is attached as a list footer.
 */
public class EventDetailsFragment extends PagedListFragment {
    /**
     * Built in onActivityCreated and added as the first list header. onContentReady removes it
     * again for grouped events flagged to show only events.
     */
    private EVEventDetailsView detailsView;
    /**
     * The layout's ListView that carries both headers, the organizer footer and the agenda
     * adapter. Every header and footer change in this class goes through it.
     */
    private ListView headerGridView;

    /**
     * Created in onContentReady. Every notifyDataSetChanged call here, including the one in
     * updateActionBar, depends on that having already run.
     */
    private GroupStateAdapter eventGroupAdapter = null;

    /**
     * Second list header holding the agenda name and the upcoming/past buttons. It is removed when
     * the event has no parent id.
     */
    private EVEventGroupUpcomingPastView upcomingPastView;
    /**
     * Inflated once in onActivityCreated with an OrganizerHolder as its tag. It stays attached
     * only when bindVenue succeeds for a grouped event.
     */
    private LinearLayout organizerFooter;

    /**
     * Kept after inflation so refreshActionButtons can toggle item visibility later. While it is
     * null, setMenuItemsVisible does nothing.
     */
    private Menu optionsMenu = null;
    /**
     * Stays null until it is restored from the saved bundle or set by the detail request callback.
     * Every click handler checks it first.
     */
    private Event2 event;

    /**
     * Set in onCreateOptionsMenu. refreshActionButtons skips its work until this and optionsMenu
     * both exist.
     */
    private EVActionBarButton saveButton;
    private EVAddToCollectionTitleView collectionTitleView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item_event", event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The same key written in onSaveInstanceState. If nothing was saved, the field stays as it
        // was.
        if(savedInstanceState!=null) {
            event=(Event2)savedInstanceState.getSerializable("item_event");
        }

        // Enables the share/save menu and turns off the superclass's own empty-state page. This
        // fragment calls showNoItemFound itself when the event is missing.
        setHasOptionsMenu(true);
        setShowNoItemFound(false);

        // Created only once per fragment instance, so a second onCreate on the same instance
        // reuses the existing title view and only rewires its action.
        if(collectionTitleView==null){
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }
        // Opens the boards popup anchored to the title view. The event is passed as the item to
        // add.
        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                if(event==null)
                    return;

                BoardsPopupController popupController=new BoardsPopupController();
                popupController.show(collectionTitleView, new BoardsPopupController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        // Returns null instead of an activity that is gone or finishing. The popup
                        // controller then gets no usable host.
                        Activity currentActivity = EventDetailsFragment.this.getActivity();
                        // if there's no current activity, return null
                        if (currentActivity == null || currentActivity.isFinishing()) {
                            return null;
                        }
                        return currentActivity;
                    }
                },
                event,
                new BoardsPopupController.OnItemAddedListener() {
                    @Override
                    public void onItemAdded(Object item) {
                        // Adding the event to a board can change the event's state, so the action
                        // row is rebuilt first. The popup follows only for events that still have
                        // dates ahead.
                        refreshContactActions();

                        // show event popup if this event has upcoming dates
                        if (event.getUpcomingDates() != null && !event.getUpcomingDates().isEmpty()) {
                            showCollectionPopup();
                        }
                    }
                });
            }
        });

        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_and_save, menu);

        // Share button action
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.share());
        // Sharing uses the fragment's contentType and the share button as the anchor view. It does
        // nothing until the event has loaded.
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if(event==null)
                    return;

                Activity currentActivity = getActivity();
                // if there's no current activity, do nothing
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                DeepLinkShare.shareItem(
                        contentType,
                        event,
                        currentActivity,
                        shareButton
                );
            }
        });

        // Save button action
        saveButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        saveButton.apply(AppDefaults.ActionButtonIcons.save());
        // Saves the event through the user session, then refreshActionButtons disables this button
        // because the event now counts as saved or pending. The toast text is the event name
        // followed directly by the hint string, with no separator added in code.
        saveButton.setAction(new Runnable() {
            @Override
            public void run() {
                if(event==null)
                    return;

                Activity currentActivity = getActivity();
                // if there's no current activity, do nothing
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                EVAppController.getInstance().getUserSession().saveEvent(currentActivity, event);
                refreshActionButtons();

                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context,
                            event.getName() + context.getResources().getString(R.string.ev_offline_saved_hint),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });

        // Assigned after saveButton is set, so the refreshActionButtons call below passes its null
        // checks and can enable or disable the button at once.
        optionsMenu = menu;
        refreshActionButtons();
    }

    /**
     * Walks every item of the stored menu. The save item is set invisible in every case; every
     * other item follows isVisible.
     */
    private void setMenuItemsVisible(boolean isVisible) {
        if(optionsMenu==null)
            return;

        for (int i = 0; i < optionsMenu.size(); i++) {
            MenuItem item = optionsMenu.getItem(i);

            if(item.getItemId()==R.id.action_save){
                item.setVisible(false);
            } else {
                item.setVisible(isVisible);
            }
        }
    }

    /**
     * With no event, all menu items are hidden. Otherwise the save button is enabled only when the
     * session reports the event as neither saved nor pending, and the other items are shown.
     */
    private void refreshActionButtons(){
        if(event==null) {
            setMenuItemsVisible(false);
            return;
        }

        if(optionsMenu==null || saveButton==null)
            return;

        boolean isSaved = EVAppController.getInstance().getUserSession().isEventSaved(event) || EVAppController.getInstance().getUserSession().isEventPending(event);
        saveButton.setEnabled(!isSaved);

        setMenuItemsVisible(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Resets the paging counters shared with the superclass, so that a recreated fragment
        // starts the agenda from scratch.
        currentPage=0;
        totalPages=0;

        headerGridView=(ListView)contentView.findViewById(R.id.header_grid_view);
        headerGridView.setFocusable(false);
        headerGridView.setFocusableInTouchMode(false);
        headerGridView.setClickable(false);

        detailsView=new EVEventDetailsView(getActivity());

        upcomingPastView = new EVEventGroupUpcomingPastView(getActivity().getApplicationContext());

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent. The holder is attached as the view tag, and the views are
        // then added as footer and headers while no adapter is set yet; the adapter is set later
        // in onContentReady.
        organizerFooter = (LinearLayout) inflater.inflate(R.layout.fragment_event_group_organizer_footer,
                null, false);
        OrganizerHolder organizerHolder = new OrganizerHolder(organizerFooter);
        organizerFooter.setTag(organizerHolder);

        headerGridView.addFooterView(organizerFooter);


        // Passing false as isSelectable keeps both headers from being picked as list items. The
        // add order puts the details above the upcoming/past switch.
        headerGridView.addHeaderView(detailsView,null,false);
        headerGridView.addHeaderView(upcomingPastView,null,false);


        // get the event details
        if(event==null){
            // Fetches the single event by resource type, itemFilter and itemId, using an
            // authenticated, signed URL. The result is delivered through the callback below.
            ApiRequest detailRequest = ApiRequest.Builder.get(
                    new ApiQuery(ResourceTypes.ResourceType.EVENT, itemFilter, itemId).signedUrl()
            )
            .authenticate()
            .setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject response, boolean hasError) {

                    JSONObject item = response.optJSONObject("event");
                    // A flagged error or a missing "event" object leaves event null and shows the
                    // no-item-found page.
                    if(hasError || item==null){
                        showNoItemFound();
                        return;
                    }


                    // Parses the "event" object into the shared field and records the screen view.
                    // The organizer id is passed as null when the event has no organizer.
                    event =new Event2(item);
                    // Track the opened event
                    TrackingHelper.trackSimpleEvent(
                            TrackingTypes.ScreenCategory.EVENT,
                            event.getId(),
                            event.getOrganizer()==null ? null : event.getOrganizer().getId()
                    );
                }

                @Override
                public void onError(String errorMessage) {
                    showErrorPage();
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetPage();
                }
            }).build();

            // The detail request becomes the only loader. When an event is already present, the
            // list is just emptied, so no network call is made for the details.
            clearLoaders();
            addLoader(detailRequest);
        } else {
            clearLoaders();
        }

        setPageBackgroundColor(
                getResources().getColor(R.color.ev_pages_main_background)
        );

        super.onActivityCreated(savedInstanceState);
    }

    private void loadEventGroupPages(){

        // load group agenda only if it's a group event and not loaded yet
        if(items.size()==0 && event.getParentId()!=null) {

            // listUrl is built from the parent id, not the event id, and starts at page 1. The
            // upcoming/past handlers later change only its time scope and reuse it.
            listUrl = new ApiQuery(contentType, itemFilter, event.getParentId());
            currentPage = 1;
            listUrl.setPageNr(currentPage);

            ApiRequest agendaListRequest = ApiRequest.Builder.get(
                    listUrl.signedUrl()
                )
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean hasError) {
                        showContent();

                        // total_pages defaults to 0 when absent. Because currentPage is 1,
                        // showItems replaces the list with this page's events.
                        totalPages=response.optInt("total_pages");
                        showItems(response, currentPage);

                        Activity activity=getActivity();
                        if(activity!=null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateActionBar();
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        // On error, page 1 is used, so showItems clears the list and, finding
                        // nothing, leaves a single null entry. totalPages is then set to 0, so no
                        // further pages are expected.
                        showItems(new JSONObject(), currentPage);

                        Activity activity=getActivity();
                        if(activity!=null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateActionBar();
                                }
                            });
                        }
                        totalPages=0;
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }

                }).build();
            // Started directly instead of through addLoader, so it runs alongside the content that
            // is already shown.
            agendaListRequest.start();

        } else {
            showContent();

            Activity activity=getActivity();
            if(activity!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionBar();
                    }
                });
            }
        }
    }

    @Override
    protected void onContentReady() {
        // Without an event there is nothing to bind, so the no-item-found page is shown instead.
        if(event==null){
            showNoItemFound();
            return;
        }

        bindEventDetails();


        // The list may not exist yet on a first load. The adapter below needs a non-null list to
        // observe.
        if(items==null)
            items=new ArrayList<>();

        Activity activity=getActivity();
        if(activity == null || activity.isFinishing())
            return;

        // The third argument is true only for events without a parent. The same items list is
        // shared, so later changes to it show up through notifyDataSetChanged.
        eventGroupAdapter=new GroupStateAdapter(activity, items, event.getParentId() == null);
        headerGridView.setAdapter(eventGroupAdapter);

        // once the list view is defined - bind the scroll listener
        headerGridView.setOnScrollListener(inflateContentStub(7));


        // For grouped events, the details header is dropped when only events are shown, and the
        // switch view is told whether details sit above it. A group event titles the agenda with
        // its own name, and a child event uses its parent's name.
        if( event.getParentId() != null) {
            
            if(event.isShowOnlyEvents()){
                headerGridView.removeHeaderView(detailsView);
                upcomingPastView.setHasEventDetails(false);
            } else{
                upcomingPastView.setHasEventDetails(true);
            }

            if(event.getIsGroup()) {
                upcomingPastView.getAgendaName().setText(event.getName());
            } else {
                upcomingPastView.getAgendaName().setText(event.getParentName());
            }
        }

        // For grouped events the organizer goes into the footer, which is removed if bindVenue
        // returns false. For single events the organizer is bound inside the details header
        // instead, after any footer has been removed.
        if(event.getParentId()!=null){
            OrganizerHolder organizerHolder=new OrganizerHolder(organizerFooter);
            boolean success = bindVenue(
                    organizerHolder.getOrganizerName(),
                    organizerHolder.getOrganizerWrapper(),
                    organizerHolder.getOrganizerImage()
            );

            if(!success){
                headerGridView.removeFooterView(organizerFooter);
            }
        } else {
            // remove footer if it exists
            if(headerGridView != null &&
                    headerGridView.getAdapter()!=null &&
                    organizerFooter!=null){
                headerGridView.removeFooterView(organizerFooter);
            }

            bindVenue(
                detailsView.getOrganizerName(),
                detailsView.getOrganizerWrapper(),
                detailsView.getOrganizerImage()
            );
        }
        
        // Single events keep only the details header. The footer removal here repeats the earlier
        // one and causes no further change.
        if(event.getParentId()==null){
            headerGridView.removeHeaderView(upcomingPastView);
            headerGridView.removeFooterView(organizerFooter);
        }

        // Button selection is bound before loadEventGroupPages assigns listUrl. On a first load
        // listUrl is therefore still null, and upcoming is the button selected.
        bindUpcomingPastButtons();

        loadEventGroupPages();

        refreshContactActions();
        refreshActionButtons();
    }


    /**
     * Rebuilds the button row under the details. There are two choices: whether a memento
     * (reminder) button appears, and whether zero, one or two contact actions are bound. Each call
     * replaces the previous row, so callers can invoke it after any subscription change.
     */
    protected void refreshContactActions(){
        if(event==null)
            return;

        ActionList actionList=event.getActions();
        RelativeLayout mementoAndActionsWrapper = (RelativeLayout) contentView.findViewById(R.id.memento_and_actions_wrapper);

        if(mementoAndActionsWrapper == null)
            return;

        // reset button row layout
        mementoAndActionsWrapper.removeAllViews();

        SubscriptionSettings subscriptionSettings = event.getSubscription();

        // event is in the past
        if (
            event.getUpcomingDates() == null ||
            event.getUpcomingDates().isEmpty()
        ) {
            return;
        }

        // memento button is shown when not subscribed and a reminder is available
        if (
            !subscriptionSettings.getIsSubscribed() &&
            event.getHasReminder()
        ) {

            // No contact actions
            if (
                event.getActions() == null ||
                 actionList.getActions().isEmpty()
            ){
                EVEventOfferContactActionNoActionMementoView noActionMementoButton;
                noActionMementoButton =
                        new EVEventOfferContactActionNoActionMementoView(
                getActivity().getApplicationContext()
                );

                mementoAndActionsWrapper.addView(
                    noActionMementoButton,
                    new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                );


                setupMementoButton(noActionMementoButton.getMementoButton());
            }

            // One action button
            else if (actionList.getActions().size() == 1) {
                EVEventOfferContactActionSingleMementoView singleMementoButton;
                singleMementoButton =
                    new EVEventOfferContactActionSingleMementoView(
                        getActivity().getApplicationContext()
                    );

                mementoAndActionsWrapper.addView(
                    singleMementoButton,
                    new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                );

                bindOfferButton(
                    singleMementoButton.getContactActionButton(),
                    (ContactGroup) actionList.getActions().get(0)
                );

                setupMementoButton(singleMementoButton.getMementoButton());
            }
            // Two action buttons
            else {
                EVEventOfferContactActionTwoItemsMementoView twoItemsMemento =
                    new EVEventOfferContactActionTwoItemsMementoView(
                        getActivity().getApplicationContext()
                    );

                mementoAndActionsWrapper.addView(
                        twoItemsMemento,
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );

                bindOfferButton(
                        twoItemsMemento.getContactActionButtonLeft(),
                        (ContactGroup) actionList.getActions().get(0)
                );

                bindOfferButton(
                        twoItemsMemento.getContactActionButtonRight(),
                        (ContactGroup) actionList.getActions().get(1)
                );

                setupMementoButton(twoItemsMemento.getMementoButton());
            }
        }

        // no memento button
        else {
            // No contact actions
            if (
                event.getActions() == null ||
                 actionList.getActions().isEmpty()
            ){
                // nothing to add
            }

            // One action button
            else if (actionList.getActions().size() == 1) {
                EVEventOfferContactActionSingleView singleAction =
                    new EVEventOfferContactActionSingleView(
                        getActivity().getApplicationContext()
                    );

                mementoAndActionsWrapper.addView(
                        singleAction,
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );

                bindOfferButton(
                        singleAction.getContactActionButton(),
                        (ContactGroup) actionList.getActions().get(0)
                );
            }

            // Two action buttons
            else {
                EVEventOfferContactActionTwoItemsView twoItemsAction =
                    new EVEventOfferContactActionTwoItemsView(
                        getActivity().getApplicationContext()
                    );

                mementoAndActionsWrapper.addView(
                        twoItemsAction,
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                );

                bindOfferButton(
                        twoItemsAction.getContactActionButtonLeft(),
                        (ContactGroup) actionList.getActions().get(0)
                );

                bindOfferButton(
                        twoItemsAction.getContactActionButtonRight(),
                        (ContactGroup) actionList.getActions().get(1)
                );
            }
        }
    }

    /**
     * Labels the button with the group name. A click passes the group to showPhoneNumberPicker.
     */
    private void bindOfferButton(ICTextView button, final ContactGroup group){
        button.setText(group.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNumberPicker(group);
            }
        });
    }

    /**
     * Shows the event popup anchored to the fragment's root view. It quietly returns if the
     * activity, the view, the event or the upcoming dates are missing.
     */
    private void showCollectionPopup() {
        final EVMainActivity activity = (EVMainActivity) getActivity();
        final View view = getView();
        if (
                activity == null ||
                activity.isFinishing() ||
                view == null ||
                event == null ||
                event.getUpcomingDates() == null ||
                event.getUpcomingDates().isEmpty()
        ) {
            return;
        }

        // Posting through the activity's handler defers the popup until the current click or
        // callback has finished. The captured activity and view are used at that later point.
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                EventPopupDialog popup = new EventPopupDialog(activity, event);
                popup.showAtBottom(view);
            }
        });
    }

    /**
     * Toggles the subscription for logged-in users, or asks guests to log in. The local flag is
     * flipped right after the request call, so the row is redrawn without waiting for a server
     * reply.
     */
    private void setupMementoButton(View mementoButton) {
        mementoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(EVAppController.getInstance().getSessionManager().isLoggedIn()) {

                    SubscriptionSettings subscriptionSettings = event.getSubscription();

                    // remove the subscription
                    if (subscriptionSettings.getIsSubscribed()) {
                        // After unsubscribing, refreshContactActions again meets the memento
                        // condition when the event has a reminder, so the memento button is
                        // redrawn.
                        SubscriptionRequests.deleteResource(event.getId(), contentType);
                        subscriptionSettings.setIsSubscribed(false);
                        refreshContactActions();
                    }
                    // add subscription and set categories and tags
                    else {
                        // Subscribes with both trailing flags true. Because the flag is now true,
                        // the refresh that follows takes the no-memento branch and the memento
                        // button disappears.
                        SubscriptionRequests.updateSubscription(
                                event.getId(), contentType, true, true
                        );
                        subscriptionSettings.setIsSubscribed(true);
                        refreshContactActions();

                        // show event popup if this event has upcoming dates
                        if (event.getUpcomingDates() != null && !event.getUpcomingDates().isEmpty()) {
                            showCollectionPopup();
                        }
                    }



                } else {
                    // Only guests reach this branch, and the login popup is anchored to the
                    // fragment's root view.
                    EVMainActivity activity = (EVMainActivity)getActivity();
                    if(getView()!=null && activity!=null){
                        activity.showLoginPopup(getView());
                    }
                }
            }
        });
    }


    @Override
    protected void showItems(JSONObject response, int page) {

        if(page==1){
            if(items==null)
                items=new ArrayList<>();
            else {
                items.clear();
            }
        }

        // The parser also receives itemId. Whatever it returns is appended in order.
        EventsListParser eventsListParser = new EventsListParser(response, itemId);
        items.addAll(eventsListParser.getItems());

        // When nothing was parsed, a single null entry is added, so the adapter is never handed an
        // empty list.
        if(items.size()==0) {
            items.add(null);
        }

    }

    @Override
    protected void updateActionBar() {
        eventGroupAdapter.notifyDataSetChanged();
    }



    /**
     * Selects the button that matches listUrl's time scope, with null treated as upcoming. Both
     * click handlers reset the paging counters, clear the list and redraw it empty, then switch
     * the scope and fetch again.
     */
    private void bindUpcomingPastButtons() {
        if(listUrl==null || listUrl.getTimeScope()==ApiQuery.TimeScope.UPCOMING){
            upcomingPastView.selectUpcoming();
        } else {
            upcomingPastView.selectPast();
        }

        upcomingPastView.getButtonUpcoming().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event==null)
                    return;

                // The list is emptied and the adapter notified before the request, so stale rows
                // from the other scope vanish at once.
                currentPage=0;
                totalPages=0;
                items.clear();
                eventGroupAdapter.notifyDataSetChanged();
                upcomingPastView.selectUpcoming();

                listUrl.setTimeScope(ApiQuery.TimeScope.UPCOMING);
                reloadCurrentTab();
            }});
        upcomingPastView.getButtonPast().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event==null)
                    return;

                currentPage=0;
                totalPages=0;
                items.clear();
                eventGroupAdapter.notifyDataSetChanged();
                upcomingPastView.selectPast();

                listUrl.setTimeScope(ApiQuery.TimeScope.PAST);
                reloadCurrentTab();
            }});
    }

    /**
     * Fetches page 1 for the current scope. The list is updated on the UI thread because both
     * showItems and notifyDataSetChanged touch the adapter's list.
     */
    private void reloadCurrentTab() {
        /* Reload the agenda for the selected time scope */
        ApiRequest listRequest = ApiRequest.Builder.get(listUrl.signedUrl()).authenticate().setCallback(
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean hasError) {
                        final EVMainActivity activity=(EVMainActivity)getActivity();
                        // If the fragment is no longer attached, the result is dropped.
                        if(activity==null)
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // With page 0, showItems does not clear the list. This relies on
                                // the click handler having cleared it already, so the result is a
                                // single null entry.
                                if(hasError) {
                                    currentPage=totalPages=0;

                                    showItems(new JSONObject(), currentPage);
                                    eventGroupAdapter.notifyDataSetChanged();
                                } else {
                                    // add new items to page 1
                                    currentPage=1;
                                    totalPages=response.optInt("total_pages");

                                    showItems(response, currentPage);
                                    eventGroupAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    // Unlike a response flagged with hasError, an onError call replaces the whole
                    // page with the error page.
                    @Override
                    public void onError(final String errorMessage) {
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        showNoInternetPage();
                    }
                }).build();

        // run request
        listRequest.start();
    }

    private void bindEventDetails() {

        // The logo is shown only on the group's main event, that is, when the parent id equals the
        // event id ignoring case.
        if(event.getParentId()!=null
            && event.getParentId().compareToIgnoreCase(event.getId())==0){
            // display event logo if this is the group's main event
            Uri logoUrl = Uri.parse(event.getLogoUrl());
            detailsView.getGroupEventLogo().setVisibility(View.VISIBLE);
            detailsView.getGroupEventLogo().setImageURI(logoUrl);

        }

        detailsView.getItemName().setText(event.getName());

        // The type line prefers the IMDb genre and otherwise uses the event type label. The flag
        // passed to setHasImdbType tells the view which of the two it is showing.
        if (event.getImdb() != null && event.getImdb().getGenre() != null) {
            detailsView.setHasImdbType(true);
            detailsView.getItemType().setText(event.getImdb().getGenre());
        } else {
            detailsView.setHasImdbType(false);
            detailsView.getItemType().setText(event.getEventTypeNameLabel());
        }

        // The cover image is requested through Volley's ImageLoader on the UI thread. The same
        // placeholder is used both while loading and on error.
        Activity activity=getActivity();
        if(activity!=null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // coverUrl
                    EVAppController.getInstance().getImageLoader().get(
                            event.getCoverUrl(),
                            ImageLoader.getImageListener(
                                    detailsView.getItemImage(),
                                    R.drawable.placeholder_picture,
                                    R.drawable.placeholder_picture
                            )
                    );
                }
            });
        }

        // set image click action
        detailsView.getItemImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event==null)
                    return;

                // Opens the gallery with the cover as its only image, starting at position 0.
                ArrayList<String> galleryUrls = new ArrayList<>();
                galleryUrls.add(event.getCoverUrl());

                Bundle args = new Bundle();
                args.putStringArrayList("gallery_array", galleryUrls);
                args.putString("title", event.getName());
                args.putInt("scroll_to_position",0);

                Fragment galleryFragment = new GalleryPagerFragment();
                galleryFragment.setArguments(args);

                EVMainActivity activity = (EVMainActivity) getActivity();
                if(activity!=null){
                    activity.showFragment(galleryFragment, false);
                }

            }
        });


        bindImageGallery();

        bindYoutubeThumbnail();

        bindHostOrAddress();

        // If description, price or upcoming dates are available show the information container
        if(
            event.getPrice() != null  ||
            event.getUpcomingDates() != null ||
            (event.getDescription() != null && !event.getDescription().isEmpty())
        ) {
            detailsView.getDescriptionWrapper().setVisibility(View.VISIBLE);

            bindPrice();
            bindDateTimes();

            if(event.getDescription() != null && !event.getDescription().isEmpty()) {
                detailsView.getItemDescriptionText().setText(event.getDescription());
                detailsView.getItemDescriptionText().setVisibility(View.VISIBLE);
            }
        }

        // Show suggest edit link if available
        if(event.getEditFormUrl() != null) {
            // Tapping the link opens the edit form URL in an in-app web fragment, titled with the
            // suggest-edit string.
            detailsView.getSuggestEditWrapper().setVisibility(View.VISIBLE);
            detailsView.getSuggestEditWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EVMainActivity activity = (EVMainActivity)getActivity();
                    if(activity!=null){
                        ExternalLinksWebFragment editFragment=new ExternalLinksWebFragment(
                                getString(R.string.place_suggest_edit),
                                event.getEditFormUrl()
                        );
                        activity.showFragment(editFragment, false);
                    }
                }
            });
        }

        // Show IMDB infos if available
        if(event.getImdb() != null) {
            bindImdbInfo();
        }
    }


    /**
     * Runs only when the gallery has a large-images list. It inflates the gallery section,
     * decorates its header, and fills a horizontal thumbnail list whose taps open the full gallery
     * at the tapped position.
     */
    private void bindImageGallery() {

        if (event.getGallery() == null || event.getGallery().getLargeImages() == null) {
            return;
        }


        // Inflate the viewstub for the gallery
        ViewStub viewStub=(ViewStub)contentView.findViewById(R.id.stub_image_gallery);
        // A ViewStub is removed from the hierarchy once it has been inflated, so a later call
        // finds null here and skips inflating a second time.
        if(viewStub!=null) {
            viewStub.setLayoutResource(R.layout.image_gallery);
            viewStub.inflate();
        }

        // Load the icon for the gallery title
        ICTextView titleTextView = (ICTextView) contentView.findViewById(R.id.image_gallery_title);
        Drawable titleIcon = DrawableTinter.tint(
                R.drawable.place_about_gallery,
                getResources().getColor(R.color.ev_place_section_title_icon)
        );
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(
                titleIcon,
                null, null, null
        );

        // Load the icon for the "more" arrow of the gallery header
        ICTextView moreTextView=(ICTextView)contentView.findViewById(R.id.image_gallery_more);
        moreTextView.setCompoundDrawablesWithIntrinsicBounds(
                0,0,
                R.drawable.right_arrow_gray,
                0
        );

        // Set the images size value
        moreTextView.setText(event.getGallery().getLargeImages().size()+" +");

        // Load the background for the gallery section
        RelativeLayout galleryWrapper = (RelativeLayout) contentView.findViewById(R.id.image_gallery_wrapper);
        ViewUtils.setBackground(
                galleryWrapper,
                DrawableHelper.getBorderBackground(
                        getResources().getColor(R.color.ev_place_section_background),
                        getResources().getColor(R.color.ev_place_section_border)
                )
        );


        // Populate the gallery thumbs horizontal list
        RecyclerView thumbGalleryView=(RecyclerView)contentView.findViewById(R.id.image_gallery_thumbs_list);
        // A 10dp gap is converted to pixels for the thumbnail spacing. Example: at density 2.0,
        // the gap is 20 pixels.
        int spacingInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        thumbGalleryView.addItemDecoration(new SpaceItemDecoration(0, spacingInPixels));
        thumbGalleryView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        GalleryThumbsAdapter thumbsAdapter=new GalleryThumbsAdapter(event.getGallery().getLargeImages());
        thumbGalleryView.setAdapter(thumbsAdapter);
        thumbGalleryView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), thumbGalleryView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                // The whole large-images list is passed on, and the tapped position becomes the
                // starting page.
                args.putStringArrayList("gallery_array", event.getGallery().getLargeImages());
                args.putString("title", event.getName());
                args.putInt("scroll_to_position",position);

                Fragment galleryFragment = new GalleryPagerFragment();
                galleryFragment.setArguments(args);

                ((EVMainActivity)getActivity()).showFragment(galleryFragment, false);
            }

            @Override public void onItemLongClick(View view, int position) {
                // nothing to do
            }
        }));
    }


    /**
     * Shows "n/a" for a missing rating. A missing genre, director or actors value hides both the
     * value and its title instead of showing an empty line. The IMDb background is then made
     * visible.
     */
    private void bindImdbInfo() {
        MovieInfo imdb = event.getImdb();
        if(imdb.getRating() == null) {
            detailsView.getImdbRating().setText("n/a");
        } else {
            detailsView.getImdbRating().setText(imdb.getRating());
        }

        if(imdb.getGenre() == null) {
            detailsView.getImdbGenre().setVisibility(View.GONE);
            detailsView.getImdbGenreTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbGenre().setText(imdb.getGenre());
        }

        if(imdb.getDirector() == null) {
            detailsView.getImdbDirector().setVisibility(View.GONE);
            detailsView.getImdbDirectorTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbDirector().setText(imdb.getDirector());
        }

        if(imdb.getActors() == null) {
            detailsView.getImdbActors().setVisibility(View.GONE);
            detailsView.getImdbActorsTitle().setVisibility(View.GONE);
        } else {
            detailsView.getImdbActors().setText(imdb.getActors());
        }

        detailsView.getImdbBackground().setVisibility(View.VISIBLE);
    }

    public void bindYoutubeThumbnail(){
        // Binds the video thumbnail only when the URL is non-empty and is not the literal text
        // "null", compared ignoring case. Otherwise the thumbnail and its background keep their
        // default visibility.
        final String videoUrl = event.getVideoUrl();

        if(videoUrl.isEmpty() ||
                videoUrl.compareToIgnoreCase("null") == 0)
            return;

        Uri thumbnailUrl = Uri.parse(YoutubeUtils.getThumbnailUrl(videoUrl));
        detailsView.getYoutubeThumbnail().setImageURI(thumbnailUrl);
        detailsView.getYoutubeThumbnail().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // YouTube's service availability is checked at click time. The standalone player
                // is launched only on SUCCESS; any other result shows an alert.
                YouTubeInitializationResult initResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity().getApplicationContext());


                if(initResult.equals(YouTubeInitializationResult.SUCCESS)){
                    // The googleCloudConsole string resource is passed as the developer key
                    // argument, along with the video id extracted from the URL.
                    Intent youtubeIntent = YouTubeStandalonePlayer.createVideoIntent(
                            getActivity(),
                            getResources().getString(R.string.googleCloudConsole),
                            YoutubeUtils.extractVideoId(videoUrl)
                    );
                    startActivity(youtubeIntent);
                }
                else {
                    String title = "Error";
                    String message = "You need to install or update Youtube before playing videos";

                    KeyboardUtils.showAlert(title,message,getActivity());
                }

            }
        });

        detailsView.getYoutubeThumbnailViewWrapper().setVisibility(View.VISIBLE);
        detailsView.getBackgroundYoutube().setVisibility(View.VISIBLE);
    }

    private void bindHostOrAddress() {

        if(event.getHost()!=null) {
            if(!event.isShowOnlyEvents()) {
                // Show the host information
                detailsView.getHostWrapper().setVisibility(View.VISIBLE);
                detailsView.getHostName().setText(event.getHost().getName());

                Uri hostImages = Uri.parse(event.getHost().getLogoUrl());
                detailsView.getHostImage().setImageURI(hostImages);


                detailsView.getHostWrapper().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EVMainActivity activity=(EVMainActivity)getActivity();
                        if(activity==null || activity.isFinishing())
                            return;
                        // A tap runs the host's own action through the activity. It does nothing
                        // if the activity is gone.
                        activity.handleAction(event.getHost().getAction());
                    }
                });
            }
        // load location if host is null
        } else if(event.getLocation()!=null) {

            // Show the map preview
            detailsView.getHostWrapper().setVisibility(View.GONE);
            detailsView.getAddressWrapper().setVisibility(View.VISIBLE);

            MapUtils.loadMapImageOnLayout(
                    detailsView.getAddressPictureBg(),
                    detailsView.getAddressWrapper(),
                    event.getLocation().getLat(),
                    event.getLocation().getLon()
            );

            // Set the address
            detailsView.setInfoAddressText(event.getLocation().getAddress());

            // Add action listener to show the map fullscreen
            detailsView.getAddressWrapper().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EVMainActivity activity = (EVMainActivity)getActivity();
                    if(activity!=null){
                        activity.showFragment(
                                MapTypes.newInstance(event),
                                false
                        );
                    }
                }
            });

        }

    }

    /**
     * The price is shown only when it is non-null and non-empty. Otherwise the price view keeps
     * its default visibility.
     */
    private void bindPrice() {
        String price = event.getPrice();
        if(price != null && !price.isEmpty()) {
            detailsView.getItemPrice().setVisibility(View.VISIBLE);
            detailsView.getItemPrice().setText(price);
        }
    }

    private void bindDateTimes() {

        ArrayList<DateRange> dates = event.getUpcomingDates();

        if(dates == null || dates.size() <= 0){
            return;
        }

        // Sort the list by start_date ascending
        if(dates.size() > 1) {
            // Sorts the list returned by getUpcomingDates using EventStartComparator. Lists of
            // size 1 are left as they are.
            Collections.sort(dates, new EventStartComparator());
        }

        // The displayed date text comes from the event's own getDateText, not from the sorted
        // list.
        detailsView.getItemDateTime().setText(event.getDateText());

        if(dates.size() > 1) {
            detailsView.getMoreDatesButton().setVisibility(View.VISIBLE);

            View.OnClickListener datesDialog = createDatesDialogListener(dates);
            detailsView.getItemDateTime().setOnClickListener(datesDialog);
            detailsView.getMoreDatesButton().setOnClickListener(datesDialog);
        }

    }

    private View.OnClickListener createDatesDialogListener(final ArrayList<DateRange> dates) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is formatted with the HTML-encoded event name and then rendered as HTML.
                String message = String.format(
                        getResources().getString(R.string.upcoming_dates_title),
                        TextUtils.htmlEncode(event.getName())
                );

                View popupView = getActivity().getLayoutInflater().inflate(R.layout.dialog_upcoming_dates, null);
                ListView listView = (ListView) popupView.findViewById(R.id.list);
                // The sorted dates are grouped by ListingGrouper into TagSelection groups, which
                // fill the dialog's list.
                ArrayList<TagSelection> tagSelections = new ListingGrouper(dates).getGroups();
                listView.setAdapter(new UpcomingDatesAdapter(getContext(), tagSelections));

                // The popup is laid out and titled before showing, then anchored at the bottom of
                // the date text.
                BasePopup popup = new BasePopup(popupView, getActivity());
                popup.setTitleIcon(R.drawable.event_clock);
                popup.setupLayout();
                popup.setTitle( Html.fromHtml(message) );
                popup.show();
                popup.showAtBottom(detailsView.getItemDateTime());
            }
        };
    }

    /**
     * Fills the given name, wrapper and image views from the organizer and returns whether it did.
     * It returns false when there is no organizer, or when the organizer has the same id as the
     * host (ignoring case) while the host section is shown. In that case bindHostOrAddress already
     * shows the same party.
     */
    private boolean bindVenue(ICTextView venueItemName,
                              LinearLayout venueItemWrapper,
                              SimpleDraweeView venueItemImage
    ) {
        if(event.getOrganizer()==null)
            return false;

        // If the event shows only events, the host section stays hidden, so a matching organizer
        // is still bound here.
        if(event.getHost()!=null &&
                event.getHost().getId().compareToIgnoreCase(event.getOrganizer().getId())==0
                && !event.isShowOnlyEvents()
        )
            return false;

        venueItemImage.setImageURI(Uri.parse(event.getOrganizer().getLogoUrl()));
        venueItemName.setText(event.getOrganizer().getName());

        venueItemWrapper.setVisibility(View.VISIBLE);
        venueItemWrapper.setOnClickListener(createVenueClickListener());

        return true;
    }

    private View.OnClickListener createVenueClickListener() {
        // The listener reads event.getOrganizer() at click time and runs its action through the
        // activity. It does nothing if the activity is gone or finishing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity=(EVMainActivity)getActivity();
                if(activity==null || activity.isFinishing())
                    return;
                activity.handleAction(event.getOrganizer().getAction());
            }};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_event_group;
    }


}
