/*
 * Runs a five-page wizard that builds an incident report and posts it as a multipart form. The
 * report lives in reportItem and the page in currentStep; both are saved to the instance bundle
 * and restored in onCreate. When the map is ready, loadInitialData fetches the category tree and
 * reverse-geocodes the report location, and resumeWizard wires the listeners and shows the page
 * once both are present. Images go through a storage-permission request, a source dialog and an
 * activity result, then a background thread that downsamples and saves them. Network and Places
 * callbacks hand their view work to the main looper through a Handler.
 */
package ro.dornevik.main.controllers.incident;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.AddressAutocompleteAdapter;
import ro.dornevik.main.incidents.IncidentCategoriesAdapter;
import ro.dornevik.main.incidents.IncidentConfirmAdapter;
import ro.dornevik.main.incidents.NewImagesAdapter;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.databinding.FragmentIncidentNewBinding;
import ro.dornevik.main.databinding.FragmentIncidentNewDeleteImageBinding;
import ro.dornevik.main.databinding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.helpers.FileHelper;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.FileRequestBody;
import ro.dornevik.main.helpers.api.MultipartBuilder;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.models.label.LabelPair;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.incidents.EVIncidentCategoryItem;
import ro.dornevik.main.models.incidents.EVIncidentNewItem;
import ro.dornevik.main.models.incidents.EVIncidentSubcategoryItem;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarTitleView;
import ro.dornevik.main.views.EVDialogWithTextView;

public class IncidentNewFragment extends Fragment implements OnMapReadyCallback, EVMainActivity.BackHandler {
    /**
     * Tag handed to Log and Logger by searchPlaces and selectPlace.
     */
    private static final String logTag = "b";

    /**
     * Wizard pages. The click handlers walk them in this order: CATEGORIES, then IMAGES, then
     * ADDRESS, then MESSAGE, then CONFIRM. showStep makes only the wrapper for the given page
     * visible.
     */
    private enum Step {
        CATEGORIES, MESSAGE, ADDRESS, IMAGES, CONFIRM
    }

    /**
     * Content type sent with each image part in submitReport. processImage saves the full-size
     * picture as JPEG, so the uploaded copy matches it.
     */
    private static final MediaType JPEG_MEDIA_TYPE = MediaType.parse("image/jpeg");

    /**
     * Storage key of the geocoding service's address, which the start and the tests point at the
     * stand-in server.
     */
    public static final String GEOCODE_ADDRESS_KEY = "geocodeBaseUrl";

    /**
     * The geocoding service's address, read from storage on each call, to which the lookups append
     * their query.
     */
    private static String getGeocodeBaseUrl() {
        // With no stored entry, this falls back to the Google Geocoding JSON endpoint.
        // loadInitialData and reverseGeocode both append "?latlng=lat,lng" and their other
        // parameters to the returned string.
        return EVAppController.getInstance().getStorage()
                .getString(GEOCODE_ADDRESS_KEY, "https://maps.googleapis.com/maps/api/geocode/json");
    }

    /**
     * Custom toolbar title view created in onCreateView. showStep swaps its text for each page.
     */
    private EVActionBarTitleView actionBarTitle;
    /**
     * Child map fragment held in R.id.map_placeholder, found or added by attachMapFragment.
     * setupListeners reads its view to move the my-location button, so it must be set before
     * resumeWizard runs.
     */
    private MapFragment mapFragment;
    /**
     * Null until onMapReady. centerMap, the address button and the camera-idle listener all
     * dereference it.
     */
    private GoogleMap googleMap;
    /**
     * View binding inflated in onCreateView; every view this fragment touches is reached through
     * it.
     */
    private FragmentIncidentNewBinding binding;

    /**
     * The report under construction. It is created fresh or restored from the bundle in onCreate,
     * and it is handed to the image and confirm adapters, which read its contents directly.
     */
    private EVIncidentNewItem reportItem;
    /**
     * Null until the categories request parses a response. loadInitialData and onMapReady use the
     * null check to decide whether to fetch again.
     */
    private ArrayList<EVIncidentCategoryItem> categories;
    /**
     * The single error dialog. Both error helpers return early while it is showing, so concurrent
     * failures produce one dialog and one retry.
     */
    private AlertDialog dialog;
    private AddressAutocompleteAdapter addressAdapter;
    private NewImagesAdapter imagesAdapter;
    private IncidentConfirmAdapter confirmAdapter;
    /**
     * Image slot created by showImageSourceDialog before the picker opens; processImage writes its
     * files. It is kept in the bundle so that it still exists when a picker result arrives after
     * the fragment was recreated.
     */
    private EVCreateItemImage itemBeingEdited;
    private Uri cameraImageUri;
    /**
     * The upload in flight; the send dialog's cancel button calls cancel on it.
     */
    private ApiRequest submitRequest;
    /**
     * Built once by showSendDialog and reused for later uploads.
     */
    private android.support.v7.app.AlertDialog sendDialog;
    /**
     * Progress bar inside sendDialog, written by updateUploadProgress.
     */
    private ProgressBar progressBar;
    private Step currentStep;
    /**
     * Shared with StoragePermissions, which reads and updates it across a permission request. It
     * is persisted so that the value survives recreation while the system permission dialog is up.
     */
    private AtomicBoolean shouldShowRationale;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Limits the camera target to the selected city's bounds when it has any; with null bounds
        // the camera is unrestricted.
        LatLngBounds mapBounds = EVAppController.getInstance().getAppSettings().getSelectedCity().getBounds();
        if (mapBounds != null) {
            this.googleMap.setLatLngBoundsForCameraTarget(mapBounds);
        }
        // Zoom 11 is the lowest allowed; centerMap uses 17.
        this.googleMap.setMinZoomPreference(11);

