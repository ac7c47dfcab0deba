/*
 * Calls ML Kit's smart reply client directly with two messages, the local one 60 seconds ago and
 * the remote question 30 seconds ago. The test waits for the task and then requires a successful
 * task, a success status and at least one suggestion.
 */
package co.fenlafen.android.util;

import static co.fenlafen.android.JobTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.nl.smartreply.SmartReply;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;
import com.google.mlkit.nl.smartreply.TextMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Smart reply, as CannedSuggestions asks it in a chat: an English conversation passes the
 * language gate, the model loads and the request returns suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyTest {

    @Test
    public void englishConversationGetsSuggestions() throws Exception {
        final long now = System.currentTimeMillis();
        // Messages go in oldest first, and the last one is the remote user's question, which is
        // the message ML Kit suggests replies to.
        final Task<SmartReplySuggestionResult> task = SmartReply.getClient().suggestReplies(Arrays.asList(
                TextMessage.createForLocalUser("I'll bring the cones.", now - 60000),
                TextMessage.createForRemoteUser("Are you coming to training on Thursday?", now - 30000, "u_coach")));
        runUntil(task::isComplete);

        // A completed task can still carry STATUS_NOT_SUPPORTED_LANGUAGE or STATUS_NO_REPLY, so
        // both the task's success and the result's status are checked.
        assertTrue("not answered", task.isSuccessful());
        assertEquals(SmartReplySuggestionResult.STATUS_SUCCESS, task.getResult().getStatus());
        assertFalse(task.getResult().getSuggestions().isEmpty());
    }
}
