package np.com.softwel.png_csm.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.Validation;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.RoadCodeModel;

/**
 * All selection state lives in this activity's own fields, and the static helpers further down
 * read and write those fields on whichever instance is passed to them.
 */
public class InitialDetailsActivity extends CommonActivity {

    public SharedPreferences preferences;
    /**
     * The editor is created again in the save listener, together with a fresh preferences object,
     * before the uuid is stored.
     */
    public SharedPreferences.Editor preferencesEditor;

    /**
     * init prefills this field with the current date and time, and save_details reads it back as
     * the visit date.
     */
    public static EditText visitDateField;
    public Spinner provinceSpinner;
    public Spinner districtSpinner;
    public Spinner llgSpinner;
    public Spinner roadCodeSpinner;
    public Spinner roadNameSpinner;
    public Button saveButton, getLocationButton;

    /**
     * Holds the province name chosen in the spinner, which is used to look up the province code.
     */
    private String province_name = "";
    private String state_code = "0";
    private String lga_code = "0";
    /**
     * Empty until save_details generates it; after a successful save it is written to preferences
     * under "uuid".
     */
    private String uuid = "";
    public String username;
    /**
     * p_code filters the district and LLG lists, d_code filters the LLG list, both road lists and
     * the road code and name lookups, and l_code is set from the LLG spinner.
     */
    private String p_code = "";
    private String d_code = "";
    /**
     * Built by save_details, then passed to exportDB and sent to Observation_List as the "dbname"
     * extra.
     */
    public String dbName;
    private String l_code = "";

    private String observer_name = "";

    /**
     * Each list is refilled on reload with "Select" at index 0, followed by the database rows.
     */
    public ArrayList<String> provinces = new ArrayList<>();
    public ArrayList<String> districts = new ArrayList<>();
    public ArrayList<String> llgs = new ArrayList<>();

    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;
    public ProgressDialog progressDialog;

    /**
     * These stay 0 until the first location update; MyLocationListener sets them before it calls
     * calculate, which reads them.
     */
    public double longitude = 0;
    public double latitude = 0;
    /**
     * Accuracy of the last fix, in metres as Location.getAccuracy reports it, shown as text in the
     * nearby roads dialog.
     */
    public double accuracy;

    public TextView accuracyText;
    public String roadCode = "", roadName = "";
    public String visitDate = "";

    // Roads near the current gps location, offered for the user's selection
    public ArrayList<String> bridgeNames = new ArrayList<>();
    /**
     * calculate fills these three lists in step, so index i of each describes the same road; they
     * are then combined into bridgeDistanceList for sorting.
     */
    public ArrayList<Double> bridgeDistances = new ArrayList<>();
    public ArrayList<String> bridgeRoadCodes = new ArrayList<>();
    public ArrayList<String> bridgeRoadNames = new ArrayList<>();
    public ArrayList<Bridge_Distance> bridgeDistanceList = new ArrayList<>();

    /**
     * These are looked up from the dialog layout in calculate and kept as fields so the Set
     * button's listener can see which one is checked.
     */
    public RadioButton firstRadioButton, secondRadioButton, thirdRadioButton, fourthRadioButton;
    public String selectedBridgeText;

    /**
     * A single listener instance, so the same object can be passed to removeUpdates in calculate
     * and in onDestroy.
     */
    public MyLocationListener locationListener = new MyLocationListener();
    public LocationManager locationManager;

    // Determines the minimum time between GPS updates in milliseconds
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // Milliseconds
    // Determines the minimum distance between GPS updates in meters
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // Meters

    /**
     * Road code picked in the nearby roads dialog; loadNearestBridge selects it in the road code
     * spinner, and it stays empty until a pick is made.
     */
    public String nearestRoadCode = "";
    /**
     * The activity itself, used for toasts and dialogs inside anonymous listeners, where this
     * would mean the listener instead.
     */
    public final Context context = this;

