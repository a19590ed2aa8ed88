/*
 * Shows a user's profile screen: a header with name, round avatar and a city background that
 * shrinks as the app bar collapses, above a two-column grid of profile sections built by
 * ProfileAdapter. The user comes from saved state or the fragment arguments; if none is held,
 * loadProfile fetches it, and the response drives showProfile and setupAdapter, while failures
 * switch to one of the status views. On the signed-in user's own profile, tapping the avatar asks
 * for storage permission, offers gallery or camera, then scales and saves the picture, makes a
 * thumbnail, uploads it as a multipart PUT and reloads the profile. The user, the avatar item, the
 * camera file Uri and the rationale flag are fields shared by these steps and are kept across
 * recreation.
 */
package ro.dornevik.main.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.profile.adapters.ProfileAdapter;
import ro.dornevik.main.controllers.SettingsFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.r.GalleryPagerFragment;
import ro.dornevik.main.controllers.unfollow.UnfollowBottomSheet;
import ro.dornevik.main.databinding.ChangeAvatarDialogBinding;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.FileHelper;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.SubscriptionRequests;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.FileRequestBody;
import ro.dornevik.main.helpers.api.MultipartBuilder;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.models.City;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Event2;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.api.UserProfile;
import ro.dornevik.main.models.listing.Board;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVFollowWithNotificationsButton;

/**
 * Receives app bar offsets to shrink the avatar and background, and unfollow callbacks from the
 * bottom sheet.
 */
public class ProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, UnfollowBottomSheet.UnfollowListener {

    /**
     * Content type for the uploaded avatar part; processSelectedImage stores the scaled picture as
     * JPEG, so the type matches the file sent.
     */
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * The loading screen, the three error views and the recycler view form one set, and each show
     * method makes exactly one of them visible.
     */
    private RelativeLayout loadingScreen;
    private View error404View;
    private View noInternetView;
    private View noItemView;

    /**
     * Action bar height in pixels, resolved from the theme in onCreateView; it is the smallest
     * height the background is allowed to shrink to.
     */
    private int actionBarSize;
    private EVFollowWithNotificationsButton notificationsButton;
    private ImageView backButton;
    private ImageView backgroundView;
    private ICSimpleDraweeView avatarView;
    private EVActionBarButton settingsButton;
    private ImageView avatarEditIcon;
    private RecyclerView recyclerView;
    private ICTextView titleView;
    private RelativeLayout followingFollowersWrapper;
    private FrameLayout followersButton;
    private FrameLayout followingButton;
    private ICTextView followersCount;
    private ICTextView followingCount;

    /**
     * Profile loaded from the server or restored from saved state; null until then and after
     * resetProfile, in which case getUser falls back to the argument user.
     */
    private UserProfile user;

