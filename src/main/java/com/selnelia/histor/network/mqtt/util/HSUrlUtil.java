package com.selnelia.histor.network.mqtt.util;

import android.net.Uri;

/**
 * Pieces of a device REST URL (http://host:port/rest/1.1/config?action=...): the category is the
 * path part after the API version, the action the "action" query parameter.
 */
public class HSUrlUtil {

    /** Escapes the characters that a query built by concatenation may hold and a URL may not. */
    public static String replaceURL(String url) {
        if (url == null) {
            return null;
        }
        return url.replace(" ", "%20").replace("#", "%23");
    }

    public static String parseCategory(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        int rest = path.indexOf("/rest/");
        if (rest >= 0) {
            path = path.substring(rest + "/rest/".length());
            int slash = path.indexOf('/');
            path = slash >= 0 ? path.substring(slash + 1) : "";
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static String parseAction(String url) {
        if (url == null) {
            return "";
        }
        try {
            String action = Uri.parse(url).getQueryParameter("action");
            return action == null ? "" : action;
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }
}
