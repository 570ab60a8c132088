/*
 * Wraps one SQLite file in the app's databases directory. When that file can't be opened, it is
 * seeded by copying the asset of the same name over a freshly created database. Instance methods
 * build SQL by appending the caller's table, where and order text, and pass any "?" arguments
 * separately. The static backUp and restore methods copy the file to and from a second file name,
 * and they rely on _DB_PATH and hasBackUp. Both of these are set only by earlier calls: initialize
 * sets _DB_PATH and backUp sets hasBackUp. DBHelper creates the operator table and upgrades it to
 * version 3.
 */
package app.quavaro.rechargeworld.Classes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class  DB {

    public static String _DB_NAME = "multi_db.sqlite";
    public static String _DB_BAK_NAME = "multi_backup.sqlite";
    /**
     * This version is handed to DBHelper. Opening a file stored with a lower version runs
     * onUpgrade.
     */
    private static int _DB_VERSION = 3;
    /**
     * This stays null until some instance runs initialize, and each new instance overwrites it.
     */
    public static String _DB_PATH;
    /**
     * This is set by a successful backUp and reset by restore, so each backup can be restored once
     * per process.
     */
    private static boolean hasBackUp;
    private DBHelper helper;
    private SQLiteDatabase sqdb;
    private DBListener dbListener;
    private Context _context;

    public DB(Context context, String dbName,
              boolean createUpgrade) {
        initialize(context, dbName, createUpgrade);
    }

    public DB(Context context) {
        initialize(context, _DB_NAME, true);
    }

    public DB(Context context, boolean createUpgrade) {
        initialize(context, _DB_NAME, createUpgrade);
    }

    /**
     * Returns false when the main file is absent or the copy fails. Deleting the old backup
     * through the context first also removes its journal files before the fresh copy is written.
     */
    public static boolean backUp(Context context) {
        Log.d("Back Up Called", "");
        File file = new File(_DB_PATH, _DB_NAME);
        File backup = new File(_DB_PATH, _DB_BAK_NAME);
        if (file.exists())
            try {
                context.deleteDatabase(_DB_BAK_NAME);
                backup.createNewFile();
                copyDataBase(file, backup);
                hasBackUp = true;
                return true;
            } catch (IOException e) {
            }
        return false;
    }

    /**
     * Succeeds only if the file opens. NO_LOCALIZED_COLLATORS carries no read-only flag, so the
     * open is read-write. Any SQLiteException counts as "absent", and the handle is closed at
     * once.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkdb = null;

        try {
            String myPath = _DB_PATH + _DB_NAME;
            checkdb = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException sqle) {
        }
        if (checkdb != null)
            checkdb.close();
        return checkdb != null ? true : false;
    }

    /**
     * Copies the asset in 10240-byte chunks. The loop stops when read returns -1 at end of stream.
     */
    public static void copyDBFromAssets(Context context, File DbPath)
            throws IOException {
        InputStream myInput = context.getAssets().open(_DB_NAME);
        OutputStream myOutput = new FileOutputStream(DbPath);
        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Copies the bundled asset over the main database path, replacing whatever file is there.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = _context.getAssets().open(_DB_NAME);

        String outFileName = _DB_PATH + _DB_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private static void copyDataBase(File src, File dest) throws IOException {
        InputStream myInput = new FileInputStream(src);

        OutputStream myOutput = new FileOutputStream(dest);

        byte[] buffer = new byte[10240];
        int length;
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * Copies every map entry into ContentValues, so every column value is written as a string.
     */
    private ContentValues createContentValues(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        Set<String> keys = map.keySet();
        String ar[] = keys.toArray(new String[0]);
        for (String key : ar)
            values.put(key, map.get(key));
        return values;
    }

    @SuppressLint("SdCardPath")
    private void initialize(Context context, String dbName,
                            boolean createUpgrade) {

        _context = context;
        // The path is built from the package name.
        _DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        // Building the helper opens nothing. The file is first opened by createorUpgradeDatabse or
        // by open().
        helper = new DBHelper(_context, dbName, null, _DB_VERSION);
        if (createUpgrade)
            createorUpgradeDatabse();
    }

    public synchronized static boolean restore(Context context) {
        File file = new File(_DB_PATH, _DB_BAK_NAME);
        File backup = new File(_DB_PATH, _DB_NAME);
        boolean restored = true;
        // The backup file must exist and backUp must have succeeded in this process. Otherwise the
        // result is false and nothing is touched.
        if (file.exists() && hasBackUp) {
            // deleteDatabase removes the main file and its journal files, then the backup is
            // copied into a newly created file of the same name. An already open sqdb handle is
            // not reopened here.
            context.deleteDatabase(_DB_NAME);
            try {
                backup.createNewFile();
                copyDataBase(file, backup);

            } catch (IOException e) {
                e.printStackTrace();
                restored = false;
            }
            hasBackUp = true;
            // The net effect of these two lines is false, so a second restore needs a new backUp.
            hasBackUp = false;

            Log.d("FIle name ", "src " + file.getName() + "  BC"
                    + backup.getName());
            Log.d("CheckDB", "main" + file.exists() + "    BC"
                    + backup.exists());
        } else {
            restored = false;
        }

        Log.d("Restore Completed", "***********");
        return restored;
    }

    /**
     * Updates when where is non-null and isRecordExist returns a non-zero value. Otherwise it
     * inserts the map as a new row. Example: a row whose first column holds 12 makes isRecordExist
     * return 12, so that row is updated.
     */
    public void autoInsertUpdate(String tableName, HashMap<String, String> map,
                                 String where, String ar[]) {

        Log.e("autoInsertUpdate", " where " + where);
        Log.e("autoInsertUpdate", " values " + map);
        String logTag;
        if (where != null && isRecordExist(tableName, where, ar) != 0) {

            if (tableName.equalsIgnoreCase("sg_users")){
                Log.e("updated"," Updated to database.................................");
            }

            update(tableName, map, where, ar);


            Log.e("update", " where " + where);
            logTag = "update";


        } else {
            if (tableName.equalsIgnoreCase("sg_users")){
                Log.e("updated"," added to database.................................");
            }
            insert(tableName, map);

            Log.e("insert", " where " + where);
            logTag = "insert";

        }
        Log.e(logTag, " where " + map);

    }

    /**
     * Only drops references and does not close the database. After this, getSqliteDB returns null,
     * and any query method called later throws.
     */
    public void clear() {
        _context = null;
        sqdb = null;
        helper = null;
        dbListener = null;
    }

    public void clear(String tableName, String where) {
        // The where text is inserted as is and takes no bound arguments. A null where deletes
        // every row.
        String qry = "delete from " + tableName + (where == null ? "" : " where " + where);
        getSqliteDB().execSQL(qry);
    }

    /**
     * Closes only the handle. open() can reopen it through the helper.
     */
    public void close() {
        if (sqdb != null && sqdb.isOpen())
            sqdb.close();
    }

    public void createorUpgradeDatabse() {
        boolean dbexist = checkDataBase();
        Log.d("ash_db", "Database Existence === " + dbexist);

        // For an existing file, getWritableDatabase runs onUpgrade when the stored version is
        // below 3.
        if (dbexist) {

            sqdb = helper.getWritableDatabase();

        } else {
            try {
                // This run of getWritableDatabase creates the file and runs onCreate. The asset
                // copy then overwrites it.
                sqdb = helper.getWritableDatabase();
                // Closed before the copy below replaces the file, and opened again after it.
                helper.close();
            } catch (SQLException e) {
                Log.d("ash_exp", e.getMessage() + " at open(database not open for writing)");
            }
            try {
                // If the copy fails, the reopened database below is the one onCreate just built,
                // with an empty operator table.
                copyDataBase();
                Log.d("ash_db", "Database Copied");
            } catch (IOException e) {

                Log.d("ash_exp", e.getMessage() + " at open (Database not Copied)");

            }
            // Reopening compares the copied file's stored version with 3, so an asset saved at
            // version 1 or 2 is upgraded here.
            sqdb = helper.getWritableDatabase();

        }
    }

    public int delete(String tablename, String where, String[] ar) {
        return getSqliteDB().delete(tablename, where, ar);
    }

    public Cursor findCursor(String tableName, String where, String[] ar,
                             String OrderBy) {
        // OrderBy is appended after a space, so it must carry its own "order by". Example:
        // ("operator", "serviceName=?", ar, "order by operatorName") gives "select * from operator
        // where serviceName=? order by operatorName".
        String qry = "select * from " + tableName
                + (where == null ? "" : " where " + where)
                + (OrderBy == null ? "" : " " + OrderBy);

        Log.d("Find Cursor Query == ", "" + qry);
        return findCursor(qry, ar);
    }

    public Cursor findCursor(String rawQry, String[] ar) {
        Log.d("SQL STRING IS", "" + rawQry);
        return getSqliteDB().rawQuery(rawQry, ar);
    }

    public Cursor findCursorNoWhere(String tableName, String where, String[] ar,
                                    String OrderBy) {
        // Unlike findCursor, this appends the where text without the "where" keyword. The caller
        // supplies the whole clause, for example "where a=?" or a join.
        String qry = "select * from " + tableName
                + (where == null ? "" : " " + where)
                + (OrderBy == null ? "" : " " + OrderBy);

        Log.d("Find Cursor Query == ", "" + qry);
        return findCursor(qry, ar);
    }

    public int getCount(String tableName, String where) {
        Cursor c;
        String qry = "SELECT COUNT(*) FROM " + tableName
                + (where != null ? " WHERE " + where : "");
        c = findCursor(qry, null);
        // The query returns a single row holding the count. The 0 fallback covers a cursor with no
        // row.
        return c.moveToNext() ? c.getInt(0) : 0;

    }

    public int getMaxValue(String tableName, String columnName, String where) {
        Cursor c;
        String qry = "SELECT MAX(" + columnName + ") FROM " + tableName
                + (where != null ? " WHERE " + where : "");
        c = findCursor(qry, null);
        return c.moveToNext() ? c.getInt(0) : 0;

    }

    public int getMinValue(String tableName, String columnName, String where) {
        Cursor c;
        String qry = "SELECT MIN(" + columnName + ") FROM " + tableName
                + (where != null ? " WHERE " + where : "");
        c = findCursor(qry, null);
        return c.moveToNext() ? c.getInt(0) : 0;

    }

    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    public long insert(String tablename, HashMap<String, String> map) {
        ContentValues values = createContentValues(map);
        Log.d("Inserting data ", values.toString());
        return getSqliteDB().insert(tablename, null, values);
    }

    /**
     * Returns the first column of the first matching row, not a count, and returns 0 when nothing
     * matches. With all columns selected on the operator table, that first column is operatorId.
     */
    public int isRecordExist(String tableName, String where, String[] ar) {
        Log.e("isRecordExist", "tableName " + tableName + " where " + where
        );
        Cursor c = getSqliteDB().query(tableName, null, where, ar, null, null,
                null);
        int i = 0;
        if (c.getCount() > 0) {
            c.moveToNext();
            i = c.getInt(0);
        }

        c.close();
        Log.e("isRecordExist", "status " + i
        );
        return i;
    }

    /**
     * Like the table form, this returns column 0 of the first row of the raw query. A "select
     * count(*) ..." query therefore yields the count.
     */
    public int isRecordExist(String qry, String[] ar) {
        Cursor c = getSqliteDB().rawQuery(qry, ar);
        int i = 0;
        if (c.getCount() > 0) {
            c.moveToNext();
            i = c.getInt(0);
        }

        c.close();
        return i;
    }

    public void open() {
        sqdb = helper.getWritableDatabase();
    }

    public void setDBListener(DBListener listener) {
        this.dbListener = listener;
    }

    public void truncate(String tableName) {
        Log.v("truncate", tableName);

        // Deletes every row but keeps the table and its columns.
        getSqliteDB().execSQL("delete from " + tableName);

    }

    public int update(String tableName, HashMap<String, String> map,
                      String where, String[] ar) {
        ContentValues values = createContentValues(map);
        Log.v("UPDATING", values.toString());
        return getSqliteDB().update(tableName, values, where, ar);
    }

    /**
     * A callback type that can be stored with setDBListener.
     */
    public interface DBListener {
        public void onDataFetchedSucessfully(int requestId,
                                             Cursor cursor);
    }

    /**
     * Holds the table and column names shared by onCreate and onUpgrade.
     */
    public static class Table {

        public static class Name {
            public static final String operator = "operator";
            public static String operatorId = "operatorId";
            public static String operatorName = "operatorName";
            public static String serviceName = "serviceName";
            public static String imgUrl = "imgUrl";
            public static String operatorCode="operatorCode";
            public static String instantPayCode="instantPayCode";


        }

    }

    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);

        }

        private void insertAnyInitialRecords(SQLiteDatabase db) {

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Creates operatorId as INTEGER and the other five columns as VARCHAR. Any error
                // is swallowed, so a failed create leaves the table missing without a trace.
                db.execSQL("CREATE TABLE " + Table.Name.operator + "(" + Table.Name.operatorId + " INTEGER, "
                        + Table.Name.operatorName + " VARCHAR, " + Table.Name.serviceName + " VARCHAR, " + Table.Name.imgUrl + " VARCHAR, " + Table.Name.operatorCode + " VARCHAR, "+ Table.Name.instantPayCode + " VARCHAR);");
            } catch (Exception e) {
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only the moves from 2 to 3 and from 1 to 3 are handled. A version-1 file gains
            // operatorCode and instantPayCode, a version-2 file gains instantPayCode, and any
            // other pair leaves the schema unchanged.
            if (oldVersion == 2 && newVersion ==3){
                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.instantPayCode  + " VARCHAR");
            }

            if (oldVersion == 1 && newVersion ==3) {

                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.operatorCode + " VARCHAR");

                db.execSQL("ALTER TABLE " + Table.Name.operator + " ADD Column " + Table.Name.instantPayCode  + " VARCHAR");


            }

        }

    }

}
