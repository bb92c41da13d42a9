/*
 * Tests the first home screen against a StubServer started once for the class and kept in a static
 * field, so tests can look at its upload folder. report() builds a saved report on disk: it writes
 * rows into the working database, copies that database file into a folder named after the report,
 * then deletes the working copy, so each call starts from an empty working database. pick() finds
 * a list row by the name it shows rather than by position, and uploadReport opens the upload list,
 * picks a report and confirms once. Tests cover account set-up, sync, the card guards, editing,
 * long-press delete, upload success and failure, the charts and back handling.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import np.com.softwel.png_csm.activities.Google_Map;
import np.com.softwel.png_csm.activities.HomeActivity;
import np.com.softwel.png_csm.activities.InitialDetailsActivity;
import np.com.softwel.png_csm.activities.InitialDetailsEdit;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The part before the first underscore, R0301-01, is the road code that the rows and messages
     * use.
     */
    private static final String REPORT = "R0301-01_2024-09-15_10-30-00";
    private static StubServer server;
    private Application app;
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
        app = AppHost.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    private void signIn(int synced) {
        // synced is 0 or 1 and decides whether the cards guarded by sync open their screens or
        // warn.
        prefs.edit().putString("username", "test@example.com").putString("password", "test123")
                .putInt("user_flag", 1).putInt("synced_from_server", synced).commit();
    }

    private File reportFolder(String name) {
        return new File(app.getExternalFilesDir(CommonActivity.export_folder), name);
    }

    /** A saved report, as job 4 leaves it: its folder holding its database, with one observation if asked. */
    private File report(String name, boolean withObservation) throws Exception {
        ExternalDatabase database = new ExternalDatabase(app);
        ContentValues details = new ContentValues();
        details.put("db_name", name);
        // The road code is the name up to the first underscore, for example R0301-01 from REPORT.
        details.put("road_code", name.split("_")[0]);
        database.insertDataInTable(details, ExternalDatabase.TABLE_INITIAL_DETAILS);
        if (withObservation) {
            ContentValues observation = new ContentValues();
            // An observation row lets the upload go ahead, and a report built without one is
            // refused with the no-observation message.
            observation.put("form_id", "R0301-01_1");
            observation.put("observation_category", "Earthworks");
            database.insertDataInTable(observation, ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION);
        }
        File folder = reportFolder(name);
        assertTrue(folder.mkdirs());
        // Copies the database file as it stands into name/name.db, then deletes the working
        // database, so the next report starts empty and the screen has to import from the folder.
        Files.copy(app.getDatabasePath(ExternalDatabase.DATABASE_NAME).toPath(), new File(folder, name + ".db").toPath());
        app.deleteDatabase(ExternalDatabase.DATABASE_NAME);
        return folder;
    }

    /** Taps (or long-presses) the row of the Not Uploaded list that holds the report. */
    private static void pick(ListView list, String report, boolean longPress) {
        for (int position = 0; position < list.getCount(); position++) {
            // Builds each row from the adapter and matches it by its backup_report_name text,
            // passing the position as the id too.
            View row = list.getAdapter().getView(position, null, list);
            if (((TextView) row.findViewById(R.id.backup_report_name)).getText().toString().equals(report)) {
                if (longPress) {
                    // The long press calls the list's registered listener directly, with the same
                    // row and position.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
                } else {
                    list.performItemClick(row, position, position);
                }
                // Idles the main looper so the dialog the tap opens is showing before the caller
                // answers it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the report's name when no row shows it.
        fail("no row for " + report);
    }

    private static void uploadReport(HomeActivity home, String report) {
        // Afterwards the screen shows either a refusal or a question asking to confirm the upload,
        // which callers answer with another tap.
        home.findViewById(R.id.cv_upload).performClick();
        pick(home.reportListView, report, false);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void setAccountKeepsTheAcceptedUser() {
        signIn(0);
        HomeActivity home = home();
        // Tries an empty, a wrong and a correct password in turn on the same screen, and only the
        // last one sets the account.
        for (String password : new String[]{"", "wrong", "test123"}) {
            shadowOf(home).clickMenuItem(R.id.action_set);
            ((EditText) Ui.latestDialog().findViewById(R.id.username)).setText("test@example.com");
            ((EditText) Ui.latestDialog().findViewById(R.id.password)).setText(password);
            Ui.tap(DialogInterface.BUTTON_POSITIVE);
            if (password.isEmpty()) {
                assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
                assertEquals(0, prefs.getInt("user_flag", 0));
                // The screen's own copy of the flag also stays 0.
                assertEquals(0, home.userFlagFromPrefs);
            }
            if (password.equals("wrong")) {
                Ui.waitUntil("the refusal", () -> Ui.message().equals("Incorrect username or password"));
                assertEquals(0, prefs.getInt("user_flag", 0));
            }
        }
        // The wait comes after the loop because the correct password is tried last.
        Ui.waitUntil("the account", () -> prefs.getInt("user_flag", 0) == 1);
        assertEquals("test@example.com", prefs.getString("username", ""));
        assertEquals("test123", prefs.getString("password", ""));
    }

    @Test
    public void setAccountChecksTheUserOffTheMainThread() throws Exception {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_set);
        ((EditText) Ui.latestDialog().findViewById(R.id.username)).setText("test@example.com");
        ((EditText) Ui.latestDialog().findViewById(R.id.password)).setText("test123");
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        HomeActivity2Test.runMainUntilProgressSays("Checking User and Fetching States......");
        HomeActivity2Test.awaitAccountWithoutMainThread(prefs);
        // The check's thread sets the screen's flag just after it saves the account.
        for (long end = System.currentTimeMillis() + 2000; home.userFlagFromPrefs != 1 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(1, home.userFlagFromPrefs);
    }

    @Test
    public void syncFillsTheRoadsAndTypes() {
        signIn(0);
        HomeActivity home = home();
        home.findViewById(R.id.cv_utility).performClick();
        home.findViewById(R.id.cv_sync).performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // Waits on the stored flag, then expects the dialog to say Sync Complete.
        Ui.waitUntil("the sync", () -> prefs.getInt("synced_from_server", 0) == 1);
        assertEquals("Sync Complete", Ui.message());
        InternalDatabase lookup = new InternalDatabase(app);
        // The server sends eight roads, listed with Abau Coastal Road first, and the types fall
        // into four categories.
        assertEquals(8, lookup.getAllRoadCodes().size());
        assertEquals("Abau Coastal Road", lookup.getAllRoadCodes().get(0).road_name);
        assertEquals(4, lookup.getCategory().size());

        // Breaks the type table the same way as HomeActivity2Test, so the second sync fails and
        // the flag stays at 0.
        HomeActivity2Test.breakTypeTable(app);
        prefs.edit().putInt("synced_from_server", 0).commit();
        home.findViewById(R.id.cv_sync).performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the failure", () -> "Construction types could not be stored.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, prefs.getInt("synced_from_server", 0));
    }

    @Test
    public void cardsWarnWithoutAccountOrSync() {
        HomeActivity home = home();
        // With no account stored, all four cards give the same message.
        for (int card : new int[]{R.id.cv_new_monitoring, R.id.cv_edit_monitoring, R.id.cv_upload, R.id.cv_sync}) {
            home.findViewById(card).performClick();
            assertEquals("Account Not Set", Ui.message());
        }
        signIn(0);
        home = home();
        home.findViewById(R.id.cv_new_monitoring).performClick();
        // Signed in but not synced: new monitoring has its own wording, edit and map share
        // another, and none of them starts a screen.
        assertEquals("You have not synced from server. Please sync before adding new site.", Ui.message());
        for (int card : new int[]{R.id.cv_edit_monitoring, R.id.cv_view_map}) {
            home.findViewById(card).performClick();
            assertEquals("You have not synced from server. Please sync from server.", Ui.message());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newMonitoringAndMapOpenTheirScreens() {
        signIn(1);
        HomeActivity home = home();
        home.findViewById(R.id.cv_new_monitoring).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InitialDetailsActivity.class.getName(), started.getComponent().getClassName());
        // New monitoring passes direction cons to the details form.
        assertEquals("cons", started.getStringExtra("direction"));
        home.findViewById(R.id.cv_utility).performClick();
        home.findViewById(R.id.cv_view_map).performClick();
        assertEquals(Google_Map.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editImportsTheSelectedReport() throws Exception {
        signIn(1);
        report(REPORT, true);
        HomeActivity home = home();
        home.findViewById(R.id.cv_edit_monitoring).performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // Confirming with nothing picked warns first, so the list is opened again for the real
        // pick.
        assertEquals("No report selected. Please select a report.", Ui.message());

        home.findViewById(R.id.cv_edit_monitoring).performClick();
        assertEquals(1, home.reportListView.getCount());
        pick(home.reportListView, REPORT, false);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InitialDetailsEdit.class.getName(), started.getComponent().getClassName());
        assertEquals(REPORT, started.getStringExtra("dbname"));
        // After confirming, the working database holds the imported details row, and its db_name
        // matches the folder name.
        assertEquals(REPORT, new ExternalDatabase(app).getInitialDetail().get(0).db_name);
    }

    @Test
    public void longPressDeletesTheReport() throws Exception {
        signIn(1);
        File folder = report(REPORT, true);
        HomeActivity home = home();
        home.findViewById(R.id.cv_edit_monitoring).performClick();
        pick(home.reportListView, REPORT, true);
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(folder.exists());
        assertEquals("Deleted R0301-01 report successfully.", ShadowToast.getTextOfLatestToast());

        // The U_ report is built on disk the same way and shows in the uploaded list, and the
        // photos subfolder with a file checks that non-empty folders are removed.
        folder = report("U_" + REPORT, true);
        assertTrue(new File(folder, "photos").mkdir() && new File(folder, "photos/1.jpg").createNewFile());
        home.findViewById(R.id.cv_edit_monitoring).performClick();
        pick(home.uploadedListView, "U_" + REPORT, true);
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(folder.exists());
    }

    @Test
    public void uploadSendsTheReportAndMarksItUploaded() throws Exception {
        signIn(1);
        // This report has no observation and is picked first to get the refusal, while REPORT has
        // one.
        report("R0401-01_2024-10-02_09-00-00", false);
        File folder = report(REPORT, true), uploaded = new File(server.uploadFolder(), REPORT + ".db");
        // Removes any copy left by an earlier test, so the isFile check below can only pass
        // because of this upload.
        uploaded.delete();
        HomeActivity home = home();
        home.findViewById(R.id.cv_utility).performClick();
        uploadReport(home, "R0401-01_2024-10-02_09-00-00");
        assertEquals("No observation is taken.\nPlease fill at least one observation to upload.", Ui.message());
        uploadReport(home, REPORT);
        assertEquals("Are you sure you want to Upload project to server?\nIt may take some time to Upload.", Ui.message());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the upload", () -> Ui.message().equals("File Upload Complete"));
        assertTrue(uploaded.isFile());
        // On success the server holds the file under the unprefixed name, and the local folder and
        // its database are renamed to the U_ form.
        assertFalse(folder.exists());
        assertTrue(new File(reportFolder("U_" + REPORT), "U_" + REPORT + ".db").isFile());
    }

    @Test
    public void uploadThatFailsSaysSo() throws Exception {
        signIn(1);
        File folder = report(REPORT, true), target = new File(server.uploadFolder(), REPORT + ".db");
        target.delete();
        assertTrue(target.mkdir());                                    // the server cannot store the file
        HomeActivity home = home();
        try {
            uploadReport(home, REPORT);
            Ui.tap(DialogInterface.BUTTON_POSITIVE);
            // After the failure the report folder is left where it was.
            Ui.waitUntil("the failure", () -> Ui.message().equals("File upload failed."));
            assertTrue(folder.isDirectory());
        } finally {
            target.delete();
        }
        File csm = server.uploadFolder().getParentFile(), away = new File(csm.getParentFile(), "csm-away");
        // Moves the server's upload parent away, so this failure also shows a toast starting with
        // Error 1.
        assertTrue(csm.renameTo(away));                                 // nor find or make its upload folder
        try {
            uploadReport(home, REPORT);
            Ui.tap(DialogInterface.BUTTON_POSITIVE);
            Ui.waitUntil("the failure", () -> Ui.message().equals("File upload failed."));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error 1: "));
            assertTrue(folder.isDirectory());
        } finally {
            // Restored in finally so later tests still find the folder.
            away.renameTo(csm);
        }
    }

    @Test
    public void chartsCountReportsPerMonth() throws Exception {
        // REPORT falls in month index 8, and the U_ name and the R1104-01 name fall in index 9.
        // misc and notes_misc carry no date and count nowhere.
        for (String name : new String[]{REPORT, "U_R0401-01_2024-10-02_09-00-00", "R1104-01_2024-10-20_08-00-00", "misc", "notes_misc"}) {
            assertTrue(reportFolder(name).mkdirs());
        }
        HomeActivity home = home();
        IBarDataSet bars = home.barChart.getData().getDataSets().get(0);
        PieDataSet slices = ((PieChart) home.findViewById(R.id.pie_chart)).getData().getDataSet();
        float[] perMonth = new float[12], perSlice = new float[12];
        for (int i = 0; i < 12; i++) {
            perMonth[i] = bars.getEntryForIndex(i).getY();
            perSlice[i] = slices.getEntryForIndex(i).getValue();
        }
        float[] expected = {0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0};
        assertArrayEquals(expected, perMonth, 0);
        assertArrayEquals(expected, perSlice, 0);
        // This screen's axis labels month index 8 as SEPT.
        assertEquals("SEPT", home.barChart.getXAxis().getValueFormatter().getFormattedValue(8));
        assertEquals("OCT", home.barChart.getXAxis().getValueFormatter().getFormattedValue(9));
        assertEquals("Oc", slices.getEntryForIndex(9).getLabel());
    }

    @Test
    public void backClosesTheUtilityPanelThenAsksToExit() {
        HomeActivity home = home();
        // ll_forms and ll_utility are the two panels that the utility card swaps.
        View forms = home.findViewById(R.id.ll_forms), utility = home.findViewById(R.id.ll_utility);
        home.findViewById(R.id.cv_utility).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, utility.getVisibility());
        assertEquals(View.GONE, forms.getVisibility());
        // The first back closes the open utility panel, and after the animation time the forms
        // panel shows again.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, utility.getVisibility());
        assertEquals(View.VISIBLE, forms.getVisibility());
        // A second back, with the forms showing, asks before exiting, and positive moves the task
        // to the back.
        home.onBackPressed();
        assertEquals("Are you sure you want Exit?", Ui.message());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }
}
