/*
 * Fetches the rules version file with a GET request, replacing mURL with a fixed HTTPS file
 * address.
 */
package cn.jalvetix.matrix.model.param.train;

public class TFRuleVersionParams extends TFIkaParams {

    public TFRuleVersionParams() {
        mIsPost = false;
        mURL = "https://dl.dropboxusercontent.com/s/hzmfdsx970vzx8v/rules_version_230.xml";
    }
}
