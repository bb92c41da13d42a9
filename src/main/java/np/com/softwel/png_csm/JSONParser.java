/*
 * Turns name/value pairs into a query string and sends one request with the caller's method. It
 * reads the whole body into memory and parses it. Any exception is logged under the JSONParser tag
 * and becomes null, so callers must check the result.
 */
package np.com.softwel.png_csm;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    /**
     * Sends params URL-encoded in the query string (the app's requests are all "GET") and returns
     * the answer parsed as a JSON object, or null on any failure or non-2xx answer.
     */
    public JSONObject makeHttpRequest(String url, String method, List<? extends NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (query.length() > 0) query.append('&');
                    // Both parts are URL-encoded as UTF-8, and a null value becomes empty, so the
                    // pairs (a, "x y") and (b, null) give a=x+y&b=.
                    query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            String target = url;
            if (query.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            // getResponseCode sends the request, so a 404 or 500 is logged and returns null
            // without reading any body.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e("JSONParser", "HTTP " + code + " from " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The body must be a single JSON object: a top-level array, or the empty body of a
            // 204, makes the constructor throw and the method return null.
            return new JSONObject(buffer.toString("UTF-8").trim());
        } catch (Exception e) {
            Log.e("JSONParser", "Request to " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every exit, including the early return for a non-2xx code.
            if (connection != null) connection.disconnect();
        }
    }
}
