package com.lorvadex.utilities.net.http;

/**
 * Names of the response headers the client reads; getValue gives the header name as received.
 */
public enum HttpResponseHeaders {
	/**
	 * Tells whether the body must be decoded, for example from gzip, before it is read.
	 */
	ContentEncoding ("Content-Encoding"),
	ContentType ("Content-Type");

	// Fields
	private final String _value;

	// Constructors
	HttpResponseHeaders(final String value) {
		_value = value;
	}

	// Properties
	public String getValue() {
		return _value;
	}
}
