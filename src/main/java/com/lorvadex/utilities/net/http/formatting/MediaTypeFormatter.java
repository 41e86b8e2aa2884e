package com.lorvadex.utilities.net.http.formatting;

import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.HttpHeader;
import com.lorvadex.utilities.net.http.HttpRequest;
import com.lorvadex.utilities.net.http.HttpResponseHeaders;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads values from and writes values to content streams in the media types it supports.
 * {@link com.lorvadex.utilities.net.http.HttpClient} picks a formatter by the Content-Type and by
 * {@link #canReadType(TypeToken)} or {@link #canWriteValue(TypeToken, Object)}.
 */
public abstract class MediaTypeFormatter {
	// Properties
	/**
	 * The media types this formatter reads and writes. The first one labels the content it writes.
	 */
	protected final List<ContentTypeHeader> _supportedMediaTypes = new ArrayList<ContentTypeHeader>();

	// Abstract Methods
	/**
	 * Whether this formatter can read content into the specified type.
	 * @param typeToken The type to read, or null if none was asked for.
	 */
	public abstract boolean canReadType(TypeToken<?> typeToken);

	/**
	 * Whether this formatter can write the specified value.
	 * @param typeToken The declared type of the value.
	 * @param value The value to write.
	 */
	public abstract boolean canWriteValue(TypeToken<?> typeToken, Object value);

	/**
	 * A {@link Task} that reads a value of the specified type from the stream.
	 * @param inputStream The stream of the content.
	 * @param typeToken The type to read.
	 * @param content The content being read, whose headers tell its charset.
	 */
	public abstract <T> Task<Void, Void, BoundedProgress<Long>, T> getReadFromStreamTask(InputStream inputStream,
			TypeToken<T> typeToken, HttpContent content);

	/**
	 * A {@link Task} that writes the value to the stream and leaves the stream open.
	 * @param value The value to write.
	 * @param typeToken The declared type of the value.
	 * @param outputStream The stream to write to.
	 * @param content The content being written, whose headers tell its charset.
	 */
	public abstract Task<Void, Void, BoundedProgress<Long>, Void> getWriteToStreamTask(Object value,
			TypeToken<?> typeToken, OutputStream outputStream, HttpContent content);

	// Public Methods
	/**
	 * Gets the formatter to use for one request and response type; by default, this one.
	 */
	public MediaTypeFormatter getPerRequestMediaTypeFormatter(HttpRequest request, TypeToken<?> typeToken) {
		// Subclasses can override this to return a formatter set up for one request. The base
		// class shares this one instance across all requests.
		return this;
	}

	public List<ContentTypeHeader> getSupportedMediaTypes() {
		// This is the live list, not a copy: callers that change it change what this formatter
		// matches and how it labels its output.
		return _supportedMediaTypes;
	}

	// Protected Methods
	/**
	 * Gets the charset of the content's Content-Type header, or the default if it names none.
	 */
	protected static String getCharset(HttpContent content, String defaultCharset) {
		// Null content, or content without a Content-Type header, falls through to the default.
		HttpHeader contentTypeHeader = content == null ? null : content.getHeaders().getFirst(HttpResponseHeaders.ContentType);
		// The header is parsed in a fresh ContentTypeHeader, so the content's own header is read
		// but never changed.
		String charset = contentTypeHeader == null ? null : new ContentTypeHeader().populateFrom(contentTypeHeader).getCharset();
		// A blank charset, as in "charset=" or "charset=\"\"", counts as none. The default may be
		// null, which the JSON reader uses to mean "detect".
		return Strings.isNullOrWhitespace(charset) ? defaultCharset : charset;
	}
}
