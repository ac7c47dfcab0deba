/*
 * Stand-in for the LinkedIn SDK's ApiResponse: the answer of a successful LinkedIn API request. No
 * request succeeds here, so none is made.
 */
package com.linkedin.platform.listeners;

import org.json.JSONObject;

/**
 * The JSON body of an answer.
 */
public class ApiResponse {

    private final JSONObject responseData;

    public ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
