/*
 * Hosts a content page inside EVMainActivity. It inflates a shared frame that holds a loading
 * screen, three error pages and a stub that takes the subclass layout, then switches which of
 * these is visible. onCreate reads the configuration from the arguments, onCreateView builds the
 * frame and shows the loading screen, and onActivityCreated starts every ApiRequest queued with
 * addLoader. onContentReady then runs once all of those requests finish, or at once if none were
 * queued. The show methods post to the UI thread so request callbacks can call them, and titles,
 * contact entries and the offline screen are all handled through the host activity.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.adapters.PhoneNumberAdapter;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.models.api.ContactEntry;
import ro.dornevik.main.models.api.ContactGroup;
import ro.dornevik.main.toolbox.a.FullscreenPopupWindow;
import ro.dornevik.main.views.EVDialogPickPhoneNumberView;

/**
 * Subclasses supply the layout through getLayoutResId and react in onContentReady; any loaders
 * they need must be queued before super.onActivityCreated runs.
 */
public abstract class BaseContentFragment extends Fragment {

    /**
     * Read from the "content_type" argument; stays null when the fragment has no arguments.
     */
    protected ResourceTypes.ResourceType contentType;
    protected View contentView;
    /**
     * Item id and filter come from the "item_id" and "item_filter" arguments and stay null without
     * them.
     */
    protected String itemId;
    protected String itemFilter;
    /**
     * Action bar title; a saved-state value is preferred over the argument, and it is written back
     * in onSaveInstanceState.
     */
    private String title;

