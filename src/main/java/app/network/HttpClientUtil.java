/*
 * Runs GET or POST requests as AsyncTasks on the background executor and reports each outcome to
 * an HttpCallback. get and post only choose the method and body; the connection is built and sent
 * in doRequest on a worker thread. onPostExecute then runs on the main thread and calls onSuccess
 * with the response, or onFailure when doRequest threw IOException and doInBackground returned
 * null.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import app.common.IoUtils;
import app.common.Logger2;
import app.thread.BackgroundExecutor;

public abstract class HttpClientUtil {

	public static void get(List headers, HttpCallback callback, String url) {
		HttpAsyncTask.start(headers, callback, url, HttpClient2.HttpMethod.GET, null);
	}

	public static void post(List headers, HttpCallback callback, String url, byte[] content) {
		HttpAsyncTask.start(headers, callback, url, HttpClient2.HttpMethod.POST, content);
	}

	static final class HttpAsyncTask extends AsyncTask<Void, Void, HttpClient2.HttpResponse> {

		private final String url;
		private final HttpClient2.HttpMethod method;
		private final byte[] body;
		private final List headers;
		private HttpCallback callback;

		public HttpAsyncTask(HttpCallback callback, String url, HttpClient2.HttpMethod method, byte[] body, List headers) {
			this.callback = callback;
			this.url = url;
			this.method = method;
			this.body = body;
			this.headers = headers;
		}

		private static void start(List headers, HttpCallback callback, String url, HttpClient2.HttpMethod method, byte[] body) {
			// Uses the shared BackgroundExecutor rather than the default AsyncTask executor.
			new HttpAsyncTask(callback, url, method, body, headers).executeOnExecutor(BackgroundExecutor.getExecutor());
		}

		HttpClient2.HttpResponse doRequest() throws IOException {
			HttpURLConnection uc = null;
			try {
				// Both timeout arguments are fixed at 15000, and the content type is always JSON.
				HttpClient2 hc = new HttpClient2(15000, 15000);
				uc = hc.createConnection(HttpClient2.createUrl(url), method, HttpClient2.ContentType.JSON.value);
				if (Logger2.isLoggable("SubaoNet")) {
					Log.d("SubaoNet", String.format("%s: %s", uc.getRequestMethod(), uc.getURL().toString()));
				}
				if (headers != null) {
					for (Object header : headers) {
						// Each element must be an HttpHeader; otherwise the cast throws, and the
						// RuntimeException handler below rethrows it as RequestFailedException.
						uc.addRequestProperty(((HttpHeader) header).name, ((HttpHeader) header).value);
					}
				}
				if (this.body != null && this.body.length > 0) {
					uc.setDoOutput(true);
					// Fixed-length streaming sends the body without buffering it and takes the
					// length from the array; a null or empty body sends nothing at all.
					uc.setFixedLengthStreamingMode(this.body.length);
					OutputStream os = null;
					try {
						os = uc.getOutputStream();
						os.write(this.body);
						os.flush();
					} finally {
						IoUtils.closeQuietly(os);
					}
				}
				return HttpClient2.readResponse(uc);
			} catch (RuntimeException e) {
				throw new RequestFailedException();
			} finally {
				// Runs on every path, success or exception, so the connection is always released.
				if (uc != null) {
					uc.disconnect();
				}
			}
		}

		@Override
		protected HttpClient2.HttpResponse doInBackground(Void... params) {
			try {
				return doRequest();
			} catch (IOException e) {
				// A null result is the failure signal that onPostExecute turns into onFailure.
				return null;
			}
		}

		@Override
		protected void onPostExecute(HttpClient2.HttpResponse result) {
			if (result != null) {
				callback.onSuccess(result);
			} else {
				callback.onFailure();
			}
		}
	}

}
