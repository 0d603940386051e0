/*
 * Downloads a URL with a fresh client and decodes the body as a bitmap. CustomHttpResponse wraps
 * the status, entity and client, and readBody fills its bytes for BitmapFactory. The finally block
 * then releases whichever object ended up holding the connection.
 */
package com.galralia.android.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP fetches with one client per call.
 */
public class HttpConnector {

	private static final String LOG_TAG = "HttpConnector";

	/**
	 * Returns null when the request fails or the body is not an image.
	 */
	public static Bitmap getRemoteBitmap(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		CustomHttpResponse response = null;
		try {
			HttpResponse httpResponse = client.execute(new HttpGet(url));
			response = new CustomHttpResponse(httpResponse.getStatusLine().getStatusCode(),
					httpResponse.getEntity(), client);
			response.readBody();
			byte[] content = response.getByteContent();
			// The status code is never checked, so an error page is decoded like an image;
			// decodeByteArray then returns null for bytes that are not an image.
			return BitmapFactory.decodeByteArray(content, 0, content.length);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not fetch " + url, e);
			return null;
		} finally {
			// Once the wrapper exists it was handed the client, so its close is relied on;
			// otherwise the request failed before wrapping and the client's connection manager is
			// shut down directly.
			if (response != null) {
				response.close();
			} else {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
