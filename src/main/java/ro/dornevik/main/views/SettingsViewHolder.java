/*
 * Settings screen built as a single RecyclerView row: the constructor inflates the settings
 * layout, looks up the sections, login views and labels, tints each section icon with the primary
 * color, hides the language section when fewer than two languages are configured, and fills in the
 * version label. The getters hand those views to the caller, which must attach click handling and
 * fill in login and language content; this class sets no listeners and never changes the login
 * views' visibility.
 */
package ro.dornevik.main.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.models.ScreenInfo;
import ro.dornevik.main.toolbox.ICTextView;

public class SettingsViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Left exactly as inflated, so showing, hiding or filling them is up to the callers of the
     * getters.
     */
    private LinearLayout loginWrapper;
    private RelativeLayout loginUserWrapper;
    private RelativeLayout settingsLanguageWrapper;
    private RelativeLayout settingsSendFeedbackWrapper;
    private RelativeLayout settingsTermsOfServiceWrapper;
    private RelativeLayout settingsPrivacyPolicyWrapper;
    private RelativeLayout settingsIntroWrapper;
    private ICTextView currentLanguageName;
    private ICTextView loginUserName;
    private SimpleDraweeView loginImage;
    private CardView loginButton;

    /**
     * Kept as a field, unlike the language divider, because getDividerIntro exposes it.
     */
    private View dividerIntro;

    public SettingsViewHolder(Context context, ViewGroup parent)
    {
        // attachToRoot is false because the parent only supplies layout params and the
        // RecyclerView adds itemView itself; attaching here would give the view two parents.
        super(LayoutInflater.from(context).inflate(R.layout.fragment_settings, parent, false));

        loginWrapper = (LinearLayout)itemView.findViewById(R.id.login_wrapper);
        loginUserWrapper = (RelativeLayout)itemView.findViewById(R.id.login_user_wrapper);
        settingsLanguageWrapper = (RelativeLayout)itemView.findViewById(R.id.settings_language_wrapper);
        settingsSendFeedbackWrapper = (RelativeLayout)itemView.findViewById(R.id.settings_send_feedback_wrapper);
        settingsTermsOfServiceWrapper = (RelativeLayout)itemView.findViewById(R.id.settings_terms_of_service_wrapper);
        settingsPrivacyPolicyWrapper = (RelativeLayout)itemView.findViewById(R.id.settings_privacy_policy_wrapper);
        settingsIntroWrapper = (RelativeLayout)itemView.findViewById(R.id.settings_intro_wrapper);

        currentLanguageName = (ICTextView)itemView.findViewById(R.id.current_language_name);
        loginUserName = (ICTextView)itemView.findViewById(R.id.login_user_name);
        loginImage = (SimpleDraweeView)itemView.findViewById(R.id.login_image);
        loginButton = (CardView)itemView.findViewById(R.id.login_button);

        // Each icon is tinted with the same primary color resource; the five blocks differ only in
        // drawable and target view.
        final Drawable languageIcon = DrawableTinter.tint(R.drawable.settings_language, itemView.getResources().getColor(R.color.primary_color));
        ImageView settingsLanguageIcon = (ImageView)itemView.findViewById(R.id.settings_language_icon);
        settingsLanguageIcon.setImageDrawable(languageIcon);

        final Drawable introIcon = DrawableTinter.tint(R.drawable.settings_intro, itemView.getResources().getColor(R.color.primary_color));
        ImageView settingsIntroIcon = (ImageView)itemView.findViewById(R.id.settings_intro_icon);
        settingsIntroIcon.setImageDrawable(introIcon);

        final Drawable feedbackIcon = DrawableTinter.tint(R.drawable.settings_send_feedback, itemView.getResources().getColor(R.color.primary_color));
        ImageView settingsSendFeedbackIcon = (ImageView)itemView.findViewById(R.id.settings_send_feedback_icon);
        settingsSendFeedbackIcon.setImageDrawable(feedbackIcon);

        final Drawable termsIcon = DrawableTinter.tint(R.drawable.settings_terms_of_service, itemView.getResources().getColor(R.color.primary_color));
        ImageView settingsTermsOfServiceIcon = (ImageView)itemView.findViewById(R.id.settings_terms_of_service_icon);
        settingsTermsOfServiceIcon.setImageDrawable(termsIcon);

        final Drawable privacyIcon = DrawableTinter.tint(R.drawable.settings_privacy_policy, itemView.getResources().getColor(R.color.primary_color));
        ImageView settingsPrivacyPolicyIcon = (ImageView)itemView.findViewById(R.id.settings_privacy_policy_icon);
        settingsPrivacyPolicyIcon.setImageDrawable(privacyIcon);

        View dividerLanguage = itemView.findViewById(R.id.divider_language);
        dividerIntro = itemView.findViewById(R.id.divider_intro);

        // Only a count above one shows the picker: one language code, or an empty array, hides
        // both the row and its divider.
        boolean isMultilanguage = itemView.getResources().getStringArray(R.array.language_codes_array).length > 1;
        settingsLanguageWrapper.setVisibility(isMultilanguage ? View.VISIBLE : View.GONE);
        dividerLanguage.setVisibility(isMultilanguage ? View.VISIBLE : View.GONE);


        ICTextView version = (ICTextView)itemView.findViewById(R.id.version);
        // The version comes from the application context, not the context passed in, and the
        // format string needs one placeholder for it; String.format with no locale argument uses
        // the device default.
        version.setText(String.format(itemView.getResources().getString(R.string.settings_text_version), ScreenInfo.getAppVersion(EVAppController.getInstance().getApplicationContext())));
    }

    /**
     * Its visibility is already set in the constructor from the language count, so a caller that
     * changes it overrides that rule.
     */
    public RelativeLayout getSettingsLanguageWrapper()
    {
        return settingsLanguageWrapper;
    }

    public RelativeLayout getSettingsSendFeedbackWrapper()
    {
        return settingsSendFeedbackWrapper;
    }

    public RelativeLayout getSettingsIntroWrapper()
    {
        return settingsIntroWrapper;
    }

    /**
     * The constructor leaves its visibility as inflated, unlike the language divider.
     */
    public View getDividerIntro()
    {
        return dividerIntro;
    }

    public RelativeLayout getSettingsTermsOfServiceWrapper()
    {
        return settingsTermsOfServiceWrapper;
    }

    public RelativeLayout getSettingsPrivacyPolicyWrapper()
    {
        return settingsPrivacyPolicyWrapper;
    }

    public RelativeLayout getLoginUserWrapper()
    {
        return loginUserWrapper;
    }

    public LinearLayout getLoginWrapper()
    {
        return loginWrapper;
    }

    /**
     * This class never sets its text.
     */
    public ICTextView getCurrentLanguageName()
    {
        return currentLanguageName;
    }

    public ICTextView getLoginUserName()
    {
        return loginUserName;
    }

    public SimpleDraweeView getLoginImage()
    {
        return loginImage;
    }

    /**
     * No listener is attached here, so the button does nothing until a caller sets one.
     */
    public CardView getLoginButton()
    {
        return loginButton;
    }
}
