/*
 * Runs a form for creating an event by switching one layout between a loading screen, the form
 * area and a thank-you page; the form area shows either the event form or a search list for
 * picking an organiser or host. All input is written into one EVCreateItemEvent, and
 * refreshCreateButton re-checks it so the create button only works once the required fields are
 * set. Event types are fetched before the form appears, and a cover image goes through a storage
 * permission, a gallery or camera intent and background resizing. Submission posts a multipart
 * form with upload progress and retries automatically before offering a retry dialog.
 */
package ro.dornevik.main.controllers.addevent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.EventTypeAdapter;
import ro.dornevik.main.adapters.event.LocationListAdapter;
import ro.dornevik.main.databinding.DialogAddEventChooseHostBinding;
import ro.dornevik.main.databinding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.FileHelper;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.FileRequestBody;
import ro.dornevik.main.helpers.api.MultipartBuilder;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.date.SmartDate;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.helpers.parsers.PlacesParser;
import ro.dornevik.main.models.EventType;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.api.Place2;
import ro.dornevik.main.models.create_items.EVCreateItemEvent;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

/**
 * Registered with EVMainActivity as a BackHandler, so back presses reach handleBack instead of the
 * activity's default navigation.
 */
public class AddEventFragment extends Fragment implements EVMainActivity.BackHandler {
    /**
     * Content type for the cover file part; processCoverImage always re-encodes the cover as JPEG,
     * so the type matches the uploaded file.
     */
    private static final MediaType mediaTypeJpeg = MediaType.get("image/jpeg");

    private ICTextView titleView;
    private LinearLayout contentWrapper;

    private FrameLayout loadingScreen;
    private ICTextView progressText;

    private LinearLayout thankYouWrapper;
    private ICTextView thankYouButton;

    private RelativeLayout addEventWrapper;
    private ICTextView createButton;
    private LinearLayout pickLocationWrapper;
    private ICEditText locationEditText;
    private RecyclerView cityRecycler;
    private ICEditText startDateEdit, endDateEdit;

    private ICEditText hostEditText;

    /**
     * Filled by loadEventTypes and read by the type dialog's adapter. It is not written to the
     * saved state, so a newly created fragment starts with an empty list and onCreateView fetches
     * the types again.
     */
    private ArrayList<EventType> eventTypes = new ArrayList<>();

    /**
     * Replaced by showPersonPicker each time the pick list opens; searchPlaces always writes
     * results into whichever adapter is current.
     */
    private LocationListAdapter placesAdapter;
    /**
     * Vertical padding in pixels for the styled buttons, computed in onCreateView before the first
     * styleEnabledButton call, which needs it.
     */
    private int buttonPadding;

    /**
     * Holds every value the user has entered; pickers, text watchers and activity results write
     * into it, and it is saved and restored across recreation.
     */
    private EVCreateItemEvent createItemEvent;

    /**
     * File URI of the camera output. It is kept in the saved state because the activity can be
     * recreated while the camera app runs, and onActivityResult falls back to it when the camera
     * returns no data.
     */
    private Uri cameraImageUri;
    /**
     * Taken from createItemEvent in onCreate; processCoverImage clears and rewrites its files,
     * while the preview code reads createItemEvent.getCoverImage().
     */
    private EVCreateItemImage coverImage;
    private ICSimpleDraweeView coverPicture;
    private ICTextView coverHint;
    /**
     * Number of submitEvent attempts in the current round. The create button resets it to 0, and
     * onError retries automatically only while it is below 3.
     */
    private int retryCount;

