/*
 * Records one steering session between start and stop, keeping running statistics as each sample
 * arrives: averages, minima and maxima, cross-track error band counts and ratios, and a 0–1
 * efficiency score. Each accepted sample also updates a line-reach check and sends the efficiency
 * and path length in a local broadcast. Lines registered through addLine are kept by index as
 * straight segments. With export, stop calls exportCsv, which copies the current state and writes
 * semicolon-separated summary and per-sample rows through DevLog on a new thread. reset clears all
 * of this and is called by the constructor and by start.
 */
package hu.ralnovik.log;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.intent.IntentFilters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.AsSample;
import unnamed.IndexedLine;
import unnamed.Pair2;

public class AsLogRecorder {

    /**
     * Taken from the latest sample's own pathLength, not summed here; line reach measures its 7 m
     * against this value.
     */
    public double pathLength;                   // path length
    /**
     * addSample ignores input while this is false; start sets it, and stop and reset clear it.
     */
    public boolean recording = false;

    //AutoSteering current record results
    public double efficiency;
        // line reach
            // point
        public boolean reachPointHit;
        /**
         * Path length at which the signed distance last came within 3 cm while the line was not
         * yet reached; set back to 0.0 when a later sample leaves that band.
         */
        public double reachPointDistance;
            // distance
        public boolean lineReached;
            // line properties
        public List<IndexedLine> lines;
        // SignedDistance
        public double minSignedDistance;
        /**
         * reset starts both at 0.0, so the minimum is the smallest of 0 and all samples, and the
         * maximum the largest of 0 and all samples; e.g. if every sample is +0.02, min stays 0.0.
         */
        public double maxSignedDistance;
        public double avgSignedDistance;
        // error ratios
        public Pair2<Integer, Double> countBelow1cm;
        /**
         * In each pair, first counts samples in the band and second is that count divided by
         * sampleCount (a fraction, not a percent). The "below" bands are cumulative: a sample at
         * 0.005 m raises all four below counters.
         */
        public Pair2<Integer, Double> countBelow2cm;
        public Pair2<Integer, Double> countBelow3cm;
        public Pair2<Integer, Double> countBelow4cm;
        public Pair2<Integer, Double> countAbove4cm;
        // start time
        public Calendar startTime;
        /**
         * Set by stop; reset does not clear startTime or endTime.
         */
        public Calendar endTime;
        // speed
        public double avgSpeed;
        // target angle
        public double minTargetAngle;
        /**
         * Like the signed distance limits, these start at 0.0 from reset, so they always include
         * 0.
         */
        public double maxTargetAngle;
        public double avgTargetAngle;
        // measured angle
        public double minMeasuredAngle;
        public double maxMeasuredAngle;
        public double avgMeasuredAngle;

        //csv export data
        public int sampleCount;
        /**
         * Every sample accepted while recording, in arrival order; exportCsv writes one row per
         * entry.
         */
        public ArrayList<AsSample> records;

    //ctor
    public AsLogRecorder(){
        // Creates the lists and pairs that addLine and addSample use, and leaves recording off.
        reset();
    }

    /**
     * Keeps only the first registration for an index; later calls with the same index are ignored.
     * Only the first and last points are used, so intermediate points are dropped, and a single
     * point gives a segment whose two ends are equal.
     */
    public void addLine(int index, List<Point2D> points){
        if(points == null || points.isEmpty()) return;

        //do not duplicate line
        Iterator i = this.lines.iterator();
        while (i.hasNext()){
            IndexedLine line = (IndexedLine)i.next();
            if(line.getLineId() == index){
                return;
            }
        }

        //add line to the list
        this.lines.add(
                new IndexedLine(
                        index,
                        new Line2D(
                                points.get(0),
                                points.get(points.size()-1))));
    }


