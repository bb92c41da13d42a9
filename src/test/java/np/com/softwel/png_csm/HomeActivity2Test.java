/*
 * Tests the second home screen against a StubServer started once for the class, covering account
 * set-up, sync of the lookup tables, the about dialog, the per-month report charts, and the back
 * button with the utility panel. Each test builds a fresh screen after AppHost.prepare. The screen
 * and the test share state through the default shared preferences (user_flag, username, password,
 * synced_from_server) and through the internal database. Two static methods step the main looper
 * by hand to show that the account check finishes on another thread. HomeActivityTest calls both
 * of them and also breakTypeTable.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import np.com.softwel.png_csm.activities.HomeActivity2;
import np.com.softwel.png_csm.databases.InternalDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivity2Test {

    private Context app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class and is stopped after the last one.
        StubServer.start();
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

    private HomeActivity2 home() {
        return Robolectric.buildActivity(HomeActivity2.class).setup().get();
    }

    private void setAccount(HomeActivity2 home, String user, String password) {
        // Opens the account dialog from the menu, types both fields and confirms. The check that
        // follows may finish later, so callers wait for its result.
        shadowOf(home).clickMenuItem(R.id.action_set);
        Dialog dialog = Ui.latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
    }

    private static void animate() {
        // Three seconds of main-looper time let the panel animations finish before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs the main thread one task at a time until the progress dialog shows the text, then leaves it waiting. */
    static void runMainUntilProgressSays(String text) throws InterruptedException {
        // Runs single main-thread tasks and checks the latest dialog between them, so it returns
        // as soon as the progress message appears and no later task, such as one closing the
        // dialog, gets to run. When nothing is queued it sleeps 20 ms so background threads can
        // post work, and it fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog && text.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage())))
                return;
            assertTrue("timed out waiting for " + text, System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle())
                Thread.sleep(20);
            else
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Waits, without running the main thread, until the account is kept. */
    static void awaitAccountWithoutMainThread(SharedPreferences prefs) throws InterruptedException {
        // Only sleeps and reads preferences, so user_flag can reach 1 only if the check's own
        // thread saves it while the main looper is held.
        long end = System.currentTimeMillis() + 10000;
        while (prefs.getInt("user_flag", 0) != 1 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // Repeats the loop condition as an assertion, so a timeout fails showing the flag's actual
        // value.
        assertEquals(1, prefs.getInt("user_flag", 0));
    }

    @Test
    public void startShowsTheCardsAndTheUser() {
        prefs.edit().putString("username", "test@example.com").putInt("user_flag", 1).commit();
        HomeActivity2 home = home();
        assertEquals("test@example.com", home.toolbar.getSubtitle().toString());
        assertEquals(home.getString(R.string.app_name), home.toolbar.getTitle().toString());
        for (int id : new int[]{R.id.cv_new_monitoring, R.id.cv_edit_monitoring, R.id.cv_utility})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        // The utility panel starts hidden, although its three cards already exist inside it.
        assertEquals(View.GONE, home.utilityLayout.getVisibility());
        for (int id : new int[]{R.id.cv_upload, R.id.cv_sync, R.id.cv_view_map})
            assertTrue(home.utilityLayout.findViewById(id) != null);
    }

    @Test
    public void setAccountKeepsTheAcceptedUser() {
        HomeActivity2 home = home();
        setAccount(home, "test@example.com", "test123");
        // Waits for both the stored flag and the toolbar subtitle, since the two may be set at
        // different moments.
        Ui.waitUntil("the account", () -> prefs.getInt("user_flag", 0) == 1 && home.toolbar.getSubtitle() != null);
        assertEquals("test@example.com", prefs.getString("username", ""));
        assertEquals("test123", prefs.getString("password", ""));
        assertEquals("test@example.com", home.toolbar.getSubtitle().toString());
    }

    @Test
    public void setAccountChecksTheUserOffTheMainThread() throws Exception {
        HomeActivity2 home = home();
        setAccount(home, "test@example.com", "test123");
        // Holds the main thread at the progress dialog. From here only a worker thread can save
        // the account, and the next wait shows that it does.
        runMainUntilProgressSays("Checking User and Fetching States......");
        Dialog progress = ShadowDialog.getLatestDialog();
        awaitAccountWithoutMainThread(prefs);
        Ui.waitUntil("the progress dialog to close", () -> !progress.isShowing());
        assertEquals("test@example.com", home.toolbar.getSubtitle().toString());
    }

    @Test
    public void setAccountRejectsEmptyWrongAndInactive() {
        // An account is stored first, so the test can show that the refusals clear it: after the
        // inactive answer user_flag is 0 in both the preferences and the screen, and username is
        // gone.
        prefs.edit().putString("username", "test@example.com").putString("password", "test123")
                .putInt("user_flag", 1).commit();
        HomeActivity2 home = home();
        setAccount(home, "test@example.com", "");
        // An empty password is refused on the spot, so no wait is needed before reading the toast.
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
        setAccount(home, "test@example.com", "wrong");
        // Wrong and inactive answers come back from the server later, so their messages are
        // awaited.
        Ui.waitUntil("the wrong password message", () -> Ui.message().equals("Incorrect username or password"));
        setAccount(home, "inactive@example.com", "inactive123");
        Ui.waitUntil("the inactive message", () -> Ui.message().equals("Your account is not active"));
        assertEquals(0, prefs.getInt("user_flag", 0));
        assertEquals(0, home.userFlag);
        assertFalse(prefs.contains("username"));
    }

    @Test
    public void syncFillsTheLookupTables() {
        prefs.edit().putString("username", "test@example.com").putString("password", "test123")
                .putInt("user_flag", 1).commit();
        HomeActivity2 home = home();
        home.utilityCard.performClick();
        animate();
        home.syncCard.performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("Sync Complete", () -> Ui.message().equals("Sync Complete"));
        assertEquals(1, prefs.getInt("synced_from_server", 0));
        SQLiteDatabase db = new InternalDatabase(home).getReadableDatabase();
        // The expected figures come from the StubServer's data: 8 road codes, and 16 construction
        // types of which 4 are Drainage.
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "tbl_road_code"));
        assertEquals("Lae Port Access Road", DatabaseUtils.stringForQuery(db,
                "SELECT road_name FROM tbl_road_code WHERE road_code = ?", new String[]{"R1205-01"}));
        assertEquals("Kainantu", DatabaseUtils.stringForQuery(db,
                "SELECT lga_name FROM tbl_road_lut WHERE dcode = ?", new String[]{"1104"}));
        assertEquals(16, DatabaseUtils.queryNumEntries(db, "tbl_construction_type"));
        assertEquals(4, DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM tbl_construction_type WHERE observation_category = ?", new String[]{"Drainage"}));
        db.close();

        // Types that cannot be stored leave the app unsynced and say so.
        breakTypeTable(home);
        // The flag is reset first, so the failed sync can be seen leaving it at 0.
        prefs.edit().putInt("synced_from_server", 0).commit();
        home.syncCard.performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the failure", () -> "Construction types could not be stored.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, prefs.getInt("synced_from_server", 0));
    }

    /**
     * Replaces the type table with one that has a single type column, so the synced construction
     * types cannot be stored in it. HomeActivityTest uses it too.
     */
    static void breakTypeTable(Context context) {
        SQLiteDatabase db = new InternalDatabase(context).getWritableDatabase();
        db.execSQL("DROP TABLE tbl_construction_type");
        db.execSQL("CREATE TABLE tbl_construction_type (type TEXT)");
        db.close();
    }

    @Test
    public void syncWithoutAccountIsRefused() {
        HomeActivity2 home = home();
        home.syncCard.performClick();
        // Without a stored account, the sync card shows this message instead of asking to sync.
        assertEquals("Account Not Set", Ui.message());
    }

    @Test
    public void aboutShowsTheVersionFromLogoAndMenu() {
        HomeActivity2 home = home();
        // The about logo is found as an ImageView child of the toolbar, and if there are several
        // the last one wins.
        View logo = null;
        for (int i = 0; i < home.toolbar.getChildCount(); i++)
            if (home.toolbar.getChildAt(i) instanceof ImageView)
                logo = home.toolbar.getChildAt(i);
        logo.performClick();
        assertTrue(((TextView) Ui.latestDialog().findViewById(R.id.about_body)).getText().toString().endsWith("Version 3.0.1"));
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        // The menu's icon item opens the same about dialog as the logo.
        shadowOf(home).clickMenuItem(R.id.icon);
        Dialog about = Ui.latestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.about_body)).getText().toString().endsWith("Version 3.0.1"));
    }

    @Test
    public void chartsCountReportsPerMonth() {
        File reports = app.getExternalFilesDir(CommonActivity.export_folder);
        // Months are read from the folder names. One name falls in month index 2 and two fall in
        // index 9, one of them with the U_ prefix and one from another year, so neither the prefix
        // nor the year keeps a report out. notes_misc adds nothing.
        for (String name : new String[]{"R1_2026-03-01_1010", "U_R2_2026-10-05_0900", "R3_2025-10-20_0800", "notes_misc"})
            assertTrue(new File(reports, name).mkdirs());
        HomeActivity2 home = home();
        IBarDataSet bars = home.barChart.getData().getDataSets().get(0);
        PieDataSet pie = ((PieChart) home.findViewById(R.id.pie_chart)).getData().getDataSet();
        // There are twelve bars with x running from 0 to 11, one per month, and the pie holds the
        // same counts in the same order.
        assertEquals(12, bars.getEntryCount());
        for (int month = 0; month < 12; month++) {
            float expected = month == 2 ? 1 : month == 9 ? 2 : 0;
            BarEntry bar = bars.getEntryForIndex(month);
            assertEquals(month, bar.getX(), 0);
            assertEquals(expected, bar.getY(), 0);
            assertEquals(expected, pie.getEntryForIndex(month).getValue(), 0);
        }
        // The axis and the pie slices use different abbreviations for the same month, such as MAR
        // on the axis and Mr on the slice.
        assertEquals("MAR", home.barChart.getXAxis().getValueFormatter().getFormattedValue(2));
        assertEquals("OCT", home.barChart.getXAxis().getValueFormatter().getFormattedValue(9));
        assertEquals("Mr", pie.getEntryForIndex(2).getLabel());
        assertEquals("Oc", pie.getEntryForIndex(9).getLabel());
    }

    @Test
    public void backAsksBeforeExitAndUtilityPanelOpensAndShuts() {
        HomeActivity2 home = home();
        // Each click on the utility card swaps the forms panel and the utility panel.
        home.utilityCard.performClick();
        animate();
        assertEquals(View.GONE, home.formsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.utilityLayout.getVisibility());
        home.utilityCard.performClick();
        animate();
        assertEquals(View.VISIBLE, home.formsLayout.getVisibility());
        assertEquals(View.GONE, home.utilityLayout.getVisibility());
        home.utilityCard.performClick();
        animate();
        // While the utility panel is open, back closes it and shows no dialog.
        home.onBackPressed();
        animate();
        assertEquals(View.VISIBLE, home.formsLayout.getVisibility());
        assertEquals(View.GONE, home.utilityLayout.getVisibility());
        assertNull(Ui.latestDialog());

        // With the forms showing, back asks before exiting: negative keeps the task in front, and
        // positive moves it to the back.
        home.onBackPressed();
        assertEquals("Are you sure you want Exit?", Ui.message());
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }
}
