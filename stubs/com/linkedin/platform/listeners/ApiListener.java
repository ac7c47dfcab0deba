/*
 * Stand-in for the LinkedIn SDK's ApiListener: told how a LinkedIn API request ended.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
