package cn.jalvetix.matrix.model.item.train;

/**
 * Mutable stop record: the three enable flags start true, the start and end markers start false,
 * and minutesToNextStop is 0 until assigned.
 */
public class TFStopItem
{
    public String stopName;
    public String arriveTime; //到达时间
    public String startTime;//出发时间
    public String stayLong;//停留时间
    public String stopId;

    public boolean isSelfEnable = true;
    public boolean ispreEnable = true;
    public boolean isNextEnable = true;

    public boolean isStartStation = false;//是否是车次的起始站
    public boolean isEndStation = false;//是否是车次的终到站

    public int minutesToNextStop = 0;//与下一站的时间(分钟)
}
