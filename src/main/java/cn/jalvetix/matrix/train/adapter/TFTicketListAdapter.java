/*
 * Binds train ticket rows to a ListView. Each row shows the train code, both end stations with
 * their times, the travel time, a grid of seat classes and a marker for trains in a saved list.
 * The rows come from one of two lists: the full list or a filtered subset. The filter returned by
 * getFilter fills the subset by matching train codes, and sort() reorders the full list. The
 * mIsShowAll flag chooses which list getCount and getItem read: sort() sets it, and getFilter()
 * clears it. getView reads the saved list through isContainTrainNo to decide whether the marker is
 * shown.
 */
package cn.jalvetix.matrix.train.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.model.item.train.TFTicketItem;
import cn.jalvetix.matrix.widget.ImpactTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter whose visible rows switch between the full list and the filtered list; getView, getCount
 * and getItem must read the same list, and both go through mIsShowAll.
 */
public class TFTicketListAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Full ticket list as given by the caller; sort() reorders it in place.
	 */
	private List<TFTicketItem> mTicketItemList;
	
	/**
	 * Rows left after the last filter run; after setData or an empty constraint it is the same
	 * object as mTicketItemList.
	 */
	private List<TFTicketItem> mTicketItemListToShow;
	
	private LayoutInflater mLF;
	
	private OnClickListener mListner;
	
	private Context mContext;
	
	/**
	 * Tickets whose train codes get the marker shown; matched only by station_train_code.
	 */
	private List<TFTicketItem> mTicketsSaved;
	
	/**
	 * True after sort() and false after getFilter(); picks which list feeds getCount and getItem.
	 */
	private boolean mIsShowAll = false;
	
	private ListView mListView;
	
	public TFTicketListAdapter(Context context, List<TFTicketItem> ticketItemList, 
			List<TFTicketItem> savedTicketItemList, ListView mListView) {
		mContext = context;
		mTicketItemList = ticketItemList;
		// Starts unfiltered by sharing the full list's reference, so sorting also reorders this
		// view until a filter produces a new list.
		mTicketItemListToShow = mTicketItemList;
		mTicketsSaved = savedTicketItemList;
		mLF = LayoutInflater.from(mContext);
		this.mListView = mListView;
	}
	
	public void setListener(OnClickListener listener) {
		mListner = listener;
	}
	
	public void setData(List<TFTicketItem> ticketItemList) {
		mTicketItemList = ticketItemList;
		// Resets any filtered subset, so a filter text still shown elsewhere no longer applies
		// until the filter runs again.
		mTicketItemListToShow = mTicketItemList;
		notifyDataSetChanged();
	}
	
	public void updateSavedTicketList(List<TFTicketItem> savedTicketItemList) {
		// No notifyDataSetChanged here, so markers on visible rows update only when those rows are
		// next bound.
		mTicketsSaved = savedTicketItemList;
	}
	
	@Override
	public int getCount() {
		// Both branches count as zero for a null list, so an adapter built with null data shows an
		// empty list.
		if (mIsShowAll) {
			if (mTicketItemList != null) {
				return mTicketItemList.size();
			} else {
				return 0;
			}
		} else{
			if (mTicketItemListToShow != null) {
				return mTicketItemListToShow.size();
			} else {
				return 0;
			}
		}
	}

	@Override
	public TFTicketItem getItem(int position) {
		// Reads the same list that getCount chose; if mIsShowAll changes between the two calls, a
		// position can fall outside the list now read.
		if (mIsShowAll) {
			if (mTicketItemList != null) {
				return mTicketItemList.get(position);
			} else {
				return null;
			}
		} else {
			if (mTicketItemListToShow != null) {
				return mTicketItemListToShow.get(position);
			} else {
				return null;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so stable ids must not be relied on.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	public void sort(Comparator<TFTicketItem> comparator) {
		// Switches to the full list, so once a list is sorted, any active filter is no longer
		// shown until getFilter is called again.
		mIsShowAll = true;
		if (mTicketItemList != null) {
			Collections.sort(mTicketItemList, comparator);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Builds or reuses a row view, then refills every part from the item at this position so no
	 * values are carried over from a recycled row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		View v = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Only freshly inflated rows get a Holder; recycled rows find theirs in the view tag.
		if (v == null) {
			v = inflater.inflate(R.layout.tf_ticket_item, null);
			h = new Holder();
			h.parent = v;
			h.trainNo = (TextView) v.findViewById(R.id.train_no);
			h.trainFrom = (TextView) v.findViewById(R.id.train_from);
			h.trainTo = (TextView) v.findViewById(R.id.train_to);
			h.trainCostTime = (TextView) v.findViewById(R.id.cost_time);
			h.ticketLeft = (TableLayout) v.findViewById(R.id.ticket_left);
			h.marker = (ImageView) v.findViewById(R.id.select_marker);
			
			h.startTime = (ImpactTextView)v.findViewById(R.id.ticket_item_train_start_time);
			h.arriveTime = (ImpactTextView)v.findViewById(R.id.ticket_item_train_arrive_time);
			
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		
		TFTicketItem ticketItem = getItem(position);
		// 设置自定义图标
		if (ticketItem != null) {
			
			// The start and end icons are looked up on every bind rather than cached in the
			// Holder; each branch sets an image so a recycled row never keeps the wrong icon.
			if(!ticketItem.isFirstStation){
				ImageView start = (ImageView) v
						.findViewById(R.id.tf_ticket_start);
				start.setImageResource(R.drawable.tf_ticket_list_come);
			}else{
				ImageView start = (ImageView) v
						.findViewById(R.id.tf_ticket_start);
				start.setImageResource(R.drawable.tf_ticket_list_first);
			}

			if(!ticketItem.isLastStation){
				ImageView end = (ImageView) v
						.findViewById(R.id.tf_ticket_end);				
				end.setImageResource(R.drawable.tf_ticket_list_come);
			}else{
				ImageView end = (ImageView) v
						.findViewById(R.id.tf_ticket_end);
				end.setImageResource(R.drawable.tf_ticket_list_last);
			}
			h.trainNo.setText(ticketItem.station_train_code);
			h.trainFrom.setText(ticketItem.from_station_name);
			h.startTime.setText(ticketItem.train_start_time);
			h.trainTo.setText(ticketItem.to_station_name);
			h.arriveTime.setText(ticketItem.arrive_time);
			
			// lishi must hold an "hh:mm" style value; see getCostTimeString.
			h.trainCostTime.setText(getCostTimeString(ticketItem.lishi));
			List<HashMap<String, String>> ticketLeftStringList = new ArrayList<HashMap<String, String>>();
			// 有价格票据信息使用价格票据信息，否则使用普通票据信息
			if (ticketItem.getPriceList() == null) {
				ticketLeftStringList = getTicketLeftString(ticketItem);
			} else {
				ticketLeftStringList = getTicketLeftPrice(ticketItem);
			}
			// 票信息分格转为一行三列格式
			int ticketLeftStringListLength = ticketLeftStringList.size();
			// Rows needed for three cells per row; for example 5 seats gives 5/3+1 = 2 rows (3 and
			// 2 cells), while 6 seats gives 3 rows, the last empty, and 0 seats gives one empty
			// row.
			int lineNum = ticketLeftStringListLength / 3 + 1;
			int i = 0;
			// Clears cells left from the last item bound to a recycled view before new rows are
			// added.
			h.ticketLeft.removeAllViews();
			for (int line = 0; line < lineNum; line++) {
				TableRow tbRow = new TableRow(mContext);
				// i runs over all seats across rows, and j limits each row to three cells; the i
				// check stops the last row early.
				for (int j = 0; j < 3 && i < ticketLeftStringListLength; j++, i++) {
					View ticketView = inflater.inflate(R.layout.tf_ticket_item_seat, null);
					TextView ticketName = (TextView) ticketView.findViewById(R.id.tf_ticket_seat_name);
					TextView ticketNum = (TextView) ticketView.findViewById(R.id.tf_ticket_seat_num);
					ticketName.setText(ticketLeftStringList.get(i).get("seatName"));
					ticketNum.setText(ticketLeftStringList.get(i).get("seatNum"));
					
					// Values holding 无 or * get the sold-out color and every other value gets the
					// normal color; the null check keeps a missing seatNum from throwing.
					if (ticketLeftStringList.get(i).get("seatNum") != null &&
							(ticketLeftStringList.get(i).get("seatNum").contains("无") ||
							ticketLeftStringList.get(i).get("seatNum").contains("*"))) {
						ticketNum.setTextColor(mContext.getResources().getColor(R.color.tf_ticket_list_seat_none));
					} else {
						ticketNum.setTextColor(mContext.getResources().getColor(R.color.tf_ticket_list_seat_num));
					}
					tbRow.addView(ticketView);
				}
				h.ticketLeft.addView(tbRow, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
			// 设置记录标志
			if (this.isContainTrainNo(ticketItem.station_train_code)) {
				// Saved trains show the marker, and others hide it with GONE so it takes no space.
				h.marker.setImageResource(R.drawable.trainfinder_fav_bg_pressed);
				h.marker.setVisibility(View.VISIBLE);
			} else {
				h.marker.setImageResource(R.drawable.trainfinder_fav_bg_default);
				h.marker.setVisibility(View.GONE);
			}
			// 保存车次数据信息
			h.marker.setTag(ticketItem);
		}
		// 设置行背景
		int row = position % 2;
		View v0 = v.findViewById(R.id.train_list_item_layout);
		if(row == 0){
			v0.setBackgroundResource(R.drawable.mx_even_item_background_selector);
		}else{
			v0.setBackgroundResource(R.drawable.mx_odd_item_background_selector);
		}
		// 返回行视图
		return v;
	}
	
	/**
	 * Caches the child views of one inflated row so rebinding skips findViewById.
	 */
	class Holder {
		
		TextView trainNo;
		TextView trainCostTime;
		TextView trainFrom;
		TextView trainTo;
		LinearLayout ticketLeftLayout;
		LinearLayout ticketLeftLayout2;
		ImpactTextView startTime;
		ImpactTextView arriveTime;
		TableLayout ticketLeft;
		ImageView marker;
		View parent;
		
		/**
		 * A disabled row hides the marker with INVISIBLE, keeping its space so the layout does not
		 * shift.
		 */
		void setEnabled(boolean enabled) {
			trainNo.setEnabled(enabled);
			trainFrom.setEnabled(enabled);
			trainTo.setEnabled(enabled);
			ticketLeft.setEnabled(enabled);
			trainCostTime.setEnabled(enabled);
			marker.setEnabled(enabled);
			if (enabled) {
				marker.setVisibility(View.VISIBLE);
			} else {
				marker.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Linear scan of the saved list by train code; null entries and null codes are skipped, and a
	 * null trainNo or empty saved list gives false.
	 */
	private boolean isContainTrainNo(final String trainNo) {
		if (trainNo == null) {
			return false;
		}
		
		if (mTicketsSaved != null && mTicketsSaved.size() > 0) {
			for (TFTicketItem ticket : mTicketsSaved) {
				if (ticket != null &&
						ticket.station_train_code != null &&
						ticket.station_train_code.equals(trainNo)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Turns "hh:mm" into localized text: "02:35" gives 02 plus the hour unit and 35 plus the
	 * minute unit, while "00:45" drops the hour part and gives 45 plus the minute unit. costTime
	 * must not be null because split is called on it.
	 */
	private String getCostTimeString(String costTime) {
		String result = "";
		String[] temp = costTime.split(":");
		// Text with no colon splits into one piece and yields an empty string.
		if (temp == null || temp.length <= 1) {
			return result;
		}
		
		StringBuilder builder = new StringBuilder();
		if (temp[0] != null && !temp[0].equals("00")) {
			builder
			.append(temp[0])
			.append(this.mContext.getString(R.string.trainfinder2_char_hour));
		}
		if (temp[1] != null) {
			builder
			.append(temp[1])
			.append(this.mContext.getString(R.string.trainfinder2_char_minute));
		}
		result = builder.toString();
		
		return result;
	}

	/**
	 * Builds one map per seat class present, with keys "seatName" and "seatNum", in a fixed order
	 * from business seat to other seat; getView lays cells out in this order.
	 */
	private List getTicketLeftPrice(TFTicketItem ticketItem) {
		List<HashMap<String, String>> seatInfo = new ArrayList<HashMap<String, String>>();		
		HashMap<String, String> seat;
		// A class whose availability text equals this resource string is left out of the list.
		String no = mContext.getString(R.string.trainfinder2_char_no_such_ticket_class);

		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_business_seat));
			// A sold-out class keeps its availability text so getView colors it as none; otherwise
			// the cell shows the price from the price list.
			if (ticketItem.businessSeat.contains("无")) {
				seat.put("seatNum", ticketItem.businessSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().businessSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_principal_seat));
			if (ticketItem.principalSeat.contains("无")) {
				seat.put("seatNum", ticketItem.principalSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().principalSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_first_class_seat));
			if (ticketItem.firstClassSeat.contains("无")) {
				seat.put("seatNum", ticketItem.firstClassSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().firstClassSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_second_class_seat));
			if (ticketItem.secondClassSeat.contains("无")) {
				seat.put("seatNum", ticketItem.secondClassSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().secondClassSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_advanced_soft_sleeper));
			// From this class on, "*" also counts as unavailable, while the four classes above
			// check only for 无.
			if (ticketItem.advancedSoftSleeper.contains("无")||ticketItem.advancedSoftSleeper.contains("*")) {
				seat.put("seatNum", ticketItem.advancedSoftSleeper);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().advancedSoftSleeper);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_soft_sleeper));
			if (ticketItem.softSleeper.contains("无")||ticketItem.softSleeper.contains("*")) {
				seat.put("seatNum", ticketItem.softSleeper);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().softSleeper);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_hard_sleeper));
			if (ticketItem.hardSleeper.contains("无")||ticketItem.hardSleeper.contains("*")) {
				seat.put("seatNum", ticketItem.hardSleeper);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().hardSleeper);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_soft_seat));
			if (ticketItem.softSeat.contains("无")||ticketItem.softSeat.contains("*")) {
				seat.put("seatNum", ticketItem.softSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().softSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_hard_seat));
			if (ticketItem.hardSeat.contains("无")||ticketItem.hardSeat.contains("*")) {
				seat.put("seatNum", ticketItem.hardSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().hardSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(no)) {
			// Only "seatName" and "seatNum" are looked up, so map key order does not matter here.
			seat = new HashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_no_seat));
			if (ticketItem.noSeat.contains("无")||ticketItem.noSeat.contains("*")) {
				seat.put("seatNum", ticketItem.noSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().noSeat);
			}
			seatInfo.add(seat);
		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(no)) {
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_other_seat));
			if (ticketItem.otherSeat.contains("无")||ticketItem.otherSeat.contains("*")) {
				seat.put("seatNum", ticketItem.otherSeat);
			} else {
				seat.put("seatNum", ticketItem.getPriceList().otherSeat);
			}
			seatInfo.add(seat);
		}
		return seatInfo;
	}
	
	/**
	 * Builds the same seat maps as getTicketLeftPrice, in the same order, but each seatNum is
	 * always the raw availability text, so getView colors cells by that text.
	 */
	private List getTicketLeftString(TFTicketItem ticketItem) {
		StringBuilder builder = new StringBuilder();
		List<HashMap<String, String>> seatInfo = new ArrayList<HashMap<String, String>>();		
		HashMap<String, String> seat;
		String no = mContext.getString(R.string.trainfinder2_char_no_such_ticket_class);
		
		if (ticketItem.businessSeat != null
				&& !ticketItem.businessSeat.equals(no)) {
			// Each class also appends an HTML fragment with its name, colored text and spacing to
			// builder, while seatInfo carries the cells that are returned.
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_business_seat))
			.append(this.formatText(ticketItem.businessSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_business_seat));
			seat.put("seatNum", ticketItem.businessSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.principalSeat != null
				&& !ticketItem.principalSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_principal_seat))
			.append(this.formatText(ticketItem.principalSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_principal_seat));
			seat.put("seatNum", ticketItem.principalSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.firstClassSeat != null
				&& !ticketItem.firstClassSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_first_class_seat))
			.append(this.formatText(ticketItem.firstClassSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_first_class_seat));
			seat.put("seatNum", ticketItem.firstClassSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.secondClassSeat != null
				&& !ticketItem.secondClassSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_second_class_seat))
			.append(this.formatText(ticketItem.secondClassSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_second_class_seat));
			seat.put("seatNum", ticketItem.secondClassSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.advancedSoftSleeper != null
				&& !ticketItem.advancedSoftSleeper.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_advanced_soft_sleeper))
			.append(this.formatText(ticketItem.advancedSoftSleeper))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_advanced_soft_sleeper));
			seat.put("seatNum", ticketItem.advancedSoftSleeper);
			seatInfo.add(seat);
		}
		if (ticketItem.softSleeper != null
				&& !ticketItem.softSleeper.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_soft_sleeper))
			.append(this.formatText(ticketItem.softSleeper))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_soft_sleeper));
			seat.put("seatNum", ticketItem.softSleeper);
			seatInfo.add(seat);
		}
		if (ticketItem.hardSleeper != null
				&& !ticketItem.hardSleeper.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_hard_sleeper))
			.append(this.formatText(ticketItem.hardSleeper))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_hard_sleeper));
			seat.put("seatNum", ticketItem.hardSleeper);
			seatInfo.add(seat);
		}
		if (ticketItem.softSeat != null
				&& !ticketItem.softSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_soft_seat))
			.append(this.formatText(ticketItem.softSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_soft_seat));
			seat.put("seatNum", ticketItem.softSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.hardSeat != null
				&& !ticketItem.hardSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_hard_seat))
			.append(this.formatText(ticketItem.hardSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_hard_seat));
			seat.put("seatNum", ticketItem.hardSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.noSeat != null
				&& !ticketItem.noSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_no_seat))
			.append(this.formatText(ticketItem.noSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new HashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_no_seat));
			seat.put("seatNum", ticketItem.noSeat);
			seatInfo.add(seat);
		}
		if (ticketItem.otherSeat != null
				&& !ticketItem.otherSeat.equals(no)) {
			builder
			.append(this.mContext.getString(R.string.trainfinder2_char_other_seat))
			.append(this.formatText(ticketItem.otherSeat))
			.append("&nbsp;&nbsp;&nbsp;");
			seat = new LinkedHashMap<String, String>();
			seat.put("seatName", this.mContext.getString(R.string.trainfinder2_char_other_seat));
			seat.put("seatNum", ticketItem.otherSeat);
			seatInfo.add(seat);
		}
		return seatInfo;
	}
	
	/**
	 * Wraps availability text in an HTML font tag; text equal to the no-ticket string gets color
	 * #cbc8c5, other text gets #fa961e, and null gives an empty string.
	 */
	private String formatText(String ticketInfo) {
		String text = null;
		String noTicket = mContext.getString(R.string.trainfinder2_title_no_ticket);
		if (ticketInfo != null && ticketInfo.equals(noTicket)) {
			// %x prints the int in lowercase hex without leading zeros, so 0xcbc8c5 becomes
			// "cbc8c5" after the '#'.
			text = String.format("<font color=\"#%x\">%s</font>", 0xcbc8c5, ticketInfo);
		} else if (ticketInfo != null) {
			text = String.format("<font color=\"#%x\">%s</font>", 0xfa961e, ticketInfo); 
		} else {
			text = "";
		}
		return text;
	}
	
	/**
	 * Inflates a single text cell whose layout depends on state: disabled rows use one layout, and
	 * enabled rows choose by whether the trimmed text equals the no-ticket string, is other text,
	 * or is null.
	 */
	private TextView getTextView(String ticketInfo, boolean enabled) {
		TextView textView = null; 
		if (enabled) {
			if (ticketInfo != null && ticketInfo.trim().equals(mContext.getString(R.string.trainfinder2_title_no_ticket))) {
				textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_no_text,
						null);
				textView.setText(ticketInfo);
			} else if (ticketInfo != null) {
				textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_have_text,
						null);
				textView.setText(ticketInfo);
			} else {
				// The blank layout is used for null text and no text is set on it.
				textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_blank_text,
						null);
			}
		} else {
			textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_not_enabled_text,
					null);
			textView.setText(ticketInfo);
		}
		
		return textView;
	}
	
	/**
	 * Like getTextView but always uses a blank layout, picked by enabled, and sets the given text.
	 */
	private TextView getBlankTextView(String text, boolean enabled) {
		TextView textView = null; 
		if (enabled) {
			textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_blank_text,
					null);
		} else {
			textView = (TextView) mLF.inflate(R.layout.tf_ticket_list_item_left_ticket_blank_not_enabled_text,
					null);
		}
		textView.setText(text);
		return textView;
	}
	
	@Override
	public Filter getFilter() {
		// Clears mIsShowAll as soon as the filter is requested, before any filtering has run, so
		// getCount reads the filtered list from then on.
		mIsShowAll = false;
		return new Filter() {
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<TFTicketItem> tmpTickets = null;
				// An empty or null constraint shows the whole list by reusing its reference
				// instead of copying it.
				if (constraint == null || constraint.length() == 0) {
					tmpTickets = mTicketItemList;
				} else {
					// The constraint is lowercased, then tried both upper- and lowercase against
					// each code; for example "g1" matches codes containing "G1" or "g1", but not a
					// mixed-case "G1g".
					constraint = constraint.toString().toLowerCase();
					tmpTickets = new LinkedList<TFTicketItem>();
					final String ticketNo = constraint.toString();
					// Every item and its station_train_code must be non-null here, because
					// contains is called on each code.
					for (TFTicketItem t : mTicketItemList) {
						if (t.station_train_code.contains(ticketNo.toUpperCase()) ||
								t.station_train_code.contains(ticketNo.toLowerCase())) {
							tmpTickets.add(t);
						}
					}
				}
				
				FilterResults fResults = new FilterResults();
				fResults.values = tmpTickets;
				// count is set so publishResults can tell an empty result from a non-empty one.
				fResults.count = tmpTickets.size();
				return fResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The result list replaces the shown list whatever its size; an empty result then
				// makes getCount return 0.
				mTicketItemListToShow = (List<TFTicketItem>) results.values;
				// With no matches the adapter reports its data as invalid, and with matches it
				// reports a normal change so the list redraws.
				if (results == null || results.count <= 0) {
					notifyDataSetInvalidated();
				} else {
					notifyDataSetChanged();
				}
			}
			
		};
	}
}
