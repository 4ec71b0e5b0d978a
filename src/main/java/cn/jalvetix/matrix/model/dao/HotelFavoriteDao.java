/*
 * Stores favorite hotels in SQLite, one row per hotel id, and keeps a second table with each city
 * that has at least one favorite hotel. saveItem writes the hotel row and its city row together.
 * deleteItem removes the hotel, then drops the city row once no hotel in that city remains, which
 * keeps the two tables in step. getHotelListsGroupByCity reads the city table and then runs one
 * hotel query per city. Most methods open the database with openToWrite and close it before
 * returning, so helpers called from inside another method open and close it on their own.
 */
package cn.jalvetix.matrix.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;

import java.util.LinkedList;
import java.util.List;

public class HotelFavoriteDao extends CommonDao<HotelItem>{

	private final static String TAG = HotelFavoriteDao.class.getSimpleName();
	
	public final static String TABLE_NAME_HOTEL = "fav_table_hotel";
	public final static String TABLE_NAME_CITY = "fav_table_city";
	
	/**
	 * city_id and city_name are columns of both tables: each hotel row carries its city, and the
	 * city table is made of just these two.
	 */
	private static String CITY_ID = "city_id";
	private static String CITY_NAME = "city_name";
	
	private static String HOTEL_ID = "hotel_id";
	private static String HOTEL_NAME = "hotel_name";
	private static String HOTEL_STAR = "hotel_star";
	private static String HOTEL_ADDRESS = "hotel_address";
	private static String HOTEL_IMG = "hotel_img";
	private static String HOTEL_LAT = "hotel_lat";
	private static String HOTEL_LON = "hotel_lon";
	private static String HOTEL_TYPE = "hotel_type";
	
