/*
 * Turns a list of name/value items into request parameters. The charset and URL-encoding settings
 * are applied first. Each item then becomes a POST body entry or a GET query entry, depending on
 * the isPost flag.
 */
package cn.jalvetix.matrix.model.param.train;

import cn.jalvetix.matrix.model.item.train.TFParamItem;

import com.jalvetix.train.util.Logger;

import java.util.List;

public class TFHtmlParams extends TFHttpParams {

    public TFHtmlParams(List<TFParamItem> items, boolean isPost, String charSet, boolean isEncode)
    {
        Logger.e("TFHtmlParams() -- start");
        setIsEncode(isEncode);
        // A null charset keeps the inherited default rather than overwriting it.
        if (charSet != null)
        {
            setCharSet(charSet);
        }

        for (int i = 0; i < items.size(); i++)
        {
            TFParamItem n = items.get(i);

            Logger.e("TFHtmlParams()" + " -- " + "n.name is " + n.name);
            Logger.e("TFHtmlParams()" + " -- " + "n.value is " + n.value);

            // Items with a null name or a null value are skipped. When isPost is false, the first
            // accepted item calls setGetParam, which switches the whole request to GET.
            if ((n.name == null) || (n.value == null))
            {
                continue;
            }
            if (isPost)
            {
                setParam(n.name, n.value);
            } else
            {
                setGetParam(n.name, n.value);
            }
        }
    }
}
