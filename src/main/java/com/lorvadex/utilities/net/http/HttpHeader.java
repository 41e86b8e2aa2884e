package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.HashCodes;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.net.http.headers.HeaderValue;
import com.lorvadex.utilities.net.http.headers.HeaderValueCollection;

import java.util.Collection;
import java.util.List;

/**
 * Represents a header that holds a name and a list of header values ({@link HeaderValue}).
 */
public class HttpHeader {
	/**
	 * Separates the header name from its values in serialized form, for example "Accept:
	 * text/html".
	 */
	public static final String DEFAULT_NAME_DELIMITER = ":";
	// Properties
	/**
	 * The name of this header.
	 */
	protected CaseInsensitiveString _name;
	/**
	 * The list of header values for this header field.
	 */
	protected HeaderValueCollection _values;
	
	// Constructors 
	public HttpHeader() {
		this((String) null, (String) null);
	}
	
	public HttpHeader(HttpRequestHeaders requestHeader) {
		this(requestHeader.getValue(), (String) null);
	}
	
	public HttpHeader(HttpResponseHeaders requestHeader) {
		this(requestHeader.getValue(), (String) null);
	}
	
	public HttpHeader(final String name) {
		this(name, (String) null);
	}
	
	
	public HttpHeader(HttpRequestHeaders requestHeader, final String value) {
		this(requestHeader.getValue(), value);
	}
	
	public HttpHeader(HttpResponseHeaders requestHeader, final String value) {
		this(requestHeader.getValue(), value);
	}
	
	/**
	 * All other constructors end up here. A null or whitespace-only value produces a header with
	 * no values, not one holding an empty value.
	 */
	public HttpHeader(final String name, final String value) {
		_values = new HeaderValueCollection();
		
		setName(name);
		if (Strings.isNotNullOrWhitespace(value)) {
			addValue(value);
		}
	}
	
	// Public Methods
	/**
	 * Adds the specified {@code value} to this header's collection of {@link HeaderValue}s.
	 * @param value The value to add to the header.
	 * @return Whether the value was successfully added to this header.
	 */
	public boolean addValue(String value) {
		return _values.add(new HeaderValue(value));
	}
	
	/**
	 * Adds each item in the specified {@code values} collection to this header.
	 * @param values The values to add to the header.
	 * @return Whether all of the {@code values} were added to this header; false if
	 * {@code values} is null.
	 */
	public boolean addValues(Collection<String> values) {
		if (values != null) {
			boolean addedAllValues = true;
			for (String value : values) {
				// The loop keeps going after a failed add, so every value is tried, and the result
				// is false if any add failed.
				if (!addValue(value)) {
					addedAllValues = false;
				}
			}
			return addedAllValues;
		} else {
			return false;
		}
	}
	
	/**
	 * Appends this header to the string builder, with its name.
	 * @param sb The string builder to append this object to.
	 */
	public void appendToStringBuilder(StringBuilder sb) {
		appendToStringBuilder(sb, true);
	}
	
	/**
	 * Appends this header to the string builder, optionally including its name.
	 * @param sb The string builder to append this object to.
	 * @param includeName Whether to prefix the values with the header name.
	 */
	public void appendToStringBuilder(StringBuilder sb, boolean includeName) {
		if (includeName) {
			sb.append(getName());
			sb.append(": ");
		}
		_values.appendToStringBuilder(sb);
	}

	@Override
	public boolean equals(Object obj) {
		boolean areEquivalent = false;
		if (obj == null) {
			areEquivalent = false;
		} else if (this == obj) {
			areEquivalent = true;
		} else if (obj instanceof HttpHeader) {
			HttpHeader otherHttpHeader = (HttpHeader) obj;
			// Names are compared case-insensitively, so "Content-Type" and "content-type" with the
			// same values are equal. Value order matters only if the collection's equals compares
			// by order.
			areEquivalent = _name.equals(otherHttpHeader._name) && _values.equals(otherHttpHeader._values);
		}
		
		return areEquivalent;
	}
	
	/**
	 * The concatenated value of all values in this header, without the header name.
	 * @return The concatenated value of all values in this header.
	 */
	public String getConcatenatedValue() {
		return _values.toString();
	}

	/**
	 * Gets the first value of this header.
	 * @return The first value of this header, or null if it has no values.
	 */
	public HeaderValue getFirstValue() {
		HeaderValue firstValue = null;
		// An empty header returns null instead of throwing an index error.
		if (_values.size() > 0) {
			firstValue = _values.get(0);
		}
		return firstValue;
	}
	
	/**
	 * Gets the name of this header.
	 * @return The name of this header.
	 */
	public String getName() {
		return _name.toString();
	}

	/**
	 * Gets the string inserted between multiple {@link HeaderValue}s.
	 * @return The header delimiter between multiple {@link HeaderValue}s.
	 */
	public String getValueDelimiter() {
		return _values.getDelimiter();
	}

	/**
	 * Gets the list of values for this header's field
	 * @return The list of values this header's field.
	 */
	public List<HeaderValue> getValues() {
		return _values;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so headers that are equal also have
		// equal hash codes.
		return HashCodes.hash(HashCodes.hash(17, _name), _values);
	}

	protected HttpHeader parse(String serializedHeader) {
		if (Strings.isNotNullOrWhitespace(serializedHeader)) {
			serializedHeader = serializedHeader.trim();
			// Only the first colon separates the name. "Host: a:80" gives the name "Host" and the
			// value "a:80".
			int headerNameEndIndex = serializedHeader.indexOf(DEFAULT_NAME_DELIMITER);
			if (headerNameEndIndex >= 0) {
				setName(serializedHeader.substring(0, headerNameEndIndex));
				serializedHeader = serializedHeader.substring(
						headerNameEndIndex + DEFAULT_NAME_DELIMITER.length()).trim();
			}
			// Existing values are replaced rather than appended. Input without a colon keeps the
			// old name and treats the whole string as values. Null or whitespace-only input leaves
			// the header unchanged.
			_values = new HeaderValueCollection(Strings.safeTrim(serializedHeader));
		}
		return this;
	}
	
	/**
	 * Sets the name for this header.
	 * @param name The name for this header.
	 */
	public void setName(String name) {
		_name = new CaseInsensitiveString(name);
	}

	/**
	 * Sets the string inserted between multiple {@link HeaderValue}s.
	 * @param valueDelimiter The header delimiter between multiple {@link HeaderValue}s.
	 */
	public void setValueDelimiter(String valueDelimiter) {
		_values.setDelimiter(valueDelimiter);
	}

	@Override
	public String toString() {
		return toString(true);
	}

	public String toString(boolean includeKey) {
		StringBuilder sb = new StringBuilder();
		appendToStringBuilder(sb, includeKey);
		return sb.toString();
	}
	
}
