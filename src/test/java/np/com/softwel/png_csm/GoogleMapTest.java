/*
 * Tests the map screen reached through the home screen's utility panel, with Robolectric's
 * location manager feeding GPS readings and a shadowed Geocoder supplying addresses. The
 * AddressBook shadow returns whatever list the test stored last, so a test sets it before the
 * reading it wants described. setUp resets that list to empty and stores a signed-in, synced
 * account. The main test follows one screen from launch through two readings, the road-marker menu
 * item and teardown, checking the marker count and titles at each stage.
 */
package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import np.com.softwel.png_csm.activities.Google_Map;
import np.com.softwel.png_csm.activities.HomeActivity2;
import np.com.softwel.png_csm.databases.InternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleMapTest.AddressBook.class)
public class GoogleMapTest {

    /** The device's geocoder: answers every look-up with the address the test gives it. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Static so that the shadow Robolectric creates reads what the test stored, and reset in
         * setUp so an address from one test does not reach the next.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the limit, so every look-up gets the same list, and an
            // empty list leads to the No address title.
            return addresses;
        }
    }

    @Before
    public void setUp() throws Exception {
        AddressBook.addresses = new ArrayList<>();
        // A signed-in, synced account makes the map card open the map instead of warning.
        PreferenceManager.getDefaultSharedPreferences(AppHost.prepare()).edit().putString("username", "test@example.com")
                .putInt("user_flag", 1).putInt("synced_from_server", 1).commit();
    }

    private HomeActivity2 tapMapCard() {
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        // The map card sits in the utility panel, so the utility card is clicked first.
        home.findViewById(R.id.cv_utility).performClick();
        home.findViewById(R.id.cv_view_map).performClick();
        return home;
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both clocks are set to now, as on a fresh reading, so the location carries a current
        // time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void mapShowsMyLocationAndTheRoads() {
        ContentValues road1 = new ContentValues(), road2 = new ContentValues();
        road1.put("road_code", "R0301-01");
        road1.put("road_name", "Abau Coastal Road");
        road2.put("road_code", "R0401-01");
        road2.put("road_name", "Waigani Ring Road");
        // The rows go in with R0401-01 first, while the markers below are expected with R0301-01
        // first, so the check does not depend on insertion order.
        new InternalDatabase(RuntimeEnvironment.getApplication()).insertData(new ContentValues[]{road2, road1}, "tbl_road_code",
                new String[]{"road_code", "road_name"});

        Intent started = shadowOf(tapMapCard()).getNextStartedActivity();
        assertEquals(Google_Map.class.getName(), started.getComponent().getClassName());
        ActivityController<Google_Map> screen = Robolectric.buildActivity(Google_Map.class, started).setup();
        Google_Map map = screen.get();
        // The map becomes available later, so the test waits until the screen exposes it.
        Ui.waitUntil("the map", () -> Google_Map.getGoogleMap(map) != null);
        GoogleMap googleMap = Google_Map.getGoogleMap(map);
        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locations).simulateLocation(fix(-9.44, 147.18));
        Ui.waitUntil("my location", () -> googleMap.getMarkers().size() == 1);
        // The address book is still empty, so the single location marker gets the fallback title.
        assertEquals("No address", googleMap.getMarkers().get(0).getTitle());

        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Waigani Drive, ");
        address.setAddressLine(1, "Port Moresby");
        AddressBook.addresses = Collections.singletonList(address);
        // Lets two seconds of main-thread time pass, so the second reading arrives later than the
        // first in looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locations).simulateLocation(fix(-9.43, 147.19));
        // Waits on the camera target rather than on the marker count, because the count stays at
        // one: the location marker is replaced, not added.
        Ui.waitUntil("the new fix", () -> googleMap.getCameraTarget().latitude == -9.43);
        assertEquals(1, googleMap.getMarkers().size());
        Marker me = googleMap.getMarkers().get(0);
        // The two address lines are joined with nothing between them, and the first line carries
        // its own trailing comma and space.
        assertEquals("Waigani Drive, Port Moresby", me.getTitle());
        assertEquals(147.19, me.getPosition().longitude, 0);

        shadowOf(map).clickMenuItem(R.id.action_settings);
        // The settings item adds one marker per road in tbl_road_code, which makes three together
        // with the location marker, and that marker stays at index 0.
        Ui.waitUntil("the road markers", () -> googleMap.getMarkers().size() == 3);
        assertEquals("R0301-01, Abau Coastal Road", googleMap.getMarkers().get(1).getTitle());
        assertEquals("R0401-01, Waigani Ring Road", googleMap.getMarkers().get(2).getTitle());

        // Once the screen is gone, turning location off must not reach its listener.
        screen.pause().stop().destroy();
        assertEquals(List.of(), shadowOf(locations).getLocationUpdateListeners());
    }

    @Test
    public void mapCardWarnsWhenNotSynced() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("synced_from_server", 0).commit();
        HomeActivity2 home = tapMapCard();
        // With synced_from_server at 0, the card only shows the message and starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("You have not synced from server. Please sync from server.", Ui.message());
    }
}
