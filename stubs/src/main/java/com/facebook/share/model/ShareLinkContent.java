// Stand-in for the Facebook SDK's ShareLinkContent and its Builder: the link, title, description and
// image of a share. Every share is cancelled here, so nothing reads them back.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
