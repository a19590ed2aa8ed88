/*
 * Declares the binding for the privacy policy dialog. It exposes a web view, a loading container
 * and a progress bar as fields, plus a loading flag that a subclass turns into view visibility.
 * Only the overload taking an explicit binding component is provided, and it inflates with no
 * parent.
 */
package ro.dornevik.main.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.dornevik.android.explorero.R;

public abstract class PrivacyPolicyAlertDialogBinding extends ViewDataBinding {
    /**
     * Protected and written by setLoading; the layout reads it on the next binding pass.
     */
    protected boolean loading;
    public final RelativeLayout loadingContainer;
    public final ProgressBar progressBar;
    public final WebView webView;

    protected PrivacyPolicyAlertDialogBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout loadingContainer, ProgressBar progressBar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingContainer = loadingContainer;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public static PrivacyPolicyAlertDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return (PrivacyPolicyAlertDialogBinding) DataBindingUtil.inflate(inflater, R.layout.privacy_policy_alert_dialog, null, false, bindingComponent);
    }

    public abstract void setLoading(boolean isLoading);

}
