/*
 * Turns a jsoup Elements payload into a String[n][2] table, with one row per element in list
 * order. For get_attr_text each row holds the attribute named by ruleValue and the element's text.
 * For get_input_value_pair each row holds the element's name and value attributes. Input whose
 * dataType is not 2, an empty or null list, or any other order gives an error item; null input
 * returns null.
 */
package cn.jalvetix.matrix.train.rules;

import java.lang.reflect.Array;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RuleItemElements2TwoDimensionalArray extends RuleItem {
    public static final String GET_ATTR_TEXT = "get_attr_text";
    public static final String GET_INPUT_VALUE_PAIR = "get_input_value_pair";
    
    @Override
    public DataItem setInputAndParse(DataItem input) {
        DataItem output = null;
        if (input != null) {
            output = new DataItem();
            if (input.dataType == 2){
               Elements elements = input.getElementsData();
               if (elements != null && elements.size() > 0) {
                   if (ruleOrder != null && ruleOrder.equals(GET_ATTR_TEXT) && ruleValue != null) {
                       int[] arrarray = { elements.size(), 2 };
                       // Array.newInstance with dimensions {size, 2} builds the same
                       // String[size][2] as a plain new expression, so three elements give a 3x2
                       // array.
                       String contents[][] = (String[][]) Array.newInstance(String.class, arrarray);
                       int index = 0;
                       for (Element element : elements) {
                           // For <a href="/x">Go</a> with ruleValue "href" the row is {"/x",
                           // "Go"}. jsoup returns an empty string for a missing attribute.
                           String attrValue = element.attr(ruleValue);
                           contents[index][0] = attrValue;
                           contents[index][1] = element.text();
                           index++;
                       }
                       output.setStringArrayTwoDimensionalData(contents);
                   } else if (ruleOrder != null && ruleOrder.equals(GET_INPUT_VALUE_PAIR)) {
                       int[] arrarray = { elements.size(), 2 };
                       String contents[][] = (String[][]) Array.newInstance(String.class, arrarray);
                       int index = 0;
                       for (Element element : elements) {
                           // The attribute names are fixed, so this order does not read ruleValue.
                           // An <input name="user" value="bob"> gives the row {"user", "bob"}.
                           String attrValue = element.attr("name");
                           contents[index][0] = attrValue;
                           attrValue = element.attr("value");
                           contents[index][1] = attrValue;
                           index++;
                       }
                       output.setStringArrayTwoDimensionalData(contents);
                   } else {
                       output.setError();
                   }
               }
               else {
                   output.setError();
               }
            } else {
                output.setError();
            }
        }
        return output;
    }
}
