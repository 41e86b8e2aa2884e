package com.lorvadex.utilities.net.http.headers;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.media.MediaType;
import com.lorvadex.utilities.net.http.HttpHeader;
import com.lorvadex.utilities.net.http.HttpRequestHeaders;

/**
 * The Content-Type header, such as "application/json; charset=utf-8". The media type and the
 * charset are read from and written to the header's text, so other parameters, such as a
 * multipart boundary, are kept as they are.
 */
public class ContentTypeHeader extends HttpHeader {
	/**
	 * The parameter name is matched without regard to case, so "Charset=" and "CHARSET=" are found
	 * too.
	 */
	protected static final String CHARSET_PARAMETER = "charset";
	protected static final String PARAMETER_DELIMITER = ";";
	protected static final String PARAMETER_VALUE_DELIMITER = "=";

	// Constructors
	public ContentTypeHeader() {
		super(HttpRequestHeaders.ContentType);
	}

	public ContentTypeHeader(final String mediaType) {
		super(HttpRequestHeaders.ContentType, mediaType);
	}

	public ContentTypeHeader(final MediaType mediaType) {
		this(mediaType.toString());
	}

	// Public Methods
	/**
	 * Gets the value of the charset parameter, without quotes.
	 * @return The charset, or null if the header has none.
	 */
	public String getCharset() {
		String[] parts = getParts();
		// Part 0 is the media type, so parameters start at 1. If the header has several charsets,
		// the first one wins.
		for (int i = 1; i < parts.length; i++) {
			String charset = parseCharset(parts[i]);
			if (charset != null) {
				return charset;
			}
		}
		return null;
	}

	/**
	 * Gets the media type, the text before the first parameter, such as "application/json".
	 * @return The media type, or null if the header has no value.
	 */
	public String getContentType() {
		String[] parts = getParts();
		// A header whose text is empty gives "", not null, because splitting "" yields one empty
		// part.
		return parts.length > 0 ? parts[0].trim() : null;
	}

	/**
	 * Takes the first value of the specified header as the text of this one.
	 * @param header The header to read, such as a Content-Type or an Accept header.
	 * @return This header.
	 */
	public ContentTypeHeader populateFrom(final HttpHeader header) {
		// This replaces every value of this header, but only the first value of the source header
		// is copied.
		_values.clear();
		HeaderValue value = header.getFirstValue();
		if (value != null) {
			addValue(value.getValue());
		}
		return this;
	}

	/**
	 * Replaces the charset parameter; a null or blank charset removes it.
	 * @param charset The new charset, such as "utf-8".
	 */
	public void setCharset(final String charset) {
		String[] parts = getParts();
		// The text is rebuilt from the media type and the trimmed parameters, joined with "; ".
		// For example, "text/plain;charset=latin1; format=flowed" with "utf-8" becomes
		// "text/plain; format=flowed; charset=utf-8".
		StringBuilder sb = new StringBuilder(Strings.valueOrEmpty(getContentType()));
		for (int i = 1; i < parts.length; i++) {
			// Every old charset parameter is dropped, so the new charset is the only one and
			// always comes last.
			if (parseCharset(parts[i]) == null) {
				sb.append(PARAMETER_DELIMITER).append(' ').append(parts[i].trim());
			}
		}
		if (Strings.isNotNullOrWhitespace(charset)) {
			sb.append(PARAMETER_DELIMITER).append(' ').append(CHARSET_PARAMETER)
					.append(PARAMETER_VALUE_DELIMITER).append(charset.trim());
		}
		_values.clear();
		addValue(sb.toString());
	}

	// Protected Methods
	/**
	 * Gets the value of a parameter such as "charset=\"utf-8\"" without quotes, or null if the
	 * parameter is not the charset.
	 */
	protected static String parseCharset(final String parameter) {
		int valueIndex = parameter.indexOf(PARAMETER_VALUE_DELIMITER);
		// valueIndex > 0 requires a name before the "=", so "=utf-8" is not taken as a charset.
		if (valueIndex > 0 && CHARSET_PARAMETER.equalsIgnoreCase(parameter.substring(0, valueIndex).trim())) {
			// The value is everything after the first "=". All quotes are removed, not only the
			// outer ones.
			return parameter.substring(valueIndex + 1).replace("\"", "").trim();
		}
		return null;
	}

	/**
	 * Splits the header's text into the media type followed by each parameter.
	 */
	protected String[] getParts() {
		HeaderValue value = getFirstValue();
		// String.split drops trailing empty strings, so "application/json;" yields only the media
		// type.
		return (value == null || value.getValue() == null) ? new String[0]
				: value.getValue().split(PARAMETER_DELIMITER);
	}
}
