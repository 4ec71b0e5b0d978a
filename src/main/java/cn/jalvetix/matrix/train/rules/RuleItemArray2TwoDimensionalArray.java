/*
 * Splits each string of an array by the value, read as a regular expression, into one row of a
 * two-dimensional array. The widest split sets the column count; a row that splits into that many
 * parts is copied, and a shorter row is stored as its own shorter array. The order entry is not
 * read here.
 */
package cn.jalvetix.matrix.train.rules;

import com.jalvetix.train.util.LogUtils;

import java.lang.reflect.Array;

public class RuleItemArray2TwoDimensionalArray extends RuleItem
{

	@Override
	public DataItem setInputAndParse(DataItem inputData)
	{
		DataItem outputData = null;
		// 缺少分隔规则时原样返回输入
		if (inputData == null || this.ruleValue == null)
		{
			return inputData;
		}
		outputData = new DataItem();
		if (inputData.dataType != DataItem.DATA_STRING_ARRAY)
		{
			outputData.setError();
			return outputData;
		}

		String[] arr = inputData.getStringArrayData();
		if (arr == null || arr.length <= 0)
		{
			outputData.setError();
			return outputData;
		}

		int num = 0;
		for (int i = 0; i < arr.length; i++)
		{
			// This first pass only finds the widest row, so {"a,b,c","d,e"} with "," gives num =
			// 3.
			String[] tempArr = arr[i].split(this.ruleValue);
			if (num < tempArr.length)
			{
				num = tempArr.length;
			}
		}

		int[] dim = new int[] { arr.length, num };
		String[][] outArr = (String[][]) Array.newInstance(String.class, dim);
		for (int i = 0; i < arr.length; i++)
		{
			String[] tempArr = arr[i].split(this.ruleValue);
			LogUtils.e(RuleItemArray2TwoDimensionalArray.class.getSimpleName(), "tempArr.length=" + tempArr.length + ", arr[i]=" + arr[i]);
			if (tempArr == null)
			{
				continue;
			} else if (tempArr.length == num)
			{
				for (int k = 0; k < num; k++)
				{
					outArr[i][k] = tempArr[k];
				}
			} else if (tempArr.length < num) // 当数组长度不等于num
			{
				// In that example row 1 becomes {"d","e"} of length 2, so rows need not all be num
				// wide.
				outArr[i] = tempArr;
			}
		}

		outputData.setStringArrayTwoDimensionalData(outArr);
		return outputData;
	}

}
