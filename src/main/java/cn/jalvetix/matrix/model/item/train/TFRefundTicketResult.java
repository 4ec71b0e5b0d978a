/*
 * Holds a refund-ticket response. An envelope with a status flag, an int status code and messages
 * wraps one Data record for the refunded ticket, and that record references a Passenger and a
 * StationTrain. The three nested types implement Serializable with a fixed serialVersionUID, but
 * the outer class does not, so Java serialization can write a Data record with its passenger and
 * train but not a whole TFRefundTicketResult. Everything is plain field storage with no checks or
 * derived values.
 */
package cn.jalvetix.matrix.model.item.train;

import java.io.Serializable;
import java.util.List;

public class TFRefundTicketResult
{
    private Data data;
    /**
     * Named hattpstatus, so its bean accessors are getHattpstatus and setHattpstatus; anything
     * binding by property name must use that exact spelling, not the httpstatus used in
     * TFQueryOrderWaitTimeResult.
     */
    private int hattpstatus;
    /**
     * Null until setMessages runs; the getter returns the stored list instance itself.
     */
    private List<String> messages;
    private boolean status;

    public Data getData()
    {
        return this.data;
    }

    public int getHattpstatus()
    {
        return this.hattpstatus;
    }

    public List<String> getMessages()
    {
        return this.messages;
    }

    public boolean isStatus()
    {
        return this.status;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    public void setHattpstatus(int hattpstatus)
    {
        this.hattpstatus = hattpstatus;
    }

    public void setMessages(List<String> messages)
    {
        this.messages = messages;
    }

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    /**
     * Its reference fields use this class's own Passenger and StationTrain, not the same-named
     * types in TFPayOrderParOrderResult, so instances of one cannot be assigned to the other.
     */
    public static class Data
            implements Serializable
    {
        /**
         * Fixed at 1L, so after fields are added or removed, older serialized Data objects still
         * load: new fields take their defaults and removed ones are dropped, as long as no field
         * changes type incompatibly.
         */
        private static final long serialVersionUID = 1L;
        private String batch_no;
        private String coach_name;
        private String coach_no;
        /**
         * Both nested reference types must stay Serializable; a non-serializable type here would
         * make writing a Data object fail with NotSerializableException.
         */
        private TFRefundTicketResult.Passenger passengerDTO;
        private String pay_limit_time;
        private String realize_time_char;
        /**
         * return_cost, return_price and ticket_price are independent doubles that default to 0.0;
         * nothing here derives one from another.
         */
        private double return_cost;
        private double return_price;
        private String seat_name;
        private String seat_no;
        private String seat_type_name;
        private String sequence_no;
        private String start_train_date_page;
        private TFRefundTicketResult.StationTrain stationTrainDTO;
        private String ticket_no;
        private double ticket_price;
        private String train_date;

        public String getBatch_no()
        {
            return this.batch_no;
        }

        public String getCoach_name()
        {
            return this.coach_name;
        }

        public String getCoach_no()
        {
            return this.coach_no;
        }

        public TFRefundTicketResult.Passenger getPassengerDTO()
        {
            return this.passengerDTO;
        }

        public String getPay_limit_time()
        {
            return this.pay_limit_time;
        }

        public String getRealize_time_char()
        {
            return this.realize_time_char;
        }

        public double getReturn_cost()
        {
            return this.return_cost;
        }

        public double getReturn_price()
        {
            return this.return_price;
        }

        public String getSeat_name()
        {
            return this.seat_name;
        }

        public String getSeat_no()
        {
            return this.seat_no;
        }

        public String getSeat_type_name()
        {
            return this.seat_type_name;
        }

        public String getSequence_no()
        {
            return this.sequence_no;
        }

        public String getStart_train_date_page()
        {
            return this.start_train_date_page;
        }

        public TFRefundTicketResult.StationTrain getStationTrainDTO()
        {
            return this.stationTrainDTO;
        }

        public String getTicket_no()
        {
            return this.ticket_no;
        }

        public double getTicket_price()
        {
            return this.ticket_price;
        }

        public String getTrain_date()
        {
            return this.train_date;
        }

        public void setBatch_no(String batch_no)
        {
            this.batch_no = batch_no;
        }

        public void setCoach_name(String coach_name)
        {
            this.coach_name = coach_name;
        }

        public void setCoach_no(String coach_no)
        {
            this.coach_no = coach_no;
        }

        public void setPassengerDTO(TFRefundTicketResult.Passenger passengerDTO)
        {
            this.passengerDTO = passengerDTO;
        }

        public void setPay_limit_time(String pay_limit_time)
        {
            this.pay_limit_time = pay_limit_time;
        }

        public void setRealize_time_char(String realize_time_char)
        {
            this.realize_time_char = realize_time_char;
        }

        public void setReturn_cost(double return_cost)
        {
            this.return_cost = return_cost;
        }

        public void setReturn_price(double return_price)
        {
            this.return_price = return_price;
        }

        public void setSeat_name(String seat_name)
        {
            this.seat_name = seat_name;
        }

        public void setSeat_no(String seat_no)
        {
            this.seat_no = seat_no;
        }

        public void setSeat_type_name(String seat_type_name)
        {
            this.seat_type_name = seat_type_name;
        }

        public void setSequence_no(String sequence_no)
        {
            this.sequence_no = sequence_no;
        }

        public void setStart_train_date_page(String start_train_date_page)
        {
            this.start_train_date_page = start_train_date_page;
        }

        public void setStationTrainDTO(TFRefundTicketResult.StationTrain stationTrainDTO)
        {
            this.stationTrainDTO = stationTrainDTO;
        }

        public void setTicket_no(String ticket_no)
        {
            this.ticket_no = ticket_no;
        }

        public void setTicket_price(double ticket_price)
        {
            this.ticket_price = ticket_price;
        }

        public void setTrain_date(String train_date)
        {
            this.train_date = train_date;
        }
    }

    /**
     * A reduced passenger record that carries only the name, unlike the fuller Passenger in
     * TFPayOrderParOrderResult.
     */
    public static class Passenger
            implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String passenger_name;

        public String getPassenger_name()
        {
            return this.passenger_name;
        }

        public void setPassenger_name(String passenger_name)
        {
            this.passenger_name = passenger_name;
        }
    }

    /**
     * A reduced train record with station names, start time and train code only, without telecodes
     * or arrival time.
     */
    public static class StationTrain
            implements Serializable
    {
        /**
         * Uses the same fixed version id as Data, so the same compatibility rule applies when its
         * fields change.
         */
        private static final long serialVersionUID = 1L;
        private String from_station_name;
        private String start_time;
        private String station_train_code;
        private String to_station_name;

        public String getFrom_station_name()
        {
            return this.from_station_name;
        }

        public String getStart_time()
        {
            return this.start_time;
        }

        public String getStation_train_code()
        {
            return this.station_train_code;
        }

        public String getTo_station_name()
        {
            return this.to_station_name;
        }

        public void setFrom_station_name(String from_station_name)
        {
            this.from_station_name = from_station_name;
        }

        public void setStart_time(String start_time)
        {
            this.start_time = start_time;
        }

        public void setStation_train_code(String station_train_code)
        {
            this.station_train_code = station_train_code;
        }

        public void setTo_station_name(String to_station_name)
        {
            this.to_station_name = to_station_name;
        }
    }
}
