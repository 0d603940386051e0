/*
 * Robolectric tests walk the app's start-up path. The splash screen loads the saved alarms into
 * the DataManager singleton, then after a short delay starts the intro on the first launch and the
 * main screen on later ones. The tests also cover the intro's next button, the main screen's tabs
 * and menu, its quit confirmation and the share chooser. The DataManager singleton and the saved
 * launch count outlive a single activity, so a test that launches twice must reset the one and
 * raise the other between launches.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galralia.android.data.DataManager;
import com.galralia.android.model.Alarm;
import com.galralia.android.popup.PopupClose;
import com.galralia.android.util.FileHelper;
import com.galralia.android.util.Settings;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 (launch), 2 (intro), 3 (main screen) and 16 (share). */
public class StartJobsTest extends AppTestCase {

	@Test
	public void launchLoadsAlarmsThenOpensTheIntroFirstAndTheMainScreenAfter() throws Exception {
		// One alarm is saved before the splash is built, so the load has exactly one item to find,
		// and the size check below expects 1.
		List<Alarm> saved = new ArrayList<Alarm>();
		saved.add(new Alarm(1, app));
		FileHelper.writeInternalFile(app, "alarm.ser", saved);

		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// The progress view's animation is already running right after setup, before any loading
		// finishes.
		assertNotNull(splash.get().findViewById(R.id.splascreen_progress).getAnimation());
		// Alarms load off the main thread, so the test polls the splash's dataLoad flag rather
		// than asserting at once.
		waitFor(() -> splash.get().dataLoad);
		assertEquals(1, DataManager.getInstance().getAlarms().size());
		// Advancing the paused main looper's clock by two seconds runs the splash's posted,
		// delayed start of the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With no launch counted yet, the splash opens the intro (DemoActivity) and finishes
		// itself.
		assertEquals(DemoActivity.class.getName(), nextActivity(splash.get()));
		assertTrue(splash.get().isFinishing());

		// The singleton left by the first launch is shut down, and the saved launch count is
		// raised by one. With that count, the second splash goes to the main screen instead of the
		// intro.
		DataManager.getInstance().onDestroy();
		new Settings(app).incrementApplicationLaunch().save();
		ActivityController<SplashScreen> later = Robolectric.buildActivity(SplashScreen.class).setup();
		waitFor(() -> later.get().dataLoad);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(DeezFragmentActivity.class.getName(), nextActivity(later.get()));
	}

	@Test
	public void aRotationWhileTheAlarmsLoadLoadsThemAgain() throws Exception {
		saveActiveAlarm();
		List<Runnable> loads = new ArrayList<Runnable>();
		// The executor override only collects AsyncTask bodies without running them. The original
		// and the recreated splash both leave their load pending, which is why 2 loads are
		// expected.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.recreate();
		assertEquals(2, loads.size());
		// Both pending loads run over the same single saved alarm, yet the count below stays 1, so
		// a second load does not duplicate alarms.
		for (Runnable load : loads) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, DataManager.getInstance().getAlarms().size());
		assertEquals(DemoActivity.class.getName(), nextActivity(splash.get()));
	}

	@Test
	public void backOnTheSplashCancelsTheLaunch() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Back arrives while the delayed start is still pending.
		splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.get().isFinishing());
		// Even after three seconds, more than the two the start waits elsewhere, no activity is
		// started once back has finished the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void introNextOpensTheMainScreenAndCloses() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		demo.findViewById(R.id.demo_next).performClick();
		assertEquals(DeezFragmentActivity.class.getName(), nextActivity(demo));
		assertTrue(demo.isFinishing());
	}

	@Test
	public void mainScreenHasThreeTitledTabsAMenuAndAsksBeforeQuitting() {
		DeezFragmentActivity main = openMain();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The indicator's first child holds one TextView per tab, in pager order.
		ViewGroup tabs = (ViewGroup) ((TabPageIndicator) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		String[] titles = {"Réveils", "Radios", "Playlists"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}

		Menu menu = optionsMenu(main);
		assertEquals("Ajouter", menu.getItem(0).getTitle().toString());
		MenuItem more = menu.getItem(1);
		assertTrue(more.hasSubMenu());
		String[] items = {"Connexion", "Préférences", "Partager", "Quitter"};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], more.getSubMenu().getItem(i).getTitle().toString());
		}

		tabs.getChildAt(0).requestFocus();
		View window = main.getWindow().getDecorView();
		// Back is sent as a down and up pair through the decor view, the way a real key press
		// reaches the activity.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back opens a PopupClose confirmation instead of finishing. Its negative button dismisses
		// it and leaves the activity running.
		PopupClose popup = (PopupClose) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertFalse(main.isFinishing());
		popup.getNegativeButton().performClick();
		assertFalse(main.isFinishing());

		// Submenu item 3, "Quitter", opens the same confirmation. Its positive button is what
		// finishes the activity.
		shadowOf(main).clickMenuItem(more.getSubMenu().getItem(3).getItemId());
		((PopupClose) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void shareOpensAChooserWithTheShareText() {
		DeezFragmentActivity main = openMain();
		// Item 1 is the overflow entry, and index 2 of its submenu is "Partager".
		MenuItem share = optionsMenu(main).getItem(1).getSubMenu().getItem(2);
		shadowOf(main).clickMenuItem(share.getItemId());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent, whose text must equal the share_link string
		// resource.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
