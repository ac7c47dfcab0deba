/*
 * Stand-in for Branch's BranchError: an error of a Branch session. The deep-link stand-in never
 * fails, so none is made.
 */
package io.branch.referral;

/**
 * Why a Branch session failed.
 */
public class BranchError {

    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
