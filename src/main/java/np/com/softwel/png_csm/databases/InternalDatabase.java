/*
 * Keeps a local SQLite store of provinces, districts, LLGs, road codes and construction types at
 * version 3, and fills it from a bundled SQL asset the first time tbl_province is empty. The query
 * methods each open the helper's database, run one statement, copy the cursor rows into a list, a
 * string or a model, then close the cursor and the database, so no connection is held between
 * calls. insertData bulk-loads rows in one transaction. emptyTable clears a table and its
 * autoincrement counter, so the two can be paired to reload a table. Upgrades from older versions
 * run fall-through steps that end in a rebuild through onCreate.
 */
package np.com.softwel.png_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import np.com.softwel.png_csm.models.Construction_type_Model;
import np.com.softwel.png_csm.models.RoadCodeModel;

public class InternalDatabase extends SQLiteOpenHelper {

    // database name.
    private static final String KEY_DATABASE_NAME = "png_csm_in.db";

    // database version
    private static final int KEY_DATABASE_VERSION = 3;

    /**
     * Held only so that onCreate can open the seed file from the app's assets.
     */
    private final Context context;

    /**
     * Public table names used by the queries and by the drop steps in onUpgrade; onCreate spells
     * the same names out literally, so renaming one means changing both places.
     */
    public static final String TABLE_STATE = "tbl_state";
    public static final String TABLE_LGA = "tbl_lga";
    public static final String TABLE_ROAD_LUT = "tbl_road_lut";
    public static final String TABLE_ROAD_CODE = "tbl_road_code";
    public static final String TABLE_CONSTRUCTION_TYPE = "tbl_construction_type";
    public static final String TABLE_PROVINCE = "tbl_province";
    public static final String TABLE_DISTRICT = "tbl_district";
    public static final String TABLE_LLG = "tbl_llg";

