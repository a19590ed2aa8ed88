// Stand-in for Google Sign-In's GoogleSignInApi: nobody signs in here. The sign-in intent names the
// sign-in screen, which no activity on this device answers; any result read back from it is a
// cancelled sign-in; signing out succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, new Status(Status.CANCELED, "Sign-in cancelled"));
    }
}
