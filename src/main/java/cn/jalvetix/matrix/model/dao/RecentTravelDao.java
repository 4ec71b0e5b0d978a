/*
 * Records recently searched routes, each row a departure and a destination city, stamped with the
 * last use time. insetOrUpdate saves both cities through RecentCityDao, fills station codes from a
 * content provider for flights, then upserts the route keyed by the pair of names. Reads return
 * newest first and share fetchItemsFromCursor to build TravelItems; getItemByType selects rows by
 * which identifiers are present. The database comes straight from mHelper and is closed after each
 * call. setContext must be called before a flight-type insetOrUpdate, because the station lookup
 * uses that context.
 */
package cn.jalvetix.matrix.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.matrix.model.DataBaseHelper;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.TravelItem;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;

import java.util.ArrayList;
import java.util.List;

public class RecentTravelDao extends CommonDao<TravelItem> {
	public RecentTravelDao(SQLiteOpenHelper helper) {
		super(helper);
	}

	public final static String TABLE_NAME = "travel_table";
	public final static String ID = "id";
	// 出发地
	public final static String FROM_ID = "from_id";
	public final static String FROM_CODE = "from_code";
	public final static String FROM_NAME = "from_name";
	public final static String FROM_PINYIN = "from_pinyin";
	public final static String FROM_SUPPORT_SUBSYS = "from_support_subsys";
	// 目的地
	public final static String TO_ID = "to_id";
	public final static String TO_CODE = "to_code";
	public final static String TO_NAME = "to_name";
	public final static String TO_PINYIN = "to_pinyin";
	public final static String TO_SUPPORT_SUBSYS = "to_support_subsys";
	// 上次使用时间
	public final static String LAST_USE_TIME = "last_use_time";
	public final static String TYPE = "type";

	/**
	 * This is set through setContext and used only to reach the station content provider.
	 */
	private Context context;

