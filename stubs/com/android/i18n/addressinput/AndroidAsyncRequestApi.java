/*
 * Small working replacement of libaddressinput's AndroidAsyncRequestApi: the part the app's
 * AndroidAsyncEncodedRequestApi builds on, turning a request string into the URL to fetch.
 */
package com.android.i18n.addressinput;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches address metadata by URL; subclasses may encode the URL differently.
 */
public class AndroidAsyncRequestApi {

    /**
     * Takes the string as it is.
     */
    protected URL stringToUrl(String url) throws MalformedURLException {
        return new URL(url);
    }
}
