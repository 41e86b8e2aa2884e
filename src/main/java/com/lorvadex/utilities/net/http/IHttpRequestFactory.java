/*
 * Builds an HttpRequest from a method, a URL, content and headers.
 */
package com.lorvadex.utilities.net.http;

import java.net.URL;

public interface IHttpRequestFactory {
	 HttpRequest create(final String method, final URL url, final HttpContent content, final HttpHeaderMap headers);
}
