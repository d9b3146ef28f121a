/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient, which android-all 15
 * no longer has: only what Utils calls, handing each request on to Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Unlike Android's AndroidHttpClient, which sets 60-second timeouts and turns redirects off,
	 * this stub keeps DefaultHttpClient's defaults.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient androidClient = new AndroidHttpClient();
		if (userAgent != null)
			HttpProtocolParams.setUserAgent(androidClient.getParams(), userAgent);
		return androidClient;
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
