package np.com.softwel.png_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.com.softwel.png_csm.databases.ExternalDatabase;
import np.com.softwel.png_csm.databases.InternalDatabase;
import np.com.softwel.png_csm.models.Construction_Observation_Model;
import np.com.softwel.png_csm.models.Construction_type_Model;
import np.com.softwel.png_csm.models.Initial_details_Model;
import np.com.softwel.png_csm.models.RoadCodeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lookup data and the database rules jobs 4, 5, 10 and 11 rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    private Application app;
    private InternalDatabase internal;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        NewMonitoringTest.signInAndSync(app);
        internal = new InternalDatabase(app);
    }

    private String pcode(String province) {
        return internal.getWhereValue("tbl_province", "pcode", "province_name", province, 0);
    }

    @Test
    public void lookupDataListsEachProvincesOwnDistrictsAndLlgs() {
        List<String> provinces = internal.getAllProvinces();
        assertEquals(22, provinces.size());
        List<String> districts = new ArrayList<>();
        for (String province : provinces) districts.addAll(internal.getDistrictFromProvince(pcode(province)));
        Collections.sort(districts);
        assertEquals(internal.getAllDistricts(), districts);
        assertEquals(List.of("Abau", "Goilala", "Kairuku-Hiri", "Rigo"), internal.getDistrictFromProvince(pcode("Central")));
        assertEquals(List.of("Amazon Bay Rural", "Aroma Rural", "Cloudy Bay Rural"), internal.getLlgFromProvinceDistrict("03", "0301"));

        assertEquals(List.of(), internal.getDistrictFromProvince("99"));
        assertEquals(List.of(), internal.getLlgFromProvinceDistrict("04", "0301"));
        assertEquals("", pcode("Select"));
        assertEquals("", internal.getUsingWherecondn("tbl_road_code", "road_name", "road_code='R9999-99'"));
    }

    @Test
    public void syncedRoadResolvesToItsProvinceAndDistrict() {
        RoadCodeModel road = internal.getStateLgaRoadFromCode("R1104-02");
        assertEquals("Eastern Highlands", road.province_code);
        assertEquals("Kainantu", road.district_code);
        assertEquals("1104", road.dcode);
        assertEquals("Aiyura Valley Road", road.road_name);
        assertNull(internal.getStateLgaRoadFromCode("R9999-99"));
        assertEquals(List.of("R0301-01", "R0301-02"), codes(internal.getRoadCodes("0301")));
        assertEquals(List.of("R0301-01", "R0301-02"), codes(internal.getRoadNames("0301")));
    }

    private static List<String> codes(List<RoadCodeModel> roads) {
        List<String> codes = new ArrayList<>();
        for (RoadCodeModel road : roads) codes.add(road.road_code);
        return codes;
    }

    @Test
    public void typesSortOtherLastAndEmptyTablesRestartTheirKeys() {
        String[][] types = {{"Earthworks", "Other"}, {"Earthworks", "Embankment"}, {"Drainage", "Culvert"},
                {"Earthworks", "Clearing and Grubbing"}};
        insertTypes(types);
        List<String> earthworks = new ArrayList<>();
        for (Construction_type_Model type : internal.getType("Earthworks")) earthworks.add(type.type);
        assertEquals(List.of("Clearing and Grubbing", "Embankment", "Other"), earthworks);
        assertEquals("Drainage", internal.getCategory().get(0).observation_category);
        internal.emptyTable(InternalDatabase.TABLE_CONSTRUCTION_TYPE);
        insertTypes(new String[][]{{"Drainage", "Culvert"}});
        assertEquals(1, internal.getType("Drainage").get(0).id);

        ExternalDatabase external = new ExternalDatabase(app);
        ContentValues row = new ContentValues();
        row.put("road_code", "R0301-01");
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.emptyTable(ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        assertEquals(1, external.getInitialDetail().get(0).ini_id);
        assertTrue(external.checkDataBase(CommonActivity.CURRENT_DB_PATH));
        assertFalse(external.checkDataBase("/data/np.com.softwel.png_csm/databases/none.db"));
        assertFalse(external.checkDataBase("/data/np.com.softwel.png_csm/databases"));
    }

    private void insertTypes(String[][] types) {
        ContentValues[] rows = new ContentValues[types.length];
        for (int i = 0; i < types.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("observation_category", types[i][0]);
            rows[i].put("type", types[i][1]);
            rows[i].put("obs_note", "");
        }
        internal.insertData(rows, InternalDatabase.TABLE_CONSTRUCTION_TYPE, new String[]{"observation_category", "type", "obs_note"});
    }

    /** Reports saved by versions 1 and 2 of the app keep their rows and get the columns added since. */
    @Test
    public void olderReportDatabasesAreUpgradedWithTheirRows() {
        for (int version = 1; version <= 2; version++) {
            File file = app.getDatabasePath(ExternalDatabase.DATABASE_NAME);
            file.delete();
            try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
                old.execSQL("CREATE TABLE tbl_initial_details (ini_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR,"
                        + " db_name VARCHAR, username VARCHAR, observer_name VARCHAR, state VARCHAR, lga VARCHAR,"
                        + " road_code VARCHAR, road_name VARCHAR, visit_date VARCHAR" + (version == 2 ? ", llg VARCHAR)" : ")"));
                old.execSQL("CREATE TABLE tbl_construction_observation_details (cons_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uuid VARCHAR, road_code VARCHAR, form_id VARCHAR, observation_category VARCHAR,"
                        + " observation_item VARCHAR, location VARCHAR, observation_notes VARCHAR, quality_rating VARCHAR,"
                        + " latitude REAL NOT NULL DEFAULT 0, longitude REAL NOT NULL DEFAULT 0,"
                        + " altitude REAL NOT NULL DEFAULT 0, date VARCHAR)");
                old.execSQL("CREATE TABLE tbl_file (file_id INTEGER PRIMARY KEY AUTOINCREMENT, form_id VARCHAR,"
                        + " file_name VARCHAR, file_note VARCHAR, file_type VARCHAR, file_b BLOB)");
                old.execSQL("INSERT INTO tbl_initial_details (road_code, state) VALUES ('R0301-01', 'Central')");
                old.execSQL("INSERT INTO tbl_construction_observation_details (form_id, observation_category)"
                        + " VALUES ('F1', 'Drainage')");
                old.setVersion(version);
            }
            ExternalDatabase external = new ExternalDatabase(app);
            Initial_details_Model details = external.getInitialDetail().get(0);
            assertEquals("Central", details.province);
            assertNull(details.llg);
            Construction_Observation_Model observation = external.getConstructionObs("F1").get(0);
            assertEquals("Drainage", observation.observation_category);
            assertNull(observation.multiple_obs_note);
            external.close();
        }
    }
}