    /**
     * Built in setupAdapter; the span lookup asks it for view types, so it must be set before the
     * grid lays out.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private GridLayoutManager layoutManager;
    /**
     * Whether the avatar is currently scaled up, so each show or hide animation starts once, when
     * the 12% threshold is crossed, not on every offset change.
     */
    private boolean avatarVisible = true;
    /**
     * Cached on the first offset callback; zero means it has not been read yet.
     */
    private int appBarTotalScrollRange;
    /**
     * Holds the scaled avatar file and its thumbnail between picking and uploading; its id names
     * the saved files.
     */
    private EVCreateItemImage avatarImage;
    /**
     * file: Uri of the picture the camera is asked to write; saved in the bundle so it is still
     * known when the result arrives after recreation.
     */
    private Uri cameraImageUri;
    /**
     * Passed by reference to StoragePermissions so the value seen before the request is still
     * there when the result comes back.
     */
    private AtomicBoolean shouldShowRationale;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match the ones read back in onCreate.
        outState.putSerializable("user", user);
        outState.putParcelable("itemBeingEdited", avatarImage);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", shouldShowRationale.get());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start gets a new avatar item and a false rationale flag; a restore brings back
        // all four values, and user may still be null if it had not loaded.
        if (savedInstanceState == null) {
            avatarImage = new EVCreateItemImage("avatar");
            shouldShowRationale = new AtomicBoolean(false);
        } else {
            user = (UserProfile) savedInstanceState.getSerializable("user");
            avatarImage = savedInstanceState.getParcelable("itemBeingEdited");
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            shouldShowRationale =
                    new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        }
    }

    /**
     * True only when logged in and the session's stored id string equals this profile's id, e.g.
     * session "42" and user id 42 give "42" equals "42".
     */
    private boolean isCurrentUserProfile() {
        return EVAppController.getInstance().getSessionManager().isLoggedIn()
                && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(getUserId()));
    }

    /**
     * Clearing user and adapter makes getUser fall back to the arguments and forces loadProfile to
     * fetch fresh data; used after board changes and after an avatar upload.
     */
    private void resetProfile() {
        showLoading();
        user = null;
        adapter = null;
        loadProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        avatarEditIcon = (ImageView) rootView.findViewById(R.id.avatar_edit_icon);

        // Builds the edit badge by drawing the border-colored overlay bitmap on top of a
        // white-tinted background bitmap.
        Bitmap overlayedBitmap = DrawableTinter.getTintedBitmap(R.drawable.avatar_edit_icon_background, Color.parseColor("#FFFFFF"));
        Bitmap mark = DrawableTinter.getTintedBitmap(R.drawable.avatar_edit_icon_overlay, getResources().getColor(R.color.following_button_border_color));
        overlayedBitmap = DrawableTinter.overlayBitmaps(overlayedBitmap, mark);

        avatarEditIcon.setImageBitmap(overlayedBitmap);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        titleView = (ICTextView) rootView.findViewById(R.id.toolbar_title);
        followingFollowersWrapper = (RelativeLayout) rootView.findViewById(R.id.following_followers_wrapper);
        followersButton = (FrameLayout) rootView.findViewById(R.id.followers_button);
        followingButton = (FrameLayout) rootView.findViewById(R.id.following_button);
        followersCount = (ICTextView) rootView.findViewById(R.id.followers_count);
        followingCount = (ICTextView) rootView.findViewById(R.id.following_count);

        // The theme attribute gives a dimension resource id, which is then turned into pixels.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

        backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_or_menu_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host is EVMainActivity; back is ignored while the activity is
                // finishing.
                EVMainActivity currentActivity = (EVMainActivity) getActivity();

                if (currentActivity != null && !currentActivity.isFinishing()) {
                    currentActivity.handleBackNavigation(false);
                }
            }
        });

        settingsButton = (EVActionBarButton) rootView.findViewById(R.id.settings_button);
        settingsButton.apply(AppDefaults.ActionButtonIcons.getSettingsIcon(), Color.parseColor("#FFFFFF"));
        settingsButton.setAction(new Runnable() {
            @Override
            public void run() {
                SettingsFragment newFragment = new SettingsFragment();
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity != null && !mainActivity.isFinishing()) {
                    mainActivity.showFragment(newFragment, false);
                }
            }
        });
        // Settings are offered only on one's own profile; INVISIBLE keeps the button's space so
        // the toolbar layout does not shift.
        settingsButton.setVisibility(isCurrentUserProfile() ? View.VISIBLE : View.INVISIBLE);

        notificationsButton = (EVFollowWithNotificationsButton) rootView.findViewById(R.id.notifications_button);
        avatarView = (ICSimpleDraweeView) rootView.findViewById(R.id.avatar);
        RelativeLayout avatarWrapper = (RelativeLayout) rootView.findViewById(R.id.avatar_wrapper);
        RelativeLayout.LayoutParams avatarWrapperParams = (RelativeLayout.LayoutParams) avatarWrapper.getLayoutParams();
        avatarWrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // On one's own profile a tap starts the change-avatar flow; on anyone else's it opens the
        // current avatar full screen.
        avatarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCurrentUserProfile()) {
                    requestAvatarChange();
                } else {
                    openAvatarGallery();
                }
            }
        });

        backgroundView = (ImageView) rootView.findViewById(R.id.background);

        // The background image depends on the selected city, with a placeholder when no city is
        // selected.
        City city = EVAppController.getInstance().getAppSettings().getSelectedCity();
        int backgroundResource = city == null ? R.drawable.placeholder_picture : city.getUserProfileImage();

        backgroundView.setImageResource(backgroundResource);
        // Starts at action bar height plus 50dp; onOffsetChanged later shrinks it toward the
        // action bar height as the bar collapses.
        backgroundView.getLayoutParams().height = actionBarSize + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);

        // A null outline provider removes the elevation shadow the app bar would otherwise draw on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
        }

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.primary_color),
                PorterDuff.Mode.SRC_ATOP
        );

        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        error404View = rootView.findViewById(R.id.error_404);
        noInternetView = rootView.findViewById(R.id.error_no_internet);
        noItemView = rootView.findViewById(R.id.error_no_item_found);
        setupErrorButtons();

        // Loading stays on screen until setupAdapter calls showContent; showProfile only fills the
        // header.
        showLoading();

        // A known user fills the header at once; otherwise, if the caller passed only partial
        // data, name and avatar come from the arguments. This branch needs non-null arguments.
        if (getUser() != null) {
            showProfile(getUser());
        } else if (getArguments().getBoolean("has_limited_user_data")) {
            titleView.setText(getUserName());

            String avatarUrl = getUserAvatar();

            if (avatarUrl != null) {
                avatarView.setImageURI(Uri.parse(avatarUrl));
            }
        }

        // The oval behind the avatar uses the page background color, so the avatar area matches
        // the page while the image loads.
        int backgroundColor = getResources().getColor(R.color.ev_pages_main_background);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(backgroundColor);

        ViewUtils.setBackground(avatarView, shapeDrawable);
        rootView.setBackgroundColor(backgroundColor);

        return rootView;
    }

    /**
     * Opens a one-picture gallery with the large avatar; it returns silently when no user is known
     * or the large URL is null or empty.
     */
    public void openAvatarGallery() {
        UserProfile avatarUser = getUser();

        if (avatarUser == null) {
            return;
        }

        String avatarBigUrl = avatarUser.getAvatarBigUrl();

        if (avatarBigUrl == null || avatarBigUrl.isEmpty()) {
            return;
        }

        ArrayList<String> gallery = new ArrayList<>();

        gallery.add(avatarBigUrl);

        Bundle bundle = new Bundle();

        bundle.putStringArrayList("gallery_array", gallery);
        bundle.putString("title", getUserName());
        bundle.putInt("scroll_to_position", 0);

        GalleryPagerFragment fragment = new GalleryPagerFragment();
        fragment.setArguments(bundle);

        EVMainActivity mainActivity = (EVMainActivity) getActivity();

        if (mainActivity != null) {
            mainActivity.showFragment(fragment, false);
        }
    }

    /**
     * All three retry buttons do the same thing: show loading and fetch the profile again.
     */
    private void setupErrorButtons() {
        View retryButton = error404View.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadProfile();
            }
        });

        // The no-internet view is set to show its single retry button and to hide the offline
        // buttons wrapper.
        retryButton = noInternetView.findViewById(R.id.button_retry_single);
        retryButton.setVisibility(View.VISIBLE);
        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadProfile();
            }
        });

        retryButton = noInternetView.findViewById(R.id.button_retry_offline);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadProfile();
            }
        });

        View offlineButton = noInternetView.findViewById(R.id.button_offline);

        // Switches to the offline activity as a new task with CLEAR_TOP, fades between screens and
        // finishes the current activity.
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity current_activity = ProfileFragment.this.getActivity();
                if (current_activity != null && !current_activity.isFinishing()) {
                    Intent intent = new Intent(current_activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ProfileFragment.this.startActivity(intent);
                    current_activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    current_activity.finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Profile fragment", "onPause");
    }

    /**
     * Returns null when the fragment has no arguments or no "user" entry.
     */
    private UserProfile getUserFromArguments() {
        if (getArguments() != null) {
            return (UserProfile) getArguments().getSerializable("user");
        }

        return null;
    }

    /**
     * Prefers the held user's id; otherwise reads the "user_id" argument, so arguments must be
     * present when no user is known.
     */
    private String getUserId() {
        if (getUser() != null) {
            return String.valueOf(getUser().getId());
        }

        return getArguments().getString("user_id");
    }

    /**
     * Joins first and last name with a space from the held user, or reads the "user_name"
     * argument.
     */
    private String getUserName() {
        if (getUser() != null) {
            return String.valueOf(getUser().getFirstName() + " " + getUser().getLastName());
        }

        return getArguments().getString("user_name");
    }

    private String getUserAvatar() {
        if (getUser() != null) {
            return getUser().getAvatarUrl();
        }

        return getArguments().getString("user_avatar");
    }

    /**
     * The field wins over the argument copy, so a loaded profile overrides whatever the caller
     * passed in.
     */
    private UserProfile getUser() {
        return user == null ? getUserFromArguments() : user;
    }

    /**
     * Does nothing until a user is loaded; once built it replaces the loading screen with the
     * list.
     */
    private void setupAdapter() {
        if (user == null) {
            return;
        }

        adapter = new ProfileAdapter(getContext(), user, createProfileActionListener());

        layoutManager = new GridLayoutManager(getContext(), 2);
        // With two columns, a span of 1 puts two such items side by side in a row, while span 2
        // gives an item the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item view types 2, 4 and 11 take a single column, all others the full width
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    case 4:
                        return 1;
                    case 11:
                        return 1;
                    default:
                        return 2;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        showContent();
    }

    /**
     * Each section click opens a sub-screen for the loaded user; clicks are ignored while the
     * activity is gone or finishing, or, for sections that need it, while user is still null.
     */
    private ProfileAdapter.ProfileActionListener createProfileActionListener() {
        return new ProfileAdapter.ProfileActionListener() {
            @Override
            public void onBoardsSectionClick(String userId) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing() || user == null) {
                    return;
                }

                BoardsFragment boardsFragment = BoardsFragment.newInstance(user, userId);

                mainActivity.showFragment(boardsFragment, false);
            }

            @Override
            public void onFollowedPlacesSectionClick(String userId) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing() || user == null) {
                    return;
                }

                PlaceSubscriptionsFragment placeSubscriptionsFragment = PlaceSubscriptionsFragment.newInstance(user, userId);

                mainActivity.showFragment(placeSubscriptionsFragment, false);
            }

            @Override
            public void onBoardListClick(InfoField infoField) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }

                mainActivity.handleAction(infoField);
            }

            @Override
            public void onEventsSectionClick(String userId) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing() || user == null) {
                    return;
                }

                EventSubscriptionsFragment eventSubscriptionsFragment = EventSubscriptionsFragment.newInstance(user, userId);

                mainActivity.showFragment(eventSubscriptionsFragment, false);
            }

            @Override
            public void onBoardShareClick(Board board, View view) {
                // Shares a deep link for the board, anchored on the clicked view.
                DeepLinkShare.shareItem(ResourceTypes.ResourceType.BOARD, board, getActivity(), view);
            }

            // Shows the board picker; when boards change, the whole profile is reloaded on the UI
            // thread so the boards section shows the new state.
            @Override
            public void onFindBoardsClick() {
                BoardsPopupController boardsPopup = new BoardsPopupController();
                boardsPopup.setListener(new BoardsPopupController.OnBoardsChangedListener() {
                    @Override
                    public void onBoardsChanged() {
                        Activity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetProfile();
                                }
                            });
                        }
                    }
                });

                boardsPopup.show(getView(), new BoardsPopupController.ActivityProvider() {
                    @Override
                    public Activity getActivity() {
                        Activity activity = ProfileFragment.this.getActivity();
                        // Gives the popup no activity once the fragment is detached or its
                        // activity is finishing.
                        return activity == null || activity.isFinishing() ? null : activity;
                    }
                }, null, new BoardsPopupController.OnItemAddedListener() {
                    @Override
                    public void onItemAdded(Object item) {
                    }
                });
            }

            @Override
            public void onMyPlacesSectionClick(String userId) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing() || user == null) {
                    return;
                }

                ProfilesFragment profilesFragment = ProfilesFragment.newInstance2(user, userId);

                mainActivity.showFragment(profilesFragment, false);
            }

            @Override
            public void onEventClick(Event2 event) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }

                // Event and place clicks are routed through the object returned by
                // handleDisconnected, which opens the detail screen.
                mainActivity.handleDisconnected().openSecondaryFragment(event);
            }

            @Override
            public void onPlaceClick(Place2 place) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();

                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }

                mainActivity.handleDisconnected().openDetailFragment(place);
            }
        };
    }

    /**
     * On one's own profile an edit flag in the user session discards the held user so fresh data
     * is fetched; a kept user first gets pending follow changes applied, then the grid is built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isCurrentUserProfile() && EVAppController.getInstance().getUserSession().isProfileEdited()) {
            this.user = null;
        }

        if (user == null) {
            loadProfile();
        } else {
            applySubscriptionChanges();
            setupAdapter();
        }
    }

    /**
     * Applies each follow snapshot the activity recorded, such as one from onUnfollow, whose id
     * matches this user; user must be non-null here.
     */
    private void applySubscriptionChanges() {
        EVMainActivity activity = (EVMainActivity) getActivity();

        if (activity != null && !activity.isFinishing()) {
            for (UserProfile.UserSnapshot userSnapshot : activity.getSubscriptionChanges()) {
                if (userSnapshot.getId() == user.getId()) {
                    user.updateFrom(userSnapshot);
                }
            }
        }
    }

    /**
     * Authenticated GET of the user's JSON with fields=v2; each outcome is sent to the UI thread
     * only if an activity is still attached.
     */
    private void loadProfile() {
        String url = "/users/" + getUserId() + ".json?fields=v2";

        ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(url))
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean fromCache) {
                        // A null response, a missing "user" object or a cached response all end on
                        // the not-found view; only a fresh server response builds the profile.
                        JSONObject userObject = response == null ? null : response.optJSONObject("user");

                        if (fromCache || userObject == null) {
                            showNoItemFound();
                        } else {
                            final UserProfile loaded = new UserProfile(userObject);
                            // The field is set before the UI post, so getUser and
                            // isCurrentUserProfile see the new data right away.
                            user = loaded;

                            // For one's own profile the session avatar is updated and the edited
                            // flag cleared, so onActivityCreated does not force another fetch.
                            if (isCurrentUserProfile()) {
                                EVAppController.getInstance().getSessionManager().setUserPicture(loaded.getAvatarUrl());
                                EVAppController.getInstance().getUserSession().setProfileEdited(false);
                            }

                            EVMainActivity activity = (EVMainActivity) getActivity();

                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProfile(loaded);
                                        setupAdapter();
                                    }
                                });
                            }
                        }
                    }

                    // A server error shows the retryable error view, while a network failure shows
                    // the no-internet view.
                    @Override
                    public void onError(String message) {
                        Activity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showError();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                        Activity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoInternet();
                                }
                            });
                        }
                    }
                })
                .build()
                .start();
    }

    /**
     * Fills only the header; the edit badge appears just on one's own profile, and the followers
     * block is hidden but keeps its space.
     */
    private void showProfile(final UserProfile user) {
        titleView.setText(user.getFirstName() + " " + user.getLastName());
        avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        avatarEditIcon.setVisibility(isCurrentUserProfile() ? View.VISIBLE : View.GONE);

        followingFollowersWrapper.setVisibility(View.INVISIBLE);
    }

    /**
     * Each resume refreshes the activity's login state, enables the menu and picks the selected
     * menu icon on a root fragment or the plain one otherwise, tinted white.
     */
    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity currentActivity = (EVMainActivity) getActivity();

        if (currentActivity != null && !currentActivity.isFinishing()) {
            currentActivity.onLoginStateChanged();
            currentActivity.setMenuEnabled(true);

            Drawable backDrawable;

            int tintColor = Color.parseColor("#FFFFFF");
            Drawable drawable = currentActivity.isRootFragment() ?
                    currentActivity.createActionIcon(AppDefaults.ActionButtonIcons.getSelectedMenuIcon()) :
                    currentActivity.createActionIcon(AppDefaults.ActionButtonIcons.getMenuIcon());

            backDrawable = DrawableTinter.tintDrawable(drawable, tintColor);

            backButton.setImageDrawable(backDrawable);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showError() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
    }

    /**
     * Unlike the other show methods it posts to the UI thread itself, because loadProfile calls it
     * directly from the response callback; it skips the update if the activity is gone.
     */
    private void showNoItemFound() {
        Activity currentActivity = getActivity();

        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                error404View.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                noItemView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed; the
     * percentage is truncated by integer division.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (appBarTotalScrollRange == 0) {
            appBarTotalScrollRange = appBarLayout.getTotalScrollRange();
        }

        // Example with a range of 200: offset -30 gives 15%, so the avatar hides, and offset -23
        // gives 11%, so it stays shown.
        int percentage = Math.abs(verticalOffset) * 100 / appBarTotalScrollRange;

        if (percentage >= 12 && avatarVisible) {
            avatarVisible = false;
            // Hiding animates the avatar to zero scale over 200ms; showing scales it back to full
            // size with the default duration.
            avatarView.animate().scaleY(0).scaleX(0).setDuration(200).start();
        }

        if (percentage < 12 && !avatarVisible) {
            avatarVisible = true;
            avatarView.animate().scaleY(1).scaleX(1).start();
        }

        // Recomputes the expanded height as in onCreateView: action bar plus 50dp, e.g. 168px plus
        // 150px at density 3 gives 318px.
        int fullHeight = + actionBarSize + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int backgroundHeight = fullHeight + verticalOffset;

        // With the numbers above, an offset of -200 gives 118px, which is raised to the 168px
        // action bar height.
        if (backgroundHeight < actionBarSize) {
            backgroundHeight = actionBarSize;
        }

        // Layout is requested only when the height really changes, so repeated callbacks with the
        // same offset do no extra layout passes.
        if (backgroundView.getLayoutParams().height != backgroundHeight) {
            backgroundView.getLayoutParams().height = backgroundHeight;
            backgroundView.requestLayout();
        }
    }

    /**
     * Sends the delete subscription request, then, on the main thread, marks the user
     * unsubscribed, drops the follower count by one, redraws the header and records a snapshot
     * with the activity so applySubscriptionChanges can replay it later. The parameter shadows the
     * user field.
     */
    @Override
    public void onUnfollow(final UserProfile user) {
        SubscriptionRequests.deleteResource(String.valueOf(user.getId()), ResourceTypes.ResourceType.USER_SECTION);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    user.getSubscription().setIsSubscribed(false);
                    user.decrementFollowersCount();

                    showProfile(user);

                    EVMainActivity mainActivity = (EVMainActivity) getActivity();

                    if (mainActivity != null && !mainActivity.isFinishing()) {
                        mainActivity.addSubscriptionChange(new UserProfile.UserSnapshot(user));
                    }
                }
            }
        });
    }

    /**
     * Passes the result and the shared rationale flag to StoragePermissions, with the avatar
     * dialog as the action to run on success.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissions.onPermissionResult(requestCode, grantResults, this, shouldShowRationale, new Runnable() {
            @Override
            public void run() {
                showAvatarChoiceDialog();
            }
        });

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The same rationale flag and dialog action are used here as in onRequestPermissionsResult, so
     * both paths lead to the same dialog.
     */
    private void requestAvatarChange() {
        StoragePermissions.requestStoragePermission(
                this,
                shouldShowRationale,
                new Runnable() {
                    @Override
                    public void run() {
                        showAvatarChoiceDialog();
                    }
                }
        );
    }

    /**
     * Offers gallery, camera, view current avatar and cancel; each button dismisses the dialog,
     * and nothing is shown while the activity is missing or finishing.
     */
    private void showAvatarChoiceDialog() {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final ChangeAvatarDialogBinding binding = ChangeAvatarDialogBinding.inflate(LayoutInflater.from(getContext()));

        builder.setView(binding.getRoot());
        final AlertDialog dialog = builder.create();

        binding.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
                dialog.dismiss();
            }
        });

        binding.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureFromCamera();
                dialog.dismiss();
            }
        });

        binding.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAvatarGallery();
                dialog.dismiss();
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The loading dialog is shown before the picker opens; request code 101 is matched in
     * onActivityResult.
     */
    private void pickFromGallery() {
        EVAppController.getInstance().showLoadingDialog(getActivity());

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * The picture gets a name from the current time in milliseconds and goes to the external
     * storage root; the camera receives a content Uri from the FileProvider authority package name
     * plus ".provider", while cameraImageUri keeps the file: form for reading back.
     */
    private void captureFromCamera() {
        Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVAppController.getInstance().showLoadingDialog(activity);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final String imageName = System.currentTimeMillis() + ".jpg";

        File imageFile = new File(Environment.getExternalStorageDirectory(), imageName);
        cameraImageUri = Uri.fromFile(imageFile);
        cameraImageUri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                imageFile
        ));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", true);

        // Request code 102 marks a camera result in onActivityResult.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the two avatar request codes are handled here; any other code goes to the
        // superclass.
        if (requestCode != 101 && requestCode != 102) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled or failed pick hides the loading dialog that was opened before the picker.
        if (resultCode != Activity.RESULT_OK) EVAppController.getInstance().hideLoadingDialog();

        // A gallery pick is read from the returned data only; its source file is left in place.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedLocation = data.getData();
                    EVAppController.getInstance().showLoadingDialog(getActivity());
                    processSelectedImage(selectedLocation, false);
                }
            }
        } else {
            // A camera result may not return a data Uri, so the saved cameraImageUri is the
            // fallback; its source file is deleted after copying.
            if (resultCode == Activity.RESULT_OK) {
                EVAppController.getInstance().showLoadingDialog(getActivity());
                Uri selectedLocation = null;

                if (data != null) {
                    selectedLocation = data.getData();
                }

                if (selectedLocation == null) {
                    selectedLocation = cameraImageUri;
                }

                if (selectedLocation != null) {
                    processSelectedImage(selectedLocation, true);
                }
            }
        }
    }

    /**
     * Replaces any earlier avatar files, decodes a sampled bitmap that fits 1280 by 720, stores it
     * as JPEG at quality 70 under "avatar_image" named by the item id, then makes the thumbnail
     * and queues the upload.
     */
    private void processSelectedImage(Uri selectedLocation, boolean deleteFileAfterCopy) {
        try {
            avatarImage.clearFiles(getContext());

            // Decode and scale with ratio
            Bitmap scaledBitmap = ImageUtils.decodeSampledBitmap(getContext(), selectedLocation, 1280, 720);

            Uri savedLocation = ImageUtils.saveBitmapToDir(
                    getContext(),
                    scaledBitmap,
                    "avatar_image",
                    avatarImage.getId() + "",
                    Bitmap.CompressFormat.JPEG,
                    70
            );

            prepareImage(avatarImage, savedLocation);

            // java.io.File(URI) accepts only absolute file: URIs and throws
            // IllegalArgumentException for others such as content:, so a content Uri is left in
            // place and only its stack trace is printed.
            if (deleteFileAfterCopy) {
                try {
                    URI imageUri = new URI(selectedLocation.toString());
                    File file = new File(imageUri);

                    file.delete();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // The upload was only posted to the main looper, so this hide runs first when called
            // on the main thread and uploadAvatar then shows the dialog again.
            EVAppController.getInstance().hideLoadingDialog();
        } catch (IOException e) {
            e.printStackTrace();
            EVAppController.getInstance().hideLoadingDialog();
            Toast.makeText(getContext(),
                    getResources().getString(R.string.report_add_item_error_message),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The thumbnail fits a third of the screen width, e.g. 360px on a 1080px screen, and is saved
     * as PNG at quality 100 named by the id plus "thumb".
     */
    private void prepareImage(EVCreateItemImage image, Uri selectedLocation) {
        int maxSize = ScreenInfo.getInstance().getWidth() / 3;

        try {
            Bitmap bmp = ImageUtils.decodeSampledBitmap(getContext(), selectedLocation, maxSize, maxSize);
            Uri thumbLocation = ImageUtils.saveBitmapToDir(
                    getContext(),
                    bmp,
                    "avatar_image",
                    image.getId() + "thumb",
                    Bitmap.CompressFormat.PNG,
                    100
            );

            image.setThumbnailUri(thumbLocation);

            // The file Uri is set after the thumbnail, and both must be present for uploadAvatar
            // to attach the file.
            image.setFileUri(FileHelper.copyToStorage(getContext(), selectedLocation));

            // Posting to the main looper lets the upload start on the main thread after the
            // current work has finished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadAvatar();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(),
                    getResources().getString(R.string.report_add_item_error_message),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Keeps the screen on while the upload runs; each outcome clears the flag and hides the
     * loading dialog, provided the activity is still alive.
     */
    private void uploadAvatar() {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EVAppController.getInstance().showLoadingDialog(getActivity());

        // The progress callbacks are received but not shown anywhere.
        MultipartBuilder.UploadProgressListener uploadProgressListener = new MultipartBuilder.UploadProgressListener() {
            @Override
            public void onProgress(long uploaded, int progress) {
            }
        };

        MultipartBuilder multipartBuilder = new MultipartBuilder(uploadProgressListener).setType(MultipartBuilder.FORM_TYPE);

        // The avatar is attached as "user[avatar]" only when both the file and the thumbnail
        // exist; otherwise the form is sent without a file part.
        if (avatarImage != null && avatarImage.hasFileAndThumbnail()) {
            File avatarFile = new File(FileHelper.getFilePath(getContext(), avatarImage.getFileUri()));
            multipartBuilder.addFile("user[avatar]", avatarFile.getName(), new FileRequestBody(MEDIA_TYPE_JPEG, avatarFile));
        }

        RequestBody requestBody = multipartBuilder.build();
        ApiRequest.Builder.put(UrlBuilder.getInstance().buildUrl("/registrations.json"), requestBody)
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject data, boolean fromCache) {
                        // Only a fresh response updates the session avatar URL and notifies
                        // listeners; a cached one goes straight to the reload.
                        if (!fromCache) {
                            if (data.has("user_avatar_url")) {
                                EVAppController.getInstance().getSessionManager().setUserPictureAndNotify(data.optString("user_avatar_url"));
                            }
                        }

                        Activity activity = getActivity();

                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    EVAppController.getInstance().hideLoadingDialog();
                                    // Reloading shows the new avatar and also clears the edited
                                    // state, since loadProfile runs for one's own profile.
                                    resetProfile();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Activity activity = getActivity();

                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // An upload error reuses the profile error view, so
                                                           // retry there reloads the profile rather than
                                                           // repeating the upload.
                                                           showError();
                                                           EVAppController.getInstance().hideLoadingDialog();
                                                           activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                       }
                                                   }
                            );
                        }
                    }

                    @Override
                    public void onNetworkFailure() {
                        Activity activity = getActivity();

                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // A network failure during upload shows the
                                                           // no-internet view, whose buttons reload the profile
                                                           // or switch to offline mode.
                                                           showNoInternet();
                                                           EVAppController.getInstance().hideLoadingDialog();
                                                           activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                       }
                                                   }
                            );
                        }
                    }
                }).build().start();
    }
}
