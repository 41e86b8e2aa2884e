package com.lorvadex.utilities;

import com.lorvadex.utilities.data.CustomStringEqualityComparer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for building file names and for listing, copying, reading, writing, deleting and
 * zipping files. The String overloads wrap their path in a File and defer to the File overloads.
 */
public final class Files {
	/**
	 * Accepts every name. It is the filter used by the listing overloads that take no filter.
	 */
	public static final FilenameFilter DEFAULT_FILE_NAME_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File directory, String name) {
			return true;
		}
	};
	public static final FileFilter DEFAULT_FILE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File directory) {
			return true;
		}
	};
	/**
	 * Orders files by their full path and ignores case, so "B/x" and "b/x" compare equal.
	 */
	public static final Comparator<File> DEFAULT_FILE_COMPARATOR = new Comparator<File>() {

		@Override
		public int compare(File file1, File file2) {
			return file1.getPath().compareToIgnoreCase(file2.getPath());
		}

	};
	public static final String DEFAULT_DELIMITER = "_";
	public static final String NEXT_FILE_NAME_DELIMITER = "-";

	public static final String EXTENSION_DELIMITER = ".";
	public static final String ZIP_EXTENSION = "zip";

	public static final int MIN_COMPRESSION_LEVEL = 0;
	public static final int MAX_COMPRESSION_LEVEL = 9;
	/**
	 * Defaults to the strongest compression that ZipOutputStream.setLevel accepts.
	 */
	public static final int DEFAULT_COMPRESSION_LEVEL = MAX_COMPRESSION_LEVEL;

	public static String appendToFileName(String filePath, String stamp) {
		return appendToFileName(filePath, stamp, DEFAULT_DELIMITER);
	}

	/**
	 * Inserts the delimiter and stamp between the base name and the extension. For example
	 * "dir/report.pdf" with stamp "2" and delimiter "-" gives "dir/report-2.pdf". A trailing
	 * separator on the input is kept.
	 */
	public static String appendToFileName(String filePath, String stamp,
			String delimiter) {
		File file = new File(filePath.trim());
		StringBuilder sb = new StringBuilder();
		// Passing false means a bare file name with no parent gets no leading separator.
		sb.append(extractDirectory(file.getPath(), false));
		sb.append(extractFileNameSansExtension(filePath));
		sb.append(delimiter);
		sb.append(stamp);
		sb.append(extractFileExtension(filePath, true));
		// This checks the untrimmed path, so trailing whitespace after the separator hides it.
		if (filePath.endsWith(File.separator)) {
			sb.append(File.separator);
		}
		return sb.toString();

	}

	public static String appendDateToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentFileDateStamp());
	}

	public static String appendLongDateToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentLongFileDateStamp());
	}

	public static String appendLongTimeStampToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentLongFileTimeStamp());
	}

	public static String appendShortDateToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentShortFileDateStamp());
	}

	public static String appendShortTimeStampToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentShortFileTimeStamp());
	}

	public static String appendTimeStampToFileName(String filePath) {
		return appendToFileName(filePath, Dates.getCurrentFileTimeStamp());
	}

	/**
	 * Puts the stamp and delimiter ahead of the whole file name, extension included. For example
	 * "dir/a.txt" with "x" and "_" gives "dir/x_a.txt".
	 */
	public static String prependToFileName(String filePath, String stamp,
			String delimiter) {
		File file = new File(filePath.trim());
		StringBuilder sb = new StringBuilder();
		sb.append(extractDirectory(file.getPath(), false));
		sb.append(stamp);
		sb.append(delimiter);
		sb.append(file.getName());
		if (filePath.endsWith(File.separator)) {
			sb.append(File.separator);
		}
		return sb.toString();
	}

	public static String prependToFileName(String filePath, String stamp) {
		return prependToFileName(filePath, stamp, DEFAULT_DELIMITER);
	}

	public static String prependDateToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentFileDateStamp());
	}

	public static String prependLongDateToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentLongFileDateStamp());
	}

	public static String prependLongTimeStampToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentLongFileTimeStamp());
	}

	public static String prependShortDateToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentShortFileDateStamp());
	}

	public static String prependShortTimeStampToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentShortFileTimeStamp());
	}

	public static String prependTimeStampToFileName(String filePath) {
		return prependToFileName(filePath, Dates.getCurrentFileTimeStamp());
	}

	public static void copyFile(File source, File destination)
			throws IOException {
		copyFile(source, destination, true);
	}

	/**
	 * Copies the bytes of source over destination, which is replaced in place. With
	 * createDestination the missing parent directories are created first.
	 */
	public static void copyFile(File source, File destination,
			boolean createDestination) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		if (createDestination) {
			createFile(destination);
		}
		// If destination is an existing directory, createNewFile does nothing, and opening the
		// output stream then throws.
		if (!destination.isFile()) {
			destination.createNewFile();
		}
		try {
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(destination).getChannel();
			// A single transferFrom call may move fewer bytes than requested. The byte count it
			// returns is not checked here.
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally {
			// Both channels are closed even if opening the output or the transfer fails.
			Closeables.safeClose(inputChannel);
			Closeables.safeClose(outputChannel);
		}
	}

	public static void copyFile(String sourcePath, String destinationPath)
			throws IOException {
		copyFile(sourcePath, destinationPath, true);
	}

	public static void copyFile(String sourcePath, String destinationPath,
			boolean createDestination) throws IOException {
		copyFile(new File(sourcePath), new File(destinationPath),
				createDestination);
	}

	/**
	 * Returns true when the directory already exists. Otherwise it returns the result of mkdirs,
	 * which also creates missing parents.
	 */
	public static boolean createDirectory(File directory) {
		if (!directory.isDirectory()) {
			return directory.mkdirs();
		}
		return true;
	}

	public static boolean createDirectory(String directoryPath) {
		File directory = new File(directoryPath);
		if (!directory.isDirectory()) {
			return directory.mkdirs();
		}
		return true;
	}

	/**
	 * Returns true for any existing path, even a directory. Otherwise it creates the parent
	 * directories and then an empty file.
	 */
	public static boolean createFile(File file) throws IOException {
		if (!file.exists()) {
			// getParent is null for a bare name with no directory, so no directory is created then.
			if (file.getParent() != null) {
				createDirectory(file.getParent());
			}
			return file.createNewFile();
		}
		return true;
	}

	public static boolean createFile(String filePath) throws IOException {
		return createFile(new File(filePath));
	}

	/**
	 * Deletes depth first, because File.delete removes a directory only when it is empty. Failures
	 * are ignored, so leftovers can remain. A null argument does nothing.
	 */
	public static void deleteDirectory(File directory) {
		if (directory != null) {
			File[] children = directory.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDirectory(child);
				}
			}
			directory.delete();
		}
	}

	public static boolean directoryExists(String path) {
		return new File(Strings.safeTrim(path)).isDirectory();
	}

	public static String extractDirectory(String filePath) {
		return extractDirectory(filePath, true);
	}

	/**
	 * Extracts the directory name
	 * 
	 * @param filePath
	 *            The parameter corresponds to the file directory that the
	 *            function will extract.
	 * @return The function returns the entire directory:
	 *         "c:\\test_folder\\".
	 */
	public static String extractDirectory(String filePath,
			boolean careAboutEndPathSeparator) {
		// Treats the path as a directory when it exists as one or ends with the separator.
		// Otherwise the parent is used. The result always ends in a separator when it is
		// non-empty. An empty result becomes just the separator only when
		// careAboutEndPathSeparator is true.
		File file = new File(filePath.trim());
		StringBuilder sb = new StringBuilder();
		if (file.isDirectory() || filePath.endsWith(File.separator)) {
			sb.append(file.getPath());
		} else {
			String parentPath = file.getParent();
			if (Strings.isNotNullOrEmpty(parentPath, true)) {
				sb.append(parentPath);
			}
		}
		if ((sb.length() <= 0 && careAboutEndPathSeparator)
				|| (sb.length() > 0
						&& sb.charAt(sb.length() - 1) != File.separatorChar)) {
			sb.append(File.separator);
		}
		return sb.toString();

	}

	/**
	 * 
	 * @param file
	 *            The file to read the extension of.
	 * @return The function returns the file extension of the file File.
	 */
	public static String extractFileExtension(File file) {
		return extractFileExtension(file, false);
	}

	/**
	 * The checks index > 1 and index < length mean three things. Names such as ".bashrc" have no
	 * extension. The first character is never read as a delimiter. A trailing dot gives "". For
	 * example "a.doc" gives "" because its dot is at index 1, while "ab.doc" gives "doc", or
	 * ".doc" with the delimiter included.
	 */
	public static String extractFileExtension(File file,
			boolean includeDelimiter) {
		String filePath = file.getName();
		int indexOfDelimiter = filePath.lastIndexOf(EXTENSION_DELIMITER);
		if (!includeDelimiter) {
			// Skips past the dot when it is not wanted. When there is no dot, -1 becomes 0 and the
			// range check rejects it.
			indexOfDelimiter += 1;
		}
		return (indexOfDelimiter > 1 && indexOfDelimiter < filePath.length() ? filePath
				.substring(indexOfDelimiter) : "");
	}

	public static String extractFileExtension(String filePath) {
		return extractFileExtension(filePath, false);
	}

	/**
	 * Extracts the file extension
	 * 
	 * @param filePath
	 *            The parameter corresponds to the file that the function will
	 *            extract the extention from.
	 * @param includeDelimiter
	 *            Include the extension delimiter in the extracted file
	 *            extension.
	 * @return The function returns the extension of the intended file: "doc".
	 */
	public static String extractFileExtension(String filePath,
			boolean includeDelimiter) {
		return extractFileExtension(new File(filePath.trim()), includeDelimiter);
	}

	/**
	 * Extracts the file name
	 * 
	 * @param filePath
	 *            The parameter corresponds to the file name that the function
	 *            will extract.
	 * @return The function returns the file name without its directory:
	 *         "text_file.doc".
	 */
	public static String extractFileName(String filePath) {
		return new File(filePath.trim()).getName();
	}

	/**
	 * 
	 * @param file
	 *            The file to read the name of.
	 * @return The function returns the file name of the file File, sans the
	 *         file extension. e.g. "text_file"
	 */
	public static String extractFileNameSansExtension(File file) {
		// Uses the same dot rule as extractFileExtension, so a name whose only dot is at index 0
		// or 1 keeps that dot. For example "a.b" stays "a.b".
		String filePath = file.getName();
		int indexOfDelimiter = filePath.lastIndexOf(EXTENSION_DELIMITER);
		return (indexOfDelimiter > 1 ? filePath.substring(0, indexOfDelimiter)
				: filePath);
	}

	public static String extractFileNameSansExtension(String filePath) {
		// Unlike most of the String overloads, this one does not trim the path.
		return extractFileNameSansExtension(new File(filePath));
	}

	public static String extractParentDirectory(String filePath) {
		return extractParentDirectory(filePath, true);
	}

	/**
	 * Always uses the parent of the path, even when the path is itself a directory. The result
	 * ends with a separator when non-empty. An empty result becomes just the separator only when
	 * includeEndPathSeparator is true.
	 */
	public static String extractParentDirectory(String filePath,
			boolean includeEndPathSeparator) {
		File file = new File(filePath.trim());
		StringBuilder sb = new StringBuilder();
		String parentPath = file.getParent();
		if (Strings.isNotNullOrEmpty(parentPath, true)) {
			sb.append(parentPath);
		}
		if ((sb.length() > 0 && sb
				.charAt(sb.length() - 1) != File.separatorChar)
				|| (sb.length() <= 0 && includeEndPathSeparator)) {
			sb.append(File.separator);
		}
		return sb.toString();

	}

	/***
	 * From a base path and a path, extract the relative path. E.g. if the
	 * relative path parts were ham and spam, the relative path will be
	 * \ham\spam
	 * 
	 * @param basePath
	 *            The leading part of the path that does not need to be included
	 *            in the relative path.
	 * @param path
	 *            The path to be transformed into a relative path.
	 * @return The relative path.
	 */
	public static String ExtractRelativePath(String basePath, String path) {
		// When the path starts with the base path, ignoring case, the result is the remainder,
		// lower-cased and starting with a separator. Otherwise the path is returned unchanged.
		if (Strings.isNotNullOrEmpty(path) && Strings.isNotNullOrEmpty(path)) {
			String lowerBasePath = basePath.toLowerCase();
			String lowerPath = path.toLowerCase();
			if (lowerPath.startsWith(lowerBasePath)) {
				path = lowerPath.substring(lowerBasePath.length());
				if (!path.startsWith(File.separator)) {
					path = File.separator + path;
				}
			}
		}
		return path;

	}

	public static boolean fileExists(String path) {
		return new File(Strings.safeTrim(path)).isFile();
	}

	/**
	 * Extracts a file list from a specified directory. Returns a list of
	 * files contained in the directory passed.
	 * 
	 * @param directory
	 *            list directory files from
	 * @return An ArrayList of files.
	 */
	public static ArrayList<File> getDirectoryListing(File directory) {
		return getDirectoryListing(directory, DEFAULT_FILE_NAME_FILTER);
	}

	public static ArrayList<File> getDirectoryListing(File directory,
			boolean includeDescendantFiles) {
		return getDirectoryListing(directory, DEFAULT_FILE_NAME_FILTER,
				includeDescendantFiles);
	}

	public static ArrayList<File> getDirectoryListing(File directory,
			FileFilter fileFilter) {
		return getDirectoryListing(directory, fileFilter, false);
	}

	/**
	 * Each directory is added to the list and then followed by its contents, in depth-first order.
	 * listFiles returns null for a path that is not a directory, so that case throws here.
	 */
	public static ArrayList<File> getDirectoryListing(File directory,
			FileFilter fileFilter, boolean includeDescendantFiles) {
		ArrayList<File> fileList = new ArrayList<File>();
		for (File file : directory.listFiles(fileFilter)) {
			fileList.add(file);
			if (includeDescendantFiles) {
				if (file.isDirectory()) {
					for (File child : getDirectoryListing(file, fileFilter,
							includeDescendantFiles)) {
						fileList.add(child);
					}
				}
			}
		}
		return fileList;
	}

	public static ArrayList<File> getDirectoryListing(File directory,
			FilenameFilter filenameFilter) {
		return getDirectoryListing(directory, filenameFilter, false);
	}

	/**
	 * This variant lists only leaf entries when recursing, leaving out the directories themselves.
	 * A path that is not a directory yields an empty list. The name filter is applied at each
	 * level, so a directory that is filtered out hides its whole subtree.
	 */
	public static ArrayList<File> getDirectoryListing(File directory,
			FilenameFilter filenameFilter, boolean includeDescendantFiles) {
		ArrayList<File> fileList = new ArrayList<File>();
		if (directory.isDirectory()) {
			for (File file : directory.listFiles(filenameFilter)) {
				if (includeDescendantFiles && file.isDirectory()) {
					fileList.addAll(getDirectoryListing(file,
							filenameFilter, includeDescendantFiles));
				} else {
					fileList.add(file);
				}
			}
		}
		return fileList;
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath) {
		return getDirectoryListing(directoryPath, DEFAULT_FILE_NAME_FILTER);
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath,
			boolean includeDescendantFiles) {
		return getDirectoryListing(directoryPath, DEFAULT_FILE_NAME_FILTER,
				includeDescendantFiles);
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath,
			FileFilter fileFilter) {
		return getDirectoryListing(new File(directoryPath), fileFilter, false);
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath,
			FileFilter fileFilter, boolean includeDescendantFiles) {
		return getDirectoryListing(new File(directoryPath), fileFilter,
				includeDescendantFiles);
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath,
			FilenameFilter filenameFilter) {
		return getDirectoryListing(new File(directoryPath),
				filenameFilter, false);
	}

	public static ArrayList<File> getDirectoryListing(String directoryPath,
			FilenameFilter filenameFilter, boolean includeDescendantFiles) {
		return getDirectoryListing(new File(directoryPath),
				filenameFilter, includeDescendantFiles);
	}

	public static byte[] getFileBytes(File file) throws IOException {
		InputStream inputStream = null;
		try {
			// A byte array is indexed by int, so larger files are rejected before allocating.
			long fileSize = file.length();
			if (fileSize > Integer.MAX_VALUE) {
				throw new IOException(String.format(
						"File is too large (%s bytes)", fileSize));
			}
			byte[] fileData = new byte[fileSize == 0 ? 0 : (int) fileSize];
			inputStream = new FileInputStream(file);
			int offset = 0;
			int numRead = 0;
			// Reads until the array is full or the stream ends. If the file shrinks while being
			// read, the rest of the array stays zero.
			while (offset < fileData.length
					&& (numRead = inputStream.read(fileData, offset,
							fileData.length - offset)) >= 0) {
				offset += numRead;
			}
			return fileData;
		} finally {
			Closeables.safeClose(inputStream);
		}
	}

	/**
	 * Tries the name with "-1", then "-2" and so on, until no file exists at that path. For
	 * example, if a.txt and a-1.txt exist, the result is a-2.txt. Only regular files count, and
	 * the name is free only when checked, not reserved.
	 */
	public static File getNextAvailableFile(File file) {
		String filePath = file.getPath();
		String filePathWithIndex = filePath;
		int index = 1;
		while (fileExists(filePathWithIndex)) {
			filePathWithIndex = appendToFileName(filePath,
					String.valueOf(index), NEXT_FILE_NAME_DELIMITER);
			index++;
		}
		return new File(filePathWithIndex);
	}

	public static int getNextAvailableFileIndex(File file) {
		String filePath = file.getPath();
		String filePathWithIndex = filePath;
		int index = 1;
		while (fileExists(filePathWithIndex)) {
			filePathWithIndex = appendToFileName(filePath,
					String.valueOf(index), NEXT_FILE_NAME_DELIMITER);
			index++;
		}
		// Returns the suffix of the free name, or 0 when the original path is already free.
		return index - 1;
	}

	public static int getNextAvailableFileIndex(String filePath) {
		int index = 1;
		String filePathWithIndex = filePath;
		if (Strings.isNotNullOrEmpty(filePath)) {
			while (fileExists(filePathWithIndex)) {
				filePathWithIndex = appendToFileName(filePath,
						String.valueOf(index), NEXT_FILE_NAME_DELIMITER);
				index++;
			}
		}
		return index - 1;
	}

	public static String getNextAvailableFilePath(String filePath) {
		String filePathWithIndex = filePath;
		if (Strings.isNotNullOrEmpty(filePath)) {
			int index = 1;
			while (fileExists(filePathWithIndex)) {
				filePathWithIndex = appendToFileName(filePath,
						String.valueOf(index), NEXT_FILE_NAME_DELIMITER);
				index++;
			}
		}
		return filePathWithIndex;
	}

	public static File[] getOldFiles(File directory, int numberOfDaysOld) {
		return getOldFiles(directory, numberOfDaysOld, Strings.EMPTY_ARRAY);
	}

	/**
	 * Lists the direct children that were last modified at least numberOfDaysOld days ago. When
	 * extensions are given, a child must also match one of them. Returns an empty array instead of
	 * null.
	 */
	public static File[] getOldFiles(File directory, final int numberOfDaysOld,
			final String... extensionFilters) {

		File[] oldFiles = directory.listFiles(new FileFilter() {

			CustomStringEqualityComparer equalityComparer = new CustomStringEqualityComparer(
					false, true, false);
			{
				// Trims the caller's array in place, so the varargs array passed in is changed.
				for (int i = 0; i < extensionFilters.length; i++) {
					extensionFilters[i] = Strings
							.safeTrim(extensionFilters[i]);
				}
			}

			@Override
			public boolean accept(File file) {
				if (Objects.isNotNullOrEmpty(extensionFilters)) {
					// Extensions are compared without the dot, so callers should pass "log", not
					// ".log".
					return (Objects.in(
							Files.extractFileExtension(file), equalityComparer,
							extensionFilters)
							&& (Dates.daysBetween(file.lastModified(),
									Dates.getCurrentDateTime().getMillis()) >= numberOfDaysOld));
				} else {
					return Dates.daysBetween(file.lastModified(),
							Dates.getCurrentDateTime().getMillis()) >= numberOfDaysOld;
				}

			}
		});
		return (oldFiles != null ? oldFiles : new File[] {});
	}

	/**
	 * Reads all lines of text from a file. The lines are returned as a list
	 * of strings(String). A line ends at a line feed, a carriage return, or a
	 * carriage return followed by a line feed.
	 * 
	 * @param file
	 *            File object of file to be read.
	 * @return List of strings (String) containing contents of the file.
	 */
	public static ArrayList<String> readAllLines(File file) throws IOException {
		// Lines are read using the platform default charset, and the line terminators are removed.
		ArrayList<String> lines = null;
		BufferedReader reader = null;
		try {
			lines = new ArrayList<String>();
			String line = null;
			reader = new BufferedReader(new FileReader(file));
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			Closeables.safeClose(reader);
		}
		return lines;
	}

	public static ArrayList<String> readAllLines(String filePath)
			throws IOException {
		return readAllLines(new File(filePath));
	}

	/**
	 * Retrieves the content of a file as a single string.
	 * 
	 * @param file
	 *            The path to read file content from
	 * @return Contents of the file.
	 * @throws IOException
	 */
	public static String readAllText(File file) throws IOException {
		FileReader fileReader = null;
		char[] buffer = new char[Streams.DEFAULT_BUFFER_SIZE];
		StringBuilder sb = new StringBuilder();
		try {
			fileReader = new FileReader(file);
			int charactersRead = 0;
			// read returns 0 or more characters until it reaches the end, where it returns -1. The
			// buffer size only affects how many characters are read per call.
			while ((charactersRead = fileReader
					.read(buffer, 0, buffer.length)) >= 0) {
				sb.append(buffer, 0, charactersRead);
			}
		} finally {
			Closeables.safeClose(fileReader);
		}
		return sb.toString();
	}

	public static String readAllText(String filePath) throws IOException {
		return readAllText(new File(filePath));
	}

	public static void removeOldFiles(File directory, int numberOfDaysOld) {
		removeOldFiles(directory, numberOfDaysOld, Strings.EMPTY_ARRAY);
	}

	/**
	 * Delete failures are ignored.
	 */
	public static void removeOldFiles(File directory, int numberOfDaysOld,
			String... extensionFilters) {
		for (File oldFile : getOldFiles(directory, numberOfDaysOld,
				extensionFilters)) {
			oldFile.delete();
		}

	}

	public static File replaceExtension(File file, String extension) {
		// A bare file name stays without a directory part. An extension is
		// added even when the file had none.
		return new File(file.getParentFile(), String.format("%s.%s",
				extractFileNameSansExtension(file), extension));
	}

	public static String replaceExtension(String filePath, String extension) {
		return replaceExtension(new File(filePath), extension).getPath();
	}

	public static void truncateFile(File file) throws IOException {
		FileChannel fileChannel = null;
		try {
			// Opening a FileOutputStream without append already empties the file. The truncate
			// call makes that explicit.
			fileChannel = new FileOutputStream(file).getChannel();
			fileChannel.truncate(0);
		} finally {
			Closeables.safeClose(fileChannel);
		}
	}

	public static void truncateFile(String filePath) throws IOException {
		truncateFile(new File(filePath));
	}

	public static void writeAllLines(File file, ArrayList<String> lines)
			throws IOException {
		writeAllLines(file, lines, false);
	}

	public static void writeAllLines(File file, ArrayList<String> lines,
			boolean append) throws IOException {
		BufferedWriter bufferedWriter = null;
		try {
			// Every line, the last one included, is followed by the platform line separator. The
			// default charset is used.
			bufferedWriter = new BufferedWriter(new FileWriter(file, append));
			for (String line : lines) {
				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
			bufferedWriter.flush();
		} finally {
			Closeables.safeClose(bufferedWriter);
		}
	}

	public static void writeAllLines(String filePath, ArrayList<String> lines)
			throws IOException {
		writeAllLines(new File(filePath), lines);
	}

	public static void writeAllLines(String filePath, ArrayList<String> lines,
			boolean append) throws IOException {
		writeAllLines(new File(filePath), lines, append);
	}

	/**
	 * Writes the content of a string to a file. The function will overwrite the
	 * data contained in the file if any. Therefore it is a good practice to
	 * always operate on a copy of and NOT original files.
	 * 
	 * @param file
	 *            The path to write data to
	 * @param contentText
	 *            The text to write
	 * @throws IOException
	 */
	public static void writeAllText(File file, CharSequence contentText)
			throws IOException {
		writeAllText(file, contentText, false);
	}

	public static void writeAllText(File file, CharSequence contentText,
			boolean append) throws IOException {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(file, append));
			bufferedWriter.write(contentText.toString());
			bufferedWriter.flush();
		} finally {
			Closeables.safeClose(bufferedWriter);
		}
	}

	public static void writeAllText(String filePath, CharSequence contentText)
			throws IOException {
		writeAllText(new File(filePath), contentText);
	}

	public static void writeAllText(String filePath, CharSequence contentText,
			boolean append) throws IOException {
		writeAllText(new File(filePath), contentText, append);
	}

	public static void zipDirectory(File directory, File zipFile)
			throws IOException {
		zipDirectory(directory, zipFile, true);
	}

	public static void zipDirectory(File directory, File zipFile,
			boolean includeSubDirectories) throws IOException {
		zipDirectory(directory, zipFile, includeSubDirectories,
				DEFAULT_COMPRESSION_LEVEL);
	}

	/**
	 * Creates a compressed zip file of the files in the specified directory.
	 * 
	 * @param directory
	 *            The directory to be zipped.
	 * @param zipFile
	 *            The asbolute path of the new zip file to be created.
	 * @param includeSubDirectories
	 *            When set to true, the compression will include all sub
	 *            directories and their contents on the supplied files.
	 * @param compressionLevel
	 *            The level of compression to use when creating the zip file.
	 */
	public static void zipDirectory(File directory, File zipFile,
			boolean includeSubDirectories, int compressionLevel)
			throws IOException {
		// With subdirectories, every file and directory found is passed on. Entry names come from
		// canonical absolute paths, not paths relative to the directory.
		Files.zipFiles(Files.getDirectoryListing(directory,
				includeSubDirectories), zipFile, compressionLevel);
	}

	public static void zipDirectory(String directoryPath, String zipFilePath)
			throws IOException {
		zipDirectory(directoryPath, zipFilePath, true);
	}

	public static void zipDirectory(String directoryPath, String zipFilePath,
			boolean includeSubDirectories) throws IOException {
		zipDirectory(directoryPath, zipFilePath, includeSubDirectories,
				DEFAULT_COMPRESSION_LEVEL);
	}

	public static void zipDirectory(String directoryPath, String zipFilePath,
			boolean includeSubDirectories, int compressionLevel)
			throws IOException {
		zipDirectory(new File(directoryPath), new File(zipFilePath),
				includeSubDirectories, compressionLevel);
	}

	public static void zipFile(File file, File zipFile) throws IOException {
		zipFile(file, zipFile, DEFAULT_COMPRESSION_LEVEL);
	}

	/**
	 * Creates a compressed zip file from a single file.
	 * 
	 * @param file
	 *            The absolute path to the file to be compressed.
	 * @param zipFile
	 *            The output zip file.
	 * @throws IOException
	 */
	public static void zipFile(File file, File zipFile, int compressionLevel)
			throws IOException {
		zipFiles(new File[] { file }, zipFile, compressionLevel);
	}

	public static void zipFile(String filePath, String zipFilePath)
			throws IOException {
		zipFile(new File(filePath), new File(zipFilePath),
				DEFAULT_COMPRESSION_LEVEL);
	}

	public static void zipFile(String filePath, String zipFilePath,
			int compressionLevel) throws IOException {
		zipFile(new File(filePath), new File(zipFilePath), compressionLevel);
	}

	public static void zipFiles(Collection<File> files, File zipFile,
			int compressionLevel) throws IOException {
		zipFiles(files.toArray(new File[files.size()]), zipFile,
				compressionLevel);
	}

	/**
	 * Creates a compressed zip file from the files passed in.
	 * 
	 * @param files
	 *            The absolute path of the file(s) to be compressed.
	 * @param zipFile
	 *            The asbolute path of the new zip file to be created.
	 * @param compressionLevel
	 *            The level of compression to use when creating the zip file.
	 *            Accpetable values: 0 thru 9 (Files.MIN_COMPRESSION_LEVEL
	 *            thru Files.MAX_COMPRESSION_LEVEL); other values are clamped.
	 */
	public static void zipFiles(File[] files, File zipFile,
			int compressionLevel) throws IOException {
		// Entries are keyed by canonical path, so duplicates are merged. The key becomes the zip
		// entry name without its leading separator, and HashMap order makes the entry order
		// arbitrary.
		Map<String, File> namedFiles = new HashMap<String, File>(files.length);
		for (File file : files) {
			namedFiles.put(file.getCanonicalPath(), file);
		}
		zipFiles(namedFiles, zipFile, compressionLevel);
	}

	public static void zipFiles(Map<String, File> namedFiles, File zipFile,
			int compressionLevel) throws IOException {
		InputStream inputStream = null;
		ZipOutputStream outputStream = null;
		// An empty set of files writes nothing, not even an empty archive.
		if (namedFiles.size() > 0) {
			if (!zipFile.exists()) {
				createFile(zipFile);
			}
			if (compressionLevel < MIN_COMPRESSION_LEVEL) {
				compressionLevel = MIN_COMPRESSION_LEVEL;
			}
			if (compressionLevel > MAX_COMPRESSION_LEVEL) {
				compressionLevel = MAX_COMPRESSION_LEVEL;
			}
			final int BUFFER_SIZE = 8192;
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				outputStream = new ZipOutputStream(new BufferedOutputStream(
						new FileOutputStream(zipFile), BUFFER_SIZE));
				outputStream.setLevel(compressionLevel);
				for (Map.Entry<String, File> namedFile : namedFiles.entrySet()) {
					String entryName = namedFile.getKey();
					File file = namedFile.getValue();
					if (Strings.isNotNullOrEmpty(entryName) && file != null) {
						// Zip entry names must not be absolute. Separators other than '/' are kept
						// as they are.
						if (entryName.startsWith(File.separator)) {
							entryName = entryName.substring(1);
						}
						ZipEntry zipEntry = new ZipEntry(entryName);
						// Non-files, such as directories, become empty entries. A directory entry
						// normally ends with '/', but these names do not.
						if (file.isFile()) {
							zipEntry.setSize(file.length());
							outputStream.putNextEntry(zipEntry);
							int bytesRead = 0;
							try {
								inputStream = new BufferedInputStream(
										new FileInputStream(file), BUFFER_SIZE);
								while ((bytesRead = inputStream.read(buffer, 0,
										buffer.length)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
							} finally {
								// Flushing before closing the input ensures the bytes of this
								// entry are written before the next one begins.
								outputStream.flush();
								Closeables.safeClose(inputStream);
							}
						} else {
							outputStream.putNextEntry(zipEntry);
						}
					}

				}
				outputStream.flush();
			} finally {
				// Closing the zip stream writes its central directory. Without this step the
				// archive cannot be read.
				Closeables.safeClose(outputStream);
				Closeables.safeClose(inputStream);
			}
		}
	}
}
