/*
 * Plays warning tones and shows alert dialogs from any thread. Tones run on one shared background
 * thread, and a static flag drops new sound requests while a sequence is still playing. Dialogs
 * are posted to the main looper, so callers need not be on the UI thread. The remaining helpers
 * only combine these two methods or forward to them, defaulting to one repeat.
 */
package hu.ralnovik.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import hu.ralnovik.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlertDialogWrapper;

public class Alarm {

    /**
     * Set on the caller's thread before the task is submitted and cleared in the task's finally
     * block. A request made while tones are playing is therefore ignored, not queued.
     */
    public static boolean alarmPlaying = false;
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void playSound(final int toneCode, final int repeat) {

        if (alarmPlaying) return;

        alarmPlaying = true;

        executor.submit(new Runnable() {
            @Override
            public void run() {

                ToneGenerator toneGenerator = null;
                try {
                    // Volume 90 on the 0-100 ToneGenerator scale, on the music stream.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);
                    int i = 0;
                    while (i < repeat) {
                        // Each tone lasts 500 ms and the sleep waits the same 500 ms, so tones
                        // play back to back. A repeat of 3 takes about 1.5 s, and a repeat of 0 or
                        // less plays nothing.
                        toneGenerator.startTone(toneCode, 500);
                        Thread.sleep(500);
                        i++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The generator is released and the flag cleared even when the sleep is
                    // interrupted.
                    if (toneGenerator != null) toneGenerator.release();
                    alarmPlaying = false;
                }
            }
        });
    }

    public static void showAlarm(Context context, int message) {
        final Context con = context;
        final int msg = message;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(con, con.getString(msg),
                        con.getString(R.string.info_notificator_activity_alert_title));
                alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogWrapper.show();
            }
        });
    }

    public static void playAndShowAlarm(Context context, int toneCode, int message) {
        showAlarm(context, message);
        playSound(toneCode, 1);
    }

    public static void showAlarmOnly(Context context, int message) {
        showAlarm(context, message);
    }

    public static void playSoundOnly(int toneCode, int repeat) {
        playSound(toneCode, repeat);
    }

    public static void playSoundOnly(int toneCode) {
        playSound(toneCode, 1);
    }
}
