package com.lorvadex.utilities.net.http.headers;

import com.lorvadex.utilities.HashCodes;

/**
 * One value of a header, such as "gzip" in "Accept-Encoding: gzip, deflate". Values compare by
 * their text, with case.
 */
public class HeaderValue {

	//#region Fields

	protected final String _value;

	//#endregion

	//#region Constructors

	public HeaderValue(String value) {
		_value = value;
	}

	//#endregion

	//#region Public Methods

	public void appendToStringBuilder(StringBuilder stringBuilder) {
		// A null value appends nothing, rather than the text "null".
		if(_value != null) {
			stringBuilder.append(_value);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof HeaderValue) && HashCodes.equals(_value, ((HeaderValue)obj)._value);
	}

	public String getValue() {
		return _value;
	}

	@Override
	public int hashCode() {
		// This hashes the same text that equals compares, so equal values hash alike.
		return HashCodes.hash(17, _value);
	}

	//#endregion
}
