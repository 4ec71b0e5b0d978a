/*
 * Fetches the rules XML itself by GET from a fixed HTTPS file address set in mURL.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFRuleXmlParams extends TFIkaParams {

    public TFRuleXmlParams() {
        mIsPost = false;
        mURL = "https://dl.dropboxusercontent.com/s/9f7fvizrqqoxidq/rules_230.xml";
    }
}
