/*
 * Stand-in for the music service SDK (no registry serves it): a player, standing in for the audio device. A
 * play asks the service for the track, then on the main thread reports it (onPlayTrack), moves to
 * PLAYING and sends a progress event; a failed request goes to onRequestException. Each played track
 * is handed to the player's LogSender as a listen log. Nothing is decoded or buffered, so no player
 * error or buffer event ever occurs.
 */
package com.garlemex.sdk.player;

import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.b.LogSender;
import com.garlemex.sdk.b.a;
import com.garlemex.sdk.b.b;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractPlayerWrapper {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DeezerConnect deezerConnect;
	private final a.Source source;
	private final b logSender;
	private final List<PlayerWrapperListener> playerListeners = new ArrayList<PlayerWrapperListener>();
	private final List<OnPlayerStateChangeListener> stateListeners = new ArrayList<OnPlayerStateChangeListener>();
	private final List<OnPlayerProgressListener> progressListeners = new ArrayList<OnPlayerProgressListener>();
	private volatile PlayerState state = PlayerState.STARTED;
	/** Counts plays and stops, so that the answer to a play that was stopped since is dropped. */
	private final AtomicInteger generation = new AtomicInteger();

	protected AbstractPlayerWrapper(DeezerConnect deezerConnect, a.Source source) {
		this.deezerConnect = deezerConnect;
		this.source = source;
		LogSender sender = new LogSender(deezerConnect);
		sender.start();
		this.logSender = sender;
	}

	/** Reads the track to play from the service's answer. */
	protected abstract Track readTrack(JSONObject answer) throws JSONException;

	protected void play(final DeezerRequest request) {
		final int current = generation.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable outcome;
				try {
					final Track track = readTrack(new JSONObject(deezerConnect.requestSync(request)));
					outcome = new Runnable() {
						@Override
						public void run() {
							start(track);
						}
					};
				} catch (final Exception e) {
					outcome = new Runnable() {
						@Override
						public void run() {
							for (PlayerWrapperListener listener : playerListeners) {
								listener.onRequestException(e, null);
							}
						}
					};
				}
				final Runnable told = outcome;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current == generation.get()) {
							told.run();
						}
					}
				});
			}
		}).start();
	}

	private void start(Track track) {
		for (PlayerWrapperListener listener : playerListeners) {
			listener.onPlayTrack(track);
		}
		changeState(PlayerState.PLAYING);
		for (OnPlayerProgressListener listener : progressListeners) {
			listener.onPlayerProgress(0);
		}
		logSender.a(new a(track.getId(), source, deezerConnect.isSessionValid()));
	}

	private void changeState(final PlayerState newState) {
		state = newState;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (OnPlayerStateChangeListener listener : stateListeners) {
					listener.onPlayerStateChange(newState, 0);
				}
			}
		});
	}

	public void stop() {
		generation.incrementAndGet();
		changeState(PlayerState.STOPPED);
	}

	public void release() {
		stop();
		state = PlayerState.RELEASED;
		logSender.a();
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public void addPlayerListener(PlayerWrapperListener listener) {
		playerListeners.add(listener);
	}

	public void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
		stateListeners.add(listener);
	}

	public void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
		progressListeners.add(listener);
	}

	public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
	}

	public void addOnBufferErrorListener(OnBufferErrorListener listener) {
	}

	public void addOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
	}

	public void addOnBufferProgressListener(OnBufferProgressListener listener) {
	}
}
