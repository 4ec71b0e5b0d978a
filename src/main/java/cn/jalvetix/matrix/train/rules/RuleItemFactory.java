/*
 * Maps a rule description to a rule item. getRlueItem reads the "type" entry of the map, looks up
 * the matching converter, and wraps it together with the whole map in a RuleItemDecorator. Each
 * converter is created lazily on its first request and cached in a static field. Every later
 * request for the same type therefore returns that same instance, and any state it carries is
 * shared by all decorators built from it. A null map, or a missing or empty type, returns null
 * instead of a decorator.
 */
package cn.jalvetix.matrix.train.rules;

import java.util.Map;

public class RuleItemFactory {
    private static final String tag = "RuleItemFactory";
    
    /**
     * This is the public entry point. For a map {"type": "string_to_json", ...} it returns a
     * decorator around the shared RuleItemString2JSON, and the rest of the map is handed to the
     * decorator as it stands.
     */
    public static RuleItemDecorator getRlueItem(Map<String,String> map) {
        if (map != null) {
            String type = map.get("type");
            if (type  != null && type.length() > 0) {
                // An unrecognised type still produces a decorator here: getRuleItem returns null
                // for it, and that null is passed in as the wrapped item.
                return new RuleItemDecorator(getRuleItem(type), map);
            }
        }
        return null;
    }
    
    /**
     * The type string is compared case-sensitively with equals and matches at most one branch; the
     * caller has already ensured it is non-null and non-empty. The keys do not always mirror the
     * class names: "string_to_array_string" selects RuleItemString2Array and
     * "json_string_to_object" selects RuleItemJsonStringToObject.
     */
    private static RuleItem getRuleItem(String type) {
        if (type.equals("stream_to_stream")) {
            // This is lazy creation: the first call builds the instance and stores it, and later
            // calls skip the construction and reuse it. Every branch below follows the same
            // pattern with its own field.
            if (mRuleItemStream2Stream == null) {
                mRuleItemStream2Stream = new RuleItemStream2Stream();
            }
            return mRuleItemStream2Stream;
        } else if (type.equals("stream_to_string")) {
            if (mRuleItemStream2String == null) {
                mRuleItemStream2String = new RuleItemStream2String();
            }
            return mRuleItemStream2String;
        } else if (type.equals("string_to_json")) {
            if (mRuleItemString2JSON == null) {
                mRuleItemString2JSON = new RuleItemString2JSON();
            }
            return mRuleItemString2JSON;
        } else if (type.equals("string_to_json_array")) {
            if (mRuleItemString2JSONArray == null) {
                mRuleItemString2JSONArray = new RuleItemString2JSONArray();
            }
            return mRuleItemString2JSONArray;
        } else if (type.equals("json_array_to_two_dimensional_array")) {
            if (mRuleItemJsonArray2TwoDimensionalArray == null) {
                mRuleItemJsonArray2TwoDimensionalArray = new RuleItemJsonArray2TwoDimensionalArray();
            }
            return mRuleItemJsonArray2TwoDimensionalArray;
        } else if (type.equals("elements_to_string")) {
            if (mRuleItemElements2String == null) {
                mRuleItemElements2String = new RuleItemElements2String();
            }
            return mRuleItemElements2String;
        } else if (type.equals("elements_to_elements")) {
            if (mRuleItemElements2Elements == null) {
                mRuleItemElements2Elements = new RuleItemElements2Elements();
            }
            return mRuleItemElements2Elements;
        } else if (type.equals("elements_to_array")) {
            if (mRuleItemElements2Array == null) {
                mRuleItemElements2Array = new RuleItemElements2Array();
            }
            return mRuleItemElements2Array;
        } else if (type.equals("elements_to_two_dimensional_array")) {
            if (mRuleItemElements2TwoDimensionalArray == null){
                mRuleItemElements2TwoDimensionalArray = new RuleItemElements2TwoDimensionalArray();
            }
            return mRuleItemElements2TwoDimensionalArray;
        } else if (type.equals("string_to_array_string")) {
            if (mRuleItemString2Array == null) {
                mRuleItemString2Array = new RuleItemString2Array();
            }
            return mRuleItemString2Array;
        } else if (type.equals("array_to_two_dimensional_array")) {
            if (mRuleItemArray2TwoDimensionalArray == null) {
                mRuleItemArray2TwoDimensionalArray = new RuleItemArray2TwoDimensionalArray();
            }
            return mRuleItemArray2TwoDimensionalArray;
        } else if (type.equals("string_to_string")) {
            if (mRuleItemString2String == null) {
                mRuleItemString2String = new RuleItemString2String();
            }
            return mRuleItemString2String;
        } else if (type.equals("array_to_array")) {
            if (mRuleItemArray2Array == null) {
                mRuleItemArray2Array = new RuleItemArray2Array();
            }
            return mRuleItemArray2Array;
        } else if (type.equals("json_to_string")) {
            if (mRuleItemJson2String == null) {
                mRuleItemJson2String = new RuleItemJson2String();
            }
            return mRuleItemJson2String;
        } else if (type.equals("array_to_string")) {
            if (mRuleItemArray2String == null) {
                mRuleItemArray2String = new RuleItemArray2String();
            }
            return mRuleItemArray2String;
        } else if (type.equals("json_string_to_object")) {
            if (mRuleItemJsonStringToObject == null) {
                mRuleItemJsonStringToObject = new RuleItemJsonStringToObject();
            }
            return mRuleItemJsonStringToObject;
        } else {
            // Any type not listed above ends here with null.
            return null;

        }
    }
    
    /**
     * Each field caches one converter instance. Because the fields are static, the instance is
     * shared across the whole process, and each field stays null until its type is first
     * requested.
     */
    private static RuleItemStream2Stream mRuleItemStream2Stream;
    private static RuleItemStream2String mRuleItemStream2String;
    private static RuleItemString2JSON mRuleItemString2JSON;
    private static RuleItemString2JSONArray mRuleItemString2JSONArray;
    private static RuleItemJsonArray2TwoDimensionalArray mRuleItemJsonArray2TwoDimensionalArray;
    
    private static RuleItemElements2String mRuleItemElements2String;
    private static RuleItemElements2Elements mRuleItemElements2Elements;
    private static RuleItemElements2Array mRuleItemElements2Array;
    private static RuleItemElements2TwoDimensionalArray mRuleItemElements2TwoDimensionalArray;
    
    private static RuleItemString2Array mRuleItemString2Array;
    private static RuleItemArray2TwoDimensionalArray mRuleItemArray2TwoDimensionalArray;
    private static RuleItemString2String mRuleItemString2String;
    private static RuleItemArray2Array mRuleItemArray2Array;
    private static RuleItemJson2String mRuleItemJson2String;
    private static RuleItemArray2String mRuleItemArray2String;
    
    private static RuleItemJsonStringToObject mRuleItemJsonStringToObject;
}
