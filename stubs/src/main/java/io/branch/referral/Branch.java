// Stand-in for Branch's deep-link SDK: a session opens with no link parameters, and a short link
// request, with no link service to ask, answers with the link's fallback page ("$desktop_url"), or
// with an error when it has none. Answers come on the main thread,
// after the call returns, as a real session's would.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;

    /** getInstance(Context) under its obfuscated name. */
    public static synchronized Branch a(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance == null ? a(null) : instance;
    }

    /** Opens a session: it has no link, so the listener gets no object, no properties and no error. */
    public boolean initSession(final BranchUniversalReferralInitListener listener, Uri data, Activity activity) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFinished(null, null, null);
                }
            });
        }
        return true;
    }

    public void setIdentity(String userIdentity) {
    }

    public void logout() {
    }

    /** closeSession() under its obfuscated name. */
    public void d() {
    }

    /** For BranchUniversalObject: no link service is reachable, so the link is its fallback page, if it has one. */
    public void generateShortUrl(LinkProperties linkProperties, final BranchLinkCreateListener listener) {
        final String fallback = linkProperties == null ? null : linkProperties.getControlParams().get("$desktop_url");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fallback == null || fallback.isEmpty()) {
                        listener.onLinkCreate(null, new BranchError("Trouble creating a URL: no link service and no fallback page"));
                    } else {
                        listener.onLinkCreate(fallback, null);
                    }
                }
            });
        }
    }
}
