package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Streams;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.net.UriBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Wraps the information need to send an HTTP request to a server. When created,
 * the id for this request will be assigned.
 *
 */
public class HttpRequest implements Closeable {
	// region Fields

	protected int _attempts;
	protected int _bufferSize;
	protected HttpContent _content;
	protected String _method;
	protected HttpHeaderMap _headers;
	protected String _id;
	protected Map<String, Object> _properties;
	protected URL _url;
	protected HttpURLConnection _urlConnection;
	protected boolean _doesRetrieveResponseData;
	protected OutputStream _requestStreamRaw;
	protected OutputStream _requestStreamTransformed;
	protected Integer _connectionTimeoutMillis;
	protected Integer _readTimeoutMillis;

	// endregion

	// region Constructors

	public HttpRequest(final HttpRequestMethods method, final String url, final HttpHeaderMap headers)
			throws URISyntaxException, MalformedURLException {
		this(method.getValue(), url, headers);
	}

	public HttpRequest(final String method, final String url, final HttpHeaderMap headers)
			throws URISyntaxException, MalformedURLException {
		this(method, new UriBuilder(url).toUri().toURL(), headers);
	}

	public HttpRequest(final HttpRequestMethods method, final URL url, final HttpHeaderMap headers) {
		this(method.getValue(), url, headers);
	}

	public HttpRequest(final String method, final URL url, final HttpHeaderMap headers) {
		this(method, url, null, headers);
	}

	public HttpRequest(final HttpRequestMethods method, final String url, final HttpContent content,
			final HttpHeaderMap headers) throws URISyntaxException, MalformedURLException {
		this(method.getValue(), url, content, headers);
	}

	public HttpRequest(final String method, final String url, final HttpContent content, final HttpHeaderMap headers)
			throws URISyntaxException, MalformedURLException {
		this(method, new UriBuilder(url).toUri().toURL(), content, headers);
	}

	public HttpRequest(final HttpRequestMethods method, final URL url, final HttpContent content,
			final HttpHeaderMap headers) {
		this(method.getValue(), url, content, headers);
	}

	/**
	 * Every constructor ends here. The headers are copied into a new map, so later changes to the
	 * caller's map do not reach this request, although the HttpHeader objects are shared. A null
	 * headers argument gives an empty map.
	 */
	public HttpRequest(final String method, final URL url, final HttpContent content, final HttpHeaderMap headers) {
		_attempts = 0;
		// The default buffer size is 8 KiB, which is 1024 * 8 = 8192 bytes.
		_bufferSize = 1024 * 8;
		// setContent assigns this field again. The call is still needed so that the content's
		// headers are merged in after _headers exists.
		_content = content;
		_method = method;
		_headers = new HttpHeaderMap().addAll(headers);
		// Each request gets a random UUID as its id. setId can replace it, but only with a value
		// that is not blank.
		_id = UUID.randomUUID().toString();
		_properties = new HashMap<>();
		_url = url;
		_doesRetrieveResponseData = true;

		// Must run after _headers is created, because setContent writes into that map. Content
		// headers replace any same-named headers passed to the constructor.
		setContent(content);
	}

	// endregion

	// region Public Methods

	public void addHeader(final HttpRequestHeaders header, final String headerValue) {
		_headers.add(header, headerValue);
	}

	public void addHeader(final String headerName, final String headerValue) {
		_headers.add(headerName, headerValue);
	}

	public void addHeaders(final HttpHeaderMap headers) {
		_headers.addAll(headers);
	}

	public void addProperties(final Map<String, Object> properties) {
		_properties.putAll(properties);
	}

	public void addProperty(final String name, final Object value) {
		_properties.put(name, value);
	}

	/**
	 * Allows the underlying stream to be transformed as needed. Default
	 * implementation returns a buffered stream.
	 *
	 * @param requestStream
	 *            the {@link OutputStream} in its raw, unbuffered state.
	 * @return a derivation of the {@link OutputStream} with needed transformations
	 *         applied; by default, this is a buffered stream.
	 */
	@SuppressWarnings("resource")
	public OutputStream applyStreamTransforms(final OutputStream requestStream) {
		return Streams.ensureStreamIsBuffered(requestStream);
	}

