/*
 * Shows one web address inside a fragment, keeping a subclass-built loading screen in front of the
 * WebView until a page finishes loading. onCreate takes the title and url from the saved bundle
 * when one exists, fills in URL placeholders, and sends PDF links through an embedded document
 * viewer. onCreateView sets up the WebView and installs two clients: one runs the system file
 * picker for page uploads, the other handles store, phone, mail and in-app close links itself.
 * While the picker is open, its callback is held in a field; onActivityResult completes it under
 * the matching request code and then clears it. onResume and onPause pass lifecycle changes on to
 * the WebView and set the host activity's title.
 */
package ro.dornevik.main.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.ICMainActivity;
import ro.dornevik.main.ICSplashscreenActivity;
import ro.dornevik.main.helpers.KeyboardUtils;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.api.UrlPlaceholders;

/**
 * Wrapper for the web fragment
 */
@SuppressLint("JavascriptInterface")
public abstract class BaseWebFragment extends Fragment {
    /**
     * Used only as the log tag for the URL-load debug message.
     */
    private static final String TAG = "n";

    protected String title;
    protected String url;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Holds the WebView's upload callback from onShowFileChooser until onActivityResult answers
     * it; at most one is pending at a time.
     */
    private ValueCallback<Uri[]> filePathCallbackArray;

    protected WebView webView;

    private RelativeLayout loadingScreen;


    /**
     * Title and url set here survive recreation only through onSaveInstanceState, because the
     * system rebuilds the fragment with the no-argument constructor.
     */
    public BaseWebFragment(String title, String url) {
        this.title = title;
        this.url = url;
    }
    public BaseWebFragment(){}

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys "name" and "url" must match the ones read back in onCreate.
        bundle.putString("name", title);
        bundle.putString("url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restoring, the saved values replace whatever the constructor set.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("name");
            url = savedInstanceState.getString("url");
        }
        
        // Placeholders are resolved before the PDF check so the check sees the final address.
        url = UrlPlaceholders.resolvePlaceholders(url);
        
