/*
 * Plays the alarm's wake-up sound. The sound is a RadioPlayer or TrackPlayer from the streaming
 * SDK, chosen by the saved wake type, with the device's alarm ringtone through a MediaPlayer as
 * the fallback. init must run before play, which sets the volume and posts a watchdog before
 * starting the stream. The watchdog asks the error listener for the default sound if the stream is
 * not PLAYING ten seconds later. The first progress event cancels the watchdog, stops any fallback
 * sound and tells the info listener that playback began, and a completed playback calls play
 * again.
 */
package com.galralia.android.component;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galralia.android.event.onErrorPlayerListener;
import com.galralia.android.util.MyConnectivityManager;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.AbstractPlayerWrapper;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.util.Timer;
import java.util.TimerTask;

public class CustomPlayer implements PlayerWrapperListener, RadioPlayerListener {
	private static final String LOG_TAG = CustomPlayer.class.getSimpleName();
	/**
	 * Milliseconds between steps of the progressive volume ramp.
	 */
	private static final int INSCREASE_VOLUME = 25000;
	/**
	 * Milliseconds the watchdog waits after play before it checks that the stream is PLAYING.
	 */
	private static final int TIME_OUT = 10000;
	private AbstractPlayerWrapper player = null;
	private ImageView waiting;
	private onInfoTrackListener onInfoTrackListener = null;
	private onErrorPlayerListener onErrorPlayerListener = null;
	private boolean isStop = false;
	/**
	 * Set true inside the runnable posted by the first progress event and cleared by stop and
	 * playDefaultSound, so the next progress event repeats the start-of-playback steps.
	 */
	private boolean isPlaying = false;
	private MediaPlayer mMediaPlayer;
	private Settings settings;
	private Context context;
	private Application application;
	private MyConnectivityManager myConnectivityManager;
	/**
	 * Handler the watchdog is posted on. cancelTimerPlay sets it to null, and the
	 * playback-completed listener replaces it.
	 */
	private Handler timerPlay;
	/**
	 * Created on the thread that builds this object. Progress and error events are posted to it,
	 * so their UI work runs on that thread.
	 */
	private Handler handler;
	public DeezerConnect deezerConnect;
	/**
	 * Level the volume ramp has reached. It starts at 1 and each ramp step raises it by one.
	 */
	private int currentVolume;
	private Timer timerVolume;
	private MyRunnable runnableTimerTask;
	private TimerTask timerTaskVolume;

