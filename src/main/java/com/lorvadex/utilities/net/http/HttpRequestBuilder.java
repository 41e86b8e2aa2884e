package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.Uuids;
import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.media.MediaType;
import com.lorvadex.utilities.net.UriBuilder;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.ITaskListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP request object builder
 *
 * @param <TContent>
 *            the type of content to send in the request
 * @param <TResponse>
 *            the type of content expected to be returned in the response
 */
public class HttpRequestBuilder<TContent, TResponse> {

	/**
	 * The token for allowing cancellation signaling
	 */
	protected ICancellationToken _cancellationToken;

	/**
	 * The content to send in the request
	 */
	protected TContent _content;

	/**
	 * If true, data from the response should be downloaded and attached to the
	 * result object
	 */
	protected boolean _doesRetrieveResponseData = true;

	/**
	 * The HTTP headers to send with the request
	 */
	protected HttpHeaderMap _headers = new HttpHeaderMap();

	/**
	 * The HTTP method for the request
	 */
	protected String _method = HttpRequestMethods.GET.getValue();

	/**
	 * The properties (or arbitrary data) assigned to the request
	 */
	protected Map<String,Object> _properties = new HashMap<String,Object>();

	/**
	 * The query parameters for the request URL
	 */
	protected List<NameValuePair> _queryParameters = new ArrayList<NameValuePair>();

	/**
	 * The ID for the request
	 */
	protected String _requestId = Uuids.getRandomUuidSansSeparators();

	/**
	 * The route parameters for the request URL
	 */
	protected Map<String,String> _routeParameters = new HashMap<String,String>();

	/**
	 * The type token identifying the expected type of the response
	 */
	protected TypeToken<TResponse> _responseTypeToken;

	/**
	 * The objects listening for task events raised by the request/response task
	 */
	protected List<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> _taskListeners = new ArrayList<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>>();

	/**
	 * The location to send the request
	 */
	protected String _url;

	/**
	 * Construct a new HTTP request builder object
	 */
	public HttpRequestBuilder() {
		// Intentionally empty default constructor
	}

	/**
	 * Construct a copy of an HTTP request builder object
	 *
	 * @param builder
	 *            the builder to copy
	 */
	public HttpRequestBuilder(final HttpRequestBuilder<TContent, TResponse> builder) {
		// Chains to the default constructor so every collection field is initialized and a fresh
		// request ID is generated; the copy never inherits the source's ID or cancellation token.
		this();

		// A null source yields a builder identical to one made by the default constructor.
		if (builder != null) {
			// Content, type token and method are shared by reference, so a mutable content object
			// is visible to both builders.
			_content = builder._content;
			_method = builder._method;
			_responseTypeToken = builder._responseTypeToken;
			_url = builder._url;
			_doesRetrieveResponseData = builder._doesRetrieveResponseData;

			// Collections are copied entry by entry into this builder's own containers, so later
			// additions or clears on either builder do not affect the other's lists and maps.
			addHeaders(builder.getHeaders());
			addProperties(builder.getProperties());
			addQueryParameters(builder.getQueryParameters());
			addRouteParameters(builder.getRouteParameters());
			addTaskListeners(builder.getTaskListeners());
		}
	}

