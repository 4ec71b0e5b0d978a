/*
 * Only fixes BasicAdapter's element type to UpdateItem; nothing is added.
 */
package cn.jalvetix.matrix.model.parser.adapter;

import cn.jalvetix.matrix.model.item.UpdateItem;

/**
 * Client versions offered by sysinfo/client/version.xml.
 */
public class UpdateAdapter extends BasicAdapter<UpdateItem> {

	private static final long serialVersionUID = 1L;
}