	public CustomPlayer(Context context, DeezerConnect deezerConnect, Application application) {
		// The context must implement onErrorPlayerListener, or this cast throws
		// ClassCastException.
		onErrorPlayerListener = (onErrorPlayerListener) context;
		this.deezerConnect = deezerConnect;
		this.context = context;
		this.application = application;
		this.handler = new Handler();
		this.settings = new Settings(context);
		this.myConnectivityManager = MyConnectivityManager.initInstance(context);
		this.timerPlay = new Handler();
		this.currentVolume = 1;
		this.runnableTimerTask = new MyRunnable();

	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * Runs at most once per play: the watchdog is marked dead and removed from timerPlay, and a new
	 * one waits for the next play. timerPlay is cleared, so play needs a new Handler before it can
	 * post again.
	 */
	private void cancelTimerPlay() {
		if (timerPlay != null) {
			runnableTimerTask.killRunnable();
			timerPlay.removeCallbacks(runnableTimerTask);
			runnableTimerTask = new MyRunnable();
			timerPlay = null;
		}
	}

	public boolean isPlaying() {
		// True once the SDK player has reported progress, or while the fallback MediaPlayer is
		// sounding.
		return (player != null && isPlaying) || (mMediaPlayer != null && mMediaPlayer.isPlaying());
	}

	public void initRAdioPlayer() {

	}

	public void init() {

		if (myConnectivityManager.isConnected()) {
			try {
				// Wake type 1 selects the radio player. Every other value builds a TrackPlayer,
				// and play only streams a track when the wake type is 2.
				if (settings.getWakeType() == 1) {
					player = new RadioPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker());
				} else {
					player = new TrackPlayer(application, deezerConnect, new WifiAndMobileNetworkStateChecker());
				}
				player.addPlayerListener(this);
				player.addOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {
					@Override
					public void onPlayerStateChange(PlayerState state, long timePosition) {
						if (PlayerState.PLAYBACK_COMPLETED.equals(state)) {
							// cancelTimerPlay cleared timerPlay when playback first progressed, so
							// play needs a new Handler before it can post the watchdog again. If
							// the restart throws, the ringtone takes over.
							timerPlay = new Handler();
							try {
								play();
							} catch (Exception e) {
								playDefaultSound();
								e.printStackTrace();
							}
						}
					}
				});
				player.addOnPlayerProgressListener(new OnPlayerProgressListener() {
					@Override
					public void onPlayerProgress(long timePosition) {
						if (!isPlaying) {
							// onInfoTrackListener must be set before playback progresses, because
							// the runnable uses it without a check.
							handler.post(new Runnable() {
								public void run() {
									cancelTimerPlay();
									if (mMediaPlayer != null) {
										mMediaPlayer.stop();
										mMediaPlayer.release();
										mMediaPlayer = null;
									}
									onInfoTrackListener.onPlay();
									if (waiting != null) {
										waiting.setVisibility(View.GONE);
										waiting.setAnimation(null);
									}
									isPlaying = true;
								}
							});
						}
					}
				});
				player.addOnPlayerErrorListener(new OnPlayerErrorListener() {
					@Override
					public void onPlayerError(Exception e, long timePosition) {
						e.printStackTrace();
						// The alarm must go on ringing: the default sound takes over, on the
						// handler's thread as the other player events.
						handler.post(new Runnable() {
							public void run() {
								onErrorPlayerListener.onErrorPlayDefault();
							}
						});

					}
				});
				player.addOnBufferErrorListener(new OnBufferErrorListener() {
					@Override
					public void onBufferError(Exception e, double percent) {
						e.printStackTrace();

					}
				});
				player.addOnBufferStateChangeListener(new OnBufferStateChangeListener() {
					@Override
					public void onBufferStateChange(BufferState state, double percent) {

					}
				});
				player.addOnBufferProgressListener(new OnBufferProgressListener() {
					@Override
					public void onBufferProgress(double percent) {

					}
				});
			} catch (OAuthException e) {
				// OAuth and SDK request failures go to the generic error callback, while too many
				// players has its own callback.
				onErrorPlayerListener.onErroDefault(e);
				e.printStackTrace();

			} catch (TooManyPlayersExceptions e) {
				onErrorPlayerListener.onErrorTooManyPlayersExceptions(e);
				e.printStackTrace();
			} catch (DeezerError e) {
				onErrorPlayerListener.onErroDefault(e);
				e.printStackTrace();
			}
		} else {
			// Without a connection no player is built, and the listener decides what plays
			// instead.
			if (onErrorPlayerListener != null)
				onErrorPlayerListener.onErrorPlayDefault();
		}
	}

	public void setOnErrorPlayerListener(onErrorPlayerListener onErrorPlayerListener) {
		this.onErrorPlayerListener = onErrorPlayerListener;
	}

	/**
	 * Set Listener
	 * 
	 * @param onInfoTrackListener
	 */
	public void setOnInfoTrackListener(onInfoTrackListener onInfoTrackListener) {
		this.onInfoTrackListener = onInfoTrackListener;
	}

	public void setWaiting(ImageView waiting) {
		this.waiting = waiting;
	}

	/**
	 * Method to play the configured radio or track
	 */
	public void play() throws Exception {
		this.isStop = false;
		if (myConnectivityManager != null && myConnectivityManager.isConnected()) {
			manageVolume();
			if (settings.getWakeType() == 1) {
				playRadio();
			} else if (settings.getWakeType() == 2) {
				playTrack(settings.getWakeId());
			} else {
				// A wake type other than 1 or 2 means no stream was chosen, so the default sound
				// is requested.
				onErrorPlayerListener.onErrorPlayDefault();
			}
		} else {
			onErrorPlayerListener.onErrorPlayDefault();
		}
	}

	/**
	 * With progressive volume, the music and alarm streams rise by one step every 25 s up to the
	 * configured level, then the task cancels itself. Example: starting at 1 with target 4, levels
	 * 2, 3 and 4 are set at 0 s, 25 s and 50 s, and the task ends its timer's thread at 75 s.
	 */
	public void manageVolume() {
		final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (settings.getProgressiveVolume()) {
			// Each call makes its own timer, and the task cancels that timer. timerVolume keeps
			// the latest one for stop.
			final Timer timer = new Timer();
			this.timerVolume = timer;
			this.timerTaskVolume = new TimerTask() {
				@Override
				public void run() {
					if (currentVolume < settings.getVolume()) {
						currentVolume++;
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
						audio.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
					} else {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, settings.getVolume(), 0);
						audio.setStreamVolume(AudioManager.STREAM_ALARM, settings.getVolume(), 0);
						timer.cancel();
					}

				}
			};
			timerVolume.schedule(timerTaskVolume, 0, INSCREASE_VOLUME);
		} else {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, settings.getVolume(), 0);
			audio.setStreamVolume(AudioManager.STREAM_ALARM, settings.getVolume(), 0);
		}
	}

	/**
	 * Method to stop playback
	 */
	public void stop() {
		// The volume timer exists only if progressive volume was on when manageVolume ran.
		if (timerTaskVolume != null && settings.getProgressiveVolume()) {
			timerVolume.cancel();
		}
		cancelTimerPlay();
		isPlaying = false;
		if (player != null) {
			// The SDK stop runs on a new thread, so this method returns before the stream has
			// stopped.
			new Thread(new Runnable() {
				@Override
				public void run() {
					player.stop();
				}
			}).start();
		}
		// The fallback player is stopped but kept, so playDefaultSound can reuse it after a reset.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Releases all the internal resources of the player.
	 */
	public void release() {
		// As in stop, the SDK release runs on its own thread.
		if (player != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					player.release();
				}
			}).start();
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			// Set to null so that playDefaultSound builds a new MediaPlayer.
			mMediaPlayer = null;
		}
	}

	private void playRadio() {
		// The watchdog is posted before the radio starts. player must be the RadioPlayer that init
		// built for wake type 1, otherwise the cast throws and play passes the exception on.
		timerPlay.postDelayed(runnableTimerTask, TIME_OUT);
		((RadioPlayer) player).playRadio(settings.getWakeId());
	}

	private void playTrack(long trackId) throws Exception {
		timerPlay.postDelayed(runnableTimerTask, TIME_OUT);
		// A track player in any state other than STARTED is stopped before the new track is
		// requested.
		if (player.getPlayerState() != PlayerState.STARTED) {
			player.stop();
		}
		((TrackPlayer) player).playTrack(trackId);
	}

	/**
	 * Tries the user's alarm sound, then the default ringtone, then the default notification
	 * sound. The result can still be null.
	 */
	private Uri getAlarmUri() {
		Uri alert = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			if (alert == null) {
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		return alert;
	}

	public void playDefaultSound() {
		// Halting the stream and clearing isPlaying means a later progress event runs the
		// start-of-playback steps again, and those steps stop this fallback.
		if (player != null && (player.getPlayerState() != PlayerState.STOPPED)) {
			isPlaying = false;
			player.stop();
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		try {
			// A player used before, or stopped by stop(), takes a new source only after a reset.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(context, getAlarmUri());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// Restarting on completion makes the ringtone loop until stop or release.
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.start();
				}
			});
		} catch (Exception e) {
			// A failure to set up or start the sound is only logged.
			e.printStackTrace();
		}
	}

	@Override
	public void onAllTracksEnded() {

	}

	@Override
	public void onPlayTrack(Track track) {
		try {
			if (onInfoTrackListener != null) {
				// The picture URL comes from the settings, not from the track. A throwing listener
				// or a track without an artist is caught and logged.
				onInfoTrackListener.onInfoTrackChange(track.getTitle(), track.getArtist().getName(),
						settings.getWakePicture());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestException(Exception e, Object requestId) {
		handleError(e);
	}

	@Override
	public void onTooManySkipsException() {

	}

	@Override
	public void onTrackEnded(Track track) {

	}

	protected void handleError(Exception exception) {

		String message = exception.getMessage();
		// A null or empty message is replaced by the exception's class name, e.g.
		// java.io.IOException.
		if (TextUtils.isEmpty(message)) {
			message = exception.getClass().getName();
		}
		// Display a popup with the error message.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Reaches into the toast's default layout to colour its message text red.
		TextView messageText = (TextView) toast.getView().findViewById(android.R.id.message);
		messageText.setTextColor(Color.RED);
		toast.show();

		Log.e("BaseActivity", "Exception occured " + exception.getClass().getName(), exception);

	}

	public class MyRunnable implements Runnable {
		private boolean killMe = false;

		@Override
		public void run() {
			// Does nothing once killed. Otherwise, if a player exists and is not PLAYING when the
			// delay ends, the default sound is requested.
			if (!killMe && player != null && player.getPlayerState() != PlayerState.PLAYING) {
				onErrorPlayerListener.onErrorPlayDefault();
			}
		}

		private void killRunnable() {
			// Marks this instance so any later run does nothing, whether or not removeCallbacks
			// found it still queued.
			killMe = true;
		}
	}

	/**
	 * Interface to handle the change of this track information
	 * 
	 */
	public interface onInfoTrackListener {
		/**
		 * Receives the track title, the artist name and the wake picture URL from settings. It may
		 * throw, and the caller logs the exception.
		 */
		public void onInfoTrackChange(String track, String artist, String pictureUrl) throws Exception;

		/**
		 * Called on the handler's thread when the stream first reports progress after a start.
		 */
		public void onPlay();
	}
}
