/*
 * Shared names and limits for device logging: default log names, a logs directory, the file
 * extension, and a 5,242,880-byte maximum log size.
 */
package com.lorvadex.device.logging;

public final class LoggingConstants
{
    public final static String DEFAULT_LOG_NAME = "application";
    public final static String DEFAULT_ERROR_LOG_NAME = "error";
    public final static String DEFAULT_LOGS_DIRECTORY = "logs";
    public final static String LOG_FILE_EXTENSION = ".log";
    public final static long MAX_LOG_SIZE = 1024 * 1024 * 5; // maximum log size of 5MB
}
