/*
 * Static helpers for call audio. configureAudio(true) saves the mode and mic state, takes
 * transient voice focus and enters communication mode. configureAudio(false) restores the saved
 * values and abandons focus. startRingtone and stopRingtone play and end the default ringtone and
 * a vibration loop. Because the state lives in static fields, the true call must come before the
 * false call, and stopRingtone releases what startRingtone created.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class AudioUtils {
	/**
	 * Written by configureAudio(true) and read back by configureAudio(false).
	 */
	private static boolean	previousMicrophoneMute;
	private static int		previousAudioMode;
	private static MediaPlayer mp;
	private static Vibrator vibrator;
	/**
	 * Set only on API 26 and above, and kept so that the same request object can be abandoned.
	 */
	private static AudioFocusRequest audioFocusRequest;


	public static void configureAudio( boolean incoming, AudioManager audioManager ) {
		// The incoming path always unmutes the microphone; the other path restores the saved mute
		// state.
		boolean muted = false;

		if ( incoming ) {
			previousAudioMode = audioManager.getMode();
			requestAudioFocus( audioManager );
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			// Captured before the unmute at the end of the method, so the restore path gets the
			// earlier value.
			previousMicrophoneMute  = audioManager.isMicrophoneMute();
		} else {
			muted = previousMicrophoneMute;

			audioManager.setMode(previousAudioMode);
			// On API 26 and above with no stored request, for example when false is passed without
			// a prior true, this falls to the legacy abandonAudioFocus(null).
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null ) {
				audioManager.abandonAudioFocusRequest(audioFocusRequest);
				audioFocusRequest = null;
			} else {
				audioManager.abandonAudioFocus(null);
			}
		}

		audioManager.setMicrophoneMute(muted);
	}

	public static void requestAudioFocus( AudioManager audioManager ) {
		// Used only by the legacy branch; the API 26 branch passes the same constant directly.
		int focusGain = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();
			// Delayed focus gain is accepted and the focus change listener does nothing; the
			// result of the request is not checked.
			AudioFocusRequest focusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
					.setAudioAttributes(playbackAttributes)
					.setAcceptsDelayedFocusGain( true )
					.setOnAudioFocusChangeListener(focusChange -> {
					})
					.build();

			audioFocusRequest = focusRequest;
			audioManager.requestAudioFocus(focusRequest);
		} else {
			audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
					focusGain);
		}
	}

	public static void setSpeakerPhoneOn( boolean enabled, AudioManager audioManager ) {
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(enabled);
		}
	}

	/** Starts playing ring tone */
	@SuppressWarnings("deprecation")
	public static void startRingtone(Context context) {
		AudioManager audioManager =
				(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			return;
		}
		// The normal case has no break, so normal mode plays the ringtone and also vibrates.
		// Silent mode does neither.
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:
				// MediaPlayer.create returns null when it cannot prepare the URI, hence the guard.
				mp = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				if (mp != null) {
					mp.setLooping(true);
					mp.start();
				}
			case AudioManager.RINGER_MODE_VIBRATE:
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

				if (vibrator != null) {
					// Pattern {500, 500} with repeat index 0 waits 500 ms, vibrates 500 ms, and
					// repeats from the start until it is cancelled.
					if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
						// this is the deprecated call
						vibrator.vibrate(new long[] { 500, 500 }, 0);
					} else {
						// this is the modern call
						VibrationEffect effect = VibrationEffect.createWaveform(new long []{500, 500}, 0 );
						vibrator.vibrate(effect);
					}
				}
		}
	}

	/** Stops playing ring tone */
	public static void stopRingtone() {
		// Fields are set to null after release, so a second call does nothing.
		if ( mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
}