    /*
        override the onCreate() method to perform some initial setups when the activity is first created.
        This method is called only once in the activity’s lifecycle
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call the super method to allow the parent class to perform some preliminary initialization tasks.
        // This ensures that the parent class and any other base classes are properly set up
        super.onCreate(savedInstanceState);
        // associate the layout defined in activity_initial_details.xml with this activity.
        // It means that when this activity is launched, it will display the UI defined in this layout file
        setContentView(R.layout.activity_initial_details);
        setStatusBarGradiant(this, R.drawable.background); // Change the status bar color

        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); // gets the default shared preferences
        preferencesEditor = preferences.edit();

        username = preferences.getString("username", ""); // gets the username value associated with the key "username"
        String password = preferences.getString("password", "");
        // The observer name is saved with each initial details row.
        observer_name = preferences.getString("observer_name", "");

        // init must run before the loads, because it finds the spinners and creates
        // internalDatabase, which all the loaders use.
        init(); // initialize all the variables

        // initial data load
        loadProvinces();
        // No province has been chosen yet, so districts and LLGs start unfiltered in mode 1.
        loadDistricts(1);
        loadLlgs(1);
        // The road code spinner starts with every road code, while the road name spinner gets no
        // list here; it is filled once a district is chosen or a nearby road is picked.
        loadAllRoadCodes();

        // If gps location button is clicked
        getLocationButton.setOnClickListener(new View.OnClickListener() {
            // public void onClick(View arg0) — This is the method that gets called when the button is clicked.
            // The arg0 parameter represents the view that was clicked, but in this case, it's not used, as we're just performing an action.
            public void onClick(View arg0) {
                getLocationButton.setBackgroundResource(R.drawable.gps1); // When the button is clicked, it changes the button's background to an image of Gps (R.drawable.gps1).
                // Toast.makeText() — It is a method to show a pop-up short message on the screen.
                // context — The context parameter refers to the context in which the toast will be shown.
                // "No Road Data" — is the message that will be displayed in the toast.
                // Toast.LENGTH_LONG — the duration for which the toast will be displayed. In this case, Toast.LENGTH_LONG shows the toast for a longer period than Toast.LENGTH_SHORT
                Toast.makeText(context, "No Road Data", Toast.LENGTH_LONG).show();
            }
        });

        // Picking a province stores its name, looks up its pcode in tbl_province by that name, and
        // rebuilds the district list filtered by the new p_code.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The name must be stored first, because the next line reads it back through
                // getProvinceName to look up the code.
                setProvinceName(InitialDetailsActivity.this, getSpinnerValue(provinceSpinner));
                setProvinceCode(InitialDetailsActivity.this, internalDatabase.getWhereValue("tbl_province", "pcode", "province_name", getProvinceName(InitialDetailsActivity.this), 0));
                // setProvinceCode has already run, so loadDistricts(0) filters by the new p_code.
                loadDistricts(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String update_value = getSpinnerValue(districtSpinner);
                // d_code is stored before loadLlgs and the road loaders run, because all of them
                // read it.
                setDistrictCode(InitialDetailsActivity.this, internalDatabase.getWhereValue("tbl_district", "dcode", "district_name", update_value, 0));
                // Choosing "Select" shows all road codes again; any real district narrows the LLG
                // list and both road lists to d_code.
                if (update_value.equals("Select")) {
                    loadAllRoadCodes();
                } else {
                    // With mode 0, the LLG list is filtered by both the current p_code and d_code.
                    loadLlgs(0);
                    loadRoadCodeFromStateLga();
                    loadRoadNameFromStateLga();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Picking an LLG stores l_code, but the road lists it reloads are still filtered only by
        // d_code. All road codes come back only when both the LLG and district spinners show
        // "Select".
        llgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String update_value = getSpinnerValue(llgSpinner);
                setLlgCode(InitialDetailsActivity.this, internalDatabase.getWhereValue("tbl_llg", "lcode", "llg_name", update_value, 0));
                if (update_value.equals("Select") && getSpinnerValue(districtSpinner).equals("Select")) {
                    loadAllRoadCodes();
                } else {
                    loadRoadCodeFromStateLga();
                    loadRoadNameFromStateLga();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Picking a road code finds the road_name row in tbl_road_code that matches both the code
        // and the current d_code, then moves the name spinner to it.
        roadCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // roadCode is set before the lookup, and the save listener later sends it to
                // Observation_List.
                roadCode = roadCodeSpinner.getSelectedItem().toString().trim();
                // Quotes are doubled in both values, so a code such as A'1 becomes A''1 and stays
                // inside the literal.
                roadName = internalDatabase.getUsingWherecondn("tbl_road_code", "road_name", "road_code='" + escapeSql(roadCode) + "'" + " AND dcode='" + escapeSql(getDistrictCode(InitialDetailsActivity.this)) + "'");
                // roadName already holds this name, so when the name spinner fires, its listener
                // finds no difference and does not set the code spinner back; without the field
                // update the two spinners could keep resetting each other.
                setSpinnerValue(roadName, roadNameSpinner);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        roadNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                String update_value = getSpinnerValue(roadNameSpinner);

                // Only a name different from the one the code listener set leads to a lookup; that
                // is, a name the user picked directly.
                if (!update_value.equals(roadName)) {
                    roadName = update_value;
                    // The code is found by name within the current district, and moving the code
                    // spinner then runs the code listener, which rewrites roadName from
                    // tbl_road_code.
                    String matchingRoadCode = internalDatabase.getUsingWherecondn("tbl_road_code", "road_code", "road_name='" + escapeSql(roadName) + "'" + " AND dcode='" + escapeSql(getDistrictCode(InitialDetailsActivity.this)) + "'");
                    setSpinnerValue(matchingRoadCode, roadCodeSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Save runs in order: validate, insert the row, store the uuid, export the database, open
        // Observation_List. A failed validation or insert stops before anything is exported.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateForm(InitialDetailsActivity.this)) {

                    if (save_details()) {

                        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        preferencesEditor = preferences.edit();
                        // save_details has just generated the uuid, so the stored value belongs to
                        // the row that was inserted.
                        preferencesEditor.putString("uuid", getUuid(InitialDetailsActivity.this));
                        preferencesEditor.apply();

                        // The database is exported before the next screen starts, under the name
                        // built in save_details. The same dbName is then handed on to
                        // Observation_List, whose saves export it again.
                        Toast.makeText(context, exportDB(dbName) ? "Data Saved Successfully!!!" : "Could not write the report.", Toast.LENGTH_LONG).show();

                        // The next screen opens whether or not the export succeeded; only the
                        // toast differs.
                        Intent intent = new Intent(InitialDetailsActivity.this, Observation_List.class);
                        // save_details refreshed roadCode from the code spinner, so the extra
                        // matches the saved row.
                        intent.putExtra("road_code", roadCode);
                        intent.putExtra("dbname", dbName);
                        startActivity(intent);

                    } else {
                        // error in saving
                        Toast.makeText(context, "Data Not Saved!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(InitialDetailsActivity.this, "Some fields are missing", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value comes back as null; any other value has each ' replaced by ''.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The checks run in order and stop at the first failure. The LLG spinner is not checked, so it
     * may stay on "Select" and still pass.
     */
    private boolean checkValidation() {

        if (!Validation.checkValidSelectedItem(provinceSpinner, "Select")) return false;
        if (!Validation.checkValidSelectedItem(districtSpinner, "Select")) return false;
        if (!Validation.checkValidSelectedItem(roadCodeSpinner, "Select")) return false;
        if (!Validation.checkValidSelectedItem(roadNameSpinner, "Select")) return false;
        if (!Validation.hasText(visitDateField)) return false;

        return true;
    }

