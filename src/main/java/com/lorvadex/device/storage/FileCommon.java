/*
 * Resolves java.io.File handles for the app's storage. It covers the database directory, paths
 * under the app-specific external files directory (External) and paths under the internal files
 * directory (Internal). Each lookup builds a File from a platform base directory and a caller
 * path, and only the willCreate overloads write to disk, using mkdirs for directories and
 * createNewFile for files. The exists and size helpers never create anything and turn failures
 * into false or -1, logging through LogHive where they catch. The non-throwing getFile overloads
 * return null instead of passing an IOException on.
 */
package com.lorvadex.device.storage;

import android.content.Context;
import android.os.Environment;

import com.lorvadex.device.logging.LogHive;

import java.io.File;
import java.io.IOException;

public final class FileCommon {

    /**
     * getDatabasePath only resolves the name to a path inside the database directory, so the
     * placeholder file need not exist; taking its parent yields the directory itself.
     */
    public static File getDatabasesDirectory(final Context context) {
        return context.getDatabasePath("temp").getParentFile();
    }

    /**
     * Paths here are relative to getExternalFilesDir(null), the app-specific directory on shared
     * storage; isStorageReadable and isStorageWritable report the mount state of that storage.
     */
    public static final class External {

        public static File getDirectory(final Context appContext, final String path) {
            return getDirectory(appContext, path, false);
        }

        /**
         * With willCreate, mkdirs also creates every missing parent; its result is not checked, so
         * the same File comes back whether or not creation happened, and callers that need the
         * directory should test isDirectory on it.
         */
        public static File getDirectory(final Context appContext, final String path, final boolean willCreate) {
            File exetDir = new File(appContext.getExternalFilesDir(null), path);

            if (willCreate) {
                exetDir.mkdirs();
            }

            return exetDir;
        }

        /**
         * Returns false both when nothing exists at the path and when the path names a regular
         * file; any exception thrown while resolving is logged and also yields false.
         */
        public static boolean getDirectoryExists(final Context appContext, final String dirName) {
            try {
                return getDirectory(appContext, dirName, false).isDirectory();
            }
            catch (Exception e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Non-throwing form that never creates; an IOException from the throwing overload is
         * printed and turned into a null return.
         */
        public static File getFile(final Context appContext, final String path) {
            try {
                return getFile(appContext, path, false);
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * path may contain subdirectories, but createNewFile does not create parents: with
         * willCreate, "logs/a.txt" fails with IOException unless logs already exists, whereas the
         * dirName overload creates the directory first; an existing file is left untouched.
         */
        public static File getFile(final Context appContext, final String path, final boolean willCreate) throws IOException {
            File exetFile = new File(appContext.getExternalFilesDir(null), path);

            if (willCreate && !exetFile.exists()) {
                exetFile.createNewFile();
            }

            return exetFile;
        }

        public static File getFile(final Context appContext, final String dirName, final String filename) {
            try {
                return getFile(appContext, dirName, filename, false);
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The directory is resolved with the same willCreate flag, so on creation mkdirs runs
         * before createNewFile and the file has a parent to be created in.
         */
        public static File getFile(final Context appContext, final String dirName, final String filename, final boolean willCreate) throws IOException {
            File exetDir = getDirectory(appContext, dirName, willCreate);

            File exetFile = new File(exetDir, filename);

            if (willCreate && !exetFile.exists()) {
                exetFile.createNewFile();
            }

            return exetFile;
        }

        /**
         * isFile is false for a missing path and for a directory, so only an existing regular file
         * counts.
         */
        public static boolean getFileExists(final Context appContext, final String path) {
            try {
                return getFile(appContext, path, false).isFile();
            }
            catch (IOException e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        public static boolean getFileExists(final Context appContext, final String dirName, final String filename) {
            try {
                return getFile(appContext, dirName, filename).isFile();
            }
            catch (Exception e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Returns the length in bytes of an existing regular file and -1 otherwise: a 2048-byte
         * file gives 2048, a missing path or a directory gives -1, which keeps an empty file (0)
         * distinguishable from no file.
         */
        public static long getFileSize(final Context appContext, final String path) {

            File file = getFile(appContext, path);

            long NULL_FILE_SIZE = -1;

            return (file.isFile() ? file.length() : NULL_FILE_SIZE);
        }

        public static long getFileSize(final Context appContext, final String dirName, final String filename) {

            File file = getFile(appContext, dirName, filename);

            long NULL_FILE_SIZE = -1;

            return (file.isFile() ? file.length() : NULL_FILE_SIZE);
        }

        /**
         * Readable accepts both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, while isStorageWritable
         * accepts only MEDIA_MOUNTED, so a read-only mount reads as readable but not writable.
         */
        public static boolean isStorageReadable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }

        public static boolean isStorageWritable() {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state);
        }

    }

    /**
     * Same API shape as External, rooted instead at getFilesDir(), the app's private internal
     * storage.
     */
    public static final class Internal {

        public static File getDirectory(final Context appContext, final String path) {
            return getDirectory(appContext, path, false);
        }

        public static File getDirectory(final Context appContext, final String path, final boolean willCreate) {
            File directory = new File(appContext.getFilesDir(), path);

            if(willCreate) {
                directory.mkdirs();
            }

            return directory;
        }

        public static boolean getDirectoryExists(final Context appContext, final String dirName) {
            try {
                return getDirectory(appContext, dirName).isDirectory();
            }
            catch(Exception e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        public static File getFile(final Context appContext, final String filename) {
            try {
                return getFile(appContext, filename, false);
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * getFileStreamPath resolves a bare name directly inside getFilesDir(); Android rejects
         * names containing a path separator with IllegalArgumentException, so nested files go
         * through the dirName overloads.
         */
        public static File getFile(Context appContext, String filename, boolean willCreate) throws IOException {
            File file = appContext.getFileStreamPath(filename);

            if(willCreate && !file.exists()) {
                file.createNewFile();
            }

            return file;
        }

        public static File getFile(final Context appContext, final String dirName, final String filename) {
            try {
                return getFile(appContext, dirName, filename, false);
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Mirrors the External form: when willCreate is set, the directory is created first so
         * that createNewFile finds its parent.
         */
        public static File getFile(final Context appContext, final String dirName, final String filename, final boolean willCreate) throws IOException {
            File directory = getDirectory(appContext, dirName, willCreate);

            File file = new File(directory, filename);

            if(willCreate && !file.exists()) {
                file.createNewFile();
            }

            return file;
        }

        public static boolean getFileExists(final Context appContext, final String filename) {
            try {
                return getFile(appContext, filename, false).isFile();
            }
            catch (IOException e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Catches any Exception, whereas the single-name form catches only IOException.
         */
        public static boolean getFileExists(final Context appContext, final String dirName, final String filename) {
            try {
                return getFile(appContext, dirName, filename).isFile();
            }
            catch (Exception e) {
                LogHive.safeLogException(e);
                e.printStackTrace();
                return false;
            }
        }

        public static long getFileSize(final Context appContext, final String filename) {

            File file = getFile(appContext, filename);

            long NULL_FILE_SIZE = -1;

            return (file.isFile() ? file.length() : NULL_FILE_SIZE);
        }

        /**
         * Same -1 convention as the single-name getFileSize; here the file sits inside dirName
         * under the files directory.
         */
        public static long getFileSize(final Context appContext, final String dirName, final String filename) {

            File file = getFile(appContext, dirName, filename);

            long NULL_FILE_SIZE = -1;

            return (file.isFile() ? file.length() : NULL_FILE_SIZE);
        }

    }

}
