/*
 * Mirrors Android logging into a text file. Each level method first appends a timestamped line to
 * the current log file through writeToFile and then forwards the call to the matching
 * android.util.Log method. All state is static and shared: open, or create with a timestamped
 * name, VERBOSE priority and a 5000000-byte limit, sets the file, minimum priority and size limit
 * and opens an appending writer. Until then, and after close, writeToFile writes nothing because
 * the writer is null. checkFileSize moves logging to a fresh file once the current one grows past
 * the limit, and deleteOldLogs prunes aged files.
 */
package hu.ralnovik.sync;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileLog {
    public static final String DEBUG_TEST_TAG = "DEBUG_TEST_TAG";
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String MSG_FORMAT = "%s: %s - %s";
    /**
     * When set by setUnitTest, getFileName returns an empty string instead of reading user
     * settings, so checkFileSize can name rotated files without the settings singleton.
     */
    public static boolean unitTest = false;

    /**
     * Current target file; checkFileSize replaces it on rotation, so it is not always the file
     * that open was given.
     */
    public static File sTheLogFile;
    public static String sLogFilePath;
    /**
     * Shared appending writer: it is null before open and after close, and writeToFile skips the
     * file while it is null.
     */
    public static BufferedWriter sBufferedWriter;
    /**
     * sCurrentPriority is the lowest android.util.Log priority written to the file, and
     * sFileSizeLimit is the byte length past which checkFileSize rotates.
     */
    public static int sCurrentPriority, sFileSizeLimit;

    /**
     * Rotates only when the file is strictly longer than the limit: with 5000000, a 5000001-byte
     * file triggers it and a 5000000-byte one does not. The new name is the last component of the
     * log directory path, a dash, the current time and .log, placed beside the old file; in
     * unit-test mode the name starts with the dash. It does not reopen the writer: writeToFile
     * does that itself, and open calls this before creating its writer. Returns true only when a
     * new file was made.
     */
    public static boolean checkFileSize() {
        boolean newFileCreated = false;
        try {
            long length = sTheLogFile.length();

            if (length > sFileSizeLimit) {
                Date date = new Date();
                DateFormat df = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
                sLogFilePath = new File(getFileName()).getName() + "-" + df.format(date) + ".log";
                sTheLogFile = new File(sTheLogFile.getParentFile(), sLogFilePath);
                sTheLogFile.createNewFile();
                newFileCreated = true;
            }
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        return newFileCreated;
    }

    /**
     * Appends a line break and flushes, then closes the writer in the outer finally even if the
     * flush failed. Clearing sBufferedWriter makes later log calls reach only android.util.Log
     * until open runs again.
     */
    public static void close() {
        try {
            try {
                if (sBufferedWriter != null) {
                    sBufferedWriter.newLine();
                    sBufferedWriter.flush();
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        } finally {
            try {
                if (sBufferedWriter != null) {
                    sBufferedWriter.close();
                    sBufferedWriter = null;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Starts a session file named RalnoVik-, then the yyyyMMdd-HH-mm-ss time, then .log. It writes
     * every priority from VERBOSE up and rotates past 5000000 bytes.
     */
    public static void create() {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
        open("RalnoVik" + "-" + df.format(date) + ".log", Log.VERBOSE, 5000000);
    }

    /**
     * Writes to the file first, then returns whatever android.util.Log returns; the other level
     * methods follow the same pattern.
     */
    public static int d(String tag, String msg) {
        writeToFile(Log.DEBUG, tag, msg);
        return Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        writeToFile(Log.DEBUG, tag, msg, tr);
        return Log.d(tag, msg, tr);
    }

    /**
     * close runs first so the writer lets go of the file. Only the current file is then removed,
     * and earlier rotated files stay.
     */
    public static void delete() {
        close();
        if (sTheLogFile != null)
            sTheLogFile.delete();
    }

    /**
     * Removes .log and .kml files, in any letter case, from the settings log directory and from
     * Documents/RalnoVik. Files whose path contains -LogCat- go after 10 days and all others
     * after one month. Each directory has its own try, so a failure in the first does not skip the
     * second.
     */
    public static void deleteOldLogs() {
        try {
            File theLogsDir = new File(UserSettingsSingleton.getInstance().getLogFilesPath());
            if (theLogsDir.exists()) {
                d("FileLog", "deleteOldLogs: " + theLogsDir.getAbsolutePath());
                FileFilter theLogsFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            if (file.getName().toUpperCase().endsWith(".LOG") ||
                                    file.getName().toUpperCase().endsWith(".KML")) {
                                Calendar c = Calendar.getInstance();
                                Calendar d = Calendar.getInstance();
                                // Calendar clamps the day when subtracting a month, so on March 31
                                // the cutoff lands on the last day of February.
                                c.add(Calendar.MONTH, -1); //delete all other files older than a month
                                d.add(Calendar.DAY_OF_MONTH, -10); //delete LogCat files older than 10 days
                                // The -LogCat- test looks at the whole absolute path, so any file
                                // under a directory whose name contains -LogCat- also falls under
                                // the 10-day rule.
                                if (file.getAbsolutePath().contains("-LogCat-")) {
                                    if (file.lastModified() <= d.getTimeInMillis()) return true;
                                } else {
                                    if (file.lastModified() <= c.getTimeInMillis()) return true;
                                }
                            }
                        }
                        return false;
                    }
                };
                // listFiles returns only files the filter accepts, and the result of each delete
                // is not checked. A null listing throws into the catch below.
                for (File file : theLogsDir.listFiles(theLogsFilter)) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            d("FileLog", ex.getMessage());
            ex.printStackTrace();
        }

        try {
            // A second pass with the same rules over the public Documents/RalnoVik directory.
            File theLogsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "RalnoVik");
            if (theLogsDir.exists()) {
                d("FileLog", "deleteOldLogs: " + theLogsDir.getAbsolutePath());
                FileFilter theLogsFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            if (file.getName().toUpperCase().endsWith(".LOG") ||
                                    file.getName().toUpperCase().endsWith(".KML")) {
                                Calendar c = Calendar.getInstance();
                                Calendar d = Calendar.getInstance();
                                c.add(Calendar.MONTH, -1); //delete all other files older than a month
                                d.add(Calendar.DAY_OF_MONTH, -10); //delete LogCat files older than 10 days
                                if (file.getAbsolutePath().contains("-LogCat-")) {
                                    if (file.lastModified() <= d.getTimeInMillis()) return true;
                                } else {
                                    if (file.lastModified() <= c.getTimeInMillis()) return true;
                                }
                            }
                        }
                        return false;
                    }
                };
                for (File file : theLogsDir.listFiles(theLogsFilter)) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static int e(String tag, String msg) {
        writeToFile(Log.ERROR, tag, msg);
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        writeToFile(Log.ERROR, tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    public static String formatMsg(String tag, String msg) {
        return String.format(MSG_FORMAT, getCurrentTimeStamp(), tag, msg);
    }

    /**
     * Formats the current time with milliseconds in the default locale. It returns null if
     * formatting throws, which formatMsg then prints as the text null.
     */
    public static String getCurrentTimeStamp() {
        String currentTimestamp = null;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.getDefault());
            currentTimestamp = sdf.format(now);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return currentTimestamp;
    }

    public static String getFileName() {
        if (!unitTest)
            return UserSettingsSingleton.getInstance().getLogFilesPath();
        else
            return "";
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static String getsLogFilePath() {
        return sLogFilePath;
    }

    public static int i(String tag, String msg) {
        writeToFile(Log.INFO, tag, msg);
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        writeToFile(Log.INFO, tag, msg, tr);
        return Log.i(tag, msg, tr);
    }

    /**
     * Open a file for writing. If it was already existing then try to open it.
     * Also try to create a BufferedWriter for writing to the file.
     *
     * @param logFileName     name of the log file inside the log directory
     * @param currentPriority current priority which indicates that only those messages will be written which priority are >= to this value
     * @param fileSizeLimit   limit of the file size in bytes. If the file exceeds this limit then a new file is created.
     */
    public static void open(String logFileName, int currentPriority, int fileSizeLimit) {
        // The statics are set before any I/O, so the priority and limit apply even if the file
        // cannot be created.
        sLogFilePath = logFileName;
        sCurrentPriority = currentPriority;
        sFileSizeLimit = fileSizeLimit;

        // The file always lives in the settings log directory, which is created along with any
        // missing parents.
        File dir = new File(UserSettingsSingleton.getInstance().getLogFilesPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        sTheLogFile = new File(dir, sLogFilePath);
        if (!sTheLogFile.exists()) {
            try {
                sTheLogFile.createNewFile();
            } catch (IOException ex) {
                Log.getStackTraceString(ex);
            }
        }

        // Runs before the writer opens, so a reused file already over the limit sends the new
        // writer to a fresh rotated file.
        checkFileSize();

        try {
            // Append mode keeps earlier content when the same name is reopened. The first line is
            // a header with the device model, Android release, SDK level and app version string.
            sBufferedWriter = new BufferedWriter(new FileWriter(sTheLogFile, true));
            String msg = "Model: " + Build.MODEL + " | " + "Android version: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") | " + "Software version: 2.4.5(246)" + "\n";
            sBufferedWriter.write(msg);
        } catch (IOException ex) {
            Log.getStackTraceString(ex);
        }
    }

    /**
     * Affects later writes only: setting Log.WARN drops later d, i and v lines from the file while
     * they still reach android.util.Log.
     */
    public static void setCurrentPriority(int currentPriority) {
        sCurrentPriority = currentPriority;
    }

    public static void setUnitTest() {
        unitTest = true;
    }

    public static int v(String tag, String msg) {
        writeToFile(Log.VERBOSE, tag, msg);
        return Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        writeToFile(Log.VERBOSE, tag, msg, tr);
        return Log.v(tag, msg, tr);
    }


    public static int w(String tag, String msg) {
        writeToFile(Log.WARN, tag, msg);
        return Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        writeToFile(Log.WARN, tag, msg, tr);
        return Log.w(tag, msg, tr);
    }

    /**
     * Writes an empty message followed by the stack trace.
     */
    public static int w(String tag, Throwable tr) {
        writeToFile(Log.WARN, tag, "", tr);
        return Log.w(tag, tr);
    }

    public static void writeToFile(int priority, String tag, String msg) {
        writeToFile(priority, tag, msg, null);
    }

    /**
     * Drops messages below sCurrentPriority: with the threshold at Log.INFO, a DEBUG call returns
     * at once while INFO, WARN and ERROR lines are written. Every write is flushed, so lines reach
     * the file even if close is never called.
     */
    public static void writeToFile(int priority, String tag, String msg, Throwable tr) {
        if (priority < sCurrentPriority)
            return;

        if (sBufferedWriter != null) {
            try {
                // The new writer is assigned before the old one is closed, so this line goes to
                // the rotated file.
                if (checkFileSize()) {
                    BufferedWriter previousWriter = sBufferedWriter;
                    sBufferedWriter = new BufferedWriter(new FileWriter(sTheLogFile, true));
                    previousWriter.close();
                }
                String messageToLog = formatMsg(tag, msg);
                sBufferedWriter.write(messageToLog);
                sBufferedWriter.newLine();

                if (tr != null) {
                    String stack = Log.getStackTraceString(tr);
                    sBufferedWriter.write(stack);
                    sBufferedWriter.newLine();
                }

                sBufferedWriter.flush();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
    }
}
