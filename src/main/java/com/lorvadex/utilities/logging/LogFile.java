/*
 * Appends text to a date-stamped log file and rolls it over when the calendar day changes or the
 * file reaches a size limit. Every write goes through open(), which lazily creates the file and an
 * appending PrintWriter. It then calls performLogRenewal(), which may zip and empty a full file
 * before closing, renaming and reopening. Finally it prints and flushes under _fileLock. These
 * steps share _currentFileState, _logWriter, _currentLogFile, _logFileNameIndex and
 * _dateInitialized, and close() runs before the file is zipped, copied or truncated so buffered
 * text reaches disk first.
 */
package com.lorvadex.utilities.logging;

import com.lorvadex.utilities.Application;
import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.Strings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.joda.time.DateTime;

public class LogFile
{
    public static final boolean AUTO_COMPRESS            = true;
    public static final String  DEFAULT_LOGS_DIRECTORY   = "logs";
    /**
     * Index 0 makes createFormattedFile add no numeric suffix; startNewLogFile raises it each time
     * it finds the candidate file already full.
     */
    public static final int     DEFAULT_LOG_FILE_NAME_INDEX = 0;
    public static final String  LOG_FILE_EXTENSION       = ".log";

    // 20 MB
    public static final long    MAX_LOG_FILE_SIZE        = 20971520L;
    public static final boolean PREPEND_TIMESTAMP        = true;
    public static final String  TIMESTAMP_DELIMITER      = ": ";

    /**
     * open() switches the state to Open and close() switches it back; the Open check is what stops
     * open() from creating a second writer.
     */
    public enum FileState
    {
        Closed,
        Open
    }

    protected boolean     _autoCompress;
    protected File        _baseLogFile;
    /**
     * Starts Closed in initialize; close() sets Closed even when flushing or closing the writer
     * fails.
     */
    protected FileState   _currentFileState;
    protected File        _currentLogFile;
    /**
     * Its start of day is compared with today's to detect a date change, and it is reset to the
     * current time at each rollover.
     */
    protected DateTime    _dateInitialized;
    /**
     * Numeric suffix for the current file name; only startNewLogFile changes it, and only by
     * increasing it.
     */
    protected int         _logFileNameIndex;
    protected boolean     _prependTimestamp;
    protected PrintWriter _logWriter;
    protected long        _maxLogSize;
    /**
     * Guards _logWriter and every file operation; Java monitors are reentrant, so compressLogFile
     * and truncateLogFile can call close() while already holding this lock.
     */
    private final Object  _fileLock = new Object();

    //===================================
    //  Constructors
    //===================================

    public LogFile()
    {
        // A null base makes the first open() build the default path from the working directory and
        // the application name.
        initialize(null);
    }

    public LogFile(File logFile)
    {
        initialize(logFile);
    }

    public LogFile(String fileName)
    {
        initialize(new File(fileName));
    }

    public LogFile(String directoryPath, String fileName)
    {
        initialize(new File(directoryPath, fileName));
    }

    //===================================
    //  Public methods
    //===================================

