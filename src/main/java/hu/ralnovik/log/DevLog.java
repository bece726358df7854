/*
 * Keeps a static file log next to android.util.Log. The level methods write "timestamp: tag -
 * message" lines when their level reaches minPriority and then forward the call to logcat; raw
 * writes the message unchanged whatever the priority. open, or create (which builds a timestamped
 * name), sets the file, threshold and size limit and opens an appending writer. Before each write,
 * checkFileSize starts a new timestamped file once the current one passes maxFileSize, and the
 * caller then reopens the writer. Files sit in a Documents subfolder named by the user settings
 * log path.
 */
package hu.ralnovik.log;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DevLog {

	/**
	 * Holds only the file name, not its directory; getsLogFilePath returns it.
	 */
	public static String currentFileName;
	/**
	 * Null until open succeeds and again after close; the write methods do nothing while it is
	 * null.
	 */
	public static BufferedWriter writer;
	public static File logFile;
    /**
     * Compared with android.util.Log level constants; messages below it are not written to the
     * file.
     */
    public static int minPriority;
    /**
     * Size limit in bytes, compared with File.length.
     */
    public static int maxFileSize;
    /**
     * When set, getFileName does not consult the user settings.
     */
    public static boolean unitTest;

	/**
	 * Only changes logFile: returns true after pointing it at a new file named after the last
	 * segment of the settings path, "-", a yyyyMMdd-HH-mm-ss stamp and "headlog.txt". The caller
	 * must reopen the writer, since the old one still targets the previous file. Requires logFile
	 * to be set.
	 */
	public static boolean checkFileSize() {
        try {
            if (logFile.length() > maxFileSize) {
                String fileName;
                Date now = new Date();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
                fileName = new File(getFileName()).getName() + "-" + dateformat.format(now);

                fileName += "headlog.txt";
                currentFileName = fileName;
                logFile = new File(logFile.getParentFile(), fileName);
                logFile.createNewFile();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }

    /**
     * Ends with a newline and a flush, then closes the writer and sets it to null, so later writes
     * do nothing until open is called again.
     */
    public static void close() {
		try {
			if (writer != null) {
                writer.newLine();
				writer.flush();
			}
		} catch (IOException e) {
			Log.getStackTraceString(e);
		} finally {
            try {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }    
	}

    /**
     * Name is the last segment of the settings path, "-", a timestamp, then "devlog." plus the
     * extension; e.g. "csv" gives a name ending in "devlog.csv". It opens the file at VERBOSE with
     * a 5,000,000 byte limit.
     */
    public static void create(String filenameExtension) {
        String fileName;
        Date now = new Date();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
        fileName = new File(getFileName()).getName() + "-" + dateformat.format(now);
        fileName += "devlog." + filenameExtension;
        open(fileName, Log.VERBOSE, 5000000);
    }

    /**
     * Every level method follows this pattern: it writes to the file first, if the threshold
     * allows, then returns logcat's result.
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
     * Closes first so the writer no longer holds the file; logFile still refers to the deleted
     * path afterwards.
     */
    public static void delete() {
        close();
        if (logFile != null) { logFile.delete(); }
    }

    /**
     * Removes files in the log folder itself, not in subfolders, whose names end in .log or .kml
     * in any case and that were last modified one month ago or earlier; any exception is caught
     * and ignored.
     */
    public static void deleteOldLogs() {
        try {
            final Calendar oldestDate;
            oldestDate = Calendar.getInstance();
            oldestDate.add(Calendar.MONTH, -1);

            File root;
            // The public Documents directory API is used from KitKat on; older versions build the
            // same location from the storage root. open resolves the folder the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                root = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                        getFileName()
                );
            } else {
                root = new File(
                        Environment.getExternalStorageDirectory() + "/Documents/" + getFileName()
                );
            }

            if (root.exists()) {
                final File[] filesToDelete = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // File older than maxage
                        if (file.isFile() && (file.getName().toUpperCase().endsWith(".LOG") ||
                                file.getName().toUpperCase().endsWith(".KML")) &&
                                file.lastModified() <= oldestDate.getTimeInMillis()
                                ) {
                            return true;
                        }
                        return false;
                    }
                });

                for (File file: filesToDelete) {
                    final String deleteMessage = "delete old log: " + file.getName();
                    file.delete();
                }
            }
        } catch (final Exception e) {
            e.getMessage();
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

	/**
	 * Produces "timestamp: tag - message"; the timestamp has millisecond precision.
	 */
	public static String formatMsg(String tag, String msg) {
		return String.format("%s: %s - %s", getCurrentTimeStamp(), tag, msg);
	}

	public static String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String currentTimeStamp = null;
        try {
            Date now = new Date();
            currentTimeStamp = dateFormat.format(now);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return currentTimeStamp;
    }

    /**
     * The settings path serves both as the subfolder under Documents and, through File.getName, as
     * the prefix of new file names.
     */
    public static String getFileName() {
        if (!unitTest) {
            return UserSettingsSingleton.getInstance().getLogFilesPath();
        } else {
            return "";
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static String getsLogFilePath() {
        return currentFileName;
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
	 * Stores the name, threshold and size limit, creates the folder and file if needed, and opens
	 * an appending writer with a device header line. Any writer that was already open is replaced
	 * without being closed here.
	 */
	public static void open(String fileName, int minPriority, int maxFileSize) {
        currentFileName = fileName;
        DevLog.minPriority = minPriority;
        DevLog.maxFileSize = maxFileSize;

        File root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            root = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                    getFileName()
            );
        } else {
            root = new File(
                    Environment.getExternalStorageDirectory() + "/Documents/" + getFileName()
            );
        }
        if(!root.exists()) {
            root.mkdirs();
        }
        logFile = new File(root, currentFileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }

        }
        // Runs before the writer is created, so an existing file that is already too big is
        // replaced by a new one, and the writer opens that new file.
        checkFileSize();
        try {
			// Opens in append mode, so reopening an existing name keeps its content.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			writer.write("Model: " + android.os.Build.MODEL + " | " +
            "Android version: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT +  ") | " +
            "Software version: 2.4.5(246)" + "\n");
		} catch (IOException e) {
            Log.getStackTraceString(e);
		}
	}


    /**
     * Bypasses minPriority and the timestamp format, and goes to logcat at INFO level.
     */
    public static int raw(String tag, String msg) {
        writeToFile(msg);
        return Log.i(tag, msg);
    }

    public static void setCurrentPriority(int priority) {
        DevLog.minPriority = priority;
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
     * The file gets an empty message followed by the stack trace.
     */
    public static int w(String tag, Throwable tr) {
        writeToFile(Log.WARN, tag, "", tr);
        return Log.w(tag, tr);
    }

    public static void writeToFile(int level, String tag, String msg) {
        writeToFile(level, tag, msg, null);
    }

	/**
	 * On rollover the writer is closed and reopened on the new logFile before writing. A throwable
	 * adds its stack trace after the message. The flush after each entry puts it in the file
	 * without waiting for close.
	 */
	public static void writeToFile(int level, String tag, String msg, Throwable tr) {
		if (level >= minPriority) {
			try {
                if (writer != null) {
                    if (checkFileSize()) {
                        writer.close();
                        writer = new BufferedWriter(new FileWriter(logFile, true));
                    }
                    writer.write(formatMsg(tag, msg));
                    writer.newLine();
                    if (tr != null) {
                        writer.write(Log.getStackTraceString(tr));
                        writer.newLine();
                    }
                    writer.flush();
                }
			} catch (IOException e) {
                Log.getStackTraceString(e);
			}
		}
	}

    /**
     * Same rollover and flush as the level method, but it writes the message unformatted and does
     * not check priority.
     */
    public static void writeToFile(String msg) {
        try {
            if (writer != null) {
                if (checkFileSize()) {
                    writer.close();
                    writer = new BufferedWriter(new FileWriter(logFile, true));
                }
                writer.write(msg);
                writer.newLine();
                writer.flush();
            }

        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
    }

}
