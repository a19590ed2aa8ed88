// Stand-in for the Facebook SDK's MessageDialog (Messenger share): the share is cancelled: nothing
// is sent, and the app registers no share callback to tell.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    public MessageDialog(Activity activity) {
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
    }

    public void show(ShareLinkContent content) {
    }
}
