package com.lorvadex.utilities.net.http.content;

import com.lorvadex.utilities.tasks.BoundedProgress;
import com.lorvadex.utilities.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Content read from a file. The file is opened each time the content is serialized, so a retried
 * request sends it whole again. Its Content-Type is application/octet-stream until one is set.
 */
public class FileContent extends StreamContent {
	// Properties
	protected final File _file;

	// Constructors
	public FileContent(final String filePath) {
		// No stream is held, so close() has nothing open to release. Each serialization opens its
		// own stream.
		super(null);
		_file = new File(filePath);
		setDefaultContentType();
	}

	// Public Methods
	/**
	 * Gets the name of the file, without its directory.
	 */
	public String getFileName() {
		return _file.getName();
	}

	/**
	 * Opens the file, so a file that cannot be read fails here.
	 */
	@Override
	public Task<Void, Void, BoundedProgress<Long>, Void> getSerializeToStreamTask(final OutputStream outputStream)
								throws IOException {
		// true closes the file stream when the copy ends, because this method opened it.
		return getCopyTask(new FileInputStream(_file), true, outputStream);
	}

	@Override
	public long tryComputeLength() {
		// File.length gives 0 for a missing file. A missing file therefore reports length 0 until
		// serialization fails to open it.
		return _file.length();
	}
}
