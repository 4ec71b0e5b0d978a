/*
 * Holds a mutable map from a string key to a list of ActionItem entries, created empty.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.HashMap;
import java.util.List;

public class Rules {

    public HashMap<String, List<ActionItem>> mActionListMap;

    public Rules() {
        mActionListMap = new HashMap<String, List<ActionItem>>();
    }

}
