/*
 * Wraps train queries and login around ActionHelper actions that communicate through the shared
 * DataItemStorage. Each method writes its inputs under fixed keys, runs a named action from a
 * named list, then reads the result keys back. Because the storage is global, inputs and results
 * from earlier calls stay visible unless a method removes them first.
 */
package com.jalvetix.train;

import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.train.TFUserItem;
import cn.jalvetix.matrix.train.rules.DataItem;
import cn.jalvetix.matrix.train.rules.DataItemStorage;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TrainClientService {

    /**
     * All actions run through this helper; runHandAction below is the overridable route, but
     * getVerifyCode calls the helper directly.
     */
    private ActionHelper mHelper;

    public TrainClientService() {
        mHelper = new ActionHelper();
    }

    /**
     *
     * @Description 获取列车信息列表。结果从DataItemStorage中获取。
     *              出发站或到达站为空时移除对应的站点编码
     * @param fromStation 出发站
     * @param toStation 到达站
     * @param fromDate 查询日期
     * @throws Exception
     */
    public void getTrainList(LocationItem fromStation, LocationItem toStation, Calendar fromDate) throws Exception {
        // A null station removes only the telecode key; a station name stored by an earlier call
        // stays in storage.
        if (fromStation != null) {
            DataItem item = new DataItem();
            item.setStringData(fromStation.getCode());
            DataItemStorage.instance.putDataItem("key_ticket_list_from_station_telecode", item);

            DataItem item1 = new DataItem();
            item1.setStringData(fromStation.getName());
            DataItemStorage.instance.putDataItem("key_ticket_list_from_station_name", item1);
        } else {
            DataItemStorage.instance.removeByKey("key_ticket_list_from_station_telecode");
        }
        if (toStation != null) {
            DataItem item = new DataItem();
            item.setStringData(toStation.getCode());
            DataItemStorage.instance.putDataItem("key_ticket_list_to_station_telecode", item);

            DataItem item1 = new DataItem();
            item1.setStringData(toStation.getName());
            DataItemStorage.instance.putDataItem("key_ticket_list_to_station_name", item1);
        } else {
            DataItemStorage.instance.removeByKey("key_ticket_list_to_station_telecode");
        }

        DataItem item2 = new DataItem();
        // Only the date part is stored, as zero-padded year-month-day; the time of day is ignored.
        item2.setStringData(DateFormatUtils.format(fromDate, "yyyy-MM-dd"));
        DataItemStorage.instance.putDataItem("key_ticket_list_train_date", item2);

        runHandAction("list_action_ticket_list", "action_get_ticket_list");
    }

    /**
     *
     * @Description 获取验证码。结果保存到DataItemStorage中资源id为res_login_verify_code
     * @return DataItem 验证码数据
     * @throws Exception
     */
    public DataItem getVerifyCode() throws Exception {
        // Calls mHelper directly, so a subclass override of runHandAction does not apply here.
        mHelper.runHandAction("list_action_login", "action_verify_code");
        return DataItemStorage.instance.getDataItem("res_login_verify_code");
    }

    /**
     *
     * @Description 登录
     * @param loginName 用户名
     * @param password 密码
     * @param verifyCode 验证码
     * @return TFUserItem 登录成功返回用户信息，否则返回null
     * @throws Exception
     */
    public TFUserItem login(String loginName, String password, String verifyCode) throws Exception {
        TFUserItem userItem = null;
        // Clearing old inputs and results first means a login name left over from an earlier
        // success cannot make this attempt look successful.
        DataItemStorage.instance.removeByKey("input_login_user_name");
        DataItemStorage.instance.removeByKey("input_login_user_password");
        DataItemStorage.instance.removeByKey("input_login_rand_code");

        DataItemStorage.instance.removeByKey("res_login_error_1");
        DataItemStorage.instance.removeByKey("res_login_error_2");
        DataItemStorage.instance.removeByKey("res_login_error_3");
        DataItemStorage.instance.removeByKey("res_login_error_4");
        DataItemStorage.instance.removeByKey("res_login_login_name");

        DataItem itemName = new DataItem();
        itemName.setStringData(loginName);
        DataItemStorage.instance.putDataItem("input_login_user_name", itemName);

        DataItem itemPass = new DataItem();
        itemPass.setStringData(password);
        DataItemStorage.instance.putDataItem("input_login_user_password", itemPass);

        DataItem itemCode = new DataItem();
        itemCode.setStringData(verifyCode);
        DataItemStorage.instance.putDataItem("input_login_rand_code", itemCode);

        runHandAction("list_action_login", "action_pre_login");

        DataItem item = DataItemStorage.instance.getDataItem("res_login_login_name");

        // Success requires the action to have stored a non-empty string (dataType 1) under the
        // login-name key; user name and password are read back from storage, so they reflect any
        // change the action made.
        if (item != null && item.dataType == 1 && item.getStringData() != null
                && item.getStringData().length() > 0) {
            userItem = new TFUserItem();
            DataItem itemName2 = DataItemStorage.instance.getDataItem("input_login_user_name");
            DataItem itemPass2 = DataItemStorage.instance.getDataItem("input_login_user_password");
            userItem.userName = itemName2.getStringData();
            userItem.password = itemPass2.getStringData();
            userItem.realName = item.getStringData();
        }

        return userItem;
    }

    /**
     * Subclasses can override this to change how list and action names are run.
     */
    protected void runHandAction(String listName, String actionName) throws Exception {
        mHelper.runHandAction(listName, actionName);
    }
}