	@Override
	public List<TravelItem> findAllItems() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Returns the five most recently used routes of any type.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				LAST_USE_TIME + " DESC", "5");

		List<TravelItem> travelItemList = fetchItemsFromCursor(cursor);
		cursor.close();
		db.close();

		return travelItemList;
	}

	/**
	 * 查找指定类型的记录
	 * 
	 * @param type
	 * @return
	 */
	public List<TravelItem> getItemByType(int type) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = null;

		// Train routes are those with both station codes present; flight routes are those with
		// both city ids present.
		if (type == CityDao.TRAIN_CITY_MASK) {
			// 查出code不为空的记录
			cursor = db.query(TABLE_NAME, null, FROM_CODE + " NOT NULL AND "
					+ TO_CODE + " NOT NULL", null, null, null, LAST_USE_TIME
					+ " DESC", "5");
		} else if (type == CityDao.FLIGHT_CITY_MASK) {
			// 查询出从id不为空的记录
			cursor = db.query(TABLE_NAME, null, FROM_ID + " NOT NULL AND "
					+ TO_ID + " NOT NULL", null, null, null, LAST_USE_TIME
					+ " DESC", "10");
		}
		
		List<TravelItem> listDesc = fetchItemsFromCursor(cursor);
		cursor.close();
		db.close();
		
		if (type == CityDao.FLIGHT_CITY_MASK) {
			//如果是飞机，则仅显示支持飞机的城市
			List<TravelItem> listAsc = new ArrayList<TravelItem>();
			for (TravelItem item : listDesc) {
				// Example: if 10 flight rows come back and the 3rd and 6th have an end city
				// without flight support, the first five of the remaining rows are returned.
				if (item.getForm().supportSubsys(CityDao.FLIGHT_CITY_MASK) && 
						item.getTo().supportSubsys(CityDao.FLIGHT_CITY_MASK)) {
					
					listAsc.add(item);
				}
				
				if (listAsc.size() == 5) {
					break;
				}
			}
			return listAsc;
		} else {
			return listDesc;
		}
		
	}
	
	/**
	 * 将Cursor转换为List<TravelItem>对象
	 * @param cursor
	 * @return
	 */
	private List<TravelItem> fetchItemsFromCursor(Cursor cursor) {
		List<TravelItem> list = new ArrayList<TravelItem>();
		if (cursor != null) {
			TravelItem travelItem = null;
			LocationItem formItem = null;
			LocationItem toItem = null;
			// A fresh cursor sits before the first row, so moveToNext visits every row, and a null
			// cursor gives an empty list. Only the two cities are filled; type and last use time
			// are not copied into the TravelItem.
			while (cursor.moveToNext()) {

				formItem = new LocationItem();
				formItem.setId(cursor.getString(cursor
						.getColumnIndex(FROM_ID)));
				formItem.setCode(cursor.getString(cursor
						.getColumnIndex(FROM_CODE)));
				formItem.setName(cursor.getString(cursor
						.getColumnIndex(FROM_NAME)));
				formItem.setNamePinyin(cursor.getString(cursor
						.getColumnIndex(FROM_PINYIN)));
				formItem.setSupportSubSys(cursor.getString(cursor.getColumnIndex(FROM_SUPPORT_SUBSYS)));

				toItem = new LocationItem();
				toItem.setId(cursor.getString(cursor
						.getColumnIndex(TO_ID)));
				toItem.setCode(cursor.getString(cursor
						.getColumnIndex(TO_CODE)));
				toItem.setName(cursor.getString(cursor
						.getColumnIndex(TO_NAME)));
				toItem.setNamePinyin(cursor.getString(cursor
						.getColumnIndex(TO_PINYIN)));
				toItem.setSupportSubSys(cursor.getString(cursor.getColumnIndex(TO_SUPPORT_SUBSYS)));

				travelItem = new TravelItem();
				travelItem.setForm(formItem);
				travelItem.setTo(toItem);
				
				list.add(travelItem);
			}
		}
		return list;
	}
	
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 根据站点名称获取其CODE。
	 * @param name 站点名称
	 * @return
	 */
	private String getStationCodeByName(String name) {
		String code = null;
		// Looks up stations by exact name and returns the code column of the first match, or null
		// when nothing matches or the query returns no cursor.
		Cursor cursor = context.getContentResolver().query(FavoritesTrainsProvider.URI_STATIONS,
				null, 
				"name = ?", 
				new String[]{name}, 
				null);
		if (cursor != null && cursor.moveToFirst()) {
			code = cursor.getString(cursor.getColumnIndex("code"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return code;
	}

	public void insetOrUpdate(LocationItem from, LocationItem to, int type) {
		
		// Both cities go to the recent-city table first. That call may replace their id,
		// coordinates, subsystem list and type from the city table, and the updated values are
		// what this route stores.
		RecentCityDao dao = (RecentCityDao) DataBaseHelper.getInstance().getDao(RecentCityDao.class);
		dao.insetOrUpdateCity(from, type);
		dao.insetOrUpdateCity(to, type);
		
		// 如果是机票，则按站点名称查找对应的站点编码
		if (type == CityDao.FLIGHT_CITY_MASK) {
			// Station codes are looked up by name here, so routes saved as flights can also pass
			// the train filter in getItemByType, which needs both codes present.
			from.setCode(getStationCodeByName(from.getName()));
			to.setCode(getStationCodeByName(to.getName()));
		}
		
		//去除首尾空格
		from.setName(from.getName().trim());
		to.setName(to.getName().trim());
		ContentValues values = new ContentValues();
		values.put(TYPE, type);
		values.put(FROM_ID, from.getId());
		values.put(FROM_CODE, from.getCode());
		values.put(FROM_NAME, from.getName());
		values.put(FROM_PINYIN, from.getNamePinyin());
		values.put(FROM_SUPPORT_SUBSYS, from.getSupportSubSys());
		values.put(TO_ID, to.getId());
		values.put(TO_CODE, to.getCode());
		values.put(TO_NAME, to.getName());
		values.put(TO_PINYIN, to.getNamePinyin());
		values.put(TO_SUPPORT_SUBSYS, to.getSupportSubSys());
		values.put(LAST_USE_TIME, System.currentTimeMillis());

		SQLiteDatabase db = mHelper.getWritableDatabase();

		// A route is identified by its trimmed departure and destination names, not by type, so
		// the same pair saved as train and as flight shares one row, whose type and stamp follow
		// the latest save.
		Cursor cursor = db.query(TABLE_NAME, null, FROM_NAME + " = ? AND "
				+ TO_NAME + " = ?", 
				new String[] { from.getName(), to.getName() },
				null, null, null, null);

		 if (cursor.getCount() == 0) {//如果不存在出发地和目的地相同的记录，则插入之
			db.insert(TABLE_NAME, null, values);
		} else if (cursor.getCount() == 1) {//如果存在相同记录，则更新该记录
			cursor.moveToFirst();
			db.update(TABLE_NAME, values, FROM_NAME + " = ? AND " + TO_NAME
					+ " = ?", new String[]{from.getName(), to.getName()});
		}
		cursor.close();
		db.close();
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY that insetOrUpdate never sets, so SQLite assigns it as the
		// rowid.
		String create_table = "CREATE TABLE travel_table(id INTEGER PRIMARY KEY, "
				+ "type INTEGER, from_id TEXT, from_code TEXT, from_name TEXT, "
				+ "from_pinyin TEXT, from_support_subsys TEXT, to_id TEXT, "
				+ "to_code TEXT, to_name TEXT, to_pinyin TEXT, to_support_subsys TEXT, "
				+ "last_use_time LONG)";
		db.execSQL(create_table);

	}

	@Override
	public TravelItem findItemById(String itemId) {
		return null;
	}

	@Override
	public void saveItem(TravelItem item) {
	}

	@Override
	public void deleteItem(TravelItem item) {
	}

	@Override
	public void deleteAll() {
	}

}
