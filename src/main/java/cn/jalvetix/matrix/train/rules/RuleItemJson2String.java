/*
 * Reads one string value out of a JSON object. ruleValue is the key, and the value stored under it
 * becomes the string of a new DataItem. Input whose dataType is not 4, or a key that is absent,
 * gives an error item; null input returns null.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleItemJson2String extends RuleItem {

    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null) {
            DataItem output = new DataItem();
            if (input.dataType == 4){
                try {
                    JSONObject json = input.getJSONObjectData();
                    Logger.e("setInputAndParse() -- ruleValue is " + ruleValue);
                    Logger.e("setInputAndParse() -- json.has(ruleVlue) is " + json.has(ruleValue));
                    // has() is checked first so that an absent key leads to setError instead of an
                    // exception from getString.
                    if (json.has(ruleValue)) {
                        String s = json.getString(ruleValue);
                        Logger.e("setInputAndParse() -- s is " + s);
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                output.setError();
            }
            input = output;
        }
        return input;
    }

}
