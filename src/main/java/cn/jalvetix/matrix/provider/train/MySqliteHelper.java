/*
 * Owns the favorites.db schema: favourite trains, favourite station pairs, the station list and
 * per-user train passengers. One shared instance is created by getInstance, which keeps the first
 * Context it is given. The station table is filled from a bundled XML resource when the database
 * is created, and can later be replaced from XML fetched on a background thread. Passenger methods
 * read, add and delete rows filtered by a user id.
 */
package cn.jalvetix.matrix.provider.train;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import cn.jalvetix.matrix.R;

import com.jalvetix.matrix.train.domain.PassengerItem;
import com.jalvetix.product.sme.ClientService;
import com.jalvetix.util.Logger;
import com.jalvetix.util.Preference;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MySqliteHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade keys its steps to this number, so raising it needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 7;

	private static final String TAG = "MySqliteHelper";

	public static String TABLE_TICKETS = "favorites_trains_3";
	public static String TABLE_TICKET_STATIONS = "favorites_trains_stations_3";
	public static String TABLE_STATIONS = "stations_3";
	private static final String TABLE_TRAIN_PASSENGER = "train_passenger";
	
	/**
	 * train_num is the primary key, so a second row with the same train number is rejected and
	 * SQLiteDatabase.insert returns -1.
	 */
	private String mCreateSQL = "create table if not exists "
			+ TABLE_TICKETS
			+ "(id text, "
			+ "train_num text primary key, "
			+ "start_city_name text, "
			+ "start_station_name text,"
			+ "start_station_code text,"
			+ "start_station_pinyin text,"
			+ "end_city_name text, "
			+ "end_station_name text,"
			+ "end_station_code text,"
			+ "end_station_pinyin text,"
			+ "start_time text,"
			+ "end_time text,"
			+ "run_time text)";

	/**
	 * One row per start and end city name pair.
	 */
	private String mCreateStationForTicketSQL = "create table if not exists "
			+ TABLE_TICKET_STATIONS
			+ "(start_city_name text,"
			+ "start_city_code text,"
			+ "end_city_name text,"
			+ "end_city_code text,"
			+ "primary key(start_city_name,end_city_name))";
	
	/**
	 * The key is the code and pinyin pair, so the same code may appear with different pinyin.
	 */
	private String mCreateStationsSQL = "create table if not exists " + TABLE_STATIONS +
			"(id text, " +
			"code text, " +
			"name text," +
			"station_index text," +
			"backup1 text," +
			"pinyin text, " +
			"jianpin text, " +
			"primary key(code,pinyin))";
	
	private String mCreateTrainPassengersSql = "create table if not exists " + TABLE_TRAIN_PASSENGER + "(" +
	"id integer pimary key asc, " +
	"name text," +
	"certificate_type_code text," +
	"certificate_number text," +
	"passenger_type text," +
	"phone text," +
	"ticket_type text," +
	"user_id text)";
	private static final String COLUMN_TRAIN_PASSENGER_NAME = "name";
	private static final String COLUMN_TRAIN_PASSENGER_CERTIFICATE_NUMBER = "certificate_number";
	private static final String COLUMN_TRAIN_PASSENGER_PASSENGER_TYPE = "passenger_type";
	
	/**
	 * Kept from the first getInstance call; later contexts are ignored, and the bundled station
	 * XML is loaded through it.
	 */
	private static Context mContext = null;
	private static MySqliteHelper instance = null;

	public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Every later call returns the same helper, so the database file, name and version are fixed
	 * by the first call.
	 */
	public static MySqliteHelper getInstance(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		if (instance == null) {
			instance = new MySqliteHelper(mContext, "favorites.db", null, DATABASE_VERSION);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(mCreateSQL);
		db.execSQL(mCreateStationForTicketSQL);
		db.execSQL(mCreateStationsSQL);
		db.execSQL(mCreateTrainPassengersSql);
		// Seeds the stations table from the bundled resource right after the tables exist.
		initTrainStationTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative: old version 2 runs all four, while 5 or 6 runs only the last.
		// Errors here, for example a stations table that does not exist, are swallowed.
		if (oldVersion < 3) {
			try {
				db.execSQL("DROP TABLE " + TABLE_STATIONS);
				db.execSQL(mCreateStationsSQL);
			} catch (Exception e) {
			}
		}
		if (oldVersion < 4) {
			initTrainStationTable(db);
		}
		if (oldVersion < 5) {
			db.execSQL(mCreateTrainPassengersSql);
		}
		// Drops any saved passengers and recreates the table empty.
		if (oldVersion < 7) {
			db.execSQL("drop table if exists "+TABLE_TRAIN_PASSENGER);
			db.execSQL(mCreateTrainPassengersSql);
		}
	}

	/**
	 * Runs on every open, so the three favourites and station tables are recreated if missing; the
	 * passenger table is not.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL(mCreateSQL);
		db.execSQL(mCreateStationForTicketSQL);
		db.execSQL(mCreateStationsSQL);
		super.onOpen(db);
	}

	/**
	 * Network and database work run on a new thread, so callers return at once and get no result
	 * or error back. The stored station version is sent to getLatestStation, and any non-empty
	 * reply replaces the whole station table.
	 */
	public void updateTrainStation() {
		new Thread() {
			@Override
			public void run() {
				int version = Preference.getInt("TRAIN_STATION_VERSION");
				ClientService service = new ClientService("http://sme.example");
				try {
					String xml = service.getLatestStation(version);
					Logger.e("updateTrainStation() -- xml is " + xml);
					if (xml != null && xml.length() > 0) {
						XmlPullParser xmlParser = Xml.newPullParser();
						xmlParser.setInput(new StringReader(xml));
						initTrainStationTable(getWritableDatabase(), xmlParser);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Deletes all stations, then inserts one row per station element, inside a single transaction.
	 * Child tags code, name, namePinyin and nameShortPinyin fill the code, name, pinyin and
	 * jianpin columns. If parsing throws before setTransactionSuccessful, the delete is rolled
	 * back and the old rows stay.
	 */
	public void initTrainStationTable(SQLiteDatabase db, XmlPullParser parser) {
		long startTimeMillis = System.currentTimeMillis();
		ContentValues values = null;
		String stationVersion = null;
		db.beginTransaction();
		try {
			db.delete(TABLE_STATIONS, null, null);
			//insert stations data
			values = new ContentValues();
			String typeName;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					typeName = parser.getName();
					if ("station".equals(typeName)) {
						Logger.e("initTrainStationTable() -- station");
						// The same ContentValues is reused for every station and cleared at each
						// station start, so a field missing from one station does not carry over
						// from the previous one.
						values.clear();
					} else if ("code".equals(typeName)) {
						// nextText leaves the parser on the matching end tag, and parser.next then
						// moves past it, so the END_TAG branch only acts on station ends.
						String code = parser.nextText();
						Logger.e("initTrainStationTable() -- code is " + code);
						values.put("code", code);
					} else if ("name".equals(typeName)) {
						String name = parser.nextText();
						Logger.e("initTrainStationTable() -- name is " + name);
						values.put("name", name);
					} else if ("namePinyin".equals(typeName)) {
						values.put("pinyin", parser.nextText());
					} else if ("nameShortPinyin".equals(typeName)) {
						values.put("jianpin", parser.nextText());						
					} else if (typeName.equals("version")) {
						stationVersion = parser.nextText();
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("station".equals(parser.getName())) {
						db.insert(TABLE_STATIONS, null, values);
					}
				}
				parser.next();
			}
			db.setTransactionSuccessful();
			// Runs after the transaction is marked successful, so a missing or non-numeric version
			// throws and is caught, but the station rows still commit; only the saved version is
			// left unchanged.
			int version = Integer.valueOf(stationVersion);
			// Only a positive version is saved, e.g. 0 leaves the stored value as it was.
			if (version > 0) {
				Preference.putInt("TRAIN_STATION_VERSION", version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		Logger.d("Import station info cost " + (System.currentTimeMillis() - startTimeMillis) + "ms");
	}

	/**
	 * Returns the code of the first row whose name matches exactly, or null when none does.
	 */
	public String getStationCodeFromStationListByStationName(String stationName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_STATIONS, new String[]{"code"}, "name=?", new String[]{stationName}, null, null, null);
		String stationCode = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				stationCode = cursor.getString(cursor.getColumnIndex("code"));
			}
			cursor.close();
		}
		return stationCode;
	}

	/**
	 * Inserts one row per item without a transaction or duplicate check, so adding the same
	 * passenger twice stores two rows. A null or empty list does nothing.
	 */
	public void addTrainPassengerItems(List<PassengerItem> items, String userId) {
		SQLiteDatabase db = getWritableDatabase();
		if (items != null && !items.isEmpty()) {
			for (PassengerItem item : items) {
				ContentValues values = new ContentValues();
				Logger.e("addTrainPassengerItems() -- name present is " + (item.passenger_name != null));
				Logger.e("addTrainPassengerItems() -- passenger_type is " + item.passenger_type);
				Logger.e("addTrainPassengerItems() -- certificate");
				values.put("name", item.passenger_name);
				values.put("phone", item.mobile_no);
				values.put("certificate_type_code", item.passenger_id_type_code);
				values.put("certificate_number", item.passenger_id_no);
				values.put("passenger_type", item.passenger_type);
				values.put("ticket_type", item.ticket_type_code);
				values.put("user_id", userId);
				db.insert(TABLE_TRAIN_PASSENGER, null, values);
			}
		}
	}
	
	/**
	 * Removes only rows where all four values match exactly; the number removed is logged but not
	 * returned.
	 */
	public void deleteTrainPassengerItem(String name, String certificateNumber, String passengerType,
			String userId) {
		Logger.e("deleteTrainPassengerItem() -- start");
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.delete(TABLE_TRAIN_PASSENGER, COLUMN_TRAIN_PASSENGER_NAME
				+ "=? and " + COLUMN_TRAIN_PASSENGER_CERTIFICATE_NUMBER + "=? and " + COLUMN_TRAIN_PASSENGER_PASSENGER_TYPE + "=? and user_id=?",
				new String[]{name, certificateNumber, passengerType, userId});
		Logger.e("deleteTrainPaseengerItem() -- rows is " + rows);
	}
	
	/**
	 * Returns a new list, empty when the user has no passengers. The user id is not copied into
	 * the items.
	 */
	public ArrayList<PassengerItem> getAllTrainPassengers(String userId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_TRAIN_PASSENGER, null, "user_id=?", new String[]{userId}, null, null, null);
		ArrayList<PassengerItem> passengerItems = new ArrayList<PassengerItem>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PassengerItem passengerItem = new PassengerItem();
					passengerItem.id = cursor.getInt(cursor.getColumnIndex("id"));
					passengerItem.mobile_no = cursor.getString(cursor.getColumnIndex("phone"));
					passengerItem.passenger_name = cursor.getString(cursor.getColumnIndex("name"));
					passengerItem.passenger_id_type_code = cursor.getString(cursor.getColumnIndex("certificate_type_code"));
					passengerItem.passenger_id_no = cursor.getString(cursor.getColumnIndex("certificate_number"));
					passengerItem.passenger_type = cursor.getString(cursor.getColumnIndex("passenger_type"));
					passengerItem.ticket_type_code = cursor.getString(cursor.getColumnIndex("ticket_type"));
					passengerItems.add(passengerItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return passengerItems;
	}
	
	/**
	 * Uses the context cached by getInstance, so getInstance must have run before the database is
	 * first created.
	 */
	private void initTrainStationTable(SQLiteDatabase db) {
		initTrainStationTable(db, mContext.getResources().getXml(R.xml.train_station));
	}
}
