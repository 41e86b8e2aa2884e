/*
 * Holds a URI as separate mutable parts, fills them from a string, URL, URI or component
 * arguments, and assembles them back into a java.net.URI with {name} route placeholders replaced.
 * fromUri copies each part and decodes the query into name-value pairs; the cached scheme-specific
 * part and authority then decide which URI constructor toUri uses. Setters that change something
 * inside one of those cached strings set it to null, so toUri falls back to finer parts: the
 * scheme-specific part while it is intact, else the authority with path, query and fragment, else
 * scheme, user info, host, port and path. Route parameters live in a separate map and are
 * substituted into each string part just before the URI is built.
 */
package com.lorvadex.utilities.net;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.net.http.NameValuePair;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UriBuilder {

    public static final String ROUTE_PARAMETER_LEADER = "{";
    public static final String ROUTE_PARAMETER_LEADER_ENCODED = "%7B";
    public static final String ROUTE_PARAMETER_TRAILER = "}";
    public static final String ROUTE_PARAMETER_TRAILER_ENCODED = "%7D";
    /**
     * Group 1 matches a literal {name} and group 2 the percent-encoded %7Bname%7D with either hex
     * case. The lazy quantifier makes {a}/{b} two matches, not one.
     */
    public static final Pattern DEFAULT_ROUTE_PARAMETER_PATTERN = Pattern.compile("\\{(.+?)\\}|%7[bB](.+?)%7[dD]");

    public UriBuilder() {
    }

    public UriBuilder(String uri)
            throws URISyntaxException {
        this();
        // fromString, unlike parse, encodes braces first, since java.net.URI rejects a literal {
        // in a URI string.
        fromString(uri);
    }

    public UriBuilder(URL url) throws URISyntaxException {
        this();
        // URL.toURI throws URISyntaxException for URLs that are not valid URIs.
        fromUri(url.toURI());
    }

    public UriBuilder(URI uri) {
        this();
        fromUri(uri);
    }

    public UriBuilder(String scheme, String ssp, String fragment)
            throws URISyntaxException {
        this();
        URI uri = new URI(scheme, ssp, fragment);
        fromUri(uri);
    }

    public UriBuilder(String scheme, String host, String path, String
            fragment) throws URISyntaxException {
        this();
        URI uri = new URI(scheme, host, path, fragment);
        fromUri(uri);
    }

    public UriBuilder(String scheme, String authority, String path, String
            query, String fragment) throws URISyntaxException {
        this();
        URI uri = new URI(scheme, authority, path, query, fragment);
        fromUri(uri);
    }

    public UriBuilder(String scheme, String userInfo, String host, int
            port, String path, String query, String fragment) throws
            URISyntaxException {
        this();
        URI uri = new URI(scheme, userInfo, host, port, path, query, fragment);
        fromUri(uri);
    }

    protected String _authority;
    protected String _fragment;
    protected String _host;
    protected String _path;
    /**
     * -1 means no port, as in java.net.URI; setPort maps every negative value to it.
     */
    protected int _port;
    protected List<NameValuePair> _queryParameters = new ArrayList<>();
    /**
     * Placeholder name to replacement text; consulted only during toUri.
     */
    protected Map<String, String> _routeParameters = new HashMap<>();
    protected Pattern _routeParameterPattern = DEFAULT_ROUTE_PARAMETER_PATTERN;
    protected String _scheme;
    /**
     * Decoded scheme-specific part as parsed. While it is non-null, toUri uses it whole and
     * ignores path, host and the query list.
     */
    protected String _schemeSpecificPart;
    protected String _userInfo;

    public UriBuilder addQueryParameter(NameValuePair queryParameter) {
        if (queryParameter != null) {
            _queryParameters.add(queryParameter);
            // Clearing the cached scheme-specific part makes toUri rebuild the query from the
            // list.
            _schemeSpecificPart = null;
        }
        return this;
    }

    public UriBuilder addQueryParameter(String name, String value) {
        return addQueryParameter(new NameValuePair(name, value));
    }

    public UriBuilder addQueryParameters(
            Iterable<NameValuePair>
                    queryParameters) {
        if (queryParameters != null) {
            for (NameValuePair item : queryParameters) {
                addQueryParameter(item);
            }
        }
        return this;
    }

    public UriBuilder addRouteParameter(NameValuePair routeParameter) {
        if (routeParameter != null) {
            _routeParameters.put(routeParameter.getName(), routeParameter
                    .getValue());
        }
        return this;
    }

    public UriBuilder addRouteParameter(String name, String value) {
        if (Strings.isNotNullOrWhitespace(name)) {
            _routeParameters.put(name, value);
        }
        return this;
    }

    public UriBuilder addRouteParameters(
            Iterable<NameValuePair>
                    routeParameters) {
        if (routeParameters != null) {
            for (NameValuePair item : routeParameters) {
                addRouteParameter(item);
            }
        }
        return this;
    }

    public UriBuilder addRouteParameters(
            Map<String, String>
                    routeParameters) {
        if (routeParameters != null) {
            for (Map.Entry<String, String> item : routeParameters.entrySet()) {
                addRouteParameter(item.getKey(), item.getValue());
            }
        }
        return this;
    }

    public UriBuilder appendSegmentToPath(String segment) {
        if (Strings.isNullOrWhitespace(segment)) {
            return this;
        }

        // TODO probably need a validation for a url segment
        if (Strings.isNullOrWhitespace(_path)) {
            // add / on if it is not already there
            if (!segment.startsWith(UrlUtility.PATH_DELIMITER)) {
                setPath(UrlUtility.PATH_DELIMITER + segment);
            } else {
                setPath(segment);
            }
        } else {
            boolean endsWith = _path.endsWith(UrlUtility.PATH_DELIMITER);
            boolean startsWith = segment.startsWith(UrlUtility.PATH_DELIMITER);

            // Joins so exactly one slash separates the parts: /a/ plus /b gives /a/b, and /a plus
            // b gives /a/b. The mixed cases /a/ plus b and /a plus /b are concatenated.
            if (endsWith && startsWith) {
                String updatedSegment = segment.substring(1);
                setPath(_path + updatedSegment);
            } else if (!endsWith && !startsWith) {
                setPath(_path + UrlUtility.PATH_DELIMITER + segment);
            } else {
                setPath(_path + segment);
            }
        }

        return this;
    }

    protected String rawQuery(List<NameValuePair> nameValuePairs) {
        // Returns null for an empty list so the URI gets no ? at all. Names and values go in
        // unencoded, and the multi-argument URI constructor quotes characters that are illegal in
        // a query.
        if (nameValuePairs == null || nameValuePairs.isEmpty()) {
            return null;
        }

        return UrlUtility.toQueryStringRaw(nameValuePairs);
    }

    protected String formatQuery(List<NameValuePair> nameValuePairs, String
            charset) {
        // Unlike rawQuery, an empty list gives an empty string rather than null, and names and
        // values are form-encoded in charset.
        if (nameValuePairs == null) {
            return null;
        }

        return UrlUtility.toQueryString(nameValuePairs, charset);
    }

    protected void fromString (String uri) throws URISyntaxException {
        if (Strings.isNotNullOrWhitespace(uri)) {
            String modifiedUri = uri.replace(ROUTE_PARAMETER_LEADER, ROUTE_PARAMETER_LEADER_ENCODED).replace
                    (ROUTE_PARAMETER_TRAILER, ROUTE_PARAMETER_TRAILER_ENCODED);
            URI result = new URI(modifiedUri);
            fromUri(result);
        }
    }

    protected void fromUri(URI uri) {
        _scheme = uri.getScheme();
        _schemeSpecificPart = uri.getSchemeSpecificPart();
        _authority = uri.getAuthority();
        _host = uri.getHost();
        _port = uri.getPort();
        _userInfo = uri.getUserInfo();
        _path = uri.getPath();
        // Appends to, rather than replaces, any pairs already held, so parsing twice into one
        // builder accumulates query parameters. Values are decoded as UTF-8.
        _queryParameters.addAll(UrlUtility.parseQueryParameters(uri, Encodings.Utf8.getValue()));
        _fragment = uri.getFragment();
    }

    public String getAuthority() {
        return _authority;
    }

    public String getFragment() {
        return _fragment;
    }

    public String getHost() {
        return _host;
    }

    public String getPath() {
        return _path;
    }

    public int getPort() {
        return _port;
    }

    /**
     * Returns the builder's own list. Changes made through it do not clear the cached
     * scheme-specific part, so toUri ignores them while that part is set.
     */
    public List<NameValuePair> getQueryParameters() {
        return _queryParameters;
    }

    public Map<String, String> getRouteParameters() {
        return _routeParameters;
    }

    public String getScheme() {
        return _scheme;
    }

    public String getSchemeSpecificPart() {
        return _schemeSpecificPart;
    }

    public String getUserInfo() {
        return _userInfo;
    }

    protected String interpolateRouteParameters(String source) {
        // Without parameters or a pattern, the text is returned unchanged, placeholders included.
        if (Strings.isNotNullOrWhitespace(source) && _routeParameterPattern != null && _routeParameters.size() > 0) {
            final boolean encodeProtectedCharacters = true;
            return Strings.interpolateValues(source, _routeParameterPattern, _routeParameters, encodeProtectedCharacters);
        } else {
            return source;
        }
    }

    public UriBuilder parse(String uri) throws URISyntaxException {
        // No brace encoding happens here, so a URI string with literal route placeholders fails to
        // parse.
        URI result = new URI(uri);
        fromUri(result);
        return this;
    }

    protected List<NameValuePair> parseQuery(String query, String charset) {
        List<NameValuePair> result;
        if (query == null || query.length() <= 0) {
            // The shared empty list is immutable; setQuery copies the result into a new ArrayList
            // so later adds work.
            result = Collections.EMPTY_LIST;
        } else {
            result = UrlUtility.parseQueryParameters(query, charset);
        }
        return result;
    }

    public UriBuilder removeQuery() {
        // Assigns a new list rather than calling clear(), so a list obtained earlier from
        // getQueryParameters is left as it was.
        _queryParameters = new ArrayList<>();
        _schemeSpecificPart = null;
        return this;
    }

    public UriBuilder removeFragment() {
        _fragment = null;
        return this;
    }

    public UriBuilder setFragment(String fragment) {
        _fragment = fragment;
        return this;
    }

    public UriBuilder setHost(String host) {
        _host = host;
        _schemeSpecificPart = null;
        // Host, port and user info sit inside both cached strings, so both are dropped and toUri
        // uses the component constructor with _port.
        _authority = null;
        return this;
    }

    public UriBuilder setPath(String path) {
        if (path == null) {
            // A null path becomes /, and a path without a leading slash gets one: items becomes
            // /items.
            path = UrlUtility.PATH_DELIMITER;
        }

        if (path.startsWith(UrlUtility.PATH_DELIMITER)) {
            _path = path;
        } else {
            _path = UrlUtility.PATH_DELIMITER + path;
        }

        // The authority stays cached, so toUri next uses the authority branch with this path.
        _schemeSpecificPart = null;

        return this;
    }

    public UriBuilder setPort(int port) {
        if (port < 0) {
            port = -1;
        }
        _port = port;
        _schemeSpecificPart = null;
        _authority = null;
        return this;
    }

    public UriBuilder setQuery(String queryParameters) {
        _queryParameters = new ArrayList<>(parseQuery(queryParameters, Encodings.Utf8.getValue()));
        _schemeSpecificPart = null;
        return this;
    }

    public UriBuilder setQueryParameter(NameValuePair queryParameter) {
        if (queryParameter != null) {
            setQueryParameter(queryParameter.getName(), queryParameter.getValue());
        }
        return this;
    }

    public UriBuilder setQueryParameter(String name, String value) {
        // Remove existing query parameters so that there's no possibility that duplicates will be added.
        if (!_queryParameters.isEmpty()) {

            Iterator<NameValuePair> i = _queryParameters.iterator();
            while (i.hasNext()) {
                // Names compare case-sensitively with equals. Every match is removed before the
                // single new pair is appended at the end.
                if (i.next().getName().equals(name)) {
                    i.remove();
                }
            }
        }

        addQueryParameter(new NameValuePair(name, value));

        return this;
    }

    public UriBuilder setRouteParameterPattern(Pattern pattern) {
        _routeParameterPattern = pattern;
        return this;
    }

    public UriBuilder setRouteParameter(String name, String value) {
        if (Strings.isNotNullOrWhitespace(name)) {
            _routeParameters.put(name, value);
        }
        return this;
    }

    public UriBuilder setRouteParameter(NameValuePair routeParameter) {
        if (routeParameter != null) {
            _routeParameters.put(routeParameter.getName(), routeParameter.getValue());
        }
        return this;
    }

    public UriBuilder setRouteParameters(Iterable<NameValuePair>
                                                 routeParameters) {
        // Replace semantics: the map is cleared first, so a null argument leaves no route
        // parameters at all.
        _routeParameters.clear();
        addRouteParameters(routeParameters);
        return this;
    }

    public UriBuilder setRouteParameters(Map<String, String>
                                                 routeParameters) {
        _routeParameters.clear();
        addRouteParameters(routeParameters);
        return this;
    }

    public UriBuilder setScheme(String scheme) {
        // The scheme is passed separately to every URI constructor, so nothing cached needs
        // clearing.
        _scheme = scheme;
        return this;
    }

    public UriBuilder setUserInfo(String username) {
        _userInfo = username;
        _schemeSpecificPart = null;
        _authority = null;
        return this;
    }

    public UriBuilder setUserInfo(String username, String password) {
        // Joined as username:password. Java string concatenation turns a null on either side into
        // the text null.
        return setUserInfo(username + ":" + password);
    }

    public String toString() {
        try {
            URI uri = toUri();
            return uri.toString();
        } catch (URISyntaxException e) {
            // Failures are printed and reported as a null result rather than thrown.
            e.printStackTrace();
        }
        return null;
    }

    public URI toUri()
            throws URISyntaxException {
        if (_schemeSpecificPart != null) {
            // In case the scheme specific part is based on a route parameter, replace route parameters in each of the
            // parts.
            String newScheme = interpolateRouteParameters(_scheme);
            String newSchemeSpecificPart = interpolateRouteParameters(_schemeSpecificPart);
            String newFragment = interpolateRouteParameters(_fragment);
            return new URI(newScheme, newSchemeSpecificPart, newFragment);
        } else if (_authority != null) {
            // In case the authority is based on a route parameter, replace route parameters in each of the parts.
            String newScheme = interpolateRouteParameters(_scheme);
            String newAuthority = interpolateRouteParameters(_authority);
            String newPath = interpolateRouteParameters(_path);
            String newFragment = interpolateRouteParameters(_fragment);
            // Here and in the branch below, the query is rebuilt from the list and never
            // interpolated.
            String rawQuery = rawQuery(_queryParameters);
            return new URI(newScheme, newAuthority, newPath, rawQuery, newFragment);
        } else {
            // In case the scheme, user info, host or path are based on a route parameter, replace route parameters
            // in each of the parts.
            String newScheme = interpolateRouteParameters(_scheme);
            String newUserInfo = interpolateRouteParameters(_userInfo);
            String newHost = interpolateRouteParameters(_host);
            String newPath = interpolateRouteParameters(_path);
            String newFragment = interpolateRouteParameters(_fragment);
            String rawQuery = rawQuery(_queryParameters);
            return new URI(newScheme, newUserInfo, newHost, _port, newPath, rawQuery, newFragment);
        }
    }

    public URL toUrl() throws URISyntaxException, MalformedURLException {
        URI uri = toUri();
        // URI.toURL throws IllegalArgumentException for relative URIs and MalformedURLException
        // when no protocol handler exists.
        return uri.toURL();
    }
}
