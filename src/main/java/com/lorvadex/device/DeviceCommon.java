package com.lorvadex.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.networking.NetworkCommon;
import com.lorvadex.utilities.Objects;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;

/**
 * Class containing all the "common-scenario" functionality components related
 * to interactions with the operating system and/or hardware of the actual
 * device.
 */
public final class DeviceCommon {

    /** Method that will populate the DeviceClass portion of the Device NV. */
    public static DeviceClasses determineClass(String deviceClass) {
        // An unrecognized class resolves to DeviceClasses.Unknown.
        return DeviceClasses.parseOrDefault(deviceClass, DeviceConstants.DEFAULT_DEVICE_CLASS);
    }

    /** Method that will populate the Environment portion of the Device NV. */
    public static DeviceEnvironments determineEnvironment(String deviceEnvironment) {
        // An unrecognized environment resolves to Production, so a typo targets the production
        // environment.
        return DeviceEnvironments.parseOrDefault(deviceEnvironment, DeviceConstants.DEFAULT_DEVICE_ENVIRONMENT);
    }

    /**
     * All Android-powered devices provide an activity manager instance which
     * provides information about what app processes are running, services,
     * recent tasks, etc. This function simply returns the current
     * {@code ActivityManager} instance currently initialized on the Android
     * device.
     *
     * @param appContext
     *            The context associated with the current application
     *            environment.
     * @return The ActivityManager associated with the specified context.
     */
    public static ActivityManager getActivityManager(Context appContext) {
        return (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Function which returns the Android Id of the current device. */
    public static String getAndroidId(Context appContext) {
        // Can return null on some devices; callers concatenating it get the text "null".
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Function which returns the ApplicationInfo instance cached by the
     * Android framework.
     */
    public static ApplicationInfo getApplicationInfo(Context appContext) throws PackageManager.NameNotFoundException {
        // Flag 0 requests no extra package details; NameNotFoundException propagates to the
        // caller.
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        return packageInfo.applicationInfo;
    }

    /**
     * @param appContext
     *            The application context in which the appplication is running.
     * @return The string value of the application label resource.
     */
    public static String getApplicationLabel(Context appContext) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        // Resolves the label resource id; a manifest whose label is a literal string has labelRes
        // 0, which fails to resolve here.
        return appContext.getString(packageInfo.applicationInfo.labelRes);
    }

    /**
     * Variation of the getApplicationLabel(...) function which simply returns
     * the "name" property of the resulting ApplicationInfo instance.
     *
     * @param appContext
     *            The application context in which the appplication is running.
     * @return The string value which appears in the name array of the AndroidManifest.xml file.
     */
    public static String getApplicationName(Context appContext) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        // Holds the manifest application class name, and is null when none is declared.
        return packageInfo.applicationInfo.name;
    }

    /**
     * Using the Android-specific StatFs function, we'll return the actual
     * amount of available internal memory capacity before writing to the data
     * directory.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Available bytes are block count times block size, e.g. 1000 blocks of 4096 bytes give
        // 4,096,000.
        return availableBlocks * blockSize;
    }

    /** Will return the IMEI number (or deviceId) of the Android device. */
    public static String getDeviceImei(Context appContext) {
        // Starts empty so a failure returns "" rather than null, though getDeviceId itself may
        // still return null.
        String deviceIMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Requires phone-state permission; a SecurityException is caught and logged, and the
            // empty value returned.
            deviceIMEI = tm.getDeviceId();
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }
        return deviceIMEI;
    }

