/*
 * Reads the input's stream into a string with StringUtils.streamToString and stores it on the same
 * DataItem rather than on a new one. A dataType other than 3 marks that item as an error; null
 * returns null.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.train.util.StringUtils;
import com.jalvetix.utils.Logger;

public class RuleItemStream2String extends RuleItem {
    
    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null) {
            if (input.dataType == 3){
                String res = StringUtils.streamToString(input.getInputStreamData());
                Logger.e("setInputAndParse() -- res is " + res);
                input.setStringData(res);
            } else {
                input.setError();
            }
        }
        return input;
    }
}
