/*
 * Stand-in for the music service SDK (no registry serves it): the sink of listen logs, LogSender's type. a(log) hands a
 * log on; a() stops the sink.
 */
package com.garlemex.sdk.b;

public interface b {

	void a(a log);

	void a();
}