    public InternalDatabase(Context context) {
        // Passing null uses the default cursor factory; on first open SQLiteOpenHelper compares
        // KEY_DATABASE_VERSION with the version stored in the file and calls onCreate for a new
        // file or onUpgrade for an older one.
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The table name is concatenated into both statements, so it must be a plain table name such
     * as one of the constants above.
     */
    public void emptyTable(String tbl) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + tbl);
            // Resetting SEQ makes the next AUTOINCREMENT key start again at 1; for a table
            // declared without AUTOINCREMENT, such as tbl_state, no SQLITE_SEQUENCE row matches
            // and the update changes nothing.
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + tbl + "'");
            db.close();

        } catch (Exception ex) {
            // Errors are printed and swallowed, so the caller gets no signal; if the delete
            // throws, the sequence reset and the close are skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Returns every district name sorted ascending, repeats included; an empty table yields an
     * empty list, never null.
     */
    public ArrayList<String> getAllDistricts() {

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_DISTRICT + " ORDER BY district_name ASC";
        Cursor cursor = db.rawQuery(sql, null);

        // getCount guards the loop and moveToFirst positions on the first row; with zero rows the
        // list stays empty.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("district_name")));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Same pattern as getAllDistricts over tbl_llg, returning LLG names in ascending order.
     */
    public ArrayList<String> getAllLlg() {

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_LLG + " ORDER BY llg_name ASC";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("llg_name")));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<String> getAllProvinces() {

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT collapses rows that share a province name, so each name appears once, sorted
        // ascending.
        String sql = "SELECT DISTINCT " + "province_name" + " FROM " + TABLE_PROVINCE + " ORDER BY province_name ASC";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("province_name")));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Reads only code and name, so the other model fields keep their defaults; road_code is
     * VARCHAR and sorts as text, so R10 comes before R2.
     */
    public ArrayList<RoadCodeModel> getAllRoadCodes() {

        ArrayList<RoadCodeModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM tbl_road_code ORDER BY road_code ASC";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    RoadCodeModel obj = new RoadCodeModel();
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Only observation_category is selected, so each model carries one distinct category and its
     * other fields keep their defaults.
     */
    public ArrayList<Construction_type_Model> getCategory() {

        ArrayList<Construction_type_Model> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT DISTINCT " + "observation_category" + " FROM " + TABLE_CONSTRUCTION_TYPE + " ORDER BY observation_category ASC";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    Construction_type_Model obj = new Construction_type_Model();
                    obj.observation_category = cursor.getString(cursor.getColumnIndex("observation_category"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the names of districts whose pcode equals the given code, sorted ascending.
     */
    public ArrayList<String> getDistrictFromProvince(String pcode) {

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_DISTRICT + " WHERE pcode=? ORDER BY district_name ASC";
        // String.valueOf turns a null code into the text "null", so rawQuery gets no null argument
        // and such a call finds no district unless a row stores that text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pcode)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("district_name")));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Both codes must match, which narrows the LLGs to one district in one province; null codes
     * become "null" as in getDistrictFromProvince.
     */
    public ArrayList<String> getLlgFromProvinceDistrict(String pcode, String dcode) {

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_LLG + " WHERE pcode=? AND dcode=? ORDER BY llg_name ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(pcode), String.valueOf(dcode)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(cursor.getColumnIndex("llg_name")));
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Reads every road with its position; with no ORDER BY, rows come back in whatever order
     * SQLite returns them.
     */
    public ArrayList<RoadCodeModel> getRoadCodeSync() {

        ArrayList<RoadCodeModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM tbl_road_code";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    RoadCodeModel obj = new RoadCodeModel();
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                    obj.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    obj.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;

    }

    /**
     * Roads of one district sorted by road_code; getRoadNames runs the same filter sorted by
     * road_name instead.
     */
    public ArrayList<RoadCodeModel> getRoadCodes(String dcode) {

        ArrayList<RoadCodeModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM tbl_road_code WHERE dcode=? ORDER BY road_code ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dcode)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    RoadCodeModel obj = new RoadCodeModel();
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<RoadCodeModel> getRoadNames(String dcode) {

        ArrayList<RoadCodeModel> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM tbl_road_code WHERE dcode=? ORDER BY road_name ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dcode)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    RoadCodeModel obj = new RoadCodeModel();
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns roads whose stored point lies inside a box of plus or minus lat_range and lng_range
     * around the user's position, each with the province code of its district.
     */
    public ArrayList<RoadCodeModel> getSelectedRoadCode(double user_lat, double user_lng, double lat_range, double lng_range) {

        ArrayList<RoadCodeModel> list = new ArrayList<>();
        String start_lat, end_lat, start_lng, end_lng;
        double start_lat_value, end_lat_value, start_lng_value, end_lng_value;

        // Example: user_lat -6.20 with lat_range 0.05 gives bounds -6.25 and -6.15; the longitude
        // bounds are built the same way.
        start_lat_value = user_lat - lat_range;
        end_lat_value = user_lat + lat_range;
        start_lng_value = user_lng - lng_range;
        end_lng_value = user_lng + lng_range;

        // The bounds are inlined into the SQL as Java decimal text; very small or very large
        // values print in exponent form, such as 1.0E-4, which SQLite also reads as a number.
        start_lat = String.valueOf(start_lat_value);
        end_lat = String.valueOf(end_lat_value);
        start_lng = String.valueOf(start_lng_value);
        end_lng = String.valueOf(end_lng_value);

        SQLiteDatabase db = this.getReadableDatabase();
        // BETWEEN includes both ends, and it needs the lower bound first. A negative range swaps
        // the bounds, and then nothing matches. A road stored without a position matches nothing.
        String sql = "SELECT r.*, d.pcode FROM tbl_road_code r LEFT JOIN tbl_district d ON d.dcode = r.dcode WHERE latitude BETWEEN " + start_lat + " AND " + end_lat + " AND longitude BETWEEN " + start_lng + " AND " + end_lng;
        // The LEFT JOIN keeps a road whose dcode has no district row, with pcode null; a dcode
        // shared by several district rows returns that road once per row.
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    RoadCodeModel obj = new RoadCodeModel();
                    // province_code holds the joined district's pcode, while district_code holds
                    // the road's own dcode.
                    obj.province_code = cursor.getString(cursor.getColumnIndex("pcode"));
                    obj.district_code = cursor.getString(cursor.getColumnIndex("dcode"));
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                    obj.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    obj.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Resolves a road code to its province, district and LLG names through the district code.
     * Names are stored in the *_code fields of the model. When several rows match, the last row
     * wins. When none match, null is returned.
     */
    public RoadCodeModel getStateLgaRoadFromCode(String roadcode) {

        RoadCodeModel obj = new RoadCodeModel();
        SQLiteDatabase db = this.getReadableDatabase();
        // LLGs join the road by district code only, so each LLG in the road's district gives one
        // row; names come through the LLG's pcode and dcode, and the road drops out if any inner
        // join finds no match.
        String sql = "SELECT province_name, district_name, llg_name, road_code, road_name, b.dcode FROM tbl_llg a" +
                " INNER JOIN tbl_road_code b ON a.dcode=b.dcode" +
                " INNER JOIN tbl_province p ON p.pcode = a.pcode" +
                " INNER JOIN tbl_district d ON d.dcode = a.dcode" +
                " WHERE b.road_code=? ;";

        // A null road code is bound as the text "null", the same way as in the other lookups.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(roadcode)});

        if (cursor.getCount() == 0) {
            obj = null;
        } else {
            if (cursor.moveToFirst()) {
                do {

                    // Each row overwrites the previous one, so the LLG comes from whichever row
                    // the cursor returns last.
                    obj.province_code = cursor.getString(cursor.getColumnIndex("province_name"));
                    obj.district_code = cursor.getString(cursor.getColumnIndex("district_name"));
                    obj.llg_code = cursor.getString(cursor.getColumnIndex("llg_name"));
                    // The column is selected as b.dcode and SQLite names it dcode in the result,
                    // which is the name getColumnIndex looks up; this field gets the raw code
                    // while district_code gets the name.
                    obj.dcode = cursor.getString(cursor.getColumnIndex("dcode"));
                    obj.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                    obj.road_name = cursor.getString(cursor.getColumnIndex("road_name"));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return obj;

    }

    /**
     * The CASE key puts the type 'Other' after all the rest, and the others sort ascending, so
     * Bridge, Other, Culvert comes back as Bridge, Culvert, Other; the match on 'Other' is exact
     * and case-sensitive under SQLite's default collation.
     */
    public ArrayList<Construction_type_Model> getType(String category) {

        ArrayList<Construction_type_Model> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_CONSTRUCTION_TYPE + " WHERE observation_category=? ORDER BY CASE WHEN type='Other' THEN 1 ELSE 0 END ASC, type ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(category)});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    Construction_type_Model obj = new Construction_type_Model();
                    obj.id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    obj.type = cursor.getString(cursor.getColumnIndex("type"));
                    list.add(obj);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns one value of column from table for a raw SQL where clause; with several distinct
     * values the last row read wins, and with none the result is the empty string.
     */
    public String getUsingWherecondn(String table, String column, String where) {

        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        // column and where are concatenated and table is placed through %s, so all three must be
        // valid SQL text; the empty argument array means where must carry its values inline.
        Cursor cursor = db.rawQuery(String.format("SELECT DISTINCT " + column + " FROM %s WHERE " + where, table), new String[]{});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    // getString gives null for a SQL NULL, and String.valueOf turns that into the
                    // text "null".
                    result = String.valueOf(cursor.getString(cursor.getColumnIndex(column)));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * Like getUsingWherecondn, but the compared value is bound as a parameter, so only names are
     * spliced into the SQL; ctype 1 reads the value as an int before turning it into text, and any
     * other ctype reads it as text. The last row wins, and the result is empty when nothing
     * matches.
     */
    public String getWhereValue(String table, String column, String where_column, String where_column_value, int ctype) {

        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                String.format("SELECT DISTINCT " + column + " FROM %s WHERE " + where_column + "=?", table),
                new String[]{where_column_value});

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    result = ((ctype == 1) ? String.valueOf(cursor.getInt(cursor.getColumnIndex(column))) :
                            String.valueOf(cursor.getString(cursor.getColumnIndex(column))));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        db.close();
        return result;
    }

    // Inserts all rows into the given table in a single transaction
    public boolean insertData(ContentValues[] rows, String tblName, String[] fields) {

        // Every listed field is bound as text, so each ContentValues row must hold a non-null
        // value for every field, or toString throws. Any exception skips setTransactionSuccessful,
        // so the whole batch is rolled back, no row from it stays, and false is returned.
        boolean stored = false;
        // The helper compiles insert statements for tblName on this connection; column positions
        // are looked up by name for each field of each row.
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, tblName);
        try {
            db.beginTransaction();
            for (ContentValues row : rows) {
                ih.prepareForInsert();
                for (String field : fields) {
                    // Columns not named in fields are not inserted, so they take their defaults,
                    // or the next sequence value for an AUTOINCREMENT key.
                    ih.bind(ih.getColumnIndex(field), row.get(field).toString());
                }
                ih.execute();
            }
            db.setTransactionSuccessful();
            stored = true;
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            // endTransaction commits only when setTransactionSuccessful has run; being in finally,
            // it ends the transaction on every path, and the database itself is left open.
            db.endTransaction();
            // Releases the helper's compiled statements.
            ih.close();
        }
        return stored;
    }

    /**
     * Runs for a new file and again from onUpgrade after its drops; every step sits in one try, so
     * a failing statement stops the later steps and is only printed, and the helper still records
     * the version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_province(" +
                    "p_id     INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id   int, " +
                    "pcode   VARCHAR, " +
                    "province_name VARCHAR" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_district(" +
                    "d_id     INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id   int, " +
                    "pcode   VARCHAR, " +
                    "dcode   VARCHAR, " +
                    "district_name VARCHAR" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_llg(" +
                    "l_id     INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id   int, " +
                    "pcode   VARCHAR, " +
                    "dcode   VARCHAR, " +
                    "lcode   VARCHAR, " +
                    "llg_name VARCHAR" +
                    ");");

            // tbl_state, tbl_lga and tbl_road_lut have no AUTOINCREMENT key, so emptyTable's
            // counter reset finds nothing for them.
            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_state(" +
                    "st_id     INTEGER, " +
                    "st_code   VARCHAR, " +
                    "st_code_n VARCHAR, " +
                    "st_name   VARCHAR" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_lga(" +
                    "lga_id     INTEGER, " +
                    "lga_code   VARCHAR, " +
                    "lga_code_n VARCHAR, " +
                    "lga_name   VARCHAR" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_road_lut(" +
                    "id    INTEGER, " +
                    "dcode VARCHAR, " +
                    "st_name VARCHAR, " +
                    "lga_name VARCHAR" +
                    ");");

            // latitude and longitude are REAL, so the BETWEEN bounds in getSelectedRoadCode
            // compare as numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_road_code(" +
                    "rc_id      INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "road_code  VARCHAR, " +
                    "road_name  VARCHAR, " +
                    "road_class VARCHAR, " +
                    "dcode      VARCHAR, " +
                    "dyear      VARCHAR, " +
                    "latitude   REAL, " +
                    "longitude  REAL" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS tbl_construction_type(" +
                    "cons_id              INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "observation_category VARCHAR, " +
                    "type                 VARCHAR, " +
                    "obs_note             VARCHAR" +
                    ");");

            // The lookup rows ship as one INSERT per line in assets/png_lookup.sql. The tables
            // have no unique key, so they are loaded only while tbl_province is still empty.
            if (DatabaseUtils.queryNumEntries(db, TABLE_PROVINCE) == 0) {
                // The seed is read as UTF-8 and each non-blank line goes to execSQL on its own, so
                // every statement in the file must fit on one line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("png_lookup.sql"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        db.execSQL(line);
                    }
                }
                reader.close();
            }

        } catch (Exception x) {
            // Rows already written stay in place; if some of them reached tbl_province, later
            // onCreate calls skip the seed load.
            x.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // From API 28 on, the connection is switched away from write-ahead logging; older levels
        // keep the mode they open with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * SQLiteOpenHelper has not yet stamped the new version when this runs, so db.getVersion()
     * equals oldVersion here. Each case falls through to the next, so an old version runs every
     * step from its own on, ending in the rebuild through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Example: a version 1 file creates the three region tables, adds obs_note, drops five
        // tables and calls onCreate, which recreates them and seeds only if tbl_province is empty.
        // A version 2 file starts at the ALTER.
        switch (db.getVersion()) {

            // These three tables get plain INTEGER ids rather than AUTOINCREMENT keys, and the
            // later onCreate keeps that shape because of IF NOT EXISTS and because case 3 does not
            // drop them.
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS tbl_province(" +
                        "p_id     INTEGER, " +
                        "id   int, " +
                        "pcode   VARCHAR, " +
                        "province_name VARCHAR" +
                        ");");

                db.execSQL("CREATE TABLE IF NOT EXISTS tbl_district(" +
                        "d_id     INTEGER, " +
                        "id   int, " +
                        "pcode   VARCHAR, " +
                        "dcode   VARCHAR, " +
                        "district_name VARCHAR" +
                        ");");

                db.execSQL("CREATE TABLE IF NOT EXISTS tbl_llg(" +
                        "l_id     INTEGER, " +
                        "id   int, " +
                        "pcode   VARCHAR, " +
                        "dcode   VARCHAR, " +
                        "lcode   VARCHAR, " +
                        "llg_name VARCHAR" +
                        ");");

            case 2:
                db.execSQL("ALTER TABLE tbl_construction_type ADD COLUMN obs_note VARCHAR");

            // With the version at 3, this case is reached only by falling through from 1 or 2,
            // since the helper calls onUpgrade only when the stored version is lower;
            // tbl_province, tbl_district and tbl_llg are not dropped, so their rows survive.
            case 3:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_LGA);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROAD_LUT);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROAD_CODE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_TYPE);

                onCreate(db);
                break;

            // Any other stored version leaves the schema as it is.
            default:
                break;
        }
    }
}
