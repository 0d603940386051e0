package com.galralia.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galralia.android.data.DataManager;
import com.galralia.android.util.MyConnectivityManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the app's singletons outlive an activity, so each test ends by releasing
 * them as the main screen's onDestroy does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected final Application app = RuntimeEnvironment.getApplication();

	@After
	public void releaseSingletons() {
		if (DataManager.getInstance() != null) {
			DataManager.getInstance().onDestroy();
		}
		if (MyConnectivityManager.getInstance() != null) {
			MyConnectivityManager.getInstance().onDestroy();
		}
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