    /**
     * Add new measured sample to result calculations and samples list
     * @param newRec the sample to add
     */
    public void addSample(AsSample newRec){
        // Samples that arrive outside start/stop do not count.
        if(recording == false) return;

        //add sample to list of samples
        records.add(newRec);

        //recalculate current/last record results
        //path length
        pathLength = newRec.pathLength;
        //avg speed
        avgSpeed = (newRec.speed + (avgSpeed * sampleCount)) / (sampleCount+1);
        // avgSpeed is updated before the increment, using the old count; the other averages below
        // run after it and use sampleCount-1. E.g. an average of 2.0 over 3 samples plus a new
        // speed of 4 gives (4 + 2.0*3) / 4 = 2.5.
        sampleCount++;
        //target angle
        avgTargetAngle = (avgTargetAngle * (sampleCount-1) + newRec.targetAngle) / sampleCount;
        // Same comparisons for the measured angle and signed distance below; the running min and
        // max start from reset's 0.0.
        if(newRec.targetAngle < minTargetAngle) minTargetAngle = newRec.targetAngle;
        if(newRec.targetAngle > maxTargetAngle) maxTargetAngle = newRec.targetAngle;
        //measured angle
        avgMeasuredAngle = (newRec.measuredAngle + (avgMeasuredAngle * (sampleCount -1))) / sampleCount;
        if(newRec.measuredAngle < minMeasuredAngle) minMeasuredAngle = newRec.measuredAngle;
        if(newRec.measuredAngle > maxMeasuredAngle) maxMeasuredAngle = newRec.measuredAngle;
        //signed distance and too far away counter
        avgSignedDistance = (newRec.signedDistance + (avgSignedDistance * (sampleCount-1))) / sampleCount;
        if(newRec.signedDistance < minSignedDistance) minSignedDistance = newRec.signedDistance;
        if(newRec.signedDistance > maxSignedDistance) maxSignedDistance = newRec.signedDistance;

        // The 4 cm band uses <= and the above band uses >, so a sample at exactly 0.040 counts as
        // below 4 cm, and each sample falls into exactly one of those two.
        if(Math.abs(newRec.signedDistance) < 0.010d) countBelow1cm.first++;
        if(Math.abs(newRec.signedDistance) < 0.020d) countBelow2cm.first++;
        if(Math.abs(newRec.signedDistance) < 0.030d) countBelow3cm.first++;
        if(Math.abs(newRec.signedDistance) <= 0.040d) countBelow4cm.first++;
        if(Math.abs(newRec.signedDistance) > 0.040d) countAbove4cm.first++;

        //recalculate percentaj values
        countBelow1cm.second = (double)countBelow1cm.first / sampleCount;
        countBelow2cm.second = (double)countBelow2cm.first / sampleCount;
        countBelow3cm.second = (double)countBelow3cm.first / sampleCount;
        countBelow4cm.second = (double)countBelow4cm.first / sampleCount;
        countAbove4cm.second = (double)countAbove4cm.first / sampleCount;

        // Weighted band ratios divided by 19 (the sum of the weights). All samples within 1 cm
        // give (5+4+3+2-0+5)/19 = 1; all above 4 cm give (0-5+5)/19 = 0. Half within 1 cm and half
        // above 4 cm give (2.5+2+1.5+1-2.5+5)/19 = 0.5.
        efficiency = (
                this.countBelow1cm.second * 5 +
                this.countBelow2cm.second * 4 +
                this.countBelow3cm.second * 3 +
                this.countBelow4cm.second * 2 -
                this.countAbove4cm.second * 5 + 5) / ((5 + 4 + 3 + 2 + 5)); // eff between 0-1

        // broadcast updated results
        Intent intent = new Intent(IntentFilters.AS_RECORD_RESULT_VALUE_UPDATE_INTENT.createIntent());
        // Sent after every accepted sample, with both values narrowed to float.
        intent.putExtra("AS_EFFICIENCY", (float)efficiency);
        intent.putExtra("AS_PATH_LENGTH", (float)pathLength);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);

