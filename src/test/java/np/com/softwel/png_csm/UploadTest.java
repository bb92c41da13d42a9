/*
 * Exercises the Upload card of HomeActivity2 against a local server started once per class. Each
 * test stores a signed-in user with home, writes and exports a report with report, then walks the
 * upload dialogs with pickAndSync and Ui.tap. After each step it reads the latest dialog message,
 * polling the main looper when the answer comes later. Success compares the locally kept
 * U_-prefixed database with the bytes in the server's upload folder. Failures check that the
 * report's own database is still in place.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import np.com.softwel.png_csm.activities.HomeActivity2;
import np.com.softwel.png_csm.databases.ExternalDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Kept from start so tests can reach the server's upload folder.
     */
    private static StubServer server;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so preferences come from the context AppHost.prepare returns
        // each time.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.prepare());
    }

    private HomeActivity2 home(String password) {
        // commit writes synchronously, so the credentials and both flags are stored before the
        // activity is built.
        prefs.edit().putString("username", "test@example.com").putString("password", password)
                .putInt("user_flag", 1).putInt("synced_from_server", 1).commit();
        return Robolectric.buildActivity(HomeActivity2.class).setup().get();
    }

    /** Builds a report as InitialDetailsActivity and NewConstructionObservation save it: rows in the working database, exported. */
    private static void report(HomeActivity2 home, String name, String... categories) {
        ExternalDatabase es = new ExternalDatabase(home);
        // Both tables are emptied first so each report holds only its own rows, since one test
        // adds several reports in turn.
        es.emptyTable("tbl_initial_details");
        es.emptyTable("tbl_construction_observation_details");
        ContentValues details = new ContentValues();
        details.put("db_name", name);
        // The road code is the name up to its first underscore; for example,
        // R0301-01_2026-03-01_1010 gives R0301-01.
        details.put("road_code", name.split("_")[0]);
        details.put("username", "test@example.com");
        es.insertDataInTable(details, "tbl_initial_details");
        for (String category : categories) {
            ContentValues observation = new ContentValues();
            // form_id joins the road code with the category length, so Drainage gives R0301-01_8,
            // and an empty category gives an id ending in _0 with an empty observation_category.
            observation.put("form_id", name.split("_")[0] + "_" + category.length());
            observation.put("observation_category", category);
            es.insertDataInTable(observation, "tbl_construction_observation_details");
        }
        // The export runs only after both tables are filled.
        home.exportDB(name);
    }

    /** Utility -> Upload, taps the report's row (by the road code it shows) in the Not Uploaded tab, then Sync. */
    private static void pickAndSync(HomeActivity2 home, String name) {
        home.uploadCard.performClick();
        // A null name skips row selection, so Sync is tapped with nothing chosen.
        if (name != null)
            shadowOf((ListView) Ui.latestDialog().findViewById(R.id.tab_report_listview))
                    .clickFirstItemContainingText(name.split("_")[0]);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void uploadSendsTheReportAndMarksItUploaded() throws Exception {
        String name = "R0301-01_2026-03-01_1010";
        HomeActivity2 home = home("test123");
        report(home, name, "Drainage");
        File uploaded = new File(server.uploadFolder(), name + ".db");
        // Removing any file left by an earlier run means the later byte comparison reads only what
        // this upload wrote.
        uploaded.delete();
        home.utilityCard.performClick();
        pickAndSync(home, name);
        assertTrue(Ui.message().startsWith("Are you sure you want to Upload project to server?"));
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("File Upload Complete", () -> Ui.message().equals("File Upload Complete"));
        File root = home.getFileFolder("");
        // After success the report's folder is gone under its own name, and its database is kept
        // as U_ plus the name, both as the folder and as the file.
        assertFalse(new File(root, name).exists());
        File kept = new File(root, "U_" + name + "/U_" + name + ".db");
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void uploadThatFailsSaysSo() {
        String name = "R0302-01_2026-03-02_1010";
        HomeActivity2 home = home("test123");
        report(home, name, "Drainage");
        File target = new File(server.uploadFolder(), name + ".db");
        target.delete();
        assertTrue(target.mkdir());                                    // the server cannot store the file
        try {
            pickAndSync(home, name);
            Ui.tap(DialogInterface.BUTTON_POSITIVE);
            // Only the prefix through Error 3 is fixed; the rest of the message is not checked.
            Ui.waitUntil("the failure", () -> Ui.message().startsWith("File upload failed.\nError 3: "));
            // A failed upload leaves the report's database under its unprefixed folder.
            assertTrue(new File(home.getFileFolder(""), name + "/" + name + ".db").exists());
        } finally {
            // The blocking directory is removed in finally so it cannot affect later runs.
            target.delete();
        }
    }

    @Test
    public void uploadChecksTheSelectionTheObservationsAndTheAccount() {
        // The wrong password matters only for the last report; the earlier checks answer at once,
        // before any waiting.
        HomeActivity2 home = home("wrong");
        pickAndSync(home, null);
        assertEquals("No report selected. Please select a report.", Ui.message());

        report(home, "R0401-01_2026-04-01_0900");
        pickAndSync(home, "R0401-01_2026-04-01_0900");
        assertEquals("No observation is taken.\nPlease fill at least one observation to upload.", Ui.message());

        // The empty second category leaves one observation incomplete, which triggers the
        // incomplete-observations message.
        report(home, "R0401-02_2026-04-02_0900", "Drainage", "");
        pickAndSync(home, "R0401-02_2026-04-02_0900");
        assertTrue(Ui.message().startsWith("Some Observations of this file has not been completed."));

        String name = "R1205-01_2026-05-01_0900";
        report(home, name, "Pavement");
        pickAndSync(home, name);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the refusal", () -> Ui.message().equals("Incorrect username or password"));
        // A refused login keeps the local database and sends nothing to the upload folder.
        assertTrue(new File(home.getFileFolder(""), name + "/" + name + ".db").exists());
        assertFalse(new File(server.uploadFolder(), name + ".db").exists());

        // With user_flag cleared, a freshly built activity's Upload card answers Account Not Set.
        prefs.edit().putInt("user_flag", 0).commit();
        HomeActivity2 signedOut = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        signedOut.uploadCard.performClick();
        assertEquals("Account Not Set", Ui.message());
    }
}
