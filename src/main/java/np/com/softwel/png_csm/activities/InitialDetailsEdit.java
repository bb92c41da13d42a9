/*
 * Shows the initial details of a saved record in disabled spinners and a date field, then hands on
 * to the observation list. onCreate first fills the province, district, LLG and road-code spinners
 * with every option from the internal database. It then reads records from the external database;
 * for each one it sets the saved values, resolves p_code, d_code and l_code, and reloads road
 * names for the district code. Because fields are overwritten on each pass, the last record read
 * decides what is shown and passed on. Continue stores that uuid in the default shared preferences
 * and starts Observation_List with dbname, road_code and date.
 */
package np.com.softwel.png_csm.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import np.com.softwel.png_csm.CommonActivity;
import np.com.softwel.png_csm.R;
import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.Initial_details_Model;
import np.com.softwel.png_csm.models.RoadCodeModel;

public class InitialDetailsEdit extends CommonActivity {
    public ExternalDatabase externalDatabase;
    public InternalDatabase internalDatabase;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public Spinner roadCodeSpinner, roadNameSpinner, provinceSpinner, districtSpinner, llgSpinner;
    public String databaseName = "";

    public ArrayList<String> provinces = new ArrayList<>();
    public ArrayList<String> districts = new ArrayList<>();
    public ArrayList<String> llgs = new ArrayList<>();
    public String roadCode = "", visitDate = "";
    public Button saveButton;
    public static EditText dateField;
    private static int hour, minute;
    private static String _day, _month;
    private String p_code = "0", d_code = "0", l_code = "0";
    private String uuid = "",observer_name="",province_name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_details_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CommonActivity.setStatusBarGradiant(InitialDetailsEdit.this,R.drawable.gradient_bg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_png_logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // getStringExtra returns null when the launching intent has no dbname; the value is only
        // forwarded to Observation_List.
        databaseName = getIntent().getStringExtra("dbname");

        externalDatabase = new ExternalDatabase(getApplicationContext());
        internalDatabase = new InternalDatabase(getApplicationContext());

        dateField = (EditText) findViewById(R.id.date);

        roadCodeSpinner = (Spinner) findViewById(R.id.road_code);
        // Each spinner is disabled, so the user cannot change the values shown.
        roadCodeSpinner.setEnabled(false);
        provinceSpinner = (Spinner) findViewById(R.id.province);
        provinceSpinner.setEnabled(false);
        districtSpinner = (Spinner) findViewById(R.id.district);
        districtSpinner.setEnabled(false);
        llgSpinner = (Spinner) findViewById(R.id.llg);
        llgSpinner.setEnabled(false);
        roadNameSpinner = (Spinner) findViewById(R.id.road_name);
        roadNameSpinner.setEnabled(false);

        loadProvinces();
        // Mode 1 loads every district and LLG because p_code and d_code still hold "0" at this
        // point and are set only in the loop below.
        loadDistricts(1);
        loadLlg(1);
        loadAllRoadCodes();

        ArrayList<Initial_details_Model> initial_details = externalDatabase.getInitialDetail();

        // With no records, nothing is set, and the uuid, road code and date handed on by Continue
        // keep their initial values.
        for (int i = 0; i < initial_details.size(); i++) {
            uuid = initial_details.get(i).getUuid();
            roadCode = initial_details.get(i).getRoad_code();
            String roadName = initial_details.get(i).getRoad_name();
            visitDate = initial_details.get(i).getVisit_date();
            String province = initial_details.get(i).getProvince();
            String district = initial_details.get(i).getDistrict();
            String llg = initial_details.get(i).getLlg();


            // When the road code is in the internal road table, its province and district take
            // priority over the names saved in the record; the saved LLG is always shown.
            RoadCodeModel road_details = internalDatabase.getStateLgaRoadFromCode(roadCode);
            if (road_details != null) {
                setSpinnerValue(road_details.province_code, provinceSpinner);
                setSpinnerValue(road_details.district_code, districtSpinner);
                setSpinnerValue(llg, llgSpinner);

                // The codes are resolved before loadRoadNameFromProvinceDistrict runs, because
                // that method filters road names by d_code.
                p_code = internalDatabase.getWhereValue("tbl_province", "pcode", "province_name", road_details.province_code, 0);
                d_code = internalDatabase.getWhereValue("tbl_district", "dcode", "district_name", road_details.district_code, 0);
                l_code = internalDatabase.getWhereValue("tbl_llg", "lcode", "llg_name", llg, 0);

                setSpinnerValue(roadCode, roadCodeSpinner);
                // The road-name spinner is refilled before its value is set, so the saved name is
                // matched against this district's list.
                loadRoadNameFromProvinceDistrict();
                setSpinnerValue(road_details.road_name, roadNameSpinner);
            } else {
                // Fallback for a code missing from the internal road table: the record's own
                // province, district and road name are used.
                setSpinnerValue(province, provinceSpinner);
                setSpinnerValue(district, districtSpinner);
                setSpinnerValue(llg, llgSpinner);

                p_code = internalDatabase.getWhereValue("tbl_province", "pcode", "province_name", province, 0);
                d_code = internalDatabase.getWhereValue("tbl_district", "dcode", "district_name", district, 0);
                l_code = internalDatabase.getWhereValue("tbl_llg", "lcode", "llg_name", llg, 0);

                setSpinnerValue(roadCode, roadCodeSpinner);
                loadRoadNameFromProvinceDistrict();
                setSpinnerValue(roadName, roadNameSpinner);
            }

            setEditextValue(visitDate, dateField);

        }

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setText("Continue");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The uuid travels through shared preferences, while the other values travel as
                // intent extras.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("uuid", uuid);
                preferencesEditor.apply();

                Intent obs = new Intent(InitialDetailsEdit.this, Observation_List.class);
                obs.putExtra("dbname", databaseName);
                obs.putExtra("road_code", roadCode);
                obs.putExtra("date", visitDate);
                startActivity(obs);
            }
        });
    }

    /**
     * Lists road codes in the order getAllRoadCodes returns them; an empty table leaves the
     * spinner with no entries.
     */
    private void loadAllRoadCodes() {

        ArrayList<RoadCodeModel> roadCodeModels = internalDatabase.getAllRoadCodes();
        ArrayList<String> roadCodes = new ArrayList<String>();
        if (roadCodeModels.size() > 0) {
            for (int i = 0; i < roadCodeModels.size(); i++) {
                roadCodes.add(roadCodeModels.get(i).getRoad_code());
            }
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(InitialDetailsEdit.this,
                R.layout.spinner_bg, roadCodes);
        aa.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadCodeSpinner.setAdapter(aa);
    }

    /**
     * mode 0 limits districts to the current p_code; any other value loads all districts.
     */
    private void loadDistricts(int mode) {
        // Cleared first because the adapter is built over this same list, so a repeat call
        // replaces the entries rather than appending to them.
        districts.clear();
        ArrayList<String> districtNames;
        if (mode == 0)
            districtNames = internalDatabase.getDistrictFromProvince(p_code);
        else
            districtNames = internalDatabase.getAllDistricts();

        if (districtNames.size() > 0) {
            districts.addAll(districtNames);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(
                InitialDetailsEdit.this, R.layout.spinner_bg, districts);
        aa.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        districtSpinner.setAdapter(aa);
    }

    /**
     * mode 0 limits LLGs to the current p_code and d_code; any other value loads all LLGs.
     */
    private void loadLlg(int mode) {
        // Cleared for the same reason as districts, since the adapter wraps llgs directly.
        llgs.clear();
        ArrayList<String> llgNames;
        if (mode == 0)
            llgNames = internalDatabase.getLlgFromProvinceDistrict(p_code, d_code);
        else
            llgNames = internalDatabase.getAllLlg();

        if (llgNames.size() > 0) {
            llgs.addAll(llgNames);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(
                InitialDetailsEdit.this, R.layout.spinner_bg, llgs);
        aa.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        llgSpinner.setAdapter(aa);
    }

    /**
     * Fills the province spinner with every province name and replaces any earlier contents of
     * provinces.
     */
    private void loadProvinces() {
        ArrayList<String> provinceNames = internalDatabase.getAllProvinces();
        provinces.clear();
        if (provinceNames.size() > 0) {
            provinces.addAll(provinceNames);
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(
                InitialDetailsEdit.this, R.layout.spinner_bg, provinces);
        aa.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        provinceSpinner.setAdapter(aa);
    }

    /**
     * Road names are filtered by d_code alone, and p_code plays no part. Unlike the other loaders,
     * this method builds a fresh list on each call.
     */
    private void loadRoadNameFromProvinceDistrict() {
        ArrayList<RoadCodeModel> roads_list = internalDatabase.getRoadNames(d_code);
        ArrayList<String> roadNames = new ArrayList<String>();
        if (roads_list.size() > 0) {
            for (int i = 0; i < roads_list.size(); i++) {
                roadNames.add(roads_list.get(i).getRoad_name());
            }
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(InitialDetailsEdit.this,
                R.layout.spinner_bg, roadNames);
        aa.setDropDownViewResource(R.layout.dropdown_spinner_bg);
        roadNameSpinner.setAdapter(aa);
    }
}
