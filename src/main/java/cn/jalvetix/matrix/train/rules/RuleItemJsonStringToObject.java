/*
 * Deserialises a JSON string with Jackson into an instance of the class whose fully qualified name
 * is ruleValue, and stores that object in a new DataItem. Input whose dataType is not 1, a class
 * that cannot be loaded, or JSON that fails to parse or map all give an error item. Null input
 * returns null. A null or empty string returns the input item itself, because output is assigned
 * to input only on the other paths.
 */
package cn.jalvetix.matrix.train.rules;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train.util.Logger;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class RuleItemJsonStringToObject extends RuleItem {
    /**
     * One mapper is shared by all calls. The static block below configures it once, when the class
     * loads, before any readValue runs.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    
    static {
        // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets JSON fields with no matching property in the
        // target class be skipped instead of failing the whole mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    @Override
    public DataItem setInputAndParse(DataItem input) {
        Logger.e("setInputAndParse() -- start");
        DataItem output = new DataItem();
        Class<?> targetClass = null;
        if (input != null) {
            Logger.e("setInputAndParse() -- input is not null");
            if (input.dataType == 1) {
                Logger.e("setInputAndParse() -- dataType is DATA_STRING");
                Logger.e("setInputAndParse() -- ruleValue is " + ruleValue);
                try {
                    Logger.e("setInputAndParse() -- input.getStringData() is " + input.getStringData());
                    if (!StringUtils.isEmpty(input.getStringData())) {
                        try {
                            // Any failure to load the class, such as a misspelt name or a null
                            // ruleValue, returns an error item at once.
                            targetClass = Class.forName(ruleValue);
                        } catch (Exception e) {
                            output.setError();
                            input = output;
                            return input;
                        }
                        Logger.e("setInputAndParse() -- targetClass is " + targetClass.getName());
                        Object object = mapper.readValue(input.getStringData(), targetClass);
                        output.setObject(object);
                        input = output;
                    }
                } catch (JsonParseException e) {
                    output.setError();
                    input = output;
                } catch (JsonMappingException e) {
                	output.setError();
                    input = output;
                } catch (IOException e) {
                	output.setError();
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
