/*
 * Keeps a table of recently used cities, each keyed by city id and stamped with the time it was
 * last saved. Saving upserts the row and refreshes the stamp. findAllItems sorts by that stamp, so
 * it lists the latest cities first, capped at ten, and getItemByType filters that list. The
 * two-argument insetOrUpdateCity first looks the city up through the CityDao from DataBaseHelper
 * and saves only when that lookup finds it.
 */
package cn.jalvetix.matrix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.item.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class RecentCityDao extends CityDao {
	
	public final static String TABLE_NAME = "recent_city";
	public final static String LAST_USE_TIME = "last_use_time";
	public final static String TYPE = "type";
	public RecentCityDao(SQLiteOpenHelper helper) {
		super(helper);
	}
	@Override
	public List<LocationItem> findAllItems() {
		List<LocationItem> list = new ArrayList<LocationItem>();
		
		// The rows come newest first by last_use_time, limited to 10.
		openToRead();
		Cursor cursor  = mDatabase.query(TABLE_NAME,
				null, null, null, null, null, LAST_USE_TIME + " DESC",
				"10");
		
		LocationItem item = null;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			item = new LocationItem();
			item.setId(cursor.getString(cursor.getColumnIndex(ID_KEY)));
			item.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
			item.setNamePinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
			item.setLat(cursor.getString(cursor.getColumnIndex("latitude")));
			item.setLon(cursor.getString(cursor.getColumnIndex("longitude")));
			item.setHotIndex(cursor.getString(cursor.getColumnIndex("hot_index")));
			item.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			item.setSupportSubSys(cursor.getString(cursor.getColumnIndex("support_sub_system")));
			list.add(item);
			
			cursor.moveToNext();
		}
		cursor.close();
		close();
		
		return list;
	}
	
	public List<LocationItem> getItemByType(int type){
		List<LocationItem> list = new ArrayList<LocationItem>();
		List<LocationItem> allItemList = findAllItems();
		// This works on at most the 10 rows from findAllItems, keeps those that support the given
		// type and stops at 5. Example: if 7 of the 10 match, the 5 newest matching cities are
		// returned.
		for(LocationItem item : allItemList){
			if(item.supportSubsys(type)){
				list.add(item);
			}
			if(list.size() == 5){
				break;
			}
		}
		return list;
	}
	
	@Override
	public void insetOrUpdateCity(LocationItem item){
		ContentValues values = new ContentValues();
		values.put(ID_KEY, item.getId());
		values.put(NAME_KEY, item.getName());
		values.put("pinyin", item.getNamePinyin());
		values.put("latitude", item.getLat());
		values.put("longitude", item.getLon());
		values.put("hot_index", item.getHotIndex());
		values.put(TYPE, item.getType());
		values.put("support_sub_system", item.getSupportSubSys());
		// Every save resets this stamp to now, which moves the city to the front of findAllItems.
		values.put(LAST_USE_TIME, System.currentTimeMillis());
		
		openToWrite();
		
		Cursor cursor  = mDatabase.query(TABLE_NAME, 
				null, ID_KEY + " = ?",
				new String[]{item.getId()}, null, null, null, null);
		// id is the primary key, so the count is 0 or 1: a new city is inserted, and a known one
		// has every column overwritten, the stamp included.
		if(cursor.getCount() == 0){
			mDatabase.insert(TABLE_NAME, null, values);
		}else if(cursor.getCount() == 1){
			cursor.moveToFirst();
			mDatabase.update(TABLE_NAME, values, ID_KEY + " = ?",
					new String[]{item.getId()});
		}
		cursor.close();
		close();
	}

	/**
	 * 火车按城市名称、飞机按ID在城市表中查找对应城市，
	 * 找到后补全信息并保存到最近城市表
	 * @param locationItem
	 * @param cityType
	 */
	public void insetOrUpdateCity(LocationItem locationItem, int cityType){
		CityDao dao = (CityDao) DataBaseHelper.getInstance().getDao(CityDao.class);
		LocationItem finalItem = null;
		// Train cities are matched by name and flight cities by id; any other type leaves
		// finalItem null, and nothing is saved.
		if(cityType == CityDao.TRAIN_CITY_MASK){
			// The type is set on the caller's own item, so the caller sees the change too.
			locationItem.setType(TRAIN_CITY_MASK);
			finalItem = dao.findItemByName(locationItem.getName());
		}else if(cityType == CityDao.FLIGHT_CITY_MASK){
			locationItem.setType(FLIGHT_CITY_MASK);
			finalItem = dao.findItemById(locationItem.getId());
		}
		// When the lookup finds the city, the id, coordinates and supported subsystems come from
		// the CityDao row and overwrite those on the passed item before it is saved; name and
		// pinyin stay as given.
		if(finalItem != null){
			locationItem.setId(finalItem.getId());
			locationItem.setLon(finalItem.getLon());
			locationItem.setLat(finalItem.getLat());
			locationItem.setSupportSubSys(finalItem.getSupportSubSys());
			insetOrUpdateCity(locationItem);
		}
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		// last_use_time holds System.currentTimeMillis values as an integer; type is an integer
		// column, read back with getInt in findAllItems.
		String create_table = "create table "
				+ RecentCityDao.TABLE_NAME + "("
				+ ID_KEY + " text primary key not null, "
				+ NAME_KEY + " text not null, "
				+ "pinyin" + " text, "
				+ "latitude" + " text, "
				+ "longitude" + " text,"
				+ "hot_index" + " text,"
				+ TYPE + " integer,"
				+ "support_sub_system" + " text, "
				+ LAST_USE_TIME + " integer)";
		db.execSQL(create_table);
	}
}
