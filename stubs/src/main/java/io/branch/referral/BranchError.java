// Stand-in for Branch's BranchError: a() is getMessage() under its obfuscated name.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
