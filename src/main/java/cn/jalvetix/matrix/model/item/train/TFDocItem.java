package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;

import org.jsoup.nodes.Document;

/**
 * Holds a parsed jsoup Document. The setter keeps the reference it is given, so later edits to
 * that document show here.
 */
public class TFDocItem extends Item {

    private Document mDocument;

    /**
     * @return the mDocument
     */
    public Document getDocument() {
        return mDocument;
    }

    /**
     * @param document the mDocument to set
     */
    public void setDocument(Document document) {
        this.mDocument = document;
    }

}