    /**
     * A static entry point that runs the private checks on the given activity.
     */
    public static boolean validateForm(InitialDetailsActivity context) {
        return context.checkValidation();
    }

    /**
     * Creates both databases, clears the external tables, prefills the visit date and finds the
     * views; onCreate needs all of these before loading the spinners.
     */
    private void init() {

        externalDatabase = new ExternalDatabase(context);
        internalDatabase = new InternalDatabase(context);

        // Empty the current database
        if (externalDatabase.checkDataBase(CURRENT_DB_PATH)) {
            // These three tables are emptied every time the activity is created and the external
            // database file exists, so each visit starts from empty tables before its row is
            // saved.
            externalDatabase.emptyTable("tbl_initial_details");
            externalDatabase.emptyTable("tbl_construction_observation_details");
            externalDatabase.emptyTable("tbl_file");
        }

        progressDialog = new ProgressDialog(this);


        visitDateField = findViewById(R.id.visit_date);
        // The pattern puts a tab between the date and the time, and SimpleDateFormat without a
        // Locale formats using the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
        String currentDate = sdf.format(new Date());
        // Because the field is prefilled, the hasText check passes unless the user clears it.
        visitDateField.setText(currentDate);

        provinceSpinner = findViewById(R.id.province);
        districtSpinner = findViewById(R.id.district);
        llgSpinner = findViewById(R.id.llg);
        roadCodeSpinner = findViewById(R.id.road_code);
        roadNameSpinner = findViewById(R.id.road_name);

        getLocationButton = findViewById(R.id.get_location);
        saveButton = findViewById(R.id.save);

    }

