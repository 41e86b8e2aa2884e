package com.lorvadex.utilities.net.http;

/**
 * Interface for an object that determines if a failed HTTP request
 * should be retried.
 */
public interface IHttpRequestRetryHandler {
	/**
	 * Decides from the error response whether the request should be sent again.
	 */
	boolean shouldRetryRequest(final HttpResponse errorResponse);
}
