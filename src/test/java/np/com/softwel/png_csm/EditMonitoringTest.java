/*
 * Runs the home screen's edit-monitoring flow under Robolectric, starting from one saved report
 * whose folder sits in the export area. setUp must call NewMonitoringTest's sign-in, form fill and
 * save in that order, because the report name is read from the saved form's next intent. The
 * second fill then leaves the working database empty, so later checks show that editing imports
 * the report from its folder. Each test opens the report list dialog and either picks a report to
 * reopen in the edit form or long-presses it to delete its folder. A report counts as uploaded
 * when its folder is renamed with a U_ prefix, which moves it to the second list.
 */
package np.com.softwel.png_csm;

import static np.com.softwel.png_csm.NewMonitoringTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;

import np.com.softwel.png_csm.activities.HomeActivity2;
import np.com.softwel.png_csm.activities.InitialDetailsActivity;
import np.com.softwel.png_csm.activities.InitialDetailsEdit;
import np.com.softwel.png_csm.activities.Observation_List;
import np.com.softwel.png_csm.databases.ExternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (edit monitoring) and 11 (delete a report). */
@RunWith(RobolectricTestRunner.class)
public class EditMonitoringTest {

    /**
     * Shared between setUp and the tests: the report's name from the dbname extra, and the visit
     * date typed into the form, later compared on the edit screen and the observation list.
     */
    private Application app;
    private String report;
    private String visitDate;

    /** A saved report (job 4), then a new monitoring started and left, which empties the working database. */
    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        NewMonitoringTest.signInAndSync(app);
        InitialDetailsActivity form = NewMonitoringTest.fillNewReport();
        // Read before saving, because the edit screen and the observation list must show this same
        // date.
        visitDate = form.visitDateField.getText().toString();
        form.saveButton.performClick();
        // Saving starts the next screen with the report's database name as its dbname extra, and
        // that name also names the folder the list shows.
        report = shadowOf(form).getNextStartedActivity().getStringExtra("dbname");
        // Starting another new monitoring and leaving it clears the working table, so the zero
        // count proves the later edit imports the report rather than reusing rows left by the
        // save.
        NewMonitoringTest.fillNewReport();
        assertEquals(0, new ExternalDatabase(app).getRowCount(ExternalDatabase.TABLE_INITIAL_DETAILS));
    }

    private HomeActivity2 openReportList() {
        // Built fresh on each call, so the edit card reads the export folder as it is now, for
        // example after a rename to U_.
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        home.findViewById(R.id.cv_edit_monitoring).performClick();
        return home;
    }

    private static ListView list(int id) {
        // Looks up the latest dialog on each call, so a list can only be fetched after the dialog
        // holding it is shown.
        return Ui.latestDialog().findViewById(id);
    }

    private static void click(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id, so
        // the item-click listener sees the row as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void editMonitoringImportsTheReportAndContinuesToItsObservations() {
        HomeActivity2 home = openReportList();
        ListView notUploaded = list(R.id.tab_report_listview);
        // Only the one saved report exists, so it is the single row at position 0 of the
        // not-uploaded tab.
        assertEquals(1, notUploaded.getCount());
        click(notUploaded, 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        InitialDetailsEdit edit = start(InitialDetailsEdit.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Central", edit.provinceSpinner.getSelectedItem());
        assertEquals("Abau", edit.districtSpinner.getSelectedItem());
        assertEquals("Aroma Rural", edit.llgSpinner.getSelectedItem());
        assertEquals("R0301-01", edit.roadCodeSpinner.getSelectedItem());
        assertEquals("Abau Coastal Road", edit.roadNameSpinner.getSelectedItem());
        assertEquals(visitDate, edit.dateField.getText().toString());
        // The location and road fields of an existing report are locked while editing.
        assertFalse(edit.provinceSpinner.isEnabled() || edit.roadCodeSpinner.isEnabled());

        edit.saveButton.performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        Observation_List list = start(Observation_List.class, next);
        assertEquals(report, list.dbName);
        assertEquals("R0301-01", list.roadCode);
        assertEquals(visitDate, list.date);
        // The imported row's uuid must also be stored under uuid in the default preferences.
        assertEquals(new ExternalDatabase(app).getInitialDetail().get(0).uuid,
                PreferenceManager.getDefaultSharedPreferences(app).getString("uuid", ""));
    }

    @Test
    public void editMonitoringNeedsASelectionAndOpensUploadedReports() {
        HomeActivity2 home = openReportList();
        // Confirming with nothing picked must warn instead of starting the edit screen.
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", Ui.message());

        File folder = NewMonitoringTest.exported(app, report).getParentFile();
        // A U_ prefix marks the folder as uploaded, so it leaves the first tab and shows in the
        // u_tab list, and the edit screen gets the prefixed name as its database name.
        assertTrue(folder.renameTo(new File(folder.getParentFile(), "U_" + report)));
        home = openReportList();
        assertEquals(0, list(R.id.tab_report_listview).getCount());
        click(list(R.id.u_tab_report_listview), 0);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        InitialDetailsEdit edit = start(InitialDetailsEdit.class, shadowOf(home).getNextStartedActivity());
        assertEquals("U_" + report, edit.databaseName);
        assertEquals("R0301-01", edit.roadCodeSpinner.getSelectedItem());
    }

    @Test
    public void longPressDeletesTheReportFolder() {
        openReportList();
        File folder = NewMonitoringTest.exported(app, report).getParentFile();
        assertTrue(folder.isDirectory());
        NewMonitoringTest.longPress(list(R.id.tab_report_listview), 0);
        // The negative button of the long-press dialog is the delete action, and the toast names
        // the road code, which is the part of the report name before the first underscore.
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(folder.exists());
        assertEquals("Deleted R0301-01 report successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeletesAnUploadedReportWithItsSubfolders() throws Exception {
        File folder = NewMonitoringTest.exported(app, report).getParentFile();
        File uploaded = new File(folder.getParentFile(), "U_" + report);
        // A photos subfolder holding a file checks that deletion goes into subfolders, since
        // File.delete alone cannot remove a non-empty directory.
        assertTrue(folder.renameTo(uploaded) && new File(uploaded, "photos").mkdir());
        assertTrue(new File(uploaded, "photos/1.jpg").createNewFile());
        openReportList();
        NewMonitoringTest.longPress(list(R.id.u_tab_report_listview), 0);
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(uploaded.exists());
    }
}
