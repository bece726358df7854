/*
 * Stores one AB line and exports it through the reference line screen, first to KML and then to a
 * shapefile, checking the written files. It then imports each file back, so the list ends with
 * three lines. Each line must load with the same mode, heading and points. Exports and imports
 * finish off the main thread, so each step waits on a file or list condition before asserting.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

/** Reference lines: export to KML and SHP, and import back from both. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceLineFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        FilePickSupport.registerDocuments();
    }

    @Test
    public void abLineGoesOutToKmlAndShpAndComesBackFromBoth() throws Exception {
        // A fixed creation time, used as the start and end ids. The export file name is derived
        // from it, which keeps the expected names known.
        long created = 1714550400000L;
        ReferenceLineContainer line = new ReferenceLineContainer();
        line.setName("West headland");
        line.navigationMode = NavigationMode.NAVIGATION_MODE_AB_STRAIGHT;
        line.setStartId(created);
        line.setEndId(created);
        line.setCurrentId(0L);
        line.setHeading(12.5);
        // Points are added as A then B, and the exported coordinates must keep that order.
        line.points.add(point(47.5, 19.0, NavigationPointType.NAVIGATION_REF_A_POINT));
        line.points.add(point(47.51, 19.003, NavigationPointType.NAVIGATION_REF_B_POINT));
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.insertReferenceLine(line);
        db.releaseDatabase();

        ReferenceLinesHandlerActivity screen = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, FilePickSupport.openFromDataMenu(2)).setup().get();
        OptionsTestSupport.idle();
        assertEquals(1, screen.linesListView.getAdapter().getCount());
        screen.linesListView.performItemClick(null, 0, 0);
        // The expected base name is the creation time formatted as yyyy-MM-dd-HH-mm in the default
        // time zone, followed by the name with its spaces removed, -Westheadland.
        String base = new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date(created)) + "-West headland".replace(" ", "");

        File kml = new File(FilePickSupport.exportFolder(), base + ".kml");
        FilePickSupport.press(screen.exportKmlButton);
        // The file is written off the main thread. Waiting for the closing tag makes sure the
        // whole file is there before it is read.
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(kml).endsWith("</kml>"));
        String text = FieldFilesTest.read(kml);
        assertTrue(text, text.contains("<name>West headland</name>") && text.contains("<Data name=\"HEADING\"><value>12.5</value>"));
        // KML gives each point as longitude, latitude, altitude, so A is written as 19.0,47.5,0.
        assertTrue(text, text.contains("<LineString><coordinates>19.0,47.5,0 19.003,47.51,0</coordinates>"));

        File shp = new File(FilePickSupport.exportFolder(), base + ".shp");
        File dbf = new File(FilePickSupport.exportFolder(), base + ".dbf");
        FilePickSupport.press(screen.exportShpButton);
        // The dbf containing the line's name shows that the shapefile export has finished.
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(dbf).contains("West headland"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        // 9994 is the shapefile file code, read big-endian at byte 0. The shape type at byte 32 is
        // read little-endian, and 23 is PolyLineM.
        assertEquals(9994, header.getInt(0));
        assertEquals(23, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));

        FilePickSupport.press(screen.importKmlButton);
        FilePickSupport.pick(screen, kml.getName());
        // Each import adds one line, so counts of 2 and then 3 show when each import has finished.
        OptionsTestSupport.waitFor(() -> screen.linesListView.getAdapter().getCount() == 2);

        FilePickSupport.press(screen.importShpButton);
        FilePickSupport.pick(screen, shp.getName());
        OptionsTestSupport.waitFor(() -> screen.linesListView.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Every row ends with a separator followed by the line name, so the exported line and
            // both imports carry the same name.
            assertTrue(String.valueOf(screen.linesListView.getAdapter().getItem(i)).endsWith(" - West headland"));
        }
        db.openDatabase();
        List<ReferenceLineContainer> lines = db.getAllReferenceLines();
        db.releaseDatabase();
        for (ReferenceLineContainer listed : lines) {
            db.openDatabase();
            // Each line is loaded with the database opened and released around the call.
            ReferenceLineContainer loaded = db.getReferenceLine(listed.getDatabaseId(), true);
            db.releaseDatabase();
            assertEquals(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT, loaded.navigationMode);
            assertEquals(12.5, loaded.getHeading(), 1e-9);
            assertEquals(2, loaded.points.size());
            // The second point must come back as B, which shows that both imports keep the point
            // order and types.
            assertEquals(NavigationPointType.NAVIGATION_REF_B_POINT, loaded.points.get(1).type);
            assertEquals(47.51, loaded.points.get(1).location.getLatitude(), 1e-9);
        }
    }

    static ReferencePoint point(double latitude, double longitude, NavigationPointType type) {
        ReferencePoint point = new ReferencePoint();
        point.location = new Location("");
        point.location.setLatitude(latitude);
        point.location.setLongitude(longitude);
        point.type = type;
        return point;
    }
}
