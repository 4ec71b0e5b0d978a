/*
 * Public-field record, extending Item, that holds a name, pinyin forms and a station telecode.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class TFSchoolItem  extends Item
{
  public String chineseName;
  public String simplePin;
  public String allPin;
  public String stationTelecode;
}
