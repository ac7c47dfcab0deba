/*
 * Starts and runs full-screen playback of one attachment. playAttachment packs the attachment and
 * an entity id into the intent. onCreate reads the attachment back and finishes at once when there
 * is neither a local URI nor a URL; otherwise it builds one player with a progressive source and
 * binds it to the layout's player view. The single player field is shared by the lifecycle
 * callbacks: onStop pauses it and onDestroy releases it.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Plays an audio or video attachment full screen, with the player's own controls. A local copy
 * of the attachment, not uploaded yet, is played in place of its URL.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * The entity id travels with the intent only for log messages; playback does not use it.
     */
    private static final String EXTRA_ENTITY_ID = "entityId";

    @Nullable
    private SimpleExoPlayer mPlayer;

    /**
     * @param entityId the id of the entity (card, reply, message) the attachment belongs to
     */
    public static void playAttachment(@NonNull Context context, @Nullable String entityId,
                                      @NonNull Attachments.Attachment attachment) {
        Intent intent = new Intent(context, PlayerActivity.class);
        Bundle bundle = new Bundle();
        BundleUtil.addAttachmentToBundle(bundle, attachment);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_ENTITY_ID, entityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Attachments.Attachment attachment = BundleUtil.getAttachmentFromBundle(getIntent().getExtras());
        // The local URI wins over the URL, so an attachment still being uploaded plays from the
        // device; a missing attachment gives null and ends the activity.
        String mediaUrl = attachment == null ? null
                : ObjectUtil.firstNonNull(attachment.getLocalUri(), attachment.getUrl());
        // Checked before setContentView, so a launch with nothing to play closes without showing a
        // layout or building a player.
        if (TextUtils.isEmpty(mediaUrl)) {
            Timber.w("Nothing to play for %s", getIntent().getStringExtra(EXTRA_ENTITY_ID));
            finish();
            return;
        }

        setContentView(R.layout.activity_player);
        initActionBar(true, true);
        setScreenTitle(StringUtils.firstNonEmpty(attachment.getTitle(), getString(R.string.title_player)));

        Timber.d("Playing attachment %s of %s", attachment.getId(), getIntent().getStringExtra(EXTRA_ENTITY_ID));
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        DataSource.Factory factory = AppUtil.buildDataSourceFactory(this, null);
        mPlayer.setMediaSource(new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(mediaUrl))));
        // prepare starts loading the source; with playWhenReady true, playback begins as soon as
        // enough is buffered.
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);

        PlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(mPlayer);
    }

    @Override
    protected void onStop() {
        // Paused while hidden; the player's controls resume it.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            // Nulled after release so the null checks in the lifecycle methods skip the released
            // player.
            mPlayer = null;
        }
        super.onDestroy();
    }
}