    /**
     * With no provinces in the database, the spinner still shows the single "Select" entry.
     */
    private void loadProvinces() {
        provinces.clear();

        ArrayList<String> provinces_data = internalDatabase.getAllProvinces();

        provinces.add("Select");
        if (provinces_data.size() > 0)
            provinces.addAll(provinces_data);

        // The adapter wraps the provinces field itself, which is cleared and refilled on each
        // reload.
        ArrayAdapter<String> provinceSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, provinces);
        provinceSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        provinceSpinner.setAdapter(provinceSpinnerAdapter);

    }

    /**
     * Only mode 0 filters by p_code, so p_code must already be set; any other value loads every
     * district.
     */
    private void loadDistricts(int mode) {  // if 1 then all district else records from province
        ArrayList<String> districts_data = new ArrayList<>();
        districts.clear();

        if (mode == 0) {
            districts_data = internalDatabase.getDistrictFromProvince(p_code);
        } else {
            districts_data = internalDatabase.getAllDistricts();
        }


        districts.add("Select");
        if (districts_data.size() > 0)
            districts.addAll(districts_data);

        ArrayAdapter<String> districtSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, districts);
        districtSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        districtSpinner.setAdapter(districtSpinnerAdapter);

    }

    /**
     * Mode 0 filters by both p_code and d_code; any other value loads every LLG.
     */
    private void loadLlgs(int mode) {    // if 1 then all LLG else records from province and district

        ArrayList<String> llg_data = new ArrayList<>();
        llgs.clear();

        if (mode == 0) {
            llg_data = internalDatabase.getLlgFromProvinceDistrict(p_code, d_code);
        } else {
            llg_data = internalDatabase.getAllLlg();
        }


        llgs.add("Select");
        if (llg_data.size() > 0)
            llgs.addAll(llg_data);

        ArrayAdapter<String> llgSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, llgs);
        llgSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        llgSpinner.setAdapter(llgSpinnerAdapter);

    }

    /**
     * Builds a new road code list for the current d_code, with "Select" first, and gives the
     * spinner a new adapter. An empty result leaves only "Select".
     */
    private void loadRoadCodeFromStateLga() {
        ArrayList<RoadCodeModel> roadCodeModels = internalDatabase.getRoadCodes(d_code);

        ArrayList<String> road_codes = new ArrayList<>();

        road_codes.add("Select");
        if (roadCodeModels.size() > 0) {
            for (int i = 0; i < roadCodeModels.size(); i++) {
                road_codes.add(roadCodeModels.get(i).getRoad_code());
            }
        }

        ArrayAdapter<String> roadCodeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, road_codes);
        roadCodeSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadCodeSpinner.setAdapter(roadCodeSpinnerAdapter);

    }

    /**
     * Lists every road code with no district filter; this is used at start-up and when the
     * district (and LLG) go back to "Select".
     */
    private void loadAllRoadCodes() {
        ArrayList<RoadCodeModel> roadCodeModels = internalDatabase.getAllRoadCodes();

        ArrayList<String> road_codes = new ArrayList<>();

        road_codes.add("Select");
        if (roadCodeModels.size() > 0) {
            for (int i = 0; i < roadCodeModels.size(); i++) {
                road_codes.add(roadCodeModels.get(i).getRoad_code());
            }
        }

        ArrayAdapter<String> roadCodeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, road_codes);
        roadCodeSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadCodeSpinner.setAdapter(roadCodeSpinnerAdapter);

    }

    /**
     * Fills the road name spinner with the names stored for the current d_code, with "Select"
     * first.
     */
    private void loadRoadNameFromStateLga() {
        ArrayList<RoadCodeModel> bridgeModels = internalDatabase.getRoadNames(d_code);

        ArrayList<String> road_names = new ArrayList<>();

        road_names.add("Select");
        if (bridgeModels.size() > 0) {
            for (int i = 0; i < bridgeModels.size(); i++) {
                road_names.add(bridgeModels.get(i).getRoad_name());
            }
        }

        ArrayAdapter<String> roadNameSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, road_names);
        roadNameSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadNameSpinner.setAdapter(roadNameSpinnerAdapter);

    }

    /**
     * Runs the same getRoadNames(d_code) query as loadRoadNameFromStateLga; loadNearestBridge uses
     * it after a nearby road is chosen.
     */
    private void loadRoadNameDistrict() {
        ArrayList<RoadCodeModel> bridgeModels = internalDatabase.getRoadNames(d_code);

        ArrayList<String> road_names = new ArrayList<>();

        road_names.add("Select");
        if (bridgeModels.size() > 0) {
            for (int i = 0; i < bridgeModels.size(); i++) {
                road_names.add(bridgeModels.get(i).getRoad_name());
            }
        }

        ArrayAdapter<String> bridgeNameSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_bg, road_names);
        bridgeNameSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadNameSpinner.setAdapter(bridgeNameSpinnerAdapter);

    }

    private void loadNearestBridge() {
        // The road codes and names are reloaded for the current district before the nearest road
        // code is selected among them.
        loadRoadCodeFromStateLga();
        loadRoadNameDistrict();

        // The loop has no break, so when a code appears more than once the last match wins. If
        // nothing matches, the selection stays where the reload left it.
        for (int i = 0; i < roadCodeSpinner.getCount(); i++) {

            if (roadCodeSpinner.getItemAtPosition(i).toString().equals(nearestRoadCode)) {
                roadCodeSpinner.setSelection(i);
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed by touch, then starts GPS updates.
     * doInBackground only posts locationmanager to the UI thread and returns null at once, so
     * onPostExecute runs without waiting for a fix; the dialog is closed later by calculate or
     * onProviderDisabled.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadBridge extends AsyncTask<Void, Void, Void> {

        private LoadBridge() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Searching nearby Roads...");
            progressDialog.setCancelable(false);
            // CANCEL closes only the progress dialog and leaves the location updates registered,
            // so a later fix still runs calculate.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            return requestLocation();
        }

        @Override
        public void onPostExecute(Void result) {

            onFinished();
        }

        public void onFinished() {

        }

        public Void requestLocation() {

            // requestLocationUpdates without a Looper argument needs a thread that has one, and
            // the main thread does; updates then arrive on the main thread, where calculate can
            // touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationmanager();
                }
            });

            return null;
        }
    }

    /*--------Reports GPS status changes--------*/
    public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener() {
        // On the first fix this reads the last known GPS location and removes itself once a
        // location exists; if that location is null, it stays registered.
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    Toast.makeText(getApplicationContext(), "GPS SEARCHING", Toast.LENGTH_SHORT).show();

                    Log.i("GPS Info:", "TAG - GPS searching: ");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i("GPS Info:", "TAG - GPS Stopped");
                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Toast.makeText(getApplicationContext(), "GPS LOCKED", Toast.LENGTH_SHORT).show();
                    // The permission check must pass before getLastKnownLocation may be called.
                    if (ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(InitialDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Get a fix on the location
                        Location currentLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (currentLoc != null) {
                            Log.i("GPS Info:", "GPS Info:" + currentLoc.getLatitude() + ":" + currentLoc.getLongitude());
                            locationManager.removeGpsStatusListener(mGPSStatusListener);
                        }
                    }
                    break;
            }
        }
    };

    /*--------Starts GPS location updates--------*/
    public void locationmanager() {
        // Get a reference to the LocationManager object
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // From Marshmallow on, permissions are granted at runtime; when neither fine nor coarse
        // location has been granted, no updates are requested and calculate does not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only for marshmallow and newer versions
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // location permission not granted
                return;
            }
        }

        // Before Marshmallow permissions are granted at install time, so this check decides the
        // matter for those versions; on newer ones it repeats the check above.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Only the GPS provider is asked, and each update goes to locationListener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);

        }
    }

    // Finds roads near the current location and lets the user pick one of the nearest
    public void calculate() {
        double earth_R = 6371;  // km
        // A degree of longitude shrinks with the cosine of the latitude, so the same distance
        // spans more degrees away from the equator. The result is handed to getSelectedRoadCode
        // as the longitude range.
        double degree = 1 / Math.abs(Math.cos(Math.toRadians(latitude)) * 99);
        double radius_deg = 1;
        // radius_deg is 1, so radius equals degree.
        double radius = radius_deg * degree;
        double distance = 0.009000900090009001;
        // The current latitude and longitude and the two ranges are passed to the query; the rows
        // it returns are the only candidate roads.
        ArrayList<RoadCodeModel> bridgeModel = internalDatabase.getSelectedRoadCode(latitude, longitude, distance, radius);
        double distanceInKm = 0.0;

        if (bridgeModel.size() != 0) {

            // The lists are cleared first, so a repeated search does not mix its roads with those
            // of the previous one.
            bridgeNames.clear();
            bridgeDistances.clear();
            bridgeRoadCodes.clear();
            bridgeRoadNames.clear();

            for (int i = 0; i < bridgeModel.size(); i++) {

                double dis_latitude = bridgeModel.get(i).getLatitude();
                double dis_longitude = bridgeModel.get(i).getLongitude();
                String bridge_number = bridgeModel.get(i).getRoad_code();
                String bridge_name = bridgeModel.get(i).getRoad_name();

                // haversine distance in km
                double latDistance = Math.toRadians(dis_latitude - latitude);
                double lonDistance = Math.toRadians(dis_longitude - longitude);
                double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                        + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(dis_latitude))
                        * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
                // a is the haversine term from the two latitude and longitude differences, and c
                // is the central angle in radians between the fix and the road point.
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // The result is in kilometres, because earth_R is in km. For example, a road 0.01
                // degrees of latitude away gives about 6371 * 0.0001745 = 1.11 km.
                distanceInKm = (earth_R * c);

                // Rounding to two decimals (0.01 km = 10 m) means roads whose distances round to
                // the same value compare as equal when sorted.
                // US symbols keep the '.' decimal separator that Double.parseDouble reads.
                DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                String distance_string = df.format(distanceInKm);
                // DecimalFormat rounds half-even by default: 1.116 km formats as "1.12" and parses
                // back to 1.12, while 0.004 km becomes "0" and so 0.0.
                distanceInKm = Double.parseDouble(distance_string);

                bridgeDistances.add(distanceInKm);
                bridgeRoadCodes.add(bridge_number);
                bridgeRoadNames.add(bridge_name);
            }

            // A new list is built on every run and filled from the three parallel lists index by
            // index.
            bridgeDistanceList = new ArrayList<>();
            // Fill the bridge_distance list with the data from arraylists
            for (int i = 0; i < bridgeDistances.size(); i++) {
                bridgeDistanceList.add(new Bridge_Distance(bridgeDistances.get(i), bridgeRoadCodes.get(i), bridgeRoadNames.get(i)));
            }

            // Sorting is ascending, so index 0 is the nearest road. Collections.sort is stable, so
            // roads with the same rounded distance keep the order the query returned.
            Collections.sort(bridgeDistanceList, new BridgeDistanceComparator());

            // bridgeModel was not empty, so this list has at least one entry here.
            if (bridgeDistanceList.size() != 0) {
                AlertDialog.Builder alertDialogBuilder;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View bridgeDialogView = layoutInflater.inflate(R.layout.bridge_selection_dialog, null);
                alertDialogBuilder = new AlertDialog.Builder(context);
                // set bridge_selection_dialog.xml to be the layout file of the alertDialog builder
                alertDialogBuilder.setView(bridgeDialogView);
                alertDialogBuilder.setCancelable(false);

                accuracyText = bridgeDialogView.findViewById(R.id.accuracy);
                RadioGroup rg = (RadioGroup) bridgeDialogView.findViewById(R.id.rdogrp);
                firstRadioButton = (RadioButton) bridgeDialogView.findViewById(R.id.rbtn1);
                secondRadioButton = (RadioButton) bridgeDialogView.findViewById(R.id.rbtn2);
                thirdRadioButton = (RadioButton) bridgeDialogView.findViewById(R.id.rbtn3);
                fourthRadioButton = (RadioButton) bridgeDialogView.findViewById(R.id.rbtn4);


                // The accuracy is shown as a raw double, for example 12.0 metres as "12.0".
                String gps_accuracy = Double.toString(accuracy);
                accuracyText.setText(gps_accuracy);


                Bridge_Distance b1 = bridgeDistanceList.get(0);
                bridgeNames.add(b1.roadCode);
                // Each label is the road code, two spaces, then the road name, for example "R12
                // Main Road"; the Set button later splits on those two spaces.
                firstRadioButton.setText(b1.roadCode + "  " + b1.roadName);

                // The other three buttons are hidden first and then shown one by one as the list
                // size allows, so two roads show only the first two buttons.
                secondRadioButton.setVisibility(View.INVISIBLE);
                thirdRadioButton.setVisibility(View.INVISIBLE);
                fourthRadioButton.setVisibility(View.INVISIBLE);

                // Each deeper level needs the one above it, so the third and fourth buttons appear
                // only when three or four roads exist.
                if (bridgeDistanceList.size() >= 2) {
                    secondRadioButton.setVisibility(View.VISIBLE);
                    thirdRadioButton.setVisibility(View.INVISIBLE);
                    fourthRadioButton.setVisibility(View.INVISIBLE);

                    Bridge_Distance b2 = bridgeDistanceList.get(1);
                    bridgeNames.add(b2.roadCode);
                    secondRadioButton.setText(b2.roadCode + "  " + b2.roadName);

                    if (bridgeDistanceList.size() >= 3) {

                        thirdRadioButton.setVisibility(View.VISIBLE);
                        fourthRadioButton.setVisibility(View.INVISIBLE);

                        Bridge_Distance b3 = bridgeDistanceList.get(2);
                        bridgeNames.add(b3.roadCode);
                        thirdRadioButton.setText(b3.roadCode + "  " + b3.roadName);

                        if (bridgeDistanceList.size() >= 4) {
                            fourthRadioButton.setVisibility(View.VISIBLE);

                            Bridge_Distance b4 = bridgeDistanceList.get(3);
                            bridgeNames.add(b4.roadCode);
                            fourthRadioButton.setText(b4.roadCode + "  " + b4.roadName);
                        }
                    }
                }

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Set",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // If no button is checked, nearestRoadCode and
                                        // selectedBridgeText keep their previous values. On the
                                        // very first use selectedBridgeText is null, and then
                                        // there is no road to set.
                                        if (firstRadioButton.isChecked()) {
                                            selectedBridgeText = firstRadioButton.getText().toString();
                                            // The code is the text before the last double space,
                                            // trimmed, so "R12  Main Road" gives "R12".
                                            nearestRoadCode = selectedBridgeText.substring(0, selectedBridgeText.lastIndexOf("  ")).trim();
                                        } else if (secondRadioButton.isChecked()) {
                                            selectedBridgeText = secondRadioButton.getText().toString();
                                            nearestRoadCode = selectedBridgeText.substring(0, selectedBridgeText.lastIndexOf("  ")).trim();
                                        } else if (thirdRadioButton.isChecked()) {
                                            selectedBridgeText = thirdRadioButton.getText().toString();
                                            nearestRoadCode = selectedBridgeText.substring(0, selectedBridgeText.lastIndexOf("  ")).trim();
                                        } else if (fourthRadioButton.isChecked()) {
                                            selectedBridgeText = fourthRadioButton.getText().toString();
                                            nearestRoadCode = selectedBridgeText.substring(0, selectedBridgeText.lastIndexOf("  ")).trim();
                                        }

                                        if (selectedBridgeText == null) return;
                                        // The field is replaced by a new database helper built on
                                        // the application context before the lookups that follow.
                                        internalDatabase = new InternalDatabase(getApplicationContext());

                                        // Select the district matching the chosen road
                                        String update_value = internalDatabase.getWhereValue("tbl_lga", "lga_name", "lga_id", selectedBridgeText.substring(0, 2), 0);
                                        setSpinnerValue(update_value, districtSpinner);

                                        // This reload rebuilds the road codes and names for the
                                        // current d_code. It then tries to select nearestRoadCode.
                                        reloadNearestBridge(InitialDetailsActivity.this);
                                    }
                                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel restores the full district list (mode 1) before closing
                                // the dialog.
                                reloadDistricts(InitialDetailsActivity.this, 1);
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                // The progress dialog is dismissed only once the road dialog is showing.
                if (alertDialog.isShowing()) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                }
            }

            // Three lists are cleared here; bridgeNames and bridgeRoadNames are kept until the
            // next run of calculate clears them at its start.
            bridgeDistances.clear();
            bridgeRoadCodes.clear();
            bridgeDistanceList.clear();


        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // When no roads are found, the district list is reset to all districts and the toast
            // reports the empty search.
            loadDistricts(1);

            Toast.makeText(this, "No Roads found nearer to the GPS Location within 1000 m (1 km).", Toast.LENGTH_LONG).show();
        }

        // The listener is removed on every run, whether roads were found or not, so each search
        // handles one fix; a new search must call locationmanager again.
        locationManager.removeUpdates(locationListener);
    }


    /**
     * Receives GPS updates requested in locationmanager and hands each fix to calculate; it also
     * warns the user when the provider is turned off.
     */
    public class MyLocationListener implements LocationListener {

        private MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location) {

            // The fields are stored before calculate runs, because it reads latitude, longitude
            // and accuracy from them.
            latitude = location.getLatitude();

            longitude = location.getLongitude();

            accuracy = location.getAccuracy();

            calculate();
        }

        @Override
        public void onProviderDisabled(String provider) {

            // The progress dialog is closed so the user can read the alert; an alert dialog and a
            // toast then both show the same message.
            progressDialog.dismiss();
            // show dialog to warn user that GPS setting has been changed
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(InitialDetailsActivity.this);
            // set title
            alertDialogBuilder.setTitle("Alert!");
            // set dialog icon
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setCancelable(false);
            // set dialog message
            alertDialogBuilder
                    .setMessage("Location access and GPS turned off. Please enable them--\n" +
                            "> Go to Settings\n" +
                            "> Location Services\n" +
                            "> Enable (Access to my location) and (Use GPS satellites)."
                    )
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

            // create alert dialog
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();


            // Toast shown along with the dialog
            Toast.makeText(context, "Location access and GPS turned off. Please enable them--\n" +
                    "> Go to Settings\n" +
                    "> Location Services\n" +
                    "> Enable (Access to my location) and (Use GPS satellites).", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Each setter stores the value on the given activity and returns it, so a caller can set a
     * value and use it in one expression.
     */
    public static String setProvinceCode(InitialDetailsActivity context, String code1) {
        context.p_code = code1;
        return code1;
    }

    public static String setDistrictCode(InitialDetailsActivity context, String code1) {
        context.d_code = code1;
        return code1;
    }

    public static String setLlgCode(InitialDetailsActivity context, String code1) {
        context.l_code = code1;
        return code1;
    }

    /**
     * Returns "" until save_details has generated a uuid.
     */
    public static String getUuid(InitialDetailsActivity context) {
        return context.uuid;
    }

    public static String setProvinceName(InitialDetailsActivity context, String name) {
        context.province_name = name;
        return name;
    }

    public static String getProvinceName(InitialDetailsActivity context) {
        return context.province_name;
    }

    /**
     * The mode is passed on unchanged: 0 filters by p_code, and any other value loads all
     * districts.
     */
    public static void reloadDistricts(InitialDetailsActivity initialDetailsActivity, int i) {
        initialDetailsActivity.loadDistricts(i);
    }

    /**
     * These wrappers let code outside the instance reload the road lists of a given activity; the
     * filtered ones use its current d_code.
     */
    public static void reloadAllRoadCodes(InitialDetailsActivity context) {
        context.loadAllRoadCodes();
    }

    public static void reloadRoadCodes(InitialDetailsActivity context) {
        context.loadRoadCodeFromStateLga();
    }

    public static void reloadRoadNames(InitialDetailsActivity context) {
        context.loadRoadNameFromStateLga();
    }

    public static String getDistrictCode(InitialDetailsActivity initialDetailsActivity) {

        return initialDetailsActivity.d_code;
    }

    /**
     * The Set button in calculate calls this after moving the district spinner, so the road lists
     * are rebuilt before nearestRoadCode is selected.
     */
    public static void reloadNearestBridge(InitialDetailsActivity initialDetailsActivity) {
        initialDetailsActivity.loadNearestBridge();
    }

    /**
     * Holds one candidate road, with its distance already rounded to two decimals of a kilometre,
     * for sorting in calculate.
     */
    public class Bridge_Distance {
        public double distance = 0;
        public String roadCode;
        public String roadName;

        public Bridge_Distance(double distance, String roadCode, String roadName) {
            this.distance = distance;
            this.roadCode = roadCode;
            this.roadName = roadName;

        }
    }

    /*----------Comparator for sorting the list by Bridge distances----------*/
    public class BridgeDistanceComparator implements Comparator<Bridge_Distance> {
        @Override
        public int compare(Bridge_Distance b1, Bridge_Distance b2) {
            // The sign of the difference orders the roads ascending: 0.5 against 1.2 gives a
            // negative difference and -1, so 0.5 sorts first.
            if (b1.distance - b2.distance > 0) {
                return 1;
            } else if (b1.distance - b2.distance < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Generate RANDOM ID
     */
    public String generateUUID() {

        // Produces a random UUID as 36 characters, 32 upper-case hex digits and four hyphens.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Builds the initial details row from the current form and inserts it into
     * tbl_initial_details, returning the insert result; it also sets the uuid, roadCode, dbName
     * and visitDate fields that the save listener uses afterwards.
     */
    public boolean save_details() {
        try {
            // If generation threw, uuid would keep its previous value and the row would be saved
            // with it.
            uuid = generateUUID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // roadCode is refreshed from the spinner, so the row, dbName and the intent extra all
        // carry the same code.
        roadCode = getSpinnerValue(roadCodeSpinner);

        // Set database name from the road code and the current time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // A road code "R12" gives "R12_" followed by the time in the yyyy-MM-dd_HH-mm-ss pattern.
        dbName = roadCode + "_" + sdf.format(new Date());

        // This local variable shadows the roadName field, which is left unchanged here.
        String roadName = getSpinnerValue(roadNameSpinner);
        visitDate = getEditTextValue(visitDateField, 0);

        // create a ContentValues variable

        ContentValues cv = new ContentValues();

        // select table and columns to insert data and insert value
        cv.put("uuid", uuid);
        cv.put("db_name", dbName);
        cv.put("username", username);
        cv.put("observer_name", observer_name);
        // The location columns receive the spinner texts, such as the province name, not the
        // p_code, d_code or l_code looked up earlier.
        cv.put("state", getSpinnerValue(provinceSpinner));
        cv.put("lga", getSpinnerValue(districtSpinner));
        cv.put("llg", getSpinnerValue(llgSpinner));
        cv.put("road_code", roadCode);
        cv.put("road_name", roadName);
        cv.put("visit_date", visitDate);

        // A true result lets the save listener store the uuid, export and move on; false shows
        // "Data Not Saved!".
        return externalDatabase.insertDataInTable(cv, "tbl_initial_details");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search left before its first fix would otherwise keep its location updates.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving: Yes starts HomeActivity2 without calling finish()
        // here, and No only closes the dialog.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle("Warning!!");
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setMessage("Are you sure you want to go to Home Page?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), HomeActivity2.class);
                startActivity(i);
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
