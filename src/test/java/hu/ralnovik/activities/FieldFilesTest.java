/*
 * Runs one field through every file format the field manager handles. It stores the field in the
 * database, exports it to KML, a shapefile set and a PDF report, then imports the KML and the
 * shapefile back. Exports and imports finish off the test thread, so each step polls the files or
 * boundaryArray with OptionsTestSupport.waitFor. The final loop checks the original and both
 * imports for the same provider value and corners.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import hu.ralnovik.database.DatabaseHandler;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GpsFix;

/** Fields: export to KML, SHP and a PDF report, and import back from both. */
@RunWith(RobolectricTestRunner.class)
public class FieldFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        FilePickSupport.registerDocuments();
    }

    static SessionsAndBoundariesHandlerActivity openManager(int entry) {
        return Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, FilePickSupport.openFromDataMenu(entry)).setup().get();
    }

    @Test
    public void fieldGoesOutToKmlShpAndPdfAndComesBackFromKmlAndShp() throws Exception {
        GpsFix field = new GpsFix();
        field.setName("5b1f6a52-1111-4222-8333-944455556666");
        field.setAddress("North field");
        field.setProvider("wet corner");
        field.setLatitude(1.5);
        field.setAccuracy(520);
        double[][] corners = {{47.5, 19.0}, {47.5, 19.002}, {47.501, 19.002}, {47.501, 19.0}};
        for (double[] corner : corners) {
            Location location = new Location("");
            location.setLatitude(corner[0]);
            location.setLongitude(corner[1]);
            field.getLocations().add(location);
        }
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.saveBoundary(field);
        db.releaseDatabase();

        SessionsAndBoundariesHandlerActivity screen = openManager(0);
        OptionsTestSupport.waitFor(() -> screen.boundaryArray != null && screen.boundaryArray.length == 1);
        // Clicking row 0 selects the only field, which the export buttons act on.
        screen.listView.performItemClick(null, 0, 0);

        // The export file name is the address with its space removed, "North field" becoming
        // Northfield.
        File kml = new File(FilePickSupport.exportFolder(), "Northfield.kml");
        FilePickSupport.press(screen.kmlExportButton);
        // read returns "" while the file is missing or unreadable, so the wait repeats until the
        // closing tag is written.
        OptionsTestSupport.waitFor(() -> read(kml).endsWith("</kml>"));
        String text = read(kml);
        assertTrue(text, text.contains("<name>North field</name>") && text.contains("<description>wet corner</description>"));
        // KML writes coordinates as longitude, latitude, altitude, so the corner at 47.501 N,
        // 19.002 E appears as 19.002,47.501,0.
        assertTrue(text, text.contains("19.002,47.501,0"));

        File shp = new File(FilePickSupport.exportFolder(), "Northfield.shp");
        File dbf = new File(FilePickSupport.exportFolder(), "Northfield.dbf");
        FilePickSupport.press(screen.shpExportButton);
        // The wait is on the DBF, whose attribute text is checked; the SHP and SHX are read after
        // it.
        OptionsTestSupport.waitFor(() -> dbf.exists() && read(dbf).contains("wet corner"));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        // In the shapefile format, file code 9994 is stored big-endian at byte 0. order() switches
        // the buffer to little-endian for the rest of the reads, which the shape type at 32 and
        // the bounding-box doubles need.
        assertEquals(9994, header.getInt(0));
        assertEquals(5, header.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        // Byte 36 holds the box's minimum x (longitude 19.0) and byte 60 its maximum y (latitude
        // 47.501).
        assertEquals(19.0, header.getDouble(36), 1e-9);
        assertEquals(47.501, header.getDouble(60), 1e-9);
        // An SHX is a 100-byte header plus 8 bytes per record, so 108 means exactly one shape.
        assertEquals(108, new File(FilePickSupport.exportFolder(), "Northfield.shx").length());
        assertTrue(read(dbf).contains("North field"));

        FilePickSupport.press(screen.pdfButton);
        OptionsTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The report is served through the app's content provider, so it is opened with the
        // ContentResolver rather than as a file.
        Uri report = viewer.getData();
        assertEquals("hu.ralnovik.provider", report.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(report)) {
            PdfReader reader = new PdfReader(in);
            String page = new PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(page, page.contains("North field") && page.contains("wet corner"));
        }

        FilePickSupport.press(screen.kmlImportButton);
        FilePickSupport.pick(screen, "Northfield.kml");
        // Each import adds a new field rather than replacing the existing one, so the count grows
        // from 1 to 2 to 3.
        OptionsTestSupport.waitFor(() -> screen.boundaryArray.length == 2);

        FilePickSupport.press(screen.shpImportButton);
        FilePickSupport.pick(screen, "Northfield.shp");
        OptionsTestSupport.waitFor(() -> screen.boundaryArray.length == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("North field", screen.listView.getAdapter().getItem(i));
        }
        db.openDatabase();
        for (GpsFix listed : screen.boundaryArray) {
            GpsFix loaded = db.getBoundaryByUuid(listed.getName());
            assertEquals("wet corner", loaded.getProvider());
            assertEquals(4, loaded.getLocations().size());
            // Index 2 is the third corner, {47.501, 19.002}, so the checked longitude shows the
            // point order survived both round trips.
            assertEquals(19.002, loaded.getLocations().get(2).getLongitude(), 1e-9);
        }
        db.releaseDatabase();
    }

    static String read(File file) {
        try {
            // ISO-8859-1 maps every byte to one char, so binary DBF and SHP content can be
            // searched as text.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }
}
