/*
 * Wraps one HTTP reply. The constructor records the status code, entity, length, content type and
 * the entity's content stream. The caller then either reads that stream itself or calls readBody
 * to buffer it into bytes. close consumes the entity and shuts down the given client's connection
 * manager, so it belongs after the body has been read.
 */
package com.galralia.android.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpResponse {
	public static final String CONTENT_TYPE_XML = "text/xml";
	public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
	private HttpEntity httpEntity;
	private int code;
	private InputStream streamContent;
	private int contentLength;
	private String contentType;
	private byte[] byteContent;
	private DefaultHttpClient client;
	public CustomHttpResponse(int code, HttpEntity httpEntity, DefaultHttpClient client)
			throws IllegalStateException, IOException {
		this.client = client;
		this.code = code;
		this.httpEntity = httpEntity;
		// A negative value here means the entity did not report its length.
		this.contentLength = (int) httpEntity.getContentLength();
		this.streamContent = httpEntity.getContent();
		// A response may carry no Content-Type header.
		this.contentType = httpEntity.getContentType() != null ? httpEntity.getContentType().getValue() : null;
	}

	public void close() {
		if (httpEntity != null)
			try {
				httpEntity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if (client != null)
			client.getConnectionManager().shutdown();
	}

	/**
	 * Reads the stream in 4096-byte chunks until read returns -1. Afterwards the stream is closed,
	 * so the body is only available from getByteContent, which holds an empty array for an empty
	 * body.
	 */
	public void readBody() throws IOException {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			while (true) {
				int read = streamContent.read(buffer);
				if (read == -1)
					break;
				else
					content.write(buffer, 0, read);

			}
		} finally {
			// A failed read closes the stream too.
			streamContent.close();
		}
		this.byteContent = content.toByteArray();
		content.close();
	}

	public int getCode() {
		return code;
	}

	public InputStream getStreamContent() {
		return streamContent;
	}

	public int getContentLength() {
		return this.contentLength;
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public byte[] getByteContent() {
		// Null until readBody has completed.
		return this.byteContent;
	}

}
