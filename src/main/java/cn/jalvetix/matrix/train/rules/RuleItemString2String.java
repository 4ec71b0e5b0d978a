/*
 * Applies one string transformation to a string item. ruleOrder picks the transformation,
 * ruleValue supplies its argument, and the result is returned in a new DataItem. If input,
 * ruleOrder or ruleValue is null, the input is returned untouched, and a dataType other than 1
 * gives an error item. Some orders treat an empty result as an error while others accept it. An
 * unrecognised order returns a fresh item on which nothing has been set.
 */
package cn.jalvetix.matrix.train.rules;

import cn.jalvetix.matrix.common.util.HtmlUtils;

import com.jalvetix.train.util.StringUtils;
import com.jalvetix.utils.Logger;

public class RuleItemString2String extends RuleItem {  
    public static final String STRING_ADD = "string_add";
    public static final String STRING_REMOVE = "string_remove";
    public static final String STRING_REGEX = "string_regex";
    public static final String STRING_SUB_LENGTH = "string_sub_length";
    public static final String STRING_REPLACE = "string_replace";
    public static final String STRING_ENCRYPT = "string_encrypt";
    public static final String STRING_REGEX_REMOVE = "string_regex_remove";
    public static final String STRING_REMOVE_BLANK_AND_ADD_X = "string_remove_blank_and_add_x";
    public static final String STRING_CREATE_STRING = "string_create_string";
    public static final String STRING_SUB_LENGTH_WITH_INDEX = "string_sub_length_with_index";
    @Override
    public DataItem setInputAndParse(DataItem input) {
        if (input != null && ruleOrder != null && ruleValue != null) {
            DataItem output = new DataItem();
            if (input.dataType == 1){
                String s = input.getStringData();
                Logger.e("setInputAndParse() -- s is " + s);
                if (ruleOrder.equals(STRING_REMOVE)) {
                    Logger.e("setInputAndParse() -- remove");
                    Logger.e("setInputAndParse() -- ruleValue is " + ruleValue);
                    // This removes every literal occurrence: "a-b-c" with ruleValue "-" gives
                    // "abc". An empty result is still stored, not reported as an error.
                    s = s.replace(ruleValue, "");
                    Logger.e("setInputAndParse() -- after remove , s is " + s);
                    if (s != null) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else if (ruleOrder.equals(STRING_REGEX)) {
                    Logger.e("setInputAndParse() -- regex");
                    Logger.e("setInputAndParse() -- ruleValue is " + ruleValue);
                    // HtmlUtils.regex produces the result here, and a null or empty result is
                    // reported as an error.
                    s = HtmlUtils.regex(s, ruleValue);
                    Logger.e("setInputAndParse() -- after regex , s is " + s);
                    if (s != null && s.length() > 0) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else if (ruleOrder.equals(STRING_ADD)) {
                    // This appends ruleValue, so "abc" with "def" gives "abcdef".
                    s = s + ruleValue;
                    if (s != null && s.length() > 0) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else if (ruleOrder.equals(STRING_SUB_LENGTH)) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric ruleValue,
                    // and this method does not catch it.
                    int length = Integer.parseInt(ruleValue);
                    // Only a length from 1 to s.length() cuts the string: "abcdef" with "3" gives
                    // "abc", while "0" or "10" leave it whole.
                    if (length > 0 && length <= s.length()) {
                        s = s.substring(0, length);
                    }
                    if (s != null) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else if (ruleOrder.equals(STRING_REMOVE_BLANK_AND_ADD_X)){
                     // A string that StringUtils.isTextEmpty treats as empty yields a null string
                     // rather than an error.
                     if (StringUtils.isTextEmpty(s)) {
                         output.setStringData(null);
                         input = output;
                         return input;
                     }
                     // Each run of whitespace, together with an optional comma just before it,
                     // becomes ruleValue: "1, 2  3" with "x" gives "1x2x3". Because replaceAll
                     // takes ruleValue as a replacement string, $ and backslash in it have special
                     // meaning.
                     s = s.replaceAll(",?\\s+", ruleValue);
                     if (s != null && s.length()> 0) {
                         output.setStringData(s);
                     } else {
                         output.setError();
                     }
                     input = output;
                } else if (ruleOrder.equals(STRING_CREATE_STRING)) {
                    // This order ignores the input string and outputs ruleValue itself.
                    output.setStringData(ruleValue);
                    input = output;
                } else if (ruleOrder.equals(STRING_SUB_LENGTH_WITH_INDEX)) {
                    // ruleValue holds two comma-separated ints, index and length. Without a comma
                    // the result is an error.
                    if (ruleValue.contains(",")) {
                        String sArray[] = ruleValue.split(",");
                        int index = Integer.parseInt(sArray[0]);
                        int length = Integer.parseInt(sArray[1]);
                        // The substring is taken only when it fits inside s: "abcdef" with "2,3"
                        // gives "cde", while "4,5" leaves the string whole.
                        if (length > 0 && index >= 0 && index + length <= s.length()) {
                            s = s.substring(index, index + length);
                        }
                        if (s != null) {
                            output.setStringData(s);
                        } else {
                            output.setError();
                        }
                        input = output;
                    } else {
                        output.setError();
                        input = output;
                    }
                } else if (ruleOrder.equals(STRING_REPLACE)) {
                    Logger.e("setInputAndParse() -- string_replace");
                    if (ruleValue.contains(",")) {
                        // The -1 limit keeps a trailing empty part, so "foo," replaces every "foo"
                        // with nothing. Only the first two parts are used, so with "a,b,c" each
                        // "a" becomes "b".
                        String sArray[] = ruleValue.split(",", -1);
                        Logger.e("setInputAndParse() -- oldNewArr[0] is " + sArray[0]);
                        Logger.e("setInputAndParse() -- oldNewArr[1] is " + sArray[1]);
                        if (sArray != null && sArray.length > 1 ) {
                            s = s.replace(sArray[0], sArray[1]);
                        }
                        Logger.e("setInputAndParse() -- s is " + s);
                        if (s != null) {
                            output.setStringData(s);
                        } else {
                            output.setError();
                        }
                        input = output;
                    } else {
                        output.setError();
                        input = output;
                    }
                } else if (ruleOrder.equals(STRING_ENCRYPT)) {
                    //执行加密操作
                    s = StringUtils.server_encrypt(s);
                    // A null or empty result from server_encrypt is reported as an error.
                    if (s != null && s.length() > 0) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else if (ruleOrder.equals(STRING_REGEX_REMOVE)) {
                    Logger.e("setInputAndParse() -- regexRemove");
                    Logger.e("setInputAndParse() -- ruleValue is " + ruleValue);
                    // Here ruleValue is a regular expression: "a1b2" with \d gives "ab". If every
                    // character is removed, the empty result is reported as an error.
                    s = s.replaceAll(ruleValue, "");
                    Logger.e("setInputAndParse() -- after replace regexRemove , s is " + s);
                    if (s != null && s.length() > 0) {
                        output.setStringData(s);
                    } else {
                        output.setError();
                    }
                    input = output;
                } else {
                    // An unmatched order still replaces the input, with a fresh item on which
                    // nothing has been set.
                    input = output;
                }
            } else {
                output.setError();
                input = output;
            }
        }
        return input;
    }

}
