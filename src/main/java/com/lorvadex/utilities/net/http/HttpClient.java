/*
 * Sends HTTP requests through HttpURLConnection and turns the replies into formatted, typed
 * responses. A request builder, or explicit arguments, becomes an HttpRequest through
 * buildRequest. That step fills in the URL's route and query parameters, adds the default headers
 * and the Accept headers taken from the registered media type formatters, and wraps plain content
 * objects in a formatter chosen from the Content-Type header. getRequestTask wraps a request in a
 * cancellable Task whose run method repeats one attempt for as long as the retry handler asks:
 * open a connection, authenticate, prepare, connect, write the body, then read and deserialize the
 * reply. The authenticator, preparer, retry handler and request and response factories are
 * pluggable fields that fall back to the getDefault* implementations when null. Every task shares
 * the client-wide cancellation token, which cancelAllRequets trips and then replaces.
 */
package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.data.CaseInsensitiveStringEqualityComparer;
import com.lorvadex.utilities.media.MediaType;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.ContentEncodings;
import com.lorvadex.utilities.net.TlsSocketFactory;
import com.lorvadex.utilities.net.UriBuilder;
import com.lorvadex.utilities.net.http.content.FormattedContent;
import com.lorvadex.utilities.net.http.content.StreamContent;
import com.lorvadex.utilities.net.http.formatting.JsonMediaTypeFormatter;
import com.lorvadex.utilities.net.http.formatting.MediaTypeFormatter;
import com.lorvadex.utilities.net.http.formatting.ObjectMediaTypeFormatter;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.net.http.headers.HeaderValue;
import com.lorvadex.utilities.net.http.tasks.HttpRequestProgress;
import com.lorvadex.utilities.net.http.tasks.HttpRequestStatus;
import com.lorvadex.utilities.tasks.AggregateCancellationToken;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.CancellationToken;
import com.lorvadex.utilities.tasks.ICancellationToken;
import com.lorvadex.utilities.tasks.ITaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Settings held here are read when requests are built or run, so changing one affects later
 * requests only; each task run captures the strategy fields when it starts.
 */
public class HttpClient
{
	/**
	 * When false, the preparer sets a Connection: close request property on every connection.
	 */
	public static final boolean DEFAULT_USE_CONNECTION_POOLING = true;

	/**
	 * Every timeout value here is in milliseconds and ends up in HttpURLConnection's connect or
	 * read timeout.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 10000;
	/**
	 * Added to a request's connect timeout each time the default retry handler retries after a
	 * SocketTimeoutException.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT_RETRY_INCREMENT_MILLIS = 10000;
	/**
	 * Retries allowed after the first attempt: with 2, a request that keeps timing out is tried
	 * three times.
	 */
	public static final int DEFAULT_MAX_RETRY_COUNT = 2;
	/**
	 * Two minutes.
	 */
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 1000 * 120;
	/**
	 * Added to a request's read timeout on each timeout retry, next to the connect increment.
	 */
	public static final int DEFAULT_READ_TIMEOUT_RETRY_INCREMENT_MILLIS = 30000;
	
	/**
	 * Fallback timeouts for requests that carry none of their own; values set on an HttpRequest
	 * take precedence in the preparer and the retry handler.
	 */
	protected int _connectionTimeoutMillis;
	protected int _connectionTimeoutRetryIncrementMillis;
	/**
	 * Added to every built request; starts out holding Accept-Encoding gzip and may be set to null
	 * so that no defaults are added.
	 */
	protected HttpHeaderMap _defaultHeaders;
	/**
	 * Joined into each task's token through AggregateCancellationToken; cancelAllRequets replaces
	 * it, so only tasks created before that call see the cancellation.
	 */
	protected ICancellationToken _clientCancellationToken;
	/**
	 * Attached to each task when getRequestTask creates it, ahead of the per-call listeners; later
	 * changes to this list do not reach tasks already built.
	 */
	protected List<ITaskListener<HttpRequestStatus, HttpRequestProgress, ? extends FormattedHttpResponse>> _globalRequestListeners;
	/**
	 * Order matters: formatter selection walks this list from the front, and the first entry is
	 * the default for both requests and responses.
	 */
	protected List<MediaTypeFormatter> _mediaTypeFormatters;
	protected int _readTimeoutMillis;
	protected int _readTimeoutRetryIncrementMillis;
	protected IHttpRequestAuthenticator _requestAuthenticator;
	/**
	 * Compared with the request's attempt count by the default retry handler: a retry is allowed
	 * while attempts <= this value.
	 */
	protected int _retryCount;
	/**
	 * A null strategy here makes the task's run method fall back to the matching getDefault*
	 * implementation for that run.
	 */
	protected IHttpRequestRetryHandler _retryHandler;
	/**
	 * A null factory makes buildRequest use getDefaultRequestFactory without storing the result.
	 */
	protected IHttpRequestFactory _requestFactory;
	protected IHttpRequestPreparer _requestPreparer;
	protected IHttpResponseFactory _responseFactory;
	/**
	 * Pattern UriBuilder uses to find route placeholders in a request URL.
	 */
	protected Pattern _routeParameterPattern;
	protected boolean _useConnectionPooling;
	/**
	 * Left false by the constructor; passed to setUseCaches on every prepared connection.
	 */
	protected boolean _useCaches;
	
	/**
	 * Calls the overridable getDefault* methods, so a subclass override runs before the subclass's
	 * own field initializers. Default headers are set up last; _useCaches keeps Java's default of
	 * false.
	 */
	public HttpClient()
	{
		_clientCancellationToken = new CancellationToken();
		_connectionTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
		_connectionTimeoutRetryIncrementMillis = DEFAULT_CONNECTION_TIMEOUT_RETRY_INCREMENT_MILLIS;
		_globalRequestListeners = new ArrayList<ITaskListener<HttpRequestStatus, HttpRequestProgress, ? extends FormattedHttpResponse>>(3);
		// A new list is filled from the defaults, so callers of getMediaTypeFormatters edit this
		// client's own list.
		_mediaTypeFormatters = new ArrayList<MediaTypeFormatter>(getDefaultMediaTypeFormatters());
		_readTimeoutMillis = DEFAULT_READ_TIMEOUT_MILLIS;
		_readTimeoutRetryIncrementMillis = DEFAULT_READ_TIMEOUT_RETRY_INCREMENT_MILLIS;
		_requestAuthenticator = getDefaultRequestAuthenticator();
		_retryCount = DEFAULT_MAX_RETRY_COUNT;
		_retryHandler = getDefaultRetryHandler();
		_requestFactory = getDefaultRequestFactory();
		_requestPreparer = getDefaultRequestPreparer();
		_responseFactory = getDefaultResponseFactory();
		_routeParameterPattern = UriBuilder.DEFAULT_ROUTE_PARAMETER_PATTERN;
		_useConnectionPooling = DEFAULT_USE_CONNECTION_POOLING;
		
		initializeDefaultHeaders();
	}
	
