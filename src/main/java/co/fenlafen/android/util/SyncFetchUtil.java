/*
 * Resolves a bounty, and optionally one of its responses, for a screen from its argument Bundle,
 * and hands the result to a consumer callback instead of returning it. A bounty is taken straight
 * from the Bundle when it is valid and complete. Otherwise it comes from the bounty service when
 * marked as stored in Firebase, or from a Retrofit call that is cancelled when the lifecycle owner
 * is destroyed. The response step checks the Bundle first and then asks the response service under
 * the bounty's effective response key. Failures become null results plus toasts that the silent
 * flag can suppress, and the combined path runs the bounty step silently before the response step.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SyncFetchUtil {

    // ---------------------------------------------------------------------------------------------
    // Public fetch items

    /**
     * Fetches the bounty or null, which calls the request consumer in all branches (do not call
     * directly after this function)
     */
    public static void fetchArgBounty(@NonNull Context context,
                                      @NonNull LifecycleOwner lifecycleOwner,
                                      @NonNull Bundle args,
                                      @NonNull BaseService.Consumer<Bounty> consumer) {

        // Runs the bounty step with isSilent false, so the anonymous, missing-id and fetch-failure
        // messages are shown. AsyncUtils.addConsumer unwraps the task, and the snapshot's data,
        // possibly null, is passed to the caller's consumer.
        fetchArgBountyAsync(context,
                lifecycleOwner,
                args,
                false,
                task -> AsyncUtils.addConsumer(task,
                        snapshot -> consumer.accept(snapshot.getData())));
    }

    /**
     * Fetches the bounty and response or null, which calls the request consumer in all branches
     * (do not call directly after this function)
     */
    public static void fetchArgBountyAndResponse(@NonNull Context context,
                                                 @NonNull LifecycleOwner lifecycleOwner,
                                                 @NonNull Bundle args,
                                                 @NonNull BaseService.Consumer<BountyAndResponse> consumer) {

        // Unwraps the same way as fetchArgBounty, but over the combined holder. The caller can use
        // BountyAndResponse.isValid to tell whether both parts arrived.
        fetchArgBountyAndResponseAsync(context,
                lifecycleOwner,
                args,
                task -> AsyncUtils.addConsumer(task,
                        snapshot -> consumer.accept(snapshot.getData())));
    }

    /**
     * Fetches the bounty silently and then the response
     * (do not call directly after this function)
     */
    private static void fetchArgBountyAndResponseAsync(@NonNull Context context,
                                                       @NonNull LifecycleOwner lifecycleOwner,
                                                       @NonNull Bundle args,
                                                       @NonNull BaseService.Consumer<Task<BountyAndResponse>> consumer) {

        // Fetch bounty and then response
        BountyAndResponse result = new BountyAndResponse();
        // The bounty step runs silently here (true). The response step is called with isSilent
        // false, so only it can show toasts on this path. The single result holder created above
        // is filled in by the continuations, and that same object reaches the consumer.
        fetchArgBountyAsync(context,
                lifecycleOwner,
                args,
                true,
                task -> task.continueWithTask(bountyTask -> {
                    // Copy bounty result
                    Bounty bounty = bountyTask.getResult();
                    // A null bounty still flows into the response fetch, which then resolves to
                    // the bundled response or null, so the consumer is always called.
                    result.setBounty(bounty);

                    // Then fetch response
                    return fetchArgResponseAsync(context, bounty, args, false)
                            .continueWith(responseTask -> {
                                // Copy response result
                                BountyResponse response = responseTask.getResult();
                                result.setResponse(response);

                                // The Task returned by this continuation chain is dropped by the
                                // Consumer lambda it runs in. This accept call, made after both
                                // fields are set, is therefore the only way the combined result
                                // reaches the caller.
                                consumer.accept(Tasks.forResult(result));
                                return result;
                            });
                }));
    }

    // ---------------------------------------------------------------------------------------------
    // Fetch helper methods

    /**
     * Fetches the bounty from the bundle, Firebase or the server, passing null on error
     * (do not call directly after this function)
     */
    private static void fetchArgBountyAsync(@NonNull Context context,
                                            @NonNull LifecycleOwner lifecycleOwner,
                                            @NonNull Bundle args,
                                            boolean isSilent,
                                            @NonNull BaseService.Consumer<Task<Bounty>> consumer) {

        // Load the bounty
        Bounty bountyFromBundle = BundleUtil.getBountyFromBundle(args);
        // The Bundle copy is used as-is only when it passes isValid and is not incomplete. A
        // partial copy still supplies its id, type and storage flag to the fetch below.
        if (bountyFromBundle != null && bountyFromBundle.isValid()
                && !bountyFromBundle.isIncomplete()) {

            consumer.accept(Tasks.forResult(bountyFromBundle));

        } else {
            // Fetch the bounty from bundle or database
            String bountyId = ObjectUtil.firstNonNull(
                    bountyFromBundle != null ? bountyFromBundle.getId() : null,
                    BundleUtil.getBountyIdFromBundle(args));
            // The id above prefers the embedded bounty's id and falls back to the separate id
            // argument when that is null. The type has no such fallback: with an embedded bounty,
            // whatever its getTypeAsEnum returns is used.
            Bounty.BountyType type = bountyFromBundle != null ?
                    bountyFromBundle.getTypeAsEnum() :
                    BundleUtil.getBountyTypeFromBundle(args);

            // Login is checked before the id, so an anonymous user with no id sees the anonymous
            // warning rather than the generic error.
            if (!Services.get().getUserService().isLoggedIn()) {
                // Not logged in, cannot view the bounty
                if (!isSilent) {
                    Salute.warn(context,
                            context.getString(R.string.cannot_view_bounty_as_anonymous),
                            Toast.LENGTH_LONG)
                            .show();
                }
                // Each early exit hands the consumer an already completed null task, so callers
                // chained with continueWith still run.
                consumer.accept(Tasks.forResult(null));

            } else if (StringUtils.isEmpty(bountyId)) {
                // StringUtils.isEmpty treats both null and "" as empty. A Bundle with neither an
                // embedded bounty id nor an id argument therefore ends here.
                if (!isSilent) {
                    Salute.error(context,
                            context.getString(R.string.msg_generic_unable_to_perform),
                            Toast.LENGTH_LONG)
                            .show();
                }
                consumer.accept(Tasks.forResult(null));

            } else {
                // Only an embedded bounty can route to Firebase. When the Bundle holds just an id,
                // the server call below is used.
                if (bountyFromBundle != null && bountyFromBundle.isStoredInFirebase()) {
                    // Stored in Firebase, load it from there
                    consumer.accept(Services.get().getBountyService().getBountyAny(bountyId,
                            snapshot -> {
                                // This callback only reports and returns nothing. The consumer
                                // receives the Task returned by getBountyAny itself, so the bounty
                                // service decides what that Task resolves to.
                                if (snapshot.hasData()) {
                                    // Bounty exists, report result
                                    final Bounty bounty = snapshot.getData();
                                    // On success, the loaded bounty and the Bundle's type go to
                                    // BountyUtils.handleBountyFetchFailure. The server path makes
                                    // the same call on both success and failure.
                                    BountyUtils.handleBountyFetchFailure(context,
                                            isSilent,
                                            bounty,
                                            type);

                                } else {
                                    // Database failure
                                    Timber.e("fetchArgBountyAsync Cannot load bounty %s",
                                            bountyId);
                                    // The error is logged even when silent; only the
                                    // database-error UI is suppressed.
                                    if (!isSilent) {
                                        ViewUtils.handleDatabaseError(context,
                                                R.string.cannot_fetch_bounty,
                                                snapshot.getError());
                                    }
                                }
                            }));

                } else {
                    // Whether the bounty is outbound or created by the current user
                    final boolean isMine = bountyFromBundle != null && (bountyFromBundle.isOutbound() ||
                            Services.get().getUserService().isMe(bountyFromBundle.getCreator()));

                    // Fetch from the server
                    final Call<Bounty> call = Services.get().getEdgeAPI().fetchBounty(bountyId,
                            isMine);

                    // Cancel the call on lifecycle destroy
                    lifecycleOwner.getLifecycle()
                            .addObserver(new LifecycleObserver() {
                                // The observer captures the call, so destroying the owner cancels
                                // a request still in flight. Retrofit then reports it through
                                // onFailure, which gives the consumer null. isMine, sent with the
                                // request, is true only for an embedded bounty that is outbound or
                                // created by the current user.
                                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                                private void onDestroy() {
                                    if (call != null) {
                                        call.cancel();
                                    }
                                }
                            });

                    // Execute the network call
                    call.enqueue(new Callback<Bounty>() {
                        // Every HTTP response lands here, including error statuses. For those,
                        // Retrofit's body() is null, so the consumer then gets a null bounty, just
                        // as in onFailure.
                        @Override
                        public void onResponse(@NonNull Call<Bounty> call,
                                               @NonNull Response<Bounty> response) {

                            Timber.e("fetchArgBountyAsync fetch from server success for %s [mine? %s]",
                                    bountyId, isMine);

                            // Report the result
                            final Bounty bounty = response.body();
                            BountyUtils.handleBountyFetchFailure(context,
                                    isSilent,
                                    bounty,
                                    type);
                            consumer.accept(Tasks.forResult(bounty));
                        }

                        @Override
                        public void onFailure(@NonNull Call<Bounty> call, @NonNull Throwable t) {
                            // Network errors and cancellation end here. handleBountyFetchFailure
                            // gets a null bounty, and the consumer still receives a completed null
                            // task.
                            Timber.e("fetchArgBountyAsync fetch from server failed for %s [mine? %s] : %s",
                                    bountyId, isMine, t.getMessage());

                            // Fetch failed, report no bounty
                            BountyUtils.handleBountyFetchFailure(context,
                                    isSilent,
                                    null,
                                    type);
                            consumer.accept(Tasks.forResult(null));
                        }
                    });

                }
            }

        }
    }

    /**
     * Fetches the response for the given bounty, passing null on error
     * (do not call directly after this function)
     */
    public static void fetchArgResponse(@NonNull Context context,
                                        @NonNull Bounty bounty,
                                        @NonNull Bundle args,
                                        @NonNull BaseService.Consumer<BountyResponse> consumer) {

        // Load the response
        AsyncUtils.addConsumer(
                fetchArgResponseAsync(context, bounty, args, false),
                snapshot -> consumer.accept(snapshot.getData()));
    }

    /**
     * Fetches the response from the bundle or the inbound responses, resolving to null on error
     */
    private static Task<BountyResponse> fetchArgResponseAsync(@NonNull Context context,
                                                              @Nullable Bounty bounty,
                                                              @NonNull Bundle args,
                                                              boolean isSilent) {

        // Lookup order is: Bundle copy, login check, response id, bounty, then the response
        // service. Each miss resolves to a completed null Task rather than a failed one.
        BountyResponse response = BundleUtil.getBountyResponseFromBundle(args);

        // A bundled response is returned even when logged out or when the bounty is null. This is
        // how the combined fetch can still yield a response after a null bounty.
        if (response != null) {
            // Early return to already having the response
            return Tasks.forResult(response);

        } else if (!Services.get().getUserService().isLoggedIn()) {
            // Not logged in, cannot view the response
            if (!isSilent) {
                Salute.warn(context,
                        context.getString(R.string.cannot_view_response_as_anonymous),
                        Toast.LENGTH_LONG)
                        .show();
            }
            return Tasks.forResult(null);

        } else {
            String responseKey = BundleUtil.getResponseIdFromBundle(args);
            // The id is checked before the bounty, so a missing id shows its error even when the
            // bounty is also null.
            if (StringUtils.isEmpty(responseKey)) {
                if (!isSilent) {
                    Salute.error(context,
                            "Missing response id.",
                            Toast.LENGTH_LONG)
                            .show();
                }
                return Tasks.forResult(null);

            } else if (bounty == null) {
                // Without the bounty there is no response key to look in.
                return Tasks.forResult(null);

            } else {
                // Load the response
                return Services.get().getResponseService()
                        .getInboundResponse(bounty.getEffectiveResponseKey(), responseKey,
                                snapshot -> {
                                    // This lambda returns nothing, so it cannot change what the
                                    // Task from getInboundResponse resolves to; it only warns.
                                    if (snapshot.hasData()) {
                                        final BountyResponse data = snapshot.getData();
                                        // Validity is reported, not enforced: an invalid response
                                        // is neither replaced nor filtered here, and the warning
                                        // includes its toString text.
                                        if (!data.isValid() && !isSilent) {
                                            // Bounty response is invalid
                                            Salute.warn(context,
                                                    context.getString(R.string.no_response_warning,
                                                            data.toString()),
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    } else {
                                        // Logged whether or not the call is silent.
                                        Timber.e("Cannot load response %s",
                                                responseKey);
                                        if (!isSilent) {
                                            ViewUtils.handleDatabaseError(context,
                                                    R.string.cannot_fetch_response,
                                                    snapshot.getError());
                                        }
                                    }
                                });
            }
        }
    }

    public static @Data
    class BountyAndResponse {

        private Bounty bounty;
        private BountyResponse response;

        /**
         * Requires both parts to be present and each to pass its own isValid. A bounty paired with
         * a null response, as produced when no response could be loaded, counts as invalid.
         */
        public boolean isValid() {
            return bounty != null && bounty.isValid()
                    && response != null && response.isValid();
        }
    }
}
