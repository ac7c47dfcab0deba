/*
 * Stand-in for the Facebook SDK's ShareDialog: sharing fails with "Facebook is not available",
 * since the service is not reachable.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link on Facebook.
 */
public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Links can be shown (the real dialog falls back to the web).
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        // The manager is ignored here; the SDK registers the callback with it.
        this.callback = callback;
    }

    /**
     * Reports the failure to the registered callback on the main thread.
     */
    public void show(ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> registered = callback;
        if (registered != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> registered.onError(new FacebookException("Facebook is not available")));
        }
    }
}
