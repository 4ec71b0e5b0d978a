/*
 * Returns the same input item, marking it as an error when its dataType is not 3; null returns
 * null.
 */
package cn.jalvetix.matrix.train.rules;

public class RuleItemStream2Stream extends RuleItem {
    
    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null) {
            if (input.dataType != 3){
                input.setError();
            }
        }
        return input;
    }
}
