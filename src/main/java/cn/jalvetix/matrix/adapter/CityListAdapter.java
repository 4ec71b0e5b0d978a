/*
 * Builds the rows of a city picker. prepareData flattens recent history, hot cities and an A-Z
 * grouping into one list of header rows and city rows, and records where each letter header sits
 * so getPositionByIndex can jump to it. search replaces the rows with a flat result from
 * getCityByLetter, and restore rebuilds the grouped list. getView styles headers differently from
 * city and trip rows and hides the divider under the last row of each section.
 */
package cn.jalvetix.matrix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.DisplayUtils;
import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListAdapter extends BaseAdapter {

	private List<CityListItem> items;
	
	private List<LocationItem> allCities;
	
	private List<Item> history;
	/**
	 * Passed to LocationItem.supportSubsys; only cities that support it appear in the letter
	 * sections and in search results.
	 */
	private int cityType;
	
	private Context mContext;

	/**
	 * Maps a capital letter to the position of its header row in items; the history and hot
	 * sections have no entry here.
	 */
	private HashMap<String, Integer> alphabeticIndexer;
	
	public CityListAdapter(Context context, List<LocationItem> allCities, List<Item> history, int cityType) {
		this.mContext = context;
		this.allCities = allCities;
		this.history = history;
		this.cityType = cityType;
		
		alphabeticIndexer = new HashMap<String, Integer>();
		items = new ArrayList<CityListItem>();
		prepareData();
	}

	/**
	 * Appends to items without clearing it, so callers clear it first, as restore does. Sections
	 * come in this order: history, hot, then A to Z. Each opens with a header row and is left out
	 * when it is empty. allCities must not be null.
	 */
	private void prepareData() {
		List<CityListItem> historyCities = new ArrayList<CityListItem>();
		if (history != null && history.size() > 0) {
			for (int i = 0; i < history.size(); i++) {
				Item item = history.get(i);
				if (item instanceof LocationItem) {
					LocationItem location = (LocationItem) item;
					historyCities.add(new CityListItem(location));
				} else if (item instanceof TravelItem) {
					TravelItem travel = (TravelItem) item;
					historyCities.add(new CityListItem(travel));
				}
			}
		}
		if (historyCities.size() > 0) {
			items.add(new CityListItem("历史城市"));
			items.addAll(historyCities);
			// Marks the section's last row so that getView hides its divider.
			items.get(items.size() - 1).isLast = true;
		}

		List<CityListItem> hotCities = new ArrayList<CityListItem>();
		for (int i = 0; i < allCities.size(); i++) {
			LocationItem city = allCities.get(i);
			if (city.getHotIndex() != null) {
				hotCities.add(new CityListItem(city));
			}
		}
		if (hotCities.size() > 0) {
			items.add(new CityListItem("热门城市"));
			items.addAll(hotCities);
			items.get(items.size() - 1).isLast = true;
		}
		
		Map<String, List<CityListItem>> map = new HashMap<String, List<CityListItem>>();
		for (int i = 0; i < allCities.size(); i++) {
			LocationItem city = allCities.get(i);
			if (city.supportSubsys(cityType)) {
				String pinyin = city.getNamePinyin();
				if (pinyin != null) {
					pinyin = pinyin.trim();
					// Pinyin must be at least two characters long after trimming; null or shorter
					// pinyin keeps the city out of the letter sections. Grouping uses the
					// upper-cased first character, so "beijing" goes under "B".
					if (pinyin.length() > 1) {
						String firstLetter = pinyin.substring(0, 1).toUpperCase();
						List<CityListItem> cityListOfLetter = map
								.get(firstLetter);
						if (cityListOfLetter == null) {
							cityListOfLetter = new ArrayList<CityListItem>();
							map.put(firstLetter, cityListOfLetter);
						}
						cityListOfLetter.add(new CityListItem(city));
					}
				}
			}
		}
		
		// Walking from 'A' to 'Z' puts the sections in alphabetical order whatever the HashMap's
		// order; a first character outside A-Z gets no section.
		for (char letter = 'A'; letter <= 'Z'; letter++) {
			String l = String.valueOf(letter);
			if (map.keySet().contains(l)) {
				items.add(new CityListItem(l));
				alphabeticIndexer.put(l, items.size() - 1);
				List<CityListItem> cityListOfLetter = map.get(l);
				if (cityListOfLetter != null) {
					items.addAll(cityListOfLetter);
					cityListOfLetter.get(cityListOfLetter.size() - 1).isLast = true;
				}
			}
		}
	}
	
	/**
	 * Shows the matches as plain city rows with no headers; alphabeticIndexer is left unchanged
	 * and keeps the positions of the grouped list.
	 */
	public void search(String query) {
		items.clear();
		List<LocationItem> result = getCityByLetter(query);
		for (LocationItem item : result) {
			items.add(new CityListItem(item));
		}
		notifyDataSetChanged();
	}
	
	public void restore() {
		items.clear();
		prepareData();
		notifyDataSetChanged();
	}
	
	/**
	 * Null or empty input gives an empty list. Input made only of the letters a-z is matched
	 * against the pinyin and must match from the first syllable (match.start == 0). Any other
	 * input, including capitals or digits, is matched as a substring of the city name.
	 */
	public List<LocationItem> getCityByLetter(String condition) {
		List<LocationItem> cityList = new ArrayList<LocationItem>();

		if (condition == null || condition.length() <= 0) {
			return cityList;
		}
		
		if (condition.matches("[a-z]+")) {
			for (LocationItem cityItem : allCities) {
				if (cityItem.supportSubsys(cityType) && cityItem.getNamePinyin() != null) {
					// Null pinyin is skipped, as in prepareData. Syllables are split on
					// single spaces.
					String[] pinyin = cityItem.getNamePinyin().split(" ");
					PinyinMatch match = matchPinyin(pinyin, condition);
					if (match != null && match.start == 0) {
						cityList.add(cityItem);
					}
				}
			}
		} else {
			for (LocationItem cityItem : allCities) {
				if (cityItem.supportSubsys(cityType) && cityItem.getName().contains(condition)) {
					cityList.add(cityItem);
				}
			}
		}

		return cityList;
	}

	/**
	 * index must be a letter that has a header in the grouped list.
	 */
	public int getPositionByIndex(String index) {
		return alphabeticIndexer.get(index);
	}

	/**
	 * Two-letter initials: once a syllable's first two letters match one of these, the syllable
	 * counts as matched even if its rest is not typed.
	 */
	private static final List<String> zhchsh = new ArrayList<String>();
	static {
		zhchsh.add("zh");
		zhchsh.add("ch");
		zhchsh.add("sh");
	}
	/**
	 * start is the syllable where the match begins; length is the number of syllables it spans.
	 */
	class PinyinMatch {
		public int start;
		public int length; 
	}
	/**
	 * Each syllable takes a run of the query from its own first letter. If the run stops partway
	 * through the syllable, only its first letter counts as an initial (j backs up by ij - 1), and
	 * the next syllable must carry on. Example: for ["bei","jing"] and "bj", 'b' matches, 'e'
	 * fails and j stays 1, then "jing" takes 'j', giving start 0 and length 2. For ["xian","an"]
	 * and "xin", "xi" matches, j backs up to 1, 'i' fails on "an", and the result is null.
	 */
	public PinyinMatch matchPinyin(String[] pinyin, String condition) {
		PinyinMatch result = new PinyinMatch();
		
		boolean is_match = false;
		int i = 0;// tag of pinyin
		int ij = 0;// pointer for pinyinStr's char
		int j = 0;// tag of condition
		boolean is_longterm = false;// if there is at least one char match

		while (i < pinyin.length) {
			while (ij < pinyin[i].length() && j < condition.length() && condition.charAt(j) != ','
					&& pinyin[i].charAt(ij) == condition.charAt(j)) {
				ij++;
				j++;
			}
			if (j == condition.length()) {
				is_match = true;
				break;
			}
			if (is_longterm || ij > 0) {
				is_longterm = true;
			} else {
				is_longterm = false;
			}
			// A ',' in the query forces the following letters onto the next syllable.
			// getCityByLetter passes only a-z, so commas come only from the insertion below.
			if (condition.charAt(j) == ',') {// To next group of pinyinStr, ignore the condition's ','
				i++;
				is_match = false;
				is_longterm = false;
				j++;
			} else if (ij == pinyin[i].length()) {// The char matching is end
				i++;
				is_match = false;
				is_longterm = false;
			} else if (ij == 2 && zhchsh.contains(pinyin[i].substring(0, 2))) {// The match of
															// 'zh','ch','sh' can
															// ignore
				i++;
				is_match = false;
				is_longterm = false;
			} else if (is_longterm) {// Only match part char
				is_longterm = false;
				j -= ij - 1;
				i++;
				is_match = false;
			} else {// Has gone through the str, and all chars don't match
				// Check for pinyinstr for those formed with 'zh' 'ch' 'sh'
				int condition_h_index = condition.substring(0, j).indexOf('h');
				if (condition_h_index > 0
						&& zhchsh.contains(condition.substring(condition_h_index - 1, condition_h_index + 1))) {// Check
																												// if
																												// there
																												// is
																												// 'zh'
																												// 'ch'
																												// 'sh'
					StringBuilder buffer = new StringBuilder(condition);
					buffer.insert(condition_h_index, ',');
					condition = buffer.toString();
					i = 0;
					j = 0;
					is_longterm = false;
				} else {
					// Otherwise the match restarts one syllable after the current start, with the
					// query from its beginning; once i passes the last syllable the loop ends with
					// no match.
					i = result.start + 1;
					j = 0;
					is_longterm = false;
				}
			}
			ij = 0;
			
			if(j==0)
			{
				result.start = i;
			}
		}

		if (is_match){
			result.length = i-result.start+1;	
		}else{
			result=null;
		}

		return result;
	}
	
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public CityListItem getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked.
		return items.get(position).type == CityListItem.TYPE_INDEX ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				                        Context.LAYOUT_INFLATER_SERVICE);
		View listItem = inflater.inflate(R.layout.city_list_item, null);
		TextView cityName = (TextView) listItem.findViewById(R.id.city_name);
		View line = listItem.findViewById(R.id.city_list_divider);
		line.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = line.getLayoutParams();
		
		CityListItem item = items.get(position);
		if (item.type == CityListItem.TYPE_INDEX) {
			cityName.setPadding(0, DisplayUtils.dp2pix(mContext, 4f), 0, DisplayUtils.dp2pix(mContext, 4f));
			cityName.setTextSize(14);
			cityName.setTextColor(mContext.getResources().getColor(R.color.mx_gray_text_color));
			cityName.setText(item.getText());
			
			params.height = DisplayUtils.dp2pix(mContext, 2f);
			line.setBackgroundColor(0xffaa1e3c);
		} else if (item.type == CityListItem.TYPE_CITY || item.type == CityListItem.TYPE_TRAVEL) {
			cityName.setPadding(0, DisplayUtils.dp2pix(mContext, 10f), 0, DisplayUtils.dp2pix(mContext, 10f));
			cityName.setTextSize(18);
			cityName.setTextColor(mContext.getResources().getColor(R.color.mx_black_text_color));
			cityName.setText(item.getText());
			
			params.height = DisplayUtils.dp2pix(mContext, 1f);
			line.setBackgroundColor(0xffdcdcdc);
			// INVISIBLE hides the divider under a section's last row but keeps its space in the
			// layout.
			if (item.isLast) {
				line.setVisibility(View.INVISIBLE);
			}
		}
		
		return listItem;
	}
	
	public class CityListItem {
		public static final int TYPE_INDEX = 1;
		public static final int TYPE_CITY = 2;
		public static final int TYPE_TRAVEL = 3;
		private int type;
		private String text;
		private Item location;
		private boolean isLast;
		
		public CityListItem(String text) {
			this.text = text;
			this.type = TYPE_INDEX;
		}
		
		public CityListItem(LocationItem location) {
			this.location = location;
			this.type = TYPE_CITY;
		}
		
		public CityListItem(TravelItem travel) {
			this.location = travel;
			this.type = TYPE_TRAVEL;
		}
		
		/**
		 * Returns an empty string when data is missing; a trip shows the two city names joined by
		 * an arrow, and only when both ends are set.
		 */
		public String getText() {
			String itemText = "";
			if (type == TYPE_INDEX) {
				itemText = text;
			} else if (type == TYPE_CITY) {
				LocationItem city = (LocationItem) location;
				if (city != null) {
					itemText = city.getName();
				}
			} else if (type == TYPE_TRAVEL) {
				TravelItem travel = (TravelItem) location;
				if (travel != null) {
					if (travel.getForm() != null && travel.getTo() != null) {
						itemText = travel.getForm().getName() + " → " + travel.getTo().getName();
					}
				}
			}
			
			return itemText;
		}
		
		/**
		 * Always returns two slots: a city row fills only [0], a trip row fills the origin and the
		 * destination, and a header row leaves both null.
		 */
		public LocationItem[] getLocation() {
			LocationItem[] city = new LocationItem[2];
			if (type == TYPE_CITY) {
				LocationItem l = (LocationItem) location;
				city[0] = l;
			} else if (type == TYPE_TRAVEL) {
				TravelItem travel = (TravelItem) location;
				if (travel != null) {
					city[0] = travel.getForm();
					city[1] = travel.getTo(); 
				}
			}
			return city;
		}
		
		public int getType() {
			return type;
		}
	}

}
