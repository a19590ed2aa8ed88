// Stand-in for the Facebook SDK's ShareDialog: link content can be offered, and the share is
// cancelled: nothing is posted, and the app registers no share callback to tell.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
    }
}
