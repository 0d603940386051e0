/*
 * Checks the popups PopupBuilder makes on a plain Activity, recording each click's button and each
 * cancelled popup in lists. The builders made with 1, 2 and 3 show one, two and three buttons, and
 * the fixed Popup, PopupClose and PopupDelete show their set texts. The picture test serves a PNG
 * and a 404 from a loopback HTTP server to HttpConnector, then calls it again once the server is
 * stopped.
 */
package com.galralia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.galralia.android.com.HttpConnector;
import com.galralia.android.popup.GenericPopup;
import com.galralia.android.popup.Popup;
import com.galralia.android.popup.PopupBuilder;
import com.galralia.android.popup.PopupClose;
import com.galralia.android.popup.PopupDelete;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Jobs 17 (popups) and 19 (remote picture). */
public class PopupAndPictureJobsTest extends AppTestCase {

	@Test
	public void builtPopupsShowTheirContentAndTellClicksAndCancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> clicks = new ArrayList<Integer>();
		List<GenericPopup> cancels = new ArrayList<GenericPopup>();

		// The positive click records BUTTON_POSITIVE and closes the popup.
		GenericPopup one = new PopupBuilder(activity, 1).setTitle("Titre").setMessage("Message").setButton("OK")
				.setOnClickListener((popup, which) -> clicks.add(which)).show();
		assertEquals("Titre", text(one.getWindow().getDecorView(), R.id.popup_title));
		assertEquals("Message", text(one.getWindow().getDecorView(), R.id.popup_message));
		assertNull(one.findViewById(R.id.popup_button_negative));
		assertFalse(one.isChecked());
		one.findViewById(R.id.popup_button_positive).performClick();
		assertFalse(one.isShowing());

		GenericPopup two = new PopupBuilder(activity, 2).setButtons("Oui", "Non")
				.setOnClickListener((popup, which) -> clicks.add(which)).setOnCancelListener(cancels::add).show();
		// No title was set, so the title view is hidden.
		assertEquals(View.GONE, two.findViewById(R.id.popup_title).getVisibility());
		two.findViewById(R.id.popup_button_negative).performClick();
		// Clicking the negative button of the second popup records a click and no cancel; a fresh
		// popup is then cancelled outright.
		GenericPopup cancelled = new PopupBuilder(activity, 2).setButtons("Oui", "Non").setOnCancelListener(cancels::add)
				.show();
		cancelled.cancel();
		// Dialog.cancel delivers the cancel listener through the main looper, so the idle lets
		// cancels receive the popup.
		shadowOf(Looper.getMainLooper()).idle();

		GenericPopup three = new PopupBuilder(activity, 3).setButtons("Oui", "Non", "Plus tard")
				.setCheckbox("Ne plus demander", true).setOnClickListener((popup, which) -> clicks.add(which)).show();
		assertTrue(three.isChecked());
		assertEquals(3, three.getId());
		three.findViewById(R.id.popup_button_neutral).performClick();

		// The three clicks arrive in order. The only cancel is the popup cancelled directly, which
		// shows that a button click does not count as a cancel.
		assertEquals(3, clicks.size());
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));
		assertEquals(DialogInterface.BUTTON_NEUTRAL, (int) clicks.get(2));
		assertEquals(1, cancels.size());
		assertEquals(cancelled, cancels.get(0));

		assertEquals(activity.getString(R.string.deezer_popup_title),
				new Popup(activity, R.style.CustomDialog).getTitle().getText().toString());
		assertEquals(activity.getString(R.string.deezer_popup_close),
				text(new PopupClose(activity, R.style.CustomDialog).getWindow().getDecorView(), R.id.popup_title));
		PopupDelete delete = new PopupDelete(activity, R.style.CustomDialog);
		assertEquals(activity.getString(R.string.deezer_popup_delete_alarm),
				text(delete.getWindow().getDecorView(), R.id.popup_title));
		assertEquals("Oui", delete.getPositiveButton().getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void remotePictureIsFetchedAndDecodedAndFailuresGiveNull() throws Exception {
		// The app's own icon file gives a known 48 by 48 picture.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// Port 0 lets the system choose a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		server.createContext("/missing.png", exchange -> {
			byte[] body = "Not found".getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// The 404 body is text, which cannot be decoded, so getRemoteBitmap returns null even
			// though the request succeeded.
			exchange.sendResponseHeaders(404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The base URL uses the port actually bound.
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		try {
			Bitmap picture = HttpConnector.getRemoteBitmap(base + "/icon.png");
			assertEquals(48, picture.getWidth());
			assertEquals(48, picture.getHeight());
			assertNull(HttpConnector.getRemoteBitmap(base + "/missing.png"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, the connection fails, and the caught exception also yields
		// null.
		assertNull(HttpConnector.getRemoteBitmap(base + "/icon.png"));
	}
}
