/*
 * A single callback that is handed an HttpRequest to prepare.
 */
package com.lorvadex.utilities.net.http;

public interface IHttpRequestPreparer {
	void prepareRequest(final HttpRequest request);
}
