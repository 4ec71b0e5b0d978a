/*
 * Item adapter bound to LocationItem, adding no members beyond ItemAdapter.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.parser.adapter.ItemAdapter;

public class TFStationAdapter extends ItemAdapter<LocationItem> {

}
