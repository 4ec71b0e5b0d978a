/*
 * Keeps one row per numeric id in hotel_table, holding a version string and a content string built
 * as "city_" followed by the id. update inserts a row the first time an id is seen and afterwards
 * changes only its version. findItemById returns the content and getVersion the version, both null
 * when the id is absent. A schema version change drops and recreates the table, discarding all
 * stored rows.
 */
package cn.jalvetix.matrix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class HotelDao extends CommonDao<String> {
    
    public static final String TABLE_NAME = "hotel_table";
    public static final String LIST_VER = "ver";
    private static String CONTENT = "content";
    private static String CITY_PRE = "city_";
    
    public HotelDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public void deleteAll() {
        openToWrite();
        mDatabase.delete(TABLE_NAME, null, null);
        close();
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any old and new version pair, so the stored versions and contents are lost on
        // every upgrade.
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(dropTable);
        createTable(db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + TABLE_NAME + " (id INTEGER primary key, ver text , " + CONTENT + " text);";
        db.execSQL(createTable);
    }    
    
    public long update(String id, String ver) {
        openToWrite();
        // A non-numeric id throws NumberFormatException here, after openToWrite, so close is never
        // reached. For an existing row the parsed id is returned; for a new row the insert's row
        // id is returned, which is -1 on failure.
        long ret = Long.parseLong(id);
        // getVersion and setVersion open and close again inside this open, so the shared count
        // goes 1→2→1 and the database stays open until the final close.
        String storeVer = getVersion(id);
        if (storeVer == null) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put(CONTENT, CITY_PRE + id);
            // A null version is stored as "0" on insert, but setVersion on an existing row stores
            // null as given.
            cv.put(LIST_VER, ver == null?"0":ver);
            ret = mDatabase.insert(TABLE_NAME, null, cv);
        } else {
            setVersion(id, ver);
        }
        close();
        return ret;
    }

    @Override
    public String findItemById(String id) {
        String content = null;
        openToWrite();
        Cursor cursor = mDatabase.query(TABLE_NAME, null, "id = ?", new String[] { id }, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast is
        // true and null is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            content = cursor.getString(cursor.getColumnIndex(CONTENT));
        }
        cursor.close();
        close();
        return content;
    }

    @Override
    public List<String> findAllItems() {
        return null;
    }

    @Override
    public void saveItem(String item) {}

    public String getVersion(String id) {
        String version = null;
        openToWrite();
        Cursor cursor = mDatabase.query(TABLE_NAME, null, "id = ?", new String[] { id }, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            version = cursor.getString(cursor.getColumnIndex(LIST_VER));
        }
        cursor.close();
        close();
        return version;
    }
    
    public void setVersion(String id, String version) {
        openToWrite();
        ContentValues cv = new ContentValues();
        cv.put(LIST_VER, version);
        mDatabase.update(TABLE_NAME, cv, "id = ?", new String[] { id });
        close();
    }

    @Override
    public void deleteItem(String item) {
        openToWrite();
        mDatabase.delete(TABLE_NAME, "id = ?", new String[] { item });
        close();
    }
}
