/*
 * Runs a background thread that sends queued log entries one at a time as requests to the
 * "log/listen" endpoint. Entries are added by a(a) from any thread, and the run loop waits on the
 * queue, sends the oldest entry and removes it only after a non-null response. The stop method a()
 * clears the queue, sets the stopped flag and wakes the loop so the thread ends. After three
 * failed sends in a row, each further failure is followed by a 20 second pause until a send
 * succeeds.
 */
package com.garlemex.sdk.b;

import android.os.Bundle;
import android.util.Base64;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Sends log entries to the Deezer servers.
 * 
 */
public final class LogSender extends Thread implements b {

    /**
     * The maximum authorized retry count when sending log entries; past it the sender waits 20 s
     * before each new try.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Supplies the app id, the access or radio token used as the encoding key, and the synchronous
     * request call.
     */
    private DeezerConnect deezerConnect;

    /**
     * The count of retry to send a log.
     */
    private int retryCount;

    /**
     * The queue used to store log entries.
     */
    private final Queue<a> queue = new LinkedList<a>();

    /**
     * Once true it is never reset, so a stopped sender cannot be restarted.
     */
    private boolean stopped;

    /**
     * Create a new {@link LogSender} instance.
     * 
     * @param deezerConnect
     *            The {@link DeezerConnect} used to send request.
     */
    public LogSender(DeezerConnect deezerConnect) {

        // Rejected at once, since every send and every encoding reads from this object.
        if (deezerConnect == null) {
            throw new IllegalArgumentException(
                    "LogSender doesn't support null deezerConnect.");
        }

        this.deezerConnect = deezerConnect;
    }

    private String sendLog(a log) {
        Bundle params = new Bundle();
        // The track parameter carries the encoded entry, and app_id identifies the sending
        // application.
        params.putString("track", encodeLog(log));
        params.putString("app_id", deezerConnect.getAppId());

        DeezerRequest request = new DeezerRequest("log/listen",
                params);

            String response = null;
        // A log that could not be sent leaves the response null.
        try {

            // Any of the caught failures leaves response null, which run counts as a failed try.
            response = deezerConnect
                    .requestSync(request);

        } catch (MalformedURLException e) {
        } catch (OAuthException e) {
        } catch (IOException e) {
        } catch (DeezerError e) {
        }
         
        return response;
    }

    /**
     * Encodes a log entry by xoring it with the current token.
     */
    private String encodeLog(a log) {

        // create the plain log
        String plainLog = log.a() + "|" + log.b().getValue() + "|"
                + (log.c() ? 1 : 0);
        // get the token (accesToken or radioToken) to init secretKey
        String secretKey = deezerConnect.getAccessToken();
        // The access token is preferred; the radio token is used only when there is no access
        // token.
        if (secretKey == null) {
            secretKey = deezerConnect.getRadioToken();
        }
        // create the array to store encoded data
        int maxLength = Math.min(secretKey.length(), plainLog.length());
        // Only the shorter length is encoded: a 10 character key with a 25 character plain text
        // gives 10 bytes, so characters past the tenth are left out.
        byte[] encodedData = new byte[maxLength];

        // for each character, xor char of log and char of key
        for (int i = 0; i < maxLength; ++i) {
            // Each byte keeps the low 8 bits of the xor of the two chars; for example, 'a' (97)
            // xor 'b' (98) gives 3.
            encodedData[i] = (byte) (secretKey.charAt(i) ^ plainLog.charAt(i));
        }

        // return the encoded log as a string
        return Base64.encodeToString(encodedData, Base64.NO_WRAP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a(a log) {

        // we add the log into the queue
        synchronized (queue) {
            // notifyAll wakes the run loop if it is waiting on an empty queue.
            queue.add(log);
            queue.notifyAll();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void a() {
        // Pending entries are dropped, not sent.
        synchronized (queue) {
            queue.clear();
        }
        // Set outside the lock; the notifyAll that follows wakes a loop waiting on the empty queue
        // so it sees the flag and returns.
        this.stopped = true;
        synchronized (queue) {
            // wake all
            queue.notifyAll();
        }
    }

    /**
     * Main daemon loop that get log to send and executes request.
     */
    @Override
    public void run() {

        while (!stopped) {

            a logToSend;

            synchronized (queue) {
                // stopped is checked here too, as the sender may be disabled before this wait.
                while (queue.isEmpty() && !stopped) {

                    try {
                        // The wait will be woken up :
                        // * By a log submission
                        // * By the disable of the daemon
                        queue.wait();

                        if (stopped) {
                            // the LogSender was disabled
                            return;
                        }
                    } catch (InterruptedException ignorable) {
                        // Normally, it will never be thrown
                    }
                }

                // peek leaves the entry in the queue so a failed send retries the same one; only a
                // successful send polls it.
                logToSend = queue.peek();
            }

            // Catches a stop made while the lock was released, so the loop ends before sending.
            if (stopped) {
                // the LogSender was disabled
                return;
            }

            // send log here; a log that could not be sent stays first in the queue and is sent again

            if (this.sendLog(logToSend) != null) {
                // reset retry count
                this.retryCount = 0;

                synchronized (queue) {
                    // remove the log record
                    queue.poll();
                }
            } else {
                this.retryCount++;
            }

            // retryCount is reset only by a success, so with MAX_RETRY at 3 the first two failures
            // retry at once, and the third and every later failure wait 20000 ms before the next
            // try.
            if (retryCount >= MAX_RETRY) {
                try {
                    sleep(20000);
                } catch (InterruptedException ignorable) {
                    // Normally, it will never be thrown
                }
            }
        }
    }
}
