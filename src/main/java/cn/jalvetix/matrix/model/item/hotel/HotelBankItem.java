/*
 * Declares no members, so all of its behaviour comes from the inherited Item type.
 */
package cn.jalvetix.matrix.model.item.hotel;

import cn.jalvetix.matrix.model.item.Item;

public class HotelBankItem extends Item{

}
