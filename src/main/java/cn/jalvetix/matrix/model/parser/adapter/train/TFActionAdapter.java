/*
 * Item adapter bound to TFActionListItem, adding no members beyond ItemAdapter.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFActionAdapter extends ItemAdapter<TFActionListItem> {

}
