/*
 * Turns a jsoup Elements payload into one string, choosing the conversion by ruleOrder and using
 * ruleValue as a CSS selector or an attribute key. Only input whose dataType is 2 is read. Any
 * other type, and any unrecognised order, gives a new DataItem marked as an error; null input
 * returns null. Results go into a fresh DataItem rather than back into the input.
 */
package cn.jalvetix.matrix.train.rules;

import cn.jalvetix.matrix.common.util.HtmlUtils;

import com.jalvetix.train.util.Logger;

import org.jsoup.select.Elements;

/**
 * Element对象转string的操作
 * 
 */
public class RuleItemElements2String extends RuleItem {
    //element转string的一些指令
    public static final String ORDER_SELECT_ELEMENT_TEXT = "select_element_text"; //rulevalue是selector
    /**
     * Element.data() returns the element's data content, such as the body of a script or style
     * tag, rather than its visible text, so this order reads values out of inline scripts.
     */
    public static final String ORDER_SELECT_ELEMENT_DATA = "select_element_data"; //rulevalue是selector
    public static final String ORDER_SELECT_ELEMENT_DATA_ALL = "select_element_data_all"; //rulevalue是selector
    /**
     * Unlike the selector orders, this one reads the attribute straight from the first input
     * element and runs no selector.
     */
    public static final String ORDER_SELECT_FIRST_ELEMENT_ATTR = "select_first_element_attr"; //rulevalue是attribute key
    public static final String ORDER_ALL_TEXT = "all_text"; 
    public static final String ORDER_ALL_HTML = "all_html";

    @Override
    public DataItem setInputAndParse(DataItem input) {
        DataItem output = null;
        if (input != null) {
            output = new DataItem();
            if (input.dataType == 2){
                Elements elements = input.getElementsData();
                Logger.e("setInputAndParse() -- es.toString is " + elements);
                if (ruleOrder.equals(ORDER_SELECT_ELEMENT_TEXT) && ruleValue != null) {
                    // Only the first match is used: for <p>a</p><p>b</p> with selector "p" the
                    // result is "a". No match, or a null result from runSelector, gives an error.
                    Elements targetElements = HtmlUtils.runSelector(elements, ruleValue);
                    if (targetElements != null && targetElements.size() > 0) {
                        output.setStringData(targetElements.get(0).text());
                    } else {
                        output.setError();
                    }
                } else if (ruleOrder.equals(ORDER_SELECT_ELEMENT_DATA) && ruleValue != null) {
                    Elements temp = HtmlUtils.runSelector(elements, ruleValue);
                    if (temp != null && temp.size() > 0) {
                        output.setStringData(temp.get(0).data());
                    } else {
                        output.setError();
                    }
                } else if (ruleOrder.equals(ORDER_SELECT_ELEMENT_DATA_ALL) && ruleValue != null) {
                    Elements temp = HtmlUtils.runSelector(elements, ruleValue);
                    if (temp != null && temp.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        // The data of every match is joined with no separator, so two scripts
                        // holding "x=1;" and "y=2;" give "x=1;y=2;".
                        for (int i = 0;i < temp.size();i++) {
                            builder.append(temp.get(i).data());
                        }
                        output.setStringData(builder.toString());
                        Logger.e("setInputAndParse() -- temp.getStringData() is " + output.getStringData());
                    } else {
                        output.setError();
                    }
                } else if (ruleOrder.equals(ORDER_SELECT_FIRST_ELEMENT_ATTR) && ruleValue != null) {
                    if (elements != null && elements.size() > 0) {
                        // jsoup returns an empty string for a missing attribute, so an absent key
                        // yields "" rather than an error.
                        output.setStringData(elements.get(0).attr(ruleValue));
                    } else {
                        output.setError();
                    }
                } else if (ruleOrder.equals(ORDER_ALL_TEXT)) {
                    // A null Elements payload is not an error in this order: the output holds a
                    // null string.
                    if (elements == null) {
                        output.setStringData(null);
                    } else {
                        // Elements.text() joins the text of all elements with single spaces.
                        output.setStringData(elements.text());
                    }
                } else if (ruleOrder.equals(ORDER_ALL_HTML)) {
                    if (elements == null) {
                        output.setStringData(null);
                    } else {
                        // Elements.html() joins the inner HTML of each element with newlines.
                        output.setStringData(elements.html());
                    }
                } else {
                    output.setError();
                }
            } else {
                output.setError();
            }
        }
        return output;
    }
 
}
