/*
 * Robolectric tests that build a real CommonActivity after AppHost.prepare() and check its
 * helpers. They cover reading fields, selecting spinner values, copying report databases between
 * their folders and the working png_csm_ex.db, reading files into bytes, listing folders by age
 * and scaling photos. report and currentHas create and inspect the SQLite files that the import
 * and export tests compare.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The CommonActivity helpers that jobs 4, 5 and 10 use. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    private CommonActivity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, so that its data folder, permissions and network
        // already exist.
        AppHost.prepare();
        activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    }

    @Test
    public void fieldsReadEmptyAsBlankOrZeroAndSpinnersResetOnZero() {
        EditText field = new EditText(activity);
        field.setText("  ");
        // For blank text the second argument chooses the answer: 0 gives "", 1 gives "0". Text
        // that is not blank comes back trimmed.
        assertEquals("", activity.getEditTextValue(field, 0));
        assertEquals("0", activity.getEditTextValue(field, 1));
        field.setText(" 12 ");
        assertEquals("12", activity.getEditTextValue(field, 1));

        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_bg, new String[]{"Select", "0", "B"}));
        activity.setSpinnerValue("B", spinner);
        assertEquals("B", spinner.getSelectedItem());
        // An unknown value leaves the selection as it was, while "0" goes back to the first entry,
        // "Select", even though "0" is also an item.
        activity.setSpinnerValue("missing", spinner);
        assertEquals("B", spinner.getSelectedItem());
        activity.setSpinnerValue("0", spinner);
        assertEquals("Select", spinner.getSelectedItem());
    }

    /** Writes folder/file.db holding one table named after the file, and returns the folder's name. */
    private String report(String folder, String file) {
        File db = activity.getFile(folder, file + ".db");
        try (SQLiteDatabase saved = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            // Dashes become underscores because a dash is not allowed in an unquoted SQLite table
            // name, so R1-a_d gives the table t_R1_a_d.
            saved.execSQL("CREATE TABLE t_" + file.replace('-', '_') + " (x)");
        }
        return folder;
    }

    private boolean currentHas(String file) {
        try (SQLiteDatabase current = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("png_csm_ex.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return current.compileStatement("SELECT count(*) FROM sqlite_master WHERE name='t_"
                    + file.replace('-', '_') + "'").simpleQueryForLong() == 1;
        }
    }

    @Test
    public void importCopiesTheReportWithOrWithoutTheUploadPrefix() {
        // Three layouts are covered: folder and file with the same name, both with the U_ prefix,
        // and a U_ folder holding a file without the prefix. A missing folder gives false.
        assertTrue(activity.importDBFromSdCard(report("R1-a_d", "R1-a_d")));
        assertTrue(currentHas("R1-a_d"));
        assertTrue(activity.importDBFromSdCard(report("U_R1-b_d", "U_R1-b_d")));
        assertTrue(currentHas("U_R1-b_d"));
        assertTrue(activity.importDBFromSdCard(report("U_R1-c_d", "R1-c_d")));
        assertTrue(currentHas("R1-c_d"));
        assertFalse(activity.importDBFromSdCard("R1-none_d"));
    }

    @Test
    public void exportSaysWhetherTheReportWasCopied() {
        File current = activity.getDatabasePath("png_csm_ex.db");
        // With the working database deleted, export has nothing to copy and must report false.
        current.delete();
        assertFalse(activity.exportDB("R1-e_d"));
        try (SQLiteDatabase saved = SQLiteDatabase.openOrCreateDatabase(current, null)) {
            saved.execSQL("CREATE TABLE t_e (x)");
        }
        assertTrue(activity.exportDB("R1-e_d"));
        // Equal sizes are taken as evidence that the whole file was copied.
        assertEquals(current.length(), activity.getFile("R1-e_d", "R1-e_d.db").length());
    }

    /** Photos, clips and audio are read into blobs; the file is closed again afterwards. */
    @Test
    public void convertReadsTheWholeFileAndClosesIt() throws IOException {
        byte[] clip = new byte[3000];
        Arrays.fill(clip, (byte) 7);
        File file = activity.getFile("", "clip.3gp");
        Files.write(file.toPath(), clip);
        assertArrayEquals(clip, activity.convert(file.getPath()));
        // On Linux /proc/self/fd lists the process's open descriptors as links, so a stream left
        // open would resolve to the clip's path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalFile(), fd.getCanonicalFile());
        }
    }

    @Test
    public void foldersAreListedNewestFirst() {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"b", "c", "a"}) {
            File folder = activity.getFileFolder(name);
            // a is set 1 s old, b 2 s and c 3 s, so newest first gives a, b, c.
            assertTrue(folder.setLastModified(now - 1000L * ("abc".indexOf(name) + 1)));
        }
        assertEquals(List.of("a", "b", "c"), activity.listOfFolders());
    }

    @Test
    public void photosAreScaledDownToTheLongSide1024() {
        Bitmap portrait = CommonActivity.scalePhoto(Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888));
        // The long side 3000 becomes 1024, so the width 2000 × 1024 / 3000 = 682.67 is truncated
        // to 682 rather than rounded.
        assertEquals(List.of(682, 1024), List.of(portrait.getWidth(), portrait.getHeight()));
        Bitmap landscape = CommonActivity.scalePhoto(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(List.of(1024, 682), List.of(landscape.getWidth(), landscape.getHeight()));
        Bitmap small = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A photo already within 1024 on both sides comes back as the same object, not a copy.
        assertSame(small, CommonActivity.scalePhoto(small));
    }
}
