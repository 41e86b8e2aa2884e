/*
 * Loads bitmaps from files, internal files and resources, optionally downsampled toward a
 * requested size, and rotates bitmaps. Sized loads first decode only the image bounds. They then
 * pick a power-of-two inSampleSize from the ratio of the larger requested side to the larger image
 * side. Overloads taking a default value catch any exception, log it through LogHive's error log,
 * and return the default; the file-based ones also use the default for a null result. Overloads
 * without a default return null for a missing file and let IOExceptions from internal-file lookup
 * propagate.
 */
package com.lorvadex.device.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.device.storage.FileCommon;

import java.io.File;
import java.io.IOException;

public final class MediaCommon
{
    // Public Static Fields
    public static final String JPEG_EXTENSION = ".jpg";
    public final static String PNG_EXTENSION = ".png";


    // Private Static Methods
    @SuppressWarnings("SuspiciousNameCombination")
    private static void computeOptimalSampleSize(Options options, int reqWidth, int reqHeight) {
        // Only the larger requested side is used, so a 200x100 request is treated as 200 against
        // the image's larger side.
        final int REQ_DIMENSION = Math.max(reqWidth, reqHeight);
        // Written into options.inSampleSize below, replacing any earlier value.
        final int sampleSize;
        // check to see if the requested dimension is less than the height and width
        if(options.outWidth > REQ_DIMENSION || options.outHeight > REQ_DIMENSION)
        {
            // store the largest dimension and perform the query
            final int SAMPLE_WIDTH = Math.max(options.outHeight, options.outWidth);
            // Rounds log base 2 of the shrink ratio to the nearest integer. A 4000-pixel image
            // with a 1000-pixel request gives log(0.25)/log(0.5)=2, so the sample size is 4. A
            // 1500-pixel image gives about 0.58, which rounds to 1, so the sample size is 2 and
            // the decoded side is 750, below the request.
            final int ROUNDED_POWER_OF_TWO =
                    (int)Math.round(Math.log(REQ_DIMENSION / (double)SAMPLE_WIDTH) / Math.log(0.5));
            sampleSize = (int)Math.pow(2, ROUNDED_POWER_OF_TWO);
        }
        else {
            // The image already fits within the request, or its bounds could not be read and the
            // out sizes are negative, so it decodes at full size.
            sampleSize = 1;
        }

        // store the sample size
        options.inSampleSize = sampleSize;
    }


