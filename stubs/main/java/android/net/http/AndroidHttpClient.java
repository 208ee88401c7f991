// Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK, not in android-all 15).
// It hands each request on to Apache HttpClient 4.5.14 built from the system properties, so
// http.proxyHost / http.proxyPort route it.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;

public final class AndroidHttpClient {
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClientBuilder.create()
                .useSystemProperties()
                // http only: android-all's own old org.apache.http.conn.ssl classes shadow
                // HttpClient's, so its default SSL socket factory can't load under Robolectric.
                .setConnectionManager(new PoolingHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                .build()))
                .setUserAgent(userAgent)
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // The connections are dropped with the client all the same.
        }
    }
}
