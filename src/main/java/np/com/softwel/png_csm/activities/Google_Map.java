/*
 * Shows a Google map that starts centred near latitude 27.7, longitude 85.3333. It follows the
 * device by GPS with a single green marker titled by reverse geocoding, and it can plot every road
 * stored in the internal database. Setup waits for the asynchronous map callback, which stores the
 * map, centres the camera and then starts location updates. Each fix is written to myLatitude and
 * myLongitude and redrawn through runOnUiThread. The options-menu action reads roads on a worker
 * thread and posts one UI-thread task per road; these tasks share roadMarkerOptions and
 * markerCount.
 */
package np.com.softwel.png_csm.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.RoadCodeModel;

public class Google_Map extends AppCompatActivity {

    private static final String EXTERNAL_DATABASE_NAME="bridge_site_db.db";
    private static final String INTERNAL_DATABASE_NAME = "bridge_site_internal.db";
    public InternalDatabase internalDatabase;
    public double myLatitude,myLongitude;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds
    public LocationManager locationManager;
    public MyLocationListener myLocationListener;

    /**
     * Number of road markers added by the last load; the loader's runnables count up on the UI
     * thread.
     */
    public int[] markerCount={0};
    public Bitmap roadIcon;
    public MarkerOptions roadMarkerOptions=new MarkerOptions();
    public MarkerOptions myMarkerOptions=new MarkerOptions();
    public Marker myMarker;