    // Public Static Methods
    public static Bitmap getImage(File imageFile) {
        // Returns null without decoding when the path is missing or is a directory.
        return (imageFile.isFile() ? BitmapFactory.decodeFile(imageFile.getPath()) : null);
    }
    public static Bitmap getImage(File imageFile, Bitmap defaultValue) {
        // Passing null options decodes at full size through the catching overload.
        return getImage(imageFile, null, defaultValue);
    }
    public static Bitmap getImage(File imageFile, int reqWidth, int reqHeight) {
        if(imageFile.isFile()) {
            final String FILE_PATH = imageFile.getPath();
            // The file is read twice: once for its bounds inside getOptimalDecodeOptions, then for
            // pixels with the computed sample size.
            return BitmapFactory.decodeFile(FILE_PATH, getOptimalDecodeOptions(FILE_PATH, reqWidth, reqHeight));
        }
        else {
            return null;
        }
    }
    public static Bitmap getImage(File imageFile, int reqWidth, int reqHeight, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // The bounds pass and the decode both happen inside this try, so failures in either
            // return the default.
            final Bitmap RESULT = getImage(imageFile, reqWidth, reqHeight);
            // A missing file or an undecodable image yields null, which is replaced by the
            // default.
            return (RESULT != null ? RESULT : defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getImage(File imageFile, Options decodeOptions) {
        // Null options decode at full resolution.
        return (imageFile.isFile() ? BitmapFactory.decodeFile(imageFile.getPath(), decodeOptions) : null);
    }
    public static Bitmap getImage(File imageFile, Options decodeOptions, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            final Bitmap RESULT = getImage(imageFile, decodeOptions);
            return (RESULT != null ? RESULT : defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getImageResource(Resources res, int resId) {
        // Null options decode the resource at full resolution.
        return BitmapFactory.decodeResource(res, resId, null);
    }
    public static Bitmap getImageResource(Resources res, int resId, Bitmap defaultValue) {
        return getImageResource(res, resId, null, defaultValue);
    }
    public static Bitmap getImageResource(Resources res, int imageResId, int reqWidth, int reqHeight) {
        // The resource is decoded twice, first for its bounds only.
        return getImageResource(res, imageResId, getOptimalDecodeOptions(res, imageResId, reqWidth, reqHeight));
    }
    public static Bitmap getImageResource(Resources res, int imageResId, int reqWidth, int reqHeight, Bitmap defaultValue) {
        // The options are computed before the defaulting overload's try block, so exceptions from
        // the bounds pass propagate; only the final decode falls back to the default.
        return getImageResource(res, imageResId, getOptimalDecodeOptions(res, imageResId, reqWidth, reqHeight), defaultValue);

    }
    public static Bitmap getImageResource(Resources res, int imageResId, Options decodeOptions) {
        return BitmapFactory.decodeResource(res, imageResId, decodeOptions);
    }
    public static Bitmap getImageResource(Resources res, int imageResId, Options decodeOptions, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // Unlike the file-based defaulting overloads, a null decode result is returned as is;
            // the default is used only when an exception is thrown.
            return getImageResource(res, imageResId, decodeOptions);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String fileName) throws IOException {
        // The file lookup can throw IOException, which propagates to the caller.
        return getImage(FileCommon.Internal.getFile(context, fileName));
    }
    public static Bitmap getInternalImage(Context context, String fileName, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // The outer catch covers lookup failures; decode failures are already handled by the
            // inner defaulting getImage.
            return getImage(FileCommon.Internal.getFile(context, fileName), defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String fileName, int reqWidth, int reqHeight) throws IOException {
        return getImage(FileCommon.Internal.getFile(context, fileName), reqWidth, reqHeight);
    }
    public static Bitmap getInternalImage(Context context, String fileName, int reqWidth, int reqHeight, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // The outer catch covers the internal-file lookup; decode and sizing failures are
            // handled inside the defaulting getImage.
            return getImage(FileCommon.Internal.getFile(context, fileName), reqWidth, reqHeight, defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String fileName, Options decodeOptions) throws IOException {
        return getImage(FileCommon.Internal.getFile(context, fileName), decodeOptions);
    }
    public static Bitmap getInternalImage(Context context, String fileName, Options decodeOptions, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // Any caller-supplied options go straight to the decoder, so their inSampleSize and
            // other settings apply unchanged.
            return getImage(FileCommon.Internal.getFile(context, fileName), decodeOptions, defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String relativePath, String fileName) throws IOException {
        return getImage(FileCommon.Internal.getFile(context, relativePath, fileName));
    }
    public static Bitmap getInternalImage(Context context, String relativePath, String fileName, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // This overload resolves the file name under the given relative path before decoding
            // at full size.
            return getImage(FileCommon.Internal.getFile(context, relativePath, fileName), defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String relativePath, String fileName, int reqWidth, int reqHeight) throws IOException {
        return getImage(FileCommon.Internal.getFile(context, relativePath, fileName), reqWidth, reqHeight);
    }
    public static Bitmap getInternalImage(Context context, String relativePath, String fileName, int reqWidth, int reqHeight, Bitmap defaultValue) {
        // attempt to return the image as requested
        try{
            // Combines relative-path lookup with bounds-first downsampling; any failure returns
            // the default.
            return getImage(FileCommon.Internal.getFile(context, relativePath, fileName), reqWidth, reqHeight, defaultValue);
        }
        catch(Exception ex)
        {
            // log the exception
            LogHive.safeLogException(ex);
            ex.printStackTrace();

            // return the default value
            return defaultValue;
        }
    }
    public static Bitmap getInternalImage(Context context, String relativePath, String fileName, Options decodeOptions) throws IOException {
        return getImage(FileCommon.Internal.getFile(context, relativePath, fileName), decodeOptions);
    }
    /**
     * Returns options with the out sizes filled from a bounds-only decode and inSampleSize set,
     * ready for the real decode.
     */
    public static Options getOptimalDecodeOptions(Resources res, int resId, int reqWidth, int reqHeight) {
        final Options OPTIONS = new Options();

        // With inJustDecodeBounds true, BitmapFactory allocates no pixels and only fills the out
        // sizes. It must be reset to false, or a later decode with these options would also return
        // no bitmap.
        OPTIONS.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, OPTIONS);
        OPTIONS.inJustDecodeBounds = false;

        // calculate the optimal size
        computeOptimalSampleSize(OPTIONS, reqWidth, reqHeight);

        // return the options
        return OPTIONS;
    }
    public static Options getOptimalDecodeOptions(String filePath, int reqWidth, int reqHeight) {
        final Options OPTIONS = new Options();

        OPTIONS.inJustDecodeBounds = true;
        // Reads only the header of the file at filePath; if the file cannot be decoded, outWidth
        // and outHeight stay at -1, and the sample size becomes 1.
        BitmapFactory.decodeFile(filePath, OPTIONS);
        OPTIONS.inJustDecodeBounds = false;

        // calculate the optimal size
        computeOptimalSampleSize(OPTIONS, reqWidth, reqHeight);

        // return the options
        return OPTIONS;
    }
    /**
     * Uses the source's full area with filtering on. The result takes the rotated bounding box, so
     * a 100x50 bitmap rotated by 90 degrees becomes 50x100.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        final Matrix MATRIX = new Matrix();
        // setup rotation degree
        MATRIX.postRotate(degree);

        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), MATRIX, true);
    }
}
