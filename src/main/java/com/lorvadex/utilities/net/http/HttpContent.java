package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Streams;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.Tuple2;
import com.lorvadex.utilities.media.MediaTypes;
import com.lorvadex.utilities.net.http.headers.ContentTypeHeader;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Represents how HTTP content may be read from or serialized to a stream.
 * This class is intended to be inherited by any other {@link HttpContent}.
 */
public abstract class HttpContent implements Closeable {
	// Properties 
	/**
	 * The buffer size to use when writing and reading data to/from streams.
	 */
	protected int _bufferSize;
	/**
	 * The headers of this content.
	 */
	protected HttpHeaderMap _headers;
	
	// Constructors
	protected HttpContent() {
		// Each instance gets its own empty header map and a default buffer of 8192 bytes.
		_headers = new HttpHeaderMap();
		_bufferSize = Streams.DEFAULT_BUFFER_SIZE;
	}
	
	// Life Cycle Management 
	@Override
	public void close() {
		
	}
	
	// Abstract Methods 
	/**
	 * A {@link Task} that should serialize its contents to the provided {@link OutputStream}.
	 * @param outputStream The output stream to serialize the contents of this
	 * content to.
	 * @throws IOException if an I/O error occurs while serializing an instance of this content.
	 */
	public abstract Task<Void, Void, BoundedProgress<Long>, Void> getSerializeToStreamTask(OutputStream outputStream)
								throws IOException;
	
	/**
	 * Tries to compute the length of the content in bytes.
	 * @return The length (in bytes) of the content.
	 */
	public abstract long tryComputeLength();
	
	// Public Accessors 
	/**
	 * Gets the default buffer size for this content, i.e. the default size of byte buffers
	 * for streams.
	 * @return The buffer size for this content.
	 */
	public int getBufferSize() {
		return _bufferSize;
	}
	
	/**
	 * Gets the headers of this content.
	 * @return The content headers associated with this content object.
	 */
	public HttpHeaderMap getHeaders() {
		return _headers;
	}
	
	/**
	 * Gets all of the content as a string, decoded with the charset of the Content-Type
	 * header if one is given, otherwise with the platform default.
	 * @return A task whose result is the entire content as a string.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, String> getReadAsStringTask() throws IOException {
		return new Task<Void, Void, BoundedProgress<Long>, String>() {
			@Override
			protected final String run(Void... x) throws Exception {
				// The whole content is buffered in memory before decoding, so memory use grows
				// with the size of the content.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(HttpContent.this._bufferSize);
				HttpContent.this.getSerializeToStreamTask(outputStream).addListener(
						new BasicTaskListener<Void, BoundedProgress<Long>, Void>() {
					@Override public void onTaskProgressChanged(
							Task<?, Void, BoundedProgress<Long>, Void> task,
							TaskProgressChangedEventArgs<BoundedProgress<Long>> e) {
						BoundedProgress<Long> myProgress = e.getProgress();
						setProgress(myProgress, false);
						notifyTaskProgressChanged(e);
					}
				}).setCancellationToken(getCancellationToken()).executeSynchronously().awaitResult();
				checkCancellationPending();
				// The charset from Content-Type is used when present. Otherwise the platform
				// default charset applies, which can vary between machines.
				HttpHeader contentTypeHeader = HttpContent.this._headers.getFirst(HttpResponseHeaders.ContentType);
				if (contentTypeHeader != null) {
					// A charset name that Java does not recognise makes the toString call throw,
					// and the task then fails.
					String charset = new ContentTypeHeader().populateFrom(contentTypeHeader).getCharset();
					if (Strings.isNotNullOrWhitespace(charset)) {
						checkCancellationPending();
						return outputStream.toString(charset);
					}
				}
				checkCancellationPending();
				return outputStream.toString();
			}
		};
	}
	
	/**
	 * Gets all the content as a byte array.
	 * @return A task whose result is the entire content as a byte array.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, byte[]> getReadAsByteArrayTask()
								throws IOException {
		return getReadAsByteArrayTask(_bufferSize);
	}
	
	/**
	 * Gets all the content as a byte array with a given initial buffer size.
	 * @param initialBufferSize The initial size of the buffer for holding the stream contents in bytes.
	 * @return A task whose result is the entire content as a byte array.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, byte[]> getReadAsByteArrayTask(
										final int initialBufferSize) throws IOException {
		return new Task<Void, Void, BoundedProgress<Long>, byte[]>() {
			@Override
			protected final byte[] run(Void... x) throws Exception {
				// The buffer size is only a starting capacity; the output stream grows to fit all
				// the content.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(initialBufferSize);
				HttpContent.this.getSerializeToStreamTask(outputStream).addListener(
						new BasicTaskListener<Void, BoundedProgress<Long>, Void>() {
					@Override public void onTaskProgressChanged(
							Task<?, Void, BoundedProgress<Long>, Void> task,
							TaskProgressChangedEventArgs<BoundedProgress<Long>> e) {
						BoundedProgress<Long> myProgress = e.getProgress();
						setProgress(myProgress, false);
						notifyTaskProgressChanged(e);
					}
				}).setCancellationToken(getCancellationToken()).executeSynchronously().awaitResult();
				return outputStream.toByteArray();
			}
		};
	}
	
	/**
	 * Gets two objects as a {@link Tuple2}: 1) The piped stream that can be used to consume the
	 * content of this content object and 2) the associated {@link Task}
	 * that will write the contents of this content to the piped stream.
	 * @return A {@link Tuple2} containing the piped stream and the task that writes to it.
	 * @throws IOException if an I/O error occurs while creating the pipe or the task.
	 */
	public Tuple2<PipedInputStream, Task<Void, Void, BoundedProgress<Long>, Void>>
									getReadAsPipedStreamTaskTuple() throws IOException {
		return getReadAsPipedStreamTaskTuple(_bufferSize);
	}
	
