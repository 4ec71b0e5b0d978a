/*
 * Base for rule steps: parse copies the "order" and "value" entries from the parameter map into
 * fields, then lets the subclass transform the input using them.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.Map;

public abstract class RuleItem implements IRuleItem {

	public String ruleValue = null;

	public String ruleOrder = null;

	@Override
	public DataItem parse(DataItem inputData, Map<String, String> params) {
		this.ruleOrder = params.get("order");
		this.ruleValue = params.get("value");
		return this.setInputAndParse(inputData);
	}

	public abstract DataItem setInputAndParse(DataItem inputData);

}
