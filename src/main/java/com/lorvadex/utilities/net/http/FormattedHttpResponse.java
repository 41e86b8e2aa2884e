package com.lorvadex.utilities.net.http;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.TypeToken;
import com.lorvadex.utilities.data.Tuple2;
import com.lorvadex.utilities.exceptions.DeserializationException;
import com.lorvadex.utilities.net.http.formatting.MediaTypeFormatter;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskFailedEventArgs;
import com.lorvadex.utilities.tasks.TaskProgressChangedEventArgs;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.util.concurrent.ExecutionException;

/**
 * Represents a formatted HTTP response message, including the status code and data.
 * @param <TResponse> The type the response content is deserialized into.
 */
public class FormattedHttpResponse<TResponse> extends HttpResponse {
	// Constants 
	public static final boolean DEFAULT_CLOSE_RESOURCES_AFTER_DESERIALIZATION = true;
	
	// Properties 
	/**
	 * Represents the deserialized version of the original response. This will be set by deserializing
	 * the response into this object once, after that, every future access to this property will
	 * return this object instead of re-deserializing the response stream.
	 */
	protected Object _deserializedResponse;
	/**
	 * The type of the generic argument in this response.
	 */
	protected TypeToken<TResponse> _responseTypeToken;
	/**
	 * Represents the current media type formatter for this request's Content-Type and its serialized data.
	 */
	protected MediaTypeFormatter _mediaTypeFormatter;
	/**
	 * The content stream of this response, which is only populated after deserializing the
	 * {@link HttpResponse#getContent()} through the {@link MediaTypeFormatter}.
	 */
	protected InputStream _contentStream;
	
	// Constructors 
	public FormattedHttpResponse(final HttpRequest request,
			final TypeToken<TResponse> responseTypeToken,
			final MediaTypeFormatter mediaTypeFormatter) {
		this(request, responseTypeToken, null, mediaTypeFormatter);
	}
	
	public FormattedHttpResponse(final HttpResponse httpResponse,
			final TypeToken<TResponse> responseTypeToken,
			final MediaTypeFormatter mediaTypeFormatter) {
		// Wraps an existing response by copying its request, content, streams, status and
		// exception, so the wrapper reads the same underlying data as the original.
		this(httpResponse._request, responseTypeToken, httpResponse._content, mediaTypeFormatter);
		_bufferSize = httpResponse._bufferSize;
		_exception = httpResponse._exception;
		_responseStreamRaw = httpResponse._responseStreamRaw;
		_responseStreamTransformed = httpResponse._responseStreamTransformed;
		_statusCode = httpResponse._statusCode;
		_statusMessage = httpResponse._statusMessage;
	}
	
	/**
	 * 
	 * @param request The original {@link HttpRequest} request that spawned this response.
	 * @param responseTypeToken The type token of the type the content is deserialized into.
	 * @param httpContent The content of the response, or null if there is none.
	 * @param mediaTypeFormatter The media type formatter to apply to the returned content.
	 */
	public FormattedHttpResponse(final HttpRequest request, final TypeToken<TResponse> responseTypeToken,
			final HttpContent httpContent, final MediaTypeFormatter mediaTypeFormatter) {
		super(request, httpContent);
		_responseTypeToken = responseTypeToken;
		_mediaTypeFormatter = mediaTypeFormatter;
	}
	
	
	public FormattedHttpResponse(final HttpRequest request,
			final Exception ex) {
		// Response for a failed request. It has no type token or formatter, so deserializing
		// returns a null result through the exception branch.
		super(request, ex);
	}

	// Life Cycle Management 
	@Override
	public void close(boolean closeContent) {
		super.close(closeContent);
		// Also closes the piped stream that deserialization reads from. That stream is only set
		// once a deserialization task has run.
		Closeables.safeClose(_contentStream);
	}
	
	// Public Methods 
	/**
	 * Gets the deserialized response from the given and corresponding {@link MediaTypeFormatter},
	 * specified in the constructor to this object. This method is blocking and will also close
	 * the underlying resource stream(s). This method is shorthand for
	 * {@link FormattedHttpResponse#getDeserializedResponseTask(boolean)} with {@code closeResources}
	 * set to {@code true} and executing this task synchronously.
	 * @return The deserialized response in the encapsulated {@link MediaTypeFormatter}
	 * @throws IOException If an I/O error occurs while deserializing the content stream.
	 * @throws ExecutionException If an error occurs while deserializing using a
	 * {@link MediaTypeFormatter}-recommended {@link Task}.
	 * @throws InterruptedException If a {@link Thread}-interrupt occurs while actively deserializing using a
	 * {@link MediaTypeFormatter}-recommended {@link Task}.
	 */
	public TResponse getDeserializedResponse() throws IOException, ExecutionException, InterruptedException {
		Task<Void, Void, BoundedProgress<Long>, TResponse> deserializeResponseTask =
				getDeserializedResponseTask(DEFAULT_CLOSE_RESOURCES_AFTER_DESERIALIZATION);
		// The task runs on the calling thread. A failure surfaces as a DeserializationException
		// rather than as a null result.
		TResponse result = deserializeResponseTask.executeSynchronously().awaitResult();
		if (deserializeResponseTask.isFailed()) {
			throw new DeserializationException(deserializeResponseTask.getFailureException());
		}
		return result;
	}
	
