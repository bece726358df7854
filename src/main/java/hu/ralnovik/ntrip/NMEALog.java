/*
 * Appends raw byte chunks to a timestamped NMEA log file under the public Documents directory, and
 * starts a fresh file once the current one grows past a size limit. All state is static and shared
 * by the methods, so create or open must run first to set logFile, maxFileSize and outputStream.
 * After that, writeBytes checks the size and then appends and flushes each chunk. close releases
 * the stream, and delete also removes the current file.
 */
package hu.ralnovik.ntrip;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NMEALog {
    public static  BufferedOutputStream outputStream = null;
    public static File logFile;
    public static  String fileName;
    /**
     * Limit in bytes, compared against File.length(); create sets it to 100000000.
     */
    public static int maxFileSize;
    public static boolean unitTest=false;

/* If the current logfile is bigger than the max allowed filesize,
    creates a new file with a new timestamped filename in the same directory.
    Returns true if a new file was created.
 */
public static boolean checkFileSize() {
    boolean recreated=false;

    try {
        // Rollover happens only when the length strictly exceeds the limit, so a file of exactly
        // maxFileSize bytes is kept.
        if (logFile.length()>maxFileSize) {
            Date day = new Date();
            SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
            String filenameFormat = "NMEA-";
            // The name has one-second resolution, so two rollovers within the same second resolve
            // to the same file; createNewFile then leaves that file as it is, but recreated is
            // still set.
            fileName=filenameFormat+timestamp.format(day)+".log";
            // Uses the old file's parent, so the directory chosen in open carries over to every
            // rolled file.
            logFile=new File(logFile.getParentFile(),fileName);
            logFile.createNewFile();
            recreated=true;
        }
    } catch (IOException e) {
        Log.getStackTraceString(e);
    }
    return recreated;
}

    public static void close() {
        try {
            if (outputStream!=null)
                outputStream.flush();
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } finally {
            try {
                if (outputStream!=null) {
                    outputStream.close();
                    outputStream=null;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }

        }

    }

    public static void create() {
        Date day = new Date();
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");

        String filenameFormat = "NMEA-";
        String filename=filenameFormat+timestamp.format(day)+".log";
        open(filename,2,100000000);

    }

    public static void delete() {
        // The stream is closed first so it no longer writes into the file being deleted.
        close();
        if (logFile!=null) {
            logFile.delete();
        }
    }

    public static String getFileName(){
        // In unit-test mode the subdirectory name stays empty, so files resolve directly into
        // Documents.
        String fileName="";
        if (!unitTest) {
             fileName = UserSettingsSingleton.getInstance().getLogFilesPath();
        }
        return  fileName;

    }

    /**
     * Holds only the bare name, not the full path, and changes whenever checkFileSize rolls over.
     */
    public static String getsLogFilePath() {
        return fileName;
    }

    public static void open(String sLogFile, int mode, int maxFileSize) {
        fileName=sLogFile;
        NMEALog.maxFileSize=maxFileSize;

        File directoryPath;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // Log directory under the public Documents folder
            directoryPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), getFileName());
        } else {
            directoryPath=new File(Environment.getExternalStorageDirectory()+"/Documents/"+getFileName());
        }
        if (!directoryPath.exists()) {
            directoryPath.mkdirs();
        }
        // An existing file with this name is reused and appended to rather than truncated.
        logFile = new File(directoryPath, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        // An already oversized existing file is replaced here, before the stream opens, so
        // appending starts on the new file.
        checkFileSize();

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(logFile,true));
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }

    }

    // Stops reading the log directory from the user settings
    public static void setUnitTest() {
        unitTest=true;
    }

    public static void writeBytes(byte[] bytes) {
        // Writes are dropped silently before a successful open or after close.
        if (outputStream!=null) {
            try {
                // The size is checked before writing, so the chunk that crosses the limit still
                // lands in the old file and the next call rolls over.
                if (checkFileSize()) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.getStackTraceString(e);
                    }
                    outputStream= new BufferedOutputStream(new FileOutputStream(logFile, true));
                }
                outputStream.write(bytes);
                // Flushing each chunk keeps File.length() current for the next size check.
                outputStream.flush();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }

    }

}
