package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartJobsTest extends AppTestCase {

	@Test
	public void firstLaunchOpensTheIntro() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		assertNotNull(splash.get().findViewById(R.id.splascreen_progress).getAnimation());
		waitFor(() -> splash.get().dataLoad);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}
}
