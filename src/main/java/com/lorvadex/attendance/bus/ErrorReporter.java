package com.lorvadex.attendance.bus;

import com.lorvadex.device.DeviceInformation;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Exceptions;
import com.lorvadex.utilities.Files;
import com.lorvadex.utilities.exceptions.GenericExceptionHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * <p>Custom error reporting tool for saving stack traces to the local file 
 * system.</p>
 * 
 * @extends GenericExceptionHandler
 */
public class ErrorReporter extends GenericExceptionHandler 
{	
    /**
     * The error reporter instance.
     */
    protected static ErrorReporter _instance = null;
    
    /**
     * <p>Default constructor.</p>
     */
    private ErrorReporter() 
    {
        super();
    }
    
    /**
     * Lists the ".stacktrace" files in the log path set by initialize(); call it only after
     * initialize() has set that path.
     */
    public ArrayList<File> getErrorFileList() 
    {
        return getErrorFileList(_logPath);
    }
    
    /**
     * <p>Initializes the error reporter instance with default values.</p>
     */
    public void initialize() 
    {
        // Crash reports are written to the app's private files directory.
        initialize(App.getContext().getFilesDir().getPath());
    }
    
    /**
     * <p>Initializes the error reporter instance with the specified log path.</p>
     * @param logPath
     */
    public void initialize(String logPath) 
    {
        setLogPath(logPath);
        
        // Replaces the process-wide default handler; the base class keeps the previous one in
        // _defaultExceptionHandler so it can be chained.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * <p>Event handler for triggering the exception handler when an exception is not caught.</p>
     * @param thread
     * @param exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) 
    {
        // The report is assembled in full before anything is written, so a failure part-way writes
        // nothing.
        String stackTrace = "";
         
        try
        {
            // Get the device information.
            DeviceInformation deviceInformation = DeviceInformation.getDeviceInformation(App.getContext());
            
            // Set the stack trace.
            stackTrace = "===== Uncaught Exception Report =====\n";
            stackTrace += "Localized Date: " + Dates.getCurrentDateAndTimeStamp() + "\n\n";
            stackTrace += "=== Device Information ===\n";
            stackTrace += deviceInformation.toString() + "\n\n";
            stackTrace += "=== Stack ===\n";
            stackTrace += Exceptions.toString(exception) + "\n\n";
            stackTrace += "=== Custom Data ===\n";
            stackTrace += getSerializedCustomData();
            
            // Write the stack trace to the log file.
            writeToFile(
                stackTrace,
                generateStackTraceFileName()
            );
        }
        catch (Exception e)
        {
           // A failure while building or writing the report must not hide the original crash, so
           // it is only printed.
           e.printStackTrace();
        }
    
        // Always hands on to the previous handler afterwards so the platform still ends the
        // process as it normally would.
        _defaultExceptionHandler.uncaughtException(thread, exception);
    }
    
    public static ArrayList<File> getErrorFileList(String logPath) 
    {
        return Files.getDirectoryListing(
            logPath,
            new FilenameFilter() 
            {
                @Override
                public boolean accept(File dir, String name) 
                {
                    // The match is case-sensitive and on the suffix only.
                    return name.endsWith(".stacktrace");
                }
            }
        );
    }
    
    /**
     * <p>Returns the error reporter singleton instance.</p>
     * @return
     */
    public static ErrorReporter getInstance() 
    {
        // Lazy creation is not synchronized; it relies on the first call coming from
        // App.initialize() on the main thread.
        if (_instance == null) 
        {
            _instance = new ErrorReporter();
        }
         
        return _instance;
    }
}
