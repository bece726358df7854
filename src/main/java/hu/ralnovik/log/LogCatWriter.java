package hu.ralnovik.log;

import android.util.Log;

import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Saves LogCat output to a file
 *
 */
public class LogCatWriter {
	private static final String TAG = "LogCatWriter";
	private static Process logCatProcess = null;

	private static void appendOutput(Process process, File file) throws IOException, InterruptedException {
		InputStream in = process.getInputStream();
		OutputStream out = new FileOutputStream(file, true);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
			process.getErrorStream().close();
			process.getOutputStream().close();
		}
		process.waitFor();
	}
	/**
	 * Check LogCat file size, and save LogCat if too big
	 */
	public static void check() {
		try {
			// The unit label setting holds the logcat file path that create stores.
			String fileName = UserSettingsSingleton.getInstance().getUnitLabel();
			File file= new File(fileName);
			if (file.exists() && file.isFile()) {
				String sizeMessage = "File size in Kb:" + file.length()/1024;
				// Integer division: a 5,000,000 byte file gives 4 and is kept, and the restart
				// starts at 5 MiB (5,242,880 bytes).
				if (file.length()/1024/1024 > 4) {
					// Log file probably too big, restart logcat
					create();
				}
			}
		} catch (Exception e) {
			FileLog.e(TAG,"Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Create LogCat file, and dump current LogCat
	 */
	public static void create() {
		Log.i(TAG,"Logcat save...");
		SimpleDateFormat dataDirectoryDateFormat = null;
		SimpleDateFormat logCatDateFormat = null;
		try {
			dataDirectoryDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.getDefault());
			logCatDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

			String exportFileName = dataDirectoryDateFormat.format(new Date());

			// Get previous timestamp
            Calendar c = Calendar.getInstance();
			// One second back, formatted as "MM-dd HH:mm:ss.SSS", as the start point for logcat
			// -t.
			c.add(Calendar.SECOND, -1 );

			String lastTimestamp = logCatDateFormat.format(new Date(c.getTimeInMillis()));

			String logCatFileName = "RalnoVik-" + exportFileName + "-"
					+ "LogCat-W.log";

			String logFileName = UserSettingsSingleton.getInstance().getLogFilesPath() + File.separator + logCatFileName;

			File file = new File(logFileName);

			if (!file.exists()) {
				file.createNewFile();
			}

			// Store file path in settings
			UserSettingsSingleton.getInstance().setUnitLabel(logFileName);

			// Dump log
	    	appendOutput(Runtime.getRuntime().exec("logcat -d"), file);
			// Print lines since the last timestamp
			appendOutput(Runtime.getRuntime().exec(new String[] {"logcat", "-t", lastTimestamp}), file);
	    	// Starts logcat writing warnings and above into the new file. It keeps running
	    	// until the next create.
	    	if (logCatProcess != null) {
	    		logCatProcess.destroy();
	    	}
	    	logCatProcess = Runtime.getRuntime().exec("logcat *:W -f " + logFileName);
			FileLog.i(TAG,"Logcat saved, path: " + logFileName);
	    } catch (Exception e) {
			FileLog.e(TAG,"Error while saving logcat: " + e.getMessage());
			e.printStackTrace();
	    }
	}
}
