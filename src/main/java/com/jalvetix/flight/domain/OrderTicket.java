/*
 * Bean for one ticket on an order: the passenger's name, mobile, gender, birthday and ID document,
 * a ticket code, a status name and the ticket's Price.
 */
package com.jalvetix.flight.domain;

public class OrderTicket {
    /**
     * Birthday and gender are free Strings; no date parsing or value check is done, so any text
     * set is returned as is.
     */
    private String birthday;
    private String code;
    private String gender;
    /**
     * Certificate code and type name are two independent Strings, with no check that they match.
     */
    private String passengerCertificateCode;
    private String passengerCertificateTypeName;
    private String passengerMobile;
    private String passengerName;
    /**
     * Held by reference and returned the same way, so changing the Price from getPrice alters this
     * ticket's price too; null until set.
     */
    private Price price;
    /**
     * Only a display name is kept, with no status code, unlike FlightOrder, which has both.
     */
    private String statusName;
    
    public String getBirthday() {
        return birthday;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getGender() {
        return gender;
    }
    
    public String getPassengerCertificateCode() {
        return passengerCertificateCode;
    }
    
    public String getPassengerCertificateTypeName() {
        return passengerCertificateTypeName;
    }
    
    public String getPassengerMobile() {
        return passengerMobile;
    }
    
    public String getPassengerName() {
        return passengerName;
    }
    
    public Price getPrice() {
        return price;
    }
    
    public String getStatusName() {
        return statusName;
    }
    
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public void setPassengerCertificateCode(String passengerCertificateCode) {
        this.passengerCertificateCode = passengerCertificateCode;
    }
    
    public void setPassengerCertificateTypeName(String passengerCertificateTypeName) {
        this.passengerCertificateTypeName = passengerCertificateTypeName;
    }
    
    public void setPassengerMobile(String passengerMobile) {
        this.passengerMobile = passengerMobile;
    }
    
    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }
    
    public void setPrice(Price price) {
        this.price = price;
    }
    
    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
    
}
