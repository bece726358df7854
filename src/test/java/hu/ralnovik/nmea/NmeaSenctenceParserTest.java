/*
 * Feeds NMEA sentences to NmeaSenctenceParser under Robolectric and checks the extras of the
 * NMEA_MESSAGE and NMEA_MESSAGE_RARE broadcasts it sends. setUp drops the settings singleton and
 * the links, turns off useGyroscopeGps and starts recording both broadcasts into two lists. The
 * parser helper stores the chosen GPS source in the settings first and then builds the parser. The
 * parse helper runs one sentence and idles the main looper, then hands back the newest
 * NMEA_MESSAGE intent, or null if none came.
 */
package hu.ralnovik.nmea;

import static hu.ralnovik.activities.GpsTestSupport.gga;
import static hu.ralnovik.activities.GpsTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import hu.ralnovik.activities.GpsTestSupport;
import hu.ralnovik.activities.OptionsTestSupport;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NMEA rules the receiver links rest on: what each sentence adds to the NMEA_MESSAGE broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NmeaSenctenceParserTest {

    /**
     * Every NMEA_MESSAGE intent received since setUp, oldest first; parse compares its size before
     * and after a sentence.
     */
    private List<Intent> messages;
    private List<Intent> rare;

    @Before
    public void setUp() {
        // Dropping the instance here means settings changed by an earlier test are not reused by
        // the getInstance calls below.
        UserSettingsSingleton.instance = null;
        GpsTestSupport.resetLinks();
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        messages = OptionsTestSupport.listen(IntentFilters.NMEA_MESSAGE);
        rare = OptionsTestSupport.listen(IntentFilters.NMEA_MESSAGE_RARE);
    }

    @After
    public void tearDown() {
        GpsTestSupport.resetLinks();
        UserSettingsSingleton.instance = null;
    }

    private NmeaSenctenceParser parser(GpsSources source) {
        // The source goes into the settings before the parser is constructed, and each test picks
        // its own.
        UserSettingsSingleton.getInstance().setGpsSource(source.getCode());
        return new NmeaSenctenceParser(RuntimeEnvironment.getApplication());
    }

    private Intent parse(NmeaSenctenceParser parser, String sentence) {
        int before = messages.size();
        parser.parseSentence(sentence);
        // Idling runs what is queued on the main looper, so broadcasts sent during parseSentence
        // have reached the lists before the sizes are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // If one sentence sent several messages, only the last is returned; null lets a test check
        // that a sentence sent nothing.
        return messages.size() > before ? messages.get(messages.size() - 1) : null;
    }

    @Test
    public void ggaGivesThePositionAndFixAndEveryFifthPacketAlsoGoesRare() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE);
        Intent message = parse(parser, gga(47.25, 19.5, 4, 12, 0.7));
        Location position = message.getParcelableExtra("POSITION");
        assertEquals(47.25, position.getLatitude(), 1e-9);
        assertEquals(19.5, position.getLongitude(), 1e-9);
        // The altitude of 120 comes from gga itself, since none of the five arguments passed
        // carries it.
        assertEquals(120.0, position.getAltitude(), 1e-9);
        assertEquals(4, message.getIntExtra("FIX_QUALITY", -1));
        assertEquals(12, message.getIntExtra("NUMBER_OF_SATELLITES", -1));
        assertEquals(0.7, message.getDoubleExtra("HDOP", -1), 1e-9);
        assertEquals(1, message.getIntExtra("VALAIDITY", -1));
        // With the plain Bluetooth source no accuracy level is worked out, unlike the SM1 source
        // in the last test.
        assertEquals("NO_ACCURACY_INFORMATION", message.getStringExtra("ACCURACY"));
        assertTrue(parser.hasGoodFix());

        // A position of zeros is no fix.
        assertEquals(0, parse(parser, nmea("GPGGA,101501.00,,,,,0,00,,,M,,M,,")).getIntExtra("VALAIDITY", -1));
        for (int i = 0; i < 8; i++) {
            parse(parser, gga(47.25, 19.5, 4, 12, 0.7));
        }
        // 1 good GGA, 1 empty GGA and 8 more make 10 messages; at one rare copy per fifth packet,
        // 10 packets give 2.
        assertEquals(10, messages.size());
        assertEquals(2, rare.size());
    }

    @Test
    public void aSentenceWithAWrongChecksumIsDropped() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE);
        String sentence = gga(47.25, 19.5, 4, 12, 0.7);
        // The last two characters are the checksum, so swapping them for "00" leaves a sentence
        // whose checksum no longer matches.
        assertEquals(null, parse(parser, sentence.substring(0, sentence.length() - 2) + "00"));
    }

    @Test
    public void rmcSpeedInKnotsBecomesTheSpeedOfTheNextFixInKilometresPerHour() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE);
        Intent rmc = parse(parser, nmea("GPRMC,101500.00,A,4715.0000,N,01930.0000,E,10.0,90.0,150624,,,A"));
        assertTrue(rmc.hasExtra("UTC_DATE"));
        Location position = parse(parser, gga(47.25, 19.5, 4, 12, 0.7)).getParcelableExtra("POSITION");
        // 10.0 knots times 1.852 gives 18.52 km/h; the RMC only stores the speed, and it shows up
        // on the position of the GGA that follows.
        assertEquals(18.52, position.getSpeed(), 1e-3);
    }

    @Test
    public void gsaCountsTheSatellitesOfEachSystemAndTheGpsOnePublishesThem() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE);
        parse(parser, nmea("GNGSA,A,3,65,66,67,,,,,,,,,,1.8,0.9,1.5,2"));
        // The last field is the NMEA system ID: the first GSA (ID 2) only records its 3
        // satellites, and this one (ID 1) sends the counts of all systems, 4 of its own and 3 kept
        // from before.
        Intent gps = parse(parser, nmea("GNGSA,A,3,01,03,07,11,,,,,,,,,1.8,0.9,1.5,1"));
        assertEquals(4, gps.getIntExtra("SATNUM_GPS", -1));
        assertEquals(3, gps.getIntExtra("SATNUM_GLO", -1));
        assertEquals(0, gps.getIntExtra("SATNUM_GAL", -1));
        assertEquals(3, gps.getIntExtra("FIX_TYPE", -1));
        assertEquals(1.8, gps.getDoubleExtra("PDOP", -1), 1e-9);
    }

    @Test
    public void aGsaWithEverySatelliteSlotFilledCountsThemAll() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE);
        Intent gps = parse(parser, nmea("GNGSA,A,3,01,03,07,11,13,15,17,19,21,23,25,27,1.8,0.9,1.5,1"));
        assertEquals(12, gps.getIntExtra("SATNUM_GPS", -1));
        // In a GSA the DOP fields come as PDOP, HDOP, VDOP, so HDOP is 0.9 here and the 12 IDs
        // between them are all counted.
        assertEquals(0.9, gps.getDoubleExtra("HDOP", -1), 1e-9);
    }

    @Test
    public void accuracyOfTheOwnReceiversNeedsAnRtkFixAndComesUpOneLevelAtATime() {
        NmeaSenctenceParser parser = parser(GpsSources.LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE);
        // Below fix quality 2 every packet holds the state at BAD.
        assertEquals("NOT_AVAILABLE", parse(parser, gga(47.25, 19.5, 1, 12, 0.5)).getStringExtra("ACCURACY"));
        assertEquals("BAD", parse(parser, gga(47.25, 19.5, 1, 12, 0.5)).getStringExtra("ACCURACY"));
        assertEquals("BAD", parse(parser, gga(47.25, 19.5, 1, 12, 0.5)).getStringExtra("ACCURACY"));

        // With RTK it still takes 1000 excellent samples to rise from BAD to WEAK.
        for (int i = 0; i < 1000; i++) {
            assertEquals("BAD", parse(parser, gga(47.25, 19.5, 4, 12, 0.5)).getStringExtra("ACCURACY"));
        }
        // The 1001st excellent sample is the first that reports WEAK.
        assertEquals("WEAK", parse(parser, gga(47.25, 19.5, 4, 12, 0.5)).getStringExtra("ACCURACY"));
        // One bad HDOP drops it at once.
        parse(parser, gga(47.25, 19.5, 4, 12, 2.5));
        // After the HDOP of 2.5 the level starts over, so the next good packet reports
        // NOT_AVAILABLE, as the very first one did.
        assertEquals("NOT_AVAILABLE", parse(parser, gga(47.25, 19.5, 4, 12, 0.5)).getStringExtra("ACCURACY"));
    }
}
