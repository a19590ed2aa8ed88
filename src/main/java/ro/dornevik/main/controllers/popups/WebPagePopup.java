package ro.dornevik.main.controllers.popups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.ResourceTypes;
import ro.dornevik.main.helpers.api.UrlPlaceholders;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Popup that shows a webpage view that displays the content at the URL that is passed
 */

public class WebPagePopup extends PopupWindow {

    private RelativeLayout loadingScreen;
    private WebView webView;

    /**
     * Method that loads the page at the url passed
     *
     * @param url      url of the page to be loaded
     * @param activity activity that called this method
     */
    public WebPagePopup(String url, Activity activity) {
        // The popup starts with no content. loadPage sets the content view, so webView and
        // loadingScreen exist only after it has run.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        loadPage(activity, url, null);
    }

    /**
     * Method that loads the page at the url passed using a custom header title
     *
     * @param url      url of the page to be loaded
     * @param activity activity that called this method
     * @param title    title of the page to be displayed in the header
     */
    public WebPagePopup(String url, Activity activity, String title) {
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        loadPage(activity, url, title);
    }


    /**
     * Method that loads the page at the url passed using a custom header title
     *
     * @param url      url of the page to be loaded
     * @param activity activity that called this method
     * @param title    title of the page to be displayed in the header
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(final Activity activity, String url, String title) {
        final String address = UrlPlaceholders.resolvePlaceholders(url);
        // createView assigns webView and loadingScreen, so it must run before any webView call
        // below.
        this.setContentView(createView(activity, title));
        this.setFocusable(true);
        // Initial scale 1, overview mode and wide viewport together let the page fit the screen
        // width when it first opens.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from Honeycomb on. Pinch zoom stays on while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                if (activity != null) {
                    KeyboardUtils.showAlert(activity.getResources().getString(R.string.error), description, activity);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, including links followed inside the popup. It
                // replaces the loading screen that show() puts up.
                showWebView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Each handled scheme returns true so the WebView never tries to load it, even
                // when the activity check fails and nothing else happens.
                if (urlNewString.startsWith("tel:")) {
                    // process phone number and fire event
                    if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                        // Keeps only the text between the first and second colon. For "tel:0123"
                        // this gives "0123".
                        String phoneNumber = urlNewString.split(":")[1];
                        ((EVMainActivity) activity).showCallDialog(phoneNumber);
                    }
                    return true;
                } else if (urlNewString.startsWith("mailto:")) {
                    // process mail button and fire event
                    if (activity != null && !activity.isFinishing()) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("message/rfc822");
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{MailTo.parse(urlNewString).getTo()});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            activity.startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                } else if (urlNewString.startsWith("call-app://closeModal")) {
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }
                    return true;
                } else if (urlNewString.startsWith("call-app://closeAndGoToHome")) {
                    if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                        ((EVMainActivity) activity).openContent(ResourceTypes.ResourceType.HOME, null, null, null, null, true);
                    }
                    return true;
                }
                // Any other link gets default handling and loads inside this WebView.
                return super.shouldOverrideUrlLoading(view, urlNewString);
            }
        });

        // If placeholder resolution returns null, no page is loaded and the loading screen stays
        // up once shown.
        if (address != null && !webView.hasFocus()) {
            webView.loadUrl(address);
            webView.requestFocus();
        }
    }

    /**
     * Method that initializes the necessary views for this page
     *
     * @param activity activity that called this method
     * @param title    title of the page to be displayed in the header
     * @return the view instance of the loaded content
     */
    private View createView(Context activity, String title) {
        View view = LayoutInflater.from(activity).inflate(R.layout.webpage_modal_signup_popup, null);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_button);
        Drawable closeDrawable = DrawableTinter.tint(R.drawable.close_modal, activity.getResources().getColor(R.color.nav_bar_items_color));
        closeButton.setImageDrawable(closeDrawable);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The title view is looked up with the Facebook SDK's R id, so the layout's title view
        // must carry that id.
        ICTextView titleView = (ICTextView) view.findViewById(R.id.title);
        titleView.setTextColor(activity.getResources().getColor(R.color.nav_bar_items_color));
        if (title != null) {
            titleView.setText(title);
        }
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        webView = (WebView) view.findViewById(R.id.web_view);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        progress.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
        loadingScreen.setBackgroundColor(Color.parseColor("#FFFFFF"));
        return view;
    }

    private void showLoading() {
        loadingScreen.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        loadingScreen.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    public void show(View anchorView) {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // showLoading comes after showAtLocation. The loading screen is hidden again only by
        // onPageFinished.
        showLoading();
    }
}
