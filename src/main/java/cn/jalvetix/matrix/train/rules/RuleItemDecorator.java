/*
 * Pairs a rule with its own parameter map so a ParserItem can run it with only the input; each
 * parse passes the stored map to the rule.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.Map;

public class RuleItemDecorator {

	private RuleItem item;
	private Map<String, String> params;

	public RuleItemDecorator(RuleItem item, Map<String, String> params) {
		this.item = item;
		this.params = params;
	}

	public DataItem parse(DataItem inputData) {
		return item.parse(inputData, params);
	}

}