	/**
	 * Add HTTP header to the object, appending header values to an existing
	 * header if one exists.
	 *
	 * @param header
	 *            the HTTP header to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeader(final HttpHeader header) {
		// Null headers are ignored; a header with a name already present is appended to, not
		// replaced.
		if (header != null) {
			_headers.add(header);
		}

		return this;
	}

	/**
	 * Add HTTP header to the object, appending header values to an existing header if one exists.
	 *
	 * @param headerName the name of the HTTP header to add
	 * @param headerValue the value of the HTTP header to add. Multiple values
	 *            can be added by separating them using a comma character.
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeader(final String headerName, final String headerValue) {
		// Blank or null names are dropped silently, but a null value with a valid name is still
		// passed through.
		if (Strings.isNotNullOrWhitespace(headerName)) {
			_headers.add(headerName, headerValue);
		}

		return this;
	}

	/**
	 * Add HTTP header to the object, appending header values to an existing header if one exists.
	 *
	 * @param headerName the name of the HTTP header to add
	 * @param headerValue the value of the HTTP header to add. Multiple values
	 *            can be added by separating them using a comma character.
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeader(final HttpRequestHeaders headerName, final String headerValue) {
		// Unlike the string overload, the enum name is not checked for null here.
		_headers.add(headerName, headerValue);

		return this;
	}

	/**
	 * Add HTTP header to the object, appending header values to an existing header if one exists.
	 *
	 * @param headerName the name of the HTTP header to add
	 * @param headerValue the value of the HTTP header to add. Multiple values
	 *            can be added by separating them using a comma character.
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeader(final HttpResponseHeaders headerName, final String headerValue) {
		_headers.add(headerName, headerValue);

		return this;
	}

	/**
	 * Add HTTP headers to the object, appending header values to existing headers if applicable.
	 *
	 * @param headers a map containing the headers to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeaders(final HttpHeaderMap headers) {
		if (headers != null) {
			// Each map entry holds a list of headers under one case-insensitive name; each header
			// is re-added so values merge with any already present.
			for (final Map.Entry<CaseInsensitiveString, List<HttpHeader>> entrySet : headers) {
				if (entrySet != null) {
					addHeaders(entrySet.getValue());
				}
			}
		}

		return this;
	}

	/**
	 * Add HTTP headers to the object, appending header values to existing headers if applicable.
	 *
	 * @param headers a list containing the headers to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addHeaders(final Iterable<HttpHeader> headers) {
		if (headers != null) {
			for (final HttpHeader header : headers) {
				if (header != null) {
					addHeader(header);
				}
			}
		}

		return this;
	}

	/**
	 * Has no null check, so a null map is passed straight to putAll and setProperties inherits the
	 * same behavior.
	 */
	public HttpRequestBuilder addProperties(final Map<String, Object> properties) {
		// Existing keys are overwritten by the incoming values.
		_properties.putAll(properties);
		return this;
	}

