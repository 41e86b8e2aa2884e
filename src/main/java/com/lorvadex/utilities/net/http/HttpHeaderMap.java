package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.data.collections.CaseInsensitiveMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Stores headers grouped by name, with case-insensitive name lookup, so "Accept" and "accept"
 * share one list. Each list keeps headers in the order they were added, and one name may map to an
 * empty list.
 */
public class HttpHeaderMap implements Iterable<Entry<CaseInsensitiveString, List<HttpHeader>>> {
	// region Fields

	protected final CaseInsensitiveMap<List<HttpHeader>> _headerMap;

	// endregion

	// region Constructor

	public HttpHeaderMap() {
		_headerMap = new CaseInsensitiveMap<>();
	}

	// endregion

	// region Public Methods

	public HttpHeaderMap add(final HttpHeader header) {
		if (header != null) {
			final String headerName = header.getName();
			// Appends to any existing list for this name, so repeated adds build up multiple
			// values instead of replacing them. A null header is ignored, and this object is still
			// returned.
			List<HttpHeader> headerList = get(headerName);
			if (headerList == null) {
				headerList = new ArrayList<>();
			}

			headerList.add(header);
			// The put is needed only when a new list was created. For an existing list it
			// re-stores the same list under the incoming name's spelling.
			_headerMap.put(headerName, headerList);
		}

		return this;
	}

	/**
	 * Adds the specified value to the header map, using the header name from the
	 * {@link HttpRequestHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @param value
	 *            the value of the header.
	 * @return this object.
	 */
	public HttpHeaderMap add(final HttpRequestHeaders header, final String value) {
		return add(header.getValue(), value);
	}

	/**
	 * Adds the specified value to the header map, using the header name from the
	 * {@link HttpResponseHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @param value
	 *            the value of the header.
	 * @return this object.
	 */
	public HttpHeaderMap add(final HttpResponseHeaders header, final String value) {
		return add(header.getValue(), value);
	}

	public HttpHeaderMap add(final String headerName, final String value) {
		// Wraps the pair in an HttpHeader and delegates, so a null header is never passed on from
		// here even when the name or value is null.
		return add(new HttpHeader(headerName, value));
	}

	/**
	 * A null iterable is a no-op. Each header is added one at a time, so every header lands in the
	 * list for its own name.
	 */
	public HttpHeaderMap addAll(final Iterable<? extends HttpHeader> headers) {
		if (headers != null) {
			for (HttpHeader header : headers) {
				add(header);
			}
		}

		return this;
	}

	/**
	 * Adds the specified values to the header map, using the header name from the
	 * {@link HttpRequestHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @param values
	 *            the values of the header.
	 * @return this object.
	 */
	public HttpHeaderMap addAll(final HttpRequestHeaders header, final List<String> values) {
		return addAll(header.getValue(), values);
	}

	/**
	 * Adds the specified values to the header map, using the header name from the
	 * {@link HttpResponseHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @param values
	 *            the values of the header.
	 * @return this object.
	 */
	public HttpHeaderMap addAll(final HttpResponseHeaders header, final List<String> values) {
		return addAll(header.getValue(), values);
	}

	public HttpHeaderMap addAll(final String headerName, final List<String> values) {
		// Unlike set with a list, a null values list is not guarded here and fails on iteration.
		// An empty list still puts an entry, leaving the name present with whatever values it
		// already had, possibly none.
		List<HttpHeader> headerList = get(headerName);
		if (headerList == null) {
			headerList = new ArrayList<>();
		}

		for (String value : values) {
			headerList.add(new HttpHeader(headerName, value));
		}

		_headerMap.put(headerName, headerList);

		return this;
	}

	public HttpHeaderMap addAll(final HttpHeaderMap headerMap) {
		if (headerMap != null) {
			// Merges by appending. For example, if this map has Accept:[a] and the other has
			// accept:[b], the result is Accept/accept:[a, b] under one case-insensitive key.
			for (Entry<CaseInsensitiveString, List<HttpHeader>> headerEntry : headerMap) {
				final String headerName = headerEntry.getKey().toString();
				final List<HttpHeader> headerList = headerEntry.getValue();

				List<HttpHeader> currentHeaderList = _headerMap.get(headerName);
				if (currentHeaderList == null) {
					// The new list is sized to the incoming list. The incoming HttpHeader objects
					// are shared, not rebuilt, so both maps hold the same header instances.
					currentHeaderList = new ArrayList<>(headerList.size());
				}

				currentHeaderList.addAll(headerList);
				_headerMap.put(headerName, currentHeaderList);
			}
		}

		return this;
	}

