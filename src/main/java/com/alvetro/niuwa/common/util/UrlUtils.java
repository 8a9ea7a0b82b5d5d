/*
 * Wrappers around android.net.Uri parsing that never throw. Empty input yields null, and any
 * exception raised while parsing is silently discarded.
 */
package com.alvetro.niuwa.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

    private static final String TAG = UrlUtils.class.getSimpleName();

    public static List<String> getPathSegments(String url) {
        List<String> pathSegments = null;
        // A null result means either empty input or a parse failure; callers cannot tell the two
        // apart.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                pathSegments = uri.getPathSegments();
            } catch (Exception e) {
            }
        }
        return pathSegments;

    }

    public static Map<String, String> getQueryParams(final String uriString) {

        Map<String, String> queryParams = null;

        if (TextUtils.isEmpty(uriString)) {
            return queryParams;
        }

        // The map is created before parsing, so a failure returns an empty or partly filled map,
        // not null. A URI that is not hierarchical makes getQueryParameterNames throw, which
        // leaves the map empty.
        queryParams = new HashMap<>();
        try {
            Uri uri = Uri.parse(uriString);
            Set<String> uriParamKeys = uri.getQueryParameterNames();
            for (String uriParamKey : uriParamKeys) {
                // getQueryParameter returns the first value of a key, so for a repeated key only
                // its first value is kept.
                String uriParams = uri.getQueryParameter(uriParamKey);
                queryParams.put(uriParamKey, uriParams);
            }
        } catch (Exception e) {
        }
        return queryParams;
    }
}
