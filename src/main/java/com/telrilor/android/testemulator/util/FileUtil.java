package com.telrilor.android.testemulator.util;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.telrilor.android.testemulator.constants.LocaleConstants;
import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.ui.model.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtil {

    private static final String LOG_DIRECTORY = "Amex/logs";
    private static final String AMEX_DIRECTORY = "Amex";
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Shared static formatter used for the display timestamps of every FileInfo built in this
     * class.
     */
    private static final SimpleDateFormat logDateFormat =
            new SimpleDateFormat(LogConstants.LogDisplayDateFormat, LocaleConstants.defaultLocale);

    private final Context context;

    private static final String SEPARATOR = "/";

    private final java.text.SimpleDateFormat sdf;

    public FileUtil(Context context) {

        this.context = context;
        this.sdf = new java.text.SimpleDateFormat(LogConstants.ISO_8601DateFormat,
                LocaleConstants.defaultLocale);
    }

    /**
     * Construct a FileInfo object taking in an actual File and the fileName as a string
     *
     * @param file a {@link File} object
     * @param fileName the fileName as a string
     * @return FileInfo
     */
    public static FileInfo constructFileInfo(@Nullable File file, @Nullable String fileName) {

        // Either argument being null yields null rather than a FileInfo, so callers must check the
        // result.
        if (file == null || fileName == null) {

            return null;
        }

        FileInfo fileInfo;

        String fileSize = humanReadableByteCount(file.length(), true);

        long modified = file.lastModified();

        String formattedTimestamp = logDateFormat.format(new Date(modified));

        fileInfo = new FileInfo(fileName, formattedTimestamp, fileSize);

        return fileInfo;
    }

    /**
     * Attempt to create the directories for our logs.
     * We will create a folder named Amex and a folder inside called logs
     *
     * @return if the task completed/created/exists or not
     */
    private boolean createLogDirectory() {

        // Writes need the MEDIA_MOUNTED state; a read-only mount returns false here.
        if (!isExternalStorageWritable()) {

            return false;
        }

        File externalFilesDir = context.getExternalFilesDir(LOG_DIRECTORY);

        if (externalFilesDir == null) {
            // ERROR: Can not read or write to external storage
            return false;
        }

        if (externalFilesDir.canWrite()) {

            // The logs live two levels deep: getExternalFilesDir(LOG_DIRECTORY) already ends in
            // Amex/logs, and LOG_DIRECTORY is appended again, so every other path in this class
            // must be built the same way to find these files.
            File file = new File(externalFilesDir.getAbsolutePath() + SEPARATOR + LOG_DIRECTORY);

            // An existing directory counts as success, so repeated calls are harmless.
            if (!file.exists()) {

                return file.mkdirs();

            } else {
                return true;
            }

        } else {
            // ERROR: Can not read or write to external storage
            return false;
        }
    }

    /**
     * Method for making the filesize more human readable
     *
     * @param bytes the file size in bytes
     * @param si whether or not to use the SI standard (1000 = 1 kB)
     * @return the size as a human readable string
     */
    public static String humanReadableByteCount(long bytes, boolean si) {

        int unit = si ? 1000 : 1024;

        // Values below one unit are shown as whole bytes; this also covers zero and negative
        // counts, which would otherwise break the logarithm.
        if (bytes < unit) {
            return bytes + " B";
        }
        // The exponent picks the unit prefix, e.g. 1,500,000 bytes with si gives exp 2, so "M" and
        // 1500000 / 1000^2 = "1.5 MB".
        int exp = (int)(Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes >= unit; the binary branch appends "i" to give KiB,
        // MiB and so on.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format(LocaleConstants.defaultLocale, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Delete a selected Log
     *
     * @param fi the FileInfo of the log file to delete
     * @return successful or not
     */
    public boolean delete(@NonNull FileInfo fi) {

        // Path must match the one built by createLogDirectory and fileInfoList, otherwise the file
        // is reported as missing and false is returned.
        File file = new File(context.getExternalFilesDir(LOG_DIRECTORY)
                + SEPARATOR + LOG_DIRECTORY + SEPARATOR + fi.getFileName());

        if (!file.exists()) {

            return false;
        }

        return file.delete();
    }

    /**
     * Delete all logs in our directory
     * @return the number of files we are deleting
     */
    public int deleteAllLogs() {

        List<FileInfo> fileInfoList = fileInfoList();
        // Without a log folder, as when storage is unavailable, there is nothing to delete.
        if (fileInfoList == null) {
            return 0;
        }
        // The count is taken before deleting, so it is the number of files attempted, not the
        // number actually removed.
        int logCount = fileInfoList.size();
        for (FileInfo fi : fileInfoList) {
            delete(fi);
        }

        // The refreshed list is not used; the earlier count is returned.
        fileInfoList = fileInfoList();
        return logCount;
    }

    /**
     * From out logs directory return a list of FileInfo objects which will
     * contain details about each file
     *
     * @return a list of {@link FileInfo}
     */
    public List<FileInfo> fileInfoList() {

        File[] files = new File(context.getExternalFilesDir(LOG_DIRECTORY)
                + SEPARATOR + LOG_DIRECTORY).listFiles();

        // listFiles returns null when the directory is absent; the directory is created once and
        // listed again before giving up with null.
        if (files == null) { // The directory doesn't exist - we'll try to create it
            if (!createLogDirectory()) {
                return null;
            }
            else { // Attempt to get the files again
                files = new File(context.getExternalFilesDir(LOG_DIRECTORY)
                        + SEPARATOR + LOG_DIRECTORY).listFiles();
            }

        }

        // Sort the log files by last modified, newest first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                // Arguments are swapped so that newer files sort first.
                return   Long.compare(object2.lastModified(), object1.lastModified());
            }
        });

        List<FileInfo> fileInfoList = new ArrayList<>(files.length);

        for (File file : files) {

            String fileSize = humanReadableByteCount(file.length(), true);

            String formattedTimestamp = logDateFormat.format(new Date(file.lastModified()));

            // The FileInfo carries the raw lastModified as well as the formatted timestamp, unlike
            // constructFileInfo.
            fileInfoList.add(new FileInfo(file.getName(), formattedTimestamp, fileSize, file.lastModified()));
        }

        return fileInfoList;
    }

    /**
     * Get the contents of a specified file
     *
     * @param fi the FileInfo that contains the file info we are interested in
     * @return as string the content of the specified file
     */
    public String getFileContents(@NonNull FileInfo fi) {

        final File file = new File(context.getExternalFilesDir(LOG_DIRECTORY)
                + SEPARATOR + LOG_DIRECTORY + SEPARATOR + fi.getFileName());

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String line;

            // Each line is re-terminated with '\n', so the result always ends with a newline when
            // the file is not empty, whatever the original line endings were.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

        } catch (FileNotFoundException e) {
            // Read failures are only printed; the caller receives whatever text was read so far,
            // possibly an empty string.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * Get the FileInfo for the Log file callee is interested in
     *
     * @param logFileName the name of the file we are interested in
     * @return a {@link FileInfo} object containing output about the file
     */
    public FileInfo getFileInfoFromLogFileName(@NonNull String logFileName) {

        File file = new File(context.getExternalFilesDir(LOG_DIRECTORY)
                + SEPARATOR + LOG_DIRECTORY + SEPARATOR + logFileName);

        if (file.exists()) {

            String fileSize = humanReadableByteCount(file.length(), true);

            String formattedTimestamp = logDateFormat.format(new Date(file.lastModified()));

            return new FileInfo(file.getName(), formattedTimestamp, fileSize, file.lastModified());
        }
        else { // No file so return null
            return null;
        }

    }

    /**
     * Get the full path to the File for our FileInfo object
     *
     * @param fi the FileInfo we are interested in
     * @return as a string the path to the file we want
     */
    public String getPathForFileInfo(@NonNull FileInfo fi) {

        return new File(context.getExternalFilesDir(LOG_DIRECTORY) +
                SEPARATOR + LOG_DIRECTORY + SEPARATOR + fi.getFileName()).getPath();
    }

    /**
     * Get the Uri for the specified FileInfo in our local logs directory
     *
     * @param fi the FileInfo object that we want the Uri for
     * @return the Uri for this File
     */
    public Uri getUriForFileInfo(@NonNull FileInfo fi) {

        Uri fileUri;

        final File file = new File(getPathForFileInfo(fi));

        try {

            // getUriForFile throws when the authority is not configured or the file is outside the
            // provider's paths; the plain file Uri is then returned instead.
            fileUri = FileProvider.getUriForFile(context, "com.chyp.fileprovider", file);

        } catch (Exception e) {

            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    /**
     * Checks if external storage is available for at least reading
     */
    public boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Checks if external storage is available for read and write
     * @return is storage writable
     */
    public boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            return true;

        }
        return false;
    }

    /**
     * Save the file body as an XML file in our external logs directory
     *
     * @param fileName the file name, without the .xml extension
     * @param fileBody the contents (for saving) of the file
     * @return successful or not
     */
    public boolean saveFile(@NonNull String fileName, @NonNull String fileBody) {

        // An empty name or body is refused before any storage access.
        if (fileName == null || fileName.length() == 0 || fileBody == null || fileBody.length() == 0) {

            return false;
        }

        // The ".xml" extension is always added, so callers pass the name without it.
        String xmlFilename = fileName.concat(".xml");

        if (!isExternalStorageWritable()) {

            return false;
        }

        File externalFilesDir = context.getExternalFilesDir(LOG_DIRECTORY);

        if (externalFilesDir.canWrite()) {

            File file = new File(externalFilesDir.getAbsolutePath() + SEPARATOR + LOG_DIRECTORY);

            // The directory is reused if present, otherwise created; a failed mkdirs returns
            // false.
            if (file.exists() || file.mkdirs()) {

                File dest = new File(file, xmlFilename);

                try (FileOutputStream out = new FileOutputStream(dest)) {

                    // getBytes uses the platform default charset.
                    out.write(fileBody.getBytes());

                    out.flush();

                    return true;

                } catch (FileNotFoundException fe) {

                    fe.printStackTrace();

                    return false;

                } catch (IOException e) {

                    e.printStackTrace();

                    return false;
                }

            } else {

                return false;
            }

        }
        else {

            return false;
        }
    }

}
