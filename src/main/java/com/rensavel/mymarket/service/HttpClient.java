/*
 * Sends JSON requests with HTTP Basic authentication over HttpURLConnection and returns each
 * response body as one string. Every public method gets a connection from initUrlConnection, which
 * sets the method, auth and JSON headers. It then adds the caller's headers, writes a body for PUT
 * and POST, and reads the reply through readStream. Failures are logged rather than thrown, and an
 * IOException anywhere yields an empty string, so an empty string stands both for a failed call
 * and for an empty body.
 */
package com.rensavel.mymarket.service;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {
	private final static String TAG = HttpClient.class.getSimpleName();
	private final String authName;
	private final String authPassword;
	private final String userCredentials;
	private final String basicAuth;

	public HttpClient(final String authName, final String authPassword) {
		this.authName = authName;
		this.authPassword = authPassword;
		this.userCredentials = this.authName + ":" + this.authPassword;
		// Example: name "a" and password "b" give "a:b", whose Base64 form is "YTpi", so the
		// header becomes "Basic YTpi". NO_WRAP keeps the encoded value on one line, since a line
		// break would end the header.
		this.basicAuth = "Basic " + new String(Base64.encodeToString(this.userCredentials.getBytes(), Base64.NO_WRAP));
	}

	
	public String get(final String url, final Map<String, String> paramMap) {
		String result = "";
		try {
            final HttpURLConnection urlConnection = initUrlConnection(url, "GET");
            // Caller headers are set after the defaults, and setRequestProperty replaces an
            // existing value, so a key such as Content-Type overrides the JSON default.
            for (final String param : paramMap.keySet()) {
            	urlConnection.setRequestProperty(param, paramMap.get(param));
            }
            try {
	            // getResponseCode sends the request. For a status of 400 or above, getInputStream
	            // throws an IOException, so error replies end in the catch below and return the
	            // empty string.
	            urlConnection.getResponseCode();
	            final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	            result = readStream(in);
            } finally {
            	// Runs even when sending or reading fails, so the connection is always released.
            	urlConnection.disconnect();
            }
           
        } catch (final IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
		return result; 
	}
	
	public String post(final String url, final Map<String, String> paramMap, final String content) {
		return putOrPost(url, paramMap, content, "POST");
	}
	
	public String put(final String url, final Map<String, String> paramMap, final String content) {
		return putOrPost(url, paramMap, content, "PUT");
	}
	
	private String putOrPost(final String url, final Map<String, String> paramMap, final String content, String method) {
		Log.i(TAG, content);
		
		String result = "";
		try {
			final HttpURLConnection urlConnection = initUrlConnection(url, method);
			// Output must be enabled before getOutputStream, which otherwise throws a
			// ProtocolException.
			urlConnection.setDoOutput(true);
			
            for (final String param : paramMap.keySet()) {
            	urlConnection.setRequestProperty(param, paramMap.get(param));
            }
            
            try {
	            final OutputStream outputStream = urlConnection.getOutputStream();
	            outputStream.write(content.getBytes());
	            outputStream.flush();
	            // The body stream is closed before the response is requested, which completes the
	            // upload.
	            outputStream.close();
	            
	            urlConnection.getResponseCode();
	            final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	            result = readStream(in);
            } finally {
            	urlConnection.disconnect();
            }
           
        } catch (final IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
		return result; 
	}
	
	public String delete(final String url) {
		String result = "";
		try {
			// DELETE takes no caller headers and sends no body, only the defaults from
			// initUrlConnection.
			final HttpURLConnection urlConnection = initUrlConnection(url, "DELETE");
			
            try {
	            urlConnection.getResponseCode();
	            final InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	            result = readStream(in);
            } finally {
            	urlConnection.disconnect();
            }
           
        } catch (final IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
		return result; 
	}
	
	private HttpURLConnection initUrlConnection(final String url, final String methodType) throws IOException {
		final URL parsedUrl = new URL(url);
        Log.i("Call", "url=" + url);
        final HttpURLConnection urlConnection = (HttpURLConnection) parsedUrl.openConnection();
        urlConnection.setRequestMethod(methodType);
        urlConnection.setRequestProperty("Authorization", this.basicAuth);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        // Caching is off, so every call reaches the server instead of reusing a stored reply.
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        return urlConnection;
	}
	
	/**
	 * Reads the stream as UTF-8 line by line and joins the lines without separators. For example,
	 * a body of "{", "\"a\":1", "}" on three lines comes back as "{\"a\":1}". If reading fails
	 * midway, it returns what was read so far, and both the stream and the reader are closed in
	 * every case.
	 */
	private String readStream(final InputStream inputstream) {
		BufferedReader bufferedReader = null;
		final StringBuilder builder = new StringBuilder();
		try {
		    bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
		    String line = null;
		    while ((line = bufferedReader.readLine()) != null) {
		        builder.append(line);
		    }
		} catch (final IOException ex) {
		    Log.e(TAG, "impossible to read from inputstream", ex);
		} finally {
		    try {
		        inputstream.close();
		        if (bufferedReader != null) {
		            bufferedReader.close();
		        }
		    } catch (final IOException ex) {
		        Log.e(TAG, "impossible to close from inputstream", ex);
		    }
		}
		return builder.toString();
	}
	

}
