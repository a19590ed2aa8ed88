/*
 * Shows a full-screen, focusable popup that holds a registration form, and wires up its controls.
 * The constructor inflates the layout. setupViews then adds a dismiss hook, fixes the form height
 * after the first layout pass, and sets listeners for the create, keyboard-done and back actions.
 * The create action passes the five field values to the session manager's email registration, and
 * its callback either closes the popup or shows the returned message. Every close path, and the
 * dismiss hook, posts to the main looper and does nothing once the activity is null or finishing;
 * callers open the popup with showAtBottom.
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

public class LoginRegisterPopup extends PopupWindow {
	/**
	 * Host activity, used for keyboard handling, for showing messages and for the finishing checks
	 * that guard each posted UI action.
	 */
	private Activity activity;

	/**
	 * Height in pixels of the scroll view, or -1 until the first global layout has measured it.
	 */
	private int loginScreenHeight = -1;

	public LoginRegisterPopup(Activity activity) {
		// The content view must exist before the superclass constructor runs, so a static helper
		// builds it. MATCH_PARENT on both axes makes the popup cover the window, and true makes it
		// focusable so the form fields can take keyboard input.
		super(createContentView(activity), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
		this.activity = activity;
		setupViews();
	}

	private static View createContentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's own layout params are dropped and the popup's
		// MATCH_PARENT size applies.
		return inflater.inflate(R.layout.ev_popup_login_register, null);
	}


	public void setupViews() {
		// However the popup is dismissed, including by back or an outside touch, the keyboard is
		// still hidden and focus left on the form fields is cleared.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						clearFocusAndKeyboard();
					}
				});
			}
		});

		final ScrollView scrollView = (ScrollView) getContentView().findViewById(R.id.scroll_view);
		final RelativeLayout pageWrapper = (RelativeLayout) getContentView().findViewById(R.id.page_wrapper);
		// On the first call the height is -1, so a one-shot layout listener measures it. The else
		// branch runs only if setupViews is called again after that measurement.
		if (loginScreenHeight == -1) {
			getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Example: a scroll view measured at 1700 px gives both wrappers a fixed
					// height of 1700 px, so later changes to the scroll view's height do not
					// resize the form.
					loginScreenHeight = scrollView.getHeight();
					Logger.d("measured login screen height", String.valueOf(loginScreenHeight));
					pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, loginScreenHeight));
					getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, loginScreenHeight));
					// Removing the listener stops this from running on every later layout pass.
					ViewUtils.removeLayoutListener(getContentView(), this);
				}
			});
		} else {
			pageWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, loginScreenHeight));
			getContentView().findViewById(R.id.second_wrapper).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, loginScreenHeight));
		}

		final EVFormTextField lastNameField = (EVFormTextField) getContentView().findViewById(R.id.field_last_name);
		final EVFormTextField firstNameField = (EVFormTextField) getContentView().findViewById(R.id.field_first_name);
		final EVFormTextField emailField = (EVFormTextField) getContentView().findViewById(R.id.field_email);
		final EVFormTextField passwordField = (EVFormTextField) getContentView().findViewById(R.id.field_password);
		final EVFormTextField repeatPasswordField = (EVFormTextField) getContentView().findViewById(R.id.field_repeat_password);

		final CardView createButton = (CardView) getContentView().findViewById(R.id.button_create);

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// try to register
				EVAppController.getInstance().getSessionManager().registerWithEmail(activity,
						lastNameField.getText().toString(),
						firstNameField.getText().toString(),
						emailField.getText().toString(),
						passwordField.getText().toString(),
						repeatPasswordField.getText().toString(),
						new SessionManager.AuthCallback() {
							@Override
							public void onResult(final boolean success, final String message) {
								if (success) {
									// close the popup
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											if (activity == null || activity.isFinishing()) {
												return;
											}
											clearFocusAndKeyboard();
											dismiss();
										}
									});
								} else {
									// show error message
									if (activity == null || activity.isFinishing()) {
										return;
									}
									// The message needs a view to post on. Only the two known
									// activity types supply one, so for any other host no message
									// is shown.
									View rootView = null;
									if (activity instanceof EVMainActivity) {
										rootView = ((EVMainActivity) activity).getActionBarView();
									} else if (activity instanceof EVSplashscreenActivity) {
										rootView = ((EVSplashscreenActivity) activity).getContentFrame();
									}
									if (rootView != null) {
										rootView.post(new Runnable() {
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

		repeatPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Done on the last field submits the form the same way as tapping the
				// create button; returning false leaves the IME's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					createButton.performClick();
				}
				return false;
			}
		});

		ImageView backButton = (ImageView) getContentView().findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						clearFocusAndKeyboard();
						dismiss();
					}
				});
			}
		});
	}

	private void clearFocusAndKeyboard() {
		KeyboardUtils.hideKeyboard(activity);
		KeyboardUtils.clearFocus(activity, getContentView());
	}

	/**
	 * Anchored to the decor view with bottom gravity and no offset; skipped when the activity is
	 * gone or finishing.
	 */
	public void showAtBottom() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
