/*
 * Extends UriBuilder so that toUri splices an environment label into the host name. setEnvironment
 * stores the raw label and derives an effective one by stripping a leading prod prefix. toUri
 * first builds the URI through the parent, then, when it has a host, reassembles it from its raw
 * parts with the host passed through getEnvironmentedHost. Every environment-taking constructor
 * lets the parent parse the URI first and then sets the environment, so the no-argument
 * constructor leaves hosts untouched until setEnvironment is called.
 */
package com.lorvadex.utilities.net;

import com.lorvadex.utilities.Strings;

import java.net.URI;
import java.net.URISyntaxException;

public class EnvironmentedUriBuilder extends UriBuilder {

    public EnvironmentedUriBuilder() {
        super();
    }

    public EnvironmentedUriBuilder(String environment, String uri)
            throws URISyntaxException {
        super(uri);
        setEnvironment(environment);
    }

    public EnvironmentedUriBuilder(String environment, URI uri) {
        super(uri);
        setEnvironment(environment);
    }

    public EnvironmentedUriBuilder(String environment, String scheme, String
            ssp, String fragment) throws URISyntaxException {
        super(scheme, ssp, fragment);
        setEnvironment(environment);
    }

    public EnvironmentedUriBuilder(String environment, String scheme, String
            host, String path, String fragment) throws URISyntaxException {
        super(scheme, host, path, fragment);
        setEnvironment(environment);
    }

    public EnvironmentedUriBuilder(String environment, String scheme, String
            authority, String path, String query, String fragment) throws
            URISyntaxException {
        super(scheme, authority, path, query, fragment);
        setEnvironment(environment);
    }

    public EnvironmentedUriBuilder(String environment, String scheme, String
            userInfo, String host, int port, String path, String query, String
                                           fragment) throws URISyntaxException {
        super(scheme, userInfo, host, port, path, query, fragment);
        setEnvironment(environment);
    }

    /**
     * Label actually inserted into hosts; it is empty after a bare prod, which leaves hosts
     * unchanged.
     */
    protected String _effectiveEnvironment;
    protected String _environment;

    protected static final String PROD = "prod";

    public String getEnvironment() {
        return _environment;
    }

    /**
     * Inserts the label before the first dot: with effective label dev, api.example.com becomes
     * apidev.example.com. Dotless hosts such as localhost, and values
     * IpAddressParser.isValidAddress accepts, come back as given.
     */
    protected String getEnvironmentedHost(String host) {
        if (Strings.isNullOrWhitespace(_effectiveEnvironment)) {
            return host;
        }

        if (IpAddressParser.isValidAddress(host)) {
            return host;
        }

        int position = host.indexOf(".");
        if (position > -1) {
            StringBuilder builder = new StringBuilder(host);
            builder.insert(position, _effectiveEnvironment);
            host = builder.toString();
        }

        return host;
    }

    public void setEnvironment(String environment) {
        updateEnvironment(environment);
    }

    public URI toUri()
            throws URISyntaxException {
        URI result = super.toUri();

        String currentHost = result.getHost();

        // TODO does this need to add in environment if they're using a route parameter?
        if (Strings.isNotNullOrWhitespace(currentHost)) {
            String updatedHost = getEnvironmentedHost(currentHost);
            // Only the host changes; the remaining parts are copied in their raw, still-encoded form.
            StringBuilder builder = new StringBuilder();
            if (result.getScheme() != null) {
                builder.append(result.getScheme()).append(':');
            }
            // A non-blank host means the URI has an authority, so the // prefix belongs here.
            builder.append("//");
            if (result.getRawUserInfo() != null) {
                builder.append(result.getRawUserInfo()).append('@');
            }
            builder.append(updatedHost);
            // java.net.URI reports -1 when no port is given.
            if (result.getPort() != -1) {
                builder.append(':').append(result.getPort());
            }
            if (result.getRawPath() != null) {
                builder.append(result.getRawPath());
            }
            if (result.getRawQuery() != null) {
                builder.append('?').append(result.getRawQuery());
            }
            if (result.getRawFragment() != null) {
                builder.append('#').append(result.getRawFragment());
            }
            // The single-string URI constructor reparses the raw, already-encoded parts, so
            // nothing is encoded twice.
            return new URI(builder.toString());
        } else {
            return result;
        }
    }

    /**
     * The prod test uses Strings.startsWithIgnoreCase, so prodeast gives east, a bare prod gives
     * an empty label, and qa stays qa. Null or blank input is kept as is.
     */
    protected void updateEnvironment(String environment) {
        _environment = environment;
        if (Strings.isNotNullOrWhitespace(_environment)) {
            if (Strings.startsWithIgnoreCase(_environment, PROD)) {
                _effectiveEnvironment = _environment.substring(PROD.length());
            } else {
                _effectiveEnvironment = environment;
            }
        } else {
            _effectiveEnvironment = environment;
        }
    }
}
