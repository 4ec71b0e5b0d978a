/*
 * Parses a string item into an org.json JSONObject held by a new DataItem. Text that is not a JSON
 * object, or input whose dataType is not 1, gives an error item; null input returns null.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.train.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleItemString2JSON extends RuleItem {

    @Override
    public DataItem setInputAndParse(DataItem input) {
        Logger.e("setInputAndParse() -- string to json start");
        DataItem output;
        if (input != null) {
            output = new DataItem();
            if (input.dataType == 1){
                try {
                    Logger.e("setInputAndParse()-- input.getStringData() is " + input.getStringData());
                    // The JSONObject constructor throws JSONException for text that is not an
                    // object, such as "[1]", and the catch below turns that into an error item.
                    output.setJSONData(new JSONObject(input.getStringData()));
                    input = output;
                } catch (JSONException e) {
                    e.printStackTrace();
                    output.setError();
                    input = output;
                }
                
            } else {
                output.setError();
                input = output;
            }
        }
        return input;
    }
}