        // The my-location layer and button are enabled only with location permission.
        // setupListeners later moves that button to the bottom-right corner.
        if (StoragePermissions.checkLocationPermission() ==
                PackageManager.PERMISSION_GRANTED) {
            // Enable my location layer to show the user's current location
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // The wizard needs both the category tree and a non-empty address. If either is missing,
        // loadInitialData fetches it and resumes the wizard itself. After recreation both come
        // back from the bundle, so the saved page is shown directly.
        if (categories == null || reportItem.getAddress().isEmpty()) {
            loadInitialData();
        } else {
            // Posting defers resumeWizard until after this callback returns, so centerMap and the
            // listeners below are in place first.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            resumeWizard();
                        }
                    }
            );
        }

        // Placeholder listeners, replaced by the second set after centerMap.
        this.googleMap.setOnCameraMoveStartedListener(
                new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                    }
                });

        this.googleMap.setOnCameraIdleListener(
                new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                    }
                });
        // Jumps to the report location before the final listeners are attached.
        centerMap();

        this.googleMap.setOnCameraMoveStartedListener(
                new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                    }
                });

        // Each time the camera comes to rest, after centerMap or after the user drags the map, the
        // centre point is reverse-geocoded into reportItem and the address text. The address shown
        // therefore tracks the map centre.
        this.googleMap.setOnCameraIdleListener(
                new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        LatLng center = googleMap.getCameraPosition().target;
                        reverseGeocode(center);
                    }
                });

    }

    /**
     * Moves the camera without animation to the report location at zoom 17. It is called on map
     * ready and after an autocomplete place is chosen, and it needs both googleMap and a non-null
     * location.
     */
    private void centerMap() {
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(reportItem.getLocation(), 17));
    }

    //
    // Lifecycle
    //

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map is attached here, once the activity exists, because attachMapFragment needs
        // getActivity to be non-null.
        attachMapFragment();
    }
    /**
     * Looks for an existing child fragment first, so that a map the child fragment manager
     * restored after recreation is reused rather than duplicated. Only when none is found does it
     * create a new one and commit it into the placeholder.
     */
    private void attachMapFragment() {
        if (mapFragment == null && getActivity() != null) {
            mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapFragment == null && getActivity() != null) {
            mapFragment = MapFragment.newInstance();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.map_placeholder, mapFragment)
                    .commit();
        }
    }

    /**
     * Returns true when it consumed Back by changing page, and false so the activity handles Back
     * on the categories page. Mapping: images goes to categories, address goes to images, message
     * goes to address, and confirm goes to message. In address search mode, Back leaves search and
     * stays on the address page.
     */
    @Override
    public boolean handleBack() {
        if (binding.imagesWrapper.getVisibility() == View.VISIBLE) {
            showStep(Step.CATEGORIES);
            return true;
        }
        if (binding.addressWrapper.getVisibility() == View.VISIBLE) {
            // The plain address text is visible only outside search mode; setupSearchClear hides
            // it while searching.
            if (binding.addressTextView.getVisibility() == View.VISIBLE) {
                showStep(Step.IMAGES);
            } else {
                resetAddressView();
            }
            return true;
        }
        if (binding.messagePageWrapper.getVisibility() == View.VISIBLE) {
            showStep(Step.ADDRESS);
            return true;
        }
        if (binding.confirmWrapper.getVisibility() == View.VISIBLE) {
            showStep(Step.MESSAGE);
            return true;
        }

        return false;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First launch: empty report, categories page, and no recorded rationale state.
        if (savedInstanceState == null) {
            reportItem = new EVIncidentNewItem();
            currentStep = Step.CATEGORIES;
            shouldShowRationale = new AtomicBoolean(false);
        } else {
            // These keys must match the ones in onSaveInstanceState; renaming one side silently
            // loses that value on restore.
            reportItem = savedInstanceState.getParcelable("mReportItem");
            categories = savedInstanceState.getParcelableArrayList("mCategories");
            currentStep = (Step)savedInstanceState.getSerializable("mCurrentStep");
            itemBeingEdited = savedInstanceState.getParcelable("itemBeingEdited");
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            shouldShowRationale =
                    new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("mReportItem", reportItem);
        // Saving the categories lets a rotation skip the categories request, because onMapReady
        // then finds them non-null.
        outState.putParcelableArrayList("mCategories", categories);
        outState.putSerializable("mCurrentStep", currentStep);
        outState.putParcelable("itemBeingEdited", itemBeingEdited);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", shouldShowRationale.get());
    }

    /**
     * The checkbox image mirrors isCheckStatus, which submitReport sends as the notify field
     * ("true" or "false").
     */
    private void updateNotifyCheckbox() {
        binding.checkboxImage.setImageResource(reportItem.isCheckStatus()
                ? R.drawable.incident_checkbox_selected : R.drawable.incident_checkbox);
    }

    //
    // Views
    //

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentIncidentNewBinding.inflate(inflater, container, false);

        // An empty listener still makes the overlay clickable, so it consumes taps while it is
        // shown during address search.
        binding.mapOverlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        binding.toolbar.setBackButtonColor(
                getResources().getColor(R.color.nav_bar_items_color));
        binding.toolbar.setBackgroundColor(
                getResources().getColor(R.color.nav_bar_bg_color));
        binding.toolbar.showBackButton();

        actionBarTitle = new EVActionBarTitleView(getContext());
        actionBarTitle.getTitle().setText(R.string.incidents_title_categories);
        actionBarTitle.setRightSidePadding(true);
        binding.toolbar.setCustomView(actionBarTitle);


        // The loading screen stays up and the toolbar hidden until showStep first runs after the
        // data has loaded.
        hideAllSteps();

        return binding.getRoot();
    }

    /**
     * Called from three places: onMapReady and the two loadInitialData callbacks, once both the
     * categories and the address exist. Each call rebuilds the adapters and listeners and then
     * shows the saved page.
     */
    private void resumeWizard() {
        setupListeners();
        showStep(currentStep);
    }

    /**
     * Loading state: only the loading screen is visible.
     */
    private void hideAllSteps() {
        binding.loadingScreen.setVisibility(View.VISIBLE);
        binding.toolbar.setVisibility(View.GONE);
        binding.categoriesExpandableList.setVisibility(View.GONE);
        binding.messagePageWrapper.setVisibility(View.GONE);
        binding.addressWrapper.setVisibility(View.GONE);
        binding.imagesWrapper.setVisibility(View.GONE);
        binding.confirmWrapper.setVisibility(View.GONE);
    }

    /**
     * Records the page, so it is saved and restored, hides the loading screen, and makes exactly
     * one wrapper visible. MESSAGE also focuses the input and asks for the keyboard. CONFIRM
     * refreshes the summary grid and hides the keyboard.
     */
    private void showStep(Step step) {
        currentStep = step;

        binding.loadingScreen.setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.VISIBLE);
        binding.categoriesExpandableList
                .setVisibility(step == Step.CATEGORIES ? View.VISIBLE : View.GONE);
        binding.messagePageWrapper
                .setVisibility(step == Step.MESSAGE ? View.VISIBLE : View.GONE);
        binding.addressWrapper
                .setVisibility(step == Step.ADDRESS ? View.VISIBLE : View.GONE);
        binding.imagesWrapper
                .setVisibility(step == Step.IMAGES ? View.VISIBLE : View.GONE);
        binding.confirmWrapper
                .setVisibility(step == Step.CONFIRM ? View.VISIBLE : View.GONE);

        if (step == Step.CATEGORIES) {
            actionBarTitle.getTitle().setText(R.string.incidents_title_categories);
        } else if (step == Step.IMAGES){
            actionBarTitle.getTitle().setText(R.string.incidents_title_images);
        } else if (step == Step.ADDRESS){
            actionBarTitle.getTitle().setText(R.string.incidents_title_address);
        } else if (step == Step.MESSAGE){
            actionBarTitle.getTitle().setText(R.string.incidents_title_message);
        } else if (step == Step.CONFIRM){
            actionBarTitle.getTitle().setText(R.string.incidents_title_confirm);
        }

        if (step == Step.MESSAGE) {
            binding.messageInput.requestFocus();
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                InputMethodManager imm =
                        (InputMethodManager)activity.getSystemService(
                                Activity.INPUT_METHOD_SERVICE
                        );
                // SHOW_IMPLICIT asks for the soft keyboard as a non-forced request, which the
                // system may decline.
                imm.showSoftInput(binding.messageInput,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }

        // The confirm grid is refreshed here so that it reflects the subcategory, images, address
        // and summary chosen on earlier pages.
        if (step == Step.CONFIRM) {
            showConfirmImages();
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    private void setupListeners() {
        Context context = getContext();
        // Without a context the adapters cannot be built, so nothing is wired and the page buttons
        // stay inert.
        if (context == null) {
            return;
        }

        View mapView = mapFragment.getView();
        if (mapView != null) {

            // Finds the Google Maps my-location button by its view tag and pins it to the
            // bottom-right with equal margins. The margin is 10dp converted to pixels (density
            // times 10, truncated), for example 30 px on a 3.0-density screen.
            View locationButton =
                    mapView.findViewWithTag("GoogleMapMyLocationButton");
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            rlp.setMargins(dp10, dp10, dp10, dp10);

            locationButton.setLayoutParams(rlp);
        }

        // Choosing a subcategory stores it on the report and moves on to the images page.
        final IncidentCategoriesAdapter adapter = new IncidentCategoriesAdapter(
                categories,
                context,
                new IncidentCategoriesAdapter.OnSubcategoryClickListener() {
                    @Override
                    public void onSubcategoryClick(EVIncidentSubcategoryItem subcategory) {
                        reportItem.setSubcategory(subcategory);
                        showStep(Step.IMAGES);
                    }
                }
        );

        binding.categoriesExpandableList.setAdapter(adapter);

        // The Done key presses the message button only when the trimmed text is non-empty. The
        // listener returns false in every case, so the framework's default handling of the action
        // still runs.
        binding.messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String message = binding.messageInput.getText().toString().trim();
                    if (!message.isEmpty()) {
                        binding.messageButton.performClick();
                    }
                }
                return handled;
            }

        });

        // The initial state and the watcher both use the raw length. Text of two spaces therefore
        // enables the button, while the Done path above trims it to empty and does nothing.
        binding.messageButton.setEnabled(binding.messageInput.getText().length() > 0);
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.messageButton.setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.messageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The summary is stored exactly as typed, without trimming.
                        reportItem.setSummary(
                                binding.messageInput.getText().toString());
                        showStep(Step.CONFIRM);
                    }
                });

        // Shows the address resolved so far, either from the start-up geocode or from the restored
        // report.
        binding.addressTextView.setText(
                reportItem.getAddress());
        // Every text change, including the clear done by setupSearchClear, sends a new
        // autocomplete query.
        binding.addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPlaces(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setupSearchClear();
        // Commits the displayed address and the current map centre as the report location. The
        // centre point, not the last geocoded point, becomes the submitted latitude and longitude.
        binding.addressButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reportItem.setAddress(
                                binding.addressTextView.getText().toString());
                        reportItem.setLocation(googleMap.getCameraPosition().target);
                        showStep(Step.MESSAGE);
                    }
                });
        // Starts empty; searchPlaces replaces its items on each successful prediction result.
        addressAdapter = new AddressAutocompleteAdapter(
                new ArrayList<LabelPair>(),
                context,
                new AddressAutocompleteAdapter.OnAddressClickListener() {
                    @Override
                    public void onAddressClick(LabelPair address) {
                        selectPlace(address);
                    }
                }
        );
        binding.addressAutocompleteRecycler.setAdapter(addressAdapter);
        binding.addressAutocompleteRecycler.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The images-added button and the skip button both lead to the address page. Skipping does
        // not remove images already attached.
        binding.imagesAddedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showStep(Step.ADDRESS);
                    }
                }
        );
        binding.imagesSkipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showStep(Step.ADDRESS);
                    }
                }
        );


        // The first image, like later ones through the grid's add cell, goes through the storage
        // permission flow before the source dialog opens.
        binding.imagesAddFirstButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestStoragePermission();
                    }
                }
        );

        updateNotifyCheckbox();

        binding.confirmCheckboxWrapper.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the notify flag and redraws the checkbox to match.
                        reportItem.setCheckStatus(!reportItem.isCheckStatus());
                        updateNotifyCheckbox();
                    }
                }
        );

        // Rebuilds the image area so that images restored from the bundle appear at once.
        refreshImages();
        binding.confirmSendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitReport();
                    }
                }
        );
    }

    /**
     * Confirmation dialog for deleting an attached image. OK removes the image from the report,
     * passing a context for that, and redraws the grid; cancel only closes the dialog.
     */
    private void showImageDialog(final EVCreateItemImage image) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        FragmentIncidentNewDeleteImageBinding binding =
                FragmentIncidentNewDeleteImageBinding.inflate(LayoutInflater.from(getContext()));

        builder.setView(binding.getRoot());

        final android.support.v7.app.AlertDialog selectSourceDialog = builder.create();

        binding.okButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reportItem.removeImage(image, getContext());
                        refreshImages();
                        selectSourceDialog.dismiss();
                    }
                }
        );

        binding.cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSourceDialog.dismiss();
                    }
                });

        selectSourceDialog.show();
    }

    /**
     * Switches between the add-first prompt, shown for an empty list, and the image grid. The
     * adapter and its three-column layout are created once, and later calls only notify it. When
     * the context is gone on first creation, the method returns before either wrapper is toggled.
     */
    private void refreshImages() {
        if (reportItem.getImages().isEmpty()) {
            binding.imagesAddFirstWrapper.setVisibility(View.VISIBLE);
            binding.imagesAddedWrapper.setVisibility(View.GONE);
        } else {
            if (imagesAdapter == null) {
                Context context = getContext();
                if (context == null) {
                    return;
                }

                imagesAdapter = new NewImagesAdapter(
                        reportItem,
                        context,
                        new NewImagesAdapter.NewImagesListener() {
                            @Override
                            public void onAddClicked() {
                                requestStoragePermission();
                            }

                            @Override
                            public void onImageClicked(EVCreateItemImage image) {
                                showImageDialog(image);
                            }
                        }
                );
                binding.imagesAddedRecycler.setAdapter(imagesAdapter);
                // Three columns with every cell one span wide, so the grid fills row by row, three
                // images per row.
                GridLayoutManager manager = new GridLayoutManager(context, 3);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int viewType) {
                        return 1;
                    }
                });
                binding.imagesAddedRecycler.setLayoutManager(manager);
            } else {
                imagesAdapter.notifyDataSetChanged();
            }
            binding.imagesAddFirstWrapper.setVisibility(View.GONE);
            binding.imagesAddedWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arms the address text for a first tap that enters search mode: the plain text is hidden, an
     * empty edit field and the map overlay are shown, and the confirm button is hidden. That tap
     * then replaces its own listener, so later taps only refocus the field. resetAddressView calls
     * this method again to restore the first-tap behaviour.
     */
    private void setupSearchClear() {
        binding.addressTextClickArea.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        binding.addressTextView.setVisibility(View.GONE);
                        binding.addressEditText.setVisibility(View.VISIBLE);
                        // Clearing the field fires the text watcher, so searchPlaces runs once
                        // with an empty query.
                        binding.addressEditText.setText("");

                        binding.mapOverlay.setVisibility(View.VISIBLE);

                        binding.addressButtonWrapper.setVisibility(View.GONE);
                        showKeyboardForSearch();

                        binding.addressTextClickArea.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showKeyboardForSearch();
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Focuses the search field and asks for the keyboard, skipped when the activity is gone or
     * finishing.
     */
    private void showKeyboardForSearch() {
        binding.addressEditText.requestFocus();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm =
                    (InputMethodManager)activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE
                    );
            imm.showSoftInput(binding.addressEditText,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    //
    // Loading data
    //

    private void loadInitialData() {
        // Starts two independent requests, one for the category tree and one for the
        // start-location address, each only if its result is still missing. Whichever callback
        // finds both present posts resumeWizard. For example, if categories arrive first while the
        // address is empty, nothing is shown until the geocode sets the address and sees the
        // categories. Error dialogs rerun this method, which then fetches only what is still
        // missing.
        ApiRequest request;

        if (categories == null) {
            request = ApiRequest.Builder.get(
                UrlBuilder.getInstance().buildUrl("incident_categories.json")
            )
            .authenticate()
            .setCallback(
                    new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response, boolean byCache) {
                            // parseCategories may return null, in which case the wizard is not
                            // resumed from this path.
                            categories = EVIncidentCategoryItem.parseCategories(response);
                            if (categories != null && !reportItem.getAddress().isEmpty()) {
                                new Handler(Looper.getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            resumeWizard();
                                        }
                                    }
                                );
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            new Handler(Looper.getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotFoundDialog(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadInitialData();
                                                }
                                            });
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onNetworkFailure() {
                            new Handler(Looper.getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoInternetDialog(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadInitialData();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
            )
            .build();
            request.start();
        }

        if (reportItem.getAddress().isEmpty()) {
            // For a location of latitude 44.43 and longitude 26.10, Java's double formatting gives
            // "?latlng=44.43,26.1&result_type=street_address&key=…" after the base address. Only
            // street-address results are requested.
            request = ApiRequest.Builder.get(
                getGeocodeBaseUrl() + "?latlng="
                    + reportItem.getLocation().latitude
                    + ","
                    + reportItem.getLocation().longitude
                    + "&result_type=street_address"
                    + "&key=YOUR_GOOGLE_MAPS_API_KEY"
            )
            .setCallback(
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean byCache) {
                        // The address is taken from the first result's formatted_address. With no
                        // results it stays null; optString returns an empty string when the field
                        // is missing. Both cases fall back to the selected city's name, so the
                        // address is never left empty.
                        String address = null;
                        JSONArray results = response.optJSONArray("results");
                        if (results != null && results.length() > 0) {
                            JSONObject item = results.optJSONObject(0);
                            address = item.optString("formatted_address");
                        }
                        if (address == null || address.isEmpty()) {
                            // fallback to default address
                            address = EVAppController.getInstance().getAppSettings()
                                    .getSelectedCity().getName();
                        }

                        final String finalAddress = address;
                        // Setting the address here is what lets the categories callback, or this
                        // one, see a non-empty address and resume the wizard.
                        reportItem.setAddress(finalAddress);
                        if (categories != null && !reportItem.getAddress().isEmpty()) {
                            new Handler(Looper.getMainLooper()).post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            resumeWizard();
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showNotFoundDialog(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadInitialData();
                                            }
                                        });
                                    }
                                }
                        );
                    }

                    @Override
                    public void onNetworkFailure() {
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoInternetDialog(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadInitialData();
                                            }
                                        });
                                    }
                                }
                        );
                    }
                }
            )
            .build();
            request.start();
        }

    }

    /**
     * Resolves a point to an address in the same way as the start-up geocode, and falls back to
     * the city name when there is none. The new address is written to the report and the text view
     * on the main thread. On failure, the retry dialog repeats the lookup for the same
     * coordinates. It runs each time the map camera comes to rest.
     */
    private void reverseGeocode(final LatLng latLng) {
        ApiRequest.Builder.get(
            getGeocodeBaseUrl() + "?latlng="
                + latLng.latitude + "," + latLng.longitude
                + "&result_type=street_address"
                + "&key=YOUR_GOOGLE_MAPS_API_KEY"
        )
        .setCallback(
            new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject response, boolean byCache) {
                    String address = null;
                    JSONArray results = response.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        JSONObject item = results.optJSONObject(0);
                        address = item.optString("formatted_address");
                    }
                    if (address == null || address.isEmpty()) {
                        // fallback to default address
                        address = EVAppController.getInstance().getAppSettings()
                                .getSelectedCity().getName();
                    }

                    final String finalAddress = address;
                    new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                reportItem.setAddress(finalAddress);
                                binding.addressTextView.setText(finalAddress);
                            }
                        }
                    );
                }

                @Override
                public void onError(String errorMessage) {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showNotFoundDialog(new Runnable() {
                                        @Override
                                        public void run() {
                                            reverseGeocode(latLng);
                                        }
                                    });
                                }
                            }
                    );
                }

                @Override
                public void onNetworkFailure() {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showNoInternetDialog(new Runnable() {
                                        @Override
                                        public void run() {
                                            reverseGeocode(latLng);
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        )
        .build()
        .start();
    }

    /**
     * Display the not found dialog
     *
     * @param retryRunnable Action to perform when the dialog is dismissed
     */
    private void showNotFoundDialog(final Runnable retryRunnable) {
        // While an error dialog is visible, a new failure neither shows a second dialog nor
        // schedules its retry.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        EVMainActivity activity = (EVMainActivity) getActivity();
        // With the activity gone, no dialog is shown and the retry never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVDialogWithTextView view = new EVDialogWithTextView(getContext());
        view.setText(getResources().getString(R.string.error_hint_404));

        // The Retry button only dismisses. The retry itself hangs off the dismiss listener, so
        // closing the dialog by any means, such as Back or the button, runs retryRunnable.
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(
                        R.string.error_button_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        retryRunnable.run();
                    }
                });

        dialog.show();
    }

    /**
     * Same behaviour as showNotFoundDialog, but with the no-internet message; the retry likewise
     * runs on any dismissal.
     */
    private void showNoInternetDialog(final Runnable retryRunnable) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVDialogWithTextView view = new EVDialogWithTextView(getContext());
        view.setText(getResources().getString(R.string.error_hint_no_internet));

        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(
                        R.string.error_button_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        retryRunnable.run();
                    }
                });

        dialog.show();
    }

    /**
     * Asks the Places Geo Data API for address predictions restricted to country "ro" and biased
     * to the selected city's bounds. On success, each prediction becomes a LabelPair of place id
     * and plain full text; getFullText(null) applies no styling spans. The list then replaces the
     * adapter's items and is shown. On failure only the status message is logged.
     */
    private void searchPlaces(String query) {
        EVMainActivity activity =
                (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Places.GeoDataApi.getAutocompletePredictions(
                activity.getApiClient(),
                query,
                EVAppController.getInstance()
                        .getAppSettings()
                        .getSelectedCity()
                        .getBounds(),
                new AutocompleteFilter.Builder()
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                        .setCountry("ro")
                        .build()
        ).setResultCallback(
                new ResultCallback<AutocompletePredictionBuffer>() {
                    @Override
                    public void onResult(@NonNull AutocompletePredictionBuffer buffer) {
                        onPredictions(buffer);
                    }

                    public void onPredictions(AutocompletePredictionBuffer prediction) {
                        Status status = prediction.getStatus();
                        if (status.isSuccess()) {

                            Iterator<AutocompletePrediction> iterator = prediction.iterator();
                            ArrayList<LabelPair> predictions = new ArrayList<>();
                            while (iterator.hasNext()) {
                                AutocompletePrediction autocompletePrediction = iterator.next();
                                predictions.add(new LabelPair(
                                        autocompletePrediction.getPlaceId(),
                                        autocompletePrediction.getFullText(null)
                                ));
                            }

                            addressAdapter.setItems(predictions);
                            binding.addressAutocompleteRecyclerWrapper.setVisibility(View.VISIBLE);

                            prediction.release();
                        } else {
                            Log.d(logTag, status.getStatusMessage());
                        }
                        prediction.release();
                    }
                }
        );
    }


    /**
     * Looks up the chosen prediction by id. On success it stores the label's hint as the address,
     * moves the report location to the place's coordinates and recentres the map. The camera-idle
     * listener then reverse-geocodes the new centre and can replace that address text. Search mode
     * is closed whether or not the place was found.
     */
    private void selectPlace(final LabelPair label) {
        EVMainActivity activity =
                (EVMainActivity) getActivity();
        // With no activity there is no API client, so the view just leaves search mode.
        if (activity == null || activity.isFinishing()) {
            resetAddressView();
            return;
        }
        Places.GeoDataApi.getPlaceById(activity.getApiClient(), label.getText()).
                setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer buffer) {
                        onPlace(buffer);
                    }
                    public void onPlace(PlaceBuffer places) {
                       if (places.getStatus().isSuccess() && places.getCount() > 0) {
                           final Place myPlace = places.get(0);
                           Logger.info(logTag, "Place found: " + myPlace.getName());
                           reportItem.setAddress(label.getHint().toString());
                           binding.addressTextView.setText(reportItem.getAddress());
                           reportItem.setLocation(myPlace.getLatLng());
                           centerMap();
                       } else {
                            Logger.warn(logTag,"Place not found");
                       }
                       places.release();
                       resetAddressView();
            }
        });
    }

    /**
     * Leaves search mode: it restores the plain address text and the confirm button, hides the
     * edit field, overlay and prediction list, and re-arms the first-tap handler.
     */
    private void resetAddressView() {
        setupSearchClear();
        binding.addressAutocompleteRecyclerWrapper.setVisibility(View.GONE);
        binding.addressEditText.setVisibility(View.GONE);
        binding.addressTextView.setVisibility(View.VISIBLE);
        binding.mapOverlay.setVisibility(View.GONE);
        binding.addressButtonWrapper.setVisibility(View.VISIBLE);
        binding.addressAutocompleteRecyclerWrapper.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Lets the activity refresh its login-dependent state each time this screen returns to the
        // foreground.
        activity.onLoginStateChanged();

        if (binding.toolbar != null) {
            // The toolbar is attached to the activity here and detached in onStop, so the two
            // calls stay paired across the visible lifetime.
            binding.toolbar.attachActivity(activity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (binding.toolbar != null) {
            binding.toolbar.detachActivity(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the result to StoragePermissions together with the shared rationale flag and the
        // runnable that opens the image source dialog. StoragePermissions decides whether that
        // runnable runs.
        StoragePermissions.onPermissionResult(
            requestCode,
            grantResults,
            this,
            shouldShowRationale,
            new Runnable() {
                @Override
                public void run() {
                    showImageSourceDialog();
                }
            }
        );
        // The superclass call comes after the helper has handled the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the permission flow, or skips it as StoragePermissions decides, with
     * showImageSourceDialog as the follow-up action.
     */
    private void requestStoragePermission() {
        StoragePermissions.requestStoragePermission(
            this,
                shouldShowRationale,
            new Runnable() {
                @Override
                public void run() {
                    showImageSourceDialog();
                }
            }
        );
    }

    private void showImageSourceDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A new slot is created before the user picks a source. Its id names the files that
        // processImage and createThumbnail write, and it only joins the report once
        // createThumbnail adds it.
        itemBeingEdited = reportItem.createImage();
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(activity);

        ReportChooseSourceDialogBinding binding =
                ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));

        builder.setView(binding.getRoot());

        final android.support.v7.app.AlertDialog selectSourceDialog = builder.create();

        // Each button launches its picker first and then closes the dialog. The loading dialog
        // shown by the picker stays up until onActivityResult or processImage hides it.
        binding.localButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pickFromGallery();
                        selectSourceDialog.dismiss();
                    }
                }
        );

        binding.cameraButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captureFromCamera();
                        selectSourceDialog.dismiss();
                    }
                });

        selectSourceDialog.show();

    }

    /**
     * Opens the system picker for any image type; request code 101 routes the result in
     * onActivityResult.
     */
    private void pickFromGallery() {
        EVAppController.getInstance().showLoadingDialog(getActivity());
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        startActivityForResult(intent, 101);
    }

    private void captureFromCamera() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EVAppController.getInstance().showLoadingDialog(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String name = System.currentTimeMillis() + ".jpg";
        File photo=
                new File(Environment.getExternalStorageDirectory(),  name);
        cameraImageUri = Uri.fromFile(photo);
        cameraImageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                activity,
                activity
                    .getApplicationContext()
                    .getPackageName() + ".provider",
                photo
            )
        );
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The "return-data" extra is passed to the camera app alongside EXTRA_OUTPUT.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A non-OK result hides the loading dialog. An OK result shows it again and hands decoding
        // and saving to a new thread, so that this work stays off the main thread.
        if (requestCode == 101 || requestCode == 102) {
            // 101 = gallery picker
            // 102 = camera capture
            if (resultCode != Activity.RESULT_OK) EVAppController.getInstance().hideLoadingDialog();
            if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A gallery result with null data starts no processing.
                        final Uri pickedUri = data.getData();
                        EVAppController.getInstance().showLoadingDialog(getActivity());
                        Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    processImage(pickedUri, false);
                                }
                        };

                        Thread thread = new Thread(run);
                        thread.start();
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoadingDialog(getActivity());
                    Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // The camera app's data URI is preferred; otherwise the file named
                                // in captureFromCamera is used. Only camera images are deleted
                                // after processing, because removeOriginal is true here.
                                Uri uri = null;
                                if (data != null) {
                                    uri = data.getData();
                                }
                                if (uri == null) {
                                    uri = cameraImageUri;
                                }
                                if (uri != null) {
                                    processImage(uri, true);
                                }
                            }
                    };

                    Thread thread = new Thread(run);
                    thread.start();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on a worker thread. It first deletes any files the current slot already has, then
     * decodes the source downsampled for a 1280 by 720 target and saves it as JPEG at quality 70
     * in "incident_report_items", under the slot id. It then builds the thumbnail and, for camera
     * shots, deletes the original.
     */
    private void processImage(Uri uri, boolean removeOriginal) {
        try {
            itemBeingEdited.clearFiles(getContext());
            Bitmap image = ImageUtils.decodeSampledBitmap(
                    getContext(), uri, 1280, 720);
            final Uri imageUri =
                    ImageUtils.saveBitmapToDir(
                            getContext(),
                            image,
                            "incident_report_items",
                            itemBeingEdited.getId() + "",
                            Bitmap.CompressFormat.JPEG,
                            70);

            createThumbnail(itemBeingEdited, imageUri);
            if (removeOriginal) {
                try {
                    // new File(URI) accepts only file: URIs and throws IllegalArgumentException
                    // for others such as content:, so such sources are left in place.
                    URI original_uri = new URI(uri.toString());
                    File file = new File(original_uri);
                    file.delete();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            EVAppController.getInstance().hideLoadingDialog();
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            EVAppController.getInstance().hideLoadingDialog();
                            Toast.makeText(
                                    getContext(),
                                    getResources().getString(R.string.report_add_item_error_message),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
            );
        }
    }

    /**
     * The thumbnail edge is one third of the screen width to match the three-column grid; a 1080
     * px wide screen gives 360. The thumbnail is saved as PNG under the id plus "thumb". The full
     * image is then copied to storage, and that copy's URI is what submitReport uploads. The image
     * joins the report only after both files exist, on the main thread.
     */
    private void createThumbnail(final EVCreateItemImage image, Uri imageUri) {
        final int dimension = ScreenInfo.getInstance().getWidth() / 3;
        try {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(
                    getContext(),
                    imageUri,
                    dimension,
                    dimension
            );
            Uri thumbnailUri =
                    ImageUtils.saveBitmapToDir(
                            getContext(),
                            bitmap,
                            "incident_report_items",
                            image.getId() + "thumb",
                            Bitmap.CompressFormat.PNG,
                            100);
            image.setThumbnailUri(thumbnailUri);
            Uri uri = FileHelper.copyToStorage(
                    getContext(), imageUri);
            image.setFileUri(uri);
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            reportItem.addImage(image);
                            refreshImages();

                        }
                    }
            );
        } catch (IOException e) {
            // On failure the image is not added to the report, and the loading dialog is not
            // hidden here.
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary grid once and afterwards only refreshes it. An unavailable context leaves
     * it unbuilt until the next CONFIRM.
     */
    private void showConfirmImages() {
        if (confirmAdapter == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }

            confirmAdapter = new IncidentConfirmAdapter(
                    reportItem,
                    context);
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int viewType) {
                    // GridLayoutManager passes the adapter position here, so positions 0 and 1
                    // each take the full width of 3 columns and later items one column each. With
                    // five items the rows are [0], [1] and [2, 3, 4].
                    return viewType < 2 ? 3 : 1;
                }
            });
            binding.confirmPageRecycler.setAdapter(confirmAdapter);
            binding.confirmPageRecycler.setLayoutManager(manager);
        } else {
            confirmAdapter.notifyDataSetChanged();
        }
    }

    //
    // Report submitting
    //

    private void showSendDialog() {
        if (sendDialog == null){
            View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_incident_new_send_dialog, null);
            progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            sendDialog = builder.create();
            sendDialog.setCanceledOnTouchOutside(false);
            sendDialog.setCancelable(false);
            ICTextView textView = (ICTextView)dialogView.findViewById(R.id.cancel_button);
            textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitRequest.cancel();
                            sendDialog.dismiss();
                        }
                    }
            );

        }
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        sendDialog.show();
    }

    /**
     * Called from the upload listener. It moves the update onto the UI thread and skips values of
     * 100 or more, so the bar stays at the last value below 100, for example 99, until the
     * response dismisses the dialog.
     */
    private void updateUploadProgress(final int progress) {
        if (sendDialog != null && progressBar != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress < 100) {
                            progressBar.setProgress(progress);
                        }
                    }
                });
            }

        }
    }

    /**
     * Shows the server's message. Dismissing the dialog, by the button or otherwise, navigates
     * back out of the wizard when the activity is still alive.
     */
    private void showSuccessDialog(String responseMessage) {
        View dialogView = LayoutInflater.from(this.getContext())
                .inflate(R.layout.fragment_incident_new_successful_dialog, null);
        ICTextView message = (ICTextView) dialogView.findViewById(R.id.message);
        message.setText(responseMessage);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final android.support.v7.app.AlertDialog successDialog = builder.create();

        EVBlackLoadingButton button = (EVBlackLoadingButton) dialogView.findViewById(R.id.dismiss_button);
        button.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    successDialog.dismiss();
                }
            }
        );

        successDialog.setOnDismissListener(
           new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EVMainActivity activity = (EVMainActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.navigateBack(false);
                    }
                }
            }
        );

        successDialog.show();
    }

    /**
     * Builds the form from the report: summary, subcategory key, notify flag, the chosen point and
     * address, the reporter's last known location when there is one, and one "assets[]" file part
     * per image. It posts the form authenticated to incidents.json. Each outcome dismisses the
     * send dialog and clears the keep-screen-on window flag. The two error paths offer a retry
     * dialog whose dismissal calls this method again and rebuilds the whole form.
     */
    private void submitReport() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        showSendDialog();

        MultipartBuilder.UploadProgressListener progressListener =
            new MultipartBuilder.UploadProgressListener() {
                @Override
                public void onProgress(long progress, int percentage) {
                    updateUploadProgress(percentage);
                }
            };
        MultipartBuilder builder =
            new MultipartBuilder(progressListener)
            .setType(MultipartBuilder.FORM_DATA);

        builder.addField("incident[summary]", reportItem.getSummary());
        // getSubcategory must be set, which the category page ensures before the wizard moves on.
        builder.addField("incident[category_key]", reportItem.getSubcategory().getKey());
        builder.addField(
                "incident[notify_repoter]",
                reportItem.isCheckStatus() ? "true" : "false"
        );
        builder.addField(
                "incident[location_attributes][lat]",
                String.valueOf(reportItem.getLocation().latitude)
        );
        builder.addField(
            "incident[location_attributes][long]",
            String.valueOf(reportItem.getLocation().longitude)
        );
        builder.addField("incident[location_attributes][address]",
            reportItem.getAddress());

        // The reporter fields are omitted when the provider has no last fix; when present, their
        // address is the fixed text "no-address".
        Location location =
                EVAppController.getInstance().getLocationProvider().getLastLocation();
        if (location != null) {
            builder.addField(
                    "incident[reporter_location_attributes][lat]",
                    String.valueOf(location.getLatitude())
            );
            builder.addField(
                    "incident[reporter_location_attributes][long]",
                    String.valueOf(location.getLongitude())
            );
            builder.addField(
                    "incident[reporter_location_attributes][address]",
                    "no-address"
            );
        }

        // Each part is named after the stored copy's file name, taken from the path that
        // FileHelper resolves from the image's file URI.
        for (EVCreateItemImage image : reportItem.getImages()) {
            File imageFile = new File(FileHelper.getFilePath(getContext(), image.getFileUri()));
            builder.addFile("assets[]", imageFile.getName(), new FileRequestBody(JPEG_MEDIA_TYPE, imageFile));
        }

        // Kept in a field so that the send dialog's cancel button can abort this request.
        submitRequest = ApiRequest.Builder.post(
                UrlBuilder.getInstance().buildUrl("incidents.json"),
                builder.build()
        )
        .authenticate()
        .setCallback(
            new ApiRequest.ApiCallback() {

                @Override
                public void onResponse(final JSONObject response, boolean byCache) {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                public void run() {
                                    showSuccessDialog(response.optString("message"));
                                    if (!activity.isFinishing()) {
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    sendDialog.dismiss();
                                }
                            }
                    );
                }

                @Override
                public void onError(String errorMessage) {
                    new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showNotFoundDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitReport();
                                    }
                                });
                                if (!activity.isFinishing()) {
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                sendDialog.dismiss();
                            }
                        }
                    );
                }

                @Override
                public void onNetworkFailure() {
                    new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                submitReport();
                                            }
                                        }
                                );
                                if (!activity.isFinishing()) {
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                sendDialog.dismiss();
                            }
                        }
                    );
                }
            }
        )
        .build()
        .start();
    }
}
