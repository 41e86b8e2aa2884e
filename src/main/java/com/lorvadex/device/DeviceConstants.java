package com.lorvadex.device;

/**
 * Class which contains all constants/enums available within the mobile
 * development ecosystem as it relates to device interaction and supported
 * operating systems/device types/etc.
 */
public class DeviceConstants {

    /** The default value that will be used as the device class type. */
    public static final DeviceClasses DEFAULT_DEVICE_CLASS = DeviceClasses.Unknown;

    /** The default value that will be used as the device environment type. */
    public static final DeviceEnvironments DEFAULT_DEVICE_ENVIRONMENT = DeviceEnvironments.Production;

    /** The error that will be thrown when the application context is null. */
    public static final String NULL_CONTEXT_EXCEPTION = "The application context has not been initialized via initializeContext(...)";

}
