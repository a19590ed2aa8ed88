/*
 * Settings screen built on a SettingsViewHolder, covering login and logout, avatar, language
 * choice, feedback email, intro replay and the terms and privacy pages. A session listener
 * registered in onCreate and removed in onDestroy keeps the login section in step with the
 * SessionManager. onActivityCreated applies the current login state once, and onStart rebinds
 * labels and click handlers each time the fragment starts. Picking a language closes the
 * drop-down, shows a loading dialog and hands the chosen code to EVMainActivity.persistSession.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.CountryAdapter;
import ro.dornevik.main.controllers.intro.IntroFragment;
import ro.dornevik.main.helpers.ResourceHelper;
import ro.dornevik.main.helpers.SessionManager;
import ro.dornevik.main.helpers.api.UrlBuilder;
import ro.dornevik.main.models.FilterOption;
import ro.dornevik.main.models.intro.IntroConfig;
import ro.dornevik.main.toolbox.popup.DropDownPopup;
import ro.dornevik.main.views.SettingsViewHolder;

public class SettingsFragment extends Fragment {

	private SettingsViewHolder settingsView;

	private ArrayList<FilterOption> languages;
	private static String requestTag = "ro.dornevik.main.controllers.i";

	/**
	 * Refreshes the login section on every session state change, using only the reported login
	 * flag.
	 */
	private SessionManager.SessionListener languageChangeListener = new SessionManager.SessionListener() {
		@Override
		public void onStateChanged(final int state, final SessionManager sessionManager, final boolean isLoggedIn) {

			updateLoginState(isLoggedIn);
		}
	};

	/**
	 * Logged in, it shows the user name in place of the login prompt and returns early if the
	 * holder isn't built yet; logged out, it shows the prompt and returns early without a view,
	 * since a view implies settingsView exists. Both branches refresh the avatar.
	 */
	private void updateLoginState(final boolean isLoggedIn) {

		// update UI depending on login state
		if (isLoggedIn) {
			if (settingsView == null) {
				return;
			}

			settingsView.getLoginWrapper().setVisibility(View.GONE);
			settingsView.getLoginUserWrapper().setVisibility(View.VISIBLE);
			settingsView.getLoginUserName().setText(EVAppController.getInstance().getSessionManager().getUserName());
			updateAvatar();
		}
		else {
			if (getView() == null) {
				return;
			}

			settingsView.getLoginWrapper().setVisibility(View.VISIBLE);
			settingsView.getLoginUserWrapper().setVisibility(View.GONE);

			updateAvatar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The holder inflates the layout itself, and its itemView becomes the fragment root.
		settingsView = new SettingsViewHolder(getContext(), container);
		settingsView.getLoginButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					// One button serves both ways: logged-in users get the logout prompt, others
					// the login popup anchored at the button.
					if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
						EVAppController.getInstance().getSessionManager().promptLogoutIfLoggedIn(getActivity());
					} else {
						activity.showLoginPopup(settingsView.getLoginButton());
					}
				}
			}
		});

		settingsView.getLoginUserWrapper().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					EVAppController.getInstance().getSessionManager().promptLogoutIfLoggedIn(activity);
				}
			}
		});

		return settingsView.itemView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Applies the state present at creation; later changes arrive through
		// languageChangeListener.
		updateLoginState(EVAppController.getInstance().getSessionManager().isLoggedIn());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Concatenation with "" gives a String even when getLanguageName returns null, which then
		// shows as "null".
		settingsView.getCurrentLanguageName().setText("" + ResourceHelper.getLanguageName(getActivity(), EVAppController.getInstance().getUserSession().getLanguage()));

		settingsView.getSettingsLanguageWrapper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				showLanguageDialog();
			}
		});

		settingsView.getSettingsSendFeedbackWrapper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedbackEmail();
			}
		});

		// load intro config
		final IntroConfig intro = EVAppController.getInstance().getUserSession().loadIntro(getContext());
		// The intro entry and its divider appear only when a config loaded and has at least one
		// item; the click handler below captures that same config.
		settingsView.getSettingsIntroWrapper().setVisibility((intro != null) && !intro.getItems().isEmpty() ? View.VISIBLE : View.GONE);
		settingsView.getDividerIntro().setVisibility((intro != null) && !intro.getItems().isEmpty() ? View.VISIBLE : View.GONE);

		settingsView.getSettingsIntroWrapper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					activity.showFragment(IntroFragment.newInstance(intro), false);
				}
			}
		});

		settingsView.getSettingsTermsOfServiceWrapper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					// Terms and privacy both take their URL from app settings, add common
					// parameters through UrlBuilder and open it in an in-app web fragment with the
					// matching title.
					final String appTermsUrl = EVAppController.getInstance().getAppSettings().getTermsOfUseUrl(activity);
					final String fullTermsUrl = UrlBuilder.getInstance().appendCommonParams(appTermsUrl);

					activity.showFragment(new ExternalLinksWebFragment(getResources().getString(R.string.settings_text_terms_of_service), fullTermsUrl), false);
				}
			}
		});

		settingsView.getSettingsPrivacyPolicyWrapper().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final EVMainActivity activity = (EVMainActivity) getActivity();
				if (activity != null) {
					final String appPrivacyUrl = EVAppController.getInstance().getAppSettings().getPrivacyPolicyUrl(activity);
					final String fullPrivacyUrl = UrlBuilder.getInstance().appendCommonParams(appPrivacyUrl);

					activity.showFragment(new ExternalLinksWebFragment(getResources().getString(R.string.settings_text_privacy_policy), fullPrivacyUrl), false);
				}
			}
		});

		// change user avatar
		updateAvatar();
	}

	/**
	 * Logged-in users get their stored picture URI and others a fixed placeholder image;
	 * setImageURI loads whichever applies.
	 */
	private void updateAvatar() {

		final Uri profilePictureUrl;
		if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
			profilePictureUrl = Uri.parse(EVAppController.getInstance().getSessionManager().getUserPicture());
		}
		else {
			profilePictureUrl = Uri.parse("http://assets.example/static_assets/app_menu/menu_icon_user_notlogged_avatar.png");
		}

		settingsView.getLoginImage().setImageURI(profilePictureUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and removed in onDestroy, so changes are heard even while the view is
		// gone; updateLoginState guards against that case.
		EVAppController.getInstance().getSessionManager().addListener(languageChangeListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		final EVMainActivity activity = (EVMainActivity) getActivity();
		if (activity != null) {
			// set title here
			activity.setActionBarTitle(getString(R.string.settings_title), true);
			activity.setDisplayHomeAsUp(true);
			activity.setMenuEnabled(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels queued requests tagged requestTag, then stops listening to the session.
		EVAppController.getInstance().getRequestQueue().cancelAll(requestTag);
		EVAppController.getInstance().getSessionManager().removeListener(languageChangeListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * message/rfc822 keeps the chooser to mail-capable apps. The recipient comes from a string
	 * resource picked by the app settings, and the body is the feedback text formatted with the
	 * app name; an ActivityNotFoundException becomes a short toast.
	 */
	private void sendFeedbackEmail() {
		final String emailText = String.format(
				getResources().getString(R.string.feedback_text),
				getResources().getString(R.string.app_name));

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(EVAppController.getInstance().getAppSettings().getFeedbackReceiverRes())});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showLanguageDialog() {
		final Activity activity = getActivity();
		if ((activity == null) || activity.isFinishing()) {
			return;
		}

		String[] availableLanguages = getActivity().getResources().getStringArray(R.array.language_codes_array);

		// Rebuilt on every opening: label holds the code and value the display name, and enabled
		// marks the current language case-insensitively, e.g. "EN" matches "en". A null current
		// language leaves every option disabled.
		languages = new ArrayList<>();
		for (String lang : availableLanguages) {
			FilterOption filter = new FilterOption();
			filter.setLabel(lang);
			filter.setValue(ResourceHelper.getLanguageName(getActivity().getApplicationContext(), lang));

			String currentLanguage = EVAppController.getInstance().getUserSession().getLanguage();
			filter.setEnabled(currentLanguage != null && lang.compareToIgnoreCase(currentLanguage) == 0); //true if lang is the same as current language

			languages.add(filter);
		}

		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings_languages, null, false);
		CountryAdapter adapter = new CountryAdapter(getActivity(), R.layout.dialog_settings_languages_list_item, languages);

		ListView languagesList = (ListView) dialogView.findViewById(R.id.languages_list);
		languagesList.setAdapter(adapter);

		final View topBackground = dialogView.findViewById(R.id.top_background);

		// The list drops down below the language row, and tapping the top background closes it
		// without a choice.
		final DropDownPopup dialog = new DropDownPopup(dialogView, settingsView.getSettingsLanguageWrapper(), Gravity.BOTTOM);
		languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The popup is dismissed before the loading dialog appears and the tapped row is
				// passed on.
				dialog.dismiss();
				EVAppController
						.getInstance()
						.showLoadingDialog(SettingsFragment.this.getActivity());
				onLanguageSelected(v);
			}
		});

		topBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	private void onLanguageSelected(final View v) {
		// show loading dialog. language picker dialog should be hidden
		EVAppController
				.getInstance()
				.showLoadingDialog(getActivity());

		// get selected language option
		final FilterOption option = (FilterOption) v.getTag();

		// The clicked row's tag is cast to FilterOption, so rows must carry one; its label is
		// persisted only while the activity is live.
		final EVMainActivity activity = (EVMainActivity) getActivity();
		if ((activity != null) && !activity.isFinishing()) {
			activity.persistSession(option.getLabel());
		}
	}
}
