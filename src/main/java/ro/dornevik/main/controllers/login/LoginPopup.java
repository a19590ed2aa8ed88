/*
 * Shows a full-screen login popup over an activity, with two panes: a quick-login pane (Facebook,
 * Google, create account, optional "just enter") and an email/password pane. The back button moves
 * from the email/password pane to the quick pane, and from the quick pane it closes the popup. The
 * session listener is registered in show and removed on dismiss, and a Facebook-flagged state
 * change closes the popup. Actions that open other popups or show messages are posted to a view of
 * the hosting EVMainActivity or EVSplashscreenActivity, so other activity types get no such
 * follow-up.
 */
package ro.dornevik.main.controllers.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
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

/**
 * T only restricts the constructor to Activity subclasses; behaviour branches on the runtime type,
 * EVMainActivity or EVSplashscreenActivity.
 */
public class LoginPopup<T extends Activity> extends PopupWindow {

    private Context context;
    /**
     * Height of the scroll view after first layout, used to give each pane exactly one screen of
     * height; -1 means not yet measured.
     */
    private int measuredHeight = -1;
    private Activity activity;
    private Runnable dismissCallback;
    private boolean allowJustEnter;
    private RelativeLayout quickLoginWrapper;
    private RelativeLayout userPassWrapper;
    private ScrollView scrollView;
    private ImageView backButton;
    /**
     * Only state changes flagged as social login close the popup, and only while the activity is
     * not finishing; other changes leave it open.
     */
    private SessionManager.SessionListener loginListener = new SessionManager.SessionListener() {
        @Override
        public void onStateChanged(int newState, SessionManager sessionManager, boolean isSocialLogin) {
            if (isSocialLogin && activity != null && !activity.isFinishing()) {
                dismiss();
            }
        }
    };