	/**
	 * Add a property to the object
	 *
	 * @param propertyName
	 *            the name of the property to add
	 * @param propertyValue
	 *            the value of the property to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addProperty(final String propertyName, final Object propertyValue) {
		_properties.put(propertyName, propertyValue);

		return this;
	}

	/**
	 * Add a query parameter to the object
	 *
	 * @param queryParameter
	 *            the query parameter to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addQueryParameter(final NameValuePair queryParameter) {
		// Query parameters are kept as a list, so duplicate names are preserved in the order
		// added.
		if (queryParameter != null) {
			_queryParameters.add(queryParameter);
		}

		return this;
	}

	/**
	 * Add a query parameter to the object
	 *
	 * @param queryParameterName
	 *            the name of the query parameter to add
	 * @param queryParameterValue
	 *            the value of the query parameter to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addQueryParameter(final String queryParameterName, final String queryParameterValue) {
		// Names that are null or whitespace are skipped; the value may be null.
		if (Strings.isNotNullOrWhitespace(queryParameterName)) {
			_queryParameters.add(new NameValuePair(queryParameterName, queryParameterValue));
		}

		return this;
	}

	/**
	 * Add query parameters to the object
	 *
	 * @param queryParameters
	 *            the query parameter list to add
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addQueryParameters(final Iterable<NameValuePair> queryParameters) {
		if (queryParameters != null) {
			for (final NameValuePair queryParameter : queryParameters) {
				addQueryParameter(queryParameter);
			}
		}

		return this;
	}

	/**
	 * Add a route parameter to the object
	 *
	 * @param routeParameter
	 *            the route parameter to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addRouteParameter(final NameValuePair routeParameter) {
		if (routeParameter != null) {
			// Route parameters are keyed by name, so a second parameter with the same name
			// replaces the first.
			_routeParameters.put(routeParameter.getName(), routeParameter.getValue());
		}

		return this;
	}

	/**
	 * Add a route parameter to the object
	 *
	 * @param parameterName
	 *            the name of the route parameter to add
	 * @param parameterValue
	 *            the value of the route parameter to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addRouteParameter(final String parameterName, final String parameterValue) {
		if (Strings.isNotNullOrWhitespace(parameterName)) {
			_routeParameters.put(parameterName, parameterValue);
		}

		return this;
	}

	/**
	 * Add route parameters to the object
	 *
	 * @param routeParameters
	 *            the route parameter list to add
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addRouteParameters(final Iterable<NameValuePair> routeParameters) {
		if (routeParameters != null) {
			// Each entry goes through addRouteParameter, which drops null pairs.
			for (final NameValuePair queryParameter : routeParameters) {
				addRouteParameter(queryParameter);
			}
		}

		return this;
	}

	/**
	 * Add route parameters to the object
	 *
	 * @param routeParameters
	 *            the route parameter list to add
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addRouteParameters(final Map<String, String> routeParameters) {
		if (routeParameters != null) {
			for (final Map.Entry<String, String> route : routeParameters.entrySet()) {
				// Entries with blank keys are skipped by the per-pair overload.
				addRouteParameter(route.getKey(), route.getValue());
			}
		}

		return this;
	}

	/**
	 * Add a task listener to the object
	 *
	 * @param taskListener
	 *            the task listener to add
	 *
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addTaskListener(final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> taskListener) {
		if (taskListener != null) {
			_taskListeners.add(taskListener);
		}

		return this;
	}

	/**
	 * Add task listeners to the object
	 *
	 * @param taskListeners
	 *            the task listener list to add
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder addTaskListeners(final Iterable<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> taskListeners) {
		if (taskListeners != null) {
			for (final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> taskListener : taskListeners) {
				addTaskListener(taskListener);
			}
		}

		return this;
	}

	/**
	 * Construct a new instance of an HTTP request builder for making DELETE requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forDelete(final String url) {
		return forMethod(HttpRequestMethods.DELETE, url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making GET requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forGet(final String url) {
		return forMethod(HttpRequestMethods.GET, url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making HEAD requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forHead(final String url) {
		return forMethod(HttpRequestMethods.HEAD, url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making
	 * non-standard requests
	 *
	 * @param method
	 *            the method to use for the request
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forMethod(final String method, final String url) {
		// Raw type, so the returned builder's generic parameters are unchecked by the caller.
		final HttpRequestBuilder builder = new HttpRequestBuilder();
		builder.setMethod(method).setUrl(url);

		return builder;
	}

	/**
	 * Construct a new instance of an HTTP request builder for making
	 * standard requests
	 *
	 * @param method
	 *            the method to use for the request
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forMethod(final HttpRequestMethods method, final String url) {
		// A null enum would fail here when getValue is called.
		return forMethod(method.getValue(), url);
	}

	/**
	 * Construct a new instance of an HTTP request builder using a method override
	 *
	 * @param method the HTTP method to send
	 * @param overrideMethod the HTTP method placed in the method override header
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forOverrideMethod(final String method, final String overrideMethod, final String url) {
		// The override header is placed after the method and URL are set; setHeaders then clears
		// any headers and installs only this one.
		final HttpRequestBuilder builder = forMethod(method, url);
		final HttpHeaderMap headers = new HttpHeaderMap();

		// The request is sent with method but servers honoring the override header treat it as
		// overrideMethod.
		headers.add(HttpRequestHeaders.XHttpMethodOverride, overrideMethod);

		builder.setHeaders(headers);

		return builder;
	}

	/**
	 * Construct a new instance of an HTTP request builder using a method override
	 *
	 * @param method the HTTP method to send
	 * @param overrideMethod the HTTP method placed in the method override header
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forOverrideMethod(final HttpRequestMethods method, final HttpRequestMethods overrideMethod, final String url) {
		return forOverrideMethod(method.getValue(), overrideMethod.getValue(), url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making OPTIONS requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forOptions(final String url) {
		return forMethod(HttpRequestMethods.OPTIONS, url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making POST requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forPost(final String url) {
		return forMethod(HttpRequestMethods.POST, url);
	}

	/**
	 * Construct a new instance of an HTTP request builder for making PUT requests
	 *
	 * @param url
	 *            the url to provide in the request
	 *
	 * @return a builder object for chaining
	 */
	public static HttpRequestBuilder forPut(final String url) {
		return forMethod(HttpRequestMethods.PUT, url);
	}