        if (url != null && url.contains(".pdf")
                && !url.startsWith("http://drive.google.com/viewerng/viewer?")) {
            url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url, ":/");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode==13421) {
            if (null == filePathCallback) return;
            // A cancelled picker, or a missing result intent, delivers null so the page's upload
            // request still completes.
            Uri result=intent==null || resultCode!=Activity.RESULT_OK ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode== 13425) {
                if (null == filePathCallbackArray) return;
                // parseResult turns the result code and intent into a Uri array, or null on
                // cancel; the field is then cleared so the next chooser starts fresh.
                filePathCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallbackArray = null;
        }
        
    }
    

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_webview, null);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_screen_progress_bar);
        loadingScreen = (RelativeLayout) view.findViewById(R.id.loading_screen);
        setupLoadingScreen(loadingScreen,progressBar);
        
        webView = (WebView) view.findViewById(R.id.web_view);
        // Together with overview mode and the wide viewport, this makes the page open zoomed out
        // to fit the view width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from Honeycomb on; pinch zoom stays enabled while the
        // on-screen buttons are hidden.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallbackArray != null) { // Extra check
                    // The older pending callback is answered with null so its upload request is
                    // not left waiting.
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                }
                filePathCallbackArray = filePathCallback;
                Intent takePictureIntent = fileChooserParams.createIntent();

                try {
                    // Request code 13425 must match the array branch in onActivityResult.
                    startActivityForResult(takePictureIntent, 13425);
                } catch (ActivityNotFoundException e) {
                    // Returning false tells WebView no chooser was shown, so the stored callback
                    // is dropped.
                    filePathCallbackArray = null;
                    Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                final FragmentActivity activity = getActivity();
                if(activity != null) {
                    // The alert shows WebView's own error description, and only while the fragment
                    // is attached.
                    KeyboardUtils.showAlert(getResources().getString(R.string.error), description, activity);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including later navigations; showContent just sets
                // visibility again each time.
                showContent();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String sUrl) {
                
                //if google play link, open via google play
                if(sUrl.startsWith("market://")
                        || sUrl.startsWith("https://play.google.com/store/apps/details")
                        || sUrl.startsWith("http://play.google.com/store/apps/details")) {
                    // openExternalLink also goes back on the host. The link is consumed, so
                    // WebView does not load it.
                    openExternalLink(sUrl);
                    return true;
                }
                else if (sUrl.startsWith("tel:")) {
                    
                    Activity activity = getActivity();
                    
                    if (activity != null && !activity.isFinishing() && activity instanceof EVMainActivity) {
                        String phoneNo = sUrl.split(":")[1];
                        
                        ((EVMainActivity)activity).showCallDialog(phoneNo);
                    }
                    
                    return true;
                    
                } else if (sUrl.startsWith("mailto:")) {
                    
                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {sUrl.split(":")[1].split("[?]")[0]});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");

                        try {
                            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    return true;
                }
                else if (sUrl.startsWith("call-app://closeModalAndRefreshUser")) {
                    // refresh user
                    if (EVAppController.getInstance().getSessionManager().isLoggedIn()) {
                        EVAppController.getInstance().getSessionManager().fetchUserProfile();
                    }

                    // close activity
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Closing only happens for these two activity types; under any other host
                        // the link is consumed with no effect.
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }
                    return true;
                }
                else if (sUrl.startsWith("call-app://closeModal")) {
                    // close activity
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof ICMainActivity) {
                            activity.onBackPressed();
                        } else if (activity instanceof ICSplashscreenActivity) {
                            activity.onBackPressed();
                        }
                    }
                    return true;
                }

                // The base WebViewClient returns false, so any other link loads inside this
                // WebView.
                return super.shouldOverrideUrlLoading(webView, sUrl);
            }
        });
        
        if(url!=null) {
            // The url is loaded only while the WebView lacks focus; focus is requested right
            // after.
            if (!webView.hasFocus()) {
                if(url.startsWith("market://")) {
                    // A store link given as the start url goes to the store app and also backs out
                    // of this screen.
                    openExternalLink(url);
                }
                else {
                    webView.loadUrl(url);
                }
                Logger.debug(TAG, "Load URL: " + url);
                webView.requestFocus();
            }
        } else {
            KeyboardUtils.showAlert(getResources().getString(R.string.error),
                    getResources().getString(R.string.general_error),getActivity());
            FragmentManager fm = getChildFragmentManager();
            // With no url, an error alert is shown, then either the child back stack is popped
            // when it has more than one entry or the activity finishes with a fade.
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        
        return view;
    }

    /**
     * Needs onCreateView to have run, since both views are assigned there.
     */
    public void showContent() {
        webView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(webView != null) {
            webView.onResume();
        }

        // The host is cast to ICMainActivity, so this fragment must be shown inside that activity.
        ICMainActivity activity = (ICMainActivity) getActivity();
        activity.setTitle(this.title);
        activity.setDisplayHomeAsUp(true);
        
    }

    @Override
    public void onPause() {
        super.onPause();

        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void openExternalLink(String url) {
        ICMainActivity activity = (ICMainActivity)getActivity();
        
        if (activity != null && !activity.isFinishing()) {
            if(url.contains("?id=") || url.contains("&id=")) {
                // The '?' is written as "[?]" because split takes a regular expression.
                String id = url.split(url.contains("?id=") ? "[?]id=" : "&id=")[1];
                if(id.contains("&")) {
                    id = id.split("&")[0];
                }
                Uri marketUri = Uri.parse("market://details?id=" + id);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                final int version = Build.VERSION.SDK_INT;
                // These flags keep the store screen out of this task's back history.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
                }

            }
            // Backs out whenever the activity is alive, even when no id was found.
            activity.onBackPressed();
        }
    }
    
    /**
     * Called in onCreateView before the WebView is set up, so subclasses can style the loading
     * screen.
     */
    protected abstract void setupLoadingScreen(RelativeLayout loadingScreen, ProgressBar progressBar);
}
