/*
 * Base SAX handler that gives subclasses shared tag and attribute names, a currentState code and a
 * StringBuffer for element text.
 */
package cn.jalvetix.matrix.model.parser;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BasicParser extends DefaultHandler {

    protected final String DATA_KEY = "data";
    protected final String CODE_ATTR = "code";
    protected final String ERROR_KEY = "message";
    protected final String UID_ATTR = "uid";

    public static final int ERROR_MESSAGE = 400;
    /**
     * Zero means no element is being tracked; subclasses set their own codes while inside an
     * element.
     */
    protected int currentState = 0;

    protected StringBuffer mBuffer;

    public BasicParser() {
        mBuffer = new StringBuffer();
    }
}
