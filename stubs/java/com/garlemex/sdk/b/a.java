/*
 * Stand-in for the music service SDK (no registry serves it): one listen log: the track played (a()), where it was played
 * from (b()), and whether it was heard with a signed-in session (c()).
 */
package com.garlemex.sdk.b;

public final class a {

	private final long trackId;
	private final Source source;
	private final boolean session;

	public a(long trackId, Source source, boolean session) {
		this.trackId = trackId;
		this.source = source;
		this.session = session;
	}

	public long a() {
		return trackId;
	}

	public Source b() {
		return source;
	}

	public boolean c() {
		return session;
	}

	public enum Source {
		TRACK(1), RADIO(2);

		private final int value;

		Source(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
