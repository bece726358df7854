/*
 * Appends raw byte chunks to a timestamped NTRIP log file under the public Documents directory,
 * switching to a new file once the current one exceeds a size limit. The static fields are shared
 * by every method: create or open sets the directory, limit and append stream. writeBytes then
 * size-checks, writes and flushes each chunk, while close and delete end the session. setUnitTest
 * bypasses user settings so the directory can be resolved without them.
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

public class NTRIPLog {
    public static  BufferedOutputStream outputStream = null;
    public static File logFile;
    public static  String fileName;
    /**
     * Byte limit per file, checked against File.length(); create uses 100000000.
     */
    public static int maxFileSize;
    public static boolean unitTest=false;

    /* If the current logfile is bigger than the max allowed size,
        creates a new file with a new timestamped filename in the same directory.
        Returns true if a new file was created.
     */
    public static boolean checkFileSize() {
        boolean recreated=false;

        try {
            // Strictly greater, so a file of exactly maxFileSize bytes does not roll.
            if (logFile.length()>maxFileSize) {
                Date day = new Date();
                SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");
                String filenameFormat = "NTRIP-";
                fileName=filenameFormat+timestamp.format(day)+".log";
                // The new file sits beside the old one in the directory resolved by open.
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
            // Flush and close are tried separately so a flush error still leads to closing the
            // stream.
            if (outputStream!=null)
                outputStream.flush();
        } catch (IOException e) {
            Log.getStackTraceString(e);
        } finally {
            try {
                if (outputStream!=null) {
                    outputStream.close();
                    // With the stream nulled, writeBytes ignores data until the next open.
                    outputStream=null;
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }

        }

    }

    /**
     * create the NTRIP Log file
     */
    public static void create() {
        Date day = new Date();
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMdd-HH-mm-ss");

        String filenameFormat = "NTRIP-";
        String filename=filenameFormat+timestamp.format(day)+".log";
        open(filename,2,100000000);

    }

    public static void delete() {
        // Releasing the stream first means nothing further is written into the deleted file.
        close();
        if (logFile!=null) {
            logFile.delete();
        }
    }

    public static String getFileName(){
        String fileName="";
        // Only outside unit-test mode is the subdirectory read from user settings; otherwise it
        // stays empty.
        if (!unitTest) {
            fileName = UserSettingsSingleton.getInstance().getLogFilesPath();
        }
        return  fileName;

    }

    public static String getsLogFilePath() {
        return fileName;
    }

    public static void open(String sLogFile, int mode, int maxFileSize) {
        fileName=sLogFile;
        NTRIPLog.maxFileSize=maxFileSize;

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
        // An existing file is kept and appended to.
        logFile = new File(directoryPath, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
        }
        // Rolls an oversized existing file over before the stream is opened.
        checkFileSize();

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(logFile,true));
        } catch (IOException e) {
            Log.e("NTRIPLog", "Cannot open log file " + logFile, e);
        }

    }

    // Stops reading the log directory from the user settings
    public static void setUnitTest() {
        unitTest=true;
    }

    public static void writeBytes(byte[] bytes) {
        // Without an open stream, bytes are discarded.
        if (outputStream!=null) {
            try {
                // The size check comes before the write, so the chunk that pushes the file over
                // the limit stays in the old file.
                if (checkFileSize()) {
                    // The new stream is opened before the old one is closed. If opening throws,
                    // outputStream still refers to the old stream, this chunk is skipped, and
                    // later writes keep going to the old file because the new, empty logFile no
                    // longer exceeds the limit.
                    BufferedOutputStream previous = outputStream;
                    outputStream= new BufferedOutputStream(new FileOutputStream(logFile, true));
                    previous.close();
                }
                outputStream.write(bytes);
                // Flushing each chunk makes File.length() reflect it at the next check.
                outputStream.flush();
            } catch (IOException e) {
                Log.e("NTRIPLog", "Cannot write log file " + logFile, e);
            }
        }

    }

}
