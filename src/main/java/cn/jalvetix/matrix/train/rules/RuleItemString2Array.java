/*
 * Splits a string item into a String array, with ruleValue used as the regular expression for
 * String.split. A null input or null ruleValue returns the input unchanged. An empty string gives
 * a null array, and any dataType other than 1 gives an error item.
 */
package cn.jalvetix.matrix.train.rules;

import org.apache.commons.lang3.StringUtils;

 public class RuleItemString2Array extends RuleItem {

    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null && ruleValue != null) {
            DataItem output = new DataItem();
            if (input.dataType == 1){
                String s = input.getStringData();
                if (StringUtils.isEmpty(s)) {
                    output.setStringArrayData(null);
                    input = output;
                } else {
                    // split drops trailing empty parts, so "a,b,," with ruleValue "," gives {"a",
                    // "b"}.
                    output.setStringArrayData(s.split(ruleValue));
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
