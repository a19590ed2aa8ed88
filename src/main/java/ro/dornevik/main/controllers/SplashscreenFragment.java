/*
 * Drives the splash screen's startup sequence before handing control to EVSplashscreenActivity.
 * Once the activity exists, proceed gates on terms acceptance, and startDornevikCalls makes sure a
 * city is chosen. makeCallsToDornevik then registers the device and settles a language, and
 * loadAppSettings fetches settings and calls checkExtrasAndLaunchApp. Each failure shows a retry
 * dialog whose dismissal re-runs the terms check, registration or the settings load, so the flow
 * loops until it succeeds or the fragment goes away. The dialog field holds the latest dialog so
 * onDestroyView can close it.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.controllers.popups.CitiesPopup;
import ro.dornevik.main.databinding.PrivacyPolicyAlertDialogBinding;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.helpers.SettingsUpdater;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.models.City;
import ro.dornevik.main.toolbox.DeviceRegistrar;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

public class SplashscreenFragment extends Fragment {

    private static final String TAG = "j";

    private ImageView backgroundImage;
    private ProgressBar progressBar;
    /**
     * Latest dialog built here (terms, 404 or no-internet); each new dialog overwrites the
     * reference, and onDestroyView closes whichever one is held.
     */
    private Dialog dialog;
    /**
     * Holds one generated button per offered language; showLoading hides it.
     */
    private LinearLayout languageButtonsWrapper;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_splashscreen,
                container, false);

        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        backgroundImage = (ImageView) v.findViewById(R.id.background);
        backgroundImage.setImageResource(R.drawable.splashscreen_background);

        // One color tints the spinner and draws both the border and the text of every language
        // button.
        int colorAccent = getResources().getColor(R.color.splash_loading_color);

        progressBar = (ProgressBar) v.findViewById(R.id.loading_screen_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_ATOP);

        languageButtonsWrapper = (LinearLayout) v.findViewById(R.id.language_buttons_wrapper);
        // Clears any children declared in the layout so the wrapper holds only the buttons built
        // below.
        languageButtonsWrapper.removeAllViews();

        // Each code needs a string resource named by the code plus "_locale"; for "en" the label
        // comes from "en_locale".
        final String[] languageCodes = getResources().getStringArray(R.array.language_codes_array);

        for (int counter = 0; counter < languageCodes.length; counter ++) {
            final String languageCode = languageCodes[counter];
            String languageName = ResourceHelper.getString(getContext(), languageCode + "_locale");

            // Codes without a non-empty label get no button, so a code can be listed yet never
            // offered.
            if (languageName == null || languageName.isEmpty()) {
                continue;
            }

            ICTextView button = new ICTextView(getContext());

            // applyDimension converts dp to pixels by multiplying by the screen density: 150dp at
            // a density of 2.0 is 300px, and the int cast truncates any fraction.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
                    .getDisplayMetrics());

            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                    .getDisplayMetrics());

            // All eight corner radii are zero, so the shape is a plain rectangle; with the STROKE
            // style below, only its 1dp outline is drawn.
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, null, null));
            drawable.getPaint().setColor(colorAccent);
            drawable.getPaint().setStrokeWidth(strokeWidth);
            drawable.getPaint().setStyle(Paint.Style.STROKE);
            ViewUtils.setBackground(button, drawable);

            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
                    .getDisplayMetrics());

            button.setPadding(0, padding, 0, padding);
            button.setTextColor(colorAccent);
            button.setGravity(Gravity.CENTER);

            // Upper-cases the label using the device's default locale.
            button.setText(languageName.toUpperCase());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // languageCode is a fresh final variable on each iteration, so each button
                    // selects its own code.
                    selectLanguage(languageCode);
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                    .getDisplayMetrics());

            // Top and bottom margins of 10dp leave 20dp between neighbouring buttons.
            lp.setMargins(0, margin, 0, margin);

            languageButtonsWrapper.addView(button, lp);
        }

        // The fragment starts in the loading state: buttons hidden, spinner shown.
        showLoading();

        return v;
    }

    /**
     * Does nothing when the fragment is detached or the code is null or empty. Otherwise it
     * switches to the loading state, stores the code in the user session, starts a settings load
     * and sends the language through DeviceRegistrar, in that order, so the language is already
     * stored when the last two calls start.
     */
    private void selectLanguage(String languageCode) {
        Context context = getContext();

        if (context == null || languageCode == null || languageCode.isEmpty()) {
            return;
        }

        showLoading();
        // save the user language
        EVAppController.getInstance().getUserSession().setLanguage(languageCode, context);

        // The language is stored before settings load. makeCallsToDornevik's fallback check reads
        // it back from the session, so once it is stored the "en" fallback is skipped.
        loadAppSettings();
        DeviceRegistrar.sendUserLanguage();
    }

    /**
     * Called when the view is built and again whenever a language is chosen.
     */
    private void showLoading() {
        languageButtonsWrapper.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The flow starts here rather than in onCreateView because its dialogs and popups need the
        // host activity.
        super.onActivityCreated(savedInstanceState);

        proceed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // The listener is cleared first, so closing the dialog together with the view does not
        // fire its proceed or retry callback.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Re-entered on dismissal of the terms dialog and the offline dialog. Example: with terms not
     * accepted and no network, the offline dialog appears; dismissing it checks both conditions
     * again. Once the terms are accepted, the flow moves on to startDornevikCalls.
     */
    private void proceed() {
        boolean termsAccepted = EVAppController.getInstance().getUserSession().hasAcceptedTerms();

        if (termsAccepted) {
            startDornevikCalls();
        } else {
            if (EVAppController.getInstance().isNetworkAvailable()) {
                showTermsDialog();
            } else {
                showNoInternetDialog(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        proceed();
                    }
                });
            }
        }
    }

    private void showTermsDialog() {
        // Posting to a view queues the dialog build on the main thread, so it runs after
        // onActivityCreated has returned.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();

                // The activity may have gone away before the posted work runs; then no dialog is
                // built and the flow stops here.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The theme wrapper gives the support AlertDialog the app's MainActivityTheme.
                android.support.v7.app.AlertDialog.Builder dialogBuilder
                        = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MainActivityTheme));

                // Not cancelable, so back presses and outside touches cannot close the terms
                // without accepting them.
                dialogBuilder.setCancelable(false);

                final PrivacyPolicyAlertDialogBinding dataBinding = PrivacyPolicyAlertDialogBinding.inflate(LayoutInflater.from(activity), null);
                // show that it's loading
                dataBinding.setLoading(false);
                dataBinding.executePendingBindings();
                // set the progress bar color to be the same as accent color
                dataBinding.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
                // enable javascript and disable zoom controls
                dataBinding.webView.getSettings().setJavaScriptEnabled(true);
                dataBinding.webView.getSettings().setBuiltInZoomControls(false);
                dataBinding.webView.getSettings().setDisplayZoomControls(false);
                // use the inflated layout as the dialog content
                dialogBuilder.setView(dataBinding.getRoot());
                // create the dialog
                final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
                // Kept in the field so onDestroyView can close it along with the view.
                dialog = alertDialog;
                // setup acceptance listener
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.terms_and_services_accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // mark that the user has accepted terms
                        EVAppController.getInstance().getUserSession().acceptTerms();
                        dialogInterface.dismiss();
                    }
                });
                // setup dismiss listener
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Runs on every dismissal. After acceptance proceed() moves on to
                        // startDornevikCalls; otherwise it shows the terms again.
                        proceed();
                    }
                });

                // setup webview client for redirects
                dataBinding.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // open this url
                        view.loadUrl(url);
                        // Every link is loaded inside this same web view, so navigation stays
                        // within the dialog.
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // notify the ui we're no longer loading. This is needed, because
                        // it must be on the main thread
                        dataBinding.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // we're done and we should see the content
                                dataBinding.setLoading(true);
                                dataBinding.executePendingBindings();

                                // set the accept button to visible
                                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

                // The terms URL comes from the app settings for this activity.
                dataBinding.webView.loadUrl(EVAppController.getInstance()
                        .getAppSettings().getTermsOfUseUrl(activity));

                // expand dialog to fill the screen
                WindowManager.LayoutParams layoutParams
                        = alertDialog.getWindow().getAttributes();

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                alertDialog.getWindow().setAttributes(layoutParams);
                // display the dialog
                alertDialog.show();
                // hide the accept button before the webview is ready to accept the user
                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posted to the main thread. Without a selected city, the cities popup comes first and a pick
     * starts registration; with a city, registration starts directly.
     */
    private void startDornevikCalls() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                boolean isCitySet = EVAppController.getInstance().getAppSettings().getSelectedCity() != null;

                if (!isCitySet) {
                    showCitiesPopup();
                } else {
                    // start calls with dornevik API
                    EVAppController.getInstance().getUserSession();

                    EVAppController.getInstance().isNetworkAvailable();

                    Logger.debug(TAG, "onActivityCreated: make calls to dornevik");

                    makeCallsToDornevik();
                }
            }
        });
    }

    /**
     * Show the cities popup.
     */
    private void showCitiesPopup() {
        Logger.debug(TAG, "showCitiesPopup");

        // The cast requires an EVSplashscreenActivity host; a missing or finishing activity ends
        // the flow without a popup.
        final EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Posting to the content frame defers the popup until the main thread reaches it, after
        // the current call returns.
        activity.getContentFrame().post(new Runnable() {
            @Override
            public void run() {
                // create and display the cities popup
                CitiesPopup popup = new CitiesPopup(activity, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // A dismissal with no saved city reopens the popup, so the flow cannot go
                        // on until a city exists.
                        City city = EVAppController.getInstance().getAppSettings().getSelectedCity();

                        if (city == null) {
                            // user did not select a city by any mean
                            showCitiesPopup();
                        }
                    }
                }, new CitiesPopup.CityPickListener() {
                    @Override
                    public void onCityPicked(City city) {
                        // forget the last registration, so the device registers again
                        EVAppController.getInstance().getUserSession()
                                .setDeviceRegisterMd5((byte[]) null);
                        // clear the settings' last update
                        EVAppController.getInstance().getUserSession()
                                .setAppSettingsTimestamp(-1L);
                        // Registration, settings timestamp and settings version are cleared before
                        // the new city is saved and registration restarts.
                        EVAppController.getInstance().getUserSession()
                                .setAppSettingsVersionCode(-1);
                        // set the new city
                        EVAppController.getInstance().getAppSettings()
                                .saveCity(city);
                        // make the rest of the calls to dornevik
                        makeCallsToDornevik();
                    }
                });

                popup.showAtBottom(activity.getWindow().getDecorView());
            }
        });
    }

    /**
     * Starts device registration and reacts to its three outcomes. On success it loads settings or
     * first settles a language. On failure it shows the 404 dialog, and when offline it shows the
     * no-internet dialog, whose dismissal retries registration. Dialog work is moved to the main
     * thread with runOnUiThread, and a detached fragment simply stops the flow.
     */
    private void makeCallsToDornevik() {
        Logger.debug(TAG, "makeCallsToDornevik");

        DeviceRegistrar deviceRegistrar = new DeviceRegistrar(new DeviceRegistrar
                .RegistrationListener() {
            @Override
            public void onSuccess() {
                Logger.debug(TAG, "makeCallsToDornevik: registration successful");

                // A null or empty stored language counts as not chosen.
                boolean isLanguageChosen = EVAppController.getInstance().getUserSession().getLanguage()
                        != null && !EVAppController.getInstance().getUserSession().getLanguage().isEmpty();

                if (isLanguageChosen) {
                    //load app settings
                    Logger.debug(TAG, "makeCallsToDornevik: registration successful: get app settings");

                    loadAppSettings();
                } else {
                    // a language was not pushed

                    Logger.debug(TAG, "makeCallsToDornevik: registration successful: set user language");

                    final Activity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // get all supported languages
                                String[] languageCodes = getResources()
                                        .getStringArray(R.array.language_codes_array);

                                // With a single supported code, no device check is made.
                                if (languageCodes.length == 1) {
                                    // only one supported language. just use that
                                    selectLanguage(languageCodes[0]);
                                } else {
                                    // Example: device language "ro" with codes {"en","ro"} matches
                                    // only "ro"; device language "de" matches none and falls
                                    // through to "en" below.
                                    String deviceLanguage
                                            = Locale.getDefault().getLanguage();

                                    // A code is taken when the device's language code starts
                                    // with it.
                                    for (int i = 0; i < languageCodes.length; i++) {
                                        // Each matching code calls selectLanguage, and each call
                                        // stores its code and starts its own settings load.
                                        if (deviceLanguage.startsWith(languageCodes[i])) {
                                            // if this language is supported, we will use it
                                            selectLanguage(languageCodes[i]);
                                        }
                                    }

                                    // if nothing was selected, fall back to english
                                    if (EVAppController.getInstance().getUserSession().getLanguage()
                                            == null
                                            || EVAppController.getInstance().getUserSession().getLanguage()
                                            .isEmpty()) {
                                        // An empty codes array skips the loop and also ends up
                                        // selecting "en" here.
                                        selectLanguage("en");
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Any registration failure gets the 404 dialog, whose dismissal always re-runs
                // makeCallsToDornevik.
                Logger.debug(TAG, "makeCallsToDornevik: 404 error");

                // If the fragment is detached, no dialog is shown and nothing retries.
                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show404Dialog();
                        }
                    });
                }
            }

            @Override
            public void onOffline() {
                Logger.debug(TAG, "makeCallsToDornevik: no internet error");

                boolean net = EVAppController.getInstance().isNetworkAvailable();

                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing this dialog repeats registration from the start.
                            showNoInternetDialog(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    makeCallsToDornevik();
                                }
                            });
                        }
                    });
                }
            }
        });

        // Starts the registration whose outcome arrives in the listener above.
        deviceRegistrar.register();
    }

    /**
     * Builds a SettingsUpdater whose listener decides the next step. Loaded settings launch the
     * app, and a 404 shows the retry dialog that restarts from registration. A missing connection
     * shows the offline dialog, whose dismissal calls this method again.
     */
    private void loadAppSettings() {
        Logger.debug(TAG, "getAppSettings");

        new SettingsUpdater(new SettingsUpdater.SettingsListener() {
            @Override
            public void onSettingsLoaded(boolean hasAuthorities, boolean hasFacebookShareKey,
                                         boolean hasFacebookLoginKey) {
                Logger.debug(TAG, "getAppSettings: onLoadedSettings");

                final EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();

                // A missing or finishing host means the launch is dropped and the flow stops.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Logger.debug(TAG, "getAppSettings: onLoadedSettings: activity not null");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The settings are flagged as loaded before control is handed to
                        // activity.checkExtrasAndLaunchApp().
                        EVAppController.getInstance().getAppSettings()
                                .setAppSettingsDownloaded(true);

                        Logger.debug(TAG, "getAppSettings: onLoadedSettings: activity not null: check " +
                                "extras");

                        // From here the activity decides what to launch; the splash flow has no
                        // further step.
                        activity.checkExtrasAndLaunchApp();
                    }
                });
            }

            @Override
            public void onNotFound(String errorMsg) {
                // On a 404 here the retry restarts from device registration, not only from loading
                // settings, because show404Dialog always calls makeCallsToDornevik.
                Logger.debug(TAG, "getAppSettings: 404 error");

                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show404Dialog();
                        }
                    });
                }
            }

            @Override
            public void onNoInternetConnection() {
                // Unlike the 404 case, this retry repeats only the settings load, not
                // registration.
                Logger.debug(TAG, "getAppSettings: no internet error");

                boolean net = EVAppController.getInstance().isNetworkAvailable();

                final Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    loadAppSettings();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows nothing if the activity is null or finishing. Retry, or any other dismissal, restarts
     * makeCallsToDornevik. The new dialog replaces the reference held in dialog.
     */
    private void show404Dialog() {
        EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The dialog body is a custom text view carrying the 404 hint.
        EVDialogWithTextView builderView = new EVDialogWithTextView(getContext());
        builderView.setText(getResources().getString(R.string.error_hint_404));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(builderView)
                .setPositiveButton(R.string.error_button_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry only dismisses; the actual retry is done by the dismiss
                                // listener set below.
                                dialogInterface.dismiss();
                            }
                        });

        dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                makeCallsToDornevik();
            }
        });

        dialog.show();
    }

    /**
     * Shows the offline message with a dismiss listener supplied by the caller, which decides the
     * retried step: proceed, makeCallsToDornevik or loadAppSettings. Nothing is shown if the host
     * is missing or finishing, and then no retry happens. The dialog stays cancelable, so back
     * also dismisses it and triggers the same retry.
     */
    private void showNoInternetDialog(DialogInterface.OnDismissListener dismissListener) {
        EVSplashscreenActivity activity = (EVSplashscreenActivity) getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        EVDialogWithTextView builderView = new EVDialogWithTextView(getContext());
        builderView.setText(getResources().getString(R.string.error_hint_no_internet));


        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(builderView)
                .setPositiveButton(R.string.error_button_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

        // Overwrites the dialog field so onDestroyView can find and close this dialog.
        dialog = builder.create();

        dialog.setOnDismissListener(dismissListener);

        dialog.show();
    }
}
