package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.ralnovik.database.DatabaseHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JobItem;
import unnamed.LocationItem;

/** F01 and F02 for jobs: export to KML and SHP, and import back from both. */
@RunWith(RobolectricTestRunner.class)
public class JobFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        FilePickSupport.registerDocuments();
    }

    @Test
    public void jobTrackGoesOutToKmlAndShpAndComesBackFromBoth() throws Exception {
        JobItem job = new JobItem();
        job.setCode("0c9d2f10-aaaa-4bbb-8ccc-0123456789ab");
        job.setName("2024-05-01");
        job.setAddress("Spring spraying");
        job.setNote("Anna");
        job.setOperation("herbicide");
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        long id = db.saveJob(job);
        db.insertJobLocations(id, Arrays.asList(new LocationItem(0, id, 19.0, 47.5, false),
                new LocationItem(0, id, 19.001, 47.5, true), new LocationItem(0, id, 19.002, 47.5, true),
                new LocationItem(0, id, 19.003, 47.5, false)));
        db.releaseDatabase();

        SessionsAndBoundariesHandlerActivity screen = FieldFilesTest.openManager(1);
        OptionsTestSupport.waitFor(() -> screen.jobArray != null && screen.jobArray.length == 1);
        screen.listView.performItemClick(null, 0, 0);

        File kml = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.kml");
        FilePickSupport.press(screen.kmlExportButton);
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(kml).endsWith("</kml>"));
        String text = FieldFilesTest.read(kml);
        assertTrue(text, text.contains("<name>Spring spraying</name>") && text.contains("<Data name=\"WORKER\"><value>Anna</value>"));
        assertTrue(text, text.contains("<coordinates>19.0,47.5,0 19.001,47.5,1 19.002,47.5,1 19.003,47.5,0</coordinates>"));

        File shp = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.shp");
        File dbf = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.dbf");
        FilePickSupport.press(screen.shpExportButton);
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(dbf).contains("herbicide"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        assertEquals(9994, header.getInt(0));
        assertEquals(23, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        assertTrue(FieldFilesTest.read(dbf).contains("Spring spraying"));

        FilePickSupport.press(screen.kmlImportButton);
        FilePickSupport.pick(screen, kml.getName());
        OptionsTestSupport.waitFor(() -> screen.jobArray.length == 2);

        FilePickSupport.press(screen.shpImportButton);
        FilePickSupport.pick(screen, shp.getName());
        OptionsTestSupport.waitFor(() -> screen.jobArray.length == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("2024-05-01 - Spring spraying", screen.listView.getAdapter().getItem(i));
        }
        db.openDatabase();
        for (JobItem listed : screen.jobArray) {
            assertEquals("herbicide", listed.getOperation());
            boolean[] on = {false, true, true, false};
            java.util.List<LocationItem> track = db.getJobLocations(listed.getId());
            assertEquals(4, track.size());
            for (int i = 0; i < 4; i++) {
                assertEquals(on[i], track.get(i).isLineOn());
                assertEquals(19.0 + i * 0.001, track.get(i).getLongitude(), 1e-9);
            }
        }
        db.releaseDatabase();
    }
}
