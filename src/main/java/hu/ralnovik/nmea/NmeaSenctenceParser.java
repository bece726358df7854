/*
 * Turns raw NMEA sentences into packets, folds them into position, speed, satellite and accuracy
 * state, and broadcasts one local NMEA_MESSAGE intent per packet. The constructor reads the chosen
 * GPS source from user settings. From it, it sets the HDOP thresholds, the sample counts and which
 * sentence types (GGA, RMC, GSA, heading) are used. parseSentence hands each sentence to
 * SentenceHandler and then to processPacket, which dispatches on the exact packet class under a
 * lock. Heading, tilt and RMC speed kept from earlier packets are attached to later GGA locations,
 * and accuracy is graded by a five-state machine over counted HDOP samples.
 */
package hu.ralnovik.nmea;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gnu.nmea.SentenceHandler;

import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import unnamed.FixedArray;
import unnamed.GgaPacket;
import unnamed.GsaPacket;
import unnamed.HeadingPacket;
import unnamed.RingBuffer;
import unnamed.RmcPacket;
import unnamed.TiltPacket;

public class NmeaSenctenceParser {

    /**
     * 1 when the last position built had both coordinates away from zero, otherwise 0. setValidity
     * can override it until the next position packet. It is sent with every intent and read by
     * hasGoodFix.
     */
    public int validity = 0;
    public long nowMillis = 0;
    public Context context;
    public HeadingPacket headingData;
    /**
     * Static, so shared by all parsers and kept across instances. 100 is the starting value and
     * counts as no reading in the accuracy grading. Both GGA and GSA packets overwrite it.
     */
    public static double hdop = 100;
    public static int fixQuality = 0;
    public static int satellitesInUse = 0;
    /**
     * Holds km/h from RMC. A negative value means no RMC speed yet, and createLocation only uses
     * it once it exceeds -1.
     */
    public float speedKmh = -1.1f;
    /**
     * Holds the speed value of the latest heading packet, not an angle. -1.1 means none has been
     * received.
     */
    public float heading = -1.1f;
    public float smoothedSpeed = 0f;
    /**
     * Set per source. samplesRequired is how many samples of a better grade a state needs before
     * it climbs. badSampleLimit is how many samples the two lowest states tolerate before moving.
     */
    public int samplesRequired;
    public int badSampleLimit;


    public int gpsSatellites = 0;
    public int galileoSatellites = 0;
    public int glonassSatellites = 0;
    public int beidouSatellites = 0;

    public double excellentHdop;
    public double weakHdop;
    public double goodHdop;
    public PositionState positionState = PositionState.NOT_AVAILABLE;
    public long badSamples = 0;
    public long unavailableSamples = 0;
    public long weakSamples = 0;
    public long goodSamples = 0;
    public long excellentSamples = 0;
    /**
     * Static count of packets since the last rare broadcast. Starting at 1 lets the first rare
     * intent go out on a GGA once at least four earlier packets have passed.
     */
    public static long rareMessageCounter = 1;
    public boolean hasAccuracy;
    /**
     * Set by each constructor. RMC packets dated on or before it are treated as carrying no real
     * date.
     */
    public static Date epochDate;
    /**
     * -1 until computeUpdateInterval first runs, so the first interval reported is 0.
     */
    public long previousTimeMillis = -1;
    public boolean ggaEnabled = false;
    public boolean rmcEnabled = false;
    public boolean headingEnabled = false;
    public boolean gsaEnabled = false;

    public Location lastSpeedLocation = null;
    public Location referenceLocation;
    /**
     * Past locations that calculateSpeed searches for a point about one second old.
     */
    public RingBuffer<Location> locationHistory = new RingBuffer<>();

    /**
     * Serializes processPacket, so counters and cached packets change one packet at a time.
     */
    public Object lock = new Object();

    public TiltPacket tiltData;
    /**
     * Wall-clock time the last tilt packet arrived. Tilt is attached to GGA intents only within
     * 1000 ms of it.
     */
    public long lastTiltTimeMillis = 0;

