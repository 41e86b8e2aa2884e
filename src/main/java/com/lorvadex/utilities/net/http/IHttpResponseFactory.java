/*
 * Builds an HttpResponse for a request, either on its own, with content, or from an exception.
 */
package com.lorvadex.utilities.net.http;

public interface IHttpResponseFactory {
	HttpResponse create(final HttpRequest request);
	HttpResponse create(final HttpRequest request, final HttpContent content);
	HttpResponse create(final HttpRequest request, final Exception exception);
}
