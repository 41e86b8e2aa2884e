package com.lorvadex.utilities.net.http.headers;

import com.lorvadex.utilities.HashCodes;
import com.lorvadex.utilities.Strings;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of header values that parses and prints a delimited header string. The delimiter takes
 * part in equals and hashCode, so two lists with the same values but different delimiters are not
 * equal.
 */
public class HeaderValueCollection extends ArrayList<HeaderValue> {

	// Constants
	public static final String DEFAULT_VALUE_DELIMITER = ","; //$NON-NLS-1$

	//#region Fields

	protected String _delimiter;

	//#endregion

	//#region Constructors

	public HeaderValueCollection() {
		initialize();
	}

	/**
	 * initialize must run after super so that _delimiter is set whatever capacity is given.
	 */
	public HeaderValueCollection(int initialCapacity) {
		super(initialCapacity);
		initialize();
	}

	public HeaderValueCollection(String values) {
		// initialize has to come before parse, because parse splits on _delimiter and would fail
		// on a null delimiter.
		initialize();
		parse(values);
	}

	/**
	 * The values are copied by the ArrayList constructor, and the delimiter is reset to the
	 * default rather than taken from the source.
	 */
	public HeaderValueCollection(Collection<? extends HeaderValue> values) {
		super(values);
		initialize();
	}

	//#endregion

	//#region Public Methods

	public void appendToStringBuilder(StringBuilder stringBuilder) {
		// A null builder is ignored. Null entries are skipped, and the output always uses a comma
		// regardless of _delimiter.
		if(stringBuilder != null) {
			int count = size();
			for(int i = 0; i < count; i++) {
				HeaderValue headerValue = get(i);
				if(headerValue != null) {
					if(i > 0) {
						stringBuilder.append(","); //$NON-NLS-1$
					}
					headerValue.appendToStringBuilder(stringBuilder);
				}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Check for an invalid argument
		if(obj == null) {
			return false;
		}

		// Check for a reference equality
		if(this == obj) {
			return true;
		}

		// Check for a compatible object
		if(obj instanceof HeaderValueCollection) {
			// _delimiter is never null here, since initialize and setDelimiter both keep it
			// non-null.
			HeaderValueCollection headerValues = (HeaderValueCollection)obj;

			// Is the delimiter equal?
			if(_delimiter.equals(headerValues._delimiter)) {

				// Does the number of header values equal?
				int count = size();
				if(headerValues.size() == count) {

					// Iterate over each header value...
					for(int i = 0; i < count; i++) {
						HeaderValue thisHeaderValue = get(i);
						HeaderValue thatHeaderValue = headerValues.get(i);

						// Is either one null?
						if(thisHeaderValue == null || thatHeaderValue == null) {
							return false;
						}

						// Do the header values not equal?
						if(!thisHeaderValue.equals(thatHeaderValue)) {
							return false;
						}
					}

					// Since everything matched, then we have equality
					return true;
				}
			}
		}

		// If we got this far, then there wasn't a match
		return false;
	}

	/**
	 * Returns the delimiter used to split header values.
	 * 
	 * @return the delimiter, never null
	 */
	public String getDelimiter() {
		return _delimiter;
	}

	@Override
	public int hashCode() {
		// The hash is seeded with the delimiter so that it stays consistent with equals, which
		// also compares delimiters.
		int hash = HashCodes.hash(17, _delimiter);
		for(int i = 0, count = size(); i < count; i++) {
			hash = HashCodes.hash(hash, get(i));
		}
		return hash;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		appendToStringBuilder(stringBuilder);
		return stringBuilder.toString();
	}

	//#endregion

	//#region Protected Methods

	private void initialize() {
		_delimiter = DEFAULT_VALUE_DELIMITER;
	}

	protected void parse(String values) {
		if(Strings.isNotNullOrEmpty(values)) {
			// split treats the delimiter as a regular expression and drops trailing empty items,
			// so "a,b,," gives two values. Each item is trimmed before it is wrapped.
			String[] items = values.split(_delimiter);
			for(String item : items) {
				add(new HeaderValue(Strings.safeTrim(item)));
			}
		}
	}

	public void setDelimiter(String delimiter) {
		// A null delimiter is stored as an empty string so that getDelimiter, equals and hashCode
		// never see null.
		_delimiter = (delimiter == null) ? "" : delimiter;
	}

	//#endregion
}
