/*
 * Exercises NewConstructionObservation and Video_Record under Robolectric: saving and re-editing
 * an observation, its required-field checks, photos stamped with date and GPS text, audio
 * recording and playback, and video clips. setUp seeds observation types from
 * observation_types.csv, stores one initial-details row for the report DB, and registers a camera
 * app for ACTION_IMAGE_CAPTURE so that intent has an activity to resolve to. addObservation
 * reaches the form through Observation_List's Add button and keeps its ActivityController in
 * formController, so tests can pause, resume and restart it. Legacy graphics with the TextCanvas
 * shadow records the text drawn on photos, and the Ui helpers answer the dialogs the form shows.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.softwel.png_csm.activities.NewConstructionObservation;
import np.com.softwel.png_csm.activities.Observation_List;
import np.com.softwel.png_csm.activities.Video_Record;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.File_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 to 9: the observation form, its photos, audio clip and video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObservationFormTest.TextCanvas.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ObservationFormTest {

    /**
     * Road code and report name used by every test; DB has the road, date and time shape that a
     * new-monitoring save produces.
     */
    private static final String ROAD = "R0301-01";
    private static final String DB = "R0301-01_2024-05-01_09-30-00";

    /** Keeps the text drawn onto bitmaps, which the legacy graphics host does not render. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so it collects text from every canvas; setUp clears it before each test.
         */
        static final List<String> TEXTS = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // The text is kept before the legacy shadow runs, so every drawn string is recorded in
            // drawing order.
            TEXTS.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    private Application app;
    private ExternalDatabase db;
    /**
     * Controller of the form from the latest addObservation call; a test that builds the form
     * directly leaves it unset.
     */
    private ActivityController<NewConstructionObservation> formController;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        TextCanvas.TEXTS.clear();
        // FileProvider keeps the first test's external folder in a static cache; each test has its own.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        List<ContentValues> types = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/observation_types.csv"))) {
            // A limit of -1 keeps trailing empty fields, so a row with an empty note still has
            // f[2].
            String[] f = line.split(",", -1);
            if (line.startsWith("#") || f[0].equals("category")) continue;
            ContentValues v = new ContentValues();
            v.put("observation_category", f[0]);
            v.put("type", f[1]);
            // Semicolons in the CSV become the "**" separator the form stores between notes, as
            // the later expected "Inlet blocked**Headwall cracked" shows.
            v.put("obs_note", f[2].replace(";", "**"));
            types.add(v);
        }
        InternalDatabase internal = new InternalDatabase(app);
        internal.insertData(types.toArray(new ContentValues[0]), "tbl_construction_type",
                new String[]{"type", "observation_category", "obs_note"});
        internal.close();
        db = new ExternalDatabase(app);
        // One initial-details row for DB with its road code and visit date, the state a saved
        // new-monitoring report leaves.
        ContentValues details = new ContentValues();
        details.put("db_name", DB);
        details.put("road_code", ROAD);
        details.put("visit_date", "2024-05-01");
        db.insertDataInTable(details, "tbl_initial_details");
        // A resolvable camera activity, so the image button's capture intent is started and not
        // refused.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private Observation_List list(Intent intent) {
        return Robolectric.buildActivity(Observation_List.class, intent).setup().get();
    }

    /** The report as job 4 leaves it, then Add on the observation list. */
    private NewConstructionObservation addObservation() {
        // road_code and dbname are the extras the list reads.
        Observation_List list = list(new Intent().putExtra("road_code", ROAD).putExtra("dbname", DB));
        // exportDB writes the report file first, so later saves, cancels and deletes have a report
        // to update.
        list.exportDB(DB);
        list.addButton.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Clearing the queue means later getNextStartedActivity calls on this list only see
        // intents started afterwards.
        shadowOf(list).clearNextStartedActivities();
        formController = Robolectric.buildActivity(NewConstructionObservation.class, open).setup();
        return formController.get();
    }

    /** Drainage, type Other typed as "Kerb", with a note. */
    private static void describeKerb(NewConstructionObservation form) {
        select(form.categorySpinner, "Drainage");
        select(form.typeSpinner, "Other");
        form.otherEdit.setText("Kerb");
        form.observationNotesEdit.setText("Kerb broken");
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    private void fix(Context context) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Fixed values that appear in expected strings: latitude -9.4435671 shows as -9.443567
        // after rounding to six decimals, with longitude 147.1802, altitude 35.5 and bearing 45.0.
        loc.setLatitude(-9.4435671);
        loc.setLongitude(147.1802);
        loc.setAltitude(35.5);
        loc.setBearing(45f);
        // simulateLocation hands the fix to the registered listeners; idling runs the posted
        // callbacks.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpens(Class<?> next, Activity from) {
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private void setCoordinates(NewConstructionObservation form) {
        // The lat/long button opens a GPS dialog; once the fix has arrived, its positive button
        // copies the coordinates into the form fields.
        form.latLongButton.performClick();
        fix(form);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
    }

    private int count(String table, String where) {
        // Counts rows in the app's own database and closes it afterwards; where may be null to
        // count every row.
        try (SQLiteDatabase d = db.getReadableDatabase()) {
            return (int) DatabaseUtils.queryNumEntries(d, table, where);
        }
    }

    private ArrayList<File_Model> files(NewConstructionObservation form, String type) {
        return db.getFileFromFormId(type, form.formId);
    }

    @Test
    public void saveStoresTheObservationAndExportsTheReport() throws Exception {
        NewConstructionObservation form = addObservation();
        select(form.categorySpinner, "Drainage");
        select(form.typeSpinner, "Culvert");
        // Culvert has notes in the types data, so the notes selector is shown.
        assertEquals(View.VISIBLE, form.observationNotesLayout.getVisibility());
        // In the multi-choice notes dialog items 0 and 2 are checked, and OK joins them with "**".
        form.notesSpinner.performClick();
        AlertDialog choices = (AlertDialog) Ui.latestDialog();
        choices.getListView().performItemClick(null, 0, 0);
        choices.getListView().performItemClick(null, 2, 2);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        form.observationNotesEdit.setText("Water ponding upstream");
        form.locationEdit.setText("Km 12");
        select(form.ratingSpinner, "Fair");
        setCoordinates(form);
        // Latitude shows rounded to six decimals and elevation as the fix's altitude.
        assertEquals("-9.443567", form.latitudeEdit.getText().toString());
        assertEquals("35.5", form.elevationEdit.getText().toString());

        form.saveButton.performClick();

        assertEquals("saved successfully", ShadowToast.getTextOfLatestToast());
        // peek leaves the intent queued, so assertOpens can still take it and the list can be
        // rebuilt from it below.
        Intent next = shadowOf(form).peekNextStartedActivity();
        assertOpens(Observation_List.class, form);
        File exported = form.getFile(DB + "/", DB + ".db");
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = copy.rawQuery("SELECT observation_category, observation_item, multiple_obs_note, observation_notes,"
                     + " location, quality_rating, latitude, longitude, altitude FROM tbl_construction_observation_details", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The row is read from the exported copy; the doubles print with Java's default
            // formatting, so 147.1802 shows without trailing zeros.
            assertEquals("Drainage|Culvert|Inlet blocked**Headwall cracked|Water ponding upstream|Km 12|Fair|-9.443567|147.1802|35.5",
                    c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4)
                            + "|" + c.getString(5) + "|" + c.getDouble(6) + "|" + c.getDouble(7) + "|" + c.getDouble(8));
        }

        // Opened again from the list, the form shows what was stored and Save updates the same row.
        Observation_List list = list(next);
        // Clicking the first row opens the stored observation again.
        shadowOf(list.observationListView).performItemClick(0);
        NewConstructionObservation again = Robolectric.buildActivity(NewConstructionObservation.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Culvert", again.typeSpinner.getSelectedItem());
        // The notes selector shows the stored "**"-joined string.
        assertEquals("Inlet blocked**Headwall cracked", again.notesSpinner.getSelectedItemsAsString());
        assertEquals("Fair", again.ratingSpinner.getSelectedItem());
        again.locationEdit.setText("Km 13");
        again.saveButton.performClick();
        assertEquals("saved successfully", ShadowToast.getTextOfLatestToast());
        // One row with the new location and the kept latitude shows the second save updated the
        // row instead of adding one.
        assertEquals(1, count("tbl_construction_observation_details", "location='Km 13' AND latitude=-9.443567"));

        // A report file that cannot be written is no save.
        exported.delete();
        // A directory in place of the report file makes the export fail, which the form reports as
        // Not Saved.
        exported.mkdir();
        again.saveButton.performClick();
        assertEquals("Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsCoordinatesNotesAndTheTypedOtherType() {
        NewConstructionObservation form = addObservation();
        select(form.categorySpinner, "Drainage");
        select(form.typeSpinner, "Culvert");
        // With no notes and no coordinates, a dialog shows the first message while the toast lists
        // every failed check, each ending in a newline, and latitude gets a Required error.
        form.saveButton.performClick();
        assertEquals("Please fill observation notes or other observation notes.", Ui.message());
        assertEquals("Please fill observation notes or other observation notes.\nCoordinates cannot be empty.\n",
                ShadowToast.getTextOfLatestToast());
        assertEquals("Required", form.latitudeEdit.getError().toString());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        setCoordinates(form);

        // Other hides the notes selector and asks for the item typed into otherEdit.
        select(form.typeSpinner, "Other");
        assertEquals(View.GONE, form.observationNotesLayout.getVisibility());
        form.observationNotesEdit.setText("Guide posts missing");
        form.saveButton.performClick();
        assertEquals("Please type observation item.\n", ShadowToast.getTextOfLatestToast());
        // The row Add created still has an empty category, so the refused save wrote nothing.
        assertEquals("", db.getObservationCategory(form.formId));

        form.otherEdit.setText("Guide posts");
        form.saveButton.performClick();
        assertEquals("saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("tbl_construction_observation_details", "observation_item='Guide posts'"));
    }

    @Test
    public void coordinatesComeAfterTheZeroAlertAndInACommaLocaleAndAllThreeAreChecked() {
        NewConstructionObservation form = addObservation();
        describeKerb(form);
        // Zero latitude and longitude raise their own alert instead of the empty-field toast.
        form.latitudeEdit.setText("0");
        form.longtitudeEdit.setText("0");
        form.saveButton.performClick();
        assertEquals("Co-ordinates are required --coordinates cannot be zero.", Ui.message());
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        fix(form);

        Locale locale = Locale.getDefault();
        // A German locale formats decimals with a comma; the fields must still receive
        // dot-separated numbers, and finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            setCoordinates(form);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("-9.443567", form.latitudeEdit.getText().toString());
        assertEquals("35.5", form.elevationEdit.getText().toString());

        // Clearing elevation alone fails the check, so all three coordinate fields are required.
        form.elevationEdit.setText("");
        form.saveButton.performClick();
        assertEquals("Coordinates cannot be empty.\n", ShadowToast.getTextOfLatestToast());
        assertEquals("", db.getObservationCategory(form.formId));
    }

    @Test
    public void aFormWithoutAStoredRowIsSavedAsOneRowOfItsForm() {
        // Built directly with form_id F1, so no row was stored for it by the list; two saves must
        // still leave a single row.
        NewConstructionObservation form = Robolectric.buildActivity(NewConstructionObservation.class,
                new Intent().putExtra("road_code", ROAD).putExtra("dbname", DB).putExtra("form_id", "F1")).setup().get();
        describeKerb(form);
        setCoordinates(form);
        form.saveButton.performClick();
        form.saveButton.performClick();
        assertEquals("saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("tbl_construction_observation_details", null));
        assertEquals("Drainage", db.getObservationCategory("F1"));
    }

    @Test
    public void cancelAndBackUndoAnUnsavedObservation() throws Exception {
        NewConstructionObservation form = addObservation();
        // A clip is recorded first, so cancelling must also remove its tbl_file row.
        recordAudio(form, new byte[]{1, 2, 3});
        form.cancelButton.performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertOpens(Observation_List.class, form);
        assertEquals(0, count("tbl_construction_observation_details", null));
        assertEquals(0, count("tbl_file", null));

        form = addObservation();
        recordAudio(form, new byte[]{1, 2, 3});
        // Back with the positive answer undoes the unsaved observation just as Cancel does.
        form.onBackPressed();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertOpens(Observation_List.class, form);
        assertEquals(0, count("tbl_construction_observation_details", null));
        assertEquals(0, count("tbl_file", null));

        // With the report replaced by a directory, cancelling reports that it could not write the
        // report.
        File report = form.getFile(DB + "/", DB + ".db");
        report.delete();
        report.mkdir();
        form = addObservation();
        form.cancelButton.performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Could not write the report.", ShadowToast.getTextOfLatestToast());
    }

    /** Image button, a GPS fix, Take Photo, and the camera writing its picture. */
    private void takePhoto(NewConstructionObservation form, String caption) throws Exception {
        form.captionEdit.setText(caption);
        form.imageButton.performClick();
        // The fix has to arrive while the GPS dialog is open; its positive button then starts the
        // camera.
        fix(form);
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        retakeResult(form);
    }

    private void retakeResult(NewConstructionObservation form) throws Exception {
        // Plays the camera's part: writes a 120 by 80 JPEG to the file named by imageFileName and
        // returns RESULT_OK with null data, so the form must take the picture from that file.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = form.getFile(DB, form.imageFileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** The grid's first cell, once laid out; a tap goes to its R.id.photo. */
    private static View firstCell(GridView grid) {
        // Measuring and laying out the grid creates its child views, so getChildAt(0) has a cell
        // to return.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        return grid.getChildAt(0);
    }

    @Test
    public void photoIsStampedStoredViewedRetakenAndDeleted() throws Exception {
        NewConstructionObservation form = addObservation();
        takePhoto(form, "Culvert inlet");

        // After the result the photo is stored as bytes with the caption as its note, both stamp
        // lines are drawn on it, and the file in the report folder is removed.
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        List<File_Model> photos = files(form, "Image");
        assertEquals(1, photos.size());
        assertEquals("Culvert inlet", photos.get(0).getFile_note());
        assertEquals(form.imageFileName, photos.get(0).getFile_name());
        assertTrue(photos.get(0).getFile_b().length > 0);
        assertTrue(TextCanvas.TEXTS.contains(" Date:" + form.date + "  Road Code:" + ROAD));
        assertTrue(TextCanvas.TEXTS.contains(" Lat:-9.443567  Lon:147.1802  Ele:35.5  Bearing:45.0"));
        assertFalse(form.getFile(DB, form.imageFileName).exists());

        // Tapping the cell opens a viewer dialog with the caption and the image.
        firstCell(form.imageGrid).findViewById(R.id.photo).performClick();
        AlertDialog view = (AlertDialog) Ui.latestDialog();
        assertEquals("Culvert inlet", ((TextView) view.findViewById(R.id.tv_image_desc)).getText().toString());
        assertTrue(((ImageView) view.findViewById(R.id.iv_view_image)).getDrawable() != null);
        // The caption is changed before Retake (the neutral button), and the retaken photo
        // replaces the old row with the new caption.
        form.captionEdit.setText("Culvert inlet, cleared");
        Ui.tap(DialogInterface.BUTTON_NEUTRAL);
        retakeResult(form);
        photos = files(form, "Image");
        assertEquals(1, photos.size());
        assertEquals("Culvert inlet, cleared", photos.get(0).getFile_note());

        firstCell(form.imageGrid).findViewById(R.id.photo).performClick();
        // The negative button deletes the photo's row.
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Record Deleted...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(form, "Image").size());
    }

    @Test
    public void photoWaitsForAFixAndStopsAtFour() throws Exception {
        NewConstructionObservation form = addObservation();
        // Without a fix, OK only shows the warning text and no camera is started.
        form.imageButton.performClick();
        AlertDialog gps = (AlertDialog) Ui.latestDialog();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, gps.findViewById(R.id.tv_warning).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        gps.dismiss();

        // Four photos, the fourth with an empty caption that the reuse check below looks for.
        for (int i = 1; i <= 4; i++) takePhoto(form, i == 4 ? "" : "Photo " + i);
        // A fifth tap is refused by the four-photo limit and starts no camera.
        form.imageButton.performClick();
        assertEquals("The maximum limit has reached.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
        assertEquals(4, files(form, "Image").size());
        // Each tap reuses one GPS listener, which the screen drops while paused.
        List<?> listeners = shadowOf(form.locationManager).getLocationUpdateListeners();
        // One listener after four GPS dialogs; pausing removes it and resuming registers the same
        // listener again.
        assertEquals(1, listeners.size());
        formController.pause();
        assertEquals(0, shadowOf(form.locationManager).getLocationUpdateListeners().size());
        formController.resume();
        assertEquals(listeners, shadowOf(form.locationManager).getLocationUpdateListeners());

        // A cell scrolled out and reused for the photo without a caption shows no caption.
        android.widget.ListAdapter cells = form.imageGrid.getAdapter();
        // Index of the first photo with an empty note; the fourth photo makes sure one exists, so
        // the loop stops.
        int blank = 0;
        while (!form.list_model.get(blank).getFile_note().isEmpty()) blank++;
        // (blank + 1) % 4 picks another of the four cells, whose view, holding a caption, is
        // passed in as the reused convertView.
        View reused = cells.getView(blank, cells.getView((blank + 1) % 4, null, form.imageGrid), form.imageGrid);
        assertEquals("", ((TextView) reused.findViewById(R.id.tv_caption)).getText().toString());
    }

    /** Record, the microphone's clip written where the recorder was told to write, then Stop. */
    private void recordAudio(NewConstructionObservation form, byte[] clip) throws Exception {
        form.recordButton.performClick();
        recorded(form, "myAudioRecorder", clip);
        form.stopButton.performClick();
    }

    private static String recorded(Activity activity, String recorderField, byte[] clip) throws Exception {
        // Takes the recorder from the named private field and writes the clip to the output path
        // it was given, so the stop handler has those bytes to read.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, recorderField);
        Files.write(Paths.get(shadowOf(recorder).getOutputPath()), clip);
        return shadowOf(recorder).getOutputPath();
    }

    @Test
    public void audioIsStoredPlayedRecordedAgainAndDeleted() throws Exception {
        // Every data source is reported as a 1000 ms clip, so the player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        NewConstructionObservation form = addObservation();
        recordAudio(form, new byte[]{1, 2, 3});
        assertEquals("Audio recorded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.audioTable.getVisibility());
        assertEquals(form.audioFileName, form.audioNameText.getText().toString());
        assertArrayEquals(new byte[]{1, 2, 3}, files(form, "Audio").get(0).getFile_b());

        form.playButton.performClick();
        // The player field is read by reflection to check its state after each tap.
        MediaPlayer player = ReflectionHelpers.getField(form, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        form.playButton.performClick();                 // Play again ends the earlier playback
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Stop playback releases the player and clears the field.
        form.stopPlayButton.performClick();
        assertEquals("Audio stopped", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(form, "mediaPlayer"));

        // Tapping the clip name opens a dialog whose neutral button records again; the new clip
        // replaces the old row instead of adding one.
        form.audioNameText.performClick();
        Ui.tap(DialogInterface.BUTTON_NEUTRAL);
        recorded(form, "myAudioRecorder", new byte[]{4, 5});
        form.stopButton.performClick();
        assertEquals(1, files(form, "Audio").size());
        assertArrayEquals(new byte[]{4, 5}, files(form, "Audio").get(0).getFile_b());

        // The positive button deletes the clip and hides the audio table.
        form.audioNameText.performClick();
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(form, "Audio").size());
        assertEquals(View.GONE, form.audioTable.getVisibility());
    }

    @Test
    public void recordingBlocksSaveUntilTheFiveMinuteLimitStoresIt() throws Exception {
        NewConstructionObservation form = addObservation();
        describeKerb(form);
        setCoordinates(form);
        form.recordButton.performClick();
        recorded(form, "myAudioRecorder", new byte[]{7, 7});
        // Save while still recording is refused.
        form.saveButton.performClick();
        assertEquals("Recording has not been stopped.", ShadowToast.getTextOfLatestToast());

        MediaRecorder recorder = ReflectionHelpers.getField(form, "myAudioRecorder");
        // The recorder is limited to five minutes, 300000 ms.
        assertEquals(5 * 60 * 1000, shadowOf(recorder).getMaxDuration());
        // Firing the max-duration info event stores the clip as Stop would, after which Save
        // succeeds.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertArrayEquals(new byte[]{7, 7}, files(form, "Audio").get(0).getFile_b());
        form.saveButton.performClick();
        assertEquals("saved successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The video button, and Video_Record opened over the form. */
    private ActivityController<Video_Record> videoScreen(NewConstructionObservation form) {
        // One back camera and a QVGA camcorder profile for camera 0 give Video_Record a camera and
        // a profile to record with.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 2, 690000, 15, 320, 240, 3, 96000, 44100, 1));
        form.videoButton.performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        // The form is paused and stopped, as when the video screen covers it, so a test can later
        // restart and resume it.
        formController.pause().stop();
        return Robolectric.buildActivity(Video_Record.class, intent).setup();
    }

    @Test
    public void videoIsStoredWithItsNoteOnlyOnceAndDeleted() throws Exception {
        NewConstructionObservation form = addObservation();
        Video_Record video = videoScreen(form).get();
        video.descriptionField.setText("Culvert flow");
        video.recordButton.performClick();
        // Record turns the button into STOP; the second press stores the clip with its
        // description, deletes the file and finishes the screen.
        assertEquals("STOP", video.recordButton.getText().toString());
        String clip = recorded(video, "mediaRecorder", new byte[]{9, 8, 7});
        video.recordButton.performClick();
        assertTrue(video.isFinishing());
        assertFalse(new File(clip).exists());
        assertEquals("Record Saved Successfully!!!", ShadowToast.getTextOfLatestToast());
        List<File_Model> videos = files(form, "Video");
        assertEquals("Culvert flow", videos.get(0).getFile_note());
        assertArrayEquals(new byte[]{9, 8, 7}, videos.get(0).getFile_b());

        // Restarting and resuming the form reloads its video grid, which now shows the stored
        // caption.
        formController.restart().resume();
        assertEquals("Culvert flow", ((TextView) firstCell(form.videoGrid).findViewById(R.id.tv_caption)).getText().toString());
        // One stored video reaches the limit, so no video screen opens.
        form.videoButton.performClick();
        assertEquals("The maximum limit has reached.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        firstCell(form.videoGrid).findViewById(R.id.photo).performClick();
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, files(form, "Video").size());
    }

    @Test
    public void leavingTheVideoScreenWhileRecordingSavesTheClipAndFreesTheCamera() throws Exception {
        NewConstructionObservation form = addObservation();
        ActivityController<Video_Record> video = videoScreen(form);
        video.get().recordButton.performClick();
        recorded(video.get(), "mediaRecorder", new byte[]{9, 8, 7});
        Camera camera = ReflectionHelpers.getField(video.get(), "myCamera");
        // Pausing while recording stores the clip, releases the camera and finishes the screen.
        video.pause();
        assertTrue(video.get().isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertArrayEquals(new byte[]{9, 8, 7}, files(form, "Video").get(0).getFile_b());
    }

    @Test
    public void aClipThatCannotBeReadIsNotStored() throws Exception {
        NewConstructionObservation form = addObservation();
        form.recordButton.performClick();
        // Stop without any clip written leaves nothing readable: no row is stored and Record is
        // enabled again.
        form.stopButton.performClick();
        assertEquals("Could not save the audio.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(form, "Audio").size());
        assertTrue(form.recordButton.isEnabled());

        Video_Record video = videoScreen(form).get();
        // A video recording stopped with no file written is likewise not stored.
        video.recordButton.performClick();
        video.recordButton.performClick();
        assertEquals("Could not record!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(form, "Video").size());
    }
}