    /** Will return the IMSI number (or SubscriberId) of the Android device. */
    public static String getDeviceImsi(Context appContext) {
        // Returns "" on failure, and may still be null when no subscriber is present.
        String deviceIMSI = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Requires phone-state permission like getDeviceImei; failures are logged, not thrown.
            deviceIMSI = tm.getSubscriberId();
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }
        return deviceIMSI;
    }

    /**
     * Reads the serial number of the device through the undocumented
     * SystemProperties("ro.serialno") property.
     */
    public static String getDeviceSerialNumber() {
        String result = "";
        try {
            // Reached by reflection because SystemProperties is not part of the public SDK; any
            // lookup or access failure leaves the result empty.
            Class<?> systemPropertiesType = Class.forName("android.os.SystemProperties");
            if (systemPropertiesType != null) {
                Method get = systemPropertiesType.getMethod("get", String.class);
                // Static method invocation, so the receiver argument is ignored.
                result = (String) get.invoke(systemPropertiesType, "ro.serialno");
            }
        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Method that will return an MD5 representation built using a minimum of
     * three different properties of the Android device.
     */
    public static String getHashedDeviceId(Context appContext) {

        // Keep track of the final result at any point in the construction of it.
        StringBuffer result = new StringBuffer();

        // Any failure returns whatever hex text was built so far, usually an empty string.
        try {

            // Build the MD5 from the serial number, the Android Id and the
            // wireless MAC address of the device.
            String deviceIdentifier = DeviceCommon.getDeviceSerialNumber()
                    + DeviceCommon.getAndroidId(appContext)
                    + NetworkCommon.getWirelessMacAddress(appContext);
            // Changing the inputs, their order or the hash algorithm changes the id for every
            // device.
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset to turn the identifier into bytes.
            md.update(deviceIdentifier.getBytes());
            byte byteData[] = md.digest();

            //convert the byte to hex format method
            for (int i = 0; i < byteData.length; i++) {
                // Bytes below 0x10 get a single hex digit, e.g. 0x0a gives "a" not "0a", so the
                // result can be shorter than 32 characters; changing this changes existing ids.
                result.append(Integer.toHexString(0xff & byteData[i]));
            }

        } catch (Exception ex) {
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        return result.toString();
    }

    /** @return The package name of the running application. */
    public static String getPackageName(Context appContext) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        return packageInfo.packageName;
    }

    /** Will return back the process pid of the current process. */
    public static int getProcessPid() {
        // Pid of this process, used by terminateSelf to kill itself.
        return Process.myPid();
    }

    /**
     * Uses the Android-specific StatFs function to find the total amount of
     * internal memory available to the Android device to be used in conjunction
     * with the calculated amount of available internal memory for the data
     * directory.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        // Total bytes are block count times block size, using the same data directory as the
        // available size so the two are comparable.
        return totalBlocks * blockSize;
    }

    /**
     * @param appContext
     *            The application context in which the appplication is running.
     * @return The numeric version code in play (as specified in the app build gradle file).
     */
    public static int getVersionCode(Context appContext) throws PackageManager.NameNotFoundException {
        // versionCode is the int field, deprecated on newer platform levels yet still returned.
        return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
    }

    /**
     * @param appContext
     *            The application context in which the appplication is running.
     * @return The string value of the user-displayable version string value.
     */
    public static String getVersionName(Context appContext) throws PackageManager.NameNotFoundException {
        return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
    }

    /** Public static method that tells us whether or not the app is foreground. */
    public static boolean isApplicationInForeground(final Context applicationContext) {
        // The check runs on a background task, but get() below blocks the calling thread until it
        // finishes.
        AsyncTask<Void, Void, Boolean> checkOnForeground = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                ActivityManager am = getActivityManager(applicationContext);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // getRunningAppProcesses may return null, which is treated as not in the
                // foreground.
                if (processes == null) {
                    return false;
                }

                String packageName = applicationContext.getPackageName();

                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // Matches on the main process name only, so a component in a separately
                        // named process is not counted.
                        if (process.processName.equals(packageName)) {
                            return true;
                        }
                    }
                }

                return false;

            }

        };

        try {
            // AsyncTask.get() must not be called from the task's own executor thread or it
            // deadlocks; any failure or interruption reports false.
            return checkOnForeground.execute(Objects.EMPTY_VOID_ARRAY).get();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * As of Android 6.0 (Marshmallow), developers need to explicitly check that
     * permissions granted by the user are still being granted in order to
     * prevent run-time permission being revoked from crashing apps.
     *
     * @return boolean value indicating whether an APK needs to do explicit
     *         permissions checking.
     */
    public static boolean requiresExplicitPermissionChecks() {
        // True from API level 23 upward, where dangerous permissions are granted at run time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Closes any open logging functionality and then terminates the entire
     * application.
     */
    public static void terminateSelf() {
        // Logs are closed first because killProcess ends the process at once, with no later
        // cleanup.
        LogHive.closeLogs();
        Process.killProcess(DeviceCommon.getProcessPid());
    }

}
