/*
 * Wraps an HttpURLConnection for one URL and sets the request up before it is sent: the method, a
 * Basic Authorization header and gzip acceptance. These setters must be called before
 * getResponseCode or getInputStream, because HttpURLConnection sends the request at that point and
 * no longer accepts request settings. getInputStream unpacks the body when the server reports gzip
 * encoding.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.util.Base64Coder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HerbHttpConnection {
	private static final String TAG = HerbHttpConnection.class.getSimpleName();
	private URL mURL;
	private HttpURLConnection mConnection;

	protected HerbHttpConnection(String url) throws IOException {
		mURL = new URL(url);
		// openConnection only builds the connection object; nothing is sent yet.
		mConnection = (HttpURLConnection) mURL.openConnection();
	}

	public static HerbHttpConnection newInstance(String url) throws IOException {
		HerbHttpConnection result = new HerbHttpConnection(url);

		return result;
	}

	public void setRequestMethod(String requestMethod) throws IOException {
		// Any method other than GET or POST is ignored, and the connection keeps its default
		// method.
		if (requestMethod.equals("GET")) {
			mConnection.setRequestMethod(requestMethod);
			mConnection.setDoOutput(false);
		} else if (requestMethod.equals("POST")) {
			mConnection.setRequestMethod(requestMethod);
			mConnection.setDoOutput(true);
		}
	}

	public void setUserAuthorization(String user, String password) {
		// A null or empty user or password leaves the request without an Authorization header.
		if (user == null || password == null) {
			return;
		} else if (user.equals("") || password.equals("")) {
			return;
		}

		// User and password are joined with a colon and Base64 encoded, as the Basic scheme
		// requires.
		String userPwd = user + ":" + password;
		String base64String = Base64Coder.encodeString(userPwd);
		mConnection.setRequestProperty("Authorization", "Basic " + base64String);
	}

	public void acceptGZipResponse() {
		mConnection.addRequestProperty("Accept-Encoding", "gzip");
	}

	public int getResponseCode() throws IOException {
		return mConnection.getResponseCode();
	}

	public HttpURLConnection getConnection() {
		return mConnection;
	}

	public int getContentLength() {
		// Gives -1 when the server sends no length. For a gzip body it is the compressed size.
		return mConnection.getContentLength();
	}

	public InputStream getInputStream() throws IOException {
		InputStream result = mConnection.getInputStream();
		if (result != null) {
			String encoding = mConnection.getContentEncoding();
			// The contains check also matches encodings such as "x-gzip".
			if (encoding != null && encoding.contains("gzip")) {
				result = new GZIPInputStream(result);
			}
		}

		return result;
	}

}
