/*
 * Runs a four-step wizard for submitting a new place to the server. Step 1 picks a profile type
 * from a list fetched from the server. Step 2 takes a name and an address chosen through the
 * Places autocomplete picker. Step 3 attaches a logo image and up to six gallery photos, and step
 * 4 collects optional contact fields and a manage flag before a multipart upload. All input is
 * written into one EVCreateItemPlace, which is saved with the current step, the retry count, the
 * pending camera Uri and the kind of image slot being filled, so the wizard can resume after
 * recreation. Image picking goes through a storage permission request, a source dialog and an
 * activity result, then a background thread that decodes, rotates and stores the image before
 * posting UI updates back to the main thread.
 */
package ro.dornevik.main.controllers.place;

import android.app.Activity;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dornevik.android.explorero.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.ProfileTypeAdapter;
import ro.dornevik.main.databinding.ReportChooseSourceDialogBinding;
import ro.dornevik.main.helpers.FileHelper;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.StoragePermissions;
import ro.dornevik.main.helpers.StringHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.FileRequestBody;
import ro.dornevik.main.helpers.api.MultipartBuilder;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.helpers.images.ImageUtils;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.models.create_items.EVCreateItemImage;
import ro.dornevik.main.models.create_items.EVCreateItemPlace;
import ro.dornevik.main.models.profile.ProfileCategory;
import ro.dornevik.main.models.profile.ProfileType;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICSimpleDraweeView;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements BackHandler so the host activity routes the back key through handleBack. The back key
 * then walks the wizard backward instead of leaving the screen directly.
 */
public class AddPlaceFragment extends Fragment implements EVMainActivity.BackHandler {

    private FrameLayout loadingScreen;
    private LinearLayout contentWrapper;
    private LinearLayout thankYouWrapper;
    private RelativeLayout step1Wrapper;
    private RelativeLayout step2Wrapper;
    private RelativeLayout step3Wrapper;
    private RelativeLayout step4Wrapper;
    private ICTextView titleView;
    private ICTextView currentStepHint;
    private ICTextView progressText;
    private ImageView backButton;

    private ICTextView step1Button;
    private ICTextView step2Button;
    private ICTextView step3Button;
    private ICTextView step4Button;
    private ICTextView thankYouButton;

    /**
     * Part type for the logo and every gallery file in the upload. processSelectedImage saves each
     * picked image as JPEG, so the declared type matches the stored files.
     */
    private static final MediaType JPEG_MEDIA_TYPE = MediaType.get("image/jpeg");

    // Saved state
    private EVCreateItemPlace createItemPlace;
    /**
     * Ranges from 1 to 4 and is written only by the showStepN methods. onCreateView reads it to
     * restore the visible step, and goToPreviousStep reads it to decide where back leads.
     */
    private int currentStep;
    /**
     * Counts upload attempts since the submit button was last pressed. Trace: a press resets it to
     * 0, and submitPlace raises it to 1. An error retries while it is below 3, so attempts 2 and 3
     * run automatically, and after the third error the retry dialog appears.
     */
    private int retryCount;
    /**
     * Shared with StoragePermissions for both the permission request and its result, so the helper
     * can keep its state across the two calls. The value is also saved in the instance state
     * bundle.
     */
    private AtomicBoolean shouldShowRationale;

