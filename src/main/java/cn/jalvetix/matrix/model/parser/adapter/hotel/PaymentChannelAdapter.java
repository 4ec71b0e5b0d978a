package cn.jalvetix.matrix.model.parser.adapter.hotel;

import cn.jalvetix.matrix.model.item.PaymentChannel;
import cn.jalvetix.matrix.model.parser.adapter.BasicAdapter;

/**
 * The payment channels open to a sub system, filled by PaymentChannelParser.
 */
public class PaymentChannelAdapter extends BasicAdapter<PaymentChannel> {

}
