package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.hotel.HotelBankItem;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * The banks that take a card guarantee for one source, filled by HotelBankListParser.
 */
public class HotelBankAdapter extends BasicAdapter<HotelBankItem> {

}