    /**
     * Not part of the saved state, so a new fragment instance always starts with an empty list. An
     * empty list is what makes onCreateView show the spinner and call loadProfileTypes.
     */
    private ArrayList<ProfileCategory> profileTypes = new ArrayList<>();
    /**
     * Vertical padding in pixels, reapplied by enableButton and disableButton. It is computed from
     * 8dp, so on a screen with density 2.0 it becomes 16 px; the float result is truncated by the
     * int cast.
     */
    private int buttonPadding;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("createItemPlace", createItemPlace);
        outState.putInt("currentStep", currentStep);
        outState.putInt("numberOfRetries", retryCount);
        outState.putBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest", shouldShowRationale.get());
        outState.putParcelable("photoUri", photoUri);
        // Any non-null image that is not the logo is recorded as 2. On restore, kind 2 resolves to
        // the first empty gallery slot rather than to a stored slot index.
        outState.putInt("currentImageKind", null == currentImage ? 0 : (currentImage.equals(createItemPlace.getLogoImage()) ? 1 : 2));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            createItemPlace = new EVCreateItemPlace();
            currentStep = 1;
            retryCount = 0;
            shouldShowRationale = new AtomicBoolean(false);
        } else {
            createItemPlace = savedInstanceState.getParcelable("createItemPlace");
            currentStep = savedInstanceState.getInt("currentStep");
            retryCount = savedInstanceState.getInt("numberOfRetries");
            shouldShowRationale = new AtomicBoolean(savedInstanceState.getBoolean("shouldShowRequestPermissionRationaleValueBeforeRequest"));
        }

        // Guards against a bundle that holds no createItemPlace, so later code can dereference it
        // without checks.
        if(null == createItemPlace) {
            createItemPlace = new EVCreateItemPlace();
        }

        // Runs after createItemPlace is final, because resolving the current image kind calls
        // getLogoImage or getFirstEmptyImage on the restored object.
        if (null != savedInstanceState) {
            photoUri = savedInstanceState.getParcelable("photoUri");
            int currentImageKind = savedInstanceState.getInt("currentImageKind");
            if (currentImageKind == 1) {
                currentImage = createItemPlace.getLogoImage();
            } else if (currentImageKind == 2) {
                currentImage = createItemPlace.getFirstEmptyImage();
            }
        }
    }

    /**
     * Binds every view and wires the listeners, then pre-fills the fields from createItemPlace.
     * Finally it either starts loading profile types or shows the saved step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_place, container, false);

        // Must be set before the first enableButton or disableButton call below, because both
        // apply this padding.
        buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        loadingScreen = view.findViewById(R.id.loading_screen);
        contentWrapper = view.findViewById(R.id.content_wrapper);
        thankYouWrapper = view.findViewById(R.id.thank_you_page_wrapper);
        titleView = view.findViewById(R.id.title);
        currentStepHint = view.findViewById(R.id.current_step_hint);

        thankYouButton = view.findViewById(R.id.thank_you_page_button);
        // The thank-you button is styled as enabled once here and never changes, because it only
        // leaves the wizard.
        enableButton(thankYouButton);
        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAddPlace();
            }
        });

        ICTextView thankYouText = view.findViewById(R.id.thank_you_page_text);
        thankYouText.setText(R.string.add_content_thank_you_hint_secondary_place);

        // STEP 1 //////////////////////////////////////////////////////////////////////////////////
        step1Wrapper = view.findViewById(R.id.step_1_wrapper);
        step2Wrapper = view.findViewById(R.id.step_2_wrapper);
        step3Wrapper = view.findViewById(R.id.step_3_wrapper);
        step4Wrapper = view.findViewById(R.id.step_4_wrapper);

        step1Button = view.findViewById(R.id.step_1_button);
        step1Button.setText(R.string.ev_add_place_button_next_step);
        // Steps 1 and 2 start disabled with no click listener. refreshStep1Button and
        // refreshStep2Button, called near the end of this method, enable them when the restored
        // data allows it.
        disableButton(step1Button);

        // STEP 2 //////////////////////////////////////////////////////////////////////////////////
        step2Button = view.findViewById(R.id.step_2_button);
        step2Button.setText(R.string.ev_add_place_button_next_step);
        disableButton(step2Button);

        // STEP 3 //////////////////////////////////////////////////////////////////////////////////
        step3Button = view.findViewById(R.id.step_3_button);
        // updateSkipLabel needs step3Button, which is assigned on the line above.
        updateSkipLabel();
        // Step 3 is optional, so its button is always enabled. Only its label switches between
        // skip and next, depending on whether any image is attached.
        enableButton(step3Button);
        step3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStep4();
            }
        });

        // STEP 4 //////////////////////////////////////////////////////////////////////////////////
        step4Button = view.findViewById(R.id.step_4_button);
        step4Button.setText(R.string.ev_add_place_button_submit);
        enableButton(step4Button);
        step4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user-started submit resets the counter so the automatic retries in submitPlace
                // get their full budget of three attempts.
                retryCount = 0;
                submitPlace();
            }
        });

        // Setup the colours
        ProgressBar progressBar = view.findViewById(R.id.loading_screen_progress_bar);
        // Tints the indeterminate spinner white. The same loading screen also shows the upload
        // percentage in progressText.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        progressText = view.findViewById(R.id.progress_bar_progress);

        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPreviousStep();
            }
        });

        ICTextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setText(getString(R.string.label_cancel).toUpperCase(Locale.ROOT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });

        // Opens a no-title dialog listing profileTypes with sticky section headers. Picking an
        // entry stores it in createItemPlace and shows its name on this view.
        final ICTextView pickType = view.findViewById(R.id.pick_type);
        pickType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity activity = getActivity();
                if(null == activity || activity.isFinishing()) {
                    return;
                }
                final android.app.Dialog dialog = new android.app.Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.fragment_add_place_profile_type_dialog);

                StickyListHeadersListView listView = (StickyListHeadersListView) dialog.findViewById(R.id.list_view);
                ProfileTypeAdapter adapter = new ProfileTypeAdapter(profileTypes, activity, new ProfileTypeAdapter.OnProfileTypeClickListener() {
                    @Override
                    public void onProfileTypeClick(ProfileType profileType) {
                        createItemPlace.setProfileType(profileType);
                        pickType.setText(profileType.getName());
                        dialog.dismiss();
                    }
                });
                listView.setAdapter(adapter);
                // The step 1 button is refreshed on every dismissal, whether the user picked a
                // type or cancelled. The refresh is posted to the main looper, so it runs after
                // the current dismiss callback returns.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshStep1Button();
                            }
                        });
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        // Restores the label of a type chosen before recreation; otherwise the view keeps its
        // layout text.
        if(null != createItemPlace.getProfileType()) {
            pickType.setText(createItemPlace.getProfileType().getName());
        }

        coverPicture = view.findViewById(R.id.step_3_profile_picture);
        LinearLayout coverArea = view.findViewById(R.id.step_3_profile_picture_wrapper);
        coverArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentImage must be set before the permission and picker flow starts, because
                // the result handlers store the picked image into whatever currentImage refers to
                // when they run.
                currentImage = createItemPlace.getLogoImage();
                pickCoverPhoto();
            }
        });

        coverHint = view.findViewById(R.id.step_3_profile_picture_hint);
        // Restores the logo preview and hint after recreation. The "change" hint is used only when
        // the logo has both a file and a thumbnail.
        if(createItemPlace.getLogoImage().hasFileAndThumbnail()) {
            coverHint.setText(R.string.ev_add_event_cover_title_change);
            coverPicture.setImageURI(createItemPlace.getLogoImage().getThumbnailUri());
        }
        else {
            coverHint.setText(R.string.ev_add_event_cover_title);
            // The cast picks the setImageURI(Uri) overload so the preview is cleared with null.
            coverPicture.setImageURI((Uri)null);
        }

        photosTopRow = view.findViewById(R.id.step_3_photos_top_row_wrapper);
        photosBottomRow = view.findViewById(R.id.step_3_photos_bottom_row_wrapper);

        photoSlot1 = view.findViewById(R.id.step_3_photos_picture_1);
        photoDelete1 = view.findViewById(R.id.step_3_photos_picture_1_delete);
        photoDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 1 maps to gallery index 0, and the five handlers below follow the same
                // pattern with indices 1 to 5. refreshPhotoSlots calls compactGallery before
                // redrawing, and updateSkipLabel may switch step 3 back to skip.
                createItemPlace.clearGalleryImage(getContext(), 0);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        photoSlot2 = view.findViewById(R.id.step_3_photos_picture_2);
        photoDelete2 = view.findViewById(R.id.step_3_photos_picture_2_delete);
        photoDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.clearGalleryImage(getContext(), 1);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        photoSlot3 = view.findViewById(R.id.step_3_photos_picture_3);
        photoDelete3 = view.findViewById(R.id.step_3_photos_picture_3_delete);
        photoDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.clearGalleryImage(getContext(), 2);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        photoSlot4 = view.findViewById(R.id.step_3_photos_picture_4);
        photoDelete4 = view.findViewById(R.id.step_3_photos_picture_4_delete);
        photoDelete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.clearGalleryImage(getContext(), 3);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        photoSlot5 = view.findViewById(R.id.step_3_photos_picture_5);
        photoDelete5 = view.findViewById(R.id.step_3_photos_picture_5_delete);
        photoDelete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.clearGalleryImage(getContext(), 4);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        photoSlot6 = view.findViewById(R.id.step_3_photos_picture_6);
        photoDelete6 = view.findViewById(R.id.step_3_photos_picture_6_delete);
        photoDelete6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.clearGalleryImage(getContext(), 5);
                refreshPhotoSlots();
                updateSkipLabel();
            }
        });

        LinearLayout photosArea = view.findViewById(R.id.step_3_profile_add_photos_wrapper);
        photosArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null result means every gallery slot is taken, so an info dialog is shown
                // instead of the picker. Otherwise the free slot becomes the target of the pick.
                EVCreateItemImage slot = createItemPlace.getFirstEmptyImage();
                if(null == slot) {
                    final Activity context = getActivity();
                    if(null == context || context.isFinishing()) {
                        return;
                    }

                    EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
                    dialogView.setText(getResources().getString(R.string.ev_add_place_step_3_add_photos_maximum_number));

                    android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
                        .setView(dialogView)
                        .setPositiveButton(getResources().getString(android.R.string.ok), new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                    dialog.show();
                }
                else {
                    currentImage = slot;
                    pickCoverPhoto();
                }
            }
        });

        // STEP 2 - Location ///////////////////////////////////////////////////////////////////////
        locationAddress = view.findViewById(R.id.step_2_location_address);
        // The address view is not edited directly. Tapping it opens the Places autocomplete
        // overlay, whose result arrives in onActivityResult under request code 12045.
        locationAddress.setText(createItemPlace.getAddress());
        locationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Activity activity = getActivity();
                    if(null == activity || activity.isFinishing()) {
                        return;
                    }

                    // The activity check happens before the intent is built, because
                    // IntentBuilder.build needs a live activity.
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(2).build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                        .setFilter(filter)
                        .build(activity);
                    startActivityForResult(intent, 12045);

                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Play Services unavailable; the picker is simply not opened
                }
            }
        });

        ICEditText name = view.findViewById(R.id.step_2_name);
        if(null != createItemPlace.getName() && !createItemPlace.getName().isEmpty()) {
            name.setText(createItemPlace.getName());
        }
        // The saved name is set before this watcher is attached, so restoring it does not call
        // setName or refreshStep2Button. Step 2 validity is evaluated once at the end of
        // onCreateView instead.
        name.removeAllTextWatchers();
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke writes the name through and re-checks step 2. Clearing the field
                // to empty therefore disables the next button immediately.
                createItemPlace.setName(s.toString());
                refreshStep2Button();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // STEP 4 - Contact details
        ICEditText phone = view.findViewById(R.id.step_4_phone);
        if(null != createItemPlace.getPhone() && !createItemPlace.getPhone().isEmpty()) {
            phone.setText(createItemPlace.getPhone());
        }
        phone.removeAllTextWatchers();
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The contact and description fields store whatever is typed, including empty
                // strings. submitPlace later leaves out any of them that are null or empty.
                createItemPlace.setPhone(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ICEditText mail = view.findViewById(R.id.step_4_email);
        if(null != createItemPlace.getEmail() && !createItemPlace.getEmail().isEmpty()) {
            mail.setText(createItemPlace.getEmail());
        }
        mail.removeAllTextWatchers();
        mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createItemPlace.setEmail(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ICEditText website = view.findViewById(R.id.step_4_website);
        if(null != createItemPlace.getWebsite() && !createItemPlace.getWebsite().isEmpty()) {
            website.setText(createItemPlace.getWebsite());
        }
        website.removeAllTextWatchers();
        website.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createItemPlace.setWebsite(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ICEditText facebook = view.findViewById(R.id.step_4_facebook);
        if(null != createItemPlace.getFacebook() && !createItemPlace.getFacebook().isEmpty()) {
            facebook.setText(createItemPlace.getFacebook());
        }
        facebook.removeAllTextWatchers();
        facebook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createItemPlace.setFacebook(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // STEP 4 - Place description
        ICEditText description = view.findViewById(R.id.step_4_description);
        if(null != createItemPlace.getDescription() && !createItemPlace.getDescription().isEmpty()) {
            description.setText(createItemPlace.getDescription());
        }
        description.removeAllTextWatchers();
        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createItemPlace.setDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final ImageView checkBox = view.findViewById(R.id.step_4_check_box);
        // The checkbox image mirrors isWantToManage. The wrapper click toggles the model first and
        // then redraws from it, so the view cannot drift from the stored flag.
        checkBox.setImageResource(createItemPlace.isWantToManage() ? R.drawable.checkbox_white_checked : R.drawable.checkbox_white_unchecked);

        LinearLayout checkBoxWrapper = view.findViewById(R.id.step_4_check_box_wrapper);
        checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createItemPlace.toggleWantToManage();
                checkBox.setImageResource(createItemPlace.isWantToManage() ? R.drawable.checkbox_white_checked : R.drawable.checkbox_white_unchecked);
            }
        });

        // These run only after every view is bound and pre-filled, so restored images and restored
        // step 1 and 2 data are reflected in the slots and buttons.
        refreshPhotoSlots();
        refreshStep1Button();
        refreshStep2Button();

        // Load profile types and then show the step
        if(profileTypes.isEmpty()) {
            showProgress(-1);
            loadProfileTypes();
        }
        else {
            // With types already loaded, the step saved in currentStep is shown directly. Any
            // value outside 2 to 4 falls back to step 1.
            switch(currentStep) {
                case 2:
                    showStep2();
                    break;
                case 3:
                    showStep3();
                    break;
                case 4:
                    showStep4();
                    break;
                case 1:
                default:
                    showStep1();
                    break;
            }
        }

        return view;
    }

    /**
     * Asks before leaving the wizard. OK dismisses and closes, while the negative button, labelled
     * with a capitalized cancel string, only dismisses and keeps the entered data.
     */
    private void showCancelDialog() {
        final Activity context = getActivity();
        if(null == context || context.isFinishing()) {
            return;
        }

        EVDialogWithTextView dialogView = new EVDialogWithTextView(getContext());
        dialogView.setText(getResources().getString(R.string.ev_add_place_cancel_hint));

        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setView(dialogView)
            .setPositiveButton(getResources().getString(android.R.string.ok), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    closeAddPlace();
                }
            })
            .setNegativeButton(StringHelper.capitalize(getResources().getString(R.string.label_cancel)), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            })
            .create();
        dialog.show();
    }

    /**
     * Back does nothing while the loading screen is visible, closes the wizard from the thank-you
     * page, and otherwise moves one step back. On step 1 it asks for confirmation through the
     * cancel dialog.
     */
    private void goToPreviousStep() {
        if(loadingScreen.getVisibility() == View.VISIBLE) {
            return;
        }
        else if(thankYouWrapper.getVisibility() == View.VISIBLE) {
            closeAddPlace();
        }
        else {
            switch(currentStep) {
                case 2:
                    showStep1();
                    break;
                case 3:
                    showStep2();
                    break;
                case 4:
                    showStep3();
                    break;
                case 1:
                default:
                    showCancelDialog();
                    break;
            }
        }
    }

    /**
     * Leaves the wizard through EVMainActivity.navigateBack(false). It skips the call when the
     * activity is gone or finishing.
     */
    private void closeAddPlace() {
        EVMainActivity activity = (EVMainActivity) getActivity();
        if(!(null == activity || activity.isFinishing())) {
            activity.navigateBack(false);
        }
    }

    /**
     * Shows "next" once the logo or any gallery photo is attached, according to hasAnyImage, and
     * "skip" otherwise.
     */
    private void updateSkipLabel() {
        step3Button.setText(createItemPlace.hasAnyImage() ? R.string.ev_add_place_button_next_step : R.string.ev_add_place_button_skip_step);
    }

    /**
     * Step 2 needs a non-empty name, a non-null, non-empty address and a non-null LatLng. The
     * address and LatLng are set together only by the autocomplete result, so typing a name alone
     * never enables the step.
     */
    private boolean isPlaceDetailsValid() {
        return null != createItemPlace.getName() && !createItemPlace.getName().isEmpty()
                && null != createItemPlace.getAddress() && null != createItemPlace.getAddressLatLng() && !createItemPlace.getAddress().isEmpty();
    }

    /**
     * The look and the click listener change together, so a button drawn as disabled has no
     * listener and does nothing when tapped.
     */
    private void refreshStep1Button() {
        boolean enabled = null != createItemPlace.getProfileType();

        if(enabled) {
            enableButton(step1Button);
            step1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep2();
                }
            });
        }
        else {
            disableButton(step1Button);
            step1Button.setOnClickListener(null);
        }
    }

    /**
     * Mirrors refreshStep1Button for step 2. It is called from the name watcher, from the
     * autocomplete result and once in onCreateView.
     */
    private void refreshStep2Button() {
        if(isPlaceDetailsValid()) {
            enableButton(step2Button);
            step2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep3();
                }
            });
        }
        else {
            disableButton(step2Button);
            step2Button.setOnClickListener(null);
        }
    }

    /**
     * Both rows start hidden, and the gallery is compacted before redrawing. The top row appears
     * if any slot has an image, and the bottom row appears once an image sits at index 3 or
     * higher. For example, images at indices 0 to 2 leave the bottom row gone, while a fourth
     * image at index 3 shows it.
     */
    private void refreshPhotoSlots() {
        photosTopRow.setVisibility(View.GONE);
        photosBottomRow.setVisibility(View.GONE);

        createItemPlace.compactGallery();

        // Six slots, the same count that submitPlace walks when adding gallery files.
        for(int index = 0; index < 6; index++) {
            EVCreateItemImage image = createItemPlace.getGalleryImage(index);

            ICSimpleDraweeView photoSlot;
            ImageView photoDelete;
            switch(index) {
                case 1:
                    photoSlot = photoSlot2;
                    photoDelete = photoDelete2;
                    break;
                case 2:
                    photoSlot = photoSlot3;
                    photoDelete = photoDelete3;
                    break;
                case 3:
                    photoSlot = photoSlot4;
                    photoDelete = photoDelete4;
                    break;
                case 4:
                    photoSlot = photoSlot5;
                    photoDelete = photoDelete5;
                    break;
                case 5:
                    photoSlot = photoSlot6;
                    photoDelete = photoDelete6;
                    break;
                case 0:
                default:
                    photoSlot = photoSlot1;
                    photoDelete = photoDelete1;
                    break;
            }

            // A slot is shown only when its image has both a file and a thumbnail. A half-filled
            // image stays hidden, just as submitPlace leaves it out.
            if(null != image && image.hasFileAndThumbnail()) {
                photosTopRow.setVisibility(View.VISIBLE);
                if(index >= 3) {
                    photosBottomRow.setVisibility(View.VISIBLE);
                }
                photoSlot.setImageURI(image.getThumbnailUri());
                photoSlot.setVisibility(View.VISIBLE);
                photoDelete.setVisibility(View.VISIBLE);
            }
            else {
                photoSlot.setVisibility(View.GONE);
                photoDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * File Uri of the camera output, kept locally and saved in the state bundle. If the camera
     * result carries no data Uri, this is used instead.
     */
    private Uri photoUri;

    /**
     * Slot that the current pick will fill: the logo or one gallery image. It is set by a click
     * handler before pickCoverPhoto and read later on a worker thread in processSelectedImage and
     * on the main thread in attachImageToPlace.
     */
    private EVCreateItemImage currentImage;

    // STEP 2
    private ICTextView locationAddress;

    // STEP 3
    private ICSimpleDraweeView coverPicture;
    private ICTextView coverHint;

    private ICSimpleDraweeView photoSlot1;
    private ImageView photoDelete1;

    private ICSimpleDraweeView photoSlot2;
    private ImageView photoDelete2;

    private ICSimpleDraweeView photoSlot3;
    private ImageView photoDelete3;

    private LinearLayout photosTopRow;
    private ICSimpleDraweeView photoSlot4;
    private ImageView photoDelete4;

    private LinearLayout photosBottomRow;
    private ICSimpleDraweeView photoSlot5;
    private ImageView photoDelete5;

    private ICSimpleDraweeView photoSlot6;
    private ImageView photoDelete6;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissions.onPermissionResult(requestCode, grantResults, this, shouldShowRationale, new Runnable() {
            @Override
            public void run() {
                showImageSourceDialog();
            }
        });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Serves both the logo and the gallery slots; which one gets filled depends only on
     * currentImage set by the caller.
     */
    private void pickCoverPhoto() {
        StoragePermissions.requestStoragePermission(this, shouldShowRationale, new Runnable() {
            @Override
            public void run() {
                showImageSourceDialog();
            }
        });
    }

    /**
     * Lets the user choose between the gallery and the camera. Each button starts its picker and
     * then dismisses the dialog.
     */
    private void showImageSourceDialog() {
        Activity activity = getActivity();
        if(null == activity || activity.isFinishing()) {
            return;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        ReportChooseSourceDialogBinding binding = ReportChooseSourceDialogBinding.inflate(LayoutInflater.from(getContext()));
        builder.setView(binding.getRoot());
        final android.support.v7.app.AlertDialog dialog = builder.create();

        binding.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                dialog.dismiss();
            }
        });

        binding.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturePhotoWithCamera();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The loading dialog is shown before the picker opens. The result for request code 101 either
     * hands off to a worker thread or hides the dialog on cancel.
     */
    private void pickFromGallery() {
        EVAppController.getInstance().showLoadingDialog(getActivity());
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 101);
    }

    /**
     * The camera writes to a file named by the current time in milliseconds in external storage.
     * The camera app receives a FileProvider content Uri, whose authority is built as the package
     * name plus ".provider", while photoUri keeps the plain file Uri for later reading and
     * deletion.
     */
    private void capturePhotoWithCamera() {
        Activity activity = getActivity();
        if(null == activity || activity.isFinishing()) {
            return;
        }

        EVAppController.getInstance().showLoadingDialog(activity);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        photoUri = Uri.fromFile(file);
        photoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 12045 || requestCode == 101 || requestCode == 102) {
            if (requestCode == 12045) {
                Activity activity = getActivity();
                if(null == activity || activity.isFinishing()) {
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {
                    // Address text and LatLng are stored in one call. Step 2 is then re-checked,
                    // since these two values are part of its validity rule.
                    Place place = PlaceAutocomplete.getPlace(activity, data);

                    Log.i(eu.davidea.flexibleadapter.a.a_2.a, "Place: " + place.getAddress());
                    createItemPlace.setAddressAndLatLng(place.getAddress().toString(), place.getLatLng());

                    locationAddress.setText(createItemPlace.getAddress());
                    refreshStep2Button();
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(activity, data);
                    Log.i(eu.davidea.flexibleadapter.a.a_2.a, status.getStatusMessage());
                }
            } else if (requestCode == 101) {
                // A gallery result needs a data Uri. Decoding, rotating and saving run on a new
                // thread so the file work does not block the main thread; a cancel or missing data
                // just hides the loading dialog.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Uri uri = data.getData();
                    EVAppController.getInstance().showLoadingDialog(getActivity());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            processSelectedImage(uri, false);
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    EVAppController.getInstance().hideLoadingDialog();
                }
            } else {
                // A successful camera result may carry no data at all, so the Uri is taken from
                // data when present and otherwise from photoUri. If neither exists, the loading
                // dialog is hidden and nothing is attached.
                if (resultCode == Activity.RESULT_OK) {
                    EVAppController.getInstance().showLoadingDialog(getActivity());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = null;
                            if (data != null) {
                                uri = data.getData();
                            }
                            if (uri == null) {
                                uri = photoUri;
                            }
                            if (uri != null) {
                                processSelectedImage(uri, true);
                            } else {
                                EVAppController.getInstance().hideLoadingDialog();
                            }
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    EVAppController.getInstance().hideLoadingDialog();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on a worker thread. It decodes the image sampled against 1280 by 720, rotates it by its
     * EXIF orientation and saves it as JPEG at quality 70. It then hands the new Uri to
     * attachImageToPlace.
     */
    private void processSelectedImage(Uri uri, boolean fromCamera) {
        try {
            Activity activity = getActivity();
            if(null == activity || activity.isFinishing()) {
                return;
            }

            EVAppController.getInstance().showLoadingDialog(activity);

            Bitmap imageBitmap = ImageUtils.decodeSampledBitmap(activity, uri, 1280, 720);

            int orientation = ViewUtils.readExif(activity, uri).getAttributeInt("Orientation", 0);

            // EXIF orientation values: 6 = rotated 90°, 3 = rotated 180°, 8 = rotated 270°
            switch(orientation) {
                case 6:
                    imageBitmap = ImageUtils.rotateBitmap(imageBitmap, 90.0F);
                    break;
                case 3:
                    imageBitmap = ImageUtils.rotateBitmap(imageBitmap, 180.0F);
                    break;
                case 8:
                    imageBitmap = ImageUtils.rotateBitmap(imageBitmap, 270.0F);
                    break;
            }

            //Create a new uri of the file
            Uri newUri = ImageUtils.saveBitmapToDir(activity, imageBitmap, "add_place_items", "" + currentImage.getId(), Bitmap.CompressFormat.JPEG, 70);
            attachImageToPlace(currentImage, newUri);
            // Only the camera file is deleted after its copy exists. new File(URI) accepts only an
            // absolute file: URI, so a content Uri from data raises IllegalArgumentException,
            // which is caught and leaves that file alone.
            if (fromCamera) {
                try {
                    URI originalFileUri = new URI(uri.toString());
                    File file = new File(originalFileUri);
                    file.delete();
                } catch (URISyntaxException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            EVAppController.getInstance().hideLoadingDialog();
        } catch (IOException e) {
            e.printStackTrace();
            EVAppController.getInstance().hideLoadingDialog();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds a square thumbnail bounded by one third of the screen width, saved as PNG at quality
     * 100, then copies the full image with FileHelper.copyToStorage. For a 1080 px wide screen the
     * bound is 360 by 360. The thumbnail Uri is set before the copy, so if the copy throws, the
     * item has a thumbnail but no file Uri.
     */
    private void attachImageToPlace(EVCreateItemImage item, Uri newUri) {
        int targetWidth = ScreenInfo.getInstance().getWidth() / 3;
        int targetHeight = targetWidth;

        try {
            Bitmap thumbBitmap = ImageUtils.decodeSampledBitmap(getContext(), newUri, targetWidth, targetHeight);
            item.setThumbnailUri(ImageUtils.saveBitmapToDir(getContext(), thumbBitmap, "add_place_items", item.getId() + "thumb", Bitmap.CompressFormat.PNG, 100));
            item.setFileUri(FileHelper.copyToStorage(getContext(), newUri));

            // View updates must run on the main thread. A logo pick refreshes the cover preview
            // and hint, while a gallery pick redraws all slots; both cases update the step 3
            // label.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(currentImage.equals(createItemPlace.getLogoImage())) {
                        if (createItemPlace.getLogoImage().hasFileAndThumbnail()) {
                            coverHint.setText(R.string.ev_add_event_cover_title_change);
                            coverPicture.setImageURI(createItemPlace.getLogoImage().getThumbnailUri());
                        } else{
                            coverHint.setText(R.string.ev_add_event_cover_title);
                            coverPicture.setImageURI((Uri)null);
                        }
                    }
                    else {
                        refreshPhotoSlots();
                    }

                    updateSkipLabel();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getResources().getString(R.string.report_add_item_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Changes only the appearance; whether a click does anything depends on the listener set
     * elsewhere. setBackgroundResource can replace view padding with the drawable's own, so the
     * vertical padding is set again afterwards.
     */
    private void enableButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_enabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_enabled));
        button.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    private void disableButton(ICTextView button) {
        button.setBackgroundResource(R.drawable.ev_add_event_place_button_disabled_bg);
        button.setTextColor(getResources().getColor(R.color.ev_add_place_button_disabled));
        button.setPadding(0, buttonPadding, 0, buttonPadding);
    }

    private void showThankYouPage() {
        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the loading screen. A negative value hides the percentage text, and any other
     * value shows it, so 42 is rendered as "42%".
     */
    private void showProgress(int progress) {
        loadingScreen.setVisibility(View.VISIBLE);
        contentWrapper.setVisibility(View.GONE);
        thankYouWrapper.setVisibility(View.GONE);
        if(progress < 0) {
            progressText.setVisibility(View.GONE);
        }
        else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progress + "%");
        }
    }

    /**
     * Each showStepN fills the "step x of 4" hint, shows only its own wrapper and records the step
     * in currentStep. The back button is hidden only on step 1, where back leads to the cancel
     * dialog instead.
     */
    private void showStep1() {
        titleView.setText(R.string.ev_add_place_step_1_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 1, 4));

        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        step1Wrapper.setVisibility(View.VISIBLE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);
        currentStep = 1;
    }

    private void showStep2() {
        titleView.setText(R.string.ev_add_place_step_2_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 2, 4));

        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.VISIBLE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        currentStep = 2;
    }

    private void showStep3() {
        titleView.setText(R.string.ev_add_place_step_3_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 3, 4));

        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.VISIBLE);
        step4Wrapper.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        currentStep = 3;
    }

    private void showStep4() {
        titleView.setText(R.string.ev_add_place_step_4_title);
        currentStepHint.setText(String.format(getContext().getResources().getString(R.string.ev_add_place_current_step_hint), 4, 4));

        loadingScreen.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        thankYouWrapper.setVisibility(View.GONE);

        step1Wrapper.setVisibility(View.GONE);
        step2Wrapper.setVisibility(View.GONE);
        step3Wrapper.setVisibility(View.GONE);
        step4Wrapper.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);
        currentStep = 4;
    }

    /**
     * Authenticated GET of the profile types. A response is parsed and appended to profileTypes
     * even if the activity is gone, and then step 1 is shown on the UI thread. Both failure paths
     * show a dialog whose dismissal calls this method again, and the loading screen stays up
     * meanwhile.
     */
    private void loadProfileTypes() {
        ApiRequest.Builder.get(UrlBuilder.getInstance().buildUrl("/profile_types.json"))
            .authenticate()
            .setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(JSONObject json, boolean isCachedResponse) {
                    profileTypes.addAll(ProfileCategory.parseCategories(json));

                    Activity activity = getActivity();
                    if(null == activity || activity.isFinishing()) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showStep1();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    showRetryDialog(new Runnable() {
                        @Override
                        public void run() {
                            loadProfileTypes();
                        }
                    });
                }

                @Override
                public void onNetworkFailure() {
                    showNoInternetDialog(new Runnable() {
                        @Override
                        public void run() {
                            loadProfileTypes();
                        }
                    });
                }
            })
            .build()
            .start();
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if(!(null == activity || activity.isFinishing())) {
            activity.supportInvalidateOptionsMenu();
            activity.onLoginStateChanged();
            activity.setMenuEnabled(false);
        }
    }

    @Override
    public boolean handleBack() {
        goToPreviousStep();
        return true;
    }

    /**
     * Posts to the main looper so the callbacks of requests can call it from any thread. The
     * action runs from the dismiss listener, not the button, so any way the dialog is dismissed,
     * including cancelling it, also retries through the activity's handler.
     */
    private void showRetryDialog(final Runnable action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if(null == activity || activity.isFinishing()) {
                    return;
                }

                EVDialogWithTextView view = new EVDialogWithTextView(getContext());
                view.setText(getResources().getString(R.string.error_hint_404));

                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.error_button_retry, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(null != action && !activity.isFinishing()) {
                            activity.getHandler().post(action);
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Same flow as showRetryDialog but with the no-internet text. Any dismissal runs the action if
     * the activity is still alive.
     */
    private void showNoInternetDialog(final Runnable action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final EVMainActivity activity = (EVMainActivity) getActivity();
                if(null == activity || activity.isFinishing()) {
                    return;
                }

                EVDialogWithTextView view = new EVDialogWithTextView(getContext());
                view.setText(getResources().getString(R.string.error_hint_no_internet));

                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.error_button_retry, new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(null != action && !activity.isFinishing()) {
                            activity.getHandler().post(action);
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Each call counts as one attempt and rebuilds the whole request from the current
     * createItemPlace. The screen is kept on until a callback clears the flag, and upload progress
     * is posted to the main thread as a percentage on the loading screen.
     */
    private void submitPlace() {
        retryCount++;
        final Activity parent = getActivity();
        if(null == parent || parent.isFinishing()) {
            return;
        }

        parent.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        showProgress(-1);

        MultipartBuilder.UploadProgressListener uploadProgressListener = new MultipartBuilder.UploadProgressListener() {
            @Override
            public void onProgress(long bytesWritten, final int percent) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(percent);
                    }
                });
            }
        };

        final MultipartBuilder builder = new MultipartBuilder(uploadProgressListener).setType(MultipartBuilder.FORM);

        // The profile type and LatLng are dereferenced without checks, so this method expects
        // steps 1 and 2 to have been completed.
        builder.addField("profile_types", createItemPlace.getProfileType().getKey());
        builder.addField("profile[name]", createItemPlace.getName());
        builder.addField("location[address]", createItemPlace.getAddress());
        builder.addField("location[lat]", String.valueOf(createItemPlace.getAddressLatLng().latitude));
        builder.addField("location[long]", String.valueOf(createItemPlace.getAddressLatLng().longitude));
        // The manage flag is sent as the literal string "true" or "false".
        builder.addField("manage_profile", createItemPlace.isWantToManage() ? "true" : "false");

        // Optional fields are left out of the form when null or empty, so an empty field sends no
        // key at all.
        if(null != createItemPlace.getPhone() && !createItemPlace.getPhone().isEmpty()) {
            builder.addField("profile[phone]", createItemPlace.getPhone());
        }
        if(null != createItemPlace.getWebsite() && !createItemPlace.getWebsite().isEmpty()) {
            builder.addField("profile[website_url]", createItemPlace.getWebsite());
        }
        if(null != createItemPlace.getFacebook() && !createItemPlace.getFacebook().isEmpty()) {
            builder.addField("profile[facebook_url]", createItemPlace.getFacebook());
        }
        if(null != createItemPlace.getEmail() && !createItemPlace.getEmail().isEmpty()) {
            builder.addField("profile[contact_email]", createItemPlace.getEmail());
        }
        if(null != createItemPlace.getDescription() && !createItemPlace.getDescription().isEmpty()) {
            builder.addField("profile[description]", createItemPlace.getDescription());
        }

        // The logo goes under profile[logo], and each filled gallery image is added under the
        // repeated key photo_gallery[]. Each file path is resolved from the stored file Uri
        // through FileHelper.getFilePath.
        if(createItemPlace.getLogoImage().hasFileAndThumbnail()) {
            File file = new File(FileHelper.getFilePath(getContext(), createItemPlace.getLogoImage().getFileUri()));
            builder.addFile("profile[logo]", file.getName(), new FileRequestBody(JPEG_MEDIA_TYPE, file));
        }

        for(int index = 0; index < 6; index++) {
            EVCreateItemImage image = createItemPlace.getGalleryImage(index);

            if(null != image && image.hasFileAndThumbnail()) {
                File file = new File(FileHelper.getFilePath(getContext(), image.getFileUri()));
                builder.addFile("photo_gallery[]", file.getName(), new FileRequestBody(JPEG_MEDIA_TYPE, file));
            }
        }

        RequestBody requestBody = builder.build();

        ApiRequest.Builder.post(UrlBuilder.getInstance().buildUrl("/places.json"), requestBody)
            .authenticate()
            .setCallback(new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(final JSONObject json, boolean isCachedResponse) {
                    final Activity parent = getActivity();
                    if(null == parent || parent.isFinishing()) {
                        return;
                    }

                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parent.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Success means the JSON carries an "id". Without one, the server's
                            // "message", or a general error text, is shown and the wizard returns
                            // to step 4 with the data intact.
                            if (json.optString("id", null) == null) {
                                KeyboardUtils.showMessage(parent, json.optString("message", getString(R.string.general_error)));
                                showStep4();
                            } else {
                                showThankYouPage();
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    final Activity parent = getActivity();
                    if(null == parent || parent.isFinishing()) {
                        return;
                    }

                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While retryCount is below 3, the upload is retried after one second,
                            // and the loading screen and keep-screen-on flag stay as they are. The
                            // retry dialog's action does not reset the counter, so after it the
                            // count reaches 4 and the next error shows the dialog again
                            // immediately.
                            if (retryCount < 3) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitPlace();
                                    }
                                }, 1000);
                            } else {
                                // After the automatic retries are used up, the form returns to
                                // step 4, the retry dialog opens and the screen is allowed to turn
                                // off again.
                                showStep4();
                                showRetryDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitPlace();
                                    }
                                });
                                parent.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure() {
                    final Activity parent = getActivity();
                    if(null == parent || parent.isFinishing()) {
                        return;
                    }

                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure skips the automatic retries and goes straight to
                            // step 4 with the no-internet dialog, whose dismissal submits again.
                            showStep4();
                            showNoInternetDialog(new Runnable() {
                                @Override
                                public void run() {
                                    submitPlace();
                                }
                            });
                            parent.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            })
            .build()
            .start();
    }
}
