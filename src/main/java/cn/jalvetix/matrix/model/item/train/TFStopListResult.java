/*
 * Holds a stop-list response. The outer object has a status flag and a Data wrapper, and Data
 * wraps the list of StopItem rows, so the stops are read as result.getData().getData(). Each
 * StopItem stores one stop's times, names and numbering as strings, plus an enabled flag. Nothing
 * validates or sorts the rows, and because station_no is text, ordering by it needs parsing first.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

public class TFStopListResult
{
    public static class Data
    {
        /**
         * Shares the name data with the outer field, so the rows sit two getData() calls deep;
         * this field is null until setData is called.
         */
        private List<TFStopListResult.StopItem> data;
        public List<TFStopListResult.StopItem> getData()
        {
            return this.data;
        }
        public void setData(List<TFStopListResult.StopItem> data)
        {
            this.data = data;
        }
    }

    public static class StopItem
    {
        private String arrive_time;
        private String end_station_name;
        private String start_station_name;
        private String start_time;
        private String station_name;
        private String station_no;
        private String station_train_code;
        /**
         * Stored as text with no enforced unit or format, so arithmetic on stopover durations
         * needs parsing first.
         */
        private String stopover_time;
        private String train_class_name;
        /**
         * Defaults to false, so a row counts as disabled until setEnabled(true) is called; under
         * JavaBean naming, isEnabled() and setEnabled() expose it as the property enabled, not
         * isEnabled.
         */
        private boolean isEnabled;

        public String getArrive_time()
        {
            return this.arrive_time;
        }

        public String getEnd_station_name()
        {
            return this.end_station_name;
        }

        public String getStart_station_name()
        {
            return this.start_station_name;
        }

        public String getStart_time()
        {
            return this.start_time;
        }

        public String getStation_name()
        {
            return this.station_name;
        }

        public String getStation_no()
        {
            return this.station_no;
        }

        public String getStation_train_code()
        {
            return this.station_train_code;
        }

        public String getStopover_time()
        {
            return this.stopover_time;
        }

        public String getTrain_class_name()
        {
            return this.train_class_name;
        }

        public boolean isEnabled()
        {
            return this.isEnabled;
        }

        public void setArrive_time(String arrive_time)
        {
            this.arrive_time = arrive_time;
        }

        public void setEnabled(boolean isEnabled)
        {
            this.isEnabled = isEnabled;
        }

        public void setEnd_station_name(String end_station_name)
        {
            this.end_station_name = end_station_name;
        }

        public void setStart_station_name(String start_station_name)
        {
            this.start_station_name = start_station_name;
        }

        public void setStart_time(String start_time)
        {
            this.start_time = start_time;
        }

        public void setStation_name(String station_name)
        {
            this.station_name = station_name;
        }

        public void setStation_no(String station_no)
        {
            this.station_no = station_no;
        }

        public void setStation_train_code(String station_train_code)
        {
            this.station_train_code = station_train_code;
        }

        public void setStopover_time(String stopover_time)
        {
            this.stopover_time = stopover_time;
        }

        public void setTrain_class_name(String train_class_name)
        {
            this.train_class_name = train_class_name;
        }
    }

    /**
     * Null until setData runs, so calling getData().getData() on an unfilled result throws
     * NullPointerException; check each level before use.
     */
    private TFStopListResult.Data data;
    private boolean status;

    public Data getData()
    {
        return this.data;
    }

    public boolean isStatus()
    {
        return this.status;
    }

    public void setData(TFStopListResult.Data data)
    {
        this.data = data;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }
}
