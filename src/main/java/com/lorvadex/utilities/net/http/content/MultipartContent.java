package com.lorvadex.utilities.net.http.content;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Uuids;
import com.lorvadex.utilities.data.CaseInsensitiveString;
import com.lorvadex.utilities.media.MediaType;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.Encodings;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.net.http.HttpHeader;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multipart body (RFC 2046) with one part per added content, each part carrying the headers of
 * its content. In multipart/form-data (RFC 7578), a part without a Content-Disposition is named
 * "file", with its file name, when it is a {@link FileContent}, and "content" otherwise.
 */
public class MultipartContent extends HttpContent {
	// Constants
	protected static final String BOUNDARY_DELIMITER = "--";
	protected static final String CONTENT_DISPOSITION = "Content-Disposition";
	protected static final String LINE_BREAK = "\r\n";
	/**
	 * Delimiters and headers are encoded as UTF-8, so their lengths are counted in UTF-8 bytes.
	 */
	protected static final Charset HEADER_CHARSET = Charset.forName(Encodings.Utf8.getValue());

	// Properties
	protected final String _boundary;
	protected final List<HttpContent> _contents = new ArrayList<HttpContent>();
	protected final String _subType;

	// Constructors
	/**
	 * @param subType The multipart subtype, such as "form-data".
	 */
	public MultipartContent(final String subType) {
		super();
		_subType = subType;
		// A random boundary is unlikely to occur inside any part's bytes, which would split that
		// part.
		_boundary = Uuids.getRandomUuidSansSeparators();
		// Only the subtype varies. The boundary parameter tells the reader where the parts split.
		setContentType(new MediaType(MediaTypes.MultipartFormData.getTopLevelType(), subType) + "; boundary=" + _boundary);
	}

	// Life Cycle Management
	@Override
	public void close() {
		// Closing a part closes its stream, so a StreamContent part cannot be sent again after
		// this.
		for (HttpContent content : _contents) {
			Closeables.safeClose(content);
		}
	}

	// Public Methods
	public void addContent(final HttpContent content) {
		_contents.add(content);
	}

	/**
	 * Writes each part and then the closing delimiter. Its progress is the number of bytes written
	 * out of {@link #tryComputeLength()}.
	 */
	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getSerializeToStreamTask(final OutputStream outputStream) {
		return new Task<Void, Void, BoundedProgress<Long>, Void>() {
			@Override
			protected Void run(Void... x) throws Exception {
				// The total is -1 when any part's length is unknown.
				final BoundedProgress<Long> progress = new BoundedProgress<Long>(0L, tryComputeLength());
				for (int i = 0; i < _contents.size(); i++) {
					byte[] partHeader = getPartHeader(i);
					outputStream.write(partHeader);
					// The offset in the body where this part's content begins, so the part's own
					// progress can be added to it.
					final long partStart = progress.Progress + partHeader.length;
					progress.Progress = partStart;
					setProgress(progress, true);

					// Runs synchronously so the parts are written in order to the same stream. The
					// shared cancellation token lets cancelling the body reach the part being
					// written.
					Task<Void, Void, BoundedProgress<Long>, Void> partTask = _contents.get(i).getSerializeToStreamTask(outputStream)
							.addListener(new BasicTaskListener<Void, BoundedProgress<Long>, Void>() {
						@Override public void onTaskProgressChanged(
								Task<?, Void, BoundedProgress<Long>, Void> task,
								TaskProgressChangedEventArgs<BoundedProgress<Long>> e) {
							// A part counts its progress from zero, so it is offset by the bytes
							// written before it.
							progress.Progress = partStart + e.getProgress().Progress;
							setProgress(progress, true);
						}
					}).setCancellationToken(getCancellationToken()).executeSynchronously();
					// A part that fails would leave the body short, so the whole body fails.
					if (partTask.isFailed()) {
						throw new IOException(partTask.getFailureException());
					}
				}
				// Written after every part. With no parts, the body is the closing delimiter
				// alone.
				outputStream.write(getClosingDelimiter());
				return null;
			}
		};
	}

	/**
	 * Gets the length of the body, or -1 if the length of a part is not known.
	 */
	@Override
	public long tryComputeLength() {
		// With a boundary of b characters, the closing delimiter is 2 + 2 + b + 2 + 2 = b + 8
		// bytes.
		long length = getClosingDelimiter().length;
		for (int i = 0; i < _contents.size(); i++) {
			long partLength = _contents.get(i).tryComputeLength();
			if (partLength < 0) {
				return -1;
			}
			// Part headers are built here and again when writing. Both must give the same bytes,
			// or progress will not end at its total.
			length += getPartHeader(i).length + partLength;
		}
		return length;
	}

	// Protected Methods
	protected byte[] getClosingDelimiter() {
		return (LINE_BREAK + BOUNDARY_DELIMITER + _boundary + BOUNDARY_DELIMITER + LINE_BREAK).getBytes(HEADER_CHARSET);
	}

	/**
	 * Gets the delimiter and the headers that come before the part's content. The line break that
	 * ends the previous part belongs to the delimiter.
	 */
	protected byte[] getPartHeader(final int index) {
		HttpContent content = _contents.get(index);
		StringBuilder sb = new StringBuilder();
		// The first part has no leading break. Every later part uses it to end the previous part's
		// content.
		if (index > 0) {
			sb.append(LINE_BREAK);
		}
		sb.append(BOUNDARY_DELIMITER).append(_boundary).append(LINE_BREAK);
		// Only form-data parts need a name. A Content-Disposition the content already carries is
		// left as is.
		if (MediaTypes.MultipartFormData.getSubType().equalsIgnoreCase(_subType)
				&& !content.getHeaders().containsHeader(CONTENT_DISPOSITION)) {
			sb.append(CONTENT_DISPOSITION).append(": form-data; name=\"");
			if (content instanceof FileContent) {
				sb.append("file\"; filename=\"").append(((FileContent) content).getFileName());
			} else {
				sb.append("content");
			}
			sb.append('"').append(LINE_BREAK);
		}
		// Every header of the content goes into the part, each on its own line.
		for (Map.Entry<CaseInsensitiveString, List<HttpHeader>> headers : content.getHeaders()) {
			for (HttpHeader header : headers.getValue()) {
				header.appendToStringBuilder(sb);
				sb.append(LINE_BREAK);
			}
		}
		// The empty line ends the part's headers, and the content follows directly after it.
		sb.append(LINE_BREAK);
		return sb.toString().getBytes(HEADER_CHARSET);
	}
}
