/*
 * Narrows the input elements with HtmlUtils.runSelector, using the value as the selector, and
 * returns the match as new elements. An empty or null match and non-element input both give an
 * error item, null elements pass through as null, and null input returns null.
 */
package cn.jalvetix.matrix.train.rules;

import cn.jalvetix.matrix.common.util.HtmlUtils;

import com.jalvetix.utils.Logger;

import org.jsoup.select.Elements;

public class RuleItemElements2Elements extends RuleItem
{

	@Override
	public DataItem setInputAndParse(DataItem inputData)
	{
		DataItem outputData = null;
		if (inputData != null)
		{
			outputData = new DataItem();
			if (inputData.dataType == DataItem.DATA_ELEMENTS)
			{
				Elements es = inputData.getElementsData();
				if (es == null)
				{
					outputData.setElementsData(null);
				} else
				{
					Logger.e("ruleValue is "+ruleValue);
					Logger.e("es is "+es);
					Elements esRes = HtmlUtils.runSelector(es, this.ruleValue);
					Logger.e("esRes is "+esRes);
					// Treating no match as an error lets later steps see the failure through
					// dataType.
					if (esRes != null && esRes.size() > 0)
					{
						outputData.setElementsData(esRes);
					} else
					{
						outputData.setError();
					}
				}
			} else
			{
				outputData.setError();
			}
		}

		return outputData;
	}

}
