/*
 * Lists the user's saved favorite trains grouped by from/to city pair, read from
 * FavoritesTrainsProvider. One query over the station-pair table supplies the groups, and for each
 * pair a second query over the ticket table supplies that group's children. onCreate builds
 * TFFavoriteAdapter from these two parallel lists and hands it to the ExpandableListView. Tapping
 * a train stores the chosen pair and ticket on mApp and closes the screen. Tapping a row's marker
 * asks for confirmation, deletes the ticket, prunes empty pairs, then posts MSG_REFRESH_LIST so
 * mHandler rebuilds both lists and switches between the list and the empty-state image.
 */
package cn.jalvetix.matrix.train.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFFromToCityItem;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.provider.train.FavoritesTrainsProvider;

import java.util.LinkedList;
import java.util.List;

public class TFFavoritesTrainsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message code handled by mHandler to reload the favorites from the provider after a deletion.
	 */
	private static final int MSG_REFRESH_LIST = 0x01;
	static final String ID = "id";

	/**
	 * Column names of the ticket table; the reader methods below declare local constants with the
	 * same names and values, which hide these fields.
	 */
	static String START_STATION_NAME = "start_station_name";
	static String START_STATION_CODE = "start_station_code";
	static String START_STATION_PINYIN = "start_station_pinyin";
	static String END_STATION_NAME = "end_station_name";
	static String END_STATION_CODE = "end_station_code";
	static String END_STATION_PINYIN = "end_station_pinyin";
	static String START_TIME = "start_time";
	static String END_TIME = "end_time";
	static String RUN_TIME = "run_time";
	static String TRAIN_NUM = "train_num";

	private static String TAG = "FavoritesTrainsActivity";

	int[] ymd;
	int[] time;

	private TFFavoriteAdapter mListAdapter;
	ExpandableListView ticketList;
	List<TFTicketItem> mTrains;
	ImageView mNoTicket;

	String id;

	/**
	 * Launch a activity
	 * 
	 * @param prev
	 *            the previous activity ,must not be null
	 */
	public static void launch(Activity prev) {

		Intent intent = new Intent(prev, TFFavoritesTrainsActivity.class);
		prev.startActivity(intent);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.trainfinder2_title_favorites_trains);
	}

	@Override
	protected String provideActionListKey() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before super.onCreate runs, so ticketList and mNoTicket exist when
		// the adapter and listener are attached below.
		initUI();

		// Group i of the adapter pairs with ticket list i. Both lists come from walking the
		// station-pair table, so they line up as long as the provider returns its rows in the same
		// order for both queries.
		mListAdapter = new TFFavoriteAdapter(getFromToCityList(),
				getTrianListByFromToCity(this));
		ticketList.setAdapter(mListAdapter);
		ticketList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						TFFavoriteAdapter adapter = (TFFavoriteAdapter) parent
								.getExpandableListAdapter();
						TFTicketItem ticketItem = adapter.getChild(
								groupPosition, childPosition);
						TFFromToCityItem fromToCity = adapter.getGroup(groupPosition);
						
						// The selection goes back through the application object rather than an
						// Intent result; finish then returns to the previous screen.
						mApp.setSelectFavFromToCity(fromToCity);
						mApp.setSelectFavTicket(ticketItem);
						finish();
						return false;
					}
				});

		// With no favorites, the placeholder image is shown in place of the list; mHandler
		// switches the two back when data is present.
		if (!mListAdapter.isDataAvailable()) {
			mNoTicket.setVisibility(View.VISIBLE);
			ticketList.setVisibility(View.GONE);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Clears any earlier favorite selection each time the screen becomes visible, so only a
		// pick made during this visit is left when finish runs.
		if (mApp != null)
			mApp.clearTrainFavCityTicket();
		super.onResume();
	}

	private void initUI() {
		setContentView(R.layout.tf_favorites_trains_list);
		ticketList = (ExpandableListView) findViewById(R.id.train_list);
		mNoTicket = (ImageView) findViewById(R.id.no_favorite);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
	}

	@Override
	public void onHttpDownLoadDoneNext(int taskId, String result) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Backs the expandable list with two parallel lists: mCityList gives one group per city pair,
	 * and mTicketListList at the same index gives that group's trains. setData replaces both at
	 * once and does not notify the view; the caller must call notifyDataSetChanged.
	 */
	class TFFavoriteAdapter extends BaseExpandableListAdapter {
		private List<TFFromToCityItem> mCityList;
		private List<List<TFTicketItem>> mTicketListList;

		/**
		 * Fetched lazily from the activity the first time a row is inflated, then reused for every
		 * later row.
		 */
		private LayoutInflater li;

		public TFFavoriteAdapter() {
		}

		public TFFavoriteAdapter(List<TFFromToCityItem> cityList,
				List<List<TFTicketItem>> ticketListList) {
			mCityList = cityList;
			mTicketListList = ticketListList;
		}

		public void setData(List<TFFromToCityItem> cityList,
				List<List<TFTicketItem>> ticketListList) {
			mCityList = cityList;
			mTicketListList = ticketListList;
		}

		/**
		 * Requires a non-empty pair list and a non-empty outer ticket list whose first entry is
		 * not null. While this is false, the child and group getters return null or zero.
		 */
		public boolean isDataAvailable() {
			return (mCityList != null && mCityList.size() > 0) && 
					(mTicketListList != null && mTicketListList.size() > 0) && 
					(mTicketListList.get(0) != null && mTicketListList.get(0).size() >= 0);
		}

		@Override
		public TFTicketItem getChild(int groupPosition, int childPosition) {
			// Indexes straight into the nested lists, so a position past a group's size throws
			// IndexOutOfBoundsException.
			return isDataAvailable()?mTicketListList.get(groupPosition).get(childPosition):null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder h = null;

			// Rows are recycled: a fresh row is inflated and its subviews cached in a Holder
			// stored as the view's tag, and a recycled row reuses that Holder.
			if (convertView == null) {
				if (li == null)
					li = getLayoutInflater();
				convertView = li.inflate(R.layout.tf_favorites_trains_item,
						null);
				h = new Holder();
				h.parent = convertView;
				h.trainNo = (TextView) convertView.findViewById(R.id.train_no);
				h.trainFrom = (TextView) convertView
						.findViewById(R.id.train_from);
				h.trainTo = (TextView) convertView.findViewById(R.id.train_to);
				h.trainTime = (TextView) convertView
						.findViewById(R.id.train_time);
				h.ticketLeft = (TextView) convertView
						.findViewById(R.id.ticket_left);
				h.marker = (ImageView) convertView
						.findViewById(R.id.select_marker);
				h.trainCostTime = (TextView) convertView.findViewById(R.id.cost_time);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			TFTicketItem ticketItem = getChild(groupPosition, childPosition);
			if(ticketItem != null){
				h.trainNo.setText(ticketItem.station_train_code);
				h.trainFrom.setText(ticketItem.from_station_name);
				h.trainTo.setText(ticketItem.to_station_name);
				// Shows departure and arrival as one range, for example 08:15-12:40.
				h.trainTime.setText(ticketItem.train_start_time + "-" + ticketItem.arrive_time);
				h.trainCostTime.setText(getCostTimeString(ticketItem.lishi));
				// The marker image reflects whether this train number appears anywhere in the
				// ticket table. Each bound row costs one full table read.
				if(isContainTrainNo(ticketItem.station_train_code)){
					h.marker.setImageResource(R.drawable.trainfinder_fav_bg_pressed);
				} else {
					h.marker.setImageResource(R.drawable.trainfinder_fav_bg_default);
				}
				// The ticket is kept on the marker so the click handler can tell which favorite
				// the row shows.
				h.marker.setTag(ticketItem);
				h.marker.setOnClickListener(TFFavoritesTrainsActivity.this);
			}
			
			// A marker tap opens the delete confirmation for the ticket held in the marker's tag.
			h.marker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TFTicketItem t = (TFTicketItem) v
							.getTag();
					showSureDeleteFav(t);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return isDataAvailable()?mTicketListList.get(groupPosition).size():0;
		}

		@Override
		public TFFromToCityItem getGroup(int groupPosition) {
			return isDataAvailable() ? mCityList.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return mCityList != null ? mCityList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				if (li == null)
					li = getLayoutInflater();
				// Group rows keep no Holder, so the two TextViews are looked up again on every
				// bind.
				v = li.inflate(R.layout.tf_favorites_trains_group_item, null);
			}

			TextView from = (TextView) v.findViewById(R.id.train_from);
			TextView to = (TextView) v.findViewById(R.id.train_to);

			TFFromToCityItem group = getGroup(groupPosition);
			if (group != null) {
				from.setText(group.fromCityName);
				to.setText(group.toCityName);
			}

			return v;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift when favorites are deleted.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Holder {
			View parent;
			TextView trainNo;
			TextView trainFrom;
			TextView trainTo;
			TextView trainTime;
			TextView ticketLeft;
			TextView trainCostTime;
			ImageView marker;
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread that constructs the activity, where
	 * the refresh may update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				// Re-reads both lists from the provider so the adapter's parallel lists stay
				// aligned, then shows either the list or the empty-state image.
				mListAdapter.setData(getFromToCityList(),
						getTrianListByFromToCity(TFFavoritesTrainsActivity.this));
				mListAdapter.notifyDataSetChanged();
				if (!mListAdapter.isDataAvailable()) {
					mNoTicket.setVisibility(View.VISIBLE);
					ticketList.setVisibility(View.GONE);
				} else {
					mNoTicket.setVisibility(View.GONE);
					ticketList.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds one group item per row of the station-pair table, in cursor order. Returns an empty
	 * list, not null, when the query gives no cursor or no rows.
	 */
	private List<TFFromToCityItem> getFromToCityList() {
		List<TFFromToCityItem> list = new LinkedList<TFFromToCityItem>();
		Cursor mFromToCity = this.getContentResolver().query(
				FavoritesTrainsProvider.URI_TICKET_STATION, null, null, null,
				null);

		if (mFromToCity != null && mFromToCity.getCount() > 0) {

			for (int j = 0; j < mFromToCity.getCount(); j++) {
				mFromToCity.moveToPosition(j);
				TFFromToCityItem item = new TFFromToCityItem();

				item.fromCityName = mFromToCity.getString(mFromToCity
						.getColumnIndex("start_city_name"));
				item.fromCityCode = mFromToCity.getString(mFromToCity
						.getColumnIndex("start_city_code"));
				item.toCityName = mFromToCity.getString(mFromToCity
						.getColumnIndex("end_city_name"));
				item.toCityCode = mFromToCity.getString(mFromToCity
						.getColumnIndex("end_city_code"));
				list.add(item);
			}
		}
		if (mFromToCity != null) {
			mFromToCity.close();
		}

		return list;
	}

	/**
	 * Sums the sizes of every pair's ticket list, giving 0 when there are none. Being static, it
	 * can be called from any Context without this screen.
	 */
	public static int getTrainListCount(Context context) {
		int count = 0;
		List<List<TFTicketItem>> listParent = getTrianListByFromToCity(context);
		if (listParent != null) {
			for (List<TFTicketItem> list : listParent) {
				if (list != null) {
					count += list.size();
				}
			}
		}
		return count;
	}

	/**
	 * Runs one ticket query per station-pair row, filtered by that pair's start and end city
	 * names, and adds each result as one inner list in the same order as the pairs. The outer list
	 * is empty, not null, when no pairs exist.
	 */
	private static List<List<TFTicketItem>> getTrianListByFromToCity(
			Context context) {
		final String START_CITY_NAME = "start_city_name";
		final String START_STATION_NAME = "start_station_name";
		final String START_STATION_CODE = "start_station_code";
		final String END_CITY_NAME = "end_city_name";
		final String END_STATION_NAME = "end_station_name";
		final String END_STATION_CODE = "end_station_code";
		final String START_TIME = "start_time";
		final String END_TIME = "end_time";
		final String RUN_TIME = "run_time";
		final String TRAIN_NUM = "train_num";

		Cursor mFromToCity;
		Cursor mCur;
		List<List<TFTicketItem>> ticketListsByStation = new LinkedList<List<TFTicketItem>>();
		mFromToCity = context.getContentResolver().query(
				FavoritesTrainsProvider.URI_TICKET_STATION, null, null, null,
				null);

		if (mFromToCity != null && mFromToCity.getCount() > 0) {

			for (int j = 0; j < mFromToCity.getCount(); j++) {
				mFromToCity.moveToPosition(j);
				String fromCityName = mFromToCity.getString(mFromToCity
						.getColumnIndex(START_CITY_NAME));
				String toCityName = mFromToCity.getString(mFromToCity
						.getColumnIndex(END_CITY_NAME));
				List<TFTicketItem> trains = new LinkedList<TFTicketItem>();
				mCur = context
						.getContentResolver()
						.query(FavoritesTrainsProvider.URI_TICKET, null,
								"start_city_name=? and end_city_name=?",
								new String[] { fromCityName, toCityName }, null);
				mCur.moveToFirst();
				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);

					TFTicketItem mT = new TFTicketItem();

					mT.station_train_code = mCur.getString(mCur
							.getColumnIndex(TRAIN_NUM));
					mT.from_station_name = mCur.getString(mCur
							.getColumnIndex(START_STATION_NAME));
					mT.from_station_telecode = mCur.getString(mCur
							.getColumnIndex(START_STATION_CODE));
					mT.to_station_name = mCur.getString(mCur
							.getColumnIndex(END_STATION_NAME));
					mT.to_station_telecode = mCur.getString(mCur
							.getColumnIndex(END_STATION_CODE));
					mT.train_start_time = mCur.getString(mCur
							.getColumnIndex(START_TIME));
					mT.arrive_time = mCur.getString(mCur
							.getColumnIndex(END_TIME));
					mT.lishi = mCur.getString(mCur.getColumnIndex(RUN_TIME));
					trains.add(mT);
				}
				mCur.close();
				ticketListsByStation.add(trains);
			}
		}
		if (mFromToCity != null) {
			mFromToCity.close();
		}
		return ticketListsByStation;
	}
	
	/**
	 * Formats an hh:mm run time: 02:35 becomes 02, the hour unit, 35, then the minute unit. An
	 * hour part of 00 is dropped, so 00:45 gives only 45 and the minute unit. Input without a
	 * colon gives an empty string, and a null lishi throws NullPointerException.
	 */
	private String getCostTimeString(String lishi){
		String s = "";
		String[] time = lishi.split(":");
		if (time != null && time.length > 1) {
			StringBuilder sb = new StringBuilder();
			if (time[0] != null && !time[0].equals("00")) {
				sb.append(time[0]).append(
						getString(R.string.trainfinder2_char_hour));
			}
			if (time[1] != null) {
				sb.append(time[1]).append(
						getString(R.string.trainfinder2_char_minute));
			}
			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * Compares only train numbers, against every saved ticket regardless of city pair.
	 */
	private boolean isContainTrainNo(String trainNo) {
		List<TFTicketItem> mTicketsSaved = getTrianList();
		if (mTicketsSaved != null && mTicketsSaved.size() > 0) {
			for (TFTicketItem t : mTicketsSaved) {
				if (t != null && t.station_train_code != null && trainNo != null
						&& t.station_train_code.equals(trainNo))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing without a ticket or train number; otherwise inserts one ticket row under the
	 * column names the readers expect.
	 */
	private void saveTicket(TFTicketItem ticket){
		if(ticket == null || ticket.station_train_code == null)
			return;
		ContentValues cs = new ContentValues();
		cs.put("start_station_name", ticket.from_station_name);
		cs.put("start_station_code", ticket.from_station_telecode);
		cs.put("end_station_name", ticket.to_station_name);
		cs.put("end_station_code", ticket.to_station_telecode);
		cs.put("start_time", ticket.train_start_time);
		cs.put("end_time", ticket.arrive_time);
		cs.put("run_time", ticket.lishi);
		cs.put("train_num", ticket.station_train_code);
		getContentResolver().insert(FavoritesTrainsProvider.URI_TICKET, cs);
	}
	
	/**
	 * Deletes every ticket row with this train number, whatever its city pair. It then drops each
	 * station-pair row whose start and end city names no longer match any ticket, so the next
	 * refresh shows no empty groups.
	 */
	private void deleteTicket(TFTicketItem ticket){
		if(ticket == null || ticket.station_train_code == null)
			return ;
		getContentResolver().delete(FavoritesTrainsProvider.URI_TICKET,
				"train_num=?",
				new String[] { ticket.station_train_code });
		
		Toast.makeText(this, R.string.trainfinder2_tips_deleted_fav_ticket, Toast.LENGTH_SHORT).show();
		
		final String START_CITY_NAME = "start_city_name";
		final String END_CITY_NAME = "end_city_name";
		Cursor mFromToCity = getContentResolver().query(
				FavoritesTrainsProvider.URI_TICKET_STATION, null, null, null,
				null);
		if (mFromToCity != null && mFromToCity.getCount() > 0) {

			// remove city pairs that have no favorite tickets left
			for (int j = 0; j < mFromToCity.getCount(); j++) {
				mFromToCity.moveToPosition(j);
				String fromCityName = mFromToCity.getString(mFromToCity.getColumnIndex(START_CITY_NAME));
				String toCityName = mFromToCity.getString(mFromToCity.getColumnIndex(END_CITY_NAME));
				Cursor mCur = getContentResolver().query(
						FavoritesTrainsProvider.URI_TICKET, null,
						"start_city_name=? and end_city_name=?",
						new String[] { fromCityName, toCityName }, null);
				// A null cursor is treated the same as a pair with no tickets left.
				if(mCur == null || mCur.getCount() == 0) {
					getContentResolver().delete(
							FavoritesTrainsProvider.URI_TICKET_STATION,
							"start_city_name=? and end_city_name=?",
							new String[] {fromCityName, toCityName });
				}
				if (mCur != null) {
					mCur.close();
				}
			}
			
		}
		if (mFromToCity != null) {
			mFromToCity.close();
		}
	}

	/**
	 * Reads the whole ticket table, unfiltered, into a flat list in cursor order; isContainTrainNo
	 * uses it to mark saved trains.
	 */
	private List<TFTicketItem> getTrianList() {
		final String START_STATION_NAME = "start_station_name";
		final String START_STATION_CODE = "start_station_code";
		final String END_STATION_NAME = "end_station_name";
		final String END_STATION_CODE = "end_station_code";
		final String START_TIME = "start_time";
		final String END_TIME = "end_time";
		final String RUN_TIME = "run_time";
		final String TRAIN_NUM = "train_num";
		List<TFTicketItem> trains = new LinkedList<TFTicketItem>();
		Cursor mCur = getContentResolver().query(
				FavoritesTrainsProvider.URI_TICKET, null, null, null, null);
		mCur.moveToFirst();
		for (int i = 0; i < mCur.getCount(); i++) {
			mCur.moveToPosition(i);

			TFTicketItem mT = new TFTicketItem();

			mT.station_train_code = mCur.getString(mCur
					.getColumnIndex(TRAIN_NUM));
			mT.from_station_name = mCur.getString(mCur
					.getColumnIndex(START_STATION_NAME));
			mT.from_station_telecode = mCur.getString(mCur
					.getColumnIndex(START_STATION_CODE));
			mT.to_station_name = mCur.getString(mCur
					.getColumnIndex(END_STATION_NAME));
			mT.to_station_telecode = mCur.getString(mCur
					.getColumnIndex(END_STATION_CODE));
			mT.train_start_time = mCur.getString(mCur
					.getColumnIndex(START_TIME));
			mT.arrive_time = mCur.getString(mCur.getColumnIndex(END_TIME));
			mT.lishi = mCur.getString(mCur.getColumnIndex(RUN_TIME));
			trains.add(mT);
		}
		mCur.close();
		return trains;
	}

	/**
	 * Only the OK button deletes. The deletion completes before MSG_REFRESH_LIST is queued, so the
	 * refresh reads the updated tables.
	 */
	private void showSureDeleteFav(final TFTicketItem t) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.trainfinder2_title_dialog_title);
		builder.setMessage(R.string.common_tips_sure_delete_favorite);
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (t != null) {
							deleteTicket(t);
							mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
						}
					}
				});
		builder.setNegativeButton(getString(android.R.string.cancel), null);
		builder.create().show();
	}
	
}
