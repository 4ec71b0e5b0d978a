/*
 * Downloads a bank list as XML and parses it with HotelBankListParser into the HotelBankAdapter
 * created in the constructor. getDataFromService registers this service as the parser and keeps
 * the task id; onDataParse acts only on that id.
 */
package cn.jalvetix.matrix.hotel.service;

import android.util.Xml;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.hotel.HotelBankItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelBankAdapter;
import cn.jalvetix.matrix.model.parser.hotel.HotelBankListParser;
import cn.jalvetix.matrix.service.BasicService;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class HotelBankService extends BasicService<HotelBankItem, HotelBankAdapter> {

	public HotelBankService(){
		super();
		adapter = new HotelBankAdapter();
	}
	
	@Override
	public int getDataFromService(MTHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
        // The parseListener argument is not used; this service parses its own download, and the id
        // is stored for onDataParse.
        mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(param, httpListener, this));
        return mDownloadTaskID;
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		// Null for another task or when parsing throws; errors are printed, not rethrown.
		String isSuccess = null;
		if(id == mDownloadTaskID){
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new HotelBankListParser(adapter));
				isSuccess = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

}