	/**
	 * A {@link Task} that will deserialize the {@link MediaTypeFormatter}-provided
	 * {@link InputStream}. This is the same as calling
	 * {@link FormattedHttpResponse#getDeserializedResponseTask(boolean)} with
	 * {@code closeResources=true} (the default), and thus, close the underlying stream.
	 * @return A {@link Task} that will deserialize the {@link MediaTypeFormatter}-provided
	 * {@link InputStream}.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, TResponse> getDeserializedResponseTask()
									throws IOException {
		return getDeserializedResponseTask(DEFAULT_CLOSE_RESOURCES_AFTER_DESERIALIZATION);
	}
	
	/**
	 * A {@link Task} that will deserialize the {@link MediaTypeFormatter}-provided
	 * {@link InputStream}. If the response was already deserialized, failed or has no content,
	 * a completed task is returned instead.
	 * @param closeResources Whether or not to close the underlying resource streams.
	 * @return A {@link Task} that will deserialize the {@link MediaTypeFormatter}-provided
	 * {@link InputStream}.
	 * @throws IOException If an I/O error occurs while preparing the task.
	 */
	public Task<Void, Void, BoundedProgress<Long>, TResponse> getDeserializedResponseTask(boolean closeResources)
				throws IOException {
		// A cached result is reused without reading the content stream again, because that stream
		// can only be consumed once.
		if (_deserializedResponse != null) {
			Task<Void, Void, BoundedProgress<Long>, TResponse> returnTask;
			try {
				returnTask = Task.fromResult((TResponse) _deserializedResponse);
			} finally {
				if (closeResources) {
					close();
				}
			}
			return returnTask;
		}
		
		// A failed request yields a completed task with a null result and no deserialization
		// attempt. In every early branch, resources are still closed when requested, even if
		// creating the task throws.
		if (_exception != null) {
			Task<Void, Void, BoundedProgress<Long>, TResponse> failedTask;
			try {
				failedTask = Task.fromResult(null);
			} finally {
				if (closeResources) {
					close();
				}
			}
			return failedTask;
		}
		
		// With no content there is nothing to deserialize, so a null result is returned.
		HttpContent httpContent = getContent();
		if (httpContent == null) {
			Task<Void, Void, BoundedProgress<Long>, TResponse> nullTask;
			try {
				nullTask = Task.fromResult(null);
			} finally {
				if (closeResources) {
					close();
				}
			}
			return nullTask;
		}
		
		return new Task<Void, Void, BoundedProgress<Long>, TResponse>() {
			@Override
			protected TResponse run(Void... x) throws Exception {
				try {
					// A formatter is chosen for this request and response type before any bytes
					// are read.
					MediaTypeFormatter requestMediaTypeFormatter = _mediaTypeFormatter.
							getPerRequestMediaTypeFormatter(_request, _responseTypeToken);
					Tuple2<PipedInputStream, Task<Void, Void, BoundedProgress<Long>, Void>> pipedTuple =
							httpContent.getReadAsPipedStreamTaskTuple();
					// The read end is stored so that close() can release it even if
					// deserialization fails partway.
					_contentStream = pipedTuple.getItem1();
					// The content is written into the pipe asynchronously while it is read below
					pipedTuple.getItem2().setCancellationToken(getCancellationToken())
							.executeAsynchronously();
					// Reading runs synchronously on this task's thread while the writer fills the
					// pipe from another thread. Running both on one thread could block once the
					// pipe buffer is full. Progress and failure events from the inner task are
					// passed on to this task's listeners.
					_deserializedResponse = requestMediaTypeFormatter.getReadFromStreamTask(_contentStream,
							_responseTypeToken, httpContent).addListener(
									new BasicTaskListener<Void, BoundedProgress<Long>, TResponse>() {
						@Override public void onTaskProgressChanged(
								Task<?, Void, BoundedProgress<Long>, TResponse> task,
								TaskProgressChangedEventArgs<BoundedProgress<Long>> e) {
							BoundedProgress<Long> myProgress = e.getProgress();
							setProgress(myProgress, false);
							notifyTaskProgressChanged(e);
						}
						@Override public void onTaskFailed(Task<?, Void, BoundedProgress<Long>, TResponse> task,
								TaskFailedEventArgs e) {
							notifyTaskFailed(e);
						}
					}).executeSynchronously().awaitResult();
					return (TResponse) _deserializedResponse;
				} finally {
					// Runs after success, failure or cancellation alike, so the streams are closed
					// whenever closeResources is true.
					if (closeResources) {
						FormattedHttpResponse.this.close();
					}
				}
			}
		};
	}
}
