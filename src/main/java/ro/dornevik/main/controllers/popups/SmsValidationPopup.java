/*
 * Runs a full-screen, two-step phone verification in a popup window. The first page takes a
 * 9-character local number plus acceptance of the terms and POSTs the number, prefixed with +40,
 * to the SMS endpoint. The second page takes a 4-character code and PUTs it to the same endpoint.
 * The two pages live in one inflated view and are switched by visibility. State shared between the
 * steps is the terms flag and a resend countdown driven by one-second Handler ticks. Server
 * replies are handled on the UI thread and only while the activity is not finishing. On a verified
 * code the session is marked phone-confirmed, the activity is asked to handle the stored
 * destination and the popup closes. API errors and network failures show a dialog whose closing
 * repeats the same request.
 */
package ro.dornevik.main.controllers.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dornevik.android.explorero.R;

import okhttp3.FormBody;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.ExternalLinksWebFragment;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICEditText;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVDialogWithTextView;

public class SmsValidationPopup extends PopupWindow {

    // states
    private RelativeLayout phonePage;
    /**
     * The phone page starts visible and the code page hidden; the code below keeps one shown and
     * the other gone.
     */
    private RelativeLayout codePage;

    /**
     * Its loading state marks a send request in flight and blocks another submit.
     */
    private EVBlackLoadingButton phoneButton;
    private ImageView phoneCheckbox;
    private ICTextView phoneError;
    private ICEditText phoneEdit;

    /**
     * Its loading state marks a verify request in flight; unlike the phone button, its enabled
     * state is not tied to input validity.
     */
    private EVBlackLoadingButton codeButton;
    private ICTextView codeLabel;
    private ICTextView codeError;
    private ICEditText codeEdit;

    // resend
    private int resendCountdown = 30;
    /**
     * A Handler created without a Looper uses the constructing thread's Looper. All countdown
     * ticks are posted here, so removeCallbacksAndMessages(null) cancels any pending tick.
     */
    private Handler handler = new Handler();
    /**
     * Shown while the countdown runs and hidden when it reaches zero.
     */
    private FrameLayout resendDelayWrapper;
    private ProgressBar resendDelayProgress;
    private ICTextView resendDelayText;
    /**
     * Has effect only once resendCountdown is zero.
     */
    private ICTextView resendButton;

    // states
    private boolean termsAccepted = false;

    /**
     * Used for inflating, resources, system services and UI-thread posting. Each server callback
     * and dialog checks that it is present and not finishing before touching it.
     */
    private Activity activity;
    /**
     * Passed to EVMainActivity.handleAction after a successful verification.
     */
    private InfoField destination;

    public SmsValidationPopup(Activity activity, InfoField destination) {
        // No content view yet; the window fills its parent and is focusable. setupViews supplies
        // the content.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.destination = destination;

        // Resize mode lets the window shrink when the keyboard opens, so the fields stay
        // reachable.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setupViews();
    }

    // == view logic

    private void submitPhoneIfValid() {
        // The loading check stops a second SMS request while one is in flight, for example from a
        // tap followed by the Done key.
        if (isPhoneValid() && !phoneButton.isLoading())
            sendSmsCode();
    }

    private void submitCodeIfValid() {
        // A code shorter or longer than 4 characters is ignored silently; no error text is shown.
        if (isCodeValid() && !codeButton.isLoading())
            verifyCode();
    }

    private void updateCheckbox() {
        phoneCheckbox.setImageResource(termsAccepted ? R.drawable.incident_checkbox_selected : R.drawable.incident_checkbox);
    }

    private void updatePhoneButton() {
        phoneButton.setEnabled(isPhoneValid());
    }

    private boolean isPhoneValid() {
        // Only the length is checked here: exactly 9 characters and accepted terms. "123456789"
        // with the box ticked passes, while 8 or 10 characters fail.
        return phoneEdit.getText().length() == 9 && termsAccepted;
    }

    private boolean isCodeValid() {
        // Valid only at exactly 4 characters.
        return codeEdit.getText().length() == 4;
    }

    // == view things

