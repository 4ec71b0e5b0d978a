/*
 * Runs an ordered chain of rules over one input and saves the final result. setRunSave feeds each
 * rule the output of the one before, in the order they were added, then stores the last output in
 * DataItemStorage under the storage key.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.utils.Logger;

import java.util.LinkedList;
import java.util.List;

public class ParserItem {
	private final String tag = "HtmlParserItem";

	public ParserItem() {
		mRuleItemList = new LinkedList<RuleItemDecorator>();
		mRuleTypeList = new LinkedList<String>();
	}

	private List<RuleItemDecorator> mRuleItemList;
	private List<String> mRuleTypeList;
	private String storageKey;

	public void addRuleItem(RuleItemDecorator ri) {
		this.mRuleItemList.add(ri);
	}

	public void addRuleType(String ruleType) {
		this.mRuleTypeList.add(ruleType);
	}

	/*
	 * 执行inputData的转换，并加入到存储空间中
	 */
	public void setRunSave(DataItem inputData) {
		for (RuleItemDecorator ri : mRuleItemList) {
			inputData = ri.parse(inputData);
		}

		Logger.e("setRunSave():inputData.dataType=" + inputData.dataType);
		Logger.e("setRunSave():storageKey=" + storageKey);
		// With no storage key set, the result goes under the null key, which HashMap accepts.
		DataItemStorage.instance.putDataItem(storageKey, inputData);
	}

	public void setStorageKey(String storageKey) {
		this.storageKey = storageKey;
	}

}