    public NmeaSenctenceParser(Context context) {
        this.context = context;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parsed in the device's default time zone, giving local midnight at the start of that
            // day.
            epochDate = sdf.parse("1971-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The stored setting is an index into GpsSources, and a value outside its range throws
        // here.
        switch (GpsSources.values()[UserSettingsSingleton.getInstance().getGpsSource()]){

            // These receivers report accuracy, so the grading state machine runs. It uses the
            // tightest HDOP bands and needs 1000 samples to climb a state. GSA is not read.
            case LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE:
            case LOCATION_MG_PICO_GPS_SOURCE:

                FileLog.i("NmeaSenctenceParser", "LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE");

                hasAccuracy = true;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = true;
                gsaEnabled = false;

                break;

            // Wider HDOP bands, faster climbing (500 samples) and more tolerance for bad samples
            // (25).
            case LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE:

                FileLog.i("NmeaSenctenceParser", "LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE");

                hasAccuracy = true;
                weakHdop = 1.9;
                goodHdop = 1.4;
                excellentHdop = 0.95;
                samplesRequired = 500;
                badSampleLimit = 25;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = true;
                gsaEnabled = false;

                break;
            // No accuracy grading, so every intent carries NO_ACCURACY_INFORMATION. All four
            // sentence types are read.
            case LOCATION_BLUETOOTH_GPS_SOURCE:
            case LOCATION_BLE_GPS_SOURCE:

                FileLog.i("NmeaSenctenceParser", "LOCATION_BLUETOOTH_GPS_SOURCE");

                hasAccuracy = false;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = true;
                gsaEnabled = true;
            break;

            // Heading sentences are ignored, so locations get speed only from RMC or
            // calculateSpeed.
            case LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE:
                FileLog.i("NmeaSenctenceParser", "LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE");

                hasAccuracy = false;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = false;
                gsaEnabled = false;
                break;


            case LOCATION_USB_GPS_SOURCE:

                FileLog.i("NmeaSenctenceParser", "LOCATION_USB_GPS_SOURCE");

                hasAccuracy = false;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = true;
                gsaEnabled = true;

                break;

            // RMC is ignored, so GGA intents carry their own UTC_DATE and no RMC speed is ever
            // set.
            case LOCATION_WIRILESS_GPS_SOURCE:

                FileLog.i("NmeaSenctenceParser", "LOCATION_WIRILESS_GPS_SOURCE");

                hasAccuracy = false;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = false;
                headingEnabled = true;
                gsaEnabled = false;

                break;

            default:
                FileLog.i("NmeaSenctenceParser", "DEFAULT LOCATION SOURCE");

                hasAccuracy = false;
                weakHdop = 1.5;
                goodHdop = 1.1;
                excellentHdop = 0.65;
                samplesRequired = 1000;
                badSampleLimit = 10;

                ggaEnabled = true;
                rmcEnabled = true;
                headingEnabled = true;
                gsaEnabled = true;

                break;

        }
    }

    /**
     * The checksum result is passed on to makePacket rather than used to drop the sentence here.
     * Any exception from building or processing the packet is logged with the sentence and
     * swallowed, so one malformed line does not stop the stream.
     */
    public void parseSentence(String sentence) {
        boolean isChecksumCorrect;
        isChecksumCorrect = SentenceHandler.checksum(sentence);

        try {
            FixedArray packet = SentenceHandler.makePacket(sentence, isChecksumCorrect);
            processPacket(packet);
        } catch (Exception e) {
            FileLog.e("NmeaSenctence",e.toString()+"; "+sentence);
        }
    }

    /**
     * Derives km/h from the distance to a stored location about one second older, then smooths it.
     * The first call only seeds the reference and history and returns 0. Later calls walk the
     * history in index order and keep the latest non-null entry. They stop at the first entry at
     * least 1000 ms older than the given time, or else fall back to the oldest entry. The given
     * location is then added to the history.
     */
    public final float calculateSpeed(Location currentLocation) {
        final int requiredDurationMs = 1000; // Required duration in milliseconds
        final double alpha = 0.4; // Weight of the previous smoothed value in the exponential moving average

        if (referenceLocation == null) {
            referenceLocation = new Location(currentLocation);
            locationHistory.add(new Location(currentLocation));
            locationHistory.add(new Location(currentLocation));
            return 0; // Initial speed, no previous location
        }
        long currentTimeMillis = currentLocation.getTime();

        Location previousLocation = null;
        referenceLocation = null;

        // Find a location that is older than the required duration
        for (int i = 0; i < locationHistory.size(); i++) {

            if (locationHistory.get(i) != null) {
                previousLocation = locationHistory.get(i);
            }

            long timeDifference = 0;
            if (previousLocation != null) {
                timeDifference = currentTimeMillis - previousLocation.getTime();
            }
            if (timeDifference >= requiredDurationMs) {
                referenceLocation = previousLocation;
                break;
            }
        }
        // If no suitable previous location found, use the oldest one
        if (referenceLocation == null) {
            referenceLocation = locationHistory.getOldest();
        }

        float speed = 0;

        if (referenceLocation != null) {
            long timeDifference = referenceLocation.getTime() - currentLocation.getTime(); // in milliseconds
            float distance = currentLocation.distanceTo(referenceLocation); // in meters

            // Metres per millisecond times 1000 gives m/s, and times 3.6 gives km/h. The time
            // difference is negative, hence the abs. Example: 5 m over 1000 ms gives 18 km/h.
            speed = (float) Math.abs((double) Math.abs(distance) / timeDifference * 1000 * 3.6); // speed in kmh
        }

        // Exponential moving average with weight 0.6 on the new value. A previous 10 km/h and a
        // new 18 km/h give 14.8 km/h.
        smoothedSpeed  = (float) ((1 - alpha) * speed + alpha * this.smoothedSpeed); // speed in kmh
        speed = smoothedSpeed;

        referenceLocation = new Location(currentLocation);
        locationHistory.add(new Location(currentLocation));
        return speed;
    }

    /**
     * Clears every counter, so each state judges only samples counted since it was entered.
     */
    public final void setPositionState(PositionState state) {
        positionState = state;
        unavailableSamples = 0;
        badSamples = 0;
        weakSamples = 0;
        goodSamples = 0;
        excellentSamples = 0;
    }

    /**
     * A coordinate within 1e-9 degrees of zero marks the position invalid. So an all-zero
     * position, or one exactly on the equator or prime meridian, gives 0.
     */
    public final void updateValidity (Location NmeaLocation){
        if(Math.abs(NmeaLocation.getLongitude()) > 0.000000001 && Math.abs(NmeaLocation.getLatitude()) > 0.000000001) {
            validity = 1;
        } else {
            validity = 0;
        }
    }

    /**
     * Also stamps nowMillis, which computeUpdateInterval reads, and tags the extras with that time
     * as a string.
     */
    public final Location createLocation(double latitude, double longitude, long time, float speed, double altitude) {
        nowMillis = System.currentTimeMillis();
        Location NmeaLocation = new Location("");
        NmeaLocation.setLatitude(latitude);
        NmeaLocation.setLongitude(longitude);
        NmeaLocation.setTime(time);
        NmeaLocation.setAltitude(altitude);

        Bundle bundle = new Bundle();
        bundle.putString("TAG", String.valueOf(nowMillis));
        NmeaLocation.setExtras(bundle);

        // Speed sources are tried in this order. First comes a positive explicit speed (the RMC
        // path passes km/h, GGA passes -1), then the latest heading packet's speed, then the last
        // RMC speed, then calculateSpeed. An RMC speed of exactly 0 is not positive, so it falls
        // through to the later sources.
        if(speed > 0) {
            NmeaLocation.setSpeed(speed);
        } else if(headingEnabled && heading > -1) {
            NmeaLocation.setSpeed(heading);
        } else if(rmcEnabled && speedKmh > -1) {
            NmeaLocation.setSpeed(speedKmh);
        } else {
            // calculateSpeed runs on the previously stored location, and only this branch stores a
            // new one, so the computed speed trails by one location.
            NmeaLocation.setSpeed(lastSpeedLocation != null ? calculateSpeed(lastSpeedLocation) : 0);
            lastSpeedLocation = new Location(NmeaLocation);
            lastSpeedLocation.setExtras(NmeaLocation.getExtras());
        }

        return NmeaLocation;
    }

    /**
     * Seconds between the last two createLocation calls, so it must run after createLocation for
     * the same packet. For example, stamps of 1000 ms and 1200 ms give 0.2.
     */
    public final double computeUpdateInterval() {
        double intervalInSeconds = 0;
        if (previousTimeMillis != -1) {
            intervalInSeconds = (nowMillis - previousTimeMillis) / 1000.0;
        }
        previousTimeMillis = nowMillis;
        return intervalInSeconds;
    }


    /**
     * Grades ordered worst to best. processPacket moves between them by name, not by ordinal.
     */
    public enum PositionState {
        NOT_AVAILABLE,
        BAD,
        WEAK,
        GOOD,
        EXCELLENT
    }

    /**
     * Builds one intent per packet. Classes are compared exactly, so a subclass of a packet type
     * matches no branch. A disabled sentence type still reaches the shared tail, which counts an
     * accuracy sample and broadcasts.
     */
    public final void processPacket(FixedArray packet) {
        synchronized (lock) {

            if (packet == null) {
                return;
            }

            Intent intent = IntentFilters.NMEA_MESSAGE.createIntent();

            if (packet.getClass() == GgaPacket.class  && ggaEnabled) {

                // A negative correction age is left out of the intent.
                if (((GgaPacket) packet).getCorrectionAge() >= 0) {
                    intent.putExtra("CORRECTION_AGE", ((GgaPacket) packet).getCorrectionAge());
                }

                // Tilt is only attached while under 1000 ms old, so a stalled tilt stream stops
                // appearing instead of repeating stale values.
                if(tiltData != null && System.currentTimeMillis() - lastTiltTimeMillis < 1000 ) {
                    intent.putExtra("TILT_X_RAW", tiltData.getTiltX());
                    intent.putExtra("TILT_Y_RAW", tiltData.getTiltY());
                    intent.putExtra("SENSOR_HEADING", tiltData.getSensorHeading());
                    // formatted summary, result not used
                    String.format(Locale.getDefault(), "X: %5.2f, Y: %5.2f; H1:, %5.2f", tiltData.getTiltX(), tiltData.getTiltY(), tiltData.getSensorHeading());
                }

                if(headingData != null && !Double.isNaN(headingData.getHeading())) {
                    intent.putExtra("HEADING", headingData.getHeading());
                }

                // Speed -1 leaves the choice of speed to the fallbacks in createLocation.
                Location loc = createLocation(((GgaPacket) packet).getPosition().getLatitude(), ((GgaPacket) packet).getPosition().getLongitude(), ((GgaPacket) packet).getUtcTime().getTime(), -1, ((GgaPacket) packet).getAltitude());
                updateValidity(loc);
                intent.putExtra("POSITION", loc);
                // With RMC disabled no other sentence supplies UTC_DATE, so the GGA time is sent
                // instead.
                if(!rmcEnabled) intent.putExtra("UTC_DATE", ((GgaPacket) packet).getUtcTime().toString());
                intent.putExtra("FIX_QUALITY", ((GgaPacket) packet).getFixQuality());
                intent.putExtra("NUMBER_OF_SATELLITES", ((GgaPacket) packet).getSatelliteCount());
                intent.putExtra("HDOP", ((GgaPacket) packet).getHdop());
                // These statics feed the accuracy grading below and hasGoodFix.
                hdop = ((GgaPacket) packet).getHdop();
                fixQuality = ((GgaPacket) packet).getFixQuality();
                satellitesInUse = ((GgaPacket) packet).getSatelliteCount();
                // Called after createLocation, so the interval uses this packet's timestamp.
                intent.putExtra("UPDATE_FREQUENCY", computeUpdateInterval());


            } else if (packet.getClass() == GsaPacket.class && gsaEnabled) {
                intent.putExtra("FIX_TYPE", ((GsaPacket) packet).getFixType());
                intent.putExtra("PDOP", ((GsaPacket) packet).getPdop());
                intent.putExtra("HDOP", ((GsaPacket) packet).getHdop());

                int satIdNumber = 0;
                int msgSystemNumber = ((GsaPacket) packet).getSystemId();
                int[] satellites = ((GsaPacket) packet).getSatelliteIds();

                // Counts leading ids above 0. An array with no zero or negative entry counts
                // every slot.
                while (satIdNumber < satellites.length && satellites[satIdNumber] > 0) {
                    satIdNumber++;
                }

                String buildMSG = "";

                // A GPS GSA closes one reporting cycle. It sends its own count with the GLONASS,
                // Galileo and BeiDou counts gathered since the last GPS GSA, then clears all four.
                // Example: GLONASS 5 and Galileo 3 arriving before GPS 8 give SATNUM_GPS 8, GLO 5,
                // GAL 3, BDU 0. A constellation arriving after the GPS message waits for the next
                // cycle, and unknown system ids change no count.
                switch (msgSystemNumber) {

                    case 1: //GPS satellites
                        buildMSG = "GPS Satellites " + Arrays.toString(((GsaPacket) packet).getSatelliteIds());

                        gpsSatellites = satIdNumber;

                        intent.putExtra("SATNUM_GPS", gpsSatellites);
                        intent.putExtra("SATNUM_GLO", glonassSatellites);
                        intent.putExtra("SATNUM_GAL", galileoSatellites);
                        intent.putExtra("SATNUM_BDU", beidouSatellites);

                        gpsSatellites = 0;
                        glonassSatellites = 0;
                        galileoSatellites = 0;
                        beidouSatellites = 0;

                        break;
                    case 2: // GLONASS satellites
                        buildMSG = "GLONASS Satellites " + Arrays.toString(((GsaPacket) packet).getSatelliteIds());

                        glonassSatellites = satIdNumber;
                        break;
                    case 3: //GALILEO Satellites
                        buildMSG = "GALILEO Satellites " + Arrays.toString(((GsaPacket) packet).getSatelliteIds());

                        galileoSatellites = satIdNumber;
                        break;
                    case 4: //BEIDOU satellites
                        buildMSG = "BEIDOU Satellites " + Arrays.toString(((GsaPacket) packet).getSatelliteIds());

                        beidouSatellites = satIdNumber;
                        break;

                    default:
                        break;
                }

                // GSA HDOP also feeds the grading, so with both GSA and GGA enabled the later of
                // the two wins.
                hdop = ((GsaPacket) packet).getHdop();

            } else if (packet.getClass() == RmcPacket.class && rmcEnabled) {

                // RMC packets dated on or before the epoch date are skipped entirely, including
                // their speed.
                if (((RmcPacket) packet).getUtcDate().after(epochDate) ) {
                    // Knots times 1.852 gives km/h; for example, 10 knots gives 18.52.
                    speedKmh = (float) (((RmcPacket) packet).getSpeedKnots() * 1.852f);

                    // Position comes from RMC only when GGA is off, with altitude 0.
                    if(!ggaEnabled) {
                        Location loc = createLocation(((RmcPacket) packet).getPosition().getLatitude(), ((RmcPacket) packet).getPosition().getLongitude(), ((RmcPacket) packet).getUtcTime().getTime(), speedKmh, 0);
                        updateValidity(loc);
                        intent.putExtra("POSITION", loc );
                        intent.putExtra("UPDATE_FREQUENCY", computeUpdateInterval());
                    }

                    intent.putExtra("UTC_DATE", ((RmcPacket) packet).getUtcDate().toString());
                }
            } else if (packet.getClass() == HeadingPacket.class && headingEnabled) {

                // Stores the heading packet's speed, which createLocation prefers over RMC speed.
                heading = (float)((HeadingPacket)packet).getSpeed();
                headingData = (HeadingPacket)packet;
            } else if (packet.getClass() == TiltPacket.class) {
                tiltData = (TiltPacket) packet;
                lastTiltTimeMillis = System.currentTimeMillis();
            }

            // Everything below runs for every packet type, including heading, tilt and disabled
            // ones, so samplesRequired counts packets, not positions.
            intent.putExtra("VALAIDITY", validity);
            if(!hasAccuracy){
                intent.putExtra("ACCURACY", "NO_ACCURACY_INFORMATION");
            } else {
                // Classifies this packet by the latest HDOP. No satellites, or an HDOP still at
                // 100, counts as unavailable. With the SM1 bands, HDOP 0.9 counts as good (above
                // 0.65, at most 1.1) and 1.7 as bad.
                if (satellitesInUse == 0 || hdop == 100) {
                    unavailableSamples++;
                } else if (hdop <= excellentHdop) {
                    excellentSamples++;
                } else if (hdop <= goodHdop) {
                    goodSamples++;
                } else if (hdop <= weakHdop) {
                    weakSamples++;
                } else {
                    badSamples++;
                }

                //handling GPS quality indication here:
                switch (positionState) {
                    case EXCELLENT:
                        intent.putExtra("ACCURACY", "EXCELLENT");
                        if (badSamples > 0) {
                            setPositionState(PositionState.NOT_AVAILABLE);
                        } else if (unavailableSamples > 0) {
                            setPositionState(PositionState.BAD);
                        } else if (weakSamples > 0) {
                            setPositionState(PositionState.WEAK);
                        } else if (goodSamples > 0) {
                            setPositionState(PositionState.GOOD);
                        }
                        break;
                    case GOOD:
                        intent.putExtra("ACCURACY", "GOOD");
                        if (badSamples > 0) {
                            setPositionState(PositionState.NOT_AVAILABLE);
                        } else if (unavailableSamples > 0) {
                            setPositionState(PositionState.BAD);
                        } else if (weakSamples > 0) {
                            setPositionState(PositionState.WEAK);
                        } else if (excellentSamples >= samplesRequired) {
                            setPositionState(PositionState.EXCELLENT);
                        }
                        break;
                    case WEAK:
                        intent.putExtra("ACCURACY", "WEAK");
                        if (badSamples > 0) {
                            setPositionState(PositionState.NOT_AVAILABLE);
                        } else if (unavailableSamples > 0) {
                            setPositionState(PositionState.BAD);
                        } else if (goodSamples >= samplesRequired || excellentSamples >= samplesRequired) {
                            setPositionState(PositionState.GOOD);
                        }
                        break;
                    case BAD:
                        intent.putExtra("ACCURACY", "BAD");

                        // Leaves BAD downward only after more than badSampleLimit bad samples. It
                        // moves upward after samplesRequired samples of any usable grade.
                        if (badSamples > badSampleLimit) {
                            setPositionState(PositionState.NOT_AVAILABLE);
                        } else if (weakSamples >= samplesRequired || goodSamples >= samplesRequired || excellentSamples >= samplesRequired) {
                            setPositionState(PositionState.WEAK);
                        }
                        break;
                    case NOT_AVAILABLE:
                        intent.putExtra("ACCURACY", "NOT_AVAILABLE");

                        // More than badSampleLimit samples of any grade other than bad, including
                        // unavailable ones, lift the state to BAD.
                        if (unavailableSamples > badSampleLimit || weakSamples > badSampleLimit || goodSamples > badSampleLimit || excellentSamples > badSampleLimit) {
                            setPositionState(PositionState.BAD);
                        }
                        break;
                    default:
                        intent.putExtra("ACCURACY", "NOT_AVAILABLE");
                        break;
                }


                // Applied after the state machine. While fix quality stays below 2, including
                // before the first GGA, the state is forced to BAD and the counters reset on every
                // packet. So it cannot reach WEAK, and it also lifts NOT_AVAILABLE to BAD.
                if (fixQuality < 2) {
                    setPositionState(PositionState.BAD);
                }

            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // The copy keeps all extras under the NMEA_MESSAGE_RARE action. With only GGA packets
            // arriving, every fifth one is also sent this way.
            if (rareMessageCounter > 4 && packet.getClass() == GgaPacket.class  && ggaEnabled) {
                Intent rareIntent = new Intent(intent);
                rareIntent.setAction(IntentFilters.NMEA_MESSAGE_RARE.name());
                LocalBroadcastManager.getInstance(context).sendBroadcast(rareIntent);
                rareMessageCounter = 0;
            }
            rareMessageCounter++;
        }
    }

    /**
     * Needs at least four satellites from the last GGA and a valid last position.
     */
    public boolean hasGoodFix() {
        return satellitesInUse > 3 && validity == 1;
    }

    public void setValidity(boolean isValid) {
        validity = isValid ? 1 : 0;
    }

}
