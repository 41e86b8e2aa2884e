package com.lorvadex.utilities.net.http.content;

import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.formatting.MediaTypeFormatter;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.OutputStream;

/**
 * Content holding a value, which a {@link MediaTypeFormatter} writes when the content is serialized.
 * @param <T> The declared type of the value.
 */
public class FormattedContent<T> extends HttpContent {
	// Properties
	protected final T _content;
	protected final TypeToken<T> _typeToken;
	protected final MediaTypeFormatter _formatter;

	// Constructors
	/**
	 * @param content The value to write.
	 * @param typeToken The declared type of the value.
	 * @param formatter The formatter that writes the value.
	 * @param mediaType The Content-Type of the content; a copy is kept, so the formatter's own
	 * header is never changed through this content.
	 */
	public FormattedContent(final T content, final TypeToken<T> typeToken, final MediaTypeFormatter formatter,
			final ContentTypeHeader mediaType) {
		super();
		// The value is held by reference, so changes made to it before serialization are what gets
		// written.
		_content = content;
		_typeToken = typeToken;
		_formatter = formatter;
		setContentType(new ContentTypeHeader().populateFrom(mediaType));
	}

	// Public Methods
	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getSerializeToStreamTask(final OutputStream outputStream) {
		return _formatter.getWriteToStreamTask(_content, _typeToken, outputStream, this);
	}

	/**
	 * The length is known only once the value has been written.
	 * @return -1
	 */
	@Override
	public long tryComputeLength() {
		// A MultipartContent holding this content as a part reports -1 as its own length too.
		return -1;
	}
}