	/**
	 * Fills Accept and Accept-Charset from the media types and charsets of every registered
	 * formatter, adding each value once and comparing without regard to case. If a header is
	 * absent it is set to the collected list; if present, only the values it lacks are appended,
	 * so caller-supplied values stay first.
	 */
	protected void addAcceptHeaders(HttpHeaderMap headers)
	{
		CaseInsensitiveStringEqualityComparer stringComparer = Strings.DEFAULT_CASE_INSENSITIVE_COMPARER;
		
		// Calculate Accept headers
		List<HttpHeader> acceptHeaders = headers.get(HttpRequestHeaders.Accept);
		// No Accept header yet, so the full list is built in formatter order; for example,
		// formatters listing 'application/json' and 'APPLICATION/JSON' produce one entry.
		if (acceptHeaders == null)
		{
			List<String> supportedMediaTypes = new ArrayList<String>();
			
			for (MediaTypeFormatter mediaTypeFormatter : _mediaTypeFormatters)
			{
				for (ContentTypeHeader supportedMediaType : mediaTypeFormatter.getSupportedMediaTypes())
				{
					String contentTypeEncoding = supportedMediaType.getContentType();
					
					boolean isAdded = false;
					// Skips a media type already collected, ignoring case.
					for (String addedMediaType : supportedMediaTypes)
					{
						if (stringComparer.equals(contentTypeEncoding, addedMediaType))
						{
							isAdded = true;
							break;
						}
					}
					
					if (!isAdded)
					{
						supportedMediaTypes.add(contentTypeEncoding);
					}
				}
			}
		
			headers.set(HttpRequestHeaders.Accept, supportedMediaTypes);
		}
		else
		{
			for (MediaTypeFormatter mediaTypeFormatter : _mediaTypeFormatters)
			{
				for (ContentTypeHeader supportedMediaType : mediaTypeFormatter.getSupportedMediaTypes())
				{
					String contentType = supportedMediaType.getContentType();
					
					boolean isAdded = false;
					// Only the content-type part of each existing Accept header is compared with
					// the formatter's type.
					for (HttpHeader acceptHeader : acceptHeaders)
					{
						ContentTypeHeader contentTypeHeader = new ContentTypeHeader().populateFrom(acceptHeader);
						
						if (contentTypeHeader != null && stringComparer.equals(contentTypeHeader.getContentType(), contentType))
						{
							isAdded = true;
							break;
						}
					}
					
					if (!isAdded)
					{
						// The missing type goes in as an additional Accept value after the
						// existing ones.
						headers.add(HttpRequestHeaders.Accept, supportedMediaType.getContentType());
					}
				}
			}
		}
		
		// Calculate Accept-Charset headers
		List<HttpHeader> acceptCharsetHeaders = headers.get(HttpRequestHeaders.AcceptCharset);
		// Same two cases for Accept-Charset; a formatter media type with a null or blank charset
		// contributes nothing.
		if (acceptCharsetHeaders == null)
		{
			List<String> charsets = new ArrayList<String>();
			
			for (MediaTypeFormatter mediaTypeFormatter : _mediaTypeFormatters)
			{
				for (ContentTypeHeader supportedMediaType : mediaTypeFormatter.getSupportedMediaTypes())
				{
					String charset = supportedMediaType.getCharset();
					
					if (Strings.isNotNullOrWhitespace(charset))
					{
						boolean isAdded = false;
						for (String currentCharset : charsets)
						{
							if (stringComparer.equals(charset, currentCharset))
							{
								isAdded = true;
								break;
							}
						}
						
						if (!isAdded)
						{
							charsets.add(charset);
						}
					}
				}
			}
			
			headers.set(HttpRequestHeaders.AcceptCharset, charsets);
		}
		else
		{
			for (MediaTypeFormatter mediaTypeFormatter : _mediaTypeFormatters)
			{
				for (ContentTypeHeader supportedMediaType : mediaTypeFormatter.getSupportedMediaTypes())
				{
					String charset = supportedMediaType.getCharset();
					
					if (Strings.isNotNullOrWhitespace(charset))
					{
						boolean isAdded = false;
						for (HttpHeader acceptCharsetHeader : acceptCharsetHeaders)
						{
							// An existing Accept-Charset header may carry several values, and each
							// one is compared.
							for (HeaderValue headerValue : acceptCharsetHeader.getValues())
							{
								if (stringComparer.equals(charset, headerValue.getValue()))
								{
									isAdded = true;
									break;
								}
							}
						}
						
						if (!isAdded)
						{
							headers.add(HttpRequestHeaders.AcceptCharset, charset);
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Defaults go in before the Accept headers are computed, so an Accept or Accept-Charset among
	 * the defaults counts as already present and is extended rather than replaced.
	 */
	protected void addDefaultHeaders(HttpHeaderMap headers)
	{
		// Add the default headers
		if (_defaultHeaders != null)
		{
			headers.addAll(_defaultHeaders);
		}
		
		// Add the content acceptance headers.
		addAcceptHeaders(headers);
	}
	
	/**
	 * Only tasks created after this call receive the listener.
	 */
	public void addGlobalRequestListener(ITaskListener<HttpRequestStatus, HttpRequestProgress, ? extends FormattedHttpResponse> listener)
	{
		_globalRequestListeners.add(listener);
	}
	
	/**
	 * A null builder is replaced by an empty one. Content is converted first, using the builder's
	 * headers, so a Content-Type set there picks the formatter; the builder's id, properties and
	 * response-data flag are copied onto the request after the factory creates it.
	 */
	public HttpRequest buildRequest(HttpRequestBuilder builder) throws URISyntaxException, MalformedURLException 
	{
		if (builder == null)
		{
			builder = new HttpRequestBuilder<>();
		}
		
		Object content = builder.getContent();
		HttpHeaderMap headers = builder.getHeaders();
		HttpContent httpContent = convertToHttpContent(content, headers);
		
		HttpRequest request = buildRequest(builder.getMethod(), builder.getUrl(), builder.getRouteParameters(),
				builder.getQueryParameters(), httpContent, headers);
		
		request.setId(builder.getRequestId());
		request.addProperties(builder.getProperties());
		request.setDoesRetrieveResponseData(builder.getDoesRetrieveResponseData());
		
		return request;
	}
	
	public HttpRequest buildRequest(String method, String url, Map<String, String> routeParameters, Iterable<NameValuePair> queryParameters, 
			HttpContent content, HttpHeaderMap headers) throws MalformedURLException, URISyntaxException
	{
		// A null or whitespace method becomes GET.
		if (Strings.isNullOrWhitespace(method))
		{
			method = HttpRequestMethods.GET.getValue();
		}

		// Read into a local so that a null field falls back to the default factory without
		// changing the field.
		IHttpRequestFactory factory = _requestFactory;
		if (factory == null)
		{
			factory = getDefaultRequestFactory();
		}
				
		// Transform the url by adding query parameters and replacing route parameters.
		UriBuilder uriBuilder = new UriBuilder(url);
		// Set before the route parameters are added, so placeholders are found with this client's
		// pattern.
		uriBuilder.setRouteParameterPattern(getRouteParameterPattern());
		uriBuilder.addRouteParameters(routeParameters);
		uriBuilder.addQueryParameters(queryParameters);
		
		// Add any default headers
		if (headers == null)
		{
			headers = new HttpHeaderMap();
		}
		// Default and Accept headers are added into this map itself, so a map supplied by the
		// caller or the builder comes back changed.
		addDefaultHeaders(headers);
		
		// The factory receives the finished URL, with route and query parameters already applied.
		return factory.create(method, uriBuilder.toUrl(), content, headers);
	}
	
	/**
	 * Cancels every task created so far through the shared token, then installs a fresh token so
	 * tasks created afterwards start out uncancelled.
	 */
	public void cancelAllRequets()
	{
		_clientCancellationToken.cancel();
		_clientCancellationToken = new CancellationToken();
	}
	
	public void clearGlobalRequestListeners()
	{
		_globalRequestListeners.clear();
	}
	
	/**
	 * Null content gives null, so the request has no body and the default preparer leaves output
	 * off. An HttpContent passes through unchanged; anything else is wrapped in FormattedContent
	 * typed as Object.
	 */
	protected HttpContent convertToHttpContent(Object content, HttpHeaderMap headers)
	{
		HttpContent httpContent = null;
		
		if (content != null)
		{
			if (content instanceof HttpContent)
			{
				httpContent = (HttpContent)content;
			}
			else
			{
				// An anonymous subclass lets TypeToken capture Object as its type argument.
				TypeToken<Object> contentTypeToken = new TypeToken<Object>(){};
				httpContent = convertToHttpContent(content, contentTypeToken, headers);
			}
		}
		
		return httpContent;
	}
	
	/**
	 * The formatter's first supported media type becomes the content's media type, not necessarily
	 * the entry that matched the Content-Type header, so a formatter used here must list at least
	 * one type.
	 */
	@SuppressWarnings("unchecked")
	protected <TContent> HttpContent convertToHttpContent(TContent content, TypeToken<TContent> contentTypeToken, HttpHeaderMap headers)
	{
		HttpContent httpContent = null;
		MediaTypeFormatter formatter = getMediaTypeFormatterForRequest(headers, contentTypeToken, content);
		httpContent = new FormattedContent<TContent>(content, contentTypeToken, formatter, 
				formatter.getSupportedMediaTypes().get(0));
		
		return httpContent;
	}
	
	/**
	 * Wraps the already transformed stream and copies every response header whose name contains
	 * 'Content', ignoring case. Content-Type and Content-Length move over, and so would a name
	 * such as X-Content-Type-Options, because the test is a substring match.
	 */
	protected HttpContent createResponseContentFromStream(HttpResponse response, InputStream inputStream) throws IOException
	{
		HttpContent responseContent = new StreamContent(inputStream);
		
		// Transfer any content headers to the response content.
		HttpHeaderMap contentHeaders = responseContent.getHeaders();
		for (Map.Entry<CaseInsensitiveString, List<HttpHeader>> header : response.getHeaders())
		{
			if (Strings.containsIgnoreCase(header.getKey().toString(), "Content"))
			{
				contentHeaders.addAll(header.getValue());
			}
		}
		
		return responseContent;
	}
	
	/**
	 * The string overloads create a builder for the URL and defer to the builder overload.
	 */
	public FormattedHttpResponse<Void> delete(String url) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, Void> requestBuilder = HttpRequestBuilder.forDelete(url);
		return delete(requestBuilder);
	}
	
	public <TResponse> FormattedHttpResponse<TResponse> delete(String url, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, TResponse> requestBuilder = HttpRequestBuilder.forDelete(url).setResponseTypeToken(responseTypeToken);
		return delete(requestBuilder);
	}
	
	/**
	 * Overwrites the builder's method with DELETE whatever it held before; a null builder becomes
	 * an empty one.
	 */
	public <TContent, TResponse> FormattedHttpResponse<TResponse> delete(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		requestBuilder.setMethod(HttpRequestMethods.DELETE);
		
		return executeRequest(requestBuilder);
	}
	
	/**
	 * The task variants return a task that has not been started; the caller executes it.
	 */
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<Void>> getDeleteTask(String url) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, Void> requestBuilder = HttpRequestBuilder.forDelete(url);
		return getDeleteTask(requestBuilder);
	}
	
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getDeleteTask(String url, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, TResponse> requestBuilder = HttpRequestBuilder.forDelete(url).setResponseTypeToken(responseTypeToken);
		return getDeleteTask(requestBuilder);
	}
	
	public <TContent, TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getDeleteTask(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		requestBuilder.setMethod(HttpRequestMethods.DELETE);
		
		return getRequestTask(requestBuilder);
	}
	
	/**
	 * Builds the request and runs it through the task overload, blocking until it finishes; it
	 * passes null rather than the builder's cancellation token, unlike getRequestTask(builder).
	 */
	public <TContent, TResponse> FormattedHttpResponse<TResponse> executeRequest(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		HttpRequest request = buildRequest(requestBuilderOrDefault(requestBuilder));
		
		return executeRequest(request, requestBuilder.getResponseTypeToken(), null, requestBuilder.getTaskListeners());
	}
	
	/**
	 * Creates the task, starts it with execute, and blocks in awaitResult until run returns the
	 * formatted response.
	 */
	public <TResponse> FormattedHttpResponse<TResponse> executeRequest(HttpRequest request, TypeToken<TResponse> responseTypeToken, 
			ICancellationToken cancellationToken, Iterable<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> listeners)
	{
		FormattedHttpResponse<TResponse> response = null;
		
		try
		{
			Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> task = getRequestTask(request, responseTypeToken, cancellationToken, listeners);
			task.execute();
			response = task.awaitResult();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
		
		return response;
	}
	
	public FormattedHttpResponse<Void> get(String url) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, Void> requestBuilder = HttpRequestBuilder.forGet(url);
		return get(requestBuilder);
	}
	
	public <TResponse> FormattedHttpResponse<TResponse> get(String url, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, TResponse> requestBuilder = HttpRequestBuilder.forGet(url).setResponseTypeToken(responseTypeToken);
		return get(requestBuilder);
	}
	
	/**
	 * Forces GET onto the builder before executing it.
	 */
	public <TContent, TResponse> FormattedHttpResponse<TResponse> get(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		requestBuilder.setMethod(HttpRequestMethods.GET);
		
		return executeRequest(requestBuilder);
	}
	
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<Void>> getGetTask(String url) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, Void> requestBuilder = HttpRequestBuilder.forGet(url);
		return getGetTask(requestBuilder);
	}
	
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getGetTask(String url, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Void, TResponse> requestBuilder = HttpRequestBuilder.forGet(url).setResponseTypeToken(responseTypeToken);
		return getGetTask(requestBuilder);
	}
	
	/**
	 * Forces GET and returns the unstarted task.
	 */
	public <TContent, TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getGetTask(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		requestBuilder.setMethod(HttpRequestMethods.GET);
		
		return getRequestTask(requestBuilder);
	}
	
	public int getConnectionTimeout()
	{
		return _connectionTimeoutMillis;
	}
	
	public HttpHeaderMap getDefaultHeaders()
	{
		return _defaultHeaders;
	}
	
	/**
	 * JSON comes first, so it becomes the default request and response formatter and its media
	 * types lead the Accept list.
	 */
	protected List<MediaTypeFormatter> getDefaultMediaTypeFormatters()
	{
		List<MediaTypeFormatter> formatters = new ArrayList<MediaTypeFormatter>();
		formatters.add(new JsonMediaTypeFormatter());
		formatters.add(new ObjectMediaTypeFormatter());
		
		return formatters;
	}
	
	/**
	 * A no-op authenticator: requests go out with only the headers already on them.
	 */
	protected IHttpRequestAuthenticator getDefaultRequestAuthenticator()
	{
		return new IHttpRequestAuthenticator()
		{
			@Override
			public void authenticate(HttpRequest request)
			{
			}
		};
	}
	
	/**
	 * Builds a plain HttpRequest; no connection is opened until the task runs.
	 */
	protected IHttpRequestFactory getDefaultRequestFactory()
	{
		return new IHttpRequestFactory()
		{
			public HttpRequest create(String method, URL url, HttpContent content, HttpHeaderMap headers)
			{
				return new HttpRequest(method, url, content, headers);
			}
		};
	}
	
	/**
	 * Returns the first registered formatter, or a new ObjectMediaTypeFormatter when the list is
	 * empty, so formatter selection never ends with null.
	 */
	protected MediaTypeFormatter getDefaultRequestMediaTypeFormatter()
	{
		MediaTypeFormatter formatter = null;
		
		if (_mediaTypeFormatters.size() > 0)
		{
			formatter = _mediaTypeFormatters.get(0);
		}
		else
		{
			formatter = new ObjectMediaTypeFormatter();
		}
		
		return formatter;
	}
	
	/**
	 * Runs after the connection is opened and authenticated but before connect, while the method,
	 * timeouts and request properties can still be set. It copies the request's settings and
	 * headers onto the connection and chooses a streaming mode when there is a body.
	 */
	protected IHttpRequestPreparer getDefaultRequestPreparer()
	{
		return new IHttpRequestPreparer()
		{
			@Override
			public void prepareRequest(HttpRequest request)
			{
				// Without a connection nothing is configured.
				HttpURLConnection urlConnection = request.getUrlConnection();
				HttpContent content = request.getContent();
				
				if (urlConnection != null)
				{
					try
					{
						// HTTPS connections get a TlsSocketFactory; if creating it fails, the
						// connection keeps the factory it already had.
						if (urlConnection instanceof HttpsURLConnection)
						{
							((HttpsURLConnection)urlConnection).setSSLSocketFactory(new TlsSocketFactory());
						}
					}
					catch (ClassCastException | KeyManagementException | NoSuchAlgorithmException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						urlConnection.setRequestMethod(request.getMethod());
					}
					catch (ProtocolException e)
					{
						// A refused method fails the request rather than sending it as GET.
						throw new IllegalArgumentException(e);
					}
					
					urlConnection.setUseCaches(_useCaches);
					// Per-request timeouts win over the client values; the default retry handler
					// raises the per-request values after a timeout, which is how a retry gets
					// longer limits.
					urlConnection.setConnectTimeout(Objects.valueOrDefault(request.getConnectionTimeout(), Integer.valueOf(_connectionTimeoutMillis)).intValue());
					urlConnection.setReadTimeout(Objects.valueOrDefault(request.getReadTimeout(), Integer.valueOf(_readTimeoutMillis)).intValue());
					
					if (!_useConnectionPooling)
					{
						// Asks the server to close the connection after this exchange instead of
						// keeping it for reuse.
						urlConnection.setRequestProperty(HttpRequestHeaders.Connection.getValue(), "close");
					}
					
					// Uses addRequestProperty rather than set, so several HttpHeader entries under
					// one name each add a value; each entry's values are joined by
					// getConcatenatedValue.
					for (Map.Entry<CaseInsensitiveString, List<HttpHeader>> headerPair : request.getHeaders())
					{
						String name = headerPair.getKey().toString();
						List<HttpHeader> headers = headerPair.getValue();
						
						if (headers != null)
						{
							for (HttpHeader header : headers)
							{
								urlConnection.addRequestProperty(name, header.getConcatenatedValue());
							}
						}
					}
					
					// A body turns output on, and that flag is what later makes the task write the
					// content.
					if (content != null)
					{
						urlConnection.setDoOutput(true);
						
						// A known length, including 0, uses fixed-length streaming, so the body is
						// not buffered and Content-Length is sent. A negative result means the
						// length is unknown and selects chunked mode, where 0 asks
						// HttpURLConnection for its default chunk size.
						long contentLength = content.tryComputeLength();
						if (contentLength >= 0)
						{
							try
							{
								urlConnection.setFixedLengthStreamingMode(contentLength);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								// If fixed-length mode is refused, chunked mode is used instead,
								// so the body can still be sent.
								urlConnection.setChunkedStreamingMode(0);	
							}
						}
						else
						{
							urlConnection.setChunkedStreamingMode(0);
						}
					}
				}
			}
		};
	}
	
	/**
	 * The three create forms cover a reply before its body is read, a reply with content, and a
	 * failed attempt.
	 */
	protected IHttpResponseFactory getDefaultResponseFactory()
	{
		return new IHttpResponseFactory()
		{
			public HttpResponse create(HttpRequest request)
			{
				return new HttpResponse(request);
			}

			public HttpResponse create(HttpRequest request, HttpContent content)
			{
				return new HttpResponse(request, content);
			}

			public HttpResponse create(HttpRequest request, Exception exception)
			{
				return new HttpResponse(request, exception);
			}
		};
	}
	
	/**
	 * Same rule as the request default: the first registered formatter, or a new
	 * ObjectMediaTypeFormatter for an empty list.
	 */
	protected MediaTypeFormatter getDefaultResponseMediaTypeFormatter()
	{
		MediaTypeFormatter formatter = null;
		
		if (_mediaTypeFormatters.size() > 0)
		{
			formatter = _mediaTypeFormatters.get(0);
		}
		else
		{
			formatter = new ObjectMediaTypeFormatter();
		}
		
		return formatter;
	}
	
	/**
	 * Retries only attempts that failed with SocketTimeoutException while attempts <= _retryCount,
	 * and raises both of the request's timeouts by the client increments before returning true.
	 * With the defaults, three timeouts in a row get connect/read limits of 10000/120000,
	 * 20000/150000 and 30000/180000 ms; then 3 <= 2 fails and the loop stops.
	 */
	protected IHttpRequestRetryHandler getDefaultRetryHandler()
	{
		return new IHttpRequestRetryHandler()
		{
			@Override
			public boolean shouldRetryRequest(HttpResponse response)
			{
				boolean shouldRetry = false;
				HttpRequest request = response.getRequest();
				Exception exception = response.getException();
				
				// A response without an exception, such as a successful reply, ends the loop at
				// once.
				if (request != null && exception != null)
				{
					if (request.getAttempts() <= _retryCount)
					{
						if (exception instanceof SocketTimeoutException)
						{
							Integer connectionTimeout = Objects.valueOrDefault(request.getConnectionTimeout(), Integer.valueOf(_connectionTimeoutMillis));
							Integer readTimeout = Objects.valueOrDefault(request.getReadTimeout(), Integer.valueOf(_readTimeoutMillis));
							
							// Writing the raised values onto the request makes the next preparer
							// call use them instead of the client values.
							request.setConnectionTimeout(connectionTimeout.intValue() + _connectionTimeoutRetryIncrementMillis);
							request.setReadTimeout(readTimeout.intValue() + _readTimeoutRetryIncrementMillis);
							
							shouldRetry = true;
						}
					}
				}
				
				return shouldRetry;
			}
		};
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ITaskListener<HttpRequestStatus, HttpRequestProgress, ? extends FormattedHttpResponse>> getGlobalRequestListeners()
	{
		return _globalRequestListeners;
	}

	/**
	 * Reuses a response the factory already made formatted. Otherwise it wraps the response,
	 * choosing the formatter from the response Content-Type only when a connection exists with
	 * input on; in any other case, such as a failure before any connection opened, it uses the
	 * default formatter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected FormattedHttpResponse getFormattedResponse(HttpResponse response, TypeToken<?> responseTypeToken)
	{
		FormattedHttpResponse formattedResponse = null;
		
		if (response instanceof FormattedHttpResponse)
		{
			formattedResponse = (FormattedHttpResponse)response;
		}
		else
		{
			if (response.getUrlConnection() == null || !response.getUrlConnection().getDoInput())
			{
				formattedResponse = new FormattedHttpResponse(response, responseTypeToken, getDefaultResponseMediaTypeFormatter());
			}
			else
			{
				MediaTypeFormatter formatter = getMediaTypeFormatterForResponse(response.getHeaders(), responseTypeToken);
				formattedResponse = new FormattedHttpResponse(response, responseTypeToken, formatter);
			}
		}
		
		return formattedResponse;
	}
	
	/**
	 * Picks a formatter in three stages: one whose media types match the Content-Type header and
	 * that can write the value; failing that, the first formatter that can write it; failing that,
	 * the default request formatter.
	 */
	protected MediaTypeFormatter getMediaTypeFormatterForRequest(HttpHeaderMap headers, TypeToken<?> contentTypeToken, Object content)
	{
		MediaTypeFormatter formatter = null;
		
		if (headers != null)
		{
			CaseInsensitiveStringEqualityComparer stringComparer = Strings.DEFAULT_CASE_INSENSITIVE_COMPARER;
			
			// Only the first Content-Type header is considered.
			HttpHeader contentTypeHeader = headers.getFirst(HttpRequestHeaders.ContentType);
			if (contentTypeHeader != null)
			{
				ContentTypeHeader currentContentTypeHeader = new ContentTypeHeader().populateFrom(contentTypeHeader);
				String contentType = currentContentTypeHeader.getContentType();
				String canonicalContentType = contentType;
				String charset = currentContentTypeHeader.getCharset();
				
				// Last formatter whose media types matched the content type, kept across formatters
				MediaTypeFormatter matchingFormatter = null;
				
				for (MediaTypeFormatter currentFormatter : _mediaTypeFormatters)
				{
					List<ContentTypeHeader> supportedMediaTypes = currentFormatter.getSupportedMediaTypes();
					for (ContentTypeHeader supportedMediaType : supportedMediaTypes)
					{
						String currentContentType = supportedMediaType.getContentType();
						// A formatter advertising MediaTypes.Any matches whatever the header says,
						// before any type or charset comparison.
						if (new MediaType(currentContentType).equals(MediaTypes.Any))
						{
							matchingFormatter = currentFormatter;
							break;
						}
						
						// Types compare without regard to case; a different type moves on to the
						// formatter's next media type.
						if (!stringComparer.equals(currentContentType, canonicalContentType))
						{
							continue;
						}
						
						// Type matched but the charset differs: the formatter is kept as the
						// candidate, and scanning its media types continues in search of an exact
						// charset match.
						if (!stringComparer.equals(supportedMediaType.getCharset(), charset))
						{
							matchingFormatter = currentFormatter;
							continue;
						}
						
						// Type and charset both match, so this formatter is the candidate and its
						// remaining media types are skipped.
						matchingFormatter = currentFormatter;
						break;
					}
					
					// A matching formatter is used only if it can write this content; otherwise
					// the next formatter is tried.
					if (matchingFormatter != null && matchingFormatter.canWriteValue(contentTypeToken, content))
					{
						formatter = matchingFormatter;
						break;
					}
				}
			}
		}
		
		// No header, no match, or no matching formatter able to write: take the first formatter in
		// list order that can write the value.
		if (formatter == null)
		{
			for (MediaTypeFormatter currentFormatter : _mediaTypeFormatters)
			{
				if (currentFormatter.canWriteValue(contentTypeToken, content))
				{
					formatter = currentFormatter;
					break;
				}
			}
		}
		
		// Falls back to the default formatter, so a formatter is always returned.
		if (formatter == null)
		{
			formatter = getDefaultRequestMediaTypeFormatter();
		}
		
		return formatter;
	}
	
	/**
	 * Same three stages as the request variant, but it tests canReadType against the expected
	 * response type instead of canWriteValue; the token may be null when no response type was
	 * asked for.
	 */
	protected MediaTypeFormatter getMediaTypeFormatterForResponse(HttpHeaderMap headers, TypeToken<?> responseTypeToken)
	{
		MediaTypeFormatter formatter = null;
		
		if (headers != null)
		{
			CaseInsensitiveStringEqualityComparer stringComparer = Strings.DEFAULT_CASE_INSENSITIVE_COMPARER;
			
			// Only the first Content-Type header of the response is considered.
			HttpHeader contentTypeHeader = headers.getFirst(HttpResponseHeaders.ContentType);
			if (contentTypeHeader != null)
			{
				ContentTypeHeader currentContentTypeHeader = new ContentTypeHeader().populateFrom(contentTypeHeader);
				String contentType = currentContentTypeHeader.getContentType();
				String canonicalContentType = contentType;
				String charset = currentContentTypeHeader.getCharset();
				
				// Last formatter whose media types matched the content type, kept across formatters
				MediaTypeFormatter matchingFormatter = null;
				
				for (MediaTypeFormatter currentFormatter : _mediaTypeFormatters)
				{
					List<ContentTypeHeader> supportedMediaTypes = currentFormatter.getSupportedMediaTypes();
					for (ContentTypeHeader supportedMediaType : supportedMediaTypes)
					{
						String currentContentType = supportedMediaType.getContentType();
						if (new MediaType(currentContentType).equals(MediaTypes.Any))
						{
							matchingFormatter = currentFormatter;
							break;
						}
						
						if (!stringComparer.equals(currentContentType, canonicalContentType))
						{
							continue;
						}
						
						if (!stringComparer.equals(supportedMediaType.getCharset(), charset))
						{
							matchingFormatter = currentFormatter;
							continue;
						}
						
						matchingFormatter = currentFormatter;
						break;
					}
					
					// A matching formatter is used only if it can read the expected type;
					// otherwise the next formatter is tried.
					if (matchingFormatter != null && matchingFormatter.canReadType(responseTypeToken))
					{
						formatter = matchingFormatter;
						break;
					}
				}
			}
		}
		
		if (formatter == null)
		{
			for (MediaTypeFormatter currentFormatter : _mediaTypeFormatters)
			{
				if (currentFormatter.canReadType(responseTypeToken))
				{
					formatter = currentFormatter;
					break;
				}
			}
		}
		
		if (formatter == null)
		{
			formatter = getDefaultResponseMediaTypeFormatter();
		}
		
		return formatter;
	}
	
	/**
	 * The live list; its order sets selection priority and the order of the Accept values.
	 */
	public List<MediaTypeFormatter> getMediaTypeFormatters()
	{
		return _mediaTypeFormatters;
	}

	public int getReadTimeout()
	{
		return _readTimeoutMillis;
	}
	
	public IHttpRequestAuthenticator getRequestAuthenticator()
	{
		return _requestAuthenticator;
	}
	
	public IHttpRequestFactory getRequestFactory()
	{
		return _requestFactory;
	}
	
	public IHttpRequestPreparer getRequestPreparer()
	{
		return _requestPreparer;
	}
	
	public IHttpResponseFactory getResponseFactory()
	{
		return _responseFactory;
	}
	
	public IHttpRequestRetryHandler getRetryHandler()
	{
		return _retryHandler;
	}
	
	public boolean getUseCaches()
	{
		return _useCaches;
	}
	
	public boolean getUseConnectionPooling()
	{
		return _useConnectionPooling;
	}

	/**
	 * Builds the request and uses the builder's response type, cancellation token and task
	 * listeners for the task.
	 */
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getRequestTask(HttpRequestBuilder requestBuilder) throws MalformedURLException, URISyntaxException
	{
		HttpRequest request = buildRequest(requestBuilder);
		
		return getRequestTask(request, requestBuilder.getResponseTypeToken(), requestBuilder.getCancellationToken(),
				requestBuilder.getTaskListeners());
	}
	
	/**
	 * The shorter overloads pass null for the missing type token, cancellation token or listener
	 * list; a null type token means run does not deserialize the body.
	 */
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getRequestTask(HttpRequest request)
	{
		return getRequestTask(request, (ICancellationToken)null);
	}
	
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getRequestTask(HttpRequest request, TypeToken<TResponse> responseTypeToken)
	{
		return getRequestTask(request, responseTypeToken, (ICancellationToken)null);
	}
	
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse> getRequestTask(HttpRequest request, ICancellationToken cancellationToken)
	{
		return getRequestTask(request, (TypeToken)null, cancellationToken);
	}

	public <TResponse> Task<Void,
							HttpRequestStatus,
							HttpRequestProgress,
							FormattedHttpResponse<TResponse>>
			getRequestTask(HttpRequest request, TypeToken<TResponse> responseTypeToken, 
				ICancellationToken cancellationToken)
	{
		return getRequestTask(request, responseTypeToken, cancellationToken, (Iterable<ITaskListener<HttpRequestStatus, 
				HttpRequestProgress,
				FormattedHttpResponse<TResponse>>>)null);
	}
	
	/**
	 * The returned task has not started. Its cancellation token joins the client-wide token with
	 * the caller's, so either one can cancel it; global listeners are attached first, then the
	 * per-call ones.
	 */
	public <TResponse> Task<Void,
						HttpRequestStatus,
						HttpRequestProgress,
						FormattedHttpResponse<TResponse>>
			getRequestTask(final HttpRequest request, final TypeToken<TResponse> responseTypeToken, 
				ICancellationToken cancellationToken, 
				Iterable<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>> listeners)
	{
			Task<Void,
					HttpRequestStatus,
					HttpRequestProgress,
					FormattedHttpResponse<TResponse>> task =
				new Task<Void,
						HttpRequestStatus,
						HttpRequestProgress,
						FormattedHttpResponse<TResponse>>(new AggregateCancellationToken(_clientCancellationToken, cancellationToken))
			{
				// Called once, right after construction: the task takes the request id as its uid
				// and starts in the Pending status.
				public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> initialize()
				{
					setUid(request.getId());
					setStatus(new HttpRequestStatus(request, HttpRequestStatuses.Pending), false);
					
					return this;
				}
				
				@Override
				public FormattedHttpResponse<TResponse> run(Void... params)
				{
					// Strategy fields are read once when run starts, so a setter called during the
					// run affects only later tasks.
					IHttpRequestAuthenticator requestAuthenticator = _requestAuthenticator;
					IHttpRequestPreparer requestPreparer = _requestPreparer;
					IHttpRequestRetryHandler retryHandler = _retryHandler;
					IHttpResponseFactory responseFactory = _responseFactory;
					
					HttpRequestStatus requestStatus = new HttpRequestStatus(request, HttpRequestStatuses.Initializing);
					// Progress is reported on a 0 to 100 scale shared by the send and receive
					// phases, and each phase restarts at 0.
					BoundedProgress<Long> progress = new BoundedProgress<Long>(0L, 100L);
					HttpRequestProgress requestProgress = new HttpRequestProgress(request, progress);
					
					HttpResponse response = null;
					FormattedHttpResponse<TResponse> formattedResponse = null;
					
					try
					{
						setStatus(requestStatus, true);
						
						URL url = request.getUrl();
						HttpURLConnection urlConnection = null;
						
						// Null strategy fields fall back to new default instances for this run
						// only.
						if (requestAuthenticator == null)
						{
							requestAuthenticator = getDefaultRequestAuthenticator();
						}
						
						if (requestPreparer == null)
						{
							requestPreparer = getDefaultRequestPreparer();
						}
						
						if (retryHandler == null)
						{
							retryHandler = getDefaultRetryHandler();
						}
						
						if (responseFactory == null)
						{
							responseFactory = getDefaultResponseFactory();
						}
	
						// Each pass is one attempt; the retry handler decides from the response
						// whether to go again.
						do
						{
							checkCancellationPending();
							
							try
							{
								progress.Progress = 0L;
								setProgress(requestProgress, true);
								
								// Counted before anything can fail, so the retry handler sees this
								// attempt; it is 1 on the first pass.
								request.incrementAttempts();
								
								// If there was a previous response, clean it up.
								if (response != null)
								{
									// Reached only on a retry, because response is null on the
									// first pass; listeners see Retrying before the old response
									// and connection are dropped.
									requestStatus.Status = HttpRequestStatuses.Retrying;
									setStatus(requestStatus, true);
									
									response.close();
									response = null;
									request.setUrlConnection(null);
								}
								
								// openConnection does not connect yet; a URL whose connection is
								// not an HttpURLConnection fails the cast, and the attempt's catch
								// records that as an exception.
								urlConnection = (HttpURLConnection)url.openConnection();
								request.setUrlConnection(urlConnection);
								
								requestStatus.Status = HttpRequestStatuses.Authenticating;
								setStatus(requestStatus, true);
								
								// Authentication runs before preparation, so any headers the
								// authenticator adds to the request are copied onto the connection
								// by the preparer.
								requestAuthenticator.authenticate(request);
								
								checkCancellationPending();
								
								requestStatus.Status = HttpRequestStatuses.Preparing;
								setStatus(requestStatus, true);
								
								requestPreparer.prepareRequest(request);
								
								checkCancellationPending();
								
								requestStatus.Status = HttpRequestStatuses.Connecting;
								setStatus(requestStatus, true);
								
								// After connect, the method, timeouts and request properties can
								// no longer be changed, which is why authentication and
								// preparation come first.
								urlConnection.connect();
								
								checkCancellationPending();
								
								requestStatus.Status = HttpRequestStatuses.Connected;
								setStatus(requestStatus, true);
								
								// With the default preparer, doOutput is on only when the request
								// has content.
								if (urlConnection.getDoOutput())
								{
									requestStatus.Status = HttpRequestStatuses.SendingData;
									setStatus(requestStatus, true);
									
									progress.Progress = 0L;
									setProgress(requestProgress, true);
									
									OutputStream requestOut = null;
									try
									{
										// The request's stream transforms wrap the connection's
										// output stream before the body is written; the wrapped
										// stream is flushed and then closed in every case, which
										// finishes the body.
										requestOut = request.applyStreamTransforms(urlConnection.getOutputStream());
										// Runs the write on this thread and re-reports its
										// progress as HttpRequestProgress on this task.
										getWriteContentToStreamTask(request, request.getContent(), requestOut)
											.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>()
										{
											@Override
											public void onTaskProgressChanged(Task<?, Void, BoundedProgress<Long>, Void> task,
													TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
											{
												BoundedProgress<Long> progress = args.getProgress();
												HttpRequestProgress requestProgress = new HttpRequestProgress(request, progress);
												
												setProgress(requestProgress, true);
											}
										})
											.setCancellationToken(getCancellationToken())
											.executeSynchronously()
											.awaitResult();
										
										requestOut.flush();
									}
									finally
									{
										Closeables.safeClose(requestOut);
									}
									
									// The send phase ends at 100 even when the content reported no
									// progress.
									progress.Progress = 100L;
									setProgress(requestProgress, true);
								}
								
								checkCancellationPending();
								
								// The response is created before getInputStream, so if reading
								// fails, for example when HttpURLConnection throws for an error
								// status, the catch below attaches the exception to this response
								// instead of creating a new one.
								response = responseFactory.create(request);
								
								if (urlConnection.getDoInput())
								{
									requestStatus.Status = HttpRequestStatuses.ReceivingData;
									setStatus(requestStatus, true);
									
									progress.Progress = 0L;
									setProgress(requestProgress, true);
									
									// The response's stream transforms wrap the raw input; the
									// transformed stream backs the response content and is also
									// kept on the response.
									InputStream inputStream = response.applyStreamTransforms(urlConnection.getInputStream());
									HttpContent responseContent = createResponseContentFromStream(response, inputStream);
									
									response.setContent(responseContent);
									response.setTransformedResponseStream(inputStream);
									
									// If the response can be formatted, automatically do so.
									formattedResponse = getFormattedResponse(response, responseTypeToken);
									// With a type token the body is deserialized now, on this
									// thread, so the task's result already holds the typed value;
									// without one the content stays an unread stream for the
									// caller.
									if (responseTypeToken != null)
									{
										formattedResponse.getDeserializedResponseTask(false)
											.setCancellationToken(getCancellationToken())
											.executeSynchronously()
											.awaitResult();
									}
								}
								
								progress.Progress = 100L;
								setProgress(requestProgress, true);
								
								requestStatus.Status = HttpRequestStatuses.Completed;
								setStatus(requestStatus, true);
							}
							catch (Exception e)
							{
								// The attempt failed: the exception goes onto the response, and
								// the loop condition then asks the retry handler about it.
								requestStatus.Status = HttpRequestStatuses.Failed;
								setStatus(requestStatus, true);
								
								if (response == null)
								{
									response = responseFactory.create(request, e);
								}
								else
								{
									// Just update the existing response exception.
									response.setException(e);
								}
							}
						} while (retryHandler.shouldRetryRequest(response));
					}
					catch (Exception e)
					{
						// Reached by anything thrown outside a single attempt's try, for example
						// by the retry handler itself; no retry follows.
						requestStatus.Status = HttpRequestStatuses.Failed;
						setStatus(requestStatus, true);
						
						if (response == null)
						{
							response = responseFactory.create(request, e);
						}
						else
						{
							// Just update the existing response exception.
							response.setException(e);
						}
					}
					
					// Guarantees a non-null response: if none exists yet, an empty one is made for
					// the request.
					if (response == null)
					{
						response = responseFactory.create(request);
					}
					
					// Formatting happens here when the body was never read, as after a failure or
					// with input off.
					if (formattedResponse == null)
					{
						formattedResponse = getFormattedResponse(response, responseTypeToken);
					}
					
					return formattedResponse;
				}
			}
			.initialize()
			.addListeners((Iterable<ITaskListener<HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>>>) (Iterable<?>) _globalRequestListeners)
			.addListeners(listeners);
		
		return task;
	}

	public Pattern getRouteParameterPattern()
	{
		return _routeParameterPattern;
	}
	
	/**
	 * Content, if given, is converted and attached as for POST.
	 */
	public FormattedHttpResponse<Void> head(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forHead(url).setContent(content);
		return head(requestBuilder);
	}
	
	public <TResponse> FormattedHttpResponse<TResponse> head(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forHead(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return head(requestBuilder);
	}
	
	public <TContent, TResponse> FormattedHttpResponse<TResponse> head(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		// Forces HEAD onto the builder before executing it.
		requestBuilder.setMethod(HttpRequestMethods.HEAD);
		
		return executeRequest(requestBuilder);
	}
	
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<Void>> getHeadTask(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forHead(url).setContent(content);
		return getHeadTask(requestBuilder);
	}

	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getHeadTask(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forHead(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return getHeadTask(requestBuilder);
	}
	
	public <TContent, TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getHeadTask(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		requestBuilder.setMethod(HttpRequestMethods.HEAD);
		
		return getRequestTask(requestBuilder);
	}
	
	/**
	 * Creates the map when absent and adds Accept-Encoding: gzip to it; the constructor calls this
	 * after every other field is set.
	 */
	protected void initializeDefaultHeaders()
	{
		if (_defaultHeaders == null)
		{
			_defaultHeaders = new HttpHeaderMap();
		}
		
		_defaultHeaders.add(HttpRequestHeaders.AcceptEncoding, ContentEncodings.Gzip.getValue());
	}

	/**
	 * Content goes through convertToHttpContent, so a plain object is serialized by the formatter
	 * chosen for it.
	 */
	public FormattedHttpResponse<Void> post(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forPost(url).setContent(content);
		return post(requestBuilder);
	}
	
	public <TResponse> FormattedHttpResponse<TResponse> post(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forPost(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return post(requestBuilder);
	}
	
	public <TContent, TResponse> FormattedHttpResponse<TResponse> post(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		// Forces POST onto the builder before executing it.
		requestBuilder.setMethod(HttpRequestMethods.POST);
		
		return executeRequest(requestBuilder);
	}
	
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<Void>> getPostTask(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forPost(url).setContent(content);
		return getPostTask(requestBuilder);
	}
	
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getPostTask(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forPost(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return getPostTask(requestBuilder);
	}
	
	public <TContent, TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getPostTask(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		// Forces POST and returns the unstarted task.
		requestBuilder.setMethod(HttpRequestMethods.POST);
		
		return getRequestTask(requestBuilder);
	}
	
	public FormattedHttpResponse<Void> put(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forPut(url).setContent(content);
		return put(requestBuilder);
	}
	
	public <TResponse> FormattedHttpResponse<TResponse> put(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forPut(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return put(requestBuilder);
	}
	
	public <TContent, TResponse> FormattedHttpResponse<TResponse> put(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		// Forces PUT onto the builder before executing it.
		requestBuilder.setMethod(HttpRequestMethods.PUT);
		
		return executeRequest(requestBuilder);
	}
	
	public Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<Void>> getPutTask(String url, Object content) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, Void> requestBuilder = HttpRequestBuilder.forPut(url).setContent(content);
		return getPutTask(requestBuilder);
	}
	
	public <TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getPutTask(String url, Object content, TypeToken<TResponse> responseTypeToken) throws MalformedURLException, URISyntaxException
	{
		HttpRequestBuilder<Object, TResponse> requestBuilder = HttpRequestBuilder.forPut(url).setContent(content).setResponseTypeToken(responseTypeToken);
		return getPutTask(requestBuilder);
	}
	
	public <TContent, TResponse> Task<Void, HttpRequestStatus, HttpRequestProgress, FormattedHttpResponse<TResponse>> getPutTask(HttpRequestBuilder<TContent, TResponse> requestBuilder) throws MalformedURLException, URISyntaxException
	{
		requestBuilder = requestBuilderOrDefault(requestBuilder);
		// Forces PUT and returns the unstarted task.
		requestBuilder.setMethod(HttpRequestMethods.PUT);
		
		return getRequestTask(requestBuilder);
	}
	
	/**
	 * Returns a task which, when executed, writes the contents of the specified
	 * content object to the stream.
	 */
	protected <TResponse> Task<Void, Void, BoundedProgress<Long>, Void> getWriteContentToStreamTask(final HttpRequest request, 
			final HttpContent content, final OutputStream stream) throws IOException, ExecutionException, InterruptedException
	{
		Task<Void, Void, BoundedProgress<Long>, Void> task;
		
		// Null content yields an already completed task, so the caller can run and await either
		// kind the same way.
		if (content != null)
		{
			task = new Task<Void, Void, BoundedProgress<Long>, Void>()
			{
				@Override
				protected Void run(Void... params) throws Exception
				{
					// The serialize task runs synchronously inside this one; each progress report
					// it makes is stored on this task and passed on to this task's listeners.
					content.getSerializeToStreamTask(stream)
						.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>()
					{
						@Override
						public void onTaskProgressChanged(Task<?, Void, BoundedProgress<Long>, Void> task,
								TaskProgressChangedEventArgs<BoundedProgress<Long>> args)
						{
							BoundedProgress<Long> progress = args.getProgress();
							
							setProgress(progress, false);
							notifyTaskProgressChanged(args);
						}
					})
						.setCancellationToken(getCancellationToken())
						.executeSynchronously()
						.awaitResult();
					
					// Only flushed here; closing is left to the caller, which owns the stream.
					stream.flush();
					
					return null;
				}	
			};
		}
		else
		{
			task = Task.fromResult(null);
		}
			
		return task;
	}
	
	/**
	 * Returns false when the listener was not registered; tasks already built keep it.
	 */
	public boolean removeGlobalRequestListener(ITaskListener<HttpRequestStatus, HttpRequestProgress, ? extends FormattedHttpResponse> listener)
	{
		return _globalRequestListeners.remove(listener);
	}

	protected <TContent, TResponse> HttpRequestBuilder<TContent, TResponse> requestBuilderOrDefault(HttpRequestBuilder httpRequestBuilder)
	{
		// Unchecked cast: the type arguments are whatever the caller's assignment infers.
		return httpRequestBuilder == null ? new HttpRequestBuilder<TContent, TResponse>() : (HttpRequestBuilder<TContent, TResponse>)httpRequestBuilder;
	}
	
	/**
	 * Applies to requests prepared later that carry no connect timeout of their own.
	 */
	public void setConnectionTimeout(int val)
	{
		_connectionTimeoutMillis = val;
	}
	
	public void setConnectionTimeoutRetryIncrement(int val)
	{
		_connectionTimeoutRetryIncrementMillis = val;
	}
	
	/**
	 * Replaces the whole map, including the gzip Accept-Encoding entry; null means no default
	 * headers are added.
	 */
	public void setDefaultHeaders(HttpHeaderMap val)
	{
		_defaultHeaders = val;
	}

	/**
	 * Number of retries the default handler allows after the first attempt: 0 means one attempt
	 * only, since 1 <= 0 fails.
	 */
	public void setRetryCount(int val)
	{
		_retryCount = val;
	}

	/**
	 * Applies to requests prepared later that carry no read timeout of their own.
	 */
	public void setReadTimeout(int val)
	{
		_readTimeoutMillis = val;
	}

	public void setReadTimeoutRetryIncrement(int val)
	{
		_readTimeoutRetryIncrementMillis = val;
	}

	public void setRequestAuthenticator(IHttpRequestAuthenticator val)
	{
		_requestAuthenticator = val;
	}
	
	public void setRequestFactory(IHttpRequestFactory val)
	{
		_requestFactory = val;
	}
	
	public void setRequestPreparer(IHttpRequestPreparer val)
	{
		_requestPreparer = val;
	}
	
	public void setResponseFactory(IHttpResponseFactory val)
	{
		_responseFactory = val;
	}
	
	public void setRetryHandler(IHttpRequestRetryHandler val)
	{
		_retryHandler = val;
	}
	
	public void setRouteParameterPattern(Pattern val)
	{
		_routeParameterPattern = val;
	}
	
	public void setUseCaches(boolean val)
	{
		_useCaches = val;
	}
	
	/**
	 * False makes every later request ask for Connection: close.
	 */
	public void setUseConnectionPooling(boolean val)
	{
		_useConnectionPooling = val;
	}
}
