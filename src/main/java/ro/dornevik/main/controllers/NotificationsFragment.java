/*
 * Loads and lists notifications in a swipeable list. Device notifications are always fetched, and
 * user notifications are fetched as well when the session is logged in. Each request callback
 * bumps a response counter. When the counter reaches the number of calls, the merged list is
 * sorted by date and shown. The counters and list are saved with the instance state, so a
 * recreated fragment shows the restored list without new requests once all responses were in.
 * Tapping an item requests its resource, runs its action and marks it read. Swiping an item sends
 * a delete request and removes it from the list at once.
 */
package ro.dornevik.main.controllers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.DetailItemAdapter;
import ro.dornevik.main.helpers.DrawableHelper;
import ro.dornevik.main.helpers.ResourceRequests;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.NotificationsParser;
import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.detail.DetailItemView;
import ro.dornevik.main.views.content.PopupContentView;

public class NotificationsFragment extends Fragment {

    //
    // Data
    //

    private ArrayList<Notification> notifications;

    //
    // View
    //

    private DetailItemAdapter adapter;
    /**
     * Holds the list. setContentState shows it only in the LIST_VIEW state.
     */
    private RecyclerView recyclerView;

    //
    // Other plumbing
    //

    private RelativeLayout loadingView;
    /**
     * The empty or error message, shown only in the NO_ITEM_FOUND state.
     */
    private ICTextView noItemView;

    //
    // Http calls where no of user and device notifications
    //

    private int noOfHttpCalls = 1;
    /**
     * Counts finished requests, whether they succeeded or failed. onActivityCreated resets it to 0
     * before a new load.
     */
    private int httpResponses = 0;

    /**
     * Every callback path ends here, so the list is shown on the last answer. With two calls the
     * first answer gives 1 >= 2, which is false, and the second gives 2 >= 2, which is true.
     */
    private void onHttpResponse() {
        httpResponses++;
        if (allResponsesReceived()) {
            showNotifications();
        }
    }

