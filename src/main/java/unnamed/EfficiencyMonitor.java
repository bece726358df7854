/*
 * Scores how closely a run of samples stays within a lateral deviation limit. addSample appends a
 * distance, point and speed, then recomputes the average, efficiency and path length over the
 * retained window. It broadcasts these values when logging is enabled. Once a window that stays
 * within ±0.15 spans nearly maxPathLength, it logs a summary and resets. A local reset broadcast
 * also calls reset. The three lists stay aligned by index.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import math.geom2d.Point2D;

public class EfficiencyMonitor {

    public List<Point2D> points;
    public List<Double> distances;
    public List<Double> speeds;

    /**
     * Deviation limit for scoring: a sample below it adds a positive score and a sample above it
     * adds a negative one.
     */
    public double maxDeviation = 0.15;
    public double maxPathLength = 150.0;
    public boolean logEnabled;

    public Point2D lastPoint;
    public double pathLength = 0;

    public void setMaxDeviation(double maxDeviation) {
        this.maxDeviation = maxDeviation;
    }

    public void setMaxPathLength(double maxPathLength) {
        this.maxPathLength = maxPathLength;
    }

    public EfficiencyMonitor(){

        distances = new ArrayList<>();
        points = new ArrayList<>();
        speeds = new ArrayList<>();

        // Read once at construction, so a later settings change does not affect this instance.
        logEnabled = UserSettingsSingleton.getInstance().getAutosteeringConfig().efficiencyMonitorEnabled;

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(resetReceiver, IntentFilters.EFFICIENCY_MONITOR_RESET.getFilter());

    }

    public BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reset();
        }
    };

    public void reset(){
        if(logEnabled) {
            // Broadcasts an efficiency of 0 before the window is cleared.
            Intent mapIntent = new Intent(IntentFilters.AS_EFFICIENCY_MONITOR_UPDATE_INTENT.name());
            mapIntent.putExtra("AS_EFFICIENCY", 0.0f);
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(mapIntent);
        }

        points.clear();
        distances.clear();
        speeds.clear();
        pathLength = 0.0;

        lastPoint = null;

    }

    public void addSample(double distance, Point2D point, double speed){
        distances.add(distance);
        points.add(point);
        speeds.add(speed);

        // Trimming compares the path length from the previous call, so each call drops at most the
        // one oldest sample.
        if(pathLength > maxPathLength){
            distances.remove(0);
            points.remove(0);
            speeds.remove(0);
        }

        if(lastPoint != null){
            pathLength += lastPoint.distance(point);
        }

        double distSum = 0.0;
        pathLength = 0.0;
        double effNum = 0.0;
        double maxDist = 0.0;
        // maxDist and minDist both start at 0, so the maximum is never below 0 and the minimum
        // never above 0.
        double minDist = 0.0;
        double speedAvg = 0.0;
        double avg;
        double efficiency;

        // Every sample is scored; from the second sample on, each step also adds the segment from
        // the previous point.
        for(int i = 0; i < distances.size(); i++) {
            double actDist = distances.get(i);
            speedAvg += speeds.get(i);
            distSum += actDist;

            // If |d| < 3 * maxDeviation the sample adds maxDeviation - |d|, otherwise it adds -2 *
            // maxDeviation; with 0.15, d = 0.05 adds 0.10, d = 0.30 adds -0.30.
            if (Math.abs(actDist) < maxDeviation * 3.0) {
                effNum += maxDeviation - Math.abs(actDist);
            } else {
                effNum += -maxDeviation * 2; //extra penalty for >3*maxDistDev
            }
            // Path length is rebuilt from the segments between consecutive retained points.
            if (i > 0) pathLength += points.get(i - 1).distance(points.get(i));
            if (actDist > maxDist) maxDist = actDist;
            if (actDist < minDist) minDist = actDist;
        }

        // The lists are never empty here because a sample was just added.
        avg = distSum / distances.size();
        speedAvg = speedAvg / speeds.size();
        // Efficiency is the mean score divided by maxDeviation, so 1.0 means every sample is
        // exactly on the line; scores 0.10 and -0.30 with 0.15 give -0.20 / 0.30 ≈ -0.67.
        efficiency = effNum / (distances.size() * maxDeviation);

        String maxStr = String.format(Locale.US, "%.2f", avg);

        if(logEnabled) {
            Intent mapIntent = new Intent(IntentFilters.AS_EFFICIENCY_MONITOR_UPDATE_INTENT.name());

            mapIntent.putExtra("AS_DIST_AVG", (float) avg);
            mapIntent.putExtra("AS_EFFICIENCY", (float) efficiency);
            mapIntent.putExtra("AS_PATH_LENGTH", (float) pathLength);

            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(mapIntent);
        }

        // This check uses a fixed 0.15, not maxDeviation; with the default maxPathLength of 150,
        // the path must exceed 145.
        if(maxDist < 0.15 && minDist > -0.15 && pathLength > maxPathLength - 5.0){

            FileLog.i("AsEfficiencyMonitor", "AST-LOG PathLength: " + String.format(Locale.US,"%.0f",pathLength) + " m" +
                    ", Efficiency: " + String.format(Locale.US,"%.2f",efficiency*100.0) + " %" +
                    ", Avg: " + String.format(Locale.US,"%.1f", avg*100.0 ) + " cm"  +
                    ", minDist: " + String.format(Locale.US,"%.1f", minDist*100.0 ) + " cm"  +
                    ", maxDist: " + String.format(Locale.US,"%.2f", maxDist*100.0 ) + " cm" +
                    ", speedAvg: " + String.format(Locale.US, "%.1f", speedAvg)  + " km/h");
            reset();
        }

        // Stored so the next call can add the segment from this point.
        lastPoint = point;

    }
}
