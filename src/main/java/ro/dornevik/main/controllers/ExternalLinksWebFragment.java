/*
 * Shows a titled web page inside the main activity and intercepts navigation from it. onCreateView
 * takes the web view built by BaseWebFragment and installs a WebViewClient. That client hands
 * store, tel:, mailto: and call-app links to the app, swallows links with the branch scheme, and
 * lets every other URL load normally. Finished pages call showContent to replace the loading
 * screen, and load errors surface as an alert. onResume pushes the stored title to the action bar,
 * so the host has to be an EVMainActivity.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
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

public class ExternalLinksWebFragment extends BaseWebFragment {

    /**
     * The title is kept by the base class and read back in onResume for the action bar.
     */
    public ExternalLinksWebFragment(String title,
                                    String url) {
        super(title, url);
    }

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment after a
     * configuration change or process death.
     */
    public ExternalLinksWebFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupLoadingScreen(RelativeLayout loadingView, ProgressBar progressBar) {
        // SRC_ATOP keeps the spinner's shape and only recolors its pixels with the primary color.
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

        // The cast throws ClassCastException if any other activity hosts this fragment, so only
        // EVMainActivity hosts are supported.
        EVMainActivity activity = (EVMainActivity) getActivity();

        activity.setActionBarTitle(title, true);

        activity.setDisplayHomeAsUp(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // webView is used right after this call, so the base view creation must have built it by
        // the time it returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // add a webview client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                FragmentActivity activity = getActivity();

                // After the fragment detaches, getActivity returns null and the error is dropped
                // instead of shown.
                if (activity != null) {
                    KeyboardUtils.showAlert(getResources().getString(R.string
                                    .error),
                            description, activity);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for every finished page, so showContent may run more than once during the
                // fragment's life.
                showContent();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Activity activity = getActivity();

                // Without a live activity none of the app actions below can run, so the URL gets
                // the default WebViewClient handling and the web view loads it.
                if (activity == null || activity.isFinishing()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Store links are handed to openExternalLink, and the WebView does not load them.
                if (url.startsWith("market://") || url.startsWith
                        ("https://play.google.com/store/apps/details") || url.startsWith("http://play" +
                        ".google.com/store/apps/details")) {
                    // open google play app or site
                    openExternalLink(url);

                    // Returning true tells the web view the URL is handled and must not be loaded.
                    return true;
                } else if (url.startsWith("tel:")) {
                    if (!activity.isFinishing() && activity instanceof
                            EVMainActivity) {
                        // The number is the text between the first and any second colon, so
                        // "tel:123456" yields "123456".
                        String phoneNumber = url.split(":")[1];

                        final EVMainActivity mainActivity = (EVMainActivity) activity;

                        mainActivity.showCallDialog(phoneNumber);
                    }

                    // The link is consumed even when the host is not an EVMainActivity, in which
                    // case nothing happens at all.
                    return true;
                } else if (url.startsWith("mailto:")) {
                    if (!activity.isFinishing()) {
                        // open the client
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type steers the chooser toward mail apps.
                        i.setType("message/rfc822");
                        // Everything after "mailto:", up to any further colon or a query, becomes
                        // the single recipient.
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{url.split(":")[1].split("[?]")[0]});
                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        try {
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
                    if (!activity.isFinishing()) {
                        // Both listed activity types simply go back; any other host ignores the
                        // command, which is still consumed.
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }

                    return true;
                } else if (url.startsWith("call-app://closeAndGoToHome")) {
                    if (!activity.isFinishing() && activity instanceof
                            EVMainActivity) {
                        EVMainActivity mainActivity = (EVMainActivity) activity;
                        // navigate to home
                        mainActivity.openContent(ResourceTypes.ResourceType.HOME, null,
                                        null, null, null, true);
                    }

                    return true;
                } else if (url.startsWith(activity.getString(R.string
                        .branch_scheme))) {
                    // we do not open branch links in the webview
                    return true;
                }

                // Plain web links reach here; the default implementation returns false, so the web
                // view loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return v;
    }
}