    /**
     * The counter starts at 0 against 1 call, so a fresh fragment reports false and starts
     * loading.
     */
    private boolean allResponsesReceived() {
        return httpResponses >= noOfHttpCalls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the counters and the list, which onActivityCreated then uses to decide whether
        // to reload.
        if (savedInstanceState != null) {

            noOfHttpCalls = savedInstanceState.getInt("noOfHttpCalls");
            httpResponses = savedInstanceState.getInt("httpResponses");
            // Raw cast of the saved Serializable back to the notification list.
            notifications = (ArrayList) savedInstanceState.getSerializable("notificationItems");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("noOfHttpCalls", noOfHttpCalls);
        outState.putInt("httpResponses", httpResponses);
        outState.putSerializable("notificationItems", notifications);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // True only after a restore in which every response had already arrived, so the saved list
        // is shown with no new request.
        if (allResponsesReceived()) {
            showNotifications();

        } else {

            // The list and counter are reset before any request starts, so answers from a partly
            // finished earlier load are not counted twice.
            notifications = new ArrayList<>();
            httpResponses = 0;

            if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {

                // The call count must be set before the requests start, because each callback
                // compares against it.
                noOfHttpCalls = 2;

                loadNotifications(Notification.NotificationType.DEVICE);
                loadNotifications(Notification.NotificationType.USER);

            } else {

                noOfHttpCalls = 1;
                loadNotifications(Notification.NotificationType.DEVICE);
            }
        }
    }

    private void showNotifications() {
        // In the non-empty branch the list is sorted with Notification.dateComparator() and
        // wrapped in a new adapter. Only the view changes are posted to the main looper.
        if (notifications.isEmpty()) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    //
                    // Set the adapter
                    //

                    recyclerView.setAdapter(adapter);
                    // The empty message replaces the loading screen.
                    setContentState(PopupContentView.ContentState.NO_ITEM_FOUND);
                }
            });

        } else {

            //
            // Sort notifications
            //

            Collections.sort(notifications, Notification.dateComparator());

            //
            // Create the adapter
            //

            adapter = new DetailItemAdapter(getContext(), notifications, new DetailItemView.DetailItemStyle() {
                @Override
                public void onItemClick(View itemView, Notification item) {
                    // Tapping an item requests the resource by type and id, runs its action if it
                    // has one, then marks it read and refreshes the list.
                    final EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    ResourceRequests.requestResource(item.getType(), String.valueOf(item.getId()));

                    //
                    // Show the content
                    //

                    if (item.getAction() != null) {
                        activity.handleAction(item.getAction());
                    }

                    //
                    // Update read state and refresh the list
                    //

                    item.setHasBeenRead(true);
                    // Refreshing the whole list redraws the item in its read style.
                    adapter.notifyDataSetChanged();
                }
            });

            //
            // Show the notifications
            //

            final Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper keeps these view changes on the UI thread, whichever
            // thread called showNotifications.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    //
                    // Set the adapter
                    //

                    recyclerView.setAdapter(adapter);

                    //
                    // Configure UI
                    //

                    setContentState(PopupContentView.ContentState.LIST_VIEW);
                    // The layout manager is set every time the list is shown.
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

                    //
                    // Add the swipe callback
                    //

                    final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0,
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                        @Override
                        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                            // Drag is disabled with 0 drag flags, and items are never reordered.
                            // Only left or right swipes act.
                            return false;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                            //
                            // Get the position of the notification from where the user swiped
                            //

                            final int position = viewHolder.getAdapterPosition();
                            // The swiped row's adapter position is used as an index into
                            // notifications.
                            final Notification notification = notifications.get(position);

                            //
                            // Delete from the server
                            //

                            deleteNotification(notification);

                            //
                            // Remove from dataset
                            //

                            notifications.remove(notification);
                            // Removal is local and happens at once. The delete request's result is
                            // not awaited and cannot undo it.
                            adapter.notifyDataSetChanged();

                            //
                            // If no more item exists, show no items
                            //

                            if (notifications.size() == 0) {
                                // Swiping away the last item switches to the empty message.
                                setContentState(PopupContentView.ContentState.NO_ITEM_FOUND);
                            }
                        }
                    };

                    final ItemTouchHelper recyclerSwiper = new ItemTouchHelper(swipeCallback);
                    recyclerSwiper.attachToRecyclerView(recyclerView);
                }
            });
        }
    }

    /**
     * Fetches one kind of notification: USER uses the user endpoint, and any other type uses the
     * device endpoint. The parsed items are added to the shared list, and each outcome counts as
     * one response.
     */
    private void loadNotifications(final Notification.NotificationType type) {

        //
        // Prepare http query
        //

        ApiQuery query = null;

        if (type == Notification.NotificationType.USER) {
            query = ApiQuery.notifications();
        } else {
            query = ApiQuery.deviceNotifications();
        }

        // Each request asks for at most 50 notifications.
        query.setLimit(50);

        //
        // Show the loading screen
        //

        setContentState(PopupContentView.ContentState.LOADING_SCREEN);

        //
        // Perform the request
        //

        final ApiRequest.Builder builder = ApiRequest.Builder.get(query.signedUrl());

        // The request is authenticated and built from the signed URL.
        builder.authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success) {

                // A null body is handled the same way as an error.
                if (response == null) {
                    onError(null);
                    return;
                }

                if (response.optInt("total_pages") > 0 && response.length() != 0) {

                    //
                    // Update state
                    //

                    onHttpResponse();

                } else {

                    final NotificationsParser parser = new NotificationsParser(response, type);
                    // Each parsed notification is tagged with the type it was fetched for, so
                    // deleteNotification later picks the matching endpoint.
                    notifications.addAll(parser.getNotifications());

                    //
                    // Update state
                    //

                    onHttpResponse();
                }
            }

            @Override
            public void onError(String message) {

                // An error switches straight to the empty message and is counted as a
                // response.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentState(PopupContentView.ContentState.NO_ITEM_FOUND);
                    }
                });
                // Counted after posting the empty message, so if another request still succeeds,
                // showNotifications can replace that message with the list.
                onHttpResponse();
            }

            @Override
            public void onNetworkFailure() {
                // Network failures go through the same path as errors.
                onError(null);
            }
        }).build().start();
    }

    /**
     * Sends an authenticated DELETE to the endpoint for the notification's type. All three
     * callbacks are empty, so the outcome does not reach the UI.
     */
    private void deleteNotification(final Notification notification) {

        //
        // Construct the query
        //

        ApiQuery query = null;

        // USER notifications are deleted by id on the user endpoint, and every other type on the
        // device endpoint.
        if (notification.getType() == Notification.NotificationType.USER) {
            query = ApiQuery.notificationById(String.valueOf(notification.getId()));
        } else {
            query = ApiQuery.deviceNotificationById(String.valueOf(notification.getId()));
        }

        //
        // Create the request
        //

        final ApiRequest.Builder builder = ApiRequest.Builder.delete(query.signedUrl());

        //
        // Send the request
        //

        builder.authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(JSONObject response, boolean success) {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onNetworkFailure() {

            }
        }).build().start();
    }

    /**
     * Each of the three states makes exactly one of the list, the empty message and the loading
     * screen visible. Any other state hides all three.
     */
    public void setContentState(PopupContentView.ContentState contentState) {

        //
        // Show RecyclerView if contentState == LIST_VIEW
        //

        if (contentState == PopupContentView.ContentState.LIST_VIEW) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        //
        // Show the no items textview
        //

        if (contentState == PopupContentView.ContentState.NO_ITEM_FOUND) {
            noItemView.setVisibility(View.VISIBLE);
        } else {
            noItemView.setVisibility(View.GONE);
        }

        //
        // Show loading screen
        //

        if (contentState == PopupContentView.ContentState.LOADING_SCREEN) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //
        // Inflate the main view(s)
        //

        final View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        //
        // Update text colors
        //

        final int textColorSecondary = getResources().getColor(R.color.ev_error_page_text);
        final int colorPrimary = getResources().getColor(R.color.primary_color);

        //
        // Set the color of the progress drawable
        //

        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Tints the spinner with the primary colour, drawing over the original pixels of its
        // drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);

        //
        // Get hold of references
        //

        noItemView = (ICTextView) rootView.findViewById(R.id.news_no_item_found);
        noItemView.setTextColor(textColorSecondary);

        loadingView = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        //
        // Configure RecyclerView
        //

        final Drawable dividerDrawable = DrawableHelper.dividerDrawable(Color.parseColor("#CCCCCC"));
        // A divider is added between list rows once, when the view is created.
        ViewUtils.addItemDivider(recyclerView, dividerDrawable);

        //
        // Fragment view has now been created
        //

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //
        // Grab a reference to the parent activity
        //

        final EVMainActivity parentActivity = (EVMainActivity) getActivity();
        if (parentActivity != null) {

            // Sets the notifications title, the up button and the side menu again on every resume.
            parentActivity.setActionBarTitle(getString(R.string.notifications), true);
            parentActivity.setDisplayHomeAsUp(true);
            parentActivity.setMenuEnabled(true);
        }
    }
}
