/*
 * Downloads hotel reviews as XML and parses them with HotelReviewListParser into the
 * HotelReviewAdapter created in the constructor. getDataFromService sets this service as its own
 * parser and records the task id; onDataParse parses only for that id.
 */
package cn.jalvetix.matrix.hotel.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelReviewItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelReviewAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelReviewListParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class HotelReviewService extends BasicService<HotelReviewItem, HotelReviewAdapter> {

	public HotelReviewService(){
		super();
		adapter = new HotelReviewAdapter();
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
		// Null unless the id matches and parsing finishes; IO and SAX errors are printed and
		// reported as null.
		String isSuccess = null; 
		if(id == mDownloadTaskID){
			try{
				Xml.parse(is, Xml.Encoding.UTF_8, new HotelReviewListParser(adapter));
				isSuccess = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e){
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}

}
