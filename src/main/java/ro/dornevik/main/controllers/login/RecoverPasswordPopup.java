/*
 * Shows a full-screen popup where the user enters an email address and asks the session manager to
 * send a password reset. When the result arrives, its message is shown through the host activity;
 * success also disables the send button, and after 500 ms the popup closes if still open. A
 * support line, built from two colored text spans, opens the device's email chooser. Keyboard
 * hiding and closing are posted to the main looper and run only while the activity is not
 * finishing.
 */
package ro.dornevik.main.controllers.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVSplashscreenActivity;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.toolbox.EVFormTextField;
import ro.dornevik.main.toolbox.ICTextView;

public class RecoverPasswordPopup extends PopupWindow {

    /**
     * Height of the scroll view after first layout, used to make the page and second wrapper one
     * screen tall; -1 means not yet measured.
     */
    private int measuredHeight = -1;
    private Activity activity;

    public RecoverPasswordPopup(Activity activity) {
        // Static inflation is needed because the super call must come before any instance member
        // is used; true makes the window focusable for the email field.
        super(inflateLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        setUpViews();
    }

    private static View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ev_popup_login_recover, null);
    }

    /**
     * Called from the constructor; it adds the listeners and sizes the views for this popup
     * instance.
     */
    public void setUpViews() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hiding the keyboard is deferred to a later main-thread message and skipped if
                // the activity is finishing by then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            RecoverPasswordPopup.this.hideKeyboard();
                        }
                    }
                });
            }
        });

        final ScrollView scrollView = (ScrollView) getContentView().findViewById(R.id.scroll_view);
        final RelativeLayout pageWrapper = (RelativeLayout) getContentView().findViewById(R.id.page_wrapper);

        if (measuredHeight == -1) {
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Runs once after first layout; a scroll view 1600 px tall makes both the page
                    // wrapper and the second wrapper 1600 px tall.
                    measuredHeight = scrollView.getHeight();
                    Logger.d("measured login screen height", String.valueOf(measuredHeight));
                    pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            measuredHeight));
                    getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            measuredHeight));
                    // One-shot: later layout passes keep the sizes set here.
                    ViewUtils.removeLayoutListener(getContentView(), this);
                }
            });
        } else {
            pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    measuredHeight));
            getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    measuredHeight));
        }
        final EVFormTextField emailField = (EVFormTextField) getContentView().findViewById(R.id.field_email);
        final CardView sendButton = (CardView) getContentView().findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result callback shows its message through a view of the host activity; hosts
                // other than EVMainActivity and EVSplashscreenActivity get no message and no
                // auto-close.
                SessionManager.requestPasswordReset(getContentView().getContext(), emailField.getText().toString(), new SessionManager.AuthCallback() {
                    @Override
                    public void onResult(boolean success, final String message) {
                        if (activity != null && !activity.isFinishing()) {
                            View mainWrapper = null;
                            if (activity instanceof EVMainActivity) {
                                mainWrapper = ((EVMainActivity) activity).getActionBarView();
                            } else if (activity instanceof EVSplashscreenActivity) {
                                mainWrapper = ((EVSplashscreenActivity) activity).getContentFrame();
                            }
                            if (mainWrapper != null) {
                                // The callback parameter is not final, so it is copied to a final
                                // local to be read inside the anonymous Runnable.
                                final boolean finalMessage = success;
                                mainWrapper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalMessage) {
                                            KeyboardUtils.showMessage(activity, message);
                                            // After a successful request the button loses its
                                            // listener and turns grey, so the same popup cannot
                                            // send a second request.
                                            sendButton.setOnClickListener(null);
                                            sendButton.setCardBackgroundColor(Color.parseColor("#919191"));
                                        } else {
                                            KeyboardUtils.showMessage(activity, message);
                                        }
                                        // Both outcomes close the popup: 500 ms after the message,
                                        // if it is still showing, a further posted step hides the
                                        // keyboard and dismisses it.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isShowing()) {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (activity != null && !activity.isFinishing()) {
                                                                hideKeyboard();
                                                                dismiss();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the email field triggers the same send path as tapping the button.
                    sendButton.performClick();
                }
                // Returning false leaves the editor's default Done handling in place.
                return false;
            }
        });

        ((ImageView) getContentView().findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // Dismissal is posted so it runs on the main thread after the click returns, and
                // only while the activity is not finishing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            hideKeyboard();
                            dismiss();
                        }
                    }
                });
            }
        });

        ICTextView supportLink = (ICTextView) getContentView().findViewById(R.id.button_support);
        String prefix = getContentView().getResources().getString(R.string.ev_login_popup_recover_support_hint);
        // The visible text is the hint prefix followed by the feedback_receiver string. For a
        // prefix of 20 characters, characters 0–19 are white and the rest use the login button
        // color.
        SpannableString ss = new SpannableString(prefix + getContentView().getResources().getString(R.string.feedback_receiver));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        ss.setSpan(foregroundColorSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getContentView().getResources().getColor(R.color.login_button_background));
        ss.setSpan(foregroundColorSpan2, prefix.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportLink.setText(ss);
        supportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportEmail();
            }
        });
    }

    /**
     * Opens an email chooser addressed to support; does nothing if the activity is null or
     * finishing.
     */
    private void sendSupportEmail() {
        if (activity != null && !activity.isFinishing()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            sendIntent.setType("message/rfc822");
            // The recipient comes from the app settings' feedback receiver resource.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getContentView().getResources().getString(EVAppController.getInstance().getAppSettings().getFeedbackReceiverRes())});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContentView().getResources().getString(R.string.ev_login_popup_title_recover));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                // startActivity throws ActivityNotFoundException when no app matches; this is
                // caught and a toast is shown.
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Runs on the calling thread without a posting step or activity check; the callers here run it
     * from main-thread messages after checking the activity.
     */
    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity);
        KeyboardUtils.hideKeyboard(activity, getContentView());
    }


    public void show() {
        if (activity != null && !activity.isFinishing()) {
            // Anchored at the bottom of the activity's decor view; nothing is shown if the
            // activity is null or finishing.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
