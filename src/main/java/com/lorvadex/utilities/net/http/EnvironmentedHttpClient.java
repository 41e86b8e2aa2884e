package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.net.EnvironmentedUriBuilder;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Holds a base URL plus an environment and modifier, and keeps the derived environmented URL in
 * step with them. Every setter recomputes that URL, so the four fields always change together.
 */
public class EnvironmentedHttpClient extends HttpClient {
	// Properties 
	/**
	 * The <em>base</em> URL transformed into the <em>actual</em> targeted endpoint,
	 * with respect to the environment and the corresponding modifier.
	 * */
	protected String _environmentedUrl;
	/**
	 * The hosted environment for this client.
	 * */
	protected String _environment;
	/**
	 * An optional filter-like modifier to apply to the already environmented base URL.
	 * */
	protected String _environmentModifier;
	/**
	 * The base URL to act on, before will-be-applied environments and their modifiers. This
	 * should be the "actual" path or "default" path.
	 * */
	protected String _baseUrl;
	
	// Constructors 
	/**
	 * Initializes a new instance of an {@link EnvironmentedHttpClient} without a base URL,
	 * environment or environment modifier.
	 * 
	 * To set these properties, either use {@link EnvironmentedHttpClient#setBaseUrl(String)} or
	 * use the constructed {@link EnvironmentedHttpClient#setEnvironment(String)} and
	 * {@link EnvironmentedHttpClient#setEnvironmentModifier(String)}.
	 */
	public EnvironmentedHttpClient() {
		super();
	}
	
	/**
	 * Creates a new {@link EnvironmentedHttpClient} with the specified base url.
	 * 
	 * This is the same as creating a new {@link EnvironmentedHttpClient} and then invoking
	 * {@link EnvironmentedHttpClient#setBaseUrl(String)} with the specified base URL.
	 * @param baseUrl The base URL for this client. All paths will be built from this URL down,
	 * with respect to {@link EnvironmentedHttpClient#getEnvironment()} and
	 * {@link EnvironmentedHttpClient#getEnvironmentModifier()}.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public EnvironmentedHttpClient(final String baseUrl) throws URISyntaxException, MalformedURLException {
		// Passing nulls means no environment and no modifier, so the environmented URL is only the
		// base URL with its query, fragment and trailing slashes removed.
		this(baseUrl, null, null);
	}
	
	/**
	 * Creates a new {@link EnvironmentedHttpClient} with the specified base url and to run in the
	 * specified environment with the specified modifier.
	 * 
	 * This is the same as creating a new {@link EnvironmentedHttpClient} and then invoking
	 * {@link EnvironmentedHttpClient#setBaseUrl(String, String, String)} with the specified values.
	 * @param baseUrl The base URL for this client. All paths will be built from this URL down,
	 * with respect to {@link EnvironmentedHttpClient#getEnvironment()} and
	 * {@link EnvironmentedHttpClient#getEnvironmentModifier()}.
	 * @param environment The hosted environment of this client.
	 * @param environmentModifier An optional modifier to apply to the hosted environment.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public EnvironmentedHttpClient(final String baseUrl, final String environment, final String environmentModifier)
			throws URISyntaxException, MalformedURLException {
		// Runs the no-argument constructor first so the base client is set up before the URL is
		// built; if building fails, the constructor throws and no instance is returned.
		this();
		setBaseUrl(baseUrl, environment, environmentModifier);
	}
	
	// Protected Helpers 
	/**
	 * Builds an environmented URL from the specified base URL with respect to
	 * the specified environment and environmentModifier. The query and fragment are removed,
	 * as are trailing slashes of the host and path.
	 * @param baseUrl The URL that will be altered by applying the environment
	 * and optional environmentModifier.
	 * @param environment The hosted environment of this client.
	 * @param environmentModifier An optional modifier to apply to the hosted environment.
	 * @return The built, environmented URL.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 */
	protected String buildEnvironmentedUrl(final String baseUrl, final String environment,
			final String environmentModifier) throws URISyntaxException, MalformedURLException {
		
		// Null or whitespace-only values become empty strings, so the builder never receives
		// "null" text or stray whitespace as part of the prefix.
		String env = Strings.isNullOrWhitespace(environment) ? "" : environment;
		String envModifier = Strings.isNullOrWhitespace(environmentModifier) ? "" : environmentModifier;
		
		// The environment and modifier are joined with no separator and passed to the builder as
		// one value. For example, "qa" and "2" reach it as "qa2".
		EnvironmentedUriBuilder envUriBuilder = new EnvironmentedUriBuilder(env + envModifier, baseUrl);		
		// Query and fragment are dropped because buildFullUrl appends paths straight onto this
		// result, and a path placed after a query or fragment would not land in the path.
		envUriBuilder.removeQuery();
		envUriBuilder.removeFragment();
		
		String host = envUriBuilder.getHost();
		// A trailing slash is removed so that buildFullUrl, which always adds a leading slash,
		// cannot produce a double slash.
		if (host.endsWith("/")) {
			envUriBuilder.setHost(host.substring(0, host.length() - 1));
		}
		
		String path = envUriBuilder.getPath();
		if (path.endsWith("/")) {
			envUriBuilder.setPath(path.substring(0, path.length() - 1));
		}
		
		return envUriBuilder.toUrl().toString();
	}
	
