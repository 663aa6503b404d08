/*
 * Joins the params into a URL-encoded UTF-8 form, posts it to SdkConfig's base URL plus the path,
 * and returns the body read as UTF-8 only for HTTP 200. Any exception, timeout or other status is
 * logged and gives null, so callers treat null as a failed call.
 */
package network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import config.SdkConfig;

/** Blocking HTTP calls to the SDK server; call it off the main thread. */
public class ApiClient
{
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() { return INSTANCE; }

    /** POSTs the params as form fields to the base URL + path: the body text, or null on any failure. */
    public String post(String path, Map<String, ?> params)
    {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // String.valueOf turns a null value into the text null; ParamUtils.build drops
                // nulls first.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // The base URL is read on every call, so a change in SdkConfig applies to the next
            // request.
            connection = (HttpURLConnection) new URL(SdkConfig.getInstance().getBaseUrl() + path).openConnection();
            // Ten seconds to connect and fifteen to read; passing either limit throws and ends in
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, even another 2xx, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("ApiClient", path + " answered HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.w("ApiClient", path + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }
}
