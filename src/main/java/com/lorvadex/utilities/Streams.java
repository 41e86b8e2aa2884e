package com.lorvadex.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.DeflaterInputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.InflaterOutputStream;

/**
 * Contains static helper methods for performing validation and conversion
 * operations on {@link InputStream} and {@link OutputStream} like types.
 */
public final class Streams {
	/**
	 * Represents the default buffer size for copy and read operations
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	/**
	 * Reads the contents of an input stream into a String using the default
	 * buffer size
	 * 
	 * @param stream
	 *            the contents of the stream
	 * @return the stream converted to String
	 * @throws IOException
	 *             on error
	 */
	public static String convertToString(InputStream stream) throws IOException {
		StringBuilder sb = new StringBuilder();

		if (stream != null) {
			// The reader is never closed, so the caller keeps ownership of the stream and must
			// close it.
			@SuppressWarnings("resource")
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			// The buffer is 8192 chars, and partial reads append only the filled portion.
			char[] buffer = new char[DEFAULT_BUFFER_SIZE];
			int read;

			// A failed reset is not fatal, reading continues from the current
			// position
			try {
				// The reset returns a marked stream to its mark before reading, so reading can
				// begin at the marked position rather than the current one.
				resetStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// InputStreamReader uses the platform default charset, so non-ASCII content decodes
			// differently across platforms.
			while ((read = br.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		}

		return sb.toString();
	}

	/**
	 * Copies the contents of the input stream into the output stream, using
	 * the default buffer size
	 * 
	 * @param source
	 *            the source input stream
	 * @param target
	 *            the target output stream
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static void copy(InputStream source, OutputStream target) throws IOException {
		byte[] buffer = new byte[Streams.DEFAULT_BUFFER_SIZE];
		int bytesRead;

		// read may return fewer bytes than the buffer holds, so only bytesRead bytes are written.
		// Neither stream is flushed or closed here.
		while ((bytesRead = source.read(buffer)) != -1) {
			target.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Ensures the input stream is buffered using the default
	 * {@link Streams#DEFAULT_BUFFER_SIZE buffer size}. If the input stream
	 * is is already buffered or represents a
	 * {@link InflaterInputStream inflated} or
	 * {@link DeflaterInputStream deflated} input stream, it is not affected
	 * 
	 * @param stream
	 *            the input stream to buffered
	 * @return the buffered input stream
	 */
	public static InputStream ensureStreamIsBuffered(InputStream stream) {
		return ensureStreamIsBuffered(stream, Streams.DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Ensures the input stream is buffered using the buffer size parameter.
	 * If the input stream is is already buffered or represents a
	 * {@link InflaterInputStream inflated} or
	 * {@link DeflaterInputStream deflated} input stream, it is not affected
	 * 
	 * @param stream
	 *            the input stream to buffered
	 * @param bufferSize
	 *            the buffer size used to buffer the stream
	 * @return the buffered input stream
	 */
	public static InputStream ensureStreamIsBuffered(InputStream stream, int bufferSize) {
		// Inflater and deflater streams are passed through unwrapped. A null stream gets wrapped
		// into a BufferedInputStream that fails on first use.
		return stream instanceof BufferedInputStream || stream instanceof InflaterInputStream
				|| stream instanceof DeflaterInputStream
						? stream
						: new BufferedInputStream(stream, bufferSize);
	}

	/**
	 * Ensures the output stream is buffered using the default
	 * {@link Streams#DEFAULT_BUFFER_SIZE buffer size}. If the output stream
	 * is is already buffered or represents a
	 * {@link InflaterOutputStream inflated} or
	 * {@link DeflaterOutputStream deflated} output stream, it is not
	 * affected
	 * 
	 * @param stream
	 *            the output stream to buffered
	 * @return the buffered output stream
	 */
	public static OutputStream ensureStreamIsBuffered(OutputStream stream) {
		return ensureStreamIsBuffered(stream, Streams.DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Ensures the output stream is buffered using the buffer size parameter.
	 * If the output stream is is already buffered or represents a
	 * {@link InflaterOutputStream inflated} or
	 * {@link DeflaterOutputStream deflated} output stream, it is not
	 * affected
	 * 
	 * @param stream
	 *            the output stream to buffered
	 * @param bufferSize
	 *            the buffer size used to buffer the stream
	 * @return the buffered output stream
	 */
	public static OutputStream ensureStreamIsBuffered(OutputStream stream, int bufferSize) {
		// An unwrapped stream returned here still needs flushing by the caller; a new
		// BufferedOutputStream needs flushing before its data reaches the target.
		return stream instanceof BufferedOutputStream || stream instanceof InflaterOutputStream
				|| stream instanceof DeflaterOutputStream
						? stream
						: new BufferedOutputStream(stream, bufferSize);
	}

	/**
	 * Attempts to reset the stream provided, if the input stream is not
	 * null and supports marking
	 * 
	 * @param stream
	 *            the stream to reset
	 * @throws IOException
	 *             on reset error
	 */
	public static void resetStream(InputStream stream) throws IOException {
		// Streams without mark support are left untouched. reset on a stream that was never marked
		// may throw IOException.
		if (stream != null && stream.markSupported()) {
			stream.reset();
		}
	}

	/**
	 * Converts the specific input stream to a {@link BufferedInputStream},
	 * using the default {@link Streams#DEFAULT_BUFFER_SIZE buffer size}. If
	 * the input stream is null, a new {@link BufferedInputStream buffered
	 * input stream} will be created
	 * 
	 * @param stream
	 *            the stream to convert
	 * @return a {@link BufferedInputStream} from the stream parameter
	 */
	public static BufferedInputStream toBufferedInputStream(InputStream stream) {
		return toBufferedInputStream(stream, Streams.DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Converts the specific input stream to a {@link BufferedInputStream},
	 * using the provided buffer size. If the input stream is null, a new
	 * {@link BufferedInputStream buffered input stream} will be created
	 * 
	 * @param stream
	 *            the stream to convert
	 * @param bufferSize
	 *            the buffer size used to buffer the stream
	 * @return a {@link BufferedInputStream} from the stream parameter
	 */
	public static BufferedInputStream toBufferedInputStream(InputStream stream, int bufferSize) {
		// An existing BufferedInputStream is returned as-is, so bufferSize is ignored in that
		// case.
		return (stream instanceof BufferedInputStream)
				? (BufferedInputStream) stream
				: new BufferedInputStream(stream, bufferSize);
	}

	/**
	 * Converts the specific output stream to a {@link BufferedOutputStream},
	 * using the default {@link Streams#DEFAULT_BUFFER_SIZE buffer size}. If
	 * the output stream is null, a new {@link BufferedOutputStream buffered
	 * output stream} will be created
	 * 
	 * @param stream
	 *            the stream to convert
	 * @return a {@link BufferedOutputStream} from the stream parameter
	 */
	public static BufferedOutputStream toBufferedOutputStream(OutputStream stream) {
		return toBufferedOutputStream(stream, Streams.DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Converts the specific output stream to a {@link BufferedOutputStream},
	 * using the provided buffer size. If the input stream is null, a new
	 * {@link BufferedOutputStream buffered output stream} will be created
	 * 
	 * @param stream
	 *            the stream to convert
	 * @param bufferSize
	 *            the buffer size used to buffer the stream
	 * @return a {@link BufferedOutputStream} from the stream parameter
	 */
	public static BufferedOutputStream toBufferedOutputStream(OutputStream stream, int bufferSize) {
		// An existing BufferedOutputStream is returned as-is, ignoring bufferSize. A newly created
		// wrapper must be flushed, or the buffered bytes never reach the stream.
		return (stream instanceof BufferedOutputStream)
				? (BufferedOutputStream) stream
				: new BufferedOutputStream(stream, bufferSize);
	}
}