    public void close()
    {
        try
        {
            // The state check sits outside the lock, so calling close() on an already closed log
            // only sets Closed again.
            if (_currentFileState != FileState.Closed)
            {
                synchronized (_fileLock)
                {
                    if (_logWriter != null)
                    {
                        try
                        {
                            // Flushing first pushes buffered text into the file; the finally still
                            // closes the writer if the flush throws.
                            _logWriter.flush();
                        }
                        finally
                        {
                            Closeables.safeClose(_logWriter);
                        }
                    }
                    _logWriter = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            _currentFileState = FileState.Closed;
        }
    }

    protected void compressLogFile() throws IOException
    {
        // The zip name is the base path with its extension replaced by zip and a long timestamp
        // appended, then passed through Files.getNextAvailableFile.
        File compressedLogFile = Files.getNextAvailableFile(new File(Files.appendLongTimeStampToFileName(Files.replaceExtension(_baseLogFile.getPath(), "zip"))));

        synchronized (_fileLock)
        {
            // Closing first flushes the writer so the zip holds every written line; the log stays
            // closed until something reopens it.
            close();
            Files.zipFile(_currentLogFile, compressedLogFile);
        }
    }

    public void copy(File targetFile) throws IOException
    {
        try
        {
            Files.createDirectory(targetFile.getParentFile());
            synchronized (_fileLock)
            {
                // Closed during the copy so the target includes all buffered text.
                close();
                Files.copyFile(_currentLogFile, targetFile);
            }
        }
        finally
        {
            // Reopens in append mode even when the copy throws, so logging can continue; this also
            // opens a log that was closed before the call.
            open();
        }
    }

    public void copy(String targetFileName) throws IOException
    {
        copy(new File(targetFileName));
    }

    public void copy(String targetFolder, String fileName) throws IOException
    {
        copy(new File(targetFolder, fileName));
    }

    protected void create() throws IOException
    {
        // Recomputes the name from _baseLogFile and _logFileNameIndex, so it matches the name
        // startNewLogFile last chose.
        _currentLogFile = createFormattedFile();

        if (!_currentLogFile.isFile())
        {
            // Parent directories are made before the empty file is created; an existing file is
            // left as is, and later writes append to it.
            Files.createDirectory(_currentLogFile.getParentFile());
            _currentLogFile.createNewFile();
        }
    }

    protected File createFormattedFile()
    {
        // Example: with index 0 the name is just the date-stamped base path; with index 2, "2" is
        // appended after a "-" delimiter by Files.appendToFileName.
        String newFileName = Files.appendLongDateToFileName(_baseLogFile.getPath());
        int fileIndex = _logFileNameIndex;

        if (fileIndex > 0)
        {
            newFileName = Files.appendToFileName(newFileName, String.valueOf(fileIndex), "-");
        }

        return (new File(newFileName));
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }

    //===================================
    //  Getters
    //===================================

    public boolean getAutoCompress()
    {
        return _autoCompress;
    }

    public File getBaseFile()
    {
        return _baseLogFile;
    }

    public File getCurrentFile()
    {
        return _currentLogFile;
    }

    public FileState getCurrentFileState()
    {
        return _currentFileState;
    }

    /**
     * File.length gives 0 for a file that does not exist yet; -1 is returned only while no current
     * file has been chosen.
     */
    public long getCurrentLogSize()
    {
        File f = _currentLogFile;

        if (f != null)
        {
            return (f.length());
        }

        return (-1);
    }

    protected String getDefaultLogName()
    {
        // Used for the default base name: the entry application name followed by .log.
        return (Application.getEntryApplicationName() + LOG_FILE_EXTENSION);
    }

    public long getMaxLogSize()
    {
        return _maxLogSize;
    }

    public boolean getPrependTimestamp()
    {
        return _prependTimestamp;
    }

    //===================================
    //  Initialization
    //===================================

    protected void initialize(File logFile)
    {
        _baseLogFile = logFile;
        _maxLogSize = MAX_LOG_FILE_SIZE;
        _autoCompress = AUTO_COMPRESS;
        _prependTimestamp = PREPEND_TIMESTAMP;
        _dateInitialized = Dates.getCurrentDateTime();
        _logFileNameIndex = DEFAULT_LOG_FILE_NAME_INDEX;
        _currentFileState = FileState.Closed;
    }

    //===================================
    //  Helper methods
    //===================================

    protected boolean isLogDateExpired()
    {
        // Both times are cut to the start of the day, so calendar dates are compared. Initialized
        // at 23:59 and checked at 00:01 the next day gives 1 and a rollover, while 00:01 to 23:59
        // of the same day gives 0.
        DateTime d1 = _dateInitialized.withTimeAtStartOfDay();
        DateTime d2 = Dates.getCurrentDateTime().withTimeAtStartOfDay();
        int daysBetween = Dates.daysBetween(d1, d2);

        return (daysBetween >= 1);
    }

    protected boolean isMaxLogSizeExceeded()
    {
        // A limit of 0 turns size rollover off, and a size of -1 (no current file) never reaches a
        // positive limit. With the default 20971520 bytes, a file of exactly that size already
        // counts as exceeded.
        return ((_maxLogSize != 0) && (getCurrentLogSize() >= _maxLogSize));
    }

    //===================================
    //  Public methods
    //===================================

    public void open() throws IOException
    {
        if (_currentFileState == FileState.Open)
        {
            return;
        }

        // Without a base file, startNewLogFile only sets the default base path; create() then
        // picks the dated name.
        if (_baseLogFile == null)
        {
            startNewLogFile();
        }

        create();

        synchronized (_fileLock)
        {
            // FileWriter in append mode keeps any text already in the file, so reopening after a
            // copy or rollover adds to it.
            _logWriter = new PrintWriter(new FileWriter(_currentLogFile, true));
            _currentFileState = FileState.Open;
        }
    }

    protected void performLogRenewal() throws IOException
    {
        // Both checks are taken once up front, so the size is measured before compression empties
        // the file.
        boolean dateExpired = isLogDateExpired();
        boolean sizeExceeded = isMaxLogSizeExceeded();

        if (dateExpired || sizeExceeded)
        {
            synchronized (_fileLock)
            {
                // When auto-compress is on, the full file is zipped and, only once zipping
                // succeeds, emptied; each step's failure is only printed so the rollover still
                // happens.
                if (sizeExceeded && _autoCompress)
                {
                    try
                    {
                        compressLogFile();
                        truncateLogFile();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // The rollover runs even after compression. With the day unchanged,
                // startNewLogFile keeps the index if the emptied file is now under the limit, and
                // raises it when compression failed or is off and the file is still full.
                if (dateExpired || sizeExceeded)
                {
                    close();
                    _dateInitialized = Dates.getCurrentDateTime();
                    startNewLogFile();
                    open();
                }
            }
        }
    }

    //===================================
    //  Setters
    //===================================

    public void setAutoCompress(boolean autoCompress)
    {
        _autoCompress = autoCompress;
    }

    public void setMaxLogSize(long maxLogSize)
    {
        _maxLogSize = maxLogSize;
    }

    public void setPrependTimestamp(boolean prependTimestamp)
    {
        _prependTimestamp = prependTimestamp;
    }

    //===================================
    //  Helper methods
    //===================================

    protected void startNewLogFile() throws IOException
    {
        if (_baseLogFile != null)
        {
            // The base path is augmented with a date stamp and an index to
            // accommodate multiple rollovers during a single day.

            do
            {
                // Each pass sets _currentLogFile to the candidate for the current index, which
                // isMaxLogSizeExceeded then measures. While the candidate exists and is at or over
                // the limit, the ++ in the condition raises the index, and the comparison with 0
                // holds for any positive index. Example: if the files for indexes 0 and 1 are full
                // and index 2 does not exist, the loop stops at 2.
                _currentLogFile = createFormattedFile();
            }
            while (_currentLogFile.isFile() && isMaxLogSizeExceeded() && ++_logFileNameIndex > 0);
        }
        else
        {
            // Only the base path is set here and _currentLogFile is left for create() to choose;
            // the directory is user.dir joined to logs with a backslash.
            _baseLogFile = new File(System.getProperty("user.dir") + "\\" + DEFAULT_LOGS_DIRECTORY, getDefaultLogName());
        }
    }

    protected void truncateLogFile() throws IOException
    {
        // Only an existing file is truncated, and the writer is closed first so no buffered text
        // lands after the truncation.
        if (_currentLogFile.isFile())
        {
            synchronized (_fileLock)
            {
                close();
                Files.truncateFile(_currentLogFile);
            }
        }
    }

    //===================================
    //  Methods that write to the log file
    //===================================

    public void write(String logText) throws IOException
    {
        // Uses the instance timestamp setting, whereas the writeRaw variants always pass false.
        write(logText, false, _prependTimestamp);
    }

    protected void write(String logText, boolean newLine, boolean prependTimestamp) throws IOException
    {
        // Opening first makes sure _currentLogFile and _logWriter exist before renewal measures
        // the file.
        open();

        try
        {
            // Renewal failures are only printed, so a failed zip or rollover does not stop the
            // text from being written.
            performLogRenewal();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        synchronized (_fileLock)
        {
            if (prependTimestamp)
            {
                // The timestamp is added inside the lock, just before printing, so it reflects
                // when the text entered the file.
                logText = Strings.prependLongAndPreciseTimeStamp(logText);
            }

            if (newLine)
            {
                _logWriter.println(logText);
            }
            else
            {
                _logWriter.print(logText);
            }

            // Flushing every write keeps File.length current, which the size check at the next
            // write relies on.
            _logWriter.flush();
        }
    }

    public void write(String logFormat, Object... values) throws IOException
    {
        // Values are formatted with String.format before the timestamp is added, so the timestamp
        // text is never treated as a format string.
        write(String.format(logFormat, values), false, _prependTimestamp);
    }

    public void writeLine(String logText) throws IOException
    {
        write(logText, true, _prependTimestamp);
    }

    public void writeLine(String logFormat, Object... values) throws IOException
    {
        write(String.format(logFormat, values), true, _prependTimestamp);
    }

    public void writeRaw(String logText) throws IOException
    {
        write(logText, false, false);
    }

    public void writeRaw(String logFormat, Object... values) throws IOException
    {
        write(String.format(logFormat, values), false, false);
    }

    public void writeRawLine(String logText) throws IOException
    {
        write(logText, true, false);
    }

    public void writeRawLine(String logFormat, Object... values) throws IOException
    {
        write(String.format(logFormat, values), true, false);
    }
}
