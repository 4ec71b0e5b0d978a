/*
 * Stores cities as LocationItem rows in SQLite. Each method opens the shared database through
 * CommonDao, runs its query or write, then closes it. findAllItems keeps the full list, ordered by
 * name, in memory after its first call. The list form of insetOrUpdateCity replaces that cache
 * with the given list, while the other writes leave it as it was. Upserts query by the text
 * primary key id to choose between insert and update.
 */
package cn.jalvetix.matrix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.matrix.model.item.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class CityDao extends CommonDao<LocationItem> {
    
    public static final String TABLE_NAME = "city_table";
    public static final String HOT_INDEX_KEY = "hot_index";
    public static final String PINYIN_KEY = "pinyin";
    public static final String LON_KEY = "longitude";
    public static final String LAT_KEY = "latitude";
    public static final String SUPPORTSUBSYS_KEY = "support_sub_system";
    
    /**
     * Single-bit masks with values 1, 32 and 64, i.e. bits 0, 5 and 6.
     */
    public static int HOTEL_CITY_MASK = 1;
    public static int FLIGHT_CITY_MASK = 1 << 5;
    public static int TRAIN_CITY_MASK = 1 << 6;
    
    public CityDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public LocationItem findItemById(String id) {
        LocationItem item = null;
        // Returns null when no row has this id.
        openToRead();
        Cursor cursor = mDatabase.query(TABLE_NAME, null, "id=?", new String[] { id }, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            item = fetchItemFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return item;
    }
    
    public LocationItem findItemByName(String name) {
        LocationItem item = null;
        openToRead();
        // Name is not unique in the schema, so this returns whichever matching row the query
        // yields first.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, "name=?", new String[] { name }, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            item = fetchItemFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return item;
    }

    /**
     * In-memory list of all cities; it stays null until findAllItems first runs or the list upsert
     * sets it.
     */
    private List<LocationItem> allCities;
    @Override
    public List<LocationItem> findAllItems() {
        // Once the cache is filled, later calls return the same list without querying, even after
        // saveItem, deleteItem or deleteAll change the table.
        if (allCities == null) {
            allCities = new ArrayList<LocationItem>();
            openToRead();
            Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, "name", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    allCities.add(fetchItemFromCursor(cursor));
                }
                cursor.close();
            }
            close();
        }
        return allCities;
    }
    
    /**
     * Column indexes are looked up by name for each row, and every column, coordinates included,
     * is read as a string.
     */
    private LocationItem fetchItemFromCursor(Cursor cursor) {
        LocationItem item = null;
        if (cursor != null) {
            item = new LocationItem();
            item.setId(cursor.getString(cursor.getColumnIndex("id")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setNamePinyin(cursor.getString(cursor.getColumnIndex(PINYIN_KEY)));
            item.setLat(cursor.getString(cursor.getColumnIndex(LAT_KEY)));
            item.setLon(cursor.getString(cursor.getColumnIndex(LON_KEY)));
            item.setHotIndex(cursor.getString(cursor.getColumnIndex(HOT_INDEX_KEY)));
            item.setSupportSubSys(cursor.getString(cursor.getColumnIndex(SUPPORTSUBSYS_KEY)));
            
        }
        return item;
    }

    public void insetOrUpdateCity(LocationItem item) {
        openToWrite();
        insertOrUpdateRow(item);
        close();
    }
    
    public void insetOrUpdateCity(final List<LocationItem> items) {
    	// The cache becomes the caller's own list, in the caller's order rather than sorted by
    	// name.
    	allCities = items;
        openToWrite();
        // All rows commit together. If an upsert throws, endTransaction runs without the success
        // mark and the whole batch rolls back.
        mDatabase.beginTransaction();
        try {
            for (LocationItem item : items) {
                insertOrUpdateRow(item);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        close();
    }
    
    private void insertOrUpdateRow(LocationItem item) {
        ContentValues row = new ContentValues();
        row.put("id", item.getId());
        row.put("name", item.getName());
        row.put(PINYIN_KEY, item.getNamePinyin());
        row.put(LAT_KEY, item.getLat());
        row.put(LON_KEY, item.getLon());
        row.put(HOT_INDEX_KEY, item.getHotIndex());
        row.put(SUPPORTSUBSYS_KEY, item.getSupportSubSys());
        // Because id is the primary key, at most one row can match: zero rows leads to an insert,
        // one row to an update.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, "id = ?", new String[] { item.getId() }, null, null, null, null);
        if (cursor.getCount() == 0) { // No row, insert a new record
            mDatabase.insert(TABLE_NAME, null, row);
        } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            mDatabase.update(TABLE_NAME, row, "id = ?", new String[] { item .getId() });
        }
        cursor.close();
    }

    @Override
    public void saveItem(LocationItem item) {
        openToWrite();
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("name", item.getName());
        cv.put(PINYIN_KEY, item.getNamePinyin());
        cv.put(LAT_KEY, item.getLat());
        cv.put(LON_KEY, item.getLon());
        cv.put(HOT_INDEX_KEY, item.getHotIndex());
        cv.put(SUPPORTSUBSYS_KEY, item.getSupportSubSys());
        // A plain insert, so an id that already exists makes SQLiteDatabase.insert fail and return
        // -1 instead of replacing the row.
        mDatabase.insert(TABLE_NAME, null, cv);
        close();
    }
    
    public void saveAllItem(List<LocationItem> city) {
        openToWrite();
        // One ContentValues object is reused and cleared after each insert so no value carries
        // over to the next city. The inserts do not run inside a transaction.
        ContentValues cv = new ContentValues();
        int size = city.size();
        for (int i = 0; i < size; i++) {
            LocationItem item = city.get(i);
            cv.put("id", item.getId());
            cv.put("name", item.getName());
            cv.put(PINYIN_KEY, item.getNamePinyin());
            cv.put(LAT_KEY, item.getLat());
            cv.put(LON_KEY, item.getLon());
            cv.put(HOT_INDEX_KEY, item.getHotIndex());
            cv.put(SUPPORTSUBSYS_KEY, item.getSupportSubSys());
            mDatabase.insert(TABLE_NAME, null, cv);
            cv.clear();
        }
        close();
    }
    
    @Override
    public void deleteItem(LocationItem item) {
        openToWrite();
        mDatabase.delete(TABLE_NAME, "id = ?", new String[] { item.getId() });
        close();
    }
    
    @Override
    public void deleteAll() {
        openToWrite();
        mDatabase.delete(TABLE_NAME, null, null);
        close();
    }
    
    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /*
     * 创建包含支持城市号的列
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        // Every column is text, coordinates included. Only id, the primary key, and name are
        // required.
        String CREATE_TABLE = "create table " + TABLE_NAME + "(" + "id"
        + " text primary key not null, " + "name" + " text not null, " + PINYIN_KEY + " text, " + LAT_KEY + " text, " + LON_KEY + " text,"
        + HOT_INDEX_KEY + " text," + SUPPORTSUBSYS_KEY + " text" + ")";
        db.execSQL(CREATE_TABLE);
        // The name index serves findItemByName and the name ordering in findAllItems.
        db.execSQL("CREATE INDEX id_index ON " + TABLE_NAME + " (id)");
        db.execSQL("CREATE INDEX name_index ON " + TABLE_NAME + " (name)");
    }
}
