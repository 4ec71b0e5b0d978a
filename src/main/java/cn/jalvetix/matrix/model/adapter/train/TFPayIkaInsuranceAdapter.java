/*
 * An ItemAdapter of TFPayIkaInsuranceItem entries that adds no members of its own.
 */
package cn.jalvetix.matrix.model.adapter.train;

import cn.jalvetix.matrix.model.item.train.TFPayIkaInsuranceItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFPayIkaInsuranceAdapter extends ItemAdapter<TFPayIkaInsuranceItem> {
}
