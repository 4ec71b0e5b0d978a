/*
 * Defines one rule step: it takes a DataItem and string parameters and returns a DataItem.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.Map;

public interface IRuleItem {

	public DataItem parse(DataItem inputData, Map<String, String> map);

}
