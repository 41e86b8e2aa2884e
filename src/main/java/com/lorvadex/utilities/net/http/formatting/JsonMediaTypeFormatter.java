/*
 * Reads and writes JSON by passing content streams to a Jackson ObjectMapper inside Tasks that the
 * caller runs later. Both tasks build a Jackson JavaType from the TypeToken, so generic arguments
 * are kept. Both take the charset from the Content-Type through getCharset: reading falls back to
 * Jackson's own encoding detection, and writing falls back to UTF-8.
 */
package com.lorvadex.utilities.net.http.formatting;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.Encodings;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reads and writes application/json with a Jackson {@link ObjectMapper}. Content is written in
 * UTF-8 unless its Content-Type names another charset; content without a charset is read in the
 * encoding Jackson detects.
 */
public class JsonMediaTypeFormatter extends MediaTypeFormatter {
	// Properties
	protected ObjectMapper _objectMapper;

	// Constructors
	public JsonMediaTypeFormatter() {
		this(new ObjectMapper());
	}

	public JsonMediaTypeFormatter(final ObjectMapper objectMapper) {
		_objectMapper = objectMapper;

		ContentTypeHeader mediaType = new ContentTypeHeader(MediaTypes.ApplicationJson);
		mediaType.setCharset(Encodings.Utf8.getValue());
		// Written content is labelled application/json with charset=utf-8, which matches the UTF-8
		// default used when writing.
		_supportedMediaTypes.add(mediaType);
	}

	// Public Methods
	@Override
	public boolean canReadType(final TypeToken<?> typeToken) {
		// A null token, meaning no type was asked for, is refused; any other type is left to
		// Jackson.
		return typeToken != null;
	}

	@Override
	public boolean canWriteValue(final TypeToken<?> typeToken, final Object value) {
		// Every value is accepted, null included; a value Jackson cannot serialize fails only when
		// the task runs.
		return true;
	}

	@Override
	public <T> Task<Void, Void, BoundedProgress<Long>, T> getReadFromStreamTask(final InputStream inputStream,
			final TypeToken<T> typeToken, final HttpContent content) {
		return new Task<Void, Void, BoundedProgress<Long>, T>() {
			@Override
			protected T run(Void... x) throws Exception {
				JavaType type = _objectMapper.getTypeFactory().constructType(typeToken.getType());
				String charset = getCharset(content, null);
				// When no charset is named, the raw bytes go to Jackson, which detects UTF-8,
				// UTF-16 or UTF-32 from them.
				if (charset == null) {
					return _objectMapper.readValue(inputStream, type);
				}
				return _objectMapper.readValue(new InputStreamReader(inputStream, charset), type);
			}
		};
	}

	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getWriteToStreamTask(final Object value,
			final TypeToken<?> typeToken, final OutputStream outputStream, final HttpContent content) {
		return new Task<Void, Void, BoundedProgress<Long>, Void>() {
			@Override
			protected Void run(Void... x) throws Exception {
				// The writer is flushed, not closed, so the stream stays open for the caller.
				Writer writer = new OutputStreamWriter(outputStream, getCharset(content, Encodings.Utf8.getValue()));
				// The value is written by its declared type rather than its runtime class.
				// AUTO_CLOSE_TARGET is off, so Jackson leaves the writer, and with it the caller's
				// stream, open.
				_objectMapper.writerFor(_objectMapper.getTypeFactory().constructType(typeToken.getType()))
						.without(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
						.writeValue(writer, value);
				// OutputStreamWriter buffers encoded bytes, so without this flush the end of the
				// JSON may never reach the stream.
				writer.flush();
				return null;
			}
		};
	}

	/**
	 * Tasks that are already built but not yet run pick up the new mapper, since they read the
	 * field when they run.
	 */
	public void setObjectMapper(final ObjectMapper objectMapper) {
		_objectMapper = objectMapper;
	}
}
