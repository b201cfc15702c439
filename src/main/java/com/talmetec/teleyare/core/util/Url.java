package com.talmetec.teleyare.core.util;

/**
 * URL helpers.
 */
public class Url {

    /**
     * The last path segment of the url with its leading "/", without query or fragment, e.g.
     * "http://h/a/b.apk?x=1" gives "/b.apk". Callers append it straight to a folder path.
     */
    public static String getFileName(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0)
            path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0)
            path = path.substring(0, end);
        return "/" + path.substring(path.lastIndexOf('/') + 1);
    }
}
