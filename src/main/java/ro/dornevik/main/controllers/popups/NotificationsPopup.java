/*
 * Shows a notifications popup right away, just below the status bar. The constructor loads device
 * notifications, and also user notifications when a session is logged in. Every request outcome
 * calls onRequestFinished. Once the completed count reaches totalRequests, showResults sorts the
 * collected list and binds it to a RecyclerView, or shows an empty state. Tapping an item marks it
 * read on the server and either runs its action through the main activity or closes the popup.
 * Swiping an item sends a delete and removes it locally. View changes from request results are
 * posted with runOnUiThread.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.DetailItemAdapter;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.NotificationsParser;
import ro.dornevik.main.models.api.Notification;
import ro.dornevik.main.views.detail.DetailItemView;
import ro.dornevik.main.views.content.PopupContentView;

public class NotificationsPopup extends PopupWindow {

    /**
     * Passed to cancelRequests before each load.
     */
    private static String TAG = "ro.dornevik.main.controllers.m.i";

    private Context context;
    private PopupContentView contentView;

    private EVMainActivity mainActivity;

    /**
     * Filled by every load callback, then sorted and shared with the adapter, so swipe removals
     * and redraws act on this same list.
     */
    private ArrayList<Notification> notifications;
    private int totalRequests;
    /**
     * Counts finished requests of any outcome; showResults runs once it reaches totalRequests.
     */
    private int completedRequests;
    private DetailItemAdapter notificationsAdapter;

    public NotificationsPopup(View parentView, EVMainActivity mainActivity) {
        // A bare view satisfies the constructor and is replaced at once by setContentView.
        super(new View(mainActivity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = mainActivity.getApplicationContext();
        this.mainActivity = mainActivity;

        contentView = new PopupContentView(context, null);
        setContentView(contentView.itemView);

        // Taps outside the content container close the popup, and the container's empty listener
        // consumes taps inside it.
        contentView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.getContentContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setFocusable(true);

        Resources resources = context.getResources();
        // Looks up the system status bar height by resource name; if it isn't found the offset
        // stays 0 and the popup starts at the very top.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        }

        // Opened before any request starts, so the loading state set by loadNotifications is what
        // shows first.
        showAtLocation(parentView, Gravity.TOP, 0, statusBarHeight);

        notifications = new ArrayList<Notification>();
        completedRequests = 0;
        // totalRequests is set before the loads start, so the completion count compares against
        // the right total.
        if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            totalRequests = 2;
            loadNotifications(Notification.NotificationType.DEVICE);
            loadNotifications(Notification.NotificationType.USER);
        } else {
            totalRequests = 1;
            loadNotifications(Notification.NotificationType.DEVICE);
        }
    }

    private void onRequestFinished() {
        // Example: when logged in, the device request finishing gives 1 of 2 and nothing happens;
        // the user request finishing gives 2 of 2 and the results are shown.
        completedRequests++;
        if (completedRequests >= totalRequests) {
            showResults();
        }
    }

    private void showResults() {
        // Both requests have finished with nothing collected, so the empty state is shown.
        if (notifications.isEmpty()) {
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.getRecyclerView().setAdapter(notificationsAdapter);
                        contentView.setState(PopupContentView.ContentState.NO_ITEM_FOUND);
                    }
                });
            }
        } else {
            // Sorted with the notification date comparator before the adapter is built over the
            // same list.
            Collections.sort(notifications, Notification.dateComparator());
            notificationsAdapter = new DetailItemAdapter(context, notifications, new DetailItemView.DetailItemStyle() {
                @Override
                public void onItemClick(View v, Notification item) {
                    // A read request is sent for every tapped item. Items with an action go to the
                    // main activity; others are marked read locally and redrawn, and the popup
                    // closes in both cases.
                    markAsRead(item);
                    if (item.getAction() != null) {
                        mainActivity.handleAction(item.getAction());
                        NotificationsPopup.this.dismiss();
                    } else {
                        item.setHasBeenRead(true);
                        notificationsAdapter.notifyDataSetChanged();
                        NotificationsPopup.this.dismiss();
                    }
                }
            });

            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.getRecyclerView().setAdapter(notificationsAdapter);
                        contentView.setState(PopupContentView.ContentState.LIST_VIEW);
                        // Vertical list layout for the notifications.
                        contentView.getRecyclerView().setLayoutManager(new LinearLayoutManager(contentView.getRecyclerView().getContext(), LinearLayoutManager.VERTICAL, false));


                        // No drag directions, and onMove returns false, so items can't be
                        // reordered. A swipe left or right deletes the item.
                        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                            @Override
                            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                return false;
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                                // The adapter position indexes notifications directly because the
                                // adapter was built over this list.
                                int adapterPosition = viewHolder.getAdapterPosition();
                                Notification notification = notifications.get(adapterPosition);
                                // The delete request's outcome is ignored; the item leaves the
                                // local list right away.
                                deleteNotification(notification);
                                notifications.remove(notification);
                                notificationsAdapter.notifyDataSetChanged();
                                // Removing the last item switches to the empty state.
                                if (notifications.isEmpty()) {
                                    contentView.setState(PopupContentView.ContentState.NO_ITEM_FOUND);
                                }
                            }
                        };

                        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
                        itemTouchHelper.attachToRecyclerView(contentView.getRecyclerView());
                    }
                });
            }
        }
    }

    private void loadNotifications(final Notification.NotificationType type) {
        // Runs before each of the two loads.
        EVAppController.getInstance().cancelRequests(TAG);

        ApiQuery query;
        // USER notifications come from the notifications query; every other type uses the device
        // notifications query.
        if (type == Notification.NotificationType.USER) {
            query = ApiQuery.notifications();
        } else {
            query = ApiQuery.deviceNotifications();
        }
        // At most 50 notifications per request.
        query.setLimit(50);

        contentView.setState(PopupContentView.ContentState.LOADING_SCREEN);

        String url = query.signedUrl();
        ApiRequest request = ApiRequest.Builder
                .get(url)
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onNetworkFailure() {
                        // A network failure still counts as finished, so showResults is reached
                        // even if one request fails.
                        onRequestFinished();
                    }

                    @Override
                    public void onResponse(JSONObject response, boolean isCachedResponse) {
                        if (response != null) {
                            if (response.optInt("total_pages") > 0 && response.length() != 0) {
                                onRequestFinished();
                            } else {
                                NotificationsParser parser = new NotificationsParser(response, type);
                                // The parser is given the request's type, which markAsRead and
                                // deleteNotification later use to pick the endpoint.
                                notifications.addAll(parser.getNotifications());
                                onRequestFinished();
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Shows the empty state for now. If the other request returns items,
                        // showResults later switches the view to the list.
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentView.setState(PopupContentView.ContentState.NO_ITEM_FOUND);
                                }
                            });
                        }
                        onRequestFinished();
                    }
                }).build();

        request.start();
    }

    /**
     * Sends a PUT with an empty form body to the item's endpoint, chosen by its type. All
     * callbacks are empty, so the result is ignored.
     */
    private void markAsRead(Notification notification) {
        String endpoint;
        if (notification.getType() == Notification.NotificationType.USER) {
            endpoint = ApiQuery.notificationById(String.valueOf(notification.getId())).signedUrl();
        } else {
            endpoint = ApiQuery.deviceNotificationById(String.valueOf(notification.getId())).signedUrl();
        }

        ApiRequest.Builder.put(endpoint, new FormBody.Builder().build())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onNetworkFailure() {
                    }

                    @Override
                    public void onResponse(JSONObject object, boolean isCachedResponse) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                }).build().start();
    }

    /**
     * Sends a DELETE to the same type-dependent endpoint as markAsRead; its result is likewise
     * ignored.
     */
    private void deleteNotification(Notification notification) {
        String endpoint;
        if (notification.getType() == Notification.NotificationType.USER) {
            endpoint = ApiQuery.notificationById(String.valueOf(notification.getId())).signedUrl();
        } else {
            endpoint = ApiQuery.deviceNotificationById(String.valueOf(notification.getId())).signedUrl();
        }

        ApiRequest.Builder.delete(endpoint)
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onNetworkFailure() {
                    }

                    @Override
                    public void onResponse(JSONObject object, boolean isCachedResponse) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                }).build().start();
    }
}
