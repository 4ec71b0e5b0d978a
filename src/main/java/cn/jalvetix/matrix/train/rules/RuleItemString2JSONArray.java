/*
 * Parses a string item into an org.json JSONArray held by a new DataItem. Malformed text, text
 * that is not an array, or input whose dataType is not 1 gives an error item; null input returns
 * null.
 */
package cn.jalvetix.matrix.train.rules;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleItemString2JSONArray extends RuleItem {

    @Override
    public DataItem setInputAndParse(DataItem input) {
        
        if (input != null) {
            DataItem output = new DataItem();
            if (input.dataType == 1){
                try {
                    // The JSONArray constructor throws JSONException for text that does not begin
                    // as an array, such as "{}", and the catch turns that into an error item.
                    output.setJSONArrayData(new JSONArray(input.getStringData()));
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
