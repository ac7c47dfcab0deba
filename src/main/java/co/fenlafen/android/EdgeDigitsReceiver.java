/*
 * Broadcast receiver whose onReceive does nothing, so every delivered intent is ignored.
 */
package co.fenlafen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EdgeDigitsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
