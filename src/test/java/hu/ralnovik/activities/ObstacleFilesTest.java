/*
 * Tests a round trip for one stored obstacle. It is exported to KML and to a shapefile, and each
 * file is imported back into the obstacle list. The obstacle has three outline corners and a
 * safety outline offset by 0.0001 degrees. Both are checked in the KML text, then on every row
 * after the two imports. Writes are watched through the exported files and the list length,
 * because the exports and imports finish asynchronously.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.obstacle.ObstaclesHandlerActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Obstacles: export to KML and SHP, and import back from both. */
@RunWith(RobolectricTestRunner.class)
public class ObstacleFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        // Registers the document handling that the import and export buttons go through. It runs
        // before each test.
        FilePickSupport.registerDocuments();
    }

    @Test
    public void obstacleGoesOutToKmlAndShpAndComesBackFromBoth() throws Exception {
        ObstacleItem pond = new ObstacleItem("Pond", 3.0, "WELL", 0, 0, true);
        // Each pair is {latitude, longitude}.
        double[][] outline = {{47.5, 19.0}, {47.5, 19.0005}, {47.5005, 19.0005}};
        for (double[] corner : outline) {
            pond.getPoints().add(location(corner[0], corner[1]));
            // Each safety-outline corner sits 0.0001 degrees north and east of its outline corner,
            // so the first one is (47.5001, 19.0001).
            pond.getOffsetPoints().add(location(corner[0] + 0.0001, corner[1] + 0.0001));
        }
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        long id = db.insertObstacle(pond);
        db.releaseDatabase();

        ObstaclesHandlerActivity screen = Robolectric.buildActivity(ObstaclesHandlerActivity.class, FilePickSupport.openFromDataMenu(3)).setup().get();
        OptionsTestSupport.waitFor(() -> screen.obstacles != null && screen.obstacles.length == 1);
        // Selecting the only row gives the export buttons an obstacle to act on.
        screen.obstacleListView.performItemClick(null, 0, 0);

        // Exported files are named after the label and database id, for example "Pond-1.kml".
        File kml = new File(FilePickSupport.exportFolder(), "Pond-" + id + ".kml");
        FilePickSupport.press(screen.exportKmlButton);
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(kml).endsWith("</kml>"));
        String text = FieldFilesTest.read(kml);
        assertTrue(text, text.contains("<name>Pond</name>") && text.contains("<Data name=\"TYPE\"><value>WELL</value>"));
        // KML lists coordinates as longitude,latitude,altitude. The corner {47.5, 19.0} is
        // therefore written as "19.0,47.5,0".
        assertTrue(text, text.contains("<coordinates>19.0,47.5,0 19.0005,47.5,0 19.0005,47.5005,0</coordinates>"));
        assertTrue(text, text.contains("<coordinates>19.0001,47.5001,0 "));

        File shp = new File(FilePickSupport.exportFolder(), "Pond-" + id + ".shp");
        File dbf = new File(FilePickSupport.exportFolder(), "Pond-" + id + ".dbf");
        FilePickSupport.press(screen.exportShpButton);
        // The wait ends when the attribute file holds the type. The shapefile header is read after
        // that.
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(dbf).contains("WELL"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        // Shapefile headers store the file code big-endian at byte 0 and the shape type
        // little-endian at byte 32.
        assertEquals(9994, header.getInt(0));
        assertEquals(5, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));

        FilePickSupport.press(screen.importKmlButton);
        FilePickSupport.pick(screen, kml.getName());
        // Each import adds a new obstacle instead of replacing the original, so the list grows
        // from 1 to 2 and then to 3.
        OptionsTestSupport.waitFor(() -> screen.obstacles.length == 2);

        FilePickSupport.press(screen.importShpButton);
        FilePickSupport.pick(screen, shp.getName());
        OptionsTestSupport.waitFor(() -> screen.obstacles.length == 3);
        // The checks cover the original and both imported copies. Each one is reloaded from the
        // database so that the type, offset distance and both point lists survive each format.
        for (ObstacleItem listed : screen.obstacles) {
            assertEquals("Pond", listed.getLabel().toString());
            db.openDatabase();
            ObstacleItem loaded = db.getObstacle(listed.getId());
            db.releaseDatabase();
            assertEquals("WELL", loaded.getType());
            assertEquals(3.0, loaded.getOffsetDistance(), 1e-9);
            assertEquals(3, loaded.getPoints().size());
            assertEquals(47.5005, loaded.getPoints().get(2).getLatitude(), 1e-9);
            assertEquals(47.5001, loaded.getOffsetPoints().get(0).getLatitude(), 1e-9);
        }
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
