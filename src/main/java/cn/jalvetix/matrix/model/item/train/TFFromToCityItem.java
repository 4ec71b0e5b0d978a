/*
 * Public fields hold a code and a name for the from city and for the to city.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

public class TFFromToCityItem extends Item {
    public String fromCityCode;
    public String fromCityName;
    public String toCityCode;
    public String toCityName;
}
