package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Stand-in for play-services-cast's CastRemoteDisplayLocalService (not served), with only the
 * members that the own classes of this package (zzaa, zzad, zzag) use: the started flag, the weak
 * reference to the app's callbacks, logging, the notification settings and the presentation
 * display. It starts no remote display session itself.
 */
public abstract class CastRemoteDisplayLocalService extends Service {

    /** Whether the service has been started. */
    boolean zzr;

    /** The app's callbacks; held weakly, so get() may return null. */
    WeakReference<Callbacks> zzf = new WeakReference<>(null);

    @Nullable
    private NotificationSettings zzg;

    @Nullable
    private Display zzh;

    /** Logs a debug message. */
    void zzx(String message) {
        Timber.d("[CastRemoteDisplayLocalService] %s", message);
    }

    /** Logs an error message. */
    static void access$17700(CastRemoteDisplayLocalService service, String message) {
        Timber.e("[CastRemoteDisplayLocalService] %s", message);
    }

    /** Takes new notification settings. */
    static void access$25000(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.zzg = settings;
    }

    /** Sets the display the session presents on; null once the remote display has stopped. */
    static void access$42500(CastRemoteDisplayLocalService service, @Nullable Display display) {
        service.zzh = display;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Settings of the notification shown while the service runs. */
    public static final class NotificationSettings {
    }

    /** Callbacks of the app that started the service. */
    public interface Callbacks {

        /** Called when the remote display session fails. */
        void onRemoteDisplaySessionError(Status errorReason);
    }
}