        // the line counts as reached once the signed distance stays within 3 cm for more than 7 m
        if(lineReached == false){
            if(reachPointHit){
                if(Math.abs(newRec.signedDistance) > 0.03){
                    reachPointHit = false;
                    reachPointDistance = 0.0;
                } else {
                    if(pathLength - reachPointDistance > 7){
                        // Once set, this block is skipped for the rest of the session; only reset
                        // clears it.
                        lineReached = true;
                        String msg = "line-reach - Line Reached - " +
                                "reachPointDistance: " + reachPointDistance +
                                ", recordPathLength: " + pathLength;
                        Intent lineReachIntent = new Intent(IntentFilters.AS_RECORD_RESULT_VALUE_UPDATE_INTENT.createIntent());
                        // Reports the path length where the band was entered, not the current path
                        // length.
                        lineReachIntent.putExtra("AS_LINE_REACH", (float)reachPointDistance);
                        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(lineReachIntent);
                    }
                }
            } else {
                // Uses <= here and > on the leaving side, so exactly 0.03 counts as inside the
                // band.
                if(Math.abs(newRec.signedDistance) <= 0.03){
                    reachPointDistance = pathLength;
                    reachPointHit = true;
                    String msg = "line-reach - reachpoint HIT - " +
                            "reachPointDistance: " + reachPointDistance;
                }

            }
        }

    }

    /**
     * final because the constructor calls it. New lists and pairs are created, not cleared, so
     * copies that exportCsv has already taken stay as they were.
     */
    public final void reset(){
        //reset values
        this.records = new ArrayList<>();
        this.lines = new ArrayList<>();
        this.pathLength = 0.0d;
        this.sampleCount = 0;
        this.avgSpeed = 0.0d;
        // error to path(XTE)
        this.countBelow1cm = new Pair2<>(0, 0.0d);
        this.countBelow2cm = new Pair2<>(0, 0.0d);
        this.countBelow3cm = new Pair2<>(0, 0.0d);
        this.countBelow4cm = new Pair2<>(0, 0.0d);
        this.countAbove4cm = new Pair2<>(0, 0.0d);
        // calculated efficiency
        efficiency = 0.0;
        // line reach
        lineReached = false;
        reachPointHit = false;
        reachPointDistance = 0.0;
        // target angle
        minTargetAngle = 0.0d;
        maxTargetAngle = 0.0d;
        avgTargetAngle = 0.0d;
        // measured angle
        minMeasuredAngle = 0.0d;
        maxMeasuredAngle = 0.0d;
        avgMeasuredAngle = 0.0d;
        // signed distance
        minSignedDistance = 0.0d;
        maxSignedDistance = 0.0d;
        avgSignedDistance = 0.0d;

        // Leaves recording off; start depends on calling reset before it sets recording to true.
        recording = false;
    }

    /**
     * Does nothing while a session is running; otherwise it clears the previous results before
     * starting.
     */
    public void start(){
        if(recording) return;

        reset();
        recording = true;
        startTime = Calendar.getInstance();
    }

    /**
     * Does nothing when no session is running. endTime is set before export because the export
     * thread formats it.
     */
    public void stop(boolean withExport){
        if(!recording) return;

        recording = false;
        endTime = Calendar.getInstance();
        if(withExport) exportCsv();
    }

    /**
     * Writes nothing when there are no samples. It formats startTime and endTime, so it relies on
     * start and stop having set them.
     */
    public final void exportCsv(){
        // The rows are written on a separate thread. The thread works on a copy of this object's
        // fields taken before it is started.
        if(records.size() == 0) return;

        // Local copies are taken so that a later start, reset or addSample cannot change what the
        // thread writes. The pairs are rebuilt because addSample changes the fields of the live
        // ones. The list copies are shallow, so the AsSample objects are shared.
        final ArrayList<AsSample> records = new ArrayList<>(this.records);
        final List<IndexedLine> lines = new ArrayList<>(this.lines);
        final Calendar startTime = this.startTime;
        final Calendar endTime = this.endTime;
        final Pair2<Integer, Double> countBelow1cm = new Pair2<>(this.countBelow1cm.first, this.countBelow1cm.second);
        final Pair2<Integer, Double> countBelow2cm = new Pair2<>(this.countBelow2cm.first, this.countBelow2cm.second);
        final Pair2<Integer, Double> countBelow3cm = new Pair2<>(this.countBelow3cm.first, this.countBelow3cm.second);
        final Pair2<Integer, Double> countBelow4cm = new Pair2<>(this.countBelow4cm.first, this.countBelow4cm.second);
        final Pair2<Integer, Double> countAbove4cm = new Pair2<>(this.countAbove4cm.first, this.countAbove4cm.second);
        final double efficiency = this.efficiency;
        final int sampleCount = this.sampleCount;
        final double pathLength = this.pathLength;
        final double avgSpeed = this.avgSpeed;
        final double minTargetAngle = this.minTargetAngle;
        final double maxTargetAngle = this.maxTargetAngle;
        final double avgTargetAngle = this.avgTargetAngle;
        final double minMeasuredAngle = this.minMeasuredAngle;
        final double maxMeasuredAngle = this.maxMeasuredAngle;
        final double avgMeasuredAngle = this.avgMeasuredAngle;
        final double minSignedDistance = this.minSignedDistance;
        final double maxSignedDistance = this.maxSignedDistance;
        final double avgSignedDistance = this.avgSignedDistance;
        final double reachPointDistance = this.reachPointDistance;

        // start a tmp thread
        Thread csvExportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Opens a new timestamped DevLog file ending in "devlog.csv"; the raw rows below
                // are written to it through DevLog's single static writer.
                DevLog.create("csv");
                // The full timestamp is used for the Start and End rows; the date-only format goes
                // into the first header row.
                SimpleDateFormat testDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                SimpleDateFormat exportDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String dateString = exportDateFormat.format(startTime.getTime());
                String startTimeAsString = testDateFormat.format(startTime.getTime());
                String endTimeAsString = testDateFormat.format(endTime.getTime());

                // Title of the columns
                String lead = ";" + dateString + ";" + ";" + ";" +
                        "Target Angle" + ";" + ";" + "Measured Angle" + ";" + ";" + "Signed Distance" + ";" + ";" +
                        countBelow1cm.first.toString() + ";" +
                        String.format(Locale.ROOT, "%,2f", countBelow1cm.second) + ";" +
                        "1 cm" + ";" +
                        String.format(Locale.US,"%.2f", efficiency * 100) + " %"+ ";";
                DevLog.raw("AsLogRecorder", lead);
                // Row with the sample count and the three minima, plus the 2 cm band.
                String ce = "K" + ";" + "AUTO" + ";" +
                        "Adatsor hossza" + ";" +
                        sampleCount + ";" +
                        "MIN" + ";" +
                        String.format(Locale.US,"%.2f", minTargetAngle) + ";" +
                        "MIN" + ";" +
                        String.format(Locale.US,"%.2f", minMeasuredAngle) + ";" +
                        "MIN" + ";" +
                        String.format(Locale.US,"%.2f", minSignedDistance) + ";" +
                        countBelow2cm.first.toString() + ";" +
                        String.format(Locale.ROOT, "%,2f",countBelow2cm.second) + ";" +
                        "2 cm" + ";";
                DevLog.raw("AsLogRecorder", ce);
                // Row with the path length and the three maxima, plus the 3 cm band;
                // maxMeasuredAngle is concatenated without formatting, so it prints at full double
                // precision.
                String te = ";" + "AUTO" + ";" +
                        "Minta hossza (m)" + ";" +
                        String.format(Locale.US,"%.2f", pathLength) + ";" +
                        "MAX" + ";" +
                        String.format(Locale.US, "%.2f", maxTargetAngle)+ ";" +
                        "MAX" + ";" +
                        maxMeasuredAngle + ";" +
                        "MAX" + ";" +
                        String.format(Locale.US,"%.2f", maxSignedDistance) + ";" +
                        countBelow3cm.first.toString() + ";" +
                        String.format(Locale.ROOT, "%,2f",countBelow3cm.second) + ";" +
                        "3 cm" + ";";
                DevLog.raw("AsLogRecorder", te);
                // Efficiency is printed here as a raw 0–1 double, next to the average speed and
                // the three averages.
                String ed = "Efficiency" + ";"+ efficiency + ";" +
                        "Atlagsebesség" + ";" +
                        String.format(Locale.US,"%.2f", avgSpeed) + ";" +
                        "AVG" + ";" +
                        String.format(Locale.US,"%.2f", avgTargetAngle) + ";" +
                        "AVG" + ";" +
                        String.format(Locale.US,"%.2f", avgMeasuredAngle) + ";" +
                        "AVG" + ";" +
                        String.format(Locale.US,"%.2f", avgSignedDistance) + ";" +
                        countBelow4cm.first.toString() + ";" +
                        String.format(Locale.ROOT, "%,2f",countBelow4cm.second) + ";" +
                        "4 cm" + ";";
                DevLog.raw("AsLogRecorder", ed);
                // The line-reach value is the snapshot of reachPointDistance. It holds the last
                // band entry even if the 7 m condition was never met, and 0.00 if the last sample
                // left the band.
                String to = "Start" + ";" + startTimeAsString + ";" +
                        "Line reach" + ";" +
                        String.format(Locale.US,"%.2f", reachPointDistance)+ ";" +
                        ";;;;;;" +
                        countAbove4cm.first.toString() + ";" +
                        String.format(Locale.ROOT, "%,2f",countAbove4cm.second) + ";" +
                        "> 4 cm" + ";";
                DevLog.raw("AsLogRecorder", to);
                String ll = "End" + ";" + endTimeAsString + ";";
                DevLog.raw("AsLogRecorder", ll);

                StringBuilder sb = new StringBuilder();

                // All lines go into one row, each as id;x1, y1;x2, y2; so the comma-space keeps
                // each point's coordinates in a single cell.
                for(int i=0; i<lines.size(); i++) {
                    Line2D l = lines.get(i).getParent();
                    sb.append(lines.get(i).getLineId() + ";" + l.p1.x() +
                            ", " + l.p1.y() + ";" + l.p2.x() + ", " + l.p2.y() + ";");
                }

                String line = "Lines" + ";" +
                        sb + ";";
                DevLog.raw("AsLogRecorder", line);


                //columns ---------------------------------------------------------
                String head = "PathLength" + ";" + "TargetAngle" + ";" + "SignedDistance" + ";" +
                        "HeadingError" + ";" + "Speed" + ";" + "MeasuredAngle" + ";" +
                        "X" + ";" + "Y" + ";" + "AheadDistance" + ";" + "Aggressiveness" + ";" +
                        "WorkSpeed" + ";";
                DevLog.raw("AsLogRecorder", head);
                //records ---------------------------------------------------------
                for (int i = 0; i < records.size(); i++) {
                    AsSample r = records.get(i);
                    String rec = String.format(Locale.US, "%.2f", r.pathLength) + ";" +
                            String.format(Locale.US, "%.2f", r.targetAngle) + ";" +
                            String.format(Locale.US, "%.3f", r.signedDistance) + ";" +
                            String.format(Locale.US, "%.2f", r.headingError) + ";" +
                            String.format(Locale.US, "%.1f", r.speed) + ";" +
                            String.format(Locale.US, "%.2f", r.measuredAngle) + ";" +
                            String.format(Locale.US, "%.3f", r.x) + ";" +
                            String.format(Locale.US, "%.3f", r.y) + ";" +
                            String.format(Locale.US, "%.1f", r.aheadDistance) + ";" +
                            String.format(Locale.US, "%.1f", r.aggressiveness) + ";" +
                            String.format(Locale.US, "%.1f", r.workSpeed) + ";";
                    DevLog.raw("AsLogRecorder", rec);
                }
            }

        });
        // The thread is not joined, so exportCsv returns before the file is written.
        csvExportThread.start();

    }

}
