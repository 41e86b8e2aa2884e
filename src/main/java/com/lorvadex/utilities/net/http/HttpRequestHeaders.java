package com.lorvadex.utilities.net.http;

/**
 * Names of the request headers the client sets; getValue gives the header name as sent.
 */
public enum HttpRequestHeaders {
	Accept ("Accept"),
	AcceptCharset ("Accept-Charset"),
	AcceptEncoding ("Accept-Encoding"),
	Connection ("Connection"),
	ContentType ("Content-Type"),
	/**
	 * Carries the intended method when a server or proxy accepts only some methods.
	 */
	XHttpMethodOverride ("X-HTTP-Method-Override");

	// Fields
	private final String _value;

	// Constructors
	HttpRequestHeaders(final String value) {
		_value = value;
	}

	// Properties
	public String getValue() {
		return _value;
	}
}
