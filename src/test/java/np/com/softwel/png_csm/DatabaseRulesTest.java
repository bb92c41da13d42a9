/*
 * Robolectric tests of InternalDatabase, which holds lookup data (provinces, districts, LLGs,
 * roads, construction types), and ExternalDatabase, which holds report rows. They run after
 * AppHost.prepare and a sign-in with sync have filled the lookup tables. The tests cover filtering
 * by code, empty results for unknown codes, the search for roads near a position, the order of
 * types, keys starting again at 1 after emptyTable, checkDataBase, and the upgrade of databases
 * written with schema versions 1 and 2.
 */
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
        // Runs before internal is opened. The fixed counts below, 22 provinces and 8 roads, rest
        // on what this sync stores.
        NewMonitoringTest.signInAndSync(app);
        internal = new InternalDatabase(app);
    }

    private String pcode(String province) {
        // Maps a province name to its pcode; an unknown name such as "Select" yields "".
        return internal.getWhereValue("tbl_province", "pcode", "province_name", province, 0);
    }

    @Test
    public void lookupDataListsEachProvincesOwnDistrictsAndLlgs() {
        List<String> provinces = internal.getAllProvinces();
        assertEquals(22, provinces.size());
        List<String> districts = new ArrayList<>();
        // The sorted union of every province's districts must equal getAllDistricts. So no
        // district is listed under two provinces or under none, and getAllDistricts is in the same
        // sorted order.
        for (String province : provinces) districts.addAll(internal.getDistrictFromProvince(pcode(province)));
        Collections.sort(districts);
        assertEquals(internal.getAllDistricts(), districts);
        assertEquals(List.of("Abau", "Goilala", "Kairuku-Hiri", "Rigo"), internal.getDistrictFromProvince(pcode("Central")));
        assertEquals(List.of("Amazon Bay Rural", "Aroma Rural", "Cloudy Bay Rural"), internal.getLlgFromProvinceDistrict("03", "0301"));

        assertEquals(List.of(), internal.getDistrictFromProvince("99"));
        // District 0301 exists but belongs to province 03, so asking for it under 04 returns
        // nothing: both codes must match.
        assertEquals(List.of(), internal.getLlgFromProvinceDistrict("04", "0301"));
        assertEquals("", pcode("Select"));
        // An unknown road gives "" rather than null.
        assertEquals("", internal.getUsingWherecondn("tbl_road_code", "road_name", "road_code='R9999-99'"));
    }

    @Test
    public void syncedRoadResolvesToItsProvinceAndDistrict() {
        RoadCodeModel road = internal.getStateLgaRoadFromCode("R1104-02");
        // For a synced road the province_code and district_code fields hold names, while dcode
        // holds the code; an unknown road code gives null.
        assertEquals("Eastern Highlands", road.province_code);
        assertEquals("Kainantu", road.district_code);
        assertEquals("1104", road.dcode);
        assertEquals("Aiyura Valley Road", road.road_name);
        assertNull(internal.getStateLgaRoadFromCode("R9999-99"));
        assertEquals(List.of("R0301-01", "R0301-02"), codes(internal.getRoadCodes("0301")));
        // Looking up by district code 0301, getRoadCodes and getRoadNames both return the same two
        // roads.
        assertEquals(List.of("R0301-01", "R0301-02"), codes(internal.getRoadNames("0301")));
    }

    /** The sync stores no position, so a synced road reads back at 0,0 and lies in no search box. */
    @Test
    public void roadsAreListedWithTheirPositionAndFoundNearOne() {
        List<RoadCodeModel> synced = internal.getRoadCodeSync();
        assertEquals(8, synced.size());
        assertEquals(0, synced.get(0).latitude, 0);
        // Every synced road sits at 0,0, so a search near -9.44, 147.18 finds none.
        assertEquals(List.of(), internal.getSelectedRoadCode(-9.44, 147.18, 0.01, 0.01));

        ContentValues placed = new ContentValues();
        placed.put("road_code", "R0401-03");
        placed.put("road_name", "Hubert Murray Highway");
        placed.put("dcode", "0401");
        placed.put("latitude", "-9.44");
        placed.put("longitude", "147.18");
        // The column array names the keys copied from each row, here including the position stored
        // as text.
        assertTrue(internal.insertData(new ContentValues[]{placed}, InternalDatabase.TABLE_ROAD_CODE,
                new String[]{"road_code", "road_name", "dcode", "latitude", "longitude"}));
        List<RoadCodeModel> near = internal.getSelectedRoadCode(-9.445, 147.185, 0.01, 0.01);
        assertEquals(List.of("R0401-03"), codes(near));
        // The road inserted here comes back with codes, 04 and 0401, in the fields that held names
        // for the synced road.
        assertEquals(List.of("04", "0401"), List.of(near.get(0).province_code, near.get(0).district_code));
        assertEquals(147.18, near.get(0).longitude, 0);
        // 8 synced roads plus the one inserted make 9.
        assertEquals(9, internal.getRoadCodeSync().size());
        // Naming a column the table lacks makes insertData return false, and no row is added, so
        // the count stays 9.
        assertFalse(internal.insertData(new ContentValues[]{placed}, InternalDatabase.TABLE_ROAD_CODE, new String[]{"elevation"}));
        assertEquals(9, internal.getRoadCodeSync().size());
    }

    private static List<String> codes(List<RoadCodeModel> roads) {
        List<String> codes = new ArrayList<>();
        for (RoadCodeModel road : roads) codes.add(road.road_code);
        return codes;
    }

    @Test
    public void typesSortOtherLastAndEmptyTablesRestartTheirKeys() {
        // "Other" is inserted first but must come back last, with the remaining types in
        // alphabetical order.
        String[][] types = {{"Earthworks", "Other"}, {"Earthworks", "Embankment"}, {"Drainage", "Culvert"},
                {"Earthworks", "Clearing and Grubbing"}};
        insertTypes(types);
        List<String> earthworks = new ArrayList<>();
        for (Construction_type_Model type : internal.getType("Earthworks")) earthworks.add(type.type);
        assertEquals(List.of("Clearing and Grubbing", "Embankment", "Other"), earthworks);
        // Drainage sorts before Earthworks, so it is the first category.
        assertEquals("Drainage", internal.getCategory().get(0).observation_category);
        internal.emptyTable(InternalDatabase.TABLE_CONSTRUCTION_TYPE);
        insertTypes(new String[][]{{"Drainage", "Culvert"}});
        // The key is 1 again after emptyTable, so the table's autoincrement counter was reset and
        // not just its rows removed.
        assertEquals(1, internal.getType("Drainage").get(0).id);

        ExternalDatabase external = new ExternalDatabase(app);
        ContentValues row = new ContentValues();
        row.put("road_code", "R0301-01");
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.emptyTable(ExternalDatabase.TABLE_INITIAL_DETAILS);
        external.insertDataInTable(row, ExternalDatabase.TABLE_INITIAL_DETAILS);
        // Two rows inserted, the table emptied, one more inserted: the new key is 1, not 3.
        assertEquals(1, external.getInitialDetail().get(0).ini_id);
        assertTrue(external.checkDataBase(CommonActivity.CURRENT_DB_PATH));
        assertFalse(external.checkDataBase("/data/np.com.softwel.png_csm/databases/none.db"));
        // True only for the existing working database path; a missing file and a folder both give
        // false.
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

    /** Lookup databases of versions 1 and 2 are brought up to a new one's tables and lookup rows. */
    @Test
    public void olderLookupDatabasesAreUpgradedToTheNewTables() {
        for (int version = 1; version <= 2; version++) {
            // Closed before the file is deleted, so no open handle keeps using the old database.
            internal.close();
            File file = app.getDatabasePath("png_csm_in.db");
            file.delete();
            try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
                // A version-1 lookup database: a road table without position columns and a type
                // table without obs_note. Version 2 adds empty province, district and LLG tables.
                old.execSQL("CREATE TABLE tbl_road_code (rc_id INTEGER PRIMARY KEY AUTOINCREMENT, road_code VARCHAR,"
                        + " road_name VARCHAR, road_class VARCHAR, dcode VARCHAR, dyear VARCHAR)");
                old.execSQL("CREATE TABLE tbl_construction_type (cons_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " observation_category VARCHAR, type VARCHAR)");
                if (version == 2) {
                    old.execSQL("CREATE TABLE tbl_province (p_id INTEGER, id int, pcode VARCHAR, province_name VARCHAR)");
                    old.execSQL("CREATE TABLE tbl_district (d_id INTEGER, id int, pcode VARCHAR, dcode VARCHAR, district_name VARCHAR)");
                    old.execSQL("CREATE TABLE tbl_llg (l_id INTEGER, id int, pcode VARCHAR, dcode VARCHAR, lcode VARCHAR, llg_name VARCHAR)");
                }
                // Written to the file's user_version, so InternalDatabase finds an older version
                // when it opens the file.
                old.setVersion(version);
            }
            internal = new InternalDatabase(app);
            // The lookup rows appear even for version 2, whose province, district and LLG tables
            // existed but were empty.
            assertEquals(22, internal.getAllProvinces().size());
            assertEquals(List.of("Amazon Bay Rural", "Aroma Rural", "Cloudy Bay Rural"), internal.getLlgFromProvinceDistrict("03", "0301"));
            // Inserting with obs_note only works if the upgrade added that column.
            insertTypes(new String[][]{{"Drainage", "Culvert"}});
            assertEquals("Culvert", internal.getType("Drainage").get(0).type);
            ContentValues road = new ContentValues();
            road.put("road_code", "R0301-01");
            internal.insertData(new ContentValues[]{road}, InternalDatabase.TABLE_ROAD_CODE, new String[]{"road_code"});
            // The added latitude column reads back as 0 for a road stored without a position.
            assertEquals(0, internal.getRoadCodeSync().get(0).latitude, 0);
        }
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
                // The old state column is read back as the model's province, as the assertion on
                // Central shows.
                old.execSQL("INSERT INTO tbl_initial_details (road_code, state) VALUES ('R0301-01', 'Central')");
                old.execSQL("INSERT INTO tbl_construction_observation_details (form_id, observation_category)"
                        + " VALUES ('F1', 'Drainage')");
                old.setVersion(version);
            }
            ExternalDatabase external = new ExternalDatabase(app);
            Initial_details_Model details = external.getInitialDetail().get(0);
            assertEquals("Central", details.province);
            // llg stays null for both versions, since the old row never set it.
            assertNull(details.llg);
            Construction_Observation_Model observation = external.getConstructionObs("F1").get(0);
            assertEquals("Drainage", observation.observation_category);
            // Old rows have no value in the column added since, so it reads as null.
            assertNull(observation.multiple_obs_note);
            // Closed so that the next pass can delete and recreate the file.
            external.close();
        }
    }
}
