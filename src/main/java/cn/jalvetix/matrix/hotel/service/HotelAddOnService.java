/*
 * Downloads extra hotel data as XML, parses it into a HotelAddtionalInfoAdapter and copies its
 * fields onto hotels already loaded. getDataFromService starts the download with this service as
 * parser. onDataParse fills the adapter only for the matching task. Callers then read the ids with
 * getAddOnHotelIds or apply the data with mergeAddon.
 */
package cn.jalvetix.matrix.hotel.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.PoiItemAdapter;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelAddtionalInfoAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelAddtionalInfoParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class HotelAddOnService extends
		BasicService<HotelItem, HotelAddtionalInfoAdapter> {
	
	public HotelAddOnService() {
		super();
		adapter = new HotelAddtionalInfoAdapter();
	}

	@Override
	public int getDataFromService(MTHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		// The parseListener argument is not used; this service parses its own download. The id is
		// kept so onDataParse handles only this task.
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, this));
		return mDownloadTaskID;
	}


	/**
	 * Does nothing if either argument or the add-on list is null. Each add-on is matched by id
	 * through hotelList.getItem, and ids with no match are skipped. Only non-null fields
	 * overwrite, so an add-on carrying just a price changes only the price.
	 */
	public void mergeAddon(HotelAddtionalInfoAdapter addtionalInfo, PoiItemAdapter<HotelItem> hotelList) {
		if (null == addtionalInfo || null == hotelList) {
			return;
		}
		if (addtionalInfo.getList() == null) {
			return;
		}
		for (HotelItem addon : addtionalInfo.getList()) {
			HotelItem item = hotelList.getItem(addon.getId());
			if (item != null) {
				if (addon.getLastMinute() != null) {
					item.setLastMinute(addon.getLastMinute());
				}
				if (addon.getRecommend() != null) {
					item.setRecommend(addon.getRecommend());
				}
				if (addon.getRoomAvai() != null) {
					item.setRoomAvai(addon.getRoomAvai());
				}
				if(addon.getPrice() != null){
					item.setPrice(addon.getPrice());
				}
			}
		}
	}

	public List<String> getAddOnHotelIds() {
		List<HotelItem> hotels = adapter.getList();
		// Ids follow the adapter's list order; the list is pre-sized to the hotel count.
		List<String> ids = new ArrayList<String>(hotels.size());
		for (HotelItem item : hotels) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		// Stays null for another task's id or for a failed parse; it becomes "Success" only after
		// Xml.parse returns.
		String isSuccess = null;
		if (id == mDownloadTaskID) {
			try {
				Xml.parse(is, Xml.Encoding.UTF_8,
						new HotelAddtionalInfoParser(adapter));
				isSuccess = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} finally{
				try {
					// Closed in finally whether or not parsing succeeded, but only when the id
					// matched.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}
}
