/*
 * Defines the six standard HTTP methods and turns strings back into them. A static lookup map is
 * filled once when the class loads, and parse and isValid read from it without case sensitivity.
 */
package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

public enum HttpRequestMethods {
	DELETE ("DELETE"),
	GET ("GET"),
	HEAD ("HEAD"),
	OPTIONS ("OPTIONS"),
	POST ("POST"),
	PUT ("PUT");

	// Static Fields
	private static CaseInsensitiveMap<HttpRequestMethods> _valueMap = new CaseInsensitiveMap<HttpRequestMethods>();

	static {
		HttpRequestMethods[] values = values();
		for (HttpRequestMethods method : values) {
			_valueMap.put(method.getValue(), method);
			// Each method is stored under both its value and its constant name. Here the two
			// strings are the same, so the second put just writes the same key again.
			_valueMap.put(method.name(), method);
		}
	}

	// Fields
	private final String _value;

	// Constructors
	HttpRequestMethods(final String value) {
		_value = value;
	}

	// Properties
	public String getValue() {
		return _value;
	}

	// Public Methods
	public static boolean isValid(final String value) {
		return (parse(value) != null);
	}

	public static HttpRequestMethods parse(final String value) {
		return parseOrDefault(value, null);
	}

	public static HttpRequestMethods parseOrDefault(final String value, final HttpRequestMethods defaultMethod) {
		// The input is trimmed before the lookup, so " post " finds POST. A text with no match
		// returns the given default.
		final HttpRequestMethods method = _valueMap.get(Strings.safeTrim(value));

		return (method == null ? defaultMethod : method);
	}

	@Override
	public String toString() {
		return _value;
	}
}
