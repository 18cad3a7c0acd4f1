/*
 * Runs one blocking HTTP request and returns the response body as a string, so callers have to run
 * it off the main thread.
 */
package destiny.applock;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Makes the HTTP calls of the online parts.
 */
public class ServiceHandler {
    public final static int GET = 1;

    /**
     * @param method GET, or else a POST.
     * @return the response body, or null when the call fails.
     */
    public String makeServiceCall(String url, int method) {
        try {
            // Any method value other than GET sends a POST with no body. A response with an error
            // status still returns its body; only an IOException gives null.
            HttpResponse response = new DefaultHttpClient().execute(method == GET ? new HttpGet(url) : new HttpPost(url));
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            Log.e("ServiceHandler", e.toString());
            return null;
        }
    }
}
