/*
 * Converts between query strings and lists of name-value pairs. parseQueryParameters isolates the
 * text between ? and #, splits it on & and =, and decodes each name and value through URLDecoder.
 * toQueryString joins pairs back with URLEncoder, and toQueryStringRaw joins them as they are. A
 * null charset means the default content charset from Encodings in both directions.
 */
package com.lorvadex.utilities.net;

import com.lorvadex.utilities.net.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UrlUtility {

    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final String FRAGMENT_PREFIX = "#";
    public static final String NAME_VALUE_DELIMITER = "=";
    public static final String PARAMETER_DELIMITER = "&";
    public static final String PARAMETER_PREFIX = "?";
    public static final String PATH_DELIMITER = "/";

    private static String encode(String value, String fromEncoding) {
        if (value == null) {
            return null;
        }

        String result;
        try {
            result = URLEncoder.encode(value, fromEncoding == null ? Encodings.DEFAULT_CONTENT_CHARSET.getValue() :
                    fromEncoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as IllegalArgumentException, so callers need not
            // catch a checked exception.
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static String decode(String value, String toEncoding) {
        if (value == null) {
            return null;
        }

        String result;
        try {
            result = URLDecoder.decode(value, toEncoding == null ? Encodings.DEFAULT_CONTENT_CHARSET.getValue() :
                    toEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    public static List<NameValuePair> parseQueryParameters(URI uri,
                                                           String toEncoding) {
        List<NameValuePair> result;

        String query = uri.getRawQuery();
        if (query == null || query.length() <= 0) {
            result = Collections.emptyList();
        } else {
            // Prepending ? makes the string overload cut at this one rather than at a ? inside the
            // query. The raw form keeps %26 and %3D escaped until after splitting.
            result = parseQueryParameters(PARAMETER_PREFIX + query, toEncoding);
        }

        return result;
    }

    public static List<NameValuePair> parseQueryParameters(String uri, String
            toEncoding) {
        // The empty list returned on early exits is immutable.
        List<NameValuePair> result = Collections.emptyList();

        if (uri == null) {
            return result;
        }

        int uriLength = uri.length();
        // Text without ? is treated as the query itself. A trailing ? with nothing after it yields
        // an empty list.
        int parameterLeader = uri.indexOf(PARAMETER_PREFIX);
        if (parameterLeader > -1) {
            if (uriLength > parameterLeader + 1) {
                uri = uri.substring(parameterLeader + 1);
            } else {
                return result;
            }
        }

        int parameterTrailer = uri.indexOf(FRAGMENT_PREFIX);
        if (uri.contains(FRAGMENT_PREFIX)) {
            // A # at the very start means there is no query before the fragment, giving the empty
            // list.
            if (parameterTrailer > 0) {
                uri = uri.substring(0, parameterTrailer);
            } else {
                return result;
            }
        }

        // Example: ?a=1&b#top leaves a=1&b, giving (a, 1) and (b, null). String.split drops
        // trailing empty strings, so a= also gives a null value and a=1& gives one pair, while
        // a=1=2 splits into three and is rejected.
        String[] tokens = uri.split(PARAMETER_DELIMITER);
        if (tokens.length > 0) {
            result = new ArrayList<>();
            for (int i = 0; i < tokens.length; i++) {
                String[] nameValuePair = tokens[i].split(NAME_VALUE_DELIMITER);
                if (nameValuePair.length == 0 || nameValuePair.length > 2) {
                    // The query string is in an unrecognized format
                    throw new IllegalArgumentException("Invalid query parameter");
                }

                String name = decode(nameValuePair[0], toEncoding);
                String value = null;
                if (nameValuePair.length == 2) {
                    value = decode(nameValuePair[1], toEncoding);
                }

                result.add(new NameValuePair(name, value));

            }
        }

        return result;
    }

    public static String toQueryString(Iterable<? extends NameValuePair>
                                               nameValuePairs, String
                                               fromEncoding) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair item : nameValuePairs) {
            String name = encode(item.getName(), fromEncoding);
            String value = encode(item.getValue(), fromEncoding);
            if (sb.length() > 0) {
                sb.append(PARAMETER_DELIMITER);
            }
            sb.append(name);
            // A null value writes the bare name with no =. With UTF-8, (a, x y) and (b, null) give
            // a=x+y&b, since URLEncoder turns spaces into +.
            if (value != null) {
                sb.append(NAME_VALUE_DELIMITER);
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static String toQueryStringRaw(Iterable<? extends NameValuePair>
                                                  nameValuePairs) {
        // Performs the same join without encoding. UriBuilder passes the result to a
        // multi-argument URI constructor.
        StringBuilder sb = new StringBuilder();
        for (NameValuePair item : nameValuePairs) {
            String name = item.getName();
            String value = item.getValue();
            if (sb.length() > 0) {
                sb.append(PARAMETER_DELIMITER);
            }
            sb.append(name);
            if (value != null) {
                sb.append(NAME_VALUE_DELIMITER);
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
