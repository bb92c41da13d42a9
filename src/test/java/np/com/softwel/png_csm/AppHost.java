package np.com.softwel.png_csm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: what Android gives an installed app before
 * any of its activities starts.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Makes /data/data/np.com.softwel.png_csm the app's own data folder, as on a device, grants
     * the permissions the manifest asks for, as a user does in Settings, and connects the device to
     * a Wi-Fi network.
     */
    public static Application prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Paths written as /data/data/<package> then reach Robolectric's data folder for this app.
        // Needs write access to /data on the machine running the tests.
        Path link = Paths.get("/data/data", app.getPackageName());
        Files.createDirectories(link.getParent());
        // createSymbolicLink fails on an existing path, so a link left by an earlier run goes
        // first.
        Files.deleteIfExists(link);
        Path dataDir = app.getDataDir().toPath();
        // Lets database files be created there at once.
        Files.createDirectories(dataDir.resolve("databases"));
        Files.createSymbolicLink(link, dataDir);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Set as active too, so a check of the active network sees connected Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // getTypeName() reads mTypeName: "WIFI" for the Wi-Fi entry, "MOBILE" for every other.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        return app;
    }
}
