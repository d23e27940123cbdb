/*
 * Sends a blocking HTTP POST with a UTF-8 form body and collects the reply text. It waits up to 15
 * s to connect and 15 s to read, so it must not run on Android's main thread.
 */
package com.selnelia.histor.utils;

import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HSApiUtil {
    private static final String TAG = "HSApiUtil";

    /** POSTs a form-encoded parameter string and returns the reply body (empty when the request fails). */
    public static StringBuilder Post(String url, String param) {
        // The builder is returned even on failure, so callers get an empty or partial body instead
        // of an exception.
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(param.getBytes("UTF-8"));
            }
            // Lines are joined without separators, so line breaks in the body are lost. An HTTP
            // error status makes getInputStream throw, which ends in the catch.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (Exception e) {
            KLog.e(TAG, "post " + url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
