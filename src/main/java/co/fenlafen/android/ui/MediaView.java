/*
 * Shows one piece of media in a single frame that holds two child views, a Lottie view and an
 * ExoPlayer view; setLottieMode keeps one of them visible and hides the other. From a layout
 * attribute, the constructor can start a looping, cropped video read from a raw resource. Later,
 * populate picks a mode from the media URL and shows a Lottie animation, an image, a reputation
 * badge or a streamed video; the other overloads show a badge or an icon directly. The only
 * ExoPlayer is held in videoPlayer and is released before new content is shown and when the view
 * leaves the window, so each view has at most one player.
 */
package co.fenlafen.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MediaView extends FrameLayout
{
    /**
     * Also serves as the plain image view for images, icons, reputation badges and video previews.
     */
    private final LottieAnimationView mediaAnimationView;
    private final PlayerView mediaVideoView;
    /**
     * Null when no video is playing; set in the constructor or in populate, and cleared by
     * releasePlayer.
     */
    private SimpleExoPlayer videoPlayer;

    /**
     * The value getType returns; DEFAULT covers images, GIFs, "rep:" badges and blank URLs.
     */
    public enum MediaType
    {
        LOTTIE, VIDEO, DEFAULT
    }

    public MediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.media_view_layout, this);
        mediaAnimationView = findViewById(R.id.media_animation_view);
        mediaVideoView = findViewById(R.id.media_video_view);

        // Only the first attribute of the MediaView styleable is read, as the name of a raw
        // resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaView, 0, 0);
        String rawFile;
        try
        {
            rawFile = a.getString(0);
        }
        finally
        {
            a.recycle();
        }

        // Without the attribute the view stays as inflated, with no player, until populate is
        // called.
        if (StringUtils.isEmpty(rawFile))
        {
            return;
        }

        setLottieMode(false);

        try
        {
            // Resolves the name to an id at runtime; getIdentifier returns 0 when no such raw
            // resource exists.
            int resourceId = getResources().getIdentifier(rawFile, "raw", getContext().getPackageName());

            SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext()).build();
            videoPlayer = player;
            DataSource.Factory factory = new DefaultDataSourceFactory(getContext(), AppUtil.getUserAgent(getContext()));
            RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);
            // Opening the raw source here turns an unreadable resource into the
            // RawResourceDataSourceException caught below, and it supplies the URI the player is
            // given.
            rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId)));
            player.setMediaSource(new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri())));
            player.prepare();
            player.setPlayWhenReady(true);
            // Loops the clip and fills the view by cropping rather than letterboxing.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            mediaVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            mediaVideoView.setPlayer(player);
        }
        catch (RawResourceDataSource.RawResourceDataSourceException e)
        {
            Timber.e(e, "MediaView failed to read raw file [%s]", rawFile);
            // Drops the partly built player so the view holds none after the failure.
            releasePlayer();
        }
    }

    /**
     * Matches the suffix only, with case: "a/b.json" gives LOTTIE and "clip.mp4" gives VIDEO,
     * while "clip.MP4", "pic.gif", null or "" give DEFAULT.
     */
    public static MediaType getType(String mediaUrl)
    {
        if (StringUtils.isEmpty(mediaUrl))
        {
            return MediaType.DEFAULT;
        }
        else if (mediaUrl.endsWith(".json"))
        {
            return MediaType.LOTTIE;
        }
        else if (mediaUrl.endsWith(".mp4"))
        {
            return MediaType.VIDEO;
        }
        else
        {
            return MediaType.DEFAULT;
        }
    }

    /**
     * True shows the Lottie/image view and hides the player view; false does the reverse.
     */
    private void setLottieMode(boolean lottieMode)
    {
        mediaAnimationView.setVisibility(lottieMode ? VISIBLE : GONE);
        mediaVideoView.setVisibility(lottieMode ? GONE : VISIBLE);
    }

    private void releasePlayer()
    {
        if (videoPlayer != null)
        {
            // Detaches the player from the view before releasing it, so the view never renders a
            // released player.
            mediaVideoView.setPlayer(null);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A detached view keeps no player, so populate must run again for playback to resume.
        releasePlayer();
    }


    /**
     * Returns the type that was used. In preview mode a video URL goes only to the image loader
     * and no player is created, and an animation plays without the tap-to-replay listener.
     */
    public MediaType populate(Activity activity, String mediaUrl, boolean previewMode)
    {
        MediaType type = getType(mediaUrl);
        // Frees any player left from the constructor or from an earlier populate before the
        // content is switched.
        releasePlayer();

        switch (type)
        {
            case VIDEO:
            {
                setLottieMode(previewMode);

                if (previewMode)
                {
                    ViewUtils.loadImage(mediaAnimationView, mediaUrl, R.drawable.image_placeholder, null, false);
                }
                else
                {
                    SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
                    videoPlayer = player;
                    DataSource.Factory factory = AppUtil.buildDataSourceFactory(activity, null);
                    player.setMediaSource(new ProgressiveMediaSource.Factory(factory)
                            .createMediaSource(MediaItem.fromUri(Uri.parse(mediaUrl))));
                    player.prepare();
                    player.setPlayWhenReady(true);
                    mediaVideoView.setPlayer(player);

                    // When the player view renders into a SurfaceView, places that surface above
                    // the window's other content.
                    if (mediaVideoView.getVideoSurfaceView() instanceof SurfaceView)
                    {
                        ((SurfaceView) mediaVideoView.getVideoSurfaceView()).setZOrderOnTop(true);
                    }

                    // Each press restarts the video from the beginning, and each release is
                    // forwarded as a click; returning true consumes every touch event on the view.
                    mediaVideoView.setOnTouchListener((view, event) ->
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                player.seekTo(0);
                                break;

                            case MotionEvent.ACTION_UP:
                                view.performClick();
                                break;

                            default:
                                break;
                        }
                        return true;
                    });
                }

                break;
            }

            case LOTTIE:
            {
                setLottieMode(true);

                mediaAnimationView.setAnimationFromUrl(mediaUrl);
                mediaAnimationView.playAnimation();

                if (!previewMode)
                {
                    // Tapping replays the animation.
                    mediaAnimationView.setOnClickListener(view -> mediaAnimationView.playAnimation());
                }
                break;
            }

            default:    // GIF/Images
            {
                setLottieMode(true);

                // A "rep:" URL is not loaded; it is turned into reputation specs and shown as a
                // drawable through the overload below.
                if (StringUtils.startsWith(mediaUrl, "rep:"))
                {
                    populate(UserUtil.getReputationSpecs(activity, mediaUrl));
                }
                else
                {
                    ViewUtils.loadImage(mediaAnimationView, mediaUrl, R.drawable.loadimg_placeholder, null, false, true);
                }
            }
        }

        return type;
    }

    /**
     * Shows the badge drawable and tints it with the spec's color; a color of 0 skips the tint.
     */
    public void populate(@NonNull UserUtil.ReputationSpecs reputationSpecs)
    {
        setLottieMode(true);
        mediaAnimationView.setImageResource(reputationSpecs.getResId());

        if (reputationSpecs.getColor() != 0)
        {
            mediaAnimationView.setColorFilter(reputationSpecs.getColor());
        }
    }

    /**
     * Shows a vector icon tinted with the given color.
     */
    public void populate(GoogleMaterial.Icon icon, @ColorInt int color)
    {
        setLottieMode(true);
        IconicsDrawable iconicsDrawable = new IconicsDrawable(getContext(), icon);
        mediaAnimationView.setImageDrawable(iconicsDrawable);
        mediaAnimationView.setColorFilter(color);
    }
}