    public LoginPopup(T activity, boolean allowJustEnter, Runnable dismissCallback) {
        // The layout is inflated by a static helper because no instance members can be used before
        // the super call; the final true makes the window focusable so its text fields can take
        // input.
        super(inflateLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.allowJustEnter = allowJustEnter;
        this.activity = activity;
        // The application context is what the email login call receives, so it does not hold the
        // activity.
        this.context = activity.getApplicationContext();
        this.dismissCallback = dismissCallback;
        setUpViews();
    }

    private static View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ev_popup_login, null);
    }

    private void setUpViews() {
        setFocusable(true);
        setOutsideTouchable(true);
        // The listener is added in show and removed in onDismiss.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is hidden and the listener removed on every dismissal path: back
                // button, just-enter, social login or outside touch.
                hideKeyboard();
                EVAppController.getInstance().getSessionManager().removeListener(loginListener);
                if (dismissCallback != null) {
                    // Posting runs the caller's callback in a later main-thread message, after the
                    // dismissal has finished, not inside the listener.
                    new Handler(Looper.getMainLooper()).post(dismissCallback);
                }
            }
        });

        // When the session manager reports state 1 and the host is EVMainActivity, the Facebook
        // login flow is started as soon as the popup is built, before it is shown.
        if (activity != null && activity instanceof EVMainActivity && EVAppController.getInstance().getSessionManager().getSessionState() == 1) {
            ((EVMainActivity) activity).loginWithFacebook();
        }

        scrollView = (ScrollView) getContentView().findViewById(R.id.scroll_view);
        final RelativeLayout pageWrapper = (RelativeLayout) getContentView().findViewById(R.id.page_wrapper);
        quickLoginWrapper = (RelativeLayout) getContentView().findViewById(R.id.quick_login_wrapper);
        userPassWrapper = (RelativeLayout) getContentView().findViewById(R.id.user_pass_login_wrapper);

        if (measuredHeight == -1) {
            getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Runs once after the first layout pass. For example, a scroll view 1800 px
                    // tall gives the page wrapper and both panes a height of 1800 px, so each pane
                    // fills the visible area.
                    measuredHeight = scrollView.getHeight();
                    Logger.d("measured login screen height", String.valueOf(measuredHeight));

                    pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
                    quickLoginWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
                    userPassWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));

                    // Removing the listener keeps later layout passes from resizing the panes
                    // again.
                    ViewUtils.removeLayoutListener(getContentView(), this);
                }
            });
        } else {
            pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
            quickLoginWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
            userPassWrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
        }

        final ICTextView createHint = (ICTextView) getContentView().findViewById(R.id.quick_login_hint_create);
        // The hint resource is a format string; the app name is inserted as its argument.
        createHint.setText(String.format(
                createHint.getContext().getResources().getString(R.string.ev_login_popup_create_hint),
                createHint.getContext().getResources().getString(R.string.app_name)));

        ((CardView) getContentView().findViewById(R.id.quick_login_button_facebook)).setOnClickListener(facebookLoginListener());
        ((CardView) getContentView().findViewById(R.id.quick_login_button_google)).setOnClickListener(googleLoginListener());

        ((CardView) getContentView().findViewById(R.id.quick_login_button_user_pass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                quickLoginWrapper.setVisibility(View.GONE);
                userPassWrapper.setVisibility(View.VISIBLE);
                // userPassWrapper was made visible on the previous line, so this yields VISIBLE
                // and the back button can return to the quick pane.
                backButton.setVisibility(userPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
            }
        });

        ((ICTextView) getContentView().findViewById(R.id.quick_login_button_create_account)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View creatButton) {
                hideKeyboard();
                if (activity != null && !activity.isFinishing()) {
                    View mainWrapper = null;
                    if (activity instanceof EVMainActivity) {
                        mainWrapper = ((EVMainActivity) activity).getActionBarView();
                    } else if (activity instanceof EVSplashscreenActivity) {
                        mainWrapper = ((EVSplashscreenActivity) activity).getContentFrame();
                    }
                    if (mainWrapper != null) {
                        // Posting to the host's view opens the registration popup in a later UI
                        // message; this login popup stays open beneath it.
                        mainWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                new LoginRegisterPopup(activity).showAtBottom();
                            }
                        });
                    }
                }
            }
        });

        final ICTextView justEnterView = (ICTextView) getContentView().findViewById(R.id.quick_login_button_just_enter);
        justEnterView.setVisibility(allowJustEnter ? View.VISIBLE : View.GONE);
        // With just-enter disabled the view is hidden and also gets no click listener.
        justEnterView.setOnClickListener(allowJustEnter ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null && !activity.isFinishing()) {
                    hideKeyboard();
                    dismiss();
                }
            }
        } : null);

        ((ICTextView) getContentView().findViewById(R.id.user_pass_login_button_forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                hideKeyboard();
                if (activity != null && !activity.isFinishing()) {
                    View mainWrapper = null;
                    if (activity instanceof EVMainActivity) {
                        mainWrapper = ((EVMainActivity) activity).getActionBarView();
                    } else if (activity instanceof EVSplashscreenActivity) {
                        mainWrapper = ((EVSplashscreenActivity) activity).getContentFrame();
                    }
                    if (mainWrapper != null) {
                        mainWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                hideKeyboard();
                                new RecoverPasswordPopup(activity).show();
                            }
                        });
                    }
                }
            }
        });

        final EVFormTextField emailField = (EVFormTextField) getContentView().findViewById(R.id.user_pass_login_field_email);
        final EVFormTextField passwordField = (EVFormTextField) getContentView().findViewById(R.id.user_pass_login_field_password);
        final CardView loginButton = (CardView) getContentView().findViewById(R.id.user_pass_login_button_log_in);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                hideKeyboard();
                // Only a failed attempt, with the activity still alive, posts the returned message
                // to the host's view; a successful attempt does nothing in this callback.
                EVAppController.getInstance().getSessionManager().loginWithEmail(context, emailField.getText().toString(), passwordField.getText().toString(), new SessionManager.AuthCallback() {
                    @Override
                    public void onResult(final boolean success, final String message) {
                        if (!success && activity != null && !activity.isFinishing()) {
                            View mainWrapper = null;
                            if (activity instanceof EVSplashscreenActivity) {
                                mainWrapper = ((EVSplashscreenActivity) activity).getContentFrame();
                            } else if (activity instanceof EVMainActivity) {
                                mainWrapper = ((EVMainActivity) activity).getActionBarView();
                            }
                            if (mainWrapper != null) {
                                mainWrapper.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            KeyboardUtils.showMessage(activity, message);
                                        } else {
                                            KeyboardUtils.showMessage(activity, message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the password field runs the same path as tapping the login
                    // button.
                    loginButton.performClick();
                }
                // Returning false lets the editor's default Done handling still run.
                return false;
            }
        });

        ((CardView) getContentView().findViewById(R.id.user_pass_login_button_facebook)).setOnClickListener(facebookLoginListener());
        ((CardView) getContentView().findViewById(R.id.user_pass_login_button_google)).setOnClickListener(googleLoginListener());

        backButton = (ImageView) getContentView().findViewById(R.id.popup_login_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Two-level back: from the email/password pane it returns to the quick pane, and
                // from the quick pane it closes the popup.
                if (userPassWrapper.getVisibility() == View.VISIBLE) {
                    quickLoginWrapper.setVisibility(View.VISIBLE);
                    userPassWrapper.setVisibility(View.GONE);
                    // Here the pane is hidden, so the button stays only when just-enter is off.
                    // For example, allowJustEnter true gives GONE, since just-enter is then the
                    // way out.
                    backButton.setVisibility(userPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
                } else {
                    dismiss();
                }
            }
        });

        // Initial visibility follows whichever pane the layout shows first, with the same rule as
        // the pane switches.
        backButton.setVisibility(userPassWrapper.getVisibility() == View.VISIBLE || !allowJustEnter ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the activity to the session manager, which drives Google sign-in; unlike the Facebook
     * listener, there is no finishing check here.
     */
    private View.OnClickListener googleLoginListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EVAppController.getInstance().getSessionManager().startGoogleSignIn(activity);
            }
        };
    }

    /**
     * Facebook login is delegated to the host activity; any other activity type makes the click do
     * nothing.
     */
    private View.OnClickListener facebookLoginListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View fbView) {
                if (activity != null && !activity.isFinishing()) {
                   if (activity instanceof EVMainActivity) {
                        ((EVMainActivity)activity).loginWithFacebook();
                    } else if (activity instanceof EVSplashscreenActivity) {
                        ((EVSplashscreenActivity)activity).loginWithFacebook();
                    }
                }
            }
        };
    }

    private void hideKeyboard() {
        // Posting to the main looper runs this on the UI thread after the current message, and the
        // activity is checked again at that time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    KeyboardUtils.hideKeyboard(activity);
                    KeyboardUtils.hideKeyboard(activity, getContentView());
                }
            }
        });
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            // The listener is added just before showing; if the activity is finishing, neither
            // happens.
            EVAppController.getInstance().getSessionManager().addListener(loginListener);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
