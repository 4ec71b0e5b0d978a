/*
 * Works out what kind of mobile data access point the device is using. The constructor takes the
 * operator and the SIM and device identifiers from OperatorInfo once. queryPreferredApn then reads
 * the first row of the telephony provider's preferred-APN URI into an ApnInfo. getApnType maps
 * that APN's name, and for one operator also its user field, to an ApnType. It falls back to wifi
 * when there is no preferred APN, when the operator matches no case, or when anything throws.
 */
package com.iflytek.msc.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * APN管理类。提供APN，网络类型查询
 */
public class ApnManager {
    
    /**
     * wifi is the fallback. The other values come in a wap and a net variant for each of three
     * operators.
     */
    public static enum ApnType{
        wifi, cmwap, ctwap, uniwap, cmnet, uninet, ctnet
    }
    
    private final static Uri CARRIERS_URI = Uri.parse("content://telephony/carriers"); //运营商Uri。  
    /**
     * The content URI that queryPreferredApn reads. Only its first row is used.
     */
    private final static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");//当前使用的运营商APN接入点

    private OperatorInfo.Operator operator;
    private String imsi;
    private String imei;
    private String simSerial;
    
    private List<Map<String, String>> apnRecords;
    private Context context;
  
    /**
     * The operator and identifiers are read once here. A SIM or network change after construction
     * is not picked up.
     */
    public ApnManager(Context context) {
        this.context = context;
        OperatorInfo operatorInfo = new OperatorInfo(this.context);
        this.operator = operatorInfo.getOperator();
        this.imsi = operatorInfo.getImsi();
        this.imei = operatorInfo.getImei();
        this.simSerial = operatorInfo.getSimSerial();
        this.apnRecords = new ArrayList<Map<String, String>>();
    }

    public ApnType getApnType() {
        
        // Stays wifi unless an operator case below overrides it.
        ApnType apnType = ApnType.wifi;
        
        try {
            ApnInfo apn = this.queryPreferredApn();
            
            if (null != apn) {
                String strApn = apn.getApn();
                String strUser = apn.getUser();
                
                // A null operator or a null APN name throws inside the try, and the result then
                // stays wifi. Only prefixes are checked; for example, for China_Unicom an APN of
                // "3gwap" gives uniwap and "3gnet" gives uninet.
                switch (operator) {
                case China_Mobile:
                    apnType = (strApn.startsWith("cmwap") ? ApnType.cmwap : ApnType.cmnet);
                break;
                
                case China_Unicom:
                    apnType = ((strApn.startsWith("uniwap") || strApn.startsWith("3gwap") || strApn.startsWith("cmwap")) ? ApnType.uniwap
                            : ApnType.uninet);
                break;
                
                case China_Telecom:
                    // For this operator a wap APN can also be recognised by its user name. An APN
                    // of "ctnet" with a user beginning "ctwap" still yields ctwap.
                    apnType = (strApn.startsWith("ctwap") || (null != strUser && strUser.startsWith("ctwap")) ? ApnType.ctwap : ApnType.ctnet);
                break;
                
                default:
                break;
                }
            }
            
        } catch (Exception ex) {
            // Any exception leaves apnType at its initial value.
            System.out.print("");
        }

        return apnType;
    }
    
    /**
     * 获取当前正在使用的APN
     */
    public ApnInfo queryPreferredApn() {
        // Stays null when the query gives no cursor or an empty one, and getApnType then keeps its
        // wifi default.
        ApnInfo apn = null;
        
        ContentResolver resolver = this.context.getContentResolver();  
        Cursor cursor = resolver.query(PREFERRED_APN_URI, null, null, null, null);
        
        int columnID = -1;
        int columnName = -1;
        int columnApn = -1;
        int columnProxy = -1;
        int columnPort = -1;
        int columnUser = -1;
        int columnPassword = -1;
        
        if (null != cursor) {
            
            if (0 < cursor.getCount()) {
                
                cursor.moveToFirst();
                
                // getColumnIndex returns -1 for a missing column. Each setter below is guarded so
                // that missing columns keep the constructor defaults.
                columnID = cursor.getColumnIndex("_id");
                columnName = cursor.getColumnIndex("name");
                columnApn = cursor.getColumnIndex("apn");
                columnProxy = cursor.getColumnIndex("proxy");
                columnPort = cursor.getColumnIndex("port");
                columnUser = cursor.getColumnIndex("user");
                columnPassword = cursor.getColumnIndex("password");
                
                apn = new ApnInfo();
                
                if (-1 != columnID) {
                    // Read as a short and widened to int by setId.
                    apn.setId(cursor.getShort(columnID));
                }
                
                if (-1 != columnName) {
                    apn.setName(cursor.getString(columnName));
                }
                
                if (-1 != columnApn) {
                    apn.setApn(cursor.getString(columnApn));
                }
                
                if (-1 != columnProxy) {
                    apn.setProxy(cursor.getString(columnProxy));
                }
                
                if (-1 != columnPort) {
                    apn.setPort(cursor.getString(columnPort));
                }
                
                if (-1 != columnUser) {
                    apn.setUser(cursor.getString(columnUser));
                }
                
                if (-1 != columnPassword) {
                    apn.setPassword(cursor.getString(columnPassword));
                }
            }
            
            cursor.close();
        }
        
        return (apn);
    }
    
    /**
     * A non-static inner class, so each instance is tied to an ApnManager. mmsc is only set
     * through the full constructor, because the query never fills it.
     */
    public class ApnInfo {
        private int id;
        private String name;
        private String apn;
        private String proxy;
        private String port;
        private String user;
        private String password;
        private String mmsc;
        
        public ApnInfo() {
            // Defaults are an id of -1 and null for every string field.
            this(null, null, -1, null, null, null, null, null);
        }
        
        public ApnInfo(String name, String apn, int id, String proxy, 
                String port, String user, String password,String mmsc) {
            this.name = name;
            this.apn = apn;
            this.id = id;
            this.proxy = proxy;
            this.port = port;
            this.user = user;
            this.password = password;
            this.mmsc = mmsc;
        }
        
        public String getApn() {
            return this.apn;
        }
        
        public void setId(int id) {
            this.id = id;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getUser(){
        	return this.user;
        }
        
        public void setApn(String apn) {
            this.apn = apn;
        }
        
        public void setProxy(String proxy) {
            this.proxy = proxy;
        }
        public void setPort(String port) {
            this.port = port;
        }
        
        public void setUser(String user) {
            this.user = user;
        }
        
        public void setPassword(String password) {
            this.password = password;
        }
    }
}
