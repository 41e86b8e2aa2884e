package com.lorvadex.device.logging;

import android.content.Context;

import com.lorvadex.device.storage.FileCommon;
import com.lorvadex.utilities.logging.LogFile;

import java.io.File;
import java.io.IOException;

/**
 * A log file for this application, stored in internal storage and capped at the size in
 * LoggingConstants.MAX_LOG_SIZE.
 */
@SuppressWarnings("unused")
public class ActivityLog extends LogFile
{
    // Protected Fields
    protected Context _context;


    // Public Constructors
    public ActivityLog(Context context) throws IOException
    {
        // The file must be worked out in a static helper because super has to be the first call,
        // before any instance state exists.
        super(getDestinationFile(context));
        // initialize the context
        initialize(context);
    }
    public ActivityLog(Context context, File file)
    {
        super(file);
        // initialize the context
        initialize(context);
    }
    public ActivityLog(Context context, String relativePath) throws IOException
    {
        super(getDestinationFile(context, relativePath));
        // initialize the context
        initialize(context);
    }
    public ActivityLog(Context context, String path, String fileName) throws IOException
    {
        super(getDestinationFile(context, path, fileName));
        // initialize the context
        initialize(context);
    }


    // Protected Methods
    protected void initialize(Context context)
    {
        // store the context
        _context = context;

        // set the default log size
        _maxLogSize = LoggingConstants.MAX_LOG_SIZE;
    }


    // Protected Static Methods
    protected static File getDestinationFile(Context context) throws IOException
    {
        // create the activity log in the internal logs directory on the device
        return getDestinationFile(context, LogHive.APPLICATION_LOG_NAME);
    }

    protected static File getDestinationFile(Context context, String fileName) throws IOException
    {
        // create the activity log in the internal logs directory on the device
        return FileCommon.Internal.getFile(context, fileName);
    }

    /**
     * The path is resolved by FileCommon.Internal relative to internal storage.
     */
    protected static File getDestinationFile(Context context, String relativePath, String filName) throws IOException
    {
        // create the activity log in the specified internal path
        return FileCommon.Internal.getFile(context, relativePath, filName);
    }
}
