package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.ralnovik.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files of the wrong kind are refused as the code refuses them, nothing is stored, and the list still reloads. */
@RunWith(RobolectricTestRunner.class)
public class WrongFileKindTest extends FreshAppTest {

    @Before
    public void setUp() {
        FilePickSupport.registerDocuments();
    }

    @Test
    public void chooserListsOnlyTheKindAndTheJobImportsRefuseFieldFiles() throws Exception {
        File folder = FilePickSupport.exportFolder();
        folder.mkdirs();
        Files.write(new File(folder, "field.kml").toPath(), ("<kml><Document><Placemark><name>F</name><Polygon><outerBoundaryIs>"
                + "<LinearRing><coordinates>19.0,47.5,0 19.001,47.5,0 19.001,47.501,0</coordinates></LinearRing>"
                + "</outerBoundaryIs></Polygon></Placemark></Document></kml>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "not a map".getBytes(StandardCharsets.UTF_8));
        for (String extension : new String[]{".shp", ".shx", ".dbf"}) {
            try (InputStream in = getClass().getResourceAsStream("/prescription/zones" + extension)) {
                Files.copy(in, new File(folder, "zones" + extension).toPath());
            }
        }

        DataTestSupport.storeJob("Field A");
        SessionsAndBoundariesHandlerActivity jobs = FieldFilesTest.openManager(1);
        OptionsTestSupport.waitFor(() -> jobs.jobArray != null);

        // The KML chooser lists the KML file only; the polygon in it is no job track.
        FilePickSupport.press(jobs.kmlImportButton);
        FileImportActivity chooser = FilePickSupport.pick(jobs, "field.kml");
        assertEquals(Arrays.asList("field.kml"), chooser.fileNames);
        String kmlRefused = jobs.getString(R.string.str_import_session_kml_finish_error);
        OptionsTestSupport.waitFor(() -> FilePickSupport.dialogShows(kmlRefused));

        // The SHP chooser lists the shapefile only; its polygons are no job track.
        FilePickSupport.press(jobs.shpImportButton);
        chooser = FilePickSupport.pick(jobs, "zones.shp");
        assertEquals(Arrays.asList("zones.shp"), chooser.fileNames);
        String shpRefused = jobs.getString(R.string.str_import_session_shp_finish_error);
        OptionsTestSupport.waitFor(() -> FilePickSupport.dialogShows(shpRefused));

        OptionsTestSupport.waitFor(() -> jobs.listView.getAdapter() != null);
        assertEquals(1, jobs.jobArray.length);

        // after the refused imports the list still follows a deletion of the selected rows
        DataTestSupport.tap(jobs.multiSelectButton);
        jobs.listView.performItemClick(null, 0, 0);
        jobs.confirmButton.performClick();
        DataTestSupport.alert().positiveButton.performClick();
        DataTestSupport.assertRows("[]", jobs.listView);
    }
}