	/**
	 * Gets two objects as a {@link Tuple2}: 1) The piped stream that can be used to consume the
	 * content of this content object and 2) the associated {@link Task}
	 * that will write the contents of this content to the piped stream. The task runs on
	 * {@link Task#DEFAULT_CACHED_THREAD_POOL_EXECUTOR} and closes the writing end of the pipe
	 * when done.
	 * @param bufferSize The buffer size of the pipe.
	 * @return A {@link Tuple2} containing the piped stream and the task that writes to it.
	 * @throws IOException if an I/O error occurs while creating the pipe or the task.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Tuple2<PipedInputStream, Task<Void, Void, BoundedProgress<Long>, Void>>
			getReadAsPipedStreamTaskTuple(final int bufferSize) throws IOException {
		// The pipe capacity is bufferSize bytes. Once it is full, the writer blocks until the
		// reader takes data, so the writer task must run on a different thread from the reader.
		final PipedInputStream clonedInputStream = new PipedInputStream(bufferSize);
		final PipedOutputStream clonedOutputStream = new PipedOutputStream(clonedInputStream);
		// The continuation closes the writing end of the pipe when serialization ends, so the
		// reader sees end of stream instead of waiting forever.
		Task<Task<Void, Void, BoundedProgress<Long>, Void>, Void, Void, Void> cleanupTask =
			(Task) new Task<Task<Void, Void, BoundedProgress<Long>, Void>, Void, Void, Void>(){
			@Override protected Void run(Task<Void, Void, BoundedProgress<Long>, Void>... tasks) throws Exception {
				Closeables.safeClose(clonedOutputStream);
				return null;
			}
		};
		// Running on the cached thread pool keeps writing off the reader's thread. The task is
		// returned unstarted, and the caller must execute it.
		Task<Void, Void, BoundedProgress<Long>, Void> readStreamTask = getSerializeToStreamTask(
				clonedOutputStream).setExecutor(Task.DEFAULT_CACHED_THREAD_POOL_EXECUTOR)
				.addContinuation(cleanupTask);
		return new Tuple2<PipedInputStream, Task<Void, Void, BoundedProgress<Long>, Void>>(clonedInputStream,
				readStreamTask);
	}
	
	/**
	 * Gets all the content as a stream.
	 * @return A task whose result is an {@link InputStream} over the entire content.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, InputStream> getReadAsStreamTask()
								throws IOException {
		return getReadAsStreamTask(_bufferSize);
	}
	
	/**
	 * Gets all the content as a stream with a given initial buffer size.
	 * @param initialBufferSize The initial size of the buffer for holding the stream contents in bytes.
	 * @return A task whose result is an {@link InputStream} over the entire content.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, InputStream> getReadAsStreamTask(
										final int initialBufferSize) throws IOException {
		return new Task<Void, Void, BoundedProgress<Long>, InputStream>() {
			@Override
			protected final InputStream run(Void... x) throws Exception {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(initialBufferSize);
				HttpContent.this.getSerializeToStreamTask(outputStream).addListener(
						new BasicTaskListener<Void, BoundedProgress<Long>, Void>() {
					@Override public void onTaskProgressChanged(
							Task<?, Void, BoundedProgress<Long>, Void> task,
							TaskProgressChangedEventArgs<BoundedProgress<Long>> e) {
						BoundedProgress<Long> myProgress = e.getProgress();
						setProgress(myProgress, false);
						notifyTaskProgressChanged(e);
					}
				}).setCancellationToken(getCancellationToken()).executeSynchronously().awaitResult();
				// The content is fully copied into a new in-memory stream, so the returned stream
				// no longer depends on the source.
				checkCancellationPending();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
				try {
					// Resets the new stream to its start; any IOException is sent to onException
					// instead of failing the task.
					Streams.resetStream(inputStream);
				} catch (IOException e) {
					onException(e);
				}
				return inputStream;
			}
		};
	}

	/**
	 * Sets the default buffer size for this content, i.e. the default size of byte buffers
	 * for streams.
	 * Must be a value greater than 0.
	 * @param bufferSize The buffer size for this content.
	 */
	protected void setBufferSize(int bufferSize) {
		// Zero or negative sizes are silently ignored and the previous size is kept.
		if (bufferSize > 0) {
			_bufferSize = bufferSize;
		}
	}
	
	/**
	 * Sets the Content-Type header for this content.
	 * @param mediaType The value of the new media-type/Content-Type header.
	 */
	public void setContentType(final String mediaType) {
		ContentTypeHeader mediaTypeHeader = new ContentTypeHeader(mediaType);
		// Replaces any existing Content-Type header rather than adding a second one.
		_headers.set(mediaTypeHeader);
	}
	
	/**
	 * Sets the Content-Type header for this content.
	 * @param contentType The new Content-Type header.
	 */
	public void setContentType(final ContentTypeHeader contentType) {
		_headers.set(contentType);
	}
	
	/**
	 * Sets the Content-Type header for this content with the specified character set.
	 * @param mediaType The value of the new media-type/Content-Type header.
	 * @param charSet The character set for the new media type.
	 */
	public void setContentType(final String mediaType, final String charSet) {
		ContentTypeHeader mediaTypeHeader = new ContentTypeHeader(mediaType);
		mediaTypeHeader.setCharset(charSet);
		_headers.set(mediaTypeHeader);
	}
	
	/**
	 * Sets the Content-Type header for this content to the octet-stream media type.
	 */
	public void setDefaultContentType() {
		// Used when nothing more specific is known about the content, so it is treated as raw
		// bytes.
		setContentType(MediaTypes.ApplicationOctetStream.toString());
	}
	
	
}