    /**
     * Shared with StoragePermissions across the request and its result callback; it is saved in
     * the bundle so the value survives recreation during the permission prompt.
     */
    private AtomicBoolean rationaleShown;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("createItemEvent", createItemEvent);
        outState.putInt("numberOfRetries", retryCount);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", rationaleShown.get());
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            createItemEvent = new EVCreateItemEvent();
            retryCount = 0;
            rationaleShown = new AtomicBoolean(false);
        } else {
            createItemEvent = savedInstanceState.getParcelable("createItemEvent");
            retryCount = savedInstanceState.getInt("numberOfRetries");
            rationaleShown = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }

        // Covers a bundle that has no event parcel, so createItemEvent is never null for the rest
        // of the fragment.
        if (createItemEvent == null) {
            createItemEvent = new EVCreateItemEvent();
        }
        coverImage = createItemEvent.getCoverImage();
    }

    @Override
    public boolean handleBack() {
        handleBackPress();
        return true;
    }

    private void handleBackPress() {
        // Back is ignored while the loading screen is visible, which covers the event type load
        // and the upload.
        if (loadingScreen.getVisibility() == View.VISIBLE) {
            return;
        }
        // After a successful submit there is nothing to lose, so the fragment leaves at once;
        // otherwise the user must confirm that the entered data will be discarded.
        if (this.thankYouWrapper.getVisibility() == View.VISIBLE) {
            leaveEvent();
        } else {
            confirmCancel();
        }
    }

    /**
     * Both the thank-you button and the confirmed cancel end here; the activity check avoids
     * navigating from an activity that is already finishing.
     */
    private void leaveEvent() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.navigateBack(false);
        }
    }

    /**
     * Only OK leaves the screen; the negative button just closes the dialog and keeps the form
     * state.
     */
    private void confirmCancel() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVDialogWithTextView view = new EVDialogWithTextView(getContext());
            view.setText(getResources().getString(R.string.ev_add_event_cancel_hint));
            final AlertDialog create = new AlertDialog.Builder(activity).setView(view).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    leaveEvent();
                }
            }).setNegativeButton(StringHelper.capitalize(getResources().getString(R.string.label_cancel)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            create.show();
        }
    }

    /**
     * Only name (non-empty), organiser, both dates and type are required; description, cover, host
     * and address are optional and never block submission.
     */
    private boolean isFormComplete() {
        return createItemEvent.getName() != null && !createItemEvent.getName().isEmpty()
                && createItemEvent.getOrganiser() != null && createItemEvent.getStartDate() != null && createItemEvent.getEndDate() != null && createItemEvent.getType() != null;
    }

    /**
     * Must be called after any change to a required field; the listener is cleared when the form
     * is incomplete, so the disabled button does nothing when tapped.
     */
    private void refreshCreateButton() {
        if (isFormComplete()) {
            styleEnabledButton(createButton);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual submit starts a new round of automatic retries: submitEvent raises
                    // the count to 1, and errors at counts 1 and 2 retry, so there are at most
                    // three automatic attempts.
                    retryCount = 0;
                    submitEvent();
                }
            });
        } else {
            styleDisabledButton(createButton);
            createButton.setOnClickListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event, container, false);

        // Converts 8 dp to pixels for the current screen density; for example, a density factor of
        // 2 gives 16 px.
        buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

        loadingScreen = view.findViewById(R.id.loading_screen);

        // First page
        contentWrapper = view.findViewById(R.id.content_wrapper);

        thankYouWrapper = view.findViewById(R.id.thank_you_page_wrapper);
        titleView = view.findViewById(R.id.title);

        thankYouButton = view.findViewById(R.id.thank_you_page_button);
        // The thank-you button is always enabled; it leaves the screen just as back does on that
        // page.
        styleEnabledButton(thankYouButton);
        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveEvent();
            }
        });

        ICTextView thankYouText = view.findViewById(R.id.thank_you_page_text);
        thankYouText.setText(R.string.add_content_thank_you_hint_secondary_event);

        addEventWrapper = view.findViewById(R.id.add_event_wrapper);
        createButton = (ICTextView) view.findViewById(R.id.add_event_create_button);
        // Run as soon as the button exists so a restored, complete form shows an active button
        // straight away.
        refreshCreateButton();

        pickLocationWrapper = view.findViewById(R.id.pick_location_wrapper);
        locationEditText = view.findViewById(R.id.pick_location_edit_text);
        cityRecycler = view.findViewById(R.id.pick_city_recycler);
        startDateEdit = view.findViewById(R.id.date_time_start);
        endDateEdit = view.findViewById(R.id.date_time_end);

        // Writes labels for dates restored from the saved state, or clears both fields when no
        // date is set.
        refreshDateLabels();

        // Each picker writes only its own date; after a pick the labels and the create button
        // state are refreshed because both dates are required.
        startDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    SlideDateTimeListener dateTimeDialog = new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            createItemEvent.setStartDate(date);
                            refreshDateLabels();
                            refreshCreateButton();
                        }

                        @Override
                        public void onDateTimeCancel() {
                            // Ignore
                        }
                    };
                    // The picker dialog is shown through the activity's support fragment manager,
                    // so the activity must be an EVMainActivity.
                    new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
                            .setListener(dateTimeDialog)
                            .a(new Date())
                            .build()
                            .show();
                }
            }
        });

        endDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    SlideDateTimeListener dateTimeDialog = new SlideDateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            createItemEvent.setEndDate(date);
                            refreshDateLabels();
                            refreshCreateButton();
                        }

                        @Override
                        public void onDateTimeCancel() {
                            // Ignore
                        }
                    };
                    new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
                            .setListener(dateTimeDialog)
                            .a(new Date())
                            .build()
                            .show();
                }
            }
        });

        ICEditText description = view.findViewById(R.id.add_event_description);
        // Clearing first makes this the only watcher, so each edit writes the description once;
        // the description is optional, so no button refresh is needed.
        description.removeAllTextWatchers();
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createItemEvent.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ICEditText name = view.findViewById(R.id.add_event_name);
        name.removeAllTextWatchers();
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is required, so every keystroke re-checks the form; deleting the last
                // character disables the button again.
                createItemEvent.setName(s.toString());
                refreshCreateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        coverPicture = view.findViewById(R.id.add_event_cover_picture);

        LinearLayout coverPictureWrapper = view.findViewById(R.id.add_event_picture_wrapper);
        // The whole wrapper is the tap target; pickCoverImage asks for the storage permission
        // before showing the source choice.
        coverPictureWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCoverImage();
            }
        });

        coverHint = view.findViewById(R.id.add_event_cover_hint);
        // Restores the preview from a saved cover; the hint text switches to the "change" wording
        // only when both the file and the thumbnail exist.
        if (createItemEvent.getCoverImage().hasFileAndThumbnail()) {
            coverHint.setText(R.string.ev_add_event_cover_title_change);
            coverPicture.setImageURI(createItemEvent.getCoverImage().getThumbnailUri());
        } else {
            coverHint.setText(R.string.ev_add_event_cover_title);
            coverPicture.setImageURI((Uri) null);
        }

        // Loading screen
        ProgressBar progressBar = view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the indeterminate spinner white with SRC_ATOP, keeping its shape but replacing its
        // colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        progressText = view.findViewById(R.id.progress_bar_progress);

        final ICTextView cancelButton = (ICTextView) view.findViewById(R.id.cancel_button);
        cancelButton.setText(getString(R.string.label_cancel).toUpperCase(Locale.ROOT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });

        final ICEditText organiserEdit = (ICEditText) view.findViewById(R.id.add_event_organiser);
        final RelativeLayout locationWrapper = (RelativeLayout) view.findViewById(R.id.add_event_location_wrapper);
        // Restores the organiser label; the location row stays hidden until an organiser is
        // chosen, because the host defaults to the organiser.
        organiserEdit.setText(createItemEvent.getOrganiser() != null ? createItemEvent.getOrganiser().getName() : null);
        locationWrapper.setVisibility(createItemEvent.getOrganiser() == null ? View.GONE : View.VISIBLE);
        organiserEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the content area to the search list; the listener stores the pick,
                // updates the dependent views and returns to the form.
                showPersonPicker(R.string.ev_add_event_select_organiser_title, new PersonPickListener() {
                    @Override
                    public void onPersonPicked(Place2 place) {
                        createItemEvent.setOrganiser(place);
                        organiserEdit.setText((createItemEvent.getOrganiser() == null ? null : createItemEvent.getOrganiser().getName()));
                        locationWrapper.setVisibility(createItemEvent.getOrganiser() == null ? View.GONE : View.VISIBLE);
                        // The host label is recomputed because, with no host or address, it reads
                        // as "same as organiser" and only appears once an organiser exists.
                        hostEditText.setText(buildHostLabel());
                        showForm();
                        refreshCreateButton();
                    }
                });
            }
        });

        hostEditText = (ICEditText) view.findViewById(R.id.add_event_location);
        hostEditText.setText(buildHostLabel());

        // The row and its text field both open the same three-way host dialog.
        locationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationOptions();
            }
        });
        hostEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationOptions();
            }
        });

        final ICTextView typeView = (ICTextView) view.findViewById(R.id.pick_type);
        // Shows a restored type; with no type the view keeps its layout default text.
        if (createItemEvent.getType() != null) {
            typeView.setText(createItemEvent.getType().getName());
        }
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    final Dialog dialogView = new Dialog(activity);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.fragment_add_event_type_dialog);
                    ListView recycler = dialogView.findViewById(R.id.list_view);
                    // Selecting a type stores it, shows its name and closes the dialog, which in
                    // turn triggers the button refresh below.
                    final EventTypeAdapter adapter = new EventTypeAdapter(eventTypes, activity, new EventTypeAdapter.OnEventTypeClickListener() {
                        @Override
                        public void onEventTypeSelected(EventType eventType) {
                            createItemEvent.setType(eventType);
                            typeView.setText(eventType.getName());
                            dialogView.dismiss();
                        }
                    });

                    recycler.setAdapter(adapter);
                    // The refresh runs on any dismissal, including a tap outside the dialog, and
                    // is posted so it runs after the current dismiss callback returns.
                    dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCreateButton();
                                }
                            });
                        }
                    });
                    dialogView.setCancelable(true);
                    dialogView.show();
                }
            }
        });

        // Start state
        if (eventTypes.isEmpty()) {
            showProgress(-1);
            loadEventTypes();
        } else {
            showForm();
        }
        return view;
    }

    /**
     * Builds each label as day text, link word and time, then puts that into the start or end
     * format resource. For today the day text is the capitalised "today" string; otherwise it is
     * the capitalised short weekday, the day without a leading zero and the capitalised short
     * month, separated by spaces.
     */
    private void refreshDateLabels() {
        if (createItemEvent.getStartDate() == null) {
            startDateEdit.setText(null);
        } else {
            SmartDate date = new SmartDate(createItemEvent.getStartDate());
            String valueSubtitle = "";
            if (date.isToday()) {
                valueSubtitle += StringHelper.capitalize(getString(R.string.today));
            } else {
                valueSubtitle += StringHelper.capitalize(date.formatWeekdayShort()) + " " + date.formatDayNoLeadingZero() + " " + StringHelper.capitalize(date.formatMonthShort());
            }

            valueSubtitle += getString(R.string.ev_add_event_date_time_popup_link_word);
            valueSubtitle += date.formatTime();
            startDateEdit.setText(String.format(getString(R.string.ev_add_event_date_time_popup_format_start), valueSubtitle));
        }

        if (createItemEvent.getEndDate() == null) {
            endDateEdit.setText(null);
        } else {
            SmartDate date = new SmartDate(createItemEvent.getEndDate());
            String valueSubtitle = "";
            if (date.isToday()) {
                valueSubtitle += StringHelper.capitalize(getString(R.string.today));
            } else {
                valueSubtitle += StringHelper.capitalize(date.formatWeekdayShort()) + " " + date.formatDayNoLeadingZero() + " " + StringHelper.capitalize(date.formatMonthShort());
            }

            valueSubtitle += getString(R.string.ev_add_event_date_time_popup_link_word);
            valueSubtitle += date.formatTime();
            endDateEdit.setText(String.format(getString(R.string.ev_add_event_date_time_popup_format_end), valueSubtitle));
        }
    }

    /**
     * Priority is host, then a non-empty address, then the organiser fallback. For example, with
     * no host, an address and an organiser set, the label is the prefix followed by the address.
     * It returns null before an organiser is picked.
     */
    private String buildHostLabel() {
        if (createItemEvent.getHost() != null) {
            return getString(R.string.ev_add_event_prefix_selected_host) + createItemEvent.getHost().getName();
        } else if (createItemEvent.getAddress() != null && !createItemEvent.getAddress().isEmpty()) {
            return getString(R.string.ev_add_event_prefix_selected_host) + createItemEvent.getAddress();
        } else if (createItemEvent.getOrganiser() != null) {
            return getString(R.string.ev_add_event_prefix_selected_host) + getString(R.string.ev_add_event_hint_selected_host_same_as_organiser);
        } else {
            return null;
        }
    }

    /**
     * Offers three ways to set where the event takes place: same as the organiser, a searched
     * profile, or an address from Places autocomplete.
     */
    private void showLocationOptions() {
        // Prepare dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        DialogAddEventChooseHostBinding dialogBinding = DialogAddEventChooseHostBinding.inflate(LayoutInflater.from(getContext()));

        dialogBuilder.setView(dialogBinding.getRoot());
        final AlertDialog dialog = dialogBuilder.create();

        dialogBinding.organiserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both the host and the address makes buildHostLabel fall back to the
                // organiser text, and makes submitEvent send the organiser's id as host_id.
                createItemEvent.setHost((Place2) null);
                createItemEvent.setAddressAndLatLng(null, null);
                hostEditText.setText(buildHostLabel());
                dialog.dismiss();
            }
        });

        dialogBinding.pickProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonPicker(R.string.ev_add_event_select_host_title, new PersonPickListener() {
                    @Override
                    public void onPersonPicked(Place2 place) {
                        // Only the host is set here; the label is recomputed and the form is shown
                        // again in place of the pick list.
                        createItemEvent.setHost(place);
                        hostEditText.setText(buildHostLabel());
                        showForm();
                    }
                });
                dialog.dismiss();
            }
        });

        dialogBinding.pickAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Limits autocomplete to address results in overlay mode; the chosen place
                        // returns to onActivityResult under request code 12045.
                        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .setFilter(autocompleteFilter)
                                .build(activity);
                        startActivityForResult(intent, 12045);
                    }
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Do nothing
                }
                // The dialog closes whether or not the intent could be built; a Play services
                // exception leaves the host unchanged with no message.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissions.onPermissionResult(requestCode, grantResults, this, rationaleShown, new Runnable() {
            @Override
            public void run() {
                // Request cover
                showCoverSourceDialog();
            }
        });

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The runnable runs through StoragePermissions once the storage permission allows it;
     * otherwise the request continues in onRequestPermissionsResult.
     */
    private void pickCoverImage() {
        StoragePermissions.requestStoragePermission(this, rationaleShown, new Runnable() {
            @Override
            public void run() {
                showCoverSourceDialog();
            }
        });
    }

    /**
     * The two buttons start the gallery or camera flow and then close the dialog; both results
     * come back through onActivityResult.
     */
    private void showCoverSourceDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Prepare dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            ReportChooseSourceDialogBinding dialogBinding = ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));

            dialogBuilder.setView(dialogBinding.getRoot());
            final AlertDialog dialog = dialogBuilder.create();

            dialogBinding.localButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFromGallery();
                    dialog.dismiss();
                }
            });
            dialogBinding.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureFromCamera();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The loading dialog is shown before the picker opens; onActivityResult hides it on cancel,
     * and processCoverImage hides it after processing.
     */
    private void pickFromGallery() {
        EVAppController.getInstance().showLoadingDialog(getActivity());
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 101);
    }

    /**
     * Creates two URIs for one new file named with the current time in milliseconds: a file URI
     * kept for reading and deleting the photo later, and a FileProvider content URI under the
     * package name plus ".provider" that the camera app writes to.
     */
    private void captureFromCamera() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            EVAppController.getInstance().showLoadingDialog(activity);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String filename = System.currentTimeMillis() + ".jpg";
            File fileTemporaryFile = new File(Environment.getExternalStorageDirectory(), filename);
            cameraImageUri = Uri.fromFile(fileTemporaryFile);

            Uri outputFileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", fileTemporaryFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Grants the camera app access to the content URI given in EXTRA_OUTPUT.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra("return-data", true);

            startActivityForResult(takePictureIntent, 102);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Handles only this fragment's three request codes (address, gallery, camera) and passes
        // all others to the superclass.
        if (requestCode == 12045 || requestCode == 101 || requestCode == 102) {
            if (requestCode == 12045) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Reads the selected place from the result intent; on RESULT_ERROR only
                        // the status message is logged and nothing is stored.
                        Place place = PlaceAutocomplete.getPlace(activity, data);
                        Log.i(eu.davidea.flexibleadapter.a.a_2.a, "Place: " + place.getAddress());
                        // The address and coordinates are stored together because submitEvent
                        // sends a location only when both are present.
                        createItemEvent.setAddressAndLatLng(place.getAddress().toString(), place.getLatLng());
                        hostEditText.setText(buildHostLabel());
                    } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                        Status status = PlaceAutocomplete.getStatus(activity, data);
                        Log.i(eu.davidea.flexibleadapter.a.a_2.a, status.getStatusMessage());
                    }
                }
            } else if (requestCode == 101) {
                // A gallery pick needs the returned URI; without data the loading dialog is hidden.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri imageUri = data.getData();
                    // Processing runs on a new thread because decoding, rotating and writing the
                    // image are file and bitmap work; any UI changes are posted back to the main
                    // looper.
                    EVAppController.getInstance().showLoadingDialog(getActivity());

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            processCoverImage(imageUri, false);
                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                } else {
                    EVAppController.getInstance().hideLoadingDialog();
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoadingDialog(getActivity());

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // A camera writing to EXTRA_OUTPUT may return no data URI, so the
                            // saved cameraImageUri is used; if both are missing, only the loading
                            // dialog is closed.
                            Uri imageUri = data != null ? data.getData() : null;
                            if (imageUri == null) {
                                imageUri = cameraImageUri;
                            }
                            if (imageUri != null) {
                                // Camera photos are temporary files, so deleteOriginal is true;
                                // gallery picks pass false so the user's own image is left alone.
                                processCoverImage(imageUri, true);
                            } else {
                                EVAppController.getInstance().hideLoadingDialog();
                            }
                        }
                    };
                    Thread t = new Thread(r);
                    t.start();
                } else {
                    EVAppController.getInstance().hideLoadingDialog();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on a worker thread: it clears the old cover files, decodes a downsampled bitmap, turns
     * it upright from the EXIF tag, saves it as JPEG and passes it to attachThumbnail. An
     * IOException hides the loading dialog and shows an error toast.
     */
    private void processCoverImage(final Uri fileUri, boolean deleteOriginal) {
        try {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                coverImage.clearFiles(activity);
                // Decoding is bounded by 1280 by 720 so a large photo is not loaded at full size
                // before it is re-encoded.
                Bitmap sampledBitmap = ImageUtils.decodeSampledBitmap(activity, fileUri, 1280, 720);

                // EXIF orientation codes: 6 = rotated 90, 3 = rotated 180, 8 = rotated 270
                int orientation = ViewUtils.readExif(activity, fileUri).getAttributeInt("Orientation", 0);
                // Any other orientation value, including the 0 default for a missing tag, leaves
                // the bitmap unrotated.
                switch (orientation) {
                    case 6:
                        sampledBitmap = ImageUtils.rotateBitmap(sampledBitmap, 90);
                        break;
                    case 3:
                        sampledBitmap = ImageUtils.rotateBitmap(sampledBitmap, 180);
                        break;
                    case 8:
                        sampledBitmap = ImageUtils.rotateBitmap(sampledBitmap, 270);
                        break;
                }

                // Saved in the add_event_items directory under the image id with JPEG quality 70;
                // attachThumbnail then builds the preview and stored file from this copy.
                Uri newFileUri = ImageUtils.saveBitmapToDir(activity, sampledBitmap, "add_event_items", "" + coverImage.getId(), Bitmap.CompressFormat.JPEG, 70);
                attachThumbnail(coverImage, newFileUri);

                if (deleteOriginal) {
                    try {
                        // File(URI) accepts only file: URIs, so a camera file URI is deleted,
                        // while any other form throws an exception that is caught and printed,
                        // leaving the original in place.
                        URI uri = new URI(fileUri.toString());
                        new File(uri).delete();
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                // Hidden only after the thumbnail step, so the dialog covers the whole job; when
                // the activity is gone, this block is skipped entirely.
                EVAppController.getInstance().hideLoadingDialog();
            }
        } catch (IOException e) {
            e.printStackTrace();
            EVAppController.getInstance().hideLoadingDialog();
            // Toasts must be shown from the main thread, and this code is running on the worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Makes a thumbnail bounded by a third of the screen width; for a 1080 px wide screen both
     * bounds are 360 px. The thumbnail is saved as PNG under the id plus "thumb", the full image
     * is copied to storage, and the preview is refreshed on the main thread.
     */
    private void attachThumbnail(EVCreateItemImage image, Uri fullImageUri) {
        int width = ScreenInfo.getInstance().getWidth() / 3;
        try {
            Bitmap sampledBitmap = ImageUtils.decodeSampledBitmap(getContext(), fullImageUri, width, width);
            Uri uri = ImageUtils.saveBitmapToDir(getContext(), sampledBitmap, "add_event_items", image.getId() + "thumb", Bitmap.CompressFormat.PNG, 100);
            image.setThumbnailUri(uri);
            image.setFileUri(FileHelper.copyToStorage(getContext(), fullImageUri));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Reads the cover through createItemEvent, the same source submitEvent uses,
                    // so the preview shows a cover only when the upload will include one.
                    if (createItemEvent.getCoverImage().hasFileAndThumbnail()) {
                        coverHint.setText(R.string.ev_add_event_cover_title_change);
                        coverPicture.setImageURI(createItemEvent.getCoverImage().getThumbnailUri());
                    } else {
                        coverHint.setText(R.string.ev_add_event_cover_title);
                        coverPicture.setImageURI((Uri) null);
                    }
                }
            });
        } catch (IOException e) {
            // A failed decode or save clears the preview and shows an error message.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                    coverHint.setText(R.string.ev_add_event_cover_title);
                    coverPicture.setImageURI((Uri) null);
                }
            });
        }
    }

    /**
     * Both styles set the same padding because setting a background drawable can replace the
     * view's padding.
     */
    private void styleEnabledButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_enabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_enabled));
        button.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    private void styleDisabledButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_disabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_disabled));
        button.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    /**
     * Hides the loading screen and the whole form area; handleBackPress checks thankYouWrapper's
     * visibility to decide that leaving needs no confirmation.
     */
    private void showThankYou() {
        loadingScreen.setVisibility(View.GONE);

        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * A negative value shows the spinner alone; for example, 42 shows the text "42%".
     */
    private void showProgress(int percents) {
        loadingScreen.setVisibility(View.VISIBLE);

        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.GONE);

        // The form area is hidden while loading, so nothing can be edited during a request.
        if (percents < 0) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(percents + "%");
        }
    }

    /**
     * Restores the form title and hides the pick list; it is called after picks, after the type
     * load and after failed submissions.
     */
    private void showForm() {
        titleView.setText(R.string.ev_add_event_title);

        loadingScreen.setVisibility(View.GONE);

        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        addEventWrapper.setVisibility(View.VISIBLE);
        pickLocationWrapper.setVisibility(View.GONE);
    }

    /**
     * Reuses the form area as a search list and gives it a new adapter whose clicks go to this
     * listener, so one list serves both the organiser and the host pick.
     */
    private void showPersonPicker(int navTitleRes, final PersonPickListener listener) {
        titleView.setText(navTitleRes);

        loadingScreen.setVisibility(View.GONE);

        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        addEventWrapper.setVisibility(View.GONE);
        pickLocationWrapper.setVisibility(View.VISIBLE);

        // Clearing the text before the watchers are replaced lets an earlier watcher see empty
        // text and empty the previous adapter.
        locationEditText.setText(null);

        cityRecycler.setAdapter(null);
        placesAdapter = new LocationListAdapter(new ArrayList<Place2>(), getContext(), new LocationListAdapter.LocationClickListener() {
            @Override
            public void onLocationClick(Place2 place) {
                listener.onPersonPicked(place);
            }
        });
        cityRecycler.setAdapter(placesAdapter);
        cityRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Only one search watcher is kept, so each keystroke starts exactly one search.
        locationEditText.removeAllTextWatchers();
        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPlaces(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focuses the search field and asks for the keyboard so the user can type right away.
        locationEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) locationEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(locationEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Receives the Place2 chosen in the pick list; the organiser and host flows each supply their
     * own handling.
     */
    private interface PersonPickListener {
        void onPersonPicked(Place2 place);
    }

    /**
     * Empty text clears the list without a request; any other text starts one authenticated
     * search, and every keystroke starts another, with responses updating the current adapter when
     * they arrive.
     */
    private void searchPlaces(String query) {
        if (query == null || query.isEmpty()) {
            placesAdapter.setLocations(new ArrayList<Place2>());
        } else {
            // The query is percent-encoded, so for example "old town" is sent as q=old%20town.
            String userUrl = "/searches.json?types=places&q=" + Uri.encode(query);
            ApiRequest place_request = ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl(userUrl)).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onError(String errorMessage) {
                    // Do nothing
                }

                @Override
                public void onResponse(final JSONObject response, boolean cachedResponse) {
                    // A response flagged as cached empties the list and is applied only while the
                    // fragment still has a view.
                    if (cachedResponse) {
                        Activity activity = getActivity();
                        if (AddEventFragment.this.getView() != null && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    placesAdapter.setLocations(new ArrayList<Place2>());
                                }
                            });
                        }
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The parser can return items of several kinds; only Place2
                                    // entries are shown, and an empty or null response clears the
                                    // list.
                                    if (response != null && response.length() != 0) {
                                        ArrayList<Object> itemList = new PlacesParser(response).getItems();

                                        ArrayList<Place2> places = new ArrayList<>();
                                        for (Object item : itemList) {
                                            if (item instanceof Place2) {
                                                places.add((Place2) item);
                                            }
                                        }

                                        placesAdapter.setLocations(places);
                                    } else {
                                        placesAdapter.setLocations(new ArrayList<Place2>());
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onNetworkFailure() {
                    // Do nothing
                }
            }).build();
            place_request.start();
        }
    }

    /**
     * The activity's menu is rebuilt and disabled each time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.supportInvalidateOptionsMenu();
            activity.onLoginStateChanged();
            activity.setMenuEnabled(false);
        }
    }

    /**
     * Loads event types and then shows the form. A server error or network failure shows a dialog
     * whose dismissal calls this method again, so the loading screen stays until a load succeeds.
     */
    private void loadEventTypes() {
        ApiRequest request = ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl("/event_types.json")).authenticate().setCallback(new ApiRequest.ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                showServerErrorDialog(new Runnable() {
                    @Override
                    public void run() {
                        loadEventTypes();
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response, boolean cachedResponse) {
                // Runs before the activity check, so the list is filled even if no UI update
                // follows.
                eventTypes.addAll(EventType.parseList(response));

                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showForm();
                        }
                    });
                }
            }

            @Override
            public void onNetworkFailure() {
                showNoInternetDialog(new Runnable() {
                    @Override
                    public void run() {
                        loadEventTypes();
                    }
                });
            }
        }).build();
        request.start();
    }

    /**
     * Posted to the main looper because it can be called from request callbacks. The retry runs
     * from the dismiss listener, so closing the dialog by any route retries, not only the button.
     */
    private void showServerErrorDialog(final Runnable retryAction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView view = new EVDialogWithTextView(getContext());
                    view.setText(getResources().getString(R.string.error_hint_404));
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(view)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (retryAction != null && !activity.isFinishing()) {
                                activity.getHandler().post(retryAction);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Same flow as showServerErrorDialog with the no-internet text: any dismissal posts
     * retryAction to the activity's handler unless the activity is finishing.
     */
    private void showNoInternetDialog(final Runnable retryAction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if (activity != null && !activity.isFinishing()) {
                    EVDialogWithTextView view = new EVDialogWithTextView(getContext());
                    view.setText(getResources().getString(R.string.error_hint_no_internet));
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setView(view)
                            .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (retryAction != null && !activity.isFinishing()) {
                                activity.getHandler().post(retryAction);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds and posts the event as multipart form data. The count is raised before anything else,
     * so onError sees the number of attempts made in this round, including this one.
     */
    private void submitEvent() {
        retryCount++;

        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Keeps the screen on during the upload. The flag is cleared when a response arrives,
            // or when the form returns after a final error or a network failure.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showProgress(-1);
            MultipartBuilder.UploadProgressListener progressListener = new MultipartBuilder.UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, final int percentage) {
                    // Progress callbacks are posted to the main looper before the view changes;
                    // for example, a percentage of 57 shows "57%" over the spinner.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(percentage);
                        }
                    });
                }
            };
            MultipartBuilder requestBodyBuilder = new MultipartBuilder(progressListener).setType(MultipartBuilder.FORM_DATA);

            // Type, name, both dates and organiser are read without null checks; the create button
            // only works when isFormComplete holds, and retries reuse the same state.
            requestBodyBuilder.addField("event_types", createItemEvent.getType().getKey());
            requestBodyBuilder.addField("event[name]", createItemEvent.getName()); // event[name]
            requestBodyBuilder.addField("event_dates[start_at]", new SmartDate(createItemEvent.getStartDate()).toIsoString()); // event_dates[start_at]
            requestBodyBuilder.addField("event_dates[end_at]", new SmartDate(createItemEvent.getEndDate()).toIsoString()); // event_dates[end_at]
            requestBodyBuilder.addField("event_organizer_id", createItemEvent.getOrganiser().getId()); // event_organizer_id

            // An address with coordinates is sent as a location; otherwise host_id is sent, taken
            // from the host or, when no host is set, from the organiser.
            if (createItemEvent.getAddress() != null && createItemEvent.getAddressLatLng() != null) {
                // Address
                requestBodyBuilder.addField("location[address]", createItemEvent.getAddress()); // location[address]
                requestBodyBuilder.addField("location[lat]", String.valueOf(createItemEvent.getAddressLatLng().latitude)); // location[lat]
                requestBodyBuilder.addField("location[long]", String.valueOf(createItemEvent.getAddressLatLng().longitude)); // location[long]
            } else {
                // Place
                requestBodyBuilder.addField("host_id", (createItemEvent.getHost() == null ? createItemEvent.getOrganiser() : createItemEvent.getHost()).getId()); // host_id
            }

            if (createItemEvent.getDescription() != null && !createItemEvent.getDescription().isEmpty()) {
                requestBodyBuilder.addField("event[description]", createItemEvent.getDescription()); // event[description]
            }

            if (createItemEvent.getCoverImage().hasFileAndThumbnail()) {
                // The cover part is added only when both file and thumbnail exist; the stored file
                // URI is turned into a path, and the file's own name is used as the part's file
                // name.
                File coverFile = new File(FileHelper.getFilePath(getContext(), createItemEvent.getCoverImage().getFileUri()));
                FileRequestBody fileRequestBody = new FileRequestBody(mediaTypeJpeg, coverFile);

                requestBodyBuilder.addFile("event[avatar]", coverFile.getName(), fileRequestBody); // event[avatar]
            }

            RequestBody requestBody = requestBodyBuilder.build();

            ApiRequest request = ApiRequest.Builder.post(UrlBuilder.getInstance().buildUrl("/events.json"), requestBody).authenticate().setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onError(String errorMessage) {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With the counter at 1 or 2 the same submit runs again after one
                                // second; at 3 the form returns with a retry dialog, whose retry
                                // starts from a count of 4 and so goes straight back to the dialog
                                // on the next error.
                                if (retryCount < 3) {
                                    Handler delayHandler = new Handler(Looper.getMainLooper());
                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitEvent();
                                        }
                                    }, 1000);
                                } else {
                                    showForm();
                                    showServerErrorDialog(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitEvent();
                                        }
                                    });
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final JSONObject response, boolean cachedResponse) {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // Success means the response has an "id"; otherwise the server's
                                // "message", or a general error text, is shown and the form
                                // returns for another try.
                                if (response.optString("id", null) == null) {
                                    KeyboardUtils.showMessage(activity, response.optString("message", getString(R.string.general_error)));
                                    showForm();
                                } else {
                                    showThankYou();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNetworkFailure() {
                    final Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure skips automatic retries and goes straight back
                                // to the form with a retry dialog.
                                showForm();
                                showNoInternetDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitEvent();
                                    }
                                });
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                }
            }).build();
            request.start();
        }
    }
}
