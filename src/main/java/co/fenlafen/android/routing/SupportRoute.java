/*
 * Route to the support chat at app path "/support/chat". It has no intent of its own.
 * startActivity asks the chat service for a support room asynchronously and opens a ChatRoute for
 * it, or shows a toast when there is no room or the request fails. It reuses the settings
 * notification id.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@Getter
@ToString
@RequiredArgsConstructor
public class SupportRoute extends BaseRoute {
    @NonNull
    private final Context context;

    private final String companyId;

    private final int notificationId = NotificationIds.SETTINGS.getId();

    @Override
    public String getAppPath() {
        return "/support/chat";
    }

    @Override
    public Intent getIntent() {
        // Returns null because this route is started only through startActivity.
        return null;
    }

    @Override
    public void startActivity() {
        // The two null arguments are passed through unchanged.
        Task psgChatTask = Services.get().getChatService().getPsgChat(companyId, null, null);

        psgChatTask.addOnSuccessListener((OnSuccessListener<EdgeApiData.SupportChartResult>) result -> {
            String roomId = result.getRoomId();
            Timber.d("Support roomId:%s", roomId);

            // isEmpty covers both a null and an empty room id.
            if (!StringUtils.isEmpty(roomId)) {
                new ChatRoute(context, roomId, null).startActivity();

            } else {
                Salute.info(context, "No support room available at this time", Toast.LENGTH_LONG).show();
            }
        });

        // A failure shows the error's message as a warning toast. Nothing is retried.
        psgChatTask.addOnFailureListener(err -> Salute.warn(context, err.getMessage(), Toast.LENGTH_LONG).show());
    }
}