    private void setupViews() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_sms_validation, null);

        phonePage = (RelativeLayout) view.findViewById(R.id.ask_phone_page);
        codePage = (RelativeLayout) view.findViewById(R.id.ask_code_page);
        // The flow always starts on the phone page.
        codePage.setVisibility(View.GONE);

        phoneButton = (EVBlackLoadingButton) view.findViewById(R.id.ask_phone_button);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPhoneIfValid();
            }
        });

        phoneCheckbox = (ImageView) view.findViewById(R.id.ask_phone_checkbox_image);
        // Draws the initial unticked image before any click can change termsAccepted.
        updateCheckbox();
        phoneCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, then redraws the box and re-evaluates the phone button,
                // since validity depends on the terms.
                termsAccepted = !termsAccepted;
                updateCheckbox();
                updatePhoneButton();
            }
        });

        ICTextView termsText = (ICTextView) view.findViewById(R.id.ask_phone_checkbox_text);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page opens only from an EVMainActivity that is still running;
                // otherwise the tap does nothing.
                if (activity == null || activity.isFinishing() || !(activity instanceof EVMainActivity))
                    return;

                String external_url = EVAppController.getInstance().getAppSettings().getTermsOfUseUrl(activity);
                // The terms URL comes from the app settings and gets the common parameters
                // appended before it is shown in a web fragment.
                external_url = UrlBuilder.getInstance().appendCommonParams(external_url);

                ExternalLinksWebFragment fragment = new ExternalLinksWebFragment(activity.getResources().getString(R.string.settings_text_terms_of_service), external_url);
                ((EVMainActivity)activity).showFragment(fragment, false);
            }
        });

        phoneError = (ICTextView) view.findViewById(R.id.ask_phone_error_label);
        phoneEdit = (ICEditText) view.findViewById(R.id.ask_phone_edit_text);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit re-checks validity and clears any server error from an earlier
                // attempt.
                updatePhoneButton();
                // clear phone error
                phoneError.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        // Sets the initial state, which is disabled while the field is empty.
        updatePhoneButton();
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhoneIfValid();
                }

                // Returning true consumes every editor action, not just Done, so the editor's
                // default handling does not run.
                return true;
            }
        });

        codeLabel = (ICTextView) view.findViewById(R.id.ask_code_label);
        codeButton = (EVBlackLoadingButton) view.findViewById(R.id.ask_code_button_ok);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCodeIfValid();
            }
        });

        resendDelayWrapper = (FrameLayout) view.findViewById(R.id.ask_code_resend_delay_wrapper);
        resendDelayProgress = (ProgressBar) view.findViewById(R.id.ask_code_resend_delay_progress_bar);
        resendDelayText = (ICTextView) view.findViewById(R.id.ask_code_resend_delay_text);
        resendButton = (ICTextView) view.findViewById(R.id.ask_code_resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend is ignored until the countdown reaches zero. It does not call the API
                // itself: it empties the number field and returns to the phone page, so the user
                // submits again.
                if (resendCountdown > 0) // timeout, not active
                    return;

                // reset phone field
                phoneEdit.setText("");

                // swap pages
                codePage.setVisibility(View.GONE);
                phonePage.setVisibility(View.VISIBLE);

                focusPhoneField();
            }
        });

        codeError = (ICTextView) view.findViewById(R.id.ask_code_error_label);
        codeEdit = (ICEditText) view.findViewById(R.id.ask_code_edit_text);

        this.setFocusable(true);
        // With an outside-touchable, focusable window, touches outside it can dismiss it.
        this.setOutsideTouchable(true);

        this.setContentView(view);

        // auto focus on phone edit text field
        this.getContentView().post(new Runnable() {
            @Override
            public void run() {
                // Posted to the content view so that it runs once the view is attached and can
                // take focus and the keyboard.
                focusPhoneField();
            }
        });
    }

    private void focusPhoneField() {
        // Focus is requested even when the activity is finishing; only the keyboard request is
        // skipped then.
        phoneEdit.requestFocus();
        if (activity == null || activity.isFinishing())
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void focusCodeField() {
        codeEdit.requestFocus();
        if (activity == null || activity.isFinishing())
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    // == Send SMS api logic

    private void sendSmsCode() {
        // Setting loading first lets submitPhoneIfValid reject repeat submits until a reply resets
        // it.
        phoneButton.setIsLoading(true);

        // The country prefix is fixed, so "123456789" is sent as "+40123456789".
        String fullPhone = "+40" + phoneEdit.getText().toString();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phone", fullPhone);
        FormBody.Builder formBody = formBuilder;

        ApiRequest apiRequest = ApiRequest.Builder.post(UrlBuilder.getInstance().buildUrl("/sms.json"), formBody.build())
                .build();

        apiRequest.setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, boolean isCached) {
                        // If the activity is gone, the reply is dropped without resetting the
                        // loading state.
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success is read from the JSON "code" field, not from the HTTP
                                // layer. optInt returns 0 when the field is missing, so that case
                                // falls to the error branch; 201 succeeds and 422 shows the server
                                // message.
                                int code = object.optInt("code");
                                if (code >= 200 && code < 300) {
                                    // move to second page: ask for code
                                    String label = String.format(activity.getString(R.string.phone_validation_ask_code_label), "+40" + phoneEdit.getText().toString());

                                    codeLabel.setText(label);

                                    codePage.setVisibility(View.VISIBLE);
                                    phonePage.setVisibility(View.GONE);

                                    // reset timer
                                    handler.removeCallbacksAndMessages(null);
                                    resendCountdown = 30;
                                    updateResendCounter();
                                    handler.postDelayed(createResendTick(), 1000);

                                    // code
                                    codeEdit.setText("");
                                    focusCodeField();
                                } else {
                                    phoneError.setText(object.optString("message"));
                                }

                                // Loading is cleared in both branches so the button can be used
                                // again.
                                phoneButton.setIsLoading(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry dialog reruns sendSmsCode when it closes, which reads
                                // the number field again.
                                showNotFoundDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSmsCode();
                                    }
                                });

                                phoneButton.setIsLoading(false);
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSmsCode();
                                    }
                                });

                                phoneButton.setIsLoading(false);
                            }
                        });
                    }
                })
                .prepare()
                .send();
    }

    /**
     * Sends only the entered code as phone_token, with PUT to the same path the number was posted
     * to.
     */
    private void verifyCode() {
        codeButton.setIsLoading(true);

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phone_token", codeEdit.getText().toString());
        FormBody.Builder formBody = formBuilder;

        ApiRequest apiRequest = ApiRequest.Builder.put(UrlBuilder.getInstance().buildUrl("/sms.json"), formBody.build())
                .build();
        apiRequest.setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(final JSONObject object, boolean isCached) {
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int code = object.optInt("code");
                                // As with the SMS request, success means a "code" between 200 and
                                // 299 inclusive; anything else shows the server message under the
                                // code field.
                                if (code >= 200 && code < 300) {
                                    // The session is marked phone-confirmed before the activity
                                    // handles the destination.
                                    EVAppController.getInstance().getSessionManager().setPhoneConfirmed(true);

                                    // The destination is handled only when the host is an
                                    // EVMainActivity; the popup still closes otherwise.
                                    if (activity instanceof EVMainActivity)
                                        ((EVMainActivity) activity).handleAction(destination);

                                    // The keyboard is hidden in two ways, once from the activity
                                    // and once from the code field, before the window closes.
                                    KeyboardUtils.hideKeyboard(activity);
                                    KeyboardUtils.hideKeyboard(activity, codeEdit);

                                    dismiss();
                                } else {
                                    // Show error in code dialog
                                    codeError.setText(object.optString("message"));
                                }

                                // Loading is cleared in both branches, including after the window
                                // has been dismissed.
                                codeButton.setIsLoading(false);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Retrying calls verifyCode again, which reads whatever is then in
                                // the code field.
                                showNotFoundDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyCode();
                                    }
                                });

                                codeButton.setIsLoading(false);
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure() {
                        if (activity == null || activity.isFinishing())
                            return;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyCode();
                                    }
                                });

                                codeButton.setIsLoading(false);
                            }
                        });
                    }
                })
                .prepare()
                .send();
    }

    // == resend api logic

    private void updateResendCounter() {
        // The progress bar value is the number of remaining seconds, so it reads 30 right after a
        // send.
        resendDelayWrapper.setVisibility(View.VISIBLE);
        resendDelayProgress.setProgress(resendCountdown);

        // The counter resource is a format pattern filled with the remaining seconds.
        String label = String.format(activity.getString(R.string.phone_validation_ask_code_resend_counter), resendCountdown);
        resendDelayText.setText(label);
    }

    /**
     * Each tick lowers the counter by one and posts a fresh tick one second later while time
     * remains. From 30, the shown values run 29 down to 1. The tick that reaches 0 hides the
     * wrapper and posts nothing more, which enables resend after about 30 seconds.
     */
    private Runnable createResendTick() {
        return new Runnable() {
            @Override
            public void run() {
                resendCountdown--;
                if (resendCountdown > 0) {
                    updateResendCounter();
                    handler.postDelayed(createResendTick(), 1000);
                } else {
                    resendDelayWrapper.setVisibility(View.GONE);
                }
            }
        };
    }

    // == error management
    private void showNotFoundDialog(final Runnable onOk) {
        // If the activity is finishing, no dialog appears and onOk never runs, so the request is
        // not retried.
        if (activity == null || activity.isFinishing())
            return;

        EVDialogWithTextView view = new EVDialogWithTextView(activity);
        view.setText(activity.getResources().getString(R.string.error_hint_404));

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // The retry hangs on dismissal, not on the button, so closing the dialog another way also
        // retries. It is posted to the main looper so it runs after the dismissal finishes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onOk != null)
                    new Handler(Looper.getMainLooper()).post(onOk);
            }
        });

        alertDialog.show();
    }

    /**
     * Same retry flow as showNotFoundDialog, with the no-internet text.
     */
    private void showNoInternetDialog(final Runnable onOk) {
        if (activity == null || activity.isFinishing())
            return;

        EVDialogWithTextView view = new EVDialogWithTextView(activity);
        view.setText(activity.getResources().getString(R.string.error_hint_no_internet));

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.error_button_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onOk != null)
                    new Handler(Looper.getMainLooper()).post(onOk);
            }
        });

        alertDialog.show();
    }

    public void showAtBottom(View parent) {
        // Bottom gravity with zero offsets; the full-size layout parameters make the window cover
        // the parent's window.
        super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
