/*
 * Passes content through without parsing it. The read task copies the whole body into memory and
 * returns it as a String, a byte[] or a new InputStream over the bytes. The write task copies an
 * InputStream, or writes a byte[] or String straight out. Text is decoded and encoded in the
 * Content-Type charset, or UTF-8 when none is named.
 */
package com.lorvadex.utilities.net.http.formatting;

import com.lorvadex.utilities.Streams;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.Encodings;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Reads and writes content as the object that holds it as is: a byte[], an {@link InputStream} or
 * a String, in the charset of the content (UTF-8 if it names none).
 */
public class ObjectMediaTypeFormatter extends MediaTypeFormatter {
	// Constructors
	public ObjectMediaTypeFormatter() {
		// Written content is labelled application/octet-stream, with no charset.
		_supportedMediaTypes.add(new ContentTypeHeader(MediaTypes.ApplicationOctetStream));
	}

	// Public Methods
	@Override
	public boolean canReadType(final TypeToken<?> typeToken) {
		Type type = typeToken == null ? null : typeToken.getType();
		// Types are compared by identity, so a subclass such as ByteArrayInputStream is refused,
		// and so is a null token.
		return type == byte[].class || type == InputStream.class || type == String.class;
	}

	@Override
	public boolean canWriteValue(final TypeToken<?> typeToken, final Object value) {
		// Goes by the runtime value rather than the declared type, so any InputStream subclass
		// passes and null does not.
		return value instanceof byte[] || value instanceof InputStream || value instanceof String;
	}

	@Override
	public <T> Task<Void, Void, BoundedProgress<Long>, T> getReadFromStreamTask(final InputStream inputStream,
			final TypeToken<T> typeToken, final HttpContent content) {
		return new Task<Void, Void, BoundedProgress<Long>, T>() {
			@Override
			@SuppressWarnings("unchecked")
			protected T run(Void... x) throws Exception {
				// The content is read whole, since its stream is closed once it has been read.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Streams.copy(inputStream, outputStream);
				Type type = typeToken.getType();
				if (type == String.class) {
					return (T) outputStream.toString(getCharset(content, Encodings.Utf8.getValue()));
				}
				byte[] bytes = outputStream.toByteArray();
				// Any type other than String or InputStream gets the raw bytes; an InputStream
				// result holds the whole body in memory.
				return (T) (type == InputStream.class ? new ByteArrayInputStream(bytes) : bytes);
			}
		};
	}

	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getWriteToStreamTask(final Object value,
			final TypeToken<?> typeToken, final OutputStream outputStream, final HttpContent content) {
		return new Task<Void, Void, BoundedProgress<Long>, Void>() {
			@Override
			protected Void run(Void... x) throws Exception {
				if (value instanceof InputStream) {
					Streams.copy((InputStream) value, outputStream);
				} else {
					// A value that is not a byte[] is written as the bytes of its toString, in the
					// content's charset.
					outputStream.write(value instanceof byte[] ? (byte[]) value
							: value.toString().getBytes(getCharset(content, Encodings.Utf8.getValue())));
				}
				return null;
			}
		};
	}
}
