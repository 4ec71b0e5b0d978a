/*
 * Reads a value out of each HTML element of the input into a string array with one entry per
 * element, in element order. The order picks the attribute named by the value, the element's data,
 * or its text; any other order yields the text of all elements as one DATA_STRING. Null input
 * returns null, while non-element or empty input gives an error item.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.utils.Logger;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RuleItemElements2Array extends RuleItem
{

	public final static String GET_ATTR = "get_attr";
	public final static String GET_DATA = "get_data";
	public final static String GET_TEXT = "get_text";

	public DataItem setInputAndParse(DataItem inputData)
	{
		DataItem outputData = null;
		Logger.e("setInputAndParse() -- ruleValue is " + this.ruleValue);
		Logger.e("setInputAndParse() -- ruleOrder is " + this.ruleOrder);
		if (inputData != null)
		{
			outputData = new DataItem();
			if (inputData.dataType == DataItem.DATA_ELEMENTS)
			{
				Elements es = inputData.getElementsData();
				if (es != null && es.size() > 0)
				{
					String[] es2StrArr = new String[es.size()];
					if (this.ruleOrder != null && this.ruleOrder.equals(GET_ATTR) && this.ruleValue != null)
					{
						Logger.e("setInputAndParse() -- es is " + es);
						int t2AttrStrArrIndex  = 0;
						for (Element t : es)
						{
							Logger.e("setInputAndParse() -- t is " + t);
							// jsoup returns "" for a missing attribute, so entries are never null
							// here.
							String attr = t.attr(this.ruleValue);
							Logger.e("setInputAndParse() -- ticketData is " + attr);
							es2StrArr[t2AttrStrArrIndex ] = attr;
							t2AttrStrArrIndex ++;
						}
						outputData.setStringArrayData(es2StrArr);
					} else if (this.ruleOrder != null && this.ruleOrder.equals(GET_DATA))
					{
						int t2AttrStrArrIndex = 0;
						for (Element t : es)
						{
							// data() gives the raw content of data nodes such as script or style
							// bodies, which text() leaves out.
							es2StrArr[t2AttrStrArrIndex] = t.data();
							t2AttrStrArrIndex++;
						}
						outputData.setStringArrayData(es2StrArr);
					} else if (this.ruleOrder != null && this.ruleOrder.equals(GET_TEXT))
					{
						int t2AttrStrArrIndex  = 0;
						for (Element t : es)
						{
							es2StrArr[t2AttrStrArrIndex ] = t.text();
							t2AttrStrArrIndex ++;
						}
						outputData.setStringArrayData(es2StrArr);
					} else if (es != null && es.size() > 0)
					{
						// Elements.text() joins each element's text with a space into one string.
						outputData.setStringData(es.text());
					}
				} else
				{
					outputData.setError();
				}
			} else
			{
				outputData.setError();
			}

			return outputData;
		} else
		{
			return null;
		}
	}
}
