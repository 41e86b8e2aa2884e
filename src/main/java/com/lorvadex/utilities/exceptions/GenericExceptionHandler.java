package com.lorvadex.utilities.exceptions;

import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Files;

import java.io.File;
import java.io.IOException;

/**
 * Base for handlers of uncaught exceptions that write their reports as ".stacktrace" files under
 * a log path.
 */
public abstract class GenericExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * The default handler in place when this handler was made, to be handed the exception after
     * the report is written.
     */
    protected final Thread.UncaughtExceptionHandler _defaultExceptionHandler;
    /**
     * Must be set before a report is written. With a null parent, File resolves the name against
     * the working directory.
     */
    protected String _logPath;

    protected GenericExceptionHandler()
    {
        // Captured when this handler is made. It must therefore be made before it is installed as
        // the default, or it would hand exceptions on to itself.
        _defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void setLogPath(String logPath)
    {
        _logPath = logPath;
    }

    /**
     * This handler collects no custom data, so the section is empty; a subclass that does
     * overrides this.
     */
    protected String getSerializedCustomData()
    {
        return "";
    }

    /**
     * The ".stacktrace" suffix is what the error file listing and upload look for.
     */
    protected String generateStackTraceFileName()
    {
        return Dates.getCurrentFileTimeStamp() + ".stacktrace";
    }

    protected void writeToFile(String content, String fileName) throws IOException
    {
        Files.writeAllText(new File(_logPath, fileName), content);
    }
}
