/*
 * An item list of TFOrderStatusIkaItem entries that also carries refundCode and resignCode
 * strings, both null until set.
 */
package cn.jalvetix.matrix.model.adapter.train;

import cn.jalvetix.matrix.model.item.train.TFOrderStatusIkaItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFOrderStatusIkaAdapter extends ItemAdapter<TFOrderStatusIkaItem> {
    public String refundCode = null;
    public String resignCode = null;
}
