/*
 * Rewrites each string of a string array; with order "string_remove" every occurrence of the value
 * text is deleted, so {"A-1","B-1"} with value "-1" becomes {"A","B"}.
 */
package cn.jalvetix.matrix.train.rules;

public class RuleItemArray2Array extends RuleItem {

	public final static String STRING_REMOVE = "string_remove";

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

		String[] arr = inputData.getStringArrayData();
		if (this.ruleOrder.equals(STRING_REMOVE)) {
			for (int i = 0; i < arr.length; i++) {
				// The input array is changed in place, so the input DataItem holds the edited
				// strings too.
				arr[i] = arr[i].replace(this.ruleValue, ""); // 去除其中的ruleValue
			}
			outputData.setStringArrayData(arr);
			return outputData;
		}

		// Any other order returns the input unchanged.
		return inputData;
	}

}
