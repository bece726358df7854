/*
 * Robolectric tests of job file handling in the sessions and boundaries manager. Jobs are saved
 * through `DatabaseHandler` or typed in the new-job form. They are then exported from the
 * manager's buttons to KML, SHP/DBF and a PDF report in the export folder, and picked back in
 * through the file-pick support. Each round trip is checked against the job's label, details text
 * and stored track points. `setUp` registers the document picker before every test, and the list
 * loads asynchronously, so each step waits on `jobArray`.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JobItem;
import unnamed.LocationItem;

/** Jobs: export to KML, SHP and a PDF report, and import back from KML and SHP. */
@RunWith(RobolectricTestRunner.class)
public class JobFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        FilePickSupport.registerDocuments();
    }

    @Test
    public void jobTrackGoesOutToKmlAndShpAndComesBackFromBoth() throws Exception {
        // The job's code, name, address, note and operation are all set, so the export must carry
        // them and the import must restore them.
        JobItem job = new JobItem();
        job.setCode("0c9d2f10-aaaa-4bbb-8ccc-0123456789ab");
        job.setName("2024-05-01");
        job.setAddress("Spring spraying");
        job.setNote("Anna");
        job.setOperation("herbicide");
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        long id = db.saveJob(job);
        // `LocationItem` takes longitude before latitude, then a line-on flag. Here longitude runs
        // 19.0, 19.001, 19.002, 19.003 at 47.5, with only the middle two points on, which is what
        // the checks below expect back.
        db.insertJobLocations(id, Arrays.asList(new LocationItem(0, id, 19.0, 47.5, false),
                new LocationItem(0, id, 19.001, 47.5, true), new LocationItem(0, id, 19.002, 47.5, true),
                new LocationItem(0, id, 19.003, 47.5, false)));
        // The database is released before the screen opens, and opened again only after the
        // imports.
        db.releaseDatabase();

        SessionsAndBoundariesHandlerActivity screen = FieldFilesTest.openManager(1);
        OptionsTestSupport.waitFor(() -> screen.jobArray != null && screen.jobArray.length == 1);
        // The job must be selected before the export buttons act on it; a null view is enough for
        // the click.
        screen.listView.performItemClick(null, 0, 0);

        // The file name is the job name, a hyphen, and the address with its space removed, so
        // "Spring spraying" becomes "Springspraying".
        File kml = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.kml");
        FilePickSupport.press(screen.kmlExportButton);
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(kml).endsWith("</kml>"));
        String text = FieldFilesTest.read(kml);
        assertTrue(text, text.contains("<name>Spring spraying</name>") && text.contains("<Data name=\"WORKER\"><value>Anna</value>"));
        // Each coordinate's third value is the point's line-on flag, 1 or 0, and points keep their
        // stored order.
        assertTrue(text, text.contains("<coordinates>19.0,47.5,0 19.001,47.5,1 19.002,47.5,1 19.003,47.5,0</coordinates>"));

        File shp = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.shp");
        File dbf = new File(FilePickSupport.exportFolder(), "2024-05-01-Springspraying.dbf");
        FilePickSupport.press(screen.shpExportButton);
        // The test waits until the DBF holds the operation text before it reads the SHP header.
        OptionsTestSupport.waitFor(() -> FieldFilesTest.read(dbf).contains("herbicide"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        // The shapefile header is read big-endian for file code 9994 at byte 0 and little-endian
        // for the shape type at byte 32. Type 23 is PolyLineM in the shapefile standard.
        assertEquals(9994, header.getInt(0));
        assertEquals(23, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        assertTrue(FieldFilesTest.read(dbf).contains("Spring spraying"));

        FilePickSupport.press(screen.kmlImportButton);
        FilePickSupport.pick(screen, kml.getName());
        // Each import adds one job, so the count rises from 1 to 2 and then to 3.
        OptionsTestSupport.waitFor(() -> screen.jobArray.length == 2);

        FilePickSupport.press(screen.shpImportButton);
        FilePickSupport.pick(screen, shp.getName());
        OptionsTestSupport.waitFor(() -> screen.jobArray.length == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("2024-05-01 - Spring spraying", screen.listView.getAdapter().getItem(i));
        }
        db.openDatabase();
        // The saved job, the KML import and the SHP import must each keep the operation, four
        // points, their on flags and their longitudes to within 1e-9.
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

    /** A job typed in the form and the editor shows each value under its label, in the panel and its PDF. */
    @Test
    public void typedJobShowsItsValuesUnderTheirLabelsAndGoesToPdfWithoutField() throws Exception {
        NewJobActivity form = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        form.jobNameInput.setText("Wheat north");
        form.jobDescriptionInput.setText("ORD-7");
        form.jobAddressInput.setText("P-12");
        form.jobNoteInput.setText("first pass");
        form.findViewById(R.id.newJobOkButton).performClick();

        SessionsAndBoundariesHandlerActivity screen = FieldFilesTest.openManager(1);
        OptionsTestSupport.waitFor(() -> screen.jobArray != null && screen.jobArray.length == 1);
        // A typed job's list label is the form's `jobDate`, a spaced hyphen and the job name.
        assertEquals(form.jobDate + " - Wheat north", screen.listView.getAdapter().getItem(0));
        screen.listView.performItemClick(null, 0, 0);
        DataTestSupport.tap(screen.editButton);
        // The editor is started for a result. The test builds it from that intent, saves, and then
        // hands `RESULT_OK` back so the manager reloads the details.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        SessionEditorActivity editor = Robolectric.buildActivity(SessionEditorActivity.class, edit).setup().get();
        editor.employeeEdit.setText("Anna");
        editor.findViewById(R.id.activity_session_editor_save_button).performClick();
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent());
        OptionsTestSupport.waitFor(() -> screen.detailText.getText().toString().contains("Anna"));
        String details = screen.detailText.getText().toString();
        // The expected details show the form's note under Operation, its address under Customer
        // and its description under Order number.
        assertTrue(details, details.startsWith("Name:\nWheat north\nOperation:\nfirst pass\nCustomer:\nP-12\n"
                + "Order number:\nORD-7\nOperator:\nAnna\nCoordinate:"));

        FilePickSupport.press(screen.pdfButton);
        // The PDF is written asynchronously, so the test waits until a viewer has been started for
        // a result and then reads the file through the content URI that viewer was given.
        OptionsTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData())) {
            PdfReader reader = new PdfReader(in);
            String pages = new PdfTextExtractor(reader).getTextFromPage(1) + new PdfTextExtractor(reader).getTextFromPage(2);
            // The label and value pairs can fall on either of the first two pages, so both pages
            // are searched. An empty comment is printed as a dash.
            assertTrue(pages, pages.contains("Customer P-12") && pages.contains("Operator Anna") && pages.contains("Comment -"));
        }
    }

    /** A job KML from another program carries none of the app's order data. */
    @Test
    public void foreignJobKmlIsImported() throws Exception {
        File kml = new File(FilePickSupport.exportFolder(), "foreign.kml");
        kml.getParentFile().mkdirs();
        // The handwritten KML holds only a placemark name and a line string, with no extended
        // data.
        Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\">"
                + "<Document><Placemark><name>Headland pass</name><LineString>"
                + "<coordinates>19.0,47.5,0 19.001,47.5,0 19.002,47.5,0</coordinates>"
                + "</LineString></Placemark></Document></kml>").getBytes("UTF-8"));
        SessionsAndBoundariesHandlerActivity screen = FieldFilesTest.openManager(1);
        OptionsTestSupport.waitFor(() -> screen.jobArray != null);

        FilePickSupport.press(screen.kmlImportButton);
        FilePickSupport.pick(screen, kml.getName());
        OptionsTestSupport.waitFor(() -> screen.jobArray.length == 1);
        // With no job date in the file, the label starts with " - " followed by the placemark
        // name.
        assertEquals(" - Headland pass", screen.listView.getAdapter().getItem(0));
        screen.listView.performItemClick(null, 0, 0);
        // Details are read only after the progress bar is gone, so the text is complete. Each
        // missing order field shows as "-".
        OptionsTestSupport.waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        assertTrue(screen.detailText.getText().toString().startsWith("Name:\nHeadland pass\nOperation:\n-\nCustomer:\n-\n"));
        assertEquals(3, DataTestSupport.query(db -> db.getJobLocations(screen.jobArray[0].getId())).size());
    }
}
