/*
 * Runs the bottom popup that adds a place, event or offer to one of the user's boards, or creates
 * a new board. show() must be called first: it checks login, stores the target and listeners, and
 * creates the popup view and dialog that every other method uses. With a target it fetches the
 * user's boards, and showBoardList turns them into a list whose rows post the item. Without a
 * target only the create form appears. After a successful add or create, the popup either closes
 * or, when an item listener is set, moves to updateFooter, which may offer a follow or subscribe
 * step.
 */
package ro.dornevik.main.controllers.boards;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.board.AddToBoardAdapter;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.controllers.popups.FollowPopup;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.parsers.BoardsParser;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.Offer;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.SubscriptionSettings;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.views.board.EVBoardsAddToBoardPopupView;

public class BoardsPopupController {

    /**
     * The Place2, Event2 or Offer being added, or null when only a board is created. Its type
     * picks the id field that is sent: profile_uid, event_uid or place_offer_id.
     */
    private Object target;

    public interface OnBoardsChangedListener {
        void onBoardsChanged();
    }
    /**
     * Told after a board is created on the server; it is not told when an item is added to an
     * existing board.
     */
    private OnBoardsChangedListener listener;

    public interface ActivityProvider {
        Activity getActivity();
    }
    /**
     * Asked for the activity again inside each callback instead of holding one, and the callbacks
     * skip their UI work when it returns null.
     */
    private ActivityProvider activityProvider;

    public interface OnItemAddedListener {
        void onItemAdded(Object object);
    }
    /**
     * When null, a successful add or create just closes the popup. When set, updateFooter runs
     * instead, and the listener is told once a follow or subscribe step completes.
     */
    private OnItemAddedListener itemAddedListener;

    /**
     * Boards fetched in show(). It stays null until that request answers, and becomes an empty
     * list when the response body is empty.
     */
    private ArrayList<Board> boards;

    private EVBoardsAddToBoardPopupView popupView;
    private BasePopup dialog;

    /**
     * Built in showBoardList and redrawn by finishAddingItem after each add attempt.
     */
    private AddToBoardAdapter adapter;

