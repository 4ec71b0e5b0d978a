/*
 * Flattens a JSON array of objects into a String[rows][cols] table, with one row per object.
 * Within a row, the values appear in the order the object's keys() iterator yields them. Input
 * whose dataType is not 7 gives an error item. Any JSONException also gives an error item,
 * including the one thrown when getJSONObject(0) is called on an empty array.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleItemJsonArray2TwoDimensionalArray extends RuleItem {
    

    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null) {
            DataItem output = new DataItem();
            if (input.dataType == 7){
                try {
                    int[] arrarray = new int[2];
                    JSONArray json = input.getJSONArrayData();
                    arrarray[0] = json.length();
                    // column count is taken from the first object
                    arrarray[1] = json.getJSONObject(0).length();
                    // With [{"a":"1","b":"2"},{"c":"3"}] the table is 2x2 and the second row
                    // becomes {"3", null}. An object with more keys than the first is cut off at
                    // the column count.
                    String contents[][] = new String[arrarray[0]][arrarray[1]];
                    for (int i = 0;i < json.length();i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        Iterator iterator = jsonObject.keys();
                        int j = 0;
                        // The bound on j stops an object with more keys than the first from
                        // writing past the end of its row.
                        while(iterator.hasNext() && j < arrarray[1]) {
                            String key = iterator.next().toString();
                            String value = jsonObject.getString(key);
                            contents[i][j] = value;
                            j++;
                        }
                    }
                    output.setStringArrayTwoDimensionalData(contents);
                } catch (JSONException e) {
                    output.setError();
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
