/*
 * Package-private serializable record of one passenger's booking details, kept in public fields.
 */
package cn.jalvetix.matrix.model.item.train;

import java.io.Serializable;

class TFPassengerItem implements Serializable {
	
	/**
	 * isSaveContact defaults to "Y"; every other field starts null or zero.
	 */
	public TFPassengerItem() {
        this.isSaveContact = "Y";
	}
	
	public String passenger_name; // 乘客名称

    public String passenger_id_no;

    public String passenger_id_type_code;

    public String passengerIdTypeText;

    public String mobile_no; // 手机号码
    
    public String first_letter;
    	
    public String isSaveContact; // 是否保存联系人信息
    
    public double seatPrice; // 座位价格

    public String seat_type_code; // 座位类型

    public String ticket_type_code; // 票的类型

    public String recordCount;

    public String passenger_type; // 乘客类型
    
    /**
     * id is an int that defaults to 0, and no code here sets it.
     */
    public int id;
}
