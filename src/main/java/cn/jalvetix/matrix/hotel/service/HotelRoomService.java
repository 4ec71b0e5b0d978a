/*
 * Downloads hotel room data as XML and parses it with HotelRoomParser into a HotelRoomItemAdapter.
 * getDataFromService sets this service as its own parser and records the task id, and onDataParse
 * parses only for that id. resetAdapter swaps in a new adapter between loads.
 */
package cn.jalvetix.matrix.hotel.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelRoomItemAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelRoomParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class HotelRoomService extends BasicService<HotelRoomItem, HotelRoomItemAdapter> {

	public HotelRoomService(){
		super();
		adapter = new HotelRoomItemAdapter();
	}
	
	@Override
	public int getDataFromService(MTHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
        // The parseListener argument is not used, and the stored id gates onDataParse.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
        return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		// Null for another task or a failed parse, and "Success" once Xml.parse returns.
		String isSuccess = null;
		if(id == mDownloadTaskID){
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new HotelRoomParser(adapter));
				isSuccess = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Later parses fill a new instance; any reference to the old adapter obtained earlier keeps
	 * its contents.
	 */
	public void resetAdapter(){
		adapter = new HotelRoomItemAdapter();
	}

}
