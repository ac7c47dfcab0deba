/*
 * Stand-in for the Facebook SDK's CallbackManager: routes activity results to the callbacks of
 * Facebook dialogs. No Facebook screen is started here, so it has none to route.
 */
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results meant for Facebook dialogs.
 */
public interface CallbackManager {

    /**
     * @return whether the result was a Facebook one
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            // Always answers false here, unlike the SDK's manager, which routes results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
