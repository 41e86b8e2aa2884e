/*
 * Takes a snapshot of the device's build properties and the app's package details so they can be
 * reported as text. getDeviceInformation copies the values from android.os.Build and the
 * PackageManager into a new instance. toString then renders them one per line. It also adds the
 * time zone and the internal storage figures, which it reads when it is called rather than storing
 * them.
 */
package com.lorvadex.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.utilities.Dates;

/**
 * Object class used to represent the information for a single device.
 */
public class DeviceInformation {
    /**
     * These fields are package-private, so only code in com.lorvadex.device can assign them; a new
     * instance leaves them null.
     */
    String AndroidVersion,
            Board,
            Brand,
            Device,
            Display,
            FilePath,
            FingerPrint,
            Host,
            ID,
            Manufacturer,
            Model,
            PackageName,
            PhoneModel,
            Product,
            Tags,
            Type,
            User,
            VersionName;
    /**
     * Copied from Build.TIME, the build timestamp in milliseconds since the epoch.
     */
    long Time;

    /**
     * Generates a text string with all the properties being set.
     *
     * @return A text string with all the properties being set.
     */
    @Override
    public String toString() {
        // The memory sizes are block count times block size in bytes, read at call time, so two
        // calls can give different totals; Time is formatted from Build.TIME directly rather than
        // from the field.
        return new StringBuilder()
                .append("Version: ").append(this.VersionName)
                .append("\nPackage: ").append(this.PackageName)
                .append("\nFilePath: ").append(this.FilePath)
                .append("\nPhone Model: ").append(this.PhoneModel)
                .append("\nAndroid Version: ").append(this.AndroidVersion)
                .append("\nBoard: ").append(this.Board)
                .append("\nBrand: ").append(this.Brand)
                .append("\nDevice: ").append(this.Device)
                .append("\nDisplay: ").append(this.Display)
                .append("\nFinger Print: ").append(this.FingerPrint)
                .append("\nHost: ").append(this.Host)
                .append("\nID: ").append(this.ID)
                .append("\nModel: ").append(this.Model)
                .append("\nProduct: ").append(this.Product)
                .append("\nTags: ").append(this.Tags)
                .append("\nTime: ").append(Dates.toLocalDateTime(Build.TIME).toString())
                .append("\nTime Zone: ").append(Dates.getBaseDateTimeZone().toString())
                .append("\nType: ").append(this.Type)
                .append("\nUser: ").append(this.User)
                .append("\nTotal Internal Memory: ").append(DeviceCommon.getTotalInternalMemorySize())
                .append("\nAvailable Internal Memory: ").append(DeviceCommon.getAvailableInternalMemorySize()).toString();
    }

    /**
     * Method that will produce a DeviceInformation instance using the Android
     * Context instance specified on this method.
     */
    public static DeviceInformation getDeviceInformation(Context appContext) {
        DeviceInformation result = null;

        try {

            // The instance is created before the package lookup, so if the lookup throws, the
            // caller gets an object whose fields are still null and whose Time is 0, rather than
            // null.
            result = new DeviceInformation();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);

            result.AndroidVersion = Build.VERSION.RELEASE;
            result.Board = Build.BOARD;
            result.Brand = Build.BRAND;
            result.Device = Build.DEVICE;
            result.Display = Build.DISPLAY;
            result.FilePath = appContext.getFilesDir().getAbsolutePath();
            result.FingerPrint = Build.FINGERPRINT;
            result.Host = Build.HOST;
            result.ID = Build.ID;
            // Model and PhoneModel both receive Build.MODEL.
            result.Model = Build.MODEL;
            result.PackageName = packageInfo.packageName;
            result.PhoneModel = Build.MODEL;
            result.Product = Build.PRODUCT;
            result.Tags = Build.TAGS;
            result.Time = Build.TIME;
            result.Type = Build.TYPE;
            result.User = Build.USER;
            result.VersionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException ex) {
            // Only NameNotFoundException is caught and logged here; any other exception propagates
            // to the caller.
            LogHive.safeLogException(ex);
            ex.printStackTrace();
        }

        // When the method returns normally, this is never null, because it was assigned before
        // anything could throw.
        return result;
    }

}
