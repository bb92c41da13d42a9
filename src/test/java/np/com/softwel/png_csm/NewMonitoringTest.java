/*
 * Drives the new-monitoring screens and the observation list through real activities under
 * Robolectric, checking toasts, dialogs, started intents and the exported report database. setUp
 * prepares the app and then stores signed-in, synced preferences and the road rows from roads.csv
 * in the internal database, which the InitialDetailsActivity spinners read. The helpers are static
 * and package-visible, so other test classes in the package can call them; fillNewReport goes from
 * HomeActivity2 to a filled form that the caller then saves. Results are read from toasts,
 * next-started intents, or the exported .db file opened read-only.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import np.com.softwel.png_csm.activities.HomeActivity2;
import np.com.softwel.png_csm.activities.InitialDetailsActivity;
import np.com.softwel.png_csm.activities.NewConstructionObservation;
import np.com.softwel.png_csm.activities.Observation_List;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 4 (new monitoring) and 5 (observation list). */
@RunWith(RobolectricTestRunner.class)
public class NewMonitoringTest {

    /**
     * The application from AppHost.prepare, used for preferences, databases and the external files
     * path.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        signInAndSync(app);
    }

    /** The state the set-account and sync jobs leave: the prefs, and the stand-in server's roads. */
    static void signInAndSync(Application app) throws IOException {
        // commit writes synchronously, so activities built right after this already see the
        // values; user_flag and synced_from_server set to 1 are the account and sync state the
        // Home screen checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "test@example.com")
                .putString("password", "test123").putInt("user_flag", 1).putInt("synced_from_server", 1).commit();
        String[] fields = {"road_code", "road_name", "road_class", "dcode", "dyear"};
        List<ContentValues> rows = new ArrayList<>();
        // The CSV path is relative to the working directory the tests run from.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/roads.csv"))) {
            String[] values = line.split(",");
            // Comment lines and the header row are skipped; values are taken by position, so the
            // file's first five columns must follow the order of fields.
            if (line.startsWith("#") || values[0].equals("road_code")) continue;
            ContentValues row = new ContentValues();
            for (int i = 0; i < fields.length; i++) row.put(fields[i], values[i]);
            rows.add(row);
        }
        InternalDatabase db = new InternalDatabase(app);
        db.insertData(rows.toArray(new ContentValues[0]), "tbl_road_code", fields);
        db.close();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails before building anything if the intent names a different activity, so a wrong
        // navigation target is caught early; setup() then runs create, start and resume.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Selects the last matching item, since the loop does not stop at a match, then idles the main
     * looper so selection listeners run; if nothing matches, the final assertion fails.
     */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /**
     * Lists every spinner entry in adapter order, including the leading "Select".
     */
    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    /** A long press on a row of the list, as AbsListView hands it to the row's listener. */
    static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A row is built fresh from the adapter and passed, with its position and item id, to
        // AbsListView's non-public performLongPress by reflection, so the list's long-click
        // listener runs as on a real press.
        View row = list.getAdapter().getView(position, null, list);
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
                ClassParameter.from(View.class, row), ClassParameter.from(int.class, position),
                ClassParameter.from(long.class, list.getItemIdAtPosition(position)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns every column of every row flattened into one list of strings in row order; the file
     * is opened read-only and closed by try-with-resources.
     */
    static List<String> column(File db, String sql) {
        List<String> values = new ArrayList<>();
        try (SQLiteDatabase saved = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = saved.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getString(i));
            }
        }
        return values;
    }

    /**
     * Path an export writes: PNG_CSM/<dbName>/<dbName>.db under the app's external files
     * directory.
     */
    static File exported(Application app, String dbName) {
        return new File(app.getExternalFilesDir(null), "PNG_CSM/" + dbName + "/" + dbName + ".db");
    }

    /** Job 4 through the screens: New card, province, district, LLG, road name, Save. */
    static InitialDetailsActivity fillNewReport() {
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        home.findViewById(R.id.cv_new_monitoring).performClick();
        InitialDetailsActivity form = start(InitialDetailsActivity.class, shadowOf(home).getNextStartedActivity());
        choose(form.provinceSpinner, "Central");
        choose(form.districtSpinner, "Abau");
        // Choosing district Abau fills both the LLG and the road-code spinners from that district,
        // each list starting with Select.
        assertEquals(List.of("Select", "Amazon Bay Rural", "Aroma Rural", "Cloudy Bay Rural"), items(form.llgSpinner));
        assertEquals(List.of("Select", "R0301-01", "R0301-02"), items(form.roadCodeSpinner));
        // Road name and code stay paired: choosing Kupiano Inland Road selects R0301-02, and
        // choosing R0301-01 selects Abau Coastal Road.
        choose(form.llgSpinner, "Aroma Rural");
        choose(form.roadNameSpinner, "Kupiano Inland Road");
        assertEquals("R0301-02", form.roadCodeSpinner.getSelectedItem());
        choose(form.roadCodeSpinner, "R0301-01");
        assertEquals("Abau Coastal Road", form.roadNameSpinner.getSelectedItem());
        return form;
    }

    @Test
    public void newMonitoringSavesAndExportsTheReport() throws Exception {
        // A report whose file cannot be written is not called saved.
        File reports = exported(app, "x").getParentFile().getParentFile();
        // exported(app, "x") is PNG_CSM/x/x.db, so two getParentFile calls give the PNG_CSM
        // folder; creating it as an empty file instead of a directory makes the export fail.
        reports.getParentFile().mkdirs();
        reports.createNewFile();
        fillNewReport().saveButton.performClick();
        assertEquals("Could not write the report.", ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the second save export normally.
        reports.delete();

        InitialDetailsActivity form = fillNewReport();
        // The date is read before saving because the export must store the visit date unchanged.
        String visitDate = form.visitDateField.getText().toString();
        form.saveButton.performClick();
        assertEquals("Data Saved Successfully!!!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(form).getNextStartedActivity();
        Observation_List list = start(Observation_List.class, next);
        assertEquals("R0301-01", list.roadCode);
        // dbName is the road code followed by the save date and time; the regex checks only that
        // shape, not the time itself.
        assertTrue(list.dbName, list.dbName.matches("R0301-01_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
        // The exported row must hold the account, the chosen places and road, the visit date and
        // the report's own name, in this column order.
        assertEquals(List.of("test@example.com", "Central", "Abau", "Aroma Rural", "R0301-01", "Abau Coastal Road",
                        visitDate, list.dbName),
                column(exported(app, list.dbName), "SELECT username, state, lga, llg, road_code, road_name, visit_date,"
                        + " db_name FROM tbl_initial_details"));
    }

    @Test
    public void newMonitoringNeedsEveryFieldAnAccountAndASync() {
        InitialDetailsActivity form = fillNewReport();
        // Putting one spinner back to Select is enough: the save is refused, nothing is written
        // and no next screen opens.
        choose(form.districtSpinner, "Select");
        form.saveButton.performClick();
        assertEquals("Some fields are missing", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ExternalDatabase(app).getRowCount(ExternalDatabase.TABLE_INITIAL_DETAILS));
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        // With sync flag 0 the New card shows the sync message; once user_flag is also 0 it shows
        // Account Not Set, so the account check is reported first when both fail.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("synced_from_server", 0).commit();
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        home.findViewById(R.id.cv_new_monitoring).performClick();
        assertEquals("You have not synced from server. Please sync before adding new site.", Ui.message());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_flag", 0).commit();
        home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        home.findViewById(R.id.cv_new_monitoring).performClick();
        assertEquals("Account Not Set", Ui.message());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void observationListAddsOpensDeletesAndLeaves() {
        InitialDetailsActivity form = fillNewReport();
        String visitDate = form.visitDateField.getText().toString();
        form.saveButton.performClick();
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        Observation_List list = start(Observation_List.class, listIntent);
        // A freshly saved report has no observations yet.
        assertEquals(0, list.observationListView.getCount());

        // Add opens the observation form and has already stored a row with the new form_id, road
        // code and visit date in the app's own ExternalDatabase file, not the exported copy.
        list.addButton.performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        String formId = add.getStringExtra("form_id");
        assertEquals(NewConstructionObservation.class.getName(), add.getComponent().getClassName());
        assertEquals(visitDate, add.getStringExtra("date"));
        assertEquals(List.of(formId, "R0301-01", visitDate),
                column(app.getDatabasePath(ExternalDatabase.DATABASE_NAME),
                        "SELECT form_id, road_code, date FROM tbl_construction_observation_details"));

        // The list is built again from the same intent so it reloads its rows; the added row shows
        // and a click opens its form_id.
        list = start(Observation_List.class, listIntent);
        assertEquals(1, list.observationListView.getCount());
        shadowOf(list.observationListView).performItemClick(0);
        assertEquals(formId, shadowOf(list).getNextStartedActivity().getStringExtra("form_id"));

        list = start(Observation_List.class, listIntent);
        // A long press then the positive button deletes the row from both the list and the
        // exported report.
        longPress(list.observationListView, 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Observation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.observationListView.getCount());
        assertEquals(List.of(), column(exported(app, list.dbName), "SELECT form_id FROM tbl_construction_observation_details"));

        // A deletion that cannot reach the report's file says so.
        list.addButton.performClick();
        // Add stores a second row; the report file is then replaced by a directory of the same
        // name so the delete cannot write it.
        list = start(Observation_List.class, listIntent);
        File report = exported(app, list.dbName);
        report.delete();
        report.mkdir();
        longPress(list.observationListView, 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not write the report.", ShadowToast.getTextOfLatestToast());

        // Finish opens HomeActivity2 and finishes the list.
        list.finishButton.performClick();
        start(HomeActivity2.class, shadowOf(list).getNextStartedActivity());
        assertTrue(list.isFinishing());
    }
}
