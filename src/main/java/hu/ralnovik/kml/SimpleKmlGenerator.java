/*
 * Tracks, in static fields shared by every instance, how far a chunked KML transfer has
 * progressed. incrementState advances the shared sendingState from model coordinates to line
 * coordinates to done.
 */
package hu.ralnovik.kml;

import android.app.Activity;

import hu.ralnovik.sync.FileLog;

import unnamed.KmlLineWriter;
import unnamed.KmlModelWriter;

public class SimpleKmlGenerator
{
    /**
     * All of these are static, so every generator instance reads and writes the same values.
     */
    public static int chunkSize = 500;
    public static int step = 1;
    public static int sentCount = 0;
    public static int pendingCount = 0;
    public static long lastSendTime = 0;
    public static long baseTime = 0;

    public static enum SendingState
    {
        MODEL_COORDS_SENDING,
        LINE_COORDS_SENDING,
        DONE
    };

    /**
     * Starts as null until assigned; incrementState treats null like any unrecognized state and
     * jumps straight to DONE.
     */
    public static SendingState sendingState;

    public Activity activity;

    public KmlModelWriter modelWriter;
    public KmlLineWriter lineWriter;

    /**
     * Calling it again once DONE leaves the state at DONE, so extra calls are harmless but always
     * logged.
     */
    public static void incrementState()
    {
        if(sendingState == SendingState.MODEL_COORDS_SENDING)
        {
            sendingState = SendingState.LINE_COORDS_SENDING;
            FileLog.i("KmlGenerator", "State is set to: MODEL_COORDS_SENDING");
        }
        else if(sendingState == SendingState.LINE_COORDS_SENDING)
        {
            sendingState = SendingState.DONE;
            FileLog.i("KmlGenerator", "State is set to: DONE");
        }
        else
        {
            FileLog.i("KmlGenerator", "Else case of incrementState is called, state is set to: DONE");
            sendingState = SendingState.DONE;
        }
    }
}
