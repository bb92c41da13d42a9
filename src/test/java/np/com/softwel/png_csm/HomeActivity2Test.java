package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import np.com.softwel.png_csm.activities.HomeActivity2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivity2Test {

    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.prepare());
    }

    @Test
    public void setAccountKeepsTheAcceptedUser() {
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_set);
        Dialog dialog = Ui.latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("test@example.com");
        ((EditText) dialog.findViewById(R.id.password)).setText("test123");
        Ui.tap(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the account", () -> prefs.getInt("user_flag", 0) == 1);
        assertEquals("test@example.com", prefs.getString("username", ""));
        assertEquals("test@example.com", home.toolbar.getSubtitle().toString());
    }
}