    public void setListener(OnBoardsChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Handles both actions of the popup view: submitting the create-board form and tapping the
     * new-board entry.
     */
    private EVBoardsAddToBoardPopupView.AddBoardListener createPopupListener() {
        return new EVBoardsAddToBoardPopupView.AddBoardListener() {

            @Override
            public void onBoardCreate(final String name, String description) {
                // The target's id is posted along with the board fields. A null target sends only
                // name and description, and a target of any other type returns before any request
                // is made.
                String urlStr = UrlBuilder.getInstance().buildUrl("boards.json");

                FormBody.Builder bodyBuilder = new FormBody.Builder()
                        .add("board[name]", name)
                        .add("board[description]", description);

                if (target != null) {
                    if (target instanceof Place2) {
                        bodyBuilder.add("profile_uid", ((Place2)target).getId());
                    } else if (target instanceof Event2) {
                        bodyBuilder.add("event_uid", ((Event2)target).getId());
                    } else if (target instanceof Offer) {
                        bodyBuilder.add("place_offer_id", String.valueOf(((Offer)target).getId()));
                    } else {
                        return;
                    }
                }

                // A successful response notifies the change listener and then closes the popup or
                // shows the footer. Errors and network failures are dropped without any message.
                ApiRequest.Builder.post(urlStr, bodyBuilder.build()).authenticate().setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean isEmptyResponse) {
                        if (listener != null) {
                            listener.onBoardsChanged();
                        }

                        // Runs only once the server has accepted the board. Without an item
                        // listener the popup simply closes.
                        Activity activity = activityProvider.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (itemAddedListener == null) {
                                        dialog.dismiss();
                                    } else {
                                        updateFooter(name);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }
                }).build().start();
            }

            @Override
            public void onNewBoardClick() {
                showCreateBoardHeader();
                popupView.showAddBoard();
            }
        };
    }

    /**
     * Does nothing without a live activity or an anchor view, and a logged-out user gets the login
     * popup instead, but only when the activity is an EVMainActivity. The dialog is shown at the
     * bottom right away, while the board list is still loading.
     */
    public void show(View attachView, ActivityProvider provider, final Object target, OnItemAddedListener itemAddedListener) {
        Activity activity = provider.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (attachView == null) {
            return;
        }

        if (!EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            if (activity instanceof EVMainActivity) {
                ((EVMainActivity)activity).showLoginPopup(attachView);
            }
            return;
        }

        // Every later callback reads these fields, so they are set before the popup view and its
        // listener are built.
        this.target = target;
        this.activityProvider = provider;
        this.itemAddedListener = itemAddedListener;

        popupView = new EVBoardsAddToBoardPopupView(activity, createPopupListener());
        dialog = new BasePopup(popupView, activity);

        // Without a target there is nothing to add, so the popup opens straight on the create
        // form, with its buttons cleared and no board request.
        if (target == null) {
            popupView.showAddBoard();

            dialog.setTitle(R.string.boards_popup_create_collection);
            dialog.setTitleIcon(R.drawable.boards, null);
            dialog.clearButtons();
            dialog.showContent();
        } else {
            // While boards load, the header's add icon has no click handler; showBoardList later
            // swaps in a working one.
            setMyCollectionsHeader(false);

            // Example: an Event2 with id "e1" yields boards.json?event_uid=e1. Any other target
            // type leaves nothing after the "?".
            StringBuilder urlStrBuilder = new StringBuilder();
            urlStrBuilder.append("boards.json?");
            if (target instanceof Place2) {
                urlStrBuilder.append("profile_uid=").append(((Place2)target).getId());
            } else if (target instanceof Event2) {
                urlStrBuilder.append("event_uid=").append(((Event2)target).getId());
            } else if (target instanceof Offer) {
                urlStrBuilder.append("place_offer_id=").append(String.valueOf(((Offer)target).getId()));
            }

            ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(urlStrBuilder.toString())).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(final JSONObject response, final boolean isEmptyResponse) {
                    final Activity activity = provider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body counts as no boards, so the no-boards view appears
                                // instead of the list.
                                if (isEmptyResponse) {
                                    boards = new ArrayList<>();
                                } else {
                                    BoardsParser boardsParser = new BoardsParser(response);
                                    boards = boardsParser.getBoards();
                                }
                                showBoardList();
                            }
                        });
                    }
                }

                @Override
                public void onNetworkFailure() {
                    Activity activity = provider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Activity activity = provider.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }).build().start();
        }

        dialog.showAtBottom(attachView);
    }

    /**
     * Fills the popup once the boards are known. With boards, each row tap posts the target to
     * that board; without them the no-boards view appears. Either way the content is revealed and
     * the header gets its working add icon.
     */
    private void showBoardList() {
        if (boards.isEmpty()) {
            popupView.showNoBoards();
        } else {
            final Activity activity = activityProvider.getActivity();
            if (activity != null) {
                adapter = new AddToBoardAdapter(activity, boards, new AddToBoardAdapter.OnBoardSelectedListener() {
                    @Override
                    public void onBoardSelected(final Board board) {
                        // The row is marked busy and redrawn before the request, and
                        // finishAddingItem clears the mark on every outcome.
                        board.setProcessing(true);
                        adapter.notifyDataSetChanged();

                        // Example: board id 42 gives /boards/42/board_items.json, which UrlBuilder
                        // then completes.
                        String urlStr = "/boards/" + board.getId() + "/board_items.json";
                        urlStr = UrlBuilder.getInstance().buildUrl(urlStr);

                        FormBody.Builder bodyBuilder = new FormBody.Builder().add("board_item[board_id]", String.valueOf(board.getId()));

                        // A null target, or one of an unknown type, ends the attempt as a failure
                        // without any request.
                        if (target ==  null) {
                            finishAddingItem(board, false);
                            return;
                        }

                        if (target instanceof Place2) {
                            bodyBuilder.add("profile_uid", ((Place2)target).getId());
                        } else if (target instanceof Event2) {
                            bodyBuilder.add("event_uid", ((Event2)target).getId());
                        } else if (target instanceof Offer) {
                            bodyBuilder.add("place_offer_id", String.valueOf(((Offer)target).getId()));
                        } else {
                            finishAddingItem(board, false);
                            return;
                        }

                        ApiRequest.Builder.post(urlStr, bodyBuilder.build()).authenticate().setCallback(new ApiRequest.ApiCallback() {
                            @Override
                            public void onResponse(JSONObject response, boolean isEmptyResponse) {
                                Activity activity = activityProvider.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishAddingItem(board, true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Activity activity = activityProvider.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishAddingItem(board, false);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onNetworkFailure() {
                                Activity activity = activityProvider.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishAddingItem(board, false);
                                        }
                                    });
                                }
                            }
                        }).build().start();
                    }
                });

                popupView.getList().setAdapter(adapter);
                popupView.getList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                popupView.showList();
            }
        }
        dialog.showContent();
        setMyCollectionsHeader(true);
    }

    /**
     * Records the outcome on the board and redraws the list. A failure stores
     * setItemInBoard(false), which also clears any earlier in-board mark. A success either closes
     * the popup or, with an item listener, moves on to updateFooter.
     */
    private void finishAddingItem(Board board, boolean isSuccess) {
        board.setItemInBoard(isSuccess);
        board.setProcessing(false);

        if (isSuccess) {
            if (itemAddedListener == null) {
                dialog.dismiss();
            } else {
                updateFooter(board.getName());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Decides whether a follow or subscribe step comes after an add. It is only reached when
     * itemAddedListener is set, so the handlers it leads to can call that listener.
     */
    private void updateFooter(String name) {
        dialog.clearButtons();
        // Closes at once when there is no target, when the target is a place that cannot have
        // followers, or when it is an event without a reminder; offers always pass. Example: an
        // Event2 whose getHasReminder is false is dismissed here.
        if (target != null &&
                !(target instanceof Place2 && !((Place2) target).canHaveFollowers()) &&
                !(target instanceof Event2 && !((Event2) target).getHasReminder())) {

            SubscriptionSettings subscriptionSettings = null;
            if (target instanceof Place2) {
                subscriptionSettings = ((Place2) target).getSubscription();
            } else if (target instanceof Event2) {
                subscriptionSettings = ((Event2) target).getSubscription();
            } else if (target instanceof Offer) {
                subscriptionSettings = ((Offer) target).getSubscription();
            }

            // A target with no subscription settings, or one already subscribed, needs no extra
            // step, so the popup closes.
            if (subscriptionSettings == null || subscriptionSettings.getIsSubscribed()) {
                dialog.dismiss();
            } else {
                dialog.setTitle(R.string.boards_popup_create_collection);
                dialog.setRightButtonIcon(R.drawable.boards);
                dialog.clearButtons();
                // Tapping the added-item view opens the follow popup for a place that can have
                // followers, and otherwise goes through confirmSelection.
                popupView.showAddedItem(name, target, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (target instanceof Place2) {
                            if (((Place2) target).canHaveFollowers()) {
                                openPlaceEditor();
                            }
                        } else {
                            confirmSelection();
                        }
                    }
                });
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Builds the follow popup for the place on the activity's handler, anchors it to the window's
     * decor view, then closes this popup. The item listener hears about the target only through
     * the follow popup's confirm callback.
     */
    private void openPlaceEditor() {
        final EVMainActivity activity = (EVMainActivity) activityProvider.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                FollowPopup popup = new FollowPopup(activity, (Place2) target, ResourceTypes.ResourceType.PLACE, new FollowPopup.OnUnfollowListener() {
                    @Override
                    public void onUnfollowConfirmed() {
                        itemAddedListener.onItemAdded(target);
                    }
                });

                popup.showAtBottom(activity.getWindow().getDecorView());
                dialog.dismiss();
            }
        });
    }

    /**
     * For an unsubscribed event or offer, requests a subscription, closes the popup and tells the
     * item listener. An already subscribed target, or any other type, just closes.
     */
    private void confirmSelection() {
        if (target == null) {
            dialog.dismiss();
            return;
        }

        if (target instanceof Event2) {

            if (((Event2) target).getSubscription().getIsSubscribed()) {
                dialog.dismiss();
            } else {
                SubscriptionRequests.updateSubscription(((Event2) target).getId(), ResourceTypes.ResourceType.EVENT, true, true);
                dialog.dismiss();
                itemAddedListener.onItemAdded(target);
            }
        } else if (target instanceof Offer) {

            if (((Offer)target).getSubscription().getIsSubscribed()) {
                dialog.dismiss();
            } else {
                SubscriptionRequests.updateSubscription(String.valueOf(((Offer)target).getId()), ResourceTypes.ResourceType.OFFER, true, true);
                dialog.dismiss();
                itemAddedListener.onItemAdded(target);
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Sets the list header. A false showIcon gives the add icon a null click listener, which
     * show() uses while boards load; true lets the icon open the create form.
     */
    private void setMyCollectionsHeader(boolean showIcon) {
        dialog.setTitle(R.string.boards_popup_my_collections);
        dialog.setTitleIcon(R.drawable.boards, null);
        dialog.setTitleRightIcon(R.drawable.add_board_icon, !showIcon ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateBoardHeader();
                popupView.showAddBoard();
            }
        });
    }

    /**
     * Turns the header into the create-form header, with a back icon in place of the boards icon
     * and no right icon. Back restores the list header, shows the list or the no-boards view
     * according to the current boards, and hides the keyboard.
     */
    private void showCreateBoardHeader() {
        dialog.setTitle(R.string.boards_popup_create_collection);
        dialog.setTitleIcon(R.drawable.action_bar_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMyCollectionsHeader(true);
                if (boards.isEmpty()) {
                    popupView.showNoBoards();
                } else {
                    popupView.showList();
                }

                Activity activity = activityProvider.getActivity();
                if (activity != null) {
                    KeyboardUtils.hideKeyboard(activity);
                }
            }
        });
        dialog.setTitleRightIcon(0, null);
    }
}
