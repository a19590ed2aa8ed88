/*
 * Shows one webcam place and keeps its picture live by downloading it again every second. When no
 * place was restored from saved state, onActivityCreated queues an authenticated API request, and
 * its response builds the Place2. onContentReady then takes the first website-URL contact as the
 * image address and starts a refresh loop on the fragment's Handler. The loop reads the paused
 * flag set by onPause and onResume, so it keeps ticking in the background but only fetches while
 * resumed, and onDestroy removes it. The title bar's collection button and the share menu item
 * both act on the same webcam field and do nothing until it is set.
 */
package ro.dornevik.main.controllers.webcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import net.dornevik.android.explorero.R;

import org.json.JSONObject;

import java.util.List;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.controllers.BaseContentFragment;
import ro.dornevik.main.controllers.boards.BoardsPopupController;
import ro.dornevik.main.controllers.boards.BoardsPopupController.ActivityProvider;
import ro.dornevik.main.helpers.DeepLinkShare;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.images.ImageLoader2;
import ro.dornevik.main.helpers.tracking.TrackingHelper;
import ro.dornevik.main.helpers.tracking.TrackingTypes;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Contact;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class WebcamDetailFragment extends BaseContentFragment {

    /**
     * Set in onActivityCreated; loadImage returns early while it is still null.
     */
    private ImageView imageView;
    /**
     * The loaded place; null until the API response arrives or saved state restores it, and every
     * action in this class checks it first.
     */
    private Place2 webcam;
    private EVAddToCollectionTitleView addToCollectionView;
    /**
     * Refresh runnables all go through this one Handler, so a single
     * removeCallbacksAndMessages(null) cancels every pending tick.
     */
    private Handler handler = new Handler();
    /**
     * Read by each refresh tick; true between onPause and onResume.
     */
    private Boolean paused = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded place is saved, so a fragment recreated before the response arrived makes
        // the request again.
        if (webcam != null) {
            outState.putSerializable("item_webcam", webcam);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the place here makes onActivityCreated skip the network request.
            webcam = (Place2) savedInstanceState.getSerializable("item_webcam");
        }

        setHasOptionsMenu(true);

        // Reuses the title view if this instance already created one.
        if (addToCollectionView == null) {
            addToCollectionView = new EVAddToCollectionTitleView(getContext());
        }

        addToCollectionView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {

                if (webcam != null) {
                    BoardsPopupController controller = new BoardsPopupController();

                    // Looks up the activity each time the popup asks for it, returning null once
                    // the fragment is detached or the activity is finishing, instead of holding a
                    // reference.
                    final ActivityProvider activityProvider = new ActivityProvider() {
                        @Override
                        public Activity getActivity() {

                            final Activity activity = WebcamDetailFragment.this.getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                return activity;
                            }

                            return null;
                        }
                    };

                    controller.show(addToCollectionView, activityProvider, webcam, null);
                }

            }
        });

        setCustomTitleView(addToCollectionView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // The share item's action view must be an EVActionBarButton, or this cast throws.
        final EVActionBarButton shareButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        shareButton.apply(AppDefaults.ActionButtonIcons.getShareIcon());
        shareButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (webcam == null) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DeepLinkShare.shareItem(contentType, webcam, activity, shareButton);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        paused = false;
        imageView = (ImageView) contentView.findViewById(R.id.item_image);

        setPageBackgroundColor(getResources().getColor(R.color.ev_pages_main_background));

        // Only a fragment without a place fetches; a restored place is shown from state.
        if ( webcam == null ) {
            String url = new ApiQuery(contentType, itemFilter, itemId).signedUrl();

            ApiRequest req = ApiRequest.Builder
                    .get(url)
                    .authenticate()
                    .setCallback(new ApiRequest.ApiCallback() {

                        @Override
                        public void onResponse(JSONObject data, boolean isCache) {

                            // Content is shown even when the response has no "place" object;
                            // webcam then stays null and onContentReady returns without starting
                            // the refresh.
                            showContent();

                            JSONObject json = data.optJSONObject("place");
                            if (json != null) {
                                webcam = new Place2(json);
                                TrackingHelper.trackSimpleEvent(TrackingTypes.ScreenCategory.PROFILE,  webcam.getId(),null);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showErrorPage();
                        }

                        @Override
                        public void onNetworkFailure() {
                            showNoInternetPage();
                        }
                    })
                    .build();

            // Dropping earlier loaders first leaves this request as the only one queued.
            clearLoaders();
            addLoader(req);

        } else {

            // Clears any queued loaders, so no request runs for a place already in memory.
            clearLoaders();

        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webcam;
    }

    @Override
    protected void onContentReady() {


        // Nothing to show or refresh until the place is loaded.
        if (webcam == null) {
            return;
        }

        String url = null;

        // getting webcam url
        List<Contact> contactList = webcam.getContactDetails();
        // The first WEBSITE_URL contact wins and later ones are ignored; with none, no loop starts
        // and showContent is not called here.
        for (Contact c : contactList) {
            if (c.getType() == Contact.ContactType.WEBSITE_URL) {
                url = c.getValue();
                break;
            }
        }

        if (url == null) {
            return;
        }

        // Cancels any loop already running, so repeated calls never leave two loops fetching the
        // same image.
        handler.removeCallbacksAndMessages(null);
        scheduleImageRefresh(url);
        showContent();
    }

    /**
     * Loads the image now unless paused, then re-posts itself unconditionally every 1000 ms on the
     * fragment's handler. Each onContentReady call that finds a URL starts one such loop, replacing
     * any earlier one.
     */
    private void scheduleImageRefresh(final String url) {


        // While paused the fetch is skipped but the re-post below still happens, so loading
        // resumes within a second of onResume.
        if ( !paused ) {

            Activity act =  getActivity();
            // A detached fragment skips this tick's load but is still rescheduled.
            if ( act != null ) {
                // Makes sure the load is started on the UI thread; if the tick is already there it
                // runs at once.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(url);
                    }
                });
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {

                    scheduleImageRefresh(url);
            }
        };
        // The delay is counted from when this tick ran, not from when the image finished loading,
        // so slow downloads may overlap the next tick.
        handler.postDelayed(r, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onDestroy() {
        // Stops the refresh loop, which would otherwise keep posting itself after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadImage(String imageUrl) {
        // Covers ticks that fire before onActivityCreated has set the view or before the place is
        // loaded.
        if ( imageView == null || webcam == null ) {
            return;
        }

        Uri uri = Uri.parse(imageUrl);

        // Evicting first makes the pipeline fetch a fresh frame instead of returning the cached
        // image for the same URL.
        ImageLoader2.evictFromCache(uri);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // HIGH priority with a lowest level of FULL_FETCH lets the request go all the way to the
        // network.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, getContext());

        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(Bitmap bitmap) {

                // A null result leaves the previous frame on screen.
                if (bitmap == null) {
                    return;
                }

                final int width = ScreenInfo.getInstance().getScreenWidth();
                // Keeps the aspect ratio at screen width using integer math: a 640x480 frame on a
                // 1080-pixel-wide screen gives 480 * 1080 / 640 = 810 rows.
                final int height = bitmap.getHeight() * width / bitmap.getWidth();

                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // An immutable copy that this code owns, separate from the bitmap the pipeline
                // passes in, which is only valid during this callback.
                final Bitmap bitmapSnapshot = scaledBitmap.copy(scaledBitmap.getConfig(), false);

                final Activity activity = getActivity();
                // The subscriber runs on UiThreadImmediateExecutorService; the activity check
                // skips the update once the screen is finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            imageView.setImageBitmap(bitmapSnapshot);
                        }
                    });
                }
            }

            // Failed fetches are ignored; the current image stays and the next tick tries again.
            @Override
            public void onFailureImpl(DataSource dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

}
