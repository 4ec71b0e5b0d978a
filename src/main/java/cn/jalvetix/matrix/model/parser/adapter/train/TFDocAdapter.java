/*
 * Item adapter bound to TFDocItem, adding no members beyond ItemAdapter.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.item.train.TFDocItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFDocAdapter extends ItemAdapter<TFDocItem>{

}
