/*
 * Shows a web page with an empty title and intercepts app-specific links from it. onCreateView
 * installs a WebViewClient on the web view built by BaseWebFragment. tel:, mailto: and the two
 * call-app commands are handled by the host activity and never loaded, while any other URL loads
 * normally. Finished pages call showContent and load errors raise an alert. onResume tells the
 * host EVMainActivity that login state may have changed, and that cast fixes the host type.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ResourceTypes;

public class WebPageFragment extends BaseWebFragment {

    /**
     * No title is passed, so the base class keeps an empty one.
     */
    public WebPageFragment(String url) {
        super("", url);
    }

    /**
     * Public no-argument constructor, needed by Android to re-create the fragment.
     */
    public WebPageFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupLoadingScreen(RelativeLayout loadingView, ProgressBar progressBar) {
        // SRC_ATOP recolors the spinner's pixels with the primary color while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color
                .primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingView.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        // Called on every resume; the cast throws if the host is not an EVMainActivity.
        activity.onLoginStateChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // webView is used right after this call, so the base class must have built it by then.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // add a webview client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                FragmentActivity activity = getActivity();

                // A detached fragment has no activity, and the error is then dropped.
                if (activity != null) {
                    KeyboardUtils.showAlert(getResources().getString(R.string.error),
                            description, activity);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for each finished page, so showContent can run several times.
                showContent();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing() && activity instanceof
                            EVMainActivity) {
                        // The number is the text after the first colon up to any second one:
                        // "tel:123456" gives "123456".
                        String phoneNumber = url.split(":")[1];

                        final EVMainActivity mainActivity = (EVMainActivity) activity;

                        mainActivity.showCallDialog(phoneNumber);
                    }

                    // Consumed even when no dialog could be shown, so the web view never loads
                    // tel: links.
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // open the client
                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        // The address part of the mailto link becomes the single recipient, and
                        // any subject or body from its query fills the message.
                        MailTo mailTo = MailTo.parse(url);
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                        i.putExtra(Intent.EXTRA_SUBJECT,
                                mailTo.getSubject() != null ? mailTo.getSubject() : "");
                        i.putExtra(Intent.EXTRA_TEXT,
                                mailTo.getBody() != null ? mailTo.getBody() : "");
                        try {
                            // createChooser wraps the intent; with no matching app, the start
                            // throws and a toast is shown instead.
                            activity.startActivity
                                    (Intent.createChooser(i, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity,
                                    "There are no email clients installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    return true;
                } else if (url.startsWith("call-app://closeModal")) {
                    // close this activity
                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        // Only these two host types go back; other hosts ignore the command, which
                        // is still consumed.
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }

                    return true;
                } else if (url.startsWith("call-app://closeAndGoToHome")) {
                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing() && activity instanceof
                            EVMainActivity) {
                        // Home opens with no extra arguments; the command is consumed even when
                        // the host cannot navigate.
                        EVMainActivity mainActivity = (EVMainActivity) activity;
                        // navigate to home
                        mainActivity.openContent(ResourceTypes.ResourceType.HOME, null,
                                null, null, null, true);
                    }

                    return true;
                }

                // Other URLs get the default handling, which returns false, so the web view loads
                // them.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return v;
    }
}
