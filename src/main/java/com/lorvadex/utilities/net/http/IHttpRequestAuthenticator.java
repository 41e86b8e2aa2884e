/*
 * A single callback that applies authentication to a given HttpRequest.
 */
package com.lorvadex.utilities.net.http;

public interface IHttpRequestAuthenticator {
	void authenticate(final HttpRequest request);
}
