package com.lorvadex.utilities.net.http.content;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.net.http.HttpContent;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content read from a stream, such as the body of a response. The stream can be serialized once
 * and is closed with this content.
 */
public class StreamContent extends HttpContent {
	// Properties
	/**
	 * The stream the content is read from.
	 */
	protected InputStream _inputStream;

	// Constructors
	public StreamContent(final InputStream inputStream) {
		super();
		// From here this content owns the stream, and close() closes it.
		_inputStream = inputStream;
	}

	// Life Cycle Management
	@Override
	public void close() {
		Closeables.safeClose(_inputStream);
	}

	// Public Methods
	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getSerializeToStreamTask(final OutputStream outputStream)
								throws IOException {
		// false keeps the stream open until close(). A second serialization would read on from
		// where the first one stopped.
		return getCopyTask(_inputStream, false, outputStream);
	}

	/**
	 * The length of a stream is not known before it has been read.
	 * @return -1
	 */
	@Override
	public long tryComputeLength() {
		return -1;
	}

	// Protected Methods
	/**
	 * A {@link Task} that copies the input stream to the output stream. Its progress is the number
	 * of bytes copied out of {@link #tryComputeLength()}.
	 * @param inputStream The stream to copy.
	 * @param closeInputStream Whether to close the input stream when the copy ends.
	 * @param outputStream The stream to copy to, which is left open.
	 */
	protected Task<Void, Void, BoundedProgress<Long>, Void> getCopyTask(final InputStream inputStream,
			final boolean closeInputStream, final OutputStream outputStream) {
		return new Task<Void, Void, BoundedProgress<Long>, Void>() {
			@Override
			protected Void run(Void... x) throws Exception {
				try {
					// The total is -1 when the length is unknown. FileContent overrides
					// tryComputeLength to give the real size.
					BoundedProgress<Long> progress = new BoundedProgress<Long>(0L, tryComputeLength());
					byte[] buffer = new byte[_bufferSize];
					int bytesRead;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						// Checked after each read and before that chunk is written.
						checkCancellationPending();
						outputStream.write(buffer, 0, bytesRead);
						// Adds the bytes actually read, which may be fewer than the buffer holds.
						progress.Progress += bytesRead;
						setProgress(progress, true);
					}
				} finally {
					// Runs whether the copy ends, fails or is cancelled. The output stream is
					// never closed here.
					if (closeInputStream) {
						Closeables.safeClose(inputStream);
					}
				}
				return null;
			}
		};
	}
}
