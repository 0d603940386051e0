/*
 * Boots the app under Robolectric from the launch intent that the package manager reports, then
 * waits up to ten seconds for the launcher activity to start another activity. It builds that
 * activity and draws its decor view into a PNG. The loop advances the main looper in 100 ms steps
 * and sleeps briefly so that timers and background threads can progress. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.galralia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host here: runs the launcher activity that the manifest
 * declares, lets it open the screen it leads to, and writes a picture of that screen to
 * target/start.png. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		Intent next = null;
		// If nothing is started within ten seconds, next stays null and the test fails when the
		// next line reads its component.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
			next = shadowOf(launcher).getNextStartedActivity();
		}
		Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
		// The idle lets layout finish, so the decor view has the size used for the bitmap.
		shadowOf(Looper.getMainLooper()).idle();

		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start.png");
		OutputStream out = new FileOutputStream(file);
		// Quality 100 is ignored by lossless PNG; the stream is closed before the path is printed.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launch.getComponent().getShortClassName() + ", which opened "
				+ next.getComponent().getShortClassName() + "; picture: " + file.getAbsolutePath());
	}

	/**
	 * Loads the class named by the intent's component; asSubclass throws ClassCastException if
	 * that class is not an Activity.
	 */
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}
}
