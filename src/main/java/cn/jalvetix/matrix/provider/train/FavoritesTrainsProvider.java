/*
 * Exposes three SQLite tables from MySqliteHelper through content URIs, choosing the table by
 * exact equality with URI_TICKET, URI_TICKET_STATION or URI_STATIONS. onCreate opens one writable
 * database from the helper's shared instance, and every other method uses that same mDB. A URI
 * that matches none of the three is ignored: delete returns 0, insert does nothing and query
 * returns null.
 */
package cn.jalvetix.matrix.provider.train;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FavoritesTrainsProvider extends ContentProvider {

	private static final String tag = "FavoritesTrainsProvider";

	public static final Uri URI_TICKET = Uri.parse("content://cn.jalvetix.matrix.trainfinder.station_and_fav");

	public static final Uri URI_TICKET_STATION = Uri.parse("content://cn.jalvetix.matrix.trainfinder.station_and_fav/ticket_station");

	public static final Uri URI_STATIONS = Uri.parse("content://cn.jalvetix.matrix.trainfinder.station_and_fav/stations");

	public static Uri URI_PASSENGER_TICKET_INFO_FOR_IKA_USING = Uri.parse("content://cn.jalvetix.matrix.trainfinder.station_and_fav/passenger_ticket_info_for_ika_using");
	
	public static Uri URI_ORDER_LOCATE_FOR_IKA_USING = Uri.parse("content://cn.jalvetix.matrix.trainfinder.station_and_fav/order_locate_for_ika_using");
	
	private SQLiteDatabase mDB;
	private MySqliteHelper mHelp;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int mRes = 0;
		// Uri.equals compares the whole URI, so a URI with an added row id or query string matches
		// nothing here.
		if (uri.equals(URI_TICKET)) {
			mRes = mDB.delete(MySqliteHelper.TABLE_TICKETS, selection, selectionArgs);
		}else if (uri.equals(URI_STATIONS)) {
			mRes = mDB.delete(MySqliteHelper.TABLE_STATIONS, selection, selectionArgs);
		}else if (uri.equals(URI_TICKET_STATION)) {
			mRes = mDB.delete(MySqliteHelper.TABLE_TICKET_STATIONS, selection, selectionArgs);
		}

		return mRes;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		if (uri.equals(URI_TICKET)) {
			mDB.insert(MySqliteHelper.TABLE_TICKETS, null, values);
		}else if (uri.equals(URI_TICKET_STATION)) {
			mDB.insert(MySqliteHelper.TABLE_TICKET_STATIONS, null, values);
		}else if (uri.equals(URI_STATIONS)) {
			mDB.insert(MySqliteHelper.TABLE_STATIONS, null, values);
		}
		// Returns the URI it was given rather than one for the new row, and gives no sign of
		// whether the insert succeeded.
		return uri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {

		// One transaction for the whole batch, so all rows commit together instead of once per
		// row.
		mDB.beginTransaction();
		try{
			for (int i = 0; i < values.length; i ++) {
				insert(uri, values[i]);
			}
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
		// Reports the number of values passed in, even when the URI matched no table or some
		// inserts failed.
		return values.length;
	}

	@Override
	public boolean onCreate() {

		// Must run before any other method, since they all use mDB.
		mHelp = MySqliteHelper.getInstance(getContext());
		mDB = mHelp.getWritableDatabase();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor mCur = null;
		if (uri.equals(URI_TICKET)) {
			mCur = mDB.query(MySqliteHelper.TABLE_TICKETS, projection, selection, selectionArgs, null, null, sortOrder);
		}else if (uri.equals(URI_TICKET_STATION)) {
			mCur = mDB.query(MySqliteHelper.TABLE_TICKET_STATIONS, projection, selection, selectionArgs, null, null, sortOrder);
		}else if (uri.equals(URI_STATIONS)) {
			mCur = mDB.query(MySqliteHelper.TABLE_STATIONS, projection, selection, selectionArgs, null, null, sortOrder);
		}
		return mCur;
	}

	/**
	 * Updates change nothing and always report 0 rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
