/*
 * Stand-in for the music service SDK (no registry serves it): the listener of a sign-in.
 */
package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

public interface DialogListener {

	void onComplete(Bundle values);

	void onCancel();

	void onException(Exception exception);
}
