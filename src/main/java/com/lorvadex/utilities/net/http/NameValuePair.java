package com.lorvadex.utilities.net.http;

/**
 * A name and its value, such as one query or route parameter of a URL.
 */
public class NameValuePair {
	// Fields
	protected final String _name;
	protected final String _value;

	// Constructors
	public NameValuePair(final String name, final String value) {
		// Neither argument is checked, so a name or value may be null.
		_name = name;
		_value = value;
	}

	// Properties
	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