	public void clear() {
		_headerMap.clear();
	}

	public boolean containsHeader(final HttpHeader header) {
		// Matches by name first and then by list equality on the header itself. Whether two
		// headers are equal depends on HttpHeader.equals. A null header throws here.
		final List<HttpHeader> list = _headerMap.get(header.getName());
		if (list == null) {
			return false;
		}

		return list.contains(header);
	}

	/**
	 * Checks to see if the specified header is present in this map, using the
	 * {@link HttpRequestHeaders} value..
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @return <code>true</code> if the specified header is present, otherwise
	 *         <code>false</code>.
	 */
	public boolean containsHeader(final HttpRequestHeaders header) {
		return containsHeader(header.getValue());
	}

	/**
	 * Checks to see if the specified header is present in this map, using the
	 * {@link HttpResponseHeaders} value..
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @return <code>true</code> if the specified header is present, otherwise
	 *         <code>false</code>.
	 */
	public boolean containsHeader(final HttpResponseHeaders header) {
		return containsHeader(header.getValue());
	}

	public boolean containsHeader(final String headerName) {
		// Checks the name only. A name mapped to an empty list, which set with null or empty
		// values can produce, still counts as present.
		return _headerMap.containsKey(headerName);
	}

	public Set<Entry<CaseInsensitiveString, List<HttpHeader>>> entrySet() {
		// Returns the live entry set of the backing map, so changes made through it change this
		// map.
		return _headerMap.entrySet();
	}

	/**
	 * Gets the value of the header specified by the {@link HttpRequestHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @return the value of the header specified by the {@link HttpRequestHeaders}.
	 */
	public List<HttpHeader> get(final HttpRequestHeaders header) {
		return get(header.getValue());
	}

	/**
	 * Gets the value of the header specified by the {@link HttpResponseHeaders}.
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @return the value of the header specified by the {@link HttpResponseHeaders}.
	 */
	public List<HttpHeader> get(final HttpResponseHeaders header) {
		return get(header.getValue());
	}

	public List<HttpHeader> get(final String headerName) {
		// Returns the stored list itself, not a copy. Callers that modify it change this map, and
		// add relies on this when it appends.
		return _headerMap.get(headerName);
	}

	/**
	 * Get the first header value specified by the {@link HttpRequestHeaders}.
	 *
	 * @param httpRequestHeader
	 *            the {@link HttpRequestHeaders} used to get the header value.
	 * @return the first header value specified by the {@link HttpRequestHeaders}.
	 */
	public HttpHeader getFirst(final HttpRequestHeaders httpRequestHeader) {
		return getFirst(httpRequestHeader.getValue());
	}

	/**
	 * Get the first header value specified by the {@link HttpResponseHeaders}.
	 *
	 * @param httpResponseHeader
	 *            the {@link HttpResponseHeaders} used to get the header value.
	 * @return the first header value specified by the {@link HttpResponseHeaders}.
	 */
	public HttpHeader getFirst(final HttpResponseHeaders httpResponseHeader) {
		return getFirst(httpResponseHeader.getValue());
	}

	/**
	 * Returns null both when the name is absent and when its list is empty. The parameter name
	 * does not limit this to response headers; any name is accepted.
	 */
	public HttpHeader getFirst(final String httpResponseHeader) {
		List<HttpHeader> list = get(httpResponseHeader);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}