	// Public Instance Functions 
	/**
	 * Appends the specified path to the environmented URL, prefixing it with a slash if needed.
	 * @param path The path to append. If null or whitespace, the environmented URL itself
	 * is returned.
	 * @return The environmented URL followed by the specified path.
	 * */
	public String buildFullUrl(final String path) {
		// With no path, the result is the environmented URL as is. Before any base URL has been
		// set, that value is null.
		if (Strings.isNullOrWhitespace(path)) {
			return _environmentedUrl;
		}
		
		// Only one slash is added, and only when it is missing. "users" and "/users" give the same
		// result, but "//users" is kept as given.
		String newPath = !path.startsWith("/") ? "/" + path : path;
		return _environmentedUrl + newPath;
	}

	/**
	 * Gets the URL that is actually queried by all endpoints, with respect to both the
	 * {@code environment} and {@code environmentModifier}.
	 * @return The environmented URL that is actually hit by all endpoints.
	 */
	public String getEnvironmentedUrl() {
		return _environmentedUrl;
	}

	/**
	 * Gets the environment of this client.
	 * @return The environment of this client.
	 */
	public String getEnvironment() {
		return _environment;
	}

	/**
	 * Gets the modifier for this client, dictating which deployment of its environment to hit.
	 * @return The environment modifier.
	 */
	public String getEnvironmentModifier() {
		return _environmentModifier;
	}

	/**
	 * Gets the base URL to act on, before will-be-applied environments and their modifiers.
	 * This should be the "actual" path or "default" path.
	 * @return The base URL to act on.
	 */
	public String getBaseUrl() {
		return _baseUrl;
	}
	
	/**
	 * Sets the base URL to act on, before will-be-applied environments and their modifiers.
	 * This should be the "actual" path or "default" path.
	 * @param baseUrl The base URL to act on.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public void setBaseUrl(final String baseUrl) throws URISyntaxException, MalformedURLException {
		setBaseUrl(baseUrl, null, null);
	}
	
	/**
	 * Sets the base URL to act on, before will-be-applied environments and their modifiers.
	 * This should be the "actual" path or "default" path.
	 * @param baseUrlUrl The base URL to act on.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public void setBaseUrl(final URL baseUrlUrl) throws MalformedURLException, URISyntaxException {
		setBaseUrl(baseUrlUrl, null, null);
	}
	
	/**
	 * Sets the base URL to act on, before will-be-applied environments and their modifiers.
	 * This should be the "actual" path or "default" path.
	 * @param baseUrl The base URL to act on.
	 * @param environment The hosted environment of this client.
	 * @param environmentModifier An optional modifier to apply to the hosted environment.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public void setBaseUrl(
			final String baseUrl, final String environment, final String environmentModifier) throws
									URISyntaxException, MalformedURLException {
		// All fields are assigned before the URL is built. If building throws, the new base,
		// environment and modifier stay stored while the environmented URL keeps its previous
		// value.
		_baseUrl = baseUrl;
		_environment = environment;
		_environmentModifier = environmentModifier;
		_environmentedUrl = buildEnvironmentedUrl(_baseUrl, environment, environmentModifier);
	}
	
	/**
	 * Sets the base URL to act on, before will-be-applied environments and their modifiers.
	 * This should be the "actual" path or "default" path.
	 * @param baseUrl The base URL to act on.
	 * @param environment The hosted environment of this client.
	 * @param environmentModifier An optional modifier to apply to the hosted environment.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public void setBaseUrl(
			final URL baseUrl, final String environment, final String environmentModifier) throws
									URISyntaxException, MalformedURLException {
		// The URL object is stored in string form, so later calls to setEnvironment and
		// setEnvironmentModifier rebuild from this string.
		_baseUrl = baseUrl.toString();
		_environment = environment;
		_environmentModifier = environmentModifier;
		_environmentedUrl = buildEnvironmentedUrl(_baseUrl, environment, environmentModifier);
	}

	/**
	 * Sets the environment of this client.
	 * This is the same as calling {@link EnvironmentedHttpClient#setBaseUrl(String, String, String)}.
	 * @param environment The environment of this client.
	 * @throws MalformedURLException If the base URL is not properly formatted.
	 * @throws URISyntaxException If the base URL cannot be converted to a URI for processing.
	 */
	public void setEnvironment(final String environment) throws URISyntaxException, MalformedURLException {
		// Rebuilds from the stored base URL and the current modifier. A null base URL reaches the
		// builder unchanged.
		setBaseUrl(_baseUrl, environment, _environmentModifier);
	}

	/**
	 * Sets the modifier for this client, dictating which deployment of its environment to hit.
	 * This is the same as calling {@link EnvironmentedHttpClient#setBaseUrl(String, String, String)}.
	 * @param environmentModifier The environment modifier.
	 */
	public void setEnvironmentModifier(final String environmentModifier) throws URISyntaxException,
																				MalformedURLException {
		// Keeps the current base URL and environment and only replaces the modifier before the URL
		// is rebuilt.
		setBaseUrl(_baseUrl, _environment, environmentModifier);
	}
	
}