	/**
	 * Retrieve the token associated with the request
	 *
	 * @return the cancellation token for the request
	 */
	public ICancellationToken getCancellationToken() {
		return _cancellationToken;
	}

	/**
	 * Retrieve the content object associated with the request
	 *
	 * @return the content object
	 */
	public TContent getContent() {
		return _content;
	}

	/**
	 * If true, data from the response should be downloaded and attached to the
	 * result object
	 */
	public boolean getDoesRetrieveResponseData() {
		return _doesRetrieveResponseData;
	}

	/**
	 * Retrieve the HTTP headers associated with the request
	 *
	 * @return a collection containing the HTTP headers for the request
	 */
	public HttpHeaderMap getHeaders() {
		return _headers;
	}

	/**
	 * Retrieve the interpolated URL associated with the request, with the
	 * route parameter placeholders interpolated with their values.
	 * Query parameters are not returned.
	 *
	 * @return the request URL, with the placeholders replaced
	 */
	public String getInterpolatedUrl() throws URISyntaxException {
		// Only route placeholders are filled; query parameters are left off.
		return new UriBuilder(_url)
				.addRouteParameters(_routeParameters)
				.toString();
	}

	/**
	 * Retrieve the interpolated URL associated with the request, with the
	 * route parameter placeholders interpolated with their values.
	 * Query parameters are appended and returned.
	 *
	 * @return the request URL, with the placeholders replaced
	 */
	public String getInterpolatedUrlFull() throws URISyntaxException {
		// Route parameters are substituted before query parameters are appended.
		return new UriBuilder(_url)
				.addRouteParameters(_routeParameters)
				.addQueryParameters(_queryParameters)
				.toString();
	}

