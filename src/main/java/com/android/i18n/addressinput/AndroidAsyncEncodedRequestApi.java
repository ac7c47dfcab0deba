/*
 * Builds a URL from a string by form-encoding, as UTF-8, each run of characters between ':' and
 * '/' delimiters, while copying the delimiters themselves unchanged.
 */
package com.android.i18n.addressinput;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AndroidAsyncEncodedRequestApi extends AndroidAsyncRequestApi {

    @Override
    protected URL stringToUrl(String string) throws MalformedURLException {
        int len = string.length();
        StringBuilder sb = new StringBuilder(len);
        int i = 0, k;
        char delimiter = 0;
        try {
            while(i < len) {
                k = i;
                // For "a b:/c" the loop appends "a+b" and ':', then '/' alone, then "c", giving
                // "a+b:/c".
                while (k < len && (delimiter = string.charAt(k))!=':' && delimiter!='/')
                    k++;
                if (k==len) {
                    sb.append(URLEncoder.encode(string.substring(i), "UTF-8"));
                    break;
                }
                if (k>i) {
                    String region = string.substring(i, k);
                    region = URLEncoder.encode(region, "UTF-8");
                    sb.append(region).append(delimiter);
                    i = k;
                } else {
                    sb.append(delimiter);
                }
                i++;
            }
            return new URL(sb.toString());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
    }
}
