/*
 * Drives the Update menu item of HomeActivity2 against a local server started once per class. The
 * server's data folder is copied into target, and its path is passed in the stub.data system
 * property before start, so tests can rewrite settings.properties in the copy. Each test sets what
 * the server reports, builds the activity and clicks the update item. It then runs the main looper
 * with Ui.waitUntil until a toast or dialog appears, and checks app_version in default preferences
 * or that no dialog is left showing.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import np.com.softwel.png_csm.activities.HomeActivity2;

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

/** Menu Update against a stand-in server whose data folder is a copy, so its app_version can be raised. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Holds the copied folder that serverVersion and the no-answer test overwrite; it is shared by
     * all tests.
     */
    private static Path data;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createDirectories(Paths.get("target/update-test-data"));
        // REPLACE_EXISTING lets a rerun overwrite copies left in target by an earlier run.
        for (File file : new File("stubs/server/data").listFiles())
            Files.copy(file.toPath(), data.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        // The property is set before StubServer.start and cleared only after stop, so it spans
        // every test in the class.
        System.setProperty("stub.data", data.toString());
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty("stub.data");
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test and reads preferences from the context AppHost.prepare returns;
        // the app_version assertions read this store.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.prepare());
    }

    private static void serverVersion(int version) throws IOException {
        // Replaces the whole file with one line, so any other keys are dropped; for example,
        // version 6 writes app_version=6 followed by a newline.
        Files.write(data.resolve("settings.properties"), ("app_version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void updateWithTheSameVersionSaysNoUpdate() throws Exception {
        serverVersion(5);
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_update);
        Ui.waitUntil("No Update Available", () -> "No Update Available".equals(ShadowToast.getTextOfLatestToast()));
        // With the server at 5, the test expects the no-update toast and a stored app_version of
        // 5.
        assertEquals(5, prefs.getInt("app_version", 0));
    }

    @Test
    public void updateOffersANewerVersion() throws Exception {
        serverVersion(6);
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_update);
        Ui.waitUntil("the offer", () -> Ui.message().equals("Do you want to update your PNG CSM app?? It may take some time."));
        // Preferences already hold 6 while the offer is still unanswered.
        assertEquals(6, prefs.getInt("app_version", 0));
        // Declining must leave none of the dialogs shown so far still showing, which the loop then
        // checks one by one.
        Ui.tap(DialogInterface.BUTTON_NEGATIVE);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    @Test
    public void updateThatCannotBeDownloadedClosesItsProgress() throws Exception {
        serverVersion(6);
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_update);
        Ui.waitUntil("the offer", () -> Ui.message().startsWith("Do you want to update"));
        Ui.tap(DialogInterface.BUTTON_POSITIVE);                     // the server has no package to send
        // The test polls rather than asserting once, because closing the progress takes further
        // turns of the main looper; the check holds only when no shown dialog is still showing.
        Ui.waitUntil("the progress to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void updateWithoutAnAnswerSaysSo() throws Exception {
        Files.write(data.resolve("settings.properties"), new byte[0]);   // the server fails to give its version
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_update);
        // The empty file gives no app_version. The test expects the no-response toast and no
        // dialog left open.
        Ui.waitUntil("the message", () -> "No response from server".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }
}
