/*
 * Turns raw speech-recognition responses, decoded from bytes with the caller's charset, into
 * RecognizerResult objects or plain text. parseResults reads a JSON "ws" array of slots, each with
 * "cw" candidates, into results ordered by falling confidence using parseResult and
 * insertByConfidence. parseTextResults reads a line-based, tab-separated format instead.
 * parseJsonText joins the best word of every slot from an object and its "fs" sub-objects, and
 * records each object's "ls" flag in the static lastResult. fillSemantics adds parsed "sr"
 * semantics to an existing result and ignores any failure.
 */
package com.iflytek.msc.network;

import android.text.TextUtils;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultParser {
    
    /**
     * Static and shared by every caller. parseJsonText resets it, and extractText then overwrites
     * it with the "ls" flag of each object it reads, so after a call it holds the flag of the last
     * object read.
     */
    public static boolean lastResult = false;

    /**
     * Needs the keys "sc", "w" and "mn". A missing key throws JSONException, and a text that
     * contains "nomatch" anywhere throws SpeechError. parseResults turns both into its own
     * SpeechError.
     */
    private static RecognizerResult parseResult(JSONObject json) throws JSONException, SpeechError {
        RecognizerResult result = new RecognizerResult();
        int score = json.getInt("sc");
        result.confidence = score;
        result.text = json.getString("w");
        if (result.text.contains( "nomatch")) {
            throw new SpeechError(10, 30000);

        }
        JSONArray array = json.getJSONArray("mn");
        if( null != array ){
            result.semanteme = parseSemantics( array );
        }
        return result;
    }
    
    /**
     * Produces one flat string map per array element, in array order.
     */
    private static ArrayList<HashMap<String,String>> parseSemantics( JSONArray array )
        throws JSONException{
        ArrayList<HashMap<String,String>> retList = new ArrayList<HashMap<String,String>>();
        for( int i = 0; i < array.length(); i++ ){
            JSONObject json = array.getJSONObject(i);
            retList.add( toStringMap( json ) );
        }
        return retList;
    }
    /**
     * A null buffer, an empty decoded text, any parse failure or an empty result list all end in
     * the same SpeechError. An unsupported charset name escapes as UnsupportedEncodingException
     * before the try block.
     */
    public static ArrayList<RecognizerResult> parseResults(byte[] bDataBuffer, String charset) throws SpeechError, UnsupportedEncodingException {
        ArrayList<RecognizerResult> localRecognizerResults = new ArrayList<RecognizerResult>();
        if(bDataBuffer == null) {
            throw new SpeechError(10, 30000);
        }
        String text = new String(bDataBuffer, charset);
        if (TextUtils.isEmpty(text)) {
            throw new SpeechError(10, 30000);
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            JSONObject json = new JSONObject(tokener);
            JSONArray words = json.getJSONArray("ws");
            
            for ( int i = 0; i < words.length(); i++ ){
                JSONObject slotObj = words.getJSONObject(i);
                JSONArray slotArray = slotObj.getJSONArray("cw");
                for(int j = 0; j < slotArray.length(); j++) {
                    JSONObject wordObj = slotArray.getJSONObject(j);
                    // Candidates from all slots go into a single list ordered by confidence, not
                    // grouped by slot.
                    insertByConfidence(localRecognizerResults, parseResult(wordObj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SpeechError(10, 30000);
        }
        if (localRecognizerResults.size() <= 0) {
            throw new SpeechError(10, 30000);
        }
        return localRecognizerResults;
    }
    
    /**
     * Semantics are optional here. A null buffer, empty text, malformed JSON or a missing "sr" key
     * all leave result unchanged and throw nothing.
     */
    public static void fillSemantics(RecognizerResult result,byte[] bDataBuffer, String charset) throws SpeechError, UnsupportedEncodingException {
        if(bDataBuffer == null) {
        	return;
        }
        String text = new String(bDataBuffer, charset);
        if (TextUtils.isEmpty(text)) {
        	return;
        }
        Logger2.log("Engine result="+text);
        try {
            JSONTokener tokener = new JSONTokener(text);
            JSONObject json = new JSONObject(tokener);
            if(json.has("sr")){
                JSONArray sr = json.getJSONArray("sr");
                if( null != sr ){
                    result.semanteme = parseSemantics( sr );
                }
            }
        } catch (Exception e) {
            Logger2.log(e.toString() );
        }
    }
    
    /**
     * Keeps the list in falling confidence order. The new result goes in front of the first entry
     * with strictly lower confidence, so ties go after existing entries. For example, adding 80 to
     * [90, 70] gives [90, 80, 70], and adding 70 gives [90, 70, 70] with the new entry last.
     */
    private static void insertByConfidence(ArrayList<RecognizerResult> retResults, RecognizerResult preResult) {
        if(retResults.size() == 0) {
            retResults.add(preResult);
        } else {
            for (int i = 0; i < retResults.size(); i++) {
                RecognizerResult tmpResult = retResults.get(i);
                if (preResult.confidence > tmpResult.confidence) {
                    retResults.add(i, preResult);
                    return;
                }
            }
            retResults.add(preResult);
        }
    }

    public static ArrayList<RecognizerResult> parseTextResults(byte[] bDataBuffer, String charset) throws SpeechError, UnsupportedEncodingException {
        ArrayList<RecognizerResult> localRecognizerResults = new ArrayList<RecognizerResult>();
        // No data returned? This is an error
        if (bDataBuffer == null) {
            throw new SpeechError(10, 30000);
        }
        // Make the data into a string.
        String text = new String(bDataBuffer, charset);
        if (TextUtils.isEmpty(text)) {
            throw new SpeechError(10, 30000);
        }
        // A body that is just "nomatch", ignoring spaces, line breaks and case, counts as no result.
        if (text.replace(" ", "").replace("\n", "").replace("\r", "").toLowerCase().equals("nomatch")) {
            throw new SpeechError(10, 30000);
        }
        try {
            // Records are separated by CRLF and fields by tabs. A line made only of tabs splits
            // into an empty array and is skipped. An empty line still adds a result with default
            // values.
            String[] results = text.split("\r\n");
            for (int i = 0; i < results.length; i++) {
                String[] contents = results[i].split("\t");
                if (contents.length == 0) {
                    continue;
                }
                RecognizerResult result = new RecognizerResult();
                for (int j = 0; j < contents.length; j++) {
                    // Any field that contains "confidence" is read as an integer after skipping
                    // the name and one more character, so "confidence=85" gives 85. A non-numeric
                    // value throws and becomes SpeechError.
                    if (-1 != contents[j].indexOf("confidence")) {
                        String scoreStr = contents[j].substring("confidence".length() + 1);
                        result.confidence = Integer.parseInt(scoreStr);
                    } else {
                        if (-1 != contents[j].indexOf("contact=")) {
                            result.text = contents[j].substring("contact=".length());
                        } else if (-1 != contents[j].indexOf("input=")) {
                            String content = contents[j].substring("input=".length());
                            HashMap<String, String> map = new HashMap<String, String>();
                            // The semantic entry is stored under the key "input=", including the
                            // equals sign.
                            map.put("input=", content);
                            result.semanteme.add(map);
                        }
                    }
                }
                localRecognizerResults.add(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SpeechError(10, 30000);
        }
        if (localRecognizerResults.size() <= 0) {
            throw new SpeechError(10, 30000);
        }
        return localRecognizerResults;
    }
    
    /**
     * Copies every key of the object into a map of strings, reading each value with getString.
     */
    private static HashMap<String, String> toStringMap(JSONObject json) throws JSONException {
        Iterator itr = json.keys();
        HashMap<String,String> map = new HashMap<String,String>();
        
        while (itr.hasNext()) {
            String key = (String) itr.next();
            map.put(key, json.getString(key));
        }
        
        return map;
    }
    
    /**
     * "ls" is required, and a missing key throws. The text is the first "cw" candidate's "w" from
     * each "ws" slot, and empty slots are skipped. For example, slots
     * [{cw:[{w:"ni"},{w:"li"}]},{cw:[{w:"hao"}]}] give "nihao".
     */
    private static String extractText(JSONObject object) throws JSONException {
        String result = "";
        lastResult = object.getBoolean("ls");
        if (!object.has("ws")) {
            return result;
        }
        JSONArray words = object.getJSONArray("ws");
        for (int i = 0; i < words.length(); i++) {
            JSONArray items = words.getJSONObject(i).getJSONArray("cw");
            if (items.length() > 0) {
                JSONObject obj = items.getJSONObject(0);
                result += obj.getString("w");
            }
        }
        return result;
    }

    /**
     * Never throws for bad content. A null buffer returns "" and leaves lastResult unchanged,
     * while empty content returns "" after resetting it. If parsing fails, the text gathered so
     * far is returned: "" if the top-level object fails, or the earlier parts if a later "fs"
     * entry fails.
     */
    public static String parseJsonText(byte[] bDataBuffer, String charset) throws SpeechError, UnsupportedEncodingException {
        String ret = "";

        if(bDataBuffer == null) {
            return ret;
        }
        String content = new String(bDataBuffer, charset);
        lastResult = false;
        Logger2.log("JSON Result:" + content);
        if (TextUtils.isEmpty(content)) {
            return ret;
        }
        try {
            JSONTokener tokener = new JSONTokener(content);
            JSONObject object = new JSONObject(tokener);

            ret += extractText(object);
            // The "fs" objects are appended in array order after the top-level object's own text.
            if (object.has("fs")) {
                JSONArray array = object.getJSONArray("fs");
                for (int i = 0; i < array.length(); i++) {
                    ret += extractText(array.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