    /**
     * Layout resource for the action bar, used only when there is no custom view and no title; 0
     * means none.
     */
    private int titleLayout = 0;
    private ViewStub contentStub;
    private ViewStub tabsStub;
    private View tabsView;
    /**
     * The show methods make exactly one of the loading screen, the three error pages or
     * contentView visible.
     */
    private RelativeLayout loadingScreen;
    private View noItemFoundView;
    private View error404View;
    private View noInternetView;
    private LinearLayout pageWrapper;
    private boolean isPageViewed;
    /**
     * Requests queued by addLoader and started together by runLoaders; set to null once all have
     * finished, so a later addLoader starts a fresh list.
     */
    private ArrayList<ApiRequest> pendingLoaders;
    /**
     * Counts finish callbacks against loaderCount, which is the number of requests started in the
     * current round.
     */
    private int completedLoaders;
    private int loaderCount;
    /**
     * When set, this view takes priority over any title in the action bar.
     */
    private View customTitleView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A title saved in instance state wins over the argument title, so a title set through
        // setTitle survives recreation. Without arguments none of these fields are set, and
        // contentType and itemId stay null.
        if (getArguments() != null) {
            if (savedInstanceState != null && savedInstanceState.getString("title") != null) {
                title = savedInstanceState.getString("title");
            } else {
                title = getArguments().getString("title");
            }
            titleLayout = getArguments().getInt("title_layout");
            itemId = getArguments().getString("item_id");
            itemFilter = getArguments().getString("item_filter");
            contentType = (ResourceTypes.ResourceType) getArguments().getSerializable("content_type");
            isPageViewed = getArguments().getBoolean("is_pageviewed");
        }
    }

    /**
     * Shows the view in place of the action bar title right away; it keeps priority until it is
     * set back to null.
     */
    protected void setCustomTitleView(View view) {
        customTitleView = view;
        updateActionBar();
    }

    public View getCustomTitleView() {
        return customTitleView;
    }

    /**
     * Replaces the title and pushes it to the action bar at once, unless the host activity is gone
     * or finishing.
     */
    protected void setTitle(String title) {
        this.title = title;
        updateActionBar();
    }

    /**
     * Returns the title passed in arguments and ignores a title changed by setTitle or restored
     * from saved state; returns null when absent.
     */
    protected String getTitleFromArguments() {
        return (getArguments() != null && getArguments().getString("title") != null) ? getArguments().getString("title") : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null title is not stored, so on recreation onCreate falls back to the argument title.
        if (title != null) {
            outState.putString("title", title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a top-level fragment sets the action bar, so a fragment nested in another does not
        // overwrite its parent's title.
        if (getParentFragment() == null) {
            updateActionBar();
        }
    }

    private void updateActionBar() {
        // The host must be an EVMainActivity, or this cast throws ClassCastException.
        EVMainActivity activity = (EVMainActivity) getActivity();

        if (activity != null && !activity.isFinishing()) {
            // Priority is custom view, then title, then title layout, else an empty title; for
            // example, with title null and titleLayout set, the layout resource is used.
            if (getCustomTitleView() != null) {
                activity.setCustomTitle(customTitleView);
            } else if (title != null) {
                activity.setActionBarTitle(title, isNoItemFoundEnabled());
            } else if (titleLayout != 0) {
                activity.setLayoutResource(titleLayout);
            } else {
                activity.setActionBarTitle("", isNoItemFoundEnabled());
            }

            // Up navigation is enabled whichever title branch ran.
            activity.setDisplayHomeAsUp(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The frame is inflated without a parent; it contains the loading screen, error pages, tab
        // stub and content stub looked up below.
        View v = inflater.inflate(R.layout.dornevik_core_fragment, null);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_screen_progress_bar);
        // Tints the spinner with the primary colour; SRC_ATOP keeps the drawable's shape and
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

        loadingScreen = (RelativeLayout) v.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        contentStub = (ViewStub) v.findViewById(R.id.stub_content);
        noItemFoundView = v.findViewById(R.id.error_no_item_found);
        noInternetView = v.findViewById(R.id.error_no_internet);
        error404View = v.findViewById(R.id.error_404);
        tabsStub = (ViewStub) v.findViewById(R.id.stub_tabs);
        pageWrapper = (LinearLayout) v.findViewById(R.id.page_wrapper);

        // Order matters: the retry buttons need the error views found above, and showLoadingScreen
        // needs contentView, which exists only after the content stub is inflated.
        setupRetryButtons();
        inflateContentStub(getLayoutResId());
        showLoadingScreen();
        return v;
    }

    private void setupRetryButtons() {

        // Each retry button asks the activity to refresh its visible fragments, which is how a
        // failed page reloads; clicks after the activity is gone or finishing do nothing.
        error404View.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.refreshVisibleFragments();
                }
            }
        });

        // The no-internet page shows a single retry button and hides the group of offline buttons.
        View retryView = noInternetView.findViewById(R.id.button_retry_single);
        retryView.setVisibility(View.VISIBLE);

        noInternetView.findViewById(R.id.buttons_offline_wrapper).setVisibility(View.GONE);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.refreshVisibleFragments();
                }
            }
        });

        noInternetView.findViewById(R.id.button_retry_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null && !activity.isFinishing()) {
                    activity.refreshVisibleFragments();
                }
            }
        });

        noInternetView.findViewById(R.id.button_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Opens the offline activity at the top of a new task, clearing activities
                    // above it, then finishes this one with a fade.
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    protected void setPageBackgroundColor(int color) {
        // Requires onCreateView to have run, because pageWrapper is null before that.
        pageWrapper.setBackgroundColor(color);
    }

    // Requires contentStub already initialized
    private void inflateContentStub(int stubLayout) {
        contentStub.setLayoutResource(stubLayout);
        contentView = contentStub.inflate();
    }

    // Requires tabsStub already initialized
    protected void inflateTabsStub(int stubLayout) {
        // The tab stub can be inflated only once; a second call finds the stub already replaced
        // and throws IllegalStateException.
        tabsStub.setLayoutResource(stubLayout);
        tabsView = tabsStub.inflate();
    }

    /**
     * Called on the UI thread once every queued loader has finished, or right after
     * onActivityCreated when none were queued.
     */
    protected abstract void onContentReady();

    /**
     * The layout inflated into the content stub in onCreateView.
     */
    protected abstract int getLayoutResId();

    /**
     * Unlike the other show methods, this one runs directly on the calling thread, so call it from
     * the UI thread and only after onCreateView.
     */
    public void showLoadingScreen() {
        loadingScreen.setVisibility(View.VISIBLE);
        noItemFoundView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
    }

    protected void showContent() {
        // Does nothing before the content stub is inflated or once the fragment is detached.
        if (contentView != null) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setVisibility(View.VISIBLE);
                        if (noItemFoundView != null) {
                            noItemFoundView.setVisibility(View.GONE);
                        }
                        noInternetView.setVisibility(View.GONE);
                        error404View.setVisibility(View.GONE);
                        loadingScreen.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Defaults to false; the value is sent to the activity with each title update.
     */
    protected boolean isNoItemFoundEnabled() {
        return false;
    }

    /**
     * Posts to the UI thread so request callbacks can call it; does nothing when detached.
     */
    protected void showNoItemFound() {
        if (noItemFoundView != null) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noItemFoundView.setVisibility(View.VISIBLE);
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                        noInternetView.setVisibility(View.GONE);
                        error404View.setVisibility(View.GONE);
                        loadingScreen.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaders must be queued with addLoader before this runs, so subclasses add them before
        // calling super.onActivityCreated.
        runLoaders();
    }

    public View getTabsView() {
        return tabsView;
    }

    /**
     * Drops queued requests without cancelling any that have already started.
     */
    protected void clearLoaders() {
        if (pendingLoaders != null) {
            pendingLoaders.clear();
        }
    }

    protected void addLoader(ApiRequest apiRequest) {
        if (pendingLoaders == null) {
            pendingLoaders = new ArrayList<>();
        }

        pendingLoaders.add(apiRequest);
    }

    /**
     * Takes the queue size, attaches a finish listener to each request and starts it. With 3
     * queued requests, onContentReady runs after the third finishes; with none, onLoaderFinished
     * is called once directly and onContentReady follows at once.
     */
    private void runLoaders() {
        completedLoaders = 0;
        if (pendingLoaders == null) {
            loaderCount = 0;
        } else {
            loaderCount = pendingLoaders.size();
        }

        if (loaderCount == 0) {
            onLoaderFinished();
        }

        for (int i = 0; i < loaderCount; ++i) {

            ApiRequest apiRequest = pendingLoaders.get(i);
            apiRequest.setFinishListener(new ApiRequest.CompletionListener() {
                @Override
                public void onFinished() {
                    onLoaderFinished();
                }
            });
            apiRequest.start();
        }
    }

    private void onLoaderFinished() {

        ++completedLoaders;
        // Uses >= so the empty case (1 of 0) also completes. pendingLoaders is reset even when the
        // fragment is detached.
        if (completedLoaders >= loaderCount) {
            EVMainActivity activity = (EVMainActivity) getActivity();

            // Skips onContentReady when detached, since the views it would touch are gone.
            if (isAdded() && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onContentReady();
                    }
                });
            }
            pendingLoaders = null;
        }
    }

    /**
     * Cancels each request still queued; after a completed round pendingLoaders is null and this
     * does nothing.
     */
    protected void cancelLoaders() {

        if (pendingLoaders != null) {
            int count = pendingLoaders.size();
            for (int i = 0; i < count; ++i) {
                ApiRequest apiRequest = pendingLoaders.get(i);
                apiRequest.cancel();
            }
        }
    }

    protected void showPhoneNumberPicker(final ContactGroup contactGroup) {
        // With exactly one entry no picker is shown; otherwise, including an empty group, a
        // full-screen list of the entries opens.
        if (contactGroup.getEntries().size() == 1) {
            handleContactItem(contactGroup.getEntries().get(0));
        } else {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                EVDialogPickPhoneNumberView dialogPhoneNr = new EVDialogPickPhoneNumberView(getActivity().getApplicationContext());
                dialogPhoneNr.getListView().setAdapter(new PhoneNumberAdapter(getActivity().getApplicationContext(), contactGroup));
                final FullscreenPopupWindow popupWindow = new FullscreenPopupWindow(dialogPhoneNr, getView(), activity, contactGroup.getName());
                // The clicked position indexes the group entries directly, so the adapter must
                // list them in the same order.
                dialogPhoneNr.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        popupWindow.dismiss();
                        ContactEntry entry = contactGroup.getEntries().get(position);
                        handleContactItem(entry);
                    }
                });
            }
        }
    }

    /**
     * Phone entries open the activity's call dialog, web entries open an in-app page titled with
     * the argument title, and all other types go through openUrl.
     */
    private void handleContactItem(ContactEntry entry) {
        if (entry.getType() == ContactEntry.EntryType.PHONE) {
            setActivityTitle(entry.getValue(), itemId);
        } else if (entry.getType() == ContactEntry.EntryType.WEB) {
            openWebLink(getArguments().getString("title"), itemId, entry.getValue());
        } else {
            openUrl(entry);
        }
    }

    /**
     * Shows the host's call dialog for the number; does nothing when the host is not an
     * EVMainActivity or is finishing.
     */
    private void setActivityTitle(String title, String contentId) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
            ((EVMainActivity) activity).showCallDialog(title);
        }
    }

    /**
     * Opens the URL in an ExternalLinksWebFragment through the host, which must be an
     * EVMainActivity.
     */
    private void openWebLink(String title, String contentId, String url) {
        ((EVMainActivity) getActivity()).showFragment(new ExternalLinksWebFragment(title, url), false);
    }

    private void openUrl(final ContactEntry entry) {

        String host;
        String scheme = "http://";

        if (entry.getValue().contains("//")) {
            host = entry.getValue().split("//")[1];
            if (entry.getValue().regionMatches(true, 0, "https:", 0, 6)) {
                scheme = "https://";
            }
        } else {
            host = entry.getValue();
        }

        if (host.startsWith("play.google.com/store/apps/details")) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://" + host.split("/store/apps/")[1])));
            } catch (ActivityNotFoundException anfe) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity != null) {
                    activity.showFragment(new ExternalLinksWebFragment(entry.getName(), scheme + host), false);
                }
            }
        } else {

            EVMainActivity activity = (EVMainActivity) getActivity();

            if (activity != null) {
                activity.showFragment(new ExternalLinksWebFragment(entry.getName(), scheme + host), false);
            }
        }
    }

    /**
     * Shows the generic error page with its retry button; posts to the UI thread and does nothing
     * when detached.
     */
    protected void showErrorPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error404View.setVisibility(View.VISIBLE);
                    noInternetView.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the no-internet page, whose buttons either retry or switch to the offline activity.
     */
    protected void showNoInternetPage() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noInternetView.setVisibility(View.VISIBLE);
                    error404View.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                }
            });
        }
    }
}
