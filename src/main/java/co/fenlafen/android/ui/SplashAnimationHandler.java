/*
 * Runs the splash screen: once the fragment view exists it shows the static splash layout, and a
 * Handler on the main looper runs two delayed jobs, a silent sign-in and a repeating cycle through
 * three text views. Each step of the cycle fades the current view out while sliding it down and
 * fades the next one in. The following step is scheduled only when that fade-in ends, so steps
 * never overlap. onViewCreated must run before the cycle or onDestroy, because it fills the view
 * array and the slide distance.
 */
package co.fenlafen.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.util.AuthHelper;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

public class SplashAnimationHandler implements
        MediaPlayer.OnPreparedListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener {

    private static final int ANIM_DURATION = 500;
    private static final int ANIM_TRANSLATE_Y_BY_DP = 28;
    private static final float NOT_INITIALIZED = -1;
    /**
     * Wait between the end of one fade-in and the next step, so each text stays up about 3000 ms
     * plus the 500 ms fade.
     */
    private static final int STAGE_TIME_MILLIS = 3000;
    private static final int SPLASH_FADE_DELAY = 3000;
    private static final int SHOW_NEXT = 1;
    private static final int SIGN_IN = 2;

    private final FragmentActivity mActivity;
    private final boolean mShouldPlayVideo = false;
    private boolean preparing = false;
    private boolean prepared = false;
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private int mCurrentIndex;
    private View[] mAnimatedViews;
    private final AuthHelper mAuthHelper;
    /**
     * Slide distance in pixels, converted from ANIM_TRANSLATE_Y_BY_DP in onViewCreated; both fades
     * move views down by this amount.
     */
    private int mAnimDistancePx;

    public SplashAnimationHandler(FragmentActivity activity, AuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    /**
     * Returns the animator so the caller can attach a listener in the same frame, before the
     * fade-in begins.
     */
    private ViewPropertyAnimator animateStageIn(View v) {
        v.setVisibility(View.VISIBLE);
        return v.animate().alpha(1f)
                .translationYBy(mAnimDistancePx)
                .setDuration(ANIM_DURATION);
    }

    /**
     * After fading out, the view is hidden and put back at the captured base Y. Without this, the
     * next fade-in would start from the lowered position and drift further down on every cycle.
     */
    private void animateStageOut(final View v) {
        v.animate().alpha(0f)
                .translationYBy(mAnimDistancePx)
                .setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.clearAnimation();
                        v.setVisibility(View.GONE);
                        v.setY(mPreStageYPos);
                    }
                });
    }

    private void ensureBkgndPlays() {
    }

    private void initMediaPlayer() {
    }

    /**
     * Messages are handled on the UI thread, where the view animations they start must run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_IN:
                    mAuthHelper.signIn(AuthHelper.SignInMode.NO_PROMPT);
                    break;
                case SHOW_NEXT:
                    // The first SHOW_NEXT records the second view's Y as the base position that
                    // every faded-out view returns to; later runs keep that value.
                    mPreStageYPos = mPreStageYPos == NOT_INITIALIZED ?
                            mAnimatedViews[1].getY() : mPreStageYPos;
                    animateStageOut(mAnimatedViews[mCurrentIndex]);

                    final boolean isRestarting = (mCurrentIndex == mAnimatedViews.length);
                    // Advances and wraps the index; with three views it runs 0, 1, 2, 0, and so
                    // on.
                    mCurrentIndex = (++mCurrentIndex) % mAnimatedViews.length;

                    animateStageIn(mAnimatedViews[mCurrentIndex])
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    if (isRestarting) {
                                        mAnimatedViews[0].setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The next step is chained from the end of the fade-in, so at
                                    // most one SHOW_NEXT is pending.
                                    mHandler.sendMessageDelayed(
                                            Message.obtain(mHandler, SHOW_NEXT), STAGE_TIME_MILLIS);
                                }
                            });
                    break;
            }
        }
    };
    private float mPreStageYPos = NOT_INITIALIZED;

    private void startAnimationCycle() {
        mCurrentIndex = 0;
        mHandler.sendMessageDelayed(Message.obtain(mHandler, SHOW_NEXT), STAGE_TIME_MILLIS);
    }

    public void onActivityResult() {
        ensureBkgndPlays();
    }

    /**
     * Removing all messages cancels both a pending sign-in and the next step of the cycle.
     * mAnimatedViews is null until onViewCreated has run.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);

        for (View v : mAnimatedViews) {
            v.clearAnimation();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }

    public void onPause() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        ensureBkgndPlays();
    }

    public void onStart() {
        initMediaPlayer();
    }

    public void onViewCreated(@NonNull View view) {
        surfaceView = view.findViewById(R.id.surface);
        mAnimatedViews = new View[]{
                view.findViewById(R.id.splash_txt_p1),
                view.findViewById(R.id.splash_txt_p2),
                view.findViewById(R.id.splash_txt_p3)
        };
        mAnimDistancePx = ViewUtils.dpToPx(mActivity, ANIM_TRANSLATE_Y_BY_DP);

        surfaceView.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));

        // Only the static splash layout is shown; the container for the animated texts stays
        // hidden.
        view.findViewById(R.id.splash_anim_container).setVisibility(View.GONE);
        view.findViewById(R.id.splash_layout).setVisibility(View.VISIBLE);
        ImageView bg = view.findViewById(R.id.splash_bg);
        ImageView logo = view.findViewById(R.id.splash_logo);
        TextView version = view.findViewById(R.id.splash_version);
        IconsUtils.setupSplash(bg, logo, version);
    }

    /**
     * Signs in without a prompt 3000 ms later on the main thread; onDestroy cancels this if the
     * screen goes away first.
     */
    public void startFadingAndSignIn() {
        mHandler.sendMessageDelayed(Message.obtain(mHandler, SIGN_IN), SPLASH_FADE_DELAY);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
