/*
 * Turns a string array into one string, chosen by order: join with the value as separator, join
 * after replacing whitespace and dash runs with the value, or pick one item by index. Incomplete
 * rules and unknown orders return the input unchanged, while a non-array input gives a new error
 * item.
 */
package cn.jalvetix.matrix.train.rules;

public class RuleItemArray2String extends RuleItem {

	public final static String ORDER_ADD_X = "order_add_x";
	public final static String ORDER_GET_ONE_ITEM_OF_ARRAY = "order_get_one_item_of_array";
	public final static String ORDER_REMOVE_BLANK_AND_ADD_X = "order_remove_blank_and_add_x";

	public DataItem setInputAndParse(DataItem inputData) {
		DataItem outputData = null;
		// 规则不完整时原样返回输入
		if (inputData == null || this.ruleOrder == null || this.ruleValue == null) {
			return inputData;
		}
		outputData = new DataItem();
		if (inputData.dataType != DataItem.DATA_STRING_ARRAY) {
			outputData.setError();
			return outputData;
		}

		String[] jsArr = inputData.getStringArrayData();
		if (this.ruleOrder.equals(ORDER_ADD_X)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < jsArr.length; i++) {
				sb.append(jsArr[i]);
				if (i < jsArr.length - 1) {
					sb.append(this.ruleValue);
				} else {
					// The last item is followed by a space instead of the separator, so {"A","B"}
					// with "-" gives "A-B "; an empty array gives "".
					sb.append(" ");
				}
			}
			outputData.setStringData(sb.toString());
			return outputData;
		} else if (this.ruleOrder.equals(ORDER_REMOVE_BLANK_AND_ADD_X)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < jsArr.length; i++) {

				// Blanks with an optional leading comma become the value, so "G1, 08:00" with "|"
				// gives "G1|08:00"; this also rewrites the input array in place.
				jsArr[i] = jsArr[i].replaceAll(",?\\s+", this.ruleValue); // 替换空白（可带前置逗号）为ruleValue

				jsArr[i] = jsArr[i].replaceAll("—+", this.ruleValue); // 替换‘——’为ruleValue

				sb.append(jsArr[i]);
				if (i < jsArr.length - 1) {
					sb.append(this.ruleValue);
				} else {
					sb.append(" ");
				}
			}
			outputData.setStringData(sb.toString());
			return outputData;

		} else if (this.ruleOrder.equals(ORDER_GET_ONE_ITEM_OF_ARRAY)) {
			try {
				int order = Integer.valueOf(this.ruleValue);
				// "1" on {"a","b"} gives "b"; an index out of range, or text that is not a number,
				// falls through to return the input unchanged.
				if (order >= 0 && jsArr.length > order) {
					outputData.setStringData(jsArr[order]);
					return outputData;
				}
			} catch (Exception e) {
				e.printStackTrace();
				outputData.setError();
			}

		}

		return inputData;

	}

}
