/*
 * Holds a pay-order result as a tree of mutable holders. The outer object carries order-level
 * totals and a list of Order entries. Each Order carries its own totals and a list of Ticket
 * entries, and each Ticket points to one Passenger and one StationTrain. No type validates or
 * derives anything: every getter returns the stored value or reference, and every setter
 * overwrites it. Reference fields stay null and double fields stay 0.0 until a setter runs, so
 * readers must handle null lists and nested objects and cannot tell an unset price from a real
 * zero.
 */
package cn.jalvetix.matrix.model.item.train;

import java.util.List;

/**
 * Its order_date, sequence_no and ticket_totalnum share names with fields on Order, but nothing
 * copies or checks values between the two levels.
 */
public class TFPayOrderParOrderResult
{
    private String epayFlag;
    private String order_date;
    /**
     * Null until setOrders is called; getOrders returns this same list instance, so adding or
     * removing through it changes this object.
     */
    private List<Order> orders;
    private String sequence_no;
    /**
     * Kept as a double here, while Order's ticket_price_all is a String, so moving a total between
     * the two levels needs explicit parsing or formatting.
     */
    private double ticket_price_all;
    /**
     * A String rather than a number, so any count arithmetic must first parse it and cope with
     * null or non-numeric text.
     */
    private String ticket_totalnum;

    /**
     * Per-ticket person details referenced from Ticket.passengerDTO; it is a separate type from
     * TFRefundTicketResult.Passenger, and Ticket's qualified references resolve to this one.
     */
    public static class Passenger
    {
        private String mobile_no;
        private String passenger_id_no;
        /**
         * The type code and the type name are stored independently; setting one never updates the
         * other.
         */
        private String passenger_id_type_code;
        private String passenger_id_type_name;
        private String passenger_name;

        public String getMobile_no()
        {
            return this.mobile_no;
        }

        public String getPassenger_id_no()
        {
            return this.passenger_id_no;
        }

        public String getPassenger_id_type_code()
        {
            return this.passenger_id_type_code;
        }

        public String getPassenger_id_type_name()
        {
            return this.passenger_id_type_name;
        }

        public String getPassenger_name()
        {
            return this.passenger_name;
        }

        public void setMobile_no(String mobile_no)
        {
            this.mobile_no = mobile_no;
        }

        public void setPassenger_id_no(String passenger_id_no)
        {
            this.passenger_id_no = passenger_id_no;
        }

        public void setPassenger_id_type_code(String passenger_id_type_code)
        {
            this.passenger_id_type_code = passenger_id_type_code;
        }

        public void setPassenger_id_type_name(String passenger_id_type_name)
        {
            this.passenger_id_type_name = passenger_id_type_name;
        }

        public void setPassenger_name(String passenger_name)
        {
            this.passenger_name = passenger_name;
        }
    }

    /**
     * Train and segment details referenced from Ticket.stationTrainDTO; each end has a name and a
     * telecode in separate fields, and nothing keeps a name matched to its code.
     */
    public static class StationTrain
    {
        /**
         * Times are plain strings with no enforced format, so comparing or subtracting them needs
         * parsing by the caller.
         */
        private String arrive_time;
        private String from_station_name;
        private String from_station_telecode;
        private String start_time;
        private String station_train_code;
        private String to_station_name;
        private String to_station_telecode;

        public String getArrive_time()
        {
            return this.arrive_time;
        }

        public String getFrom_station_name()
        {
            return this.from_station_name;
        }