    private GoogleMap googleMap;
    /**
     * Does nothing until onMapReady has stored the map. After that it re-centres at zoom 13 each
     * time it runs, including on every onResume, and installs the my-location button handler.
     */
    private void initilizeMap() {
        // check if map is created successfully or not
        if (googleMap != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(27.7, 85.3333), 13);
            googleMap.animateCamera(center);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        Toast.makeText(Google_Map.this,"GPS not available!",Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return false;
                }
            });

            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
    /**
     * Builds the device marker from the latest fix held in myLatitude and myLongitude; it moves
     * the camera and adds a marker, so it runs from the UI-thread task posted by the listener.
     */
    private void initilizeMapWithMyLocation() {
        LatLng latLng=new LatLng(myLatitude,myLongitude);

        String location="";
        //getAddress
        String[] lati_lngi=latLng.toString().substring(latLng.toString().indexOf("(")+1,latLng.toString().indexOf(")")).split(",");

        Geocoder geocoder=new Geocoder(Google_Map.this, Locale.ENGLISH);
        try {
            // Asks for at most one address, and all of its address lines are joined without
            // separators into the marker title; if the geocoder throws IOException, the title
            // keeps its initial value.
            List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(lati_lngi[0]), Double.parseDouble(lati_lngi[1]), 1);
            if(addressList!=null && !addressList.isEmpty()){
                Address add=addressList.get(0);
                for(int i=0;i<=add.getMaxAddressLineIndex();i++){

                    location+=add.getAddressLine(i);
                }
            }else{
                location="No address";
            }

        }catch (IOException e){
            e.printStackTrace();
        }

        // Moves without animation to zoom 16 on every fix, so the camera tracks the device.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        myMarkerOptions.position(latLng);

                myMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .title(location);

        // Removes the previous fix's marker so only one green marker is shown; myMarker is null
        // before the first fix.
        if(myMarker!=null){myMarker.remove();}

        myMarker=googleMap.addMarker(myMarkerOptions);
    }
    /**
     * Static entry points that let the listener and the loader runnables reach this instance's
     * private map state.
     */
    public static void updateMapWithMyLocation(Google_Map map){
        map.initilizeMapWithMyLocation();
    }
    public static GoogleMap getGoogleMap(Google_Map map){
        return map.googleMap;
    }
    /**
     * Receives the GPS fixes registered in locationmanager; it stores the coordinates on the
     * activity and posts the map update through runOnUiThread.
     */
    public class MyLocationListener implements LocationListener {
        private MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            myLatitude=location.getLatitude();
            myLongitude=location.getLongitude();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        updateMapWithMyLocation(Google_Map.this);
                }
            });
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
            // Shows a non-cancelable alert each time the provider is turned off; its OK button
            // only closes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Google_Map.this);
            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder
                    .setMessage("Please enable your location--\n" +
                            "> Go to Settings\n" +
                            "> Location Services\n" +
                            "> Enable (Access to my location) and (Use GPS satellites).")
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
    /**
     * Registers for GPS updates at most every 1000 ms and 1 m of movement, and only when fine or
     * coarse location permission is held. With neither permission it returns without registering,
     * so myLocationListener stays null and onDestroy skips removal.
     */
    public void locationmanager() {
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(Google_Map.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(Google_Map.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MINIMUM_TIME_BETWEEN_UPDATES,
                    MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                    myLocationListener = new MyLocationListener());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google__map);

        // Scales the road icon once to 50 by 50 pixels without filtering; every road marker reuses
        // this bitmap.
        roadIcon= Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.mipmap.ic_map_icon)).getBitmap(),50,50,false);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The map arrives asynchronously, and storing it first is what lets initilizeMap
                // and the location updates act on it.
                googleMap = map;
                initilizeMap();
                locationmanager();
            }
        });
        // This runs before the callback has stored the map, so googleMap is normally still null
        // and initilizeMap does nothing here.
        try {
            // Loading map
            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_google__map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // Loads every road behind a progress dialog that cannot be cancelled by the user.
        if (id == R.id.action_settings) {
            final ProgressDialog progressDialog=ProgressDialog.show(Google_Map.this,"","Loading Bridges\nPlease Wait...",false,false);
            Thread loaderThread=new Thread(){
                public void run(){
                    super.run();
                    try{
                        // Database reads run on this worker thread; each marker is added through
                        // runOnUiThread because map objects are touched only on the UI thread.
                        internalDatabase=new InternalDatabase(getApplicationContext());
                        final ArrayList<LatLng>loc=new ArrayList<>();
                        loc.clear();

                        final ArrayList<RoadCodeModel>allRoads=internalDatabase.getAllRoadCodes();
                        // Reset before any task is posted, so the count covers only this load; it
                        // then rises only inside the UI-thread runnables.
                        markerCount[0]=0;

                        for(int i=0;i<allRoads.size();i++){
                            final LatLng position=new LatLng(allRoads.get(i).getLatitude(),allRoads.get(i).getLongitude());
                            final int ii=i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // roadMarkerOptions is shared by all runnables. This works
                                    // because the runnables execute one at a time on the UI
                                    // thread, and each sets the position, icon and title just
                                    // before adding its own marker.
                                    roadMarkerOptions.position(position);
                                    // Places the icon's bottom-left corner at the road
                                    // coordinates.
                                    roadMarkerOptions.anchor(0.0f, 1.0f);
                                    roadMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(roadIcon))
                                            .title(allRoads.get(ii).getRoad_code()+", "+allRoads.get(ii).road_name);
                                    getGoogleMap(Google_Map.this).addMarker(roadMarkerOptions).showInfoWindow();
                                    markerCount[0]++;
                                }
                            });

                            loc.add(position);
                        }
                        // The dialog closes once all tasks are posted, not once they have run, so
                        // the logged count can be lower than allRoads.size().
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();

                            Log.i("Map","count1 = "+markerCount[0]);
                        }


                    }catch(Exception e){
                        // Any failure, such as a database error, still closes the dialog so the
                        // screen is not left blocked.
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        e.printStackTrace();}

                }
            };
            loaderThread.start();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        initilizeMap();
    }

    // The listener would otherwise outlive the screen and show its dialog on a closed one.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myLocationListener != null) {
            locationManager.removeUpdates(myLocationListener);
        }
    }
}
