/*
 * Manages notification setup and removal: it creates a channel on Android 8.0 and later from a
 * ChannelSpecs id, name and optional raw sound, and cancels a chat room's notification. The cancel
 * path derives the id with NotificationIds.generateDynamicId from the room key and CHATS, so it
 * removes a notification only if it was posted under that same derived id.
 */
package co.fenlafen.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.routing.NotificationIds;

import lombok.Data;

import timber.log.Timber;

public class NotificationUtils {

    public static void cancelChatRoomNotifications(Context context, String chatRoomKey) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = NotificationIds.generateDynamicId(chatRoomKey, NotificationIds.CHATS);
        Timber.d("!notifications! cancel id[%d]", notificationId);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public static int getSmallIconRes(String category) {
        // Ignores category and returns -1 for every input.
        return -1;
    }

    public static void setupNotificationChannel(@NonNull Context context) {
        setupNotificationChannel(context, ChannelSpecs.getDefault(context));
    }

    /**
     * Create notification channel for Android O and above. To customize notification attributes,
     * create corresponding {@link ChannelSpecs}.
     */
    public static void setupNotificationChannel(@NonNull Context context, @NonNull ChannelSpecs cs) {
        // Channels exist only from API 26 (O); earlier versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(cs.channelId, cs.channelName, NotificationManager.IMPORTANCE_DEFAULT);
        // If no uri is found, no sound is set here and the channel keeps the system default.
        Uri soundUri = AppUtil.getUriFromRawResName(context, cs.soundRawResName);
        if (soundUri != null) {
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        // Creating a channel whose id already exists does not change its importance or sound, so
        // new specs for an old id leave those as they were.
        notificationManager.createNotificationChannel(channel);
    }

    @Data
    public static class ChannelSpecs {
        private final String channelId;
        private final String channelName;
        private final String soundRawResName;

        public static ChannelSpecs getDefault(Context context) {
            // Id and name come from string resources; no custom sound is set.
            return new ChannelSpecs(context.getString(R.string.default_notification_channel_id),
                    context.getString(R.string.default_notification_channel_name), null);
        }
    }
}
