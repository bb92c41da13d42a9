/*
 * Stores road site survey data in a local SQLite file: one table of visit details, one of
 * construction observations keyed by form_id, and one of files with their bytes kept as a blob
 * under the same form_id. Every query method obtains the database from the helper, maps cursor
 * columns onto model fields by name, then closes the cursor and the database before returning.
 * Callers link the tables themselves by passing the same form_id to the observation and file
 * methods. Schema creation, version upgrades and journal mode are handled by the SQLiteOpenHelper
 * callbacks at the end.
 */
package np.com.softwel.png_csm.databases;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

import np.com.softwel.png_csm.models.Construction_Observation_Model;
import np.com.softwel.png_csm.models.File_Model;
import np.com.softwel.png_csm.models.Initial_details_Model;
import np.com.softwel.png_csm.models.Observation_Model;

public class ExternalDatabase extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade with the version stored in the existing
     * file.
     */
    private static final int KEY_DATABASE_VERSION = 3;

    public static final String DATABASE_NAME = "png_csm_ex.db";

    public static final String TABLE_INITIAL_DETAILS = "tbl_initial_details";
    public static final String TABLE_CONSTRUCTION_OBSERVATION = "tbl_construction_observation_details";
    public static final String TABLE_FILE = "tbl_file";

    public ExternalDatabase(Context context) {
        super(context, DATABASE_NAME, null, KEY_DATABASE_VERSION);
    }

    /**
     * Returns true only if a regular file exists at the given path under "/data/" and SQLite can
     * open it read-only; a directory, a missing file or an SQLiteException all give false.
     */
    public boolean checkDataBase(String path) {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = "/data/" + path;

            File dbFile = new File(myPath);
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            }

        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }

        // The handle is opened only to prove the file is readable as a database, so it is closed
        // straight away.
        if (checkDB != null) {

            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * The field name goes into the WHERE text as given, while the value is bound as an argument;
     * true means at least one row was removed, and any exception is printed and gives false.
     */
    public boolean deleteFromWhereVal(String table, String field, String value) {

        boolean sucess=false;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            sucess=db.delete(table, field+"=?", new String[] {value})>0;
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sucess;
    }

    /**
     * Removes every row, then resets the AUTOINCREMENT counter. For example, if the last id issued
     * was 57, the next insert receives 1 instead of 58.
     */
    public void emptyTable(String table_name) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + table_name);  //delete all rows in a table
            // SQLITE_SEQUENCE only holds a row for a table once that table has issued an
            // AUTOINCREMENT id, so for a table that never did, this update changes nothing. If the
            // delete throws, this step is skipped.
            db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + table_name + "'");  //for reseting primary key
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one model per observation row of the form, newest cons_id first, and returns an empty
     * list when nothing matches.
     */
    public ArrayList<Construction_Observation_Model> getConstructionObs(String form_id) {
        ArrayList<Construction_Observation_Model> observationList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION + " WHERE form_id=? "
                + "ORDER BY cons_id DESC";

        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(form_id)});

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            do {

                Construction_Observation_Model observationModel = new Construction_Observation_Model();
                observationModel.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                observationModel.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                observationModel.observation_category = cursor.getString(cursor.getColumnIndex("observation_category"));
                // The stored column names differ from the model fields: observation_item fills
                // const_type, and altitude fills elevation a few lines below.
                observationModel.const_type = cursor.getString(cursor.getColumnIndex("observation_item"));
                observationModel.location = cursor.getString(cursor.getColumnIndex("location"));
                observationModel.observation_notes = cursor.getString(cursor.getColumnIndex("observation_notes"));
                observationModel.multiple_obs_note = cursor.getString(cursor.getColumnIndex("multiple_obs_note"));
                observationModel.quality_rating = cursor.getString(cursor.getColumnIndex("quality_rating"));
                // The coordinate columns are NOT NULL DEFAULT 0, so a row saved without a position
                // reads as 0.0 here.
                observationModel.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                observationModel.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                observationModel.elevation = cursor.getDouble(cursor.getColumnIndex("altitude"));
                observationList.add(observationModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return observationList;
    }

    /**
     * Counts rows across all forms whose category is NULL or the empty string; both checks are
     * needed because SQL's = '' does not match NULL.
     */
    public int getEmptyObservationCount() {

        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT COUNT (*) FROM " + ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION + " WHERE observation_category is NULL OR observation_category = ''";
        long count = DatabaseUtils.longForQuery(db, countQuery, new String[]{});
        db.close();
        return (int) count;
    }

    /**
     * Returns the files of one type for a form, newest file_id first, with each file's bytes
     * loaded into file_b.
     */
    public ArrayList<File_Model> getFileFromFormId(String file_type, String form_id) {
        ArrayList<File_Model> fileList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT file_id, form_id, file_name, file_note, file_type, file_b, LENGTH(file_b) " +
                "as blob_len FROM " + ExternalDatabase.TABLE_FILE + " " +
                "where file_type=? and form_id=? " +
                "ORDER BY file_id DESC";


        // A null argument goes through String.valueOf(Object) and is bound as the text "null", not
        // as SQL NULL.
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(file_type), String.valueOf(form_id)});
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                File_Model fileModel = new File_Model();
                fileModel.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                fileModel.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                fileModel.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                fileModel.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                fileModel.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                fileModel.file_b = cursor.getBlob(cursor.getColumnIndex("file_b"));
                fileList.add(fileModel);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Returns metadata only. file_b is not read here, so no blob data is loaded into the models,
     * unlike getFileFromFormId. Rows are returned in whatever order the table gives them, and
     * file_type is not filtered.
     */
    public ArrayList<File_Model> getImagesOfObservation(String form_id) {
        ArrayList<File_Model> fileList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + ExternalDatabase.TABLE_FILE + " where form_id=?";

        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(form_id)});
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                File_Model fileModel = new File_Model();
                fileModel.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                fileModel.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                fileModel.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                fileModel.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                fileModel.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                fileList.add(fileModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Returns every visit-detail row, newest ini_id first.
     */
    public ArrayList<Initial_details_Model> getInitialDetail() {
        ArrayList<Initial_details_Model> initialList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ExternalDatabase.TABLE_INITIAL_DETAILS +
                " ORDER BY ini_id DESC";
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                Initial_details_Model initialDetailModel = new Initial_details_Model();
                initialDetailModel.ini_id = cursor.getInt(cursor.getColumnIndex("ini_id"));
                initialDetailModel.road_code = cursor.getString(cursor.getColumnIndex("road_code"));
                initialDetailModel.road_name = cursor.getString(cursor.getColumnIndex("road_name"));
                // Here too the names differ: lga fills district and state fills province.
                initialDetailModel.district = cursor.getString(cursor.getColumnIndex("lga"));
                initialDetailModel.province = cursor.getString(cursor.getColumnIndex("state"));
                initialDetailModel.llg = cursor.getString(cursor.getColumnIndex("llg"));
                initialDetailModel.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                initialDetailModel.db_name = cursor.getString(cursor.getColumnIndex("db_name"));
                initialDetailModel.username = cursor.getString(cursor.getColumnIndex("username"));
                initialDetailModel.observer_name = cursor.getString(cursor.getColumnIndex("observer_name"));
                initialDetailModel.visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
                initialList.add(initialDetailModel);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return initialList;
    }

    /**
     * Walks all observation rows of the form and keeps the category of the last row the cursor
     * visits. With no rows the result is "", and a NULL category is also turned into "", so
     * callers never receive null.
     */
    public String getObservationCategory(String form_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String Query = "SELECT * FROM " + ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION + " WHERE form_id=? "
                + "ORDER BY form_id DESC";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(form_id)});
        String obs_category = "";

        if (cursor.getCount() != 0 && cursor.moveToFirst()) {

            do {

                obs_category = cursor.getString(cursor.getColumnIndex("observation_category"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();

        if (obs_category != null) {
            return obs_category;
        } else {
            return "";
        }
    }

    /**
     * The table name is placed in the SQL unchanged, and the loop reads cons_id and
     * observation_item, so in this schema only the construction observation table has the columns
     * it needs.
     */
    public ArrayList<Observation_Model> getObservationList(String table_name) {
        ArrayList<Observation_Model> observationList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // form_id is VARCHAR, so this sort compares text: "9" comes before "10" because the
        // character '9' is greater than '1'.
        @SuppressLint("Recycle") Cursor cursor = db.rawQuery("SELECT * FROM " + table_name + " ORDER BY form_id DESC", null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                Observation_Model observationModelEx = new Observation_Model();
                observationModelEx.id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                observationModelEx.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                observationModelEx.observation_category = cursor.getString(cursor.getColumnIndex("observation_category"));
                observationModelEx.type = cursor.getString(cursor.getColumnIndex("observation_item"));
                observationList.add(observationModelEx);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return observationList;
    }

    /**
     * queryNumEntries returns a long, and the cast assumes the count fits in an int.
     */
    public int getRowCount(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        long cnt = DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return (int) cnt;
    }

    /**
     * insert returns the new rowid, or -1 on failure. AUTOINCREMENT ids start at 1, so any value
     * above 0 means the insert succeeded.
     */
    public boolean insertDataInTable(ContentValues contentValues, String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        long l = db.insert(table_name, null, contentValues);
        db.close();
        return l > 0;
    }

    /**
     * Runs once, when the file has no schema yet. The three CREATE statements run in order inside
     * one try, so a failure is printed and the statements after it are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String CREATE_TABLE_INITIAL_DETAILS = "CREATE TABLE IF NOT EXISTS " + ExternalDatabase.TABLE_INITIAL_DETAILS + " ("
                    + "    ini_id        INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "    uuid          VARCHAR,"
                    + "    db_name       VARCHAR,"
                    + "    username      VARCHAR,"
                    + "    observer_name VARCHAR,"
                    + "    state         VARCHAR,"
                    + "    lga           VARCHAR,"
                    + "    road_code     VARCHAR,"
                    + "    road_name     VARCHAR,"
                    + "    visit_date    VARCHAR,"
                    + "    llg    VARCHAR"
                    + ");";

            db.execSQL(CREATE_TABLE_INITIAL_DETAILS);

            String CREATE_TABLE_CONSTRUCTION_OBSERVATION = "CREATE TABLE IF NOT EXISTS " + ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION + " ("
                    + "    cons_id                INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "    uuid                   VARCHAR,"
                    + "    road_code              VARCHAR,"
                    + "    form_id                VARCHAR,"
                    + "    observation_category   VARCHAR,"
                    + "    observation_item       VARCHAR,"
                    + "    location               VARCHAR,"
                    + "    observation_notes      VARCHAR,"
                    + "    quality_rating         VARCHAR,"
                    + "    latitude               REAL NOT NULL DEFAULT 0,"
                    + "    longitude              REAL NOT NULL DEFAULT 0,"
                    + "    altitude               REAL NOT NULL DEFAULT 0,"
                    + "    date                   VARCHAR,"
                    + "    multiple_obs_note      VARCHAR"
                    + ");";

            db.execSQL(CREATE_TABLE_CONSTRUCTION_OBSERVATION);

            // Unlike the two tables above, this statement has no IF NOT EXISTS, so it throws if
            // tb_file is already there; the earlier tables have been created by that point.
            String CREATE_TABLE_FILE = "CREATE TABLE " + ExternalDatabase.TABLE_FILE + " ("
                    + "    file_id     INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "    form_id     VARCHAR,"
                    + "    file_name   VARCHAR,"
                    + "    file_note   VARCHAR,"
                    + "    file_type   VARCHAR,"
                    + "    file_b      BLOB"
                    + ");";

            db.execSQL(CREATE_TABLE_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * From Android 9 on, write-ahead logging is turned off on every open, so SQLite keeps
     * committed changes in the main .db file with a rollback journal instead of a separate -wal
     * file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The switch reads the version stored in the file, not newVersion. Version 1 falls through
        // to the version 2 step, so it gets both the llg and the multiple_obs_note column.
        switch (db.getVersion()) {

            case 1:
                String ALTER_TABLE_INITIAL_DETAILS = "ALTER TABLE " + ExternalDatabase.TABLE_INITIAL_DETAILS +
                        " ADD COLUMN llg VARCHAR;";

                db.execSQL(ALTER_TABLE_INITIAL_DETAILS);

            case 2:
                String ALTER_TABLE_CONSTRUCTION_OBSERVATION = "ALTER TABLE " + ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION +
                        " ADD COLUMN multiple_obs_note VARCHAR;";

                db.execSQL(ALTER_TABLE_CONSTRUCTION_OBSERVATION);
                break;

            // Drops all three tables with their rows and rebuilds the current schema through
            // onCreate.
            case 3:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_INITIAL_DETAILS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_OBSERVATION);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);

                // Create tables again
                onCreate(db);
                break;

        }
    }

    /**
     * Deletes one file row by its file_id and returns true only if a row was removed; an exception
     * is printed and gives false.
     */
    public boolean removeFile(String id) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(ExternalDatabase.TABLE_FILE, "file_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Deletes every file row of the form, whatever its file_type, and reports whether any row was
     * removed.
     */
    public boolean removeFileWithFormId(String form_id) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(ExternalDatabase.TABLE_FILE, "form_id=?", new String[]{form_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Performs the same delete by form_id but returns nothing, so the caller cannot tell whether
     * rows were removed or an exception happened.
     */
    public void removeImagesOfObservation(String form_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(ExternalDatabase.TABLE_FILE, "form_id=?", new String[]{form_id});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the observation rows of the form. File rows under the same form_id stay in
     * tbl_file until one of the form_id file deletes above is called.
     */
    public void removeObservation(String form_id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(ExternalDatabase.TABLE_CONSTRUCTION_OBSERVATION, "form_id=?", new String[]{form_id});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clause is used as a raw WHERE text with no bound arguments, so any values in it must
     * already be written into the string. A null clause updates every row. The result is true when
     * at least one row changed.
     */
    public boolean updateDataTable(ContentValues contentValues, String clause, String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        long l = db.update(table_name, contentValues, clause, null);
        db.close();
        return l > 0;
    }
}
