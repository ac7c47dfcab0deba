package co.fenlafen.android;

import com.google.mlkit.nl.smartreply.api.ReplyContextElementNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyOptions;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;
import com.google.mlkit.nl.smartreply.jni.HobbesPredictor;

import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, as a Robolectric shadow, for ML Kit's on-device Smart Reply predictor (HobbesPredictor
 * and the native predictor behind PredictorJni). Its native library (predictor_jni) and its models
 * (hobbes.tflite, the sensitive-topic filter) come only with a device build, so here nothing is
 * loaded and the replies follow a plain rule on the newest message of a remote user (user id other
 * than 0) in the conversation given:
 * - a question (it ends with "?"): "Yes", "No", "I'm not sure";
 * - a thank-you (it contains "thank"): "You're welcome", "No problem", "Any time";
 * - anything else: "OK", "Thanks!", "Sounds good".
 * Without a remote user's message there is no reply (status 2, no good answers). robolectric.properties
 * registers it for every run.
 */
@Implements(HobbesPredictor.class)
public class ShadowHobbesPredictor {

    @Implementation
    protected boolean load() {
        return true;
    }

    @Implementation
    protected void unload() {
    }

    @Implementation
    protected SmartReplyResultNative suggest(List<ReplyContextElementNative> conversation,
            SmartReplyOptions options) {
        String last = null;
        for (ReplyContextElementNative message : conversation) {
            if (message.getUserId() != 0) {
                last = message.getText().trim().toLowerCase(Locale.ROOT);
            }
        }
        if (last == null) {
            return new SmartReplyResultNative(2, new SmartReplyNative[0]);
        }
        final String[] replies = last.endsWith("?") ? new String[] {"Yes", "No", "I'm not sure"}
                : last.contains("thank") ? new String[] {"You're welcome", "No problem", "Any time"}
                : new String[] {"OK", "Thanks!", "Sounds good"};
        final SmartReplyNative[] suggestions = new SmartReplyNative[replies.length];
        for (int i = 0; i < replies.length; i++) {
            suggestions[i] = new SmartReplyNative(replies[i], 1f - i / 10f);
        }
        return new SmartReplyResultNative(0, suggestions);
    }
}
