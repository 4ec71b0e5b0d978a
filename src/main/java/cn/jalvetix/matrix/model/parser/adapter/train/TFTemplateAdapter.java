/*
 * Item adapter bound to TFTemplateItem, adding no members beyond ItemAdapter.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.item.train.TFTemplateItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFTemplateAdapter extends ItemAdapter<TFTemplateItem>{

}
