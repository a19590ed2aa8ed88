// Stand-in for Google Sign-In's GoogleSignInResult: the account, when one signed in, and the status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount signInAccount;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        this.signInAccount = signInAccount;
        this.status = status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