	public HotelFavoriteDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the hotel table is dropped; createTable then recreates it, and its IF NOT EXISTS
		// clause leaves an existing city table and its rows in place.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_HOTEL;
		db.execSQL(sql);
		createTable(db);
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		LogUtils.d(TAG, "createTable() -- start");
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HOTEL + " (" +
				HOTEL_ID + " text primary key, " +
				HOTEL_NAME + " text , " +
				HOTEL_STAR + " text , " +
				HOTEL_ADDRESS + " text , " +
				HOTEL_IMG + " text , " +
				HOTEL_LAT + " text , " +
				HOTEL_LON + " text , " +
				HOTEL_TYPE + " text, " +
				CITY_ID + " text , " +
				CITY_NAME + " text" +
				");"
				;
		// The city table is keyed by city id, so it holds at most one row per city no matter how
		// many hotels point to it.
		String sqlCity = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CITY + " (" +
				CITY_ID + " text primary key, " +
				CITY_NAME + " text" +
				");"
				;
		db.execSQL(sql);
		db.execSQL(sqlCity);
	}

	@Override
	public void deleteAll() {
		openToWrite();
		// Both tables are cleared, so no city stays listed without hotels.
		mDatabase.delete(TABLE_NAME_HOTEL, null, null);
		mDatabase.delete(TABLE_NAME_CITY, null, null);
	}

	@Override
	public HotelItem findItemById(String id) {
		HotelItem item = null;
		
		openToWrite();
		// This is an exact match on the hotel id, a primary key, so the cursor holds zero or one
		// row.
		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, HOTEL_ID + "=?",
				new String[]{id}, null, null, null, null);
		
		cur.moveToFirst();
		// On an empty result moveToFirst leaves the cursor after the last row, and the method
		// returns null.
		if (!cur.isAfterLast()) {
			item = new HotelItem();
			
			item.setId(cur.getString(cur.getColumnIndex(HOTEL_ID)));
			item.setName(cur.getString(cur.getColumnIndex(HOTEL_NAME)));
			item.setStar(cur.getString(cur.getColumnIndex(HOTEL_STAR)));
			item.setAddress(cur.getString(cur.getColumnIndex(HOTEL_ADDRESS)));
			item.setImg(cur.getString(cur.getColumnIndex(HOTEL_IMG)));
			item.setLatitude(cur.getString(cur.getColumnIndex(HOTEL_LAT)));
			item.setLongitude(cur.getString(cur.getColumnIndex(HOTEL_LON)));
			item.setCityId(cur.getString(cur.getColumnIndex(CITY_ID)));
			item.setCityName(cur.getString(cur.getColumnIndex(CITY_NAME)));
			item.setType(cur.getString(cur.getColumnIndex(HOTEL_TYPE)));
			
		}
		
		cur.close();
		close();
		
		return item;
	}

	@Override
	public List<HotelItem> findAllItems() {
		return null;
	}

	@Override
	public void saveItem(HotelItem item) {
		// Hotels without an id or a city id are ignored: the id is the primary key, and the city
		// id links the row to the city table and to the cleanup in deleteItem.
		if (item == null || item.getId() == null || item.getCityId() == null) {
			return;
		}
		
		openToWrite();
		
		ContentValues values = new ContentValues();
		values.put(HOTEL_ID, item.getId());
		values.put(HOTEL_NAME, item.getName());
		values.put(HOTEL_STAR, item.getStar());
		values.put(HOTEL_ADDRESS, item.getAddress());
		values.put(HOTEL_IMG, item.getImg());
		values.put(CITY_ID, item.getCityId());
		values.put(CITY_NAME, item.getCityName());
		values.put(HOTEL_LAT, item.getLatitude());
		values.put(HOTEL_LON, item.getLongitude());
		values.put(HOTEL_TYPE, item.getType());
		// insert does not replace a row: if the hotel id is already present, the primary key
		// conflict makes insert return -1 and the stored row is kept as it was.
		mDatabase.insert(TABLE_NAME_HOTEL, null, values);
		
		ContentValues valuesCity = new ContentValues();
		valuesCity.put(CITY_ID, item.getCityId());
		valuesCity.put(CITY_NAME, item.getCityName());
		// The same rule makes this a no-op for a city that already has favorites, so a second
		// hotel in that city leaves a single city row, whose name is the one from the first save.
		mDatabase.insert(TABLE_NAME_CITY, null, valuesCity);
		
		LogUtils.e("HotelFavoriteDao", "item.getCityId()=" + item.getCityId() + ", item.getCityName()=" + item.getCityName());
		
		close();
	}

	@Override
	public void deleteItem(HotelItem item) {
		if (item == null || item.getId() == null) {
			return;
		}
		
		String cityId = null;
		
		openToWrite();
		// The city id is read before the hotel row is deleted, because afterwards nothing is left
		// to look it up from.
		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, HOTEL_ID + "=?", new String[]{item.getId()}, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			cityId = cur.getString(cur.getColumnIndex(CITY_ID));
		}
		if (cur != null) {
			cur.close();
		}
		mDatabase.delete(TABLE_NAME_HOTEL, HOTEL_ID + "=?", new String[]{item.getId()});
		// The database is closed here because getHotelListByCity and deleteCityItem each open and
		// close it themselves.
		close();
		
		// Example: with two favorites in one city, deleting the first leaves one hotel, so the
		// city stays; deleting the second leaves an empty list, so the city row is removed. A
		// hotel id not in the table gives a null city id and no cleanup.
		if (cityId != null) {
			List<HotelItem> list = getHotelListByCity(cityId);
			if (list == null || list.size() == 0) {
				deleteCityItem(cityId);
			}
		}
	}
	
	public void deleteCityItem(String cityid) {
		if (cityid == null) {
			return;
		}
		openToWrite();
		mDatabase.delete(TABLE_NAME_CITY, CITY_ID + "=?", new String[]{cityid});
		close();
	}
	
	//**************************************************************************
	/**
	 * 遍历收藏过的城市。
	 * @return List<LocationItem>
	 */
	public List<LocationItem> getCityList() {
		List<LocationItem> list = new LinkedList<LocationItem>();
		
		openToWrite();
		Cursor cur = mDatabase.query(TABLE_NAME_CITY, null, null, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			// Rows are read by position from 0 to count-1, and only id and name are filled on each
			// LocationItem.
			for (int i = 0; i < cur.getCount(); i ++) {
				cur.moveToPosition(i);
				LocationItem item = new LocationItem();
				item.setId(cur.getString(cur.getColumnIndex(CITY_ID)));
				item.setName(cur.getString(cur.getColumnIndex(CITY_NAME)));
				list.add(item);
			}
		}
		
		cur.close();
		close();
		
		return list;
	}
	
	/**
	 * 根据城市ID，获取该城市的所有收藏酒店列表。
	 * @param cityId 城市ID
	 * @return List<HotelItem>
	 */
	private List<HotelItem> getHotelListByCity(String cityId) {
		List<HotelItem> list = new LinkedList<HotelItem>();
		
		openToWrite();
		// This matches the city id that saveItem copied into each hotel row.
		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, CITY_ID + "=?",
				new String[] { cityId }, null, null, null);
		
		if (cur != null && cur.getCount() > 0) {
			for (int i = 0; i < cur.getCount(); i ++) {
				cur.moveToPosition(i);
				HotelItem item = new HotelItem();
				item.setId(cur.getString(cur.getColumnIndex(HOTEL_ID)));
				item.setName(cur.getString(cur.getColumnIndex(HOTEL_NAME)));
				item.setStar(cur.getString(cur.getColumnIndex(HOTEL_STAR)));
				item.setAddress(cur.getString(cur.getColumnIndex(HOTEL_ADDRESS)));
				item.setImg(cur.getString(cur.getColumnIndex(HOTEL_IMG)));
				item.setLatitude(cur.getString(cur.getColumnIndex(HOTEL_LAT)));
				item.setLongitude(cur.getString(cur.getColumnIndex(HOTEL_LON)));
				item.setCityId(cur.getString(cur.getColumnIndex(CITY_ID)));
				item.setCityName(cur.getString(cur.getColumnIndex(CITY_NAME)));
				item.setType(cur.getString(cur.getColumnIndex(HOTEL_TYPE)));
				
				LogUtils.e("HotelFavoriteDao", "item.getImg()=" + item.getImg());
				
				list.add(item);
			}
		}
		
		cur.close();
		close();
		
		return list;
	}
	
	/**
	 * 根据城市，获取酒店收藏列表。包含一种city列表下分别有一种该城市的收藏酒店列表对应。
	 * 例如：需要“北京，上海，合肥”收藏酒店。其中北京下有2条，上海有1条，合肥有3条，该函数返回3个list，依次为
	 * {【北京hotel1, 北京hotel2】, 【上海hotel1】, 【合肥hotel1,  合肥hotel2, 合肥hotel3】};
	 * 
	 * @return List<List<HotelItem>>
	 */
	public List<List<HotelItem>> getHotelListsGroupByCity() {
		// The result has one inner list per city row with a non-null id, in the order getCityList
		// returns them. When there are no favorite cities the result is empty, and each city costs
		// one more query.
		List<List<HotelItem>> list = new LinkedList<List<HotelItem>>();
		
		List<LocationItem> cityList = getCityList();
		
		LocationItem city = null;
		if (cityList != null && cityList.size() > 0) {
			for (int i = 0; i < cityList.size(); i ++) {
				city = cityList.get(i);
				if (city != null && city.getId() != null) {
					List<HotelItem> hotelList = getHotelListByCity(city.getId());
					list.add(hotelList);
				}
			}
		}
		
		return list;
	}

}