	/**
	 * Retrieve the interpolated URL associated with the request, with the
	 * route parameter placeholders interpolated with their values.
	 * Query parameters are appended and returned.
	 * Safe implementation that will not throw an exception.
	 *
	 * @return the request URL, with the placeholders replaced
	 */
	public String getInterpolatedUrlFullSafe() {
		try {
			return getInterpolatedUrlFull();
		} catch (URISyntaxException e) {
			// On a malformed URL this variant returns null, while getInterpolatedUrlSafe falls
			// back to the raw URL.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Retrieve the interpolated URL associated with the request, with the
	 * route parameter placeholders interpolated with their values.
	 * This implementation is safe and will not throw an exception on error.
	 *
	 * @return the request URL, with the placeholders replaced
	 */
	public String getInterpolatedUrlSafe() {
		try {
			return getInterpolatedUrl();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Returns the uninterpolated URL, which may still contain route placeholders.
			return _url;
		}
	}

	/**
	 * Retrieve the HTTP method associated with the request
	 *
	 * @return the HTTP method of the request
	 */
	public String getMethod() {
		return _method;
	}

	/**
	 * Retrieve the properties (or arbitrary data) assigned to the request
	 *
	 * @return a mapping of properties assigned to the request
	 */
	public Map<String, Object> getProperties() {
		return _properties;
	}

	/**
	 * Retrieve the query parameters associated with the request
	 *
	 * @return a collection of query parameters assigned to the request
	 */
	public List<NameValuePair> getQueryParameters() {
		return _queryParameters;
	}

	/**
	 * Retrieve the unique ID for the request
	 *
	 * @return this request's unique identifier
	 */
	public String getRequestId() {
		return _requestId;
	}

	/**
	 * Retrieve the type token used to format the response
	 *
	 * @return the type token identifying the expected type of the response
	 */
	public TypeToken<TResponse> getResponseTypeToken() {
		return _responseTypeToken;
	}

	/**
	 * Retrieve the route parameters associated with the request
	 *
	 * @return a collection of route parameters assigned to the request
	 */
	public Map<String, String> getRouteParameters() {
		return _routeParameters;
	}

	/**
	 * Retrieve the task listeners associated with the request and response task
	 *
	 * @return the task listeners associated with the task
	 */
	public List<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> getTaskListeners() {
		return _taskListeners;
	}

	/**
	 * Retrieve the URL associated with the request
	 *
	 * @return the location where the request is being sent
	 */
	public String getUrl() {
		return _url;
	}

	/**
	 * Retrieve the URL associated with the request, appending query parameters.
	 *
	 * @return the request URL, with the query parameters appended.
	 */
	public String getUrlFull() throws URISyntaxException {
		// Builds the same string as getInterpolatedUrlFull, including route substitution.
		return new UriBuilder(_url)
				.addRouteParameters(_routeParameters)
				.addQueryParameters(_queryParameters)
				.toString();
	}

	/**
	 * Retrieve the URL associated with the request, appending query parameters.
	 * This implementation is safe and will not throw an exception on error.
	 *
	 * @return the request URL, with the query parameters appended.
	 */
	public String getUrlFullSafe() {
		try {
			return getUrlFull();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Callers must handle null when the URL cannot be parsed.
			return null;
		}
	}

	/**
	 * Set the token for handling request cancellation
	 *
	 * @param cancellationToken
	 *            the token that can be used to handle request cancellation
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setCancellationToken(final ICancellationToken cancellationToken) {
		_cancellationToken = cancellationToken;

		return this;
	}

	/**
	 * Set the content to send in the request
	 *
	 * @param content
	 *            the content object to send
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setContent(final TContent content) {
		_content = content;

		return this;
	}

	/**
	 * Set the content type header on the request
	 *
	 * @param contentType
	 *            the media type to set as the content type for the request
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setContentType(final String contentType)
	{
		return setContentType(new MediaType(contentType));
	}

	/**
	 * Set the content type header on the request
	 *
	 * @param mediaType
	 *            the media type to set as the content type for the request
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setContentType(final MediaType mediaType)
	{
		final ContentTypeHeader header = new ContentTypeHeader(mediaType);
		// Uses set, not add, so any earlier Content-Type values are replaced rather than appended.
		_headers.set(header);

		return this;
	}

	/**
	 * If true, data from the response should be downloaded and attached to the
	 * result object
	 */
	public HttpRequestBuilder setDoesRetrieveResponseData(final boolean doesRetrieveResponseData) {
		_doesRetrieveResponseData = doesRetrieveResponseData;

		return this;
	}

	/**
	 * Set the HTTP headers to send with the request
	 *
	 * @param header
	 *            the HTTP header to set
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeaders(final HttpHeader header) {
		// Clears all existing headers before setting the single given one; a null header leaves
		// the builder with no headers.
		_headers.clear();

		if (header != null) {
			_headers.set(header);
		}

		return this;
	}

	/**
	 * Set the HTTP header to send with the request
	 *
	 * @param headerName
	 *            the name of the HTTP header to set
	 * @param headerValue
	 *            the value of the HTTP header to set. Multiple values can be
	 *            set by separating them using a comma character.
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeaders(final String headerName, final String headerValue) {
		// Headers are cleared even when the name is blank, leaving the map empty.
		_headers.clear();

		if (Strings.isNotNullOrWhitespace(headerName)) {
			_headers.set(headerName, headerValue);
		}

		return this;
	}

	/**
	 * Set the HTTP header to send with the request
	 *
	 * @param headerName
	 *            the name of the HTTP header to set
	 * @param headerValue
	 *            the value of the HTTP header to set. Multiple values can be
	 *            set by separating them using a comma character.
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeader(final HttpRequestHeaders headerName, final String headerValue) {
		// Replaces only this one header and keeps the rest, unlike the setHeaders overloads, which
		// clear everything.
		_headers.set(headerName, headerValue);

		return this;
	}

	/**
	 * Set the HTTP header to send with the request
	 *
	 * @param headerName
	 *            the name of the HTTP header to set
	 * @param headerValue
	 *            the value of the HTTP header to set. Multiple values can be
	 *            set by separating them using a comma character.
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeader(final HttpResponseHeaders headerName, final String headerValue) {
		_headers.set(headerName, headerValue);

		return this;
	}

	/**
	 * Set the HTTP headers to send with the request
	 *
	 * @param headers
	 *            the HTTP header headers to set
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeaders(final HttpHeaderMap headers) {
		// Clear first, then reuse the add path so null maps and null entries are handled the same
		// way.
		_headers.clear();
		addHeaders(headers);

		return this;
	}

	/**
	 * Set the HTTP headers to send with the request
	 *
	 * @param headers
	 *            the HTTP header header list to set
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setHeaders(final Iterable<HttpHeader> headers) {
		_headers.clear();
		addHeaders(headers);

		return this;
	}

	/**
	 * Set the HTTP method for the request
	 *
	 * @param method
	 *            the HTTP method to use
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setMethod(final HttpRequestMethods method) {
		// A null method fails here when getValue is called.
		return setMethod(method.getValue());
	}

	/**
	 * Set the HTTP method for the request
	 *
	 * @param method
	 *            the HTTP method to use
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setMethod(final String method) {
		_method = method;

		return this;
	}

	public HttpRequestBuilder setProperties(final Map<String, Object> properties) {
		// Clears before adding, so a null argument fails after the existing properties are already
		// gone.
		_properties.clear();
		addProperties(properties);

		return this;
	}

	/**
	 * Set the query parameters to inject into the URL
	 *
	 * @param queryParameters
	 *            the query parameter list to inject
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setQueryParameters(final Iterable<NameValuePair> queryParameters) {
		// Unlike addQueryParameters, null entries in the iterable are added to the list as is.
		_queryParameters.clear();

		if (queryParameters != null) {
			for (final NameValuePair queryParameter : queryParameters) {
				_queryParameters.add(queryParameter);
			}
		}

		return this;
	}

	/**
	 * Set the unique ID for the request
	 *
	 * @param requestId the unique ID for the request
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setRequestId(final String requestId) {
		// Blank IDs are ignored so the request always keeps a non-empty identifier.
		if (Strings.isNotNullOrWhitespace(requestId)) {
			_requestId = requestId;
		}

		return this;
	}

	/**
	 * Set the type token identifying the expected type of the response
	 *
	 * @param typeToken the type token used to format the response
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setResponseTypeToken(final TypeToken<TResponse> typeToken) {
		_responseTypeToken = typeToken;

		return this;
	}

	/**
	 * Behaves like addRouteParameter: it replaces only the named entry and keeps the rest.
	 */
	public HttpRequestBuilder setRouteParameter(final String routeParameterName, final String routeParameterValue) {
		if (Strings.isNotNullOrWhitespace(routeParameterName)) {
			_routeParameters.put(routeParameterName, routeParameterValue);
		}

		return this;
	}

	/**
	 * Set the route parameters to inject into the URL
	 *
	 * @param routeParameter
	 *            the route parameter to inject
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setRouteParameter(final NameValuePair routeParameter) {
		if (routeParameter != null) {
			_routeParameters.put(routeParameter.getName(), routeParameter.getValue());
		}

		return this;
	}

	/**
	 * Set the route parameters to inject into the URL
	 *
	 * @param routeParameters
	 *            the route parameter list to inject
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setRouteParameters(final Iterable<NameValuePair> routeParameters) {
		// Setters replace the whole map; the add methods merge into it.
		_routeParameters.clear();
		addRouteParameters(routeParameters);

		return this;
	}

	/**
	 * Set the route parameters to inject into the URL
	 *
	 * @param routeParameters
	 *            the route parameter map to inject
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setRouteParameters(final Map<String, String> routeParameters) {
		_routeParameters.clear();
		addRouteParameters(routeParameters);

		return this;
	}

	/**
	 * Set the task listener for the request and response workflow
	 *
	 * @param taskListener
	 *            the object to listen to task events raised by the request/response task
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setTaskListener(final ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> taskListener) {
		// Replaces all listeners; a null listener leaves the list empty.
		_taskListeners.clear();
		return addTaskListener(taskListener);
	}

	/**
	 * Set the task listeners for the request and response workflow
	 *
	 * @param taskListeners
	 *            the objects listening for task events raised by the request/response task
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setTaskListeners(final Iterable<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> taskListeners) {
		_taskListeners.clear();
		return addTaskListeners(taskListeners);
	}

	/**
	 * Set the location to send the request
	 *
	 * @param url the location of the resource
	 * @return a builder object for chaining
	 */
	public HttpRequestBuilder setUrl(final String url) {
		_url = url;

		return this;
	}
}