	@Override
	public void close() {
		// Closes the content and both streams and then disconnects, without throwing. The streams
		// are not set to null, so later calls to the stream getters return the cached, closed
		// instances.
		Closeables.safeClose(_content);
		Closeables.safeClose(_requestStreamRaw);
		Closeables.safeClose(_requestStreamTransformed);

		_content = null;

		if (_urlConnection != null) {
			_urlConnection.disconnect();
			_urlConnection = null;
		}
	}

	public int getAttempts() {
		return _attempts;
	}

	public HttpContent getContent() {
		return _content;
	}

	public boolean getDoesRetrieveResponseData() {
		return _doesRetrieveResponseData;
	}

	public HttpHeaderMap getHeaders() {
		return _headers;
	}

	public String getId() {
		return _id;
	}

	public String getMethod() {
		return _method;
	}

	public Map<String, Object> getProperties() {
		return _properties;
	}

	public Object getProperty(final String name) {
		return _properties.get(name);
	}

	/**
	 * Gets the request stream without any transformations applied.
	 *
	 * @return the request stream without transformations applied.
	 * @throws IOException
	 *             If unable to get the {@link HttpURLConnection#getOutputStream()}.
	 */
	public OutputStream getRawRequestStream() throws IOException {
		// The raw stream is fetched once and cached. This requires setUrlConnection to have run
		// first; otherwise _urlConnection is null and this throws.
		if (_requestStreamRaw != null) {
			return _requestStreamRaw;
		}

		_requestStreamRaw = _urlConnection.getOutputStream();
		return _requestStreamRaw;
	}

	public OutputStream getRawRequestStreamSafe() {
		try {
			return getRawRequestStream();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// Returns null on IOException after printing the stack trace, so callers must handle a
		// null result.
		return null;
	}

	public Integer getConnectionTimeout() {
		return _connectionTimeoutMillis;
	}

	public Integer getReadTimeout() {
		return _readTimeoutMillis;
	}

	/**
	 * Gets the request stream with the defined transformations applied. By default,
	 * a buffered stream is created.
	 *
	 * @return the request stream with the defined transformations applied.
	 * @throws IOException
	 *             If unable to get the {@link HttpURLConnection#getOutputStream()}.
	 */
	public OutputStream getTransformedRequestStream() throws IOException {
		if (_requestStreamTransformed != null) {
			return _requestStreamTransformed;
		}

		// The transform is applied once and cached, so later changes to applyStreamTransforms do
		// not affect a stream that has already been created.
		_requestStreamTransformed = applyStreamTransforms(getRawRequestStream());
		return _requestStreamTransformed;
	}

	public OutputStream getTransformedRequestStreamSafe() {
		try {
			return getTransformedRequestStream();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public URL getUrl() {
		return _url;
	}

	public HttpURLConnection getUrlConnection() {
		return _urlConnection;
	}

	public int incrementAttempts() {
		return ++_attempts;
	}

	public Object removeProperty(final String name) {
		return _properties.remove(name);
	}

	protected void setContent(final HttpContent content) {
		_content = content;

		if (_content != null) {
			// Uses setAll, so each content header name replaces all existing values for that name
			// instead of adding to them.
			_headers.setAll(_content.getHeaders());
		}
	}

	/**
	 * Toggles whether or not the {@link HttpRequest} will retrieve any response
	 * data. Default value is <code>true</code>.
	 *
	 * @param shouldRetrieve
	 *            <code>true</code> if response data should be retrieved, otherwise
	 *            false.
	 */
	public void setDoesRetrieveResponseData(final boolean shouldRetrieve) {
		_doesRetrieveResponseData = shouldRetrieve;
	}

	public void setId(final String id) {
		// Null, empty or whitespace-only ids are ignored, and the current id is kept.
		if (Strings.isNotNullOrWhitespace(id)) {
			_id = id;
		}
	}

	/**
	 * A null timeout means no value has been set.
	 */
	public void setConnectionTimeout(final Integer timeoutMillis) {
		_connectionTimeoutMillis = timeoutMillis;
	}

	public void setReadTimeout(final Integer timeoutMillis) {
		_readTimeoutMillis = timeoutMillis;
	}

	void setUrlConnection(final HttpURLConnection urlConnection) {
		_urlConnection = urlConnection;
	}

	// endregion
}
