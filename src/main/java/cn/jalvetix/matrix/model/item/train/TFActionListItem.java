/*
 * Collects ActionItem objects in insertion order under a listKey. getActionList returns the live
 * list rather than a copy, so changes made through it show up in this item.
 */
package cn.jalvetix.matrix.model.item.train;

import cn.jalvetix.matrix.model.item.Item;
import cn.jalvetix.matrix.train.rules.ActionItem;

import java.util.LinkedList;
import java.util.List;

public class TFActionListItem extends Item {

    /**
     * Created empty and never reassigned, so getActionList never returns null.
     */
    private List<ActionItem> mActionList =  new LinkedList<ActionItem>();
    
    private String listKey;
    
    public void addActionItem(ActionItem item) {
        mActionList.add(item);
    }
    
    public List<ActionItem> getActionList() {
        return mActionList;
    }

    /**
     * @return the listKey
     */
    public String getListKey() {
        return listKey;
    }

    /**
     * @param listKey the listKey to set
     */
    public void setListKey(String listKey) {
        this.listKey = listKey;
    }
    
}
