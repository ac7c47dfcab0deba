/*
 * Produces short reply suggestions for a chat or response screen and hands them to registered
 * listeners on the main thread. Callers feed messages in through addMessageForLocalUser and
 * addMessageForRemoteUser, which keep a time-ordered conversation. suggestReplies then asks the
 * server for canned replies when the conversation is empty, or ML Kit Smart Reply for the messages
 * so far. The suggestingOn field is shared by both paths: it records the conversation size when a
 * request starts, blocks overlapping requests, and lets a finished request see that newer messages
 * arrived and retry instead of publishing stale replies. Listeners are dropped when the supplied
 * lifecycle is destroyed.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.service.Services;

import com.google.mlkit.nl.smartreply.SmartReply;
import com.google.mlkit.nl.smartreply.SmartReplyGenerator;
import com.google.mlkit.nl.smartreply.SmartReplySuggestion;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;
import com.google.mlkit.nl.smartreply.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("unused")
public class CannedSuggestions {

    /**
     * Receivers of each suggestion list; notifyListeners calls them on the main looper, and they
     * are cleared on ON_DESTROY so none are called after the lifecycle owner is destroyed.
     */
    @NonNull
    private final List<Consumer<List<String>>> listeners = new ArrayList<>();
    /**
     * Messages kept in ascending timestamp order by addMessage; its size is the value suggestingOn
     * is set from and compared with.
     */
    @NonNull private final List<TextMessageWrapper> conversation = new ArrayList<>();

    // used to debounce
    private Integer suggestingOn;
    /**
     * Bound to the context's main looper, so listener callbacks and retries posted through it run
     * on the main thread.
     */
    private final Handler mainHandler;
    private final SuggestionsType suggestionsType;

    /**
     * Read by getInternalInitialReplies and sent with the server request, so set it before calling
     * suggestReplies if it should affect the result.
     */
    @Setter private Bounty.BountyType bountyType;
    @Setter private ChatRoom.RoomType chatType;

    public CannedSuggestions(Context context, LifecycleOwner lifecycleOwner, SuggestionsType type) {
        // The observer removes only the listeners; the conversation and any request in flight are
        // left as they are.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                listeners.clear();
            }
        });
        suggestionsType = type;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Appends in time order. A message older than the current tail is still accepted while the
     * list holds at most 10 entries, and the whole list is then re-sorted; once it holds more than
     * 10, such a late message is dropped. Example: tail at 2000 ms and new message at 1500 ms;
     * with 4 entries it is added and sorted ahead of the tail, with 11 entries it is discarded. A
     * null wrapper is ignored.
     */
    private void addMessage(TextMessageWrapper wrapper) {
        if (wrapper == null) {
            return;
        }

        boolean sort = false;
        if (conversation.size() > 0) {
            final long tailTime = conversation.get(conversation.size() - 1).getTimestampMillis();
            if (tailTime > wrapper.getTimestampMillis()) {
                if (conversation.size() > 10) {
                    return;
                }
                sort = true;
            }
        }
        conversation.add(wrapper);

        if (sort) {
            Collections.sort(conversation,
                    (o1, o2) -> Long.compare(o1.getTimestampMillis(), o2.getTimestampMillis()));
        }
    }

    /**
     * Local fallback chosen by suggestionsType and bountyType: a RESPONSE for a CLASSIFIED bounty
     * gets price amounts, a CHAT about a CLASSIFIED bounty gets buyer questions, and a CHAT with
     * no bounty type gets greetings. Every other combination leaves replies null, and the empty
     * list is supplied as the alternative.
     */
    @NonNull
    private List<String> getInternalInitialReplies() {
        @Nullable List<String> replies = null;
        switch (suggestionsType) {
            case RESPONSE:
                if (bountyType == Bounty.BountyType.CLASSIFIED) {
                    replies = Arrays.asList("$10", "$20", "$50");
                }
                break;
            case CHAT:
                if (bountyType == Bounty.BountyType.CLASSIFIED) {
                    replies = Arrays.asList(
                            "Is it still available?",
                            "Is it negotiable?",
                            "Do you accept exchanges?");

                } else if (bountyType == null) {
                    replies = Arrays.asList("Hi!", "What's up?", "How are you?");
                }
                break;
        }

        return ObjectUtil.firstNonNull(replies, Collections.emptyList());
    }

    /**
     * Ends the current request and reports whether its result is stale. Example: a request started
     * at size 3 and two messages arrived since, so 3 < 5 gives true and a fresh suggestReplies is
     * posted; with no new messages it returns false. It also returns false when no request is
     * marked. suggestingOn is cleared before the post, so the retry is not skipped as already in
     * progress.
     */
    private boolean resetSuggestOn() {
        if (suggestingOn == null) {
            return false;
        }
        final boolean belowCurrSize = suggestingOn < conversation.size();
        suggestingOn = null;
        if (belowCurrSize) {
            // we have new messages since suggesting, so try re-suggesting since its out of date
            mainHandler.post(this::suggestReplies);
        }
        return belowCurrSize;
    }

    /**
     * Posting means listeners run on the main thread even when the network or ML Kit callback
     * arrives on another thread, and they are called in registration order.
     */
    private void notifyListeners(List<String> replies) {
        mainHandler.post(() -> {
            for (Consumer<List<String>> l : listeners) {
                l.accept(replies);
            }
        });
    }

    /**
     * This path is taken only for an empty conversation, so only the server is asked and the local
     * list serves as its fallback.
     */
    private void suggestInitialReplies() {
        suggestInitialRepliesViaServer();
    }

    private void suggestInitialRepliesViaServer() {
        // Marks the request as in flight with the current size, which resetSuggestOn compares
        // against when the call completes.
        suggestingOn = conversation.size();
        Services.get().getEdgeAPI()
                .getCannedResponses(null, bountyType, chatType)
                .enqueue(new Callback<EdgeApiData.CannedResponseResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EdgeApiData.CannedResponseResult> call,
                                           @NonNull Response<EdgeApiData.CannedResponseResult> response) {
                        // Publishes only if the result is still current. When the server gives
                        // nothing usable, the local initial replies are used if the conversation
                        // is still empty; otherwise an empty list is sent.
                        if (!resetSuggestOn()) {
                            notifyListeners(response.body() == null
                                    || response.body().getSuggestions() == null
                                    || response.body().getSuggestions().isEmpty() ?
                                    (conversation.isEmpty() ? getInternalInitialReplies() : Collections.emptyList()) :
                                    response.body().getSuggestions());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EdgeApiData.CannedResponseResult> call,
                                          @NonNull Throwable t) {
                        // Clears the in-flight mark so later calls can request again; listeners
                        // are not notified on failure.
                        resetSuggestOn();
                        Timber.w(t, "Failed to suggest replies");
                    }
                });
    }

    private void suggestRepliesFromConversation() {
        suggestingOn = conversation.size();
        // Smart Reply receives only the TextMessage objects, copied in the conversation's
        // timestamp order.
        SmartReplyGenerator smartReply = SmartReply.getClient();
        List<TextMessage> conversationOnly = new ArrayList<>(conversation.size());
        for (TextMessageWrapper wrapper : conversation) {
            conversationOnly.add(wrapper.msg);
        }
        smartReply.suggestReplies(conversationOnly)
                .addOnSuccessListener(result -> {
                    // Called before the status check so the in-flight mark is cleared whatever the
                    // status, and a stale result triggers a retry instead of being published.
                    final boolean cancelResult = resetSuggestOn();
                    // Only STATUS_SUCCESS on a current request reaches listeners; unsupported
                    // language is logged, and any other status publishes nothing.
                    if (result.getStatus() == SmartReplySuggestionResult.STATUS_NOT_SUPPORTED_LANGUAGE) {
                        Timber.w("Failed to suggest replies due to unsupported language");
                    } else if (result.getStatus() == SmartReplySuggestionResult.STATUS_SUCCESS &&
                            !cancelResult) {
                        List<String> replies = new ArrayList<>();
                        for (SmartReplySuggestion suggestion : result.getSuggestions()) {
                            replies.add(suggestion.getText());
                        }
                        notifyListeners(replies);
                    }
                })
                .addOnFailureListener(
                        val -> {
                            resetSuggestOn();
                            Timber.w(val, "Failed to suggest replies");
                        });
    }

    public void addListener(final Consumer<List<String>> listener) {
        listeners.add(listener);
    }

    /**
     * Local messages only extend the conversation and do not trigger suggestions; a null timestamp
     * becomes the current time.
     */
    public void addMessageForLocalUser(String content, Long createdAt) {
        if (createdAt == null) {
            createdAt = System.currentTimeMillis();
        }
        final TextMessage msg = TextMessage.createForLocalUser(content, createdAt);
        addMessage(new TextMessageWrapper(msg, createdAt));
    }

    /**
     * A message without a remote id is ignored. Each accepted remote message triggers
     * suggestReplies, which is skipped if a request is already running; that request's completion
     * then retries because the size grew.
     */
    public void addMessageForRemoteUser(String content, Long createdAt, String remoteId) {
        if (remoteId == null) {
            return;
        }
        if (createdAt == null) {
            createdAt = System.currentTimeMillis();
        }
        final TextMessage msg = TextMessage.createForRemoteUser(content, createdAt, remoteId);
        addMessage(new TextMessageWrapper(msg, createdAt));
        suggestReplies();
    }

    public void onChatMessagesLoaded() {
        // Suggestion is deferred 500 ms on the main looper, and since suggestReplies reads the
        // conversation when it runs, messages added within that window are included.
        mainHandler.postDelayed(this::suggestReplies, 500);
    }

    public void resetSuggestions() {
        // Sends null to every listener, delivered on the main thread like any other result.
        notifyListeners(null);
    }

    /**
     * Entry point: does nothing while a request is in flight; otherwise it uses the server path
     * for an empty conversation and Smart Reply for a non-empty one.
     */
    public void suggestReplies() {
        if (suggestingOn != null) {
            Timber.d("suggesting in progress already, skip: %s", suggestingOn);
            return;
        }
        if (conversation.isEmpty()) {
            suggestInitialReplies();
        } else {
            suggestRepliesFromConversation();
        }
    }


    @Value
    @NonFinal
    public static class TextMessageWrapper {
        TextMessage msg;
        long timestampMillis;
    }

    /**
     * Selects which local fallback list getInternalInitialReplies can return.
     */
    public enum SuggestionsType {
        RESPONSE,
        CHAT
    }
}