        public String getFrom_station_telecode()
        {
            return this.from_station_telecode;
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

        public String getTo_station_telecode()
        {
            return this.to_station_telecode;
        }

        public void setArrive_time(String arrive_time)
        {
            this.arrive_time = arrive_time;
        }

        public void setFrom_station_name(String from_station_name)
        {
            this.from_station_name = from_station_name;
        }

        public void setFrom_station_telecode(String from_station_telecode)
        {
            this.from_station_telecode = from_station_telecode;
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

        public void setTo_station_telecode(String to_station_telecode)
        {
            this.to_station_telecode = to_station_telecode;
        }
    }

    /**
     * One ticket inside an Order; it mixes String values such as amount with double prices and
     * refund figures, and those doubles read 0.0 when never set.
     */
    public static class Ticket
    {
        private String amount;
        private String batch_no;
        private String coach_name;
        private String coach_no;
        private String limit_time;
        private String lose_time;
        /**
         * old_ticket_price, ticket_price, return_cost and return_total are independent doubles;
         * nothing here computes one from the others.
         */
        private double old_ticket_price;
        /**
         * Null until setPassengerDTO runs, so a ticket filled without passenger details returns
         * null from getPassengerDTO.
         */
        private TFPayOrderParOrderResult.Passenger passengerDTO;
        private String pay_limit_time;
        private double return_cost;
        private double return_total;
        private String seat_name;
        private String seat_no;
        private String seat_type_code;
        private String seat_type_name;
        /**
         * Stored separately from the Order-level and top-level sequence_no; nothing keeps the
         * three in agreement.
         */
        private String sequence_no;
        private String start_train_date_page;
        private TFPayOrderParOrderResult.StationTrain stationTrainDTO;
        /**
         * A String held beside the double ticket_price; setting either one leaves the other
         * unchanged.
         */
        private String str_ticket_price_page;
        private String ticket_no;
        private double ticket_price;
        private String ticket_type_code;
        private String ticket_type_name;
        /**
         * train_date and start_train_date_page are both Strings and are set independently of each
         * other.
         */
        private String train_date;

        public String getAmount()
        {
            return this.amount;
        }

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

        public String getLimit_time()
        {
            return this.limit_time;
        }

        public String getLose_time()
        {
            return this.lose_time;
        }

        public double getOld_ticket_price()
        {
            return this.old_ticket_price;
        }

        /**
         * Returns the stored Passenger reference, not a copy, so changes made through it show up
         * in this ticket.
         */
        public TFPayOrderParOrderResult.Passenger getPassengerDTO()
        {
            return this.passengerDTO;
        }

        public String getPay_limit_time()
        {
            return this.pay_limit_time;
        }

        public double getReturn_cost()
        {
            return this.return_cost;
        }

        public double getReturn_total()
        {
            return this.return_total;
        }

        public String getSeat_name()
        {
            return this.seat_name;
        }

        public String getSeat_no()
        {
            return this.seat_no;
        }

        public String getSeat_type_code()
        {
            return this.seat_type_code;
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

        public TFPayOrderParOrderResult.StationTrain getStationTrainDTO()
        {
            return this.stationTrainDTO;
        }

        public String getStr_ticket_price_page()
        {
            return this.str_ticket_price_page;
        }

        public String getTicket_no()
        {
            return this.ticket_no;
        }

        public double getTicket_price()
        {
            return this.ticket_price;
        }

        public String getTicket_type_code()
        {
            return this.ticket_type_code;
        }

        public String getTicket_type_name()
        {
            return this.ticket_type_name;
        }

        public String getTrain_date()
        {
            return this.train_date;
        }

        public void setAmount(String amount)
        {
            this.amount = amount;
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

        public void setLimit_time(String limit_time)
        {
            this.limit_time = limit_time;
        }

        public void setLose_time(String lose_time)
        {
            this.lose_time = lose_time;
        }

        public void setOld_ticket_price(double old_ticket_price)
        {
            this.old_ticket_price = old_ticket_price;
        }

        public void setPassengerDTO(TFPayOrderParOrderResult.Passenger passengerDTO)
        {
            this.passengerDTO = passengerDTO;
        }

        public void setPay_limit_time(String pay_limit_time)
        {
            this.pay_limit_time = pay_limit_time;
        }

        public void setReturn_cost(double return_cost)
        {
            this.return_cost = return_cost;
        }

        public void setReturn_total(double return_total)
        {
            this.return_total = return_total;
        }

        public void setSeat_name(String seat_name)
        {
            this.seat_name = seat_name;
        }

        public void setSeat_no(String seat_no)
        {
            this.seat_no = seat_no;
        }

        public void setSeat_type_code(String seat_type_code)
        {
            this.seat_type_code = seat_type_code;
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

        public void setStationTrainDTO(TFPayOrderParOrderResult.StationTrain stationTrainDTO)
        {
            this.stationTrainDTO = stationTrainDTO;
        }

        public void setStr_ticket_price_page(String str_ticket_price_page)
        {
            this.str_ticket_price_page = str_ticket_price_page;
        }

        public void setTicket_no(String ticket_no)
        {
            this.ticket_no = ticket_no;
        }

        public void setTicket_price(double ticket_price)
        {
            this.ticket_price = ticket_price;
        }

        public void setTicket_type_code(String ticket_type_code)
        {
            this.ticket_type_code = ticket_type_code;
        }

        public void setTicket_type_name(String ticket_type_name)
        {
            this.ticket_type_name = ticket_type_name;
        }

        public void setTrain_date(String train_date)
        {
            this.train_date = train_date;
        }
    }

    /**
     * Groups the tickets of one order; its ticket_price_all and ticket_totalnum are Strings,
     * unlike the outer double total.
     */
    public static class Order
    {
        /**
         * Kept as a String, so callers compare text rather than test a boolean; null means it was
         * never set.
         */
        private String canOffLinePay;
        private String order_date;
        private String sequence_no;
        private String ticket_price_all;
        private String ticket_totalnum;
        /**
         * Null until setTickets runs; the getter hands back this same list instance.
         */
        private List<TFPayOrderParOrderResult.Ticket> tickets;

        public String getCanOffLinePay()
        {
            return this.canOffLinePay;
        }

        public String getOrder_date()
        {
            return this.order_date;
        }

        public String getSequence_no()
        {
            return this.sequence_no;
        }

        public String getTicket_price_all()
        {
            return this.ticket_price_all;
        }

        public String getTicket_totalnum()
        {
            return this.ticket_totalnum;
        }

        /**
         * The result may be null (no list was set, or null was passed) or an empty list that was
         * set on purpose, so callers need to handle both cases.
         */
        public List<TFPayOrderParOrderResult.Ticket> getTickets()
        {
            return this.tickets;
        }

        public void setCanOffLinePay(String canOffLinePay)
        {
            this.canOffLinePay = canOffLinePay;
        }

        public void setOrder_date(String order_date)
        {
            this.order_date = order_date;
        }

        public void setSequence_no(String sequence_no)
        {
            this.sequence_no = sequence_no;
        }

        public void setTicket_price_all(String ticket_price_all)
        {
            this.ticket_price_all = ticket_price_all;
        }

        public void setTicket_totalnum(String ticket_totalnum)
        {
            this.ticket_totalnum = ticket_totalnum;
        }

        /**
         * Stores the caller's list as is; later changes the caller makes to that list are visible
         * through this Order.
         */
        public void setTickets(List<TFPayOrderParOrderResult.Ticket> tickets)
        {
            this.tickets = tickets;
        }
    }

    public String getEpayFlag()
    {
        return this.epayFlag;
    }

    public String getOrder_date()
    {
        return this.order_date;
    }

    /**
     * Returns the internal list reference; check for null before iterating, since orders is null
     * until setOrders runs.
     */
    public List<Order> getOrders()
    {
        return this.orders;
    }

    public String getSequence_no()
    {
        return this.sequence_no;
    }

    /**
     * Returns 0.0 when never set, the double default.
     */
    public double getTicket_price_all()
    {
        return this.ticket_price_all;
    }

    public String getTicket_totalnum()
    {
        return this.ticket_totalnum;
    }

    public void setEpayFlag(String epayFlag)
    {
        this.epayFlag = epayFlag;
    }

    public void setOrder_date(String order_date)
    {
        this.order_date = order_date;
    }

    public void setOrders(List<Order> orders)
    {
        this.orders = orders;
    }

    public void setSequence_no(String sequence_no)
    {
        this.sequence_no = sequence_no;
    }

    /**
     * Overwrites the total without checking it against the tickets in orders; nothing recomputes
     * it when orders change.
     */
    public void setTicket_price_all(double ticket_price_all)
    {
        this.ticket_price_all = ticket_price_all;
    }

    public void setTicket_totalnum(String ticket_totalnum)
    {
        this.ticket_totalnum = ticket_totalnum;
    }
}
