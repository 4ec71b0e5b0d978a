/*
 * Builds the action rule tree of a rules XML document into a TFActionAdapter. The expected nesting
 * is actionList > action > paramList > param and parserList > parser > rule. Each container is
 * created at its start tag and attached to its parent at its end tag, and each finished actionList
 * is passed to the adapter. Params and rules are complete at their start tags and go straight into
 * the open list or parser. The root version attribute goes to the adapter, while configItem
 * entries go into the shared ConfigStorage.instance. All data comes from attributes, and no
 * element text is buffered.
 */
package cn.jalvetix.matrix.model.parser.train;

import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.item.train.TFParamItem;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.train.rules.ActionItem;
import cn.jalvetix.matrix.train.rules.ConfigStorage;
import cn.jalvetix.matrix.train.rules.ParserItem;
import cn.jalvetix.matrix.train.rules.RuleItemDecorator;
import cn.jalvetix.matrix.train.rules.RuleItemFactory;

import com.jalvetix.train.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TFRulesParser extends DefaultHandler {
    private final String tag = "TFRulesParser";
    private final String KEY_ACTION_LIST = "actionList";
    private final String ATTR_ACITON_LIST_KEY = "key";

    private final String KEY_ACTION = "action";
    private final String ATTR_ACITON_KEY = "key";
    private final String ATTR_ACITON_START_TYPE = "startType";
    private final String ATTR_ACITON_RESULT_TYPE = "resultType";
    private final String ATTR_ACITON_ENCODING_TYPE = "encoding";
    private final String ATTR_ACITON_SHOWDIALOG = "showDialog";
    private final String ATTR_ACITON_KEEPDIALOG = "keepDialog";
    private final String ATTR_ACITON_DELAYTIME = "delayTime";
    private final String ATTR_ACITON_ISPOST = "isPost";
    private final String ATTR_ACITON_ISENCODEPARAM = "isEncodeParam";
    private final String RESULTKEY = "resultKey";
    private final String NEXTACTIONKEY = "nextActionKey";
    

    private final String KEY_PARAM_LIST = "paramList";
    private final String KEY_PARAM = "param";
    private final String ATTR_PARAM_KEY = "key";
    private final String ATTR_PARAM_NAME = "name";
    private final String ATTR_PARAM_VALUE = "value";
    private final String ATTR_PARAM_ISENCRYPT = "isEncrypt";

    private final String KEY_PARSER_LIST = "parserList";
    private final String KEY_PARSER = "parser";
    private final String ATTR_PARSER_STORAGE_KEY = "storageKey";

    private final String KEY_RULE = "rule";
    private final String KEY_RULES = "rules";
    private final String ATTR_RULE_TYPE = "type";
    private final String ATTR_RULE_ORDER = "order";
    private final String ATTR_RULE_VALUE = "value";
    
    private final String ATTR_VERSION = "version";

    private final String KEY_CONFIG = "config";
    private final String KEY_CONFIG_ITEM = "configItem";
    private final String ATTR_CONFIG_ITEM_KEY = "key";
    private final String ATTR_CONFIG_ITEM_VALUE = "value";
    
    
    private TFActionAdapter adapter;
    /**
     * Each field is non-null only while its element is open and reset on close; child handlers
     * dereference the parent field, so a child outside its parent throws NullPointerException.
     */
    private TFActionListItem listItem;
    private ActionItem mActionItem;
    private List<TFParamItem> mParamList;
    private List<ParserItem> mParserList;
    private ParserItem parserItem;

    public TFRulesParser(TFActionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(KEY_ACTION_LIST)) {
            // Logged before the list is handed over and cleared.
            Logger.e("endElement() -- listItem.key is "+listItem.getListKey());
            Logger.e("endElement() -- listItem.size is "+listItem.getActionList().size());
            adapter.add(listItem);
            listItem = null;
        } else if (localName.equals(KEY_ACTION)) {
            // Actions are appended as they close, keeping document order within the list.
            listItem.addActionItem(mActionItem);
            mActionItem = null;
        } else if (localName.equals(KEY_PARAM_LIST)) {
            // The list reference moves into the action; the next paramList start builds a new one.
            mActionItem.setParamList(mParamList);
            mParamList = null;
        } else if (localName.equals(KEY_PARSER)) {
            // A parser is added to the list only when it closes, after all its rule children have
            // been attached.
            mParserList.add(parserItem);
            parserItem = null;
        } else if (localName.equals(KEY_PARSER_LIST)) {
            mActionItem.setParserList(mParserList);
            mParserList = null;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // The version is read from the root rules element's attribute; if the attribute is absent
        // it is null.
        if (localName.equals(KEY_RULES)) {
            adapter.setVersion(attributes.getValue(ATTR_VERSION));
        } else if (localName.equals(KEY_ACTION_LIST)) {
            listItem = new TFActionListItem();
            String actionListKey = attributes.getValue(ATTR_ACITON_LIST_KEY);
            Logger.e("startElement() -- actionListKey is "+actionListKey);
            listItem.setListKey(actionListKey);
        } else if (localName.equals(KEY_ACTION)) {
            mActionItem = new ActionItem();
            // 设置actionKey
            mActionItem.actionKey = attributes.getValue(ATTR_ACITON_KEY);
            Logger.e("startElement() -- actionKey is "+mActionItem.actionKey);
            // 设置启动类型
            String startType = attributes.getValue(ATTR_ACITON_START_TYPE);
            // Only the exact value "hand" selects manual start; an absent attribute or any other
            // value, including "Hand", falls back to auto.
            if (startType != null && startType.equals("hand")) {
                mActionItem.setRunTypeHand();
            } else {
                mActionItem.setRunTypeAuto();
            }
            // 设置返回数据格式
            String resultType = attributes.getValue(ATTR_ACITON_RESULT_TYPE);
            // "stream" and "string" pick those formats; any other value, or none, picks elements.
            if (resultType != null && resultType.equals("stream")) {
                mActionItem.setBackDataStream();
            } else if (resultType != null && resultType.equals("string")) {
                mActionItem.setBackDataString();
            } else {
                mActionItem.setBackDataElements();
            }
            // 设置是否显示dialog
            String showDialog = attributes.getValue(ATTR_ACITON_SHOWDIALOG);
            // These flags are passed through as raw attribute strings, null where the attribute is
            // absent.
            mActionItem.setShowDialog(showDialog);
            // 设置是否不取消dialog
            String keepDailog = attributes.getValue(ATTR_ACITON_KEEPDIALOG);
            mActionItem.setKeepDialog(keepDailog);
            // 根据编码标识来指定编码类型
            String encoding = attributes.getValue(ATTR_ACITON_ENCODING_TYPE);
            mActionItem.setParseEncode(encoding);
            // 获取延时时间

            String delayTime = attributes.getValue(ATTR_ACITON_DELAYTIME);
            mActionItem.setdelayTime(delayTime);
            // 设置是否为post方式请求
            String isPost = attributes.getValue(ATTR_ACITON_ISPOST);
            mActionItem.setPost(isPost);
            // 设置是否对传入的参数进行编码
            String isEncodeParam = attributes
                    .getValue(ATTR_ACITON_ISENCODEPARAM);
            mActionItem.setIsEncode(isEncodeParam);
        } else if (localName.equals(KEY_PARAM_LIST)) {
            mParamList = new LinkedList<TFParamItem>();
        } else if (localName.equals(KEY_PARAM)) {
            // A param has no end handler; it is built whole from its attributes and added at once,
            // so it needs an open paramList.
            TFParamItem paramItem = new TFParamItem();
            paramItem.key = attributes.getValue(ATTR_PARAM_KEY);
            paramItem.name = attributes.getValue(ATTR_PARAM_NAME);
            paramItem.value = attributes.getValue(ATTR_PARAM_VALUE);
            paramItem.setIsEncrypt(attributes.getValue(ATTR_PARAM_ISENCRYPT));
            mParamList.add(paramItem);
        } else if (localName.equals(KEY_PARSER_LIST)) {
            mParserList = new LinkedList<ParserItem>();
        } else if (localName.equals(KEY_PARSER)) {
            parserItem = new ParserItem();
            parserItem.setStorageKey(attributes.getValue(ATTR_PARSER_STORAGE_KEY));
        } else if (localName.equals(KEY_RULE)) {
            // The map keys are the attribute names themselves, and absent attributes map to null;
            // the factory picks the rule implementation from this map.
            Map<String, String> map = new HashMap<String, String>();
            map.put(ATTR_RULE_TYPE, attributes.getValue(ATTR_RULE_TYPE));
            map.put(ATTR_RULE_ORDER, attributes.getValue(ATTR_RULE_ORDER));
            map.put(ATTR_RULE_VALUE, attributes.getValue(ATTR_RULE_VALUE));
            RuleItemDecorator ruleItem = RuleItemFactory.getRlueItem(map);
            // The rule is added to the open parser, so it must be nested inside a parser element.
            parserItem.addRuleItem(ruleItem);
        } else if (localName.equals(KEY_CONFIG_ITEM)) {
            // Config items bypass the adapter and go into the process-wide ConfigStorage.instance,
            // where they remain after this parse ends.
            ConfigStorage.instance.putConfigItem(attributes.getValue(ATTR_CONFIG_ITEM_KEY),
                    attributes.getValue(ATTR_CONFIG_ITEM_VALUE));
        }
    }

}
