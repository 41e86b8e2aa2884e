/*
 * Finds, loads and saves member photos as files named by photo id plus a normalized extension, in
 * a photos directory chosen anew on each call. getPhotosPathForReading and getPhotosPathForWriting
 * pick the app's external files directory when the matching permission is granted and storage is
 * readable or writable, and otherwise a photos folder under internal files, so reads and writes
 * can resolve to different folders. The getPhoto overloads return null for absent paths, and the
 * safe* wrappers log any exception and turn it into null, false or the missing-member drawable
 * instead of throwing.
 */
package com.lorvadex.attendance.bus.common.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.storage.StorageUtility;
import com.lorvadex.device.storage.FileCommon;
import com.lorvadex.utilities.Base64;

import java.io.File;
import java.io.IOException;

/**
 * Utility methods for handling media, such as photos, etc.
 */

public final class MediaUtility {

    public static final String TAG = "MediaUtility";

    public static final String PHOTOS_DIRECTORY_NAME = "photos";

    public static final String DEFAULT_PHOTO_EXTENSION = ".jpg";

    /**
     * Resolved once, when the class is initialized, and shared by all callers rather than fetched
     * per call.
     */
    public static final Drawable DEFAULT_MEMBER_PHOTO =
            App.getResourceDrawable(R.drawable.ic_account_circle_white_48dp);

    public static Drawable getPhoto(String pathName) {

        File photoFile = new File(pathName);

        // Returns null both when nothing is there and when the path names a directory, so callers
        // only need a null check.
        if (!photoFile.exists() || !photoFile.isFile()) { return null; }

        return Drawable.createFromPath(photoFile.toString());
    }

    public static Drawable getPhoto(String photoId, @Nullable String extension) {

        File photoFile = getPhotoPathForReading(photoId, extension);

        if (!photoFile.exists() || !photoFile.isFile()) { return null; }

        return Drawable.createFromPath(photoFile.toString());
    }

    public static Drawable getMissingMemberPhoto() {

        return App.getResourceDrawable(R.drawable.no_picture_member);
    }

    public static File getPhotoPathForReading(String photoId, String extension) {

        // A missing or blank extension falls back to .jpg, and any other is trimmed, given a
        // leading dot and lowercased, so id 42 with extension " PNG" gives 42.png.
        return new File(getPhotosPathForReading(), photoId +
                StorageUtility.getNormalizedFileExtensionOrDefault(extension, DEFAULT_PHOTO_EXTENSION));
    }

    public static File getPhotoPathForWriting(String photoId, String extension) {

        return new File(getPhotosPathForWriting(), photoId +
                StorageUtility.getNormalizedFileExtensionOrDefault(extension, DEFAULT_PHOTO_EXTENSION));
    }

    public static File getPhotosPathForReading() {

        Context context = App.getContext();

        if (ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                FileCommon.External.isStorageReadable()) {

            File photosPath = context.getExternalFilesDir(PHOTOS_DIRECTORY_NAME);

            // getExternalFilesDir returns null when shared storage is unavailable, and control
            // then falls through to the internal folder.
            if (photosPath != null) { return new File(photosPath.toString()); }
        }

        return new File(context.getFilesDir().toString(), PHOTOS_DIRECTORY_NAME);
    }

    public static File getPhotosPathForWriting() {

        Context context = App.getContext();

        if (ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                FileCommon.External.isStorageWritable()) {

            File photosPath = context.getExternalFilesDir(PHOTOS_DIRECTORY_NAME);

            if (photosPath != null) { return new File(photosPath.toString()); }
        }

        return new File(context.getFilesDir().toString(), PHOTOS_DIRECTORY_NAME);
    }

    public static void savePhoto(String photoId, @Nullable String extension, String encodedImageData) throws IOException {

        Context context = App.getContext();

        // Writes to the write-side path, which may differ from where getPhoto reads if the read
        // and write permissions differ.
        Base64.decodeToFile(encodedImageData, getPhotoPathForWriting(photoId, extension).getAbsolutePath());
    }

    public static Drawable safeGetMemberPhoto(String photoId, @Nullable String photoExtension) {

        try {

            Drawable photo = getPhoto(photoId, photoExtension);

            if (photo != null) { return photo; }
        }

        catch (Exception ex) { LogUtility.logError(TAG, ex); }

        return null;
    }

    public static Drawable safeGetMemberPhotoOrDefault(String photoId, @Nullable String photoExtension) {

        try {

            Drawable photo = getPhoto(photoId, photoExtension);

            if (photo != null) { return photo; }
        }

        catch (Exception ex) {

            // If logging the original failure itself throws, the method gives up with null without
            // trying the default drawable.
            try { LogUtility.logError(TAG, ex); }

            catch (Exception logEx) { LogUtility.logError(TAG, logEx); return null; }
        }

        // Reached when the photo is absent, could not be decoded, or failed to load, and the
        // placeholder replaces it.
        try { return getMissingMemberPhoto(); }

        catch (Exception ex) { LogUtility.logError(TAG, ex); }

        return null;
    }

    public static boolean safeSavePhoto(String photoId, @Nullable String extension, String encodedImageData) {

        // True only when decoding and writing finished without an exception; any failure is logged
        // and reported as false.
        try { savePhoto(photoId, extension, encodedImageData); return true; }

        catch (Exception ex) { LogUtility.logError(TAG, ex); }

        return false;
    }
}