		return null;
	}

	public boolean isEmpty() {
		return _headerMap.isEmpty();
	}

	/**
	 * Removes the headers by the {@link HttpRequestHeaders}.
	 *
	 * @param header
	 *            the {@link HttpRequestHeaders} used to retrieve the header to
	 *            remove.
	 * @return the removed header list.
	 */
	public List<HttpHeader> remove(final HttpRequestHeaders header) {
		return remove(header.getValue());
	}

	/**
	 * Removes the headers by the {@link HttpResponseHeaders}.
	 *
	 * @param header
	 *            the {@link HttpResponseHeaders} used to retrieve the header to
	 *            remove.
	 * @return the removed header list.
	 */
	public List<HttpHeader> remove(final HttpResponseHeaders header) {
		return remove(header.getValue());
	}

	public List<HttpHeader> remove(final String headerName) {
		return _headerMap.remove(headerName);
	}

	/**
	 * Set the header name to the header value.
	 *
	 * Note: Any previous values set at the specified header key are overwritten by
	 * the passed in header.
	 *
	 * @param header
	 *            the {@link HttpHeader} to be used.
	 * @return the previous header list values, otherwise null if no previous value
	 *         for the specified key.
	 */
	public List<HttpHeader> set(final HttpHeader header) {
		List<HttpHeader> result = null;
		if (header != null) {
			final List<HttpHeader> headerList = new ArrayList<>(1);
			headerList.add(header);
			// Replaces every value for the name with a single-element list. The put result is the
			// previous list, or null, and this also holds when the previous list was empty.
			result = _headerMap.put(header.getName(), headerList);
		}

		return result;
	}

	protected void setValues(final String headerName, final List<HttpHeader> headerValues) {
		// A null list is stored as an empty list, so the name stays present. A non-null list is
		// stored as given and shared with the caller.
		final List<HttpHeader> setHeaderList = headerValues == null ? new ArrayList<>() : headerValues;
		_headerMap.put(headerName, setHeaderList);
	}

	/**
	 * Set the header specified by the {@link HttpRequestHeaders} to the header
	 * value.
	 *
	 * Note: Any previous values set at the specified header key are overwritten by
	 * the passed in header.
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @param headerValue
	 *            the value of the header.
	 * @return the previous header list values, otherwise null if no previous value
	 *         for the specified header.
	 */
	public List<HttpHeader> set(final HttpRequestHeaders header, final String headerValue) {
		return set(header.getValue(), headerValue);
	}

	/**
	 * Set the header specified by the {@link HttpResponseHeaders} to the header
	 * value.
	 *
	 * Note: Any previous values set at the specified header key are overwritten by
	 * the passed in header.
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @param headerValue
	 *            the value of the header.
	 * @return the previous header list values, otherwise null if no previous value
	 *         for the specified key.
	 */
	public List<HttpHeader> set(final HttpResponseHeaders header, final String headerValue) {
		return set(header.getValue(), headerValue);
	}

	public List<HttpHeader> set(final String headerName, final String headerValue) {
		return set(new HttpHeader(headerName, headerValue));
	}

	/**
	 * Set the header specified by the {@link HttpRequestHeaders} to the values
	 * specified.
	 *
	 * Note: Any previous values set at the specified header key are overwritten by
	 * the passed in values.
	 *
	 * @param header
	 *            the header name as an {@link HttpRequestHeaders}.
	 * @param values
	 *            the values for this header.
	 * @return the previous header list values, otherwise null if no previous value
	 *         for the specified key.
	 */
	public List<HttpHeader> set(final HttpRequestHeaders header, final List<String> values) {
		return set(header.getValue(), values);
	}

	/**
	 * Set the header specified by the {@link HttpResponseHeaders} to the values
	 * specified.
	 *
	 * Note: Any previous values set at the specified header key are overwritten by
	 * the passed in values.
	 *
	 * @param header
	 *            the header name as an {@link HttpResponseHeaders}.
	 * @param values
	 *            the values for this header.
	 * @return the previous header list values, otherwise null if no previous value
	 *         for the specified key.
	 */
	public List<HttpHeader> set(final HttpResponseHeaders header, final List<String> values) {
		return set(header.getValue(), values);
	}

	public List<HttpHeader> set(final String headerName, final List<String> values) {
		// A null or empty values list leaves the name present with an empty list, instead of
		// removing it.
		final List<HttpHeader> headerList = new ArrayList<>(values != null ? values.size() : 0);
		if (values != null) {
			for (String value : values) {
				headerList.add(new HttpHeader(headerName, value));
			}
		}

		return _headerMap.put(headerName, headerList);
	}

	/**
	 * Replaces per name rather than merging. Names present only in this map are kept, and names in
	 * the other map overwrite any existing values here. The lists are shared with the source map.
	 */
	public HttpHeaderMap setAll(final HttpHeaderMap headerMap) {
		if (headerMap != null) {
			for (Entry<CaseInsensitiveString, List<HttpHeader>> headerEntry : headerMap) {
				final String headerName = headerEntry.getKey().toString();
				final List<HttpHeader> headerList = headerEntry.getValue();
				setValues(headerName, headerList);
			}
		}

		return this;
	}

	public int size() {
		return _headerMap.size();
	}

	// endregion

	// region Interface Implementation - Iterable<Entry<CaseInsensitiveString, List<HttpHeader>>>

	@Override
	public Iterator<Entry<CaseInsensitiveString, List<HttpHeader>>> iterator() {
		// Iterates the live backing entries. Iteration order follows whatever order
		// CaseInsensitiveMap keeps.
		return _headerMap.entrySet().iterator();
	}

	// endregion
}
