/*
 * Item subtype with no members of its own; LocationItem and LocationGroup both extend it.
 */
package cn.jalvetix.matrix.model.item;

public class Region extends Item {
	
}
